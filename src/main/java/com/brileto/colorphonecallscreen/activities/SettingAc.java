/*
 * Settings screen with rows for the caller screen, the LED flash and contacts, each kept in step
 * with PrefsStore. The BaseActivity order matters here: initViews inflates the layout and wires
 * the click listener, then onReady calls refreshSwitchStates to copy the stored flags onto the
 * switches. onClick flips those flags, and turning the caller screen off also turns the flash off.
 * Turning the flash on needs camera access and the caller screen switched on. onResume shows or
 * hides the contacts row based on the database.
 */
package com.brileto.colorphonecallscreen.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.db.DatabaseManager;
import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.FontProvider;
import com.brileto.colorphonecallscreen.util.Logger;
import com.brileto.colorphonecallscreen.util.PermissionUtil;
import com.brileto.colorphonecallscreen.util.PrefsStore;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class SettingAc extends BaseActivity implements View.OnClickListener {

    private FrameLayout callShowClick;
    private TextView callShowText;
    private Switch callShowSwitch;


    private FrameLayout flashClick;
    private TextView flashText;
    private Switch flashSwitch;

    private FrameLayout contactsClick;
    private TextView contactsText;


    private ImageView iv_back;
    private TextView tv_title;

    /**
     * The contacts row is shown only when the database returns a non-null, non-empty list. A null
     * or empty list hides it with GONE, so it takes no space.
     */
    private void updateContactsVisibility() {
        List<ContactItem> allContacts = DatabaseManager.getInstance().getAllContacts();
        if (allContacts != null && allContacts.size() > 0) {
            contactsClick.setVisibility(View.VISIBLE);
        } else {
            contactsClick.setVisibility(View.GONE);
        }
    }

    /**
     * The rows, not the switches, get the click listener. Every state change therefore goes
     * through onClick.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_settings);

        callShowClick = findViewById(R.id.drawer_left_callshow_click);
        callShowText = findViewById(R.id.drawer_left_callshow_tv);
        callShowSwitch = findViewById(R.id.drawer_left_callshow_switch);

        flashClick = findViewById(R.id.drawer_left_flash_click);
        flashText = findViewById(R.id.drawer_left_flash_tv);
        flashSwitch = findViewById(R.id.drawer_left_flash_switch);
        contactsText = findViewById(R.id.drawer_left_contacts);
        contactsClick = findViewById(R.id.drawer_left_contacts_click);

        // action bar views
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);

        Typeface robotoRegular = FontProvider.getRegularTypeface();

        callShowText.setTypeface(robotoRegular);
        flashText.setTypeface(robotoRegular);
        contactsText.setTypeface(robotoRegular);
        tv_title.setTypeface(robotoRegular);


        callShowClick.setOnClickListener(this);
        flashClick.setOnClickListener(this);
        contactsClick.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    /**
     * Copies the stored flags onto the switches. The caller-screen switch also gets an on/off
     * content description for accessibility. On devices below Lollipop or without a flash, the
     * whole flash row is hidden and its switch is left untouched.
     */
    private void refreshSwitchStates() {
        if (PrefsStore.isOpenCallScreen()) {
            callShowSwitch.setChecked(true);
            callShowSwitch.setContentDescription(getString(R.string.on));
        } else {
            callShowSwitch.setChecked(false);
            callShowSwitch.setContentDescription(getString(R.string.off));
        }
        // the flash option is only shown where it is supported
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !AppUtils.hasFlash()) {
            flashClick.setVisibility(View.GONE);
        } else {
            flashSwitch.setChecked(PrefsStore.isOpenLedFlash() ? true : false);
        }
    }

    /**
     * BaseActivity calls this after initViews, so every switch field is already bound.
     */
    @Override
    protected void onReady() {
        super.onReady();
        refreshSwitchStates();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.drawer_left_callshow_click:

                // Turning the caller screen off also clears the flash flag and switch if it was
                // on. The close count moves from 0 to 1 only the first time; later values are
                // kept.
                if (PrefsStore.isOpenCallScreen()) {
                    callShowSwitch.setChecked(false);
                    callShowSwitch.setContentDescription(getString(R.string.off));
                    PrefsStore.setOpenCallScreen(false);
                    if (PrefsStore.getCloseCallScreenCount() == 0) {
                        PrefsStore.setCloseCallScreenCount(1);
                    }

                    if (PrefsStore.isOpenLedFlash()) {
                        flashSwitch.setChecked(false);
                        flashSwitch.setContentDescription(getString(R.string.off));
                        PrefsStore.setOpenLedFlash(false);
                    }
                } else {
                    callShowSwitch.setChecked(true);
                    callShowSwitch.setContentDescription(getString(R.string.on));
                    PrefsStore.setOpenCallScreen(true);
                }

                break;
            case R.id.drawer_left_contacts_click:

                // Opens RCAc with a fade in and out. When the user comes back, onResume refreshes
                // this row's visibility.
                startActivity(new Intent(this, RCAc.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.drawer_left_flash_click:

                // Turning the flash on has three outcomes. With camera access and the caller
                // screen on, it is saved as on. With camera access but the caller screen off, only
                // a toast is shown and nothing changes. Without camera access, a permission
                // request is made.
                if (PrefsStore.isOpenLedFlash()) {
                    flashSwitch.setChecked(false);
                    flashSwitch.setContentDescription(getString(R.string.off));
                    PrefsStore.setOpenLedFlash(false);
                } else {
                    if (PermissionUtil.hasCameraAccess(this)) {
                        if (PrefsStore.isOpenCallScreen()) {
                            flashSwitch.setChecked(true);
                            flashSwitch.setContentDescription(getString(R.string.on));
                            PrefsStore.setOpenLedFlash(true);
                        } else {
                            Toast.makeText(this, "Caller Screen is Off, Please  turn it on", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The switch is checked before the permission result arrives. The grant
                        // callback saves the flash as on, and the deny callback unchecks it again.
                        flashSwitch.setChecked(true);
                        PermissionUtil.requestPermissions(this, new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> strings) {
                                flashSwitch.setChecked(true);
                                flashSwitch.setContentDescription(getString(R.string.on));
                                PrefsStore.setOpenLedFlash(true);
                                // As with the caller-screen count, this moves only from 0 to 1 and
                                // is never raised further.
                                if (PrefsStore.getCloseLedFlashCount() == 0) {
                                    PrefsStore.setCloseLedFlashCount(1);
                                }
                                if (Logger.debug) {
                                    Logger.logError("wbb", "给了权限");
                                }
                            }
                        }, new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> strings) {
                                if (Logger.debug) {
                                    Logger.logError("wbb", "未给权限");
                                }
                                // The stored flag is left alone here because it was already false
                                // when this branch began.
                                flashSwitch.setChecked(false);
                                flashSwitch.setContentDescription(getString(R.string.off));
                            }
                        });
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Runs on every return to this screen, so contacts added or removed elsewhere show up
     * immediately.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateContactsVisibility();
    }
}
