/*
 * Builds and shows platform AlertDialogs for the app. The public companion functions fix the
 * title, button and cancel policy, then go through buildAlertDialogFromResource, which turns an
 * optional title resource id into text, to buildAlertDialog, which only creates the dialog; the
 * public functions then call show() and return the dialog so callers can dismiss it later.
 */
package com.briviza.srm4m.android.services

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes

class AlertDialogs {
    companion object {
        fun showWarningDialog(
            context: Context,
            alertMessage: String,
            listener: DialogInterface.OnClickListener? = null
        ) : DialogInterface {
            // The warning uses a fixed title, the platform OK label and cancel = false, so Back or
            // an outside tap cannot close it; the user must press OK, which reaches listener when
            // one is given.
            val dialog =
                buildAlertDialog(context, "Warning !", alertMessage, android.R.string.ok, listener = listener, cancel = false)
            dialog.show()
            return dialog
        }
        fun showWarningDialogById(
            context: Context,
            @StringRes alertMessage: Int,
            listener: DialogInterface.OnClickListener? = null
        ) : DialogInterface {
            // Resolves the resource id on the given context, then reuses the string variant.
            val message = context.getString(alertMessage)
            return showWarningDialog(context, message,listener)
        }
        fun showAlertDialog(
            context: Context,
            @StringRes title: Int? = null,
            alertMessage: String,
            @StringRes button: Int? = null,
            listener: DialogInterface.OnClickListener? = null
        ) : DialogInterface {
            // A null button falls back to the platform OK label, and cancel keeps its default of
            // true, unlike the warning.
            val dialog =
                buildAlertDialogFromResource(context, title, alertMessage, button ?: android.R.string.ok, listener = listener)
            dialog.show()
            return dialog
        }

        private fun buildAlertDialogFromResource(context: Context, @StringRes title: Int?, alertMessage: String, @StringRes positive: Int, @StringRes negative: Int? = null, @StringRes neutral: Int? = null, listener: DialogInterface.OnClickListener? = null, cancel: Boolean = true ) : AlertDialog {
            return buildAlertDialog(context,title?.let { context.getString(it) }, alertMessage, positive, negative, neutral, listener, cancel)
        }

        private fun buildAlertDialog(context: Context, title: String?, alertMessage: String, @StringRes positive: Int, @StringRes negative: Int? = null, @StringRes neutral: Int? = null, listener: DialogInterface.OnClickListener? = null, cancel: Boolean = true ) : AlertDialog {
            val builder = AlertDialog.Builder(context)
            if (title != null) {
                builder.setTitle(title)
            }
            builder.setMessage(alertMessage)
            // The same listener serves every button, so it must tell them apart by the which
            // argument it receives.
            builder.setPositiveButton(positive,listener)
            if (neutral != null) builder.setNeutralButton(neutral, listener)
            if (negative != null) builder.setNegativeButton(negative, listener)
            builder.setCancelable(cancel)
            val dialog = builder.create()
            return dialog
        }
    }
}
