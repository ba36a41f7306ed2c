/*
 * Offers one exam time's question types (xuanze, anli, lunwen) as sections, each with a practice
 * button that opens Neir. The xuanze section also has an exam button that opens Exam. Every button
 * sends the time and the chosen type in a "data" bundle. Section counts are recomputed in
 * onResume, so returning from Neir shows updated figures. In favourite and wrong-answer modes,
 * empty sections are hidden, and the screen closes itself when it has nothing to show.
 */
package com.prirabex.subx.rkst;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirabex.subx.domain.NoAndState;
import com.prirabex.subx.service.DbService;
import com.prirabex.subx.service.ServiceInterface;

import java.util.ArrayList;

public class Tixing extends AppCompatActivity {
    private String subject_name=null;
    private String mode=null;
    private String time=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences sp =getSharedPreferences("config", MODE_PRIVATE);
        subject_name = sp.getString("subject_name","课程名称");
        mode = sp.getString("mode",null);

        String modestr="模式";
        if (mode.equals("llzt"))modestr="历年真题";
        else if (mode.equals("myfav"))modestr="我的收藏";
        else if (mode.equals("myerr"))modestr="我的错题";

        getSupportActionBar().setTitle(subject_name);

        toolbar.setSubtitle(modestr);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        // Only the time is taken from the launching bundle; each button supplies its own type.
        time = bundle.getString("time");

