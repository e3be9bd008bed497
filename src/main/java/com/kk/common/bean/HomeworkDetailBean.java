/*
 * Holds a student's view of one assignment. That view covers the assignment's header data, its
 * course resources and reference answers, the student's own answer with its marking, and example
 * answers from classmates. The nested beans are reached only through the outer getters. Each list
 * or nested-object getter stores an empty value on its first call, so later calls return that same
 * instance and anything callers add to it stays. After parsing, the marker result status of
 * MyAnswerBean is the only value that can be changed.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生的作业详情 (GET k12/front/student/answer/myAnswerDetail).
 *
 * As in Homework.ListBean, every list getter and getMyAnswer replace a null field with a stored
 * empty value, so callers can use them without null checks.
 */
@Keep
public class HomeworkDetailBean {

    /**
     * 0 待完成, 1 待批改, 2 已完成, 3 已截止.
     */
    private int myAssignmentStatus;
    /**
     * Status of the assignment itself, kept apart from this student's myAssignmentStatus; nothing
     * in this class interprets its values.
     */
    private int schoolAssignmentStatus;
    private String schoolAssignmentName;
    private int schoolAssignmentType;
    private String subjectName;
    /**
     * Raw long timestamps as sent; this class does no conversion on them.
     */
    private long startTime;
    private long endTime;
    /**
     * Boxed: null when the assignment has no mark type. 1 means scored.
     */
    private Integer markType;
    private List<String> markerTeacherNames;
    private List<String> relationLessonsOrClass;
    private List<CourseResourceBean> courseResourceVO;
    /**
     * Reference answers, locked until resourceUnlockTime unless answerUnlock is set.
     */
    private List<AnswerResourceVOsBean> answerResourceVOs;
    private boolean answerUnlock;
    /**
     * Kept unchanged here; any comparison with the current time, and any combining with
     * answerUnlock, happens in callers.
     */
    private long resourceUnlockTime;
    private MyAnswerBean myAnswer;
    private List<GoodAnswersBean> goodAnswers;

    public int getMyAssignmentStatus() {
        return myAssignmentStatus;
    }

    public int getSchoolAssignmentStatus() {
        return schoolAssignmentStatus;
    }

    public String getSchoolAssignmentName() {
        return schoolAssignmentName;
    }

