/*
 * Room entity for the product table, keyed by the non-null productId; every column is text,
 * including price, oldPrice and the specialProduct flag.
 */
package com.lansalio.nutritonaladdin.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One row of the local catalogue, as getAllProduct.php sends it; MainActivity stores only the
 * products whose status is "1".
 */
@Entity(tableName = "product")
public class Product {
    private String name;
    /**
     * As the primary key, productId can't repeat, so getProduct finds at most one row.
     */
    @PrimaryKey
    @NonNull
    private String productId;
    /**
     * category and subCategory are matched exactly by getProductBySubCategory, and category groups
     * rows for getCategory.
     */
    private String category;
    private String subCategory;
    private String unit;
    private String price;
    private String oldPrice;
    private String gst;
    /**
     * May be null or empty; SearchAdapter then shows no_image.
     */
    private String image;
    /**
     * HomeFragment's special list selects rows where this equals "1".
     */
    private String specialProduct;
    private String categoryImage;

    /**
     * Room builds rows through this constructor, matching each parameter to the field of the same
     * name, so renaming only one side breaks loading.
     */
    public Product(String name, @NonNull String productId, String category, String subCategory, String unit,
                   String price, String oldPrice, String gst, String image, String specialProduct,
                   String categoryImage) {
        this.name = name;
        this.productId = productId;
        this.category = category;
        this.subCategory = subCategory;
        this.unit = unit;
        this.price = price;
        this.oldPrice = oldPrice;
        this.gst = gst;
        this.image = image;
        this.specialProduct = specialProduct;
        this.categoryImage = categoryImage;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getUnit() {
        return unit;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getGst() {
        return gst;
    }

    public String getImage() {
        return image;
    }

    public String getSpecialProduct() {
        return specialProduct;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
