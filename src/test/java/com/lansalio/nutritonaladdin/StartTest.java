/*
 * Checks what MainActivity does on launch against the shop data read from stubs/shop_data.json.
 * The tests cover several cases: the stored catalogue must equal the products whose status is "1",
 * and the banner images must be saved as a JSON array. The home screen must show with an empty
 * cart counter, and a relaunch must replace the catalogue. Destroying the activity while the fetch
 * is held must close its progress dialog, and an offline start must fetch nothing. Launch,
 * database and preference access come from ShopHost.
 */
package com.lansalio.nutritonaladdin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lansalio.nutritonaladdin.fragment.HomeFragment;
import com.lansalio.nutritonaladdin.model.Product;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends ShopHost {
    /**
     * Ids come in the order getAllData returns them, so the list comparisons below also check
     * order.
     */
    private List<String> storedIds() {
        List<String> stored = new ArrayList<>();
        for (Product product : db().productDAO().getAllData()) {
            stored.add(product.getProductId());
        }
        return stored;
    }

    @Test
    public void startStoresTheActiveCatalogueAndTheBanners() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop_data.json")), "UTF-8"));
        JSONArray products = data.getJSONArray("products");
        List<String> active = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            // Only status "1" counts as active; any other status must be absent from the database.
            if (products.getJSONObject(i).getString("status").equals("1")) {
                active.add(products.getJSONObject(i).getString("productId"));
            }
        }
        JSONArray banners = new JSONArray();
        for (int i = 0; i < data.getJSONArray("banners").length(); i++) {
            banners.put(data.getJSONArray("banners").getJSONObject(i).getString("image"));
        }

        start();

        assertEquals(active, storedIds());
        // Both sides are re-serialised through JSONArray so only content is compared; if "banner"
        // is unset, parsing "" throws and the test fails.
        assertEquals(banners.toString(), new JSONArray(user().getString("banner", "")).toString());
        assertTrue(screen() instanceof HomeFragment);
        assertEquals("", text(activity, R.id.cartCounter));

        // the next start replaces the catalogue: a product the shop no longer sends is gone
        db().productDAO().insertData(new Product("Old", "OLD", "Fruits", "Regular", "1 kg", "1", "0", "0", "", "0", ""));
        // A fresh activity runs the fetch again, and the stale "OLD" row must disappear while the
        // active list stays identical.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> db().productDAO().getProduct("OLD") == null);
        assertEquals(active, storedIds());
    }

    @Test
    public void closingBeforeTheCatalogueArrivesClosesItsProgressDialog() {
        // Holding the network keeps the catalogue from arriving, so the progress dialog is still
        // showing when the activity is destroyed.
        network.held = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog preparing = ShadowDialog.getLatestDialog();
        assertTrue(preparing.isShowing());
        controller.pause().stop().destroy();
        assertFalse(preparing.isShowing());

        // Once released, the fetch begun by the destroyed activity still stores products, which
        // the wait confirms.
        network.held = false;
        activity = controller.get();
        waitFor(() -> db().productDAO().getAllData().size() > 0);
    }

    @Test
    public void startShowsTheStoredCartCount() {
        // The cart count is kept as a string under "count" and shown as-is.
        user().edit().putString("count", "2").commit();
        start();
        assertEquals("2", text(activity, R.id.cartCounter));
    }

    @Test
    public void offlineStartSaysNoInternetAndFetchesNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitToShow("No Internet!");
        assertEquals(0, db().productDAO().getAllData().size());
    }
}
