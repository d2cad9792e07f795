package com.jalneto.cksgpsi;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Properties;

import site.AirQualitySite;

import static org.robolectric.Shadows.shadowOf;

/**
 * Serves the readings a test gives through the air-quality site stand-in, which the app reaches
 * as its HTTP proxy, and runs the app's fetches in line so that idling the main looper ends them.
 */
public class SiteRule extends ExternalResource {
    public final Properties readings = new Properties();
    private AirQualitySite site;

    @Override
    protected void before() throws Throwable {
        site = new AirQualitySite(readings);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(site.start(0)));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        if (site != null)
            site.stop();
    }

    /** Takes the site down, so that the app's fetches fail to connect. */
    public void down() {
        site.stop();
        site = null;
    }

    /** Gives every region of a page ("24hr" or "pm25") the same list of readings. */
    public void regions(String page, String values) {
        for (String region : AirQualitySite.REGIONS)
            readings.setProperty(page + "." + region, values);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
