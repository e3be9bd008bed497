/*
 * Extends Course with description, lesson groups, sale settings and shelf state, with three checks
 * on the shelf status code.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CourseDetail extends Course {
    public String courseDesc;
    public List<CourseGroup> lessonGroupList;
    public boolean isJoined;
    public String schoolName;

    public int itemShelfStatus;//`1上架 2下架 5删除`
    public long itemGmtShelfUp;//`上架时间`
    public int courseSubjectNumber;//科目数

    //是否能下单
    public boolean itemCanSellFront;//商品是否能下单
    public String noSellFrontReason;//不能前台下单原因
    public boolean canSellFront;//班级是否能下单
    public long itemPriceNow;
    public long itemStopBuyTime;
    public List<String> sectionNameList;//`节次显示文档`

    /**
     * Each status check matches one exact code, so a status other than 1, 2 or 5 makes all three
     * return false.
     */
    public boolean isDeleted() {
        return itemShelfStatus == 5;
    }

    public boolean isSoldOut() {
        return itemShelfStatus == 2;
    }

    public boolean isNormal() {
        return itemShelfStatus == 1;
    }
}
