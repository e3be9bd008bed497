/*
 * Holds a user profile as public fields plus nested student and teacher detail objects, either of
 * which may be null. toString covers only the first nine declared fields and omits username,
 * userType, joinedCount, passModified and both nested objects.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class User {

    public long id;
    public String address;
    public String avatar;
    public String avatarThumb;
    public String birthday;
    public String loginToken;
    public String mobile;
    public String nickName;
    public String personName;
    public String username;
    public String userType;
    public int joinedCount;
    public boolean passModified;//是否修改过密码
    public StudentVo studentVo;
    public TeacherVo teacherVo;
    
    @Override
    public String toString() {
        return "User{" +
                "address='" + address + '\'' +
                ", id=" + id +
                ", avatar='" + avatar + '\'' +
                ", avatarThumb='" + avatarThumb + '\'' +
                ", birthday='" + birthday + '\'' +
                ", loginToken='" + loginToken + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickName='" + nickName + '\'' +
                ", personName='" + personName + '\'' +
                '}';
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing User object.
     */
    @Keep
    public class TeacherVo {
        public String schoolName;
        public String teachInfo;
    }

    /**
     * Like TeacherVo, an inner class tied to an enclosing User.
     */
    @Keep
    public class StudentVo {
        public String className;
        public String schoolName;
        public String sectionName;
    }
}
