/*
 * Shows products in product_layout rows with name, unit, price and a struck-through old price, and
 * loads each image through Picasso. Tapping the add-to-cart icon looks up the stored product by id
 * in AppDatabase. If no Order row already carries that id, it inserts a one-quantity Order and
 * raises the cart count kept in the "user" SharedPreferences and in the activity's cartCounter
 * view. Tapping a row opens ProductDisplayFragment in the activity's container. Both click paths
 * cast the context to MainActivity, so the adapter must be built with one.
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
import java.util.List;

public class HomeProductAdapter extends RecyclerView.Adapter<HomeProductAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Product> products;
    /**
     * Overwritten by every onCreateViewHolder call, so it only ever refers to the last row
     * inflated.
     */
    View inflatedView;
    /**
     * Reassigned on each bind and read later by the add-to-cart listener; every bind names the
     * same "user" file, so which bind set it does not matter.
     */
    SharedPreferences user;
    /**
     * Snapshot of the constructor's list; setFilter replaces products but leaves this copy as it
     * was.
     */
    private ArrayList<Product> mFilteredList;

    /**
     * Keeps the caller's list by reference, so changes made to it elsewhere show once the adapter
     * is notified.
     */
    public HomeProductAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
        mFilteredList = new ArrayList<>();
        mFilteredList.addAll(products);
    }

    @NonNull
    @Override
    public HomeProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.product_layout, viewGroup, false);
        return new HomeProductAdapter.ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull final HomeProductAdapter.ViewHolder viewHolder, int i) {
        // The position indexes products, the same list getItemCount sizes, so the two stay
        // consistent after setFilter.
        final Product product = products.get(i);

        // The font is read from assets again on every bind, not cached.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "CaviarDreams.ttf");
        viewHolder.name.setTypeface(typeface);

        user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        viewHolder.name.setText(product.getName());
        viewHolder.unit.setText(product.getUnit());
        // Price text is shown as given with a prefix, e.g. "120" becomes "Rs.120".
        viewHolder.price.setText("Rs." + product.getPrice());
        // An old price of "0" or empty means no discount, and INVISIBLE keeps the label's space so
        // rows keep one height. Because matches tests the whole string, "00" or " " counts as a
        // discount. For example, old price "150" shows "RS.150" struck through beside "Rs.120".
        if (product.getOldPrice().matches("0") || product.getOldPrice().matches("")) {
            viewHolder.discount.setVisibility(View.INVISIBLE);
            viewHolder.discount.setPaintFlags(viewHolder.discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.discount.setText("RS." + product.getOldPrice());
            viewHolder.discount.setVisibility(View.VISIBLE);
            viewHolder.discount.setPaintFlags(viewHolder.discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Spaces become %20 so Picasso gets a loadable URL; with no image, the view shows no_image
        // instead of what it showed before.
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
                // Both database calls return their results directly, so they run on the click's
                // thread before any Snackbar shows.
                Product storedProduct = AppDatabase.getAppDatabase(context).productDAO().getProduct(product.getProductId());
                ArrayList<Order> orders = (ArrayList<Order>) AppDatabase.getAppDatabase(context).orderDAO().getAllOrder();

                // Counts Order rows whose product id matches; one match or several give the same
                // "Already in Cart" result.
                for (int i = 0; i < orders.size(); i++) {
                    if (orders.get(i).getProductId().equals(storedProduct.getProductId())) {
                        exist++;
                    }
                }

                if (exist > 0) { //not 0
                    Snackbar.make(((MainActivity) context).findViewById(R.id.container), "Already in Cart", Snackbar.LENGTH_SHORT).show();
                } else {
                    // The new order starts at quantity "1" and copies its fields from the stored
                    // row, not from the bound product.
                    Order order = new Order(storedProduct.getName(), storedProduct.getProductId(), "1", storedProduct.getPrice(), storedProduct.getImage(), storedProduct.getUnit());
                    AppDatabase.getAppDatabase(context).orderDAO().insertData(order);
                    Snackbar.make(((MainActivity) context).findViewById(R.id.container), "Added to Cart", Snackbar.LENGTH_SHORT).show();
                    // The count is kept as a string. A missing key reads as "0", so the first add
                    // writes "1". It is only raised after an insert.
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
                // Only name, price, id, image and unit are passed; the old price is not.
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

        // The static nav_index is set before the swap and stays set after this adapter is gone;
        // ProductAdapter writes 11 for the same fragment.
        MainActivity.nav_index = 12;
        FragmentTransaction ft = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, frag);
        // Allows the commit after the activity has saved its state, at the cost of losing this
        // change if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * The cast throws ClassCastException unless the list is an ArrayList; notifyDataSetChanged
     * then redraws every row from the new list.
     */
    public void setFilter(List<Product> filtered) {
        products = (ArrayList<Product>) filtered;
        notifyDataSetChanged();
    }

}
