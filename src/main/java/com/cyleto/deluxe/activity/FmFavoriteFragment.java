/*
 * Shows the frequency list stored in deviceState.fmList and marks the row for the frequency the
 * device reports as current. A local receiver listens for six FM actions. Only
 * DEVICE_FM_CURRENT_FREQ is acted on: it stores the tag divided by 10 into fmFrequency. Every
 * action then triggers a full re-bind so the mark can move. The receiver is registered in
 * onCreateView after the adapter exists and removed in onDestroyView.
 */
package com.cyleto.deluxe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.adapter.ItemAdapter;
import com.cyleto.deluxe.adapter.ViewHolder;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseFragment;
import com.cyleto.deluxe.databinding.FmListBinding;
import com.cyleto.deluxe.model.FmFavorite;
import com.cyleto.library.SdkManager;
import com.cyleto.library.command.FmRadioCommands;
import com.cyleto.library.model.DevicePair;

import pl.droidsonroids.gif.GifImageView;

/**
 * Lists deviceState.fmList and labels each row with its frequency, not a name. The row whose
 * frequency equals fmFrequency is highlighted, and tapping a row sets that frequency on the
 * device.
 */
public class FmFavoriteFragment extends BaseFragment {

    /**
     * Bound in onCreateView and then handed to setupList for the RecyclerView setup.
     */
    FmListBinding binding;
    /**
     * The receiver calls into this field, so setupList has to run before registration.
     */
    ItemAdapter<FmFavorite> adapter;

    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver fmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The empty cases do nothing themselves, but each one still reaches the
            // notifyDataSetChanged call after the switch.
            switch (intent.getAction()) {
                case "DEVICE_FM_CUR_CH":
                    break;
                case "DEVICE_FM_CURRENT_FREQ":
                    // The tag is cast to Float and scaled down by 10. For example, 987.0 yields a
                    // stored fmFrequency of 98.7.
                    DevicePair result = (DevicePair) intent.getSerializableExtra("DEVICE_FM_CURRENT_FREQ");
                    AppContent.getInstance().deviceState.fmFrequency = (Float) result.getTag() / 10.0F;
                    Log.e("TAG", "收到电台频点:" + AppContent.getInstance().deviceState.fmFrequency);
                    break;
                case "DEVICE_FM_TOTAL_CH":
                    break;
                case "DEVICE_FM_SEARCH":
                    break;
                case "DEVICE_MUTE_STATUS":
                    break;
                case "DEVICE_PLAY_STATUS":
                    break;
            }
            // Runs for every received action and makes each row re-check fmFrequency.
            adapter.notifyDataSetChanged();
        }
    };

    private IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_FM_CUR_CH");
        intentFilter.addAction("DEVICE_FM_CURRENT_FREQ");
        intentFilter.addAction("DEVICE_FM_TOTAL_CH");
        intentFilter.addAction("DEVICE_FM_SEARCH");
        intentFilter.addAction("DEVICE_MUTE_STATUS");
        intentFilter.addAction("DEVICE_PLAY_STATUS");
        return intentFilter;
    }

    private void setupList() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Backed directly by deviceState.fmList, so edits to that list appear after the next
        // notify.
        adapter = new ItemAdapter<FmFavorite>(getContext(), R.layout.lb_fm_fav_item, AppContent.getInstance().deviceState.fmList) {
            @Override
            public void bindItem(ViewHolder holder, final FmFavorite item, int position) {

                GifImageView imageView = (GifImageView) holder.getView(R.id.lb_fm_list_item_img);
                // The label is the frequency as text; for example, 98.7 shows as "98.7".
                holder.setText(R.id.lb_fm_list_item_tv, String.valueOf(item.getFrequency()));

                // The comparison is an exact == on the two frequency values. A stored 98.7 matches
                // only a row whose frequency compares equal to it.
                if (AppContent.getInstance().deviceState.fmFrequency == item.getFrequency()) {
                    holder.setTextColor(R.id.lb_fm_list_item_tv, FmFavoriteFragment.this.getColor(R.color.select_play_item));
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.lb_music_item_flag);

                } else {
                    holder.setTextColor(R.id.lb_fm_list_item_tv, FmFavoriteFragment.this.getColor(R.color.item_color));
                    // Resetting here matters for recycled holders that were marked before.
                    // INVISIBLE keeps the layout width unchanged.
                    imageView.setVisibility(View.INVISIBLE);
                }

                holder.setOnClickListener(R.id.lb_fm_fav_item_ly, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each call attaches a new FmRadioCommands. The frequency is read back
                        // right after it is set. The highlight moves only once the receiver
                        // updates fmFrequency, not on the click itself.
                        SdkManager.getInstance().attach(new FmRadioCommands()).setFrequency(item.getFrequency());
                        SdkManager.getInstance().attach(new FmRadioCommands()).getFrequency();
                    }
                });
            }
        };
        binding.recyclerView.setAdapter(adapter);
        // The divider is added once, after the adapter has been set.
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_fm_list, container, false);
        setupList();

        // Registered after setupList so that adapter already exists when onReceive first runs.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(fmReceiver, buildIntentFilter());

        return binding.getRoot();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration done in onCreateView, so no re-binds happen once the view is
        // destroyed.
        broadcastManager.unregisterReceiver(fmReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
