/*
 * Shows a one-time overlay guide for the doodle screen, inflated from a ViewStub into a container
 * shared by two variants. showNewerGuide steps through panels view1 to view5 via their buttons,
 * while showNewerTextGuide shows only view_txt and hides on any tap. Each variant checks and then
 * sets its own boolean preference before showing, so it runs only while that flag is unset.
 */
package com.bratera.main.homework.teacher.doodle;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import app.util.PreferenceHelper;

import com.bratera.eiduo.dfkt.R;

public class DoodleNewerGuide {

    @SuppressWarnings("FieldCanBeLocal")
    private ViewGroup container;
    private ViewStub viewStub;


    private final String guideKey = "doodleNewer";
    private final String textGuideKey = "doodleNewer_text";

    public DoodleNewerGuide(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    public void showNewerGuide() {

        if(!PreferenceHelper.getInstance().getBoolean(guideKey)) {
            PreferenceHelper.getInstance().putBoolean(guideKey, true);
            // A ViewStub can be inflated only once, because inflating removes it from its parent,
            // so the container is kept and reused by both guide methods.
            if(container == null) {
                container = (ViewGroup) viewStub.inflate();
            }
            container.setOnClickListener(v -> {
                // 拦截下面的点击事件
            });
            bindGuideSteps();
        }
    }

    public void showNewerTextGuide() {

        if(!PreferenceHelper.getInstance().getBoolean(textGuideKey)) {
            PreferenceHelper.getInstance().putBoolean(textGuideKey, true);
            if(container == null) {
                container = (ViewGroup) viewStub.inflate();
            }
            container.setOnClickListener(v -> {
                container.setVisibility(View.GONE);
            });
            container.setVisibility(View.VISIBLE);
            // view1 may still be visible from the step guide that shares this container, so it is
            // hidden to leave only the text hint on screen.
            this.<View>findGuideView(R.id.view1).setVisibility(View.GONE);
            this.<View>findGuideView(R.id.view_txt).setVisibility(View.VISIBLE);
        }
    }

    private void bindGuideSteps() {


        this.<View>findGuideView(R.id.view1).setVisibility(View.VISIBLE);
        // Each step's button hides the current panel and reveals the next, giving the fixed order
        // view1, view2, view3, view4, view5; new1_break and new5_ok close the whole overlay
        // instead.
        this.<View>findGuideView(R.id.new1_use).setOnClickListener(v -> {
            this.<View>findGuideView(R.id.view1).setVisibility(View.GONE);
            this.<View>findGuideView(R.id.view2).setVisibility(View.VISIBLE);
        });
        this.<View>findGuideView(R.id.new1_break).setOnClickListener(v -> {
            container.setVisibility(View.GONE);
        });
        this.<View>findGuideView(R.id.new2_ok).setOnClickListener(v -> {
            this.<View>findGuideView(R.id.view2).setVisibility(View.GONE);
            this.<View>findGuideView(R.id.view3).setVisibility(View.VISIBLE);
        });
        this.<View>findGuideView(R.id.new3_ok).setOnClickListener(v -> {
            this.<View>findGuideView(R.id.view3).setVisibility(View.GONE);
            this.<View>findGuideView(R.id.view4).setVisibility(View.VISIBLE);
        });
        this.<View>findGuideView(R.id.new4_ok).setOnClickListener(v -> {
            this.<View>findGuideView(R.id.view4).setVisibility(View.GONE);
            this.<View>findGuideView(R.id.view5).setVisibility(View.VISIBLE);
        });

        this.<View>findGuideView(R.id.new5_ok).setOnClickListener(v -> {
            container.setVisibility(View.GONE);
        });
    }

    protected final <T extends View> T findGuideView(int id) {
        return container == null ? null : (T) container.findViewById(id);
    }
}
