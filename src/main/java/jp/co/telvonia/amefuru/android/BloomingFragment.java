/*
 * Shows one bloom-forecast image in a fragment and reports its screen to Firebase Analytics.
 * onCreate fetches the analytics instance. onCreateView inflates the layout, starts an
 * asynchronous Glide load into its ImageView and sends the screen name. setUserVisibleHint sends
 * it again each time the page becomes visible. A failed load asks the hosting
 * CherryBlossomActivity to show an error dialog.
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
 * 開花予想Fragment.
 */
public class BloomingFragment extends Fragment {

    /**
     * Firebase Analytics.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Analytics must be ready here, before onCreateView or a visibility callback reaches
     * sendTrackingData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not applied against a
        // container; the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_blooming, null);

        //開花予想画像の表示
        loadImageView(v);

        //Tracking
        sendTrackingData();

        return v;
    }

    /**
     * 開花予想画像を表示.
     * @param v view
     */
    private void loadImageView(View v) {
        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        String url = "http://weather-images.example/imagedata/sakura/kaika_zenkoku_l.jpg";
        // Glide ties the request to the activity's lifecycle and loads asynchronously; the
        // listener only observes the outcome.
        Glide.with(getActivity())
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        //ダイアログ表示
                        FragmentActivity activity = getActivity();
                        // Only a CherryBlossomActivity host can show the dialog; under any other
                        // host the failure shows nothing.
                        if (activity instanceof CherryBlossomActivity) {
                            ((CherryBlossomActivity) activity).showErrorDialog(R.string.blooming_error);
                        }
                        // Returning false keeps Glide's own failure handling for the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the image into the ImageView as usual.
                        return false;
                    }
                })
                .into(imageView);
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached, when getActivity() is null;
        // tracking is then left to onCreateView.
        if (isVisibleToUser && getActivity() != null) {
            sendTrackingData();
        }
    }

    /**
     * トラッキングデータの送信.
     */
    private void sendTrackingData() {
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "さくら開花予想画面", null);
    }
}
