/*
 * Shows one question with its options, reference answer and analysis, records the user's answer,
 * and handles favoriting, redoing and the error-report panel. setQueston supplies the question and
 * must be called before the view is first created, because initView reads the question and its
 * type. After that it can be called again at any time to refill the retained view. Answer type
 * "xuanze" uses the radio group and is graded against the reference answer; any other type uses
 * the "see" button to reveal the analysis. HTML that contains images is parsed again on background
 * threads, and the result comes back through MyHandler. Each result is tagged with setCount so
 * that text parsed for an older question is never shown. Answers, states and favorites are stored
 * through DbService, which is called with knowledge-specific methods when mode is "train" or
 * "trainerr".
 */
package com.prirabex.subx.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirabex.subx.domain.Question;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.service.DbService;
import com.prirabex.subx.utils.MyImageGetter;
import com.prirabex.subx.utils.MyTagHandler;

import java.lang.ref.WeakReference;

public class Question1 extends Fragment {
    private Context mContext;
    private View ques1View=null;
    private TextView tvQuestion;
    private RadioGroup radioGroup;
    private RadioButton radioA;
    private RadioButton radioB;
    private RadioButton radioC;
    private RadioButton radioD;
    private TextView tvRightAnswer;
    private ImageView ivImage;
    private TextView tvAnalysis;
    private LinearLayout llAnalysis;
    private Question ques;
    private Button ibStart;
    private EditText errText;
    private Button coERRbt;
    private RelativeLayout RLcomerr;
    private Button see;
    private Button cancelBT;
    private Button err_co_BT;
    private Button chz_BT;

    /**
     * 0 means not favorited, and any other value is shown as favorited.
     */
    private int favorite;
    private String type;
    private String rightAnswer;
    private int ques_no;

    private String sbjmane;
    private String time;
    private String mode;
    private Handler mHandler;
    // Counts setQueston calls, so a parse started for an earlier question is dropped.
    private int setCount;
    /**
     * Blocks update while the code itself changes the radio selection in setQueston and initView,
     * so restoring a saved answer does not record it again.
     */
    private Boolean ready=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once. Because the instance is retained, later calls return
        // the same view tree with its state.
        if (ques1View==null){
            mContext=getContext();
            ques1View=inflater.inflate(R.layout.ques1, container,false);
            SharedPreferences sp=mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
            sbjmane=sp.getString("subject_name","课程名称");
            mode=sp.getString("mode",null);
            initView();
        }

        return ques1View;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The handler is created here on the main thread, so its messages are handled there and it
        // is safe to touch views in them.
        mHandler=new MyHandler(this);
    }

    private void initView() {
        MyOnClickListener listener=new MyOnClickListener();
        see=ques1View.findViewById(R.id.see);
        see.setOnClickListener(listener);

        llAnalysis = ques1View.findViewById(R.id.ll_analysis);
        ivImage = ques1View.findViewById(R.id.iv_image);
        radioGroup = ques1View.findViewById(R.id.radioGroup);
        radioGroup.check(-1);
        radioA =ques1View.findViewById(R.id.radioA);
        radioB = ques1View.findViewById(R.id.radioB);
        radioC = ques1View.findViewById(R.id.radioC);
        radioD=ques1View.findViewById(R.id.radioD);
        ibStart=ques1View.findViewById(R.id.ib_start);

        errText=ques1View.findViewById(R.id.err_str);
        coERRbt=ques1View.findViewById(R.id.commit);
        cancelBT=ques1View.findViewById(R.id.cancel);
        RLcomerr=ques1View.findViewById(R.id.rl_err);
        coERRbt.setOnClickListener(listener);
        cancelBT.setOnClickListener(listener);
        err_co_BT=ques1View.findViewById(R.id.baoc);
        err_co_BT.setOnClickListener(listener);
        chz_BT=ques1View.findViewById(R.id.chongz);
        chz_BT.setOnClickListener(listener);

        tvQuestion=ques1View.findViewById(R.id.tv_question);
        tvQuestion.setMovementMethod(LinkMovementMethod.getInstance());

        tvRightAnswer = ques1View.findViewById(R.id.tv_right_answer);
        tvAnalysis = ques1View.findViewById(R.id.tv_analysis);
        tvAnalysis.setMovementMethod(LinkMovementMethod.getInstance());
        ibStart.setOnClickListener(listener);
        // A previous question may have left the group locked, so it is unlocked before the saved
        // state is applied.
        enableRadioGroup(radioGroup);
        radioGroup.setOnCheckedChangeListener(new RGChangeListener());
        llAnalysis.setVisibility(View.GONE);
        if (type.equals("xuanze")){
            see.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
            tvRightAnswer.setVisibility(View.VISIBLE);
        }else {
            radioGroup.setVisibility(View.GONE);
            tvRightAnswer.setVisibility(View.GONE);
            see.setVisibility(View.VISIBLE);
        }

        // The first argument is a message code that MyHandler maps back to a view: 1 to 4 are
        // options A to D, 5 is the analysis and 6 is the question.
        updateTextView(6,tvQuestion, "第" + ques.getQuestion_no() + "题：" + ques.getQuestion());
        updateTextView(1,radioA, ques.getAnswerA());
        updateTextView(2,radioB, ques.getAnswerB());
        updateTextView(3,radioC, ques.getAnswerC());
        updateTextView(4,radioD, ques.getAnswerD());
        String rightAn="参考答案："+ques.getRightAnswer();
        tvRightAnswer.setText(rightAn);
        updateTextView(5,tvAnalysis, ques.getAnalysis());
        showFavorite(favorite);
        // This runs while ready is still false, so the selectAnswer call inside it fires the
        // change listener without grading.
        showQues();
        ready=true;
    }

