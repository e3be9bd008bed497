/*
 * Reuses the list, click handling and detail intent of ChosenCourseAdapter and changes only the
 * row's info line.
 */
package app.course;

import android.content.Context;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.bean.Course;

/**
 * The course center's list of courses on offer: a row per course with its lessons, teacher and
 * sign-ups; a tap opens the course's detail.
 */
public class CourseCenterAdapter extends ChosenCourseAdapter {

    public CourseCenterAdapter(Context context, boolean fromCourseCenter) {
        super(context, fromCourseCenter);
    }

    @Override
    protected String courseInfo(Course course) {
        // Arguments in order: lesson count, teacher name, sales count, for the placeholders of
        // kk_course_offer.
        return AppUtils.getStringFormatted(R.string.kk_course_offer, new Object[]{course.lessonCount, course.teacherName, course.sellCount});
    }
}
