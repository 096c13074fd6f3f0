package com.normebex.bg.view;

import android.content.Context;

import com.normebex.mytime.sdk.view.DialogYesNo;
import com.cs.mobile.mytime_1_6.R;

/**
 * The SDK yes/no dialog shown with a larger layout (same ids), for long messages.
 */
public class DialogYesNoLarge extends DialogYesNo {

    public DialogYesNoLarge(Context context) {
        super(context);
        setContentView(R.layout.dialog_yesno_large);
    }
}
