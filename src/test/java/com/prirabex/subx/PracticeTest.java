/*
 * Robolectric tests of the question-bank tab, plus the helpers the other test classes reuse. tiku
 * opens an entry of the tab; row, App.next and practise then build each screen the previous one
 * started. text, rowText, gridButton and colour read views, and returnTo hands a finished screen's
 * result back to its caller. Answers, favourites and states are checked through DbService. The
 * assertions rely on sitting A holding six multiple-choice questions and two case questions, on
 * question 5 having no key and on question 4 containing an image.
 */
package com.prirabex.subx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirabex.subx.domain.Question;
import com.prirabex.subx.rkst.KnowledgeActivity;
import com.prirabex.subx.rkst.KnowledgeErrorActivity;
import com.prirabex.subx.rkst.Lltestlist;
import com.prirabex.subx.rkst.MainActivity;
import com.prirabex.subx.rkst.Neir;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.rkst.TiHao;
import com.prirabex.subx.rkst.Tixing;
import com.prirabex.subx.service.DbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The question-bank tab: past papers, answering, the number grid, favourites and wrong answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * The subject and its two sittings. A is listed first in the past-paper list, so row 0 opens
     * A.
     */
    static final String P = "信息系统项目管理师";
    static final String A = "2019年上半年";
    static final String B = "2018年下半年";

    /** MainActivity → 题库 → the entry with this id. */
    static MainActivity tiku(int entry) throws Exception {
        // Tab 1 is the question-bank tab. The entry click only starts the next activity, which
        // callers build with App.next; anything written between this call and App.next, such as
        // seeded database rows, is seen by the new screen.
        MainActivity main = App.start().get();
        ViewGroup tabs = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        tabs.getChildAt(1).performClick();
        App.idle();
        main.findViewById(entry).performClick();
        return main;
    }

    /** Taps the row of a list screen and builds the screen it opens. */
    static <T extends Activity> T row(Activity list, int listId, int position, Class<T> screen) {
        ListView lv = list.findViewById(listId);
        // A null view with the position used as the id is enough to fire the list's item listener.
        lv.performItemClick(null, position, position);
        return App.next(list, screen);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String rowText(Activity list, int listId, int position, int textId) {
        ListView lv = list.findViewById(listId);
        // Asks the adapter for a fresh row view instead of reading a laid-out child, so this works
        // even though the list is never laid out.
        return text(lv.getAdapter().getView(position, null, lv), textId);
    }

    static Question stored(String type, int no) {
        // Always reads sitting A of subject P; question numbers start at 1.
        return new DbService().findQuestionByNo(P, A, type, no);
    }

    /** 历年真题 → the newest sitting → the 练习 button of one section. */
    static Neir practise(int button) throws Exception {
        // Row 0 is sitting A, so the pages that open are sitting A's questions of the chosen
        // section.
        Lltestlist list = App.next(tiku(R.id.llzt), Lltestlist.class);
        Tixing tixing = row(list, R.id.testlist, 0, Tixing.class);
        tixing.findViewById(button).performClick();
        return App.next(tixing, Neir.class);
    }

    static void next(Activity screen) {
        screen.findViewById(R.id.nextbt).performClick();
        // Idling lets the pager finish moving before the caller reads the current page.
        App.idle();
    }

    @Test
    public void eachEntryStoresItsModeAndOpensItsScreen() throws Exception {
        // Each entry is the view id to click, the mode string it must store in config, and the
        // activity it must start.
        Object[][] entries = {{R.id.llzt, "llzt", Lltestlist.class}, {R.id.myfav, "myfav", Lltestlist.class},
                {R.id.myerr, "myerr", Lltestlist.class}, {R.id.train, "train", KnowledgeActivity.class},
                {R.id.trainerr, "trainerr", KnowledgeErrorActivity.class}};
        // One MainActivity serves every entry. getNextStartedActivity removes the intent it
        // returns, so each pass checks only the screen its own click started.
        MainActivity main = tiku(R.id.llzt);
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            assertEquals(entry[1], App.config().getString("mode", null));
            assertEquals(((Class<?>) entry[2]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pastPapersListSittingsThenTypesThenPractice() throws Exception {
        Lltestlist list = App.next(tiku(R.id.llzt), Lltestlist.class);
        assertEquals(2, ((ListView) list.findViewById(R.id.testlist)).getAdapter().getCount());
        assertEquals(A, rowText(list, R.id.testlist, 0, R.id.time));
        // Sitting A has nine questions in all, none done yet.
        assertEquals("共9题；已做0题；做对0题； 做错0题", rowText(list, R.id.testlist, 0, R.id.beizhu));

        Tixing tixing = row(list, R.id.testlist, 0, Tixing.class);
        assertEquals("共6题；已做0题；做对0题； 做错0题", text(tixing.getWindow().getDecorView(), R.id.count1str));
        assertEquals("共2题；已做0题；做对0题； 做错0题", text(tixing.getWindow().getDecorView(), R.id.count2str));
        // Only sitting A shows the lunwlayout section; the older sitting B hides it.
        assertEquals(View.VISIBLE, tixing.findViewById(R.id.lunwlayout).getVisibility());
        tixing.findViewById(R.id.lxbt2).performClick();
        Neir neir = App.next(tixing, Neir.class);
        // The sitting reaches the question screen in the "data" bundle under "time".
        assertEquals(A, neir.getIntent().getBundleExtra("data").getString("time"));
        assertTrue(text(App.page(neir), R.id.tv_question).startsWith("第1题：案例一"));

        Tixing older = row(list, R.id.testlist, 1, Tixing.class);
        assertEquals(View.GONE, older.findViewById(R.id.lunwlayout).getVisibility());
    }

    @Test
    public void answeringGradesStoresAndShowsTheAnswerAgain() throws Exception {
        // State "1" marks a right answer and shows the right image; "2" marks a wrong one and
        // stores the chosen letter in user_answer.
        Neir neir = practise(R.id.lxbt1);
        View page = App.page(neir);
        assertTrue(text(page, R.id.tv_question).startsWith("第1题：项目章程"));
        assertEquals(View.GONE, page.findViewById(R.id.ll_analysis).getVisibility());
        page.findViewById(R.id.radioA).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_analysis).getVisibility());
        assertEquals(R.drawable.right, shadowOf(page.findViewById(R.id.iv_image).getBackground()).getCreatedFromResId());
        assertEquals("1", stored("xuanze", 1).getQuestion_state());

        next(neir);
        page = App.page(neir);
        assertTrue(text(page, R.id.tv_question).startsWith("第2题"));
        page.findViewById(R.id.radioA).performClick();
        assertEquals(R.drawable.error, shadowOf(page.findViewById(R.id.iv_image).getBackground()).getCreatedFromResId());
        assertEquals("A", stored("xuanze", 2).getUser_answer());
        assertEquals("2", stored("xuanze", 2).getQuestion_state());

        // The favourite button toggles both its label and the favorite column between "1" and "0".
        page.findViewById(R.id.ib_start).performClick();
        assertEquals("取消收藏", text(page, R.id.ib_start));
        assertEquals("1", stored("xuanze", 2).getFavorite());
        page.findViewById(R.id.ib_start).performClick();
        assertEquals("收藏该题", text(page, R.id.ib_start));
        assertEquals("0", stored("xuanze", 2).getFavorite());

        // chongz resets the stored state to "0" and hides the analysis again.
        page.findViewById(R.id.chongz).performClick();
        assertEquals("0", stored("xuanze", 2).getQuestion_state());
        assertEquals(View.GONE, page.findViewById(R.id.ll_analysis).getVisibility());

        page.findViewById(R.id.baoc).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_err).getVisibility());
        page.findViewById(R.id.commit).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.rl_err).getVisibility());

        neir.findViewById(R.id.prebt).performClick();
        App.idle();
        assertEquals(0, ((ViewPager) neir.findViewById(R.id.content)).getCurrentItem());
        neir.findViewById(R.id.fab).performClick();
        assertEquals(TiHao.class.getName(), shadowOf(neir).getNextStartedActivity().getComponent().getClassName());

        // A new Neir built from the same intent shows page 0 again, restoring question 1's stored
        // answer A as checked with the right image.
        View rebuilt = App.page(Robolectric.buildActivity(Neir.class, neir.getIntent()).setup().get());
        assertTrue(((RadioButton) rebuilt.findViewById(R.id.radioA)).isChecked());
        assertEquals(R.drawable.right, shadowOf(rebuilt.findViewById(R.id.iv_image).getBackground()).getCreatedFromResId());
    }

    /** Hands the result of callee back to caller, as the system does when callee finishes. */
    static void returnTo(Activity caller, Activity callee) {
        // The callee must already have finished. Its own intent is passed as the request, and its
        // result code and intent reach the caller's result handler as the system would deliver
        // them.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        App.idle();
    }

    static Button gridButton(Activity grid, int position) {
        GridView gv = grid.findViewById(R.id.gv_no);
        // The button comes from a fresh adapter view, so its background reflects the stored state
        // at this moment.
        return gv.getAdapter().getView(position, null, gv).findViewById(R.id.bt_item);
    }

    static int colour(Button button) {
        // The button background must be a GradientDrawable, or the cast throws; the colour is the
        // default of its colour state list.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    static void confirmClear(Activity grid) {
        grid.findViewById(R.id.clearbt).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    @Test
    public void caseQuestionsShowTheAnalysisOnSee() throws Exception {
        // Case questions have no radio group. see shows the analysis and stores state "1"; a reset
        // hides the analysis and brings see back.
        View page = App.page(practise(R.id.lxbt2));
        assertEquals(View.GONE, page.findViewById(R.id.radioGroup).getVisibility());
        page.findViewById(R.id.see).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_analysis).getVisibility());
        assertEquals("1", stored("anli", 1).getQuestion_state());
        page.findViewById(R.id.chongz).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ll_analysis).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.see).getVisibility());
    }

    @Test
    public void gradingAcceptsEachLetterOfAKeyAndSkipsAQuestionWithoutOne() throws Exception {
        Neir neir = practise(R.id.lxbt1);
        next(neir);
        next(neir);
        View page = App.page(neir);
        page.findViewById(R.id.radioD).performClick();
        assertEquals("1", stored("xuanze", 3).getQuestion_state());
        page.findViewById(R.id.chongz).performClick();
        page.findViewById(R.id.radioA).performClick();
        assertEquals("2", stored("xuanze", 3).getQuestion_state());

        next(neir);
        next(neir);
        page = App.page(neir);
        assertTrue(text(page, R.id.tv_question).startsWith("第5题"));
        page.findViewById(R.id.radioA).performClick();
        // Question 5 has no key: answering only shows a toast, leaves the state at "0" and the
        // analysis hidden, and keeps the options clickable.
        assertEquals("对不起本题暂无答案", ShadowToast.getTextOfLatestToast());
        assertEquals("0", stored("xuanze", 5).getQuestion_state());
        assertEquals(View.GONE, page.findViewById(R.id.ll_analysis).getVisibility());
        assertTrue(page.findViewById(R.id.radioB).isClickable());
    }

    @Test
    public void numberGridColoursJumpsKeepsThePageAndClearsAnswersOnly() throws Exception {
        // Question 1 is answered right and marked favourite, question 2 is answered wrong and
        // question 3 is left alone, so the grid shows green, red and gray. Buttons are labelled
        // with their question numbers from 1.
        Neir neir = practise(R.id.lxbt1);
        App.page(neir).findViewById(R.id.radioA).performClick();
        App.page(neir).findViewById(R.id.ib_start).performClick();
        next(neir);
        App.page(neir).findViewById(R.id.radioA).performClick();

        neir.findViewById(R.id.fab).performClick();
        TiHao grid = App.next(neir, TiHao.class);
        assertEquals("共6题；已做2题；做对1题； 做错1题", text(grid.getWindow().getDecorView(), R.id.tongjiview));
        int[] colours = {R.color.green, R.color.red, R.color.gray};
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), gridButton(grid, i).getText().toString());
            assertEquals(grid.getResources().getColor(colours[i]), colour(gridButton(grid, i)));
        }
        gridButton(grid, 2).performClick();
        returnTo(neir, grid);
        ViewPager pager = neir.findViewById(R.id.content);
        assertEquals(2, pager.getCurrentItem());

        // Leaving the grid with back returns no page to jump to, so the pager stays on page 2.
        neir.findViewById(R.id.fab).performClick();
        grid = App.next(neir, TiHao.class);
        grid.onBackPressed();
        returnTo(neir, grid);
        assertEquals(2, pager.getCurrentItem());

        neir.findViewById(R.id.fab).performClick();
        grid = App.next(neir, TiHao.class);
        // Clearing resets answer states but keeps favourites, as question 1 shows.
        confirmClear(grid);
        returnTo(neir, grid);
        assertTrue(neir.isFinishing());
        assertEquals("0", stored("xuanze", 1).getQuestion_state());
        assertEquals("0", stored("xuanze", 2).getQuestion_state());
        assertEquals("1", stored("xuanze", 1).getFavorite());
    }

    @Test
    public void favouritesShowOnlyFavouriteQuestionsAndClearingRemovesThem() throws Exception {
        MainActivity main = tiku(R.id.myfav);
        DbService db = new DbService();
        // The seeds go in after the entry click and before the list is built. Only sitting A has
        // favourites, so the list has one row, and its count covers both sections. updateFavorite
        // takes the number as a string, unlike the answer updates.
        db.updateFavorite(P, A, "xuanze", "3", "1");
        db.updateFavorite(P, A, "anli", "2", "1");
        db.updataAnswerAndState(P, A, "xuanze", 3, "B", "1");
        Lltestlist list = App.next(main, Lltestlist.class);
        assertEquals(1, ((ListView) list.findViewById(R.id.testlist)).getAdapter().getCount());
        assertEquals("共收藏2題", rowText(list, R.id.testlist, 0, R.id.beizhu));

        Tixing tixing = row(list, R.id.testlist, 0, Tixing.class);
        View root = tixing.getWindow().getDecorView();
        assertEquals("共收藏1題", text(root, R.id.count1str));
        assertEquals("共收藏1題", text(root, R.id.count2str));
        // The favourites view hides ksbt1 and the lunwlayout section.
        assertEquals(View.GONE, tixing.findViewById(R.id.ksbt1).getVisibility());
        assertEquals(View.GONE, tixing.findViewById(R.id.lunwlayout).getVisibility());

        tixing.findViewById(R.id.lxbt1).performClick();
        Neir neir = App.next(tixing, Neir.class);
        assertEquals(1, ((ViewPager) neir.findViewById(R.id.content)).getAdapter().getCount());
        assertTrue(text(App.page(neir), R.id.tv_question).startsWith("第3题"));
        neir.findViewById(R.id.fab).performClick();
        TiHao grid = App.next(neir, TiHao.class);
        assertEquals("共收藏1题", text(grid.getWindow().getDecorView(), R.id.tongjiview));
        // Clearing here removes only the favourites of this section: question 3 loses its
        // favourite but keeps its answer state, and case question 2 is untouched.
        confirmClear(grid);
        returnTo(neir, grid);
        assertTrue(neir.isFinishing());
        assertEquals("0", stored("xuanze", 3).getFavorite());
        assertEquals("1", stored("xuanze", 3).getQuestion_state());
        assertEquals("1", stored("anli", 2).getFavorite());

        db.updateFavorite(P, A, "anli", "2", "0");
        // Once the last favourite of the sitting is removed, a rebuilt Tixing finds nothing to
        // show and finishes at once.
        assertTrue(Robolectric.buildActivity(Tixing.class, tixing.getIntent()).setup().get().isFinishing());
    }

    @Test
    public void wrongAnswersShowOnlyWrongQuestionsAndClearingRemovesThem() throws Exception {
        MainActivity main = tiku(R.id.myerr);
        DbService db = new DbService();
        // One right and one wrong answer: only the wrong question 2 is listed, and the case
        // section is hidden.
        db.updataAnswerAndState(P, A, "xuanze", 1, "A", "1");
        db.updataAnswerAndState(P, A, "xuanze", 2, "A", "2");
        Lltestlist list = App.next(main, Lltestlist.class);
        assertEquals(1, ((ListView) list.findViewById(R.id.testlist)).getAdapter().getCount());
        assertEquals("做错1题", rowText(list, R.id.testlist, 0, R.id.beizhu));

        Tixing tixing = row(list, R.id.testlist, 0, Tixing.class);
        assertEquals("共做错1題", text(tixing.getWindow().getDecorView(), R.id.count1str));
        assertEquals(View.GONE, tixing.findViewById(R.id.anliLayout).getVisibility());
        tixing.findViewById(R.id.lxbt1).performClick();
        Neir neir = App.next(tixing, Neir.class);
        assertEquals(1, ((ViewPager) neir.findViewById(R.id.content)).getAdapter().getCount());
        assertTrue(text(App.page(neir), R.id.tv_question).startsWith("第2题"));

        neir.findViewById(R.id.fab).performClick();
        TiHao grid = App.next(neir, TiHao.class);
        assertEquals("共做错1题", text(grid.getWindow().getDecorView(), R.id.tongjiview));
        confirmClear(grid);
        returnTo(neir, grid);
        // Clearing resets only the wrong answer; the right answer to question 1 keeps state "1",
        // and a rebuilt Tixing with nothing left finishes at once.
        assertEquals("0", stored("xuanze", 2).getQuestion_state());
        assertEquals("1", stored("xuanze", 1).getQuestion_state());
        assertTrue(Robolectric.buildActivity(Tixing.class, tixing.getIntent()).setup().get().isFinishing());
    }

    @Test
    public void anImageLoadsFromTheServerAndAClickShowsItLarge() throws Exception {
        Neir neir = practise(R.id.lxbt1);
        // Three next calls reach question 4, whose text contains an image that loads in the
        // background.
        for (int i = 0; i < 3; i++) next(neir);
        TextView question = App.page(neir).findViewById(R.id.tv_question);
        // Polls until the question text holds exactly one ImageSpan, which appears only after the
        // image has loaded.
        assertTrue(App.idleUntil(() -> question.getText() instanceof Spanned
                && ((Spanned) question.getText()).getSpans(0, question.length(), ImageSpan.class).length == 1));
        Spanned text = (Spanned) question.getText();
        ImageSpan image = text.getSpans(0, text.length(), ImageSpan.class)[0];
        // The loaded image is drawn 120 pixels wide.
        assertEquals(120, image.getDrawable().getBounds().width());
        // A ClickableSpan over the same range as the image opens the large view.
        ClickableSpan[] click = text.getSpans(text.getSpanStart(image), text.getSpanEnd(image), ClickableSpan.class);
        assertEquals(1, click.length);
        click[0].onClick(question);
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        // The dialog's custom frame holds an ImageView showing the same drawable as the span.
        assertEquals(image.getDrawable(), ((ImageView) custom.getChildAt(0)).getDrawable());
    }
}
