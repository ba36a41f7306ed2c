/*
 * Pages through the questions of one knowledge point, one Question1 fragment per entry in noList.
 * It has previous and next buttons, plus a floating button that opens KnowledgeTiHao for jumping
 * to a question. The knowledge name arrives in the "data" bundle, and the "mode" preference picks
 * both the list query and the subtitle. Each page is built when the pager asks for it: getQuestion
 * looks up the stored question by time and number, decrypts its text fields with AES and copies
 * the rest. onActivityResult takes the returned index. A negative index closes the screen, an
 * out-of-range one is ignored, and any other moves the pager.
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

public class KnowledgeNeir extends AppCompatActivity {

    private ViewPager mViewPager;
    private MyAdapter mAdapter;
    private ArrayList<NoAndState> noList;
    private String subject_name;
    private String mode;
    private String knowledge;


    private void gotoIndex(int index) {
        mViewPager.setCurrentItem(index);
    }

    /**
     * KnowledgeTiHao sends -1 after clearing records, so this screen closes instead of showing old
     * answer states. If "index" is missing, the default is 1.
     */
    protected void onActivityResult(int requestCode, int resultC, Intent data) {
        super.onActivityResult(requestCode, resultC, data);
        int index = data.getIntExtra("index", 1);
        if(index < 0) {
            finish();
            return;
        }
        // An index at or past the end is ignored. For example, with 10 questions, index 10 leaves
        // the pager where it is.
        if(index >= noList.size())return;
        gotoIndex(index);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_neir);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //浮动按钮监听
        AttachButton fab = findViewById(R.id.fab);
        MyListener mylistener = new MyListener();
        fab.setOnClickListener(mylistener);
        //重置标题
        SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        subject_name = config.getString("subject_name", "课程名称");
        // Read without a usable default. It decides both the subtitle and which list initData
        // loads.
        mode = config.getString("mode",null);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        knowledge = bundle.getString("knowledge");
        getSupportActionBar().setTitle(subject_name);

        if (mode.equals("trainerr")){
            toolbar.setSubtitle(knowledge+" 专项错题");
        }else {
            toolbar.setSubtitle(knowledge);
        }

        // This must run before the adapter is set, because getCount reads noList.
        initData();

        //初始化提示框
        SharedPreferences tishi = getSharedPreferences("tishi", MODE_PRIVATE);
        String open_tishi = tishi.getString("tishi_2", null);
        // The hint dialog keeps appearing until its button stores "tishi_2".
        if (open_tishi == null) {
            tishiAD();
        }


        mViewPager = findViewById(R.id.content);
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        //上一题按钮
        Button preBt = findViewById(R.id.prebt);
        preBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取得当前页码
                int index = mViewPager.getCurrentItem();
                //向前翻页
                index--;
                // Stops at the first page: from page 0, the computed -1 is not applied.
                if (index >= 0) {
                    mViewPager.setCurrentItem(index);
                }
            }
        });
        //下一题按钮
        Button nextBt = findViewById(R.id.nextbt);
        nextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取得当前页码
                int index = mViewPager.getCurrentItem();
                //向后翻页
                index++;
                // Stops at the last page. For example, with 5 questions, index 5 is not applied.
                if (index < noList.size()) {
                    mViewPager.setCurrentItem(index);
                }
            }
        });

    }

    /**
     * Uses the same mode test and queries as KnowledgeTiHao.initData, so a position chosen there
     * indexes this list.
     */
    private void initData() {
        DbService service = new DbService();
        if (mode.equals("trainerr")){
            noList = service.findKnowledgeNoByTypeAndState(subject_name,knowledge,"xuanze","2");
        }else {
            noList = service.findNoByKnowledge(subject_name, knowledge, "xuanze");

        }
    }


    /**
     * The state pager adapter creates fragments through getItem. Each database lookup and
     * decryption therefore happens when its page is created, not up front.
     */
    class MyAdapter extends FragmentStatePagerAdapter{
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            Question data = getQuestion(position);

            Question1 fragment = new Question1();
            fragment.setQueston(data);
            return fragment;
        }

        public int getCount() {
            return noList.size();
        }
    }

    /**
     * Builds the displayed question from the noList entry at position. Encrypted fields are
     * decrypted and stripped of anchor tags, and the plain fields are copied.
     */
    private Question getQuestion(int position) {
        NoAndState noAndState = noList.get(position);
        String questionTime = noAndState.getQuestionTime();
        int questionNo = noAndState.getQuestionNo();

        //容错的话，默认question为全“”
        Question q1 = new Question();

        DbService service = new DbService();
        // Looks up the stored question by subject, time, type "xuanze" and number.
        Question q = service.findQuestionByNo(subject_name,questionTime,"xuanze",questionNo);

        //容错q1
        q1.setNullq();
        //使用AES
        AES aes = new AES(MainActivity.dbstr,MainActivity.dbstr);
        // Any exception while reading or decrypting q falls through to the catch, which swaps in a
        // blank question.
        try {
            //解码
            q1.setQuestion(removeA(aes.desEncrypt(q.getQuestion())).replaceAll("null",""));

            q1.setQuestion_no(q.getQuestion_no());
            q1.setQuestion_state(q.getQuestion_state());

            // Answer options pass through removeA so that anchor tags are removed. The right
            // answer below is only decrypted.
            q1.setAnswerA(removeA(aes.desEncrypt(q.getAnswerA())));
            q1.setAnswerB(removeA(aes.desEncrypt(q.getAnswerB())));
            q1.setAnswerC(removeA(aes.desEncrypt(q.getAnswerC())));
            q1.setAnswerD(removeA(aes.desEncrypt(q.getAnswerD())));

            q1.setRightAnswer(aes.desEncrypt(q.getRightAnswer()));

            // Prefixes the analysis with its source. For example, time "T" and number 12 give "(T
            // 12题)" followed by the analysis text and a space.
            q1.setAnalysis("(" + questionTime + " " + questionNo + "题)" +
                    removeA(aes.desEncrypt(q.getAnalysis())).replaceAll("null","") + " ");

            //以下字段不用解密
            q1.setFavorite(q.getFavorite());
            // These fields are copied exactly as stored.
            q1.setKnowledge(q.getKnowledge());
            q1.setKnowledge_state(q.getKnowledge_state());
            q1.setKnowledge_answer(q.getKnowledge_answer());
            q1.setType("xuanze");
            q1.setTime(questionTime);
            q1.setUser_answer(q.getUser_answer());
            // A question that decrypts to an empty string is replaced with a message asking the
            // user to restart.
            if (q1.getQuestion().equals("") || q1.getQuestion() == null) {
                q1.setQuestion("似乎出错了，请退出本程序，重新打开");
            }
        } catch (Exception e) {
            //出错时返回空题目并关闭页面
            q1 = new Question();
            q1.setNullq();
            Log.e("kuabu", "getquestion fail :" + e);
            e.printStackTrace();
            // finish only closes the activity. The blank question is still returned to the pager.
            finish();
        }
        return q1;
    }

    /**
     * Returns "" for null. Otherwise it drops opening <a href...> tags and closing </a> tags but
     * keeps the link text, so "see <a href=\"x\">here</a>" becomes "see here".
     */
    private String removeA(String str) {
        if (str == null) return "";
        return str.replaceAll("<a href[^>]*>", "").replaceAll("</a>", "");
    }


    /**
     * The "tishi_2" flag is written only from the positive button. Closing the dialog any other
     * way leaves it unset, so the dialog shows again next time.
     */
    private void tishiAD() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mimi);
        builder.setMessage(R.string.tishi2_str);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences tishi = getSharedPreferences("tishi", MODE_PRIVATE);
                SharedPreferences.Editor editor = tishi.edit();
                editor.putString("tishi_2", "1");
                editor.apply();
            }
        });
        builder.show();
    }


    class MyListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fab:
                    Intent intent = new Intent(KnowledgeNeir.this,KnowledgeTiHao.class);
                    Bundle bundle = new Bundle();
                    // The current page is sent so that KnowledgeTiHao can send it back on a plain
                    // return. onActivityResult does not check the request code.
                    bundle.putInt("ques_no",mViewPager.getCurrentItem());
                    bundle.putString("knowledge",knowledge);
                    intent.putExtra("data",bundle);
                    startActivityForResult(intent,1);
            }
        }
    }
}
