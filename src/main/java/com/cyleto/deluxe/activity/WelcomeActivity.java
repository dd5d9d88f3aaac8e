/*
 * Asks for storage and coarse location permissions on launch and moves on only once they are
 * granted. On grant, a one-second RxJava timer opens MainActivity and finishes this screen. On
 * denial, a dialog lists the denied permissions and offers the system settings page or closing
 * this screen. Returning from settings makes onActivityResult ask again. The requesting flag stops
 * the rationale from starting more than one request until a denial resets it.
 */
package com.cyleto.deluxe.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.databinding.WelcomeBinding;
import com.cyleto.deluxe.util.PermissionUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity {
    WelcomeBinding binding;
    /**
     * True while a request started from the rationale is pending; the denial handler clears it so
     * a later round can ask again.
     */
    private boolean requesting = false;
    /** The request code of the system settings page that the denial dialog opens. */
    private static final int SETTINGS_REQUEST = 1;
    /** The one-second timer to MainActivity, disposed if this screen closes first. */
    private Disposable timer;

    private void requestPermissions() {

        AndPermission.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                   Manifest.permission.ACCESS_COARSE_LOCATION)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        // Calls executor.execute only once per round, even if the rationale is
                        // shown again.
                        if (!requesting) {
                            requesting = true;
                            executor.execute();
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // The timer ticks on an io thread but delivers on the main thread, where
                        // the next activity is started and this one finished.
                        timer = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                                        finish();
                                    }
                                });
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // Turns the denied permission strings into readable names, listed one per
                        // line under the tip text.
                        List<String> deniedList = PermissionUtils.getPermissionNames(WelcomeActivity.this, data);
                        String message = getString(R.string.permission_tip) + "\n" + TextUtils.join("\n", deniedList);
                        final SettingService settingService = AndPermission.permissionSetting(WelcomeActivity.this);
                        // Cleared before the dialog, so the request made after returning from
                        // settings can execute again.
                        requesting = false;
                        new AlertDialog.Builder(WelcomeActivity.this)
                                .setTitle(R.string.permission_title)
                                .setMessage(message)
                                .setPositiveButton(R.string.permission_confirmbtn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the app's settings page; its result returns to
                                        // onActivityResult with this code.
                                        settingService.execute(SETTINGS_REQUEST);
                                    }
                                })
                                .setNegativeButton(R.string.permission_cancelbtn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel ends the flow: MainActivity never opens and this
                                        // screen closes.
                                        settingService.cancel();
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                })
                .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_welcome);
        // The only path to MainActivity from this screen runs through this request's grant
        // handler.
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings page: ask again, so permissions granted there open MainActivity.
        if (requestCode == SETTINGS_REQUEST) {
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.dispose();
        }
    }
}
