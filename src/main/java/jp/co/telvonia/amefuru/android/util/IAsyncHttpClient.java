package jp.co.telvonia.amefuru.android.util;

/**
 * 非同期通信インタフェース
 */
public interface IAsyncHttpClient {
    /**
     * 非同期通信開始
     *
     * @param request リクエスト
     */
    public void execute(Request request);

    /**
     * 非同期通信停止
     */
    public void cancel();

    /**
     * コールバック設定
     */
    public void setCallback(IAsyncCommCallback callback);
}
