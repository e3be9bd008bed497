/*
 * Shows a paged list of Course rows on top of LoadMoreAdapter, which supplies the load-more
 * footer. onCreateViewHolder inflates each row with one click listener, and onBindViewHolder
 * stores the bound Course as the row's tag and fills in its name and info. The click reads that
 * tag back to open the detail screen. courseInfo is the one hook a subclass changes for the second
 * line.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.LoadMoreAdapter;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.CourseDetailActivity;
import com.kk.common.AppUtils;
import com.kk.common.bean.Course;

/**
 * The "my courses" list of the course center: a row per course with its name and progress; a tap
 * opens the course's detail.
 */
public class ChosenCourseAdapter extends LoadMoreAdapter<Course> {
    /**
     * Passed unchanged into every detail intent opened from this list.
     */
    private final boolean fromCourseCenter;

    public ChosenCourseAdapter(Context context, boolean fromCourseCenter) {
        super(context);
        this.fromCourseCenter = fromCourseCenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class answers for its own view types, such as the footer; a null from it means
        // a course row is needed.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }
        View view = inflater.inflate(R.layout.kk_course_item, parent, false);
        // Set once per created view; because views are recycled, a click uses whichever Course the
        // latest bind stored in the tag.
        view.setOnClickListener(this::openDetail);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Footer positions carry no Course, so only the other positions index into items and get
        // filled.
        if (getItemViewType(position) != getLoadMoreViewType()) {
            Course course = items.get(position);
            holder.itemView.setTag(course);
            ((TextView) holder.itemView.findViewById(R.id.tv_course_name)).setText(course.courseName);
            ((TextView) holder.itemView.findViewById(R.id.tv_course_info)).setText(courseInfo(course));
        }
    }

    /**
     * Format arguments in order: finished lessons, total lessons, teacher name, matching the
     * placeholders of kk_course_progress.
     */
    protected String courseInfo(Course course) {
        return AppUtils.getStringFormatted(R.string.kk_course_progress, new Object[]{course.finishLessonCount, course.lessonCount, course.teacherName});
    }

    private void openDetail(View view) {
        Course course = (Course) view.getTag();
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra(CourseDetailActivity.EXTRA_COURSE_ID, course.id);
        // The key is a plain string literal, so the detail screen must read exactly this name.
        intent.putExtra("key_is_from_course_center", fromCourseCenter);
        context.startActivity(intent);
    }

    @Override
    public int getLoadMoreViewType() {
        return TYPE_LOAD_MORE;
    }

    @Override
    public int getLoadedCount() {
        return 0;
    }
}
