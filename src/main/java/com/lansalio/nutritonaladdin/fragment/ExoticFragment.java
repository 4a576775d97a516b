package com.lansalio.nutritonaladdin.fragment;

/**
 * The Exotic tab of the product list: RegularFragment's grid for another sub-category.
 */
public class ExoticFragment extends RegularFragment {
    @Override
    protected String subCategory() {
        return "Exotic";
    }
}
