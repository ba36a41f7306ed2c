/*
 * Robolectric tests of app start-up through MainActivity. They check that the question bank is
 * copied into files/rkst.db, that the user table is created, that the default subject is stored,
 * and that the three bottom tabs switch fragments. They also cover the first-start dialog, whose
 * answer is stored in the tishi preferences. App.start builds the activity against the data folder
 * App.LINK, and App.idle is called after clicks so that posted work has run before the checks.
 */
package com.prirabex.subx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.prirabex.subx.fragment.Accountf;
import com.prirabex.subx.fragment.Homef;
import com.prirabex.subx.fragment.Tikuf;
import com.prirabex.subx.rkst.MainActivity;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.service.DbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/**
 * Each test starts the app again with App.start and reads the copied bank and preferences
 * directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartCopiesBankCreatesUserTableAndSwitchesTabs() throws Exception {
        MainActivity main = App.start().get();
        assertTrue(new File(App.LINK.toFile(), "files/rkst.db").exists());
        assertEquals(Arrays.asList("2019年上半年", "2018年下半年"),
                new DbService().findTimeBySubject(new String[]{"信息系统项目管理师"}));
        assertEquals("信息系统项目管理师", App.config().getString("subject_name", null));
        // The user database is opened read-only and queried through sqlite_master, so the check
        // does not depend on any app code.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(App.LINK + "/databases/userdb.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor cs = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='user'", null);
        assertEquals(1, cs.getCount());
        cs.close();
        db.close();

        ViewGroup tabs = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        assertEquals(3, tabs.getChildCount());
        Class<?>[] fragments = {Homef.class, Tikuf.class, Accountf.class};
        // Tabs are visited in the order 1, 2, 0 so that every tab, the first one included, is
        // reached by a click from another tab; fragments is indexed by tab position.
        for (int i : new int[]{1, 2, 0}) {
            tabs.getChildAt(i).performClick();
            App.idle();
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
        }
    }

    @Test
    public void aBankCopyThatFailsIsMadeAgainOnTheNextStart() throws Exception {
        App.start();
        File bank = new File(App.LINK.toFile(), "files/rkst.db");
        // An upgrade whose copy fails (a folder stands where the bank goes) and leaves an empty file.
        assertTrue(bank.delete() && new File(bank, "in-the-way").mkdirs());
        // A stored version of "0" makes the next start run the upgrade copy, which the folder in
        // the way makes fail.
        App.config().edit().putString("version", "0").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The folder is swapped for an empty file. The next start must treat the zero-length bank
        // as missing and copy it again, so the length ends above zero.
        assertTrue(new File(bank, "in-the-way").delete() && bank.delete() && bank.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(bank.length() > 0);
    }

    @Test
    public void agreeingStoresTheChoiceSoTheNextStartShowsNoDialog() throws Exception {
        App.start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("1", App.context().getSharedPreferences("tishi", 0).getString("tishi_1", null));

        // Counting the shown dialogs before the second start proves that this start shows none.
        int shown = ShadowDialog.getShownDialogs().size();
        App.start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void declineClosesTheApp() throws Exception {
        MainActivity main = App.start().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(main.isFinishing());
        // Declining stores nothing, so tishi_1 stays absent.
        assertEquals(null, App.context().getSharedPreferences("tishi", 0).getString("tishi_1", null));
    }
}
