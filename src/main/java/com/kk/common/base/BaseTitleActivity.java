/*
 * Base activity that places a fixed title-bar layout on the window and redirects setContentView
 * into its content area, so subclasses call setContentView as usual and get the bar too. The
 * title, second title, left button and right image or text are set through setters, and the
 * second-title and right-side setters also make their views visible. A global layout listener
 * detects when the soft keyboard opens or closes and calls onKeyboardShown or onKeyboardHidden on
 * each change. Any touch on the root view hides the keyboard.
 */
package com.kk.common.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;

public abstract class BaseTitleActivity extends BaseActivity {
    private View titleBar;
    private View titleBg;
    private ImageView leftButton;
    private TextView titleView;
    private TextView secondTitle;
    private ImageView rightImage;
    private TextView rightText;
    protected FrameLayout contentLayout;
    /**
     * Last keyboard state seen by the layout listener. It starts false, so the first hook fires
     * only once the keyboard is actually open.
     */
    private boolean keyboardShowing;
    private View bottomLine;

    /**
     * Order matters here. The base layout must be on the window before initViews looks up its
     * views, and subclasses must call setContentView only after super.onCreate, because
     * contentLayout is null until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowContentView(getLayoutId());

        initViews();
        hideBottomLine();
    }

    private void initViews() {
        titleBar = findViewById(R.id.hl_title_bar);
        titleBg = findViewById(R.id.title_bg);
        leftButton = findViewById(R.id.left_btn);
        titleView = findViewById(R.id.title);

        secondTitle = findViewById(R.id.second_title);

        rightImage = findViewById(R.id.right_image);
        rightImage.setVisibility(View.GONE);
        contentLayout = findViewById(R.id.content_layout);
        bottomLine = findViewById(R.id.im_bottom_line);

        rightText = findViewById(R.id.right_text);

        leftButton.setOnClickListener(view -> onLeftButtonClick(view));

        // soft-input adjust with full screen
        final View rootView = findViewById(R.id.activity_root);
        // The root requests focus half a second after setup, once the views are laid out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.requestFocus();
            }
        }, 500);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppUtils.hideKeyboardFromActivity(BaseTitleActivity.this);
                // Returning false leaves the touch unconsumed after the keyboard is hidden.
                return false;
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //r.bottom is the position above soft keypad or device button.
                //if keypad is shown, the r.bottom is smaller than that before.
                int rootHeight = getWindow().getDecorView().getRootView().getHeight();
                // For example, a 1920-pixel root whose visible frame ends at 1100 has 820 pixels
                // covered. Since 820 is above 1920/3 = 640, the keyboard counts as shown, while a
                // strip of about 130 pixels stays under the threshold.
                int rootInvisibleHeight = rootHeight - r.bottom;
                boolean visible = rootInvisibleHeight > rootHeight / 3;
                // The hooks fire only when the state changes, not on every layout pass.
                if (keyboardShowing != visible) {
                    if (visible) {
                        onKeyboardShown();
                    } else {
                        onKeyboardHidden();
                    }
                    keyboardShowing = visible;
                }
            }
        });
    }

    private void onLeftButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Logs the current focus every second.
     */
    protected void logFocusPeriodically() {
        // The runnable reposts itself every second with no stop condition here; it ends only when
        // BaseActivity.onDestroy clears the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.info("BaseTitleActivity", "getCurrentFocus:" + getCurrentFocus());
                handler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Subclasses may return another layout, but it must contain every id looked up in initViews.
     * Otherwise those lookups return null and the setters throw.
     */
    protected int getLayoutId() {
        return R.layout.kk_base_title_activity;
    }

    private void setWindowContentView(int layoutId) {
        getWindow().setContentView(layoutId);
    }

    /**
     * Replaces only the content area: earlier content is removed, but the title bar stays. Calling
     * it before onCreate has set contentLayout throws.
     */
    @Override
    public void setContentView(int layoutId) {
        contentLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, contentLayout, true);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitleClickListener(View.OnClickListener clickListener) {
        titleView.setOnClickListener(clickListener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setSecondTitle(int id) {
        secondTitle.setVisibility(View.VISIBLE);
        secondTitle.setText(id);
    }

    public void setSecondTitle(CharSequence title) {
        secondTitle.setVisibility(View.VISIBLE);
        secondTitle.setText(title);
    }

    @Override
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * The int widens to setTextSize(float), which takes scaled pixels, so the value is in sp.
     */
    public void setTitleSize(int sp) {
        titleView.setTextSize(sp);
    }

    public void setTitleSize2(int sp) {
        titleView.setTextSize(sp);
    }

    protected ImageView setRightImageRes(int imageId) {
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(imageId);
        return rightImage;
    }

    protected ImageView setRightImageClickListener(View.OnClickListener clickListener) {
        rightImage.setOnClickListener(clickListener);
        rightImage.setVisibility(View.VISIBLE);
        return rightImage;
    }

    protected void setLeftImageRes(int imageId) {
        leftButton.setImageResource(imageId);
    }

    protected void setTitleBgColor(int color) {
        titleBg.setBackgroundColor(color);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    protected void hideBottomLine() {
        bottomLine.setVisibility(View.GONE);
    }

    protected void showBottomLine() {
        bottomLine.setVisibility(View.VISIBLE);
    }

    protected void setRightText(int rightTextId) {
        rightText.setText(rightTextId);
        rightText.setVisibility(View.VISIBLE);
    }

    /**
     * Also makes the right text visible, even when disabling it.
     */
    protected void setRightTextEnabled(boolean enabled) {
        rightText.setEnabled(enabled);
        rightText.setVisibility(View.VISIBLE);
    }


    protected void setRightText(String rightTextId) {
        rightText.setText(rightTextId);
        rightText.setVisibility(View.VISIBLE);
    }

    protected void setRightTextSize(int sp) {
        rightText.setTextSize(sp);
        rightText.setVisibility(View.VISIBLE);
    }

    protected void setRightTextColor(@ColorInt int color) {
        rightText.setTextColor(color);
        rightText.setVisibility(View.VISIBLE);
    }

    protected void setRightTextClickListener(View.OnClickListener clickListener) {
        rightText.setOnClickListener(clickListener);
    }

    protected void setLeftClickListener(View.OnClickListener clickListener) {
        leftButton.setOnClickListener(clickListener);
    }

    protected void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }

    /**
     * Empty hooks for subclasses, called on the main thread from the layout listener.
     */
    protected void onKeyboardShown() {
    }

    protected void onKeyboardHidden() {
    }
}
