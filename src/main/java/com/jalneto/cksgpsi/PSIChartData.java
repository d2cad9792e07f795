package com.jalneto.cksgpsi;

import java.util.ArrayList;

/**
 * One series of readings for a chart, with the title and colour it is drawn with.
 */
public class PSIChartData {
    private ArrayList<Integer> mData;
    private String mTitle = "";
    private int mColor;

    public PSIChartData(ArrayList<Integer> data) {
        mData = data;
    }

    public ArrayList<Integer> getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
