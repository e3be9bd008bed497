/*
 * Shows a calendar and the lessons of the selected day. Selecting a date asks CourseModel for that
 * day's lessons and, on ordinary selections, also for the scheme marks drawn on the calendar.
 * showLessons then swaps between the lesson list and an empty view. createView builds the views,
 * wires the listeners and starts loading. From then on, a single-thread scheduler reloads the
 * selected day every three minutes by posting to the UI thread, until release shuts it down. Each
 * lesson row offers class entry, report, files, replay and attendance, depending on Lesson flags
 * and on whether the user is a teacher.
 */
package app.course;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.BaseListView;
import com.bratera.main.H5Activity;
import com.bratera.main.coursefile.CourseFileListActivity;
import com.bratera.main.play.PlayActivity;
import com.bratera.main.play.SignalReplayActivity;
import com.bratera.widget.calenderview.CalendarDate;
import com.bratera.widget.calenderview.CalendarLayout;
import com.bratera.widget.calenderview.CalendarView;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.ReportDetail;
import com.kk.common.UserSession;
import com.kk.common.bean.Lesson;
import com.kk.common.bean.back.TicketBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import app.adapter.HeaderFooterAdapter;
import app.adapter.ItemViewHolder;
import app.date.RoomUtil;
import app.util.CourseStatusHelper;
import app.video.VideoPopup;
import popup.PopupManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 课程表
 */
public class CourseSchedulePage extends BasePage {
    /**
     * Auto-reload period: 3 × 60 × 1000 = 180000 ms. It is used as both the first delay and the
     * repeat interval.
     */
    public static final long REFRESH_INTERVAL = 3 * 60 * 1000;
    /**
     * 15 × 60 × 1000 = 900000 ms.
     */
    public static final long FULL_REFRESH_INTERVAL = 15 * 60 * 1000L;

    private CalendarLayout calendarLayout;
    private CalendarView calendarView;
    private TextView monthText;
    private TextView yearText;
    private TextView todayText;
    private TextView weekText;
    private LessonListPage lessonList;
    private View emptyView;

    private CourseModel lessonLoader;
    private boolean weekMode;
    /**
     * startAutoRefresh creates this lazily and release sets it back to null, so the null check
     * there prevents a second schedule.
     */
    private ScheduledExecutorService refreshExecutor;

    private PopupManager replayController;
    /**
     * Day of month recorded when the current date was last applied. onShow compares it with
     * today's day to notice that the date has changed.
     */
    private int savedDay;

    /**
     * The Today button sets this and the next selection callback consumes it, so that selection
     * loads lessons directly instead of doing a full reload.
     */
    private boolean scrollToToday;
    /**
     * Becomes true once a lesson list arrives through loadSelectedLessons. onShow skips its date
     * check until then, and release clears it.
     */
    private boolean hasLoaded;

