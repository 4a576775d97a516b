/*
 * Lets the user set their location in a bottom sheet, either from the device's current position or
 * by picking a place in the Places autocomplete overlay. The GPS button runs getLoc, which checks
 * location permission and then polls GPSTracker every 500 ms until it has a non-zero fix. That fix
 * goes to getLocationName, which reverse-geocodes it. The manual button opens the autocomplete
 * screen, and its result returns through onActivityResult. Both paths save an address under
 * "location" in the "user" preferences, pass a short name to MainActivity.setText and close the
 * sheet. setupDialog must run first, because it creates the preferences handle, the progress
 * dialog and the sheet reference that the other methods use.
 */
package com.lansalio.nutritonaladdin.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.MainActivity;
import com.lansalio.nutritonaladdin.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class BottomSheetLocation extends BottomSheetDialogFragment {
    /**
     * Handle to the "user" preferences file, opened in setupDialog; this class writes the keys
     * location, latitude and longitude.
     */
    SharedPreferences user;

    View view;
    /**
     * Dialog passed to setupDialog, kept so callbacks can dismiss the sheet and anchor Snackbars
     * to its window.
     */
    Dialog sheetDialog;
    Button btnGPS, btnManual;

    GPSTracker gps;
    /**
     * Last fix read from gps; a reading where both are 0 is treated as no fix yet.
     */
    double latitude, longitude;

    private ProgressDialog progressDialog;
    /**
     * The permission request is made on the host activity, so its result goes to the activity and
     * not to this fragment; after granting, the user has to tap the GPS button again.
     */
    private static final int REQUEST_ACCESS_FINE_LOCATION = 1;

    Geocoder geocoder;

    TextView change;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        sheetDialog = dialog;
        // Content is inflated with no parent and set straight onto the dialog inside setupDialog,
        // which is why the RestrictedApi lint check is suppressed.
        view = View.inflate(getContext(), R.layout.bottomsheet_location_layout, null);
        dialog.setContentView(view);
        progressDialog = new ProgressDialog(getContext());
        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        btnGPS = view.findViewById(R.id.gps);
        btnManual = view.findViewById(R.id.manual);

        btnGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLoc();
            }
        });

        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    Intent intent;
                    try {
                        intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                .build(getActivity());
                        // Request code 2 is the value onActivityResult checks; starting from the
                        // fragment routes the result back to this fragment.
                        startActivityForResult(intent, 2);
                    } catch (GooglePlayServicesRepairableException e) {
                        // TODO: Handle the error.
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // TODO: Handle the error.
                    }
                } else {
                    // Anchored to the sheet's own window so the message shows above the sheet, not
                    // behind it on the activity.
                    Snackbar.make(dialog.getWindow().getDecorView(), "Connect to Internet", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void getLoc() {
        // Permission is requested only when neither fine nor coarse location is granted, so coarse
        // alone is enough to continue.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
        } else {
            gps = new GPSTracker(getContext());

            // Check if GPS enabled
            if (gps.canGetLocation()) {
                // The message is set only while the dialog is hidden; on a repeated call from the
                // polling loop the dialog is already showing.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage("searching");
                }
                progressDialog.show();
                // The Handler binds to the calling thread's looper, here the main thread of the
                // click, so run can touch views and dialogs.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // the search ends once the sheet or its progress dialog is closed
                        if (!isAdded() || !progressDialog.isShowing()) {
                            // Dismissing a dialog that is already hidden has no effect; returning
                            // here stops the polling chain.
                            progressDialog.dismiss();
                            return;
                        }
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();

                        // A 0,0 reading means the tracker has no fix yet; calling getLoc again
                        // builds a new tracker and schedules another check 500 ms later. For
                        // example, three empty reads followed by a fix take about 2 seconds.
                        if (latitude == 0 && longitude == 0) {
                            //again call
                            getLoc();
                        } else {
                            // Geocoding runs before the progress dialog is dismissed, so the
                            // spinner stays up during the lookup.
                            getLocationName(latitude, longitude);
                            Log.d("Network", latitude + ":" + longitude);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                }, 500);
            } else {
                // Can't get location.
                gps.showSettingsAlert();
            }
        }
    }

    /**
     * Asks the geocoder for a single result: the sub-locality becomes the short label and the
     * first full address line is stored. When nothing is found the sheet stays open with a
     * Snackbar, and an IOException only prints a stack trace.
     */
    public void getLocationName(double latitude, double longitude) {
        // Geocoder.getFromLocation blocks until it returns; this method is reached from the
        // Handler on the main thread.
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                String address = addresses.get(0).getSubLocality();
                String completeAddress = addresses.get(0).getAddressLine(0);
                user.edit().putString("location", completeAddress).apply();
                Log.d(Constants.TAG, String.valueOf(addresses));
                MainActivity.setText(String.valueOf(address));
                sheetDialog.dismiss();
            } else {
                Snackbar.make(sheetDialog.getWindow().getDecorView(), "Not found", Snackbar.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected boolean isOnline() {
        // requireNonNull throws a NullPointerException if the system returns no connectivity
        // service.
        ConnectivityManager connMgr = Objects.requireNonNull((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 is the request code that the manual button used to start the autocomplete screen.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                // Each value is applied as a separate edit; the coordinates are stored as decimal
                // strings, for example "12.97", not as doubles.
                user.edit().putString("location", String.valueOf(place.getAddress())).apply();
                user.edit().putString("latitude", String.valueOf(place.getLatLng().latitude)).apply();
                user.edit().putString("longitude", String.valueOf(place.getLatLng().longitude)).apply();
                MainActivity.setText(String.valueOf(place.getName()));
                sheetDialog.dismiss();
                Log.i(Constants.TAG, "Place: " + place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Snackbar.make(sheetDialog.getWindow().getDecorView(), "Try Again!", Snackbar.LENGTH_SHORT).show();
                Log.i(Constants.TAG, status.getStatusMessage());
            }
        }
    }
}
