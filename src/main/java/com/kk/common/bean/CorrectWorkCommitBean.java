/*
 * Holds one student's submission for a school assignment as it is marked, and lets the whole tree
 * pass between Android components as a Parcelable. The outer bean carries ids, status codes,
 * score, comment and an optional mark type. It also owns two lists of nested resource beans, and
 * each nested bean has its own CREATOR, which the outer parcel code calls for every list element.
 * Each writeToParcel must write fields in exactly the order its Parcel constructor reads them,
 * because a Parcel stores values by position and has no field names. The nested
 * StudentAnswerResourceVOBean also works out a file-type code from its url so callers can choose
 * how to show or preview the file.
 */
package com.kk.common.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.kk.common.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keep stops shrinking tools from renaming or removing this class and its members, which
 * reflection-based mappers and the Parcelable CREATOR lookup rely on.
 */
@Keep
public class CorrectWorkCommitBean implements Parcelable {

    /**
     * Android finds this static CREATOR field by name when unparceling; createFromParcel hands the
     * Parcel to the protected constructor, which reads the fields back in write order.
     */
    public static final Creator<CorrectWorkCommitBean> CREATOR = new Creator<CorrectWorkCommitBean>() {
        @Override
        public CorrectWorkCommitBean createFromParcel(Parcel in) {
            return new CorrectWorkCommitBean(in);
        }

        @Override
        public CorrectWorkCommitBean[] newArray(int size) {
            return new CorrectWorkCommitBean[size];
        }
    };
    protected int id;
    protected int studentUserId;
    protected int schoolAssignmentId;
    protected int status;
    protected int markerResultStatus;
    protected int markerResultTag;
    protected double score;
    protected String comment;
    /**
     * Boxed so "no mark type" can be told apart from 0; the parcel code stores it behind a
     * presence byte.
     */
    protected Integer markType;
    /**
     * Starts as an empty list, so a bean built with the no-arg constructor never returns null from
     * the getter; the Parcel constructor replaces it with the list the parcel holds.
     */
    protected ArrayList<StudentAnswerResourceVOsBean> studentAnswerResourceVOs = new ArrayList<>();
    protected List<AnswerResourceVOSBean> answerResourceVOS = new ArrayList<>();
    private double scoreSum;
    private String className;
    private String studentName;


