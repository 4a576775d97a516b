/*
 * Room queries on the cart table, keyed by productId, through which cart lines are added, read,
 * re-counted and removed.
 */
package com.lansalio.nutritonaladdin.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.lansalio.nutritonaladdin.model.Order;

import java.util.List;

@Dao
public interface OrderDAO {
    /**
     * productId is the primary key and no conflict strategy is set, so inserting a product already
     * in the cart fails instead of adding a second line.
     */
    @Insert
    void insertData(Order order);

    @Query("SELECT * FROM cart")
    List<Order> getAllOrder();

    /**
     * Returns null when the product has no cart line; the quantity is stored and returned as text.
     */
    @Query("SELECT quantity FROM cart WHERE productId = :productId")
    String selectQuantity(String productId);

    @Query("UPDATE cart SET quantity = :quantity WHERE productId = :productId")
    void updateQuantity(String productId, String quantity);

    @Query("DELETE FROM cart WHERE productId = :productId")
    void deleteDataByProductId(String productId);

    @Query("DELETE FROM cart")
    void deleteData();
}
