/*
 * Serializable holder for the one-time ticket used when recovering a password.
 */
package com.dorlatix.tianrenenglish.entity;

import java.io.Serializable;

/**
 * 找回密码的凭证
 */
public class Passport implements Serializable {

    private String ticket; //一次性凭证

    public Passport() {
    }

    public String getTicket() {
        return ticket;
    }
}
