/*
 * Contract a tab page implements so its host can drive it: the host obtains the page's view
 * through createView and initView, toggles it with onShow and onHide, asks isVisible, and forwards
 * the activity's lifecycle and result callbacks.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The lifecycle a page of the pad room's tabs goes through: its host creates the view, shows and
 * hides it, and hands on the activity's events.
 */
public interface FragmentLifecycle {
    View createView(LayoutInflater inflater, ViewGroup container);

    void initView();

    void onShow();

    void onHide();

    boolean isVisible();

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onPause();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
