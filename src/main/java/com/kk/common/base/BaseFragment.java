/*
 * Base fragment that keeps its inflated root view when the view is created again and runs initData
 * only the first time the view is built. It reports lifecycle timing to the NBS trace session on
 * create, create-view, start, resume and pause. Subclasses supply getLayoutId and initData and
 * look up children through findView.
 */
package com.kk.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.common.Logger;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public abstract class BaseFragment extends Fragment {

    protected final String simpleName = getClass().getSimpleName();
    /**
     * Saved in onAttach and never cleared in this class, so getContext keeps returning it even
     * after the fragment detaches.
     */
    protected Context context;
    protected View rootView;
    private boolean viewCreated;
    public NBSTraceUnit traceUnit;

    /**
     * 优先返回onAttach时保存的上下文
     */
    @Nullable
    @Override
    public Context getContext() {
        if (context == null) {
            return super.getContext();
        }
        return context;
    }

    @Override
    public void onAttach(Context context) {
        Logger.info(simpleName, "onAttach");
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Logger.info(simpleName, "onCreate");
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.kk.common.base.BaseFragment", container);
        Logger.info(simpleName, "onCreateView");

        // For example, on the first pass rootView is null, so viewCreated is false, the layout is
        // inflated and initData runs later. When onCreateView is called again, rootView is reused,
        // viewCreated is true and initData is skipped.
        viewCreated = rootView != null;
        if (null == rootView) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }

        View nbsRetView = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.kk.common.base.BaseFragment");
        return nbsRetView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.info(simpleName, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Skipped when the view was reused, so state set up by initData is not rebuilt over the
        // existing views.
        if (viewCreated) {
            return;
        }
        initData();
    }

    /**
     * Only valid after onCreateView has set rootView; earlier calls throw a NullPointerException.
     */
    protected final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    /**
     * Called once per inflation, after the host activity is created, so the views from getLayoutId
     * are already available.
     */
    protected abstract void initData();

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.kk.common.base.BaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.kk.common.base.BaseFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.kk.common.base.BaseFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.kk.common.base.BaseFragment");
    }
}
