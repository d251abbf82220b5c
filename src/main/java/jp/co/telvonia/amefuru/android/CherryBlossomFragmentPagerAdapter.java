/*
 * Builds the two pager pages: a new BloomingFragment at position 0 and a new FullBloomFragment at
 * position 1.
 */
package jp.co.telvonia.amefuru.android;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * さくら開花予想（1ページ目）・見頃予想（2ページ目）
 */
public class CherryBlossomFragmentPagerAdapter extends FragmentPagerAdapter {

    public CherryBlossomFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new BloomingFragment();
            case 1:
                return new FullBloomFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, where any other position returns null.
        return 2;
    }
}
