/*
 * Serves as the single data-access point for two SQLite files: a question bank, read through
 * tiksql, and a per-user record database whose user table is read through jilsql and written
 * through jilexec. Most lookups first select questions from the table named by the caller. For
 * each question they then fetch the matching user row, keyed by subject_name, time, type and
 * question_no, and fill in "0" or null when no row exists. Write methods check whether that user
 * row exists and then run either an UPDATE or an INSERT, several of them copying the question's
 * knowledge value into the row. Later knowledge-based counts read that copied knowledge column
 * from the user table. Both database handles are static and are opened once, when the eagerly
 * created singleton is built.
 */
package com.prirabex.subx.rkst;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prirabex.subx.domain.KnowledgeAndCount;
import com.prirabex.subx.domain.NoAndState;
import com.prirabex.subx.domain.Question;
import com.prirabex.subx.domain.TimeAndError;
import com.prirabex.subx.domain.TimeAndFolder;
import com.prirabex.subx.domain.TimeAndNo;

import java.io.File;
import java.util.ArrayList;

public class DatabaseUtil {

    /**
     * Handle on the question-bank file; only tiksql and close touch it, and the public methods
     * pass the name of the table inside it as their table argument.
     */
    private static SQLiteDatabase dbbase;
    /**
     * Handle on the user-record file; every read and write of the user table goes through jilsql
     * or jilexec on this handle.
     */
    private static SQLiteDatabase userdb;
    /**
     * Built eagerly during class initialisation, so the constructor, including its wait for the
     * question-bank file, runs on whichever thread first touches DatabaseUtil.
     */
    private  static DatabaseUtil  instance =new DatabaseUtil();
    /**
     * Operation selector for tiksql and jilsql: CHAXU runs rawQuery and returns a cursor, while
     * GAIB runs execSQL and returns null.
     */
    private  final int CHAXU=0;
    private  final  int GAIB=1;

