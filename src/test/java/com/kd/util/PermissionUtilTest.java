/*
 * Checks PermissionUtil on a plain Activity. checkPermissionAndRequest removes granted or
 * inapplicable types from the set it is given in place, requests the rest with the caller's code,
 * and returns true once none remain. showRequestRationale with no rationale due skips its dialog
 * and requests at once.
 */
package com.kd.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.kd.util.PermissionUtil.PERMISSION_TYPE;
import com.main.kdtesla.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.EnumSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void requestLeavesOnlyTheRequestedTypes() {
        // Coarse location is granted beforehand, so only fine location should remain to request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // BLUETOOTH has no permission string from Android 12 on
        Set<PERMISSION_TYPE> types = EnumSet.of(PERMISSION_TYPE.PERMISSION_REQUEST_BLUETOOTH,
                PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION, PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
        // Returns false while anything is missing, and leaves only the missing type in the set;
        // the set must therefore be mutable, hence EnumSet.
        assertFalse(PermissionUtil.checkPermissionAndRequest(activity, types, 7));
        assertEquals(EnumSet.of(PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION), types);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // Once fine location is granted too, the same call returns true and empties the set.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionUtil.checkPermissionAndRequest(activity, types, 7));
        assertTrue(types.isEmpty());
    }

    @Test
    public void noRationaleDueAsksAtOnce() {
        // With no rationale due, no dialog appears, and code 9 goes straight into the permission
        // request.
        PermissionUtil.showRequestRationale(activity, PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION, 9, R.string.allow, R.string.deny);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
    }
}
