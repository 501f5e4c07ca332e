/*
 * Read-only tense entry with a numeric id and a display name.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 时态
 */
public class Tense {

    private int id; //时态id
    private String name; //时态名称

    public Tense() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
