/*
 * Runs one diagnosis screen around an injected engine. It starts the engine from the intent's MSN
 * and unit, or resumes it from a stored session string, then swaps a fragment into the container
 * for each step view model or error the engine publishes. When a report object arrives, the
 * navigation buttons give way to a print button that opens a bottom sheet. Sheet responses pass a
 * storage-permission gate into bottomSheetResponses, whose validate action saves the report files
 * to Downloads or shares them. printAllowed then switches that same button to restarting from the
 * disclaimer screen, and every Rx subscription sits in disposables until onDestroy.
 */
package com.briviza.srm4m.android.app.decisiontree

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.Environment
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.android.app.decisiontree.fragments.SheetEventBus
import com.briviza.srm4m.android.app.decisiontree.fragments.BottomSheetFragment
import com.briviza.srm4m.android.app.decisiontree.fragments.SummaryFragment
import com.briviza.srm4m.android.app.decisiontree.fragments.ErrorFragment
import com.briviza.srm4m.android.app.decisiontree.fragments.TextInputFragment
import com.briviza.srm4m.android.app.decisiontree.fragments.ReportSubjectHolder
import com.briviza.srm4m.android.app.decisiontree.fragments.ListInputFragment
import com.briviza.srm4m.android.app.decisiontree.fragments.ReportFragment
import com.briviza.srm4m.android.app.decisiontree.fragments.ResultFragment
import com.briviza.srm4m.android.app.disclaimerscreen.DisclaimerActivity
import com.briviza.srm4m.android.app.help.HelpActivity
import com.briviza.srm4m.android.app.zoom.ZoomActivity
import com.briviza.srm4m.android.binding.BindingAdapters
import com.briviza.srm4m.android.binding.DecisionTreeActivityBinding
import com.briviza.srm4m.android.app.decisiontree.adapter.DecisionTreeException
import com.briviza.srm4m.android.msn.SerializableMSN
import com.briviza.srm4m.android.services.FileLogger
import com.briviza.srm4m.android.services.ReportExporter
import com.briviza.srm4m.android.services.SrmEventBus
import com.briviza.srm4m.android.services.StringHolder
import com.briviza.srm4m.android.utils.KeyboardUtils
import com.briviza.srm4m.android.utils.deleteFile
import com.briviza.srm4m.core.sync.EngineListener
import com.briviza.srm4m.core.sync.SrmEngine
import com.briviza.srm4m.core.external.models.DistanceHolder
import com.briviza.srm4m.core.external.models.Units.DistanceUnit
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.model.TitledModel
import com.briviza.srm4m.model.Stateful
import com.briviza.srm4m.question.node.ContentStep
import com.briviza.srm4m.question.node.SelectionStep
import com.briviza.srm4m.question.node.SoftwareInfoStep
import com.briviza.srm4m.question.node.SrmRevisionStep
import com.briviza.srm4m.question.node.QuestionNodeViewModel
import com.briviza.srm4m.official.frontend_android.R
import com.github.barteksc.pdfviewer.util.FileUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

class DecisionTreeActivity : AppCompatActivity() {

    /**
     * Collects every subscription made in onCreate; clearing it in onDestroy stops the static and
     * injected streams from calling back into a finished activity.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set only on the fresh-start path below; when the engine resumes from a session string it
     * stays uninitialised and reading it would throw.
     */
    lateinit var currentUnit: DistanceUnit

    /**
     * Carries each storage permission outcome: true releases the pending validate response, false
     * triggers another request.
     */
    private var permissionResultSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
    /**
     * Sheet responses that passed the permission gate by either route; its single subscriber saves
     * the report or hides the progress bar.
     */
    private var bottomSheetResponses: PublishSubject<BottomSheetFragment.BottomSheetResponse> = PublishSubject.create<BottomSheetFragment.BottomSheetResponse>()

