/*
 * Parcelable resource record holding server fields such as id, timestamps, type, URL, name and
 * size, plus local extras: lessonName, studentAnswerId and the answer flags. The second
 * constructor turns a homework answer resource into this shape, marking it as an answer and
 * recording its unlock state and time. Parcelling carries the primitive and String fields but not
 * the six Object-typed ones, which come back null. equals and hashCode cover the server fields
 * only, so the local extras do not affect identity.
 */
package com.kk.common.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.Objects;

@Keep
public class CourseResourceBean implements Parcelable {

    /**
     * Leaves every field at its default, so isAnswerResource and answerUnlock are false and the
     * Object fields are null.
     */
    public CourseResourceBean(){}

    /**
     * 作业答案资源转换成课堂中资源format
     * @param answerUnlock 答案是否已解锁
     */
    public CourseResourceBean(HomeworkDetailBean.AnswerResourceVOsBean answerResourceVOsBean, boolean answerUnlock, long answerUnlockTime) {
        // Copies each server field from the answer resource, which must be non-null because it is
        // dereferenced at once. It then sets isAnswerResource to true and stores the two unlock
        // arguments. Apart from the Parcel constructor, this is the only shown place that sets
        // those three answer fields, since they have no setters.
        this.id = answerResourceVOsBean.getIdX();
        this.gmtModified = answerResourceVOsBean.getGmtModified();
        this.gmtCreated = answerResourceVOsBean.getGmtCreated();
        this.creator = answerResourceVOsBean.getCreator();
        this.targetId = answerResourceVOsBean.getTargetId();
        this.resourceType = answerResourceVOsBean.getResourceType();
        this.platformId = answerResourceVOsBean.getPlatformId();
        this.resourceTypeEnum = answerResourceVOsBean.getResourceTypeEnum();
        this.url = answerResourceVOsBean.getUrl();
        this.resourceName = answerResourceVOsBean.getResourceName();
        this.facadePictureUrl = answerResourceVOsBean.getFacadePictureUrl();
        this.orderNum = answerResourceVOsBean.getOrderNum();
        this.timeTotal = answerResourceVOsBean.getTimeTotal();
        this.clickCount = answerResourceVOsBean.getClickCount();
        this.fileSize = answerResourceVOsBean.getFileSize();
        this.deleted = answerResourceVOsBean.isDeleted();
        this.isAnswerResource = true;
        this.answerUnlock = answerUnlock;
        this.resourceUnlockTime = answerUnlockTime;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    /**
     * Parcelled, but left out of equals and hashCode, as is studentAnswerId.
     */
    private String lessonName;

    public long getStudentAnswerId() {
        return studentAnswerId;
    }

    public void setStudentAnswerId(long studentAnswerId) {
        this.studentAnswerId = studentAnswerId;
    }

    private long studentAnswerId;

    private int id;
    private long gmtModified;
    private long gmtCreated;
    /**
     * The Object-typed fields (creator, resourceTypeEnum, facadePictureUrl, orderNum, timeTotal,
     * clickCount) are compared in equals but never written to a Parcel, so a parcelled copy holds
     * null for each of them.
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
    private long fileSize;
    private boolean deleted;
    /**
     * The three answer fields are read-only from outside: they are set by the answer constructor
     * or restored from a Parcel.
     */
    private boolean isAnswerResource;//是否是答案资源
    private boolean answerUnlock;//答案是否已解锁
    private long resourceUnlockTime;//答案解锁时间

    public long getResourceUnlockTime() {
        return resourceUnlockTime;
    }

    public boolean isAnswerResource() {
        return isAnswerResource;
    }

    public boolean isAnswerUnlock() {
        return answerUnlock;
    }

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

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public Object getResourceTypeEnum() {
        return resourceTypeEnum;
    }

    public void setResourceTypeEnum(Object resourceTypeEnum) {
        this.resourceTypeEnum = resourceTypeEnum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Object getFacadePictureUrl() {
        return facadePictureUrl;
    }

    public void setFacadePictureUrl(Object facadePictureUrl) {
        this.facadePictureUrl = facadePictureUrl;
    }

    public Object getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Object orderNum) {
        this.orderNum = orderNum;
    }

    public Object getTimeTotal() {
        return timeTotal;
    }

    public void setTimeTotal(Object timeTotal) {
        this.timeTotal = timeTotal;
    }

    public Object getClickCount() {
        return clickCount;
    }

    public void setClickCount(Object clickCount) {
        this.clickCount = clickCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        // Builds JSON-like text from url, resourceName and fileSize only. Values are concatenated
        // as they are, so a null url appears as the text null inside the quotes.
        return "{" +
                "\"url\":\"" + url + "\"" +
                ", \"resourceName\":\"" + resourceName + "\"" +
                ", \"fileSize\":" + fileSize +
                "}";
    }

    /**
     * The getClass comparison makes a subclass instance never equal to a base instance. Because
     * lessonName, studentAnswerId and the answer fields are skipped, an answer-converted resource
     * equals a plain one that has the same server fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CourseResourceBean that = (CourseResourceBean) o;
        return id == that.id &&
                gmtModified == that.gmtModified &&
                gmtCreated == that.gmtCreated &&
                targetId == that.targetId &&
                resourceType == that.resourceType &&
                platformId == that.platformId &&
                fileSize == that.fileSize &&
                deleted == that.deleted &&
                Objects.equals(creator, that.creator) &&
                Objects.equals(resourceTypeEnum, that.resourceTypeEnum) &&
                Objects.equals(url, that.url) &&
                Objects.equals(resourceName, that.resourceName) &&
                Objects.equals(facadePictureUrl, that.facadePictureUrl) &&
                Objects.equals(orderNum, that.orderNum) &&
                Objects.equals(timeTotal, that.timeTotal) &&
                Objects.equals(clickCount, that.clickCount);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal beans always produce equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, gmtModified, gmtCreated, creator, targetId, resourceType, platformId, resourceTypeEnum, url, resourceName, facadePictureUrl, orderNum, timeTotal, clickCount, fileSize, deleted);
    }

    /**
     * Reads fields in the same order writeToParcel writes them: ints, longs, then strings, and
     * booleans as single bytes where any nonzero byte means true. Any change in order or type on
     * one side alone shifts every later value.
     */
    protected CourseResourceBean(Parcel in) {
        id = in.readInt();
        gmtModified = in.readLong();
        gmtCreated = in.readLong();
        targetId = in.readInt();
        resourceType = in.readInt();
        platformId = in.readInt();
        url = in.readString();
        resourceName = in.readString();
        lessonName = in.readString();
        fileSize = in.readLong();
        studentAnswerId = in.readLong();
        deleted = in.readByte() != 0;
        isAnswerResource = in.readByte() != 0;
        answerUnlock = in.readByte() != 0;
        resourceUnlockTime = in.readLong();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.gmtModified);
        dest.writeLong(this.gmtCreated);
        dest.writeInt(this.targetId);
        dest.writeInt(this.resourceType);
        dest.writeInt(this.platformId);
        dest.writeString(this.url);
        dest.writeString(this.resourceName);
        dest.writeString(this.lessonName);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.studentAnswerId);
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        dest.writeByte((byte) (this.isAnswerResource ? 1 : 0));
        dest.writeByte((byte) (this.answerUnlock ? 1 : 0));
        dest.writeLong(this.resourceUnlockTime);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling. The raw Creator type
     * makes newArray return Object[], but the array it builds is really a CourseResourceBean[],
     * created by createBeanArray.
     */
    public static final Creator<CourseResourceBean> CREATOR = new Creator() {

        public CourseResourceBean createFromParcel(final Parcel source) {
            return createBean(source);
        }

        @Override
        public Object[] newArray(final int size) {
            return createBeanArray(size);
        }


        // Delegates to the protected Parcel constructor, so reading logic stays in one place.
        public CourseResourceBean createBean(final Parcel source) {
            return new CourseResourceBean(source);
        }


        public CourseResourceBean[] createBeanArray(final int size) {
            return new CourseResourceBean[size];
        }
    };
}
