/*
 * Serializable description of a course file: its name, URL, lesson name, upload date and size,
 * plus showType (one of the SHOW_* constants) and keyStartIndex/keyLastIndex. getType maps the
 * extension that AppUtils.getFileExtension takes from fileUrl to one of the FILE_* codes, and
 * supportPreview builds on getType to decide whether that file kind can be previewed. The copy
 * constructor duplicates every instance field.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.kk.common.AppUtils;

import java.io.Serializable;

@Keep
public class CourseFile implements Serializable {

    /**
     * Kept fixed so that previously serialized instances still deserialize; changing it makes Java
     * serialization reject them with InvalidClassException.
     */
    private static final long serialVersionUID = -8403424428525078525L;

    public static final int SHOW_NORMAL = 0;
    public static final int SHOW_MATCH_FILE_NAME = 1;
    public static final int SHOW_MATCH_COURSE_NAME = 2;

    public String fileName;
    public String fileUrl;
    public String lessonName;
    public long uploadDate;
    public long fileSize;
    public int showType;
    public int keyStartIndex;
    public int keyLastIndex;

    /**
     * Codes returned by getType; FILE_UNKNOW is the fallback for any extension not listed and for
     * a missing fileName.
     */
    public static final int FILE_EXCEL = 0;
    public static final int FILE_WORD = 1;
    public static final int FILE_PPT = 2;
    public static final int FILE_TXT = 3;
    public static final int FILE_PDF = 4;
    public static final int FILE_JPG = 5;
    public static final int FILE_VIDEO = 6;
    public static final int FILE_AUDIO = 7;
    public static final int FILE_ZIP = 8;
    public static final int FILE_UNKNOW = 9;


    public CourseFile() {

    }

    /**
     * A null src leaves every field at its default, so the copy has null strings, zero numbers and
     * a showType equal to SHOW_NORMAL.
     */
    public CourseFile(CourseFile src) {
        if (src != null){
            this.fileName = src.fileName;
            this.fileSize = src.fileSize;
            this.lessonName = src.lessonName;
            this.uploadDate = src.uploadDate;
            this.showType = src.showType;
            this.keyStartIndex = src.keyStartIndex;
            this.keyLastIndex = src.keyLastIndex;
            this.fileUrl = src.fileUrl;
        }
    }

    /**
     * The type comes from the extension of fileUrl, but the guard tests fileName, so an empty or
     * null fileName yields FILE_UNKNOW whatever the URL holds. Matching uses case-sensitive
     * equals: an extension of "pdf" gives FILE_PDF, while "PDF" falls through to FILE_UNKNOW.
     */
    public int getType(){
        String extension = AppUtils.getFileExtension(fileUrl);
        if (!TextUtils.isEmpty(fileName)){
            // "xml" is classed with "xls" and "xlsx" as FILE_EXCEL.
            if (extension.equals("xlsx") || extension.equals("xls") || extension.equals("xml")){
                return FILE_EXCEL;
            } else if (extension.equals("docx") || extension.equals("doc")){
                return FILE_WORD;
            } else if (extension.equals("ppt") || extension.equals("pptx")){
                return FILE_PPT;
            } else if (extension.equals("txt")){
                return FILE_TXT;
            } else if (extension.equals("pdf")){
                return FILE_PDF;
            } else if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")){
                return FILE_JPG;
            } else if (extension.equals("mp4")){
                return FILE_VIDEO;
            } else if (extension.equals("mp3")){
                return FILE_AUDIO;
            } else if (extension.equals("zip") || extension.equals("rar")){
                return FILE_ZIP;
            } else {
                return FILE_UNKNOW;
            }
        } else {
            return FILE_UNKNOW;
        }
    }

    /**
     * Returns true only for FILE_TXT, FILE_PDF, FILE_PPT, FILE_WORD and FILE_EXCEL. For example, a
     * URL ending in .png maps to FILE_JPG and gives false, as do video, audio, archive and unknown
     * types.
     */
    public boolean supportPreview(){
        int type = getType();
        return type == FILE_TXT || type == FILE_PDF || type == FILE_PPT || type == FILE_WORD || type == FILE_EXCEL;
    }
}
