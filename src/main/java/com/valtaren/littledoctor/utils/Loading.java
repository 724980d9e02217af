package com.valtaren.littledoctor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a request runs. A null message shows "加载中...".
 */
public class Loading extends ProgressDialog {

    public Loading(Context context, String message) {
        super(context);
        setMessage(message == null ? "加载中..." : message);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Callers dismiss without knowing whether the dialog is showing, so this only closes a
     * dialog that is on screen.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
