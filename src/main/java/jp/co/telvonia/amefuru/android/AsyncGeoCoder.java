package jp.co.telvonia.amefuru.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * AsyncTaskを利用したジオコーダ.
 */
public abstract class AsyncGeoCoder extends AsyncTask<String, Void, Boolean> {
    /**
     * 検索状態のダイアログ.
     */
    private ProgressDialog pDialog;

    /**
     * ジオコーダ.
     */
    private GeoCoder geoCoder;

    /**
     * 緯度経度.
     */
    private GeoPoint geoPoint;

    /**
     * キャンセルされたか示すフラグ.
     */
    private volatile boolean searchCanceled;

    /**
     * エラーメッセージID.
     */
    private int errMsgID = 0;

    /**
     * 表示コンテキスト.
     */
    private Context mContext;

    /**
     * コンストラクタ.
     * @param ctx ActivityのContext
     */
    public AsyncGeoCoder(Context ctx) {
        // The context must be an Activity, because it is used to build and show the progress
        // dialog.
        mContext = ctx;
    }

    /**
     * Runs on the UI thread before doInBackground. The dialog cannot be dismissed by back or an
     * outside tap, so the cancel button is the only way to close it early.
     */
    @Override
    protected void onPreExecute() {

        //検索ダイアログ表示
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(mContext.getText(R.string.settingposition_searching_address));
        pDialog.setIndeterminate(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            mContext.getText(R.string.button_cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //ジオコーダ終了させる
                    searchCanceled = true;
                    // The cancel button clears the geocoder's data, once doInBackground has
                    // made it, and sets searchCanceled. doInBackground checks that flag after
                    // startGeocoding returns.
                    if (geoCoder != null) geoCoder.clearData();
                    dialog.dismiss();
                }
            }
        );
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        //エラー時はtrue
        boolean result = false;

        //ジオコーダ初期化
        geoCoder = new GeoCoder(params[0], mContext);
        //ジオコーディング実行
        boolean geocoded = geoCoder.startGeocoding();

        //既にキャンセルされていたら、このまま抜ける
        if (searchCanceled) {
            // When cancelled, onPostExecute still runs but does not report to the caller.
            return result;
        }
        // On success errMsgID keeps this value while result is false, so callers must check result
        // before using errMsgID.
        errMsgID = R.string.settingposition_error_initialize;

        //エラー時の処理
        if (!geocoded) {
            errMsgID = R.string.settingposition_error_connection;
            result = true;
        } else {
            GeoPoint gp = geoCoder.getResultGeoCoding();
            // A latitude or longitude of exactly 0 (E6 units) is treated as "address not found".
            // Points on the equator or the prime meridian are therefore rejected.
            if (gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0) {
                errMsgID = R.string.settingposition_error_search_address;
                result = true;
            } else {
                //取得できたので保存
                geoPoint = gp;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        pDialog.dismiss();
        // The dialog is dismissed before the subclass callback runs; a cancelled search is
        // dropped, so the caller never gets its empty result.
        if (!searchCanceled) this.onPostExecute(result, errMsgID, geoPoint);
    }

    /**
     * 緯度経度取得完了時のイベント.
     * @param result エラーの有無
     * @param errMsgID エラーメッセージID
     * @param geoPoint 緯度経度
     */
    protected abstract void onPostExecute(Boolean result, int errMsgID, GeoPoint geoPoint);
}
