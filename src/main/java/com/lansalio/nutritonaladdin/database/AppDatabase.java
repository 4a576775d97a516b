package com.lansalio.nutritonaladdin.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.lansalio.nutritonaladdin.model.Order;
import com.lansalio.nutritonaladdin.model.Product;

/**
 * The app's one database: the catalogue (product) and the cart (cart). Every caller queries on the
 * main thread, so that is allowed.
 */
@Database(entities = {Product.class, Order.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase INSTANCE;

    public abstract ProductDAO productDAO();

    public abstract OrderDAO orderDAO();

    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "nutritonaladdin")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
}
