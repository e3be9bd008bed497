/*
 * Asks for one of two answers within 30 seconds, shows the seconds left, and passes the answer to
 * a Callback2<Boolean>: true for the know view, false for the other. onShow wires both views and
 * starts a CountDownTimer. A tap selects the chosen view, disables the other, invokes the
 * callback, shows a success toast and dismisses. When time runs out the popup dismisses with no
 * callback, and onDismissed cancels the timer in both cases.
 */
package dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util2.AppUtils;

import app.callback.Callback2;

import com.bratera.eiduo.dfkt.R;
import ui.popup.BasePopup;

public class ConfirmKnowPop extends BasePopup {

    private View knowView;
    private View unknowView;

    private TextView countdownView;

    private CountDownTimer timer;

    private Callback2<Boolean> callback;

    public ConfirmKnowPop(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_know_pop;
    }

    public void setCallback(Callback2<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    protected void onShow() {
        countdownView = findView(R.id.tv_countdown);

        knowView = findView(R.id.real_know);
        unknowView = findView(R.id.real_unknow);

        knowView.setOnClickListener((v) -> ConfirmKnowPop.this.onKnowClick(v));
        unknowView.setOnClickListener((v) -> ConfirmKnowPop.this.onUnknowClick(v));

        // Runs 30000 ms in 1000 ms ticks. The text shows whole seconds by integer division, so
        // 12500 ms shows 12. onFinish writes 0 explicitly because no tick reports it.
        timer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownView.setText(AppUtils.getFormattedString(R.string.op_teacher_confirm_know, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countdownView.setText(AppUtils.getFormattedString(R.string.op_teacher_confirm_know, 0));
                timer.cancel();
                dismiss();
            }
        };
        timer.start();
    }

    private void onKnowClick(View v) {
        v.setSelected(true);
        // Disabling the other choice blocks a second, conflicting answer before the dismiss
        // completes.
        unknowView.setEnabled(false);
        if (callback != null) {
            callback.invoke(true);
        }
        onAnswered();
    }

    private void onUnknowClick(View v) {
        v.setSelected(true);
        knowView.setEnabled(false);
        if (callback != null) {
            callback.invoke(false);
        }
        onAnswered();
    }

    private void onAnswered() {
        AppUtils.showShortToast(R.string.op_feedback_success);
        dismiss();
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return AppUtils.dpToPx(145.0F);
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // Needed when an answer dismissed the popup early, so the timer stops updating a closed
        // view and cannot call dismiss again later.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    public boolean isDismissOnTouchOutside() {
        return false;
    }
}
