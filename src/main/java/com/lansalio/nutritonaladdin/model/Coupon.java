/*
 * Holds one coupon as CouponFragment parses it: couponCode, price, description and minAmt, all
 * kept as the text the server sent and never changed after construction.
 */
package com.lansalio.nutritonaladdin.model;

public class Coupon {
    private String couponCode;
    private String price;
    private String description;
    private String minAmt;

    /**
     * Arguments come in the order CouponFragment passes the JSON fields: couponCode, price,
     * description, minAmt.
     */
    public Coupon(String couponCode, String price, String description, String minAmt) {
        this.couponCode = couponCode;
        this.price = price;
        this.description = description;
        this.minAmt = minAmt;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getMinAmt() {
        return minAmt;
    }
}
