package nz.co.selvevan.agent.android.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void withoutThePermissionItSaysDeniedAndOnTheGrantReportsTheNextFix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> calls = new ArrayList<>();
        LocationHelper helper = new LocationHelper(activity, new LocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                calls.add(location);
            }

            @Override
            public void onPermissionDenied() {
                calls.add("denied");
            }
        });
        helper.requestLocation();
        assertEquals("[denied]", calls.toString());

        int[] granted = {PackageManager.PERMISSION_GRANTED};
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertFalse(helper.onPermissionResult(1, permissions, granted));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(helper.onPermissionResult(821, permissions, granted));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-36.85);
        fix.setLongitude(174.75);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, calls.size());
        assertEquals(-36.85, ((Location) calls.get(1)).getLatitude(), 0);
    }
}
