/*
 * Dialog base that applies the app's MyDialogStyle1 theme to every subclass.
 */
package com.evbebex.dialog;

import android.app.Dialog;
import android.content.Context;

import com.evbebex.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.MyDialogStyle1);
    }

}
