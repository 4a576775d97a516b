/*
 * Shows one product passed in through the fragment arguments and lets the user pick a quantity and
 * add it to the cart in the local database. The plus and minus buttons keep the quantity text and
 * the shown total in step, recomputing the total from the price string in the arguments. Adding
 * checks the stored cart for the same product id and inserts a new order row only if none exists.
 * It then raises the cart count, kept both in preferences and on MainActivity. The back button
 * picks the screen to return to from MainActivity.nav_index.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.MainActivity;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.model.Order;
import com.lansalio.nutritonaladdin.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

public class ProductDisplayFragment extends Fragment {

    TextView name, unit, price, quantity, back;
    ImageView minus, plus, image;
    Button addToCart;
    /**
     * Written and read only by the minus handler.
     */
    int quantityNo;
    SharedPreferences user;
    Bundle bundle;
    /**
     * Unit price from the arguments, kept as text. Every total is recomputed from it and the
     * current quantity.
     */
    String priceText;
    String productId;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_display, container, false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        image = view.findViewById(R.id.image);
        name = view.findViewById(R.id.name);
        unit = view.findViewById(R.id.unit);
        price = view.findViewById(R.id.price);
        quantity = view.findViewById(R.id.quantity);
        addToCart = view.findViewById(R.id.addToCart);
        plus = view.findViewById(R.id.plus);
        minus = view.findViewById(R.id.minus);
        back = view.findViewById(R.id.back);

        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        // get the selected product details from bundle
        bundle = getArguments();
        // Spaces in the image path are replaced with %20 before loading. The image is resized to
        // 180 by 180, and a failed load shows no_image.
        Picasso.get().load(bundle.getString("image", "").replace(" ", "%20")).resize(180, 180).error(R.drawable.no_image).into(image);

        priceText = bundle.getString("price", "");
        productId = bundle.getString("productId", "");
        name.setText(bundle.getString("name", ""));
        // Starts out showing the unit price. The plus and minus handlers replace it with a total.
        price.setText("Rs. " + bundle.getString("price", ""));
        unit.setText(bundle.getString("unit", ""));


        // set style of font
        Typeface typeFaceBoldedFont = Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "CaviarDreams.ttf");
        name.setTypeface(typeFaceBoldedFont);

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quantity lives only in the text view and is parsed back from it on each tap,
                // so that text must always be an integer.
                quantity.setText(String.valueOf(Integer.parseInt(quantity.getText().toString().trim()) + 1));
                // The total is the float price times the quantity. For example, price "120" with
                // quantity 3 gives "Rs. 360.0".
                price.setText("Rs. " + Float.parseFloat(priceText) * Integer.parseInt(quantity.getText().toString().trim()));

            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityNo = Integer.parseInt(quantity.getText().toString().trim());
                // Keeps the quantity at 1 or more. At 1, a tap changes nothing.
                if (quantityNo > 1) {
                    quantity.setText(String.valueOf(Integer.parseInt(quantity.getText().toString().trim()) - 1));
                    price.setText("Rs. " + Float.parseFloat(priceText) * Integer.parseInt(quantity.getText().toString().trim()));
                }
            }
        });

        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the product by the id from the arguments. The cart row is built from
                // this record, not from the displayed texts, except for the quantity.
                Product product = AppDatabase.getAppDatabase(getContext()).productDAO().getProduct(productId);
                ArrayList<Order> orderList = (ArrayList<Order>) AppDatabase.getAppDatabase(getContext()).orderDAO().getAllOrder();

                int count = 0;
                // Counts cart rows with the same product id. Any match blocks a second row, and
                // the existing row's quantity is left as it was.
                for (int i = 0; i < orderList.size(); i++) {
                    if (orderList.get(i).getProductId().equals(product.getProductId())) {
                        count++;
                    }
                }

                if (count > 0) {
                    Snackbar.make(getActivity().findViewById(R.id.container), "Already in Cart", Snackbar.LENGTH_SHORT).show();
                } else {
                    // assign to the model
                    Order order = new Order(product.getName(), product.getProductId(), quantity.getText().toString().trim(), product.getPrice(), product.getImage(), product.getUnit());
                    // The row stores the database price, not the total on screen, together with
                    // the chosen quantity as text.
                    AppDatabase.getAppDatabase(getContext()).orderDAO().insertData(order);

                    Snackbar.make(getActivity().findViewById(R.id.container), "Added to Cart", Snackbar.LENGTH_SHORT).show();

                    // The count is stored as a string and a missing value counts as "0", so "2"
                    // becomes 3. It rises only on a new insert, so it tracks distinct products in
                    // the cart.
                    int cartCount = Integer.parseInt(user.getString("count", "0")) + 1;
                    // The badge and the stored value receive the same number, so they stay in
                    // agreement.
                    MainActivity.setCartCount(String.valueOf(cartCount));
                    user.edit().putString("count", String.valueOf(cartCount)).apply();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*
                 * from ProductDisplayFragment to ProductFragment
                 */
                if (MainActivity.nav_index == 11) {
                    // Resets nav_index to the parent screen's value before swapping, so it matches
                    // the fragment now shown.
                    MainActivity.nav_index = 1;
                    updateFragment(new ProductFragment());
                    return;
                }

                /*
                 * from ProductDisplayFragment to HomeFragment
                 */
                if (MainActivity.nav_index == 12) {
                    // Any nav_index other than 11 or 12 passes both checks, and the back tap does
                    // nothing.
                    MainActivity.nav_index = 0;
                    updateFragment(new HomeFragment());
                    return;
                }
            }
        });

        return view;
    }

    /*
     * Used to update the screen of fragment.
     */
    public void updateFragment(Fragment fragment) {
        // Replaces whatever fills the main container. commitAllowingStateLoss lets the swap happen
        // even after state is saved, but then the change may not be restored.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commitAllowingStateLoss();
    }
}
