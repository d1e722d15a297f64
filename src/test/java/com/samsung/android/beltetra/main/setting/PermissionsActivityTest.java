/*
 * Registers a camera permission group whose label is the platform's "ok" string, opens the
 * permissions page and checks that its camera row shows that exact text. The label therefore comes
 * from the package manager's group info and not from the app's own strings. The page's
 * appear-on-top row is also checked to be hidden.
 */
package com.samsung.android.beltetra.main.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PermissionGroupInfo;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.beltetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permissions page labels its rows with the system's permission-group names. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    @Test
    public void labelsTheRowsFromTheSystemsPermissionGroups() {
        PermissionGroupInfo camera = new PermissionGroupInfo();
        camera.name = "android.permission-group.CAMERA";
        camera.packageName = "android";
        // Using a platform string as the label gives an expected value that the app's own
        // resources could not produce by chance.
        camera.labelRes = android.R.string.ok;
        // The shadow package manager has no permission groups until one is added, so the page must
        // read this one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionGroupInfo(camera);

        Activity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();

        assertEquals(activity.getString(android.R.string.ok),
                ((TextView) activity.findViewById(R.id.camera)).getText().toString());
        // Outside China the appear-on-top row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.appear_on_top_layout).getVisibility());
    }
}
