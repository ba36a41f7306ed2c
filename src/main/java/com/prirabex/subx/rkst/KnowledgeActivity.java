/*
 * Lists the knowledge points of the subject saved in the "config" preferences, and opens
 * KnowledgeNeir for the row that is tapped. onCreate loads the list once from DbService with type
 * "xuanze" and shows the empty-state text when the list has no entries. It then gives the list to
 * an inner adapter. The adapter and the click listener both index the shared data field, so each
 * row position maps onto the same entry in it.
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

import com.prirabex.subx.domain.KnowledgeAndCount;
import com.prirabex.subx.service.DbService;
import com.prirabex.subx.service.ServiceInterface;

import java.util.ArrayList;

public class KnowledgeActivity extends AppCompatActivity {

    private ServiceInterface dbService;
    private ArrayList<KnowledgeAndCount> data;
    private TextView tvKnowledger;
    private String subj_name;
    private ListView lvKnowledge;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //获取资源
        mContext = this;
        // When no subject has been saved, the default string is used both as the query key and as
        // the title.
        SharedPreferences config = getSharedPreferences("config",MODE_PRIVATE);
        subj_name = config.getString("subject_name", "课程名称");
        dbService = new DbService();
        // This is loaded before the views because the empty check and the adapter below read it.
        // It is not reloaded when the user comes back to this screen.
        data = dbService.getKnowledgeCount(subj_name,"xuanze");
        //设置标题
        try {
            // getSupportActionBar can return null. The catch lets onCreate go on to set the
            // subtitle and the list.
            getSupportActionBar().setTitle(subj_name);
        }catch(Exception e){
            e.printStackTrace();
        }
        toolbar.setSubtitle("专项练习");
        lvKnowledge = findViewById(R.id.know_lv);
        tvKnowledger = findViewById(R.id.tstv);
        // The hint is visible only when the query returned no rows. For example, a size of 0 makes
        // it VISIBLE, and anything else hides it.
        if (data.size() == 0){
            tvKnowledger.setVisibility(View.VISIBLE);
        }else {
            tvKnowledger.setVisibility(View.GONE);
        }
         lvKnowledge.setAdapter(new KnowledgeAdapter(mContext));
        lvKnowledge.setOnItemClickListener(new MyItemListener());
    }


    /**
     * Reads the activity's data field directly, so the count and the rows follow whatever list
     * that field holds.
     */
    class KnowledgeAdapter extends BaseAdapter{

        // 填充器，可以把xml做为View使用
        private LayoutInflater inflater = null;
        private Context context;
        public KnowledgeAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, because the rows carry no other key.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // 如果是第一次加载这个页面，则加载xml
            if (convertView == null){
                // Only a null convertView is inflated. Recycled rows are reused and only their
                // text is reset.
                convertView = inflater.inflate(R.layout.knowledge_item,null);
            }
            //显示内容
            TextView tvigem = convertView.findViewById(R.id.tvitem);
            tvigem.setText(data.get(position).getKnowledge());
            return convertView;
        }
    }

    class MyItemListener implements android.widget.AdapterView.OnItemClickListener {

        /**
         * The position indexes data the same way the adapter does, so the knowledge sent is the
         * one on the tapped row. KnowledgeNeir reads it from the "data" bundle under "knowledge".
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(KnowledgeActivity.this,KnowledgeNeir.class);
            Bundle bundle = new Bundle();
            bundle.putString("knowledge",data.get(position).getKnowledge());
            intent.putExtra("data",bundle);
            startActivity(intent);
        }
    }

}
