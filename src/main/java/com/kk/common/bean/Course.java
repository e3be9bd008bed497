/*
 * Holds one course as built by Gson from several server responses that name the same values
 * differently, and as passed around by Java serialization; a few helper methods turn counts and
 * codes into flags.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class Course implements Serializable {
    /**
     * Fixed so serialized Course objects still read back after fields change.
     */
    private static final long serialVersionUID = 50376487689262593L;

    /**
     * Gson reads either "id" or "courseId" into this field and always writes it as "id"; the other
     * alternates below work the same way, for example "lessonEndTime" or "courseEndTime" both fill
     * endTime.
     */
    @SerializedName(alternate = {"courseId"}, value = "id")
    public long id;
    @SerializedName(alternate = {"name"}, value = "courseName")
    public String courseName;

    @SerializedName(alternate = {"count", "currentLessonCount"}, value = "lessonCount")
    public int lessonCount;
    @SerializedName(value = "startTime", alternate = {"lessonStartTime", "courseStartTime"})
    public long startTime;
    @SerializedName(value = "endTime", alternate = {"lessonEndTime", "courseEndTime"})
    public long endTime;
    public int finishLessonCount;
    public long lessonGroupId;
    public long teacherUserId;

    public String teacherName;

    // 课程教室码
    public String teacherRoomCode;
    public String studentRoomCode;
    // 课堂链接
    public String teacherRoomUrl;
    public String studentRoomUrl;

    public int alreadyStudyNum;
    public int lastStudyLessonId;
    public String lastStudyLessonName;
    public int lessonStudyStatus;
    public String classreportUrl;
    public boolean canJoinClass;
    public boolean canSeeVideo;
    public boolean canSeeData;
    public boolean isCombine;
    /**
     * 课程类型
     */
    public int courseType;

    public String videoUrl;
    public boolean isAudition;
    public boolean isAuditionJoin;
    public int courseMaterialsCount;

    public String itemCovers;

    public int orderNum;
    public int totalNum;
    public int sellCount;

    /**
     * True for any positive material count, so a count of 0 or a negative count hides the files.
     */
    public boolean canSeeFile() {
        return courseMaterialsCount > 0;
    }

    public Lesson nextLessonVo;
    public String roomToken;
    public String roomId;
    public int lessonId;
    public String lessonName;

    /**
     * 录播类型 0: mp4录播 1.信令录播 -1:php录播
     */
    public int videoType;
    public int periodNum;
    public int status;

    /**
     * Each replay check matches one exact videoType code, so any other code makes all three false.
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
