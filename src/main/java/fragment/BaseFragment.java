/*
 * Base class for page objects that implement FragmentLifecycle without being Android fragments.
 * createView inflates the subclass layout once, caches it in rootView and calls initView only on
 * that first inflation. onShow and onHide then switch the root between VISIBLE and GONE and update
 * the visible flag. The remaining lifecycle callbacks are empty defaults.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment implements FragmentLifecycle {

    protected String simpleName = getClass().getSimpleName();
    protected View rootView;
    protected LayoutInflater inflater;
    protected Context context;
    protected boolean visible;

    public BaseFragment(Context context) {
        this.context = context;
    }

    /**
     * Works only after createView has set rootView; before that, rootView is null.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        // Later calls reuse the cached view, so initView runs once per instance even if a
        // different container is passed.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView();
        }

        return rootView;
    }

    @Override
    public void onShow() {
        visible = true;
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        visible = false;
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void startIntent(Intent intent) {
        context.startActivity(intent);
    }

    protected abstract int getLayoutId();
}
