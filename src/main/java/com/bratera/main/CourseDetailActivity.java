/*
 * Shows one course's detail screen. It loads the course and its purchase info by id, then fills a
 * header, a two-page pager and a bottom bar for signing up or joining an audition. Page 0 lists
 * the course description, and page 1 holds the lesson catalog with a category strip. Both pages
 * are built by DetailPagerAdapter.instantiateItem, which stores their lists and adapters in this
 * activity's fields, and the load callback writes into those fields. loadCourseData is the single
 * reload path. It runs at start, on pull-to-refresh, after returning from playback and on one
 * event type. The fromCourseCenter flag switches the whole screen between a sales layout (buyer
 * count, deadline, sign-up bar) and a learner layout (progress, next lesson).
 */
package com.bratera.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.pay.OrderDetailActivity;
import com.bratera.main.play.PlayActivity;
import com.bratera.widget.CustomSwipeRefreshLayout;
import com.bratera.widget.SlidingTabLayout;
import com.bratera.widget.StickLayout;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.ReportDetail;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.AuditionResult;
import com.kk.common.bean.CanBuyInfo;
import com.kk.common.bean.Course;
import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.CourseGroup;
import com.kk.common.bean.Lesson;
import com.kk.common.bean.back.CenterDetailBack;
import com.kk.common.bean.back.TicketBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import app.date.RoomUtil;
import app.event.CustomEvent;
import app.event.EventPoster;
import popup.PopupManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * 课程详情页
 */

public class CourseDetailActivity extends BaseTitleActivity {
    /**
     * Public key so callers starting this screen can pass the course id as a long.
     */
    public static final String EXTRA_COURSE_ID = "course_id";

    /**
     * Created once in onCreate and used by the pager adapter to inflate both pages.
     */
    private LayoutInflater inflater;
    private RecyclerView courseListView;
    private RecyclerView catalogRecyclerView;
    /**
     * List of the page now shown. canScrollUp asks it whether it can scroll toward the top, which
     * StickLayout uses. It starts as the description list and changes on page selection.
     */
    private RecyclerView currentRecyclerView;
    /**
     * Created only when the pager builds page 1. scrollToCategory checks it for null.
     */
    private CourseDetailAdapter catalogAdapter;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryRecyclerView;
    /**
     * Wraps the description page. It is created in instantiateItem for position 0.
     */
    private CourseListHolder courseListHolder;
    private StickLayout stickLayout;
    private PopupManager popupManager;
    /**
     * Last course detail received with a non-null courseVo. It stays null until then, and the
     * click handlers check for that.
     */
    private CourseDetail courseDetail;
    private SlidingTabLayout tabLayout;

    private TextView tvCourseTypeIcon;
    private ViewPager viewPager;
    private ImageView posterImage;

    /**
     * Header text fields. They are filled from courseDetail on every successful load.
     */
    private TextView tvCourseName, tvCreateTime, tvTimeName, tvSchoolName, tvJoinNum, tvProgress;
    /**
     * Rows whose visibility depends on fromCourseCenter and on the loaded data.
     */
    private View linearNextInfo, linearProgress, timeView, linerJoinNum, linearSchoolName;
    private View tvLessonAudition;
    private TextView tvLessonName, tvNextLessonTime, tvNextClassStatus;
    private View linearLimitTime;
    private TextView tvLimitTime;
    private View tvAudition;
    private TextView tvPlatformPay;
    private View payLayout;
    private TextView tvSignUp;
    private View linearGrade, auditionLayout;
    private TextView tvGrade, tvJoinAudition, tvLeftJoinAudition;
    private View tvEnterClass;
    /**
     * Read once from the intent. Every request in this screen is keyed by it.
     */
    private long courseId;
    /**
     * True gives the sales layout with the bottom pay bar; false gives the learner layout with
     * progress and next lesson.
     */
    private boolean fromCourseCenter;
    private View linearJoinAuditionText;
    private View recordLastStudy;
    private TextView lastContent, lastGo;
    /**
     * Set only by a successful getCanBuyInfo response. A failed request keeps the previous value,
     * which starts as null.
     */
    private CanBuyInfo canBuyInfo;//购买信息

    /**
     * Request code checked in onActivityResult. A matching result reloads the course after a
     * delay.
     */
    public static final int REQUEST_PLAY = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for event-bus delivery to onEvent. onDestroy undoes this registration.
        EventPoster.register(this);
        setTitle(R.string.kk_course_detail);
        setContentView(R.layout.kk_course_detail_activity);
        inflater = LayoutInflater.from(this);
        // The course id comes from the extra keyed by EXTRA_COURSE_ID. A missing extra gives 0.
        courseId = getIntent().getLongExtra(EXTRA_COURSE_ID, 0l);
        // Opening from the course center changes the layout, the bottom margin and the sign-up
        // flow.
        fromCourseCenter = getIntent().getBooleanExtra("key_is_from_course_center", false);
        posterImage = findViewById(R.id.im_poster);

