/*
 * Builds the equalizer page. Three fragments go into a list in a fixed order, and a
 * RadioPagerAdapter turns that list into pages. The radio group at the top then selects a page by
 * index. Each tab's checked id maps to a fixed index, which must match that fragment's position in
 * the list.
 */
package com.cyleto.deluxe.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.adapter.RadioPagerAdapter;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.base.BaseFragment;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.deluxe.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Equalizer page: tabs for the equalizer, the volume sliders and the mic sliders.
 */
public class EqualizerActivity extends BaseActivity {
    /**
     * Page order is 0 equalizer, 1 volume and 2 mic; the tab switch below relies on these
     * positions.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    private void initViews() {
        homeButton = (ImageView) findViewById(R.id.home_menu);
        homeButton.setOnClickListener(menuClickListener);

        eqButton = (ImageView) findViewById(R.id.eq_menu);
        eqButton.setOnClickListener(menuClickListener);

        lampButton = (ImageView) findViewById(R.id.lamp_menu);
        lampButton.setOnClickListener(menuClickListener);

        // Added in page order; reordering these means changing the indices in onCheckedChanged as
        // well.
        fragments.add(new EqualizerFragment());
        fragments.add(new EqVolumeFragment());
        fragments.add(new EqMicFragment());
        // Final so the anonymous listener below can capture the pager.
        final NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.eq_view_pager);
        viewPager.setAdapter(new RadioPagerAdapter(getSupportFragmentManager(), fragments));
        // Keeps all three pages alive, so switching tabs doesn't recreate a fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setNoscroll(true);
        ((RadioGroup) findViewById(R.id.eq_title_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including -1 from a cleared group, leaves the current page
                // unchanged.
                switch (checkedId) {
                    case R.id.eq_tab_equalizer:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.eq_tab_volume:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.eq_tab_mic:
                        viewPager.setCurrentItem(2);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        this.showTitleMenu = true;

        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(this.getClass());
        initViews();
    }
}
