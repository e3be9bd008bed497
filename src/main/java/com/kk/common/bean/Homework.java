/*
 * Holds one page of homework data as plain objects with no logic beyond reading and writing
 * fields. Homework carries the paging numbers and a list of ListBean entries. Each ListBean holds
 * one assignment's counters, times, subject details and status codes, plus a nested MyAnswerBean
 * and a list of GoodAnswersBean entries. Values go in through setters and come back through
 * getters, with no ordering between calls. Several list and object getters replace a null field
 * with a new empty instance and store it, so a read can change the object, and callers never
 * receive null from those getters.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Homework {

    /**
     * The paging numbers are stored exactly as given; nothing here checks them against each other
     * or against the size of list, so a total of 40 with a pageSize of 10 is never checked against
     * pageCount.
     */
    private int page;
    private int pageCount;
    private int pageSize;
    private int total;
    /**
     * Starts as an empty list rather than null, so a fresh Homework reports zero entries instead
     * of failing when iterated.
     */
    private List<ListBean> list = new ArrayList<>();

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Swaps a null list for a new empty ArrayList and keeps it in the field, so later calls return
     * that same instance and items added through it stay in this Homework.
     */
    public List<ListBean> getList() {
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Stores the caller's reference as is, so later changes to that list show up here; passing
     * null is allowed, and getList repairs it on the next read.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    @Keep
    public static class ListBean {
        private int myAssignmentStatus;
        /**
         * Created eagerly so that getMyAnswer has an object to return even before anything is
         * assigned.
         */
        private MyAnswerBean myAnswer = new MyAnswerBean();
        private String schoolAssignmentName;
        private int schoolAssignmentStatus;
        private int alreadySubmitNum;
        private int schoolAssignmentType;
        private long startTime;
        private int id;
        private long endTime;
        private int needSubmitNum;
        private String subjectName;
        private String subjectCover;
        private int subjectId;
        /**
         * Boxed Integer so that "no value" can be held as null; getMarkType passes null straight
         * through, and unboxing that into an int throws NullPointerException.
         */
        private Integer markType;
        private int alreadyMarkerNum; //已批改
        private int waitMarkerNum; //待批改
        /**
         * Begins empty; getCourseResourceVO also guards against it being set to null later.
         */
        private List<CourseResourceBean> courseResourceVO = new ArrayList<>();
        /**
         * No initializer, so this stays null until set or until getGoodAnswers first creates an
         * empty list.
         */
        private List<GoodAnswersBean> goodAnswers;
        private List<String> relationLessonsOrClass;
        private long schoolId;

        /**
         * scoreSum is a double that defaults to 0.0; nothing here keeps it in step with the score
         * text held in MyAnswerBean.
         */
        public void setScoreSum(double scoreSum) {
            this.scoreSum = scoreSum;
        }

        public double getScoreSum() {

            return scoreSum;
        }

        private double scoreSum;

        public long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(long schoolId) {
            this.schoolId = schoolId;
        }

        public int getAlreadyMarkerNum() {
            return alreadyMarkerNum;
        }

        public void setAlreadyMarkerNum(int alreadyMarkerNum) {
            this.alreadyMarkerNum = alreadyMarkerNum;
        }

        public int getWaitMarkerNum() {
            return waitMarkerNum;
        }

        public void setWaitMarkerNum(int waitMarkerNum) {
            this.waitMarkerNum = waitMarkerNum;
        }

        /**
         * May return null, because markType is a boxed field with no default value.
         */
        public Integer getMarkType() {
            return markType;
        }

        public void setMarkType(Integer markType) {
            this.markType = markType;
        }

        public String getQuestionStatusExplain() {
            return questionStatusExplain;
        }

        public void setQuestionStatusExplain(String questionStatusExplain) {
            this.questionStatusExplain = questionStatusExplain;
        }

        private String questionStatusExplain;

        /**
         * A plain int that defaults to 0; the two constant sets below overlap in value, so a
         * stored number only means something once it is read against one of them.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        private int status;
        /**
         * Starts empty and is also rebuilt by getMarkerTeacherNames whenever it has been set to
         * null.
         */
        private List<String> markerTeacherNames = new ArrayList<>();

        //老师批改状态 0：未开始，1：待提交，2：待批改，3：已完成，4：已取消
        public static final int TEACHER_STATUS_UNSTART = 0;
        /**
         * Codes 0 to 4 in this set reuse the values of the set below with other meanings: 1 is
         * TEACHER_STATUS_TO_COMMIT here but STATUS_TO_READ there, and 3 is COMPLETE here but
         * CLOSED there, so the two sets must not be mixed.
         */
        public static final int TEACHER_STATUS_TO_COMMIT = 1;
        public static final int TEACHER_STATUS_TO_READ = 2;
        public static final int TEACHER_STATUS_COMPLETE = 3;
        public static final int TEACHER_STATUS_CANCEL = 4;


        //状态：0:待提交,1:待评阅,2:已完成,3:已截止
        public static final int STATUS_TO_COMMIT = 0;
        /**
         * This set stops at 3; a value of 4 only has a name in the teacher set above.
         */
        public static final int STATUS_TO_READ = 1;
        public static final int STATUS_COMPLETED = 2;
        public static final int STATUS_CLOSED = 3;


        /**
         * Prints only a subset of the fields. myAnswer appears through MyAnswerBean.toString,
         * which shows just its two marker fields, and null values print as the text null instead
         * of throwing.
         */
        @Override
        public String toString() {
            return "ListBean{" +
                    "myAssignmentStatus=" + myAssignmentStatus +
                    ", myAnswer=" + myAnswer +
                    ", schoolAssignmentName='" + schoolAssignmentName + '\'' +
                    ", schoolAssignmentStatus=" + schoolAssignmentStatus +
                    ", alreadySubmitNum=" + alreadySubmitNum +
                    ", schoolAssignmentType=" + schoolAssignmentType +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", needSubmitNum=" + needSubmitNum +
                    ", subjectName='" + subjectName + '\'' +
                    ", markerTeacherNames=" + markerTeacherNames +
                    '}';
        }

        /**
         * Only getters are declared for answerUnlock and resourceUnlockTime, so this class's
         * methods can read them but never change them from false and 0.
         */
        private boolean answerUnlock;
        private long resourceUnlockTime;
        private List<HomeworkDetailBean.AnswerResourceVOsBean> answerResourceVOs = new ArrayList<>();

        public boolean isAnswerUnlock() {
            return answerUnlock;
        }

        public long getResourceUnlockTime() {
            return resourceUnlockTime;
        }

        /**
         * Replaces a null list with an empty one and stores it, so callers can iterate the result
         * without a null check.
         */
        public List<HomeworkDetailBean.AnswerResourceVOsBean> getAnswerResourceVOs() {
            if(null == answerResourceVOs) {
                answerResourceVOs = new ArrayList<>();
            }
            return answerResourceVOs;
        }

        public int getMyAssignmentStatus() {
            return myAssignmentStatus;
        }

        public void setMyAssignmentStatus(int myAssignmentStatus) {
            this.myAssignmentStatus = myAssignmentStatus;
        }

        /**
         * Creates and stores a default MyAnswerBean if the field is null, so calls such as
         * getMyAnswer().getStatus() never hit null; the default has zero and false fields and an
         * empty resource list.
         */
        public MyAnswerBean getMyAnswer() {
            if(null == myAnswer) {
                myAnswer = new MyAnswerBean();
            }
            return myAnswer;
        }

        public void setMyAnswer(MyAnswerBean myAnswer) {
            this.myAnswer = myAnswer;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }

        public String getSchoolAssignmentName() {
            return schoolAssignmentName;
        }

        public void setSchoolAssignmentName(String schoolAssignmentName) {
            this.schoolAssignmentName = schoolAssignmentName;
        }

        public int getSchoolAssignmentStatus() {
            return schoolAssignmentStatus;
        }

        public void setSchoolAssignmentStatus(int schoolAssignmentStatus) {
            this.schoolAssignmentStatus = schoolAssignmentStatus;
        }

        public int getAlreadySubmitNum() {
            return alreadySubmitNum;
        }

        public void setAlreadySubmitNum(int alreadySubmitNum) {
            this.alreadySubmitNum = alreadySubmitNum;
        }

        public String getSubjectCover() {
            return subjectCover;
        }

        public void setSubjectCover(String subjectCover) {
            this.subjectCover = subjectCover;
        }

        public int getSchoolAssignmentType() {
            return schoolAssignmentType;
        }

        public void setSchoolAssignmentType(int schoolAssignmentType) {
            this.schoolAssignmentType = schoolAssignmentType;
        }

        public long getStartTime() {
            return startTime;
        }

        /**
         * startTime and endTime are stored without any check that the start comes before the end.
         */
        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getNeedSubmitNum() {
            return needSubmitNum;
        }

        public void setNeedSubmitNum(int needSubmitNum) {
            this.needSubmitNum = needSubmitNum;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getSubjectIconUrl() {
            return subjectIconUrl;
        }

        public void setSubjectIconUrl(String subjectIconUrl) {
            this.subjectIconUrl = subjectIconUrl;
        }

        private String subjectIconUrl;

        /**
         * Returns the stored list, or a newly stored empty one if the field was null, so changes
         * made through the result stay in this entry.
         */
        public List<CourseResourceBean> getCourseResourceVO() {
            if (courseResourceVO == null) {
                courseResourceVO = new ArrayList<>();
            }
            return courseResourceVO;
        }

        public void setCourseResourceVO(List<CourseResourceBean> courseResourceVO) {
            this.courseResourceVO = courseResourceVO;
        }

        /**
         * On the first call after construction this creates the list, because goodAnswers has no
         * initializer.
         */
        public List<GoodAnswersBean> getGoodAnswers() {
            if(null == goodAnswers) {
                goodAnswers = new ArrayList<>();
            }
            return goodAnswers;
        }

        public void setGoodAnswers(List<GoodAnswersBean> goodAnswers) {
            this.goodAnswers = goodAnswers;
        }

        /**
         * Same null-to-empty pattern as the other list getters; the field starts null, so the
         * first read allocates it.
         */
        public List<String> getRelationLessonsOrClass() {
            if(relationLessonsOrClass == null) {
                relationLessonsOrClass = new ArrayList<>();
            }
            return relationLessonsOrClass;
        }

        public void setRelationLessonsOrClass(List<String> relationLessonsOrClass) {
            this.relationLessonsOrClass = relationLessonsOrClass;
        }

        /**
         * Rebuilds the list only if it has been set to null, since the field starts out as an
         * empty list.
         */
        public List<String> getMarkerTeacherNames() {
            if(null == markerTeacherNames) {
                markerTeacherNames = new ArrayList<>();
            }
            return markerTeacherNames;
        }

        public void setMarkerTeacherNames(List<String> markerTeacherNames) {
            this.markerTeacherNames = markerTeacherNames;
        }

        /**
         * The current user's submission within an assignment entry; unlike GoodAnswersBean it
         * types deleted as boolean and keeps a typed resource list, so values cannot be copied
         * field for field between the two classes.
         */
        @Keep
        public static class MyAnswerBean {

            private int schoolAssignmentId;
            private int markerResultTag;
            private long gmtModified;
            /**
             * answerFileUrl and creator are typed Object, so callers must check the runtime type
             * before casting what they read back.
             */
            private Object answerFileUrl;
            private long gmtCreated;
            private int markerResultStatus;
            private int platformId;
            private int status;
            private long submitTime;
            private int id;
            private int studentUserId;
            private boolean deleted;
            private int submitFileNum;
            /**
             * Read through isIsVisible and written through setIsVisible, which are the accessor
             * names this field is reached by.
             */
            private boolean isVisible;
            private Object creator;
            private String scoreStr;

            public String getScoreStr() {
                return scoreStr;
            }

            public void setScoreStr(String scoreStr) {
                this.scoreStr = scoreStr;
            }

            /**
             * Starts empty, and getStudentAnswerResourceVOs restores an empty list if it is later
             * set to null.
             */
            private List<CourseResourceBean> studentAnswerResourceVOs = new ArrayList<>();

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public long getGmtModified() {
                return gmtModified;
            }

            public void setGmtModified(long gmtModified) {
                this.gmtModified = gmtModified;
            }

            public long getGmtCreated() {
                return gmtCreated;
            }

            public void setGmtCreated(long gmtCreated) {
                this.gmtCreated = gmtCreated;
            }

            public Object getCreator() {
                return creator;
            }

            public void setCreator(Object creator) {
                this.creator = creator;
            }

            public int getPlatformId() {
                return platformId;
            }

            public void setPlatformId(int platformId) {
                this.platformId = platformId;
            }

            public int getStudentUserId() {
                return studentUserId;
            }

            public void setStudentUserId(int studentUserId) {
                this.studentUserId = studentUserId;
            }

            public int getSchoolAssignmentId() {
                return schoolAssignmentId;
            }

            public void setSchoolAssignmentId(int schoolAssignmentId) {
                this.schoolAssignmentId = schoolAssignmentId;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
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

            public void setMarkerResultTag(int markerResultTag) {
                this.markerResultTag = markerResultTag;
            }

            public int getSubmitFileNum() {
                return submitFileNum;
            }

            public void setSubmitFileNum(int submitFileNum) {
                this.submitFileNum = submitFileNum;
            }

            public long getSubmitTime() {
                return submitTime;
            }

            public void setSubmitTime(long submitTime) {
                this.submitTime = submitTime;
            }

            public boolean isIsVisible() {
                return isVisible;
            }

            public void setIsVisible(boolean isVisible) {
                this.isVisible = isVisible;
            }

            public Object getAnswerFileUrl() {
                return answerFileUrl;
            }

            public void setAnswerFileUrl(Object answerFileUrl) {
                this.answerFileUrl = answerFileUrl;
            }

            /**
             * Returns the stored list or a newly stored empty one, so iteration never meets null.
             */
            public List<CourseResourceBean> getStudentAnswerResourceVOs() {
                if(studentAnswerResourceVOs == null) {
                    studentAnswerResourceVOs = new ArrayList<>();
                }
                return studentAnswerResourceVOs;
            }

            public void setStudentAnswerResourceVOs(List<CourseResourceBean> studentAnswerResourceVOs) {
                this.studentAnswerResourceVOs = studentAnswerResourceVOs;
            }

            public boolean isDeleted() {
                return deleted;
            }

            public void setDeleted(boolean deleted) {
                this.deleted = deleted;
            }

            /**
             * Shows only the marker status and tag, which is all that ListBean.toString reveals
             * about the answer.
             */
            @Override
            public String toString() {
                return "MyAnswerBean{" +
                        "markerResultStatus=" + markerResultStatus +
                        ", markerResultTag=" + markerResultTag +
                        '}';
            }
        }

        /**
         * One entry of ListBean's good answers; several fields here are typed Object and returned
         * exactly as stored, with no replacement of null.
         */
        @Keep
        public static class GoodAnswersBean {

            private int schoolAssignmentId;
            private int markerResultTag;
            private long gmtModified;
            private Object answerFileUrl;
            private long gmtCreated;
            private int markerResultStatus;
            private int platformId;
            private int status;
            private long submitTime;
            private int id;
            private int studentUserId;
            /**
             * Typed Object here, while MyAnswerBean uses a boolean, so this can be null and needs
             * a type check before use.
             */
            private Object deleted;
            private int submitFileNum;
            private boolean isVisible;
            private Object creator;
            /**
             * Untyped and not initialized, unlike the typed list in MyAnswerBean, so its getter
             * can return null.
             */
            private Object studentAnswerResourceVOs;
            private String studentName;
            private String studentPicUrl;
            private Object markerUserNames;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public long getGmtModified() {
                return gmtModified;
            }

            public void setGmtModified(long gmtModified) {
                this.gmtModified = gmtModified;
            }

            public long getGmtCreated() {
                return gmtCreated;
            }

            public void setGmtCreated(long gmtCreated) {
                this.gmtCreated = gmtCreated;
            }

            public Object getCreator() {
                return creator;
            }

            public void setCreator(Object creator) {
                this.creator = creator;
            }

            public int getPlatformId() {
                return platformId;
            }

            public void setPlatformId(int platformId) {
                this.platformId = platformId;
            }

            public int getStudentUserId() {
                return studentUserId;
            }

            public void setStudentUserId(int studentUserId) {
                this.studentUserId = studentUserId;
            }

            public int getSchoolAssignmentId() {
                return schoolAssignmentId;
            }

            public void setSchoolAssignmentId(int schoolAssignmentId) {
                this.schoolAssignmentId = schoolAssignmentId;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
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

            public void setMarkerResultTag(int markerResultTag) {
                this.markerResultTag = markerResultTag;
            }

            public int getSubmitFileNum() {
                return submitFileNum;
            }

            public void setSubmitFileNum(int submitFileNum) {
                this.submitFileNum = submitFileNum;
            }

            public long getSubmitTime() {
                return submitTime;
            }

            public void setSubmitTime(long submitTime) {
                this.submitTime = submitTime;
            }

            public boolean isIsVisible() {
                return isVisible;
            }

            public void setIsVisible(boolean isVisible) {
                this.isVisible = isVisible;
            }

            public Object getAnswerFileUrl() {
                return answerFileUrl;
            }

            public void setAnswerFileUrl(Object answerFileUrl) {
                this.answerFileUrl = answerFileUrl;
            }

            /**
             * Returns the field without any null replacement, so callers must handle null and cast
             * the result themselves.
             */
            public Object getStudentAnswerResourceVOs() {
                return studentAnswerResourceVOs;
            }

            public void setStudentAnswerResourceVOs(Object studentAnswerResourceVOs) {
                this.studentAnswerResourceVOs = studentAnswerResourceVOs;
            }

            public String getStudentName() {
                return studentName;
            }

            public void setStudentName(String studentName) {
                this.studentName = studentName;
            }

            public String getStudentPicUrl() {
                return studentPicUrl;
            }

            public void setStudentPicUrl(String studentPicUrl) {
                this.studentPicUrl = studentPicUrl;
            }

            /**
             * Stored as Object with no default, so this returns null until something is set.
             */
            public Object getMarkerUserNames() {
                return markerUserNames;
            }

            public void setMarkerUserNames(Object markerUserNames) {
                this.markerUserNames = markerUserNames;
            }

            public Object getDeleted() {
                return deleted;
            }

            public void setDeleted(Object deleted) {
                this.deleted = deleted;
            }
        }
    }


}
