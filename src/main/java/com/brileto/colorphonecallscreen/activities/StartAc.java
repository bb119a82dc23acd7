/*
 * Launch screen that asks for the four runtime permissions the app needs before letting the user
 * continue to HomeAc. The same request starts from initViews and from the start button.
 * onRequestPermissionsResult checks the permission state again and, if anything is still missing,
 * offers a dialog that opens the app's system settings. onReady handles startup chores: it
 * restarts an enabled notification listener, stores a first-run timestamp, cleans up themes, and
 * starts the call service if needed.
 */
package com.brileto.colorphonecallscreen.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.service.MySer;
import com.brileto.colorphonecallscreen.service.NLSer;
import com.brileto.colorphonecallscreen.media.ThemeCatalog;
import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.FontProvider;
import com.brileto.colorphonecallscreen.util.PermissionUtil;
import com.brileto.colorphonecallscreen.util.PrefsStore;

public class StartAc extends BaseActivity {

    private TextView titleText;
    private TextView subtitleText;
    private TextView startButton;
    private TextView privacyText;
    /**
     * Set to -1 and never changed in this class, so every check that finds a missing permission
     * sends the request again.
     */
    int permissionRequestState = -1;

    /**
     * Returns true below API 23, where these permissions are granted at install, or when all four
     * are already held. Otherwise it requests them under request code 4 and returns false.
     */
    private boolean checkAndRequestPermissions(final Activity activity) {
        if (Build.VERSION.SDK_INT >= 23 && !hasAllPermissions(activity)) {
            if (permissionRequestState == -1) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CALL_PHONE", "android.permission.READ_CONTACTS", "android.permission.CAMERA", "android.permission.READ_PHONE_STATE"}, 4);
            }
            return false;
        }
        return true;
    }

    private boolean hasAllPermissions(Activity activity) {
        // All four must be held for this to be true.
        return ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    // toggles the notification listener component off and on again
    private void restartListener() {
        // Any failure while switching the component is printed and swallowed, so startup goes on.
        try {
            PackageManager packageManager = getPackageManager();
            ComponentName componentName = new ComponentName(this, NLSer.class);
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);

        titleText = findViewById(R.id.callerscreentxt);
        subtitleText = findViewById(R.id.subtext);
        startButton = findViewById(R.id.startbtn);
        privacyText = findViewById(R.id.start_privacy_policy);

        // The permission prompt appears as soon as the layout is set, before the user taps start.
        checkAndRequestPermissions(this);

        titleText.setTypeface(FontProvider.getMediumTypeface());
        subtitleText.setTypeface(FontProvider.getRegularTypeface());
        privacyText.setTypeface(FontProvider.getRegularTypeface());
        privacyText.setVisibility(View.VISIBLE);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Goes to HomeAc only when all permissions are held. It saves the current version code and
        // finishes this screen, so Back does not return here.
        startButton.setOnClickListener(v -> {
            if (!checkAndRequestPermissions(StartAc.this)) {
            } else {
                Intent myIntent = new Intent(StartAc.this, HomeAc.class);
                startActivity(myIntent);
                PrefsStore.setSaveLastVersion(AppUtils.getVersionCode(StartAc.this));
                finish();
            }

        });

    }

    @Override
    protected void onReady() {
        super.onReady();

        // The notification listener is restarted only on API 21 and up, and only when it is
        // already enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (PermissionUtil.isNotificationListenerEnabled()) {
                restartListener();
            }
        }

        // A stored value of 0 means none has been set yet. The current time in milliseconds is
        // written once and kept on later launches.
        if (PrefsStore.getLastDays() == 0) {
            PrefsStore.setLastDays(System.currentTimeMillis());
        }
        ThemeCatalog.cleanupThemes();

        if (AppUtils.shouldStartCallService()) {
            startService(new Intent(getApplicationContext(), MySer.class));
        }


    }

    /**
     * "Grant" opens this app's details page in system settings, where permissions can be switched
     * on by hand. "Cancel" just dismisses the dialog.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Needs Permissions");
        builder.setMessage("This app needs some permissions for working");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                Toast.makeText(StartAc.this, "Go to Permissions & Grant All Permissions", Toast.LENGTH_SHORT).show();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        if (requestCode == 4) {
            // Reads the current permission state directly instead of using grantResults; 0 is
            // PERMISSION_GRANTED. If all four are held, the method returns without calling super.
            boolean isPermissionGranted = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CALL_PHONE") == 0 && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_CONTACTS") == 0 && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA") == 0 && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_PHONE_STATE") == 0;
            if (isPermissionGranted) {
                return;
            }
            showPermissionDeniedDialog();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
