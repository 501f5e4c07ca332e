/*
 * Read-only knowledge point whose content is an HTML string.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 知识点
 */
public class KeyPoint {

    private String knowledgeContent; //知识点内容（HTML）

    public KeyPoint() {
    }

    public String getKnowledgeContent() {
        return knowledgeContent;
    }
}
