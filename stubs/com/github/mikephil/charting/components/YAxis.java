// Stand-in for the MPAndroidChart library (not served by the registries here): a Y axis of the
// chart.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency { LEFT, RIGHT }

    private boolean mStartAtZero = true;

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return mStartAtZero;
    }
}
