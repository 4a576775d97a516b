/*
 * Holds the log tag and the server endpoint strings used by the app's Volley requests. Each is a
 * static final String that callers read directly: for example, postOrder sends to POST_ORDER and
 * checkCouponAvailability to CHECK_COUPON_AVAILABILITY, both in BottomSheetPostOrder.
 */
package com.lansalio.nutritonaladdin.model;

public class Constants {
    /**
     * Log tag used by the bottom sheets' Log calls for geocoder results, places and coupon
     * responses.
     */
    public static final String TAG = "testing";

    public static final String SEND_ORDER_CONFIRM_MESSAGE = "https://shop.example/android/sendOrderConfirmMessage.php";
    public static final String SEND_CANCEL_MESSAGE = "http://shop.example/android/sendCancelMessage.php";
    public static final String CANCEL_ORDER = "http://shop.example/android/cancelOrder.php";
    public static final String POST_ORDER = "http://shop.example/android/postOrder.php";
    public static final String LOGIN_USER = "https://shop.example/android/login.php";
    public static final String REGISTER = "https://shop.example/android/registration.php";
    public static final String GET_PASSWORD = "https://shop.example/android/getPassword.php";
    public static final String FORGOT_PASSWORD = "https://shop.example/android/forgotPassword.php";
    public static final String CHANGE_PASSWORD = "https://shop.example/android/changePassword.php";
    public static final String GET_ALL_PRODUCT = "http://shop.example/android/getAllProduct.php";
    public static final String GET_ALL_COUPON = "http://shop.example/android/getAllCoupon.php";
    public static final String CHECK_COUPON_AVAILABILITY = "http://shop.example/android/checkCouponAvailabilty.php";
    public static final String ORDER_HISTORY = "http://shop.example/android/getOrderHistory.php";
    public static final String ORDER_HISTORY_PRODUCT = "http://shop.example/android/getOrderHistoryProduct.php";
    public static final String GET_BANNER = "http://shop.example/android/getBanner.php";
}
