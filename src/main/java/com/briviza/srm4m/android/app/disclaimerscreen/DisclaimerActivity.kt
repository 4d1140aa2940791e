/*
 * Rewrites stored package states when the activity is created, after starting the closing service
 * and exporting logs: pending downloads become available again, pending updates become to-update,
 * and downloading or zipped packages become corrupted. Each time the activity starts, it warns if
 * any package awaits validation and wires two debounced buttons. The start button checks for
 * installs in progress and for an openable log file before opening the unit screen. The sync
 * button opens synchronisation in offline mode. The log folder is cleared on resume and on
 * destroy, and the logger is also reset on resume.
 */
package com.briviza.srm4m.android.app.disclaimerscreen

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.briviza.srm4m.android.app.synchronisation.SynchronisationActivity
import com.briviza.srm4m.android.app.unitscreen.UnitActivity
import com.briviza.srm4m.android.services.AlertDialogs
import com.briviza.srm4m.android.services.ClosingService
import com.briviza.srm4m.android.services.FileLogger
import com.briviza.srm4m.android.utils.DebouncedClickListener
import com.briviza.srm4m.android.utils.deleteFile
import com.briviza.srm4m.android.utils.exportLogs
import com.briviza.srm4m.core.sync.PackageUpdater
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.official.frontend_android.R
import org.koin.android.ext.android.inject

/**
 * The activity is its own dialog listener so it can be passed to the log-file failure warning and
 * react in onClick.
 */
class DisclaimerActivity : AppCompatActivity(), DialogInterface.OnClickListener {

	private val packageUpdater: PackageUpdater by inject()
	private val logger: Logger by inject()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_disclaimer)
		ClosingService.startClosingService(this)

		exportLogs(this, logger)

		// Sets the pending download packages back to available.
		packageUpdater.listPackages { res ->
			if(res is PackageUpdater.UpdateResult.Success){
				val packages = res.packages
				// Each filter runs on the list as it stood before this block, so a package changed
				// here is not matched again by a later filter.
				packages.filter { p -> p.state == SoftwarePackage.PackageState.PendingDownload }
					.forEach {
						it.state = SoftwarePackage.PackageState.IsAvailable
						// We don't need to know if this action has succeeded
						packageUpdater.updatePackage(it) {}
					}
				// Sets the pendingUpdate packages to toUpdate
				packages.filter { p -> p.state == SoftwarePackage.PackageState.PendingUpdate }
					.forEach {
						it.state = SoftwarePackage.PackageState.ToUpdate
						packageUpdater.updatePackage(it) {}
					}
				// Sets the downloading and zipped packages to corrupted
				packages.filter { p -> p.state == SoftwarePackage.PackageState.Downloading || p.state == SoftwarePackage.PackageState.Zipped }
					.forEach {
						it.state = SoftwarePackage.PackageState.Corrupted
						packageUpdater.updatePackage(it) {}
					}
			}
		}
	}

	override fun onStart() {
		super.onStart()
		packageUpdater.listPackages { res ->
			if (res is PackageUpdater.UpdateResult.Success) {
				val packages = res.packages.filter { p -> p.state == SoftwarePackage.PackageState.ToValidate }
				if (packages.isNotEmpty()) {
					// some packages are waiting for validation
					AlertDialogs.showAlertDialog(this, alertMessage = getString(R.string.alert_packages_to_validate))
				}
			}
		}
		// The listener is set again on every onStart, replacing the previous one, and the click
		// lists packages afresh instead of reusing the onStart result.
		findViewById<Button>(com.briviza.srm4m.android.R.id.start_button)!!.setOnClickListener(object : DebouncedClickListener(500L) {
			override fun onDebouncedClick(v: View) {
				packageUpdater.listPackages { res ->
					if(res is PackageUpdater.UpdateResult.Success){
						// Any one of these four states blocks starting; for example, a single
						// PendingUpdate package among ten Available ones shows the warning.
						val currentlyUndergoing = res.packages.any {
							it.state == SoftwarePackage.PackageState.Downloading
							|| it.state == SoftwarePackage.PackageState.Zipped
							|| it.state == SoftwarePackage.PackageState.PendingUpdate
							|| it.state == SoftwarePackage.PackageState.PendingDownload
						}

						if (currentlyUndergoing) {
							AlertDialogs.showAlertDialog(this@DisclaimerActivity, alertMessage = getString(R.string.warning_installation_in_process))
						} else if(FileLogger.openLogFile() is FileLoader.LoadResult.Success){
							logger.flush()
							val intent = Intent(this@DisclaimerActivity, UnitActivity::class.java)
							startActivity(intent)
						} else {
							// The returned dialog is kept so that onClick can tell it apart from
							// other dialogs.
							fileLoggingFailDialogInterface = AlertDialogs.showWarningDialogById(this@DisclaimerActivity, R.string.log_file_temp_creation_failed, this@DisclaimerActivity)
						}
					}
				}
			}
		})

		findViewById<ImageButton>(com.briviza.srm4m.android.R.id.sync_button)!!.setOnClickListener(object : DebouncedClickListener(500L) {
			override fun onDebouncedClick(v: View) {
				val intent = Intent(this@DisclaimerActivity, SynchronisationActivity::class.java)
				// The synchronisation screen receives OFFLINE_MODE set to true.
				intent.putExtra("OFFLINE_MODE", true)
				startActivity(intent)
			}
		})
	}

	override fun onResume() {
		super.onResume()
		// The log folder is cleared each time the activity comes back to the foreground, and the
		// logger state is reset to match.
		deleteFile(this, FileLogger.getLogFolder(), false)
		logger.reset()
	}

	override fun onDestroy() {
		super.onDestroy()
		deleteFile(this, FileLogger.getLogFolder(), false)
	}

	private lateinit var fileLoggingFailDialogInterface : DialogInterface
	/**
	 * The button index is not checked, so any button on the failure warning still opens the unit
	 * screen, and clicks from other dialogs do nothing.
	 */
	override fun onClick(dialog: DialogInterface?, which: Int) {
		when(dialog){
			fileLoggingFailDialogInterface -> {
				startActivity(Intent(this, UnitActivity::class.java))
			}
		}
	}
}