        buttonInit();
    }

    private void buttonInit() {

        // One bundle is shared by all the buttons. Each click overwrites "type" before starting
        // its activity, so the last click decides the value sent.
        final Bundle bundle = new Bundle();
        bundle.putString("time",time);
        TextView zonghekashi = findViewById(R.id.xuanzek);
        zonghekashi.setText(time+"_综合题");
        Button lxbt = findViewById(R.id.lxbt1);
        lxbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tixing.this, Neir.class);
                // Neir reads "type" and "time" from this bundle to choose its questions.
                bundle.putString("type", "xuanze");
                intent.putExtra("data",bundle);
                startActivity(intent);
            }
        });

        Button ksbt = findViewById(R.id.ksbt1);
        ksbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the xuanze section starts Exam, and initview hides this button outside
                // "llzt" mode.
                Intent intent = new Intent(Tixing.this, Exam.class);
                bundle.putString("type", "xuanze");
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });

        TextView anliname = findViewById(R.id.anlik2);
        anliname.setText(time+"_案例题");
        Button lxbt2 = findViewById(R.id.lxbt2);
        lxbt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tixing.this, Neir.class);
                bundle.putString("type", "anli");
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });

        TextView lunwenname = findViewById(R.id.lunwenk3);
        lunwenname.setText(time+"_论文题");
        Button lxbt3 = findViewById(R.id.lxbt3);
        lxbt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tixing.this, Neir.class);
                bundle.putString("type", "lunwen");
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Runs from onResume, so it repeats after every return from Neir or Exam. In "llzt" mode it
     * fills three count lines; in the other two modes it shows or hides sections by their counts.
     */
    private void initview() {
        ServiceInterface serviceInterface = new DbService();

        if (mode.equals("llzt")){
            /**
             * 综合题
             */
            int count = serviceInterface.getQuestionCount(subject_name,time,"xuanze");
            int err = serviceInterface.getErrorCount(subject_name,time,"xuanze");
            int right = serviceInterface.getRightCount(subject_name,time,"xuanze");
            // Example: 20 questions with 4 wrong and 6 right gives 共20题；已做10题, then a green 做对6题
            // and a red 做错4题.
            Spanned span = Html.fromHtml("共"+count+"题；已做"+(err+right)+"题；"+"<font color=\"green\" >做对"+right+"题；</font>"+" <font color=\"red\" >做错"+err+"题</font>");
            ((TextView)findViewById(R.id.count1str)).setText(span);

            /**
             * 案例题
             */
            count = serviceInterface.getQuestionCount(subject_name,time,"anli");
            err = serviceInterface.getErrorCount(subject_name,time,"anli");
            right = serviceInterface.getRightCount(subject_name,time,"anli");
            span = Html.fromHtml("共"+count+"题；已做"+(err+right)+"题；"+"<font color=\"green\" >做对"+right+"题；</font>"+" <font color=\"red\" >做错"+err+"题</font>");
            ((TextView)findViewById(R.id.count2str)).setText(span);

            /**
             * 论文题
             */
            ConstraintLayout layout = findViewById(R.id.lunwlayout);
            count = serviceInterface.getQuestionCount(subject_name,time,"lunwen");
            // The lunwen section is hidden when that type has no questions; the other two sections
            // stay visible in this mode.
            if (count<=0){
                layout.setVisibility(View.GONE);
            }else {
                err = serviceInterface.getErrorCount(subject_name,time,"lunwen");
                right = serviceInterface.getRightCount(subject_name,time,"lunwen");
                Spanned span1 = Html.fromHtml("共"+count+"题；已做"+(err+right)+"题；"+"<font color=\"green\" >做对"+right+"题；</font>"+" <font color=\"red\" >做错"+err+"题</font>");
                ((TextView)findViewById(R.id.count3str)).setText(span1);
            }
        }else if (mode.equals("myfav")){
            /**
             * 综合题
             */
            ArrayList<NoAndState> noList = serviceInterface.findNoByTypeAndFavorite(subject_name,time,"xuanze","1");
            int count = noList.size();
            // Sections are set visible again when non-empty, because a later onResume can find
            // items in a section hidden earlier.
            if (count == 0){
                findViewById(R.id.xuanzeLayout).setVisibility(View.GONE);
            }else {
                findViewById(R.id.xuanzeLayout).setVisibility(View.VISIBLE);
                // Favourite practice opens Neir only; the exam entry is hidden.
                findViewById(R.id.ksbt1).setVisibility(View.GONE);
                String str = "共收藏"+count+"題";
                ((TextView)findViewById(R.id.count1str)).setText(str);
            }

            /**
             * 案例题
             */
            noList = serviceInterface.findNoByTypeAndFavorite(subject_name,time,"anli","1");
            int count2 = noList.size();
            if (count2 == 0){
                findViewById(R.id.anliLayout).setVisibility(View.GONE);
            }else {
                findViewById(R.id.anliLayout).setVisibility(View.VISIBLE);
                String str = "共收藏"+count2+"題";
                ((TextView)findViewById(R.id.count2str)).setText(str);
            }

            /**
             * 论文题
             */
            noList = serviceInterface.findNoByTypeAndFavorite(subject_name,time,"lunwen","1");
            int count3 = noList.size();
            if (count3 == 0){
                findViewById(R.id.lunwlayout).setVisibility(View.GONE);
            }else {
                findViewById(R.id.lunwlayout).setVisibility(View.VISIBLE);
                String str = "共收藏"+count3+"題";
                ((TextView)findViewById(R.id.count3str)).setText(str);
            }

            // With no favourites in any type, the screen closes instead of showing an empty page.
            if (count==0&&count2==0&&count3==0){
                finish();
            }


        }else if (mode.equals("myerr")){
            //只有综合题
            findViewById(R.id.lunwlayout).setVisibility(View.GONE);
            findViewById(R.id.anliLayout).setVisibility(View.GONE);

            // This uses the wrong-answer count for xuanze. When it reaches zero, for example after
            // clearing in TiHao, the screen closes on its next resume.
            int count = new DbService().getErrorCount(subject_name,time,"xuanze");
            if (count == 0){
                finish();
            }else {
                findViewById(R.id.xuanzeLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.ksbt1).setVisibility(View.GONE);
                String str = "共做错"+count+"題";
                ((TextView)findViewById(R.id.count1str)).setText(str);
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are rebuilt here rather than in onCreate, so changes made in Neir or TiHao appear
        // on return.
        initview();
    }
}
