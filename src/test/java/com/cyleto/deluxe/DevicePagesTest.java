package com.cyleto.deluxe;

import static com.cyleto.library.protocol.Protocol.Command.BT_MUSIC_LIST;
import static com.cyleto.library.protocol.Protocol.Command.BT_PLAY_MUSICID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.deluxe.activity.MainActivity;
import com.cyleto.deluxe.activity.SDCardplayMusicListActivity;
import com.cyleto.deluxe.activity.USBplayMusicListActivity;
import com.cyleto.deluxe.base.AppContent;

import org.junit.Test;

import java.util.List;

/** Jobs 6 and 7: the speaker's USB and SD song pages. */
public class DevicePagesTest extends AppRun {

    @Test
    public void usbPageLoadsNamesInRangesPlaysTappedSongAndLeavesWhenPulledOut() {
        // Mode 1 is USB: Speaker.songs() reads usbSongs for every mode but 2.
        Activity page = songPage(USBplayMusicListActivity.class, 1, speaker.usbSongs, AppContent.getInstance().deviceState.getUsbMusicList());
        // With no names, setUsbSongs clears the list and sends APP_GET_MODE_INFO with the USB byte
        // at 0, which the page must treat as the stick pulled out.
        speaker.setUsbSongs();
        idle();
        assertEquals(MainActivity.class.getName(), next(page));
    }

    @Test
    public void sdPageLoadsNamesInRangesPlaysTappedSongAndLeavesWhenPulledOut() {
        // Mode 2 makes Speaker.songs() answer from sdSongs.
        Activity page = songPage(SDCardplayMusicListActivity.class, 2, speaker.sdSongs, AppContent.getInstance().deviceState.getSdMusicList());
        speaker.setSdSongs();
        idle();
        assertEquals(MainActivity.class.getName(), next(page));
    }

    private Activity songPage(Class<? extends Activity> type, int mode, List<String> songs, List<String> names) {
        connect();
        Activity page = open(type);
        // Speaker.enterMode keeps the old mode when the medium is empty; the default 15 songs let
        // the switch happen.
        assertEquals(mode, speaker.workMode);
        // The words 0,1 and 0,11 are big-endian ids 1 to 11, so the speaker answers with songs 1
        // to 11 and BT_LIST_OVER, which the names list must match.
        assertTrue(sent(BT_MUSIC_LIST, 0, 1, 0, 11));
        assertEquals(songs.subList(0, 11), names);

        ViewGroup pull = page.findViewById(R.id.music_playlist);
        // Takes whichever of the first two children is the RecyclerView.
        int at = pull.getChildAt(0) instanceof RecyclerView ? 0 : 1;
        RecyclerView list = (RecyclerView) pull.getChildAt(at);
        // Row 2 is song id 3, which Speaker accepts since 3 lies in 1..15, setting track 3 and
        // playing.
        tapRow(list, 2);
        assertTrue(sent(BT_PLAY_MUSICID, 0, 3));
        assertEquals(3, speaker.track);
        assertTrue(speaker.playing);
        TextView name = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tf_songName);
        assertEquals(ContextCompat.getColor(page, R.color.select_play_item), name.getCurrentTextColor());
        // A second tap on the playing row must stop playback on the speaker and in the app's
        // state.
        tapRow(list, 2);
        assertFalse(speaker.playing);
        assertFalse(AppContent.getInstance().deviceState.isPlaying());

        // Scrolling past the end asks for ids 12 to 17; the speaker stops at its 15 songs, so the
        // list ends complete.
        list.scrollBy(0, 10000);
        idle();
        assertTrue(sent(BT_MUSIC_LIST, 0, 12, 0, 17));
        assertEquals(songs, names);
        return page;
    }
}
