/*
 * Shared base for tab pages. It inflates a layout that the subclass supplies, and does so once,
 * into the given container. It then toggles that view between visible and gone while tracking a
 * shown flag. It also offers helpers for starting activities, showing one blocking loading dialog
 * and reaching resources. createView must run before findView, initView or loadData can act,
 * because contentView stays null until then. release closes any open dialog.
 */
package app.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.widget.LoadingDialog;

public abstract class BasePage implements CourseTabView {

    /**
     * Simple name of the runtime subclass, which subclasses use as a log tag.
     */
    protected String className;
    protected View contentView;
    protected LayoutInflater inflater;
    protected Context context;
    protected LoadingDialog loadingDialog;
    protected boolean shown;

    public BasePage(Context context) {
        className = this.getClass().getSimpleName();
        this.context = context;
    }

    /**
     * Needs contentView from createView. T is inferred from the assignment target, so a wrong
     * target type fails with ClassCastException at the caller.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return contentView.findViewById(id);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        // Inflation happens only on the first call. Later calls keep the existing view and do not
        // add it to the container a second time.
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(contentView, params);
        }
    }

    @Override
    public void initView() {
        // Shows the page and sets the flag that isLoaded reports.
        shown = true;
        if (contentView != null) contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        // Hides the page and clears the shown flag, the reverse of initView.
        shown = false;
        if (contentView != null) contentView.setVisibility(View.GONE);
    }

    @Override
    public boolean isLoaded() {
        return shown;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

    @Override
    public void restoreState(Bundle savedState) {
    }

    @Override
    public void release() {
        hideLoading();
    }

    protected void startPage(Intent intent) {
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    protected void startPageForResult(Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    protected void startClassForResult(Class cls, int requestCode) {
        Intent intent = new Intent(context, cls);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    protected void showLoading(String message) {
        // Each call closes any previous dialog before creating a new one and storing it in the
        // field.
        hideLoading();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    protected void showDefaultLoading() {
        showLoading(AppUtils.getStringById(R.string.kk_loading));
    }

    /**
     * Cancels the dialog only while it is showing. The field keeps its reference either way, and a
     * later showLoading replaces it.
     */
    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    protected Resources getResources() {
        return context.getResources();
    }

    /**
     * Requires an AppCompatActivity context, or the cast throws.
     */
    protected FragmentManager getFragmentManager() {
        return ((AppCompatActivity) context).getSupportFragmentManager();
    }

    protected String getString(int stringId) {
        return context.getString(stringId);
    }

    protected abstract int getLayoutId();

}
