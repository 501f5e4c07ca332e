/*
 * Serializable video record with title, summary, publish time, cover URL and video URL. Only the
 * cover URL has a setter, so it alone can be replaced after loading.
 */
package com.dorlatix.tianrenenglish.entity;

import java.io.Serializable;

/**
 * 教学视频（下载后存入FinalDb）
 */
public class Video implements Serializable {

    /**
     * Database key; it has no getter here.
     */
    private int id; //数据库主键
    private String title; //标题
    private String content; //简介
    private String createTime; //发布时间
    private String imageUrl; //封面地址
    private String videoUrl; //视频地址

    public Video() {
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
