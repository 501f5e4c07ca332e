/*
 * Read-only serializable teaching column entry. Besides its own title, time, HTML content and
 * image, each entry carries in remark a count that covers the whole column.
 */
package com.dorlatix.tianrenenglish.entity;

import java.io.Serializable;

/**
 * 教学栏目中的一条
 */
public class TeachingList implements Serializable {

    private String title; //标题
    private String createTime; //发布时间
    private String content; //内容（HTML）
    private String imageUrl; //图片地址
    private int remark; //栏目总条数

    public TeachingList() {
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRemark() {
        return remark;
    }
}