    /**
     * Private constructor, so getInstance is the only way to reach the two database handles.
     */
    private  DatabaseUtil(){
        File myfile=new File("/data/data/com.prirabex.subx.rkst/files/rkst.db");
        int i=0;
        //等待题库文件出现，最多等待约5秒
        while (!myfile.exists()){
            try{
                Thread.sleep(100);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The counter is incremented before the comparison, so the loop gives up after the
            // 51st sleep of 100 ms, about 5.1 seconds. It then falls through and tries to open the
            // file whether or not it has appeared.
            if(++i>50){
                break;
            }
        }

        // The flags do not include the create flag, so openDatabase opens an existing file
        // read-write and will not create one. The question-bank file must therefore exist by the
        // time the wait ends.
        if(dbbase==null){
            dbbase=SQLiteDatabase.openDatabase("/data/data/com.prirabex.subx.rkst/files/rkst.db",
                    null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        if(userdb==null){
            userdb=SQLiteDatabase.openDatabase("/data/data/com.prirabex.subx.rkst/databases/userdb.db",
                    null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }
    /**
     * Returns the one instance created at class load; nothing else ever constructs DatabaseUtil.
     */
    public static DatabaseUtil getInstance(){
        return  instance;
    }
    /**
     * Runs SQL against the question bank. Being synchronized on the instance, only one statement
     * is started at a time, but the returned cursor is read by the caller outside that lock. The
     * caller owns the cursor and must close it.
     */
    private synchronized Cursor tiksql(int operate,String sql){
        if(operate==CHAXU){
            try {
                // A failing query is only printed, and the method then falls through to return
                // null. A caller that immediately calls moveToNext would then fail with a
                // NullPointerException.
                return dbbase.rawQuery(sql, null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else  if(operate==GAIB){
            try {
                dbbase.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
                // Unlike the query branch, a failed execute is rethrown after printing, so tikupd
                // can catch it and report -1.
                throw e;
            }
        }
        return  null;
    }
    /**
     * Same operation switch as tiksql but on the user database, with no exception handling, so any
     * SQLite error reaches the public caller.
     */
    private synchronized Cursor  jilsql(int operate,String sql){
        if(operate==CHAXU){
            return userdb.rawQuery(sql, null);
        }else if(operate==GAIB){
            userdb.execSQL(sql);
        }
        return  null;
    }
    /**
     * Executes a write on the user database with bound parameters instead of concatenated text.
     * Each argument is converted with String.valueOf, so an int question_no of 12 is bound as "12"
     * and a null argument is bound as the text "null".
     */
    private synchronized void jilexec(String sql,Object... args){
        String[] bind=new String[args.length];
        for(int i=0;i<args.length;i++){
            bind[i]=String.valueOf(args[i]);
        }
        userdb.execSQL(sql,bind);
    }
    /**
     * Executes arbitrary caller SQL on the question bank and returns 0 on success. It returns -1
     * only for android.database.SQLException; any other runtime exception propagates.
     */
    public  int tikupd(String sql){
        // Logs every statement at error level under the tag "kbrk" before running it.
        Log.e("kbrk",sql);
        try {
            tiksql(GAIB,sql);
            return  0;
        }catch (SQLException s) {
            s.printStackTrace();
            return -1;
        }
    }
    /**
     * Only the first element of subjects is used, so an empty array throws
     * ArrayIndexOutOfBoundsException. GROUP BY yields each distinct time once, sorted by
     * descending string comparison.
     */
    public ArrayList<String> findTimeBySubject(String table,String[] subjects){//返回主界面节点时间
        ArrayList<String> timelist=new ArrayList<String>();
        Cursor cs=tiksql(CHAXU,"SELECT time FROM "+table+" WHERE subject_name=" +
                "'"+subjects[0]+"'"+" GROUP BY time ORDER BY time desc;");
        while (cs.moveToNext()){
            timelist.add(cs.getString(0));
        }
        cs.close();
        return  timelist;
    }
    /**
     * Pairs every question of one subject, time and type with its user state. This costs one extra
     * user-table query per question, so 30 questions mean 31 queries.
     */
    public ArrayList<NoAndState> findNoByType(String table,String subjectName,String time,String type){
        ArrayList<NoAndState> NoAndStatelist=new ArrayList<NoAndState>();
        Cursor cs =tiksql(CHAXU,"SELECT question_no FROM "+table+" WHERE subject_name=" +
                "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type="+"'"+type+"'"+";");
        while (cs.moveToNext()){
            NoAndState noS=new NoAndState();
            int no=cs.getInt(0);
            noS.setQuestionNo(no);
          //在用户表寻找题的状态，没有记录时为0
            Cursor css=jilsql(CHAXU,"SELECT state FROM user WHERE subject_name="
                   +"'"+subjectName+"'"+" and time="+"'"+time+"'"
                    +" and type="+"'"+type+"'"+" and question_no="+no+";");
            // When several user rows match, only the first is read. With no row the state defaults
            // to "0", so unanswered questions still appear in the list.
            if(css.getCount()!=0){
                css.moveToNext();
                noS.setQuestionState(css.getString(0));
            }else {
                noS.setQuestionState("0");
            }
            NoAndStatelist.add(noS);
            css.close();
        }
        cs.close();
        return NoAndStatelist;
    }

    /**
     * Same pairing as findNoByType, but the question rows are selected by knowledge across all
     * times. Each entry therefore also records its time, and the user lookup reads knowledge_state
     * instead of state.
     */
    public ArrayList<NoAndState> findNoByKnowledge(String table,String subjectName,String knowledge,String type) {
        ArrayList<NoAndState> NoAndStatelist = new ArrayList<NoAndState>();
        Cursor cs = tiksql(CHAXU, "SELECT time,question_no FROM " + table + " WHERE subject_name=" +
                "'" + subjectName + "'"  + " and knowledge="+ "'" + knowledge + "'"+" and type=" + "'" + type + "';");
        while (cs.moveToNext()) {
            NoAndState noS = new NoAndState();
           String time=cs. getString(0);
            noS.setQuestionTime(time);
            int no = cs.getInt(1);
            noS.setQuestionNo(no);
            Cursor css=jilsql(CHAXU,"SELECT knowledge_state FROM user WHERE subject_name="
                    +"'"+subjectName+"'"+" and time="+"'"+time+"'"
                    +" and type="+"'"+type+"'"+" and question_no="+no+";");
            if(css.getCount()!=0){
                css.moveToNext();
                noS.setKnowledge_state(css.getString(0));
            }else {
                noS.setKnowledge_state("0");
            }
            NoAndStatelist.add(noS);
            css.close();
        }
        cs.close();
        return NoAndStatelist;
    }

    /**
     * Reads only the user table, so only questions that already have a user row with the given
     * state are returned. The table argument does not take part in the query.
     */
    public ArrayList<NoAndState> findNoByTypeAndState(String table,String subjectName,String time,String type,String state){
        ArrayList<NoAndState> NoAndStatelist=new ArrayList<NoAndState>();
        Cursor cs =jilsql(CHAXU,"SELECT question_no,state FROM user WHERE subject_name=" +
               "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type=" +
               "'"+type+"'"+" and state="+"'"+state+"'"+";");
         if(cs.getCount()!=0) {
             while (cs.moveToNext()){
                 NoAndState noS=new NoAndState();
                 int no=cs.getInt(0);
                 noS.setQuestionNo(no);
                 noS.setQuestionState(cs.getString(1));
                 NoAndStatelist.add(noS);
             }
             cs.close();
             return  NoAndStatelist;
         } else {
             cs.close();
             return  NoAndStatelist;
         }
    }

    /**
     * Starts from all questions of the knowledge in the question bank and keeps only those whose
     * user row has the given knowledge_state. Questions without a user row are left out, rather
     * than being given "0" as in findNoByKnowledge.
     */
    public ArrayList<NoAndState> findKnowledgeNoByTypeAndState(String table,String subjectName,String knowledge,String type,String knowledgeState){
        ArrayList<NoAndState> NoAndStatelist=new ArrayList<NoAndState>();
        Cursor cs =tiksql(CHAXU,"SELECT question_no,time FROM " + table +" WHERE subject_name=" +
                "'"+subjectName+"'"+" and knowledge="+"'"+knowledge+"'"+" and type=" +
                "'"+type+"'" +";");
        while (cs.moveToNext()){
            NoAndState noS=new NoAndState();
            int no=cs.getInt(0);
            noS.setQuestionNo(no);
            String time=cs.getString(1);
            noS.setQuestionTime(time);
            Cursor css=jilsql(CHAXU,"SELECT knowledge_state FROM user WHERE subject_name="
                    +"'"+subjectName+"'"+" and time="+"'"+time+"'"
                    +" and type="+"'"+type+"'"+" and question_no="+no+" and knowledge_state="
                    +"'"+ knowledgeState+"'"+";");
            if(css.getCount()!=0){
                css.moveToNext();
                noS.setKnowledge_state(css.getString(0));
                NoAndStatelist.add(noS);
            }
            css.close();
        }
        cs.close();
           return  NoAndStatelist;
    }
    /**
     * Builds one full Question from the question-bank row and overlays answer and state fields
     * from the matching user row. question_no is passed quoted, as text, in both queries.
     */
    public Question findQuestionByNo(String table,String subjectName,String time,String type,int no){
        Cursor cs=tiksql(CHAXU,"SELECT * FROM "+table+" WHERE subject_name=" +
               "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type="+"'"+type+"'"+
                " and question_no="+"'"+no+"'"+" ORDER BY question_no;");
        Cursor css=jilsql(CHAXU,"SELECT * FROM user WHERE subject_name=" +
                "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type="+"'"+type+"'"+
                " and question_no="+"'"+no+"'"+" ORDER BY question_no;");
        String user_answr = null;
        String state="0";
        String knowledge_state="0";
        String favorite="0";
        String knowledge_answer = null;
        // Moves to the first question row before the count check below, so a missing question only
        // leaves the cursor past its end and nothing is read from it.
        cs.moveToNext();
        // Without a user row the defaults stay: state, knowledge_state and favorite are "0", and
        // both answers are null. A user row holding NULL in a column overrides that column's
        // default with null.
        if(css.getCount()!=0) {
            css.moveToNext();
            user_answr = css.getString(css.getColumnIndex("user_answer"));
            state = css.getString(css.getColumnIndex("state"));
            favorite = css.getString(css.getColumnIndex("favorite"));
            knowledge_answer = css.getString(css.getColumnIndex("knowledge_answer"));
            knowledge_state = css.getString(css.getColumnIndex("knowledge_state"));
        }
        Question q=new Question();
        // A missing question yields an empty Question built with the default constructor, not
        // null; callers cannot tell this apart by reference.
        if(cs.getCount()==0) {
            cs.close();
            css.close();
            return q;
        }
        q.setQuestion(cs.getString(cs.getColumnIndex("question")));
        q.setQuestion_no(cs.getInt(cs.getColumnIndex("question_no")));
        q.setRightAnswer(cs.getString(cs.getColumnIndex("right_answer")));
        q.setAnswerA(cs.getString(cs.getColumnIndex("answer_a")));
        q.setType(cs.getString(cs.getColumnIndex("type")));
        q.setAnswerD(cs.getString(cs.getColumnIndex("answer_d")));
        q.setAnalysis(cs.getString(cs.getColumnIndex("analysis")));
        q.setTime(cs.getString(cs.getColumnIndex("time")));
        q.setAnswerB(cs.getString(cs.getColumnIndex("answer_b")));
        q.setAnswerC(cs.getString(cs.getColumnIndex("answer_c")));
        q.setUser_answer(user_answr);
        q.setQuestion_state(state);
        q.setFavorite(favorite);
        q.setKnowledge(cs.getString(cs.getColumnIndex("knowledge")));
        q.setKnowledge_answer(knowledge_answer);
        q.setKnowledge_state(knowledge_state);
        cs.close();
        css.close();
        return  q;
    }
    //返回时间节点下某题型错题数
    public int getErrorQuestionCount(String table, String subjectName, String time, String type, String state){
        // A COUNT(*) query returns one row, and the loop keeps the value of the last row read. The
        // early return for zero rows does not close the cursor.
        Cursor cs=jilsql(CHAXU,"SELECT COUNT(*) FROM user WHERE subject_name=" +
                "'"+subjectName+"'"+" and time="+"'"+time+"' and type="
                +"'"+type+"' and state="+"'"+state+"'"+";");
        if(cs.getCount()==0) return 0;
        int c=0;
        while (cs.moveToNext()) {
            c=cs.getInt(0);
        }
        cs.close();
        return c;
    }
    //返回知识点下错题数
   public int getKnowledgeErrorQuestionCount(String table, String subjectName, String knowledge, String type, String knowledge_state){
        // Filters the user table by its own knowledge column. That column is filled only by the
        // per-question update and insert methods, which copy knowledge from the question bank, so
        // rows never written by them are not counted.
        Cursor cs=jilsql(CHAXU,"SELECT COUNT(*) FROM user WHERE subject_name=" +
               "'"+subjectName+"'"+" and knowledge="+"'"+knowledge+"'" +
               " and type="+"'"+type+"' and knowledge_state="+"'"+knowledge_state+"'"+";");
        if(cs.getCount()==0) return 0;
        int c=0;
        while (cs.moveToNext()){
            c=cs.getInt(0);
        }
        cs.close();
        return c;
    }
   //返回时间节点及错题数
   public ArrayList<TimeAndError> findErrorCount(String table, String subjectName, String state){
       ArrayList<TimeAndError> list=new ArrayList<TimeAndError>();
       // GROUP BY time gives one TimeAndError per time that has user rows with the given state.
       // For example, two rows at one time and one at another yield counts 2 and 1, newest-sorting
       // time first.
       Cursor cs=jilsql(CHAXU,"SELECT time,COUNT(*) FROM user WHERE subject_name="+
              "'"+subjectName+"' and state="+"'"+state+"'"+" GROUP BY time ORDER BY time desc");
       if(cs.getCount()==0) {
           cs.close();
           return list;
       }
       while (cs.moveToNext()) {
           TimeAndError t=new TimeAndError();
           t.setTime(cs.getString(0));
           t.setErrorCount(cs.getInt(1));
           list.add(t);
       }
       cs.close();
       return list;
   }
   //返回知识点节点及错题数
   public ArrayList<TimeAndError> findKnowledgeErrorCount(String table,String subjectName,String knowledge_state){
       ArrayList<TimeAndError> list=new ArrayList<TimeAndError>();
       // Reuses TimeAndError for knowledge groups, so the knowledge name is stored through
       // setTime. Rows whose knowledge was stored as the text "null" form a group of their own.
       Cursor cs=jilsql(CHAXU,"SELECT knowledge,COUNT(*) FROM user " +
              "WHERE subject_name="+"'"+subjectName+"'"
               +" and knowledge_state="+"'"+knowledge_state+"'"+
              " GROUP BY knowledge ORDER BY knowledge desc;");
       if(cs.getCount()==0) {
           cs.close();
           return list;
       }
       while (cs.moveToNext()) {
           TimeAndError t=new TimeAndError();
           t.setTime(cs.getString(0));
           t.setErrorCount(cs.getInt(1));
           list.add(t);
       }
       cs.close();
       return list;
   }
   //返回收藏节点及各题型收藏题数
   public ArrayList<TimeAndFolder> findFolderCount(String table,String subjectName,String favorite){
       ArrayList<TimeAndFolder> list=new ArrayList<TimeAndFolder>();
       // One user-table query lists the times that have rows with the given favorite value; each
       // time then triggers three getFolderQuestionCount queries. Four times therefore cost 1 + 12
       // queries.
       Cursor cs=jilsql(CHAXU,"SELECT time FROM user WHERE subject_name="+"'"
              +subjectName+"'"+" and favorite="+"'"+favorite+"'"+" GROUP BY time ORDER BY time desc;");
       if(cs.getCount()==0) {
           cs.close();
           return list;
       }
       while (cs.moveToNext()){
           TimeAndFolder t=new TimeAndFolder();
           t.setTime(cs.getString(0));
           // The per-type counts always use the favorite value "1" and the three fixed type names
           // "xuanze", "anli" and "lunwen", not the favorite argument.
           int c=getFolderQuestionCount(table,subjectName,cs.getString(0),"xuanze","1");
           t.setXuanzeCount(c);
           c=getFolderQuestionCount(table,subjectName,cs.getString(0),"anli","1");
           t.setAnliCount(c);
           c=getFolderQuestionCount(table,subjectName,cs.getString(0),"lunwen","1");
           t.setLunwenCount(c);
           list.add(t);
       }
       cs.close();
       return list;
   }
   //更新某一题的用户答案与状态，没有记录时插入
   public void updataAnswerAndState(String table,String subjectName,String time,String type,int question_no,String user_answer,String state){
       // Reads the question's knowledge so it can be stored on the user row. This keeps
       // getKnowledgeErrorQuestionCount and findKnowledgeErrorCount, which query only the user
       // table, in step with the question bank.
       Cursor cycs=tiksql(CHAXU,"SELECT knowledge FROM "+table+" WHERE subject_name=" +
              "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type="+"'"+type+"'" +
               " and question_no="+"'"+question_no+"'"+" ORDER BY question_no;");
       // Defaults to the text "null" when the question is not found, which getKnowledgeCount
       // excludes with its knowledge != 'null' filter.
       String knowledge="null";
       if(cycs.getCount()>0){
           cycs.moveToNext();
       knowledge=cycs.getString(0);
       }
       Cursor cs=jilsql(CHAXU,"SELECT time FROM user WHERE subject_name="+
              "'"+subjectName+"'"+" and time="+"'" +time+"' and type="+"'"+type+"'"
               +" and question_no="+"'"+question_no+"'"+";");
       // The existence check and the following write are two separately locked calls, so the
       // choice between UPDATE and INSERT is made per call, not as one atomic step.
       if(cs.getCount()!=0) {
           jilexec("UPDATE user SET knowledge=? , user_answer=? , state=? WHERE subject_name=?" +
                   " and time=? and type=? and question_no=?;",
                   knowledge, user_answer, state, subjectName, time, type, question_no);
       }else {
           // An INSERT leaves favorite, knowledge_answer and knowledge_state out, so those columns
           // take whatever default the user table declares.
           jilexec("INSERT INTO user (knowledge,user_answer,state,subject_name,time,type,question_no)" +
                  " VALUES (?,?,?,?,?,?,?);",
                   knowledge, user_answer, state, subjectName, time, type, question_no);
       }
       cycs.close();
       cs.close();
   }
   //更新时间节点下某题型所有题的用户答案与状态
   public void updataAnswerAndState(String table,String subjectName,String time,String type,String user_answer,String state){
       // Only existing user rows for this time and type are changed; questions with no row stay
       // without one, and readers keep reporting their defaults.
       Cursor cs=jilsql(CHAXU,"SELECT time FROM user WHERE subject_name="+"'"+subjectName+"'" +
              " and time="+"'"+time+"' and type="+"'"+type+"';");
       if(cs.getCount()!=0) {
           jilexec("UPDATE user SET user_answer=? , state=? WHERE subject_name=?" +
                   " and time=? and type=?;",
                   user_answer, state, subjectName, time, type);
       }
       cs.close();
   }
   //清除错题
    public void cleanErrAnswerAndState(String table,String subjectName,String time,String type,String user_answer,String state){
        // Resets the answer and state only on rows whose state is '2'; rows in any other state at
        // the same time and type are untouched.
        Cursor cs=jilsql(CHAXU,"SELECT time FROM user WHERE subject_name="+"'"+subjectName+"'"
               +" and time="+"'"+time+"' and type="+"'"+type+"' and state=" +
               "'2';");
        if(cs.getCount()!=0) {
            jilexec("UPDATE user SET user_answer=? , state=? WHERE subject_name=?" +
                  " and time=? and type=? and  state=" +
                    "'2';",
                    user_answer, state, subjectName, time, type);
        }
        cs.close();
    }
   //更新用户答案与选知识点状态
   public void updataKnowledgeAnswerAndState(String table,String subjectName,String knowledge,String type,String user_answer,String knowledge_state){
       // Matches user rows by the copied knowledge column across all times, so it changes only
       // rows whose knowledge was stored earlier. Rows that have no user entry are never created.
       Cursor cs=jilsql(CHAXU,"SELECT time FROM user WHERE subject_name="+"'"+subjectName+"'"+" and knowledge="+"'"+knowledge+"'"
               +" and type="+"'"+type+"';");
       if(cs.getCount()!=0) {
           jilexec("UPDATE user SET knowledge_answer=?, knowledge_state=? WHERE  subject_name=?"
                   +  " and knowledge=? and type=?;",
                   user_answer, knowledge_state, subjectName, knowledge, type);
       }
       cs.close();
   }
   public void updataKnowledgeAnswerAndState(String table,String subjectName,String time,String type,int no,
                                             String knowledge_answer,String knowledge_state){
       // Starts as null rather than "null". If the question is missing, String.valueOf in jilexec
       // still stores the text "null", the same value the other writers use.
       String knowledge=null;
           Cursor cycs=tiksql(CHAXU,"SELECT knowledge FROM "+table+" WHERE subject_name=" +
                  "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type="+"'"+type+"'" +
                   " and question_no="+"'"+no+"'"+" ORDER BY question_no;");
               if(cycs.getCount()>0) {
                   cycs.moveToNext();
                   knowledge = cycs.getString(0);
               }
           Cursor cs=jilsql(CHAXU,"SELECT time FROM user WHERE subject_name="+
                  "'"+subjectName+"'"+" and time="+"'"+time+"' and type="+"'"+type+"'"
                   +" and question_no="+"'"+no+"'"+";");
           // The UPDATE branch does not refresh the knowledge column; only the INSERT branch
           // writes it.
           if(cs.getCount()!=0) {
               jilexec("UPDATE user SET knowledge_answer=?, knowledge_state=? WHERE subject_name=?"
                       + " and time=? and type=? and question_no=?;",
                       knowledge_answer, knowledge_state, subjectName, time, type, no);
           }else {
               // An INSERT here leaves user_answer, state and favorite out, so they take the table
               // defaults until another writer fills them.
               jilexec("INSERT INTO user (knowledge_answer,knowledge,knowledge_state," +
                      "subject_name,time,type,question_no) VALUES ( ?,?,?,?,?,?,?);",
                       knowledge_answer, knowledge, knowledge_state, subjectName, time, type, no);
           }
       cycs.close();
       cs.close();
       }
   //返回收藏节点下题型题目的题号
   public ArrayList<NoAndState> findNoByTypeAndFavorite(String table,String subjectName,String time,String type,String favorite){
       ArrayList<NoAndState> Nolist=new ArrayList<NoAndState>();
       // Reads only the user table, so each returned entry already carries its state without a
       // second query per question.
       Cursor cs=jilsql(CHAXU,"SELECT question_no,state FROM user WHERE subject_name=" +
              "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type=" +
              "'"+type+"'"+" and favorite="+"'"+favorite+"'"+";");
       if(cs.getCount()==0) {
           cs.close();
           return  Nolist;
       }
       while (cs.moveToNext()){
           NoAndState noS=new NoAndState();
           noS.setQuestionNo(cs.getInt(0));
           noS.setQuestionState(cs.getString(1));
           Nolist.add(noS);
       }
       cs.close();
       return Nolist;
   }
   //返回收藏节点下某题型收藏题数
   public int getFolderQuestionCount(String table, String subjectName, String time, String type, String favorite){
       // Like the other counts, it returns the COUNT(*) value of the single result row. The
       // zero-row shortcut returns without closing the cursor.
       Cursor cs=jilsql(CHAXU,"SELECT COUNT(*) FROM user WHERE subject_name="
              +"'"+subjectName+"'"+" and time="+"'"+time+"'" +
               " and type="+"'"+type+"' and favorite="+"'"+favorite+"'"+";");
       if(cs.getCount()==0) return 0;
       int c=0;
       while (cs.moveToNext())
           c=cs.getInt(0);
       cs.close();
       return  c;
   }
   //按题号更新收藏状态，没有记录时插入
   public void updateFavorite(String table, String subjectName, String time, String type, String question_no, String favorite){
       // Same knowledge copy as in updataAnswerAndState, but question_no arrives as a String and
       // is both concatenated and bound as given.
       String knowledge="null";
       Cursor csy=tiksql(CHAXU,"SELECT knowledge FROM "+
               table+" WHERE subject_name="+"'"+subjectName+"'"
               +" and time="+"'"+time+"' and type="+"'"+type+"' and question_no=" +
               "'"+question_no+"';");
       if(csy.getCount()>0) {
           csy.moveToNext();
       knowledge=csy.getString(0);
       }
       Cursor cs=jilsql(CHAXU,"SELECT time FROM user WHERE subject_name="+"'"+subjectName+"'"
               +" and time="+"'"+time+"' and type="+"'"+type+"'" +
               " and question_no="+"'"+question_no+"';");
       if(cs.getCount()!=0) {
           jilexec("UPDATE user SET knowledge=? , favorite=? WHERE subject_name=?"
                   + " and time=? and type=?" +
                 " and question_no=?;",
                   knowledge, favorite, subjectName, time, type, question_no);
       }
       else {
           // A new row gets only knowledge and favorite, so user_answer and state take the table
           // defaults; readers fall back to "0" only when no row exists at all.
           jilexec("INSERT INTO user (knowledge,favorite,subject_name,time,type,question_no)" +
                  " VALUES (?,?,?,?,?,?);",
                   knowledge, favorite, subjectName, time, type, question_no);
       }
       csy.close();
       cs.close();
   }
   //更新时间节点下某题型所有题的收藏状态
   public void updateFavorite(String table, String subjectName,String time,String type,String favorite){
       // Changes favorite on existing user rows of this time and type only; questions without a
       // row are not marked.
       Cursor cs=jilsql(CHAXU,"SELECT time FROM user WHERE subject_name="+"'"+subjectName+"'"
               +" and time="+"'"+time+"' and type="+"'"+type+"';");
       if(cs.getCount()!=0) {
           jilexec("UPDATE user SET  favorite=? WHERE subject_name=?"
                   + " and time=? and type=?;",
                   favorite, subjectName, time, type);
       }
           cs.close();
       }
      //返回某一题型的题数
   public int getQuestionCount(String table,String subjectName,String time,String type){

       // Counts questions in the question bank, not the user table, so it includes questions that
       // were never answered.
       Cursor cs =tiksql(CHAXU,"SELECT COUNT(*) FROM "+table+" WHERE subject_name=" +
              "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type=" +
               "'"+type+"'"+";");
       int i=0;
       while (cs.moveToNext()) i=cs.getInt(0);
       cs.close();
       return i;
   }
   //返回某一题型正确题数
   public int getRightCount(String table,String subjectName,String time,String type){
       Cursor cs=null;
       // A null time drops the time condition and counts across every time of the subject. It
       // avoids the SQL time='null', which would compare with that text.
       if(time==null){
           cs=jilsql(CHAXU,"SELECT COUNT(*) FROM user WHERE subject_name=" +
                  "'"+subjectName+"'"+" and type=" +
                  "'"+type+"'"+" and state="+"'1';");
       }else {
        cs=jilsql(CHAXU,"SELECT COUNT(*) FROM user WHERE subject_name=" +
               "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type=" +
               "'"+type+"'"+" and state="+"'1';");
       }
       if(cs.getCount()==0) return 0;
       int c=0;
       while (cs.moveToNext()) {
           c=cs.getInt(0);
       }
       cs.close();
       return c;
   }
    public int getErrorCount(String table, String subjectName, String time, String type){
        Cursor cs=null;
        // Same null-time rule as getRightCount, but it counts rows whose state is '2'.
        if(time==null){
            cs=jilsql(CHAXU,"SELECT COUNT(*) FROM user WHERE subject_name=" +
                   "'"+subjectName+"'"+" and type=" +
                   "'"+type+"'"+" and state="+"'2';");
        }else{
            cs=jilsql(CHAXU,"SELECT COUNT(*) FROM user WHERE subject_name=" +
                   "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type=" +
                   "'"+type+"'"+" and state="+"'2';");
        }
        if(cs.getCount()==0) return 0;
        int c=0;
        while (cs.moveToNext()) {
            c=cs.getInt(0);
        }
        cs.close();
        return c;
    }

   //获得知识点名和知识点题数
    public ArrayList<KnowledgeAndCount> getKnowledgeCount(String table, String subjectName, String type){
    ArrayList<KnowledgeAndCount> list=new ArrayList<KnowledgeAndCount>();
    // The knowledge != 'null' condition excludes questions whose knowledge is the text "null";
    // questions whose knowledge column is SQL NULL are also left out, because the comparison is
    // not true for them.
    Cursor cs=tiksql(CHAXU,"SELECT knowledge,COUNT(*) FROM "+table+" WHERE subject_name="
           +"'"+subjectName+"'"+" and type="+"'"+type+"'"+
           " and knowledge !='null' GROUP BY knowledge ORDER BY knowledge desc;");
    while (cs.moveToNext()) {
       KnowledgeAndCount k=new KnowledgeAndCount();
       k.setKnowledge(cs.getString(0));
       k.setCount(cs.getInt(1));
        list.add(k);
    }
       cs.close();
       return list;
}
    //按知识点名查询知识点里面的题
    public ArrayList<Question> getKnowledgeQuestion(String table, String subjectName,String knowledge,String type){
        Cursor cs=tiksql(CHAXU,"SELECT * FROM "+table+" WHERE subject_name="
               +"'"+subjectName+"'"+" and type="+"'"+type+"'"+
                " and knowledge="+"'"+knowledge+"';");
        ArrayList<Question> list=new ArrayList<Question>();
        while (cs.moveToNext()){
            String time=cs.getString(cs.getColumnIndex("time"));
            int no=cs.getInt(cs.getColumnIndex("question_no"));
            // One user-table query per question row, with the same defaults as findQuestionByNo.
            // Unlike that method, the knowledge field of the Question is not set here.
            Cursor css=jilsql(CHAXU,"SELECT * FROM user WHERE subject_name=" +
                    "'"+subjectName+"'"+" and time="+"'"+time+"'"+" and type=" +
                    "'"+type+"'"+" and question_no="+"'"+no+"';");
            String user_answr = null;
            String state="0";
            String knowledge_state="0";
            String favorite="0";
            String knowledge_answer = null;
            if(css.getCount()!=0) {
                css.moveToNext();
                user_answr = css.getString(css.getColumnIndex("user_answer"));
                favorite=css.getString(css.getColumnIndex("favorite"));
                state = css.getString(css.getColumnIndex("state"));
                knowledge_answer = css.getString(css.getColumnIndex("knowledge_answer"));
                knowledge_state = css.getString(css.getColumnIndex("knowledge_state"));
            }
            // The time and number come from locals read above, so the Question matches the user
            // row that was looked up.
            Question q=new Question();
            q.setQuestion(cs.getString(cs.getColumnIndex("question")));
            q.setQuestion_no(no);
            q.setRightAnswer(cs.getString(cs.getColumnIndex("right_answer")));
            q.setAnswerA(cs.getString(cs.getColumnIndex("answer_a")));
            q.setType(cs.getString(cs.getColumnIndex("type")));
            q.setAnswerD(cs.getString(cs.getColumnIndex("answer_d")));
            q.setAnalysis(cs.getString(cs.getColumnIndex("analysis")));
            q.setTime(time);
            q.setAnswerB(cs.getString(cs.getColumnIndex("answer_b")));
            q.setAnswerC(cs.getString(cs.getColumnIndex("answer_c")));
            q.setUser_answer(user_answr);
            q.setQuestion_state(state);
            q.setFavorite(favorite);
            q.setKnowledge_answer(knowledge_answer);
            q.setKnowledge_state(knowledge_state);
            list.add(q);
            css.close();
        }
        cs.close();
        return  list;
    }
   //获取错题，收藏题里的知识点下面所有题的题号和时间
    public ArrayList<TimeAndNo> findKnowledgeTimeAndNo(String table,String subjectName,String knowledge,String type){
        // Reads the question bank, so every question of the knowledge is listed whether or not the
        // user has a row for it.
        Cursor cs=tiksql(CHAXU,"SELECT time,question_no FROM "+table+" WHERE subject_name="
               +"'"+subjectName+"'"+" and type="+"'"+type+"'"+
                " and knowledge="+"'"+knowledge+"';");
        ArrayList<TimeAndNo> list=new ArrayList<TimeAndNo>();
        while (cs.moveToNext()){
            TimeAndNo t=new TimeAndNo();
            t.setTime(cs.getString(cs.getColumnIndex("time")));
            t.setQuestion_no(cs.getInt(cs.getColumnIndex("question_no")));
            list.add(t);
        }
        cs.close();
        return  list;
    }
    public ArrayList<TimeAndNo> findKnowledgeErrorTimeAndNo(String table,String subjectName,String knowledge,String type,String knowledgeState){
        // Reads only the user table and depends on the copied knowledge column, so it lists just
        // the questions whose knowledge was written by one of the per-question writers.
        Cursor cs=jilsql(CHAXU,"SELECT time,question_no FROM user WHERE " +
               "subject_name="+"'"+subjectName+"'"+" and type="+"'"+type+"'"+" and knowledge="
               +"'"+knowledge+"'"+" and knowledge_state="+"'"+knowledgeState+"';");
        ArrayList<TimeAndNo> list=new ArrayList<TimeAndNo>();
        if(cs.getCount()==0) {
            cs.close();
            return list;
        }
        while (cs.moveToNext()){
            TimeAndNo t=new TimeAndNo();
            t.setTime(cs.getString(cs.getColumnIndex("time")));
            t.setQuestion_no(cs.getInt(cs.getColumnIndex("question_no")));
            list.add(t);
        }
        cs.close();
        return  list;
    }
    /**
     * Closes both static handles but does not reset them to null, and the single instance keeps
     * referring to them. This must be the last call made through the instance.
     */
    public synchronized void close(){
        if(dbbase != null){
            dbbase.close();
        }
        if(userdb!=null){
            userdb.close();
        }
    }
}
