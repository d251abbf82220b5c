/*
 * Downloads a content-number JSON file with OkHttp on the AsyncTask background thread and returns
 * its body as text. A non-success response or any exception gives an empty string, and exceptions
 * are logged under the yurekuru tag. onPostExecute adds nothing, so the text is available only as
 * the task's result.
 */
package jp.co.telvonia.amefuru.android;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestContentNumberJson extends AsyncTask<Void, Void, String> {
    public static final String TAG = "yurekuru";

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
                    .url("https://content.example/sonae/json/content_number.json")
                    .get()
                    .build();
            // The blocking execute call is acceptable because doInBackground runs off the main
            // thread; close releases the connection.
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
