/*
 * Daily sentence holder with the English text and its Chinese note. It has no setters, so its
 * private fields are set only by reflection.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 每日一句
 */
public class DataSentence {

    private String content; //英文句子
    private String note; //中文翻译

    public DataSentence() {
    }

    public String getContent() {
        return content;
    }

    public String getNote() {
        return note;
    }
}
