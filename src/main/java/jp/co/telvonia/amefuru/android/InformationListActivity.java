/*
 * Shows the app's information screen: a fixed four-row list of app version, information manager,
 * support site and disclaimer, a banner ad, and a back button that closes the screen. onCreate
 * builds the rows from string resources through getInformationListAdapter, places the ad and gets
 * the analytics instance. Only the support-site row reacts to taps, opening WebViewActivity with
 * the support URL.
 */
package jp.co.telvonia.amefuru.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import jp.co.telvonia.amefuru.android.util.Utility;

/**
 * 情報画面View.
 */
public class InformationListActivity extends ListActivity {

    /** アプリ情報. */
    protected static final int APP_INFO = 0;
    /** 情報管理者情報. */
    protected static final int MANAGER_INFO = 1;
    /** サポートサイト. */
    protected static final int SUPPORTSITE = 2;
    /** DISCLAIMER. */
    protected static final int DISCLAIMER = 3;
    /** アイテム数. */
    protected static final int COUNT_ITEMS = 4;

    /** 戻るボタン. */
    private ImageButton backButton = null;
    /** アドビュー. */
    private com.google.android.gms.ads.AdView adView = null;
    /** AdSize. */
    private com.google.android.gms.ads.AdSize adSize = null;

    /** Firebase. */
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Orientation comes from an integer resource and is requested before super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 画面の向きを取得し、設定する。
        setRequestedOrientation(getResources().getInteger(R.integer.orientertion));

        super.onCreate(savedInstanceState);

        // タイトルを非表示にする.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must follow requestWindowFeature, since window features cannot be requested once content
        // has been set.
        setContentView(R.layout.informationlist);

        // 個別指定せずに、固定配列にすれば不要の実装では...
        final InformationListAdapter adapter = getInformationListAdapter();
        this.setListAdapter(adapter);
        // タイトルを設定.
        final TextView title = (TextView) this.findViewById(R.id.informationListTitle);
        title.setText(R.string.information_title);

        // ADMOB
        adView = new AdView(this);
        // The ad unit id depends on whether the package named here is installed, as reported by
        // Utility.isAppInstalled.
        if( Utility.isAppInstalled(this, "com.anytagpad.anytagpadapp" ) )
            adView.setAdUnitId(getString(R.string.ad_unit_id_ATP));
        else
            adView.setAdUnitId(getString(R.string.ad_unit_id));

        // When the is_tablet boolean resource is true the ad gets SMART_BANNER; otherwise it gets
        // the fixed BANNER size.
        if (getResources().getBoolean(R.bool.is_tablet))
            adSize = AdSize.SMART_BANNER;
        else
            adSize = AdSize.BANNER;

        adView.setAdSize(adSize);
        final LinearLayout layout = (LinearLayout)findViewById( R.id.informationListAdLayout );
        // Index 0 puts the ad before any child already in the ad layout.
        layout.addView( adView, 0 );
        final AdRequest request = new AdRequest.Builder().build();
        adView.loadAd( request );

        // 戻るボタン
        backButton = (ImageButton)findViewById(R.id.informationBackButton);
        // モジュール固有の処理.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 背景画像を変更する.
                backButton.setPressed(true);
                // Ends this activity; the pressed state set just before gives visual feedback
                // until then.
                finish();
            }
        });

        // Firebase Analytics を取得.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on mFirebaseAnalytics from onCreate, which the lifecycle runs before onStart.
        mFirebaseAnalytics.setCurrentScreen(this, "情報画面", null /* class override */);
    }

    @Override
    public void onDestroy() {
        // Releases the ad view created in onCreate before the activity itself is torn down.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * InformationListAdapter を取得.
     */
    private InformationListAdapter getInformationListAdapter() {
        final List<BaseCell> cells = new ArrayList<BaseCell>();
        // The loop index doubles as the list position, so the constants' order fixes the row order
        // that onListItemClick and InformationListAdapter.isEnabled test against SUPPORTSITE.
        // Every index below COUNT_ITEMS matches a case, so title is never null at the equals
        // check.
        for (int i = 0; i < COUNT_ITEMS; i++) {
            String title = null;
            String value = null;

            switch (i) {
            case APP_INFO:
                title = getText(R.string.information_app_info_title).toString();
                // The version name fills the format argument of the app-info string; it is empty
                // when the package lookup fails.
                value = getString(R.string.information_app_info_text, getVersionName(getApplicationContext()));
                break;
            case MANAGER_INFO:
                title = getText(R.string.information_manager_info_title).toString();
                value = getText(R.string.information_manager_info_text).toString();
                break;
            case SUPPORTSITE:
                title = getText(R.string.information_supportsite_title).toString();
                value = getText(R.string.information_supportsite_text).toString();
                break;
            case DISCLAIMER:
                title = getText(R.string.information_disclaimer_title).toString();
                value = getText(R.string.information_disclaimer_text).toString();
            default:
                break;
            }

            // The support row is picked by comparing titles, not by index, so it gets the
            // InformationSupportCell layout while the other rows use InformationCell.
            if (title.equals(getText(R.string.information_supportsite_title).toString())) {
                cells.add(new InformationSupportCell(title, value));
            } else {
                cells.add(new InformationCell(title, value));
            }

        }
        return new InformationListAdapter(this, cells);
    }

    /**
     * バージョンを取得
     */
    private String getVersionName(Context context) {

        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }
        return versionName;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter disables the other rows, so only the support-site position opens
        // WebViewActivity, with the URL and title passed as extras named url and title.
        if (position == SUPPORTSITE) {
            final Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("url", getString(R.string.info_support_site_url));
            intent.putExtra("title", getString(R.string.information_supportsite_title));
            startActivity(intent);
        }
    }
}
