/*
 * Writes a Bitmap as a JPEG into a named folder of the shared Pictures directory and registers it
 * with the MediaStore so it appears in the gallery. save first checks that external storage is
 * mounted, readable and writable. It then builds the folder and file name, compresses the image,
 * and only after that calls addGallery. The full path of the last saved file is kept in a field
 * that addGallery reads, so save must set it before that call. Each failure is logged and
 * swallowed; the caller gets no result.
 */
package jp.co.telvonia.amefuru.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 画像を管理用.
 */
public class ContentImageManager {

    /**
     * 画像ファイルパス.
     */
    private String fileFullPath;

    /**
     * Context
     */
    private Context mContext;

    /**
     * comstructor.
     */
    public ContentImageManager(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * 画像を保存する
     *
     * @param idx           ファイルにつける連番
     * @param image         保存する画像
     * @param directoryName 保存先ディレクトリ名
     */
    public void save(int idx, Bitmap image, String directoryName) {

        // Storage that is unmounted, unreadable or unwritable ends the save with only a log entry.
        if (!canUseExternalStorage()) {
            Log.e("Error", "Can't use SD Card");
            return;
        }

        //保存先ディレクトリを取得
        File sdStorageDir = getSdStorageDir(directoryName);

        //保存先ファイルパスを作成
        String fileName = getFileName(idx);
        // Example: directory "x" and idx 2 give <Pictures>/x/content2.jpg; saving the same idx
        // again overwrites that file.
        fileFullPath = sdStorageDir.getAbsolutePath() + "/" + fileName;

        //出力ストリームを作成して保存
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(fileFullPath);
            // Quality 100 is the highest JPEG setting; the boolean that compress returns is not
            // checked.
            image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            // Only a file written in full is added to the gallery.
            addGallery(fileName);
        } catch (Exception e) {
            // A failure while opening, compressing or flushing lands here, and addGallery is
            // skipped.
            Log.e("Error", "" + e.toString());
        } finally {
            // A write that threw leaves the stream open; it is closed here.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * ギャラリーに追加
     */
    private void addGallery(String fileName) {

        // メディア管理に追加登録.
        try {
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = mContext.getContentResolver();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.TITLE, fileName);
            // The "_data" column carries the path set by save, linking the media entry to the
            // written file.
            values.put("_data", fileFullPath);

            // A failed insert is only logged; the JPEG stays on disk without a gallery entry.
            contentResolver
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e("Error", "" + e);
        }
    }

    /**
     * ファイル名を取得.
     */
    private String getFileName(int idx) {
        // Example: idx 7 gives content7.jpg; a negative idx keeps its minus sign, as in
        // content-1.jpg.
        String index = Integer.toString(idx);
        return "content" + index + ".jpg";
    }

    /**
     * 保存先ディレクトリを確保する.
     */
    private File getSdStorageDir(String directoryName) {
        File sdStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                directoryName);
        // A mkdirs failure is only logged. The directory is still returned, and the write in save
        // then fails inside its catch and adds nothing to the gallery.
        if (!sdStorageDir.exists()) {
            //保存先のディレクトリがない場合は作成する
            if (!sdStorageDir.mkdirs()) {
                Log.e("Error", "Directory not created");
            }
        }
        return sdStorageDir;
    }

    /**
     * 外部ストレージへの読み込みチェック
     */
    public boolean canReadExternalStorage() {
        boolean externalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, read-only mounts included, counts as unreadable
        // here.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return externalStorageAvailable;
        }

        File externalStorageDirectry = Environment
                .getExternalStorageDirectory();
        if (externalStorageDirectry.canRead()) {
            // SDカードに対する読み込みの実行
            externalStorageAvailable = true;
        }
        return externalStorageAvailable;
    }

    /**
     * 外部ストレージへの書き込みチェック
     */
    public boolean canWriteExternalStorage() {
        boolean externalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        // A read-only mount fails this check too.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return externalStorageWriteable;
        }

        File externalStorageDirectry = Environment.getExternalStorageDirectory();
        if (externalStorageDirectry.canWrite()) {
            // SDカードに対する書き込みの実行
            externalStorageWriteable = true;
        }
        return externalStorageWriteable;
    }

    /**
     * 外部ストレージへの読み書きチェック
     */
    public boolean canUseExternalStorage() {
        // save uses this combined check; if either half is false, nothing is written.
        return canReadExternalStorage() && canWriteExternalStorage();
    }
}
