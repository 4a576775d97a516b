/*
 * Shows coupons fetched from the server. The adapter is attached to an empty list at once, then a
 * Volley POST to GET_ALL_COUPON fills that same list and refreshes the adapter. A failed request
 * shows a snackbar; a body that can't be parsed only prints a stack trace.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.adapter.CouponAdapter;
import com.lansalio.nutritonaladdin.model.Constants;
import com.lansalio.nutritonaladdin.model.Coupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The coupons of getAllCoupon.php.
 */
public class CouponFragment extends Fragment {
    /**
     * Shared by the adapter and the response handler; the adapter shows whatever this list holds
     * at each notify.
     */
    ArrayList<Coupon> list = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);

        recyclerView = view.findViewById(R.id.couponRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is bound before the request goes out, so the list stays empty until the
        // response arrives.
        mAdapter = new CouponAdapter(getContext(), list);
        recyclerView.setAdapter(mAdapter);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.GET_ALL_COUPON,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be a JSON array of objects with couponCode, price,
                            // description and minAmt; a non-array body or a missing key throws,
                            // which ends the loop in the catch.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                list.add(new Coupon(object.getString("couponCode"), object.getString("price"),
                                        object.getString("description"), object.getString("minAmt")));
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error can arrive after the fragment is detached, when getActivity() would be
                // null; isAdded guards the snackbar.
                if (isAdded()) {
                    Snackbar.make(getActivity().findViewById(R.id.container), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        // Each view creation builds a new request queue and sends one request on it.
        Volley.newRequestQueue(getContext()).add(stringRequest);

        return view;
    }
}
