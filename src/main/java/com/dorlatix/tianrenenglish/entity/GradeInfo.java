/*
 * Read-only grade holder that exposes only the grade name.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 年级
 */
public class GradeInfo {

    private String gradeName; //年级名称

    public GradeInfo() {
    }

    public String getGradeName() {
        return gradeName;
    }
}
