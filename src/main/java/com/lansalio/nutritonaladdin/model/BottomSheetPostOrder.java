/*
 * Runs a checkout bottom sheet: it totals the cart from AppDatabase, prefills the mobile number
 * and delivery address from the "user" preferences, can apply a coupon checked by the server, and
 * posts the order as JSON. setupDialog computes totalPrice and wires the buttons. Apply calls
 * checkCouponAvailability, which sets promoText, couponAmountText and the displayed total. Confirm
 * calls getData and postOrder, which build the request body from those same fields. totalPrice
 * always holds the undiscounted sum, while the totalAmount text may hold the discounted one, and
 * both are sent. When the server's reply contains "NUT", the cart table is cleared, the cart badge
 * is reset and the container is replaced by OrderConfirmFragment with the reply as its orderId.
 */
package com.lansalio.nutritonaladdin.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.nutritonaladdin.MainActivity;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.fragment.OrderConfirmFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomSheetPostOrder extends BottomSheetDialogFragment {
    TextView totalAmount, cancel, confirmOrder;
    /**
     * Mirrors the home-location checkbox; when true, postOrder saves the delivery address again as
     * homeLocation.
     */
    boolean check;
    SharedPreferences user;
    String timeStamp, orderJson;
    String deliveryLocationText, landmarkText, mobileText;
    EditText mobile, deliveryLocation, landmark;
    /**
     * Undiscounted cart total; the discounted amount exists only as the text of totalAmount.
     */
    float totalPrice = 0;
    RequestQueue requestQueue;
    Dialog sheetDialog;
    CheckBox homeLocation;
    TextView marquee;
    EditText promo;
    TextView apply;
    /**
     * Start empty so an order without a coupon sends empty coupon fields; reset to empty whenever
     * a coupon is rejected.
     */
    String promoText = "", couponAmountText = "";
    /**
     * Taken from the last object in the coupon response array.
     */
    String minAmt, status;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        sheetDialog = dialog;
        View view = View.inflate(getContext(), R.layout.bottomsheet_postorder_layout, null);
        dialog.setContentView(view);
        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The cast requires the DAO to return an ArrayList instance.
        ArrayList<Order> orderList = (ArrayList<Order>) AppDatabase.getAppDatabase(getContext()).orderDAO().getAllOrder();
        totalPrice = 0;
        for (int i = 0; i < orderList.size(); i++) {
            String quantity = AppDatabase.getAppDatabase(getContext()).orderDAO().selectQuantity(orderList.get(i).getProductId());
            // Each line adds quantity times unit price, with the quantity looked up separately by
            // product id; for example 2 × 45.5 + 1 × 30 gives 121.0. A non-numeric quantity or
            // price makes the parse throw.
            totalPrice = totalPrice + (Integer.parseInt(quantity) * Float.parseFloat(orderList.get(i).getPrice()));
        }
        marquee = view.findViewById(R.id.text5);
        // A TextView only scrolls as a marquee while it is selected.
        marquee.setSelected(true);
        mobile = view.findViewById(R.id.mobile);
        deliveryLocation = view.findViewById(R.id.deliveryLocation);
        totalAmount = view.findViewById(R.id.totalAmount);
        totalAmount.setText(String.valueOf(totalPrice));
        cancel = view.findViewById(R.id.cancel);
        confirmOrder = view.findViewById(R.id.confirm);
        landmark = view.findViewById(R.id.landmark);
        apply = view.findViewById(R.id.apply);
        promo = view.findViewById(R.id.promo);
        mobile.setText(user.getString("mobile", ""));
        // A saved home location takes precedence over the last chosen location; matches("") is
        // true only for an empty string.
        if (user.getString("homeLocation", "").matches("")) {
            deliveryLocation.setText(user.getString("location", ""));
        } else {
            deliveryLocation.setText(user.getString("homeLocation", ""));
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCouponAvailability();
            }
        });

        confirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    // getData runs here and again at the start of postOrder; the second call just
                    // reads the same fields once more.
                    getData();
                    try {
                        postOrder();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(sheetDialog.getWindow().getDecorView(), "Connect to Internet", Snackbar.LENGTH_SHORT).show();
                }

            }
        });


        homeLocation = view.findViewById(R.id.homeLocation);

        homeLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check = true;
                    // If the address is empty the box unchecks itself; toggle fires this listener
                    // again with isChecked false, which resets check.
                    if (deliveryLocation.getText().toString().trim().matches("")) {
                        deliveryLocation.setError("Required");
                        buttonView.toggle();
                    } else {
                        // The address is saved as soon as the box is ticked; postOrder saves it
                        // again so later edits are kept.
                        user.edit().putString("homeLocation", deliveryLocation.getText().toString()).apply();
                    }
                } else {
                    check = false;
                }
            }
        });
    }

    /**
     * Reads the current cart and form into fields for the request body; empty address or mobile
     * fields only get an error mark, and postOrder decides whether to send.
     */
    private void getData() {
        ArrayList<Order> orderList = (ArrayList<Order>) AppDatabase.getAppDatabase(getContext()).orderDAO().getAllOrder();
        Gson gson = new Gson();
        // Gson serialises the cart rows into a JSON array, which is embedded unchanged as the
        // "products" value.
        orderJson = gson.toJson(orderList);
        // Day/month/four-digit year, a comma, then 24-hour hours and minutes, in the device's
        // default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.getDefault());
        Date date = new Date();
        timeStamp = simpleDateFormat.format(date);
        landmarkText = landmark.getText().toString().trim();
        if (landmarkText.matches("")) {
            landmarkText = "";
        }
        deliveryLocationText = deliveryLocation.getText().toString().trim();
        if (deliveryLocationText.matches("")) {
            deliveryLocation.setError("required");
        }
        mobileText = mobile.getText().toString().trim();

        if (mobileText.matches("")) {
            mobile.setError("required");
        }
    }

    public void postOrder() {
        getData();
        // Both address and mobile are required; otherwise nothing is sent and only the error marks
        // from getData remain.
        if (!deliveryLocationText.matches("")) {
            if (!mobileText.matches("")) {
                // Disabled so repeated taps cannot send duplicate orders while the request is in
                // flight; both failure paths turn it back on.
                confirmOrder.setEnabled(false);
                final ProgressDialog dialog = new ProgressDialog(getContext());
                dialog.setTitle("Please wait");
                dialog.setMessage("preparing...");
                dialog.show();
                if (check) {
                    user.edit().putString("homeLocation", deliveryLocation.getText().toString()).apply();
                }
                StringRequest request = new StringRequest(Request.Method.POST, Constants.POST_ORDER, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        Log.e("Order Response", response);
                        // Success is recognised by the substring "NUT", and the whole reply text
                        // is passed on as the order id.
                        if (response.contains("NUT")) {
                            AppDatabase.getAppDatabase(getContext()).orderDAO().deleteData();
                            // The cast requires this sheet to be hosted by MainActivity.
                            TextView counter = ((MainActivity) getContext()).findViewById(R.id.cartCounter);
                            // apply updates the in-memory preferences at once, so the read below
                            // already sees "0" and the badge is cleared.
                            user.edit().putString("count", "0").apply();
                            if (user.getString("count", "0").equals("0")) {
                                counter.setText("");
                            } else {
                                counter.setText(user.getString("count", ""));
                            }
                            OrderConfirmFragment fragment = new OrderConfirmFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", response);
                            fragment.setArguments(bundle);
                            updateFragment(fragment);
                            sheetDialog.dismiss();
                        } else {
                            confirmOrder.setEnabled(true);
                            Snackbar.make(sheetDialog.getWindow().getDecorView(), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        confirmOrder.setEnabled(true);
                        Snackbar.make(sheetDialog.getWindow().getDecorView(), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                    }
                }) {
                    // amount is the undiscounted totalPrice and totalAmount is the displayed
                    // figure; for example a 121.0 cart with a 20 coupon sends amount "121.0",
                    // totalAmount "101.0" and couponAmount "20". Without a coupon, both totals
                    // match and the coupon fields are empty.
                    @Override
                    public byte[] getBody() {
                        // user-entered values are quoted and escaped so they cannot break the JSON
                        String data = "{" +
                                "\"userId\":" + JSONObject.quote(user.getString("id", "")) + "," +
                                "\"address\":" + JSONObject.quote(deliveryLocationText) + "," +
                                "\"landmark\":" + JSONObject.quote(landmarkText) + "," +
                                "\"mobile\":" + JSONObject.quote(mobileText) + "," +
                                "\"dateTime\":\"" + timeStamp + "\"," +
                                "\"amount\":\"" + totalPrice + "\"," +
                                "\"gst\":\"" + "0" + "\"," +
                                "\"deliveryCharge\":\"" + "0" + "\"," +
                                "\"totalAmount\":\"" + totalAmount.getText().toString().trim() + "\"," +
                                "\"couponAmount\":\"" + couponAmountText + "\"," +
                                "\"couponApplied\":" + JSONObject.quote(promoText) + "," +
                                "\"payType\":\"" + "COD" + "\"," +
                                "\"products\":" + orderJson +
                                "}";
                        Log.e("DATA", data);
                        // getBytes uses the platform default charset, which is UTF-8 on Android
                        // and matches the declared content type.
                        return data.getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                // A new request queue is created for each order.
                requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
                requestQueue.add(request);
            }
        }
    }

    protected boolean isOnline() {
        ConnectivityManager connMgr = Objects.requireNonNull((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void updateFragment(Fragment fragmentInstance) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragmentInstance);
        // commitAllowingStateLoss keeps the replace from throwing when the reply arrives after the
        // activity has saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Asks the geocoder for up to five matches and uses the first. It returns null when there are
     * none, and also on IOException after showing a Snackbar.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng latLng = null;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null || address.isEmpty()) {
                return null;
            }
            Address location = address.get(0);
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        } catch (IOException e) {
            e.printStackTrace();
            Snackbar.make(sheetDialog.getWindow().getDecorView(), "Invalid Location or Something went wrong!", Snackbar.LENGTH_SHORT).show();
        }
        return latLng;
    }

    public void checkCouponAvailability() {
        // An empty code sends nothing and leaves the total as it is.
        promoText = promo.getText().toString().trim();
        if (!promoText.matches("")) {
            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setTitle("Please wait");
            dialog.setMessage("checking..");
            dialog.show();
            StringRequest request = new StringRequest(Request.Method.POST, Constants.CHECK_COUPON_AVAILABILITY, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    Log.e("response", response);
                    try {
                        // Any reply containing "invalid" is rejected before parsing; otherwise it
                        // must be a JSON array of objects with price, minAmt and status.
                        if (!response.contains("invalid")) {
                            JSONArray jsonArray = new JSONArray(response);
                            // If the array has several objects, the values from the last one win.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                couponAmountText = jsonObject.getString("price");
                                minAmt = jsonObject.getString("minAmt");
                                status = jsonObject.getString("status");
                            }
                            if (status.contains("1")) {
                                // The total is recomputed from the database rather than taken from
                                // the display, so a second coupon applies to the undiscounted sum,
                                // not to an already discounted one.
                                ArrayList<Order> orderList = (ArrayList<Order>) AppDatabase.getAppDatabase(getContext()).orderDAO().getAllOrder();
                                totalPrice = 0;
                                for (int i = 0; i < orderList.size(); i++) {
                                    String quantity = AppDatabase.getAppDatabase(getContext()).orderDAO().selectQuantity(orderList.get(i).getProductId());
                                    totalPrice = totalPrice + (Integer.parseInt(quantity) * Float.parseFloat(orderList.get(i).getPrice()));
                                }
                                // This message shows before the minimum check, so a minimum-amount
                                // message may follow it.
                                Snackbar.make(sheetDialog.getWindow().getDecorView(), "Coupon Applied " + "Rs." + couponAmountText, Snackbar.LENGTH_LONG).show();
                                // The cart must be strictly above minAmt. For example, 121.0
                                // against minimum 100 with price 20 shows 101.0, a cart of exactly
                                // 100 is refused, and a 150 coupon on 121.0 is clamped to 0.0.
                                if (totalPrice > Float.parseFloat(minAmt)) {
                                    float discountedTotal = totalPrice - Float.parseFloat(couponAmountText);
                                    if (discountedTotal < 0.0) {
                                        discountedTotal = 0.0f;
                                    }
                                    totalAmount.setText(String.valueOf(discountedTotal));
                                } else {
                                    // Clearing both fields makes postOrder send the order without
                                    // the coupon.
                                    promoText = "";
                                    couponAmountText = "";
                                    totalAmount.setText(String.valueOf(totalPrice));
                                    Snackbar.make(sheetDialog.getWindow().getDecorView(), "Minimum total amount " + minAmt, Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                promoText = "";
                                couponAmountText = "";
                                totalAmount.setText(String.valueOf(totalPrice));
                                Snackbar.make(sheetDialog.getWindow().getDecorView(), "Coupon not Available", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(sheetDialog.getWindow().getDecorView(), "Invalid Coupon", Snackbar.LENGTH_LONG).show();
                            promoText = "";
                            couponAmountText = "";
                            totalAmount.setText(String.valueOf(totalPrice));
                        }
                    } catch (Exception e) {
                        // Any parse failure, such as a missing key or a non-numeric price, clears
                        // the coupon and restores the undiscounted total.
                        e.printStackTrace();
                        promoText = "";
                        couponAmountText = "";
                        totalAmount.setText(String.valueOf(totalPrice));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Snackbar.make(sheetDialog.getWindow().getDecorView(), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameter = new HashMap<>();
                    parameter.put("userId", user.getString("id", ""));
                    parameter.put("couponCode", promoText);
                    return parameter;
                }
            };
            requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
            requestQueue.add(request);
        }
    }
}
