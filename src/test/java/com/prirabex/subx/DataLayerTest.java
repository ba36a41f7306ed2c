/*
 * Tests DbService queries and updates directly against the data that App.start sets up, for the
 * knowledge point K in sittings A and B of subject P. The first test records ordinary answers and
 * one drill answer, then checks error counts, question positions and merged rows. The second test
 * checks that resetting a knowledge point clears only drill answers and leaves ordinary answers
 * unchanged.
 */
package com.prirabex.subx;

import static com.prirabex.subx.PracticeTest.A;
import static com.prirabex.subx.PracticeTest.B;
import static com.prirabex.subx.PracticeTest.P;
import static org.junit.Assert.assertEquals;

import com.prirabex.subx.domain.Question;
import com.prirabex.subx.domain.TimeAndNo;
import com.prirabex.subx.service.DbService;
import com.prirabex.subx.service.ServiceInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The data layer's calls that no screen makes yet, on the real files.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    static final String K = "项目进度管理";

    /**
     * Flattens rows into "time/number" strings, so one list comparison checks both content and
     * order.
     */
    static List<String> places(List<TimeAndNo> list) {
        List<String> places = new ArrayList<>();
        for (TimeAndNo t : list) places.add(t.getTime() + "/" + t.getQuestion_no());
        return places;
    }

    @Test
    public void knowledgeAndErrorQueriesGiveTheRightRows() throws Exception {
        // Starting the app points DatabaseUtil at this run's files before DbService is used.
        App.start();
        ServiceInterface db = new DbService();
        db.updataAnswerAndState(P, A, "xuanze", 1, "B", "2");
        db.updataAnswerAndState(P, A, "xuanze", 2, "A", "2");
        db.updataAnswerAndState(P, A, "xuanze", 3, "B", "1");
        db.updataKnowledgeAnswerAndState(P, B, "xuanze", 1, "A", "2");

        // Answers A/1 and A/2 carry the wrong state "2", while A/3 carries "1". The knowledge
        // error count is 1 even though A/2 belongs to K, so it counts only the drill state, set
        // here on B/1.
        assertEquals(2, db.getErrorQuestionCount(P, A, "xuanze", "2"));
        assertEquals(1, db.getKnowledgeErrorQuestionCount(P, K, "xuanze", "2"));
        // Of the questions answered, only A/2 and B/1 belong to K, and they are expected in this
        // order.
        assertEquals(List.of(A + "/2", B + "/1"), places(db.findKnowledgeTimeAndNo(P, K, "xuanze")));
        assertEquals(List.of(B + "/1"), places(db.findKnowledgeErrorTimeAndNo(P, K, "xuanze", "2")));

        // Each merged row carries both kinds of state: the first (A/2) shows its ordinary answer A
        // with state "2", and the second (B/1) shows its drill answer A with state "2".
        ArrayList<Question> questions = db.getKnowledgeQuestion(P, K, "xuanze");
        assertEquals(2, questions.size());
        assertEquals("2", questions.get(0).getQuestion_state());
        assertEquals("A", questions.get(0).getUser_answer());
        assertEquals(B, questions.get(1).getTime());
        assertEquals("2", questions.get(1).getKnowledge_state());
        assertEquals("A", questions.get(1).getKnowledge_answer());
    }

    @Test
    public void resettingAKnowledgePointClearsItsDrillAnswersOnly() throws Exception {
        App.start();
        ServiceInterface db = new DbService();
        db.updataAnswerAndState(P, A, "xuanze", 2, "C", "1");
        db.updataKnowledgeAnswerAndState(P, A, "xuanze", 2, "A", "2");
        db.updataKnowledgeAnswerAndState(P, B, "xuanze", 1, "B", "1");
        db.updataKnowledgeAnswerAndState(P, A, "xuanze", 1, "A", "1");

        // This overload takes no question number and resets every question of K to an empty drill
        // answer and state "0".
        db.updataKnowledgeAnswerAndState(P, K, "xuanze", "", "0");
        for (Question q : db.getKnowledgeQuestion(P, K, "xuanze")) {
            assertEquals("0", q.getKnowledge_state());
            assertEquals("", q.getKnowledge_answer());
        }
        // A/2's ordinary answer survives the reset, and A/1, which lies outside K, keeps its drill
        // state "1".
        Question answered = db.findQuestionByNo(P, A, "xuanze", 2);
        assertEquals("C", answered.getUser_answer());
        assertEquals("1", answered.getQuestion_state());
        assertEquals("1", db.findQuestionByNo(P, A, "xuanze", 1).getKnowledge_state());
    }
}
