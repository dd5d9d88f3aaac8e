/*
 * Checks the AUX, equalizer and lamp pages and their shared menu bar against the simulated speaker
 * that AppRun supplies. The AUX and lamp tests connect first, then assert on the speaker's stored
 * state and the frames it received. The lamp test also feeds a report back from the speaker and
 * checks the page updates without echoing a command. The equalizer test maps each tab to a pager
 * position and a fragment class, and the menu test reads the next started activity through
 * next(page).
 */
package com.cyleto.deluxe;

import static com.cyleto.library.protocol.Protocol.Command.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyleto.deluxe.activity.AuxActivity;
import com.cyleto.deluxe.activity.EqMicFragment;
import com.cyleto.deluxe.activity.EqVolumeFragment;
import com.cyleto.deluxe.activity.EqualizerActivity;
import com.cyleto.deluxe.activity.EqualizerFragment;
import com.cyleto.deluxe.activity.LampActivity;
import com.cyleto.deluxe.activity.MainActivity;

import org.junit.Test;

/** Jobs 13-15: the AUX, equalizer and lamp pages and the menu bar that opens them. */
public class NewPagesTest extends AppRun {

    @Test
    public void auxEntersWorkMode4UnlessThereAndTogglesPlay() {
        // connect() comes before open() so the page finds a live link when it sends its work-mode
        // command.
        connect();
        AuxActivity page = open(AuxActivity.class);
        assertEquals(4, speaker.workMode);
        click(page, R.id.aux_play_btn);
        // The play button sends key value 1.
        assertTrue(sent(BT_SET_KEY_VAL, 1));

        // The frame count is taken before the second open; an equal count afterwards shows that no
        // work-mode command is resent while the speaker is already in mode 4.
        int frames = speaker.frames.size();
        open(AuxActivity.class);
        assertEquals(frames, speaker.frames.size());
    }

    @Test
    public void equalizerTabsShowTheirFragments() {
        EqualizerActivity page = open(EqualizerActivity.class);
        ViewPager pager = (ViewPager) page.findViewById(R.id.eq_view_pager);
        int[] tabs = {R.id.eq_tab_volume, R.id.eq_tab_mic, R.id.eq_tab_equalizer};
        Class<?>[] fragments = {EqVolumeFragment.class, EqMicFragment.class, EqualizerFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(page, tabs[i]);
            int item = pager.getCurrentItem();
            // The tabs do not match pager order: the volume tab (i = 0) selects item 1, mic
            // selects item 2, and the equalizer tab (i = 2) selects item 0.
            assertEquals((i + 1) % 3, item);
            android.support.v4.app.Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(item);
            assertEquals(fragments[i], shown.getClass());
            assertTrue(shown.isAdded() && shown.getView() != null);
        }
    }

    @Test
    public void lampShowsTheReportedStateSwitchesAndShowsReportedScene() {
        connect();
        LampActivity page = open(LampActivity.class);
        ImageView lamp = page.findViewById(R.id.lamp_switch_btn);
        assertEquals(R.mipmap.lamp_on, shadowOf(lamp.getDrawable()).getCreatedFromResId());
        click(page, R.id.lamp_switch_btn);
        // The page sends status 0 to switch the lamp off, and the image changes to the off
        // picture.
        assertEquals(0, (int) speaker.settings.get(BT_LAMP_STATUS));
        assertEquals(R.mipmap.lamp_off, shadowOf(lamp.getDrawable()).getCreatedFromResId());
        click(page, R.id.lamp_scene_3);
        assertEquals(3, (int) speaker.settings.get(BT_SCENE_MODE));

        // The speaker reports scene 2: shown and checked, and nothing is sent back.
        speaker.settings.put(BT_SCENE_MODE, 2);
        speaker.receive(new byte[]{(byte) BT_SCENE_MODE.ordinal(), 0});
        // Counted after the report is queued but before idle() lets the page handle it, so an
        // unchanged count means handling the report sent nothing.
        int frames = speaker.frames.size();
        idle();
        assertEquals(page.getString(R.string.lamp_scene_format, 2), ((TextView) page.findViewById(R.id.lamp_scene_text)).getText().toString());
        assertTrue(((RadioButton) page.findViewById(R.id.lamp_scene_2)).isChecked());
        assertFalse(((RadioButton) page.findViewById(R.id.lamp_scene_3)).isChecked());
        assertEquals(frames, speaker.frames.size());
    }

    @Test
    public void menuEntriesOpenTheirPages() {
        AuxActivity page = open(AuxActivity.class);
        click(page, R.id.eq_menu);
        assertEquals(EqualizerActivity.class.getName(), next(page));
        click(page, R.id.lamp_menu);
        assertEquals(LampActivity.class.getName(), next(page));
        click(page, R.id.home_menu);
        assertEquals(MainActivity.class.getName(), next(page));
    }
}
