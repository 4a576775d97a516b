/*
 * Room queries on the local product table, the catalogue that HomeFragment and CategoryFragment
 * read when their views are built.
 */
package com.lansalio.nutritonaladdin.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.lansalio.nutritonaladdin.model.Product;

import java.util.List;

@Dao
public interface ProductDAO {
    @Insert
    void insertData(Product product);

    @Query("DELETE FROM product")
    void deleteData();

    /**
     * Returns null when no product has that id.
     */
    @Query("SELECT * FROM product WHERE productId = :productId")
    Product getProduct(String productId);

    @Query("SELECT * FROM product")
    List<Product> getAllData();

    /**
     * Both values must match exactly; a product with the right category but another sub-category
     * is left out.
     */
    @Query("SELECT * FROM product WHERE category = :category AND subCategory = :subCategory")
    List<Product> getProductBySubCategory(String category, String subCategory);

    /**
     * One product a category, which stands for its category with its name and image.
     */
    @Query("SELECT * FROM product GROUP BY category")
    List<Product> getCategory();

    /**
     * The flag is compared as text; HomeFragment asks for "1".
     */
    @Query("SELECT * FROM product WHERE specialProduct = :specialProduct")
    List<Product> getSpecialProduct(String specialProduct);
}
