/*
 * Read-only textbook record with a numeric id, a name and a semester label. It has no setters, so
 * values come only from reflection.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 教材
 */
public class TextbookInfo {

    private int textbookId; //教材id
    private String textbookName; //教材名称
    private String semesterName; //学期

    public TextbookInfo() {
    }

    public int getTextbookId() {
        return textbookId;
    }

    public String getTextbookName() {
        return textbookName;
    }

    public String getSemesterName() {
        return semesterName;
    }
}
