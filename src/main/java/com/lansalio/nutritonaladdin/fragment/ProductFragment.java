/*
 * Builds the tabbed product screen for the category stored in preferences. For each subcategory in
 * the fixed order Frozen, Regular, Exotic, it queries the local database and adds a tab and a
 * title only when products exist. The tab count and title list go to Pager, so pages line up with
 * tabs. Selecting a tab moves the pager to the same position.
 */
package com.lansalio.nutritonaladdin.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansalio.nutritonaladdin.R;
import com.lansalio.nutritonaladdin.adapter.Pager;
import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.lansalio.nutritonaladdin.model.Product;

import java.util.ArrayList;

public class ProductFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Used here only to test each query for emptiness. Each query replaces its contents.
     */
    private ArrayList<Product> list = new ArrayList<>();
    /**
     * Titles in tab order. Pager receives this list, so entry i names tab i.
     */
    ArrayList<String> title = new ArrayList<>();
    SharedPreferences user;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);

        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        tabLayout = view.findViewById(R.id.tabLayout);


        // If the category has no Frozen products, for example, the tabs become Regular and Exotic
        // at positions 0 and 1.
        list = (ArrayList<Product>) AppDatabase.getAppDatabase(getContext()).productDAO().getProductBySubCategory(user.getString("category", ""), "Frozen");
        if (list.size() > 0) {
            tabLayout.addTab(tabLayout.newTab().setText("Frozen"));
            title.add("Frozen");
        }
        list = (ArrayList<Product>) AppDatabase.getAppDatabase(getContext()).productDAO().getProductBySubCategory(user.getString("category", ""), "Regular");
        if (list.size() > 0) {
            tabLayout.addTab(tabLayout.newTab().setText("Regular"));
            title.add("Regular");
        }

        list = (ArrayList<Product>) AppDatabase.getAppDatabase(getContext()).productDAO().getProductBySubCategory(user.getString("category", ""), "Exotic");
        if (list.size() > 0) {
            tabLayout.addTab(tabLayout.newTab().setText("Exotic"));
            title.add("Exotic");
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = view.findViewById(R.id.viewPager);
        // Built after all tabs are added, so getTabCount equals title.size(). Both are zero when
        // no subcategory has products.
        Pager adapter = new Pager(getChildFragmentManager(), tabLayout.getTabCount(), title);
        viewPager.setAdapter(adapter);

        //Adding onTabSelectedListener to swipe views
        tabLayout.addOnTabSelectedListener(this);

        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position indexes the pager directly, which holds because tabs and pages come
        // from the same title list.
        viewPager.setCurrentItem(tab.getPosition());
        tab.select();

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /*
     * Used to update the screen of fragment.
     */
    public void updateFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Swaps the contents of the pager's view id through the activity's fragment manager,
        // committing even after state is saved.
        transaction.replace(R.id.viewPager, fragment);
        transaction.commitAllowingStateLoss();
    }
}
