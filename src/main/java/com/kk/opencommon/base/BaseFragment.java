/*
 * Fragment base that inflates its layout once and keeps that view when the fragment's view is
 * created again, running initViews only the first time. onCreateView records whether rootView
 * already existed, and onActivityCreated reads that flag to skip repeated setup. Subclasses supply
 * the layout id and the view setup, and the lifecycle overrides also report create, start, resume,
 * pause and view creation to the NBS tracing session.
 */
package com.kk.opencommon.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Fragment 基类
 */
@NBSInstrumented
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    private boolean wasViewCreated;
 	public NBSTraceUnit _nbs_trace;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.kk.opencommon.base.BaseFragment", container);
        // fragment view 重用
        wasViewCreated = rootView != null;

        // The flag above must be set before this check inflates, or it would be true on the first
        // pass too and initViews would never run.
        if (null == rootView) {
            rootView = inflater.inflate(getLayoutId(), container,false);
        }
        View baseFragmentView = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.kk.opencommon.base.BaseFragment");
        return baseFragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // True when onCreateView handed back a reused rootView, so views set up earlier are not
        // initialised twice.
        if (wasViewCreated) {
            return;
        }

        initViews();
    }

    protected abstract int getLayoutId();

    /**
     * Runs once per rootView, after onActivityCreated, when findView can already reach the
     * inflated views.
     */
    protected abstract void initViews();

    /**
     * 通过findViewById获取View的方法<br/>
     * 使用泛型定义返回值为View的子类,以避免强制类型转换
     */
    protected final <T extends View> T findView(int id) {
        // Valid only after onCreateView has set rootView; before that rootView is null and this
        // call throws a NullPointerException.
        return rootView.findViewById(id);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
 		// Tracing starts before super.onCreate, so the framework's own create work falls inside
 		// the traced span.
 		NBSTraceEngine.startTracingInFragment(this.getClass().getName());
 		
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.kk.opencommon.base.BaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.kk.opencommon.base.BaseFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.kk.opencommon.base.BaseFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.kk.opencommon.base.BaseFragment");
    }
}
