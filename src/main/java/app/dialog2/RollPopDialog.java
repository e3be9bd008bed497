/*
 * Shows a roll animation in a dialog that cannot be cancelled and closes only when the roll view
 * is tapped. The caller stores the count and index with setRollValues before show. onCreate runs
 * on the first show and passes those values to animateProgress once, so setting them later does
 * not restart the animation. A tap cancels the animation, dismisses the dialog, then notifies the
 * optional listener.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.widget.BaseFullScreenDialog;
import com.kk.opencommon.widget.RollView2;

public class RollPopDialog extends BaseFullScreenDialog {
  private RollView2 rollView;
  private int rollCount;
  private int rollIndex;
  private OnRollDismissListener listener;

  public RollPopDialog(@NonNull Context context) {
    super(context, R.style.Theme_KKFullScreenDialog_OP_NODIM);
  }

  public void setListener(OnRollDismissListener listener) {
    this.listener = listener;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.op_roll_pop;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    initViews();
  }

  protected void initViews() {
    rollView = findViewById(R.id.roll_view);
    rollView.setOnClickListener(this::onRollClicked);
    // Reads the fields as they are at creation time; a later setRollIndex only changes the stored
    // value.
    rollView.animateProgress(rollCount, rollIndex);
  }

  private void onRollClicked(View v) {
    rollView.cancelAnimation();
    dismiss();
    // The listener is optional and is called after dismiss().
    if (listener != null) {
      listener.onDismissed();
    }
  }

  public void setRollValues(int rollCount, int rollIndex) {
    this.rollIndex = rollIndex;
    this.rollCount = rollCount;
  }

  public void setRollIndex(int rollIndex) {
    this.rollIndex = rollIndex;
  }

  @Override
  public void show() {
    super.show();
    // After showing, the window spans the full width but is only as tall as its content.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(params);
  }

  public interface OnRollDismissListener {
    void onDismissed();
  }
}
