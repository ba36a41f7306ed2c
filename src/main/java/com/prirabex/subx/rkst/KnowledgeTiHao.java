/*
 * Shows a grid of numbered buttons for the same question list that KnowledgeNeir pages through,
 * each colored by its knowledge state. The chosen position goes back to the caller as the "index"
 * extra with result code 2. The back button and system back return the incoming page number
 * unchanged. Clearing resets the answer and state of every listed question through DbService and
 * returns -1, so the caller closes. In "train" mode, a summary line shows the total, done, right
 * and wrong counts.
 */
package com.prirabex.subx.rkst;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.prirabex.subx.domain.NoAndState;
import com.prirabex.subx.service.DbService;

import java.util.ArrayList;

public class KnowledgeTiHao extends AppCompatActivity {
    private String subject_name;
    private String mode;
    private ArrayList<NoAndState> noList;
    private int curno;
    private String knowledge;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_ti_hao);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
       /*
           重置标题
         */
        SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        subject_name = config.getString("subject_name", "课程名称");
        // Read without a usable default. It decides the subtitle, the query and whether the
        // summary is shown.
        mode = config.getString("mode", null);
        //取出知识点
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        knowledge = bundle.getString("knowledge");
        // Kept so that both back paths return the caller to the page it was on.
        curno = bundle.getInt("ques_no");
        getSupportActionBar().setTitle(subject_name);
        if (mode.equals("trainerr")){
            toolbar.setSubtitle(knowledge+" 专项错题");
        }else {
            toolbar.setSubtitle(knowledge);
        }

        //初始化信息
        initData();
        //返回
        Button backbt = findViewById(R.id.backbt);
        backbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("index",curno);
                //setResult:回传数据到上一个页面
                //Intent data 附加数据
                setResult(2, intent);
                finish();
            }
        });

        Button clearbt = findViewById(R.id.clearbt);
        clearbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });

    }

    /**
     * The message depends only on mode. "myfav" gets the favorites wording, and every other mode,
     * including "train", gets the records wording.
     */
    private void showTypeDialog() {
        String str;
        if(!mode.equals("train")){
            if(mode.equals("myfav")){
                str = "清除本页面显示的全部收藏记录？";
            }else{
                str = "清除本页面显示的全部做题记录？";
            }
        }else{
            str = "清除本页面显示的全部做题记录？";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清除记录");
        builder.setMessage(str);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearall();
            }
        });
        // With a null listener, the negative button just dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Each listed question gets an empty knowledge answer and state "0", written with type
     * "xuanze" through a new DbService per question.
     */
    private void clearall() {
        int size = noList.size();
        for(int i =0;i < size;i++){
            String questionTime = noList.get(i).getQuestionTime();
            int questionNo = noList.get(i).getQuestionNo();
            DbService service = new DbService();
            service.updataKnowledgeAnswerAndState(subject_name,questionTime,"xuanze",questionNo,"","0");
        }
        // Returning -1 makes KnowledgeNeir finish instead of showing answer states from before the
        // clear.
        Intent intent = new Intent();
        intent.putExtra("index",-1);
        setResult(2,intent);
        finish();
    }

    /**
     * 初始化信息
     */
    private void initData() {


        DbService service = new DbService();
        // This must match KnowledgeNeir.initData so that grid positions map to pager pages.
        if (mode.equals("trainerr")){
            noList = service.findKnowledgeNoByTypeAndState(subject_name,knowledge,"xuanze","2");
        }else {
            noList = service.findNoByKnowledge(subject_name, knowledge, "xuanze");

        }

        //得到统计信息并显示
        TextView tvTongji = findViewById(R.id.tongjiview);
        int size = noList.size();
        int yidu = 0;
        int right = 0;
        int wrong = 0;
        // State "1" counts as right, "2" as wrong, and any other state as not done. For example,
        // states [1, 2, 0, 1] give right 2, wrong 1, done 3 and size 4.
        for (int i = 0; i < size; i++) {
            String state = noList.get(i).getKnowledge_state();
            if (state.equals("1")) {
                right++;
            } else if (state.equals("2")) {
                wrong++;
            }
        }
        yidu = right + wrong;
        //仅在练习模式下显示
        if(mode.equals("train")){
            tvTongji.setText(Html.fromHtml(
                    "共" + size +
                            "题；已做" + yidu +
                            "题；<font color=\"green\" >做对" + right +
                            "题；</font> <font color=\"red\" >做错" + wrong +
                            "题</font>"
            ));
        }
        //显示题号
        GridView gv = findViewById(R.id.gv_no);
        // The grid adapter reads noList, so this must follow the query above.
        gv.setAdapter(new MyAdapter());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("index",curno);
        setResult(2, intent);
        finish();
    }
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return noList.size();
        }

        @Override
        public Object getItem(int position) {
            return noList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                //把相关信息转换为view对象
                convertView = View.inflate(KnowledgeTiHao.this, R.layout.no_list, null);
            }
            //找到button对象
            Button btn = convertView.findViewById(R.id.bt_item);
            //设置点击监听
            btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("index", position);
                    //setResult:回传数据到上一个页面
                    //Intent data 附加数据
                    setResult(2, intent);
                    finish();
                }
            });
            //加载自定义样式
            btn.setBackgroundResource(R.drawable.shape);
            //设置显示文本
            btn.setText((position + 1) + "");
            //获取背景图，mutate() 使每个按钮有自己的颜色
            GradientDrawable drawable = (GradientDrawable) btn.getBackground().mutate();

            // Uses the same state rules as the counts in initData: "1" is green, "2" is red and
            // anything else is gray.
            if (noList.get(position).getKnowledge_state().equals("1")) {
                //背景色设为绿色
                drawable.setColor(getResources().getColor(R.color.green));
            } else if (noList.get(position).getKnowledge_state().equals("2")) {
                //背景色设为红色
                drawable.setColor(getResources().getColor(R.color.red));
            } else {
                //背景色设为默认
                drawable.setColor(getResources().getColor(R.color.gray));
            }
            return convertView;
        }
    }
}
