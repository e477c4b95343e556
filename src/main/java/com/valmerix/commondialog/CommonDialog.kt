/*
 * Builds an AlertDialog from the given title, message and cancel flag and shows it at once;
 * pressing its one button calls onButton and closes the dialog.
 */
package com.valmerix.commondialog

import android.app.AlertDialog
import android.content.Context

/**
 * A plain message dialog with one button.
 */
class CommonDialog(private val context: Context) {

    fun show(title: String?, message: String, buttonText: String, cancelable: Boolean, onButton: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(buttonText) { _, _ -> onButton() }
            .show()
    }
}
