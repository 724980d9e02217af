/*
 * Runs as an unbound service whose work happens only in onCreate and onDestroy: creation adds one
 * overlay view to the window manager, and destruction removes it. A login flag read from
 * preferences gates creation. If that flag is false, the service stops itself at once; if adding
 * the view throws, it stops itself and sets floatView to null. onDestroy relies on that null to
 * skip the removal.
 */
package com.valtaren.littledoctor.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valtaren.littledoctor.MainActivity;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.utils.PreferencesUtils;

/**
 * Small floating app mark shown over the screens while the user is logged in and the app is in
 * front (MainActivity starts it, MyBaseActivity stops it). A tap opens the home screen.
 */
public class FloatViewService extends Service {
    private WindowManager windowManager;
    private View floatView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is checked only at creation, so a later logout leaves the view in place until
        // the service is stopped.
        if (!new PreferencesUtils(getApplicationContext()).getBoolean("login", false)) {
            stopSelf();
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = LayoutInflater.from(this).inflate(R.layout.layout_float, null);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatViewService.this, MainActivity.class);
                // NEW_TASK is required to start an activity from a service context;
                // REORDER_TO_FRONT brings an existing home screen forward instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        // From Android O onward TYPE_PHONE is not allowed for overlays, so
        // TYPE_APPLICATION_OVERLAY is used there.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE lets key input go to the window beneath the overlay.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        try {
            windowManager.addView(floatView, params);
        } catch (RuntimeException e) {
            // No permission to draw over other windows: nothing to show.
            floatView = null;
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        super.onDestroy();
    }
}
