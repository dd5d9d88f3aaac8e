package com.cyleto.deluxe;

import static com.cyleto.deluxe.state.MusicPlayerState.EQ_PRESET_MODE1;
import static com.cyleto.library.protocol.Protocol.Command.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyleto.deluxe.activity.EqualizerActivity;
import com.cyleto.library.protocol.Protocol.Command;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-12: the equalizer, the volume sliders and the mic sliders. */
public class SoundSettingsTest extends AppRun {

    @Test
    public void equalizerPicksPresetsSavesCustomGoesCustomOnDragAndResets() {
        connect();
        EqualizerActivity page = open(EqualizerActivity.class);
        RecyclerView presets = page.findViewById(R.id.lb_eq_preset_list);
        SeekBar band1 = page.findViewById(R.id.band_seek_bar1);
        tapRow(presets, 3);
        assertEquals(1, speaker.eqMode);
        assertEquals(EQ_PRESET_MODE1[0], band1.getProgress());

        // Saved as the custom preset, these bands come back when custom is picked.
        click(page, R.id.lb_eq_save_btn);
        tapRow(presets, 0);
        assertEquals(0, speaker.eqMode);
        assertEquals(12, band1.getProgress());
        tapRow(presets, 6);
        assertEquals(255, speaker.eqMode);
        assertArrayEquals(EQ_PRESET_MODE1, speaker.customEq);

        // A drag goes custom; the speaker gets the dragged bands and the bars keep them.
        tapRow(presets, 0);
        SeekBar band2 = page.findViewById(R.id.band_seek_bar2);
        band2.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        band2.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 0, 0));
        idle();
        assertEquals(255, speaker.eqMode);
        assertArrayEquals(new int[]{12, 24, 12, 12, 12, 12, 12, 12}, speaker.customEq);
        assertEquals(24, band2.getProgress());
        TextView custom = presets.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.lb_eq_item_tv);
        assertEquals(ContextCompat.getColor(page, R.color.select_play_item), custom.getCurrentTextColor());
        // The speaker reports custom: that position shows the preset saved on this phone.
        speaker.receive(new byte[]{(byte) BT_EQ_MODE.ordinal(), 0});
        idle();
        assertEquals(EQ_PRESET_MODE1[1], band2.getProgress());

        // Reset: flat on the speaker and on screen.
        click(page, R.id.lb_eq_reset_btn);
        assertArrayEquals(new int[]{12, 12, 12, 12, 12, 12, 12, 12}, speaker.customEq);
        assertEquals(12, band1.getProgress());
        // The drag left the built-in flat preset as it was.
        tapRow(presets, 0);
        assertEquals(12, band2.getProgress());

        // Paged away and back, the page gets a new view, and its bars follow the presets.
        FragmentManager fragments = page.getSupportFragmentManager();
        Fragment equalizer = fragments.getFragments().get(0);
        fragments.beginTransaction().detach(equalizer).commitNow();
        fragments.beginTransaction().attach(equalizer).commitNow();
        tapRow(page.findViewById(R.id.lb_eq_preset_list), 3);
        assertEquals(EQ_PRESET_MODE1[0], ((SeekBar) page.findViewById(R.id.band_seek_bar1)).getProgress());
    }

    @Test
    public void volumeAlwaysSendsTrebleAndBassWaitForTheSpeaker() {
        EqualizerActivity page = lockedUntilAllowed(new int[]{R.id.lp_volume_height, R.id.lp_volume_low}, BT_VOLUME_TREBLE, BT_VOLUME_BASS);
        slide(page, R.id.lp_volume_vol, 7);
        assertEquals(7, (int) speaker.settings.get(BT_VOLUME));
    }

    @Test
    public void micSlidersWaitForTheSpeaker() {
        lockedUntilAllowed(new int[]{R.id.lp_master_vol, R.id.lp_mic_echo, R.id.lp_mic_bass, R.id.lp_mic_treable},
                BT_MIC_VOLUME, BT_MIC_ECHO, BT_MIC_BASS, BT_MIC_TREBLE);
    }

    private EqualizerActivity lockedUntilAllowed(int[] sliders, Command... commands) {
        speaker.eqAdjustable = speaker.micAdjustable = false;
        connect();
        EqualizerActivity page = open(EqualizerActivity.class);
        for (int i = 0; i < sliders.length; i++) {
            ShadowToast.reset();
            slide(page, sliders[i], 6);
            assertEquals(0, slide(page, sliders[i], 7).getProgress());
            assertEquals(page.getString(R.string.sub_tips), ShadowToast.getTextOfLatestToast());
            // Two quick tips: one toast shows.
            assertEquals(1, shadowOf(page.getApplication()).getShownToasts().stream().filter(t -> !shadowOf(t).isCancelled()).count());
            assertFalse(sent(commands[i], 7));
        }
        // The speaker now allows them and says so.
        speaker.eqAdjustable = speaker.micAdjustable = true;
        speaker.receive(new byte[]{(byte) BT_SUB_CFG.ordinal(), 0});
        idle();
        for (int i = 0; i < sliders.length; i++) {
            slide(page, sliders[i], 7);
            assertEquals(commands[i].name(), 7, (int) speaker.settings.get(commands[i]));
        }
        return page;
    }

    /** The user moves the slider to value. */
    private static SeekBar slide(EqualizerActivity page, int id, int value) {
        SeekBar slider = page.findViewById(id);
        slider.setProgress(value);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, value, true);
        idle();
        return slider;
    }
}
