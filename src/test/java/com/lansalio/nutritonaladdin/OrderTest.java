/*
 * Drives the account and ordering flows against the local server: register and log in, order with
 * a coupon, see the order in history and tracking, reject coupons, require fields, and list
 * coupons. The private helpers build on one another: register, then orderSheet and placeOrder,
 * then orderInHistory. An order needs a user id in the preferences and a cart filled from home.
 * ShopHost's network selector checks that pages were fetched over https, and it also fakes an
 * unreachable server.
 */
package com.lansalio.nutritonaladdin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.fragment.CartFragment;
import com.lansalio.nutritonaladdin.fragment.HomeFragment;
import com.lansalio.nutritonaladdin.fragment.OrderConfirmFragment;
import com.lansalio.nutritonaladdin.fragment.OrderHistoryDisplayFragment;
import com.lansalio.nutritonaladdin.fragment.OrderHistoryFragment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends ShopHost {
    /**
     * The nanoTime suffix makes the email differ for each test instance and run, so each test
     * registers a new account.
     */
    private final String email = "asha" + System.nanoTime() + "@shop.example";

    /**
     * Fills the form on the user screen and polls until the preferences hold an id, because
     * registration finishes asynchronously. The mobile number typed here is the one the order
     * sheet later prefills.
     */
    private void register() {
        open(R.id.nav_user);
        View form = screen().getView();
        type(form, R.id.name, "Asha");
        type(form, R.id.mobile, "9876543210");
        type(form, R.id.email, email);
        type(form, R.id.password, "secret");
        click(form.findViewById(R.id.register));
        waitFor(() -> !user().getString("id", "").isEmpty());
    }

    /** Puts products in the cart from home and opens the order sheet from the cart. */
    private Dialog orderSheet(String... products) {
        // Each product is added through its home row, found by its shown name. The cart's
        // place-order button then opens the sheet, which is returned as the latest dialog.
        open(R.id.nav_home);
        for (String product : products) {
            click(row(product).findViewById(R.id.addToCart));
        }
        click(activity.findViewById(R.id.cart));
        click(activity.findViewById(R.id.placeOrder));
        return ShadowDialog.getLatestDialog();
    }

    /** Orders Potato and Banana with the FRESH20 coupon, and returns the order's id. */
    private String placeOrder() {
        Dialog sheet = orderSheet("Potato", "Banana");
        // Potato (30) plus Banana (50) gives 80.0. FRESH20 takes 20 off, which the wait below sees
        // as 60.0.
        assertEquals("80.0", text(sheet.getWindow().getDecorView(), R.id.totalAmount));
        assertEquals("9876543210", text(sheet.getWindow().getDecorView(), R.id.mobile));
        type(sheet.getWindow().getDecorView(), R.id.deliveryLocation, "12 Market Road");
        type(sheet.getWindow().getDecorView(), R.id.promo, "FRESH20");
        click(sheet.findViewById(R.id.apply));
        waitFor(() -> text(sheet.getWindow().getDecorView(), R.id.totalAmount).equals("60.0"));
        click(sheet.findViewById(R.id.confirm));
        // The order id is read from the confirm screen once it has replaced the cart.
        waitFor(() -> screen() instanceof OrderConfirmFragment);
        return text(activity, R.id.orderId);
    }

    @Test
    public void registerThenLogInAndRefuseAWrongPassword() {
        start();
        open(R.id.nav_user);
        click(activity.findViewById(R.id.register));
        // An empty form gets a "Required" error on the name before anything is sent.
        assertEquals("Required", ((EditText) activity.findViewById(R.id.name)).getError().toString());

        register();
        assertEquals("Asha", text(activity, R.id.userName));
        assertEquals(email, user().getString("email", ""));
        assertEquals("9876543210", user().getString("mobile", ""));

        // Clearing the preferences logs out locally while the account stays registered, so logging
        // in with the same email can be checked.
        user().edit().clear().commit();
        open(R.id.nav_user);
        type(activity.getWindow().getDecorView(), R.id.email, email);
        type(activity.getWindow().getDecorView(), R.id.password, "wrong");
        click(activity.findViewById(R.id.login));
        // A wrong password must leave no id in the preferences.
        waitToShow("Wrong email or password");
        assertEquals("", user().getString("id", ""));
        type(activity.getWindow().getDecorView(), R.id.password, "secret");
        click(activity.findViewById(R.id.login));
        waitFor(() -> !user().getString("id", "").isEmpty());
        assertEquals("Asha", user().getString("name", ""));

        click(activity.findViewById(R.id.orderHistory));
        assertTrue(screen() instanceof OrderHistoryFragment);
        // Opening order history from the user screen sets nav_index to 13; ShopTest's back walk
        // maps 13 back to UserFragment.
        assertEquals(13, MainActivity.nav_index);
        // the credentials went over https alone
        assertEquals(Collections.singleton("https"), network.schemes("registration.php"));
        assertEquals(Collections.singleton("https"), network.schemes("login.php"));
    }

    @Test
    public void placingAnOrderEmptiesTheCartAndShowsItsId() {
        start();
        register();
        String orderId = placeOrder();
        assertTrue(orderId.contains("NUT"));
        // The order table holds the cart, so after ordering it has no rows, the badge goes blank
        // and "count" is reset to "0".
        assertEquals(0, db().orderDAO().getAllOrder().size());
        assertEquals("", text(activity, R.id.cartCounter));
        assertEquals("0", user().getString("count", ""));
        // the email and the order id went over https alone
        waitFor(() -> !network.schemes("sendOrderConfirmMessage.php").isEmpty());
        assertEquals(Collections.singleton("https"), network.schemes("sendOrderConfirmMessage.php"));
    }

    /** Places an order and opens the order history, which shows it. */
    private String orderInHistory() {
        start();
        register();
        String orderId = placeOrder();
        open(R.id.nav_user);
        click(activity.findViewById(R.id.orderHistory));
        // History rows read "Order ID : " plus the id, and the text only shows once the list has
        // loaded.
        waitToShow("Order ID : " + orderId);
        return orderId;
    }

    /** With the shop out of reach, the screen sends its request and the user leaves it at once. */
    private void openAndLeave(Runnable opening, String page) {
        // With the network down, the selector points at port 1 and the request fails. The screen
        // is swapped for home before that failure arrives.
        network.down = true;
        opening.run();
        activity.updateFragment(new HomeFragment());
        idle();
        // The test waits until the failure reaches connectFailed, then 300 ms more of real time so
        // the failed request's callback runs against the screen already left.
        waitFor(() -> network.failed(page));
        long due = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > due);
    }

    @Test
    public void aRequestThatFailsAfterItsScreenIsLeftIsNoCrash() {
        String orderId = orderInHistory();
        // Tapping a history row opens its detail, which requests getOrderHistoryProduct.php.
        openAndLeave(row("Order ID : " + orderId)::performClick, "getOrderHistoryProduct.php");

        // The confirm screen is built straight from an orderId argument; showing it requests
        // sendOrderConfirmMessage.php.
        Bundle order = new Bundle();
        order.putString("orderId", orderId);
        OrderConfirmFragment confirm = new OrderConfirmFragment();
        confirm.setArguments(order);
        openAndLeave(() -> activity.updateFragment(confirm), "sendOrderConfirmMessage.php");

        open(R.id.nav_user);
        openAndLeave(activity.findViewById(R.id.orderHistory)::performClick, "getOrderHistory.php");
        // Still on home after all three, so no late failure navigated away or crashed the
        // activity.
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void orderHistoryShowsTheOrderAndItsProducts() {
        String orderId = orderInHistory();
        TextView status = row("Order ID : " + orderId).findViewById(R.id.deliveryStatus);
        assertEquals("Active", status.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark), status.getCurrentTextColor());
        // 60.0 is the FRESH20 total from placeOrder, not the 80.0 before the coupon.
        assertTrue(shows("Total Amount : 60.0"));

        click(row("Order ID : " + orderId));
        assertTrue(screen() instanceof OrderHistoryDisplayFragment);
        waitToShow("Banana");
        // The detail list shows products in the order they were added to the cart.
        assertEquals(Arrays.asList("Potato", "Banana"), names(activity.findViewById(R.id.historyProductRecyclerView)));
    }

    @Test
    public void trackOrderListsTheActiveOrders() {
        start();
        register();
        String orderId = placeOrder();
        open(R.id.nav_track_order);
        waitToShow("Order ID : " + orderId);
        assertEquals("Active", text(row("Order ID : " + orderId), R.id.deliveryStatus));
    }

    @Test
    public void couponsAndTheRequiredFieldsAreChecked() {
        start();
        register();
        Dialog sheet = orderSheet("Potato");
        View view = sheet.getWindow().getDecorView();
        // rejected and why are paired by index: each code must bring up its own message.
        String[] rejected = {"WELCOME50", "SUMMER10", "NOSUCHCODE"};
        String[] why = {"Minimum total amount 200", "Coupon not Available", "Invalid Coupon"};
        for (int i = 0; i < rejected.length; i++) {
            type(view, R.id.promo, "FRESH20");
            click(sheet.findViewById(R.id.apply));
            // Potato alone is 30.0, and FRESH20 brings it to 10.0. After each rejection the total
            // reads 30.0, so each round starts from the undiscounted amount.
            waitFor(() -> text(view, R.id.totalAmount).equals("10.0"));
            // a rejected coupon takes the applied one's discount off the total too
            type(view, R.id.promo, rejected[i]);
            click(sheet.findViewById(R.id.apply));
            waitToShow(why[i]);
            assertEquals("30.0", text(view, R.id.totalAmount));
        }

        // Confirming with no delivery location shows a "required" error, stays on the cart and
        // keeps its one line.
        click(sheet.findViewById(R.id.confirm));
        assertEquals("required", ((EditText) sheet.findViewById(R.id.deliveryLocation)).getError().toString());
        assertTrue(screen() instanceof CartFragment);
        assertEquals(1, db().orderDAO().getAllOrder().size());
    }

    @Test
    public void couponScreenListsTheShopsCoupons() {
        start();
        open(R.id.nav_coupon);
        // The coupon list loads from the server, so the first code is awaited before the others
        // are checked.
        waitToShow("Coupon Code : WELCOME50");
        assertTrue(shows("Coupon Code : FRESH20"));
        assertTrue(shows("Valid On minium order amount  : 200"));
    }
}
