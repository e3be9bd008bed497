/*
 * A serializable record of one lesson: its identity, times, teacher and subject, what the current
 * user may do with it, and where its replay comes from. The fields are public and filled directly
 * by JSON mapping. canSeeFile and the three replay checks are the only logic, and each reads a
 * single field.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One lesson of a course, as listed in the schedule and as Course.nextLessonVo /
 * CenterDetailBack.nextLessonVo.
 *
 * Not a subclass of Course. Course maps "lessonStartTime" and "lessonEndTime" into startTime and
 * endTime as alternate names, so a subclass that declared its own lessonStartTime field would make
 * Gson reject the class for declaring two fields with one JSON name.
 *
 * Serializable because Course, which is Serializable and travels in intents as CourseDetail, holds
 * one in nextLessonVo.
 */
@Keep
public class Lesson implements Serializable {
    /**
     * A fixed value, so a Course saved or sent with a Lesson inside can still be read back while
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public int lessonId;
    public String lessonName;
    /**
     * Position of the lesson within its course, shown before the name.
     */
    public int lessonOrderNum;
    public long lessonStartTime;
    public long lessonEndTime;
    public String subjectName;
    public String teacherName;
    /**
     * Gson binds fields by their exact name, so the JSON key must be "isAudition", prefix
     * included.
     */
    public boolean isAudition;
    /**
     * Read with CourseStatusHelper (not started / in progress / ended).
     */
    public int lessonStatus;
    /**
     * True when attendance can be viewed; attendanceUrl is then opened with a ticket.
     */
    public boolean attendanceStatus;
    public String attendanceUrl;
    public String classreportUrl;
    public boolean canJoinClass;
    public boolean canSeeData;
    public boolean canSeeVideo;

    public String roomId;
    public String studentRoomCode;

    /**
     * canSeeFile reads this count, so 0 or any negative value hides the files.
     */
    public int courseMaterialsCount;

    /**
     * 录播类型 0: mp4录播 1.信令录播 -1:php录播
     */
    public int videoType;

    /**
     * True only when at least one course material exists.
     */
    public boolean canSeeFile() {
        return courseMaterialsCount > 0;
    }

    /**
     * Any videoType other than 0, 1 and -1 makes all three checks false.
     */
    public boolean isMp4Replay() {
        return videoType == 0;
    }

    public boolean isSignalReplay() {
        return videoType == 1;
    }

    public boolean isPhpReplay() {
        return videoType == -1;
    }
}
