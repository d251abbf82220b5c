/*
 * Shows today's nationwide weather image, loaded over the network with Glide, and reports this
 * screen to Firebase Analytics.
 */
package jp.co.telvonia.amefuru.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * 全国天気画面（今日）のFragmentクラス
 * 
 */
public class NationwideTodayWeatherFragment extends Fragment {
	/** Firebase Analytics */
	protected FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it is set before onCreateView sends the first report.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 本ページのレイアウトを設定
		View v = inflater.inflate(R.layout.fragment_nationwide_today_weather, null);
		
		// The image is requested again each time the view is created.
		loadImageView(v);
		// A report is sent every time the view is created, and also from setUserVisibleHint when
		// the page becomes visible.
		sendTrackingData();
		
		return v;
	}
	
	private void loadImageView(View v) {
		ImageView imageView = v.findViewById(R.id.imageView);
		Glide.
				with(getActivity()).
				load("http://weather-images.example/fcst_v/amefuru_Y_TD_v.jpg").
				listener(new RequestListener<String,GlideDrawable>() {

			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				FragmentActivity activity = getActivity();
				// The error dialog appears only inside NationwideWeatherActivity. Elsewhere a failed
				// load is silent. Returning false leaves Glide's default error handling in place.
				if(activity instanceof NationwideWeatherActivity) {
					((NationwideWeatherActivity) activity).showErrorDialog(R.string.nationwide_today_weather_error);
				}
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				// Returning false lets Glide put the loaded image into the view as usual.
				return false;
			}
		}).
				into(imageView);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 画面に表示された場合計測メソッドをコール
		if (isVisibleToUser && getActivity() != null) {
			sendTrackingData();
		}
	}

	/**
	 * Firebase Analyticsに計測を指示する。
	 */
	private void sendTrackingData() {
		// Sends a fixed screen name with no screen class.
		mFirebaseAnalytics.setCurrentScreen(getActivity(), "全国天気画面（今日）", null);
		
	}
}
