/*
 * Shows an after-call summary for the number in the "mstring" extra. onCreate wakes the screen,
 * shows the call kind from the "calltype" extra and reads a timestamp and a missed-call ring time
 * from package-private preferences. With contacts permission it also loads the caller's photo and
 * name. It wires buttons to call, text, video-call or add the number as a contact, then resets
 * both preference values so the next summary does not show stale data.
 */
package com.brileto.colorphonecallscreen.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.media.BitmapCallback;
import com.brileto.colorphonecallscreen.media.ContactPhotoLoader;
import com.brileto.colorphonecallscreen.media.FetchCallback;
import com.brileto.colorphonecallscreen.media.RemoteFetcher;
import com.brileto.colorphonecallscreen.util.PermissionUtil;
import com.brileto.colorphonecallscreen.jcamera.util.ScreenUtil;

public class Hang_Ac extends AppCompatActivity {

    private ImageView closeButton;
    private ImageView avatarImage;
    private TextView appNameView;
    private TextView callerNumberView;
    private TextView callerNameView;
    private ImageView callTypeImage;
    private TextView callTypeText;
    private TextView callTimestamp;
    private LinearLayout missedCallLayout;
    private TextView ringTimeText;
    private LinearLayout messageButtonLayout;
    private LinearLayout videoCallLayout;
    private LinearLayout callButtonLayout;
    private LinearLayout contactEditLayout;
    /**
     * prefs and editor are both created in onCreate. The preferences file is named after the
     * package and opened in private mode.
     */
    SharedPreferences.Editor editor;
    String timeStamp;
    /**
     * The inline comments below treat 0 as missed, 1 as incoming and 2 as outgoing. Any other
     * value leaves the icon and text as the layout set them.
     */
    private int callType;
    private String phoneNumber;
    SharedPreferences prefs = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtil.wakeUp(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_callinfo);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        // A missing extra defaults to 0, so the screen then presents the call as missed.
        callType = getIntent().getIntExtra("calltype", 0);
        phoneNumber = getIntent().getStringExtra("mstring");

        closeButton = findViewById(R.id.close_infodialog);
        avatarImage = findViewById(R.id.image);
        appNameView = findViewById(R.id.appnameabove);
        callerNumberView = findViewById(R.id.caller_number);
        callerNameView = findViewById(R.id.caller_name);
        callTypeImage = findViewById(R.id.call_type_img);
        callTypeText = findViewById(R.id.call_type_text);
        callTimestamp = findViewById(R.id.call_timestamp);
        ringTimeText = findViewById(R.id.ringtimeortalktime);
        missedCallLayout = findViewById(R.id.rangfor);
        callButtonLayout = findViewById(R.id.callbtn);
        messageButtonLayout = findViewById(R.id.messagebtn);
        videoCallLayout = findViewById(R.id.videocall);
        contactEditLayout = findViewById(R.id.contactedit);


        //Fonts
        appNameView.setTypeface(Typeface.createFromAsset(this.getAssets(), "Pacifico.ttf"));


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //call time stamp
        timeStamp = prefs.getString("time_stamp", "DEFAULT");
        if (!timeStamp.equals("DEFAULT")) {
            callTimestamp.setVisibility(View.VISIBLE);
            callTimestamp.setText(timeStamp);
        }

        //call type image
        if (callType == 0) {//miss
            callTypeImage.setImageResource(R.drawable.missedcall);
            callTypeText.setText(R.string.calltypemis);

            // A stored ring time of 0 means there is none to show. For example, a stored value of
            // 12 shows "(Rang for 12 Seconds)". The value is read only for missed calls.
            Long ringTime = prefs.getLong("timeformis", 0);
            if (ringTime != 0) {
                missedCallLayout.setVisibility(View.VISIBLE);
                ringTimeText.setText("(Rang for " + ringTime.toString() + " Seconds)");
            }
        } else if (callType == 1) {//in
            callTypeImage.setImageResource(R.drawable.incomingcall);
            callTypeText.setText(R.string.calltypein);

        } else if (callType == 2) {//out
            callTypeImage.setImageResource(R.drawable.outgoingcall);
            callTypeText.setText(R.string.calltypeout);

        }

        //call information
        if (PermissionUtil.hasContactsPermission(this)) {
            callerNumberView.setText(phoneNumber);
            // A null number skips both lookups, although the number view has already been set
            // above.
            if (phoneNumber != null) {
                ContactPhotoLoader.fetchBitmap(phoneNumber, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if (bitmap != null) {
                            avatarImage.setImageBitmap(bitmap);
                        }
                    }
                });


                RemoteFetcher.fetchString(phoneNumber, new FetchCallback() {
                    @Override
                    public void onFetched(String result) {
                        callerNameView.setText(result);
                    }

                    @Override
                    public void onError() {
                        // When the name lookup fails, the add-contact row is revealed. Tapping it
                        // opens the system insert-contact screen with the phone number prefilled.
                        contactEditLayout.setVisibility(View.VISIBLE);
                        callerNameView.setText(R.string.unknown);
                        contactEditLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_INSERT);
                                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        } else {
            callerNumberView.setText(phoneNumber);
            callerNameView.setText(R.string.unknown);
        }

        //call button
        callButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_CALL places the call directly rather than opening the dialer. A
                    // missing handler is only logged.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    Log.e("Calling a Phone Number", "Call failed", activityException);
                }
            }
        });

        messageButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds an sms: URI for the number. Viewing it opens whatever app handles text
                // messages.
                Uri smsUri = Uri.fromParts("sms", phoneNumber, null);
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
                startActivity(smsIntent);
            }
        });

        videoCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getLaunchIntentForPackage returns null when that package is not installed,
                    // and the user then sees a toast. A failure to start the activity shows the
                    // same toast.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.tachyon");
                    if (intent == null) {
                        Toast.makeText(Hang_Ac.this, "Video Calling app is not installed in your Device", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFound) {
                    Toast.makeText(Hang_Ac.this, "Video Calling app is not installed in your Device", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //set back to default
        editor.putString("time_stamp", "DEFAULT");
        editor.putLong("timeformis", 0);
        editor.commit();
    }

    /**
     * ScreenUtil.release undoes the wakeUp call from onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenUtil.release();
    }
}
