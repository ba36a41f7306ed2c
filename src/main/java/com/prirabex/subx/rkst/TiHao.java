/*
 * Shows every question number in the current list as a grid of buttons coloured by answer state,
 * above a summary line for the list. The mode, read from "config", chooses both the list and what
 * the clear button resets. Each exit calls setResult(2) with an "index" extra: the position
 * received as "ques_no" on back, the tapped cell's position on a tap, or -1 after clearing. Neir
 * reads that extra to move its pager or to close itself.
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
import com.prirabex.subx.service.ServiceInterface;

import java.util.ArrayList;

public class TiHao extends AppCompatActivity {
    private String subject_name = null;
    private String mode = null;
    private String type = null;
    private String time = null;

    /**
     * Stays -1 until onCreate reads "ques_no" from the bundle; returned as the index on the back
     * exits.
     */
    private int question_no = -1;
    /**
     * Built by initData before the grid adapter is attached; the adapter reads it for every count
     * and cell.
     */
    private ArrayList<NoAndState> noList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_hao);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences sp =getSharedPreferences("config", MODE_PRIVATE);
        subject_name = sp.getString("subject_name","课程名称");
        mode = sp.getString("mode",null);

        String modestr="模式";
        if (mode.equals("llzt"))modestr="历年真题";
        else if (mode.equals("myfav"))modestr="我的收藏";

        getSupportActionBar().setTitle(subject_name);
        toolbar.setSubtitle(modestr);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        time = bundle.getString("time");
        type = bundle.getString("type");
        // The pager position Neir had when it opened this screen.
        question_no = bundle.getInt("ques_no");

        toolbar.setSubtitle(modestr+"  "+time);
        initData();


        Button backbt =findViewById(R.id.backbt);
        backbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("index", question_no);
                // Any result code works here, since Neir's onActivityResult reads only the extra.
                setResult(2,intent);
                finish();
            }
        });

        Button clearbt=findViewById(R.id.clearbt);
        clearbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("index", question_no);
        setResult(2, intent);
        finish();
    }

    private void showTypeDialog() {
        String message="清除本页面显示的全部做题记录？";
        // In any mode other than the three listed, the first message is kept as the default.
        if (mode.equals("llzt"))message="清除本页面显示的全部做题记录？";
        else if (mode.equals("myfav"))message="清除本页面显示的全部收藏记录？";
        else if (mode.equals("myerr"))message="清除本页面显示的全部错题记录？";

        AlertDialog.Builder builder = new AlertDialog.Builder(TiHao.this);

        builder.setTitle("清除记录");
        builder.setMessage(message);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearall();
            }
        });

        builder.setNegativeButton("取消", null);
        builder.show();

    }

    /**
     * In "llzt" mode it resets the user answer to "" and the state to "0"; in "myfav" mode it sets
     * favorite to "0"; in "myerr" mode it calls the error clean-up with the same values. The -1
     * result makes Neir close, because its pages were built from the records just changed.
     */
    private void clearall() {
        ServiceInterface serviceInterface = new DbService();
        if (mode.equals("llzt"))serviceInterface.updataAnswerAndState(subject_name,time,type,"","0");
        else if (mode.equals("myfav"))serviceInterface.updateFavorite(subject_name,time,type,"0");
        else if (mode.equals("myerr"))serviceInterface.cleanErrAnswerAndState(subject_name,time,type,"","0");

        Intent intent = new Intent();
        intent.putExtra("index", -1);
        setResult(2, intent);
        finish();
    }

    /**
     * Loads noList for the mode and writes the summary line, then attaches the grid adapter, which
     * depends on noList being set.
     */
    private void initData() {
        ServiceInterface serviceInterface = new DbService();
        TextView tongjiview = findViewById(R.id.tongjiview);

        if (mode.equals("llzt")){
            noList = serviceInterface.findNoByType(subject_name, time, type);
            int count = serviceInterface.getQuestionCount(subject_name,time,type);
            int err = serviceInterface.getErrorCount(subject_name,time,type);
            int right = serviceInterface.getRightCount(subject_name,time,type);
            // Done equals wrong plus right. With 50 questions, 3 wrong and 7 right, the line reads
            // 共50题；已做10题 followed by a green 做对7题 and a red 做错3题, the colours coming from the font
            // tags parsed by Html.fromHtml.
            tongjiview.setText(Html.fromHtml("共"+count+"题；已做"+(err+right)+"题；"+"<font color=\"green\" >做对"+right+"题；</font>"+" <font color=\"red\" >做错"+err+"题</font>"));
        }else if (mode.equals("myfav")){
            noList = serviceInterface.findNoByTypeAndFavorite(subject_name, time, type,"1");
            tongjiview.setText("共收藏"+noList.size()+"题");
        }else if (mode.equals("myerr")){
            // The type's questions in state "2", the same as Neir's list in this mode.
            noList = serviceInterface.findNoByTypeAndState(subject_name, time, type,"2");
            tongjiview.setText("共做错"+noList.size()+"题");
        }

        GridView gv = findViewById(R.id.gv_no);
        MyAdapter adapter = new MyAdapter();
        gv.setAdapter(adapter);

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
            View view = null;
            if (convertView == null) {
                // A row view is inflated only when the grid has none to recycle.
                view = View.inflate(TiHao.this, R.layout.no_list, null);
            } else {
                view = convertView;
            }

            Button bt = view.findViewById(R.id.bt_item);

            // The listener is replaced on each bind because a recycled view may have held another
            // position. The returned index is the grid position, which matches Neir's pager
            // position when both screens build their list with the same query.
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("index", position);
                    setResult(2, intent);
                    finish();
                }
            });

            bt.setBackgroundResource(R.drawable.shape);
            // Shows the stored question number, which can differ from position + 1 in filtered
            // lists.
            bt.setText(""+noList.get(position).getQuestionNo());
            // The cast requires R.drawable.shape to inflate to a GradientDrawable. mutate() gives
            // this button its own color, which the drawables of one resource otherwise share.
            GradientDrawable background = (GradientDrawable) bt.getBackground().mutate();
            // State "1" is green, "2" is red, and any other value, including "0" after clearing,
            // is gray.
            if(noList.get(position).getQuestionState().equals("1")){
                background.setColor(getResources().getColor(R.color.green));
            }else if(noList.get(position).getQuestionState().equals("2")){
                background.setColor(getResources().getColor(R.color.red));
            }else {
                background.setColor(getResources().getColor(R.color.gray));
            }

            return view;
        }
    }
}
