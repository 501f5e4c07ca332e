/*
 * Plays a listening audio file looked up from a scanned code result, which arrives in the "result"
 * extra. init binds the views, creates the MediaPlayer with this activity as every listener, and
 * builds the UI handler and the timer. It then posts the scan result to "/listen/file", and the
 * reply's URL is prepared asynchronously while its text becomes the title. The play button,
 * onPrepared, onCompletion and onPause share the flags mIsPrepared, mIsCompletion, mIsStartButton
 * and mIsClickStart to decide whether a tap starts, pauses or only records a wish to start once
 * preparation ends. A Timer polls the player every 10 ms to move the seek bar and, through the
 * handler, the time label. Dragging the bar stops polling and seeks on release.
 */
package com.dorlatix.tianrenenglish.scan;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.ListenFile;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MusicActivity extends BaseActivity implements View.OnTouchListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "MusicActivity";
    private static final String RESULT = "result";

    /**
     * Sent to the server as the "remark" parameter.
     */
    private String mScanResultString = null;

    private ImageView mImageView;
    private MediaPlayer mMediaPlayer;
    private TextView mCurrentTimeTV, mTotalTimeTV, mTitleTV;
    private ImageView mStartIV;
    private SeekBar mSeekBar;

    private Animation operatingAnim;

    /**
     * Last polled playback position in milliseconds; it is written on the Timer thread and read by
     * the handler.
     */
    private int mCurrentPosition;
    /**
     * Guards startTimer so the same TimerTask is never scheduled twice, since java.util.Timer
     * throws IllegalStateException for a rescheduled or cancelled task or timer.
     */
    private boolean mIsSchedule = false;
    private boolean mIsPrepared = false;//是否准备完成
    private boolean mIsCompletion = false;//是否播放结束
    /**
     * True while the start icon shows, meaning the next tap should start playback.
     */
    private boolean mIsStartButton = true;//是否显示开始播放的图标
    /**
     * Set by a tap that arrives before preparation; onPrepared starts playback when it finds this
     * set.
     */
    private boolean mIsClickStart = false;//是否立即播放，没有就先缓冲到缓冲区

    private Timer mTimer;
    private TimerTask mTimerTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        statusBar();
        getSupportActionBar().hide();
        init();
        mTitleView.setText("听力");
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // A press briefly shrinks the view to 92% and back over 200 ms. Returning false lets the
        // click listener still receive the tap.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvhX = PropertyValuesHolder
                        .ofFloat("scaleX", 1.0f, 0.92f, 1.0f);
                PropertyValuesHolder pvhY = PropertyValuesHolder
                        .ofFloat("scaleY", 1.0f, 0.92f, 1.0f);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
                objectAnimator.setDuration(200);
                objectAnimator.start();
                break;
        }
        return false;
    }

    /***
     * 初始化
     */
    private void init() {
        // The extras bundle must be present, or this throws.
        mScanResultString = getIntent().getExtras().getString(RESULT);
        mLog("二维码结果：" + mScanResultString);
        findView();
        setOnClickListener();
        // Created here in onCreate, this Handler is bound to the main looper, so message 1 sent
        // from the Timer thread updates the label on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1:
                        // For example, 83500 ms becomes 83 s and is shown as "01:23".
                        mCurrentTimeTV.setText(intToMinuteSecond(mCurrentPosition / 1000));
                        break;
                }
            }
        };
        // setOnClickListener has already created mMediaPlayer, which the timer task and the
        // network callback both use.
        initTimer();
        loadListenData();
        initAnimation();
    }

    private void initTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                timerRun();
            }
        };
    }

    /**
     * Runs on the Timer thread. While playing, it sets the bar in whole seconds and stores the
     * position in milliseconds. Message 1 is sent on every tick, so while paused the label keeps
     * showing the last stored position.
     */
    private void timerRun() {
        if (mMediaPlayer.isPlaying()) {
            mSeekBar.setProgress(mMediaPlayer.getCurrentPosition() / 1000);
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
        }
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    private void startTimer() {
        if (!mIsSchedule) {
            if (mTimer == null || mTimerTask == null) {
                initTimer();
            }
            // Starts at once and repeats every 10 ms.
            mTimer.schedule(mTimerTask, 0, 10);
            mIsSchedule = true;
        }
    }

    /**
     * Both objects are discarded because cancelled ones cannot be scheduled again; the next
     * startTimer builds fresh ones.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mIsSchedule = false;
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // On a start tap the icon switches to stop. A prepared player plays at once; otherwise
            // the tap is recorded in mIsClickStart for onPrepared. On a stop tap a playing
            // prepared player is paused while the timer keeps running, and an unprepared one just
            // drops the pending start.
            switch (view.getId()) {
                case R.id.iv_video_player_play:
                    if (mIsStartButton) {
                        mStartIV.setImageResource(R.mipmap.icon_scan_music_stop);
                        mIsStartButton = false;
                        stopAnimation();
                        if (mIsPrepared) {
                            playVideo();
                        } else if (mIsCompletion) {
                            mMediaPlayer.start();
                            mIsCompletion = false;
                            mIsClickStart = true;
                        } else {
                            mIsClickStart = true;
                        }
                    } else {
                        mIsStartButton = true;
                        mStartIV.setImageResource(R.mipmap.icon_scan_music_start);
                        if (mIsPrepared) {
                            if (mMediaPlayer.isPlaying()) {
                                stopAnimation();
                                mMediaPlayer.pause();
                            }
                        } else {
                            mIsClickStart = false;
                        }
                    }
                    break;
            }
        }
    }

    private Handler mHandler;//Handle message

    private void findView() {
        mImageView = (ImageView) findViewById(R.id.iv_video_player_disk);
        mTitleTV = (TextView) findViewById(R.id.tv_video_player_title);
        mStartIV = (ImageView) findViewById(R.id.iv_video_player_play);
        mSeekBar = (SeekBar) findViewById(R.id.video_player_seek_bar);
        mCurrentTimeTV = (TextView) findViewById(R.id.tv_video_player_current_time);
        mTotalTimeTV = (TextView) findViewById(R.id.tv_video_player_total_time);
    }

    private void setOnClickListener() {
        mStartIV.setOnClickListener(new ClickListener());
        mStartIV.setOnTouchListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        // All listeners are registered before initPlayer calls setDataSource and prepareAsync, so
        // no callback is registered too late.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnInfoListener(this);
    }

    /***
     * 请求服务器获取听力资料
     * onSuccess：初始化本地播放器并显示标题
     */
    private void loadListenData() {
        // The scan result goes out as "remark"; on success the returned file URL feeds initPlayer
        // and its text becomes the title.
        new ApiRequest<ListenFile>("/listen/file") {

            @Override
            protected void onSuccess(ListenFile file) {
                initPlayer(file.getFileUrl());
                mTitleTV.setText(file.getText());
            }

            @Override
            protected void onError(final VolleyError volleyError, final ErrorType errorType, final String errMsg) {
                super.onError(volleyError, errorType, errMsg);
            }

            @Override
            protected void onFinish() {
            }
        }.showErrByToast(this)
                .addParam("remark", mScanResultString)
                .post();
    }

    /**
     * setDataSource comes before prepareAsync, and onPrepared follows later. On IOException the
     * player stays unprepared, the user is told, and the play button only records mIsClickStart.
     */
    private void initPlayer(String url) {
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            showToast("网络异常或视频不支持播放！");
            e.printStackTrace();
        }
    }

    /***
     * 初始化动画
     */
    private void initAnimation() {
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_scan_music);
        // The linear interpolator keeps the disk turning at a constant speed.
        operatingAnim.setInterpolator(new LinearInterpolator());
    }

    private void startAnimation() {
        if (operatingAnim != null) {
            mImageView.startAnimation(operatingAnim);
        }
    }

    private void stopAnimation() {
        mImageView.clearAnimation();
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        mLog.d("onBufferingUpdate", "percent->" + percent);
    }

    /**
     * Preparation sets mIsPrepared, starts playback if a tap was pending, and sizes the bar in
     * whole seconds. For example, 185400 ms gives a max of 185 and a total of "03:05".
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        mLog.d("onPrepared", "mp.getDuration->" + mp.getDuration());
        mIsPrepared = true;
        if (mIsClickStart) {
            playVideo();
        }
        mTotalTimeTV.setText(intToMinuteSecond(mp.getDuration() / 1000));
        mSeekBar.setMax(mp.getDuration() / 1000);
    }

    /**
     * The order is disk animation, then the player, then polling; startTimer does nothing if
     * polling is already scheduled.
     */
    private void playVideo() {
        startAnimation();
        mMediaPlayer.start();
        startTimer();
    }

    /**
     * The button returns to start and mIsCompletion is set, while mIsPrepared stays true and the
     * timer keeps running until onPause or a drag stops it.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        stopAnimation();
        mLog.d("onCompletion", "mp.isPlaying()->" + mp.isPlaying());
        mStartIV.setImageResource(R.mipmap.icon_scan_music_start);
        mIsStartButton = true;
        mIsCompletion = true;
    }

    /**
     * Returning false makes MediaPlayer also call onCompletion, which resets the button and disk.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        mLog.d("onError", "what->" + what + ", extra->" + extra);
        showToast("网络异常或视频不支持播放！");
        return false;
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
        mLog.d("onSeekComplete", "mp.getCurrentPosition()->" + mp.getCurrentPosition());
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        mLog.i("onInfo", "what->" + what + ", extra->" + extra);
        return false;
    }

    /**
     * Progress is in seconds and changes both from the timer and from dragging, so the label
     * follows the thumb during a drag.
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        mLog.i("onProgressChanged" + progress + ",fromUser=" + fromUser);
        mCurrentTimeTV.setText(intToMinuteSecond(progress));
    }

    /**
     * Polling stops during a drag so the timer does not pull the thumb back to the playing
     * position.
     */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        mLog.i("onStartTrackingTouch" + seekBar.getProgress());
        stopTimer();
    }

    /**
     * On release a prepared player seeks to progress × 1000 ms. If the stop icon is showing,
     * playback and polling restart; if paused, polling stays off. Before preparation the drag only
     * moves the bar.
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        mLog.e("onStopTrackingTouch" + seekBar.getProgress());
        mLog.e("getCurrentPosition" + mMediaPlayer.getCurrentPosition());
        if (mIsPrepared) {
            mMediaPlayer.seekTo(seekBar.getProgress() * 1000);
            if (!mIsStartButton) {
                mMediaPlayer.start();
                startTimer();
            }
        }
    }

    /**
     * Converts seconds to "mm:ss", zero-padding each part below 10. Minutes are not capped, so
     * 3725 gives "62:05".
     */
    public String intToMinuteSecond(final int time) {
        int min = time / 60;
        int sec = time % 60;
        String minString = min + "";
        String secString = sec + "";
        if (min < 10) {
            minString = "0" + min;
        }
        if (sec < 10) {
            secString = "0" + sec;
        }
        return minString + ":" + secString;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mLog("onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLog("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLog("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLog("onPause");
        // Pausing shows the start icon and stops the disk, so the user resumes playback by hand.
        // A start asked for before preparation finished is dropped the same way.
        if (mMediaPlayer.isPlaying()) {
            stopAnimation();
            mMediaPlayer.pause();
            mIsStartButton = true;
            mStartIV.setImageResource(R.mipmap.icon_scan_music_start);
        } else if (mIsClickStart && !mIsPrepared) {
            mIsClickStart = false;
            mIsStartButton = true;
            mStartIV.setImageResource(R.mipmap.icon_scan_music_start);
        }
        // Polling always stops here and onResume does not restart it; the next play tap or drag
        // release does.
        stopTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLog("onStop");
    }

    /**
     * onPause has already stopped the timer, so only the player is released and nulled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mLog("onDestroy");
        mSeekBar.setProgress(0);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void mLog(final String string) {
        Log.e(TAG, string);
    }

    /**
     * Makes the status bar translucent on API 19 and later and places a theme-coloured view of
     * status-bar height at index 0 of the content frame. If the first child already has that
     * height, it is only recoloured, so repeated calls do not stack views.
     */
    private void statusBar() {
        Window window = getWindow();
        // Translucent status bar
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // create a fake statusbar on the top of window
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        int statusBarHeight =getStatusHeight(this);
        View mTopView = null;
        // first child of the content view, possibly an existing fake statusbar
        if (mContentView != null) {
            mTopView = mContentView.getChildAt(0);
        }
        if (mTopView != null && mTopView.getLayoutParams() != null && mTopView.getLayoutParams().height == statusBarHeight) {
            // fake status bar already exists
            mTopView.setBackgroundColor(getResources().getColor(R.color.theme_color));

        } else {
            if (mTopView != null) {
                // The existing layout root is set to fit system windows before the new bar view is
                // inserted above it.
                ViewCompat.setFitsSystemWindows(mTopView, true);
            }
            mTopView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            mTopView.setBackgroundColor(getResources().getColor(R.color.theme_color));
            if (mContentView != null) {
                mContentView.addView(mTopView, 0, lp);
            }
        }
    }

    /**
     * Reads the internal dimen field "status_bar_height" by reflection and converts that resource
     * id to pixels. Any failure is printed and -1 is returned.
     */
    @Override
    public int getStatusHeight(Context context){

        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
