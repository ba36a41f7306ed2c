/*
 * Robolectric tests of the knowledge drill and its wrong-answer list. Each test opens an entry of
 * the question-bank tab through PracticeTest.tiku, then drives the point list, the question pager
 * and the number grid by clicks. It checks the knowledge_answer and knowledge_state columns that
 * DbService reads back. The assertions rely on the bank holding five knowledge points, with
 * exactly two questions under 项目进度管理: multiple-choice 2 of sitting A and 1 of sitting B.
 */
package com.prirabex.subx;

import static com.prirabex.subx.PracticeTest.A;
import static com.prirabex.subx.PracticeTest.B;
import static com.prirabex.subx.PracticeTest.P;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prirabex.subx.domain.KnowledgeAndCount;
import com.prirabex.subx.rkst.KnowledgeActivity;
import com.prirabex.subx.rkst.KnowledgeErrorActivity;
import com.prirabex.subx.rkst.KnowledgeNeir;
import com.prirabex.subx.rkst.KnowledgeTiHao;
import com.prirabex.subx.rkst.MainActivity;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.service.DbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Knowledge drills (专项练习) and their wrong answers (专项错题).
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    /**
     * Reads knowledge_state of one multiple-choice question of subject P. The tests below treat
     * "0" as not done, "1" as right and "2" as wrong, which the grid counts and colours confirm.
     */
    static String knowledgeState(String time, int no) {
        return new DbService().findQuestionByNo(P, time, "xuanze", no).getKnowledge_state();
    }

    @Test
    public void drillListsKnowledgePointsPagesTheirQuestionsAndClears() throws Exception {
        KnowledgeActivity points = App.next(PracticeTest.tiku(R.id.train), KnowledgeActivity.class);
        ListAdapter adapter = ((ListView) points.findViewById(R.id.know_lv)).getAdapter();
        assertEquals(5, adapter.getCount());
        // Scans for the 项目进度管理 row so the test does not depend on row order; if that point were
        // missing the loop would run past the adapter's end.
        int row = 0;
        while (!((KnowledgeAndCount) adapter.getItem(row)).getKnowledge().equals("项目进度管理")) row++;
        KnowledgeNeir neir = PracticeTest.row(points, R.id.know_lv, row, KnowledgeNeir.class);
        assertEquals(2, ((ViewPager) neir.findViewById(R.id.content)).getAdapter().getCount());

        View page = App.page(neir);
        // The analysis line opens with the sitting and number in parentheses, so this proves the
        // first page is question 2 of sitting A.
        assertTrue(PracticeTest.text(page, R.id.tv_analysis).startsWith("(" + A + " 2题)"));
        page.findViewById(R.id.radioC).performClick();
        // Answering in the drill writes only the knowledge columns: question_state of the same row
        // stays "0", so past-paper progress is untouched.
        assertEquals("1", knowledgeState(A, 2));
        assertEquals("C", new DbService().findQuestionByNo(P, A, "xuanze", 2).getKnowledge_answer());
        assertEquals("0", new DbService().findQuestionByNo(P, A, "xuanze", 2).getQuestion_state());
        PracticeTest.next(neir);
        App.page(neir).findViewById(R.id.radioA).performClick();
        // The second page is question 1 of sitting B, and answer A there is graded wrong.
        assertEquals("2", knowledgeState(B, 1));

        neir.findViewById(R.id.fab).performClick();
        KnowledgeTiHao grid = App.next(neir, KnowledgeTiHao.class);
        // One right and one wrong answer give these counts, with button 0 green and button 1 red.
        assertEquals("共2题；已做2题；做对1题； 做错1题", PracticeTest.text(grid.getWindow().getDecorView(), R.id.tongjiview));
        assertEquals(grid.getResources().getColor(R.color.green), PracticeTest.colour(PracticeTest.gridButton(grid, 0)));
        assertEquals(grid.getResources().getColor(R.color.red), PracticeTest.colour(PracticeTest.gridButton(grid, 1)));
        // Tapping a grid button finishes the grid with its position; returnTo delivers that
        // result, so the pager lands on page 0.
        PracticeTest.gridButton(grid, 0).performClick();
        PracticeTest.returnTo(neir, grid);
        assertEquals(0, ((ViewPager) neir.findViewById(R.id.content)).getCurrentItem());

        neir.findViewById(R.id.fab).performClick();
        grid = App.next(neir, KnowledgeTiHao.class);
        // Clearing resets the drill answers in both sittings and closes the drill screen as well
        // as the grid.
        PracticeTest.confirmClear(grid);
        PracticeTest.returnTo(neir, grid);
        assertTrue(neir.isFinishing());
        assertEquals("0", knowledgeState(A, 2));
        assertEquals("0", knowledgeState(B, 1));
    }

    @Test
    public void wrongDrillListsPointsWithWrongCountsAndOnlyThoseQuestions() throws Exception {
        MainActivity main = PracticeTest.tiku(R.id.trainerr);
        DbService db = new DbService();
        // The seeds go in after tiku has clicked the entry but before App.next builds the list, so
        // the list reads them when it is created.
        db.updataKnowledgeAnswerAndState(P, A, "xuanze", 2, "A", "2");
        db.updataKnowledgeAnswerAndState(P, B, "xuanze", 1, "A", "2");
        db.updataKnowledgeAnswerAndState(P, A, "xuanze", 1, "A", "1");
        db.updataKnowledgeAnswerAndState(P, A, "xuanze", 4, "A", "2");
        KnowledgeErrorActivity points = App.next(main, KnowledgeErrorActivity.class);
        assertEquals(View.GONE, points.findViewById(R.id.noerr).getVisibility());
        assertEquals(1, ((ListView) points.findViewById(R.id.errorlist)).getAdapter().getCount());
        assertEquals("项目进度管理", PracticeTest.rowText(points, R.id.errorlist, 0, R.id.titl));
        assertEquals("错 2 题", PracticeTest.rowText(points, R.id.errorlist, 0, R.id.count));

        KnowledgeNeir neir = PracticeTest.row(points, R.id.errorlist, 0, KnowledgeNeir.class);
        assertEquals(2, ((ViewPager) neir.findViewById(R.id.content)).getAdapter().getCount());
        neir.findViewById(R.id.fab).performClick();
        KnowledgeTiHao grid = App.next(neir, KnowledgeTiHao.class);
        PracticeTest.confirmClear(grid);
        PracticeTest.returnTo(neir, grid);
        // Clearing the wrong-answer drill resets only wrong states: A2 returns to "0" while the
        // right answer A1 keeps "1".
        assertEquals("0", knowledgeState(A, 2));
        assertEquals("1", knowledgeState(A, 1));
        // A freshly built list, made after the clear, shows the noerr view instead of rows.
        KnowledgeErrorActivity after = Robolectric.buildActivity(KnowledgeErrorActivity.class).setup().get();
        assertEquals(View.VISIBLE, after.findViewById(R.id.noerr).getVisibility());
    }
}
