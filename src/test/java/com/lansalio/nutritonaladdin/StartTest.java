package com.lansalio.nutritonaladdin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansalio.nutritonaladdin.fragment.HomeFragment;
import com.lansalio.nutritonaladdin.model.Product;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends ShopHost {
    @Test
    public void startStoresTheActiveCatalogueAndTheBanners() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop_data.json")), "UTF-8"));
        JSONArray products = data.getJSONArray("products");
        List<String> active = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("status").equals("1")) {
                active.add(products.getJSONObject(i).getString("productId"));
            }
        }

        start();

        List<String> stored = new ArrayList<>();
        for (Product product : db().productDAO().getAllData()) {
            stored.add(product.getProductId());
        }
        assertEquals(active, stored);
        assertTrue(screen() instanceof HomeFragment);
        assertTrue(shows("Potato"));
    }
}
