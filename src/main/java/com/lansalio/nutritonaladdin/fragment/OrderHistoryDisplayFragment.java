/*
 * Displays one past order. Its header fields come from the fragment arguments, and its product
 * lines are fetched from the server. initViews creates the backing list before the adapter is
 * built around it, and the success callback appends to that same list and then tells the adapter
 * to redraw. The fetch starts only when a network is available; otherwise a snackbar reports it
 * and the list stays empty. A progress dialog stays up until the success or the error callback
 * dismisses it.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.adapter.OrderHistoryDisplayAdapter;
import com.lansalio.nutritonaladdin.model.Constants;
import com.lansalio.nutritonaladdin.model.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryDisplayFragment extends Fragment {
    /**
     * Shared by reference with the adapter. Rows are only appended, in the order they appear in
     * the response.
     */
    ArrayList<Order> list;
    TextView dateTime, orderId, deliveryStatus, totalAmount;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter mAdapter;
    SharedPreferences user;
    Bundle bundle;
    RequestQueue requestQueue;
    /**
     * Kept in a field because getParams runs later, when Volley builds the body, and needs this
     * id.
     */
    String orderIdText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history_display, container, false);

        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        initViews(view);

        // Expects string entries "orderId", "dateTime", "deliveryStatus" and "totalAmount". A
        // missing entry is shown as "null" after its label, because string concatenation turns a
        // null into that text.
        bundle = getArguments();
        orderIdText = bundle.getString("orderId");

        orderId.setText("Order ID : " + bundle.getString("orderId"));
        dateTime.setText("Date & time : " + bundle.getString("dateTime"));
        deliveryStatus.setText("Delivery Status : " + bundle.getString("deliveryStatus"));
        // These checks test the whole label, such as "Delivery Status : Delivered", which turns
        // green. If more than one word matched, the colour of the later check would win.
        if (deliveryStatus.getText().toString().contains("Active")) {
            deliveryStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (deliveryStatus.getText().toString().contains("Delivered")) {
            deliveryStatus.setTextColor(getResources().getColor(R.color.colorGreen));
        }
        if (deliveryStatus.getText().toString().contains("Cancelled")) {
            deliveryStatus.setTextColor(getResources().getColor(R.color.colorRed));
        }
        totalAmount.setText("Total Amount : " + bundle.getString("totalAmount"));

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps the list made in initViews, so rows appended by the callback appear
        // once notifyDataSetChanged runs.
        mAdapter = new OrderHistoryDisplayAdapter(getContext(), list);
        recyclerView.setAdapter(mAdapter);

        // Without a network the request is never queued and no progress dialog appears.
        if (isOnline()) {
            getOrderHistoryProduct();
        } else {
            Snackbar.make(getActivity().findViewById(R.id.container), "No Internet", Snackbar.LENGTH_SHORT).show();
        }

        return view;
    }


    /**
     * Must run before the adapter is created, since it allocates the list the adapter wraps.
     */
    private void initViews(View view) {
        list = new ArrayList<>();
        recyclerView = view.findViewById(R.id.historyProductRecyclerView);
        orderId = view.findViewById(R.id.orderId);
        dateTime = view.findViewById(R.id.dateTime);
        deliveryStatus = view.findViewById(R.id.status);
        totalAmount = view.findViewById(R.id.totalAmount);
    }

    /*
     * This method will get data from the web api
     */
    public void getOrderHistoryProduct() {
        // Declared final so both anonymous listeners can capture it. Each of them dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setTitle("Please wait");
        dialog.setMessage("preparing..");
        dialog.show();

        //define stringRequest
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ORDER_HISTORY_PRODUCT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        Log.e("response", response);
                        try {
                            // Expects a JSON array of objects, each with "name", "quantity",
                            // "price" and "productId". An empty array leaves the list empty, and
                            // the redraw still runs.
                            JSONArray jsonArray = new JSONArray(response);

                            for (int a = 0; a < jsonArray.length(); a++) {
                                JSONObject object = jsonArray.getJSONObject(a);

                                String name = object.getString("name");
                                String quantity = object.getString("quantity");
                                String price = object.getString("price");
                                String productId = object.getString("productId");

                                // Only the four parsed fields are filled. The last two constructor
                                // arguments are empty strings.
                                Order orderHistory = new Order(name, productId, quantity, price, "", "");
                                list.add(orderHistory);
                            }

                            mAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Guards getActivity, which is null if the fragment was detached before the error
                // arrived.
                if (isAdded()) {
                    Snackbar.make(getActivity().findViewById(R.id.container), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the POST body. "userId" comes from the stored
                // "id" and is an empty string if none was saved.
                Map<String, String> params = new HashMap<>();
                params.put("userId", user.getString("id", ""));
                params.put("orderId", orderIdText);

                return params;
            }
        };

        // Each fetch builds its own new queue.
        requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
        requestQueue.add(stringRequest);
    }

    /**
     * @return Connectivity check true or false.
     */
    protected boolean isOnline() {
        // requireNonNull throws if the system returns no connectivity service.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network and is reported as offline. A
        // connection still being set up counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
