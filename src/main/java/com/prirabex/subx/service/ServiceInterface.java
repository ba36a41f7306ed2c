package com.prirabex.subx.service;

import com.prirabex.subx.domain.KnowledgeAndCount;
import com.prirabex.subx.domain.NoAndState;
import com.prirabex.subx.domain.Question;
import com.prirabex.subx.domain.TimeAndError;
import com.prirabex.subx.domain.TimeAndFolder;
import com.prirabex.subx.domain.TimeAndNo;

import java.util.ArrayList;

public interface ServiceInterface {
    int tikupd(String str);
    ArrayList<String> findTimeBySubject(String[] Subject);
    ArrayList<NoAndState> findNoByType(String subject,String type,String localsql);
    ArrayList<NoAndState> findNoByTypeAndState(String subject,String type,String dataTime,String localsql);
    ArrayList<NoAndState> findKnowledgeNoByTypeAndState(String subject,String type,String konwledge,String localsql);
    ArrayList<NoAndState> findNoByKnowledge(String subject,String type,String knowledge);
    Question findQuestionByNo(String subject,String type,String dataTime,int no);
    int getErrorQuestionCount(String subject,String type,String dataTime,String localsql);
    int getKnowledgeErrorQuestionCount(String subject,String type,String knowledge,String localsql);
    void updataAnswerAndState(String subject,String type,String dataTime,int no,String nextAnswer,String nextstate);
    void updataKnowledgeAnswerAndState(String subject,String type,String knowledge,String nextAnswer,String nextstate);
    void updataKnowledgeAnswerAndState(String subject,String type,String knowledge,int no,String nextAnswer,String nextstate);
    void updataAnswerAndState(String subject,String type,String dataTime,String nextAnswer,String nextstate);
    ArrayList<TimeAndError> findErrorCount(String subject,String type);
    ArrayList<TimeAndError> findKnowledgeErrorCount(String subject,String type);
    ArrayList<TimeAndFolder> findFolderCount(String subject,String type);
    ArrayList<NoAndState> findNoByTypeAndFavorite(String subject,String type,String datetime,String localsql);
    int getFolderQuestionCount(String subject,String type,String dataTime,String dirname);
    void updateFavorite(String subject,String type,String dataTime,String nofavorite,String favoriteqm);
    void updateFavorite(String subject,String type,String dataTime,String favoriteqm);
    void cleanErrAnswerAndState(String subject,String type,String dataTime,String nextAnswer,String nextstate);
    int getQuestionCount(String subject,String type,String dataTime);
    int getRightCount(String subject,String type,String dataTime);
    int getErrorCount(String subject,String type,String dataTime);
    ArrayList<KnowledgeAndCount> getKnowledgeCount(String subject, String type);
    ArrayList<Question> getKnowledgeQuestion(String subject,String type,String knowledge);
    ArrayList<TimeAndNo> findKnowledgeTimeAndNo(String subject, String type, String knowledge);
    ArrayList<TimeAndNo> findKnowledgeErrorTimeAndNo(String subject, String type, String knowledge, String localsql);

}
