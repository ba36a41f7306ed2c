/*
 * Runs a mock exam. onCreate reads the subject from "config" and the sitting and question type
 * from the "data" bundle extra, asks DbService how many questions there are, and gives the pager
 * one page per question. getQuestion builds each page's question on demand by loading the row by
 * number and decrypting its fields with AES. The static mData is cleared at start and filled by
 * the pages as choices are made. score reads it when the hand-in button is pressed. The previous
 * and next buttons move the pager by one page.
 */
package com.prirabex.subx.rkst;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.prirabex.subx.domain.Question;
import com.prirabex.subx.fragment.Equestion;
import com.prirabex.subx.service.DbService;
import com.prirabex.subx.utils.AES;
import com.prirabex.subx.utils.AttachButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Mock exam over one sitting's questions of one type, one Equestion page each. Equestion grades
 * each choice into mData (question number to "1" right or "2" wrong); handing in shows the score.
 */
public class Exam extends AppCompatActivity {
    /**
     * Static, so Equestion pages write into it directly and it outlives each Exam instance. Keys
     * are question numbers, so choosing again on a question replaces its entry instead of adding
     * one.
     */
    public static Map<Integer, String> mData = new HashMap<Integer, String>();

    private String subject_name;
    private String time;
    private String type;
    private int count;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neir);
        // Without this clear, grades left from an earlier exam would be counted by score.
        mData.clear();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        subject_name = getSharedPreferences("config", MODE_PRIVATE).getString("subject_name", "课程名称");
        Bundle bundle = getIntent().getBundleExtra("data");
        time = bundle.getString("time");
        type = bundle.getString("type");
        getSupportActionBar().setTitle(subject_name);
        toolbar.setSubtitle("模拟考试  " + time);

        // count sizes the pager and is also the divisor in score.
        count = new DbService().getQuestionCount(subject_name, time, type);
        mViewPager = findViewById(R.id.content);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Question numbers start at 1, as in Neir's llzt mode.
                Equestion fragment = new Equestion();
                fragment.setQueston(getQuestion(position + 1));
                return fragment;
            }

            @Override
            public int getCount() {
                return count;
            }
        });

        findViewById(R.id.prebt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
        findViewById(R.id.nextbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
        AttachButton hand = findViewById(R.id.fab);
        hand.setText("交卷");
        hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score();
            }
        });
    }

    private void score() {
        int right = 0;
        // Only questions with an entry in mData are looked at, so unanswered ones never add to
        // right.
        for (String state : mData.values()) {
            if (state.equals("1")) right++;
        }
        new AlertDialog.Builder(this)
                .setTitle("交卷")
                .setMessage("共" + count + "题；已答" + mData.size() + "题；答对" + right + "题；得分"
                        + (count == 0 ? 0 : right * 100 / count))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Loads question number no and decrypts its text fields, as Neir does.
     */
    private Question getQuestion(int no) {
        // A failure on any field stops the remaining decryptions and calls setNullq. type and time
        // are set after the try in either case.
        Question q = new DbService().findQuestionByNo(subject_name, time, type, no);
        // MainActivity.dbstr serves as both the key and the IV.
        AES aes = new AES(MainActivity.dbstr, MainActivity.dbstr);
        try {
            // The question and analysis texts also lose the literal text "null", and the right
            // answer is decrypted without going through removeA.
            q.setQuestion(Neir.removeA(aes.desEncrypt(q.getQuestion())).replaceAll("null", ""));
            q.setAnswerA(Neir.removeA(aes.desEncrypt(q.getAnswerA())));
            q.setAnswerB(Neir.removeA(aes.desEncrypt(q.getAnswerB())));
            q.setAnswerC(Neir.removeA(aes.desEncrypt(q.getAnswerC())));
            q.setAnswerD(Neir.removeA(aes.desEncrypt(q.getAnswerD())));
            q.setRightAnswer(aes.desEncrypt(q.getRightAnswer()));
            q.setAnalysis(Neir.removeA(aes.desEncrypt(q.getAnalysis())).replaceAll("null", "") + " ");
        } catch (Exception e) {
            q.setNullq();
        }
        q.setType(type);
        q.setTime(time);
        return q;
    }
}
