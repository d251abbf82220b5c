package jp.co.telvonia.amefuru.android.util;

/**
 * 非同期通信コールバック
 */
public interface IAsyncCommCallback {
    /**
     * 通信完了処理
     *
     * @param output 出力
     */
    public void onLoad(String output);

    /**
     * 通信エラー処理
     *
     * @param e 発生した例外
     */
    public void onError(Exception e);
}
