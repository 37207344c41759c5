/*
 * Wraps a ProgressDialog per instance; showdialog returns the instance so that it can be kept for
 * the later closedialog.
 */
package com.tx.saleapp.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.tx.saleapp.R;

/**
 * The waiting dialog shown while an upload or a page read runs: showdialog opens it, closedialog
 * closes it.
 */
public class Showbuffer {

    private ProgressDialog dialog;

    public Showbuffer showdialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.util_loading));
        // Touching outside does not close the dialog, so it stays up until closedialog is called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return this;
    }

    public void closedialog() {
        // Does nothing if showdialog was never called or the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
