/*
 * Holds one lesson report entry: lesson times and ids as longs, names and URLs as strings, and two
 * booleans, all public with no behaviour.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class Report {

    public int lessonOrderNum;
    public String classreportUrl;
    public String subjectIconUrl;
    public boolean isAudition;
    public String subjectName;
    public long lessonStartTime;
    public long lessonId;
    public String courseName;
    public String lessonName;
    public long lessonEndTime;
    public String teacherName;
    public boolean isShowDate;
}
