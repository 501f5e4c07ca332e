// Stands in for afinal's net.tsz.afinal.http.AjaxCallBack (the afinal library is not served anywhere):
// the callbacks of a FinalHttp request, all called on the main thread. Only the members the app uses.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    /** 请求开始 */
    public void onStart() {
    }

    /**
     * 下载进度，最多每秒一次，结束时再给一次
     *
     * @param count   文件总字节数（续传时含已有部分）
     * @param current 已有的字节数
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * @param errorNo HTTP状态码，网络或文件出错时为0
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
