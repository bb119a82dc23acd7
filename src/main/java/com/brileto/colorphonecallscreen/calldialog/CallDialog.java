/*
 * Full-screen incoming-call dialog that shows over the lock screen with the caller's number, photo
 * and name, and a background taken from a ResourceEntity: an image, a looping muted video or a
 * frame marquee. onCreate binds the views, picks the background through showByType, and starts
 * contact lookup and flash blinking when allowed. An end-call local broadcast, either button or an
 * unusable resource all lead to dismiss, which frees the video, receiver, camera preview, marquee
 * and screen wake state. The helpers read view fields that exist only after onCreate has bound
 * them.
 */
package com.brileto.colorphonecallscreen.calldialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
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

public class CallDialog extends Dialog {

    /**
     * Resource chosen for this call; its type picks the background and its path feeds the image
     * loader and the video URI.
     */
    private Context context;
    private ResourceEntity contact;
    /**
     * Raw incoming number; when null, the phone text keeps its layout value and no contact lookup
     * runs.
     */
    private String phoneNumber;

    /**
     * Set only for a marquee resource; stopped and cleared in dismiss.
     */
    private FrameAnimator marqueeAnimation;
    /**
     * Listens for the end-call local broadcast; registered near the end of onCreate and
     * unregistered in dismiss.
     */
    private CallbackReceiver callReceiver;

    private ImageView callImage;
    private SCVideoview callVideo;
    private ImageView callIcon;
    private TextView nameText;
    private TextView phoneText;
    private SurfaceView callSurface;
    private ImageView endButton;
    private ImageView acceptButton;

    public CallDialog(Context context, String phoneNumber, ResourceEntity contact) {
        super(context, R.style.Transparent);
        this.context = context;
        this.contact = contact;
        this.phoneNumber = phoneNumber;
    }