    public CourseSchedulePage(Context context) {
        super(context);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        super.createView(inflater, container);
        Logger.debug(className, "initView");
        // Built after super.createView, so the outer inflater and contentView are already set when
        // the list inflates its header.
        lessonList = new LessonListPage(context, contentView);
        calendarLayout = findView(R.id.calendar_layout);
        calendarView = findView(R.id.calendarView);
        emptyView = findView(R.id.linear_no_course);

        monthText = findView(R.id.tv_current_month);
        yearText = findView(R.id.tv_current_year);
        todayText = findView(R.id.tv_today);
        todayText.setOnClickListener(this::onTodayClick);
        weekText = findView(R.id.tv_week);
        weekText.setOnClickListener(this::onWeekClick);

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(CalendarDate calendar, boolean isClick) {
                Logger.debug(className, "onCalendarSelect => " + calendar.toString() + ", isClick = " + isClick);
                setMonthTitle(calendar.getMonth(), calendar.getYear());
                updateTodayButton(calendar);

                // A tap or a Today jump loads only that date's lessons. Other selections, such as
                // swiping, also refresh the calendar marks through reloadLessons.
                if (isClick || scrollToToday) {
                    scrollToToday = false;
                    loadLessonsAt(calendar.getTimeInMillis());
                } else {
                    reloadLessons();
                }
                EventTracker.trackEvent("schedule_slidecalender");
            }

            @Override
            public void onCalendarOutOfRange(CalendarDate calendar) {
            }
        });

        calendarView.setOnMonthChangeListener(this::onMonthChanged);
        calendarView.setOnViewChangeListener(this::updateModeText);

        // Deferred through the view's message queue, so it runs after createView returns and after
        // the initData call below.
        calendarView.post(this::initCurrentDate);

        initData();
    }

    private void onTodayClick(View view) {
        // Nothing happens unless AppUtils.tryAcquireToastSlot() returns true.
        if (AppUtils.tryAcquireToastSlot()) {
            scrollToToday = true;
            calendarView.scrollToCurrent();
            EventTracker.trackEvent("schedule_taday");
        }
    }

    private void onWeekClick(View view) {
        switchMode(!weekMode);
    }

    private void onMonthChanged(int year, int month) {
        Logger.debug(className, "onMonthChange => " + year + "-" + month);
    }

    /**
     * The calendar calls this when it switches between month and week view. The button names the
     * other mode, so week view shows the month label.
     */
    private void updateModeText(boolean isMonthView) {
        weekMode = !isMonthView;
        if (weekMode) {
            weekText.setText(AppUtils.getStringById(R.string.kk_month));
        } else {
            weekText.setText(AppUtils.getStringById(R.string.kk_week));
        }
    }

    private void initCurrentDate() {
        int mMonth = calendarView.getCurMonth();
        int mYear = calendarView.getCurYear();
        savedDay = calendarView.getCurDay();

        setMonthTitle(mMonth, mYear);
        // On a fresh page weekMode is false, so this calls switchMode(true) and shrinks the
        // calendar layout.
        switchMode(!weekMode);

        CalendarDate selected = calendarView.getSelectedCalendar();
        if (selected != null) {
            updateTodayButton(selected);
        }
    }

    /**
     * Takes epoch milliseconds. Calendar.MONTH is zero-based, so a March date yields 2 and is
     * passed to the calendar as 3.
     */
    public void selectDate(long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        calendarView.scrollToCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    private void updateTodayButton(CalendarDate selected) {
        // The Today button is hidden while today is selected, and shown in the highlight colour on
        // any other date.
        if (selected.isCurrentDay()) {
            todayText.setTextColor(AppUtils.getColorById(R.color.kk_333333));
            todayText.setVisibility(View.GONE);
        } else {
            todayText.setTextColor(AppUtils.getColorById(R.color.kk_2FABFF));
            todayText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the loader before the first reload, then starts the periodic refresh. Only
     * createView calls this.
     */
    private void initData() {
        lessonLoader = new CourseModel();
        reloadLessons();
        startAutoRefresh();
    }

    @Override
    public void onShow() {
        super.onShow();
        // new Date().getDate() is the day of month, 1 to 31. If the page was last set on the 30th
        // and is shown again on the 1st, the values differ, so the calendar updates its current
        // date and scrolls to it.
        if (hasLoaded) {
            int nowDate = new Date().getDate();
            Logger.debug(className, "onResume today=" + nowDate + ", mSavedCurrentDay=" + savedDay);
            if (savedDay != nowDate) {
                calendarView.updateCurrentDate();
                calendarView.scrollToCurrent();
                calendarView.invalidate();
                savedDay = nowDate;
            }
        }
    }

    /**
     * 刷新当前选中日期的课程和日历标记
     */
    private void loadSelectedLessons(boolean isInitiative) {
        // Both requests use the selected date. isInitiative goes to CourseModel unchanged: true
        // for a list refresh, false for timer and calendar reloads.
        lessonLoader.getLessons(calendarView.getSelectedCalendar().getTimeInMillis(), isInitiative, new CourseModel.LessonsCallback() {
            @Override
            public void onLessons(List<Lesson> lessonList) {
                // Only this path sets hasLoaded, so results from loadLessonsAt do not enable
                // onShow's date check.
                hasLoaded = true;
                showLessons(lessonList);
            }

            @Override
            public void onError(String errorMsg) {
                // An error is shown the same way as a day with no lessons.
                showLessons(null);
            }
        });

        lessonLoader.loadSchemes(calendarView.getSelectedCalendar().getTimeInMillis(), new CourseModel.SchemesCallback() {
            @Override
            public void onSchemes(Map<String, CalendarDate> schemeDates) {
                // The calendar receives a new HashMap holding the loader's entries rather than the
                // loader's own map.
                calendarView.setSchemeDate(new HashMap<>(schemeDates));
            }
        });
    }

    private void reloadLessons() {
        loadSelectedLessons(false);
    }

    /**
     * Loads lessons for the given time only. Unlike reloadLessons, it neither refreshes calendar
     * marks nor sets hasLoaded.
     */
    private void loadLessonsAt(long date) {
        lessonLoader.getLessons(date, false, new CourseModel.LessonsCallback() {
            @Override
            public void onLessons(List<Lesson> lessonList) {
                showLessons(lessonList);
            }

            @Override
            public void onError(String errorMsg) {
                showLessons(null);
            }
        });
    }

    public void startAutoRefresh() {
        if (refreshExecutor == null) {
            refreshExecutor = Executors.newScheduledThreadPool(1);
            // The first run also waits a full interval, so the first automatic reload comes 180000
            // ms after this call.
            refreshExecutor.scheduleAtFixedRate(this::onRefreshTick, REFRESH_INTERVAL, REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    private void onRefreshTick() {
        Logger.debug(className, "定时刷新");
        // The tick runs on the scheduler's own thread, so the reload is posted through contentView
        // to the UI thread.
        contentView.post(this::refreshLessons);
    }

    private void refreshLessons() {
        reloadLessons();
    }

    private void showLessons(List<Lesson> lessons) {
        // stopRefreshing is called only in the empty branch.
        if (lessons == null || lessons.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            lessonList.hideRecyclerView();
            lessonList.stopRefreshing();
        } else {
            emptyView.setVisibility(View.GONE);
            lessonList.showRecyclerView();
            lessonList.setItems(lessons);
        }
    }

    private void setMonthTitle(int month, int year) {
        // The month goes through a formatted string resource, while the year is plain text built
        // by concatenation.
        monthText.setText(AppUtils.getStringFormatted(R.string.kk_current_month, new Object[]{month}));
        yearText.setText("" + year);
    }

    /**
     * Public, and records an analytics event for the chosen mode. The button label shows the mode
     * a tap would switch to.
     */
    public void switchMode(boolean isWeekMode) {
        weekMode = isWeekMode;
        if (isWeekMode) {
            weekText.setText(AppUtils.getStringById(R.string.kk_month));
            calendarLayout.shrink(10);
            EventTracker.trackEvent("schedule_week");
        } else {
            weekText.setText(AppUtils.getStringById(R.string.kk_week));
            calendarLayout.expand(10);
            EventTracker.trackEvent("schedule_month");
        }
    }

    private void markSchemeDates() {
        int year = calendarView.getCurYear();
        int month = calendarView.getCurMonth();

        Map<String, CalendarDate> map = new HashMap<>();
        map.put(createScheme(year, month, 9, 0xFFdf1356, "议").toString(),
                createScheme(year, month, 9, 0xFFdf1356, "议"));

        map.put(createScheme(year, month, 18, 0xFFdf1356, "议").toString(),
                createScheme(year, month, 18, 0xFFdf1356, "议"));

        calendarView.setSchemeDate(map);
    }

    private CalendarDate createScheme(int year, int month, int day, int color, String text) {
        CalendarDate calendar = new CalendarDate();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setScheme(text);
        return calendar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_page_my_course;
    }

    /**
     * Wraps the lesson RecyclerView, whose adapter carries a header showing the day's lesson
     * count.
     */
    private class LessonListPage extends BaseListView {
        private TextView countText;

        public LessonListPage(Context context, View contentView) {
            super(context, contentView);
        }

        @Override
        protected RecyclerView.Adapter<ItemViewHolder> createAdapter(Context context) {
            LessonAdapter adapter = new LessonAdapter(context);
            // Uses the outer page's inflater and contentView, so this must run after
            // BasePage.createView has set them. The header is inflated unattached and handed to
            // the adapter.
            View headerView = CourseSchedulePage.this.inflater.inflate(R.layout.kk_lesson_count_view, (ViewGroup) CourseSchedulePage.this.contentView, false);
            countText = headerView.findViewById(R.id.tv_count);
            adapter.setHeaderView(headerView);
            return adapter;
        }

        @Override
        public void setItems(List items) {
            super.setItems(items);
            // countText stays null until createAdapter has run. With 4 items, 4 fills the
            // kk_toady_has_lessons format, and the result is parsed as HTML.
            if (items != null && countText != null) {
                countText.setText(Html.fromHtml(AppUtils.getStringFormatted(R.string.kk_toady_has_lessons, new Object[]{items.size()})));
                countText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void loadData() {
            // A list refresh reloads both lessons and calendar marks for the selected date,
            // passing isInitiative as true.
            loadSelectedLessons(true);
            EventTracker.trackEvent("schedule_refresh");
        }
    }

    /**
     * 课程列表的Adapter
     */
    private class LessonAdapter extends HeaderFooterAdapter<Lesson> {

        public LessonAdapter(Context context) {
            super(context);
        }

        @Override
        public void refresh() {
            super.refresh();
        }

        /**
         * Each listener is shared by every row. It reads its Lesson from the clicked view's tag,
         * which bindItem sets, and ignores views whose tag is not a Lesson.
         */
        private View.OnClickListener joinListener = this::onEnterClick;
        private View.OnClickListener studyListener = this::onReportClick;
        private View.OnClickListener fileListener = this::onFileClick;
        private View.OnClickListener replayListener = this::onReplayClick;
        private View.OnClickListener attendanceListener = this::onAttendanceClick;

        private void onEnterClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Lesson) {
                Lesson lesson = (Lesson) tag;
                RoomUtil.joinRoom(context, lesson);
                EventTracker.trackEvent("schedule_enterclass");
            }
        }

        private void onReportClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Lesson) {
                Lesson lesson = (Lesson) tag;
                // Teachers open the report URL directly. Other users go through openClassReport,
                // which fetches the report detail before opening the same URL.
                if (UserSession.getInstance().isTeacher()) {
                    openUrlWithTicket(lesson.classreportUrl);
                } else {
                    openClassReport(lesson);
                    EventTracker.trackEvent("schedule_report");
                }
            }
        }

        private void onFileClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Lesson) {
                Lesson lesson = (Lesson) tag;
                CourseFileListActivity.start(context, lesson.lessonId, false);
                EventTracker.trackEvent("schedule_file");
            }
        }

        private void onReplayClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Lesson) {
                // Checked before the replay kind, so an offline tap only shows a toast and records
                // no event.
                if (!AppUtils.isNetworkConnected()) {
                    AppUtils.showToastByRes(R.string.kk_no_network);
                    return;
                }
                Lesson lesson = (Lesson) tag;
                // The replay kinds are tried in this order and only the first match opens. If none
                // matches, only the event is recorded.
                if (lesson.isMp4Replay()) {
                    PlayActivity.start(context, lesson.lessonId);
                } else if (lesson.isSignalReplay()) {
                    SignalReplayActivity.startLesson(context, lesson.lessonId, lesson.lessonName);
                } else if (lesson.isPhpReplay()) {
                    // Created on first use, anchored at the page root, and reused for every later
                    // PHP replay.
                    if (replayController == null) {
                        replayController = new PopupManager(CourseSchedulePage.this.findView(R.id.page_my_course_root), (Activity) context);
                    }
                    VideoPopup videoPopup = new VideoPopup(replayController, context);
                    videoPopup.setLessonId(lesson.lessonId);
                    videoPopup.showAtGravity(Gravity.BOTTOM);
                }
                EventTracker.trackEvent("schedule_record");
            }
        }

        private void onAttendanceClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Lesson) {
                Lesson lesson = (Lesson) tag;
                openUrlWithTicket(lesson.attendanceUrl);
            }
        }

        @Override
        protected void bindItem(ItemViewHolder holder, Lesson item, int position) {
            TextView nameView = holder.findView(R.id.name);
            nameView.setText(item.lessonOrderNum + "- " + item.lessonName);
            TextView teacher = holder.findView(R.id.time_teacher);
            teacher.setText(AppUtils.getStringFormatted(R.string.kk_time_course_teacher, new Object[]{AppUtils.formatDateRange(item.lessonStartTime, item.lessonEndTime), item.subjectName, item.teacherName}));
            View joinView = holder.findView(R.id.tv_join_class);
            // Reset on every bind because rows are recycled. The status and canJoinClass checks
            // below decide the final state.
            joinView.setVisibility(View.GONE);
            joinView.setTag(item);
            joinView.setOnClickListener(joinListener);
            ImageView statusView = holder.findView(R.id.status_icon);
            statusView.setVisibility(View.VISIBLE);

            TextView auditionView = holder.findView(R.id.tv_audition);
            if (item.isAudition) {
                auditionView.setVisibility(View.VISIBLE);
            } else {
                auditionView.setVisibility(View.GONE);
            }

            TextView tv_chu_qin = holder.findView(R.id.chu_qin);
            tv_chu_qin.setTag(item);
            tv_chu_qin.setOnClickListener(attendanceListener);

            // Attendance visibility is set here only for teachers, from attendanceStatus.
            if (UserSession.getInstance().isTeacher()) {
                if (item.attendanceStatus) {
                    tv_chu_qin.setVisibility(View.VISIBLE);
                } else {
                    tv_chu_qin.setVisibility(View.GONE);
                }
            }

            // CourseStatusHelper tells waiting and processing lessons apart, and any other status
            // gets the ended styling.
            if (CourseStatusHelper.isWaitClass(item.lessonStatus)) {
                statusView.setImageResource(R.drawable.kk_status_wait);
                nameView.setTextColor(AppUtils.getColorById(R.color.kk_333333));
                teacher.setTextColor(AppUtils.getColorById(R.color.kk_76808E));
            } else if (CourseStatusHelper.isProcessing(item.lessonStatus)) {
                nameView.setTextColor(AppUtils.getColorById(R.color.kk_2FABFF));
                teacher.setTextColor(AppUtils.getColorById(R.color.kk_76808E));

                // 进教室按钮
                statusView.setImageResource(R.drawable.kk_status_play);
                joinView.setVisibility(View.VISIBLE);
            } else {
                nameView.setTextColor(AppUtils.getColorById(R.color.kk_94A8B1));
                teacher.setTextColor(AppUtils.getColorById(R.color.kk_96A3B6));

                statusView.setImageResource(R.drawable.kk_status_end);
            }

            // This overrides the status block. A processing lesson with canJoinClass false ends
            // with the button hidden but keeps the play icon. A lesson of any status with
            // canJoinClass true gets both the play icon and the button.
            if (item.canJoinClass) {
                // 进教室按钮
                statusView.setImageResource(R.drawable.kk_status_play);
                joinView.setVisibility(View.VISIBLE);
            } else {
                joinView.setVisibility(View.GONE);
            }

            // Teachers never see the join button, whatever the flags above say.
            if (UserSession.getInstance().isTeacher()) {
                joinView.setVisibility(View.GONE);
            }
            // 绘制功能
            View line1 = holder.findView(com.yalantis.ucrop.R.id.line1);
            View line2 = holder.findView(R.id.line2);
            View studyView = holder.findView(R.id.study_icon);
            View fileView = holder.findView(R.id.file_icon);
            View replayView = holder.findView(R.id.play_back);
            studyView.setOnClickListener(studyListener);
            fileView.setOnClickListener(fileListener);
            replayView.setOnClickListener(replayListener);
            // Tags are set only on icons made visible, and a view set to GONE receives no clicks.
            if (item.canSeeData) {
                studyView.setVisibility(View.VISIBLE);
                studyView.setTag(item);
            } else {
                studyView.setVisibility(View.GONE);
            }
            if (item.canSeeFile()) {
                fileView.setVisibility(View.VISIBLE);
                fileView.setTag(item);
            } else {
                fileView.setVisibility(View.GONE);
            }
            if (item.canSeeVideo) {
                replayView.setVisibility(View.VISIBLE);
                replayView.setTag(item);
            } else {
                replayView.setVisibility(View.GONE);
            }

            // line1 follows the report icon and shows when data is visible together with files or
            // video. line2 sits between files and video and needs both. For example, data plus
            // video without files shows line1 only.
            if ((item.canSeeData && item.canSeeFile()) || (item.canSeeData && item.canSeeVideo)) {
                line1.setVisibility(View.VISIBLE);
            } else {
                line1.setVisibility(View.GONE);
            }

            if (item.canSeeFile() && item.canSeeVideo) {
                line2.setVisibility(View.VISIBLE);
            } else {
                line2.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // A row with any action icon or attendance gets the taller 121 dp height. A row with
            // none uses 87 dp.
            if (item.canSeeData || item.canSeeFile() || item.canSeeVideo || item.attendanceStatus) {
                layoutParams.height = AppUtils.dpToPx(121);
            } else {
                layoutParams.height = AppUtils.dpToPx(87);
            }
            holder.itemView.setLayoutParams(layoutParams);

            // The last entry in items hides its bottom line. With 5 lessons, position 4 hides
            // it.
            if (position == items.size() - 1) {
                holder.setVisible(R.id.im_bottom_line, false);
            } else {
                holder.setVisible(R.id.im_bottom_line, true);
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_my_course_item;
        }
    }

    private void openUrlWithTicket(String url) {
        // A null or empty URL returns at once, without any request.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CommonApi.initRetrofit().getTicket("9", new ResponseCallback<TicketBack>() {
            @Override
            public void onSuccess(@NonNull TicketBack response) {
                // Nothing opens when the ticket is empty or the request fails.
                if (response != null && !TextUtils.isEmpty(response.ticket)) {
                    // String.replace swaps every ${ticket} occurrence. For example,
                    // report?t=${ticket} with ticket abc becomes report?t=abc.
                    String realUrl = url.replace("${ticket}", response.ticket);
                    H5Activity.startWithUrl(context, realUrl);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        });
    }

    public void openClassReport(Lesson lesson) {
        if (lesson == null) {
            return;
        }
        // The loading dialog blocks the page until either callback hides it. The report detail
        // itself is not read; success only gates opening classreportUrl.
        showDefaultLoading();
        CommonApi.initRetrofit().getReportDetail(lesson.lessonId, new ResponseCallback<ReportDetail>() {
            @Override
            public void onSuccess(@NonNull ReportDetail reportDetail) {
                hideLoading();
                openUrlWithTicket(lesson.classreportUrl);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                hideLoading();
                AppUtils.showToast(errorMessage);
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // Shutting down and nulling the scheduler lets a later startAutoRefresh build a fresh one.
        // Clearing hasLoaded makes onShow skip its date check until lessons load again.
        if (refreshExecutor != null) {
            refreshExecutor.shutdown();
            refreshExecutor = null;
        }
        hasLoaded = false;
    }

}
