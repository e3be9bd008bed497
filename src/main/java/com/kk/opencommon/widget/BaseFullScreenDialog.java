/*
 * Gives dialogs a shared setup: a subclass supplies a layout id, `onCreate` inflates it into
 * `contentView` and makes the dialog cancelable by back press or outside touch. On large screens
 * it also hides the system bars and re-applies that hiding whenever the system changes bar
 * visibility. `show()` calls `applyWindowLayout()` after the window is shown, and subclasses
 * override that hook to size the window differently.
 */
package com.kk.opencommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.util2.AppUtils;
import com.bratera.eiduo.dfkt.R;

public abstract class BaseFullScreenDialog extends Dialog {
    /**
     * Kept so `onCreate` can inflate the layout with the same context the dialog was built with.
     */
    protected Context context;

    /**
     * Null until `onCreate` runs; subclasses use it after that, for example to post delayed work.
     */
    protected View contentView;

    public BaseFullScreenDialog(@NonNull Context context) {
        super(context, R.style.Theme_KKFullScreenDialog_OP);

        this.context = context;
    }

    public BaseFullScreenDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent means the root view's layout_ attributes from XML are not
        // applied.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // System bars are hidden only when `AppUtils.isLargeScreen()` reports true; otherwise they
        // stay as the theme leaves them.
        if(AppUtils.isLargeScreen()){
            applySystemUiHiding();
        }
    }

    protected abstract int getLayoutId();

    @Override
    public void show() {
        super.show();

        // Runs after `super.show()` so the width change applies to the window that is now showing.
        applyWindowLayout();
    }

    protected void applyWindowLayout() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    protected void applySystemUiHiding() {
        // API levels 12 to 18 take this branch; level 11 and below set no flags here but still get
        // the listener below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // With immersive sticky, a swipe shows the bars only briefly, and they hide again
            // without clearing these flags.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // The system can clear the flags, for example when the user reveals the bars, so this
        // listener sets them again on every visibility change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    // Below KitKat the flag set also includes `LOW_PROFILE`.
                    uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }
}
