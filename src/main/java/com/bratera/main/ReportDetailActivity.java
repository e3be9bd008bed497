/*
 * Shows one lesson's study report, taken as a serialized ReportDetail from the launching intent.
 * onCreate binds views through the init helpers and then hands the report to showReport.
 * showReport fills the course info, a performance verdict with a face, arrival and leave badges,
 * an online timeline, the answer card with its pie ring, and two progress bars. Views that need
 * their measured size, or that are updated once the screen exists, get their data through post or
 * postDelayed so the work runs after layout. A null report switches the screen to the no-data view
 * instead.
 */
package com.bratera.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.report.AnswerCardAdapter;
import app.date.ResourceUtil;

import com.bratera.eiduo.dfkt.R;
import com.bratera.widget.OnLineScaleView;
import com.bratera.widget.StudyProgressView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.kk.common.AppUtils;
import com.kk.common.ReportDetail;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportDetailActivity extends BaseTitleActivity {
    private TextView lessonAudition;
    private TextView orgName;
    private TextView schoolName;
    private TextView courseName;
    private TextView subjectName;
    private TextView gradeName;
    private TextView lessonTime;
    private TextView teacherName;
    private TextView performInfoView;
    private ImageView faceImageView;
    private TextView faceTextView;
    private View noCourseView;
    private View contentView;
    private ReportDetail reportDetail;

    private TextView startTimeView;
    private TextView endTimeView;
    private TextView myOnlineTimeView;
    private TextView classTimeView;

    private LinearLayout enterLayout;
    private ImageView enterFaceView;
    private TextView enterTimeView;
    private LinearLayout leaveLayout;
    private ImageView leaveFaceView;
    private TextView leaveTimeView;

    private View answerTitleView;
    private View answerContentView;

    private ImageView arrowView;
    private TextView questionNumView;
    private PieChart pieChart;
    private RecyclerView answerRecycler;
    private AnswerCardAdapter answerAdapter;
    private TextView myRightView;
    private TextView classRightView;
    private TextView correctNumView;
    private TextView wrongNumView;
    private TextView emptyNumView;
    private TextView correctRateView;
    private TextView wrongRateView;
    private TextView emptyRateView;
    /**
     * The ring rate label judged widest; equalizeRingWidths copies its measured width to the other
     * rate labels.
     */
    private View maxRingView;

    private TextView myOnlineRate;
    private TextView classOnlineRate;
    private TextView myFocusRateView;

    private TextView classFocusRateView;
    private StudyProgressView focusProgress;

    private StudyProgressView onlineProgress;
    private OnLineScaleView onlineScaleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_report_detail_activity);
        // The report comes from the "key_report_detail" extra; if the extra is missing this is
        // null, and showReport then shows the no-data state.
        reportDetail = (ReportDetail) getIntent().getSerializableExtra("key_report_detail");
        setTitle(R.string.kk_study_report);
        setLeftImageRes(R.drawable.kk_arrow_left_white);
        setTitleBgColor(AppUtils.getColorById(R.color.kk_2FABFF));
        setTitleColor(AppUtils.getColorById(com.luck.picture.lib.R.color.white));
        TextView nameView = findViewById(R.id.tv_name);
        String name = AppUtils.getStringFormatted(R.string.kk_report_name, UserSession.getInstance().getPersonName());
        nameView.setText(name);
        onlineScaleView = findViewById(R.id.online_scale_view);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        myOnlineTimeView = findViewById(R.id.tv_my_on_line_time);
        classTimeView = findViewById(R.id.tv_class_time);
        // answerRecycler must be found before initAnswerViews, which attaches the layout manager
        // and adapter to it.
        answerRecycler = findViewById(R.id.answer_recycler);
        // All init helpers must run before showReport, since it writes to the fields they assign;
        // a field still null there would throw.
        initAnswerViews();
        initPlaceholder();
        initOnlineViews();
        initCourseViews();
        initFocusViews();
        performInfoView = findViewById(R.id.tv_perform_info);
        faceTextView = findViewById(R.id.tv_face_text);
        faceImageView = findViewById(R.id.im_face);
        contentView = findViewById(R.id.content_view);
        noCourseView = findViewById(R.id.linear_no_course);
        TextView noDataView = findViewById(R.id.tv_no_data);
        noDataView.setText(R.string.kk_no_report);
        enterLayout = findViewById(R.id.linear_enter);
        enterFaceView = findViewById(R.id.im_enter_face);
        enterTimeView = findViewById(R.id.tv_enter_in_time);

        leaveLayout = findViewById(R.id.linear_leave);
        leaveFaceView = findViewById(R.id.im_leave_face);
        leaveTimeView = findViewById(R.id.tv_leave_in_time);

        // Opens a dialog about the focus score; a new dialog is built on each click.
        findViewById(R.id.conscientious_explain).setOnClickListener(v -> {
            ConscientiousExplainDialog dialog = new ConscientiousExplainDialog(this);
            dialog.show();
        });
        showReport(reportDetail);
    }

    private void initPlaceholder() {
    }

    /**
     * Shows the no-data layout and hides the report content; showReport calls it when the report
     * is null.
     */
    public void initViews() {
        noCourseView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * Reverse of initViews: shows the report content and hides the no-data layout.
     */
    public void showContentState() {
        noCourseView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void initFocusViews() {
        focusProgress = findViewById(R.id.focusProgress);
        myFocusRateView = findViewById(R.id.tv_my_focus_rate);
        classFocusRateView = findViewById(R.id.tv_class_focus_rate);
    }

    private void initOnlineViews() {
        myOnlineRate = findViewById(R.id.tv_my_online_rate);
        classOnlineRate = findViewById(R.id.tv_class_online_rate);
        onlineProgress = findViewById(R.id.onlineProgress);
    }

    private void initAnswerViews() {
        answerAdapter = new AnswerCardAdapter(this);
        arrowView = findViewById(R.id.im_arrow);
        // A selected arrow means the answer grid is collapsed; see onUpgradeClick.
        arrowView.setOnClickListener(this::onUpgradeClick);
        // Posting a click after layout flips the arrow to selected, so the answer grid starts
        // hidden until the user taps to expand it.
        arrowView.post(this::performArrowClick);
        // Three answer cells per row.
        GridLayoutManager gl = new GridLayoutManager(this, 3);
        answerRecycler.setLayoutManager(gl);
        answerRecycler.setAdapter(answerAdapter);
        myRightView = findViewById(R.id.tv_my_right);
        classRightView = findViewById(R.id.tv_class_right);
        correctRateView = findViewById(R.id.tv_correct_rate);
        correctNumView = findViewById(R.id.tv_correct_num);
        wrongRateView = findViewById(R.id.tv_worng_rate);
        wrongNumView = findViewById(R.id.tv_wrong_num);
        emptyRateView = findViewById(R.id.tv_empty_rate);
        emptyNumView = findViewById(R.id.tv_empty_num);
        questionNumView = findViewById(R.id.tv_question_num);
        pieChart = findViewById(R.id.pie_chart);
        // The chart is display-only: no description, slice labels, legend or touch, and a 60
        // percent hole turns the pie into a ring.
        pieChart.setDescription(null);
        pieChart.setDrawEntryLabels(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setTransparentCircleAlpha(0);
        pieChart.setHoleRadius(60f);
        pieChart.setTouchEnabled(false);
        answerTitleView = findViewById(R.id.tv_answer_title);
        answerContentView = findViewById(R.id.linear_answer_content);
    }

    /**
     * Toggles the answer grid: a selected arrow becomes unselected and shows the grid, and an
     * unselected one becomes selected and hides it.
     */
    private void onUpgradeClick(View view) {
        if (arrowView.isSelected()) {
            arrowView.setSelected(false);
            answerRecycler.setVisibility(View.VISIBLE);
        } else {
            arrowView.setSelected(true);
            answerRecycler.setVisibility(View.GONE);
        }
    }

    private void performArrowClick() {
        arrowView.performClick();
    }

    private void initCourseViews() {
        orgName = findViewById(R.id.tv_org);
        schoolName = findViewById(R.id.tv_school);
        lessonAudition = findViewById(R.id.tv_lesson_audition);
        courseName = findViewById(R.id.tv_course_name);
        subjectName = findViewById(R.id.tv_subject);
        gradeName = findViewById(R.id.tv_grade);
        lessonTime = findViewById(R.id.tv_time);
        teacherName = findViewById(R.id.tv_teacher);
    }

    /**
     * Fills every part of the screen from one ReportDetail; a null report instead leads to the
     * no-data state through initViews.
     */
    private void showReport(@NonNull ReportDetail report) {
        if (report != null) {
            showContentState();
            orgName.setText(report.platformName);
            schoolName.setText(report.schoolName);
            courseName.setText(report.lessonName);
            subjectName.setText(report.subjectName);
            lessonTime.setText(AppUtils.formatDateRangeSmart(report.lessonStartTime, report.lessonEndTime));
            teacherName.setText(report.teacherName);
            if (report.isAudition) {
                lessonAudition.setVisibility(View.VISIBLE);
            } else {
                lessonAudition.setVisibility(View.GONE);
            }
            // Joins section names with the "、" separator and none after the last, so ["A", "B",
            // "C"] gives "A、B、C"; a null or empty list leaves the grade text as it was.
            if (report.sectionList != null && ! report.sectionList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < report.sectionList.size(); i++) {
                    ReportDetail.Section section = report.sectionList.get(i);
                    if (i == report.sectionList.size() - 1) {
                        sb.append(section.sectionName);
                    } else {
                        sb.append(section.sectionName + "、");
                    }
                }
                gradeName.setText(sb.toString());
            }
            String performText;
            int faceResId;
            // conscientiousDegree is a fraction (it is multiplied by 100 for display below); the
            // bands are below 0.60, 0.60 to under 0.75, 0.75 to under 0.85, and 0.85 up, so 0.80
            // gives the good text and the not-bad face.
            if (report.conscientiousDegree < 0.60f) {
                performText = getString(R.string.kk_not_qualified);
                faceResId = R.drawable.kk_face_bad;
            } else if (report.conscientiousDegree < 0.75f) {
                performText = getString(R.string.kk_qualified);
                faceResId = R.drawable.kk_face_come_on;
            } else if (report.conscientiousDegree < 0.85f) {
                performText = getString(R.string.kk_good);
                faceResId = R.drawable.kk_face_not_bad;
            } else {
                performText = getString(R.string.kk_excellent);
                faceResId = R.drawable.kk_face_good;
            }
            // With course membership data the message is built as HTML naming the lesson and, for
            // each course, the lesson's order within that course, joined by the same separator;
            // otherwise a formatted string resource with the course name and lesson order is used.
            // Html.fromHtml turns the font, big and b tags into styled spans.
            if (report.lessonInCourses != null && ! report.lessonInCourses.isEmpty()) {
                StringBuilder message = new StringBuilder();
                message.append("<font color=\"#333333\" size=\"14\">你在 </font>");
                message.append("<font color=\"#2FABFF\"><big><b>" + report.lessonName + "</b></big></font>");
                message.append("<font color=\"#333333\" size=\"14\"> 中（</font>");
                int inCourseCount = report.lessonInCourses.size();
                for (int i = 0; i < inCourseCount; i++) {
                    ReportDetail.InClass inClass = report.lessonInCourses.get(i);
                    message.append("<font color=\"#333333\" size=\"14\">" + inClass.courseName + "的第 </font><font color=\"#2FABFF\" size=\"14\">" + inClass.inCourseOrder + " </font><font color=\"#333333\" size=\"14\">次学习</font>");
                    if (i != inCourseCount - 1) {
                        message.append("<font color=\"#333333\" size=\"14\">、</font>");
                    }
                }
                message.append("<font color=\"#333333\" size=\"14\">）课堂表现 </font><font color=\"#FD5633\"><big><b>" + performText + "，</b></big></font><font color=\"#333333\" size=\"14\">期待你下次的表现！记得坚持就是胜利喔！</font>");
                Spanned spText = Html.fromHtml(message.toString());
                performInfoView.setText(spText);
            } else {
                Spanned spText = Html.fromHtml(AppUtils.getStringFormatted(R.string.kk_perform_message, report.courseName, report.lessonOrderNum, performText));
                performInfoView.setText(spText);
            }
            faceTextView.setText(performText);
            faceImageView.setBackgroundResource(faceResId);
            // Each in/out record becomes one timeline segment whose weight is its length in
            // seconds; times are in milliseconds, so in 0 and out 90500 give 90.5. The list is
            // posted so the scale view is laid out before it gets its segments.
            if (report.studentInoutList != null && report.studentInoutList.size() > 0) {
                List<OnLineScaleView.ScaleItem> scales = new ArrayList<>();
                for (ReportDetail.InOut inOut : report.studentInoutList) {
                    OnLineScaleView.ScaleItem scaleItem = new OnLineScaleView.ScaleItem();
                    scaleItem.type = inOut.onlineStatus;
                    float duration = (inOut.outTime - inOut.inTime) / 1000f;
                    scaleItem.weight = roundToOneDecimal(duration);
                    scales.add(scaleItem);
                }
                onlineScaleView.post(() -> setOnlineScales(scales));
            }
            // Late arrival and early leave each switch icon, text, text color and background
            // between a sad and a praise style, independently of each other.
            if (report.isLate) {
                enterFaceView.setImageResource(R.drawable.kk_icon_sad);
                enterTimeView.setText(R.string.kk_late);
                enterTimeView.setTextColor(ResourceUtil.getColor(R.color.kk_FF4D79));
                enterLayout.setBackgroundResource(R.drawable.kk_sad_bg_left);
            } else {
                enterFaceView.setImageResource(R.drawable.kk_icon_praise);
                enterTimeView.setText(R.string.kk_on_schedule);
                enterTimeView.setTextColor(ResourceUtil.getColor(R.color.kk_2FABFF));
                enterLayout.setBackgroundResource(R.drawable.kk_praise_bg_left);
            }
            if (report.isEarlyOut) {
                leaveFaceView.setImageResource(R.drawable.kk_icon_sad);
                leaveTimeView.setText(R.string.kk_leave_early);
                leaveTimeView.setTextColor(ResourceUtil.getColor(R.color.kk_FF4D79));
                leaveLayout.setBackgroundResource(R.drawable.kk_sad_bg_right);
            } else {
                leaveFaceView.setImageResource(R.drawable.kk_icon_praise);
                leaveTimeView.setText(R.string.kk_on_schedule);
                leaveTimeView.setTextColor(ResourceUtil.getColor(R.color.kk_2FABFF));
                leaveLayout.setBackgroundResource(R.drawable.kk_praise_bg_right);
            }
            // Both durations are shown as their raw numeric values with no formatting.
            myOnlineTimeView.setText(report.onlineDuration + "");
            startTimeView.setText(AppUtils.formatDateTime(report.lessonStartTime));
            endTimeView.setText(AppUtils.formatDateTime(report.lessonEndTime));
            classTimeView.setText(report.courseDuration + "");
            // The answer section is shown only when the student has question cards; the count
            // label is the number of cards.
            if (report.studentQuestionCard != null && report.studentQuestionCard.size() > 0) {
                answerTitleView.setVisibility(View.VISIBLE);
                answerContentView.setVisibility(View.VISIBLE);
                questionNumView.setText(report.studentQuestionCard.size() + "");
                answerAdapter.setItems(report.studentQuestionCard);
            } else {
                answerTitleView.setVisibility(View.GONE);
                answerContentView.setVisibility(View.GONE);
            }
            // Correct rates arrive as fractions and are shown as percents with one decimal, so
            // 0.8333 becomes 83.3.
            myRightView.setText(roundToOneDecimal(report.questionCorrectRate * 100f) + "");
            classRightView.setText(roundToOneDecimal(report.classQuestionCorrectRate * 100f) + "");
            // Rings are read in order: index 0 is correct, 1 wrong, 2 empty, each setting its rate
            // and count labels and a matching slice color. maxRate keeps the highest rate so far,
            // and a label becomes maxRingView when its rate equals that running maximum, so ties
            // go to the later label: rates 40, 40, 20 pick the wrong-rate label.
            if (report.questionRing != null && ! report.questionRing.isEmpty()) {
                List<PieEntry> entries = new ArrayList<>();
                ArrayList<Integer> colors = new ArrayList<Integer>();
                float maxRate = 0;
                // Starting value before any ring is read; the first ring replaces it whenever its
                // rate is zero or more.
                maxRingView = correctNumView;
                for (int i = 0; i < report.questionRing.size(); i++) {
                    ReportDetail.Ring ring = report.questionRing.get(i);
                    float rate = roundToOneDecimal(ring.ratio * 100f);
                    if (rate > maxRate) {
                        maxRate = rate;
                    }
                    entries.add(new PieEntry(rate));
                    switch (i) {
                        case 0:
                            correctRateView.setText(rate + "%");
                            correctNumView.setText(ring.amount + "");
                            colors.add(AppUtils.getColorById(R.color.kk_2FABFF));
                            if (rate == maxRate) {
                                maxRingView = correctRateView;
                            }
                            break;
                        case 1:
                            wrongRateView.setText(rate + "%");
                            wrongNumView.setText(ring.amount + "");
                            colors.add(AppUtils.getColorById(R.color.kk_FF4D79));
                            if (rate == maxRate) {
                                maxRingView = wrongRateView;
                            }
                            break;
                        case 2:
                            emptyRateView.setText(rate + "%");
                            emptyNumView.setText(ring.amount + "");
                            colors.add(AppUtils.getColorById(R.color.kk_36cbcb));
                            if (rate == maxRate) {
                                maxRingView = emptyRateView;
                            }
                            break;
                    }
                }
                PieDataSet dataSet = new PieDataSet(entries, "Label"); // add entries to dataset
                dataSet.setSliceSpace(2f);
                dataSet.setColors(colors);
                PieData pieData = new PieData(dataSet);
                // Slice values are not drawn; the rate labels carry the numbers instead.
                pieData.setDrawValues(false);
                pieChart.setData(pieData);
                pieChart.invalidate();
                // Posted so maxRingView has been measured before its width is copied.
                maxRingView.post(this::equalizeRingWidths);
            }
            // Focus values are shown with one decimal. The class value is passed first, so the
            // bar's mid layer gets the class value and its top layer the student's. The 50 ms
            // delay lets the bar lay out before it is set.
            float myFocusRate = roundToOneDecimal(report.conscientiousDegree * 100f);
            float classConscientiousDegree = roundToOneDecimal(report.classConscientiousDegree * 100f);
            myFocusRateView.setText(myFocusRate + "");
            classFocusRateView.setText(classConscientiousDegree + "");
            focusProgress.postDelayed(() -> animateFocusProgress(classConscientiousDegree, myFocusRate), 50);
            float onlineRate = roundToOneDecimal(report.onlineRate * 100f);
            float classOnlineRate = roundToOneDecimal(report.classOnlineRate * 100f);
            myOnlineRate.setText(onlineRate + "");
            // The local classOnlineRate shadows the field, so the field needs this. here.
            this.classOnlineRate.setText(classOnlineRate + "");
            onlineProgress.postDelayed(() -> animateOnlineProgress(classOnlineRate, onlineRate), 50);
        } else {
            // 无课程，显示无数据
            initViews();
        }
    }

    /**
     * Hands the segment list to the scale view; showReport calls it through post.
     */
    private void setOnlineScales(List scales) {
        onlineScaleView.setScales(scales);
    }

    /**
     * Makes the two other rate labels as wide as the widest one by using its measured width, so
     * the three rate columns line up. The cast means these labels must sit in a LinearLayout.
     */
    private void equalizeRingWidths() {
        List<View> views = new ArrayList<>();
        views.add(correctRateView);
        views.add(wrongRateView);
        views.add(emptyRateView);
        views.remove(maxRingView);
        for (View view : views) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
            lp.width = maxRingView.getMeasuredWidth();
            view.setLayoutParams(lp);
        }
    }

    /**
     * Uses star level 2 and puts the first argument on the mid layer and the second on the top
     * layer; showReport passes the class value first.
     */
    private void animateFocusProgress(float myStudy, float myConscientiousDegree) {
        focusProgress.setLeftStar(2);
        focusProgress.setMidProgress(myStudy, 1);
        focusProgress.setTopProgress(myConscientiousDegree, 2);
    }

    /**
     * Same pattern as animateFocusProgress on the online bar, with star level 3 and 3 as the top
     * layer's second argument.
     */
    private void animateOnlineProgress(float myStudy, float myConscientiousDegree) {
        onlineProgress.setLeftStar(3);
        onlineProgress.setMidProgress(myStudy, 1);
        onlineProgress.setTopProgress(myConscientiousDegree, 3);
    }

    /**
     * Rounds to one decimal by formatting and parsing back, so 83.333 gives "83.3" and then 83.3f.
     * Locale.US keeps the decimal separator a dot, which Float.parseFloat needs; in a comma locale
     * the parse would throw.
     */
    private float roundToOneDecimal(float rate) {
        String value = String.format(Locale.US, "%.1f", rate);
        return Float.parseFloat(value);
    }
}
