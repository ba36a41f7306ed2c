package com.prirabex.subx.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The floating button of the question pages. It reads "题号" unless the layout gives a text.
 */
public class AttachButton extends AppCompatButton {

    public AttachButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) setText("题号");
    }
}
