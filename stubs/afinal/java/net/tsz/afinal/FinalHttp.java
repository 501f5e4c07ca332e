// Stands in for afinal's net.tsz.afinal.FinalHttp (the afinal library is not served anywhere):
// file downloads over HTTP, resumable, on a small thread pool. Only the members the app uses.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * 下载url到target
     *
     * @param isResume target已有一部分时是否接着下载（请求 Range: bytes=N-）
     */
    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<>(url, target, isResume, callback);
        EXECUTOR.execute(handler);
        return handler;
    }
}
