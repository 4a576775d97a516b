/*
 * Exercises the location sheet opened from the toolbar's location view. A GPS fix is turned into
 * an address, and a search with no fix keeps a dialog up until that dialog or the sheet is closed.
 * Disabled providers lead to the location settings, and manual entry starts a place picker whose
 * answer is stored. Geocoding goes through DeviceGeocoder via @Config, and fine location
 * permission is granted before every test. Results are checked both in the toolbar text and in the
 * "user" shared preferences.
 */
package com.lansalio.nutritonaladdin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest extends ShopHost {
    /** The device's geocoder: every point is in Indiranagar. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Ignores the coordinates and maxResults and returns one address. The toolbar test expects
         * its sub-locality, and the stored location is expected to be its first address line.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setSubLocality("Indiranagar");
            address.setAddressLine(0, "12 Market Road, Indiranagar");
            return Collections.singletonList(address);
        }
    }

    /**
     * Fetched after the permission grant; its Robolectric shadow switches providers on and off and
     * delivers simulated fixes.
     */
    private LocationManager locationManager;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Launches MainActivity and taps the toolbar location view. The latest dialog after that tap
     * is taken as the sheet, so callers must not expect any other dialog to be the latest at this
     * point.
     */
    private Dialog sheet() {
        start();
        click(activity.findViewById(R.id.location));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gpsSetsTheToolbarToTheSubLocality() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix's coordinates are never asserted, since DeviceGeocoder answers the same for any
        // point; it is delivered before the sheet opens and carries the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.64);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        click(sheet().findViewById(R.id.gps));
        // The toolbar shows the sub-locality, while the preferences keep the full address line, so
        // two different fields of the one Address are checked.
        waitFor(() -> text(activity, R.id.location).equals("Indiranagar"));
        assertEquals("12 Market Road, Indiranagar", user().getString("location", ""));
    }

    @Test
    public void withNoFixTheSearchEndsWhenItsDialogOrTheSheetIsClosed() {
        // GPS is on but no fix is ever simulated, so the search has nothing to finish with.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Dialog sheet = sheet();
        click(sheet.findViewById(R.id.gps));
        Dialog searching = ShadowDialog.getLatestDialog();
        // Two seconds of looper time pass with the dialog still up, so the search does not end on
        // its own within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(searching.isShowing());
        searching.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(searching.isShowing());

        // The second tap shows the same dialog object again; the assertion on the earlier
        // reference holds only because that instance is reused.
        click(sheet.findViewById(R.id.gps));
        assertTrue(searching.isShowing());
        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(searching.isShowing());
    }

    @Test
    public void locationOffOffersTheSettings() {
        // With both GPS and network providers off, an alert appears instead of a search, and its
        // positive button must start the location-source settings screen.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(sheet().findViewById(R.id.gps));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Opens the sheet, taps manual entry and returns the intent started for a result, so a test
     * can answer it with receiveResult.
     */
    private Intent pickPlace() {
        click(sheet().findViewById(R.id.manual));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aPickedPlaceIsStoredAndShown() {
        Intent picker = pickPlace();
        // The name goes to the toolbar, the address becomes the stored location, and the doubles
        // are stored as strings, so 12.9 reads back as "12.9".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("name", "City Mall")
                .putExtra("address", "1 Mall Road").putExtra("latitude", 12.9).putExtra("longitude", 77.6));
        idle();
        assertEquals("City Mall", text(activity, R.id.location));
        assertEquals("1 Mall Road", user().getString("location", ""));
        assertEquals("12.9", user().getString("latitude", ""));
        assertEquals("77.6", user().getString("longitude", ""));
    }

    @Test
    public void aPickerErrorSaysTryAgain() {
        Intent picker = pickPlace();
        // An error result carrying a Status extra must end in a "Try Again!" message, which
        // waitToShow finds in any window.
        shadowOf(activity).receiveResult(picker, PlaceAutocomplete.RESULT_ERROR,
                new Intent().putExtra("status", new Status(13, "no place")));
        waitToShow("Try Again!");
    }
}
