/*
 * Shows each Coupon as one row of four labelled text lines: code, amount, description and minimum
 * order amount. Binding only copies values into views; rows have no click handling and the list is
 * never changed here.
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
import com.lansalio.nutritonaladdin.model.Coupon;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Coupon> coupons;

    public CouponAdapter(Context context, ArrayList<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.coupon_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each value is joined onto its label as a string; a coupon with a price of 50 shows
        // "Amount : 50".
        Coupon coupon = coupons.get(position);
        // Null fields appear as the text "null".
        holder.couponCode.setText("Coupon Code : " + coupon.getCouponCode());
        holder.price.setText("Amount : " + coupon.getPrice());
        holder.description.setText("Description : " + coupon.getDescription());
        holder.minAmt.setText("Valid On minium order amount  : " + coupon.getMinAmt());
    }

    @Override
    public int getItemCount() {
        // Row count follows the list's current size, so changes to the caller's list show after a
        // notify call.
        return coupons.size();
    }

    /**
     * Caches the four text views of coupon_layout so binding avoids repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView couponCode;
        TextView price;
        TextView description;
        TextView minAmt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            couponCode = itemView.findViewById(R.id.couponCode);
            price = itemView.findViewById(R.id.price);
            description = itemView.findViewById(R.id.description);
            minAmt = itemView.findViewById(R.id.minAmt);
        }
    }
}
