// Stands in for afinal's net.tsz.afinal.http.HttpHandler (the afinal library is not served anywhere):
// runs one download of FinalHttp on a worker thread and hands its callbacks to the main thread.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the whole transfer on the calling pool thread and posts onStart, progress at most once a
 * second, and then onSuccess or onFailure to the main looper; a 200 reply overwrites the target
 * while a 206 appends to it. Unlike afinal's handler, this stub gives no way to stop a running
 * download.
 */
public class HttpHandler<T> implements Runnable {

    private static final int UPDATE_RATE = 1000; // 进度回调的最小间隔(ms)

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mUrl;
    private final File mTarget;
    private final boolean mIsResume;
    private final AjaxCallBack<File> mCallBack;

    public HttpHandler(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        mUrl = url;
        mTarget = new File(target);
        mIsResume = isResume;
        mCallBack = callBack;
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            // 续传：本地已有N字节时只要N之后的部分
            long have = mIsResume && mTarget.exists() ? mTarget.length() : 0;
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            final int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(new IOException("HTTP " + code), code, conn.getResponseMessage());
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? have : 0;
            long count = current + conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(mTarget, append);
            try {
                byte[] buf = new byte[8192];
                long last = SystemClock.uptimeMillis();
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    if (SystemClock.uptimeMillis() - last >= UPDATE_RATE) {
                        last = SystemClock.uptimeMillis();
                        loading(count, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            loading(count, current);
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onSuccess(mTarget);
                }
            });
        } catch (IOException e) {
            fail(e, 0, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void loading(final long count, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onLoading(count, current);
            }
        });
    }

    private void fail(final Throwable t, final int errorNo, final String strMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }
}
