/*
 * Shows the products of the stored category that belong to one subcategory, read synchronously
 * from the local database into a single-column grid. The subcategory comes from subCategory, so a
 * subclass can reuse this screen for another one by overriding it.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.adapter.ProductAdapter;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.model.Product;

import java.util.ArrayList;

public class RegularFragment extends Fragment {

    private ArrayList<Product> list = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    SharedPreferences user;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regular, container, false);

        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        // Uses an empty category if none is stored. The query result becomes the list the adapter
        // shows.
        list = (ArrayList<Product>) AppDatabase.getAppDatabase(getContext()).productDAO().getProductBySubCategory(user.getString("category", ""), subCategory());

        recyclerView = view.findViewById(R.id.productRecyclerView);
        recyclerView.setHasFixedSize(true);
        // One column, so the grid lays products out as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mAdapter = new ProductAdapter(getContext(), list);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    protected String subCategory() {
        // Same text as the "Regular" tab that ProductFragment adds when this subcategory has
        // products.
        return "Regular";
    }
}
