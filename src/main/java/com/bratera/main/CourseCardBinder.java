/*
 * Fills a course card's views from either an order record or a course record. Both bind methods
 * take the same steps: load the cover, pick the combined or single lesson/subject text, then set
 * price, a fixed "x1" quantity and the school. For course types 0 and 1 they show a type badge and
 * prefix the name with transparent characters so the badge's width is kept clear. The order path
 * caches that padding in a static builder shared by every instance, while the course path measures
 * it again on each call.
 */
package com.bratera.main;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.OrderDetail;

/**
 * 课程卡片
 */
public class CourseCardBinder
{
    /**
     * Used to load the cover image and to resolve colors for the badge and the transparent span.
     */
    private Context context;
    private ImageView poster;

    private TextView courseNameView;
    private TextView subjectCountView;
    private TextView priceView;
    private TextView quantityView;
    private TextView schoolView;
    private TextView typeIconView;

    public CourseCardBinder(Context context, View root)
    {
        this.context = context;
        poster = root.findViewById(R.id.poster);
        courseNameView = root.findViewById(R.id.tv_course_name);
        subjectCountView = root.findViewById(R.id.tv_course_lesson);
        priceView = root.findViewById(R.id.tv_course_pay);
        quantityView = root.findViewById(R.id.tv_course_num);
        schoolView = root.findViewById(R.id.tv_school);
        typeIconView= root.findViewById(R.id.tv_course_type_icon);
    }

    public void bindOrderDetail(OrderDetail order)
    {
        // A null order returns before any view is touched, so the card keeps whatever was bound to
        // it last.
        if (order == null) {
            return;
        }
        //课程封面
        ImageLoader.loadPosterWithSuffix(context, order.itemCovers, AppUtils.dpToPx(112), AppUtils.dpToPx(64), poster, "260-150");

        //学科课程
        if (order.courseIsCombine) {
            // The combined flag only chooses the format string; both strings receive the lesson
            // count first and the subject number second.
            subjectCountView.setText(AppUtils.getStringFormatted(R.string.kk_combine_course_subject_count, order.courseLessonCount, order.courseSubjectNumber));

        } else {
            subjectCountView.setText(AppUtils.getStringFormatted(R.string.kk_single_course_subject_count, order.courseLessonCount, order.courseSubjectNumber));
        }

        priceView.setText(AppUtils.formatPrice(order.priceOne));
        // Quantity is always shown as one, whatever the order holds.
        quantityView.setText("x1");
        schoolView.setText(order.schoolName);

        //课程类型
        if (order.courseType == 0) {
            // Type 0 gets the live-course text, color and background; type 1 gets the
            // recorded-course set.
            typeIconView.setVisibility(View.VISIBLE);
            typeIconView.setText(R.string.kk_course_live);
            typeIconView.setTextColor(context.getResources().getColor(R.color.kk_008ceb));
            typeIconView.setBackgroundResource(R.drawable.kk_course_live_icon_bg);
        } else if (order.courseType == 1) {
            typeIconView.setVisibility(View.VISIBLE);
            typeIconView.setText(R.string.kk_course_record);
            typeIconView.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
            typeIconView.setBackgroundResource(R.drawable.kk_course_record_icon_bg);
        } else {
            // Any other type hides the badge, and the name below is then set without padding.
            typeIconView.setVisibility(View.GONE);
        }

        //课程名称
        if (order.courseType == 1 || order.courseType == 0) { //录播课或直播课
            // 用透明字符占出类型标签的宽度，只计算一次
            if (placeholderBuilder == null) {
                // The loop appends "1" until its width in the name view's paint reaches this pixel
                // value. For example, if this returns 117 and each "1" measures 10 pixels, it
                // stops after 12 characters at 120 pixels.
                final int group = AppUtils.dpToPx(39);
                placeholderBuilder = new StringBuilder();
                float width = 0;
                while (width < group) {
                    placeholderBuilder.append("1");
                    width = courseNameView.getPaint().measureText(placeholderBuilder.toString());
                }
            }
            //占位
            SpannableString spannableString = new SpannableString(placeholderBuilder + order.courseName);
            //使用颜色替换字符
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.transparent));
            // The transparent color covers only the padding. EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge of the span from taking the color, so the visible name
            // starts right after the reserved width.
            spannableString.setSpan(colorSpan, 0, placeholderBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            courseNameView.setText(spannableString);
        } else {
            courseNameView.setText(order.courseName);
        }
    }

    /**
     * Static, so the padding measured with the first view's paint is reused by every instance on
     * every later order bind, even if another card's text size differs.
     */
    private static StringBuilder placeholderBuilder;

    public void bindCourseDetail(CourseDetail course)
    {
        if (course == null) {
            return;
        }
        //课程封面
        ImageLoader.loadPosterWithSuffix(context, course.itemCovers, AppUtils.dpToPx(112), AppUtils.dpToPx(64), poster, "260-150");

        //几学科课程
        if (course.isCombine) {
            // The course path reads isCombine and lessonCount, where the order path reads
            // courseIsCombine and courseLessonCount.
            subjectCountView.setText(AppUtils.getStringFormatted(R.string.kk_combine_course_subject_count, course.lessonCount, course.courseSubjectNumber));
        } else {
            subjectCountView.setText(AppUtils.getStringFormatted(R.string.kk_single_course_subject_count, course.lessonCount, course.courseSubjectNumber));
        }

        // The price here is itemPriceNow, where the order path uses priceOne.
        priceView.setText(AppUtils.formatPrice(course.itemPriceNow));
        quantityView.setText("x1");
        schoolView.setText(course.schoolName);

        //课程类型
        if (course.courseType == 0) {
            typeIconView.setVisibility(View.VISIBLE);
            typeIconView.setText(R.string.kk_course_live);
            typeIconView.setTextColor(context.getResources().getColor(R.color.kk_008ceb));
            typeIconView.setBackgroundResource(R.drawable.kk_course_live_icon_bg);
        } else if (course.courseType == 1) {
            typeIconView.setVisibility(View.VISIBLE);
            typeIconView.setText(R.string.kk_course_record);
            typeIconView.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
            typeIconView.setBackgroundResource(R.drawable.kk_course_record_icon_bg);
        } else {
            typeIconView.setVisibility(View.GONE);
        }

        //课程名称
        if (course.courseType == 1 || course.courseType == 0) { //录播课或直播课
            // 用透明字符占出类型标签的宽度
            final int group = AppUtils.dpToPx(39);
            // Built anew on every call, so the padding follows this view's current text size; the
            // loop and the example match the order path.
            StringBuilder manualPlaceholder = new StringBuilder();
            float width = 0;
            while (width < group) {
                manualPlaceholder.append("1");
                width = courseNameView.getPaint().measureText(manualPlaceholder.toString());
            }

            //占位
            SpannableString spannableString = new SpannableString(manualPlaceholder + course.courseName);
            //使用颜色替换字符
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.transparent));
            // The span again covers only the padding characters, so the course name itself stays
            // visible.
            spannableString.setSpan(colorSpan, 0, manualPlaceholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            courseNameView.setText(spannableString);
        } else {
            courseNameView.setText(course.courseName);
        }
    }

    /**
     * Neither bind method changes the school view's visibility, so a call here holds across later
     * binds until showSchool is called.
     */
    public void hideSchool()
    {
        schoolView.setVisibility(View.GONE);
    }

    public void showSchool()
    {
        schoolView.setVisibility(View.VISIBLE);
    }
}
