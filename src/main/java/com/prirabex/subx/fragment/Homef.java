/*
 * Shows the user's current subject, an exam date with a day countdown, and a notice web page, and
 * offers buttons to pick a subject, open the Guangw activity, or copy share text. It reads and
 * writes the private "config" preferences: "subject_name" and "grader" are written by the subject
 * dialog, and "sbn" and "xbn" hold the exam dates that refreshtime reads. The lifecycle sets
 * things up in order: onCreate loads the subject list, onCreateView inflates the layout and keeps
 * its context, and onViewCreated binds the views, configures the WebView and fills in the content.
 * The public refreshNotice and refreshtime use the context and the WebView, so they only work
 * after the view has been created.
 */
package com.prirabex.subx.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prirabex.subx.rkst.Guangw;
import com.prirabex.subx.rkst.MainActivity;
import com.prirabex.subx.rkst.R;

import java.util.Calendar;
import java.util.Date;

public class Homef extends Fragment {
    private View homeView;
    private Context mContext;
    private TextView mCur_sub_str;
    private WebView web;
    private WebSettings webSettings;
    /**
     * One listener serves the subject row and both buttons, and it tells them apart by view id.
     */
    private Lister mLister=new Lister();
    /**
     * The items for the subject dialog, loaded once in onCreate. Each item must contain an
     * underscore with text on both sides, because the dialog splits on it and reads two parts.
     */
    private CharSequence[] subject_name;
    private TextView kssjText;
    private TextView djsText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subject_name= MainActivity.getAllsubject_name();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        homeView= inflater.inflate(R.layout.homef,container,false);
        // Every preference read and dialog in this class uses this context, so none of them can
        // run before onCreateView.
        mContext=homeView.getContext();
        return homeView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout selSubject=homeView.findViewById(R.id.kemuxz);
        mCur_sub_str=homeView.findViewById(R.id.cursub_str);
        selSubject.setOnClickListener(mLister);
        kssjText=homeView.findViewById(R.id.kssj);
        djsText=homeView.findViewById(R.id.daojs);
        Button down=homeView.findViewById(R.id.down);
        down.setOnClickListener(mLister);
        Button share=homeView.findViewById(R.id.share);
        share.setOnClickListener(mLister);
        web=homeView.findViewById(R.id.web);
        webSettings=web.getSettings();
        // The settings are applied before initView so that they, including the cache mode, already
        // hold for the first page load.
        persetweb();
        initView();
    }

    private void initView() {
        SharedPreferences sp=mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
        // This is null until a subject has been chosen, which leaves the label empty.
        String cur_sub_str=sp.getString("subject_name",null);
        mCur_sub_str.setText(cur_sub_str);
        // The fixed texts from getkstime and getdjs are shown first; refreshtime, called at the
        // end of this method, replaces them when a stored exam date is still current.
        String kssj=String.format(mContext.getResources().getString(R.string.kaoshisj),getkstime());
        kssjText.setText(kssj);
        djsText.setText(getdjs());

        web.loadUrl("https://notice.example/appview/");
        refreshtime();
    }

    private void persetweb() {
        webSettings.setUseWideViewPort(true);// 将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
    }

    private class Lister implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.kemuxz:
                    selectSubjectDialog();
                    break;
                case R.id.down:
                    Intent intent=new Intent(mContext, Guangw.class);
                    startActivity(intent);
                    break;
                case R.id.share:
                    shareAD();
                    break;
            }
        }
    }

    private void selectSubjectDialog(){
        //AlertDialog
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle("请选择科目");
        //dialog列表内容
        builder.setItems(subject_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor=mContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                // For example, the item "3_Math" stores grader "3" and subject_name "Math", and
                // the label shows "Math".
                String[] list=((String) subject_name[which]).split("_");
                editor.putString("grader",list[0]);
                editor.putString("subject_name",list[1]);
                editor.apply();
                mCur_sub_str.setText(list[1]);
            }
        });
        //创建并显示一个AlertDialog对话框
        builder.create().show();
    }

    private void shareAD(){
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.str_share);
        builder.setMessage(R.string.share_con);
        builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager myClipboard;
                ClipData myClip;
                myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                String text = getResources().getString(R.string.share_con);
                myClip = ClipData.newPlainText("text", text);
                // The toast only appears when the clipboard service was obtained and the text was
                // actually copied.
                if (myClipboard!=null){
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(mContext,"复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();
                }

            }
        });
        // A null listener means the button only dismisses the dialog.
        builder.setNegativeButton("暂不", null);
        builder.show();
    }

    private void timeview(int year,int month,int day,long xttl){
        // xttl is the number of seconds until midnight of the exam day, and the integer division
        // truncates toward zero. For example, 90000 s gives 1 + 1 = 2 days. The clamped value of
        // -86400 gives -1 + 1 = 0, so the exam day itself shows 0.
        int djs=(int)(xttl/3600/24)+1;
        String kssj=String.format(mContext.getResources().getString(R.string.kaoshisj),
                year+"年"+month+"月"+day+"日");
        kssjText.setText(kssj);
        djsText.setText(djs+"");
    }

    public void refreshNotice() {
        // The cache is cleared because LOAD_CACHE_ELSE_NETWORK would otherwise serve the old copy.
        web.clearCache(true);
        web.clearHistory();
        web.loadUrl("https://notice.example/appview/");
    }

    public void refreshtime() {
        SharedPreferences sp= mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
        // The value is expected to look like "year-month-day". If it is missing, the labels keep
        // what initView set.
        String sbn=sp.getString("sbn",null);
        if (sbn==null){
            return;
        }
        String[] sts=sbn.split("-");
        //月份从0开始，需要-1
        int y1,m1,d1;
        y1=Integer.parseInt(sts[0]);//初试
        m1=Integer.parseInt(sts[1]);
        d1=Integer.parseInt(sts[2]);

        //获取当前时间与初试考试时间差.
        Calendar c=Calendar.getInstance();
        // Calendar months start at 0, hence m1-1. Only the hour and minute are reset, so seconds
        // and milliseconds keep their values from getInstance.
        c.set(y1,m1-1,d1,0,0);
        long tbsj= c.getTimeInMillis()-new Date().getTime();
        long xttl=tbsj/1000;
        // An exam counts as current until one full day has passed its midnight start. A later exam
        // date stored in "sbn" wins, and only a past one falls through to "xbn".
        if (xttl>=-86400){
            if (xttl<0){
                // Anything during the exam day is rounded down to exactly one day past, so
                // timeview shows 0.
                xttl=-86400;
            }
            timeview(y1,m1,d1,xttl);
            return;
        }

        //预考
        String ybn=sp.getString("xbn",null);
        // If neither date is current, the method returns without touching the labels.
        if (ybn==null){
            return;
        }
        String[] sts1=ybn.split("-");
        int y2,m2,d2;
        y2=Integer.parseInt(sts1[0]);//预考
        m2=Integer.parseInt(sts1[1]);
        d2=Integer.parseInt(sts1[2]);
        //获取当前时间与预考考试时间差
        c.set(y2,m2-1,d2,0,0);
        tbsj= c.getTimeInMillis()-new Date().getTime();
        xttl=tbsj/1000;
        if (xttl>=-86400){
            if (xttl<0){
                xttl=-86400;
            }
            timeview(y2,m2,d2,xttl);
            return;
        }
    }

    private String getdjs() {

        return "--";
    }

    private String getkstime() {

        return "未知";
    }
}
