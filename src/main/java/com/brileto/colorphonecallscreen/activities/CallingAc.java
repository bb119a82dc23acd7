/*
 * Runs the full-screen incoming-call screen. initViews makes the window show over the lock screen
 * and turn the screen on, registers callReceiver for the end-call broadcast, starts the flash
 * blinking when allowed and shakes the accept button. onReady reads the "phone" and "data" extras,
 * fills in the caller's number, photo and name, and picks a still image, a looping muted video or
 * a frame animation from the ResourceEntity type. The buttons, the broadcast and unusable data all
 * leave through finish, which releases the video and nulls videoView so that onDestroy does not
 * release it a second time.
 */
package com.brileto.colorphonecallscreen.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.anim.AnimTask;
import com.brileto.colorphonecallscreen.anim.AnimatorBuilder;
import com.brileto.colorphonecallscreen.jcamera.CameraState;
import com.brileto.colorphonecallscreen.jcamera.util.MediaPathUtil;
import com.brileto.colorphonecallscreen.media.BitmapCallback;
import com.brileto.colorphonecallscreen.media.CameraPreview;
import com.brileto.colorphonecallscreen.media.ContactPhotoLoader;
import com.brileto.colorphonecallscreen.media.FetchCallback;
import com.brileto.colorphonecallscreen.media.RemoteFetcher;
import com.brileto.colorphonecallscreen.model.ContactItem;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.receiver.CallbackReceiver;
import com.brileto.colorphonecallscreen.util.Actions;
import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.CallEndHelper;
import com.brileto.colorphonecallscreen.util.FontProvider;
import com.brileto.colorphonecallscreen.util.FrameAnimator;
import com.brileto.colorphonecallscreen.util.ImageLoader;
import com.brileto.colorphonecallscreen.util.Logger;
import com.brileto.colorphonecallscreen.util.PermissionUtil;
import com.brileto.colorphonecallscreen.util.PrefsStore;
import com.brileto.colorphonecallscreen.jcamera.util.ScreenUtil;
import com.brileto.colorphonecallscreen.view.video.SCVideoview;

/**
 * Full-screen incoming-call screen. It closes itself when the end-call action arrives over
 * LocalBroadcastManager, when either call button is tapped, or when the intent carries no usable
 * ResourceEntity.
 */
public class CallingAc extends BaseActivity implements View.OnClickListener, CallbackReceiver.IntentListener {

    private ImageView callImage;
    private SCVideoview videoView;
    private ImageView callIcon;
    private TextView nameView;
    private TextView phoneView;
    private ImageView endCallButton;
    private ImageView acceptButton;
    /**
     * Package-private and set in onReady from the "phone" extra. It may be null, in which case
     * loadCallerInfo does nothing.
     */
    String phoneNumber;
    private CallbackReceiver callReceiver;

