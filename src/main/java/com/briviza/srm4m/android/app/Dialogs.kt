package com.briviza.srm4m.android.app

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import com.briviza.srm4m.official.frontend_android.R
import io.reactivex.Completable
import io.reactivex.Single

/** Show warning pop-up window
 *  @receiver context of the caller activity */
fun Context.showWarningDialog(message: String): Completable {
    // The dialog is built and shown on each subscription, on the subscribing thread, which must be
    // able to show UI. It completes only when OK is tapped and never errors.
    return Completable.create { emitter ->
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage(message)
        dialogBuilder.setTitle("Warning !")
        dialogBuilder.setIcon(R.drawable.ic_warning)
        // Because the dialog cannot be cancelled, Back or an outside tap cannot close it without
        // the emitter firing.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setPositiveButton(resources.getString(android.R.string.ok)) { _, _ ->
            emitter.onComplete()
        }
        dialogBuilder.create().show()
    }
}

fun Context.showConfirmationDialog(message: String, positiveButtonText: String? = null): Single<Boolean> {
    // Emits true for the positive button and false for "No". It has no error path.
    return Single.create<Boolean> { emitter ->
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage(message)
        dialogBuilder.setTitle("Confirmation")
        dialogBuilder.setIcon(R.drawable.ic_warning)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setPositiveButton(
            positiveButtonText ?: resources.getString(android.R.string.yes)
        ) { _, _ ->
            emitter.onSuccess(true)
        }.setNegativeButton(resources.getString(android.R.string.no)) { _, _ ->
            emitter.onSuccess(false)
        }
        dialogBuilder.create().show()
    }
}

/** Builds an [AlertDialog]
 * @receiver The calling context
 * @param titleId String resource ID for the title of the pop-up window
 * @param messageId String resource ID for the description of the pop-up window
 * @param positiveButtonTextId String resource id for the positive button at the bottom
 * @return [AlertDialog] alert message
 */
fun Context.buildAlertDialog(
    @StringRes titleId: Int,
    @StringRes messageId: Int,
    @StringRes positiveButtonTextId: Int
): AlertDialog {

    // The dialog is only created here; the caller must call show().
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)

    // Passing a null listener means the positive button simply dismisses the dialog.
    return builder.setTitle(getString(titleId))
        .setMessage(getString(messageId))
        .setPositiveButton(positiveButtonTextId, null)
        .setIcon(R.drawable.ic_warning)
        .create()
}
