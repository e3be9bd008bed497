/*
 * Carries one lesson's report as public fields: what the lesson was, the student's attendance and
 * stays in the room, attention, and question results, with class values next to the student's.
 * Nested holders give the lists their items, and no logic lives here.
 */
package com.kk.common;

import android.support.annotation.Keep;

import com.kk.common.bean.Answer;

import java.io.Serializable;
import java.util.List;

/**
 * Study report of one lesson for the signed-in student. Passed to ReportDetailActivity as the
 * Serializable extra "key_report_detail", so every nested type is Serializable too.
 *
 * Rates and degrees are fractions from 0 to 1; times are epoch milliseconds.
 */
@Keep
public class ReportDetail implements Serializable {
    /**
     * A fixed serialVersionUID keeps a serialized report readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String platformName;
    public String schoolName;
    public String courseName;
    public String lessonName;
    public String subjectName;
    public String teacherName;
    public int lessonOrderNum;
    public long lessonStartTime;
    public long lessonEndTime;
    public boolean isAudition;

    public List<Section> sectionList;
    /**
     * The courses this lesson belongs to, with the lesson's order in each.
     */
    public List<InClass> lessonInCourses;

    public boolean isLate;
    public boolean isEarlyOut;
    public List<InOut> studentInoutList;
    public int onlineDuration;
    public int courseDuration;
    public float onlineRate;
    public float classOnlineRate;

    public float conscientiousDegree;
    public float classConscientiousDegree;

    public float questionCorrectRate;
    public float classQuestionCorrectRate;
    /**
     * Index 0 is correct, 1 wrong and 2 unanswered.
     */
    public List<Ring> questionRing;
    public List<Answer> studentQuestionCard;

    @Keep
    public static class Section implements Serializable {
        private static final long serialVersionUID = 1L;

        public String sectionName;
    }

    @Keep
    public static class InClass implements Serializable {
        private static final long serialVersionUID = 1L;

        public String courseName;
        public int inCourseOrder;
    }

    /**
     * One stay in the room: onlineStatus is an OnLineScaleView.ScaleItem type.
     */
    @Keep
    public static class InOut implements Serializable {
        private static final long serialVersionUID = 1L;

        public int onlineStatus;
        public long inTime;
        public long outTime;
    }

    @Keep
    public static class Ring implements Serializable {
        private static final long serialVersionUID = 1L;

        public float ratio;
        public int amount;
    }
}
