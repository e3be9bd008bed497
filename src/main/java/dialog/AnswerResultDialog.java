/*
 * Shows the result of one answered question: a right or wrong status, the user's answer and the
 * correct answer as letters or √/x, and a timing line when the answer is right. showResult grades
 * the answer, reports the result to a callback and fills the views that onShow looked up. Each
 * show starts a five-second auto-dismiss, which onDismissed cancels.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.AppUtils;

import app.callback.Callback2;

import com.bratera.eiduo.dfkt.R;
import ui.popup.BasePopup;

import java.util.List;

/**
 * 答题结果弹窗
 */
public class AnswerResultDialog extends BasePopup {

    public static final String TAG = "AnswerResultDialog";
    private ImageView statusIcon;
    private TextView statusText;
    private TextView myAnswerText;
    private TextView correctAnswerText;
    private TextView beatInfoText;
    private View knowButton;

    private Handler handler;

    public AnswerResultDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_answer_result_layout;
    }

    @Override
    protected void onShow() {
        statusIcon = findView(R.id.im_status_icon);
        statusText = findView(R.id.tv_status);
        myAnswerText = findView(R.id.tv_my_answer);
        correctAnswerText = findView(R.id.tv_correct_answer);
        beatInfoText = findView(R.id.tv_beat_info);
        knowButton = findView(R.id.tv_i_know);
        knowButton.setOnClickListener(this::onKnowClick);

        // The handler for auto-dismiss is created here, and both show and onDismissed use it.
        handler = new Handler();
    }

    private void onKnowClick(View view) {
        dismiss();
    }

    @Override
    public void show() {
        super.show();

        // Any pending auto-dismiss is cleared first, so showing again restarts the full 5 * 1000
        // ms countdown.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::autoDismiss, 5 * 1000);
    }

    private void autoDismiss() {
        dismiss();
    }

    /**
     * @param questionType 为2时是判断题
     */
    public void showResult(int totalOption, List<Integer> myAnswer, int correctRate,
                           List<Integer> correctAnswer, long duration, int questionType,
                           Callback2<Boolean> callback) {
        boolean answerRight = false;
        String myAnswerStr = "";
        String correctAnswerStr = "";
        // Choice answers are zero-based indices turned into letters, so [0,2] becomes AC. For
        // judge questions (type 2) only the first entry counts: 1 shows √ and anything else shows
        // x.
        if (myAnswer != null && myAnswer.size() > 0) {
            if (questionType == 2) {
                if (myAnswer.get(0) == 1) {
                    myAnswerStr = "√";
                } else {
                    myAnswerStr = "x";
                }
            } else {
                for (int index : myAnswer) {
                    char word = (char) ('A' + index);
                    myAnswerStr += word;
                }
            }
        }
        if (correctAnswer != null && correctAnswer.size() > 0) {
            if (questionType == 2) {
                if (correctAnswer.get(0) == 1) {
                    correctAnswerStr = "√";
                } else {
                    correctAnswerStr = "x";
                }
            } else {
                for (int index : correctAnswer) {
                    char word = (char) ('A' + index);
                    correctAnswerStr += word;
                }
            }
        }
        // The answer is graded right when both lists are non-empty, equal in size, and every user
        // answer appears in the correct list; order does not matter. Mine [2,0] against correct
        // [0,2] is right. Mine [0,1] against [0,2] fails at index 1. An empty answer stays wrong.
        if (myAnswer != null && myAnswer.size() > 0
                && correctAnswer != null && correctAnswer.size() > 0
                && myAnswer.size() == correctAnswer.size()) {
            for (int i = 0; i < myAnswer.size(); i++) {
                int answer = myAnswer.get(i);
                if (correctAnswer.contains(answer)) {
                    if (i == myAnswer.size() - 1) {
                        answerRight = true;
                        break;
                    }
                } else {
                    answerRight = false;
                    break;
                }
            }
        }
        // The callback gets the result before any view is updated.
        if (callback != null) {
            callback.invoke(answerRight);
        }

        if (answerRight) {
            statusIcon.setImageResource(R.drawable.op_right_icon);
            statusText.setText("恭喜！回答正确");
            myAnswerText.setText(myAnswerStr);
            correctAnswerText.setText(correctAnswerStr);

            // The share shown is (totalOption - correctRate) / totalOption. For example, 40 and 10
            // give 30 / 40 = 0.75, shown as " 75% ". A zero or negative numerator leaves rate at
            // 0.
            int rightCount = totalOption - correctRate;
            float rate = 0;
            if (totalOption > 0 && rightCount > 0) {
                rate = rightCount / (float) totalOption;
            }
            // duration is divided by 1000 and passed to AppUtils.formatFloat with 1. Both strings
            // are padded with spaces so indexOf can find their span inside the formatted text.
            String durationStr = " " + AppUtils.formatFloat(duration / 1000f, 1) + " ";
            String percentStr = " " + (int) (rate * 100) + "% ";
            String beatInfo;
            boolean highlightRate;
            // At 50% or more the text contains both the time and the percentage; below that it
            // contains only the time, so only the time is highlighted.
            if (rate >= 0.5f) {
                beatInfo = AppUtils.getFormattedString(R.string.op_beart_info, durationStr, percentStr);
                highlightRate = true;
            } else {
                beatInfo = AppUtils.getFormattedString(R.string.op_my_duration, durationStr);
                highlightRate = false;
            }
            SpannableString spannableString = new SpannableString(beatInfo);
            // indexOf returns the first match, so the #FF4D4D span covers the first place the
            // padded time appears.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4D4D")),
                    beatInfo.indexOf(durationStr), beatInfo.indexOf(durationStr) + durationStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (highlightRate) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4D4D")),
                        beatInfo.indexOf(percentStr), beatInfo.indexOf(percentStr) + percentStr.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            beatInfoText.setText(spannableString);
            beatInfoText.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setImageResource(R.drawable.op_wrong_icon);
            // A null or empty answer shows the not-answered text instead of the wrong-answer text.
            if (myAnswer == null || myAnswer.isEmpty()) {
                statusText.setText(R.string.op_not_answer);
            } else {
                statusText.setText(R.string.op_answer_wrong);
            }
            myAnswerText.setText(myAnswerStr);
            correctAnswerText.setText(correctAnswerStr);
            beatInfoText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismissed() {
        super.onDismissed();

        // Cancels a pending auto-dismiss so it cannot fire after the popup has closed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isDimBackground() {
        return true;
    }

}