        tabLayout = findViewById(R.id.tab_layout);
        stickLayout = findViewById(R.id.root);


        // Two tabs, each half the screen's short side wide, so together they span that width.
        tabLayout.setTabWidth(AppConfig.screenShortSide / 2);
        tabLayout.setTextBold(2);

        viewPager = findViewById(R.id.view_page);
        DetailPagerAdapter adapter = new DetailPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the scroll-up check aimed at the visible list: 0 gives the description
                // list, 1 the catalog.
                currentRecyclerView = setWindowContentView(position);
                if(position == 0){
                    EventTracker.trackEvent("course_details");
                }else if (position == 1){
                    EventTracker.trackEvent("course_arrangement");
                }
            }
        });
        // Posted so the jump to the catalog page runs after the pager is attached. The screen
        // therefore opens on the catalog tab.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                showCatalogTab();
            }
        });
        // Posted so the margin is set after the first layout pass, once the layout params and the
        // pay bar exist.
        stickLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustStickMargin();
            }
        });
        // Tab 1 first shows the catalog title with a count of 0. The load callback rewrites it
        // with the real lesson count.
        tabLayout.setViewPager(viewPager, adapter.getTabTitles());
        // Touches outside the tabs are forwarded to the StickLayout so it can handle the drag
        // itself.
        tabLayout.setTouchOutSideListener(event -> handleTouchEvent(event));
        stickLayout.setRecyclerListener(() -> canScrollUp());
        tvCourseName = findViewById(R.id.tv_course_name);

        tvCreateTime = findViewById(R.id.tv_create_time);

        tvTimeName = findViewById(R.id.tv_time_name);
        timeView = findViewById(R.id.time_view);
        tvLimitTime = findViewById(R.id.tv_limit_time);
        linearLimitTime = findViewById(R.id.linear_limit_time);
        linerJoinNum = findViewById(R.id.liner_join_num);
        linearSchoolName = findViewById(R.id.linear_school_name);
        tvSchoolName = findViewById(R.id.school_name);
        tvJoinNum = findViewById(R.id.tv_join_num);
        tvGrade = findViewById(R.id.tv_grade);
        linearGrade = findViewById(R.id.linear_grade);
        tvAudition = findViewById(R.id.tv_audition);
        //课程类型 0:直播 1:录播
        tvCourseTypeIcon = findViewById(R.id.tv_course_type_icon);


        tvProgress = findViewById(R.id.tv_progress);
        linearProgress = findViewById(R.id.linear_progress);
        linearNextInfo = findViewById(R.id.linear_next_info);
        tvLessonAudition = findViewById(R.id.tv_lesson_audition);
        tvLessonName = findViewById(R.id.tv_lesson_name);
        tvNextLessonTime = findViewById(R.id.tv_next_lesson_time);
        tvNextClassStatus = findViewById(R.id.tv_next_class_status);
        tvEnterClass = findViewById(R.id.tv_enter_class);


        recordLastStudy = findViewById(R.id.record_last_study);
        lastContent = findViewById(R.id.last_content);
        lastGo = findViewById(R.id.last_go);
        lastGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume works only after a detail has loaded and it reports a positive
                // last-studied lesson id.
                if(courseDetail != null && courseDetail.lastStudyLessonId > 0) {
                    PlayActivity.start(CourseDetailActivity.this, courseDetail.lastStudyLessonId);
                }
            }
        });

        // The time label is 48dp wide in learner mode and 72dp in sales mode. Each mode also hides
        // the rows that belong to the other.
        ViewGroup.LayoutParams params = tvTimeName.getLayoutParams();
        if (!fromCourseCenter) {
            linerJoinNum.setVisibility(View.GONE);
            linearLimitTime.setVisibility(View.GONE);
            params.width = AppUtils.dpToPx(48);
        } else {
            linerJoinNum.setVisibility(View.VISIBLE);
            linearProgress.setVisibility(View.GONE);
            params.width = AppUtils.dpToPx(72);
            linearNextInfo.setVisibility(View.GONE);
        }
        tvTimeName.setLayoutParams(params);
        tvPlatformPay = findViewById(R.id.tv_platform_pay);
        payLayout = findViewById(R.id.pay_layout);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvSignUp.setOnClickListener(this::onSignUpClick);

        tvLeftJoinAudition = findViewById(R.id.tv_left_join_audition);
        // Both audition buttons run the same confirm-and-join flow through initViews.
        tvLeftJoinAudition.setOnClickListener(this::onTokenDialogConfirm);

        auditionLayout = findViewById(R.id.audition_layout);
        tvJoinAudition = findViewById(R.id.tv_join_audition);
        tvJoinAudition.setOnClickListener(this::onUpgradeClick);
        linearJoinAuditionText = findViewById(R.id.linear_join_audition_text);
        popupManager = new PopupManager(stickLayout, this);
        // The loading dialog stays up until the detail request succeeds or fails. Both callbacks
        // dismiss it.
        showDefaultLoading();
        // The first load. Its callback uses views and adapters that the pager creates, so both
        // pages must exist before the response arrives.
        loadCourseData();
    }


    /**
     * Index 1 is the catalog page in DetailPagerAdapter.
     */
    private void showCatalogTab() {
        viewPager.setCurrentItem(1);
    }

    /**
     * 预留底部购买条目
     */
    private void adjustStickMargin() {
        // The cast assumes the parent gives StickLayout margin layout params. In sales mode, 62dp
        // is kept free at the bottom for the pay bar.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stickLayout.getLayoutParams();
        if (fromCourseCenter) {
            params.bottomMargin = AppUtils.dpToPx(62);
        } else {
            params.bottomMargin = 0;
            // In learner mode there is no bottom bar, so the margin is zero and the bar is hidden.
            payLayout.setVisibility(View.GONE);
        }
        stickLayout.setLayoutParams(params);
    }


    private void handleTouchEvent(MotionEvent event) {
        stickLayout.onTouchEvent(event);
    }

    /**
     * Direction -1 means toward the top. With no list yet, it reports false.
     */
    private boolean canScrollUp() {
        if (currentRecyclerView != null) {
            return currentRecyclerView.canScrollVertically(-1);
        } else {
            return false;
        }
    }

    //报名
    private void onSignUpClick(View v) {
        // Nothing can be checked before a detail has loaded.
        if(courseDetail == null){
            return;
        }
        // An existing unpaid order takes priority. The dialog offers to open that order instead of
        // starting a new one.
        if(canBuyInfo != null
                && !canBuyInfo.canBuy
                && canBuyInfo.existOrderId > 0){//存在未支付订单
            AppUtils.buildConfirmDialogSimple(this, getString(R.string.kk_have_unpay_order)
                    , getString(R.string.kk_imme_check), this::onUnpaidOrderClick, AppUtils.getStringById(R.string.kk_cancel), null);
            return;
        }
        // When this returns false, the click ends here, before tracking or any dialog.
        if(!AppUtils.tryAcquireToastSlot()){
            return;
        }
        EventTracker.trackEvent("course_signup");
        // The checks run in this order: already joined, sellable, deleted, sold out. The first
        // that matches decides the action.
        if(courseDetail.isJoined){//已报名，弹框
            AppUtils.buildConfirmDialogSimple(this, getString(R.string.kk_course_has_joined_tip)
                    , getString(R.string.kk_i_know), null, null, null);
            return;
        }
        if(courseDetail.canSellFront){//可前台售卖
            // putExtra with the whole detail requires CourseDetail to be Parcelable or
            // Serializable.
            Intent intent = new Intent(this, ConfirmOrderActivity.class);
            intent.putExtra("key_course_detail", courseDetail);
            startActivity(intent);
            return;
        }
        if(courseDetail.isDeleted()){
            AppUtils.buildConfirmDialogSimple(this, getString(R.string.kk_course_has_deleted)
                    , getString(R.string.kk_i_know), null, null, null);
            return;
        }
        if(courseDetail.isSoldOut()){
            AppUtils.buildConfirmDialogSimple(this, getString(R.string.kk_course_sold_out)
                    , getString(R.string.kk_i_know), null, null, null);
            return;
        }
        // If no earlier case matched, the server's reason for not selling is shown.
        AppUtils.showToast(courseDetail.noSellFrontReason);
    }

    //去支付
    private void onUnpaidOrderClick(View view) {
        // Reached only from the dialog built in onSignUpClick, so canBuyInfo is non-null with a
        // positive existOrderId.
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("key_order_id", canBuyInfo.existOrderId);
        startActivity(intent);
    }

    //参与试听
    private void onTokenDialogConfirm(View view) {
        initViews();
    }

    private void onUpgradeClick(View view) {
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the play screen triggers a reload. The 1000 ms delay runs on the
        // base class handler.
        if (requestCode == REQUEST_PLAY) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCourseData();
                }
            }, 1000);
        }
    }

    private void initViews() {
        // Shows a confirm dialog. Confirming sends getAuditionResult for this course, and
        // cancelling does nothing.
        AppUtils.buildConfirmDialog(this, getString(R.string.kk_if_join_audition),
                getString(R.string.kk_join_audition_tip), AppUtils.getStringById(R.string.kk_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击参与试听之后
                        CommonApi.initRetrofit().getAuditionResult(courseId, new ResponseCallback<AuditionResult>() {
                            @Override
                            public void onSuccess(@NonNull AuditionResult result) {
                                if (result != null) {
                                    // On success both audition buttons show the joined text and
                                    // are disabled.
                                    if (result.joinResult) {//参与成功
                                        tvLeftJoinAudition.setText(R.string.kk_has_join);
                                        tvJoinAudition.setText(R.string.kk_has_join);
                                        tvLeftJoinAudition.setEnabled(false);
                                        tvJoinAudition.setEnabled(false);
                                        if(courseDetail != null) {
                                            // Updates the cached detail so it matches the buttons
                                            // until the next load replaces it.
                                            courseDetail.isAuditionJoin = true;
                                        }
                                    } else {
                                        // A refusal shows the server's checkMsg as a toast.
                                        AppUtils.showToast(result.checkMsg);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String errorCode, String msg) {
                                // A network or server failure shows its message and leaves the
                                // buttons unchanged.
                                AppUtils.showToast(msg);
                            }
                        });
                    }

                }, AppUtils.getStringById(R.string.kk_cancel), null, true, true, true);
    }


    @Subscribe
    public void onEvent(CustomEvent event) {
        // Only event type 3 is handled. It reloads after 1000 ms, posted through the poster view,
        // and every other type is ignored.
        if (event == null) return;
        if (event.type == 3) {
            posterImage.postDelayed(() -> reloadData(), 1000);
        }
    }

    private void reloadData() {
        loadCourseData();
    }

    protected RecyclerView setWindowContentView(int position) {
        // Maps a pager index to its list. Any index other than 0 or 1 gives null, which makes
        // canScrollUp return false.
        if (position == 0) {
            return courseListView;
        } else if (position == 1){
            return catalogRecyclerView;
        }else {
            return null;
        }
    }

    private void scrollToCategory(CourseGroup category) {
        // Does nothing if no group was given or the catalog page has not been built yet.
        if (category == null || catalogAdapter == null) {
            return;
        }
        // -1 means the group id is not in the catalog. In that case nothing scrolls.
        int position = catalogAdapter.findGroupPosition(category.id);
        if (position != -1) {
            LinearLayoutManager manager = (LinearLayoutManager) catalogRecyclerView.getLayoutManager();
            // Offset 0 puts the group's row at the very top of the catalog list.
            manager.scrollToPositionWithOffset(position, 0);
        }
    }

    public void loadCourseData() {
        // The two requests are independent and may finish in either order. canBuyInfo can
        // therefore still be stale when the detail arrives.
        CommonApi.initRetrofit().getCanBuyInfo(courseId, new ResponseCallback<CanBuyInfo>() {
            @Override
            public void onSuccess(@NonNull CanBuyInfo data) {
                canBuyInfo = data;
            }

            @Override
            public void onFailure(String errorCode, String msg) {
            }
        });
        CommonApi.initRetrofit().getCourseDetail(courseId, new ResponseCallback<CenterDetailBack>() {

            @Override
            public void onSuccess(@NonNull CenterDetailBack data) {
                // Only a non-null courseVo replaces courseDetail. Otherwise the rest of the
                // callback works on the previously loaded detail, or stops if there is none.
                if (data.courseVo != null) {
                    courseDetail = data.courseVo;
                    TextView textView = tabLayout.getTitleView(1);
                    if(textView != null) {
                        String str = AppUtils.getStringFormatted(R.string.kk_course_catalogue, courseDetail.lessonCount);
                        SpannableString spannableString = new SpannableString(str);
                        // The larger span starts at index 4 and ends after the digits plus 2. For
                        // example, lessonCount 12 has 2 digits, so the span covers indices 4 up to
                        // 8 exclusive.
                        spannableString.setSpan(new AbsoluteSizeSpan(AppUtils.spToPx(14)), 4,
                                String.valueOf(courseDetail.lessonCount).length() + 4 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                    }
                    // The description page shows the whole description as one item. An empty
                    // description passes null, which shows the placeholder.
                    if (TextUtils.isEmpty(courseDetail.courseDesc)) {
                        courseListHolder.setItems(null);
                    } else {
                        List<String> list = new ArrayList<>();
                        list.add(courseDetail.courseDesc);
                        courseListHolder.setItems(list);
                    }
                    tvAudition.setVisibility(courseDetail.isAudition ? View.VISIBLE : View.GONE);
                    tvCourseName.setText(courseDetail.courseName);
                    // The live and recorded branches differ in badge style and in whether the
                    // resume row and the time row are shown.
                    if (data.courseVo.courseType == 0) {//直播
                        tvCourseTypeIcon.setText(R.string.kk_course_live);
                        tvCourseTypeIcon.setTextColor(getResources().getColor(R.color.kk_008ceb));
                        tvCourseTypeIcon.setBackgroundResource(R.drawable.kk_course_live_icon_bg);
                        recordLastStudy.setVisibility(View.GONE);
                    } else if (data.courseVo.courseType == 1) {//录播
                        tvCourseTypeIcon.setText(R.string.kk_course_record);
                        tvCourseTypeIcon.setTextColor(getResources().getColor(R.color.kk_FF6C0A));
                        tvCourseTypeIcon.setBackgroundResource(R.drawable.kk_course_record_icon_bg);
                        // Switches the catalog adapter into its recorded-course mode.
                        catalogAdapter.setRecordMode(true);
                        // The resume row appears only in learner mode and only when a last-studied
                        // lesson name is present.
                        recordLastStudy.setVisibility(!fromCourseCenter && !TextUtils.isEmpty(courseDetail.lastStudyLessonName) ? View.VISIBLE : View.GONE);
                        lastContent.setText(courseDetail.lastStudyLessonName);
                        timeView.setVisibility(View.GONE);
                    } else {
                        tvCourseTypeIcon.setVisibility(View.GONE);
                        recordLastStudy.setVisibility(View.GONE);
                    }
                    catalogAdapter.setCourseDetail(courseDetail);
                    // The category strip appears only with two or more groups. A null list or a
                    // single group hides it.
                    if (courseDetail.lessonGroupList != null && courseDetail.lessonGroupList.size() > 1) {//科目大于一个时，才显示标题
                        categoryRecyclerView.setVisibility(View.VISIBLE);
                        categoryAdapter.setItems(courseDetail.lessonGroupList);
                    } else {
                        categoryRecyclerView.setVisibility(View.GONE);
                    }
                    tvPlatformPay.setText(AppUtils.formatPrice(courseDetail.itemPriceNow));
                    // Loads the cover as a bitmap through the application context, and the
                    // listener sets the image itself. Returning false from both callbacks lets
                    // Glide carry on as usual.
                    Glide.with(getApplicationContext()).asBitmap().load(courseDetail.itemCovers).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource != null) {
                                // The height keeps the cover's aspect ratio at full short-side
                                // width. For example, a 1200x600 bitmap has ratio 2, so a 1080 px
                                // short side gives a height of 540.
                                float ratio = (float) resource.getWidth() / resource.getHeight();
                                int height = (int) (AppConfig.screenShortSide / ratio);
                                ViewGroup.LayoutParams params = posterImage.getLayoutParams();
                                params.width = AppConfig.screenShortSide;
                                params.height = height;
                                posterImage.setImageBitmap(resource);
                                posterImage.setLayoutParams(params);
                            }
                            return false;
                        }
                    }).submit();
                }
                // Refresh spinners and the loading dialog are cleared on every success, even one
                // with no courseVo.
                courseListHolder.stopRefreshing();
                swipeRefreshLayout.setRefreshing(false);
                dismissLoadingDialog();
                if (courseDetail == null) {
                    return;
                }
                // The next lesson is used only by the learner branch below.
                Lesson nextLesson = data.nextLessonVo;
                if (fromCourseCenter) {
                    // Four cases, from isAudition and itemCanSellFront: both shows the pay bar
                    // with the left audition button, audition only shows the audition bar,
                    // sellable only shows the plain pay bar, and neither hides both.
                    if (courseDetail.isAudition && courseDetail.itemCanSellFront) {
                        payLayout.setVisibility(View.VISIBLE);
                        tvSignUp.setBackgroundResource(R.drawable.kk_right_join_class);
                        tvLeftJoinAudition.setVisibility(View.VISIBLE);
                    } else if (courseDetail.isAudition) { //可试听不可报名，前台无法售卖
                        payLayout.setVisibility(View.GONE);
                        auditionLayout.setVisibility(View.VISIBLE);
                    } else if (courseDetail.itemCanSellFront) {
                        auditionLayout.setVisibility(View.GONE);
                        payLayout.setVisibility(View.VISIBLE);
                        tvSignUp.setBackgroundResource(R.drawable.kk_join_class_selector);
                        tvLeftJoinAudition.setVisibility(View.GONE);
                    } else {//不可报名，不可试听
                        payLayout.setVisibility(View.GONE);
                        auditionLayout.setVisibility(View.GONE);

                        // With no bar at the bottom, the 62dp margin reserved by adjustStickMargin
                        // is removed.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stickLayout.getLayoutParams();
                        params.bottomMargin = 0;
                        stickLayout.setLayoutParams(params);

                    }

                    // The join state sets the text and enabled state of both audition buttons. The
                    // deadline check below may disable them again.
                    if (courseDetail.isAuditionJoin) {
                        tvLeftJoinAudition.setText(R.string.kk_has_join);
                        tvLeftJoinAudition.setEnabled(false);
                        tvJoinAudition.setText(R.string.kk_has_join);
                        tvJoinAudition.setEnabled(false);
                    } else {
                        tvLeftJoinAudition.setText(R.string.kk_join_audition);
                        tvLeftJoinAudition.setEnabled(true);
                        tvJoinAudition.setText(R.string.kk_join_audition);
                        tvJoinAudition.setEnabled(true);
                    }
                    // A positive itemStopBuyTime earlier than now means sign-up has closed. Zero
                    // or a negative value counts as no deadline.
                    if (courseDetail.itemStopBuyTime > 0 && courseDetail.itemStopBuyTime < System.currentTimeMillis()) {//报名已结束
                        tvSignUp.setEnabled(false);
                        tvSignUp.setText(getString(R.string.kk_sign_up_end));
                        tvLeftJoinAudition.setEnabled(false);
                        tvJoinAudition.setEnabled(false);
                    } else {
                        // Before the deadline, a joined user gets a disabled button with the
                        // joined text, and everyone else an enabled button.
                        if (courseDetail.isJoined) {
                            tvSignUp.setEnabled(false);
                            tvSignUp.setText(R.string.kk_sign_up_immed);
                        } else {
                            tvSignUp.setEnabled(true);
                            tvSignUp.setText(R.string.kk_sign_up_imme);
                        }
                        // Audition buttons are re-enabled only while the audition has not yet been
                        // joined.
                        if (!courseDetail.isAuditionJoin) {
                            tvLeftJoinAudition.setEnabled(true);
                            tvJoinAudition.setEnabled(true);
                        }
                    }
                    tvTimeName.setText(R.string.kk_class_time);
                    tvLimitTime.setText(AppUtils.formatDateTime(courseDetail.itemStopBuyTime));

                    // The deadline row is hidden when no deadline is set, even though its text was
                    // filled above.
                    linearLimitTime.setVisibility(courseDetail.itemStopBuyTime <= 0 ? View.GONE : View.VISIBLE);
                    tvSchoolName.setText(courseDetail.schoolName);
                    tvJoinNum.setText(courseDetail.sellCount + "");
                    // Joins the section names with the 、 separator and no trailing separator, so
                    // A, B, C gives A、B、C. A null list leaves the previous text.
                    if (courseDetail.sectionNameList != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        int size = courseDetail.sectionNameList.size();
                        for (int i = 0; i < size; i++) {
                            stringBuilder.append(courseDetail.sectionNameList.get(i));
                            if (i != size - 1) {
                                stringBuilder.append("、");
                            }
                        }
                        tvGrade.setText(stringBuilder.toString());
                    }

                } else {
                    // Learner branch: the sales-only rows are hidden and progress is shown
                    // instead.
                    linearLimitTime.setVisibility(View.GONE);
                    linearSchoolName.setVisibility(View.GONE);
                    linearGrade.setVisibility(View.GONE);
                    tvTimeName.setText(getString(R.string.kk_time));
                    linerJoinNum.setVisibility(View.GONE);
                    if (courseDetail.isAudition) {
                        tvAudition.setVisibility(View.VISIBLE);
                    } else {
                        tvAudition.setVisibility(View.GONE);
                    }
                    // Recorded courses count studied items out of the total, and others count
                    // finished lessons. For example, 3 of 10 gives "3/10".
                    if (courseDetail.courseType == 1) {
                        tvProgress.setText(courseDetail.alreadyStudyNum + "/" + courseDetail.totalNum);
                    } else {
                        tvProgress.setText(courseDetail.finishLessonCount + "/" + courseDetail.lessonCount);
                    }
                    if (nextLesson != null) {
                        linearNextInfo.setVisibility(View.VISIBLE);
                        tvLessonAudition.setVisibility(nextLesson.isAudition ? View.VISIBLE : View.GONE);
                        tvLessonName.setText(nextLesson.lessonName);
                        tvNextLessonTime.setText(formatLessonTime(nextLesson.lessonStartTime, nextLesson.lessonEndTime));
                        // When the class can be entered, an enter button replaces the time. Its
                        // listener captures this response's lesson.
                        if (nextLesson.canJoinClass) {
                            tvNextClassStatus.setText(getString(R.string.op_class_opening));
                            tvEnterClass.setVisibility(View.VISIBLE);
                            tvEnterClass.setOnClickListener((v) -> {
                                joinClass(nextLesson, v);
                            });
                            tvNextLessonTime.setVisibility(View.GONE);
                        } else {
                            tvNextClassStatus.setText(AppUtils.getStringById(R.string.op_next_open));
                            tvEnterClass.setVisibility(View.GONE);
                            tvNextLessonTime.setVisibility(View.VISIBLE);
                        }
                    } else {
                        linearNextInfo.setVisibility(View.GONE);
                    }

                }
                // Runs in both modes after the branch, so the date range always reflects the
                // current detail.
                tvCreateTime.setText(formatDateRange(courseDetail.startTime, courseDetail.endTime));
            }

            private void joinClass(Lesson nextLesson, View v) {
                // Hands the lesson to RoomUtil, which enters the class room from this activity.
                RoomUtil.joinRoom(CourseDetailActivity.this, nextLesson);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                // Null checks are needed because a failure can arrive before the pager has built
                // either page.
                if (courseListHolder != null) {
                    courseListHolder.stopRefreshing();
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                dismissLoadingDialog();
                AppUtils.showToast(msg);
            }
        });
    }


    /**
     * The start always shows the full year-month-day. The end omits the year when both fall in the
     * same calendar year of the default time zone.
     */
    private String formatDateRange(long start, long end) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String sStart = sdf1.format(start);
        String sEnd;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        int startY = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(end);
        int endY = calendar.get(Calendar.YEAR);
        if (startY == endY) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd", Locale.US);
            sEnd = sdf2.format(end);
        } else {
            sEnd = sdf1.format(end);
        }
        // The two dates are joined by the kk_zhi string resource.
        return sStart + AppUtils.getStringById(R.string.kk_zhi) + sEnd;
    }

    /**
     * Gives "(MM-dd HH:mm-HH:mm)". Only the start carries a date, and the end shows just its time
     * of day.
     */
    private String formatLessonTime(long lessonStartTime, long lessonEndTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        String startTime = sdf.format(lessonStartTime);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.US);
        String endTime = sdf2.format(lessonEndTime);
        return "(" + startTime + "-" + endTime + ")";
    }

    /**
     * Binds each description string to one row of the description page.
     */
    private class IntroduceAdapter extends ItemAdapter<String> {

        public IntroduceAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindItem(ItemViewHolder holder, String data, int position) {
            holder.setText(R.id.tv_introduce, data);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_course_introduce;
        }

    }

    /**
     * Horizontal strip of lesson groups. Clicking an item scrolls the catalog to that group and
     * moves the selected highlight.
     */
    private class CategoryAdapter extends ItemAdapter<CourseGroup> {
        /**
         * Fits four items across the short side after removing 30dp. For example, 1080 px minus 90
         * px at density 3 gives 990, and 990/4 is 247 by integer division.
         */
        int itemWidth = (AppConfig.screenShortSide - AppUtils.dpToPx(30)) / 4;
        private View.OnClickListener itemClickListener;
        /**
         * The single view currently shown as selected. It is tracked by view, not by group.
         */
        private View selectedView;

        public CategoryAdapter(Context context) {
            super(context);
            itemClickListener = this::onCategoryClick;
        }

        private void onCategoryClick(View v) {
            Object tag = v.getTag();
            // Only views tagged with a group in bindItem trigger a scroll.
            if (tag instanceof CourseGroup) {
                scrollToCategory((CourseGroup) tag);
            }
            v.setSelected(true);
            if (selectedView != null) {
                // The previous highlight is cleared only when a different view was clicked, so
                // clicking the same item keeps it selected.
                if (!selectedView.equals(v)) {
                    selectedView.setSelected(false);
                }
            }
            selectedView = v;
        }

        @Override
        protected void bindItem(ItemViewHolder holder, CourseGroup data, int position) {
            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setTag(data);
            // The first item is highlighted on its first bind while nothing is selected yet.
            if (selectedView == null && position == 0) {
                selectedView = holder.itemView;
                selectedView.setSelected(true);
            }
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = itemWidth;
            holder.itemView.setLayoutParams(params);
            holder.setText(R.id.category, data.subjectName);
            holder.setText(R.id.count, data.lessonCount + "");
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_course_category_item;
        }
    }

    /**
     * The description page's list. Pulling to refresh reloads the whole course rather than just
     * this list.
     */
    private class CourseListHolder extends BaseListView {
        private View noCourseView;

        public CourseListHolder(@NonNull Context context, @NonNull View root) {
            super(context, root);
            noCourseView = root.findViewById(R.id.linear_no_course);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) noCourseView.getLayoutParams();
            // Adds 40dp of space above the empty-state view.
            params.topMargin = AppUtils.dpToPx(40);
            noCourseView.setLayoutParams(params);

            TextView textView = root.findViewById(R.id.tv_no_data);
            textView.setText("暂无课程介绍");
        }

        @Override
        protected RecyclerView.Adapter createAdapter(Context context) {
            return createIntroduceAdapter(context);
        }

        protected ItemAdapter createIntroduceAdapter(Context context) {
            return new IntroduceAdapter(context);
        }

        @Override
        protected void loadData() {
            loadCourseData();
        }

        @Override
        public void setItems(List items) {
            super.setItems(items);
            if (items == null || items.size() == 0) {
                noCourseView.setVisibility(View.VISIBLE);
            } else {
                noCourseView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixed two-page adapter. instantiateItem stores each page's views and adapters in the
     * activity fields that the load callback and scroll logic use.
     */
    private class DetailPagerAdapter extends PagerAdapter {

        /**
         * The catalog title starts with a count of 0 until the first load rewrites tab 1.
         */
        String[] tabTitles = {AppUtils.getStringById(R.string.kk_course_introduce),
                AppUtils.getStringFormatted(R.string.kk_course_catalogue, 0)};


        public DetailPagerAdapter() {
        }

        public String[] getTabTitles() {
            return tabTitles;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                // Page 0 is the description list.
                view = inflater.inflate(R.layout.kk_refresh_recyclerview, container, false);
                courseListHolder = new CourseListHolder(CourseDetailActivity.this, view);
                courseListView = courseListHolder.getRecyclerView();
                // Sets the scroll-check target only if page selection has not set one already.
                if(currentRecyclerView == null) {
                    currentRecyclerView = courseListView;
                }
                view.setBackgroundColor(AppUtils.getColorById(R.color.kk_white));
            } else if (position == 1) {
                // Page 1 is the catalog list with its refresh layout and category strip.
                view = inflater.inflate(R.layout.kk_arrange_refresh_list, container, false);
                view.setBackgroundColor(AppUtils.getColorById(R.color.kk_mele_gray));
                swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
                // The refresh layout consults canRefresh, which returns the negation of
                // stickLayout.isAtTop().
                swipeRefreshLayout.setInterceptListener(this::canRefresh);
                swipeRefreshLayout.setOnRefreshListener(this::onRefreshRequested);
                catalogRecyclerView = view.findViewById(R.id.recycler_view);
                // The catalog adapter receives the sales-mode flag and the shared popup manager.
                catalogAdapter = new CourseDetailAdapter(CourseDetailActivity.this, fromCourseCenter);
                catalogAdapter.setPopupManager(popupManager);
                catalogAdapter.setHeaderView(view);
                LinearLayoutManager layoutManager = new LinearLayoutManager(CourseDetailActivity.this);
                catalogRecyclerView.setAdapter(catalogAdapter);
                catalogRecyclerView.setLayoutManager(layoutManager);

                categoryRecyclerView = view.findViewById(R.id.cate_recycler_view);
                LinearLayoutManager manager = new LinearLayoutManager(CourseDetailActivity.this);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                categoryRecyclerView.setLayoutManager(manager);
                categoryAdapter = new CategoryAdapter(CourseDetailActivity.this);
                categoryRecyclerView.setAdapter(categoryAdapter);
            }
            // Positions beyond 1 produce no view, so nothing is added to the container.
            if (view != null) {
                container.addView(view);

            }
            return view;
        }

        private boolean canRefresh() {
            return !stickLayout.isAtTop();
        }

        private void onRefreshRequested() {
            loadCourseData();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view. The activity fields keep their old references until the pager
            // instantiates the page again.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Ignores a null course. Otherwise it requests the lesson's report and, on success, opens the
     * course's report URL through openTicketUrl.
     */
    public void showClassReport(Course course) {
        if (course == null) return;
        showDefaultLoading();

        CommonApi.initRetrofit().getReportDetail(course.lessonId, new ResponseCallback<ReportDetail>() {
            @Override
            public void onSuccess(@NonNull ReportDetail data) {
                dismissLoadingDialog();
                openTicketUrl(course.classreportUrl);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                dismissLoadingDialog();
                AppUtils.showToast(msg);
            }
        });
    }

    // 请求ticket地址
    public void openTicketUrl(final String url) {
        // An empty URL is ignored. Otherwise a ticket is requested with the fixed argument "9".
        if (TextUtils.isEmpty(url)) return;
        CommonApi.initRetrofit().getTicket("9", new ResponseCallback<TicketBack>() {
            @Override
            public void onSuccess(@NonNull TicketBack data) {
                if (null != data && !TextUtils.isEmpty(data.ticket)) {
                    // String.replace substitutes every literal "${ticket}" in the URL. A null or
                    // empty ticket opens nothing, and a failure is silent.
                    String ticketUrl = url.replace("${ticket}", data.ticket);
                    H5Activity.startWithUrl(CourseDetailActivity.this, ticketUrl);
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // activity.
        EventPoster.unregister(this);
    }
}
