/*
 * Error-book entry pairing a question id with the user's answer. It is built with both values, or
 * left empty for reflective filling.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 加入错题本的一道题
 */
public class ErrorBook {

    private String questionId; //题目id
    private String myAnswer; //我的答案

    public ErrorBook() {
    }

    public ErrorBook(String questionId, String myAnswer) {
        this.questionId = questionId;
        this.myAnswer = myAnswer;
    }

    public String getQuestionId() {
        return questionId;
    }
}
