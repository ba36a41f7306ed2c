/*
 * Android service that, once created, asks a remote endpoint whether an update file is available,
 * downloads it into a private cache directory and applies it line by line through
 * DbService.tikupd. onCreate must call initThread before starting networkTask, because initThread
 * builds both Runnables and the Handler. Network work runs on plain threads, and each thread posts
 * a Message to MyHandler, which runs sqlchuli for what 0 and updata for what 1 on the main thread.
 * The name of the last fully applied file is stored under "sqlno" in the "config" preferences and
 * is sent with the next check.
 */
package com.prirabex.subx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;

public class KbService extends Service {
    /**
     * Read from preferences in initThread, defaulting to "000", and sent with the check; updata
     * stores newly applied file names under the same key.
     */
    private String sqlno;//本地数据库最后版本号
    /**
     * filename and uri are set together by sqlchuli just before getsqlTask starts, then read by
     * that thread and later by updata.
     */
    private String filename = null;
    private String uri = null;
    private String ver;//app当前版本
    private DbService dbser;
    private Handler mHandler;
    private final String path = "/data/data/com.prirabex.subx.rkst/cache";
    public KbService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs by being started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbser = new DbService();
        initThread();
        new Thread(networkTask).start();//启动

    }

    private void initThread(){
        File file = new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
        //初始化网络联接线程
        mHandler = new MyHandler(this);

        try{
            // If the lookup throws, ver stays null and string concatenation puts the text null
            // into the request.
            ver = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences pref = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        sqlno = pref.getString("sqlno", "000");

        networkTask = new Runnable() {
            @Override
            public void run() {
                String tempurl = "https://updates.example/appview/info.php?" +
                        "action=getsql&version=" +
                        ver + "&sqlno=" +
                        sqlno;
                // getq returns null on any connection failure; that null is still posted, and
                // sqlchuli ignores it.
                String str = getq(tempurl);
                Message m = Message.obtain();
                m.what = 0;
                m.obj = str;
                mHandler.sendMessage(m);
            }
        };

        getsqlTask = new Runnable(){
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = new URL(uri).openStream();
                    // The name was already checked by isInCacheDir, so the file lands inside the
                    // cache directory.
                    fos = new FileOutputStream(new File(path + "/" + filename));
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    // A download that fails is not applied.
                    e.printStackTrace();
                    // The finally block still closes the streams before this return, and no what 1
                    // message is sent.
                    return;
                } finally {
                    try {
                        is.close();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message m = Message.obtain();
                m.what = 1;
                // The what 1 branch never reads obj; only what selects updata.
                m.obj = 2;
                mHandler.sendMessage(m);
            }
        };
    }

    private String getq(final String urlpath) {
        if (urlpath == null) return null;
        URL url = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            url = new URL(urlpath);
            is = url.openConnection().getInputStream();
        } catch (Exception ex) {
            return null;
        }
        br = new BufferedReader(new InputStreamReader(is));
        String temp;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Each line is re-joined with a newline and the final trim drops the last one, so a
            // one-line reply comes back without line ends.
            while ((temp = br.readLine()) != null) {
                stringBuilder.append(temp);
                stringBuilder.append("\n");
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
        return stringBuilder.toString().trim();
    }

    static class MyHandler extends Handler {
        WeakReference<KbService> mService ;
        MyHandler(KbService service){
            mService = new WeakReference<KbService>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            KbService service = mService.get();
            switch (msg.what){
                case 0:
                    service.sqlchuli((String)msg.obj);//处理服务器返回的更新信息
                    break;
                case 1:
                    service.updata();
                    break;
            }
        }
    }

    /**
     * Both are null until initThread assigns them.
     */
    private Runnable getsqlTask,networkTask;

    private void sqlchuli(String str){
        if (str==null || str.equals("none")) return;
        String s[] = str.split("___");
        if (s.length != 2) return;
        if (!isInCacheDir(s[0])) return;
        filename = s[0];
        uri = s[1];
        new Thread(getsqlTask).start();
    }

    private boolean isInCacheDir(String name) {
        try {
            File base = new File(path).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Both paths are canonical, so ".." and symlinks are resolved first: "sub/a.txt"
            // passes, while "../x" resolves beside the cache directory and fails. Requiring a
            // separator after base also rejects a name that resolves to the directory itself.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void updata(){
        // r starts at 1 and drops to 0 on any non-zero tikupd result or exception; e.g. results 0,
        // 1, 0 for three lines leave r at 0, though lines after the failing one are still applied.
        int r = 1;
        File file = new File(path+"/"+filename);
        if (!file.exists()) return ;

        InputStream instream = null;
        try {
            instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = null;
            while ((line = buffreader.readLine()) != null) {
                if (dbser.tikupd(line)!=0) r = 0;
            }
        }catch (Exception e) {
            r = 0;
            e.printStackTrace();
        } finally {
            try {
                if (instream != null) instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The downloaded file is removed whether or not every line succeeded.
        if (file.exists()) file.delete();

        // Only a fully successful pass records filename as the new sqlno, so after a failed pass
        // the old value goes with the next check.
        if (r != 0){
            SharedPreferences.Editor editor = getSharedPreferences("config",Context.MODE_PRIVATE).edit();
            editor.putString("sqlno",filename);
            editor.apply();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the base class's return value, so restart behaviour after the process is killed is
        // the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
