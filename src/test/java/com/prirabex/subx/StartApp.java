/*
 * Starts MainActivity through App.start(), then prints the title and message of the latest dialog
 * and the text of three home-screen views, without asserting anything.
 */
package com.prirabex.subx;

import android.app.Dialog;
import android.widget.TextView;

import com.prirabex.subx.rkst.MainActivity;
import com.prirabex.subx.rkst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: MainActivity's first start under Robolectric, with the stand-in server up.
 * It prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void firstStart() throws Exception {
        MainActivity main = App.start().get();
        // Robolectric's getLatestDialog gives null if no dialog has been shown, so the next line
        // would then fail with a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title view id comes from the appcompat support library's alert layout.
        System.out.println("== dialog: " + ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        System.out.println("== dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        for (int id : new int[]{R.id.cursub_str, R.id.kssj, R.id.daojs}) {
            System.out.println("== home: " + ((TextView) main.findViewById(id)).getText());
        }
    }
}
