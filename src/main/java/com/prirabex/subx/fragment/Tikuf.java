/*
 * Builds the question-bank tab and turns a tap on one of its five entries into a stored mode plus
 * a started screen. onCreateView inflates the layout and attaches the one shared listener to each
 * entry. onClick maps the tapped id to a mode string and a target activity and passes both to
 * open. open writes the mode under "mode" in the "config" preferences before it starts the
 * activity. Three entries share Lltestlist and differ only in that stored mode.
 */
package com.prirabex.subx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirabex.subx.rkst.KnowledgeActivity;
import com.prirabex.subx.rkst.KnowledgeErrorActivity;
import com.prirabex.subx.rkst.Lltestlist;
import com.prirabex.subx.rkst.R;

/**
 * 题库界面: each entry stores its "mode" in "config", which every later screen reads.
 */
public class Tikuf extends Fragment {

	private Context mContext;
	private View tikuView;
	/**
	 * One listener serves every entry, and onClick dispatches by view id.
	 */
	private MYlister mLister = new MYlister();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tikuView = inflater.inflate(R.layout.tikuf, container, false);
		mContext = tikuView.getContext();
		// These ids must match the case labels in MYlister.onClick, since the listener only acts
		// on ids it switches on.
		int[] ids = { R.id.llzt, R.id.myfav, R.id.myerr, R.id.train, R.id.trainerr };
		for (int id : ids) {
			tikuView.findViewById(id).setOnClickListener(mLister);
		}
		return tikuView;
	}

	private void open(String mode, Class<?> screen) {
		// apply updates the in-memory preferences at once, so the screen started on the next line
		// already reads the new mode.
		mContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("mode", mode).apply();
		startActivity(new Intent(mContext, screen));
	}

	class MYlister implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llzt:
				open("llzt", Lltestlist.class);
				break;
			case R.id.myfav:
				open("myfav", Lltestlist.class);
				break;
			case R.id.myerr:
				open("myerr", Lltestlist.class);
				break;
			case R.id.train:
				open("train", KnowledgeActivity.class);
				break;
			case R.id.trainerr:
				open("trainerr", KnowledgeErrorActivity.class);
				break;
			}
		}
	}
}
