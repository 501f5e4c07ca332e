/*
 * Serializable, read-only unit entry with a numeric id and a name, so it can be passed in a
 * Bundle.
 */
package com.dorlatix.tianrenenglish.entity;

import java.io.Serializable;

/**
 * 单元
 */
public class UnitList implements Serializable {

    private int unitId; //单元id
    private String unitName; //单元名称

    public UnitList() {
    }

    public int getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }
}
