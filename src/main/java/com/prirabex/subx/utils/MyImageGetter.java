package com.prirabex.subx.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image of an &lt;img src&gt; URL. It blocks, so it runs on the caller's worker thread.
 */
public class MyImageGetter implements Html.ImageGetter {
    private final Context mContext;

    public MyImageGetter(Context context) {
        mContext = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        try (InputStream is = new URL(source).openStream()) {
            Drawable drawable = new BitmapDrawable(mContext.getResources(), is);
            if (drawable.getIntrinsicWidth() <= 0) return null;
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }
}
