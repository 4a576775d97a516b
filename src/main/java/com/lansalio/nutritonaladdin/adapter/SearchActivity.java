/*
 * Loads every product from AppDatabase once in onCreate and filters that list by name as the user
 * types, passing each result to SearchAdapter. The adapter starts with specialList, which nothing
 * here fills, so rows appear only after the first query change. The back icon and system back both
 * close the screen, then hide the soft keyboard if a view has focus.
 */
package com.lansalio.nutritonaladdin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;

import com.android.volley.RequestQueue;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.model.Product;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    SearchView editsearch;
    private ArrayList<Product> list = new ArrayList<>();
    SearchAdapter mAdapter;
    RequestQueue requestQueue;
    ArrayList<Product> filteredList = new ArrayList<>();
    ArrayList<Product> specialList = new ArrayList<>();
    ImageView back;
    RecyclerView recyclerView;
    ImageView imageView2, imageView3;
    String[] imageString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Two separate reads: list stays the full source for every filter, while filteredList is
        // replaced by each query's result.
        filteredList = (ArrayList<Product>) AppDatabase.getAppDatabase(this).productDAO().getAllData();

        list = (ArrayList<Product>) AppDatabase.getAppDatabase(this).productDAO().getAllData();


        editsearch = findViewById(R.id.search);
        editsearch.setOnQueryTextListener(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.searchRecyclerView);
        recyclerView.setHasFixedSize(true);

        // A one-column grid, so results show as a single vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));


        mAdapter = new SearchAdapter(this, specialList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change filters the full list, not the last result, so deleting characters widens
        // the matches again.
        List<Product> filterModelList = filter(list, newText);
        mAdapter.setFilter(filterModelList);
        this.filteredList = (ArrayList<Product>) filterModelList;
        return true;
    }

    /**
     * The match is a case-insensitive substring test on the name. For example, query "App" becomes
     * "app" and keeps "Green Apple". An empty query keeps every product, since every name contains
     * "".
     */
    private List<Product> filter(List<Product> models, String query) {
        final List<Product> filteredModelList = new ArrayList<>();

        if (TextUtils.isEmpty(query)) {
            filteredList.clear();
            filteredModelList.clear();
        }

        query = query.toLowerCase();

        for (final Product model : models) {
            String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            } else {
                filteredModelList.addAll(specialList);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after super has already started closing the screen.
        super.onBackPressed();
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }


}
