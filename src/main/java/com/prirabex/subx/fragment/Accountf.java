/*
 * An account-screen fragment that shows the practised count, wrong count and correct rate for the
 * current subject's xuanze questions, plus the installed version name, and opens help pages.
 * onCreateView creates the DbService and inflates the layout. onViewCreated then binds the views,
 * attaches one shared click listener and fills in the stats, so initView depends on both having
 * run. Each link click starts Browser with a title and a url in the extras, or starts the About
 * activity.
 */
package com.prirabex.subx.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirabex.subx.rkst.About;
import com.prirabex.subx.rkst.Browser;
import com.prirabex.subx.rkst.MainActivity;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.service.DbService;

import java.text.DecimalFormat;

/**
 * 我的界面
 */
public class Accountf extends Fragment {

	private TextView yizuoT;
	private TextView zuocT;
	private TextView ratioT;
	private DbService dbService;// 做题记录数据库
	private Context mContext;
	private View accView;
	private MYlister mLister = new MYlister();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dbService = new DbService();
		// 引入布局
		accView = inflater.inflate(R.layout.accountf, container, false);
		mContext = accView.getContext();
		return accView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		yizuoT = accView.findViewById(R.id.yizou);
		zuocT = accView.findViewById(R.id.zuoc);
		ratioT = accView.findViewById(R.id.ratio);
		accView.findViewById(R.id.checkver)
				.setOnClickListener(mLister);
		accView.findViewById(R.id.chafen)
				.setOnClickListener(mLister);
		accView.findViewById(R.id.zscx)
				.setOnClickListener(mLister);
		accView.findViewById(R.id.yonghxy)
				.setOnClickListener(mLister);
		accView.findViewById(R.id.yinsxy)
				.setOnClickListener(mLister);
		accView.findViewById(R.id.about).setOnClickListener(mLister);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		DecimalFormat df = new DecimalFormat("#.0");
		int right = 0;
		int zuoc = 0;

		// The subject name is read from the "config" preferences, with the string "null" as its
		// default. The counts are then queried with a null second argument and the type xuanze.
		String sbjmane=mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("subject_name", "null");
		if(sbjmane!=null){
			zuoc=dbService.getErrorCount(sbjmane, null, "xuanze");
			right=dbService.getRightCount(sbjmane, null, "xuanze");
		}
		// The practised count is right answers plus wrong answers.
		int yz=right+zuoc;
		yizuoT.setText(yz + "");
		zuocT.setText(zuoc + "");
		// The rate is right / total * 100 with one decimal: 7 right of 9 done gives 77.77…, shown
		// as 77.8%. The zero check avoids a division by zero when nothing has been answered yet.
		if(yz!=0){
			ratioT.setText(df.format((double) right / (double) yz * 100.0) + "%");
		}else{
			ratioT.setText("0%");
		}

		TextView curverT = accView.findViewById(R.id.curver);
		String curver = "";
		// If the package lookup throws, curver stays empty and the version text is still formatted
		// with it.
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			curver = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The currversion resource is used as a format string, with the version name as its
		// argument.
		curverT.setText(String.format(mContext.getResources().getString(
				R.string.currversion), curver));
	}

	// 检查更新
	private void checkout() {
		// Delegates the update check to a static method on MainActivity.
		MainActivity.apkgengxin();
	}
	private void chafen(){
		// Each help page opens Browser with two string extras, title and url. The same pattern
		// repeats in the next three methods.
		Intent mIntent = new Intent(mContext, Browser.class);
		Bundle extras = new Bundle();
		extras.putString("title", "软考查分");
		extras.putString("url", "https://site.example/appview/chafen.php");
		mIntent.putExtras(extras);
		startActivity(mIntent);
	}
	//证书查询
	private void zschax(){
		Intent mIntent = new Intent(mContext, Browser.class);
		Bundle extras = new Bundle();
		extras.putString("title", "证书查询");
		extras.putString("url", "https://site.example/appview/zscx.php");
		mIntent.putExtras(extras);
		startActivity(mIntent);
	}

	private void yonghuxy() {
		Intent mIntent = new Intent(mContext, Browser.class);
		Bundle extras = new Bundle();
		extras.putString("title", "用户协议");
		extras.putString("url", "https://www.site.example/article/yonghuxy1.php");
		mIntent.putExtras(extras);
		startActivity(mIntent);
	}
	private void yinsxy() {
		Intent mIntent = new Intent(mContext, Browser.class);
		Bundle extras = new Bundle();
		extras.putString("title", "隐私协议");
		extras.putString("url", "https://www.site.example/article/yinsxy1.php");
		mIntent.putExtras(extras);
		startActivity(mIntent);
	}
	private void goAbout() {
		Intent intent =new Intent(mContext,About.class);
		startActivity(intent);
	}

	/**
	 * One instance serves all six buttons and dispatches on the clicked view's id. Clicks on any
	 * other id are ignored.
	 */
	class MYlister implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkver:
				checkout();
				break;
			case R.id.chafen:
				chafen();
				break;
			case R.id.zscx:
				zschax();
				break;
			case R.id.yonghxy:
				yonghuxy();
				break;
			case R.id.yinsxy:
				yinsxy();
				break;
			case R.id.about:
				goAbout();
				break;
			}
		}

	}
}
