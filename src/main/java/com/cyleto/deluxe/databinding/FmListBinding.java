package com.cyleto.deluxe.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyleto.deluxe.R;

/**
 * Binding of layout fragment_fm_list: the root view's tag names this class, which DataBindingUtil
 * builds with that root view.
 */
public class FmListBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    public FmListBinding(View root) {
        super(root);
        recyclerView = (RecyclerView) root.findViewById(R.id.fm_recycler_view);
    }
}
