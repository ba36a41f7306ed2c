/*
 * Shows, for the saved subject, a list of entries from DbService with their wrong-answer counts,
 * and opens KnowledgeNeir for a tapped row. initdata fetches TimeAndError rows with state "2" and
 * drops those whose time is the text "null". initview then toggles the empty message and sets a
 * fresh adapter. Both run in onCreate and again in onResume, and the adapter and listener read the
 * shared error field.
 */
package com.prirabex.subx.rkst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirabex.subx.domain.TimeAndError;
import com.prirabex.subx.service.DbService;

import java.util.ArrayList;

public class KnowledgeErrorActivity extends AppCompatActivity {
    private String subj_name;
    private ListView lvTime;
    private ArrayList<TimeAndError> error;
    private Context mContext;
    private TextView tvNull;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_error);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //获取
        mContext = this;
        SharedPreferences config = getSharedPreferences("config",MODE_PRIVATE);
        subj_name = config.getString("subject_name", "课程名称");
        //设置标题
        try {
            getSupportActionBar().setTitle(subj_name);
        }catch(Exception e){
            e.printStackTrace();
        }
        toolbar.setSubtitle("专项错题");

        lvTime = findViewById(R.id.errorlist);
        tvNull = findViewById(R.id.noerr);
        //加载数据
        initdata();
        //写入数据
        initview();

    }
    /**
     * onResume also runs right after onCreate, so the first start loads the list twice. On later
     * returns, this is what refreshes the counts after practice.
     */
    @Override
    protected void onResume(){
        super.onResume();
        //加载数据
        initdata();
        //写入数据
        initview();
    }
    private void initdata(){
        DbService d = new DbService();
        // The query result replaces the previous list, so each reload starts from fresh data.
        error = d.findKnowledgeErrorCount(subj_name,"2");
        // Removes entries whose time is the literal text "null". The i-- keeps the index in place
        // after a removal, so the element that shifted into that slot is checked too. For example,
        // with [a, "null", "null", b], the entry at 1 is removed and i goes back to 0 and then 1.
        // The second "null", now at 1, is removed, and b is kept.
        for (int i = 0;i<error.size();i++){
            if (error.get(i).getTime().equals("null")){
                error.remove(i);
                i--;
            }
        }
    }
    private void initview(){
        if (error.size() == 0){
            tvNull.setVisibility(View.VISIBLE);
        }else {
            tvNull.setVisibility(View.GONE);
        }
        // A new adapter is set each time so the ListView picks up the replaced error list.
        lvTime.setAdapter(new KErrorAdapter(mContext));
        lvTime.setOnItemClickListener(new KEItemListener());
    }
    class KErrorAdapter extends BaseAdapter{
        // 填充器，可以把xml做为View使用
        private LayoutInflater inflater = null;
        private Context context;
        public KErrorAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public int getCount() {
            return error.size();
        }

        public Object getItem(int position) {
            return error.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // 如果是第一次加载这个页面，则加载xml
            if (convertView == null){
                convertView = inflater.inflate(R.layout.error_item,null);
            }
            //显示内容
            TextView tvtil = convertView.findViewById(R.id.titl);
            TextView tvcun = convertView.findViewById(R.id.count);
            // For example, an error count of 3 shows "错 3 题".
            tvcun.setText("错 "+String.valueOf(error.get(position).getErrorCount())+" 题");
            tvtil.setText(error.get(position).getTime());

            return convertView;
        }
    }
    class KEItemListener implements android.widget.AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(KnowledgeErrorActivity.this,KnowledgeNeir.class);
            Bundle bundle = new Bundle();
            // The row's time string goes under the "knowledge" key, which KnowledgeNeir uses as
            // its knowledge value.
            bundle.putString("knowledge",error.get(position).getTime());
            intent.putExtra("data",bundle);
            startActivity(intent);
        }
    }

}
