package com.cyleto.deluxe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding of layout activity_welcome: the root view's tag names this class, which DataBindingUtil
 * builds with that root view.
 */
public class WelcomeBinding extends ViewDataBinding {
    public WelcomeBinding(View root) {
        super(root);
    }
}
