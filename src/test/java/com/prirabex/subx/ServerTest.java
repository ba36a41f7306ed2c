/*
 * Robolectric tests of the app's background network jobs. Each reply is a file written with serve
 * into the folder App.standIn() returns, before App.start, and the tests wait with App.idleUntil
 * because the results land asynchronously. The jobs covered are exam dates, the notice time, the
 * version check, and numbered SQL bank updates. Their results are checked in config keys (kstimes,
 * sbn, xbn, notimes, sqlno), in the notice WebView and in the bank.
 */
package com.prirabex.subx;

import static com.prirabex.subx.PracticeTest.A;
import static com.prirabex.subx.PracticeTest.P;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirabex.subx.rkst.MainActivity;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.service.DbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The background jobs against the stand-in server (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * Writes the reply text as UTF-8 under the name of the requested file; a later start reads the
     * new content.
     */
    static void serve(String file, String text) throws Exception {
        Files.write(App.standIn().resolve(file), text.getBytes("UTF-8"));
    }

    /** Restarts the app with these replies and waits until the dates and notice time have landed. */
    static MainActivity restart(String kstime, String notice, String waitKey, String waitValue) throws Exception {
        serve("kstime.txt", kstime);
        serve("noticetime.txt", notice);
        MainActivity main = App.start().get();
        // Waits on one config key because the jobs run in the background; the wait must succeed,
        // or the test fails.
        assertTrue(App.idleUntil(() -> waitValue.equals(App.config().getString(waitKey, null))));
        return main;
    }

    static boolean noticeReloaded(MainActivity main) {
        // A notice reload is detected by the WebView's cache having been cleared.
        return shadowOf((WebView) main.findViewById(R.id.web)).wasClearCacheCalled();
    }

    @Test
    public void examDatesAreStoredAndShownAndOtherRepliesChangeNothing() throws Exception {
        // A reply of two semicolon-separated values is stored whole as kstimes and split into sbn
        // and xbn; kssj shows the first value written out in words.
        MainActivity main = restart("2027-05-23;2027-11-07", "n1", "kstimes", "2027-05-23;2027-11-07");
        assertEquals("2027-05-23", App.config().getString("sbn", null));
        assertEquals("2027-11-07", App.config().getString("xbn", null));
        assertEquals("考试时间：2027年5月23日", ((TextView) main.findViewById(R.id.kssj)).getText().toString());

        // sbn is changed by hand. The same reply, a non-date reply and a reply with a single value
        // must then leave both kstimes and sbn alone. These starts wait on notimes, since kstimes
        // never changes.
        App.config().edit().putString("sbn", "2027-01-02").commit();
        restart("2027-05-23;2027-11-07", "n2", "notimes", "n2");
        restart("<html>502</html>", "n3", "notimes", "n3");
        restart("2027-06-01", "n4", "notimes", "n4");
        assertEquals("2027-05-23;2027-11-07", App.config().getString("kstimes", null));
        assertEquals("2027-01-02", App.config().getString("sbn", null));
    }

    @Test
    public void noticeReloadsOnlyWhenItsTimeChanges() throws Exception {
        // The notice reloads on the first time value, not when only the dates change, and again
        // when the time becomes n2.
        assertTrue(noticeReloaded(restart("2027-05-23;2027-11-07", "n1", "notimes", "n1")));
        assertFalse(noticeReloaded(restart("2027-05-24;2027-11-07", "n1", "kstimes", "2027-05-24;2027-11-07")));
        assertTrue(noticeReloaded(restart("2027-05-25;2027-11-07", "n2", "notimes", "n2")));
    }

    /** 我的 → 检查更新, then the dialog it shows. */
    static AlertDialog checkVersion(MainActivity main, String reply) throws Exception {
        // Replies take the form version___url: version 1 gets the yijin message, while version 2
        // gets gengxin and a positive button that opens the part after the separator with
        // ACTION_VIEW.
        serve("lastversion.txt", reply);
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.checkver).performClick();
        // Waits until a dialog newer than the one shown before the click appears.
        assertTrue(App.idleUntil(() -> ShadowDialog.getLatestDialog() != before));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionCheckOffersANewerVersionOrSaysItIsTheLatest() throws Exception {
        MainActivity main = App.start().get();
        HomeAccountTest.tab(main, 2);
        AlertDialog latest = checkVersion(main, "1___https://www.site.example/download/");
        assertEquals(main.getString(R.string.yijin), ((TextView) latest.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确认", latest.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        AlertDialog update = checkVersion(main, "2___https://www.site.example/download/");
        assertEquals(main.getString(R.string.gengxin), ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.site.example/download/", view.getDataString());
    }

    @Test
    public void bankUpdateRunsTheNextFileOnceAndStoresItsName() throws Exception {
        Path updates = App.standIn().resolve("updates");
        // With only 0001.sql available, the start runs it, records its name in sqlno and removes
        // the downloaded copy from the cache.
        Files.deleteIfExists(updates.resolve("0002.sql"));
        App.start();
        assertEquals("0001.sql", App.config().getString("sqlno", null));
        assertEquals(6, new DbService().getQuestionCount(P, A, "xuanze"));
        assertFalse(new File(App.LINK.toFile(), "cache/0001.sql").exists());

        Files.write(updates.resolve("0002.sql"), ("UPDATE question SET knowledge='项目成本管理' WHERE subject_name='"
                + P + "' AND time='" + A + "' AND type='xuanze' AND question_no=6;\n").getBytes("UTF-8"));
        App.start();
        // The next start fetches 0002.sql, runs it once and records it, changing the knowledge
        // point of question 6 without adding questions.
        assertTrue(App.idleUntil(() -> "0002.sql".equals(App.config().getString("sqlno", null))));
        assertEquals(6, new DbService().getQuestionCount(P, A, "xuanze"));
        assertEquals("项目成本管理", new DbService().findQuestionByNo(P, A, "xuanze", 6).getKnowledge());

        // The next file can't be fetched (the stand-in answers 404 for a folder); the part of it
        // that an interrupted start left in the cache is not run.
        Files.createDirectories(updates.resolve("0003.sql"));
        Files.write(new File(App.LINK.toFile(), "cache/0003.sql").toPath(), ("UPDATE question SET knowledge='项目质量管理' WHERE subject_name='"
                + P + "' AND time='" + A + "' AND type='xuanze' AND question_no=6;\n").getBytes("UTF-8"));
        App.start();
        // The wait is expected to time out: sqlno never becomes 0003.sql, and the leftover cache
        // file leaves question 6 unchanged.
        assertFalse(App.idleUntil(() -> "0003.sql".equals(App.config().getString("sqlno", null))));
        assertEquals("项目成本管理", new DbService().findQuestionByNo(P, A, "xuanze", 6).getKnowledge());
    }
}
