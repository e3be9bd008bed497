/*
 * Holds one entry of the teacher's class filter: a school and section name, plus the classes under
 * them, each with a numeric id and a display name. Values come from the response JSON and are only
 * read back through getters.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * One school section and its classes that take part in an assignment, for the teacher's class
 * filter (GET k12/front/teacher/assignment/getClassListByAssignmentId).
 */
@Keep
public class CorrectFilterClassBean {
    private String schoolName;
    private String sectionName;
    private List<ClassListBean> classList;

    public String getSchoolName() {
        return schoolName;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * Never null: a missing list is replaced by a stored empty one, so a recycled row does not
     * keep the classes of the school it showed before.
     */
    public List<ClassListBean> getClassList() {
        if (classList == null) {
            classList = new ArrayList<>();
        }
        return classList;
    }

    @Keep
    public static class ClassListBean {
        private int classId;
        private String className;

        public int getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }
    }
}
