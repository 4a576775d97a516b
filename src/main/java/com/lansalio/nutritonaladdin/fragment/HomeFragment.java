/*
 * Builds the home screen in one pass: banner images from the "user" preferences go into a
 * ViewFlipper, a search tap opens SearchActivity, and two grids show the category products and the
 * special products from the database. Nothing is refreshed after onCreateView, so new data shows
 * only when the view is created again.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.adapter.CategoryHomeAdapter;
import com.lansalio.nutritonaladdin.adapter.HomeProductAdapter;
import com.lansalio.nutritonaladdin.adapter.SearchActivity;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Home: the banners MainActivity stored, a search entry, the category grid and the special
 * products, all read from what is stored when the fragment is built.
 */
public class HomeFragment extends Fragment {
    ViewFlipper banner;
    RecyclerView categoryRecyclerView, productRecyclerView;
    SharedPreferences user;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The same "user" preferences file that holds the login details also holds the banner
        // list.
        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        AppDatabase db = AppDatabase.getAppDatabase(getContext());

        // "banner" holds the image URLs as a Gson list
        banner = view.findViewById(R.id.banner);
        // With no stored banner the default "[]" gives an empty list, so no page is added to the
        // flipper.
        ArrayList<String> images = new Gson().fromJson(user.getString("banner", "[]"),
                new TypeToken<ArrayList<String>>() {}.getType());
        for (String image : images) {
            // One ImageView per URL, each filling the flipper and cropped to fit; three URLs make
            // three pages.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            banner.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Spaces become %20 before loading, and no_image is shown if the load fails.
            Picasso.get().load(image.replace(" ", "%20")).error(R.drawable.no_image).into(imageView);
        }

        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        categoryRecyclerView = view.findViewById(R.id.categoryRecyclerView);
        // Nested scrolling is off so the grid does not run its own nested scroll and drags go to
        // any scrolling parent.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        categoryRecyclerView.setAdapter(new CategoryHomeAdapter(getContext(), (ArrayList<Product>) db.productDAO().getCategory()));

        productRecyclerView = view.findViewById(R.id.productRecyclerView);
        productRecyclerView.setNestedScrollingEnabled(false);
        // A span of 1 lists the special products one per row.
        productRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Only products whose specialProduct is the text "1" are shown.
        productRecyclerView.setAdapter(new HomeProductAdapter(getContext(), (ArrayList<Product>) db.productDAO().getSpecialProduct("1")));

        return view;
    }
}
