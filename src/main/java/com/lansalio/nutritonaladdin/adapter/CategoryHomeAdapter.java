/*
 * Shows one tile per Product with its category name and category image. Tapping a tile stores that
 * category name under "category" in the "user" preferences and then puts a ProductFragment in the
 * activity's container. The context must be a MainActivity, because it supplies the fragment
 * manager.
 */
package com.lansalio.nutritonaladdin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.MainActivity;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.fragment.ProductFragment;
import com.lansalio.nutritonaladdin.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryHomeAdapter extends RecyclerView.Adapter<CategoryHomeAdapter.ViewHolder> {
    SharedPreferences user;
    private Context context;
    private ArrayList<Product> products;

    public CategoryHomeAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_home_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Read on each bind; the one field is shared by all holders and always names the same
        // preferences file.
        user = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        final Product p = products.get(position);
        holder.name.setText(p.getCategory());
        // A null or empty category image shows the placeholder. Cancelling first stops a recycled
        // holder's earlier load from overwriting it.
        if (p.getCategoryImage() != null && !p.getCategoryImage().matches("")) {
            String imageURL = p.getCategoryImage().replace(" ", "%20");
            Picasso.get().load(imageURL).resize(200, 200).error(R.drawable.no_image).into(holder.imageView);
        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.no_image);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is saved before the screen changes. apply updates memory at once,
                // so it can be read immediately after.
                user.edit().putString("category", p.getCategory()).apply();
                updateFragment(new ProductFragment());
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Sets marker 1 so Back from the product screen returns home, then replaces the container
     * without using the back stack.
     */
    public void updateFragment(Fragment fragment) {
        MainActivity.nav_index = 1;
        FragmentManager fm = ((MainActivity)context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commitAllowingStateLoss();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
