/*
 * Flattens a CourseDetail's lesson groups into one list of chapter header rows, each followed by
 * its lessons, and renders it in a RecyclerView. setCourseDetail builds the ListEntry rows,
 * getItemViewType reports each row's type, and onCreateViewHolder uses that type to choose a
 * chapter holder or a lesson holder. recordMode decides whether lesson rows use the record layout
 * or the full detail layout, and compactMode hides per-lesson controls. Both flags are read when
 * holders are constructed, so they should be set before rows are laid out. Lesson buttons find
 * their Course through the view tag that bind sets, and the click handlers read it back.
 */
package com.bratera.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.coursefile.CourseFileListActivity;
import com.bratera.main.play.PlayActivity;
import com.bratera.main.play.SignalReplayActivity;
import com.kk.common.AppUtils;
import com.kk.common.bean.Course;
import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.CourseGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.date.ResourceUtil;
import app.date.RoomUtil;
import app.util.CourseStatusHelper;
import app.video.VideoPopup;
import popup.PopupManager;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailAdapter extends RecyclerView.Adapter {

    /**
     * Row types stored in ListEntry.type; onCreateViewHolder switches on GROUP and COURSE.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_COURSE = 2;


    /**
     * Flat row list whose index is the adapter position; it is replaced as a whole by
     * setCourseDetail.
     */
    private List<ListEntry> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private View headerView;
    /**
     * compactMode is fixed by the constructor, while recordMode is set later through
     * setRecordMode; each holder reads them in its constructor.
     */
    private boolean compactMode, recordMode;
    private PopupManager popupManager;
    /**
     * Kept so a record row's click can check whether the user has joined the course.
     */
    private CourseDetail courseDetail;

    /**
     * Only holders created after this call use the record layout. The header is whitened only if
     * setHeaderView was called earlier.
     */
    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
        if (headerView != null) {
            headerView.setBackgroundColor(AppUtils.getColorById(com.luck.picture.lib.R.color.white));
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public CourseDetailAdapter(Context context, boolean isSimpleMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.compactMode = isSimpleMode;
    }

    /**
     * A null detail is ignored and the current rows stay. Example: two groups with 3 and 2 lessons
     * give 7 rows: header 0 at position 0, lessons at 1–3, header 1 at 4, lessons at 5–6.
     */
    public void setCourseDetail(CourseDetail detail) {
        if (detail == null) {
            return;
        }
        this.courseDetail = detail;
        List<ListEntry> list = new ArrayList<>();
        int chapterIndex = 0;
        if (detail.lessonGroupList != null) {
            for (CourseGroup group : detail.lessonGroupList) {
                ListEntry entry = new ListEntry();
                entry.type = TYPE_GROUP;
                ChapterItem chapterItem = new ChapterItem();
                // Overwrites the group's id with its zero-based chapter index, and the header
                // keeps the same value, so findGroupPosition matches on this index rather than on
                // any id the group arrived with.
                chapterItem.groupId = group.id = chapterIndex++;
                chapterItem.title = group.groupName;
                entry.data = chapterItem;
                list.add(entry);

                if (group.lessonList != null) {
                    for (Course course : group.lessonList) {
                        entry = new ListEntry();
                        entry.type = TYPE_COURSE;
                        entry.data = course;
                        list.add(entry);
                    }
                }
            }
        }
        // The new list is built first and swapped in with a single full refresh.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Linear scan over header rows. With the 7-row example, groupId 1 returns 4, and an index with
     * no header returns -1.
     */
    public int findGroupPosition(long groupId) {
        for (int i = 0; i < items.size(); i++) {
            ListEntry entry = items.get(i);
            if (entry.type == TYPE_GROUP) {
                if (entry.data instanceof ChapterItem) {
                    ChapterItem item = (ChapterItem) entry.data;
                    if (item.groupId == groupId) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    public void setPopupManager(PopupManager popupManager) {
        this.popupManager = popupManager;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (i) {
            case TYPE_GROUP:
                // Chapter rows always use the bar layout; only lesson rows depend on recordMode.
                ChapterViewHolder holder = new ChapterViewHolder(inflater.inflate(R.layout.kk_course_bar_item, viewGroup, false));
                viewHolder = holder;
                break;
            case TYPE_COURSE:
                if (recordMode) {
                    viewHolder = new RecordViewHolder(inflater.inflate(R.layout.kk_course_detail_record_item, viewGroup, false));
                } else {
                    viewHolder = new CourseViewHolder(inflater.inflate(R.layout.kk_course_detail_item, viewGroup, false));
                }
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The casts below rely on each holder having been created for the row type getItemViewType
        // reported for this position.
        ListEntry entry = items.get(i);
        if (viewHolder instanceof CourseViewHolder) {
            CourseViewHolder holder = (CourseViewHolder) viewHolder;
            holder.bind((Course) entry.data, i);
        } else if (viewHolder instanceof RecordViewHolder) {
            ((RecordViewHolder) viewHolder).bind((Course) entry.data, i);
        } else if (viewHolder instanceof ChapterViewHolder) {
            ChapterViewHolder holder = (ChapterViewHolder) viewHolder;
            holder.bind((ChapterItem) entry.data, i);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * Full lesson row showing name, teacher, time, status tag and action buttons. Button
     * visibility follows the course's permission flags.
     */
    private class CourseViewHolder extends RecyclerView.ViewHolder {

        private View contentView;
        private TextView courseName, teacherName, courseTime;
        private View statusBar, divider;
        private TextView progressText;
        private View topDivider, bottomDivider;
        private View timeDivider;
        private TextView centerCourseTime;
        private View auditionBadge;
        private View playBackButton;
        private View enterClassButton;
        private View fileIcon;
        private View studyIcon;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);

            // Header rows also set this tag to false, so no row from this adapter carries a true
            // value for stick_view.
            itemView.setTag(R.id.stick_view, false);

            contentView = itemView.findViewById(R.id.content);
            courseName = itemView.findViewById(R.id.course_name);
            teacherName = itemView.findViewById(R.id.teacher_name);
            courseTime = itemView.findViewById(R.id.course_time);
            statusBar = itemView.findViewById(R.id.rel_status_bar);
            progressText = itemView.findViewById(R.id.progress);
            divider = itemView.findViewById(R.id.hori_line);

            topDivider = itemView.findViewById(com.yalantis.ucrop.R.id.line1);
            bottomDivider = itemView.findViewById(R.id.line2);
            timeDivider = itemView.findViewById(R.id.im_time_divide);
            centerCourseTime = itemView.findViewById(R.id.center_course_time);
            auditionBadge = itemView.findViewById(R.id.tv_audition);

            // compactMode never changes for an adapter, so this choice of centered time versus
            // status bar is made once per holder.
            if (compactMode) {
                statusBar.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
                timeDivider.setVisibility(View.GONE);
                centerCourseTime.setVisibility(View.VISIBLE);
                courseTime.setVisibility(View.GONE);
            } else {
                statusBar.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                timeDivider.setVisibility(View.VISIBLE);
                courseTime.setVisibility(View.VISIBLE);
                centerCourseTime.setVisibility(View.GONE);
            }
            // Both dividers start hidden. bind turns them back on only in the non-compact layout,
            // depending on the course's permissions.
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);

            studyIcon = itemView.findViewById(R.id.study_icon);
            playBackButton = itemView.findViewById(R.id.play_back);
            fileIcon = itemView.findViewById(R.id.file_icon);
            enterClassButton = itemView.findViewById(R.id.tv_enter_class);

            // One listener per button per holder. Each resolves the course from the clicked view's
            // tag, so tags must be set in bind before a click can act.
            studyIcon.setOnClickListener(reportListener);
            playBackButton.setOnClickListener(replayListener);
            enterClassButton.setOnClickListener(enterClassListener);
            fileIcon.setOnClickListener(fileListener);
        }

        private View.OnClickListener enterClassListener = this::onEnterClick;
        private View.OnClickListener reportListener = this::onReportClick;
        private View.OnClickListener replayListener = this::onReplayClick;
        private View.OnClickListener fileListener = this::onFileClick;

        /**
         * Checks canJoinClass again at click time, so a stale visible button does nothing if the
         * course no longer allows joining.
         */
        private void onEnterClick(View  view) {
            Object data = view.getTag();
            if (!(data instanceof Course)) {
                return;
            }
            Course course = (Course) data;
            if (course.canJoinClass) {
                RoomUtil.joinRoom(context, course);
                EventTracker.trackEvent("course_arrangement_enterclass");
            }
        }

        /**
         * A report can only be shown when the adapter was built with a CourseDetailActivity as its
         * context; otherwise the click is ignored.
         */
        private void onReportClick(View view) {
            Object data = view.getTag();
            if (!(data instanceof Course)) {
                return;
            }
            Course course = (Course) data;
            if (context instanceof CourseDetailActivity) {
                ((CourseDetailActivity) context).showClassReport(course);
                EventTracker.trackEvent("course_arrangement_report");
            }
        }

        /**
         * A missing tag or no network stops the handler before the event is tracked. Otherwise the
         * replay kind is tried in order: mp4, then signal, then php, and the event is tracked even
         * when none of them matches.
         */
        private void onReplayClick(View view) {
            Object data = view.getTag();
            if (!(data instanceof Course)) {
                return;
            }
            if (!AppUtils.isNetworkConnected()) {
                AppUtils.showToastByRes(R.string.kk_no_network);
                return;
            }

            Course course = (Course) data;
            if (course.isMp4Replay()) {
                PlayActivity.start(context, course.lessonId); // mp4
            } else if (course.isSignalReplay()) {
                SignalReplayActivity.startLesson(context, course.lessonId, course.lessonName);
            } else if (course.isPhpReplay()) {
                // The php replay popup needs the PopupManager passed through setPopupManager.
                VideoPopup popup = new VideoPopup(popupManager, context);
                popup.setLessonId(course.lessonId);
                popup.showAtGravity(Gravity.BOTTOM);
            }
            EventTracker.trackEvent("course_arrangment_record");
        }

        private void onFileClick(View view) {
            Object data = view.getTag();
            if (!(data instanceof Course)) {
                return;
            }
            Course course = (Course) data;
            CourseFileListActivity.start(context, course.lessonId, false);
            EventTracker.trackEvent("course_arrangement_file");
        }

        /**
         * Builds the title as orderNum, a dash and lessonName, so order 3 of "Intro" reads
         * "3-Intro". A null course leaves the holder showing whatever it displayed before.
         */
        public void bind(Course course, int position) {
            if (course != null) {
                courseName.setText(course.orderNum + "-" + course.lessonName);
                courseTime.setText("" + course.startTime);
                String timeStr = AppUtils.getStringFormatted(R.string.kk_lesson_time, AppUtils.formatDateTime(course.startTime));
                courseTime.setText(timeStr);
                String centerTimerStr = AppUtils.getStringFormatted(R.string.kk_lesson_time, AppUtils.formatDateTime(course.startTime));
                centerCourseTime.setText(centerTimerStr);
                if (course.isAudition) {
                    auditionBadge.setVisibility(View.VISIBLE);
                } else {
                    auditionBadge.setVisibility(View.GONE);
                }
                if (compactMode) {
                    progressText.setVisibility(View.INVISIBLE);
                    teacherName.setText(AppUtils.getStringFormatted(R.string.kk_teacher_name, course.teacherName));
                } else {
                    topDivider.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                    //check permission
                    if (course.canSeeData || course.canSeeFile() || course.canSeeVideo || course.canJoinClass) {
                        statusBar.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        statusBar.setVisibility(View.GONE);
                        divider.setVisibility(View.INVISIBLE);
                    }

                    teacherName.setText(course.teacherName);
                    // Status tag: waiting, then in progress, and any other status counts as
                    // finished.
                    if (CourseStatusHelper.isWaitClass(course.status)) {
                        progressText.setText(context.getString(R.string.kk_wait_class));
                        progressText.setBackgroundResource(R.drawable.kk_wait_tag_solid);
                    } else if (CourseStatusHelper.isProcessing(course.status)) {
                        progressText.setText(context.getString(R.string.kk_proceed));
                        progressText.setBackgroundResource(R.drawable.kk_processing_tag_solid);
                    } else {
                        progressText.setText(R.string.kk_finished);
                        progressText.setBackgroundResource(R.drawable.kk_finished_tag_solid);
                    }

                    if (course.canSeeData) {
                        studyIcon.setVisibility(View.VISIBLE);
                    } else {
                        studyIcon.setVisibility(View.GONE);
                    }
                    if (course.canSeeFile()) {
                        fileIcon.setVisibility(View.VISIBLE);
                    } else {
                        fileIcon.setVisibility(View.GONE);
                    }
                    // This join-related divider result can be overwritten by the block that
                    // follows. Example: data, file and join granted without video makes this
                    // branch show the bottom divider, then the data-and-file branch hides it again
                    // and shows the top one.
                    if (course.canJoinClass) {
                        enterClassButton.setVisibility(View.VISIBLE);
                        if (course.canSeeFile()) {
                            bottomDivider.setVisibility(View.VISIBLE);
                        } else {
                            if (!course.canSeeData && !course.canSeeVideo) {
                                fileIcon.setVisibility(View.GONE);
                                bottomDivider.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        enterClassButton.setVisibility(View.GONE);
                    }
                    // Only three permission combinations adjust the dividers here; any other
                    // combination, such as file alone, keeps what the steps above set.
                    if (course.canSeeData && course.canSeeFile() && course.canSeeVideo) {
                        topDivider.setVisibility(View.VISIBLE);
                        bottomDivider.setVisibility(View.VISIBLE);
                    } else if (course.canSeeData && course.canSeeFile() || course.canSeeData && course.canSeeVideo) {
                        topDivider.setVisibility(View.VISIBLE);
                        bottomDivider.setVisibility(View.GONE);
                    } else if (!course.canSeeData && course.canSeeFile() && course.canSeeVideo) {
                        topDivider.setVisibility(View.GONE);
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                    if (course.canSeeVideo) {
                        playBackButton.setVisibility(View.VISIBLE);
                    } else {
                        playBackButton.setVisibility(View.GONE);
                    }

                    // Tags are set only in the non-compact layout, so in compact mode the click
                    // handlers find no Course and return.
                    studyIcon.setTag(course);
                    playBackButton.setTag(course);
                    enterClassButton.setTag(course);
                    fileIcon.setTag(course);
                }

                // Only the row at the last position gets a 15dp bottom margin. Every other row
                // resets it to 0, so a recycled holder does not keep the extra space.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                if (position == items.size() - 1) {
                    params.bottomMargin = AppUtils.dpToPx(15.0F);
                } else {
                    params.bottomMargin = 0;
                }
                contentView.setLayoutParams(params);
            }
        }
    }

    /**
     * Row for the record layout: index, name, audition badge and study-status icon. The whole row
     * opens playback.
     */
    private class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView indexText, nameText;
        private View iconView;
        private View auditionBadge;
        /**
         * Set by bind and read by the row's click listener.
         */
        private Course course;
        private ImageView statusIcon;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.course_id);
            iconView = itemView.findViewById(R.id.course_icon);
            auditionBadge = itemView.findViewById(R.id.tv_audition);
            nameText = itemView.findViewById(R.id.course_name);
            statusIcon = itemView.findViewById(R.id.course_status);
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Compact mode makes the whole row inert. Every return path calls the
                        // instrumentation exit to match the enter call above.
                        if (compactMode) {
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        // Without a join, only audition lessons play; the join check is skipped
                        // when no detail has been set.
                        if (courseDetail != null && !courseDetail.isJoined && !course.isAudition) {
                            AppUtils.showToastByRes(R.string.kk_course_view_by_joined);
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        if (course != null) {
                            // Started for a result under CourseDetailActivity.REQUEST_PLAY, so the
                            // activity can react when playback returns.
                            PlayActivity.startForResult(context, course.lessonId, CourseDetailActivity.REQUEST_PLAY);
                        }
                            NBSActionInstrumentation.onClickEventExit();
                    }
                    }
            );
        }

        public void bind(Course course, int position) {
            this.course = course;
            // Uses the adapter position, which also counts header rows. In the 7-row example the
            // lessons show "01" to "03" and "05" to "06".
            indexText.setText(String.format("%02d", position));
            iconView.setVisibility(compactMode ? View.GONE : View.VISIBLE);
            auditionBadge.setVisibility(course.isAudition ? View.VISIBLE : View.GONE);

            nameText.setText(course.lessonName);

            // A study status from 0 to 2 selects the drawable named kk_course_status_ followed by
            // that number, looked up by name. Other values and compact mode clear the icon with
            // resource 0.
            if (!compactMode && course.lessonStudyStatus >= 0 && course.lessonStudyStatus < 3) {
                String drawableId = "kk_course_status_" + course.lessonStudyStatus;
                statusIcon.setImageResource(ResourceUtil.getDrawableId(drawableId));
            } else {
                statusIcon.setImageResource(0);
            }
        }
    }

    /**
     * One list row: type picks the holder, and data is a ChapterItem for group rows and a Course
     * for lesson rows.
     */
    public class ListEntry<T> {
        int type;
        T data;
    }

    private static class ChapterItem {
        /**
         * Zero-based chapter index assigned in setCourseDetail.
         */
        public long groupId;
        public String title;
    }

    private class ChapterViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.stick_view, false);

            title = itemView.findViewById(R.id.name);

            // recordMode is read at construction, so headers created before setRecordMode(true)
            // keep their original background.
            if (recordMode) {
                itemView.setBackgroundResource(com.luck.picture.lib.R.color.white);
            }
        }

        public void bind(ChapterItem chapterItem, int position) {
            // Adds one to the zero-based index, so chapter index 0 is displayed as chapter 1 with
            // its title.
            String name = AppUtils.getStringFormatted(R.string.kk_di_chapter, (chapterItem.groupId + 1), chapterItem.title);
            title.setText(name);
        }
    }
}