    /**
     * False while the print button saves a report; set true once a save to documents finishes or
     * the share chooser returns, after which the same button restarts the app.
     */
    private var printAllowed: Boolean = false
    private lateinit var reportObject: ReportExporter.ReportObject
    private lateinit var bottomSheetFragment: BottomSheetFragment

    private val engine: SrmEngine by inject()
    private val engineListener: EngineListener by inject()
    private val reportExporter: ReportExporter by inject()
    private val viewModel: DecisionTree by inject()
    private val logger: Logger by inject()
    private val userSession: StringHolder by inject()

    /**
     * The display and error streams are subscribed before the engine is started or resumed at the
     * end of this method, so the first step the engine publishes already has an observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.clear()
        super.onCreate(savedInstanceState)
        // The layout's decisionTree is the same injected instance whose state the subscribers
        // below replace.
        DataBindingUtil.setContentView<DecisionTreeActivityBinding>(this@DecisionTreeActivity, R.layout.activity_decision_tree).also { dataBinding ->
            dataBinding.decisionTree = viewModel
        }

        val unit = intent.getSerializableExtra("unit") as DistanceUnit
        logger.info("UNIT DT Activity : ${unit.label}")

        // show UI when display object is received
        disposables.add((engineListener as SrmEventBus).shouldDisplaySubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    //Find the corresponding ui to the new node
                    viewModel.state.value = it.viewModel
                    // A view model with count 1 has its validation flag forced to true before its
                    // fragment is built; with any other count the flag is left as it arrived.
                    if (it.viewModel.count.value == 1) {
                        it.viewModel.isValid.value = true //reset validation
                    }
                    try {
                        // Each step type gets its own fragment, for example a SelectionStep gets a
                        // ListInputFragment. Any other type throws DecisionTreeException, which
                        // the catch below turns into an ErrorFragment instead of a crash.
                        when (it.viewModel) {
                            is QuestionNodeViewModel -> {
                                TextInputFragment().apply {
                                    bind(it.viewModel)
                                    showFragment(this)
                                }
                            }
                            is SelectionStep -> {
                                ListInputFragment().apply {
                                    bind(it.viewModel)
                                    showFragment(this)
                                }
                            }
                            is ContentStep -> {
                                SummaryFragment().apply {
                                    bind(it.viewModel)
                                    showFragment(this)
                                }
                            }
                            is SoftwareInfoStep -> {
                                ReportFragment().apply {
                                    bind(it.viewModel)
                                    showFragment(this)
                                }
                            }
                            is SrmRevisionStep -> {
                                ResultFragment().apply {
                                    bind(it.viewModel)
                                    showFragment(this)
                                }
                            }
                            else -> throw DecisionTreeException("Unknown view model")
                        }
                    } catch (e: DecisionTreeException) {
                        logger.debug("The view Model sent is unknown")
                        // Unlike the fatal-error path, this ErrorFragment is shown without a bound
                        // view model.
                        showFragment(ErrorFragment())
                    }
                })

        //handle the case when an error is thrown by the core
        disposables.add((engineListener as SrmEventBus).fatalErrorSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The error view model becomes the tree state, so back handling later acts on
                    // it and not on the last step shown.
                    viewModel.state.value = it.errorViewModel

                    val fragment = ErrorFragment()
                    fragment.bind(it.errorViewModel)

                    // An invalid error is treated as terminal: only the close button stays,
                    // relabelled restart, while next and back are hidden.
                    if (!it.errorViewModel.isValid.value) {
                        this.findViewById<Button>(ViewIds.close_button)!!.visibility = View.VISIBLE
                        this.findViewById<Button>(ViewIds.close_button)!!.text = resources.getString(R.string.restart)
                        this.findViewById<Button>(ViewIds.next_button)!!.visibility = View.GONE
                        this.findViewById<Button>(ViewIds.back_button)!!.visibility = View.GONE
                    }
                    showFragment(fragment)
                })

        // Help links from data-bound views open HelpActivity with the PDF uri and the uri of the
        // file that referenced it.
        disposables.add(BindingAdapters.fileReferenceSubject.subscribe { fileReference ->
            val intent = Intent(this, HelpActivity::class.java)
            intent.putExtra("pdfUri", fileReference.uri)
            intent.putExtra("pdfCallingFileName", fileReference.callingFileURI)
            startActivity(intent)
        })

        // Figure taps open ZoomActivity the same way, passing the figure uri and the referring
        // file.
        disposables.add(BindingAdapters.figureSubject.subscribe { uri ->
            val intent = Intent(this, ZoomActivity::class.java)
            intent.putExtra("figureUri", uri.uri)
            intent.putExtra("figureCallingFileName", uri.callingFileURI)
            startActivity(intent)
        })

        disposables.add(ReportSubjectHolder.reportSubject.subscribe {
            // A received report ends step navigation, so close, next and back are hidden and only
            // the print button remains.
            findViewById<Button>(ViewIds.close_button)!!.visibility = View.GONE
            findViewById<Button>(ViewIds.next_button)!!.visibility = View.GONE
            findViewById<Button>(ViewIds.back_button)!!.visibility = View.GONE
            findViewById<Button>(ViewIds.print_report_button)!!.visibility = View.VISIBLE
            // The sheet and reportObject are assigned only here, so the print button handler and
            // saveReports need a report object to have been received first.
            bottomSheetFragment = BottomSheetFragment()
            reportObject = it
        })

        // The button has two modes chosen by printAllowed: restart when true, open the save sheet
        // when false.
        findViewById<Button>(ViewIds.print_report_button)!!.setOnClickListener {
            if (printAllowed) {
                val disclaimerIntent = Intent(this, DisclaimerActivity::class.java)
                //bring the UI as if restarting from disclaimer screen:
                printAllowed = false
                findViewById<Button>(ViewIds.print_report_button)!!.text = resources.getString(R.string.saveReport)
                //clear the session
                userSession.value = null
                // The logger is reset and its log folder deleted so the next diagnosis starts with
                // fresh logs; a failed delete is only logged and the restart goes on.
                logger.reset()
                deleteFile(this, FileLogger.getLogFolder(), false).also { result ->
                    if (result is FileLoader.LoadResult.LoadFailure) logger.error(result.srmError.message)
                }
                startActivity(disclaimerIntent)
                // Finishing removes this screen, so back from the disclaimer does not return to
                // the completed diagnosis.
                finish()
            } else {
                // The progress bar stays visible until a dismiss response, a save failure, a
                // finished save to documents or a share result hides it.
                runOnUiThread {
                    findViewById<ProgressBar>(ViewIds.pbLoading)!!.visibility = View.VISIBLE
                }
                // A sheet still attached from an earlier tap is removed before being shown again
                // under the same tag.
                if (bottomSheetFragment.isAdded) {
                    supportFragmentManager.beginTransaction().remove(bottomSheetFragment).commit()
                    bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.sheetTag)
                } else bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.sheetTag)
            }
        }

        // A stored session string means the screen is being re-created and the engine resumes from
        // it. Otherwise the intent must carry "msn" and "unit", because both casts fail on a
        // missing extra.
        userSession.value?.also { engine.resume(it) } ?: run {
            val msn = (intent.getSerializableExtra("msn") as SerializableMSN).toMSN()
            currentUnit = intent.getSerializableExtra("unit") as DistanceUnit
            engine.start(msn, DistanceHolder(currentUnit))
        }

        // ask for the storage permission when it is missing, once for the validate response (the
        // dismiss that follows it would overlap that request)
        disposables.add(SheetEventBus.subject
                .filter { it.sheetState == BottomSheetFragment.SheetState.validate && ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED }
                .subscribe {
                    ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), permissionWriteStorageTag)
                })

        // forward the response directly when the storage permission is already granted
        disposables.add(SheetEventBus.subject
                .filter { ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED }
                .subscribe {
                    bottomSheetResponses.onNext(it)
                })

        // On a grant, the most recent validate response seen on the sheet bus is forwarded.
        // withLatestFrom emits nothing if no validate response has arrived yet. Example: validate
        // tapped without permission, request shown, user grants, true is emitted, that validate
        // response reaches saveReports.
        disposables.add(permissionResultSubject.filter { it }
                .withLatestFrom(SheetEventBus.subject.filter { it.sheetState == BottomSheetFragment.SheetState.validate }, BiFunction<Boolean, BottomSheetFragment.BottomSheetResponse, BottomSheetFragment.BottomSheetResponse> { _, response -> response })
                .subscribe {
                    bottomSheetResponses.onNext(it)
                })

        // Each denial issues a new request with the same request code.
        disposables.add(permissionResultSubject.filter { !it }
                .subscribe {
                    ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), permissionWriteStorageTag)
                })

        // Validate with a non-null action list saves the report; any failure, including an unset
        // reportObject, is logged and reported by a toast that also hides the progress bar.
        // Dismiss only hides the progress bar, and other states are ignored.
        disposables.add(bottomSheetResponses.subscribe {
            when (it.sheetState) {
                BottomSheetFragment.SheetState.validate -> {
                    it.actions?.also { options ->
                        try {
                            saveReports(options)
                        } catch (e: Throwable) {
                            logger.info(e)
                            Toast.makeText(applicationContext, resources.getString(R.string.saveFailed), Toast.LENGTH_LONG).show()
                            findViewById<ProgressBar>(ViewIds.pbLoading)!!.visibility = View.INVISIBLE
                        }
                    }
                }
                BottomSheetFragment.SheetState.dismiss -> {
                    findViewById<ProgressBar>(ViewIds.pbLoading)!!.visibility = View.INVISIBLE
                }
                else -> return@subscribe
            }
        })

        // Touching the root layout hides the keyboard; the listener returns hideKeyboard's result
        // as the consumed flag.
        findViewById<ConstraintLayout>(ViewIds.layout_dt_activity)!!.setOnTouchListener { _, _ -> KeyboardUtils().hideKeyboard(this) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A screen re-created by the system resumes the diagnosis from this session string.
        userSession.value = engine.executionContext
    }

    /**
     * clear disposes all subscriptions while leaving the container reusable.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    /**
     * Back depends on the state type. An invalid TitledModel clears the session and restarts from
     * the disclaimer, and a valid one that is Stateful steps back with runOnFailure. Any other
     * Stateful with count 1 asks for confirmation first, and other counts step back directly.
     */
    override fun onBackPressed() {
        (viewModel.state.value as? TitledModel)?.apply {
            if (!this.isValid.value) {
                userSession.value = null
                startActivity(Intent(this@DecisionTreeActivity, DisclaimerActivity::class.java))
                finish()
            } else (viewModel.state.value as? Stateful)?.runOnFailure()
        } ?: run {
            (viewModel.state.value as? Stateful)?.apply {
                // count is nullable here, so a missing count skips the dialog and steps back.
                if (count?.value == 1) {
                    AlertDialog.Builder(this@DecisionTreeActivity)
                            .setTitle("Alert")
                            .setMessage("If you go back to registration screen, all memorised data will be lost. Are you sure you want to continue ?")
                            .setNegativeButton("No") { _, _ ->
                                logger.info("Go back to registration screen : false")
                            }
                            .setPositiveButton("Yes") { _, _ ->
                                userSession.value = null
                                // The base handler pops a fragment back stack entry if one exists,
                                // so finish is also called to make sure the screen closes.
                                super.onBackPressed()
                                finish()
                            }
                            .show()
                    // Returning keeps runOnFailure from running while the dialog is still open.
                    return
                }
            }
            (viewModel.state.value as? Stateful)?.runOnFailure()
        }
    }

