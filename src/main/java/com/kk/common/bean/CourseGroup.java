/*
 * Serializable grouping of lessons under a subject, with ids, names, a lessonCount and a
 * lessonList of Course objects; lessonCount is stored on its own and is not computed from the
 * list.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class CourseGroup implements Serializable {
    private static final long serialVersionUID = -1904580931403638959L;
    public long subjectId;
    public String subjectName;
    public String courseId;
    public long id;
    public String groupName;
    public int lessonCount;
    public List<Course> lessonList;

}
