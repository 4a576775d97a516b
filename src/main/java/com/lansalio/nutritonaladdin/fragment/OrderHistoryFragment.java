/*
 * Lists the current user's past orders. It posts the stored user id to the order-history endpoint
 * and parses the JSON array in the reply into OrderHistory rows. Each row that the shows hook
 * accepts is appended to the list backing the adapter. The list and adapter are created in
 * onCreateView before the request is queued, so the callback can fill them and trigger one redraw.
 * Without a network no request is made and a snackbar says so.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.adapter.OrderHistoryAdapter;
import com.lansalio.nutritonaladdin.model.Constants;
import com.lansalio.nutritonaladdin.model.OrderHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment {
    /**
     * Shared by reference with OrderHistoryAdapter. It is appended to only in the success
     * callback.
     */
    ArrayList<OrderHistory> list;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter mAdapter;
    SharedPreferences user;
    RequestQueue requestQueue;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);

        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Created before the adapter, which wraps this same instance.
        list = new ArrayList<>();
        recyclerView = view.findViewById(R.id.orderRecyclerView);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new OrderHistoryAdapter(getContext(), list);

        recyclerView.setAdapter(mAdapter);

        // The progress dialog and request only start when isOnline reports a connection.
        if (isOnline()) {
            getOrderHistory();
        } else {
            Snackbar.make(getActivity().findViewById(R.id.container), "No Internet!", Snackbar.LENGTH_SHORT).show();
        }

        return view;
    }

    /*
     * This method will get data from the web api
     */
    public void getOrderHistory() {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setTitle("Please wait");
        dialog.setMessage("preparing..");
        dialog.show();

        //define stringRequest
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ORDER_HISTORY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        Log.e("response", response);
                        try {
                            // Each element must carry "orderId", "dateTime", "deliveryStatus" and
                            // "totalAmount". A missing key throws and ends parsing at that
                            // element.
                            JSONArray jsonArray = new JSONArray(response);

                            for (int a = 0; a < jsonArray.length(); a++) {
                                JSONObject object = jsonArray.getJSONObject(a);

                                String orderId = object.getString("orderId");
                                String dateTime = object.getString("dateTime");
                                String deliveryStatus = object.getString("deliveryStatus");
                                String totalAmount = object.getString("totalAmount");

                                // The row is built before filtering and is kept only if shows
                                // accepts its status, so the list order follows the response.
                                OrderHistory orderHistory = new OrderHistory(orderId, dateTime, deliveryStatus, totalAmount);
                                if (shows(deliveryStatus)) {
                                    list.add(orderHistory);
                                }
                            }

                            // Runs once after the loop, so the list redraws a single time per
                            // response.
                            mAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            // Failures are only printed. Rows added before the failing element
                            // stay in the list, but the redraw above is skipped.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // getActivity is null once the fragment is detached, so the snackbar is shown only
                // while it is still added.
                if (isAdded()) {
                    Snackbar.make(getActivity().findViewById(R.id.container), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only the user id is sent. It is an empty string if no "id" was stored.
                Map<String, String> params = new HashMap<>();
                params.put("userId", user.getString("id", ""));

                return params;
            }
        };

        // A new queue is built on every call.
        requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
        requestQueue.add(stringRequest);
    }

    /**
     * Whether an order with this status is listed; here every one is.
     */
    protected boolean shows(String deliveryStatus) {
        // Protected, so a subclass can narrow the list by status. Returning true keeps every row
        // the response holds.
        return true;
    }

    /**
     * @return Connectivity check true or false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // requireNonNull throws if no connectivity service is returned.
        NetworkInfo netInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
