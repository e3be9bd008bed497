/*
 * Shows whether the system allows this app's notifications, with five switches, one per
 * notification setting from the server. Each resume rereads the system state and fetches the
 * server's list. applyConfigs matches each entry to a switch by its order number and stores the
 * entry as that switch's tag. A user toggle sends the opposite of the tagged status to the server,
 * and the list the server returns is applied again. Switches are enabled only while system
 * notifications are on.
 */
package com.bratera.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.date.NotificationHelper;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.NotifyConfig;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import java.util.List;

public class NotifySettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchButton teacherClassSwitch, teacherWorkSwitch, teacherFileSwitch, teacherStudySwitch, systemNotifySwitch;
    private TextView notifyOpenText;
    private LinearLayout acceptLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomLine();
        setTitle(R.string.kk_setting_notify_set);
        setContentView(R.layout.kk_setting_notify_set_activity);
        initViews();
    }

    private void initViews(){
        notifyOpenText = findViewById(R.id.notify_open);
        acceptLayout = findViewById(R.id.linear_accept);
        teacherStudySwitch = findViewById(R.id.teacher_notify_study_switch);
        teacherClassSwitch = findViewById(R.id.teacher_notify_class_switch);
        teacherWorkSwitch = findViewById(R.id.teacher_notify_work_switch);
        teacherFileSwitch = findViewById(R.id.teacher_notify_file_switch);
        systemNotifySwitch = findViewById(R.id.system_notify_switch);
        // Opens the system's notification settings; coming back triggers onResume, which refreshes
        // the status text and the switches.
        acceptLayout.setOnClickListener(v -> { onAcceptLayoutClick(v); });
        teacherStudySwitch.setOnCheckedChangeListener(this);
        teacherClassSwitch.setOnCheckedChangeListener(this);
        teacherWorkSwitch.setOnCheckedChangeListener(this);
        teacherFileSwitch.setOnCheckedChangeListener(this);
        systemNotifySwitch.setOnCheckedChangeListener(this);
    }

    // 打开系统通知设置
    private void onAcceptLayoutClick(View v) {
        NotificationHelper.openNotificationSettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean notifyEnabled = NotificationHelper.isNotificationEnabled(this);
        notifyOpenText.setText(notifyEnabled ? R.string.kk_setting_notify_accept_open : R.string.kk_setting_notify_accept_clsoe);
        loadNotifyConfigs();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Logger.info("onCheckedChanged", b + "," + compoundButton.getTag());
        // A switch with no config tag, as before the first load, is ignored. setChecked calls from
        // applyConfigs also land here. When the new state equals the tagged status, for example
        // true against true, nothing is sent, so a refresh does not send requests of its own.
        if(compoundButton.getTag() == null || !(compoundButton.getTag() instanceof NotifyConfig)){
            return;
        }
        NotifyConfig config = (NotifyConfig) compoundButton.getTag();
        if(config.isNotifyStatus() == b){
            return;
        }
        toggleNotify(compoundButton, config);
    }

    private void toggleNotify(final View compoundButton, final NotifyConfig config){
        // Taken from the tag, not from the switch. It equals the new switch state, because
        // onCheckedChanged already returned when the two matched.
        boolean nextState = !config.isNotifyStatus();
        CommonApi.initRetrofit().setNotifyConfig(config.getMessageType(), nextState, new ResponseCallback<List<NotifyConfig>>() {
            @Override
            public void onSuccess(@NonNull List<NotifyConfig> data) {
                //刷新列表
                applyConfigs(data);
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure only a message is shown; the tag keeps its old status while the
                // switch shows the user's change.
                AppUtils.showToast(message);
            }
        });
    }

    private void loadNotifyConfigs(){
        CommonApi.initRetrofit().getNotifyConfigs(new ResponseCallback<List<NotifyConfig>>() {
            @Override
            public void onSuccess(@NonNull List<NotifyConfig> data) {
                applyConfigs(data);
            }

            @Override
            public void onFailure(String code, String message) {
                AppUtils.showToast(message);
            }
        });
    }

    /**
     * 设置配置项
     */
    private void applyConfigs(List<NotifyConfig> configs){
        // A null list is skipped. Entries with an order number outside 1 to 5 are ignored, and if
        // two share a number the later entry wins.
        if(configs == null){
            return;
        }
        boolean notifyEnabled = NotificationHelper.isNotificationEnabled(this);
        for(NotifyConfig config : configs) {
            switch (config.getOrderNum()) {
                case 1:
                    // The tag is set before setChecked, so the listener that setChecked fires
                    // compares against the new entry and returns without a request.
                    teacherStudySwitch.setTag(config);
                    teacherStudySwitch.setEnabled(notifyEnabled);
                    teacherStudySwitch.setChecked(config.isNotifyStatus());
                    break;
                case 2:
                    teacherClassSwitch.setTag(config);
                    teacherClassSwitch.setEnabled(notifyEnabled);
                    teacherClassSwitch.setChecked(config.isNotifyStatus());
                    break;
                case 3:
                    teacherWorkSwitch.setChecked(config.isNotifyStatus());
                    teacherWorkSwitch.setEnabled(notifyEnabled);
                    teacherWorkSwitch.setTag(config);
                    break;
                case 4:
                    teacherFileSwitch.setTag(config);
                    teacherFileSwitch.setEnabled(notifyEnabled);
                    teacherFileSwitch.setChecked(config.isNotifyStatus());
                    break;
                case 5:
                    systemNotifySwitch.setTag(config);
                    systemNotifySwitch.setEnabled(notifyEnabled);
                    systemNotifySwitch.setChecked(config.isNotifyStatus());
                    break;
            }
        }
    }
}
