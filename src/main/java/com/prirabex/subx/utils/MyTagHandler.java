/*
 * An Html.TagHandler that waits for the closing html tag and then wraps each image span already in
 * the output in a clickable span. A click on an image opens a dialog showing that image's
 * drawable. The view keeps the drawable's aspect ratio.
 */
package com.prirabex.subx.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;

import org.xml.sax.XMLReader;

/**
 * At the end of the document it makes each image clickable: a click shows it large in a dialog.
 */
public class MyTagHandler implements Html.TagHandler {
    private final Context mContext;

    public MyTagHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Opening tags and every other tag are ignored. At the closing html tag the images before
        // it are already in output, so one pass over them is enough.
        if (opening || !tag.equalsIgnoreCase("html")) return;
        for (final ImageSpan image : output.getSpans(0, output.length(), ImageSpan.class)) {
            // The clickable span covers the image span's own range, so a tap anywhere on the image
            // triggers it.
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ImageView view = new ImageView(mContext);
                    view.setImageDrawable(image.getDrawable());
                    view.setAdjustViewBounds(true);
                    new AlertDialog.Builder(mContext).setView(view).show();
                }
            }, output.getSpanStart(image), output.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
