/*
 * Fetches a URL with a blocking OkHttp GET and returns the body as a string, or null when the call
 * throws IOException. The status code of the latest completed response is kept for getStatusCode.
 */
package jp.co.telvonia.amefuru.android;

import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpConnect {

    OkHttpClient client = new OkHttpClient();
    /**
     * Keeps its previous value, or 0 before any response, when a request fails.
     */
    int mStatusCode;

    public String getStringOnWeb(String strUrl) {
        String result = null;

        Request request = new Request.Builder().url(strUrl).build();

        try {
            Response response = client.newCall(request).execute();

            //ステータスコードを保存
            mStatusCode = response.code();
            //文字列を生成
            result = response.body().string();
        }
        catch(IOException e) {
            Log.e("yurekuru", "error at HttpConnect.getStringOnWeb():"+e);
        }

        return result;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

}
