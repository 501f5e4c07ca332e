/*
 * Read-only sentence pattern with a numeric id and a display name.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 句型
 */
public class Pattern {

    private int id; //句型id
    private String name; //句型名称

    public Pattern() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
