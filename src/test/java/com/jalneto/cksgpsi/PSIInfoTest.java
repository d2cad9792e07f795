/*
 * Checks how PSIInfo picks a band, through its description and advisory strings. The tests expect
 * the higher of the two bounds to decide the band, and 0 to mean a failed fetch for either type.
 * They also expect PM2.5 to carry no band texts at all.
 */
package com.jalneto.cksgpsi;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PSIInfoTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private void assertBand(int lo, int hi, int description, int advisory) {
        PSIInfo info = new PSIInfo(activity, PSIInfo.TYPE_PSI, "", lo, hi);
        assertEquals(activity.getString(description), info.getDescription());
        assertEquals(activity.getString(advisory), info.getAdvisory());
    }

    @Test
    public void higherBoundPicksTheBandAtEachLimit() {
        // These cases cover each limit: 50 is good, 51 and 100 are moderate, 201 and 300 are very
        // unhealthy, and 301 is hazardous.
        assertBand(1, 50, R.string.psi_good, R.string.adv_good);
        assertBand(45, 51, R.string.psi_moderate, R.string.adv_moderate);
        assertBand(100, 100, R.string.psi_moderate, R.string.adv_moderate);
        // The bounds are given in reverse order here; 120 still decides the band, so the larger
        // bound counts whichever position it is passed in.
        assertBand(120, 45, R.string.psi_unhealthy, R.string.adv_unhealthy);
        assertBand(201, 300, R.string.psi_very_unhealthy, R.string.adv_very_unhealthy);
        assertBand(301, 301, R.string.psi_hazardous, R.string.adv_hazardous);
    }

    @Test
    public void zeroIsAFailedFetchForEitherType() {
        for (int type : new int[] {PSIInfo.TYPE_PSI, PSIInfo.TYPE_PM25}) {
            PSIInfo info = new PSIInfo(activity, type, "", 0, 0);
            assertEquals(activity.getString(R.string.error_retrieve_psi), info.getDescription());
            assertEquals("", info.getAdvisory());
        }
    }

    @Test
    public void pm25HasNoBandTexts() {
        PSIInfo info = new PSIInfo(activity, PSIInfo.TYPE_PM25, "", 0, 0);
        // Even a value of 350 set afterwards leaves both texts empty for PM2.5.
        info.setPSI_Upper(350);
        assertEquals("", info.getDescription());
        assertEquals("", info.getAdvisory());
    }
}
