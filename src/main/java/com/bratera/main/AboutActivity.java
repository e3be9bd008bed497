/*
 * Shows the about screen: the app version, the web version read from WebVersionManager, a link to
 * the service page and, only for eduyun-domain sessions, report and evaluate entries. The report
 * and evaluate entries first call checkLogin and build their H5 URL from its result and the user
 * id. Two hidden tap gestures live here as well: a double tap on the login title opens
 * StartupDialog, and a fast run of taps on the web version label opens H5 page type 4. Both
 * gestures read and write the same lastClickTime, so a tap on one changes the timing seen by the
 * other.
 */
package com.bratera.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import app.dialog.StartupDialog;
import app.util2.AppEnvironment;
import app.webtools.WebVersionManager;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.CommonApi;
import com.kk.common.http.EnvConfig;
import com.kk.common.http.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AboutActivity extends BaseTitleActivity {
    /**
     * Time of the last tap on either the login title or the web version label; zero before any
     * tap, so the first tap never counts as quick.
     */
    private long lastClickTime;
    /**
     * Number of quick taps so far on the web version label; reset to zero on a slow tap and after
     * reaching five.
     */
    private int tapCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_about);
        setTitle(R.string.kk_about);
        ((TextView) findViewById(R.id.tv_current_version)).setText(AppUtils.getStringFormatted(R.string.kk_current_version,
                new Object[]{"1.15.0"}));
        TextView tvWebVersion = findViewById(R.id.tv_web_version);
        // The web version label keeps its layout text when readVersions gives null or an empty
        // array; only the first element is shown.
        String[] version = WebVersionManager.readVersions();
        if (version != null && version.length > 0) {
            tvWebVersion.setText(AppUtils.getStringFormatted(R.string.op_web_version, new Object[]{version[0]}));
        }
        findViewById(R.id.tv_protocol).setOnClickListener(v -> onServiceClick(v));

        // The report and evaluate rows get listeners either way, but they can only be tapped when
        // visible, which is only for eduyun-domain sessions.
        boolean isEduyunDomain = UserSession.getInstance().isEduyunDomain();
        View reportView = findViewById(R.id.report);
        reportView.setVisibility(isEduyunDomain ? View.VISIBLE : View.GONE);
        reportView.setOnClickListener(v -> onReportClick(v));

        View evaluateView = findViewById(R.id.evaluate);
        evaluateView.setVisibility(isEduyunDomain ? View.VISIBLE : View.GONE);
        evaluateView.setOnClickListener(v -> onEvaluateClick(v));

        findViewById(R.id.tv_login_title).setOnClickListener(v -> onTokenDialogConfirm(v));
        tvWebVersion.setOnClickListener(v -> onUpgradeClick(v));
        // Outside publish builds a tap requests the popup config and ignores both outcomes; each
        // NBS enter call is paired with an exit, also on the early return.
        findViewById(com.yalantis.ucrop.R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (AppEnvironment.isPublish) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                CommonApi.initRetrofit().getPopupConfig(new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object back) {

                    }

                    @Override
                    public void onFailure(String code, String message) {

                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void onServiceClick(View v) {
        // Opens the services URL in H5Activity and records the tap as a tracking event.
        H5Activity.startWithUrl(this, EnvConfig.ServerUrl.SERVICES.getUrl());
        EventTracker.trackEvent("setting_about_sevice");
    }

    /**
     * Shows a loading dialog while checkLogin runs; on success its value is cast to String and
     * becomes the first argument of the ABOUT_REPORT URL template, with the user id as the second;
     * on failure the dialog is only dismissed.
     */
    private void onReportClick(View v) {
        showLoadingDialog("");
        CommonApi.initRetrofit().checkLogin(new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object back) {
                dismissLoadingDialog();
                String s = (String) back;
                String url = String.format(EnvConfig.ServerUrl.ABOUT_REPORT.getUrl(), s,
                        String.valueOf(UserSession.getInstance().getUserId()));
                H5Activity.startWithUrl(AboutActivity.this, url);
            }

            @Override
            public void onFailure(String code, String message) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Same flow as onReportClick, but formats the ABOUT_EVALUATE template.
     */
    private void onEvaluateClick(View v) {
        showLoadingDialog("");
        CommonApi.initRetrofit().checkLogin(new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object back) {
                dismissLoadingDialog();
                String s = (String) back;
                String url = String.format(EnvConfig.ServerUrl.ABOUT_EVALUATE.getUrl(), s,
                        String.valueOf(UserSession.getInstance().getUserId()));
                H5Activity.startWithUrl(AboutActivity.this, url);
            }

            @Override
            public void onFailure(String code, String message) {
                dismissLoadingDialog();
            }
        });
    }

    // A double tap within 200 ms opens the startup dialog outside publish builds
    private void onTokenDialogConfirm(View v) {
        if (AppEnvironment.isPublish)
            return;
        // A tap counts as the second of a double tap when it comes under 200 ms after the last
        // recorded tap of either gesture.
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastClickTime) < 200) {
            lastClickTime = 0;
            StartupDialog startupDialog = new StartupDialog(this);
            startupDialog.show();
        }
        // Every tap records its time so the next one measures from it.
        lastClickTime = currentTimeMillis;
    }

    // Five quick taps in a row open the H5 page of type 4
    private void onUpgradeClick(View v) {
        // Trace: the first tap finds a large gap and only records its time; each of the next five
        // taps under 200 ms after the previous one adds one to tapCount, and the fifth of them
        // reaches 5 and opens the page. A gap of 200 ms or more starts over at zero.
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastClickTime) < 200 && tapCount <= 5) {
            tapCount += 1;
            if (tapCount == 5) {
                tapCount = 0;
                lastClickTime = 0;
                H5Activity.startWithType(this, 4, "");
            }
        } else {
            tapCount = 0;
            lastClickTime = 0;
        }
        lastClickTime = currentTimeMillis;
    }
}
