/*
 * Shows a dismissible profile card for one user: nickname, portrait and a role badge chosen from
 * the identity field. Tapping the private-chat label passes the user's id to the callback and
 * closes the card, while tapping close only dismisses it. The user is fixed in the constructor and
 * read in onCreate, so it must be set by the first show.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.Callback2;
import app.util2.AppUtils;
import app.webtools.GlideUtil;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.widget.BaseFullScreenDialog;

public class UserInfoDialog extends BaseFullScreenDialog {
  private KCUser user;
  private Callback2<Integer> privateChatCallback;

  public UserInfoDialog(@NonNull Context context, KCUser user) {
    super(context);
    this.user = user;
  }

  public void setPrivateChatCallback(Callback2<Integer> callback) {
    privateChatCallback = callback;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.op_user_dialog;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    initViews();
  }

  protected void initViews() {
    ((TextView) findViewById(R.id.tv_name)).setText(user.nickname);
    // The identity is passed along with the portrait URL, and 72 dp is converted to pixels for the
    // image size.
    GlideUtil.loadHeadImage(context, user.portrait, user.identity, AppUtils.dpToPx(72.0F),
        (ImageView) findViewById(R.id.portrait));

    ImageView imIdentity = findViewById(R.id.im_identity);
    // Only identity 2 and 4 show a badge, using the teacher and assistant drawables; any other
    // value hides the view with GONE so it takes no space.
    if (user.identity == 2) {
      imIdentity.setVisibility(View.VISIBLE);
      imIdentity.setImageResource(R.drawable.kk_identity_teacher);
    } else if (user.identity == 4) {
      imIdentity.setVisibility(View.VISIBLE);
      imIdentity.setImageResource(R.drawable.kk_identity_assist);
    } else {
      imIdentity.setVisibility(View.GONE);
    }

    findViewById(R.id.tv_private_chat).setOnClickListener(this::onPrivateChatClicked);
    findViewById(R.id.im_close).setOnClickListener(this::onCloseClicked);
  }

  private void onPrivateChatClicked(View v) {
    // With no callback set, the tap does nothing and the card stays open.
    if (privateChatCallback != null) {
      privateChatCallback.invoke(user.userId);
      dismiss();
    }
  }

  private void onCloseClicked(View v) {
    dismiss();
  }

  @Override
  public void show() {
    super.show();
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // After showing, the window is resized to wrap its content in both directions.
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(params);
  }
}
