/*
 * Fetches a JSON document with OkHttp on the AsyncTask background thread and returns the response
 * body as text. Callers cannot tell a failure from empty content, because both a non-success
 * response and any exception give an empty string, and exceptions are logged. onPostExecute only
 * calls the base class.
 */
package jp.co.telvonia.amefuru.android;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 到達強度の情報（JSON）を取得する。
 */
public class RequestReachingIntensityJson extends AsyncTask<Void, Void, String> {
    public static final String TAG = "amefuru";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("https://content.example/sonae/json/reaching_intensity.json")
                    .get()
                    .build();
            // execute blocks until the server answers, which is why it sits in doInBackground;
            // close frees the connection afterwards.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful() && response != null) {
                // レスポンスがサクセスの時
                result = response.body().string();
            }
            response.close();
        } catch (Exception e) {
            // 全てのエクセプションを対象とする
            Log.e(TAG, "terminal error", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);

    }
}
