/*
 * Builds the submit-answer request body from a mix of files newly picked on the device and files
 * already on the server. A caller creates one CommitAnswer per file. For each device file it
 * uploads the file and records the result with setUrl and setUploadFinished. It then sets the list
 * and the assignment id here before serialization. Equality lets a list of answers spot duplicates
 * and keep stable ids while a device file's url changes.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * JSON body of POST k12/front/student/answer/submitAnswer: the assignment and its answer files.
 */
@Keep
public class MyHomeworkCommitBean {
    private long schoolAssignmentId;
    /**
     * Has no default, so if it is never set Gson leaves it out of the body, unless the serializer
     * is configured to write nulls.
     */
    private List<CommitAnswer> studentAnswerResourceVOs;

    public void setSchoolAssignmentId(long schoolAssignmentId) {
        this.schoolAssignmentId = schoolAssignmentId;
    }

    public void setStudentAnswerResourceVOs(List<CommitAnswer> studentAnswerResourceVOs) {
        this.studentAnswerResourceVOs = studentAnswerResourceVOs;
    }

    /**
     * One answer file: either picked on the device (has a LocalMedia, gets its url after upload)
     * or already on the server (built from a CourseResourceBean, has its url from the start).
     *
     * Only url, resourceName and fileSize go into the request; the transient fields are local
     * state and Gson skips them.
     */
    @Keep
    public static class CommitAnswer {
        private String url;
        private String resourceName;
        private long fileSize;

        private transient LocalMedia localMedia;
        private transient boolean uploadFinished;

        /**
         * A file picked on the device. The name and size are taken from its path.
         */
        public CommitAnswer(LocalMedia localMedia) {
            this.localMedia = localMedia;
            String path = localMedia.getPath();
            // Without a path, the name stays null and the size stays 0; File.length also gives 0
            // for a file that does not exist.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                this.resourceName = file.getName();
                this.fileSize = file.length();
            }
        }

        /**
         * A file submitted before, already uploaded.
         */
        public CommitAnswer(CourseResourceBean resource) {
            // The url is copied, so this answer is complete at once and needs no upload, though
            // uploadFinished still starts out false.
            this.url = resource.getUrl();
            this.resourceName = resource.getResourceName();
            this.fileSize = resource.getFileSize();
        }

        /**
         * Null for a file that came from the server.
         */
        public LocalMedia getLocalMedia() {
            return localMedia;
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

        public boolean isUploadFinished() {
            return uploadFinished;
        }

        public void setUploadFinished(boolean uploadFinished) {
            this.uploadFinished = uploadFinished;
        }

        /**
         * A device file is identified by its local path, a server file by its url. The key does
         * not change when a device file gets its url, so hashCode stays usable as a stable item
         * id, and picking the same device file again yields an equal answer.
         */
        private String identity() {
            return localMedia != null ? localMedia.getPath() : url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CommitAnswer that = (CommitAnswer) o;
            // A device file and a server file never compare equal, even when a device path happens
            // to match a url string.
            return (localMedia != null) == (that.localMedia != null)
                    && Objects.equals(identity(), that.identity());
        }

        @Override
        public int hashCode() {
            // Hashes the same two values that equals compares, so equal answers always have equal
            // hash codes.
            return Objects.hash(localMedia != null, identity());
        }
    }
}
