package com.lansalio.nutritonaladdin.fragment;

/**
 * The logged-in user's orders that are still on their way: the order history's list, Active only.
 */
public class TrackOrderFragment extends OrderHistoryFragment {
    @Override
    protected boolean shows(String deliveryStatus) {
        return deliveryStatus.contains("Active");
    }
}
