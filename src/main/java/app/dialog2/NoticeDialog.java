/*
 * Shows a notice's subject and HTML description in a wrap-content dialog with join and close
 * buttons. The notice is passed in the constructor and read in onCreate, so it must be non-null
 * before the first show(). Join dismisses and then hands the notice to the confirm callback; close
 * only dismisses. Back-press and outside taps also close it.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.R;
import app.callback.Callback2;

import com.kk.opencommon.bean.Notice;
import com.kk.opencommon.widget.BaseFullScreenDialog;

/**
 * Desc 公告对话框
 */
public class NoticeDialog extends BaseFullScreenDialog {
    private Notice notice;
    private Callback2<Notice> confirmCallback;

    public NoticeDialog(@NonNull Context context, Notice notice) {
        super(context);
        this.notice = notice;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_notice_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    public void setConfirmCallback(Callback2<Notice> callback){
        this.confirmCallback = callback;
    }

    protected void initViews() {
        ((TextView)findViewById(R.id.tv_title)).setText(notice.subject);
        TextView contentView = findViewById(R.id.tv_content);
        // An empty description leaves the content view with its layout text instead of parsing
        // HTML.
        if(!TextUtils.isEmpty(notice.desc))
            contentView.setText(Html.fromHtml(notice.desc));
        //接取公告
        findViewById(R.id.tv_join).setOnClickListener(this::onJoinClick);
        findViewById(R.id.tv_close).setOnClickListener(this::onCloseClick);
    }

    private void onJoinClick(View view){
        // Dismisses first, then calls back, so the callback runs after the dialog has been
        // dismissed. Without a callback, join acts like close.
        dismiss();
        if(confirmCallback != null)
            confirmCallback.invoke(notice);
    }

    private void onCloseClick(View view){
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Window size is reset to wrap content after super.show(), once the window exists.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }
}
