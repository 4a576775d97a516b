/*
 * Shows products in product_layout rows with name, unit, price, an optional struck-through old
 * price and a Picasso-loaded image. The add-to-cart icon checks AppDatabase for an Order with the
 * same product id. If there is none, it inserts one with quantity "1", then raises the count
 * stored in the "user" preferences and shown in the activity's cartCounter. Tapping a row opens
 * ProductDisplayFragment in the activity's container with nav_index set to 11. Both paths cast the
 * context to MainActivity.
 */
package com.lansalio.nutritonaladdin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.MainActivity;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.fragment.ProductDisplayFragment;
import com.lansalio.nutritonaladdin.model.Order;
import com.lansalio.nutritonaladdin.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Product> products;
    /**
     * Holds only the most recently inflated row; each ViewHolder keeps its own child views.
     */
    View view;
    /**
     * Set on every bind and read later inside the click listener; each bind opens the same private
     * "user" file.
     */
    SharedPreferences user;

    public ProductAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        // Stores the caller's list itself, so edits to it appear after the adapter is notified.
        this.products = products;
    }

    @NonNull
    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(context).inflate(R.layout.product_layout, viewGroup, false);
        return new ProductAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProductAdapter.ViewHolder viewHolder, int i) {
        final Product product = products.get(i);

        // The font file is loaded from assets on each bind.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "CaviarDreams.ttf");
        viewHolder.name.setTypeface(typeface);

        user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        viewHolder.name.setText(product.getName());
        viewHolder.unit.setText(product.getUnit());

        // For example, a price of "80" is shown as "Rs.80".
        viewHolder.price.setText("Rs." + product.getPrice());

        // An old price equal to "0" or empty hides the label while keeping its space (INVISIBLE).
        // matches compares the whole string, so "0.0" shows as a discount. For example, an old
        // price "95" shows "RS.95" with a line through it.
        if (product.getOldPrice().matches("0") || product.getOldPrice().matches("")) {
            viewHolder.discount.setVisibility(View.INVISIBLE);
            // The strike flag is ORed in on both branches, so a recycled label always keeps it.
            viewHolder.discount.setPaintFlags(viewHolder.discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.discount.setText("RS." + product.getOldPrice());
            viewHolder.discount.setVisibility(View.VISIBLE);
            viewHolder.discount.setPaintFlags(viewHolder.discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // A null or empty image skips loading and shows no_image, not a recycled view's picture.
        if (product.getImage() != null && !product.getImage().matches("")) {
            Picasso.get().load(product.getImage().replace(" ", "%20")).resize(100, 100).error(R.drawable.no_image)
                    .into(viewHolder.image);
        } else {
            Picasso.get().cancelRequest(viewHolder.image);
            viewHolder.image.setImageResource(R.drawable.no_image);
        }

        viewHolder.placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int exist = 0;
                // The product is read back from the database by id, and its stored fields, not the
                // bound ones, fill the new order.
                Product storedProduct = AppDatabase.getAppDatabase(context).productDAO().getProduct(product.getProductId());
                ArrayList<Order> orders = (ArrayList<Order>) AppDatabase.getAppDatabase(context).orderDAO().getAllOrder();

                // Any Order row with the same product id, one or many, makes the tap report
                // "Already in Cart".
                for (int i = 0; i < orders.size(); i++) {
                    if (orders.get(i).getProductId().equals(storedProduct.getProductId())) {
                        exist++;
                    }
                }

                if (exist > 0) { //not 0
                    Snackbar.make(((MainActivity) context).findViewById(R.id.container), "Already in Cart", Snackbar.LENGTH_SHORT).show();
                } else {
                    // Quantity always starts at "1"; a repeat tap never raises it, since the
                    // duplicate check stops it first.
                    Order order = new Order(storedProduct.getName(), storedProduct.getProductId(), "1", storedProduct.getPrice(), storedProduct.getImage(), storedProduct.getUnit());
                    AppDatabase.getAppDatabase(context).orderDAO().insertData(order);
                    Snackbar.make(((MainActivity) context).findViewById(R.id.container), "Added to Cart", Snackbar.LENGTH_SHORT).show();
                    // A missing "count" key reads as "0", so the first add stores "1". The view
                    // and the stored value are updated together.
                    int cartCount = Integer.parseInt(user.getString("count", "0"));
                    cartCount++;
                    TextView cartCounter = ((MainActivity) context).findViewById(R.id.cartCounter);
                    cartCounter.setText(String.valueOf(cartCount));
                    user.edit().putString("count", String.valueOf(cartCount)).apply();
                }
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old price is left out; only these five fields go to the display fragment.
                Bundle bundle = new Bundle();
                bundle.putString("name", product.getName());
                bundle.putString("price", product.getPrice());
                bundle.putString("productId", product.getProductId());
                bundle.putString("image", product.getImage());
                bundle.putString("unit", product.getUnit());


                ProductDisplayFragment productDisplayFragment = new ProductDisplayFragment();
                productDisplayFragment.setArguments(bundle);
                updateFragment(productDisplayFragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image, placeOrder;
        TextView name, price, unit, discount;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            placeOrder = view.findViewById(R.id.addToCart);
            unit = view.findViewById(R.id.unit);
            discount = view.findViewById(R.id.discount);
        }
    }

    public void updateFragment(Fragment frag) {

        // The static nav_index stays at 11 after the swap; HomeProductAdapter writes 12 before
        // opening the same fragment.
        MainActivity.nav_index = 11;
        FragmentTransaction ft = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, frag);
        // Commits even after the activity has saved its state, accepting that the swap may be
        // dropped on restore.
        ft.commitAllowingStateLoss();
    }
}