    public CorrectWorkCommitBean() {
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them; adding, removing or reordering
     * a field here without the same change there shifts every later value.
     */
    protected CorrectWorkCommitBean(Parcel in) {
        id = in.readInt();
        studentUserId = in.readInt();
        schoolAssignmentId = in.readInt();
        status = in.readInt();
        markerResultStatus = in.readInt();
        markerResultTag = in.readInt();
        score = in.readDouble();
        comment = in.readString();
        // A 0 byte means writeToParcel saw a null markType and wrote no int after it; any other
        // byte means an int follows.
        if (in.readByte() == 0) {
            markType = null;
        } else {
            markType = in.readInt();
        }
        // createTypedArrayList builds each element through the element class's CREATOR, matching
        // writeTypedList on the write side.
        studentAnswerResourceVOs = in.createTypedArrayList(StudentAnswerResourceVOsBean.CREATOR);
        answerResourceVOS = in.createTypedArrayList(AnswerResourceVOSBean.CREATOR);
        scoreSum = in.readDouble();
        studentName = in.readString();
        className = in.readString();
    }

    public double getScoreSum() {
        return scoreSum;
    }

    public void setScoreSum(double scoreSum) {
        this.scoreSum = scoreSum;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * May return null for a new bean or one unparceled from a 0 flag, so callers must check before
     * unboxing to int.
     */
    public Integer getMarkType() {
        return markType;
    }

    /**
     * Takes a primitive, so this setter can set a value but can never put markType back to null.
     */
    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the live list held by the bean, so changes the caller makes to it show up in this
     * bean and in what it later parcels.
     */
    public ArrayList<StudentAnswerResourceVOsBean> getStudentAnswerResourceVOs() {
        return studentAnswerResourceVOs;
    }

    public void setStudentAnswerResourceVOs(ArrayList<StudentAnswerResourceVOsBean> studentAnswerResourceVOs) {
        this.studentAnswerResourceVOs = studentAnswerResourceVOs;
    }


    public List<AnswerResourceVOSBean> getAnswerResourceVOS() {
        return answerResourceVOS;
    }

    public void setAnswerResourceVOS(List<AnswerResourceVOSBean> answerResourceVOS) {
        this.answerResourceVOS = answerResourceVOS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format that the Parcel constructor reads back.
        dest.writeInt(id);
        dest.writeInt(studentUserId);
        dest.writeInt(schoolAssignmentId);
        dest.writeInt(status);
        dest.writeInt(markerResultStatus);
        dest.writeInt(markerResultTag);
        dest.writeDouble(score);
        dest.writeString(comment);
        // Writes a presence byte first: 0 alone for null, or 1 followed by the int, so the reader
        // knows whether to read an int.
        if (markType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(markType);
        }
        // writeTypedList writes each element through its own writeToParcel, so each element class
        // must keep its own read and write order in step.
        dest.writeTypedList(studentAnswerResourceVOs);
        dest.writeTypedList(answerResourceVOS);
        dest.writeDouble(scoreSum);
        // studentName goes before className, which is the same order the Parcel constructor reads
        // them in, even though the fields are declared the other way round.
        dest.writeString(studentName);
        dest.writeString(className);
    }

    /**
     * One uploaded answer file, with its server metadata; only parcel code builds it here, because
     * its sole constructor reads from a Parcel.
     */
    @Keep
    public static class StudentAnswerResourceVOsBean implements Parcelable {
        public static final Creator<StudentAnswerResourceVOsBean> CREATOR = new Creator<StudentAnswerResourceVOsBean>() {
            @Override
            public StudentAnswerResourceVOsBean createFromParcel(Parcel in) {
                return new StudentAnswerResourceVOsBean(in);
            }

            @Override
            public StudentAnswerResourceVOsBean[] newArray(int size) {
                return new StudentAnswerResourceVOsBean[size];
            }
        };
        private int id;
        private long gmtModified;
        private long gmtCreated;
        /**
         * Not written to or read from the parcel, so an instance rebuilt from a Parcel always has
         * this as null.
         */
        private Object creator;
        private int platformId;
        private String url;
        private String resourceName;
        private int fileSize;
        private int studentAnswerId;
        private boolean deleted;

        /**
         * The only constructor, and protected, so instances come from CREATOR or from subclasses.
         */
        protected StudentAnswerResourceVOsBean(Parcel in) {
            id = in.readInt();
            gmtModified = in.readLong();
            gmtCreated = in.readLong();
            platformId = in.readInt();
            url = in.readString();
            resourceName = in.readString();
            fileSize = in.readInt();
            studentAnswerId = in.readInt();
            // Parcel has no boolean call here, so the flag travels as a byte: 1 for true, 0 for
            // false, and any nonzero byte reads back as true.
            deleted = in.readByte() != 0;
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

        public int getPlatformId() {
            return platformId;
        }

        public void setPlatformId(int platformId) {
            this.platformId = platformId;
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

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public int getStudentAnswerId() {
            return studentAnswerId;
        }

        public void setStudentAnswerId(int studentAnswerId) {
            this.studentAnswerId = studentAnswerId;
        }

        public boolean getDeleted() {
            return deleted;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor above; the creator field is skipped on both
            // sides.
            dest.writeInt(id);
            dest.writeLong(gmtModified);
            dest.writeLong(gmtCreated);
            dest.writeInt(platformId);
            dest.writeString(url);
            dest.writeString(resourceName);
            dest.writeInt(fileSize);
            dest.writeInt(studentAnswerId);
            dest.writeByte((byte) (deleted ? 1 : 0));
        }
    }


    /**
     * Pairs a student's answer resource with a course resource; both fields start as empty beans
     * so a no-arg instance never returns null from its getters.
     */
    @Keep
    public static class AnswerResourceVOSBean implements Parcelable {
        public static final Creator<AnswerResourceVOSBean> CREATOR = new Creator<AnswerResourceVOSBean>() {
            @Override
            public AnswerResourceVOSBean createFromParcel(Parcel in) {
                return new AnswerResourceVOSBean(in);
            }

            @Override
            public AnswerResourceVOSBean[] newArray(int size) {
                return new AnswerResourceVOSBean[size];
            }
        };
        private StudentAnswerResourceVOBean studentAnswerResourceVO = new StudentAnswerResourceVOBean();
        private CourseResourceVOBean courseResourceVO = new CourseResourceVOBean();

        public AnswerResourceVOSBean() {
        }

        /**
         * readParcelable needs a class loader to rebuild each nested bean from the class name that
         * writeParcelable stored before the object's data.
         */
        public AnswerResourceVOSBean(Parcel in) {
            this.studentAnswerResourceVO = in.readParcelable(StudentAnswerResourceVOBean.class.getClassLoader());
            this.courseResourceVO = in.readParcelable(CourseResourceVOBean.class.getClassLoader());
        }

        public StudentAnswerResourceVOBean getStudentAnswerResourceVO() {
            return studentAnswerResourceVO;
        }

        public CourseResourceVOBean getCourseResourceVO() {
            return courseResourceVO;
        }

        public void setCourseResourceVO(CourseResourceVOBean courseResourceVO) {
            this.courseResourceVO = courseResourceVO;
        }

        public void setStudentAnswerResourceVO(StudentAnswerResourceVOBean studentAnswerResourceVO) {
            this.studentAnswerResourceVO = studentAnswerResourceVO;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The student resource is written first and the course resource second, matching the
            // read order in the Parcel constructor.
            dest.writeParcelable(studentAnswerResourceVO, flags);
            dest.writeParcelable(courseResourceVO, flags);
        }

        /**
         * Two pairs are equal when both nested beans are equal by their own equals methods;
         * hashCode hashes the same two objects so equal pairs hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AnswerResourceVOSBean that = (AnswerResourceVOSBean) o;
            return studentAnswerResourceVO.equals(that.studentAnswerResourceVO) &&
                    courseResourceVO.equals(that.courseResourceVO);
        }

        @Override
        public int hashCode() {
            return Objects.hash(studentAnswerResourceVO, courseResourceVO);
        }

        /**
         * Answer file as used during marking: the same server fields as
         * StudentAnswerResourceVOsBean, plus local marking state, and a file-type code derived
         * from the url.
         */
        @Keep
        public static class StudentAnswerResourceVOBean implements Parcelable {
            /**
             * Values meant for uploadTag; a new bean starts at 0, which matches neither one.
             */
            public final static int UPLOAD_TAG_SUC = 1;
            public final static int UPLOAD_TAG_FAIL = 2;

            public static final Creator<StudentAnswerResourceVOBean> CREATOR = new Creator<StudentAnswerResourceVOBean>() {
                @Override
                public StudentAnswerResourceVOBean createFromParcel(Parcel in) {
                    return new StudentAnswerResourceVOBean(in);
                }

                @Override
                public StudentAnswerResourceVOBean[] newArray(int size) {
                    return new StudentAnswerResourceVOBean[size];
                }
            };
            private int id;
            private long gmtModified;
            private long gmtCreated;
            private int platformId;
            private String url;
            private String resourceName;
            private int fileSize;
            private int studentAnswerId;
            private boolean deleted;

            /**
             * transient keeps these out of Java serialization and Gson's default output, but the
             * parcel code below still writes corrected and correctedPath explicitly.
             */
            private transient boolean corrected;//是否已经被标注
            private transient String correctedPath;//标注图片存放地址
            /**
             * Not parceled, so after a Parcel round trip it reads back as 0, even though equals
             * and hashCode compare it.
             */
            private transient int uploadTag;

            public StudentAnswerResourceVOBean() {
            }

            protected StudentAnswerResourceVOBean(Parcel in) {
                id = in.readInt();
                gmtModified = in.readLong();
                gmtCreated = in.readLong();
                platformId = in.readInt();
                url = in.readString();
                resourceName = in.readString();
                fileSize = in.readInt();
                studentAnswerId = in.readInt();
                deleted = in.readByte() != 0;
                // corrected and correctedPath follow deleted, in the same order writeToParcel
                // appends them.
                corrected = in.readByte() != 0;
                correctedPath = in.readString();
            }

            public int getUploadTag() {
                return uploadTag;
            }

            public void setUploadTag(int uploadTag) {
                this.uploadTag = uploadTag;
            }


            public boolean isCorrected() {
                return corrected;
            }

            public void setCorrected(boolean corrected) {
                this.corrected = corrected;
            }

            public String getCorrectedPath() {
                return correctedPath;
            }

            public void setCorrectedPath(String correctedPath) {
                this.correctedPath = correctedPath;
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

            public int getPlatformId() {
                return platformId;
            }

            public void setPlatformId(int platformId) {
                this.platformId = platformId;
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

            public int getFileSize() {
                return fileSize;
            }

            public void setFileSize(int fileSize) {
                this.fileSize = fileSize;
            }

            public int getStudentAnswerId() {
                return studentAnswerId;
            }

            public void setStudentAnswerId(int studentAnswerId) {
                this.studentAnswerId = studentAnswerId;
            }

            public boolean getDeleted() {
                return deleted;
            }

            public void setDeleted(boolean deleted) {
                this.deleted = deleted;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeLong(gmtModified);
                dest.writeLong(gmtCreated);
                dest.writeInt(platformId);
                dest.writeString(url);
                dest.writeString(resourceName);
                dest.writeInt(fileSize);
                dest.writeInt(studentAnswerId);
                dest.writeByte((byte) (deleted ? 1 : 0));
                // The marking flag and local path are appended after the server fields; the reader
                // expects them in this position.
                dest.writeByte((byte) (corrected ? 1 : 0));
                dest.writeString(correctedPath);
            }

            /**
             * Returns a code from 0 to 9 by matching the url's extension against fixed lowercase
             * strings with case-sensitive equals: 0 for xlsx/xls/xml, 1 for docx/doc, 2 for
             * ppt/pptx, 3 for txt, 4 for pdf, 5 for jpg/jpeg/png, 6 for mp4, 7 for mp3, 8 for
             * zip/rar, and 9 for anything else. The extension is looked up before the name check,
             * so AppUtils.getFileExtension runs on every call.
             */
            public int getType() {
                String suffix = AppUtils.getFileExtension(url);
                // An empty or null resourceName gives 9 whatever the url ends with, for example a
                // url ending in pdf still returns 9 when the name is empty.
                if (TextUtils.isEmpty(resourceName))
                    return 9;
                if (suffix.equals("xlsx") || suffix.equals("xls") || suffix.equals("xml"))
                    return 0;
                if (suffix.equals("docx") || suffix.equals("doc"))
                    return 1;
                if (suffix.equals("ppt") || suffix.equals("pptx"))
                    return 2;
                if (suffix.equals("txt"))
                    return 3;
                if (suffix.equals("pdf"))
                    return 4;
                if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png"))
                    return 5;
                if (suffix.equals("mp4"))
                    return 6;
                if (suffix.equals("mp3"))
                    return 7;
                if (suffix.equals("zip") || suffix.equals("rar"))
                    return 8;

                return 9;
            }

            /**
             * True only for codes 0 to 4, that is the spreadsheet, word, slide, text and pdf
             * types; for example a png gives 5 and returns false, and a docx gives 1 and returns
             * true.
             */
            public boolean supportPreview() {
                int type = getType();
                return type == 3 || type == 4 ||
                        type == 2 || type == 1 || type == 0;
            }

            /**
             * Compares every field, the transient marking state and uploadTag included, so the
             * same file with a different corrected flag or upload result is not equal.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                StudentAnswerResourceVOBean that = (StudentAnswerResourceVOBean) o;
                return id == that.id &&
                        gmtModified == that.gmtModified &&
                        gmtCreated == that.gmtCreated &&
                        platformId == that.platformId &&
                        fileSize == that.fileSize &&
                        studentAnswerId == that.studentAnswerId &&
                        deleted == that.deleted &&
                        corrected == that.corrected &&
                        uploadTag == that.uploadTag &&
                        Objects.equals(url, that.url) &&
                        Objects.equals(resourceName, that.resourceName) &&
                        Objects.equals(correctedPath, that.correctedPath);
            }

            @Override
            public int hashCode() {
                return Objects.hash(id, gmtModified, gmtCreated, platformId, url, resourceName, fileSize, studentAnswerId, deleted, corrected, correctedPath, uploadTag);
            }

            /**
             * Lists every field, including the transient ones, for logging.
             */
            @Override
            public String toString() {
                return "StudentAnswerResourceVOBean{" +
                        "id=" + id +
                        ", gmtModified=" + gmtModified +
                        ", gmtCreated=" + gmtCreated +
                        ", platformId=" + platformId +
                        ", url='" + url + '\'' +
                        ", resourceName='" + resourceName + '\'' +
                        ", fileSize=" + fileSize +
                        ", studentAnswerId=" + studentAnswerId +
                        ", deleted=" + deleted +
                        ", corrected=" + corrected +
                        ", correctedPath='" + correctedPath + '\'' +
                        ", uploadTag=" + uploadTag +
                        '}';
            }
        }

        /**
         * A course-side resource: a url, its size, creation time and display name.
         */
        @Keep
        public static class CourseResourceVOBean implements Parcelable {
            public static final Creator<CourseResourceVOBean> CREATOR = new Creator<CourseResourceVOBean>() {
                @Override
                public CourseResourceVOBean createFromParcel(Parcel in) {
                    return new CourseResourceVOBean(in);
                }

                @Override
                public CourseResourceVOBean[] newArray(int size) {
                    return new CourseResourceVOBean[size];
                }
            };
            private String url;
            /**
             * Held as a long here, while the student-side beans use an int for fileSize.
             */
            private long fileSize;
            private long gmtCreated;
            private String resourceName;

            public CourseResourceVOBean() {
            }

            protected CourseResourceVOBean(Parcel in) {
                url = in.readString();
                fileSize = in.readLong();
                gmtCreated = in.readLong();
                resourceName = in.readString();
            }

            public String getResourceName() {
                return resourceName;
            }

            public void setResourceName(String resourceName) {
                this.resourceName = resourceName;
            }

            public long getGmtCreated() {
                return gmtCreated;
            }

            public void setGmtCreated(long gmtCreated) {
                this.gmtCreated = gmtCreated;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
                // Overwrites resourceName with a name taken from the url, so a custom name must be
                // set after setUrl or it is lost.
                this.resourceName = AppUtils.getFileName(url);
            }

            public long getFileSize() {
                return fileSize;
            }

            public void setFileSize(long fileSize) {
                this.fileSize = fileSize;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Order url, size, time, name, which is the read order in the Parcel constructor.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
                dest.writeLong(fileSize);
                dest.writeLong(gmtCreated);
                dest.writeString(resourceName);
            }

            /**
             * All four fields take part, and url and resourceName may be null on either side
             * because Objects.equals handles null.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                CourseResourceVOBean that = (CourseResourceVOBean) o;
                return fileSize == that.fileSize &&
                        gmtCreated == that.gmtCreated &&
                        Objects.equals(url, that.url) &&
                        Objects.equals(resourceName, that.resourceName);
            }

            @Override
            public int hashCode() {
                return Objects.hash(url, fileSize, gmtCreated, resourceName);
            }
        }
    }
}
