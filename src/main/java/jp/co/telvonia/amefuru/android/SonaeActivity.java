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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SonaeActivity extends Activity {

    /**
     * A fling counts as a horizontal swipe only when its horizontal distance and its horizontal
     * velocity are both above these thresholds (pixels, and pixels per second as GestureDetector
     * reports them).
     */
    private final float TRANSITION_VELOCITY = 100;
    private final float TRANSITION_DISTANCE = 100;

    //  Sonae Request Begin
    SonaeContentManager                sonaeContentManager = new SonaeContentManager();
    WebView mWebView;
    private GestureDetector gesDetect;
    public String contentIdKey = "contentId";
    /**
     * Built during construction on the main thread, so it is bound to the main looper; showContent
     * posts dialog creation through it.
     */
    private final Handler handler = new Handler();


    /***
     * Sonae Share Functions Begin
     */
    private int mContentId = 0;
    /**
     * mContentId, mBitmap and mJson are shared by the share flow: shareContent fills them from its
     * worker thread, and shouldShowShareScreen and showShareScreen read them later, possibly after
     * a permission dialog.
     */
    private Bitmap mBitmap = null;
    private String mJson = null;
    /**
     * Request code that onRequestPermissionsResult matches to know the result belongs to the share
     * flow.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    /***
     * Sonae Share Functions END
     */
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Example: deltaX = -150, deltaY = 40, velocityX = -800 is mostly horizontal and above both
     * thresholds, so onSwipeLeft runs. A drag of deltaX = 80 is ignored, and so is any fling that
     * is more vertical than horizontal.
     */
    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 縦と横の移動距離を計算
            float deltaY = e2.getY() - e1.getY();
            float deltaX = e2.getX() - e1.getX();
            // スワイプの方向によってメソッド呼び出し
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // 横方向のスワイプ
                if (Math.abs(deltaX) > TRANSITION_DISTANCE && (Math.abs(velocityX) > TRANSITION_VELOCITY)) {
                    // 右方向へのスワイプ
                    if (deltaX > 0) {
                        onSwipeRight();
                    } else {
                        // 左方向へのスワイプ
                        onSwipeLeft();
                    }
                }
            }

            // The superclass returns false, so the fling is never reported as consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tablets follow the user's rotation and phones are locked to portrait. setWebView may
        // change the orientation again based on the user agent.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // タブレットの場合
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sonae);
        // Order matters: initListener and setWebView look up views inflated by setContentView, and
        // loadWebView uses the mWebView that setWebView assigns. mFirebaseAnalytics is assigned
        // last, but it is only used from click and swipe handlers, which run after onCreate
        // returns.
        initListener();
        setWebView();
        loadWebView();
        setDatetimeLastDisplaySonae();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initListener() {
        // Header tweet button: logs a "tweet" event, then opens the tweet intent.
        final ImageButton tweetButton = (ImageButton) findViewById(R.id.headerSonaeTweetButton);
        tweetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // タップイベント送信
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "tweet");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                tweetButton.setPressed(true);
                tweetProc();
            }
        });

        // Header settings button: logs a "setting" event and opens SettingListActivity on top of
        // this screen.
        final ImageButton settingButton = (ImageButton) findViewById(R.id.headerSonaeSettingButton);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // タップイベント送信
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "setting");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                settingButton.setPressed(true);
                Intent intent = new Intent(SonaeActivity.this, SettingListActivity.class);
                startActivity(intent);
            }
        });
        // Finishing returns to the previous screen. Calling overridePendingTransition right after
        // finish replaces the default exit animation.
        final RelativeLayout min10WeatherButton = (RelativeLayout) findViewById(R.id.sonaeChangeKindButton);
        min10WeatherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // タップイベント送信
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "goto10MinWeather");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                min10WeatherButton.setPressed(true);
                finish();
                overridePendingTransition(R.animator.slide_in_right, R.animator.none);
            }
        });
        // gesDetect must exist before setWebView installs the touch listener that feeds it.
        gesDetect = new GestureDetector(this, onGestureListener);
    }

    /**
     * The message comes from the "tweet_msg" key in the "SETTING" preferences, falling back to a
     * string resource. Uri.encode percent-encodes it for the query, so "a b" becomes "a%20b", and
     * ACTION_VIEW hands the URL to whatever app handles it.
     */
    private void tweetProc() {
        SharedPreferences preferences = getSharedPreferences(
                "SETTING",
                MODE_PRIVATE);
        String message = getString(R.string.tweet_init_msg);
        message = preferences.getString("tweet_msg", message);

        String tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(message);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
        startActivity(intent);
    }

    private void setWebView() {
        mWebView = (WebView) findViewById(R.id.web_sonae);
        // スワイプの検出（WebViewのスクロールは妨げない）
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                gesDetect.onTouchEvent(e);
                return false;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AlertDialog.Builder alert = new AlertDialog.Builder(SonaeActivity.this);
                alert.setTitle(R.string.dialog_error_title);
                alert.setMessage(R.string.dialog_error_get_sonae);
                alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //OKのときの処理 (ダイアログを閉じるなど)
                        dialog.dismiss();
                    }
                });
                alert.create();
                alert.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: ".../card_12.html" gives afterCard "12.html" and id "12". Returning
                // true stops the WebView from navigating, so the card opens in a dialog instead.
                // All other URLs load normally.
                if (url.contains("card_")) {

                    String afterCard = url.substring(url.indexOf("card_") + 5);
                    String id = afterCard.substring(0, afterCard.indexOf("."));
                    getContent(id);
                    return true;
                }
                return false;
            }
        });
        // LOAD_NO_CACHE makes every load fetch the index from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // This extra WebView is used only to read the default user agent. "Mobile" in it locks
        // portrait; otherwise the orientation set in onCreate is replaced with UNSPECIFIED.
        WebView myWebView = new WebView(this);

        String userAgent = myWebView.getSettings().getUserAgentString();
        if (userAgent.indexOf("Mobile") != -1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

    }

    private void loadWebView() {

        String url = getResources().getString(R.string.sonae_index_url);

        mWebView.loadUrl(url);
    }

    /**
     * Right swipes are detected but do nothing.
     */
    private void onSwipeRight() {
    }

    /**
     * Same exit as the header button, but the event is logged with ITEM_ID "swipe".
     */
    private void onSwipeLeft() {
        // タップイベント送信
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "swipe");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "goto10MinWeather");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // 前の画面へ戻る
        SonaeActivity.this.finish();
        overridePendingTransition(R.animator.slide_in_right, R.animator.none);

    }

    private void getContent(String id) {
        showContent(id);
    }

    /**
     * Each tap builds a new Dialog on the main looper. Any exception during the build is printed,
     * and then no dialog appears.
     */
    private void showContent(final String contentIdStr) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final Dialog dialog = new Dialog(SonaeActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(SonaeActivity.this);
                    View view = inflater.inflate(R.layout.sonae_selected, null);
                    Button closeButton = view.findViewById(R.id.close_button);
                    closeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final WebView wv = view.findViewById(R.id.webView);
                    wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                    wv.getSettings().setJavaScriptEnabled(true);
                    wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView wView, String url) {
                            // The important list is read fresh from preferences for every
                            // intercepted URL, so changes saved by earlier taps are always seen.
                            List importantList = sonaeContentManager.getImportantList(getApplicationContext());
                            if (url.startsWith("sonae://add_important?")) {
                                String idstr = sonaeContentManager.getContentParam(contentIdKey, url);
                                int id = Integer.parseInt(idstr);
                                importantList.add(id);
                                sonaeContentManager.saveImportantList(importantList, getApplicationContext());
                                return true;
                            }
                            if (url.startsWith("sonae://remove_important?")) {
                                String idstr = sonaeContentManager.getContentParam(contentIdKey, url);
                                int id = Integer.parseInt(idstr);
                                // indexOf(id) autoboxes to Integer and finds the first match.
                                // remove(position) then removes by index, because position is an
                                // int, not by value.
                                int position = importantList.indexOf(id);
                                importantList.remove(position);
                                sonaeContentManager.saveImportantList(importantList, getApplicationContext());
                                return true;
                            }
                            // The page asks whether the card is important. The only reply is
                            // running the page's sonaeOn() when the answer is true; nothing is
                            // sent when it is false.
                            if (url.startsWith("sonae://isImportant?")) {
                                String idstr = sonaeContentManager.getContentParam(contentIdKey, url);
                                int id = Integer.parseInt(idstr);
                                if (sonaeContentManager.isImportnt(id, getApplicationContext())) {
                                    wView.loadUrl("javascript:sonaeOn()");
                                }
                                return true;
                            }
                            if (url.startsWith("sonae://share")) {
                                int id = Integer.parseInt(sonaeContentManager.getContentParam(contentIdKey, url));
                                shareContent(id);
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public void onReceivedError(WebView wv, int errorCode, String description, String failingUrl) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(SonaeActivity.this);
                            alert.setTitle(R.string.dialog_error_title);
                            alert.setMessage(R.string.dialog_error_get_sonae);
                            alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //OKのときの処理 (ダイアログを閉じるなど)
                                    dialog.dismiss();
                                }
                            });
                            alert.create();
                            alert.show();
                        }
                    });
                    // Example: id "12" loads the card base URL from resources plus "12.html".
                    wv.loadUrl(getResources().getString(R.string.sonae_card_url) + contentIdStr + ".html");
                    // As in onCreate, the feature request has to come before setContentView on the
                    // dialog.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(view);
                    // The dialog is as wide as its content and as tall as the screen.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.toumei);


                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 画像とキャッチコピーを取得してコンテンツを共有する
     *
     * @param contentId 共有するコンテンツのID
     */
    private void shareContent(int contentId) {
        // Example: contentId 12 gives the image base URL plus "12.jpg".
        Uri.Builder imagebuilder = Uri.parse(
                getResources().getString(R.string.sonae_content_image_url)
                        + String.valueOf(contentId) + ".jpg").buildUpon();
        this.mContentId = contentId;
        // An earlier share's image and catch copy must not stand in for ones that do not arrive.
        this.mBitmap = null;
        this.mJson = null;
        // The count of 2 stands for the image and the catch copy; each onPostExecute counts down
        // once.
        final CountDownLatch countDownLatch = new CountDownLatch(2);
        // The wait runs on a separate thread so the up-to-30-second await never blocks the UI.
        new Thread() {
            public void run() {
                try {
                    RequestContentImage requestContentImage = new RequestContentImage() {
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            SonaeActivity.this.mBitmap = bitmap;
                            countDownLatch.countDown();
                        }
                    };
                    requestContentImage.execute(imagebuilder);
                    RequestContentCatchCopyJson requestContentCatchCopyJson = new RequestContentCatchCopyJson() {
                        @Override
                        protected void onPostExecute(String json) {
                            SonaeActivity.this.mJson = json;
                            countDownLatch.countDown();
                        }
                    };
                    requestContentCatchCopyJson.execute();
                    // The boolean that await returns is ignored. After a timeout, the flow goes on
                    // with whatever has arrived, and the null check in shouldShowShareScreen
                    // handles anything missing.
                    countDownLatch.await(30L, TimeUnit.SECONDS);
                    shouldShowShareScreen();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    private void shouldShowShareScreen() {
        if (mBitmap == null || mJson == null) {
            // This runs on the share worker thread, which has no looper. prepare gives it one so
            // the Toast can be shown. Each share starts a new thread, so prepare is not called
            // twice on one thread.
            Looper.prepare();
            Toast.makeText(SonaeActivity.this
                    , getResources().getString(R.string.dialog_error_get_sonae), Toast.LENGTH_SHORT).show();
            // The toast needs this looper until it is hidden; after that the looper quits and the thread ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quit();
                }
            }, 3500);
            // loop blocks this thread until the delayed Runnable quits it, then the method returns
            // without sharing.
            Looper.loop();
            Looper.myLooper().quit();
            return;
        }

        // On API 23 and up, when storage write permission is not yet granted, only the request is
        // made and no share screen starts from here; onRequestPermissionsResult starts it once granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6, API 23以上でパーミッシンの確認
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives later in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                showShareScreen();
            }
        } else {
            showShareScreen();
        }
    }

    /**
     * The bitmap is saved through ContentImageManager, and the file path is then rebuilt here, so
     * the two must agree. Example: id 12 gives Pictures/content/content12.jpg. The shared text is
     * the card's catch copy plus a fixed hashtag; the catch copy is empty when the JSON lacks the
     * id.
     */
    private void showShareScreen() {

        ContentImageManager contentImageManager = new ContentImageManager(this.getApplicationContext());
        contentImageManager.save(mContentId, mBitmap, "content");
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath();
        File dir = new File(path + "/content/");
        String fileName = "content" + Integer.toString(mContentId) + ".jpg";
        File imageFile = new File(dir.getAbsolutePath() + "/" + fileName);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, sonaeContentManager.getContentCatchCopy(mJson, mContentId) + "#ゆれくる");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's request code with a first result of granted starts the share. A
        // denial does nothing further.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showShareScreen();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent) {
        // The back key is handled on ACTION_DOWN and returns true, so the default back behaviour
        // does not also run. All other keys and actions go to the superclass.
        if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyevent.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    SonaeActivity.this.finish();
                    overridePendingTransition(R.animator.slide_in_right, R.animator.none);
                    return true;
            }
        }
        return super.dispatchKeyEvent(keyevent);
    }


    //  Sonae Request End

    private void setDatetimeLastDisplaySonae() {
        // "SETTING" here is a different preferences file from the lowercase "setting" used by
        // SonaeContentManager, because the file names are case-sensitive. The current local time
        // is stored as "yyyy/MM/dd HH:mm:ss" and written synchronously by commit.
        SharedPreferences preference = getSharedPreferences(
                "SETTING",
                MODE_PRIVATE);

        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String dateString = simpleDateFormat.format(date);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("datetimeLastDisplaySonae", dateString);
        editor.commit();
    }

}
