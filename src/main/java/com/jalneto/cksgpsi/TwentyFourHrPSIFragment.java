/*
 * Shows the 24-hour PSI as several chart series, one per region label, with a lower and upper
 * bound in mPSIInfo. On first creation it builds mPSIInfo with 0/0 bounds, blanks the text views
 * and starts a fetch; later calls only redraw from the kept data. Each non-null result replaces
 * the whole series list, after which UpdateUI redraws and the optional listener is told.
 */
package com.jalneto.cksgpsi;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TwentyFourHrPSIFragment extends PSIFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (mPSIInfo == null) {
            mPSIInfo = new PSIInfo(getActivity(), PSIInfo.TYPE_PSI, getString(R.string.twentyfourhrpsi), 0, 0);
            mTVTitle.setText(mPSIInfo.getTitle());
            mTVValue.setText("");
            mTVDescription.setText("");
            mTVAdvisory.setText("");
            mTVLastUpdated.setText("");
            // No list is made here, unlike the 3-hour fragment; the callback installs the fetched
            // list as mPSIChartDataList.
            Update(null);       // no listener when its first created
        } else {
            UpdateUI();
        }

    }

    @Override
    public void Update(final OnUpdateCompletedListener listener) {
        ServerManager serverManager = new ServerManager();
        serverManager.get24hrPSI(new ServerManager.OnPSIInfoRetrievedListener<ServerManager.Result<ArrayList<PSIChartData>>>() {
            @Override
            public void OnPSIInfoRetrieved(ServerManager.Result<ArrayList<PSIChartData>> result) {
                // A result that arrives after the activity has gone is dropped, as nothing shows it.
                if (getActivity() == null)
                    return;
                if (result != null) {
                    String labels[] = getResources().getStringArray(R.array.chart_data);
                    int colors[] = {R.color.north_line, R.color.south_line, R.color.east_line, R.color.west_line, R.color.central_line};
                    // Series are matched by position: the first gets labels[0] and the north_line
                    // color, the second gets labels[1] and south_line, and so on up to the fifth
                    // with central_line.
                    int i = 0;
                    mPSIChartDataList = result.GetT();
                    for (PSIChartData c : mPSIChartDataList) {
                        c.setTitle(labels[i]);
                        c.setColor(ContextCompat.getColor(getActivity(), colors[i++]));
                    }

                    mPSIInfo.setPSI_Lower(result.GetLo());
                    mPSIInfo.setPSI_Upper(result.GetHi());
                } else {
                    // A null result zeros the bounds but leaves the previous series list as it
                    // was.
                    mPSIInfo.setPSI_Lower(0);
                    mPSIInfo.setPSI_Upper(0);
                }
                UpdateUI();

                if (listener != null)
                    listener.OnUpdateCompleted();
            }
        });
    }
}
