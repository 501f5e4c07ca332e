/*
 * Teaching material record. Title and file URL are read-only; the local path is the only settable
 * field, set once the file is stored.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 教学资料（下载后存入FinalDb）
 */
public class Datas {

    private int id; //数据库主键
    private String title; //标题
    private String fileUrl; //文件地址
    private String path; //本地路径

    public Datas() {
    }

    public String getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
