/*
 * Shows one theme entry, received in the "homeinfo" intent extra, as a full-screen preview and
 * lets the user apply it, assign it to contacts, delete it or start a download. initViews binds
 * the views and may prompt for overlay permission. onReady then mirrors offsets for RTL, calls
 * applyHomeInfo to pick an image, video or frame animation by the entry's type, and starts the
 * call icon shaking. Touches that reach the activity toggle the bottom buttons with paired slide
 * animations guarded by buttonsAnimating. For types 3 and 5 the video is paused in onStop, resumed
 * in onResume and released in onDestroy.
 */
package com.brileto.colorphonecallscreen.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brileto.colorphonecallscreen.R;
import com.brileto.colorphonecallscreen.anim.AnimTask;
import com.brileto.colorphonecallscreen.anim.AnimatorBuilder;
import com.brileto.colorphonecallscreen.anim.AnimationListener;
import com.brileto.colorphonecallscreen.contacttask.ContactDeleter;
import com.brileto.colorphonecallscreen.contacttask.ContactTasks;
import com.brileto.colorphonecallscreen.contacttask.ResultCallback;
import com.brileto.colorphonecallscreen.model.ResourceEntity;
import com.brileto.colorphonecallscreen.util.ActionCallback;
import com.brileto.colorphonecallscreen.util.Actions;
import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.FontProvider;
import com.brileto.colorphonecallscreen.util.FrameAnimator;
import com.brileto.colorphonecallscreen.util.GrantDialog;
import com.brileto.colorphonecallscreen.util.ImageLoader;
import com.brileto.colorphonecallscreen.util.Logger;
import com.brileto.colorphonecallscreen.util.OverlayDialog;
import com.brileto.colorphonecallscreen.util.PermissionUtil;
import com.brileto.colorphonecallscreen.view.video.SCVideoview;

import java.io.File;
import java.io.IOException;

/**
 * Every clickable view is wired to this activity, and onClick dispatches on the view id.
 */
public class ResultsAc extends BaseActivity implements View.OnClickListener {

    /**
     * 顶部大图
     */
    private ImageView resultImage;
    /**
     * 顶部播放视频
     */
    private SCVideoview videoView;
    /**
     * Set when onStop pauses the video, so onResume starts it again.
     */
    private boolean videoPaused;
    /**
     * 联系人设置界面
     */
    private ImageView selectContactImage;
    /**
     * 拨号小图标
     */
    private ImageView callImage;
    /**
     * Shown only for types 5 and 6; it slides horizontally together with blackOverlay when the
     * buttons hide or show.
     */
    private ImageView deleteImage;
    private TextView nameText;
    private TextView phoneText;
    /**
     * Moved vertically between 0 and 108 by the slide animations.
     */
    private FrameLayout buttonContainer;
    /**
     * 黑图按钮
     */
    private ImageView blackOverlay;
    private TextView applyText;
    private RelativeLayout applyLayout;
    private LinearLayout applyLayoutContainer;
    /**
     * Read from the intent in applyHomeInfo; while it is null no media is set up and the lifecycle
     * video checks do nothing.
     */
    private ResourceEntity homeInfo;
    /**
     * Set once ContactTasks reports the entry exists or an update finishes; while true, a tap on
     * apply does not update again.
     */
    private boolean applied = false;

    /**
     * Set on the first download tap, so later taps do not restart the download UI.
     */
    private boolean downloading = false;
    /**
     * 下载按钮
     */
    private CardView downloadButton;
    /**
     * 下载按钮所在展示
     */
    private TextView downloadText;
    /**
     * 下载进度条
     */
    private ProgressBar downloadProgress;
    /**
     * 下载进度
     */
    private TextView progressText;
    /**
     * Built by downloadFile from the entry's hashed name.
     */
    private String filePath;

    /**
     * 权限弹框
     */
    private OverlayDialog.OverlayDialogBuilder permissionDialog;
    /**
     * Cleared in onResume once the notification listener is reported enabled.
     */
    private boolean permissionPending = false;

    /**
     * marquee 动画
     */
    private FrameAnimator marqueeAnimator;

    /**
     * 按钮是否打开
     */
    private boolean buttonsExpanded = true;
    /**
     * Horizontal slide distance for blackOverlay and deleteImage; onReady negates it for RTL so
     * both slide the mirrored way.
     */
    private int slideOffset = 52;
    /**
     * True while a slide runs; both slide methods return at once if it is set, so a touch during
     * the 300 run is ignored.
     */
    private boolean buttonsAnimating;


