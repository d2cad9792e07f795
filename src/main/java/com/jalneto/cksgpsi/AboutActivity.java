/*
 * Sets up the About screen: a toolbar with an up button, the installed version name, a list of
 * releases and their changes, and a block of HTML text with clickable links. The release list is
 * built once in onCreate from two parallel string arrays into mChangeList, which the inner
 * ChangeAdapter then reads by position to fill each row. onCreate also records whether any
 * installed app can open market URIs. The menu items each open a link taken from a string resource
 * through an ACTION_VIEW intent.
 */
package com.jalneto.cksgpsi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays version history of the application together with other links to the Google Play Store
 * and social media sites like Google+ and Facebook
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Map keys for each release entry; onCreate writes them and onBindViewHolder reads them back,
     * so both sides must use these same constants.
     */
    private static final String KEY_VERSION = "key_version";
    private static final String KEY_DESCRIPTION = "key_description";

    /**
     * True when at least one installed activity resolves a market search URI; computed once in
     * onCreate.
     */
    private boolean m_IsMktInstalled;

    private Toolbar mToolbar;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * One map per release, in the order of the version_list resource; it is filled before the
     * adapter is attached, so the first layout pass already sees every row.
     */
    private ArrayList<Map<String,String>> mChangeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it no support action bar is set, and the
        // up button and title setup are skipped.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.about));
        }

        // If the app's own package info cannot be found, only a stack trace is printed and the
        // version view keeps its layout text; otherwise a versionName of "1.2" shows as "Version
        // 1.2".
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            TextView tvVersion = (TextView)findViewById(R.id.about_tv_version);
            tvVersion.setText("Version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        m_IsMktInstalled = false;

        // The query text does not matter: the intent only asks the package manager whether any
        // activity handles market URIs, and flags of 0 add no extra filtering.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy"));
        List<ResolveInfo> marketList = getPackageManager().queryIntentActivities(marketIntent, 0);
        if (!marketList.isEmpty()) {
            m_IsMktInstalled = true;
        }

        // Set up RecyclerView
        mRecyclerView = (RecyclerView)findViewById(R.id.about_recyclerview);

        String[] versions = getResources().getStringArray(R.array.version_list);
        String[] descriptions = getResources().getStringArray(R.array.description_list);

        // The count comes from versions alone, so descriptions must have at least as many entries
        // or descriptions[i] throws; any extra descriptions are ignored.
        int N = versions.length;

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mChangeList = new ArrayList<>();

        // Pairs versions[i] with descriptions[i]; for example versions {"1.1","1.0"} and
        // descriptions {"a","b"} give two rows in that order.
        for (int i = 0; i < N; i++) {
            Map<String,String> versionItem = new HashMap<>();
            versionItem.put(KEY_VERSION, versions[i]);
            versionItem.put(KEY_DESCRIPTION, descriptions[i]);
            mChangeList.add(versionItem);
        }

        // specify an adapter
        mAdapter = new ChangeAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        TextView tvContent = (TextView)findViewById(R.id.about_other_info_content);
        // Html.fromHtml turns the resource's markup into styled spans, and LinkMovementMethod
        // makes the links in it respond to taps.
        tvContent.setText(Html.fromHtml(getResources().getString(R.string.about_other_info_content)));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button acts like back, returning to whatever screen is below instead of
        // starting a new one.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        switch (id) {
            case R.id.menu_about_rate: {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                // The rate link is the about_rate string with the running package name appended,
                // so it always points at this app's own listing.
                urlIntent.setData(Uri.parse(getString(R.string.about_rate) + getPackageName()));
                startActivity(urlIntent);
                return true;
            }
            case R.id.menu_about_gplus: {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse(getString(R.string.about_gplus)));
                startActivity(urlIntent);
                return true;
            }
            case R.id.menu_about_facebook: {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse(getString(R.string.about_facebook)));
                startActivity(urlIntent);
                return true;
            }
            // This case has no braces, so its urlIntent is scoped to the whole switch body; the
            // braced blocks above keep their own urlIntent from clashing with it.
            case R.id.menu_about_market:
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse(getString(R.string.about_market)));
                startActivity(urlIntent);
                return true;
            // Unknown ids fall through to the superclass handler.
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class that reads the enclosing activity's mChangeList directly, so the list must be
     * set before the RecyclerView first asks for items.
     */
    private class ChangeAdapter extends RecyclerView.Adapter<ChangeAdapter.ViewHolder> {

        /**
         * Caches both TextViews so a recycled row is rebound without looking the views up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected TextView mTVTitle;
            protected TextView mTVContent;

            public ViewHolder(View itemView) {
                super(itemView);
                mTVTitle = (TextView)itemView.findViewById(R.id.change_tv_version);
                mTVContent = (TextView)itemView.findViewById(R.id.change_tv_changes);
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Passing the parent with attachToRoot false gives the row proper layout params while
            // letting RecyclerView add the view itself.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.change_item, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // position runs from 0 to getItemCount() - 1, matching the list order built in
            // onCreate.
            Map<String,String> item = mChangeList.get(position);
            viewHolder.mTVTitle.setText(item.get(KEY_VERSION));
            viewHolder.mTVContent.setText(item.get(KEY_DESCRIPTION));
        }

        @Override
        public int getItemCount() {
            return mChangeList.size();
        }
    }
}
