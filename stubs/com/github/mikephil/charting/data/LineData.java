// Stand-in for the MPAndroidChart library (not served by the registries here): the X axis labels
// and the series of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
    private final List<String> mXVals;
    private final List<LineDataSet> mDataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