    /**
     * Hides the buttons in one grouped task: the container moves down from 0 to 108, blackOverlay
     * moves by -slideOffset and deleteImage by +slideOffset (left and right in LTR).
     * buttonsExpanded becomes false only when the animation ends.
     */
    private void slideOutButtons() {
        if (buttonsAnimating)
            return;
        buttonsAnimating = true;
        AnimatorBuilder builder = AnimTask.animate(buttonContainer);
        builder.reset();
        builder.translationY(0, 108);

        AnimatorBuilder builder2 = builder.with(blackOverlay);
        builder2.reset();
        builder2.translationX(0, -slideOffset);

        AnimatorBuilder builder3 = builder2.with(deleteImage);
        builder3.reset();
        builder3.translationX(0, slideOffset);

        AnimTask build = builder3.build();
        build.setDuration(300);
        build.setListener(new AnimationListener() {
            @Override
            public void onAnimationEnd() {
                buttonsAnimating = false;
                buttonsExpanded = false;
            }
        });

        build.start();
    }

    /**
     * Chooses the preview by type: 2 and 6 load the path as an image, 3 and 5 play it as video, 1
     * may start the marquee, and 5 and 6 also show the delete button.
     */
    private void applyHomeInfo() {
        homeInfo = (ResourceEntity) getIntent().getSerializableExtra("homeinfo");
        if (homeInfo != null) {
            // When the path is not valid the type switch is skipped, but the key image and the
            // contact check below still run.
            if (homeInfo.hasValidPath()) {
                applyLayoutContainer.setVisibility(View.VISIBLE);
                if (homeInfo.getType() == 2) {
                    loadImage(homeInfo);
                    resultImage.setVisibility(View.VISIBLE);
                } else if (homeInfo.getType() == 3) {
                    setupVideo(homeInfo);
                    videoView.setVisibility(View.VISIBLE);
                } else if (homeInfo.getType() == 1) {
                    setupMarquee(homeInfo);
                    resultImage.setVisibility(View.VISIBLE);
                } else if (homeInfo.getType() == 5) {
                    setupVideo(homeInfo);
                    videoView.setVisibility(View.VISIBLE);
                    deleteImage.setVisibility(View.VISIBLE);
                } else if (homeInfo.getType() == 6) {
                    loadImage(homeInfo);
                    resultImage.setVisibility(View.VISIBLE);
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    finish();
                    return;
                }
            }
            // A key other than the literal "1.1" is loaded into resultImage and made visible, even
            // when a video was set up above.
            if (homeInfo.getKey() != null && !"1.1".equals(homeInfo.getKey())) {
                resultImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(this, homeInfo.getKey(), resultImage);
            }
            // Only a successful result changes the UI: the apply button turns into the
            // non-clickable applied state and applied becomes true.
            ContactTasks.exists(homeInfo, new ResultCallback() {
                @Override
                public void onResult(boolean success, ResourceEntity entity) {
                    if (success) {
                        applyText.setText(R.string.CURRENT_THEME);
                        applyLayout.setClickable(false);
                        applyText.setTextColor(Color.BLACK);
                        applyLayout.setBackgroundResource(R.drawable.btnresultapplied);
                        applyText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ResultsAc.this, R.drawable.ic_applied), null, null, null);
                        applied = true;
                    }
                }
            });
        }
    }

    /**
     * The animator is created only when the path equals "marquee"; otherwise marqueeAnimator stays
     * null and resultImage gets nothing from this method.
     */
    private void setupMarquee(ResourceEntity entity) {
        if ("marquee".equals(entity.getPath())) {
            if (Logger.debug) Logger.logError("wbb", "播放自定义动画");
            marqueeAnimator = new FrameAnimator(resultImage, AppUtils.getMarqueeFrames(this), 200, true);
        }
    }

    private void loadImage(ResourceEntity resourceEntity) {
        ImageLoader.loadImage(this, resourceEntity.getPath(), resultImage);
    }

    /**
     * An IOException from setVideoURI is only printed, and volume and looping are set anyway.
     * Playback starts in the prepared callback, muted and looping.
     */
    private void setupVideo(ResourceEntity homeInfo) {
        try {
            videoView.setVideoURI(this, Uri.parse(homeInfo.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoView.setVolume(0, 0);
        videoView.setLooping(true);
        try {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of slideOutButtons: the container returns from 108 to 0, the side views return from
     * their offsets to 0, and buttonsExpanded becomes true at the end.
     */
    private void slideInButtons() {
        if (buttonsAnimating)
            return;
        buttonsAnimating = true;
        AnimatorBuilder builder = AnimTask.animate(buttonContainer);
        builder.reset();
        builder.translationY(108, 0);

        AnimatorBuilder builder2 = builder.with(blackOverlay);
        builder2.reset();
        builder2.translationX(-slideOffset, 0);

        AnimatorBuilder builder3 = builder2.with(deleteImage);
        builder3.reset();
        builder3.translationX(slideOffset, 0);

        AnimTask build = builder3.build();
        build.setDuration(300);
        build.setListener(new AnimationListener() {
            @Override
            public void onAnimationEnd() {
                buttonsAnimating = false;
                buttonsExpanded = true;
            }
        });

        build.start();
    }

    /**
     * Files go under the app's external files directory. If getExternalFilesDir returns null, for
     * example when shared storage is unavailable, they go under the internal files directory.
     */
    private void downloadFile(String url) {
        // For name "Rose" and label "Love" the string passed to hashName is "Rose_Love.mp4".
        String name = AppUtils.hashName(homeInfo.getName() + "_" + homeInfo.getLabel() + ".mp4");
        File file = getExternalFilesDir("1.1");
        if (file != null) {
            filePath = file.getPath() + "/" + name;
        } else {
            filePath = getFilesDir().getPath() + "/" + name;
        }
        if (Logger.debug) {
            Logger.logError("wbb", "filePath: " + filePath);
            Logger.logError("wbb", "url: " + url);
        }
        if (url != null && url.contains("sunrise2018112823.mp4")) {
        }
    }


    @Override
    protected void initViews() {
        // Fullscreen is set before setContentView so the first layout already fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_results);
        resultImage = findViewById(R.id.results_image);
        videoView = findViewById(R.id.results_video);
        selectContactImage = findViewById(R.id.fl_select_contact);
        callImage = findViewById(R.id.results_call_image);
        nameText = findViewById(R.id.results_name);
        phoneText = findViewById(R.id.results_phone);
        buttonContainer = findViewById(R.id.results_bt_bg);
        blackOverlay = findViewById(R.id.results_black);
        applyLayout = findViewById(R.id.results_apply);
        applyText = findViewById(R.id.results_apply_text);
        deleteImage = findViewById(R.id.results_delete);
        applyLayoutContainer = findViewById(R.id.results_apply_layout);
        downloadButton = findViewById(R.id.results_download_click);
        downloadText = findViewById(R.id.results_download_text);
        downloadProgress = findViewById(R.id.results_progressBar);
        progressText = findViewById(R.id.results_progressBar_text);
        // With a maximum of 100, a percentage can be passed straight to the bar.
        downloadProgress.setMax(100);
        Typeface regularTypeface = FontProvider.getRegularTypeface();
        nameText.setTypeface(regularTypeface);
        phoneText.setTypeface(regularTypeface);
        downloadText.setTypeface(regularTypeface);
        progressText.setTypeface(regularTypeface);
        blackOverlay.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        selectContactImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // Without overlay permission a cancelable dialog is shown, and confirming it asks for the
        // permission with request code 10021. Any exception from that request is printed and not
        // rethrown.
        if (!PermissionUtil.canDrawOverlays()) {
            permissionDialog = new OverlayDialog.OverlayDialogBuilder(ResultsAc.this);
            permissionDialog.setCancelable(true);
            permissionDialog.setCallback(new ActionCallback() {
                @Override
                public void onConfirm() {

                    try {
                        AppUtils.requestOverlayPermission(ResultsAc.this, 10021);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            permissionDialog.show();
        }
    }

    @Override
    protected void onReady() {
        super.onReady();
        // The RTL adjustments happen before any slide can run, so every animation uses the
        // mirrored offset.
        if (isRtl) {
            blackOverlay.setRotation(180);
            slideOffset = -52;
        }
        // Runs in onReady, after initViews has bound the views it uses.
        applyHomeInfo();
        // The call icon rocks through rotations 5, -5, 5, each cycle 400 long, with repeat set to
        // -1.
        AnimatorBuilder shake = AnimTask.animate(callImage);
        shake.reset();
        shake.rotation(5, -5, 5);
        AnimTask shakeTask = shake.build();
        shakeTask.setDuration(400);
        shakeTask.setRepeat(-1);
        shakeTask.start();
    }

    /**
     * For the contact picker, homeInfo is passed to SCAc under SCAc.EXTRA_LIST so the chosen
     * contacts get this theme.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_select_contact:
                Intent intent = new Intent(this, SCAc.class);
                intent.putExtra(SCAc.EXTRA_LIST, homeInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // On Lollipop and later, applying needs the notification listener. Without it a
            // non-cancelable dialog opens the guide and the notification settings, and the return
            // skips the update.
            case R.id.results_apply:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!PermissionUtil.isNotificationListenerEnabled()) {
                        GrantDialog.GrantDialogBuilder builder = new GrantDialog.GrantDialogBuilder(this);
                        builder.setCancelable(false);
                        builder.setCallback(new ActionCallback() {
                            @Override
                            public void onConfirm() {
                                PermissionUtil.openGuideDelayed(ResultsAc.this);
                                PermissionUtil.openNotificationSettings(ResultsAc.this);
                            }
                        });
                        builder.show();
                        return;
                    }
                }
                ResourceEntity info = this.homeInfo;
                // The callback does not check success. It switches the button to the applied
                // state, shows a toast and broadcasts dataUpdateAction so other screens reload.
                if (info != null && !applied) {
                    ContactTasks.update(info, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, ResourceEntity entity) {
                            applyText.setText(R.string.CURRENT_THEME);
                            applyLayout.setClickable(false);
                            applyText.setTextColor(Color.BLACK);
                            applyLayout.setBackgroundResource(R.drawable.btnresultapplied);
                            applyText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ResultsAc.this, R.drawable.ic_applied), null, null, null);
                            applied = true;
                            Toast.makeText(ResultsAc.this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                            LocalBroadcastManager.getInstance(ResultsAc.this).sendBroadcast(new Intent(Actions.dataUpdateAction));
                        }
                    });
                }
                break;
            // The black overlay button just closes the screen.
            case R.id.results_black:
                finish();
                break;
            case R.id.results_delete:
                ResourceEntity resourceEntity = this.homeInfo;
                // Deletion is keyed by path, so an entity without one cannot be deleted; once it
                // succeeds the screen broadcasts the change and closes.
                if (resourceEntity != null && resourceEntity.getPath() != null) {
                    ContactDeleter.delete(this.homeInfo.getPath(), new ResultCallback() {
                        @Override
                        public void onResult(boolean success, ResourceEntity entity) {
                            if (success) {
                                LocalBroadcastManager.getInstance(ResultsAc.this).sendBroadcast(new Intent(Actions.dataUpdateAction));
                                finish();
                            }
                        }
                    });

                }

                break;
            // The entry's extra is passed as the download URL, and the progress views appear with
            // the "downloading" text.
            case R.id.results_download_click:
                if (!downloading) {
                    downloadFile(homeInfo.getExtra());
                    downloading = true;
                    progressText.setText(getString(R.string.Downloading));
                    downloadProgress.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Video is released only for types 3 and 5, playing or paused; the marquee animator is
     * stopped in every case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeInfo != null && (homeInfo.getType() == 3 || homeInfo.getType() == 5)) {
            if (videoView != null) {
                try {
                    videoView.stopPlayback();
                    videoView.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nulling the view lets any later lifecycle check skip it.
                videoView = null;
            }
        }
        // The marquee animator is stopped whatever the type, because only setupMarquee creates it.
        if (marqueeAnimator != null) {
            marqueeAnimator.stop();
            marqueeAnimator = null;
        }
    }

    /**
     * For types 3 and 5 playback resumes only when onStop paused it, so a video that was not
     * playing at stop is left alone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (homeInfo != null && (homeInfo.getType() == 3 || homeInfo.getType() == 5)) {
            if (videoView != null && videoPaused) {
                videoPaused = false;
                videoView.start();
            }
        }
        // 权限返回校验
        if (permissionPending) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (PermissionUtil.isNotificationListenerEnabled()) {
                    permissionPending = false;
                }
            }
        }
    }

    /**
     * Pauses only a video that is playing, and records that in videoPaused for onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (homeInfo == null) {
            return;
        }
        if (homeInfo.getType() == 3 || homeInfo.getType() == 5) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                videoPaused = true;
            }
        }
    }

    /**
     * Only ACTION_DOWN toggles the buttons, so one tap toggles once and not once per move event.
     * The event is still passed to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (buttonsExpanded) {
                slideOutButtons();
            } else {
                slideInButtons();
            }
        }
        return super.onTouchEvent(motionEvent);
    }

}