    public int getSchoolAssignmentType() {
        return schoolAssignmentType;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Unlike the list getters, this one can return null, so unbox only after a null check, e.g.
     * markType != null && markType == 1.
     */
    public Integer getMarkType() {
        return markType;
    }

    public List<String> getMarkerTeacherNames() {
        // The first call on a missing field stores a new ArrayList, so repeated calls return the
        // same object and changes made through it are kept.
        if (markerTeacherNames == null) {
            markerTeacherNames = new ArrayList<>();
        }
        return markerTeacherNames;
    }

    public List<String> getRelationLessonsOrClass() {
        if (relationLessonsOrClass == null) {
            relationLessonsOrClass = new ArrayList<>();
        }
        return relationLessonsOrClass;
    }

    public List<CourseResourceBean> getCourseResourceVO() {
        if (courseResourceVO == null) {
            courseResourceVO = new ArrayList<>();
        }
        return courseResourceVO;
    }

    public List<AnswerResourceVOsBean> getAnswerResourceVOs() {
        if (answerResourceVOs == null) {
            answerResourceVOs = new ArrayList<>();
        }
        return answerResourceVOs;
    }

    public boolean isAnswerUnlock() {
        return answerUnlock;
    }

    public long getResourceUnlockTime() {
        return resourceUnlockTime;
    }

    /**
     * A missing answer becomes an empty MyAnswerBean (status 0, not submitted), which is kept.
     */
    public MyAnswerBean getMyAnswer() {
        if (myAnswer == null) {
            myAnswer = new MyAnswerBean();
        }
        return myAnswer;
    }

    public List<GoodAnswersBean> getGoodAnswers() {
        if (goodAnswers == null) {
            goodAnswers = new ArrayList<>();
        }
        return goodAnswers;
    }

    /**
     * The student's own answer.
     */
    @Keep
    public static class MyAnswerBean {
        /**
         * 0 未提交, 1 待批改, 2 已批改, 3 已逾期, 4 已更新待批改, 5 已撤销.
         */
        private int status;
        /**
         * A long, the same type MyHomeworkCommitBean takes when the answer is submitted.
         */
        private long schoolAssignmentId;
        private long submitTime;
        /**
         * The score arrives as display text, not a number, so it may be null or non-numeric;
         * nothing here parses it.
         */
        private String scoreStr;
        /**
         * The only field of this bean with a setter, so callers can change the marking result in
         * place on the stored answer.
         */
        private int markerResultStatus;
        /**
         * 1 marks a top (学霸) answer.
         */
        private int markerResultTag;
        private String comment;
        /**
         * The student's uploaded files. Do not confuse this with answerResourceVOS below, which
         * holds the teacher's marked files; the two names differ only in the case of the final S.
         */
        private List<CourseResourceBean> studentAnswerResourceVOs;
        /**
         * The teacher's marked files.
         */
        private List<CorrectWorkCommitBean.AnswerResourceVOSBean> answerResourceVOS;

        public int getStatus() {
            return status;
        }

        public long getSchoolAssignmentId() {
            return schoolAssignmentId;
        }

        public long getSubmitTime() {
            return submitTime;
        }

        public String getScoreStr() {
            return scoreStr;
        }

        public int getMarkerResultStatus() {
            return markerResultStatus;
        }

        public void setMarkerResultStatus(int markerResultStatus) {
            this.markerResultStatus = markerResultStatus;
        }

        public int getMarkerResultTag() {
            return markerResultTag;
        }

        public String getComment() {
            return comment;
        }

        public List<CourseResourceBean> getStudentAnswerResourceVOs() {
            if (studentAnswerResourceVOs == null) {
                studentAnswerResourceVOs = new ArrayList<>();
            }
            return studentAnswerResourceVOs;
        }

        public List<CorrectWorkCommitBean.AnswerResourceVOSBean> getAnswerResourceVOS() {
            if (answerResourceVOS == null) {
                answerResourceVOS = new ArrayList<>();
            }
            return answerResourceVOS;
        }
    }

    /**
     * Another student's answer picked as a good example.
     */
    @Keep
    public static class GoodAnswersBean {
        private String studentName;
        private String studentPicUrl;
        private List<CourseResourceBean> studentAnswerResourceVOs;

        public String getStudentName() {
            return studentName;
        }

        public String getStudentPicUrl() {
            return studentPicUrl;
        }

        public List<CourseResourceBean> getStudentAnswerResourceVOs() {
            if (studentAnswerResourceVOs == null) {
                studentAnswerResourceVOs = new ArrayList<>();
            }
            return studentAnswerResourceVOs;
        }
    }

    /**
     * A reference-answer file. The fields are the ones CourseResourceBean copies in its
     * constructor from this type.
     */
    @Keep
    public static class AnswerResourceVOsBean {
        /**
         * The JSON name is "id"; the Java name keeps it apart from the enclosing beans' ids.
         */
        @SerializedName("id")
        private int idX;
        private long gmtModified;
        private long gmtCreated;
        /**
         * Gson fills fields typed Object with whatever the JSON holds (null, a number, a string, a
         * map or a list) without type errors, so callers must check the runtime type before they
         * use one.
         */
        private Object creator;
        private int targetId;
        private int resourceType;
        private int platformId;
        private Object resourceTypeEnum;
        private String url;
        private String resourceName;
        private Object facadePictureUrl;
        private Object orderNum;
        private Object timeTotal;
        private Object clickCount;
        /**
         * Stored as a long, so large sizes do not overflow an int.
         */
        private long fileSize;
        private boolean deleted;

        public int getIdX() {
            return idX;
        }

        public long getGmtModified() {
            return gmtModified;
        }

        public long getGmtCreated() {
            return gmtCreated;
        }

        public Object getCreator() {
            return creator;
        }

        public int getTargetId() {
            return targetId;
        }

        public int getResourceType() {
            return resourceType;
        }

        public int getPlatformId() {
            return platformId;
        }

        public Object getResourceTypeEnum() {
            return resourceTypeEnum;
        }

        public String getUrl() {
            return url;
        }

        public String getResourceName() {
            return resourceName;
        }

        public Object getFacadePictureUrl() {
            return facadePictureUrl;
        }

        public Object getOrderNum() {
            return orderNum;
        }

        public Object getTimeTotal() {
            return timeTotal;
        }

        public Object getClickCount() {
            return clickCount;
        }

        public long getFileSize() {
            return fileSize;
        }

        public boolean isDeleted() {
            return deleted;
        }

        /**
         * Logged by AnswerFileAdapter on click. Same shape as CourseResourceBean.toString.
         */
        @Override
        public String toString() {
            // Builds the text by plain concatenation. For example, url "a.png", name "a" and size
            // 10 give {"url":"a.png", "resourceName":"a", "fileSize":10}, and a null url appears
            // as the word null inside the quotes.
            return "{" +
                    "\"url\":\"" + url + "\"" +
                    ", \"resourceName\":\"" + resourceName + "\"" +
                    ", \"fileSize\":" + fileSize +
                    "}";
        }
    }
}
