/*
 * Holds one reading type's title, its lower and upper bounds, and text derived from them: a
 * description, an advisory and a last-updated time. Setting either bound restamps the time and
 * recomputes the description and advisory from the larger of the two bounds. The stored Activity
 * supplies the string resources and the date formatting.
 */
package com.jalneto.cksgpsi;

import android.app.Activity;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Class which stores information about a particular PSI Index type
 */
public class PSIInfo {

    public static final int TYPE_PSI = 1;
    public static final int TYPE_PM25 = 2;

    /**
     * Used for getString and formatDateTime, and held for the object's whole life.
     */
    private Activity mActivity;

    private int Type;
    private String Title;
    private int PSI_Upper;
    private int PSI_Lower;
    private String Description;
    private String Advisory;
    private String LastUpdated;

    /**
     * Leaves all the text empty and stamps no time, so it needs no string lookups.
     */
    public PSIInfo(Activity activity, int type, String title) {
        mActivity = activity;
        Type = type;
        Title = title;
        PSI_Upper = 0;
        PSI_Lower = 0;
        Description = "";
        Advisory = "";
        LastUpdated = "";
    }

    public PSIInfo(Activity activity, int type, String title, int lo, int hi) {
        mActivity = activity;
        // mActivity must already be set here, as the timestamp and both text lookups go through
        // it; Type is also assigned before the lookups that depend on it.
        setLastUpdated();
        Type = type;
        Title = title;
        PSI_Upper = hi;
        PSI_Lower = lo;
        // The larger bound decides the band, so a range of 80 to 120 gets the unhealthy text for
        // 101 to 200.
        setDescription(Math.max(PSI_Lower,PSI_Upper));
        setAdvisory(Math.max(PSI_Lower, PSI_Upper));
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getPSI_Upper() {
        return PSI_Upper;
    }

    public void setPSI_Upper(int PSI_Upper) {
        setLastUpdated();
        this.PSI_Upper = PSI_Upper;
        setDescription(Math.max(PSI_Lower, PSI_Upper));
        setAdvisory(Math.max(PSI_Lower, PSI_Upper));
    }

    public int getPSI_Lower() {
        return PSI_Lower;
    }

    public void setPSI_Lower(int PSI_Lower) {
        setLastUpdated();
        this.PSI_Lower = PSI_Lower;
        setDescription(Math.max(PSI_Lower, PSI_Upper));
        setAdvisory(Math.max(PSI_Lower, PSI_Upper));
    }

    public String getDescription() {
        return Description;
    }

    public String getAdvisory() {
        return Advisory;
    }

    public String getLastUpdated() {
        return LastUpdated;
    }

    /**
     * Checks run in order: 0 gives the error text, PM2.5 gets none, and PSI falls into good up to
     * 50, moderate up to 100, unhealthy up to 200, very unhealthy up to 300, and hazardous above
     * that; a negative value lands in good.
     */
    private void setDescription(int PSI_Value) {
        if (PSI_Value == 0) {
            Description = mActivity.getString(R.string.error_retrieve_psi);
        } else if (Type == TYPE_PM25) {
            Description = "";
        } else if (PSI_Value <= 50) {
            Description = mActivity.getString(R.string.psi_good);
        } else if (PSI_Value <= 100) {
            Description = mActivity.getString(R.string.psi_moderate);
        } else if (PSI_Value <= 200) {
            Description = mActivity.getString(R.string.psi_unhealthy);
        } else if (PSI_Value <= 300) {
            Description = mActivity.getString(R.string.psi_very_unhealthy);
        } else {
            Description = mActivity.getString(R.string.psi_hazardous);
        }
    }

    private void setAdvisory(int PSI_Value) {
        // Both PM2.5 and a zero value leave the advisory blank; PSI uses the same bands as the
        // description.
        if (Type == TYPE_PM25 || PSI_Value == 0) {
            Advisory = "";
        } else if (PSI_Value <= 50) {
            Advisory = mActivity.getString(R.string.adv_good);
        } else if (PSI_Value <= 100) {
            Advisory = mActivity.getString(R.string.adv_moderate);
        } else if (PSI_Value <= 200) {
            Advisory = mActivity.getString(R.string.adv_unhealthy);
        } else if (PSI_Value <= 300) {
            Advisory = mActivity.getString(R.string.adv_very_unhealthy);
        } else {
            Advisory = mActivity.getString(R.string.adv_hazardous);
        }
    }

    private void setLastUpdated() {
        Calendar c = Calendar.getInstance();
        // Shows the date and time without the year, formatted for the device's locale.
        int flags = DateUtils.FORMAT_SHOW_TIME |
                    DateUtils.FORMAT_NO_YEAR |
                    DateUtils.FORMAT_SHOW_DATE;

        LastUpdated = DateUtils.formatDateTime(mActivity, c.getTimeInMillis(), flags);
    }
}
