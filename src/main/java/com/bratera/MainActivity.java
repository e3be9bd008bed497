/*
 * Main screen that hosts the tab controller and, when created, checks for an app update and
 * fetches questionnaires to show. The MainTabController receives the lifecycle hooks: it refreshes
 * the current page on resume, scrolls it to the top on pause, takes activity results and destroys
 * its pages at the end. Questionnaires appear one dialog at a time. Each dismissal records the
 * shown questionnaire in preferences, and recursion moves on to the next entry, skipping those
 * already recorded for the user. The activity is registered with EventPoster from onCreate to
 * onDestroy, so an update event can rerun the check with automatic download.
 */
package com.bratera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.dialog.AppUpdateDialog;
import app.dialog.PrivacyDialog;
import app.event.CustomEvent;
import app.event.EventPoster;
import app.util.PreferenceHelper;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.MainTabController;
import com.bratera.main.QuestionnaireDialog;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.BaseApp;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.QuestionnaireBean;
import com.kk.common.bean.back.ListBack;
import com.kk.common.bean.back.UpdateBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    private MainTabController presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventPoster.register(this);
        setContentView(R.layout.activity_main);
        presenter = new MainTabController(this, findViewById(R.id.main_root));
        presenter.showCurrentTab();
        checkForUpdate(this, false);
        loadQuestionnaires();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The privacy check runs once the window is attached, after onCreate has set the content.
        if (UserSession.getInstance().isPrivacyUnagreed()) {
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setOnAgreeListener(MainActivity::onTokenDialogConfirm);
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.refreshCurrentPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.scrollCurrentPageToTop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    private void loadQuestionnaires() {
        CommonApi.initRetrofit().getQuestionnaires(new ResponseCallback<ListBack<QuestionnaireBean>>() {
            @Override
            public void onSuccess(@NonNull ListBack<QuestionnaireBean> back) {
                // back.list may be null; showNextQuestionnaire treats null like an empty list and
                // shows nothing.
                showNextQuestionnaire(back.list);
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    /**
     * The list is consumed as it goes: each shown or skipped entry is removed and the method
     * recurses on the rest, so recursion depth grows with each already-shown entry in a row.
     */
    private void showNextQuestionnaire(List<QuestionnaireBean> list) {
        if (list != null && list.size() > 0) {
            QuestionnaireBean bean = list.get(0);
            // The record is kept per user id, so another account on the same device is shown the
            // same questionnaires again.
            final String shownKey = "QuestionnaireIds" + UserSession.getInstance().getUserId();
            String shownIds = PreferenceHelper.getInstance().getString(shownKey);
            // Each entry is tagged "id_publishCount". For example, id 7 published twice gives
            // "7_2", so a new publish of the same id shows again. Whole entries are compared, so a
            // stored "17_2" does not count as "7_2".
            if ((shownIds + ",").contains("," + bean.getId() + "_" + bean.getPublishCount() + ",")) {
                list.remove(bean);
                showNextQuestionnaire(list);
            } else {
                QuestionnaireDialog dialog = new QuestionnaireDialog(this, bean);
                dialog.show();
                // The next dialog opens only when this one is dismissed, so two questionnaire
                // dialogs never overlap.
                dialog.setOnDismissListener(di -> onQuestionnaireDismissed(shownKey, bean, list, di));
            }
        }
    }

    private void onQuestionnaireDismissed(String shownKey, QuestionnaireBean bean, List list, DialogInterface di) {
        // Appends a comma and the id_publishCount entry, keeping the comma-separated form that the
        // contains check above relies on.
        PreferenceHelper.getInstance().putString(shownKey, PreferenceHelper.getInstance().getString(shownKey) + "," + bean.getId() + "_" + bean.getPublishCount());
        list.remove(bean);
        showNextQuestionnaire(list);
    }

    private void checkForUpdate(final Context context, final boolean autoDownload){
        // The package downloaded for the running version, now installed, is deleted before each check.
        String updatePath = AppConfig.updateDir + AppUtils.getVersionName() + ".apk";
        File updateFile = new File(updatePath);
        if (updateFile.exists()) {
            updateFile.delete();
        }

        // Sends the current version code. The dialog appears only when the reply says needUpdate
        // and also carries updateInfo.
        CommonApi.initRetrofit().checkUpdate(AppUtils.getVersionCode(), false, new ResponseCallback<UpdateBack>() {
            @Override
            public void onSuccess(@NonNull UpdateBack back) {
                if(back != null ){
                    if (back.needUpdate && null != back.updateInfo) {
                        new AppUpdateDialog(context, autoDownload).showUpdate(back.updateInfo);
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) { }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Leaving the app needs confirmation. The positive button runs onUpgradeClick, which
        // finishes the activity, and the cancel button has no handler.
        AppUtils.buildConfirmDialogSeq(this,
                "确定退出程序吗？", null,
                AppUtils.getStringById(R.string.kk_sure), this::onUpgradeClick,
                AppUtils.getStringById(R.string.kk_cancel), null, true, true);
    }

    private void onUpgradeClick(View v) { finish(); }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null) {
            return;
        }
        // Event type 10 reruns the update check with automatic download, using the top activity as
        // the dialog's context.
        if(event.type == 10){
            checkForUpdate(BaseApp.getInstance().getTopActivity(), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroyPages();
        // Unregisters from the event bus so that no further events reach this activity after it is
        // destroyed.
        EventPoster.unregister(this);
    }

    private static void onTokenDialogConfirm(View view) { }

}
