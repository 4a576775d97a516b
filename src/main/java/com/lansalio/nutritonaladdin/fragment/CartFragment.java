/*
 * Reads every cart line once when the view is built, shows either the filled list or the empty
 * message from that count, and hands the same list to CartAdapter. The place-order button opens a
 * BottomSheetPostOrder sheet over the activity.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.adapter.CartAdapter;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.model.BottomSheetPostOrder;
import com.lansalio.nutritonaladdin.model.Order;

import java.util.ArrayList;

/**
 * The cart lines of the order table. CartAdapter finds total, fillLayout and emptyLayout through
 * the activity and keeps them in step as lines change.
 */
public class CartFragment extends Fragment {
    RecyclerView recyclerView;
    RelativeLayout fillLayout, emptyLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        // The cast holds only while the DAO returns an ArrayList; the read runs on the main thread
        // during view creation.
        ArrayList<Order> orders = (ArrayList<Order>) AppDatabase.getAppDatabase(getContext()).orderDAO().getAllOrder();
        fillLayout = view.findViewById(R.id.fillLayout);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        // Both lines test the same count, so exactly one layout is visible: with 0 lines the empty
        // layout shows, with 3 the filled one. INVISIBLE keeps the hidden layout's space in the
        // parent.
        fillLayout.setVisibility(orders.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        emptyLayout.setVisibility(orders.size() > 0 ? View.INVISIBLE : View.VISIBLE);

        recyclerView = view.findViewById(R.id.cartRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // CartAdapter receives the very list object whose size set the initial visibility above.
        recyclerView.setAdapter(new CartAdapter(getContext(), orders));

        view.findViewById(R.id.placeOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetDialogFragment bottomSheetDialogFragment = new BottomSheetPostOrder();
                // A new sheet is built on every tap; the tag passed is the new sheet's own, which
                // is null because it has not been added yet.
                bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
        });

        return view;
    }
}
