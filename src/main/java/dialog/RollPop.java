/*
 * Shows a full-screen RollView2 animation driven by a count and an interval, and reports a tap
 * through RollListener. onShow starts animateProgress with the stored values, so setRollParams or
 * setInterval must be called first; unset values are 0. A tap cancels the animation, dismisses the
 * popup, then calls onRoll.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.widget.RollView2;

import ui.popup.BasePopup;

public class RollPop extends BasePopup {

    private RollView2 rollView;

    private RollListener listener;

    private int interval;
    private int count;

    public RollPop(Context context) {
        super(context);
    }

    public void setDismissCallback(RollListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_roll_pop;
    }

    @Override
    protected void onShow() {
        rollView = findView(R.id.roll_view);
        rollView.setOnClickListener((view) -> onRollClick(view));
        rollView.animateProgress(count, interval);
    }

    /**
     * The animation is cancelled before dismissal so it does not keep running on a hidden view.
     * The listener is told only after the popup is dismissed.
     */
    private void onRollClick(View view) {
        rollView.cancelAnimation();
        dismiss();
        if (listener != null) {
            listener.onRoll();
        }
    }

    /**
     * The arguments come count first, then interval, the same order onShow uses for
     * animateProgress.
     */
    public void setRollParams(int count, int interval) {
        this.interval = interval;
        this.count = count;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isDismissOnTouchOutside() {
        return false;
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    public interface RollListener {
        void onRoll();
    }
}
