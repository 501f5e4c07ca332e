/*
 * Profile of the logged-in user, as held by MainApplication. Identity fields (user id, phone) are
 * read-only, while profile fields have setters. Profile edits can therefore update the cached
 * object in place instead of fetching it again.
 */
package com.dorlatix.tianrenenglish.entity;

/**
 * 用户信息
 */
public class UserInfo {

    private String userId; //用户id
    private String phone; //手机号
    private String nickname; //昵称
    private String realName; //真实姓名
    private String sex; //性别
    private String email; //邮箱
    private String avatar; //头像地址
    /**
     * Grade is stored both as an id and as a name, with separate setters, so both must be set
     * together to stay consistent.
     */
    private int gradeId; //年级id
    private String gradeName; //年级名称
    /**
     * Left unset, this int is 0, as is gradeId.
     */
    private int textbookId; //教材id

    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }
}
