package com.lansalio.nutritonaladdin.fragment;

/**
 * The Frozen tab of the product list: RegularFragment's grid for another sub-category.
 */
public class FrozenFragment extends RegularFragment {
    @Override
    protected String subCategory() {
        return "Frozen";
    }
}
