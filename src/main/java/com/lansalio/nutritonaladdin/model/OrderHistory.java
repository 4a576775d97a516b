/*
 * Holds one past order's id, date-time, delivery status and total amount as text, fixed at
 * construction and exposed through getters only.
 */
package com.lansalio.nutritonaladdin.model;

public class OrderHistory {
    private String orderId;
    private String dateTime;
    private String deliveryStatus;
    private String totalAmount;

    /**
     * No field is checked or parsed, so a total such as "250.00" stays a string and any formatting
     * is left to the reader.
     */
    public OrderHistory(String orderId, String dateTime, String deliveryStatus, String totalAmount) {
        this.orderId = orderId;
        this.dateTime = dateTime;
        this.deliveryStatus = deliveryStatus;
        this.totalAmount = totalAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}