//    直接使用Html.fromHtml代替网络获取图片，但是因为很多题目中存在图片，所以需要去解析。
//    首先使用html.fromHtml将document转换为spannable字符串,在线程中使用Html.fromHtml加载字符串去取得有图片处理过的spannableString。
//    然后使用textView.setText()设置字符串至TextView控件中。
//    异步需要使用Handler消息处理机制。
    public void updateTextView(int no, TextView textView, final String html){
        if (html == null) {
            return ;
        }
        if (textView==null){
            return ;
        }
        // The text is shown at once without images. The background parse below only replaces it if
        // the HTML mentions "img".
        textView.setText(Html.fromHtml(html));
//        如果html文档处理出来的效果不将图片显示，而是直接吧URL文字显示，这里就一加载是否含有img来进行异步处理并显示。
        if (html.contains("img")){
            new Thread(new Runnable() {
                private Message msg;
                {
                    // Obtained when the Runnable is built, on the calling thread. Each thread
                    // sends its own message once, marked with the question it was parsed for.
                    msg= Message.obtain();
                    // setCount is read at the time updateTextView is called. If setQueston runs
                    // before the parse finishes, the counts differ and MyHandler drops the
                    // message.
                    msg.arg1=setCount;

                }
                @Override
                public void run() {
                    // The image getter runs on this worker thread, so slow image loading does not
                    // block the UI thread.
                    Spanned spanned = Html.fromHtml(html, new MyImageGetter(mContext),new MyTagHandler(mContext));
                    msg.what=no;
                    msg.obj=spanned;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    //1. 由于Handler作为内部类，如果这个Handler的实例和Activity的实例生命周期一致，就会导致Activity引用泄漏，所以最好采用静态内部类，并对外部类进行弱引用。
    @SuppressLint("HandlerLeak")
    static class MyHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep the fragment alive. A message
         * arriving after the fragment is collected, or after another question was set, is dropped.
         */
        WeakReference<Question1> mFragment;
        MyHandler(Question1 fragment) {
            mFragment = new WeakReference<Question1>(fragment);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            Question1 theFragment = mFragment.get();
            // The message is dropped if the fragment has already been collected or if a newer
            // question has been set since the parse started.
            if (theFragment == null || msg.arg1 != theFragment.setCount) {
                return;
            }
            Spanned spanned =(Spanned) msg.obj;
            switch (msg.what){
                case 1:
                    theFragment.radioA.setText(spanned);
                    break;
                case 2:
                    theFragment.radioB.setText(spanned);
                    break;
                case 3:
                    theFragment.radioC.setText(spanned);
                    break;
                case 4:
                    theFragment.radioD.setText(spanned);
                    break;
                case 5:
                    theFragment.tvAnalysis.setText(spanned);
                    break;
                case 6:
                    theFragment.tvQuestion.setText(spanned);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * RadioButton is a TextView, so calls that pass radio buttons resolve to this more specific
     * overload. Unlike the other overload it does not check html for null, so a null option text
     * is not tolerated.
     */
    public void updateTextView(int no, RadioButton radioButton, final String html){
        radioButton.setText(Html.fromHtml(html));
        if (html.contains("img")){
            new Thread(new Runnable() {
                private Message msg;
                {
                    msg= Message.obtain();
                    msg.arg1=setCount;
                }
                @Override
                public void run() {
                    //html内容
                    Spanned spanned = Html.fromHtml(html, new MyImageGetter(mContext),new MyTagHandler(mContext));
                    // A null result sends nothing, and the plain text set above stays.
                    if (spanned==null){
                        return ;
                    }
                    msg.what=no;
                    msg.obj=spanned;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    private void showQues() {
        int ques_state;
        String user_answer;
        // Training modes read their state and answer from the knowledge fields, while other modes
        // read the question fields. Both states are parsed as integers, so they must be numeric
        // strings.
        if (mode.equals("train")||mode.equals("trainerr")){
            ques_state=Integer.parseInt(ques.getKnowledge_state());
            user_answer=ques.getKnowledge_answer();
        }else {
            user_answer = ques.getUser_answer();
            ques_state = Integer.parseInt(ques.getQuestion_state());
        }
        switch (ques_state){
            case 1://正确
            case 2://错误
                llAnalysis.setVisibility(View.VISIBLE);
                see.setVisibility(View.GONE);
                // For non-choice questions only the analysis is revealed, because there is no
                // option to restore.
                if (type.equals("xuanze")) {
                    selectAnswer(user_answer);
                    showRightAndError(ques_state);
                    // The group is locked after the saved choice has been restored, so an answered
                    // question cannot be changed until the user redoes it.
                    disableRadioGroup(radioGroup);
                }
                break;
            case 0://不显示
                llAnalysis.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void showRightAndError(int state) {
        if (state==1){
            ivImage.setBackgroundResource(R.drawable.right);
        }else {
            ivImage.setBackgroundResource(R.drawable.error);
        }
    }

    /**
     * Any value other than a single A, B, C or D leaves nothing checked, including the empty
     * answer stored by a redo.
     */
    private void selectAnswer(String answer) {
        if (answer.equals("A")){
            radioA.setChecked(true);
        }else if (answer.equals("B")){
            radioB.setChecked(true);
        }else if (answer.equals("C")){
            radioC.setChecked(true);
        }else if (answer.equals("D")){
            radioD.setChecked(true);
        }
    }

    public void setQueston(Question ques){
        ready=false;
        // Bumping the count makes any parse still running for the previous question outdated.
        setCount++;
        this.ques=ques;
        this.ques_no=this.ques.getQuestion_no();
        this.time=this.ques.getTime();
        this.type=this.ques.getType();
        this.rightAnswer=this.ques.getRightAnswer();
        // The favorite field must be a numeric string, or parseInt throws.
        this.favorite= Integer.parseInt(this.ques.getFavorite());
        if(ques1View!=null){
            // The selection is cleared while ready is false, so the change listener fires without
            // grading or storing an answer.
            radioGroup.clearCheck();
            initView();
        }
    }
    private void disableRadioGroup(RadioGroup radioGroup) {
        for(int i=0;i<radioGroup.getChildCount();i++){
            radioGroup.getChildAt(i).setClickable(false);
            radioGroup.getChildAt(i).setFocusable(false);
        }
    }

    private void enableRadioGroup(RadioGroup radioGroup) {
        for(int i=0;i<radioGroup.getChildCount();i++){
            radioGroup.getChildAt(i).setClickable(true);
            radioGroup.getChildAt(i).setFocusable(true);
        }
    }

    private void setbcrl (boolean flag){
        if (flag){
            RLcomerr.setVisibility(View.VISIBLE);
        }else {
            RLcomerr.setVisibility(View.GONE);
        }
    }

    private void chongzuo(){
        // The view is ready here, so clearCheck triggers update and checkAnswer, and that locks
        // the group. enableRadioGroup at the end of this method unlocks it again.
        radioGroup.clearCheck();
        // Stores an empty answer with state "0", which showQues treats as not yet answered.
        updataAnswerAndState("","0");
        llAnalysis.setVisibility(View.GONE);
        if (!type.equals("xuanze")) see.setVisibility(View.VISIBLE);
        enableRadioGroup(radioGroup);
    }

    public void updataAnswerAndState(String user_answer,String question_state) {
        if (mode.equals("train")||mode.equals("trainerr")){
            DbService dbService=new DbService();
            dbService.updataKnowledgeAnswerAndState(sbjmane,time,type,ques_no,user_answer,question_state);
        }else {
            DbService dbService=new DbService();
            dbService.updataAnswerAndState(sbjmane,time,type,ques_no,user_answer,question_state);
        }
    }

    private void update() {
        if (!ready){
            return;
        }
        // Choice questions are graded from the current selection. Other types are simply marked as
        // state "1" once the analysis is shown.
        if (type.equals("xuanze")){
            checkAnswer();
        }else {
            llAnalysis.setVisibility(View.VISIBLE);
            see.setVisibility(View.GONE);
            updataAnswerAndState("","1");
        }
    }

    class RGChangeListener implements RadioGroup.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            update();
        }
    }

    private void showFavorite(int favorite) {
        if (favorite==0){
            ibStart.setText("收藏该题");
            ibStart.setTextColor(getResources().getColor(R.color.black));
        }else {
            ibStart.setText("取消收藏");
            ibStart.setTextColor(getResources().getColor(R.color.tomato));
        }
    }

    public void checkAnswer() {
        // A missing answer, or the literal string "null" as stored, shows a toast and returns
        // before the group is locked.
        if (TextUtils.isEmpty(rightAnswer)||rightAnswer.equals("null")){
            Toast.makeText(mContext, "对不起本题暂无答案", Toast.LENGTH_SHORT).show();
            return ;
        }
        // The group is locked before the selection is read. A cleared selection (-1) leaves it
        // locked until the caller unlocks it.
        disableRadioGroup(radioGroup);
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId!=-1){
            switch (checkedRadioButtonId) {
                case R.id.radioA:
                    radioGroup.setClickable(false);
                    llAnalysis.setVisibility(View.VISIBLE);
                    see.setVisibility(View.GONE);
                    // The match uses contains, so a multi-letter answer counts every listed letter
                    // as correct. For example, with "AC", choosing A stores state "1", while
                    // choosing B stores state "2".
                    if (rightAnswer.contains("A")) {
                        updataAnswerAndState("A","1");
                        ivImage.setBackgroundResource(R.drawable.right);
                    } else {
                        updataAnswerAndState("A","2");
                        ivImage.setBackgroundResource(R.drawable.error);
                    }

                    break;
                case R.id.radioB:
                    radioGroup.setClickable(false);
                    llAnalysis.setVisibility(View.VISIBLE);
                    see.setVisibility(View.GONE);
                    if (rightAnswer.contains("B")) {
                        ivImage.setBackgroundResource(R.drawable.right);
                        updataAnswerAndState("B","1");
                    } else {
                        ivImage.setBackgroundResource(R.drawable.error);
                        updataAnswerAndState("B","2");
                    }
                    break;
                case R.id.radioC:
                    radioGroup.setClickable(false);
                    llAnalysis.setVisibility(View.VISIBLE);
                    see.setVisibility(View.GONE);
                    if (rightAnswer.contains("C")) {
                        ivImage.setBackgroundResource(R.drawable.right);
                        updataAnswerAndState("C","1");
                    } else {
                        ivImage.setBackgroundResource(R.drawable.error);
                        updataAnswerAndState("C","2");
                    }
                    break;
                case R.id.radioD:
                    radioGroup.setClickable(false);
                    llAnalysis.setVisibility(View.VISIBLE);
                    see.setVisibility(View.GONE);
                    if (rightAnswer.contains("D")) {
                        ivImage.setBackgroundResource(R.drawable.right);
                        updataAnswerAndState("D","1");
                    } else {
                        ivImage.setBackgroundResource(R.drawable.error);
                        updataAnswerAndState("D","2");
                    }
                    break;
            }
        }
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_start:
                    // Toggles between 0 and 1. Any nonzero value, not just 1, turns into 0.
                    favorite=(favorite==0?1:0);
                    updateFavorite(favorite+"");
                    showFavorite(favorite);
                    break;
                case R.id.commit:
                    commiterr();
                    break;
                case R.id.cancel:
                    setbcrl(false);
                    break;
                case R.id.baoc:
                    setbcrl(true);
                    break;
                case R.id.chongz:
                    chongzuo();
                    break;
                default:
                    // No other view in this fragment registers this listener except the "see"
                    // button, so this branch reveals the analysis.
                    update();
                    break;
            }
        }

        private void commiterr() {
            setbcrl(false);
        }

        private void updateFavorite(String favorite) {
            DbService dbService=new DbService();
            // The question number is passed as a string here, unlike in updataAnswerAndState.
            dbService.updateFavorite(sbjmane,time,type,""+ques_no,favorite);
        }
    }
}
