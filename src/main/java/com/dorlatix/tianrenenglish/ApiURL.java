/*
 * Builds request URLs by prefixing a path with the app.api.host system property, or DEFAULT_HOST
 * when it is unset.
 */
package com.dorlatix.tianrenenglish;

/**
 * 服务器地址。主机由系统属性 app.api.host 设置（如 http://127.0.0.1:8090），默认指向本机。
 */
public class ApiURL {

    public static final String DEFAULT_HOST = "http://127.0.0.1:8090";

    public static String getUrl(String path) {
        return System.getProperty("app.api.host", DEFAULT_HOST) + path;
    }
}
