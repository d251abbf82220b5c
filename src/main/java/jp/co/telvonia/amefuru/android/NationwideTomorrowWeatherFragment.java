/*
 * Shows one forecast image in a pager page and reports the screen to Firebase Analytics. The
 * analytics instance is obtained in onCreate and used by sendTrackingData, which runs whenever the
 * view is built and again whenever the pager marks the page visible. The image is fetched by Glide
 * from a fixed URL. A failed load asks the hosting NationwideWeatherActivity to show an error
 * dialog.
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

public class NationwideTomorrowWeatherFragment extends Fragment {
    protected FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the layout root's own layout parameters; the returned
        // view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.fragment_nationwide_tomorrow_weather, null);

        loadImageView(view);
        sendTrackingData();

        return view;
    }

    private void loadImageView(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Glide is tied to the activity, so the request follows its lifecycle. Because the URL
        // never changes, NationwideWeatherActivity clears Glide's caches when it is created.
        Glide.with(getActivity())
                .load("http://forecast-images.example/fcst_v/amefuru_Y_TM_v.jpg")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        FragmentActivity activity = getActivity();
                        // The error dialog appears only under a NationwideWeatherActivity; under any
                        // other host a failed load shows nothing.
                        if (activity instanceof NationwideWeatherActivity) {
                            NationwideWeatherActivity nationwideWeatherActivity = (NationwideWeatherActivity) activity;
                            nationwideWeatherActivity.showErrorDialog(R.string.nationwide_tomorrow_weather_error);
                        }
                        // Returning false leaves Glide to finish the failure itself, such as
                        // setting any error drawable on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the ImageView as
                        // usual.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * The pager calls this when the page's visibility changes, and the call can arrive while the
     * fragment has no activity. Tracking is sent only when the page is both visible and attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null) {
            sendTrackingData();
        }
    }

    private void sendTrackingData() {
        // Records the screen under a fixed screen-name string with no class override.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "全国天気画面（明日）", null);
    }
}
