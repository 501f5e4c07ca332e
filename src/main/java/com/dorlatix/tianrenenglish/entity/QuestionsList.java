/*
 * Serializable question group as received from the server. It holds its sub-questions and, for
 * text or reading groups, the article fields. Only the star flag is writable, so a favourite
 * toggle can update the object in place.
 */
package com.dorlatix.tianrenenglish.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一组题目（大题）：0 普通，1 课文，2 阅读
 */
public class QuestionsList implements Serializable {

    private String id; //大题id
    private int type; //大题类型
    private boolean star; //是否已收藏
    private String name; //大题名称
    private String introduction; //文章导读
    private String articleTitle; //文章标题
    /**
     * Kept as one string rather than a list, so splitting on ';' is left to whoever reads it.
     */
    private String imageUrls; //文章图片，以;分隔
    private String articleContent; //文章内容
    /**
     * The element type must also be Serializable for the whole group to serialize.
     */
    private List<Questions> questions; //小题

    public QuestionsList() {
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public List<Questions> getQuestions() {
        return questions;
    }
}
