package com.cyleto.deluxe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.RadioGroup;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.view.NoScrollViewPager;

/**
 * Binding of layout activity_radio_list: the root view's tag names this class, which DataBindingUtil
 * builds with that root view.
 */
public class RadioListBinding extends ViewDataBinding {
    public final RadioGroup titleGroup;
    public final NoScrollViewPager viewPager;

    public RadioListBinding(View root) {
        super(root);
        titleGroup = (RadioGroup) root.findViewById(R.id.fm_title_group);
        viewPager = (NoScrollViewPager) root.findViewById(R.id.fm_view_pager);
    }
}
