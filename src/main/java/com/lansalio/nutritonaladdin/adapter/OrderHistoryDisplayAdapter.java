/*
 * Shows each Order in the given list as one row of name, quantity and price, inflating
 * order_history_display_layout once per holder and filling its text in onBindViewHolder.
 */
package com.lansalio.nutritonaladdin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.model.Order;

import java.util.ArrayList;

/**
 * Read-only list of the products of one past order.
 */
public class OrderHistoryDisplayAdapter extends RecyclerView.Adapter<OrderHistoryDisplayAdapter.ViewHolder> {
    private Context context;
    /**
     * The list is kept as passed, not copied, so getItemCount and binding always read its current
     * contents.
     */
    private ArrayList<Order> orders;

    public OrderHistoryDisplayAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.order_history_display_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Order order = orders.get(position);
        holder.name.setText(order.getName());
        // Quantity and price are text and are joined as they are: quantity "2" and price "40" show
        // as "Quantity : 2" and "Price : Rs.40".
        holder.quantity.setText("Quantity : " + order.getQuantity());
        holder.price.setText("Price : Rs." + order.getPrice());
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, quantity, price;

        /**
         * Looks up the three views once per holder, so binding a recycled row only sets text.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            quantity = itemView.findViewById(R.id.quantity);
            price = itemView.findViewById(R.id.price);
        }
    }
}
