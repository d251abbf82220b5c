/*
 * Downloads an image with HttpURLConnection on the AsyncTask background thread and decodes it into
 * a Bitmap. The URL is the string form of the first Uri.Builder passed to execute. A malformed
 * URL, an I/O error, or data BitmapFactory cannot decode all give null, and the finally block
 * disconnects and closes the stream.
 */
package jp.co.telvonia.amefuru.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestContentImage extends AsyncTask<Uri.Builder, Void, Bitmap>{

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Bitmap doInBackground(Uri.Builder... builder) {
        Bitmap bitmap = null;

        HttpURLConnection urlConnection = null;
        InputStream is = null;

        try {

                // Only builder[0] is used, and any further builders are ignored.
                URL url = new URL(builder[0].toString());

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                is = urlConnection.getInputStream();

                bitmap = BitmapFactory.decodeStream(is);

        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap image) {
        super.onPostExecute(image);
    }

}
