/*
 * Wraps a list of question groups in one Serializable object so the whole list fits into a Bundle
 * as a single value. The list reference is stored as given, not copied.
 */
package com.dorlatix.tianrenenglish.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用于在Bundle中传递题目列表
 */
public class QuestionsListPackage implements Serializable {

    private List<QuestionsList> questionsLists; //题目列表

    public QuestionsListPackage() {
    }

    public QuestionsListPackage(List<QuestionsList> questionsLists) {
        this.questionsLists = questionsLists;
    }

    public List<QuestionsList> getQuestionsLists() {
        return questionsLists;
    }
}
