package com.prirabex.subx.service;

import com.prirabex.subx.domain.KnowledgeAndCount;
import com.prirabex.subx.domain.NoAndState;
import com.prirabex.subx.domain.Question;
import com.prirabex.subx.domain.TimeAndError;
import com.prirabex.subx.domain.TimeAndFolder;
import com.prirabex.subx.domain.TimeAndNo;
import com.prirabex.subx.rkst.DatabaseUtil;

import java.util.ArrayList;

public class DbService implements ServiceInterface {
    private DatabaseUtil mdb;

    public DbService(){
        if (mdb ==null) {
            mdb = DatabaseUtil.getInstance();
        }
    }

    @Override
    public int tikupd(String strjson) {
        return mdb.tikupd(strjson);
    }

    @Override
    public ArrayList<String> findTimeBySubject(String[] Subjects) {
        return mdb.findTimeBySubject("question",Subjects);
    }

    @Override
    public ArrayList<NoAndState> findNoByType(String subject, String type, String localsql) {
        return mdb.findNoByType("question",subject,type,localsql);
    }

    @Override
    public ArrayList<NoAndState> findNoByTypeAndState(String subject, String type, String datatime, String localsql) {
        return mdb.findNoByTypeAndState("question",subject,type,datatime,localsql);
    }

    @Override
    public ArrayList<NoAndState> findKnowledgeNoByTypeAndState(String subject, String type, String knowledge, String localsql) {
        return mdb.findKnowledgeNoByTypeAndState("question",subject,type,knowledge,localsql);
    }

    @Override
    public ArrayList<NoAndState> findNoByKnowledge(String subject, String type, String knowledge) {
        return mdb.findNoByKnowledge("question",subject,type,knowledge);
    }

    @Override
    public Question findQuestionByNo(String subject, String type, String datatime, int no) {
        return mdb.findQuestionByNo("question",subject,type,datatime,no);
    }

    @Override
    public int getErrorQuestionCount(String subject, String type, String datetime, String localsql) {
        return mdb.getErrorQuestionCount("question",subject,type,datetime,localsql);
    }

    @Override
    public int getKnowledgeErrorQuestionCount(String subject, String type, String knowledge, String localsql) {
        return mdb.getKnowledgeErrorQuestionCount("question",subject,type,knowledge,localsql);
    }

    @Override
    public void updataAnswerAndState(String subject, String type, String datetime, int no, String useranswer, String state) {
        mdb.updataAnswerAndState("question",subject,type,datetime,no,useranswer,state);
    }

    @Override
    public void updataKnowledgeAnswerAndState(String subject, String type, String knowledge, String useranswer, String state) {
        mdb.updataKnowledgeAnswerAndState("question",subject,type,knowledge,useranswer,state);
    }

    @Override
    public void updataKnowledgeAnswerAndState(String subject, String type, String knowledge, int no, String useranswer,
                                              String state) {
        mdb.updataKnowledgeAnswerAndState("question",subject,type,knowledge,no,useranswer,state);
    }

    @Override
    public void updataAnswerAndState(String subject, String type, String datetime, String useranswer, String state) {
        mdb.updataAnswerAndState("question",subject,type,datetime,useranswer,state);
    }

    @Override
    public ArrayList<TimeAndError> findErrorCount(String subject,String type) {
        return mdb.findErrorCount("question",subject,type);
    }

    @Override
    public ArrayList<TimeAndError> findKnowledgeErrorCount(String subject,String type) {
        return mdb.findKnowledgeErrorCount("question",subject,type);
    }

    @Override
    public ArrayList<TimeAndFolder> findFolderCount(String subject,String type) {
        return mdb.findFolderCount("question",subject,type);
    }

    @Override
    public ArrayList<NoAndState> findNoByTypeAndFavorite(String subject, String type, String datetime, String favorite) {
        return mdb.findNoByTypeAndFavorite("question",subject,type,datetime,favorite);
    }

    @Override
    public int getFolderQuestionCount(String subject, String type, String datetime, String dirname) {
        return mdb.getFolderQuestionCount("question",subject,type,datetime,dirname);
    }

    @Override
    public void updateFavorite(String subject, String type, String datetime, String no, String favoriteqm) {
        mdb.updateFavorite("question",subject,type,datetime,no,favoriteqm);
    }

    @Override
    public void updateFavorite(String subject, String type, String datetime, String favoriteqm) {
        mdb.updateFavorite("question",subject,type,datetime,favoriteqm);
    }

    @Override
    public void cleanErrAnswerAndState(String subject, String type, String dataTime, String nextAnswer, String nextstate) {
        mdb.cleanErrAnswerAndState("question",subject,type,dataTime,nextAnswer,nextstate);
    }

    @Override
    public int getQuestionCount(String subject, String type, String dataTime) {
        return mdb.getQuestionCount("question",subject,type,dataTime);
    }

    @Override
    public int getRightCount(String subject, String type, String dataTime) {
        return mdb.getRightCount("question",subject,type,dataTime);
    }

    @Override
    public int getErrorCount(String subject, String type, String dataTime) {
        return mdb.getErrorCount("question",subject,type,dataTime);
    }

    @Override
    public ArrayList<KnowledgeAndCount> getKnowledgeCount(String subject, String type) {
        return mdb.getKnowledgeCount("question",subject,type);
    }

    @Override
    public ArrayList<Question> getKnowledgeQuestion(String subject, String type, String knowledge) {
        return mdb.getKnowledgeQuestion("question",subject,type,knowledge);
    }

    @Override
    public ArrayList<TimeAndNo> findKnowledgeTimeAndNo(String subject, String type, String knowledge) {
        return mdb.findKnowledgeTimeAndNo("question",subject,type,knowledge);
    }

    @Override
    public ArrayList<TimeAndNo> findKnowledgeErrorTimeAndNo(String subject, String type, String knowledge, String localsql) {
        return mdb.findKnowledgeErrorTimeAndNo("question",subject,type,knowledge,localsql);
    }

}
