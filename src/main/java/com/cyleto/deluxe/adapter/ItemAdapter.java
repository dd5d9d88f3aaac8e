/*
 * Adapts a caller's list to RecyclerView. getItemViewType asks the optional ItemLayoutProvider for
 * each row's type, and onCreateViewHolder turns that type into a layout and inflates it into a
 * ViewHolder. onBindViewHolder then hands the row's item and position to the subclass's bindItem.
 * With the first constructor every row has type 0 and uses layoutId.
 */
package com.cyleto.deluxe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list the caller owns: the caller changes the list and tells the
 * adapter (notifyDataSetChanged, notifyItemChanged, ...). Rows use one layout, or the layouts an
 * ItemLayoutProvider picks; subclasses fill them in bindItem.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private final Context context;
    private final List<T> items;
    private final int layoutId;
    /**
     * Null with the first constructor; layoutId then decides every row.
     */
    private final ItemLayoutProvider<T> layoutProvider;

    public ItemAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.layoutProvider = null;
    }

    public ItemAdapter(Context context, List<T> items, ItemLayoutProvider<T> layoutProvider) {
        this.context = context;
        // Unused while a provider is given, because onCreateViewHolder asks the provider whenever
        // it is non-null.
        this.layoutId = 0;
        this.items = items;
        this.layoutProvider = layoutProvider;
    }

    public abstract void bindItem(ViewHolder holder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        if (layoutProvider == null) {
            return 0;
        }
        return layoutProvider.getItemViewType(position, items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = layoutProvider == null ? layoutId : layoutProvider.getLayoutId(viewType);
        // Passes false because the RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
