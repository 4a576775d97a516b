/*
 * Shows the id of an order that was just placed. As soon as the view is built, it posts that id
 * and the stored user email to the endpoint that sends a confirmation message. The request goes
 * out on every view creation, so rebuilding the view sends it again. The reply is only logged, and
 * a failure shows a short snackbar.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.model.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OrderConfirmFragment extends Fragment {
    TextView orderId;
    SharedPreferences user;
    RequestQueue requestQueue;
    String orderIdText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_confirm, container, false);

        // The "user" preferences must be loaded before sendMessage runs, because getParams reads
        // the email from them when Volley builds the request body.
        user = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Keeps the soft keyboard hidden while the confirmation is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        orderId = view.findViewById(R.id.orderId);

        // get the created order's id
        orderIdText = getArguments().getString("orderId", "");
        orderId.setText(orderIdText);

        // Runs only after orderIdText is set, since getParams reads that field later, on the
        // request path. A missing "orderId" argument sends an empty string.
        sendMessage();

        return view;
    }


    public void sendMessage() {
        //define stringRequest
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.SEND_ORDER_CONFIRM_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment is detached, when getActivity would be
                // null, so the snackbar is shown only while the fragment is added.
                if (isAdded()) {
                    Snackbar.make(getActivity().findViewById(R.id.container), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", user.getString("email",""));
                params.put("orderId", orderIdText);

                return params;
            }
        };

        // A new queue is built on every call and is not shared with other screens.
        requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
        requestQueue.add(stringRequest);
    }
}
