package jp.co.telvonia.amefuru.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SonaeTabletActivity extends Activity {
    //ソナエ担当クラス
    SonaeContentManager sonaeContentManager = new SonaeContentManager();
    /**
     * Index page view; setWebView assigns it, so setWebView must run before loadWebView.
     */
    WebView mWebView;
    public String contentIdKey = "contentId";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Share state: shareContent sets the id and clears the other two, the request callbacks fill
     * them, and showShareScreen reads all three, possibly later from onRequestPermissionsResult.
     */
    private int mContentId = 0;
    private Bitmap mBitmap = null;
    private String mJson = null;

    /**
     * Matched in onRequestPermissionsResult to resume a share after the storage permission prompt.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;

    protected FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 基板種別がlargeの場合には表示回転の縦固定化を行わない
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // Set before super.onCreate, but setWebView below requests an orientation again from
            // the user agent, and that later request replaces this one.
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sonae_tablet);
        // ツイートボタンと設定ボタンの処理
        initListener();
        setWebView();
        loadWebView();
        //アクセス日時設定
        setDatetimeLastDisplaySonae();

        // Analytics設定
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    // ツイートボタンと設定ボタンの処理
    private void initListener() {
        final ImageButton tweetButton = findViewById(R.id.headerSonaeTweetButton);
        tweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("item_category", "ui_action");
                params.putString("item_id", "button_press");
                params.putString("item_name", "tweet");
                // Both header buttons log the same select_content event, told apart only by
                // item_name.
                mFirebaseAnalytics.logEvent("select_content", params);
                tweetButton.setPressed(true);
                tweetProc();
            }
        });
        final ImageButton settingButton = findViewById(R.id.headerSonaeSettingButton);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("item_category", "ui_action");
                params.putString("item_id", "button_press");
                params.putString("item_name", "setting");
                mFirebaseAnalytics.logEvent("select_content", params);
                settingButton.setPressed(true);
                Intent intent = new Intent(SonaeTabletActivity.this, SettingListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a tweet intent URL from the stored "tweet_msg", or the default string if none is
     * saved; for example "a b" is encoded to "a%20b", giving "...tweet?text=a%20b".
     */
    private void tweetProc() {
        String intentStr = "https://twitter.com/intent/tweet?";
        // ツイート内容を取得し、テキストとして設定
        SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
        String default_tweet_msg = getString(R.string.tweet_init_msg);
        String tweet_msg = settings.getString("tweet_msg", default_tweet_msg);
        String intentText = String.format("text=%s", Uri.encode(tweet_msg));
        String uriStr = intentStr + intentText;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
        startActivity(intent);
    }

    private void setWebView() {
        // webViewの表示設定
        mWebView = (WebView) findViewById(R.id.web_sonae);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SonaeTabletActivity.this);
                alertDialog.setTitle(R.string.dialog_error_title);
                alertDialog.setMessage(R.string.dialog_error_get_sonae);
                alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create();
                alertDialog.show();
            }

            // A URL containing "card_" is not navigated; its id is the text from after "card_" up
            // to the next dot, so ".../card_12.html" gives "12" and opens that card's dialog.
            // Returning false lets every other URL load normally.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("card_")) {
                    String afterCard = url.substring(url.indexOf("card_") + 5);
                    String contentId = afterCard.substring(0, afterCard.indexOf("."));
                    getContent(contentId);
                    return true;
                }
                return false;
            }
        });

        //キャッシュさせない
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Reads the default user agent from a throwaway WebView: an agent containing "Mobile"
        // locks portrait, any other leaves orientation unspecified.
        String ua = new WebView(this).getSettings().getUserAgentString();
        if (ua.indexOf("Mobile") != -1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void loadWebView() {
        //WebViewのURL取得
        String url = getResources().getString(R.string.sonae_index_url);
        //読み込み
        mWebView.loadUrl(url);
    }

    private void getContent(String contentId) {
        showContent(contentId);
    }

    /**
     * Builds and shows the card dialog on the UI thread through the handler; any exception while
     * building it is printed and no dialog appears.
     */
    private void showContent(final String contentIdStr) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    final Dialog dialog = new Dialog(SonaeTabletActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(SonaeTabletActivity.this);
                    View customdialog = inflater.inflate(R.layout.sonae_selected, null);
                    //閉じるボタンの処理
                    Button close_button = customdialog.findViewById(R.id.close_button);
                    close_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    WebView webView = customdialog.findViewById(R.id.webView);
                    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SonaeTabletActivity.this);
                            alertDialog.setTitle(R.string.dialog_error_title);
                            alertDialog.setMessage(R.string.dialog_error_get_sonae);
                            alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.create();
                            alertDialog.show();
                        }

                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            List<Integer> importantList = sonaeContentManager.getImportantList(getApplicationContext());
                            if (url.startsWith("sonae://add_important?")) {
                                // Appends the id and saves the whole list back; a repeated add
                                // stores the id again.
                                importantList.add(Integer.parseInt(sonaeContentManager.getContentParam(contentIdKey, url)));
                                sonaeContentManager.saveImportantList(importantList, getApplicationContext());
                                return true;

                            } else if (url.startsWith("sonae://remove_important?")) {
                                // indexOf yields an int position, so remove(int) deletes by
                                // position rather than treating the id itself as an index.
                                importantList.remove(importantList.indexOf(Integer.parseInt(sonaeContentManager.getContentParam(contentIdKey, url))));
                                sonaeContentManager.saveImportantList(importantList, getApplicationContext());
                                return true;

                            } else if (url.startsWith("sonae://isImportant?")) {
                                int contentId = Integer.parseInt(sonaeContentManager.getContentParam(contentIdKey, url));
                                // Only a bookmarked card gets a call back into the page,
                                // sonaeOn(); for others the page gets no answer.
                                if (sonaeContentManager.isImportnt(contentId, getApplicationContext())) {
                                    //ブックマーク状態の時の処理
                                    view.loadUrl("javascript:sonaeOn()");
                                }
                                return true;
                            } else if (url.startsWith("sonae://share")) {
                                int contentId = Integer.parseInt(sonaeContentManager.getContentParam(contentIdKey, url));
                                shareContent(contentId);
                                return true;
                            }
                            return false;
                        }
                    });
                    // Card page URL is the sonae_card_url resource plus the id and ".html", e.g.
                    // id 12 gives "...12.html".
                    webView.loadUrl(getResources().getString(R.string.sonae_card_url) + contentIdStr + ".html");
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(customdialog);
                    Window win = dialog.getWindow();
                    // Dialog width follows its content while its height fills the screen.
                    win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    win.setBackgroundDrawableResource(R.drawable.toumei);
                    dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void shareContent(final int contentId) {
        //画像のURLを作成
        String imageUrl = getResources().getString(R.string.sonae_content_image_url) + String.valueOf(contentId) + ".jpg";
        Uri.Builder imagebuilder = Uri.parse(imageUrl).buildUpon();
        mContentId = contentId;
        // An earlier share's image and JSON must not stand in for ones that do not arrive.
        mBitmap = null;
        mJson = null;

        //CountDownLatch初期化 カウントが0になるまで待機する
        // Counts 2: one countDown from the image callback, one from the JSON callback.
        final CountDownLatch countDownLatch = new CountDownLatch(2);

        // The latch wait runs on this worker thread so the UI thread is never blocked for up to 30
        // seconds.
        new Thread() {
            @Override
            public void run() {
                try {
                    new RequestContentImage() {
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            SonaeTabletActivity.this.mBitmap = bitmap;
                            countDownLatch.countDown();
                        }
                    }.execute(imagebuilder);

                    new RequestContentCatchCopyJson() {
                        @Override
                        protected void onPostExecute(String json) {
                            SonaeTabletActivity.this.mJson = json;
                            countDownLatch.countDown();
                        }
                    }.execute();
                    //タイムアウトを３０秒に設定
                    countDownLatch.await(30L, TimeUnit.SECONDS);
                    shouldShowShareScreen();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on the worker thread. If either download is missing it shows an error toast, otherwise
     * it continues to the share screen, asking for storage permission first on 6.0 and later.
     */
    private void shouldShowShareScreen() {
        if (mBitmap == null || mJson == null) {
            // The worker thread has no looper, and both Toast and the Handler below need one.
            android.os.Looper.prepare();
            Toast.makeText(this, getResources().getString(R.string.dialog_error_get_sonae), Toast.LENGTH_SHORT).show();
            // The toast needs this looper until it is hidden; after that the looper quits and the thread ends.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    android.os.Looper.myLooper().quit();
                }
            }, 3500);
            // Blocks this worker thread until the delayed runnable quits the looper, 3500 ms
            // later.
            android.os.Looper.loop();
            android.os.Looper.myLooper().quit();
            return;
        }
        // 6.0以降の場合権限をチェック
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // On refusal the share waits here; onRequestPermissionsResult calls
                // showShareScreen only if access is granted.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                showShareScreen();
            }
        } else {
            showShareScreen();
        }
    }

    /**
     * Saves the bitmap through ContentImageManager, then shares a file under public Pictures at
     * content/content<id>.jpg, e.g. id 7 gives ".../Pictures/content/content7.jpg", with text from
     * mJson.
     */
    private void showShareScreen() {
        ContentImageManager contentImageManager = new ContentImageManager(getApplicationContext());
        contentImageManager.save(mContentId, mBitmap, "content");

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        File dirFile = new File(path + "/content" + "/");
        String fileName = "content" + Integer.toString(mContentId) + ".jpg";
        File imageFile = new File(dirFile.getAbsolutePath() + "/" + fileName);

        //シェア画面を表示する
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        // Message text is the catch copy found in mJson for this id, followed by a fixed hashtag.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (sonaeContentManager.getContentCatchCopy(mJson, mContentId) + "#ゆれくる"));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        startActivity(shareIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only for this request code with a first result of granted; a denial or empty
        // result leaves the share dropped.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showShareScreen();
        }
    }

    /**
     * Stores the current time, in the default time zone and formatted "yyyy/MM/dd HH:mm:ss", under
     * "datetimeLastDisplaySonae" in SETTING; commit writes it synchronously.
     */
    private void setDatetimeLastDisplaySonae() {
        //保存先情報を取得
        SharedPreferences sharedPreferences = getSharedPreferences("SETTING", Activity.MODE_PRIVATE);
        Date date = new Date();
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strDate = dtFormat.format(date);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("datetimeLastDisplaySonae", strDate);
        editor.commit();
    }
}
