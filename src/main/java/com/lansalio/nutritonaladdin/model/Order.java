package com.lansalio.nutritonaladdin.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One cart line. BottomSheetPostOrder sends the cart to postOrder.php as a Gson list of these, so
 * the field names are the ones the server reads.
 */
@Entity(tableName = "cart")
public class Order {
    private String name;
    @PrimaryKey
    @NonNull
    private String productId;
    private String quantity;
    private String price;
    private String image;
    private String unit;

    public Order(String name, @NonNull String productId, String quantity, String price, String image, String unit) {
        this.name = name;
        this.productId = productId;
        this.quantity = quantity;
        this.price = price;
        this.image = image;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getUnit() {
        return unit;
    }
}