    /**
     * Fills the number, photo and name views from phoneNumber. The photo and the name arrive
     * through callbacks, so the views may be filled in after this method returns.
     */
    private void loadCallerInfo() {
        if (phoneNumber == null) {
            return;
        }
        String nameOrNumber = AppUtils.formatPhoneNumber(phoneNumber);
        // When formatPhoneNumber returns null or the literal "1.1", the raw extra is shown instead
        // of the formatted text.
        if (nameOrNumber == null || "1.1".equals(nameOrNumber)) {
            phoneView.setText(phoneNumber);
        } else {
            phoneView.setText(nameOrNumber);
        }

        // A null bitmap leaves callIcon with whatever image the layout gave it.
        ContactPhotoLoader.fetchBitmap(phoneNumber, new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap != null) {
                    callIcon.setImageBitmap(bitmap);
                }
            }
        });

        // On a lookup error the name view shows the unknown string instead of staying blank.
        RemoteFetcher.fetchString(phoneNumber, new FetchCallback() {
            @Override
            public void onFetched(String result) {
                nameView.setText(result);
            }

            @Override
            public void onError() {
                nameView.setText(R.string.unknown);
            }
        });
    }


    /**
     * Stays null unless startMarquee finds the literal path "marquee". onDestroy stops it and
     * clears it.
     */
    private FrameAnimator marquee;

    /**
     * Accepts either model type because both expose getPath. Any path other than "marquee" creates
     * no animator, so callImage gets no content from this method.
     */
    private void startMarquee(Object info) {
        if (info instanceof ResourceEntity) {
            String path = ((ResourceEntity) info).getPath();
            if ("marquee".equals(path)) {
                marquee = new FrameAnimator(callImage, AppUtils.getMarqueeFrames(this), 300, true);
            }
        } else if (info instanceof ContactItem) {
            String path = ((ContactItem) info).getPath();
            if ("marquee".equals(path)) {
                marquee = new FrameAnimator(callImage, AppUtils.getMarqueeFrames(this), 300, true);
            }
        }
    }

    /**
     * Maps the type to a display: 2 and 6 load a still image, 3 and 5 play video, and 1 runs the
     * marquee. For example, type 5 goes through playVideo and then shows videoView. A missing
     * target view makes the method return without showing anything.
     */
    private void handleCallType(ResourceEntity data) {
        if (data == null) {
            return;
        }
        if (data.getType() == 2) {
            if (callImage == null) {
                return;
            }
            loadImage(data);
            callImage.setVisibility(View.VISIBLE);
        } else if (data.getType() == 3) {
            if (videoView == null) {
                return;
            }
            playVideo(data);
            // Any exception from the visibility change is printed and ignored, so the screen stays
            // open.
            try {
                videoView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data.getType() == 1) {
            if (callImage == null) {
                return;
            }
            startMarquee(data);
            callImage.setVisibility(View.VISIBLE);
        } else if (data.getType() == 5) {
            if (videoView == null) {
                return;
            }
            playVideo(data);
            try {
                videoView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data.getType() == 6) {
            if (callImage == null) {
                return;
            }
            loadImage(data);
            callImage.setVisibility(View.VISIBLE);
        } else {
            // Any other type, for example 4, closes the screen with no transition animation.
            finish();
            overridePendingTransition(0, 0);
        }
    }


    /**
     * Only ResourceEntity and ContactItem carry a path; any other object is ignored.
     */
    private void loadImage(Object data) {
        String picpath;
        if (data instanceof ResourceEntity) {
            picpath = ((ResourceEntity) data).getPath();
        } else if (data instanceof ContactItem) {
            picpath = ((ContactItem) data).getPath();
        } else {
            return;
        }

        ImageLoader.loadImage(this, picpath, callImage);
    }

    /**
     * Both branches mute the video, loop it and start it only once it is prepared. The error
     * listener is set in the ResourceEntity branch even when the path check fails, and every
     * exception is printed and swallowed.
     */
    private void playVideo(Object data) {//播放视频
        if (data instanceof ResourceEntity) {
            ResourceEntity callInfo = (ResourceEntity) data;
            try {
                // Only the ResourceEntity branch checks the path. The ContactItem branch below parses its
                // path unchecked.
                if (MediaPathUtil.isPathValid(callInfo.getPath())) {
                    videoView.setVideoURI(this, Uri.parse(callInfo.getPath()));
                    videoView.setVolume(0f, 0f);
                    videoView.setLooping(true);
                    videoView
                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                public void onPrepared(MediaPlayer mp) {
                                    videoView.start();
                                }
                            });
                }
                // Returns true for every error and takes no other action, so a broken video leaves
                // the rest of the screen in place.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        return true;
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data instanceof ContactItem) {
            try {
                ContactItem callInfo = (ContactItem) data;
                videoView.setVideoURI(this, Uri.parse(callInfo.getPath()));
                videoView.setVolume(0f, 0f);
                videoView.setLooping(true);
                videoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                videoView.start();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews() {
        // Paired with ScreenUtil.release in onDestroy. The window flags below let the screen
        // appear over the lock screen and keep the display on while it is shown.
        ScreenUtil.wakeUp(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        //全屏代码-start
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //全屏代码-end
        setContentView(R.layout.activity_call);
        if (Logger.debug) Logger.logError("wbb", "来电activity");

        callImage = findViewById(R.id.call_image);
        videoView = findViewById(R.id.call_video);
        callIcon = findViewById(R.id.call_icon);
        nameView = findViewById(R.id.call_name);
        phoneView = findViewById(R.id.call_phone);

        endCallButton = findViewById(R.id.end_call_click);
        acceptButton = findViewById(R.id.accept_call_click);

        //闪光灯视图
        SurfaceView cameraView = findViewById(R.id.call_sv);

        Typeface typeface = FontProvider.getRegularTypeface();
        nameView.setTypeface(typeface);
        phoneView.setTypeface(typeface);

        endCallButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        // Registered through LocalBroadcastManager, so only broadcasts sent inside the app with
        // Actions.endCallAction reach onIntent. It is unregistered in onDestroy.
        callReceiver = new CallbackReceiver(this);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(callReceiver, new IntentFilter(Actions.endCallAction));

        // The flash blinks only if the device has a flash, camera permission is granted, the user
        // preference is on and the camera is not already busy.
        if (AppUtils.hasFlash() && PermissionUtil.hasCameraPermission(this) && PrefsStore.isOpenLedFlash()) {
            if (Logger.debug) Logger.logError("wbb", "开启闪光灯");
            if (!CameraState.isCameraBusy()) {
                CameraPreview.getInstance().startBlinking(cameraView);
            }
        }

        //接听按钮动画
        AnimatorBuilder anim = AnimTask.animate(acceptButton);
        anim.reset();
        anim.rotation(5, -5, 5);
        AnimTask shakeAnim = anim.build();
        shakeAnim.setDuration(400);
        shakeAnim.setRepeat(-1);
        shakeAnim.start();
    }

    @Override
    protected void onReady() {
        super.onReady();

        phoneNumber = getIntent().getStringExtra("phone");
        // Without contacts permission the number, photo and name views keep their layout defaults.
        if (PermissionUtil.hasContactsPermission(this)) {
            loadCallerInfo();
        }
        // A missing "data" extra closes the screen. So does one that is not a ResourceEntity, because
        // the cast throws.
        try {
            ResourceEntity callInfo = (ResourceEntity) getIntent().getSerializableExtra("data");
            if (callInfo != null) {
                handleCallType(callInfo);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void finish() {
        // The superclass finish runs first. The video is then stopped and released so it does not
        // keep playing while the activity winds down.
        super.finish();
        if (Logger.debug) Logger.logError("wbb", "finish 销毁视频占用");
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field makes the same block in onDestroy skip a second release.
            videoView = null;
        }
    }

    @Override
    public void onIntent(Intent intent) {
        // Called only for the end-call broadcast that callReceiver is registered for. It closes
        // the screen without a transition animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_call_click:
                // Both buttons hand the call action to CallEndHelper, then free the camera preview
                // unless another user holds the camera, and fall through to finish below.
                CallEndHelper.endCallByTelephony(this);
                if (!CameraState.isCameraBusy()) {
                    CameraPreview.destroy();
                }
                break;
            case R.id.accept_call_click:
                CallEndHelper.endCallOrOpenActivity(this);
                if (!CameraState.isCameraBusy()) {
                    CameraPreview.destroy();
                }
                break;
            // Clicks from any other view return here, so they never close the screen.
            default:
                return;
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // Undoes initViews: the receiver, camera preview and marquee are released, and
        // ScreenUtil.release reverses wakeUp.
        super.onDestroy();
        // Covers the case where the activity is destroyed without finish having run first.
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoView = null;
        }
        if (callReceiver != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.unregisterReceiver(callReceiver);
        }
        if (!CameraState.isCameraBusy()) {
            CameraPreview.destroy();
        }
        if (marquee != null) {
            marquee.stop();
            marquee = null;
        }
        ScreenUtil.release();
        if (Logger.debug) Logger.logError("wbb", "来电activity onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // the back key is left unhandled
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
