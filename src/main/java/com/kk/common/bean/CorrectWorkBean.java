/*
 * Extends the commit bean with read-side details of a corrected assignment: timestamps, platform,
 * submission count and time, visibility, class, school and marker names. The constructors are
 * protected, so outside this package only subclasses can call them. The overrides read and write
 * fields inherited from CorrectWorkCommitBean directly, so both views share one copy of the mark
 * type, id, student, assignment and status values, while everything else lives only here behind
 * plain getters and setters.
 */
package com.kk.common.bean;

import android.os.Parcel;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CorrectWorkBean extends CorrectWorkCommitBean {
    /**
     * The no-argument form leaves every field at its Java default (0, false, null) until setters
     * run.
     */
    protected CorrectWorkBean() {

    }

    /**
     * All reading is delegated to the superclass, and none of the fields declared in this class is
     * read from the parcel here, so after unparceling they keep their defaults.
     */
    protected CorrectWorkBean(Parcel in) {
        super(in);
    }


    /**
     * The inherited value is boxed into an Integer; because the matching setter takes a primitive
     * int, values stored through it are never null.
     */
    @Override
    public Integer getMarkType() {
        return markType;
    }

    @Override
    public void setMarkType(int markType) {

        this.markType = markType;
    }

    /**
     * This accessor and the student, assignment and status ones below touch inherited fields, so a
     * value set here is seen by code holding the superclass type.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {

        this.id = id;
    }


    private long gmtModified;
    private long gmtCreated;
    /**
     * creator and answerFileUrl are typed Object, so callers must check and cast the runtime type;
     * nothing here limits what is stored.
     */
    private Object creator;
    private int platformId;
    private int submitFileNum;
    private long submitTime;
    private boolean isVisible;
    private Object answerFileUrl;

    private int classId;
    private String studentPicUrl;

    /**
     * gmtModified, gmtCreated and submitTime are raw longs passed through with no conversion.
     */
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

    @Override
    public int getStudentUserId() {
        return studentUserId;
    }

    @Override
    public void setStudentUserId(int studentUserId) {
        this.studentUserId = studentUserId;
    }

    @Override
    public int getSchoolAssignmentId() {
        return schoolAssignmentId;
    }

    @Override
    public void setSchoolAssignmentId(int schoolAssignmentId) {
        this.schoolAssignmentId = schoolAssignmentId;
    }

    /**
     * Any int is stored unchanged; no range check is made for status or the marker result values
     * below.
     */
    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getMarkerResultStatus() {
        return markerResultStatus;
    }

    @Override
    public void setMarkerResultStatus(int markerResultStatus) {
        this.markerResultStatus = markerResultStatus;
    }

    @Override
    public int getMarkerResultTag() {
        return markerResultTag;
    }

    @Override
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

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getStudentPicUrl() {
        return studentPicUrl;
    }

    public void setStudentPicUrl(String studentPicUrl) {
        this.studentPicUrl = studentPicUrl;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getScoreStr() {
        return scoreStr;
    }

    public void setScoreStr(String scoreStr) {
        this.scoreStr = scoreStr;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public boolean isShowSchool() {
        return showSchool;
    }

    public void setShowSchool(boolean showSchool) {
        this.showSchool = showSchool;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List<String> getMarkerUserNames() {
        return markerUserNames;
    }

    /**
     * The caller's list reference is stored, not a copy, so later changes to that list show
     * through getMarkerUserNames.
     */
    public void setMarkerUserNames(List<String> markerUserNames) {
        this.markerUserNames = markerUserNames;
    }

    /**
     * These fields sit after their accessors; Java resolves them regardless of order, so moving
     * them has no effect.
     */
    private String sectionName;
    private String scoreStr;
    private int schoolId;
    private String schoolName;
    private boolean showSchool;
    private boolean deleted;
    private List<String> markerUserNames;


}
