/*
 * Shows the hourly PM2.5 tab. On first creation it builds a PSIInfo with a zero range, blanks the
 * text views and starts a fetch; when mPSIInfo already exists it only redraws. Update asks
 * ServerManager for the readings asynchronously, then labels and colours each chart series by its
 * position, stores the range, redraws and finally notifies the listener if there is one.
 */
package com.jalneto.cksgpsi;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Displays the 1 hour rolling PM2.5 Index
 */
public class OneHrPM25Fragment extends PSIFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When mPSIInfo is already set, its existing data is redrawn without a new request.
        if (mPSIInfo == null) {
            // Initialize and update later
            mPSIInfo = new PSIInfo(getActivity(), PSIInfo.TYPE_PM25, getString(R.string.onehrpm25), 0, 0);
            mTVTitle.setText(mPSIInfo.getTitle());

            mTVValue.setText("");
            mTVDescription.setText("");
            mTVAdvisory.setText("");
            mTVLastUpdated.setText("");

            // A null listener means no caller is waiting for completion.
            Update(null);
        } else {
            // Load from saved instance
            UpdateUI();
        }
    }

    @Override
    public void Update(final OnUpdateCompletedListener listener) {
        ServerManager serverManager = new ServerManager();

        serverManager.getPM25(new ServerManager.OnPSIInfoRetrievedListener<ServerManager.Result<ArrayList<PSIChartData>>>() {
            @Override
            public void OnPSIInfoRetrieved(ServerManager.Result<ArrayList<PSIChartData>> psiResult) {
                // A result that arrives after the activity has gone is dropped, as nothing shows it.
                if (getActivity() == null)
                    return;
                // A null result counts as a failure: both bounds become 0, which PSIInfo turns
                // into the error description and UpdateUI into a blank value, while chart data
                // from any earlier result is kept.
                if (psiResult != null) {
                    String[] labels = getResources().getStringArray(R.array.chart_data);
                    int[] colors = new int[] {
                            R.color.north_line,
                            R.color.south_line,
                            R.color.east_line,
                            R.color.west_line,
                            R.color.central_line
                    };

                    mPSIChartDataList = psiResult.GetT();
                    // Labels and colours are matched by series position, so the list may hold at
                    // most five series and no more than chart_data has labels; the third series,
                    // for example, gets labels[2] and the east_line colour.
                    int i = 0;
                    for (PSIChartData data : mPSIChartDataList) {
                        data.setTitle(labels[i]);
                        data.setColor(ContextCompat.getColor(getActivity(), colors[i++]));
                    }

                    // Each setter restamps the time and recomputes the description and advisory,
                    // so after setting the lower bound they briefly reflect the old upper bound
                    // until the next line runs.
                    mPSIInfo.setPSI_Lower(psiResult.GetLo());
                    mPSIInfo.setPSI_Upper(psiResult.GetHi());
                } else {
                    mPSIInfo.setPSI_Lower(0);
                    mPSIInfo.setPSI_Upper(0);
                }

                // Update UI part
                UpdateUI();

                if (listener != null)
                    listener.OnUpdateCompleted();
            }
        });
    }
}
