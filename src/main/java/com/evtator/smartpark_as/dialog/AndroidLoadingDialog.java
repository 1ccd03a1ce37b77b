/*
 * DialogFragment that wraps an indeterminate ProgressDialog. The two setters supply its message
 * and whether a touch outside the dialog cancels it.
 */
package com.evtator.smartpark_as.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/** Modal loading spinner with a hint text. */
public class AndroidLoadingDialog extends DialogFragment {
    private String hintMsg = "";
    private boolean onTouchOutside;

    public void setHintMsg(String hintMsg) {
        this.hintMsg = hintMsg;
    }

    public void setOnTouchOutside(boolean onTouchOutside) {
        this.onTouchOutside = onTouchOutside;
    }

    /**
     * hintMsg and onTouchOutside are read only when the dialog is built, so both setters must be
     * called before the fragment is shown. Later calls do not change a dialog already visible.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(hintMsg);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(onTouchOutside);
        return dialog;
    }
}
