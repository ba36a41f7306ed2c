/*
 * Drives the mock exam through the real screens: the question bank tab opens the sitting list, a
 * row opens Tixing, and its 考试 button opens Exam. The first test checks the grading, the hand-in
 * score, and that the answers then show in the sitting list. The second test checks that changing
 * a choice regrades the same entry.
 */
package com.prirabex.subx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.prirabex.subx.rkst.Exam;
import com.prirabex.subx.rkst.Lltestlist;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.rkst.Tixing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The mock exam: Tixing's 考试 opens Exam over the sitting's xuanze questions.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    @Test
    public void examGradesEachChoiceAndHandingInShowsTheScore() throws Exception {
        // This leftover entry is put in before Exam starts, and the isEmpty check below proves
        // onCreate cleared it.
        Exam.mData.put(9, "1");
        Lltestlist list = App.next(PracticeTest.tiku(R.id.llzt), Lltestlist.class);
        Tixing tixing = PracticeTest.row(list, R.id.testlist, 0, Tixing.class);
        tixing.findViewById(R.id.ksbt1).performClick();
        Exam exam = App.next(tixing, Exam.class);
        assertTrue(Exam.mData.isEmpty());
        // The sitting's xuanze questions give 6 pages.
        assertEquals(6, ((ViewPager) exam.findViewById(R.id.content)).getAdapter().getCount());

        // Question 1 is answered A and graded right ("1"), then question 2 is answered A and
        // graded wrong ("2").
        App.page(exam).findViewById(R.id.radioA).performClick();
        PracticeTest.next(exam);
        App.page(exam).findViewById(R.id.radioA).performClick();
        PracticeTest.next(exam);
        PracticeTest.next(exam);
        PracticeTest.next(exam);
        assertTrue(PracticeTest.text(App.page(exam), R.id.tv_question).startsWith("第5题"));
        App.page(exam).findViewById(R.id.radioA).performClick();
        assertEquals("1", Exam.mData.get(1));
        assertEquals("2", Exam.mData.get(2));
        assertEquals(2, Exam.mData.size());

        TextView handIn = exam.findViewById(R.id.fab);
        assertEquals("交卷", handIn.getText().toString());
        handIn.performClick();
        AlertDialog score = (AlertDialog) ShadowDialog.getLatestDialog();
        // 6 questions, 2 answered, 1 right: 1 * 100 / 6 = 16 after integer division.
        assertEquals("共6题；已答2题；答对1题；得分16",
                ((TextView) score.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog finishes Exam, and idling lets the finish take effect.
        score.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(exam.isFinishing());

        // A freshly built list counts the exam's two answers for the sitting: 2 done, 1 right, 1
        // wrong. The row's total of 9 is larger than the exam's 6 xuanze pages.
        Lltestlist after = Robolectric.buildActivity(Lltestlist.class).setup().get();
        assertEquals("共9题；已做2题；做对1题； 做错1题", PracticeTest.rowText(after, R.id.testlist, 0, R.id.beizhu));
    }

    @Test
    public void changingAChoiceRegradesThatQuestionOnly() throws Exception {
        Lltestlist list = App.next(PracticeTest.tiku(R.id.llzt), Lltestlist.class);
        Tixing tixing = PracticeTest.row(list, R.id.testlist, 0, Tixing.class);
        tixing.findViewById(R.id.ksbt1).performClick();
        Exam exam = App.next(tixing, Exam.class);
        // Choosing B on question 1 grades it wrong, then choosing A replaces that entry with
        // right, and the map still holds one entry.
        App.page(exam).findViewById(R.id.radioB).performClick();
        assertEquals(Collections.singletonMap(1, "2"), Exam.mData);
        App.page(exam).findViewById(R.id.radioA).performClick();
        assertEquals(Collections.singletonMap(1, "1"), Exam.mData);
    }
}
