/*
 * Holds a teacher's view of one homework assignment, mostly as private fields with getter/setter
 * pairs that store values as given, including null. Collections start empty, except targetNames,
 * which starts null. Two derived getters, getClasses and getTargetClasses, join names from
 * classInfoList and targetNames into one string separated by 、. Each returns an empty string when
 * its list is null or empty. gradeLevelMap has only a getter, so callers fill it through the
 * returned map.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师的作业详情
 */
@Keep
public class TeacherHomeworkDetail {

    private long gmtModified;
    private long gmtCreated;
    /**
     * Typed as Object, so whatever was stored comes back uncast and callers must check its runtime
     * type before use; courseDates and courseId work the same way.
     */
    private Object creator;
    private int id;
    private int platformId;
    private int schoolId;
    private int subjectId;
    private int schoolAssignmentType;
    private String schoolAssignmentName;
    /**
     * Held as one string, separate from markerUserNames; no method here derives one from the
     * other.
     */
    private String markerUserIds;
    private int setQuestionUserId;
    private int status;
    private long startTime;
    private long endTime;
    /**
     * These counts are stored independently and nothing here keeps them consistent, e.g.
     * alreadySubmitNum can exceed needSubmitNum if set that way.
     */
    private int needSubmitNum;
    private int alreadySubmitNum;
    private int waitMarkerNum;
    private int alreadyMarkerNum;
    private String targetIds;
    private boolean isVisible;
    /**
     * Kept separately from answerUnlock; no method here computes one from the other.
     */
    private long resourceUnlockTime;
    private boolean hasResolveAnswer;
    private int answerFileType;
    private boolean isExpedite;
    private int markType;
    /**
     * Stored as a double, so fractional totals such as 87.5 are kept.
     */
    private double scoreSum;
    private int outstandingNum;
    private int goodNum;
    private int passNum;
    private int failedNum;
    private String subjectName;
    private String subjectIconUrl;
    private String subjectCover;
    private Object courseDates;
    private int sectionId;
    private String sectionName;
    private Object courseId;
    private boolean answerUnlock;
    private boolean deleted;

    /**
     * These collections start empty rather than null, so iterating them right after construction
     * needs no null check; a setter can still replace one with null.
     */
    private List<HomeworkDetailBean.AnswerResourceVOsBean> answerResourceVOs = new ArrayList<>();
    /**
     * LinkedHashMap keeps keys in insertion order, so iteration follows the order in which callers
     * put entries.
     */
    private Map<String, String> gradeLevelMap = new LinkedHashMap<>();
    private List<CourseResourceBean> courseResourceVOs = new ArrayList<>();
    private List<ClassInfoListBean> classInfoList = new ArrayList<>();

    /**
     * Starts null, unlike the lists around it; getTargetClasses checks for null, but callers of
     * getTargetNames must check too.
     */
    private List<String> targetNames;
    private List<String> markerUserNames = new ArrayList<>();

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

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getSchoolAssignmentType() {
        return schoolAssignmentType;
    }

    public void setSchoolAssignmentType(int schoolAssignmentType) {
        this.schoolAssignmentType = schoolAssignmentType;
    }

    public String getSchoolAssignmentName() {
        return schoolAssignmentName;
    }

    public void setSchoolAssignmentName(String schoolAssignmentName) {
        this.schoolAssignmentName = schoolAssignmentName;
    }

    public String getMarkerUserIds() {
        return markerUserIds;
    }

    public void setMarkerUserIds(String markerUserIds) {
        this.markerUserIds = markerUserIds;
    }

    public int getSetQuestionUserId() {
        return setQuestionUserId;
    }

