/*
 * Maps each ServiceInterface call onto the object returned by DatabaseUtil.getInstance(). Every
 * method passes its own arguments through unchanged, with the fixed string "question" added as the
 * first argument, and returns whatever DatabaseUtil returns. The class keeps no state besides that
 * one reference, so results, nulls and exceptions all come straight from DatabaseUtil. KbService
 * creates one of these to apply downloaded lines through tikupd. The other methods serve lookups,
 * counts, and answer or favorite updates keyed by subject, time, type, knowledge and question
 * number.
 */
package com.prirabex.subx.service;

import com.prirabex.subx.domain.KnowledgeAndCount;
import com.prirabex.subx.domain.NoAndState;
import com.prirabex.subx.domain.Question;
import com.prirabex.subx.domain.TimeAndError;
import com.prirabex.subx.domain.TimeAndFolder;
import com.prirabex.subx.domain.TimeAndNo;
import com.prirabex.subx.rkst.DatabaseUtil;

import java.util.ArrayList;

/**
 * Every override is a single delegation, so what a method returns, including when nothing matches,
 * is decided by the DatabaseUtil method of the same name.
 */
public class DbService implements ServiceInterface {
    /**
     * Set once in the constructor and never reassigned, so every call on this object goes to the
     * same DatabaseUtil object.
     */
    private DatabaseUtil mdb;

    public DbService(){
        // The field has no initializer, so it is always null here and the instance is always
        // fetched.
        if (mdb ==null) {
            mdb = DatabaseUtil.getInstance();
        }
    }

    /**
     * KbService.updata treats any non-zero result from this as a failed line and then keeps the
     * old stored version, so DatabaseUtil.tikupd's return value decides whether an update counts
     * as applied.
     */
    @Override
    public int tikupd(String strjson) {
        return mdb.tikupd(strjson);
    }

    @Override
    public ArrayList<String> findTimeBySubject(String[] subjects) {
        return mdb.findTimeBySubject("question",subjects);
    }

    @Override
    public ArrayList<NoAndState> findNoByType(String subject, String time, String type) {
        return mdb.findNoByType("question",subject,time,type);
    }

    @Override
    public ArrayList<NoAndState> findNoByTypeAndState(String subject, String time, String type, String state) {
        return mdb.findNoByTypeAndState("question",subject,time,type,state);
    }

    @Override
    public ArrayList<NoAndState> findKnowledgeNoByTypeAndState(String subject, String knowledge, String type, String knowledgeState) {
        return mdb.findKnowledgeNoByTypeAndState("question",subject,knowledge,type,knowledgeState);
    }

    @Override
    public ArrayList<NoAndState> findNoByKnowledge(String subject, String knowledge, String type) {
        return mdb.findNoByKnowledge("question",subject,knowledge,type);
    }

    /**
     * The question number is an int here, while updateFavorite takes it as a String.
     */
    @Override
    public Question findQuestionByNo(String subject, String time, String type, int no) {
        return mdb.findQuestionByNo("question",subject,time,type,no);
    }

    @Override
    public int getErrorQuestionCount(String subject, String time, String type, String state) {
        return mdb.getErrorQuestionCount("question",subject,time,type,state);
    }

    @Override
    public int getKnowledgeErrorQuestionCount(String subject, String knowledge, String type, String knowledgeState) {
        return mdb.getKnowledgeErrorQuestionCount("question",subject,knowledge,type,knowledgeState);
    }

    /**
     * This updataAnswerAndState takes a question number and the overload further down does not;
     * each forwards to the DatabaseUtil overload with the same parameter list.
     */
    @Override
    public void updataAnswerAndState(String subject, String time, String type, int no, String useranswer, String state) {
        mdb.updataAnswerAndState("question",subject,time,type,no,useranswer,state);
    }

    /**
     * This overload is keyed by knowledge with no time or number; the one that follows is keyed by
     * time and number instead.
     */
    @Override
    public void updataKnowledgeAnswerAndState(String subject, String knowledge, String type, String useranswer, String state) {
        mdb.updataKnowledgeAnswerAndState("question",subject,knowledge,type,useranswer,state);
    }

    @Override
    public void updataKnowledgeAnswerAndState(String subject, String time, String type, int no, String useranswer,
                                              String state) {
        mdb.updataKnowledgeAnswerAndState("question",subject,time,type,no,useranswer,state);
    }

    @Override
    public void updataAnswerAndState(String subject, String time, String type, String useranswer, String state) {
        mdb.updataAnswerAndState("question",subject,time,type,useranswer,state);
    }

    @Override
    public ArrayList<TimeAndError> findErrorCount(String subject,String state) {
        return mdb.findErrorCount("question",subject,state);
    }

    @Override
    public ArrayList<TimeAndError> findKnowledgeErrorCount(String subject,String knowledgeState) {
        return mdb.findKnowledgeErrorCount("question",subject,knowledgeState);
    }

    @Override
    public ArrayList<TimeAndFolder> findFolderCount(String subject,String favorite) {
        return mdb.findFolderCount("question",subject,favorite);
    }

    @Override
    public ArrayList<NoAndState> findNoByTypeAndFavorite(String subject, String time, String type, String favorite) {
        return mdb.findNoByTypeAndFavorite("question",subject,time,type,favorite);
    }

    @Override
    public int getFolderQuestionCount(String subject, String time, String type, String favorite) {
        return mdb.getFolderQuestionCount("question",subject,time,type,favorite);
    }

    /**
     * no arrives as a String here; the four-argument overload below takes no number at all.
     */
    @Override
    public void updateFavorite(String subject, String time, String type, String no, String favorite) {
        mdb.updateFavorite("question",subject,time,type,no,favorite);
    }

    @Override
    public void updateFavorite(String subject, String time, String type, String favorite) {
        mdb.updateFavorite("question",subject,time,type,favorite);
    }

    /**
     * The answer and state written are chosen by the caller, not fixed in this class.
     */
    @Override
    public void cleanErrAnswerAndState(String subject, String time, String type, String nextAnswer, String nextstate) {
        mdb.cleanErrAnswerAndState("question",subject,time,type,nextAnswer,nextstate);
    }

    @Override
    public int getQuestionCount(String subject, String time, String type) {
        return mdb.getQuestionCount("question",subject,time,type);
    }

    @Override
    public int getRightCount(String subject, String time, String type) {
        return mdb.getRightCount("question",subject,time,type);
    }

    @Override
    public int getErrorCount(String subject, String time, String type) {
        return mdb.getErrorCount("question",subject,time,type);
    }

    @Override
    public ArrayList<KnowledgeAndCount> getKnowledgeCount(String subject, String type) {
        return mdb.getKnowledgeCount("question",subject,type);
    }

    @Override
    public ArrayList<Question> getKnowledgeQuestion(String subject, String knowledge, String type) {
        return mdb.getKnowledgeQuestion("question",subject,knowledge,type);
    }

    @Override
    public ArrayList<TimeAndNo> findKnowledgeTimeAndNo(String subject, String knowledge, String type) {
        return mdb.findKnowledgeTimeAndNo("question",subject,knowledge,type);
    }

    @Override
    public ArrayList<TimeAndNo> findKnowledgeErrorTimeAndNo(String subject, String knowledge, String type, String knowledgeState) {
        return mdb.findKnowledgeErrorTimeAndNo("question",subject,knowledge,type,knowledgeState);
    }

}
