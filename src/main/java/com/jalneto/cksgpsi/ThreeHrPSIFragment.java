/*
 * Shows the 3-hour PSI as one chart series, with a lower and upper bound held in mPSIInfo. On
 * first creation it builds mPSIInfo with 0/0 bounds, blanks the text views and starts a fetch.
 * When mPSIInfo already exists it only redraws from the kept data. Each fetch result replaces the
 * series and bounds, then UpdateUI redraws and the optional listener is told.
 */
package com.jalneto.cksgpsi;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class ThreeHrPSIFragment extends PSIFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (mPSIInfo == null) {
            mPSIInfo = new PSIInfo(getActivity(), PSIInfo.TYPE_PSI, getString(R.string.threehrpsi), 0, 0);
            mTVTitle.setText(mPSIInfo.getTitle());
            mTVValue.setText("");
            mTVDescription.setText("");
            mTVAdvisory.setText("");
            mTVLastUpdated.setText("");

            // Must exist before the first Update, because the fetch callback clears and refills
            // this list rather than replacing it.
            mPSIChartDataList = new ArrayList<>();
            Update(null);       // no listener when its first created
        } else {
            UpdateUI();
        }
    }

    @Override
    public void Update(final OnUpdateCompletedListener listener) {
        ServerManager serverManager = new ServerManager();
        serverManager.get3hrPSI(new ServerManager.OnPSIInfoRetrievedListener<ServerManager.Result<PSIChartData>>() {
            @Override
            public void OnPSIInfoRetrieved(ServerManager.Result<PSIChartData> result) {
                // A result that arrives after the activity has gone is dropped, as nothing shows it.
                if (getActivity() == null)
                    return;
                // Cleared as each result arrives, so a repeated Update never leaves the previous
                // series beside the new one.
                mPSIChartDataList.clear();
                if (result != null) {
                    PSIChartData psiChartData = result.GetT();
                    // The one series is drawn in the single_line color, which is set again on each
                    // result.
                    psiChartData.setColor(ContextCompat.getColor(getActivity(), R.color.single_line));
                    mPSIChartDataList.add(psiChartData);
                    mPSIInfo.setPSI_Lower(result.GetLo());
                    mPSIInfo.setPSI_Upper(result.GetHi());
                } else {
                    // On a null result the chart is left empty, since the list was cleared above,
                    // and both bounds read 0.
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
