/*
 * Checks the catalogue screens and the cart against the catalogue the local server serves. It
 * covers home's banners, categories and specials, search, one tab per sub-category, product detail
 * quantities, and cart totals. It also walks the drawer and the back routes keyed on
 * MainActivity.nav_index. Each test calls start(), which waits until products are in the database,
 * so lists read from it are filled. Expected names, prices and counts follow that catalogue:
 * Potato 30, Banana 50 and Frozen Peas 90.
 */
package com.lansalio.nutritonaladdin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.ViewFlipper;

import com.lansalio.nutritonaladdin.adapter.SearchActivity;
import com.lansalio.nutritonaladdin.fragment.AboutUsFragment;
import com.lansalio.nutritonaladdin.fragment.CartFragment;
import com.lansalio.nutritonaladdin.fragment.CategoryFragment;
import com.lansalio.nutritonaladdin.fragment.ContactUsFragment;
import com.lansalio.nutritonaladdin.fragment.CouponFragment;
import com.lansalio.nutritonaladdin.fragment.ExoticFragment;
import com.lansalio.nutritonaladdin.fragment.FrozenFragment;
import com.lansalio.nutritonaladdin.fragment.HomeFragment;
import com.lansalio.nutritonaladdin.fragment.OrderHistoryFragment;
import com.lansalio.nutritonaladdin.fragment.ProductDisplayFragment;
import com.lansalio.nutritonaladdin.fragment.ProductFragment;
import com.lansalio.nutritonaladdin.fragment.RegularFragment;
import com.lansalio.nutritonaladdin.fragment.TrackOrderFragment;
import com.lansalio.nutritonaladdin.fragment.UserFragment;
import com.lansalio.nutritonaladdin.model.Order;
import com.lansalio.nutritonaladdin.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopTest extends ShopHost {
    @Test
    public void homeShowsBannersCategoriesAndSpecialProducts() {
        start();
        assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.banner)).getChildCount());
        assertEquals(Arrays.asList("Fruits", "Vegetables"), names(activity.findViewById(R.id.categoryRecyclerView)));
        // Tomato is special too, but its status is "0"
        assertEquals(Arrays.asList("Potato", "Frozen Peas", "Banana"), names(activity.findViewById(R.id.productRecyclerView)));

        click(activity.findViewById(R.id.search));
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchListsTheStoredProductsWhoseNamesMatch() {
        start();
        // Built on its own after start() has stored the catalogue, which is what it searches.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView query = search.findViewById(R.id.search);
        // The lowercase query matches the capitalised names, so the comparison ignores case.
        query.setQuery("b", false);
        assertEquals(Arrays.asList("Broccoli", "Banana"), names(search.findViewById(R.id.searchRecyclerView)));
        query.setQuery("Kiwi", false);
        assertEquals(Arrays.asList("Kiwi"), names(search.findViewById(R.id.searchRecyclerView)));
    }

    @Test
    public void addToCartFromHomeAddsAProductOnce() {
        start();
        click(row("Potato").findViewById(R.id.addToCart));
        waitToShow("Added to Cart");
        // The second tap on the same row must not add again, so the line keeps quantity "1" and
        // the badge stays "1".
        click(row("Potato").findViewById(R.id.addToCart));
        waitToShow("Already in Cart");

        List<Order> cart = db().orderDAO().getAllOrder();
        assertEquals(1, cart.size());
        assertEquals("1", cart.get(0).getQuantity());
        assertEquals("1", text(activity, R.id.cartCounter));
    }

    /**
     * Selects a tab, idles, and reads the child fragment of that class whose view is attached. A
     * page of the same class that is not in the window is skipped.
     */
    private List<String> tab(int position, Class<? extends Fragment> kind) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
        for (Fragment fragment : screen().getChildFragmentManager().getFragments()) {
            if (fragment.getClass() == kind && fragment.getView().isAttachedToWindow()) {
                return names(fragment.getView());
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private List<String> tabTitles() {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = String.valueOf(tabs.getTabAt(i).getText());
        }
        return Arrays.asList(titles);
    }

    @Test
    public void aCategoryListsItsProductsInATabForEachSubCategory() {
        start();
        click(row("Vegetables"));
        assertTrue(screen() instanceof ProductFragment);
        // Vegetables has three sub-categories and Fruits two, so Exotic is tab 2 here and tab 1
        // under Fruits.
        assertEquals(Arrays.asList("Frozen", "Regular", "Exotic"), tabTitles());
        assertEquals(Arrays.asList("Frozen Peas"), tab(0, FrozenFragment.class));
        assertEquals(Arrays.asList("Potato", "Onion"), tab(1, RegularFragment.class));
        assertEquals(Arrays.asList("Broccoli"), tab(2, ExoticFragment.class));

        open(R.id.nav_category);
        click(row("Fruits"));
        assertEquals(Arrays.asList("Regular", "Exotic"), tabTitles());
        assertEquals(Arrays.asList("Kiwi"), tab(1, ExoticFragment.class));

        // the tabs' pages go with their product list
        open(R.id.nav_home);
        // Only one fragment remains in the activity's manager, so the tab pages were removed along
        // with the product screen.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    /** Binds the product at this position into the first row, once that row shows its picture. */
    private static Object pictureOfARowReusedFor(RecyclerView list, int position) {
        ImageView image = list.getChildAt(0).findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), position);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aProductWithNoImageShowsNoImageInAReusedRow() {
        start();
        // Inserted after start(), so Mango comes after the server's products: position 3 after
        // home's three specials, and 1 under Fruits.
        db().productDAO().insertData(new Product("Mango", "P8", "Fruits", "Regular", "1 kg", "60", "0", "0", "", "1", ""));
        open(R.id.nav_home);
        assertEquals(R.drawable.no_image, pictureOfARowReusedFor(activity.findViewById(R.id.productRecyclerView), 3));
        open(R.id.nav_category);
        click(row("Fruits"));
        assertEquals(R.drawable.no_image, pictureOfARowReusedFor(screen().getView().findViewById(R.id.productRecyclerView), 1));
    }

    @Test
    public void productDetailAddsTheChosenQuantity() {
        start();
        click(row("Vegetables"));
        click(row("Frozen Peas"));
        // A detail opened from a category sets nav_index to 11, and back returns to
        // ProductFragment with index 1.
        assertEquals(11, MainActivity.nav_index);
        View detail = screen().getView();
        assertEquals("1", text(detail, R.id.quantity));
        click(detail.findViewById(R.id.plus));
        click(detail.findViewById(R.id.plus));
        // Two pluses give quantity 3, and 3 × 90 = 270.0.
        assertEquals("Rs. 270.0", text(detail, R.id.price));
        click(detail.findViewById(R.id.minus));
        assertEquals("2", text(detail, R.id.quantity));
        click(detail.findViewById(R.id.minus));
        // Minus stops at 1: from 2, two taps leave "1".
        click(detail.findViewById(R.id.minus));
        assertEquals("1", text(detail, R.id.quantity));
        // Back to 2, which is the quantity the cart then stores for P4.
        click(detail.findViewById(R.id.plus));

        click(detail.findViewById(R.id.addToCart));
        waitToShow("Added to Cart");
        click(detail.findViewById(R.id.addToCart));
        waitToShow("Already in Cart");
        assertEquals(1, db().orderDAO().getAllOrder().size());
        assertEquals("2", db().orderDAO().selectQuantity("P4"));
        assertEquals("1", text(activity, R.id.cartCounter));

        click(detail.findViewById(R.id.back));
        assertTrue(screen() instanceof ProductFragment);
        assertEquals(1, MainActivity.nav_index);
    }

    @Test
    public void productDetailFromHomeGoesBackHome() {
        start();
        click(row("Banana"));
        assertTrue(screen() instanceof ProductDisplayFragment);
        // A detail opened from home sets 12, and back returns home with 0.
        assertEquals(12, MainActivity.nav_index);
        click(screen().getView().findViewById(R.id.back));
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(0, MainActivity.nav_index);
    }

    @Test
    public void cartKeepsLinesTotalAndBadgeInStep() {
        start();
        click(row("Potato").findViewById(R.id.addToCart));
        click(row("Banana").findViewById(R.id.addToCart));
        click(activity.findViewById(R.id.cart));
        assertTrue(screen() instanceof CartFragment);
        // 30 + 50 = 80.0.
        assertEquals("80.0", text(activity, R.id.total));

        click(row("Potato").findViewById(R.id.cart_plus_img));
        assertEquals("2", db().orderDAO().selectQuantity("P1"));
        assertEquals("2", text(row("Potato"), R.id.quantity));
        // The line price is unit price times quantity: 30 × 2 = 60.0, so the total is 60 + 50 =
        // 110.0.
        assertEquals("60.0", text(row("Potato"), R.id.price));
        assertEquals("110.0", text(activity, R.id.total));
        // a row bound again shows the same
        RecyclerView lines = activity.findViewById(R.id.cartRecyclerView);
        lines.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals("2", text(row("Potato"), R.id.quantity));
        assertEquals("60.0", text(row("Potato"), R.id.price));

        List<Integer> changedFrom = new ArrayList<>();
        // Records the start of each range-change notification.
        lines.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changedFrom.add(positionStart);
            }
        });
        click(row("Banana").findViewById(R.id.cart_minus_img));
        // the lines after the removed one are the ones that change
        assertEquals(Arrays.asList(1), changedFrom);
        // 60.0 is Potato at quantity 2. The badge counts lines, not units, so it reads "1".
        assertEquals(1, db().orderDAO().getAllOrder().size());
        assertEquals("60.0", text(activity, R.id.total));
        assertEquals("1", text(activity, R.id.cartCounter));

        click(row("Potato").findViewById(R.id.cart_minus_img));
        assertEquals("1", db().orderDAO().selectQuantity("P1"));
        assertEquals("30.0", text(activity, R.id.total));
        // Minus at quantity 1 removes the line, which empties the cart, swaps in the empty layout
        // and blanks the badge.
        click(row("Potato").findViewById(R.id.cart_minus_img));
        assertEquals(0, db().orderDAO().getAllOrder().size());
        assertTrue(activity.findViewById(R.id.emptyLayout).isShown());
        assertFalse(activity.findViewById(R.id.fillLayout).isShown());
        assertEquals("", text(activity, R.id.cartCounter));
    }

    @Test
    public void drawerOpensEachScreenAndBackWalksTheRoutes() {
        start();
        // entries and screens are paired by index. Rate-us is kept out because it starts a view
        // intent instead of replacing the fragment.
        int[] entries = {R.id.nav_category, R.id.nav_track_order, R.id.nav_user, R.id.nav_coupon,
                R.id.nav_contact_us, R.id.nav_about_us, R.id.nav_home};
        Class<?>[] screens = {CategoryFragment.class, TrackOrderFragment.class, UserFragment.class, CouponFragment.class,
                ContactUsFragment.class, AboutUsFragment.class, HomeFragment.class};
        for (int i = 0; i < entries.length; i++) {
            open(entries[i]);
            assertEquals(screens[i], screen().getClass());
        }
        open(R.id.nav_rate_us);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lansalio.nutritonaladdin", store.getDataString());

        // from, back and then are parallel. Each step sets nav_index directly and presses back;
        // for example, 14 leads to OrderHistoryFragment with index 13. The screen showing
        // beforehand plays no part.
        int[] from = {14, 13, 12, 11, 10, 1};
        Class<?>[] back = {OrderHistoryFragment.class, UserFragment.class, HomeFragment.class, ProductFragment.class,
                CategoryFragment.class, HomeFragment.class};
        int[] then = {13, 1, 0, 1, 1, 0};
        for (int i = 0; i < from.length; i++) {
            MainActivity.nav_index = from[i];
            activity.onBackPressed();
            idle();
            assertEquals(back[i], screen().getClass());
            assertEquals(then[i], MainActivity.nav_index);
        }
        // The last step left index 0, where back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
