/*
 * Read-only word category with a numeric id and a display name.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 词汇类型
 */
public class WordType {

    private int id; //词汇类型id
    private String name; //词汇类型名称

    public WordType() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