    public void setSetQuestionUserId(int setQuestionUserId) {
        this.setQuestionUserId = setQuestionUserId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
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

    public int getAlreadySubmitNum() {
        return alreadySubmitNum;
    }

    public void setAlreadySubmitNum(int alreadySubmitNum) {
        this.alreadySubmitNum = alreadySubmitNum;
    }

    public int getWaitMarkerNum() {
        return waitMarkerNum;
    }

    public void setWaitMarkerNum(int waitMarkerNum) {
        this.waitMarkerNum = waitMarkerNum;
    }

    public int getAlreadyMarkerNum() {
        return alreadyMarkerNum;
    }

    public void setAlreadyMarkerNum(int alreadyMarkerNum) {
        this.alreadyMarkerNum = alreadyMarkerNum;
    }

    public String getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(String targetIds) {
        this.targetIds = targetIds;
    }

    public boolean isIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public List<HomeworkDetailBean.AnswerResourceVOsBean> getAnswerResourceVOs() {
        return answerResourceVOs;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show up
     * here, and passing null replaces the empty default.
     */
    public void setAnswerResourceVOs(List<HomeworkDetailBean.AnswerResourceVOsBean> answerResourceVOs) {
        this.answerResourceVOs = answerResourceVOs;
    }

    public long getResourceUnlockTime() {
        return resourceUnlockTime;
    }

    public void setResourceUnlockTime(long resourceUnlockTime) {
        this.resourceUnlockTime = resourceUnlockTime;
    }

    public boolean isHasResolveAnswer() {
        return hasResolveAnswer;
    }

    public void setHasResolveAnswer(boolean hasResolveAnswer) {
        this.hasResolveAnswer = hasResolveAnswer;
    }

    public int getAnswerFileType() {
        return answerFileType;
    }

    public void setAnswerFileType(int answerFileType) {
        this.answerFileType = answerFileType;
    }

    public boolean isIsExpedite() {
        return isExpedite;
    }

    public void setIsExpedite(boolean isExpedite) {
        this.isExpedite = isExpedite;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public double getScoreSum() {
        return scoreSum;
    }

    public void setScoreSum(double scoreSum) {
        this.scoreSum = scoreSum;
    }

    public int getOutstandingNum() {
        return outstandingNum;
    }

    public void setOutstandingNum(int outstandingNum) {
        this.outstandingNum = outstandingNum;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getPassNum() {
        return passNum;
    }

    public void setPassNum(int passNum) {
        this.passNum = passNum;
    }

    public int getFailedNum() {
        return failedNum;
    }

    public void setFailedNum(int failedNum) {
        this.failedNum = failedNum;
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

    public String getSubjectCover() {
        return subjectCover;
    }

    public void setSubjectCover(String subjectCover) {
        this.subjectCover = subjectCover;
    }

    public Object getCourseDates() {
        return courseDates;
    }

    public void setCourseDates(Object courseDates) {
        this.courseDates = courseDates;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public Object getCourseId() {
        return courseId;
    }

    public void setCourseId(Object courseId) {
        this.courseId = courseId;
    }

    public boolean isAnswerUnlock() {
        return answerUnlock;
    }

    public void setAnswerUnlock(boolean answerUnlock) {
        this.answerUnlock = answerUnlock;
    }

    /**
     * Returns the live map without copying, and there is no setter, so adding entries to the
     * returned map is the only way to fill it.
     */
    public Map<String, String> getGradeLevelMap() {
        return gradeLevelMap;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List<CourseResourceBean> getCourseResourceVOs() {
        return courseResourceVOs;
    }

    /**
     * Like the other list setters, keeps the passed reference as is.
     */
    public void setCourseResourceVOs(List<CourseResourceBean> courseResourceVOs) {
        this.courseResourceVOs = courseResourceVOs;
    }

    public List<ClassInfoListBean> getClassInfoList() {
        return classInfoList;
    }

    public void setClassInfoList(List<ClassInfoListBean> classInfoList) {
        this.classInfoList = classInfoList;
    }

    /**
     * Joins each className in classInfoList with 、 between them, e.g. classes A and B give A、B; a
     * null or empty list gives an empty string.
     */
    public String getClasses() {
        if (classInfoList == null || classInfoList.size() == 0) {
            return "";
        }
        StringBuilder classBuilder = new StringBuilder();
        // A null element throws NullPointerException when its className is read, and a null
        // className is appended as the text null.
        for (ClassInfoListBean classInfoListBean : classInfoList) {
            // The separator is chosen by builder length, not by position: if the first className
            // is empty, the builder stays empty and the next name gets no leading 、, e.g. ["",
            // "B"] gives B.
            if (classBuilder.length() == 0) {
                // Reads the nested class's private field directly, which Java allows from the
                // enclosing class.
                classBuilder.append(classInfoListBean.className);
            } else {
                classBuilder.append("、" + classInfoListBean.className);
            }
        }
        return classBuilder.toString();
    }

    /**
     * Does the same joining as getClasses over targetNames: ["A", "B", "C"] gives A、B、C, a single
     * name gives just that name, and a null or empty list gives an empty string.
     */
    public String getTargetClasses() {
        if (targetNames == null || targetNames.size() == 0) {
            return "";
        }
        StringBuilder classBuilder = new StringBuilder();
        // A null name is appended as the text null, and empty names shift the separator as in
        // getClasses.
        for (String name : targetNames) {
            if (classBuilder.length() == 0) {
                classBuilder.append(name);
            } else {
                classBuilder.append("、" + name);
            }
        }
        return classBuilder.toString();
    }

    public List<String> getTargetNames() {
        return targetNames;
    }

    /**
     * Accepts null, which getTargetClasses turns into an empty string.
     */
    public void setTargetNames(List<String> targetNames) {
        this.targetNames = targetNames;
    }

    public List<String> getMarkerUserNames() {
        return markerUserNames;
    }

    /**
     * Stores the given reference, so null replaces the empty default list.
     */
    public void setMarkerUserNames(List<String> markerUserNames) {
        this.markerUserNames = markerUserNames;
    }

    /**
     * Static nested holder for one class id and name; because it is static, it needs no enclosing
     * TeacherHomeworkDetail instance.
     */
    @Keep
    public static class ClassInfoListBean {

        private int classId;
        private String className;

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }
}
