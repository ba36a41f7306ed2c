/*
 * Hosts the main screen: a bottom navigation bar swaps three fragments that are created once into
 * R.id.content. At creation it shows the agreement dialog until the user accepts it, and it copies
 * the bundled "rkst" asset database into the app's files folder when that file is missing or the
 * app version has changed. It also creates the userdb.db user table and starts KbService.
 * Background runnables fetch text over HTTP and post it to MyHandler on the main thread. Depending
 * on what arrives, the handler stores exam times and notice times in "config" and refreshes Homef,
 * or compares version codes and shows the update dialog.
 */
package com.prirabex.subx.rkst;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.prirabex.subx.fragment.Accountf;
import com.prirabex.subx.fragment.Homef;
import com.prirabex.subx.fragment.Tikuf;
import com.prirabex.subx.service.KbService;
import com.prirabex.subx.utils.DatabaseHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;

public class MainActivity extends AppCompatActivity {
    private Context mContext;
    /**
     * These instances are reused on every tab switch, and mHomef is the same instance that the
     * handler refreshes.
     */
    private Homef mHomef = new Homef();
    private Tikuf mTikuf = new Tikuf();
    private Accountf mAccountf = new Accountf();
    private Runnable networkTask;
    private bnListener listener =new bnListener();
    /**
     * Built when the activity is constructed on the main thread, so handleMessage runs on that
     * thread and may touch views.
     */
    private final Handler handler=new MyHandler(this);
    /**
     * Static so that apkgengxin can start it without an activity. It stays null until initThread
     * has run, and until then apkgengxin does nothing.
     */
    private static Runnable genxin;
    public static String dbstr;

