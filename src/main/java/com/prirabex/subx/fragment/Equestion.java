/*
 * A fragment that shows one question. The caller hands it a Question through setQueston, and
 * initView fills in the stem, the four options, the reference answer and the analysis. Type xuanze
 * gets radio options; other types get a button that reveals the analysis. Text containing img is
 * first shown without images, then parsed again on a worker thread with MyImageGetter and
 * MyTagHandler and posted to MyHandler, which drops results tagged with an older setCount.
 * Checking an option grades it against rightAnswer and writes the state to Exam.mData and the
 * database.
 */
package com.prirabex.subx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirabex.subx.domain.Question;
import com.prirabex.subx.rkst.Exam;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.service.DbService;
import com.prirabex.subx.utils.MyImageGetter;
import com.prirabex.subx.utils.MyTagHandler;

import java.lang.ref.WeakReference;

/**
 * 显示试题内容
 */
public class Equestion extends Fragment {
	private Question ques;
	private int ques_no;
	private String time;
	private String type;
	private View ques1View = null;
	private Context mContext;
	private Button see;
	private RadioGroup radioGroup;// 选项组
	private RadioButton radioA;// 选项A
	private RadioButton radioB;// 选项B
	private RadioButton radioC;// 选项C
	private RadioButton radioD;// 选项D
	private int favorite;
	private String rightAnswer;// 正确答案
	private Handler mHandler;
	// Counts setQueston calls, so a parse started for an earlier question is dropped.
	private int setCount;
	private TextView tvQuestion;
	private TextView tvRightAnswer;// 参考答案
	private TextView tvAnalysis;// 答案分析
	private LinearLayout llAnalysis;
	private Button ibStart;
	private String sbjmane;//课程名称
	// 如果已经初始化了相关信息，改值为true
	private Boolean ready = false;
	
	private EditText errText;//错误内容编辑框
	private Button coERRbt;//错误内容确定按钮
	private RelativeLayout RLcomerr;//评论容器
	private Button err_co_BT;
	private Button cancelBT;//cancel按钮
	private Button chz_BT;// 重置
	
