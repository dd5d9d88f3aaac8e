package com.cyleto.deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cyleto.deluxe.activity.AuxActivity;
import com.cyleto.deluxe.activity.EqMicFragment;
import com.cyleto.deluxe.activity.EqVolumeFragment;
import com.cyleto.deluxe.activity.EqualizerActivity;
import com.cyleto.deluxe.activity.EqualizerFragment;
import com.cyleto.deluxe.activity.LampActivity;
import com.cyleto.deluxe.activity.MainActivity;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.service.BluetoothServiceCyleto;
import com.cyleto.library.SdkManager;
import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.model.DevicePair;
import com.cyleto.library.protocol.Protocol.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ComponentController;

import java.util.ArrayList;
import java.util.List;

/** Jobs 13-15: the AUX, equalizer and lamp pages and the menu bar that opens them. */
@RunWith(RobolectricTestRunner.class)
public class NewPagesTest {
    private final List<byte[]> frames = new ArrayList<>();
    private final List<ComponentController<?, ?>> parts = new ArrayList<>();

    @Before
    public void setUp() {
        SdkManager.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, null);
        // Records every frame the pages send to the speaker.
        SdkManager.getInstance().getProtocol().sender = new DataCallback() {
            @Override
            public void onData(byte[] data, int code) {
                frames.add(data);
            }

            @Override
            public void onNamedData(String name, byte[] data, int code) {
                frames.add(data);
            }
        };
    }

    @After
    public void tearDown() {
        for (int i = parts.size() - 1; i >= 0; i--) parts.get(i).destroy();
    }

    private <T extends Activity> T open(Class<T> page) {
        ComponentController<?, T> controller = Robolectric.buildActivity(page).setup();
        parts.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    private static byte[] frame(Command command, int value) {
        return new byte[] {(byte) command.ordinal(), 1, (byte) value};
    }

    private byte[] lastFrame() {
        return frames.get(frames.size() - 1);
    }

    @Test
    public void auxEntersWorkMode4UnlessThereAndTogglesPlay() {
        AppContent.getInstance().deviceState.workMode = 0;
        AuxActivity page = open(AuxActivity.class);
        assertArrayEquals(frame(Command.BT_WORK_MODE, 4), lastFrame());
        click(page, R.id.aux_play_btn);
        assertArrayEquals(frame(Command.BT_SET_KEY_VAL, 1), lastFrame());

        frames.clear();
        AppContent.getInstance().deviceState.workMode = 4;
        open(AuxActivity.class);
        assertTrue(frames.isEmpty());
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
            assertEquals((i + 1) % 3, item);
            android.support.v4.app.Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(item);
            assertEquals(fragments[i], shown.getClass());
            assertTrue(shown.isAdded() && shown.getView() != null);
        }
    }

    @Test
    public void lampSwitchesAndShowsReportedScene() {
        keep(Robolectric.buildService(BluetoothServiceCyleto.class).create());
        LampActivity page = open(LampActivity.class);
        click(page, R.id.lamp_switch_btn);
        assertArrayEquals(frame(Command.BT_LAMP_STATUS, 1), lastFrame());
        click(page, R.id.lamp_switch_btn);
        assertArrayEquals(frame(Command.BT_LAMP_STATUS, 0), lastFrame());
        click(page, R.id.lamp_scene_3);
        assertArrayEquals(frame(Command.BT_SCENE_MODE, 3), lastFrame());

        Intent report = new Intent("DEVICE_LAMP_SCENE_MODE").putExtra("DEVICE_LAMP_SCENE_MODE", new DevicePair(2, null));
        LocalBroadcastManager.getInstance(page).sendBroadcast(report);
        idle();
        assertEquals(page.getString(R.string.lamp_scene_format, 2), ((TextView) page.findViewById(R.id.lamp_scene_text)).getText().toString());
    }

    @Test
    public void menuEntriesOpenTheirPages() {
        AuxActivity page = open(AuxActivity.class);
        click(page, R.id.eq_menu);
        assertEquals(EqualizerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(page, R.id.lamp_menu);
        assertEquals(LampActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(page, R.id.home_menu);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private void keep(ComponentController<?, ?> part) {
        parts.add(part);
    }
}