    private static class MyHandler extends Handler {
        /**
         * A weak reference, so that messages still waiting in the queue do not keep a finished
         * activity alive.
         */
        WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }
        public void handleMessage(Message msg) {
            MainActivity activity= mActivity.get();
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Each key is handled on its own. networkTask sends "value" and "noticetime", genxin
            // sends "versions", and a key that getq left null is skipped.
            String value = bundle.getString("value",null);
            String noticetime = bundle.getString("noticetime",null);
            String versions = bundle.getString("versions",null);
            if(value!=null)
                activity.CheckAndSetKSTime(value);
            if(noticetime!=null)
                activity.CheckAndSetNTTime(noticetime);
            if (versions!=null)
                activity.checkandgenxin(versions);
        }
    }

    public static void apkgengxin(){
        // Starts a new thread on each call, so every call makes a fresh request.
        if (genxin!=null)
            new Thread(genxin).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbstr="YOUR_DB_KEY";
        setTheme(R.style.SyTheme);
        setContentView(R.layout.activity_main);
        mContext = this;
        requestPermissions();
        SharedPreferences preferences = this.getSharedPreferences("tishi", Context.MODE_PRIVATE);
        // The dialog shows on every start until "同意" stores tishi_1.
        if(preferences.getString("tishi_1",null)==null){
            xieyitishi();
        }
        initdata();

        BottomNavigationBar bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar
            .addItem(new BottomNavigationItem(R.drawable.ic_home_black_24dp, "主页"))
            .addItem(new BottomNavigationItem(R.drawable.ic_tiku_black_24dp, "题库"))
            .addItem(new BottomNavigationItem(R.drawable.ic_account_box_black_24dp, "我的"))
            .setFirstSelectedPosition(0)
            .initialise();
        bottomNavigationBar.setTabSelectedListener(listener);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // initThread must run before the next line, because networkTask is only assigned there.
        setDefaultFragment();
        initThread();
        new Thread(networkTask).start();
    }

    private void xieyitishi() {
        final SharedPreferences preferences = this.getSharedPreferences("tishi", Context.MODE_PRIVATE);

        new AlertDialog.Builder(this)
                .setTitle("用户协议与隐私协议")
                .setCancelable(false)
                .setMessage("请务必认真阅读，并充分理解“用户协议”和“隐私协议”各条款。您可以在“我的”界面中查看《用户协议》和隐私协议。如果你同意协议的条款请点击“同意”，一旦继续使用本APP我们视为您以同意协议的全部条款。")
                .setPositiveButton("同意",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("tishi_1", "1");
                        editor.apply();
                    }
                })
                .setNegativeButton("暂不使用",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the activity, and tishi_1 stays unset, so the dialog
                        // shows again on the next start.
                        MainActivity.this.finish();
                    }
                })
                .show();
    }

    /**
     * When hasUpdate is true, the button is labelled like the title and opens url with a VIEW
     * intent, and a second button dismisses the dialog. When it is false, a single confirm button
     * only closes the dialog.
     */
    private void genxinAD(final boolean hasUpdate, final String url){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String title = "更新";
        builder.setTitle(title);
        String text = "确认";
        if(hasUpdate) {
            builder.setMessage(R.string.gengxin);
            text=title;
        }
        else
            builder.setMessage(R.string.yijin);

        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (hasUpdate) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if (hasUpdate){
            builder.setNegativeButton("暂不", null);
        }
        // Any failure while showing the dialog is printed and otherwise ignored.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkandgenxin(String versions){
        // A value left at 0 means it could not be read, and then no dialog is shown at all.
        int lastversionCode = 0,mycodeversion=0;

        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            mycodeversion = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The expected reply is "code___url". For example, "42___X" gives 42: an installed code of
        // 41 opens the update dialog with X, while 42 or more shows the no-update message.
        String[] allgx = versions.split("___");
        try {
            lastversionCode=Integer.parseInt(allgx[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (mycodeversion != 0 && lastversionCode !=0)
            if (lastversionCode <= mycodeversion)  {
                genxinAD(false, null);
            } else {
                genxinAD(true, allgx[1]);
            }


    }

    private void initThread() {
        networkTask = new Runnable() {
            @Override
            public void run() {
                // Both requests run one after the other on the worker thread, and either result
                // may be null.
                String vtime = getq("https://quizapp.example/appview/info.php?action=getkstime");
                String notictime = getq("https://quizapp.example/appview/info.php?action=noticetime");

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("value", vtime);
                bundle.putString("noticetime", notictime);
                msg.setData(bundle);
                handler.sendMessage(msg);

            }
        };

        genxin = new Runnable() {
            @Override
            public void run() {
                String versions = getq("https://quizapp.example/appview/info.php?action=lastversioncode");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("versions", versions);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };

    }

    /**
     * Reads the whole reply, joins its lines with "\n" and trims the result. It returns null when
     * the URL is bad or the connection fails, and after a read error it returns whatever was read
     * before it.
     */
    private String getq(String path){
        if(path==null)
            return null;
        URL url = null;
        InputStream is ;
        try {
            url = new URL(path);
            is = url.openConnection().getInputStream();
        } catch (Exception e) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is));
        StringBuilder sb = new StringBuilder();

        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString().trim();


    }
    /**
     * Refreshes the home notice whenever the fetched time differs from the stored "notimes", and
     * stores the fetched time there.
     */
    private void CheckAndSetNTTime(String noticetime){
        SharedPreferences preferences = this
                .getSharedPreferences("config", Context.MODE_PRIVATE);
        String not=preferences.getString("notimes", null);
        // When no notice time is stored yet, the notice is refreshed as well.
        if (not==null||!not.equals(noticetime)) {
            preferences.edit().putString("notimes", noticetime).apply();
            mHomef.refreshNotice();
        }

    }
    private void CheckAndSetKSTime(String vtime){
        // A reply containing "html" is ignored and leaves the stored times as they are.
        if(vtime.contains("html"))
            return;
        SharedPreferences preferences = this
                .getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String ks=preferences.getString("kstimes", null);
        // The same reply as last time returns early, so Homef is not refreshed for nothing.
        if (ks!=null&&ks.equals(vtime)){
                return;

        }else {
            // The reply must split into exactly two parts, so "X;Y" stores X as sbn and Y as xbn.
            // Because split drops trailing empty strings, "X;" gives one part and is ignored.
            String[] ttt=vtime.split(";");
            if(ttt.length!=2)
                return;
            String sbn = ttt[0];
            String xbn = ttt[1];
            // "kstimes" is stored only after the format check, so a bad reply is fetched and
            // checked again next time.
            editor.putString("kstimes",vtime);
            editor.putString("sbn", sbn);
            editor.putString("xbn", xbn);
            editor.apply();
            mHomef.refreshtime();
        }
    }

    private void setDefaultFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content, mHomef);
        transaction.commit();
    }

    private void initdata() {
        String packageName = mContext.getPackageName();
        String strsavadir = "/data/data/" + packageName + "/files";
        String strFileName = strsavadir + "/rkst.db";
        File save = new File(strFileName);
        Boolean shouldcopy = false;
        String versionName = null;
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(
                    packageName, 0);
            versionName = info.versionName;

        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
            versionName = "";
        }
        SharedPreferences preferences = this
                .getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Copies when the file is missing, or when the stored "version" differs from the current
        // versionName. The default "null" makes a missing entry count as different, and a failed
        // package lookup gives "", which also forces the copy.
        if(!save.exists()){
            editor.putString("version", versionName);
            editor.apply();
            shouldcopy=true;
        }else{
            if(!preferences.getString("version","null").equals(versionName)) {
                // The old database is deleted before the new one is written over it.
                save.delete();
                editor.putString("version", versionName);
                editor.apply();
                shouldcopy=true;
            }
        }
        if(shouldcopy){
            try {

                File f = new File(strsavadir);
                if (!f.exists()) {

                    f.mkdirs();

                }
                if (!save.exists()) {
                    save.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(save);
                InputStream is = mContext.getAssets().open("rkst");
                // Copies in 1024-byte chunks and writes only the hasRead bytes of each read, so
                // the last, partial chunk is not padded.
                byte[] buff = new byte[1024];
                int hasRead = 0;
                while ((hasRead = is.read(buff)) != -1) {
                    fos.write(buff, 0, hasRead);
                }
                is.close();
                fos.close();
            } catch (IOException e) {
                // Not copied: the version is forgotten so the next start copies again.
                editor.remove("version").apply();
                e.printStackTrace();
            }
            // A default subject and grade are set only during a copy, and only when no subject is
            // stored yet.
            String name = preferences.getString("subject_name", null);
            if (name == null) {
                editor.putString("subject_name", "信息系统项目管理师");
                editor.putString("grader", "高级");
                editor.commit();
            }
        }
        // Created only when the file is missing. The key (subject_name, time, question_no, type)
        // allows one row per question, and state, knowledge_state and favorite start at '0'.
        File file = new File("/data/data/" + mContext.getPackageName() + "/databases/userdb.db");
        if(!file.exists()){
            DatabaseHelper dbHelper = new DatabaseHelper(mContext, "userdb.db", null, 1);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("CREATE TABLE IF NOT EXISTS `user` (" +
                    "subject_name VARCHAR(200)," +
                    "time VARCHAR(200)," +
                    "question_no INTEGER NOT NULL," +
                    "type VARCHAR(100) NOT NULL," +
                    "user_answer TEXT(100)," +
                    "knowledge VARCHAR(200) ," +
                    "knowledge_answer TEXT(100)," +
                    "state TEXT(100) DEFAULT '0'," +
                    "knowledge_state TEXT(100) DEFAULT '0'," +
                    "favorite TEXT(100) DEFAULT '0'," +
                    "PRIMARY KEY (subject_name,time,question_no,type))");
            db.close();
        }

        Intent intent=new Intent(this, KbService.class);
        try{
            // Any exception from starting the service is swallowed, and startup goes on.
            startService(intent);
        }catch (Exception ignore){}

    }

    /**
     * Returns a new array one longer with str added at the end, so ["a"] with "b" gives ["a",
     * "b"].
     */
    private static  String[] insert(String[] arr, String str) {
        int size = arr.length;
        String[] tmp = new String[size + 1];
        System.arraycopy(arr, 0, tmp, 0, size);
        tmp[size] = str;
        return tmp;
    }

    private void requestPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, };

        String[] mPermissionList = null;

        for (int i = 0; i < permissions.length; i++) {
            // Gathers only the permissions not yet granted, and the request with code 10001 is
            // made only if at least one was gathered.
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                if (mPermissionList == null)
                    mPermissionList = new String[] { permissions[i] };
                else
                    mPermissionList = insert(mPermissionList, permissions[i]);
            }
        }

        if (mPermissionList != null && mPermissionList.length > 0)
            ActivityCompat.requestPermissions(this, mPermissionList, 10001);
    }

    private class bnListener implements BottomNavigationBar.OnTabSelectedListener{

        @Override
        public void onTabSelected(int position) {
            //开启一个事务
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The positions follow the order in which the items were added in onCreate: 0, 1, 2.
            // Any other position commits an empty transaction.
            if (position == 0) {
                ft.replace(R.id.content, mHomef);
            }else if (position == 1) {
                ft.replace(R.id.content, mTikuf);
            }else if (position == 2) {
                ft.replace(R.id.content, mAccountf);
            }

            ft.commit();
        }

        @Override
        public void onTabUnselected(int position) {

        }

        @Override
        public void onTabReselected(int position) {

        }
    }

    public static CharSequence[] getAllsubject_name(){
        // Each entry joins a grade and a subject name with an underscore, and it uses the same
        // pair of values that initdata stores as the default.
        String allsubject[]={
                "高级_信息系统项目管理师",
                "高级_系统分析师",
                "高级_系统架构设计师",
                "高级_网络规划设计师",
                "高级_系统规划与管理师",

                "中级_系统集成项目管理工程师",
                "中级_软件设计师",
                "中级_网络工程师",
                "中级_信息系统监理师",
                "中级_信息系统管理工程师",
                "中级_数据库系统工程师",
                "中级_多媒体应用设计师",
                "中级_软件评测师",
                "中级_嵌入式系统设计师",
                "中级_电子商务设计师",
                "中级_信息安全工程师",

                "初级_程序员",
                "初级_网络管理员",
                "初级_信息处理技术员"
        };
        return allsubject;
    }
}
