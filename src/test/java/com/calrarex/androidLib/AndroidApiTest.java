/*
 * Robolectric tests of two AndroidApi queries: which permissions it requests and when, and the
 * size range it reports for the device's AVC video encoder.
 */
package com.calrarex.androidLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.calrarex.host.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidApiTest {
    HostActivity activity;

    @Before
    public void setUp() {
        activity = HostActivity.startWithAndroidApi();
    }

    @Test
    public void requestsTheWholeSetWhenStorageIsNotGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidApi.Instance().requestPermissions();
        // With storage write already granted, requestPermissions asks for nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidApi.Instance().requestPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // When storage write is not granted, a single request with code 16 covers all five
        // permissions, including those unrelated to storage.
        assertEquals(16, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
    }

    @Test
    public void noAvcEncoderGivesNoSizeRange() {
        assertNull(AndroidApi.Instance().GetSizeRange());
    }

    @Test
    public void sizeRangeOfTheFirstAvcEncoder() {
        // The four values given to the encoder come back in the same order, followed by a fifth
        // field of 1.
        UnityHost.addAvcEncoder(176, 144, 1920, 1088);

        assertEquals("176,144,1920,1088,1", AndroidApi.Instance().GetSizeRange());
    }
}
