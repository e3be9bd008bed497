/*
 * Shows the outcome of an answered question: status icon and text, the user's and correct answers
 * as letters or √/x, and, when correct, the time taken plus the share of answerers beaten.
 * showResult works out correctness, reports it through the callback and fills the views. Views and
 * the Handler are created in onCreate during the first show(), so showResult must come after it.
 * Each show() schedules an automatic cancel after 5 seconds, and cancelling removes any pending
 * timer.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import app.callback.Callback2;
import app.util2.AppUtils;

import com.kk.opencommon.widget.BaseFullScreenDialog;

import java.util.List;

/**
 * Desc 回答结果展示
 */
public class AnswerResultDialog extends BaseFullScreenDialog {
    public static final String TAG = "AnswerResultDialog";
    private Handler handler;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView myAnswerText;
    private TextView correctAnswerText;
    private TextView beatInfoText;
    private View knowButton;

    public AnswerResultDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_answer_result_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    protected void initViews(){
        statusIcon = findViewById(R.id.im_status_icon);
        statusText = findViewById(R.id.tv_status);
        myAnswerText = findViewById(R.id.tv_my_answer);
        correctAnswerText = findViewById(R.id.tv_correct_answer);
        beatInfoText = findViewById(R.id.tv_beat_info);

        knowButton = findViewById(R.id.tv_i_know);
        knowButton.setOnClickListener(this::onKnowClick);

        handler = new Handler();
        // Removing callbacks on cancel stops a pending auto-dismiss from firing after the dialog
        // was closed by hand.
        setOnCancelListener(this::onCancelled);
    }

    private void onKnowClick(View view){
        cancel();
    }

    private void onCancelled(DialogInterface dialog) {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void show() {
        super.show();
        // Clears any earlier timer so repeated show() calls leave a single 5000 ms auto-cancel
        // pending. handler is non-null here because onCreate ran inside super.show().
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::onAutoDismiss, 5000);
    }

    private void onAutoDismiss(){
        cancel();
    }

    /**
     * 显示回答结果
     * @param totalCount 已经回答总人数
     * @param myAnswer 我的答案
     * @param correctCount 正确的人数
     * @param correctAnswer 正确答案
     * @param duringTime 回答用时
     * @param callback 回调正确与否
     */
    public void showResult(int totalCount, List<Integer> myAnswer, int correctCount, List<Integer> correctAnswer,
                           long duringTime, int type, Callback2<Boolean> callback){
        //该题目是否回答正确
        boolean isCorrect = false;
        String myAnswerStr = "";//我的答案
        String correctAnswerStr = "";//正确答案
        //拼接我的答案和正确答案
        if (myAnswer != null && myAnswer.size()>0){
            // Type 2 is a judge question: a first element of 1 shows √, and anything else shows x.
            // Other types map indices to letters, so [0,2] becomes "AC".
            if(type == 2){
                if(myAnswer.get(0)==1)
                    myAnswerStr = "√";
                else
                    myAnswerStr = "x";
            }
            else {
                for (Integer i : myAnswer) {
                    myAnswerStr += (char) (i + 'A');
                }
            }
        }
        if(correctAnswer != null && correctAnswer.size()>0){
            if(type == 2){
                if(correctAnswer.get(0)==1)
                    correctAnswerStr = "√";
                else
                    correctAnswerStr = "x";
            }
            else {
                for (Integer i : correctAnswer) {
                    correctAnswerStr += (char) (i + 'A');
                }
            }
        }


        //判断是否回答正确
        do {
            // The do/while(false) block lets each failed check break straight to the callback.
            // Both lists must be non-empty and equal in size, and each of my answers must appear
            // in the correct list. Order does not matter, so [2,0] matches [0,2]. Only containment
            // is checked, so [0,0] against [0,1] also counts as correct.
            if (myAnswer == null || myAnswer.size() <= 0) {
                isCorrect = false;
                break;
            }
            if (correctAnswer == null || correctAnswer.size() <= 0) {
                isCorrect = false;
                break;
            }
            if (myAnswer.size() != correctAnswer.size()) {
                isCorrect = false;
                break;
            }
            for (int i = 0; i < myAnswer.size(); i++) {
                if (!correctAnswer.contains(myAnswer.get(i))) {
                    isCorrect = false;
                    break;
                }
                // isCorrect becomes true only when the loop reaches the last index without
                // breaking.
                if (i == myAnswer.size() - 1) {
                    isCorrect = true;
                }
            }
        } while (false);
        // The callback gets the result before any view is updated.
        if (callback != null) {
            callback.invoke(isCorrect);
        }
        if (isCorrect) {
            statusIcon.setImageResource(R.drawable.op_right_icon);
            statusText.setText("恭喜！回答正确");
            myAnswerText.setText(myAnswerStr);
            correctAnswerText.setText(correctAnswerStr);
            // Worked example: totalCount 20 and correctCount 5 give beatCount 15 and beatPercent
            // 0.75, shown as " 75% ". The percent line is used because 0.75 is at least 0.5. A
            // beatCount or totalCount of zero or less leaves the percent at 0, so the
            // duration-only text is chosen.
            int beatCount = totalCount - correctCount;
            float beatPercent = 0;
            if(totalCount > 0 && beatCount > 0)
                beatPercent = (float) beatCount / totalCount;
            // duringTime is in milliseconds; 12345 becomes 12.345f seconds before
            // AppUtils.formatFloat is applied with 1.
            String second = AppUtils.formatFloat(duringTime / 1000f, 1);
            // The surrounding spaces pad the values inside the sentence, and the padded strings
            // are what indexOf searches for to place the colour spans.
            String duringTimeSt = " " + second + " ";
            String beatPercentSt = " " + ((int) (beatPercent * 100f)) + "% ";
            String beatInfo = "";
            boolean beatInfoContainsPrecent = false;
            if (beatPercent >= 0.5f) {
                beatInfo = AppUtils.getFormattedString(R.string.op_beart_info, duringTimeSt, beatPercentSt);
                beatInfoContainsPrecent = true;
            } else {
                beatInfo = AppUtils.getFormattedString(R.string.op_my_duration, duringTimeSt);
                beatInfoContainsPrecent = false;
            }
            SpannableString ss = new SpannableString(beatInfo);
            // Colours the duration substring. The percent substring is coloured only when the
            // chosen text contains it.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4D4D")), beatInfo.indexOf(duringTimeSt), beatInfo.indexOf(duringTimeSt) + duringTimeSt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if(beatInfoContainsPrecent) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4D4D")), beatInfo.indexOf(beatPercentSt), beatInfo.indexOf(beatPercentSt) + beatPercentSt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            beatInfoText.setText(ss);
            beatInfoText.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setImageResource(R.drawable.op_wrong_icon);
            // An empty or null answer counts as not answered, which gets a different status text
            // from a wrong answer.
            if (myAnswer != null && !myAnswer.isEmpty()) {
                statusText.setText(R.string.op_answer_wrong);
            } else {
                statusText.setText(R.string.op_not_answer);
            }
            myAnswerText.setText(myAnswerStr);
            correctAnswerText.setText(correctAnswerStr);
            beatInfoText.setVisibility(View.GONE);
        }
    }
}
