package com.cyleto.deluxe.favorite;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.model.FmFavorite;

/**
 * Saves the current FM frequency as a favourite under a name the user types.
 */
public class FavoritesManager {
    private FavoriteCallback callback;

    public interface FavoriteCallback {
        /**
         * true when the favourite was added, false when no name was given.
         */
        void onResult(boolean successful);
    }

    public void setCallback(FavoriteCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks for a name; frequencyText is the frequency in MHz as shown (e.g. "99.2").
     */
    public void showSaveDialog(FragmentManager fragmentManager, String frequencyText) {
        SaveDialog dialog = new SaveDialog();
        dialog.manager = this;
        dialog.frequencyText = frequencyText;
        dialog.show(fragmentManager, "favorite_save");
    }

    private void save(String name, String frequencyText) {
        boolean saved = !TextUtils.isEmpty(name);
        if (saved) {
            AppContent.getInstance().deviceState.favoriteChannels
                    .add(new FmFavorite(name, Float.valueOf(frequencyText)));
        }
        callback.onResult(saved);
    }

    /**
     * The name dialog: the frequency as title, a text field, OK and Cancel.
     */
    public static class SaveDialog extends DialogFragment {
        FavoritesManager manager;
        String frequencyText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final EditText nameEdit = new EditText(getContext());
            nameEdit.setSingleLine(true);
            return new AlertDialog.Builder(getContext())
                    .setTitle(frequencyText)
                    .setView(nameEdit)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            manager.save(nameEdit.getText().toString().trim(), frequencyText);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
