/*
 * Envelope read by ApiRequest. The data field is parsed separately into the requested type and is
 * never held here.
 */
package com.dorlatix.tianrenenglish.frame.network;

/**
 * 服务器返回的外层结构 {"errcode":0,"errmsg":"...","data":...}，errcode为0表示成功
 */
public class ApiMsg {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
