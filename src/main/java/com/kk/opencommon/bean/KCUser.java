/*
 * Gson-mapped user record whose identity field holds one of the four role constants, which the is*
 * helpers compare against. equals and hashCode both use only userId, identity and nickname, so the
 * other fields never affect equality.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class KCUser {
    /**
     * 学生
     */
    public static final int STUDENT = 1;

    /**
     * 老师
     */
    public static final int TEACHER = 2;

    /**
     * 监课员
     */
    public static final int AUDITOR = 3;

    /**
     * 助教
     */
    public static final int ASSISTANT = 4;

    public int userId;
    public String nickname;
    public String portrait;
    /**
     * Read from either the identity or the type key; when neither is present, the initialiser
     * leaves it as STUDENT.
     */
    @SerializedName(value = "identity", alternate = "type")
    public int identity = STUDENT;
    public String token;

    @SerializedName(value = "total", alternate = "starNum")
    public int total;
    public int count;
    public int toUserId;

    public boolean isTeacher() {
        return identity == TEACHER;
    }

    public boolean isAssist() {
        return identity == ASSISTANT;
    }

    public boolean isStudent() {
        return identity == STUDENT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KCUser kcUser = (KCUser) o;

        if (userId != kcUser.userId) return false;
        if (identity != kcUser.identity) return false;
        return nickname != null ? nickname.equals(kcUser.nickname) : kcUser.nickname == null;
    }

    @Override
    public int hashCode() {
        // Example: userId 5, nickname null and identity 1 give 5, then 31*5+0 = 155, then 31*155+1
        // = 4806.
        int result = userId;
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + identity;
        return result;
    }

}
