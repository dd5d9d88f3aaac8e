package com.cyleto.deluxe.base;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Base of the pages shown in a ViewPager. lazyLoad() runs each time the page becomes visible:
 * when it is selected while resumed, or resumed while selected.
 */
public class BaseFragment extends Fragment {

    protected void lazyLoad() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    public int getColor(int colorResId) {
        return ContextCompat.getColor(getContext(), colorResId);
    }
}
