/*
 * Lists products as rows of image, name, unit and price. SearchActivity hands it the starting list
 * and later swaps in filtered lists through setFilter, which replaces the list and redraws every
 * row. Images load through Picasso, and no_image is shown instead when the URL is null, empty or
 * fails to load.
 */
package com.lansalio.nutritonaladdin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored products whose names match SearchActivity's query.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Product> products;

    public SearchAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Product product = products.get(position);
        holder.name.setText(product.getName());
        holder.unit.setText(product.getUnit());
        holder.price.setText("Rs." + product.getPrice());
        // matches("") is a whole-string regex match, so it is true only for the empty string; a
        // URL of only spaces still goes to Picasso.
        if (product.getImage() != null && !product.getImage().matches("")) {
            // Spaces become %20, so "red apple.jpg" loads as "red%20apple.jpg"; resize(100, 100)
            // decodes to a 100x100 bitmap, and error() puts no_image in place if the load fails.
            Picasso.get().load(product.getImage().replace(" ", "%20")).resize(100, 100).error(R.drawable.no_image)
                    .into(holder.image);
        } else {
            // A recycled holder may still have a load running for an earlier product; cancelling
            // it keeps that image from replacing the placeholder set next.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.no_image);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * The argument must actually be an ArrayList, as SearchActivity's filter returns.
     */
    public void setFilter(List<Product> filtered) {
        // The adapter takes the new list object itself, and notifyDataSetChanged rebinds all rows
        // since no per-item change is tracked.
        products = (ArrayList<Product>) filtered;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, unit, price;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            unit = view.findViewById(R.id.unit);
            price = view.findViewById(R.id.price);
        }
    }
}
