/*
 * Shows an eight-band equalizer with a four-column grid of presets and keeps it in step with the
 * device's equalizer mode. A tap on a preset loads its band values into the bars and sends the
 * matching device mode. For the custom position it sends the band values themselves instead.
 * Dragging a bar edits bandValues, moves the highlight to the custom position and sends all bands
 * when the drag ends. Device reports arrive as DEVICE_EQ_MODE broadcasts, update the shared
 * deviceState and redraw the bars. Grid positions and device mode numbers differ, so two switch
 * tables translate between them and must change together with presetValues.
 */
package com.cyleto.deluxe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.deluxe.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyleto.deluxe.adapter.ItemAdapter;
import com.cyleto.deluxe.adapter.ItemLayoutProvider;
import com.cyleto.deluxe.adapter.ViewHolder;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseFragment;
import com.cyleto.deluxe.databinding.EqualizerBinding;
import com.cyleto.deluxe.model.EqualizerPreset;
import com.cyleto.deluxe.state.MusicPlayerState;
import com.cyleto.deluxe.view.VerticalSeekBar;
import com.cyleto.library.SdkManager;
import com.cyleto.library.command.EqualizerCommands;
import com.cyleto.library.model.DevicePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EqualizerFragment extends BaseFragment implements View.OnClickListener, VerticalSeekBar.OnSeekChangeListener {
    private EqualizerBinding binding;
    private ItemAdapter equalizerAdapter;
    private EqualizerCommands equalizerController;
    private LocalBroadcastManager broadcastManager;
    private List<VerticalSeekBar> seekBars = new ArrayList<VerticalSeekBar>();
    /**
     * The eight band values last loaded or edited, indexed like seekBars; this is the array
     * sendBandValues sends to the device.
     */
    private int[] bandValues = new int[8];
    /**
     * Grid position of the highlighted preset: 0 to 5 for fixed presets, 6 for the custom one. It
     * is not the device mode number.
     */
    private int selectedMode = 0;

    /**
     * Needs at least eight values, and stores the preset under its name, the same key presetValues
     * reads back for position 6.
     */
    private void saveCustomPreset(int[] curves) {
        EqualizerPreset equalizerPreset = new EqualizerPreset("coustom1", curves[0], curves[1], curves[2], curves[3], curves[4], curves[5], curves[6], curves[7]);
        Log.e("TAGB", "saveBtnPress: " + equalizerPreset.toString());
        AppContent.getInstance().saveValue(equalizerPreset.getName(), equalizerPreset.toString());
    }

    /**
     * Registered in setupEqualizer and unregistered in onDestroyView, so it lives as long as the
     * fragment's view.
     */
    private BroadcastReceiver eqModeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_EQ_MODE":
                    DevicePair status = (DevicePair) intent.getSerializableExtra("DEVICE_EQ_MODE");
                    // The tag is an int array: the device mode comes first, followed by the custom
                    // band values when the mode is 255.
                    int[] value = (int[]) status.getTag();
                    AppContent.getInstance().deviceState.eqMode = value[0];
                    // 255 is the device's custom mode; value must hold one more entry than
                    // customEqValues, or the copy throws.
                    if (value[0] == 255) {
                        for (int i = 0; i < AppContent.getInstance().deviceState.customEqValues.length; i++) {
                            AppContent.getInstance().deviceState.customEqValues[i] = value[i + 1];
                        }
                    }
                    refreshSeekBars();
                    break;
            }
        }
    };

    private IntentFilter buildEqFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_EQ_MODE");
        return intentFilter;
    }

    private void refreshSeekBars() {
        // Translates the device mode into a grid position, e.g. device mode 4 selects position 2.
        // A mode outside these cases keeps the previous selectedMode.
        switch (AppContent.getInstance().deviceState.eqMode) {
            case 0:
                selectedMode = 0;
                break;
            case 1:
                selectedMode = 3;
                break;
            case 2:
                selectedMode = 4;
                break;
            case 3:
                selectedMode = 5;
                break;
            case 4:
                selectedMode = 2;
                break;
            case 5:
                selectedMode = 1;
                break;
            case 255:
                selectedMode = 6;
                break;
        }
        // These setProgress calls are not from the user, so onProgressChanged ignores them and the
        // highlight stays on this preset.
        bandValues = presetValues(selectedMode);
        // seekBars must already hold eight bars; setupEqualizer fills them during onCreateView,
        // before onResume calls this.
        for (int i = 0; i < 8; i++) {
            seekBars.get(i).setProgress(bandValues[i]);
        }
        equalizerAdapter.notifyDataSetChanged();
    }

    private void setupEqualizer() {
        equalizerController = SdkManager.getInstance().attach(new EqualizerCommands());
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(eqModeReceiver, buildEqFilter());
        // Each item map carries text, img and imgch; the selected position shows imgch and the
        // highlight color.
        equalizerAdapter = new ItemAdapter<Map<String, Object>>(getContext(), buildPresetList(),
                new ItemLayoutProvider<Map<String, Object>>() {
                    @Override
                    public int getLayoutId(int position) {
                        return R.layout.lb_equilizer_item;
                    }

                    @Override
                    public int getItemViewType(int i, Map<String, Object> stringObjectMap) {
                        return 0;
                    }
                }) {
            @Override
            public void bindItem(ViewHolder holder, Map<String, Object> itemMap, final int position) {
                holder.setText(R.id.lb_eq_item_tv, itemMap.get("text").toString());
                if (selectedMode == position) {
                    holder.setImageResource(R.id.lb_eq_item_img, (int) itemMap.get("imgch"));
                    holder.setTextColor(R.id.lb_eq_item_tv, getResources().getColor(R.color.select_play_item));
                } else {
                    holder.setImageResource(R.id.lb_eq_item_img, (int) itemMap.get("img"));
                    holder.setTextColor(R.id.lb_eq_item_tv, getResources().getColor(R.color.white));
                }
                holder.setOnClickListener(R.id.lb_eq_item_ly, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Position 6 loads the saved custom values, or the default when none are
                        // saved; positions 0 to 5 load copies of the fixed presets.
                        selectedMode = position;
                        bandValues = presetValues(position);
                        for (int i = 0; i < 8; i++) {
                            seekBars.get(i).setProgress(bandValues[i]);
                        }
                        notifyDataSetChanged();
                        int tempmode = 0;
                        // Reverse of the table in refreshSeekBars: position 3 (EQ_PRESET_MODE1)
                        // sends device mode 1, and refreshSeekBars maps mode 1 back to position 3.
                        switch (selectedMode) {
                            case 0:
                                tempmode = 0;
                                break;
                            case 1:
                                tempmode = 5;
                                break;
                            case 2:
                                tempmode = 4;
                                break;
                            case 3:
                                tempmode = 1;
                                break;
                            case 4:
                                tempmode = 2;
                                break;
                            case 5:
                                tempmode = 3;
                                break;
                        }
                        // The custom position has no device mode number to send, so the band
                        // values are sent and the shared state is set to 255 directly.
                        if (selectedMode != 6) {
                            equalizerController.setEqMode(tempmode);
                            AppContent.getInstance().deviceState.eqMode = tempmode;
                        } else {
                            AppContent.getInstance().deviceState.eqMode = 255;
                            sendBandValues();
                        }
                    }
                });
            }
        };
        // Four columns, with positions laid out left to right in the order of the string array.
        binding.presetList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.presetList.setAdapter(equalizerAdapter);
        // A new view brings new bars; the old ones go.
        seekBars.clear();
        seekBars.add(binding.bandSeekBar1);
        seekBars.add(binding.bandSeekBar2);
        seekBars.add(binding.bandSeekBar3);
        seekBars.add(binding.bandSeekBar4);
        seekBars.add(binding.bandSeekBar5);
        seekBars.add(binding.bandSeekBar6);
        seekBars.add(binding.bandSeekBar7);
        seekBars.add(binding.bandSeekBar8);
        for (int i = 0; i < seekBars.size(); i++) {
            seekBars.get(i).setOnSeekChangeListener(this, i);
        }

        binding.resetButton.setOnClickListener(this);
        binding.saveButton.setOnClickListener(this);
    }

    private ArrayList<Map<String, Object>> buildPresetList() {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Item order follows this string array, and both icon arrays are read at the same index,
        // so all three must list presets in the order presetValues expects.
        String[] list_str_tv = getResources().getStringArray(R.array.lb_equilizer_tv_daytime);
        TypedArray iconsPic = getResources().obtainTypedArray(R.array.lb_equilizer_img_daytime);
        TypedArray iconsPic2 = getResources().obtainTypedArray(R.array.lb_equilizer_img_ch);
        for (int i = 0; i < list_str_tv.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", list_str_tv[i]);
            map.put("img", iconsPic.getResourceId(i, 0));
            map.put("imgch", iconsPic2.getResourceId(i, 0));
            list.add(map);
        }
        // TypedArrays must be recycled after use; the resource ids have already been copied into
        // the maps.
        iconsPic.recycle();
        iconsPic2.recycle();
        return list;
    }

    /**
     * Any manual bar change moves the highlight to the custom position; the grid is redrawn only
     * on that switch, not on every drag step.
     */
    private void markCustomMode() {
        if (selectedMode != 6) {
            selectedMode = 6;
            equalizerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends all eight values at once, not just the band that changed.
     */
    private void sendBandValues() {
        equalizerController.setCustomEq(bandValues);
    }

    /**
     * Positions 0 to 5 return copies of the preset arrays. Position 6 reads keys "seek1" to "seek8"
     * from the saved preset, or uses the default when nothing was saved. Any other value returns
     * null.
     */
    private int[] presetValues(int mode) {
        int[] values;
        switch (mode) {
            case 0:
                values = MusicPlayerState.EQ_PRESET_DEFAULT;
                break;
            case 1:
                values = MusicPlayerState.EQ_PRESET_MODE5;
                break;
            case 2:
                values = MusicPlayerState.EQ_PRESET_MODE4;
                break;
            case 3:
                values = MusicPlayerState.EQ_PRESET_MODE1;
                break;
            case 4:
                values = MusicPlayerState.EQ_PRESET_MODE2;
                break;
            case 5:
                values = MusicPlayerState.EQ_PRESET_MODE3;
                break;
            case 6:
                values = new int[8];
                // The stored string must be JSON with keys seek1 to seek8 holding integers; a
                // value that does not parse as an integer throws.
                String saved = AppContent.getInstance().getValue("coustom1");
                JSONObject json = JSON.parseObject(saved);
                if (json != null) {
                    for (int i = 0; i < 8; i++) {
                        values[i] = Integer.parseInt(json.getString("seek" + (i + 1)));
                    }
                } else {
                    // With nothing saved, the custom position starts from the default curve.
                    values = MusicPlayerState.EQ_PRESET_DEFAULT;
                }
                break;
            default:
                values = null;
                break;
        }
        // The copy matters because drags and reset write into bandValues in place, which would
        // otherwise alter the shared MusicPlayerState preset arrays.
        return values == null ? null : values.clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.lb_eq_equilizer, container, false);
        // Runs for every new view, so the receiver registration here pairs with the unregister in
        // onDestroyView.
        setupEqualizer();
        return binding.getRoot();
    }

    @Override
    public void onStopTracking(int progress, int position) {
        // Sending only when a drag ends gives one device command per gesture instead of one per
        // progress step.
        sendBandValues();
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser, int position) {
        // Preset loading and reset call setProgress with fromUser false; these calls must not
        // switch the highlight to the custom position.
        if (!fromUser) {
            return;
        }
        bandValues[position] = progress;
        markCustomMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lb_eq_reset_btn:
                for (int i = 0; i < 8; i++) {
                    // bandValues is set directly because this setProgress is not from the user, so
                    // onProgressChanged skips it.
                    bandValues[i] = 12;
                    seekBars.get(i).setProgress(12);
                }
                markCustomMode();
                sendBandValues();
                break;
            case R.id.lb_eq_save_btn:
                for (int i = 0; i < 8; i++) {
                    // Reads the bars rather than trusting bandValues, then stores them as the
                    // custom preset; nothing is sent to the device here.
                    bandValues[i] = seekBars.get(i).getProgress();
                }
                saveCustomPreset(bandValues);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads deviceState.eqMode so a mode change made while the fragment was hidden shows on
        // return.
        refreshSeekBars();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(eqModeReceiver);
    }
}
