/*
 * Plays local music in a Robolectric run and checks the results through the music page, the list
 * page and the speaker's key broadcasts. Before each test, three empty mp3 files and one jpg are
 * created in the public Music folder. Each file is registered with ShadowMediaPlayer as an
 * hour-long item, and the MusicServic singleton is fetched. The tests act through AppRun's open,
 * click and idle. They check the service's playing flag and current index, the title on the page,
 * and the values AppContent stores under "lastPlayitem" and "musicplaymode".
 */
package com.cyleto.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyleto.deluxe.activity.NativeMusicActivity;
import com.cyleto.deluxe.activity.NativeMusicListActivity;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.service.MusicServic;
import com.cyleto.library.model.DevicePair;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Job 5: local music through the music pages, the service and the speaker's keys. */
public class LocalMusicTest extends AppRun {
    /**
     * The shared Music folder of the simulated external storage: addMusic fills it before every
     * test, and playWithoutMusicOnlyToasts empties it.
     */
    private final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    private MusicServic service;

    @Before
    public void addMusic() throws Exception {
        // The folder must exist before createNewFile, which throws IOException when the parent
        // directory is missing.
        dir.mkdirs();
        for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3", "cover.jpg"}) {
            File file = new File(dir, name);
            file.createNewFile();
            // MediaInfo(3600000, 0) gives each file a duration of 3,600,000 ms (one hour) and no
            // preparation delay, so the shadow player can open it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
        service = MusicServic.getInstance();
    }

    /**
     * Reads the song title shown at the top of a music page; the tests compare it with the file
     * name minus ".mp3".
     */
    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.show_songe_top)).getText().toString();
    }

    @Test
    public void musicPagePlaysPausesSkipsCyclesModeAndSeeks() {
        NativeMusicActivity page = open(NativeMusicActivity.class);
        // Only the three mp3 files count as songs; cover.jpg sits in the same folder but is not
        // listed.
        assertEquals(3, service.getMusicList().size());
        // Nothing plays yet: the button shows the paused image.
        assertEquals(R.mipmap.music_pause, shadowOf(((ImageView) page.findViewById(R.id.music_play)).getDrawable()).getCreatedFromResId());
        click(page, R.id.music_play);
        assertTrue(service.isPlaying());
        assertEquals(0, service.getCurrentIndex());
        assertEquals("a", title(page));
        click(page, R.id.music_play);
        assertFalse(service.isPlaying());
        click(page, R.id.music_next);
        assertEquals("b", title(page));
        // Starting from b (index 1), two presses of previous go to a (0) and then wrap to the last
        // song, c (2); that index is what gets saved as lastPlayitem.
        click(page, R.id.music_pre);
        click(page, R.id.music_pre);
        assertEquals("c", title(page));
        assertEquals(2, AppContent.getInstance().getInt("lastPlayitem", -1));

        // Songs are an hour long: idle() runs the album animation's frames, which move the clock.
        // List loop: the last song ends, the first follows.
        service.onCompletion(null);
        idle();
        assertTrue(service.isPlaying());
        // The page follows the NAV_PLAY_BTN_STATE the service posts.
        assertEquals("a", title(page));

        click(page, R.id.music_playmode);
        assertEquals(1, AppContent.getInstance().getInt("musicplaymode", 0));
        // Single cycle repeats the song when it ends; next still moves on.
        service.onCompletion(null);
        idle();
        assertEquals(0, service.getCurrentIndex());
        click(page, R.id.music_next);
        assertEquals(1, service.getCurrentIndex());

        // A new page starts from the saved mode.
        click(open(NativeMusicActivity.class), R.id.music_playmode);
        assertEquals(2, AppContent.getInstance().getInt("musicplaymode", 0));

        // Passing fromUser true is what makes the page seek; the 1000 ms tolerance allows for the
        // clock moving between the seek and the read.
        page.onProgressChanged((SeekBar) page.findViewById(R.id.music_progress), 30000, true);
        assertEquals(30000, service.getPosition(), 1000);
    }

    @Test
    public void listTapPlaysThenToggles() {
        NativeMusicListActivity page = open(NativeMusicListActivity.class);
        // The first tap on the row starts song 0, and the second tap on the same row pauses it.
        click(page, R.id.tf_music_list_item_ly);
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlaying());
        click(page, R.id.tf_music_list_item_ly);
        assertFalse(service.isPlaying());
    }

    @Test
    public void playWithoutMusicOnlyToasts() {
        // With every file deleted, the list is empty, so play only shows a toast and the index
        // stays at -1, meaning no song is chosen.
        for (File file : dir.listFiles()) file.delete();
        NativeMusicActivity page = open(NativeMusicActivity.class);
        click(page, R.id.music_play);
        assertEquals(page.getString(R.string.nomusictoast), ShadowToast.getTextOfLatestToast());
        assertFalse(service.isPlaying());
        assertEquals(-1, service.getCurrentIndex());
    }

    @Test
    public void speakerKeysDrivePlayback() {
        open(NativeMusicActivity.class);
        // As traced here, 0x81 toggles play and pause, 0x83 moves to the next song (index 1), and
        // 0x82 moves back (index 0).
        key(0x81);
        assertTrue(service.isPlaying());
        key(0x83);
        assertEquals(1, service.getCurrentIndex());
        key(0x82);
        assertEquals(0, service.getCurrentIndex());
        key(0x81);
        assertFalse(service.isPlaying());
    }

    /**
     * Wraps the key in a DevicePair's int-array tag with a null device, broadcasts it under an
     * action that is also the extra's name, then idles so the receivers run before the caller
     * checks the result.
     */
    private static void key(int key) {
        Intent intent = new Intent("DEVICE_SET_KEY_VAL").putExtra("DEVICE_SET_KEY_VAL", new DevicePair(new int[] {key}, null));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        idle();
    }
}
