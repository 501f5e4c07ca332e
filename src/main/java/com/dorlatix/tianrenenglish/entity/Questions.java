/*
 * Carries one exercise item: its text, media locations, options, correct answer and explanation,
 * together with the learner's own answer, a result status and a bookmark flag. The int constants
 * name the values meant for questionType and myAnswerStatus, but nothing in the class checks them,
 * so any number can be stored. Instances are plain mutable beans, filled either field by field
 * through setters or all at once through the fifteen-argument constructor, and since the class is
 * Serializable an instance can be written out as a single object graph.
 */
package com.dorlatix.tianrenenglish.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing a field makes earlier serialized copies unreadable; the options list and every Options
 * element must also be serializable for writing to succeed.
 */
public class Questions implements Serializable {

    private String id; //题目id
    /**
     * A boxed Integer, so it can be null; unboxing getQuestionType into an int or switching on it
     * throws NullPointerException when it is unset.
     */
    private Integer questionType; //题目类型
    private String questionContextId;  //题目上文
    private boolean star; //本题是否需要收藏
    private String introduction; //题目说明
    private String question;  //题目内容
    private String questionImgUrls; //题目的图片地址
    private String voiceUrl; //题目的音频地址
    /**
     * The list reference is stored and returned as is, so changes made through getOptions alter
     * this question's own options.
     */
    private List<Options> options; //题目选项
    private String answer; //题目的答案
    private String analysis; //题目的解析
    private String analysisImgUrls; //题目解析中的图片
    private String hint; //题目的提示
    private String myAnswer; //记录我的做题答案
    /**
     * The STATUS_OF_ constants 1, 2 and 3 name its values; the setter accepts any int, so keeping
     * it in that range is left to callers.
     */
    private int myAnswerStatus; //记录我的答题状态对不对


    /**
     * 题目类型有：选择（1）/填空（2）/翻译（6）/书写（7）/阅读（12）。
     */

    //默认答题状态
    public static final int STATUS_OF_DEFAULT =1;

    //答对状态
    public static final int STATUS_OF_RIGHT =2;

    //答错状态
    public static final int STATUS_OF_WRONG =3;

    /**
     * 题目类型有选择、填空、书写、翻译、阅读
     */
    //选择题目
    public static final int QUESTION_TYPE_OF_CHOICE =1;

    //填空题目
    public static final int QUESTION_TYPE_OF_COMPLETION =2;

    //翻译题目
    public static final int QUESTION_TYPE_OF_TRANSLATION =6;

    //书写题目
    public static final int QUESTION_TYPE_OF_WRITING =7;

    //阅读题目
    public static final int QUESTION_TYPE_OF_READING =12;

    /**
     * Leaves myAnswerStatus at 0 rather than STATUS_OF_DEFAULT and every reference field null;
     * set what callers read before use.
     */
    public Questions() {
    }

    /**
     * Arguments are positional and eleven of them are String, so swapping two, say hint and
     * myAnswer, still compiles; here hint comes before myAnswer, unlike the order of the getters.
     */
    public Questions(String id, Integer questionType, String questionContextId, boolean star, String introduction, String question,
                     String questionImgUrls, String voiceUrl, List<Options> options, String answer, String analysis, String analysisImgUrls, String hint, String myAnswer, int myAnswerStatus) {
        this.id = id;
        this.questionType = questionType;
        this.questionContextId = questionContextId;
        this.star = star;
        this.introduction = introduction;
        this.question = question;
        this.questionImgUrls = questionImgUrls;
        this.voiceUrl = voiceUrl;
        this.options = options;
        this.answer = answer;
        this.analysis = analysis;
        this.analysisImgUrls = analysisImgUrls;
        this.hint = hint;
        this.myAnswer = myAnswer;
        this.myAnswerStatus = myAnswerStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getQuestionType() {
        return questionType;
    }

    public void setQuestionType(Integer questionType) {
        this.questionType = questionType;
    }

    public String getQuestionContextId() {
        return questionContextId;
    }

    public void setQuestionContextId(String questionContextId) {
        this.questionContextId = questionContextId;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionImgUrls() {
        return questionImgUrls;
    }

    public void setQuestionImgUrls(String questionImgUrls) {
        this.questionImgUrls = questionImgUrls;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public List<Options> getOptions() {
        return options;
    }

    public void setOptions(List<Options> options) {
        this.options = options;
    }

    /**
     * Nothing in this class compares answer with myAnswer, so deciding right or wrong and setting
     * myAnswerStatus is left to callers.
     */
    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getAnalysisImgUrls() {
        return analysisImgUrls;
    }

    public void setAnalysisImgUrls(String analysisImgUrls) {
        this.analysisImgUrls = analysisImgUrls;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public int getMyAnswerStatus() {
        return myAnswerStatus;
    }

    public void setMyAnswerStatus(int myAnswerStatus) {
        this.myAnswerStatus = myAnswerStatus;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public String toString() {
        // Prints all fifteen fields; options goes through the List's own toString, which calls
        // toString on each Options element, and null fields print as null.
        return "Questions{" +
                "id='" + id + '\'' +
                ", questionType=" + questionType +
                ", questionContextId='" + questionContextId + '\'' +
                ", star=" + star +
                ", introduction='" + introduction + '\'' +
                ", question='" + question + '\'' +
                ", questionImgUrls='" + questionImgUrls + '\'' +
                ", voiceUrl='" + voiceUrl + '\'' +
                ", options=" + options +
                ", answer='" + answer + '\'' +
                ", analysis='" + analysis + '\'' +
                ", analysisImgUrls='" + analysisImgUrls + '\'' +
                ", hint='" + hint + '\'' +
                ", myAnswer='" + myAnswer + '\'' +
                ", myAnswerStatus=" + myAnswerStatus +
                '}';
    }
}
