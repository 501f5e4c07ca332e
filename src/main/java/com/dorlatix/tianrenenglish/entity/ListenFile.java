/*
 * Read-only listening item for a scanned code: an audio URL plus a display title.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 扫码听力文件
 */
public class ListenFile {

    private String fileUrl; //音频地址
    private String text; //标题

    public ListenFile() {
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getText() {
        return text;
    }
}
