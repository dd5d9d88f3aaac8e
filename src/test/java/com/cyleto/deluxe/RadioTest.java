/*
 * Covers the FM radio page and its list page against the simulated speaker. It checks tuning by
 * slider and by the arrow buttons, mute, a station search cancelled from its progress dialog, and
 * favourites added through a name dialog and then removed. The list page has a found-stations tab
 * and a saved-stations tab. Tapping a row in either tab tunes the speaker, which stores the
 * frequency in hundredths of a MHz.
 */
package com.cyleto.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyleto.deluxe.activity.RadioActivity;
import com.cyleto.deluxe.activity.RadioListActivity;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.model.FmFavorite;
import com.cyleto.deluxe.state.MusicPlayerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 9: the FM radio page and its two lists. */
public class RadioTest extends AppRun {

    @Test
    public void radioTunesSearchesAndKeepsFavourites() {
        connect();
        RadioActivity page = open(RadioActivity.class);
        assertEquals(3, speaker.workMode);
        TextView shown = page.findViewById(R.id.fm_frequency_text);
        SeekBar slider = page.findViewById(R.id.fm_frequency_seekbar);
        // Progress 142 lands on 10170: 8750 + 142 × 10, which is steps of 0.1 MHz above 87.5 MHz.
        // setProgress alone does not fire the stop-tracking callback, so it is called directly to
        // stand in for the user letting go.
        slider.setProgress(142);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
        assertEquals(10170, speaker.fmFrequency);
        assertEquals("101.7", shown.getText().toString());
        // The arrows jump between stations rather than stepping: left goes from 101.7 to 93.9, and
        // two presses of right from there reach 104.3.
        click(page, R.id.lb_fm_left);
        assertEquals("93.9", shown.getText().toString());
        click(page, R.id.lb_fm_right);
        click(page, R.id.lb_fm_right);
        assertEquals("104.3", shown.getText().toString());
        click(page, R.id.lb_fm_play);
        // The play button mutes the speaker.
        assertTrue(speaker.muted);
        click(page, R.id.lb_fm_list);
        assertEquals(RadioListActivity.class.getName(), next(page));

        click(page, R.id.lb_fm_search);
        ProgressDialog searching = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(speaker.searching && searching.isShowing());
        // Pressing the dialog's negative button cancels the search; after idle() the speaker stops
        // searching and the dialog closes.
        searching.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(speaker.searching || searching.isShowing());
        MusicPlayerState state = AppContent.getInstance().deviceState;
        // Even after the cancel, the device state holds as many stations as the speaker has.
        assertEquals(speaker.stations.size(), state.fmList.size());

        // No name: nothing is kept.
        save(page, "");
        assertTrue(state.favoriteChannels.isEmpty());
        save(page, "Jazz");
        assertEquals("Jazz", state.favoriteChannels.get(0).getName());
        // The favourite stores the current frequency in MHz as a float, 104.3, under the typed
        // name.
        assertEquals(104.3f, state.favoriteChannels.get(0).getFrequency(), 0);
        // Pressed again on a station that is already saved, the favourite button removes it.
        click(page, R.id.lb_fm_favorite);
        assertTrue(state.favoriteChannels.isEmpty());
    }

    /**
     * Opens the favourite dialog, types the name into the EditText that is the first child of its
     * custom frame, and confirms with the positive button.
     */
    private static void save(RadioActivity page, String name) {
        click(page, R.id.lb_fm_favorite);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listTabsShowFoundAndSavedStationsAndTuneOnTap() {
        connect();
        // The search is finished before the page opens, so the found-stations tab has rows to
        // show.
        speaker.finishSearch();
        AppContent.getInstance().deviceState.favoriteChannels.add(new FmFavorite("Jazz", 99.2f));
        RadioListActivity page = open(RadioListActivity.class);
        tapStation(page, 0, 1, "93.9");
        assertEquals(9390, speaker.fmFrequency);
        click(page, R.id.fm_collection_list_title);
        assertEquals(1, ((ViewPager) page.findViewById(R.id.fm_view_pager)).getCurrentItem());
        tapStation(page, 1, 0, "Jazz");
        // The saved 99.2 MHz favourite tunes the speaker to 9920 hundredths.
        assertEquals(9920, speaker.fmFrequency);
    }

    /**
     * Takes the fragment at index tab from the fragment manager, idles so the RecyclerView lays
     * out its rows, checks the text of the given row, and then taps it.
     */
    private static void tapStation(RadioListActivity page, int tab, int row, String text) {
        RecyclerView list = page.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.fm_recycler_view);
        idle();
        assertEquals(text, ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.lb_fm_list_item_tv)).getText().toString());
        tapRow(list, row);
    }
}