    /**
     * Takes the View parameter that a layout click handler needs and forwards to the normal back
     * handling.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onBackPressedDecisionTree(view: View) {
        onBackPressed()
    }

    /**
     * Every step replaces the container's fragment, hides the keyboard, scrolls to the top and
     * pushes a back stack entry. commitAllowingStateLoss lets events that arrive after
     * onSaveInstanceState still commit without throwing, though such a transaction can be lost on
     * restore.
     */
    private fun showFragment(fragment: Fragment) {
        KeyboardUtils().hideKeyboard(this)
        supportFragmentManager.beginTransaction().also { fragmentTransaction ->
            fragmentTransaction.replace(R.id.fragment_container, fragment)
            findViewById<NestedScrollView>(ViewIds.scroll_view_dt_activity)!!.scrollTo(0, 0)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionWriteStorageTag -> {
                // The result is emitted inside a coroutine on the main dispatcher, so subscribers of
                // permissionResultSubject (saving, toasts) are called on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    // An empty result array, which the platform returns when the request is
                    // interrupted, counts as a denial.
                    if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                        permissionResultSubject.onNext(true)
                    } else {
                        permissionResultSubject.onNext(false)
                    }
                }
            }
            else -> {
                // Ignore all other requests.
            }
        }
    }

    /**
     * exportReport hands the callback the exported files. Each file gets a FileProvider uri for
     * sharing, and a Downloads subfolder built from two string resources is created if missing.
     * Options run in list order, so one validate can both save and share. reportObject must
     * already have been set by the report subject.
     */
    @Throws(IOException::class)
    private fun saveReports(options: List<BottomSheetFragment.SheetAction>) {
        reportExporter.exportReport(
                reportObject
        ) {
            val reportUris: ArrayList<Uri> = ArrayList(it.map { file ->
                FileProvider.getUriForFile(this, "com.briviza.srm4m.official.frontend_android.fileprovider", file)
            })
            val saveTo: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + resources.getString(R.string.SRM4MFolderName) + File.separator + resources.getString(R.string.reports)
            File(saveTo).also { destination ->
                if (!destination.exists()) destination.mkdirs()
                options.forEach { option ->
                    when (option) {
                        BottomSheetFragment.SheetAction.toDocument -> {
                            it.forEach { file ->
                                val target = File(destination, file.name)
                                // The result of createNewFile is ignored, so a file of the same
                                // name already present is not treated as an error.
                                target.createNewFile()
                                val source = FileInputStream(file)
                                FileUtils.copy(source, target)
                            }

                            // After every file is copied, the toast names the folder, the progress
                            // bar hides and the button switches to restart mode.
                            Toast.makeText(this, "Files saved in ${resources.getString(R.string.location)}${resources.getString(R.string.SRM4MFolderName)}${File.separator}${resources.getString(R.string.reports)}", Toast.LENGTH_LONG).show()
                            findViewById<ProgressBar>(ViewIds.pbLoading)!!.visibility = View.INVISIBLE
                            findViewById<Button>(ViewIds.print_report_button)!!.text = resources.getString(R.string.restartDiag)
                            printAllowed = true
                        }
                        BottomSheetFragment.SheetAction.toEmail -> {
                            // One share intent carries all report uris with any MIME type and
                            // grants receivers read access. It is started for a result under
                            // shareType so onActivityResult can switch the button mode.
                            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                            emailIntent.type = "*/*"
                            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, reportUris)
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivityForResult(Intent.createChooser(emailIntent, resources.getString(R.string.shareTitle)), shareType)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so a cancelled share also switches the button to restart
        // mode.
        if (requestCode == shareType) {
            printAllowed = true
            findViewById<ProgressBar>(ViewIds.pbLoading)!!.visibility = View.INVISIBLE
            findViewById<Button>(ViewIds.print_report_button)!!.text = resources.getString(R.string.restartDiag)
        }
    }

    /**
     * Request codes: permissionWriteStorageTag matches permission results and shareType matches
     * the share chooser result.
     */
    companion object {
        const val permissionWriteStorageTag = 55
        const val shareType = 1
    }
}
