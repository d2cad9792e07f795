/*
 * Checks that CKUpgrade.CheckFeature turns true only after RegisterFeature has been called with
 * that same feature name, on a device that has an ANDROID_ID set.
 */
package com.jalneto.upgrade;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CKUpgradeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registeredFeatureChecksAsUnlocked() {
        // A device has an id; the host here starts without one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a7be1d04a55");
        assertFalse(CKUpgrade.CheckFeature(context, CKUpgrade.FEATURE1));
        // Registering a different name must leave FEATURE1 locked.
        CKUpgrade.RegisterFeature(context, "other");
        assertFalse(CKUpgrade.CheckFeature(context, CKUpgrade.FEATURE1));
        CKUpgrade.RegisterFeature(context, CKUpgrade.FEATURE1);
        assertTrue(CKUpgrade.CheckFeature(context, CKUpgrade.FEATURE1));
    }
}
