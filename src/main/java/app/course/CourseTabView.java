/*
 * Contract the main screen uses to drive a tab page: build its view into a container, then
 * initialise, load data, show, hide, restore saved state and release.
 */
package app.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A page of the main screen's tab bar: created into the shared container on first use, then shown
 * (initView) and put aside (loadData) as the tabs switch.
 */
public interface CourseTabView {
    void createView(LayoutInflater inflater, ViewGroup container);

    void initView();

    void loadData();

    boolean isLoaded();

    void onShow();

    void onHide();

    void restoreState(Bundle savedState);

    void release();
}
