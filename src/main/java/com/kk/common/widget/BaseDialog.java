/*
 * Base for dialogs that inflate one layout supplied by the subclass and show it at full width.
 * onCreate inflates getLayoutId() into contentView, and findViewById searches only that view, so
 * lookups work once onCreate has run, which happens during the first show(). Every show() then
 * stretches the window width to match its parent.
 */
package com.kk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import com.bratera.eiduo.dfkt.R;

public abstract class BaseDialog extends Dialog {
    protected Context context;

    protected View contentView;

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.Theme_KKFullScreenDialog);
        this.context = context;
    }

    public BaseDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public <T extends View> T findViewById(int resId) {
        // contentView is null until onCreate has run, so calling this earlier throws a
        // NullPointerException.
        return contentView.findViewById(resId);
    }

    @Override
    public void show() {
        super.show();
        setFullWidth();
    }

    protected void setFullWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    protected abstract int getLayoutId();
}