	public Equestion() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and initialised only on the first call. Later calls return the same
		// view, whose contents setQueston refreshes in place.
		if (ques1View == null) {
			// 引入布局
			mContext = this.getContext();
			ques1View = inflater.inflate(R.layout.ques1, container, false);
			// Read once, when the view is first built. It is the subject key passed to DbService
			// whenever an answer is saved.
			sbjmane=mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("subject_name", "课程名称");
			initView();
		}
		return ques1View;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setRetainInstance keeps this instance, and with it ques, setCount and the view fields,
		// across activity recreation. The handler is created once per instance here.
		setRetainInstance(true);
		mHandler = new MyHandler(this);
	}

	/**
	 * 初始化视图界面
	 * 
	 */
	private void initView() {
		// setQueston must be called before this, because ques and type are dereferenced without
		// checks.
		// 设置监听事件
		MyOnClickListener listener = new MyOnClickListener();
		see = ques1View.findViewById(R.id.see);
		see.setOnClickListener(listener);// 查看解析
		llAnalysis = ques1View.findViewById(R.id.ll_analysis);
		radioGroup = ques1View.findViewById(R.id.radioGroup);
		radioGroup.check(-1); // 无按钮选中
		radioA = ques1View.findViewById(R.id.radioA);// 选项A
		radioB = ques1View.findViewById(R.id.radioB);// 选项B
		radioC = ques1View.findViewById(R.id.radioC);// 选项C
		radioD = ques1View.findViewById(R.id.radioD);// 选项D
		ibStart = ques1View.findViewById(R.id.ib_start);
		
		errText = ques1View.findViewById(R.id.err_str);
		coERRbt = ques1View.findViewById(R.id.commit);
		cancelBT= ques1View.findViewById(R.id.cancel);
		RLcomerr = ques1View.findViewById(R.id.rl_err);
		coERRbt.setOnClickListener(listener);
		cancelBT.setOnClickListener(listener);
		
		err_co_BT = ques1View.findViewById(R.id.baoc);
		err_co_BT.setOnClickListener(listener);
		chz_BT = ques1View.findViewById(R.id.chongz);
		chz_BT.setOnClickListener(listener);

		// 问题详情
		tvQuestion = ques1View.findViewById(R.id.tv_question);
		tvQuestion.setMovementMethod(LinkMovementMethod.getInstance());
		tvRightAnswer = ques1View
				.findViewById(R.id.tv_right_answer);
		tvAnalysis = ques1View.findViewById(R.id.tv_analysis);
		tvAnalysis.setMovementMethod(LinkMovementMethod.getInstance());

		ibStart.setOnClickListener(listener);
		// The options are re-enabled on every initView, so a new question starts answerable even
		// if the previous one locked them.
		enableRadioGroup(radioGroup);
		// The listener is replaced on each initView. Any change of the checked option calls
		// update, which grades only once ready is true.
		radioGroup.setOnCheckedChangeListener(new RGChangeListener());
		
		llAnalysis.setVisibility(View.GONE);
		// Only type xuanze shows the options and the reference answer. Every other type hides them
		// and shows the see button, which reveals the analysis.
		if (type.equals("xuanze")) {
			see.setVisibility(View.GONE);
			radioGroup.setVisibility(View.VISIBLE);
			tvRightAnswer.setVisibility(View.VISIBLE);
		}else{
			radioGroup.setVisibility(View.GONE);
			tvRightAnswer.setVisibility(View.GONE);
			see.setVisibility(View.VISIBLE);
		}
		// The first argument is the code MyHandler switches on: 1 to 4 are options A to D, 5 is
		// the analysis and 6 is the stem.
		updateTextView(6, tvQuestion, "第" + ques.getQuestion_no() + "题："
				+ ques.getQuestion());
		updateTextView(1, radioA, ques.getAnswerA());
		updateTextView(2, radioB, ques.getAnswerB());
		updateTextView(3, radioC, ques.getAnswerC());
		updateTextView(4, radioD, ques.getAnswerD());
		String rightanswer = ques.getRightAnswer();
		rightanswer = "参考答案：" + rightanswer;
		tvRightAnswer.setText(rightanswer);
		updateTextView(5, tvAnalysis, ques.getAnalysis());
		ready = true;
	}

	public void updateTextView(final int no, final TextView textView,
			final String str) {
		// With null text or a null view, the view is left unchanged and no background parse
		// starts.
		if (str == null) {
			return;
		}
		if (textView == null) {
			return;
		}
		// The text is shown at once without an image getter, so images appear only after the
		// background parse below posts its result.
		textView.setText(Html.fromHtml(str));
		// 含图片时在后台线程加载，完成后交给 mHandler 更新
		if (str.contains("img")) {
			new Thread(new Runnable() {
				// The message is obtained when the Runnable is built, on the calling thread, and
				// marked with the question it is parsed for.
				Message msg = Message.obtain();
				{
					msg.arg1 = setCount;
				}

				public void run() {
					Html.ImageGetter imgGetter = new MyImageGetter(mContext);
					Html.TagHandler tager = new MyTagHandler(mContext);
					Spanned spanned = Html.fromHtml(str
							, imgGetter, tager);
					// Sending through mHandler moves the Spanned to the thread that created the
					// handler, the one that built this fragment, where the views may be changed.
					msg.what = no;
					msg.obj = spanned;
					mHandler.sendMessage(msg);
				}
			}).start();
		}

	}

	/**
	 * An overload for the option buttons. It has no null checks, so str and textView must be
	 * non-null here. A null parse result is dropped instead of posted.
	 */
	public void updateTextView(final int no, final RadioButton textView,
			final String str) {
		textView.setText(Html.fromHtml(str));
		if (str.contains("img")) {
			new Thread(new Runnable() {
				Message msg = Message.obtain();
				{
					msg.arg1 = setCount;
				}

				public void run() {
					Html.ImageGetter imgGetter = new MyImageGetter(mContext);
					Html.TagHandler tager = new MyTagHandler(mContext);
					Spanned spanned = Html.fromHtml(str
							, imgGetter, tager);
					if (spanned == null) {
						return;
					}
					msg.what = no;
					msg.obj = spanned;
					mHandler.sendMessage(msg);
				}
			}).start();
		}

	}

	/**
	 * 设置试题
	 * 
	 * @param ques
	 */
	public void setQueston(Question ques) {
		// ready is cleared first so that clearCheck below, which fires the change listener, makes
		// update return without grading. initView sets ready back to true at its end.
		ready = false;
		setCount++;
		this.ques = ques;
		this.ques_no = this.ques.getQuestion_no();
		this.time = this.ques.getTime();
		this.type = this.ques.getType();
		this.rightAnswer = this.ques.getRightAnswer();
		this.favorite=Integer.parseInt(this.ques.getFavorite());
		// Before the view exists, only the fields are stored, and onCreateView's initView uses
		// them later. Once the view exists, the selection is cleared and the view is refilled in
		// place.
		if (ques1View != null) {
			// 清除选中按钮
			radioGroup.clearCheck();
			// 重新初始化视图
			initView();
		}
	}

	/**
	 * 禁用radioGroup
	 * 
	 * @param group
	 */
	private void disableRadioGroup(RadioGroup group) {
		// Locking marks every child as neither clickable nor focusable, which keeps the graded
		// choice from changing. The group's checked id is left as it is.
		for (int i = 0; i < group.getChildCount(); i++) {
			group.getChildAt(i).setClickable(false);
			group.getChildAt(i).setFocusable(false);
		}
	}

	private void enableRadioGroup(RadioGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			group.getChildAt(i).setClickable(true);
			group.getChildAt(i).setFocusable(true);
		}
	}

	/**
	 * Static, holding only a weak reference, so queued messages do not keep the fragment alive.
	 * handleMessage reads setCount and the view fields of the fragment it refers to.
	 */
	static class MyHandler extends Handler {
		WeakReference<Equestion> mFragment;

		MyHandler(Equestion fragment) {
			mFragment = new WeakReference<Equestion>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the Spanned built on the worker thread is applied to the
			// views here, unless another question was set since.
			Equestion theFragment = mFragment.get();
			if (msg.arg1 != theFragment.setCount) return;
			Spanned str = (Spanned) msg.obj;
			switch (msg.what) {
			case 1:
				theFragment.radioA.setText(str);
				break;
			case 2:
				theFragment.radioB.setText(str);
				break;
			case 3:
				theFragment.radioC.setText(str);
				break;
			case 4:
				theFragment.radioD.setText(str);
				break;
			case 5:
				theFragment.tvAnalysis.setText(str);
				break;
			case 6:
				theFragment.tvQuestion.setText(str);
				break;
			}
		}
	}

	/**
	 * Any change of the checked option calls update, including the one fired by clearCheck.
	 */
	class RGChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			update();
		}
	}
	
	/**
	 * Shows or hides the error-report container rl_err.
	 */
	private void setbcrl(boolean b){
		if(b){
			RLcomerr.setVisibility(View.VISIBLE);
		}else{
			RLcomerr.setVisibility(View.GONE);
		}
		
	}
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// ib_start, baoc and chongz do nothing here. commit and cancel both end by hiding the
			// report container.
			switch (v.getId()) {
			case R.id.ib_start:
				break;
			case R.id.baoc:
			case R.id.chongz:
				break;
			case R.id.commit://评论内容，提交
				commiterr();
				break;
			case R.id.cancel://取消评论
				setbcrl(false);
				break;
			case R.id.see:// 查看解析
				llAnalysis.setVisibility(View.VISIBLE);
				see.setVisibility(View.GONE);
			// see falls through: it, and any other click, goes to update.
			default:
				update();
				break;
			}
		}
		//评论内容的提交
		private void commiterr(){
			setbcrl(false);
		}

	}

	/**
	 * Grades only after initView has finished for the current question. checkAnswer locks the
	 * options and the next call unlocks them again, so the user can still change the choice and be
	 * graded once more.
	 */
	private void update() {

		if (!this.ready)
			return;

		checkAnswer();
		enableRadioGroup(radioGroup);

	}
	
	/**
	 * Records the state in Exam.mData under the question number. It then saves the user answer and
	 * state through a new DbService, keyed by subject, time, type and question number.
	 */
	public void updataAnswerAndState(String user_answer,String state){
		Exam.mData.put(ques_no, state);
		new DbService().updataAnswerAndState(sbjmane, time, type, ques_no, user_answer, state);
	} 	
	
	// 检查答案对错
	public void checkAnswer() {
		// With no reference answer, either empty or the text "null", nothing is graded or locked
		// here.
		if (TextUtils.isEmpty(rightAnswer) || rightAnswer.equals("null")) {
			return;
		}
		disableRadioGroup(radioGroup);
		// A choice counts as right when rightAnswer contains its letter. With "AC", choosing C
		// saves C with state 1 and choosing B saves B with state 2. When no option is checked (id
		// -1), no case matches and nothing is saved.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.radioA:
			if (rightAnswer.contains("A")) {
				updataAnswerAndState("A", "1");
			}else{
				updataAnswerAndState("A", "2");
			}
			break;
		case R.id.radioB:
			see.setVisibility(View.GONE);
			if (rightAnswer.contains("B")) {
				updataAnswerAndState("B", "1");
			}else{
				updataAnswerAndState("B", "2");
			}
			break;
		case R.id.radioC:
			if (rightAnswer.contains("C")) {
				updataAnswerAndState("C", "1");
			}else{
				updataAnswerAndState("C", "2");
			}
			break;
		case R.id.radioD:
			if (rightAnswer.contains("D")) {
				updataAnswerAndState("D", "1");
			}else{
				updataAnswerAndState("D", "2");
			}
			break;
		}
	}

}
