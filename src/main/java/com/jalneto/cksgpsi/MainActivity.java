/*
 * Hosts three pages in a ViewPager, one fragment per reading type, and sends the toolbar refresh
 * to whichever page the pager currently shows. The adapter's setPrimaryItem records that page in
 * mShownFragment. onOptionsItemSelected calls its Update with a listener that removes the progress
 * bar again. CKAds.showAds runs once in onCreate, and CKAds.removeAds runs on every onResume,
 * which is where MainActivityTest expects the ad to disappear after an upgrade.
 */
package com.jalneto.cksgpsi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalneto.ads.CKAds;

/**
 * Launcher screen: one tab for each reading type, with refresh, settings and ads.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set by the pager each time it settles on a primary page. It is null until the first
     * setPrimaryItem call, and while it is null a refresh tap does nothing.
     */
    private PSIFragment mShownFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Titles by position. Its length fixes the page count at three, so getItem and
            // getPageTitle must keep the same order as this array.
            private final int[] mTitles = {R.string.threehrpsi, R.string.twentyfourhrpsi, R.string.onehrpm25};

            @Override
            public Fragment getItem(int position) {
                // Any position past 1 falls to the default. Positions 0, 1 and 2 give
                // ThreeHrPSIFragment, TwentyFourHrPSIFragment and OneHrPM25Fragment.
                switch (position) {
                    case 0: return new ThreeHrPSIFragment();
                    case 1: return new TwentyFourHrPSIFragment();
                    default: return new OneHrPM25Fragment();
                }
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(mTitles[position]);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // This cast holds only while every page that getItem returns extends PSIFragment.
                mShownFragment = (PSIFragment) object;
            }
        });

        CKAds.showAds(this, R.id.adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CKAds.removeAds(this, R.id.adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A non-null action view means a refresh is still running, so a second tap while
                // the bar shows starts no new fetch.
                if (mShownFragment != null && item.getActionView() == null) {
                    // The progress bar stands in the item's place until the tab has its new values.
                    item.setActionView(new ProgressBar(this));
                    mShownFragment.Update(new PSIFragment.OnUpdateCompletedListener() {
                        @Override
                        public void OnUpdateCompleted() {
                            // Clearing the action view brings the plain menu item back and lets
                            // the next tap through the check above.
                            item.setActionView(null);
                        }
                    });
                }
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
