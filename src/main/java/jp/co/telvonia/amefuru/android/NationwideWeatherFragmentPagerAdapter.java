/*
 * Supplies the pages of the nationwide weather pager. getCount reports a single page, and getItem
 * builds a NationwideTodayWeatherFragment for position 0.
 */
package jp.co.telvonia.amefuru.android;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class NationwideWeatherFragmentPagerAdapter extends FragmentPagerAdapter {

    public NationwideWeatherFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new NationwideTodayWeatherFragment();
            // Positions other than 0 return null; the pager requests only positions below
            // getCount, which is 1.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 1;
    }
}
