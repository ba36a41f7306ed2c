/*
 * Shows one row per sitting ("time") of the subject stored in the "config" preferences, with the
 * rows chosen by the stored "mode". initItemData asks a DbService, through ServiceInterface, for
 * the sittings and their counts, and turns each one into a Year that holds the time and an HTML
 * summary line. The inner MyAdapter draws rows straight from the outer data field, and the click
 * listener reads the same field to start Tixing with the chosen time. Every resume after the first
 * rebuilds the list, so counts changed in Tixing show up when the user comes back.
 */
package com.prirabex.subx.rkst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirabex.subx.domain.TimeAndError;
import com.prirabex.subx.domain.TimeAndFolder;
import com.prirabex.subx.domain.Year;
import com.prirabex.subx.service.DbService;
import com.prirabex.subx.service.ServiceInterface;

import java.util.ArrayList;

public class Lltestlist extends AppCompatActivity {
    /**
     * Shared by the adapter and the click listener. onResume replaces it with a new list, and this
     * works because both read the field afresh each time rather than keeping their own copy.
     */
    private ArrayList<Year> data;
    private MyAdapter mMyAdapter = null;
    private String mode=null;
    private String subject_name =null;
    /**
     * Stays true until the first onResume, so the list loaded in onCreate is not loaded again
     * straight away.
     */
    private Boolean first=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lltestlist);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences preferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        subject_name= preferences.getString("subject_name","课程名称");
        // The equals calls below are made on this value, so a "mode" must be stored before this
        // activity starts.
        mode=preferences.getString("mode",null);
        String stitle;
        if (mode.equals("llzt")) { //历年真题
            stitle= "历年真题";
        } else if (mode.equals("myfav")) {
            stitle= "我的收藏";
        } else if (mode.equals("myerr")) {
            stitle= "我的错题";
        }
        else {
            // Any other mode gets a generic subtitle, and initItemData returns an empty list for
            // it.
            stitle= "模式";
        }
        getSupportActionBar().setTitle(subject_name);
        toolbar.setSubtitle(stitle);

        data = initItemData();

        ListView mListView = findViewById(R.id.testlist);
        mMyAdapter = new MyAdapter(Lltestlist.this);
        mListView.setAdapter(mMyAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//为每个子项添加监听点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(Lltestlist.this,Tixing.class);
                Bundle bundle=new Bundle();
                // The position indexes data, which is the same list the adapter draws, so the row
                // and the time always match.
                String time=data.get(position).getYear();
                bundle.putString("time",time);
                intent.putExtra("data",bundle);
                startActivity(intent);
            }
        });
    }

    private ArrayList<Year> initItemData() {
        ArrayList<Year> data = new ArrayList<>();

        // Keys of the three question types whose counts are added into each row's totals.
        String type[]={"xuanze","anli","lunwen"};

        ServiceInterface serviceInterface = new DbService();


        if (mode.equals("llzt")) { //全部的列表
            // One Year is built for each sitting this returns, in the order it returns them.
            ArrayList<String> times=serviceInterface.findTimeBySubject(new String[]{subject_name});
            for (int i=0;i<times.size();i++){
                int errcount=0,rightcount=0,allquestion=0;
                Year mYear=new Year();
                mYear.setYear(times.get(i));
                // The counts for all three question types are added up per sitting.
                for (int y=0;y<type.length;y++){
                    int right=serviceInterface.getRightCount(subject_name,times.get(i),type[y]);
                    int allq=serviceInterface.getQuestionCount(subject_name,times.get(i),type[y]);
                    int error=serviceInterface.getErrorCount(subject_name,times.get(i),type[y]);

                    allquestion += allq;
                    rightcount += right;
                    errcount += error;

                }
                // "Done" is right plus wrong. For example, totals of 17 questions, 4 right and 3
                // wrong give 17, done 7, right 4 in green and wrong 3 in red.
                mYear.setmHtml("共"+allquestion+"题；已做"+(rightcount+errcount)+"题；<font color=\"green\" >做对"+rightcount+"题；</font> <font color=\"red\" >做错"+errcount+"题</font>");
                data.add(mYear);
            }
        }
        else if (mode.equals("myfav")) {
            ArrayList<TimeAndFolder> allList=serviceInterface.findFolderCount(subject_name,"1");

            for (int i=0;i<allList.size();i++){
                Year mYear=new Year();
                TimeAndFolder timeandfolder=allList.get(i);
                mYear.setYear(timeandfolder.getTime());
                // Shows the total of the three favourite counts, so counts of 2, 1 and 0 show 3.
                mYear.setmHtml("共收藏"+(timeandfolder.getXuanzeCount()+timeandfolder.getAnliCount()+timeandfolder.getLunwenCount())+"題");
                data.add(mYear);
            }
        }
        else if (mode.equals("myerr")) {
            ArrayList<TimeAndError> allList=serviceInterface.findErrorCount(subject_name,"2");

            for (int i=0;i<allList.size();i++){
                Year mYear=new Year();
                TimeAndError timeanderror=allList.get(i);
                mYear.setYear(timeanderror.getTime());
                mYear.setmHtml("<font color=\"red\" >做错"+timeanderror.getErrorCount()+"题</font>");
                data.add(mYear);
            }
        }
        return data;

    }


    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the field on every call, so the count follows a list that onResume has
            // rebuilt.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * 将要显示的数据先经过此方法保存到一个View里面，然后显示该View
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Year mYear= data.get(position);
            // A recycled row is reused, and a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
            }

            TextView time = convertView.findViewById(R.id.time);
            TextView beizhu = convertView.findViewById(R.id.beizhu);
            time.setText(mYear.getYear());
            // Html.fromHtml is what turns the font tags in the summary into coloured text.
            beizhu.setText(Html.fromHtml(mYear.getmHtml()));

            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume, data is already filled and first is true, so nothing reloads. On
        // every later resume, the list reloads and the adapter is told to redraw.
        if (data==null||!first){
            data = initItemData();
            mMyAdapter.notifyDataSetChanged();
        }
        if (first)
            first=false;
    }


}