    /**
     * Starts two lookups keyed by the number. The photo replaces callIcon only when a bitmap comes
     * back, and the name goes to nameText, or the unknown string on error. onCreate calls this
     * only with contacts permission and after the views are bound.
     */
    private void loadContact() {
        if (phoneNumber != null) {
            ContactPhotoLoader.fetchBitmap(phoneNumber, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap != null) {
                        callIcon.setImageBitmap(bitmap);
                    }
                }
            });
            RemoteFetcher.fetchString(phoneNumber, new FetchCallback() {
                        @Override
                        public void onFetched(String name) {
                            nameText.setText(name);
                        }

                        @Override
                        public void onError() {
                            nameText.setText(R.string.unknown);
                        }
            });
        }
    }

    /**
     * Builds the frame animator on callImage only when the path (for a ContactItem, the name)
     * equals "marquee" exactly; any other value or item type leaves marqueeAnimation unchanged.
     */
    private void startMarquee(Object item) {
        if (item instanceof ResourceEntity) {
            String path = ((ResourceEntity) item).getPath();
            if (!"marquee".equals(path)) {
                return;
            }
            marqueeAnimation = new FrameAnimator(callImage, AppUtils.getMarqueeFrames(context), 200, true);
        } else if (item instanceof ContactItem) {
            String path = ((ContactItem) item).getName();
            if (!"marquee".equals(path)) {
                return;
            }
            marqueeAnimation = new FrameAnimator(callImage, AppUtils.getMarqueeFrames(context), 200, true);
        }
    }

    /**
     * Shows the one background view that matches the type. A null entity, or any type other than
     * 1, 2, 3, 5 or 6, dismisses the dialog; type 4, for example, closes it at once. For the video
     * types, a null video view returns early and neither background view is shown.
     */
    private void showByType(ResourceEntity entity) {
        if (entity != null) {
            // 2: image
            if (entity.getType() == 2) {
                loadImage(entity);
                callImage.setVisibility(View.VISIBLE);
            // 3: video
            } else if (entity.getType() == 3) {
                if (callVideo == null) {
                    return;
                }
                playVideo(entity);
                callVideo.setVisibility(View.VISIBLE);
            // 1: marquee
            } else if (entity.getType() == 1) {
                startMarquee(entity);
                callImage.setVisibility(View.VISIBLE);
            // 6: private image
            } else if (entity.getType() == 6) {

                loadImage(entity);

                callImage.setVisibility(View.VISIBLE);
            // 5: private video
            } else if (entity.getType() == 5) {
                if (callVideo == null) {
                    return;
                }
                playVideo(entity);
                callVideo.setVisibility(View.VISIBLE);
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
    }


    /**
     * Loads the path (for a ContactItem, the name) into callImage through the app image loader;
     * other objects are ignored.
     */
    private void loadImage(Object o) {
        if (o instanceof ResourceEntity) {
            ImageLoader.loadImageWithContext(context, ((ResourceEntity) o).getPath(), callImage);

        } else if (o instanceof ContactItem) {
            ImageLoader.loadImageWithContext(context, ((ContactItem) o).getName(), callImage);
        } else {
            return;
        }
    }

    private void playVideo(Object o) {
        if (o instanceof ResourceEntity) {
            // An invalid path closes the dialog instead of leaving an empty video view.
            if (MediaPathUtil.isPathValid(((ResourceEntity) o).getPath())) {
                try {
                    callVideo.setVideoURI(getContext(), Uri.parse(contact.getPath()));
                    // Muted and looping, so the clip repeats silently as a backdrop; playback
                    // begins only when the player reports it is prepared.
                    callVideo.setVolume(0, 0);
                    callVideo.setLooping(true);
                    callVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            callVideo.start();
                        }
                    });

                } catch (Exception e) {
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                callVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });

            } else {
                dismiss();
            }
        } else if (o instanceof ContactItem) {

            // A ContactItem's name is validated as the media path, as in loadImage.
            if (MediaPathUtil.isPathValid(((ContactItem) o).getName())) {
                try {
                    callVideo.setVideoURI(getContext(), Uri.parse(contact.getPath()));
                    callVideo.setVolume(0, 0);
                    callVideo.setLooping(true);
                    callVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            callVideo.start();
                        }
                    });
                } catch (Exception e) {

                }
            } else {
                dismiss();
            }
        } else {
            return;
        }

    }


    /**
     * Hides the dialog first, then frees what onCreate acquired. Nulling callVideo stops a second
     * dismiss from touching a released player. The camera preview is torn down only when the
     * camera is not busy. This can run during onCreate when showByType or playVideo reject the
     * resource.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (callVideo != null) {
            try {
                callVideo.stopPlayback();
                callVideo.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            callVideo = null;
        }
        if (callReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callReceiver);
        }

        if (!CameraState.isCameraBusy()) {
            CameraPreview.destroy();
        }

        if (marqueeAnimation != null) {
            marqueeAnimation.stop();
            marqueeAnimation = null;
        }

        ScreenUtil.release();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with ScreenUtil.release at the end of dismiss.
        ScreenUtil.wakeUp(context);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED     //在锁屏界面上显示 Activity 内容
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD                         //解除锁屏
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON                           //点亮屏幕
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                        //使屏幕在该窗口显示期间一直处于亮屏状态

        // Every helper below reads these view fields, so nothing that touches them may move above
        // this block.
        setContentView(R.layout.activity_call);
        callImage = findViewById(R.id.call_image);
        callVideo=findViewById(R.id.call_video);
        callIcon = findViewById(R.id.call_icon);
        nameText = findViewById(R.id.call_name);
        phoneText = findViewById(R.id.call_phone);
        endButton = findViewById(R.id.end_call_click);
        acceptButton = findViewById(R.id.accept_call_click);
        callSurface = findViewById(R.id.call_sv);

        if (Logger.debug) {
            Logger.logError("contact", "展示来电闪屏弹窗: " + phoneNumber);
        }

        Typeface typeface = FontProvider.getRegularTypeface();
        nameText.setTypeface(typeface);
        phoneText.setTypeface(typeface);
        // The formatted number is shown unless formatting returns null or the literal "1.1"; then
        // the raw number is shown.
        if (phoneNumber != null) {
            String phone = AppUtils.formatPhoneNumber(phoneNumber);
            if (phone == null || "1.1".equals(phone)) {
                phoneText.setText(phoneNumber);
            } else {
                phoneText.setText(phone);
            }
        }
        // Ends the call through telephony, then dismisses; the busy check matches dismiss, so a
        // camera in use is not torn down.
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallEndHelper.endCallByTelephony(context);
                if (!CameraState.isCameraBusy()) {
                    CameraPreview.destroy();
                }
                dismiss();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the end button, this destroys the preview without the busy check, before
                // dismiss runs its own checked teardown.
                CallEndHelper.endCallOrOpenActivity(context);
                CameraPreview.destroy();
                dismiss();
            }
        });

        // With no resource, the background views keep their layout state and the dialog stays
        // open.
        if (contact != null) {
            showByType(contact);
        }

        // Endless rotation of the accept button through 5, -5 and back to 5, with a duration of
        // 400; nothing in this class stops it.
        AnimatorBuilder animatorBuilder = AnimTask.animate(acceptButton);
        animatorBuilder.reset();
        animatorBuilder.rotation(5, -5, 5);
        AnimTask animTask = animatorBuilder.build();
        animTask.setDuration(400);
        animTask.setRepeat(Animation.INFINITE);
        animTask.start();

        if (PermissionUtil.hasContactsPermission(context)) {
            loadContact();
        }
        // Any end-call broadcast closes the dialog, and the intent's contents are ignored.
        callReceiver = new CallbackReceiver(new CallbackReceiver.IntentListener() {
            @Override
            public void onIntent(Intent intent) {
                dismiss();
            }
        });

        LocalBroadcastManager.getInstance(context).registerReceiver(callReceiver,
                new IntentFilter(Actions.endCallAction));

        // Blinking needs a flash unit, camera permission, the LED preference and an idle camera;
        // it uses callSurface, and dismiss tears it down.
        if (AppUtils.hasFlash() && PermissionUtil.hasCameraPermission(context)) {

            if (PrefsStore.isOpenLedFlash()) {

                if (!CameraState.isCameraBusy()) {
                    CameraPreview cameraPreview = CameraPreview.getInstance();
                    cameraPreview.startBlinking(callSurface);
                }
            }
        }
    }


    /**
     * Back is not passed to Dialog's key handling, so it cannot cancel the call screen; other keys
     * behave as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Defers to Dialog.show, which runs onCreate on the first show.
     */
    @Override
    public void show() {

        super.show();
    }


}
