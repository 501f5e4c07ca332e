/*
 * Serializable choice option with text and an image URL, so it can be carried inside a Bundle.
 */
package com.dorlatix.tianrenenglish.entity;

import java.io.Serializable;

/**
 * 选择题选项
 */
public class Options implements Serializable {

    private String txt; //选项文字
    private String img; //选项图片地址

    public Options() {
    }

    public String getTxt() {
        return txt;
    }

    public String getImg() {
        return img;
    }
}
