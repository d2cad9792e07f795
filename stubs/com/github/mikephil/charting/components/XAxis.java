// Stand-in for the MPAndroidChart library (not served by the registries here): the chart's X axis.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
