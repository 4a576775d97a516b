/*
 * Lists past orders, one row each with order id, date and time, total and delivery status, and
 * colours the status by its text. Tapping a row opens OrderHistoryDisplayFragment in the
 * MainActivity container, passing the four fields in a Bundle. Before the swap it sets
 * MainActivity.nav_index to 14. The context must be a MainActivity for that cast to work.
 */
package com.lansalio.nutritonaladdin.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.MainActivity;
import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.fragment.OrderHistoryDisplayFragment;
import com.lansalio.nutritonaladdin.model.OrderHistory;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {

    private Context context;
    private ArrayList<OrderHistory> orderHistories;

    public OrderHistoryAdapter(Context context, ArrayList<OrderHistory> orderHistories) {
        this.context = context;
        this.orderHistories = orderHistories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_history_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Captured as final so the click listener keeps the history bound at this moment, not
        // whatever the holder shows later.
        final OrderHistory orderHistory = orderHistories.get(i);
        viewHolder.orderId.setText("Order ID : " + orderHistory.getOrderId());
        viewHolder.dateTime.setText("Date & time : " + orderHistory.getDateTime());
        viewHolder.totalAmount.setText("Total Amount : " + orderHistory.getTotalAmount());

        viewHolder.deliveryStatus.setText(orderHistory.getDeliveryStatus());
        // Resets the recycled row to the layout's own colours first, so a row that was green or
        // red does not carry that colour into a new status.
        viewHolder.deliveryStatus.setTextColor(viewHolder.statusColors);

        // Checks run in order and the last match wins: a status holding both "Active" and
        // "Delivered" ends green. contains is case sensitive, so "delivered" matches none of them.
        if (orderHistory.getDeliveryStatus().contains("Active")) {
            // A row matching none of the three keeps the layout's colour, set above.
            viewHolder.deliveryStatus.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }

        if (orderHistory.getDeliveryStatus().contains("Delivered")) {
            viewHolder.deliveryStatus.setTextColor(context.getResources().getColor(R.color.colorGreen));
        }

        if (orderHistory.getDeliveryStatus().contains("Cancelled")) {
            viewHolder.deliveryStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderHistoryDisplayFragment orderHistoryDisplayFragment = new OrderHistoryDisplayFragment();
                Bundle bundle = new Bundle();
                // All four values go in as strings under these keys, with the status text
                // unchanged.
                bundle.putString("orderId", orderHistory.getOrderId());
                bundle.putString("dateTime", orderHistory.getDateTime());
                bundle.putString("totalAmount", orderHistory.getTotalAmount());
                bundle.putString("deliveryStatus", orderHistory.getDeliveryStatus());

                orderHistoryDisplayFragment.setArguments(bundle);
                updateFragment(orderHistoryDisplayFragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderHistories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderId, dateTime, totalAmount, deliveryStatus;
        /**
         * Holds the layout's original status colours, used by every bind to undo earlier
         * colouring.
         */
        ColorStateList statusColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            orderId = itemView.findViewById(R.id.orderId);
            dateTime = itemView.findViewById(R.id.dateTime);
            deliveryStatus = itemView.findViewById(R.id.deliveryStatus);
            // Read right after the view lookup and before any bind changes it, so it reflects the
            // layout's colours.
            statusColors = deliveryStatus.getTextColors();
            totalAmount = itemView.findViewById(R.id.totalAmount);
        }
    }

    public void updateFragment(Fragment frag) {
        MainActivity.nav_index = 14;
        FragmentTransaction ft = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, frag);
        // Lets the swap go through even after the activity has saved its state, at the risk of
        // that change being lost on restore.
        ft.commitAllowingStateLoss();
    }
}
