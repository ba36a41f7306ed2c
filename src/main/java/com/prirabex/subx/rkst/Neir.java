/*
 * Pages through the questions of one subject, exam time and question type, one fragment per page
 * in a ViewPager. The subject and mode come from the "config" preferences, and the time and type
 * come from the intent's "data" bundle. In "llzt" mode, page position p shows question number p+1.
 * In "myfav" and "myerr" modes, the lists loaded by initQuestionNo map each position to a question
 * number. Each page decrypts one database row into a Question for a Question1 fragment. The
 * floating button opens TiHao for a result, and the index it returns either moves the pager or
 * closes this screen.
 */
package com.prirabex.subx.rkst;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.prirabex.subx.domain.NoAndState;
import com.prirabex.subx.domain.Question;
import com.prirabex.subx.fragment.Question1;
import com.prirabex.subx.service.DbService;
import com.prirabex.subx.utils.AES;
import com.prirabex.subx.utils.AttachButton;

import java.util.ArrayList;

public class Neir extends AppCompatActivity {
    private int currint = 1;

    private String subject_name = null;
    private String mode = null;
    private String type = null;
    private String time = null;

    private int count = 0;
    private MyAdapter mAdapter;
    private ViewPager mViewPager;

    private int mindex = 0;

    //收藏,错题
    private ArrayList<NoAndState> favlist;
    /**
     * Size of favlist, kept so the adapter's getCount need not query again.
     */
    private int countFav;
    /**
     * Set only in "myerr" mode; position i in the pager shows errlist.get(i)'s question number.
     */
    private ArrayList<NoAndState> errlist;
    private int countERR;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TiHao sets "index" on each of its exits: a pager position, or -1 after it cleared the
        // records shown. The default of 1 applies only when the extra is absent.
        int index = data.getIntExtra("index",1);
        if (index<0){
            // A negative index means the records behind this list were just cleared, so the pages
            // would be out of date.
            finish();
        }
        else{
            gotoIndex(index);
        }

    }

    private void gotoIndex(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neir);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MyListener myListener = new MyListener();
        AttachButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(myListener);

        mViewPager = findViewById(R.id.content);

        // Both activities in this flow read the same "config" file. mode has no default, so the
        // equals calls below need the launching screen to have stored it.
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        subject_name = sp.getString("subject_name", "课程名称");
        mode = sp.getString("mode", null);

        String modestr = "模式";
        if (mode.equals("llzt")) modestr = "历年真题";
        else if (mode.equals("myfav")) modestr = "我的收藏";
        else if (mode.equals("myerr")) modestr = "我的错题";


        getSupportActionBar().setTitle(subject_name);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        time = bundle.getString("time");
        type = bundle.getString("type");
        toolbar.setSubtitle(modestr + "  " + time);
        // Must run before setAdapter, because the adapter's getCount reads countFav and countERR
        // and its getItem reads the lists.
        initQuestionNo();
        // This is the full count for subject, time and type in every mode. It sizes the pager only
        // in "llzt" mode, but it bounds the next button in all modes.
        count = new DbService().getQuestionCount(subject_name, time, type);
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        SharedPreferences shared = getSharedPreferences("tishi", MODE_PRIVATE);
        String tishi = shared.getString("tishi_2", null);
        // The hint dialog appears on each launch until its positive button stores "tishi_2".
        if (tishi == null) tishiAD();

        Button prebt = findViewById(R.id.prebt);
        prebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mViewPager.getCurrentItem() - 1;
                // Stops at the first page; setCurrentItem(-1) is not attempted.
                if (index >= 0) mViewPager.setCurrentItem(index);
            }
        });

        Button nextbt = findViewById(R.id.nextbt);
        nextbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mViewPager.getCurrentItem() + 1;
                // Example: with count 40, the button works up to position 39 and does nothing
                // there.
                if (index < count) mViewPager.setCurrentItem(index);
            }
        });


    }

    /**
     * Fills favlist (favorite flag "1") or errlist depending on the mode. In "llzt" mode both stay
     * null, and the adapter never reads them.
     */
    private void initQuestionNo() {
        if (mode.equals("myfav")) {
            mindex = 0;
            favlist = new DbService().findNoByTypeAndFavorite(subject_name, time, type, "1");
            countFav = favlist.size();
        } else if (mode.equals("myerr")) {//查出所有的错题记录
            // The passed type's questions in state "2". TiHao builds its grid in this mode from the
            // same query.
            errlist = new DbService().findNoByTypeAndState(subject_name, time, type, "2");
            countERR = errlist.size();
        }
    }

    private void tishiAD() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Neir.this);
        alertDialog.setTitle(R.string.mimi);
        alertDialog.setMessage(R.string.tishi2_str);
        alertDialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button records the hint as seen; closing the dialog any other way
                // shows it again on the next launch.
                SharedPreferences sharedPref = getSharedPreferences("tishi", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("tishi_2", "1");
                editor.apply();
            }
        });

        alertDialog.show();
    }

    /**
     * Loads row number i, decrypts each stored text field, and copies the rest unchanged into a
     * fresh Question. On any exception it logs the error, returns an empty Question from setNullq
     * and finishes the activity.
     */
    private Question getQuestion(int i) {
        Question q = new Question();
        Question question = new DbService().findQuestionByNo(subject_name, time, type, i);
        q.setNullq();
        // The same MainActivity.dbstr value is passed as both constructor arguments.
        AES aes = new AES(MainActivity.dbstr, MainActivity.dbstr);
        try {
            // removeA drops link tags. The replaceAll then deletes each literal "null" in the
            // decrypted text, so "nullWhat is X" becomes "What is X".
            q.setQuestion(removeA(aes.desEncrypt(question.getQuestion())).replaceAll("null", ""));
            q.setQuestion_no(question.getQuestion_no());
            q.setQuestion_state(question.getQuestion_state());
            q.setAnswerA(removeA(aes.desEncrypt(question.getAnswerA())));
            q.setAnswerB(removeA(aes.desEncrypt(question.getAnswerB())));
            q.setAnswerC(removeA(aes.desEncrypt(question.getAnswerC())));
            q.setAnswerD(removeA(aes.desEncrypt(question.getAnswerD())));

            // The right answer is decrypted but keeps its tags, unlike the other text fields.
            q.setRightAnswer(aes.desEncrypt(question.getRightAnswer()));
            // A trailing space is appended to the analysis after cleaning.
            q.setAnalysis(removeA(aes.desEncrypt(question.getAnalysis())).replaceAll("null", "") + " ");
            q.setFavorite(question.getFavorite());
            q.setKnowledge(question.getKnowledge());
            q.setType(type);
            q.setTime(time);
            q.setUser_answer(question.getUser_answer());
            // A question that decrypts to empty text is replaced by a message asking the user to
            // restart.
            if (q.getQuestion().equals("") || q.getQuestion() == null) {
                q.setQuestion("似乎出错了，请退出本程序，重新打开");
            }
        } catch (Exception e) {
            q = new Question();
            q.setNullq();
            Log.e("kuabu", "getquestion fail :" + e);
            e.printStackTrace();
            finish();
        }
        return q;
    }

    /**
     * Strips opening anchor tags and closing "</a>" but keeps the link text; "<a
     * href=\"x\">see</a> it" becomes "see it". Null input gives "".
     */
    static String removeA(String string) {
        if (string == null) return "";
        return string.replaceAll("<a href[^>]*>", "").replaceAll("</a>", "");
    }

    /**
     * The state adapter creates fragments on demand, so getItem runs a query and decryption for
     * each page as it comes into range.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            int i = 1;

            // Example: in "llzt" mode, position 0 loads question 1 and position 9 loads question
            // 10.
            if (mode.equals("llzt")) i = i + position;
            else if (mode.equals("myfav")) {
                i = favlist.get(position).getQuestionNo();
            } else if (mode.equals("myerr")) {//查出所有的错题记录
                i = errlist.get(position).getQuestionNo();
            }
            Question questionIndex = getQuestion(i);
            Question1 fragment = new Question1();
            fragment.setQueston(questionIndex);
            return fragment;
        }

        @Override
        public int getCount() {
            if (mode.equals("llzt")) return count;
            else if (mode.equals("myfav")) return countFav;
            else if (mode.equals("myerr")) return countERR;
            // An unknown mode yields no pages, so getItem is never called with its fallback number
            // 1.
            return 0;
        }
    }

    class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fab) {
                Intent intent = new Intent(Neir.this, TiHao.class);

                Bundle bundle = new Bundle();
                bundle.putString("time", time);
                bundle.putString("type", type);
                // Passes the pager position, not the question number; TiHao hands it back
                // unchanged on its back exits.
                bundle.putInt("ques_no", mViewPager.getCurrentItem());

                intent.putExtra("data", bundle);

                startActivityForResult(intent, 1);
            }
        }
    }
}
