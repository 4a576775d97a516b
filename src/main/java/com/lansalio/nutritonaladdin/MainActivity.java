/*
 * Hosts a navigation drawer and one fragment container, swapping screens through updateFragment
 * without a fragment back stack. The static nav_index records which screen is shown, and
 * onBackPressed uses it to pick the screen Back leads to. At start, when a network is up, it
 * downloads the product list into the local product table and the banner image list into the
 * "user" preferences. Each successful download replaces the screen with a fresh HomeFragment so
 * the new data is read. The static location and cartCount views let other classes change the
 * toolbar text through setText and setCartCount.
 */
package com.lansalio.nutritonaladdin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.fragment.AboutUsFragment;
import com.lansalio.nutritonaladdin.fragment.CartFragment;
import com.lansalio.nutritonaladdin.fragment.CategoryFragment;
import com.lansalio.nutritonaladdin.fragment.ContactUsFragment;
import com.lansalio.nutritonaladdin.fragment.CouponFragment;
import com.lansalio.nutritonaladdin.fragment.HomeFragment;
import com.lansalio.nutritonaladdin.fragment.OrderHistoryFragment;
import com.lansalio.nutritonaladdin.fragment.ProductFragment;
import com.lansalio.nutritonaladdin.fragment.TrackOrderFragment;
import com.lansalio.nutritonaladdin.fragment.UserFragment;
import com.lansalio.nutritonaladdin.model.BottomSheetLocation;
import com.lansalio.nutritonaladdin.model.Constants;
import com.lansalio.nutritonaladdin.model.Product;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Screen marker read by onBackPressed. 0 means home, where Back leaves the activity. Values 10
     * to 14 each have a fixed parent screen. Any other value, such as the 1 set for first-level
     * screens, sends Back to home.
     */
    public static int nav_index;
    /**
     * Static so the static setters can reach it without an instance; onCreate reassigns it, so it
     * points at the views of the most recently created activity.
     */
    static TextView location;
    static TextView cartCount;
    ImageView cart;
    RequestQueue requestQueue;
    SharedPreferences user;
    /**
     * Shown only while the product download is pending; the response handler, the error handler or
     * onDestroy dismisses it.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        location = findViewById(R.id.location);
        cart = findViewById(R.id.cart);

        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail here instead of at a later use; the empty
        // title leaves the toolbar to its own views.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Home appears at once; each download callback later swaps in a new HomeFragment once its
        // data is stored.
        updateFragment(new HomeFragment());


        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomSheetDialogFragment bottomSheetDialogFragment = new BottomSheetLocation();
                // Opens BottomSheetLocation as a bottom sheet over whatever screen is showing.
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

            }
        });

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFragment(new CartFragment());
                // The cart counts as a first-level screen, so Back from it returns home.
                nav_index = 1;
            }
        });

        // Offline, the product table keeps its earlier contents and only a Snackbar is shown.
        if (isOnline()) {
            getAllProduct();
        } else {
            Snackbar.make(findViewById(R.id.container), "No Internet!", Snackbar.LENGTH_SHORT).show();
        }

        // Banners are fetched by a separate request; offline, there is no second message.
        if (isOnline()) {
            getAllBanner();

        }
        user = getSharedPreferences("user", MODE_PRIVATE);
        cartCount = findViewById(R.id.cartCounter);
        // A missing or zero "count" shows an empty badge instead of "0"; a "count" of "3" shows
        // "3".
        if (user.getString("count", "0").equals("0")) {
            cartCount.setText("");
        } else {
            cartCount.setText(user.getString("count", ""));
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here avoids leaking the dialog's window if the activity ends while the
        // download is still pending.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise moves between screens.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Each nested marker maps to a parent screen and the marker that screen then carries.
            // For example, 14 opens OrderHistoryFragment with 13. The next Back opens UserFragment
            // with 1, the one after opens home with 0, and a fourth Back leaves the activity.
            if (nav_index == 10) {
                nav_index = 1;
                updateFragment(new CategoryFragment());
            } else if (nav_index == 11) {
                nav_index = 1;
                updateFragment(new ProductFragment());
            } else if (nav_index == 12) {
                nav_index = 0;
                updateFragment(new HomeFragment());
            } else if (nav_index == 13) {
                nav_index = 1;
                updateFragment(new UserFragment());
            } else if (nav_index == 14) {
                nav_index = 13;
                updateFragment(new OrderHistoryFragment());
            } else if (nav_index == 0) {
                // Only home reaches the default Back behaviour, which finishes the activity
                // because updateFragment adds nothing to a back stack.
                super.onBackPressed();
            } else {
                nav_index = 0;
                updateFragment(new HomeFragment());
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Home sets marker 0 and every other item sets 1, so Back from any drawer screen returns
        // home.
        if (id == R.id.nav_home) {
            updateFragment(new HomeFragment());
            nav_index = 0;
        } else if (id == R.id.nav_contact_us) {
            nav_index = 1;
            updateFragment(new ContactUsFragment());
        } else if (id == R.id.nav_category) {
            nav_index = 1;
            updateFragment(new CategoryFragment());
        } else if (id == R.id.nav_track_order) {
            nav_index = 1;
            updateFragment(new TrackOrderFragment());
        } else if (id == R.id.nav_user) {
            nav_index = 1;
            updateFragment(new UserFragment());
        } else if (id == R.id.nav_about_us) {
            nav_index = 1;
            updateFragment(new AboutUsFragment());
        } else if (id == R.id.nav_rate_us) {
            // Rate us keeps the current fragment and opens this app's store listing in whatever
            // app handles the link.
            nav_index = 1;
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (id == R.id.nav_coupon) {
            nav_index = 1;
            updateFragment(new CouponFragment());
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as selected in the drawer.
        return true;
    }

    /**
     * Replaces the container's fragment with nothing added to the back stack, so Back depends
     * entirely on nav_index. commitAllowingStateLoss lets a network callback switch screens even
     * after the activity has saved its state. In that case the change may be lost if the state is
     * restored.
     */
    public void updateFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Works only after onCreate has assigned location; before that the field is null.
     */
    public static void setText(String s) {
        location.setText(s);
    }

    /**
     * Needs cartCount, which onCreate assigns near its end.
     */
    public static void setCartCount(String s) {
        cartCount.setText(s);
    }

    /**
     * Posts with no parameters and expects a JSON array of product objects. On success it empties
     * the product table and refills it with the rows whose status is "1".
     */
    private void getAllProduct() {
        pd = new ProgressDialog(this);
        pd.setTitle("Please wait");
        pd.setMessage("preparing...");
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/android/getAllProduct.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog closes before parsing, so a parse failure leaves no dialog on
                        // screen.
                        pd.dismiss();
                        try {
                            Log.e(Constants.TAG, response);
                            AppDatabase db = AppDatabase.getAppDatabase(getApplicationContext());
                            // The table is cleared before parsing. If the response is not a JSON
                            // array, the exception is caught below and the table stays empty.
                            db.productDAO().deleteData();

                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Every listed key must be present. A missing key throws, which
                                // ends the loop and skips the home refresh; rows already inserted
                                // stay.
                                String name = jsonObject.getString("name");
                                String productId = jsonObject.getString("productId");
                                String category = jsonObject.getString("category");
                                String subCategory = jsonObject.getString("sub_category");
                                String unit = jsonObject.getString("unit");
                                String price = jsonObject.getString("price");
                                String old_price = jsonObject.getString("old_price");
                                String gst = jsonObject.getString("gst");
                                String image = jsonObject.getString("image");
                                String status = jsonObject.getString("status");
                                String special_product = jsonObject.getString("specialProduct");
                                String category_image = jsonObject.getString("categoryImage");
                                // matches treats "1" as a pattern that fits only the exact string
                                // "1", so status "0" or "10" is skipped.
                                if (status.matches("1")) {
                                    Product product = new Product(name, productId, category, subCategory, unit, price, old_price, gst, image, special_product, category_image);
                                    db.productDAO().insertData(product);
                                }
                            }
                            // Rebuilding home makes it read the freshly stored products.
                            updateFragment(new HomeFragment());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });

        // Each call creates its own queue bound to the application context.
        requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getApplicationContext()));
        requestQueue.add(stringRequest);
    }

    /**
     * True only for an active network that is connected or connecting; no active network gives
     * false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) Objects.requireNonNull(getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Collects the "image" field of each array element, stores the list under "banner" as a JSON
     * string array, then reloads home. For example, [{"image":"a.jpg"},{"image":"b.jpg"}] is
     * stored as ["a.jpg","b.jpg"].
     */
    private void getAllBanner() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/android/getBanner.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e("Banner", response);
                            Gson gson = new Gson();
                            ArrayList<String> banner = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String image = jsonObject.getString("image");
                                banner.add(image);
                            }
                            // apply updates the in-memory preferences at once and writes to disk
                            // later, so the HomeFragment created next already sees the new list.
                            user.edit().putString("banner", gson.toJson(banner)).apply();
                            updateFragment(new HomeFragment());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previously stored banner list is kept and only a Snackbar
                // appears.
                Snackbar.make(findViewById(R.id.container), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });

        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
