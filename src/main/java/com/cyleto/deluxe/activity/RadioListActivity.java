/*
 * Hosts the radio list screen: a ViewPager with two fragments, switched by a RadioGroup of titles,
 * plus the shared title bar buttons. initViews fills the fragment list, hands it to
 * RadioPagerAdapter and maps each checked title to a page index.
 */
package com.cyleto.deluxe.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.adapter.RadioPagerAdapter;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.base.BaseFragment;
import com.cyleto.deluxe.databinding.RadioListBinding;
import com.cyleto.deluxe.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class RadioListActivity extends BaseActivity implements View.OnClickListener {
    private RadioListBinding binding;
    /**
     * Filled once in initViews, with FmFavoriteFragment at index 0 and FmChannelFragment at index
     * 1.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    private void initViews() {
        homeButton = (ImageView) findViewById(R.id.home_menu);
        homeButton.setOnClickListener(menuClickListener);

        eqButton = (ImageView) findViewById(R.id.eq_menu);
        eqButton.setOnClickListener(menuClickListener);

        lampButton = (ImageView) findViewById(R.id.lamp_menu);
        lampButton.setOnClickListener(menuClickListener);

        /**
         * 初始化ViewPager的adapter
         */
        fragments.add(new FmFavoriteFragment());
        fragments.add(new FmChannelFragment());
        binding.viewPager.setAdapter(new RadioPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 2 covers more than the single other page, so neither fragment is torn down
        // when the page is switched.
        binding.viewPager.setOffscreenPageLimit(2);
        binding.viewPager.setNoscroll(true);
        binding.titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // fm_search_list_title selects page 0 and fm_collection_list_title selects page 1.
                // Any other id leaves the page unchanged.
                switch (checkedId) {
                    case R.id.fm_search_list_title:
                        binding.viewPager.setCurrentItem(0);
                        break;
                    case R.id.fm_collection_list_title:
                        binding.viewPager.setCurrentItem(1);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is bound before initViews, which reads binding.viewPager and
        // binding.titleGroup.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_radio_list);
        this.showTitleMenu = true;

        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(this.getClass());

        initViews();

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
