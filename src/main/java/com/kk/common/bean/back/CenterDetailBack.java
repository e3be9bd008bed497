/*
 * Pairs a course's detail with its next lesson in one response object.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.Lesson;

@Keep
public class CenterDetailBack {
	public CourseDetail courseVo;
	public Lesson nextLessonVo;
}
