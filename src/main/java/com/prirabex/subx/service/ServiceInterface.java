/*
 * Declares the operations the app uses on stored questions: finding time values or question
 * numbers by subject, type, state, knowledge or favorite flag, fetching one question, counting,
 * and writing answers, states and favorite flags. DbService implements every method by forwarding
 * it to DatabaseUtil with "question" added as the first argument.
 */
package com.prirabex.subx.service;

import com.prirabex.subx.domain.KnowledgeAndCount;
import com.prirabex.subx.domain.NoAndState;
import com.prirabex.subx.domain.Question;
import com.prirabex.subx.domain.TimeAndError;
import com.prirabex.subx.domain.TimeAndFolder;
import com.prirabex.subx.domain.TimeAndNo;

import java.util.ArrayList;

public interface ServiceInterface {
    /**
     * Returns a status for one applied update line; KbService treats any non-zero value as
     * failure.
     */
    int tikupd(String str);
    ArrayList<String> findTimeBySubject(String[] subjects);
    ArrayList<NoAndState> findNoByType(String subject,String time,String type);
    ArrayList<NoAndState> findNoByTypeAndState(String subject,String time,String type,String state);
    ArrayList<NoAndState> findKnowledgeNoByTypeAndState(String subject,String knowledge,String type,String knowledgeState);
    ArrayList<NoAndState> findNoByKnowledge(String subject,String knowledge,String type);
    Question findQuestionByNo(String subject,String time,String type,int no);
    int getErrorQuestionCount(String subject,String time,String type,String state);
    int getKnowledgeErrorQuestionCount(String subject,String knowledge,String type,String knowledgeState);
    /**
     * The with-number and without-number overloads of both answer-update methods are separate
     * calls; DbService maps each to the DatabaseUtil overload with the same parameter list.
     */
    void updataAnswerAndState(String subject,String time,String type,int no,String nextAnswer,String nextstate);
    void updataKnowledgeAnswerAndState(String subject,String knowledge,String type,String nextAnswer,String nextstate);
    void updataKnowledgeAnswerAndState(String subject,String time,String type,int no,String nextAnswer,String nextstate);
    void updataAnswerAndState(String subject,String time,String type,String nextAnswer,String nextstate);
    ArrayList<TimeAndError> findErrorCount(String subject,String state);
    ArrayList<TimeAndError> findKnowledgeErrorCount(String subject,String knowledgeState);
    ArrayList<TimeAndFolder> findFolderCount(String subject,String favorite);
    ArrayList<NoAndState> findNoByTypeAndFavorite(String subject,String time,String type,String favorite);
    int getFolderQuestionCount(String subject,String time,String type,String favorite);
    /**
     * The question number is a String here but an int in findQuestionByNo and
     * updataAnswerAndState.
     */
    void updateFavorite(String subject,String time,String type,String no,String favorite);
    void updateFavorite(String subject,String time,String type,String favorite);
    void cleanErrAnswerAndState(String subject,String time,String type,String nextAnswer,String nextstate);
    int getQuestionCount(String subject,String time,String type);
    int getRightCount(String subject,String time,String type);
    int getErrorCount(String subject,String time,String type);
    /**
     * Unlike the other lookups, this one takes no time or knowledge argument.
     */
    ArrayList<KnowledgeAndCount> getKnowledgeCount(String subject, String type);
    ArrayList<Question> getKnowledgeQuestion(String subject,String knowledge,String type);
    ArrayList<TimeAndNo> findKnowledgeTimeAndNo(String subject, String knowledge, String type);
    ArrayList<TimeAndNo> findKnowledgeErrorTimeAndNo(String subject, String knowledge, String type, String knowledgeState);

}
