/*
 * Builds the personal page: a header with name, school and avatar from UserSession, and rows that
 * open profile, orders, report, course files and settings, each also sending a tracking event.
 * createView registers the page on the event bus and release unregisters it. In between, an event
 * of type 1 reloads the avatar. Whether the order row shows depends on the teacher role and on the
 * domain check in UserSession.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import app.event.CustomEvent;
import app.event.EventPoster;
import app.util.ImageLoader;
import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.ProfileActivity;
import com.bratera.main.SettingActivity;
import com.bratera.main.StudyReportActivity;
import com.bratera.main.coursefile.CourseFileListActivity;
import com.bratera.main.pay.MyOrderActivity;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;

public class MineFragment extends BasePage {
    private View profileArea;//个人信息栏
    private TextView nicknameText;
    private TextView reportText;
    private TextView schoolText;
    private View orderArea;//我的订单栏
    private View settingArea;//设置页面栏
    private ImageView avatar;
    /**
     * Kept only through setListener; this class does not call it.
     */
    private OnCountListener listener;

    public MineFragment(Context context) {
        super(context);
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        super.createView(inflater, parent);
        // Paired with the unregister call in release. Without it the page would stay subscribed
        // after being released.
        EventPoster.register(this);
        orderArea = findView(R.id.liner_my_order);
        settingArea = findView(R.id.liner_setting);
        profileArea = findView(R.id.profile_area);
        avatar = findView(R.id.im_header);
        // Each row uses a method reference whose handler ignores the clicked view and opens a
        // fixed screen.
        profileArea.setOnClickListener(this :: openProfile);
        orderArea.setVisibility(UserSession.getInstance().isEduyunDomain() ? View.GONE : View.VISIBLE);
        orderArea.setOnClickListener(this :: openOrder);
        findView(R.id.liner_my_study).setOnClickListener(this :: openStudyReport);
        findView(R.id.liner_course_file).setOnClickListener(this :: openCourseFile);
        settingArea.setOnClickListener(this :: openSetting);
        nicknameText = findView(R.id.tv_nickname);
        schoolText = findView(R.id.school);
        nicknameText.setText(UserSession.getInstance().getPersonName());
        schoolText.setText(UserSession.getInstance().getSchoolName());
        String url = UserSession.getInstance().getPortrait();
        // The avatar is loaded from the session's portrait URL at 64dp, converted to pixels, with
        // a placeholder; onEvent repeats this same call.
        ImageLoader.loadWithPlaceholder(context, url, 1, AppUtils.dpToPx(64.0F), avatar);
        reportText = findView(R.id.tv_report);
        // This branch sets the final visibility of the order entry, so it overrides the setting
        // made above. Teachers get the course report label and no order entry. Students get the
        // study report label and the order entry, unless the domain check hides it.
        if(UserSession.getInstance().isTeacher()){//老师
            reportText.setText(R.string.kk_course_report);
            orderArea.setVisibility(View.GONE);

        }else {//学生
            reportText.setText(R.string.kk_study_report);
            orderArea.setVisibility(UserSession.getInstance().isEduyunDomain() ? View.GONE : View.VISIBLE);

        }
    }
    //查看个人信息页面
    private void openProfile(View view) {
        Intent intent = new Intent(context, ProfileActivity.class);
        startPage(intent);
        EventTracker.trackEvent("me_userinfo");
    }

    private void openOrder(View view) {
        AppUtils.startActivityOfClass(context, MyOrderActivity.class);
        EventTracker.trackEvent("me_order");
    }

    private void openStudyReport(View view) {
        AppUtils.startActivityOfClass(context, StudyReportActivity.class);
        EventTracker.trackEvent("me_report");
    }

    private void openCourseFile(View view) {
        // Passes 0 as the class id. MessageFragment passes a class id taken from a message.
        CourseFileListActivity.start(context, 0);
        EventTracker.trackEvent("me_file");
    }

    private void openSetting(View view) {
        Intent intent = new Intent(context, SettingActivity.class);
        startPage(intent);
        EventTracker.trackEvent("me_setting");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_page_my;
    }

    /**
     * Declares a count callback that the host can set with setListener.
     */
    public interface OnCountListener {
        void onCount(int count);
    }

    public void setListener(OnCountListener listener) {
        this.listener = listener;
    }


    //更新头像数据
    @Subscribe
    public void onEvent(CustomEvent event) {
        // A null event is ignored. Only type 1 reloads the avatar from the session, so the new
        // portrait appears without rebuilding the page.
        if (event == null) {
            return;
        }
        if (event.type == 1) {
            String url = UserSession.getInstance().getPortrait();
            ImageLoader.loadWithPlaceholder(context, url, 1, AppUtils.dpToPx(64.0F), avatar);
        }
    }

    @Override
    public void release() {
        super.release();
        // Must run whenever the page is released, to balance the register call in createView.
        EventPoster.unregister(this);
    }
}
