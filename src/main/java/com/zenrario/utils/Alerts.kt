/*
 * Shows a titled alert with a single OK button. Each public method only picks the title, and only
 * serverError runs caller code once OK is pressed.
 */
package com.zenrario.utils

import android.app.Activity
import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object Alerts {

    fun AlertDialogWarning(context: Context, message: String) = show(context, "Warning", message) { }

    fun AlertDialogFail(context: Context, activity: Activity, message: String) = show(activity, "Failed", message) { }

    /** OK dismisses the alert, then calls the callback. */
    fun serverError(context: Context, message: String, callback: () -> Unit) = show(context, "Server error", message, callback)

    private fun show(context: Context, title: String, message: String, onOk: () -> Unit) {
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ ->
                dialog?.dismiss()
                // Runs after the dismiss call, so a callback that opens another dialog or screen
                // does so with this alert already closing.
                onOk()
            }
            .show()
    }
}
