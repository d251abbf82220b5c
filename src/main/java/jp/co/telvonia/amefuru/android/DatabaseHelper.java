/*
 * Creates and upgrades the app's SQLite database from SQL scripts stored in the assets. onCreate
 * runs every file under sql/create. onUpgrade runs every file under sql/drop and then the create
 * scripts again, so a version change rebuilds the schema and drops the stored rows. execSql reads
 * each asset file as Shift_JIS text through readFile and runs its statements one at a time.
 */
package jp.co.telvonia.amefuru.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * データベースヘルパークラス.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * データベースバージョン.
     */
    private static final int DB_VER = 6;

    /**
     * データベース名.
     */
    private static final String DB_NAME = "amefurudb";

    /**
     * タグ名.
     */
    private static final String TAG = "amefuru";

    /**
     * Contextクラス.
     */
    private Context mContext;

    /**
     * コンストラクタ.
     *
     * @param context Context
     */
    public DatabaseHelper(Context context) {
        // Raising DB_VER makes the next open of an existing database call onUpgrade.
        super(context, DB_NAME, null, DB_VER);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //DB初期化処理
        execSql(db, "sql/create");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //DBアップグレード処理
        execSql(db, "sql/drop");
        // Reusing onCreate keeps a fresh install and an upgraded one on the same schema.
        onCreate(db);
    }

    /**
     * SQLの実行.
     *
     * @param db   SQLiteDatabase
     * @param path SQLファイルが格納されたフォルダ
     */
    private void execSql(SQLiteDatabase db, String path) {
        AssetManager assetManager = mContext.getResources().getAssets();
        try {
            //SQL格納フォルダよりファイル名一覧を取得
            String[] files = assetManager.list(path);

            // Files run in the order the asset listing returns them.
            for (int i = 0; i < files.length; i++) {
                //SQL格納ファイルを読み込む
                String sql = readFile(assetManager.open(path + "/" + files[i]));

                //複数SQLの場合／で分割
                String[] sqlarray = sql.split("/");
                // Statements are split on each "/", so a statement cannot contain that character;
                // "A;/B;" runs as two calls, A and then B.
                for (int j = 0; j < sqlarray.length; j++) {
                    // Each statement has its own try, so a failing statement is logged and the
                    // ones after it still run.
                    try {
                        //SQLの実行
                        db.execSQL(sqlarray[j]);
                    } catch (Exception statementError) {
                        Log.e(TAG, "error at DatabaseHelper.execSql(2):" + statementError);
                    }
                }
            }
        } catch (Exception e) {
            // An error while listing or opening a file stops that file and all files after it.
            Log.e(TAG, "error at DatabaseHelper.execSql():" + e);
        }
    }

    /**
     * テキストファイルの内容を読み込む.
     *
     * @param inputStream InputStream
     * @return String
     */
    private String readFile(InputStream inputStream) {
        BufferedReader br = null;
        String text = null;
        try {
            try {
                // Scripts are decoded as Shift_JIS.
                br = new BufferedReader(new InputStreamReader(inputStream, "SJIS"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine drops the original line breaks, so each line is ended with "\n"
                    // again.
                    sb.append(line + "\n");
                }
                text = sb.toString();
            } catch (IOException e) {
                Log.e(TAG, "error at DatabaseHelper.execSql():" + e);
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, "error at DatabaseHelper.execSql():" + e);
                }
            }
        }
        // null when reading failed.
        return text;
    }
}
