/*
 * A startup permission notice that cannot be dismissed by the back key or an outside touch. Either
 * button ends the app: agree runs the caller's listener first, then both paths finish every
 * activity and kill the process.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.view.View;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.BaseApp;
import com.kk.common.widget.BaseDialog;

/**
 * 启动页权限提示
 */

public class LoadingPermissionDialog extends BaseDialog {
    public static final String TAG = "LoadingPermissDialog";

    private View agreeView;
    private View disagreeView;
    private View.OnClickListener agreeListener;

    public LoadingPermissionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        agreeView = findViewById(R.id.tv_agree);
        disagreeView = findViewById(R.id.tv_disagree);

        agreeView.setOnClickListener(this::onAgreeClicked);
        disagreeView.setOnClickListener(this::onDisagreeClicked);
    }

    private void onAgreeClicked(View v) {
        dismiss();
        if (agreeListener != null) {
            // The process is killed right after this call, so the listener must finish its work
            // synchronously; nothing it posts for later will run.
            agreeListener.onClick(agreeView);
        }
        // Closing every activity before killing the process leaves no screen to be brought back.
        BaseApp.getInstance().finishAllActivities();
        Process.killProcess(Process.myPid());
    }

    private void onDisagreeClicked(View v) {
        dismiss();
        BaseApp.getInstance().finishAllActivities();
        Process.killProcess(Process.myPid());
    }

    public void setOnAgreeListener(View.OnClickListener listener) {
        this.agreeListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_loading_permission_dialog;
    }
}
