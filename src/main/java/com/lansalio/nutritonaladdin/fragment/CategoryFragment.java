/*
 * Shows every category as a three-column grid, one representative product per category taken from
 * getCategory, read once when the view is built.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.adapter.CategoryHomeAdapter;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.model.Product;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        recyclerView = view.findViewById(R.id.categoryRecyclerView);
        // A span of 3 puts three categories per row, so 7 categories fill two full rows and one
        // cell of a third.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The cast needs the DAO to return an ArrayList; CategoryHomeAdapter takes the list
        // directly.
        recyclerView.setAdapter(new CategoryHomeAdapter(getContext(),
                (ArrayList<Product>) AppDatabase.getAppDatabase(getContext()).productDAO().getCategory()));

        return view;
    }
}
