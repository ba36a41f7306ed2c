/*
 * Tests MainActivity's home and account tabs on a freshly started app. The home tests cover
 * choosing a subject and its effect on the question bank, the exam-date countdown, the share
 * dialog and the official-site button. The account tests cover the answer statistics, the version
 * line and the pages opened from that tab. The helpers switch tabs through the bottom navigation
 * bar and read text views. countdown restarts the app with stored exam dates.
 */
package com.prirabex.subx;

import static com.prirabex.subx.PracticeTest.A;
import static com.prirabex.subx.PracticeTest.P;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirabex.subx.rkst.About;
import com.prirabex.subx.rkst.Browser;
import com.prirabex.subx.rkst.Guangw;
import com.prirabex.subx.rkst.Lltestlist;
import com.prirabex.subx.rkst.MainActivity;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.service.DbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * The home and account tabs, and the pages they open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest {

    static void tab(MainActivity main, int position) {
        // Tabs are the children of the navigation bar's item container, by position: 0 is home, 1
        // holds the question-bank entries such as llzt, and 2 is the account tab.
        ViewGroup tabs = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        tabs.getChildAt(position).performClick();
        // Idling runs any work the click posts to the main looper before the caller reads views.
        App.idle();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheSubjectNoticeAndChangesTheSubject() throws Exception {
        MainActivity main = App.start().get();
        assertEquals(P, text(main, R.id.cursub_str));
        assertEquals("https://notice.example/appview/", shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl());

        main.findViewById(R.id.kemuxz).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second subject in the dialog. The choice also stores the grade 高级 under
        // "grader" in config.
        dialog.getListView().performItemClick(null, 1, 1);
        App.idle();
        assertEquals("系统分析师", text(main, R.id.cursub_str));
        assertEquals("高级", App.config().getString("grader", null));

        tab(main, 1);
        main.findViewById(R.id.llzt).performClick();
        Lltestlist list = App.next(main, Lltestlist.class);
        // After the switch the bank lists one sitting with 3 questions, none of them done.
        assertEquals(1, ((ListView) list.findViewById(R.id.testlist)).getAdapter().getCount());
        assertEquals("共3题；已做0题；做对0题； 做错0题", PracticeTest.rowText(list, R.id.testlist, 0, R.id.beizhu));
    }

    /** Restarts the app with these stored exam dates and returns the home tab's date and countdown. */
    static String countdown(LocalDate sbn, LocalDate xbn) throws Exception {
        // commit writes synchronously, so both dates are stored before the restarted app reads
        // them.
        App.config().edit().putString("sbn", sbn.toString()).putString("xbn", xbn.toString()).commit();
        MainActivity main = App.start().get();
        return text(main, R.id.kssj) + " " + text(main, R.id.daojs);
    }

    @Test
    public void countdownShowsTheFirstDateNotMoreThanADayPast() throws Exception {
        App.start();
        // The cases are traced as follows. With dates 10 and 40 days ahead, the nearer one wins
        // and shows 10. A date 5 days past is skipped for the one 10 days ahead. A date of today
        // shows a countdown of 0. With both dates 3 or more days past, the date reads 未知 and the
        // countdown reads --.
        LocalDate today = LocalDate.now();
        LocalDate in10 = today.plusDays(10);
        String date = in10.getYear() + "年" + in10.getMonthValue() + "月" + in10.getDayOfMonth() + "日";
        assertEquals("考试时间：" + date + " 10", countdown(in10, today.plusDays(40)));
        assertEquals("考试时间：" + date + " 10", countdown(today.minusDays(5), in10));
        // Only the countdown is compared: everything up to 日 is stripped.
        assertEquals(" 0", countdown(today, in10).replaceAll("^.*日", ""));
        assertEquals("考试时间：未知 --", countdown(today.minusDays(5), today.minusDays(3)));
    }

    @Test
    public void shareCopiesTheTextAndDownOpensTheOfficialSite() throws Exception {
        MainActivity main = App.start().get();
        main.findViewById(R.id.share).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows share_con, and its positive button copies that same text to the
        // clipboard and shows a toast.
        String share = main.getString(R.string.share_con);
        assertEquals(share, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.down).performClick();
        Guangw site = App.next(main, Guangw.class);
        assertEquals("官网", site.getSupportActionBar().getTitle());
        assertEquals("https://www.site.example/", shadowOf((WebView) site.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void accountShowsStatsAndVersionAndOpensItsPages() throws Exception {
        MainActivity main = App.start().get();
        tab(main, 2);
        // With nothing answered yet, the three figures read 0, 0 and 0%.
        assertEquals("0 0 0%", text(main, R.id.yizou) + " " + text(main, R.id.zuoc) + " " + text(main, R.id.ratio));
        assertEquals("当前版本：1.0", text(main, R.id.curver));

        DbService db = new DbService();
        // Three xuanze answers, two right and one wrong, plus one anli row. The totals read 3
        // done, then 1 (matching the one wrong answer), then 2 / 3 = 66.7%, so the anli row does
        // not enter them.
        db.updataAnswerAndState(P, A, "xuanze", 1, "A", "1");
        db.updataAnswerAndState(P, A, "xuanze", 2, "C", "1");
        db.updataAnswerAndState(P, A, "xuanze", 3, "A", "2");
        db.updataAnswerAndState(P, A, "anli", 1, "", "1");
        // Leaving and reopening the account tab is what makes it show the new figures.
        tab(main, 0);
        tab(main, 2);
        assertEquals("3 1 66.7%", text(main, R.id.yizou) + " " + text(main, R.id.zuoc) + " " + text(main, R.id.ratio));

        // Each row holds the view to click, then the expected toolbar title, then the URL the page
        // should load.
        Object[][] pages = {{R.id.chafen, "软考查分", "https://site.example/appview/chafen.php"},
                {R.id.zscx, "证书查询", "https://site.example/appview/zscx.php"},
                {R.id.yonghxy, "用户协议", "https://www.site.example/article/yonghuxy1.php"},
                {R.id.yinsxy, "隐私协议", "https://www.site.example/article/yinsxy1.php"}};
        for (Object[] page : pages) {
            main.findViewById((Integer) page[0]).performClick();
            // All four pages open plain Browser, so the title and URL come from the intent's
            // extras.
            Browser browser = App.next(main, Browser.class);
            assertEquals(page[1], browser.getSupportActionBar().getTitle());
            assertEquals(page[2], shadowOf((WebView) browser.findViewById(R.id.web)).getLastLoadedUrl());
        }
        main.findViewById(R.id.about).performClick();
        About about = App.next(main, About.class);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.curver)).getText().toString());
    }
}
