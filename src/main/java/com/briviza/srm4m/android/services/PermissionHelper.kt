/*
 * Checks runtime permissions and asks for missing ones on behalf of activities that also serve as
 * dialog click listeners. requestPermissionsWithRationale passes a fixed list of the external
 * storage read and write permissions, with request code 2, to requestMissingPermissions. That
 * method drops those already granted and calls the handler if none remain. Otherwise it either
 * shows a rationale dialog wired to the activity or requests the missing permissions, and the
 * result then arrives in the activity's permission callback.
 */
package com.briviza.srm4m.android.services

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.briviza.srm4m.official.frontend_android.R

class PermissionHelper {
	companion object {
		/**
		 * True only for PERMISSION_GRANTED, so a denied permission counts as missing.
		 */
		fun hasPermission(context: Context, permission: String) =
				ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

		/**
		 * Passing showExplanation = true requests directly even when the system would advise a
		 * rationale.
		 */
		fun <T> requestPermissionsWithRationale(
				activity: T,
				alreadyGrantedHandler: () -> Unit,
				showExplanation: Boolean = false
		) where T : Activity, T : DialogInterface.OnClickListener =
				requestMissingPermissions(activity, arrayOf(
						Pair(Manifest.permission.READ_EXTERNAL_STORAGE, null),
						Pair(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.message_permission_explanation_externalstorage)
				),
						2,
						alreadyGrantedHandler,
						showExplanation
				)

		private fun <T> requestMissingPermissions(
				activity: T,
				permissions: Array<Pair<String, Int?>>,
				requestCode: Int,
				grantedHandler: () -> Unit,
				showExplanation: Boolean = false
		): DialogInterface? where T : Activity, T : DialogInterface.OnClickListener {
			val missingPermissions = permissions.filter { !hasPermission(activity, it.first) }
			if (missingPermissions.isEmpty()) {
				grantedHandler()
			} else {
				// Only entries with a message resource qualify, so a missing READ_EXTERNAL_STORAGE
				// alone never brings up the dialog.
				val explanationRequired = missingPermissions.filter {
					it.second != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, it.first)
				}
				return if (!showExplanation && explanationRequired.isNotEmpty()) {
					// Some missing permissions need a rationale: explain them first.
					AlertDialogs.showAlertDialog(
							activity,
							null,
							alertMessage = explanationRequired.map { activity.getString(it.second!!) }.joinToString("\n"),
							listener = activity
					)
				} else {
					// Otherwise request all missing permissions directly.
					ActivityCompat.requestPermissions(
							activity,
							missingPermissions.map { it.first }.toTypedArray<String>(),
							requestCode
					)
					null
				}
			}
			// Reached only when nothing was missing, because both other branches return above.
			return null
		}
	}
}
