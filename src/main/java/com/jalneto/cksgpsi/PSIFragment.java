/*
 * Base for the reading tabs. onCreateView inflates the shared layout, keeps its text views and
 * configures the line chart. Subclasses implement Update to fetch data into mPSIInfo and
 * mPSIChartDataList and then call UpdateUI, which writes the text and rebuilds the chart. UpdateUI
 * needs onCreateView to have run and mPSIInfo to be non-null, or it throws a NullPointerException.
 */
package com.jalneto.cksgpsi;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This abstract class handles the common elements shared between the various PSI Index types
 * which will be shown in individual tabs
 */
public abstract class PSIFragment extends Fragment {

    /**
     * Update implementations call this after the views have been refreshed.
     */
    public interface OnUpdateCompletedListener {
        public void OnUpdateCompleted();
    }

    protected PSIInfo mPSIInfo;

    protected TextView mTVTitle;
    protected TextView mTVValue;
    protected TextView mTVDescription;
    protected TextView mTVAdvisory;
    protected TextView mTVLastUpdated;
    protected LineChart mChart;

    /**
     * One entry per chart line; while it is null, UpdateUI leaves the chart untouched.
     */
    protected ArrayList<PSIChartData> mPSIChartDataList;

    public PSIFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_psi, container, false);

        mTVTitle = (TextView)rootView.findViewById(R.id.title);
        mTVValue = (TextView)rootView.findViewById(R.id.value);
        mTVDescription = (TextView)rootView.findViewById(R.id.description);
        mTVAdvisory = (TextView)rootView.findViewById(R.id.advisory);
        mTVLastUpdated = (TextView)rootView.findViewById(R.id.lastupdated);
        mChart = (LineChart)rootView.findViewById(R.id.chart);

        // no grid background
        mChart.setDrawGridBackground(false);

        // disable description text
        mChart.setDescription("");

        mChart.setHighlightEnabled(true);

        YAxis leftAxis = mChart.getAxisLeft();
        // Axis and legend text use the platform's dark-theme primary text colour.
        leftAxis.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_dark));
        // Lets the left axis start near the lowest reading instead of at 0; together with
        // auto-scaling, the chart zooms to the data.
        leftAxis.setStartAtZero(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_dark));

        Legend legend = mChart.getLegend();
        legend.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_dark));

        mChart.setAutoScaleMinMaxEnabled(true);

        return rootView;
    }

    /**
     * Implementations fetch new readings and then refresh the views; listener may be null.
     */
    abstract public void Update(OnUpdateCompletedListener listener);

    public void UpdateUI() {
        mTVTitle.setText(mPSIInfo.getTitle());

        int lo = mPSIInfo.getPSI_Lower();
        int hi = mPSIInfo.getPSI_Upper();
        // A range of 0 to 0 means there is no reading, so the value stays blank; equal bounds show
        // one number such as "35", and otherwise it shows "35-60".
        if (lo == 0 && hi == 0) {
            mTVValue.setText("");
        } else {
            if (lo == hi)
                mTVValue.setText(lo + "");
            else
                mTVValue.setText(lo + "-" + hi);
        }

        mTVDescription.setText(mPSIInfo.getDescription());
        mTVAdvisory.setText(mPSIInfo.getAdvisory());
        mTVLastUpdated.setText(mPSIInfo.getLastUpdated());

        if (mPSIChartDataList != null) {
            Resources res = getResources();

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            for (PSIChartData data : mPSIChartDataList) {
                // i restarts for each series, so every line's first point sits at x index 0 and
                // lines up with the first time_frames label.
                int i = 0;

                ArrayList<Entry> entries = new ArrayList<>();
                for (Integer y : data.getData())
                    entries.add(new Entry(y, i++));

                String title = data.getTitle();
                // Any single series with an empty title turns the legend off for the whole chart,
                // and nothing here turns it back on.
                if (title.isEmpty())
                    mChart.getLegend().setEnabled(false);

                LineDataSet lineDataSet = new LineDataSet(entries, title);
                lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                lineDataSet.setColor(data.getColor());
                lineDataSet.setCircleColor(data.getColor());
                lineDataSet.setHighLightColor(data.getColor());
                lineDataSet.setDrawValues(false);

                dataSets.add(lineDataSet);
            }

            List<String> xVals = Arrays.asList(res.getStringArray(R.array.time_frames));
            // Entry x index i is labelled with xVals[i], so each series should have no more points
            // than time_frames has labels.
            LineData data = new LineData(xVals, dataSets);

            mChart.setData(data);
            // Replays a 2000 ms left-to-right animation on every refresh.
            mChart.animateX(2000);
        }
    }
}
