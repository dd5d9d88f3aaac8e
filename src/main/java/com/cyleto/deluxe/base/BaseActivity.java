package com.cyleto.deluxe.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.activity.EqualizerActivity;
import com.cyleto.deluxe.activity.LampActivity;
import com.cyleto.deluxe.activity.MainActivity;

/**
 * Base of every page. Pages with the menu bar (home_menu, eq_menu, lamp_menu) keep its buttons in
 * homeButton, eqButton and lampButton and give them menuClickListener.
 */
public class BaseActivity extends AppCompatActivity {
    protected ImageView homeButton, eqButton, lampButton;
    protected boolean showTitleMenu;
    protected boolean isHomePage;
    protected boolean isMusicPage;

    protected View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_menu:
                    // The home page stays where it is; other pages go back to it.
                    if (!isHomePage) {
                        Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startPage(intent);
                    }
                    break;
                case R.id.eq_menu:
                    startPage(new Intent(BaseActivity.this, EqualizerActivity.class));
                    break;
                case R.id.lamp_menu:
                    startPage(new Intent(BaseActivity.this, LampActivity.class));
                    break;
            }
        }
    };

    protected void startPage(Intent intent) {
        startActivity(intent);
    }
}
