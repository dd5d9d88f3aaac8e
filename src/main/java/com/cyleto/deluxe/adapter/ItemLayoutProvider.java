package com.cyleto.deluxe.adapter;

/**
 * Lets one ItemAdapter show rows of several layouts: each item gets a view type, and each view
 * type its layout.
 */
public interface ItemLayoutProvider<T> {

    /**
     * The layout inflated for rows of the given view type.
     */
    int getLayoutId(int viewType);

    int getItemViewType(int position, T item);
}
