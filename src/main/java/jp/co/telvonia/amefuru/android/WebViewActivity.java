/*
 * Shows one web page inside the app. The URL and the action-bar title come from the "url" and
 * "title" intent extras. The back key walks the WebView's history before leaving, and the
 * action-bar up arrow finishes the activity. Phones are locked to portrait, while other devices
 * may rotate.
 */
package jp.co.telvonia.amefuru.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    WebView mWebView=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        mWebView =  (WebView) findViewById(R.id.webView_site);
        // Every load goes to the network instead of the WebView cache, and JavaScript is enabled
        // for the page.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // If the "url" extra is missing, getStringExtra returns null.
        mWebView.loadUrl(url);

        //ソフトウェアレンダリングにする
        mWebView.setLayerType( WebView.LAYER_TYPE_SOFTWARE, null);

        //actionbarに戻るボタンを表示して、終了可能にする
        putActionBar(title);

        //スマホの場合のみ画面を縦固定にする
        WebView tmpWebView = new WebView(this);
        String checkUserAgent = tmpWebView.getSettings().getUserAgentString();
        if(checkUserAgent.indexOf("Mobile") != -1){ //スマホの場合「Mobile」と判断できる
            // スマホ画面は縦持ちに限定
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }else{// タブレットの場合画面回転は自由
            // タブレット画面はlandscape & portlate 選択可能
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back steps to the previous page and consumes the key; otherwise default
        // handling finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the up arrow with the back drawable, and fills a custom action-bar layout's title view
     * with the given text.
     */
    public void putActionBar(String title){

        //ActionBarの設定
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //お好きなアイコンを設定
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

	    // ActionBarを取得する
	    ActionBar ab = getSupportActionBar();
	    if (ab != null) {
	        // Custom Viewを設定する
	        ab.setCustomView(R.layout.actionbar);
	        // Custom Viewを表示する
	        ab.setDisplayShowCustomEnabled(true);
	        ((TextView)findViewById(R.id.action_bar_title)).setText(title);
	    }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 選択されたメニューのIDを取得する。
        int id = item.getItemId();
        // Up (android.R.id.home) closes the screen. The method returns true for every item, so
        // every selection is reported as handled.
        switch(id){
	        case android.R.id.home:
	            finish();
	    	break;
	        default:
        }
        return true;
    }
}
