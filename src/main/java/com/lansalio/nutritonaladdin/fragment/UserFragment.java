/*
 * Builds one screen that switches between a login/register form and the stored user's details,
 * chosen by showUser from whether the "user" preferences hold an id. Login and register check
 * their required fields, then call send, whose POST parameters are read from the fields at send
 * time. A reply that starts with "[" has its first object's user fields saved and the screen
 * switched to the details; any other reply is shown in a snackbar. The order-history button
 * replaces the activity's container with OrderHistoryFragment.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.nutritonaladdin.MainActivity;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.model.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logged out: log in or register. Either answer is a JSON array holding the user, whose "id",
 * "name", "email" and "mobile" go into the "user" preferences that the order, history and coupon
 * calls read, or a word that is shown. Logged in: those details and the way to the order history.
 */
public class UserFragment extends Fragment {
    /**
     * send reads all four fields for both requests, so a login also posts whatever the name and
     * mobile fields hold, often empty.
     */
    EditText name, mobile, email, password;
    /**
     * Filled by showUser from the saved preferences.
     */
    TextView userName, userEmail, userMobile;
    /**
     * Exactly one of these two is visible, as set by showUser.
     */
    View loginLayout, userLayout;
    SharedPreferences user;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        name = view.findViewById(R.id.name);
        mobile = view.findViewById(R.id.mobile);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);
        loginLayout = view.findViewById(R.id.loginLayout);
        userLayout = view.findViewById(R.id.userLayout);
        userName = view.findViewById(R.id.userName);
        userEmail = view.findViewById(R.id.userEmail);
        userMobile = view.findViewById(R.id.userMobile);

        view.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // & rather than && so that every empty field gets its error
                if (filled(email) & filled(password)) {
                    send(Constants.LOGIN_USER);
                }
            }
        });

        view.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register needs all four fields, login only email and password.
                if (filled(name) & filled(mobile) & filled(email) & filled(password)) {
                    send(Constants.REGISTER);
                }
            }
        });

        view.findViewById(R.id.orderHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the transaction so the value is already in place when the new
                // fragment is shown.
                MainActivity.nav_index = 13;
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new OrderHistoryFragment());
                // commitAllowingStateLoss still commits after the activity has saved its state,
                // where commit() would throw; the change can then be lost if the activity is
                // restored.
                transaction.commitAllowingStateLoss();
            }
        });

        showUser();
        return view;
    }

    /**
     * Marks the field and returns false when its trimmed text is empty: "  " trims to "", which
     * matches("") accepts only for the empty string, so the field gets "Required".
     */
    private boolean filled(EditText field) {
        if (field.getText().toString().trim().matches("")) {
            field.setError("Required");
            return false;
        }
        return true;
    }

    private void showUser() {
        // Logged in means a non-empty stored id; with none saved, the default "" counts as logged
        // out.
        boolean loggedIn = !user.getString("id", "").matches("");
        loginLayout.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        userLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // The texts are set even when logged out; they then come out empty and sit in the hidden
        // layout.
        userName.setText(user.getString("name", ""));
        userEmail.setText(user.getString("email", ""));
        userMobile.setText(user.getString("mobile", ""));
    }

    private void send(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Leading whitespace is trimmed first, so a reply starting " [" still
                            // counts as a user array.
                            if (response.trim().startsWith("[")) {
                                // Only the first element is read, so a reply with two users saves
                                // the first. A missing key throws before apply runs, so then
                                // nothing is saved.
                                JSONObject object = new JSONArray(response).getJSONObject(0);
                                user.edit().putString("id", object.getString("id"))
                                        .putString("name", object.getString("name"))
                                        .putString("email", object.getString("email"))
                                        .putString("mobile", object.getString("mobile"))
                                        .apply();
                                // Re-runs the visibility switch so the details replace the form at
                                // once.
                                showUser();
                            } else {
                                // Any non-array reply, such as a server message, is shown as it
                                // is.
                                Snackbar.make(getActivity().findViewById(R.id.container), response, Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply may come after the fragment is detached; isAdded keeps getActivity()
                // from being null here.
                if (isAdded()) {
                    Snackbar.make(getActivity().findViewById(R.id.container), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Login and register both post these four keys; only the password is sent
                // untrimmed, exactly as typed.
                Map<String, String> params = new HashMap<>();
                params.put("name", name.getText().toString().trim());
                params.put("mobile", mobile.getText().toString().trim());
                params.put("email", email.getText().toString().trim());
                params.put("password", password.getText().toString());
                return params;
            }
        };
        // Each send makes a new request queue for one request.
        Volley.newRequestQueue(getContext()).add(stringRequest);
    }
}
