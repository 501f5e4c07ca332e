/*
 * Plays the video whose location comes from the Video argument in a SurfaceView, with a play/pause
 * button, a stop button, a progress bar and elapsed/total time labels. onCreateView inflates the
 * layout once and builds the views, the player and a timer task; onActivityCreated sets the title
 * and the main-thread Handler that the task messages. The first tap, or a tap after stop or a
 * failed play, runs play(), which resets and prepares the player and schedules the timer once. The
 * task samples the position into the bar and the shared time field, and the Handler shows it as
 * mm:ss. onDestroy cancels the timer and releases the player under the fragment's lock.
 */
package com.dorlatix.tianrenenglish.teaching;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Video;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.utils.TimeUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerFragment extends BaseFragment implements View.OnTouchListener {
    /**
     * Key under which newInstance stores the Video and onCreate reads it back, so both must use
     * this same value.
     */
    private static final String ARG_VIDEO = "video";

    private View mRootView; // 根View

    private SurfaceView mSurfaceView;
    private TextView mStartTV;
    private TextView mStopTV;
    private TextView mTitleTV;
    private TextView mContentTV;
    private TextView mPathTV;
    private ProgressBar mProgressBar;
    private TextView mCurrentTimeTV;
    private TextView mTotalTimeTV;

    private MediaPlayer mMediaPlayer;

    private Handler handler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int progress = 0;
    private String totalTime = "";
    private boolean isFirst = true;
    private boolean isSchedule = false; // the timer task can be scheduled only once
    /**
     * Last sampled position in milliseconds; the timer thread writes it, while the Handler and the
     * resume branch of the click listener read it on the main thread.
     */
    private int time;

    private Video mVideo;

    /**
     * Passing the Video through the arguments bundle lets it survive the system recreating the
     * fragment, since onCreate reads it back from there.
     */
    public static MediaPlayerFragment newInstance(Video video) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VIDEO, video);
        fragment.setArguments(args);
        return fragment;
    }

    public MediaPlayerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mVideo = (Video) getArguments().getSerializable(ARG_VIDEO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached root keeps the views, the player and the timer built by init, so init
        // runs only for the first view.
        if (mRootView != null) {
            return mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.fragment_mediaplayer, container, false);
            init();
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A 10-character title shows as its first 7 characters plus "...", while one of 7 or fewer
        // characters is shown whole.
        mActivity.setTitle(mVideo.getTitle().length() > 7
                ? mVideo.getTitle().substring(0,7).concat("...")
                : mVideo.getTitle());
        mActivity.getRightText().setText("帮助");
        mActivity.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLongToast("若无法打开，请自行到文件夹打开该视频");
            }
        });

        // The no-argument Handler binds to the main thread's looper here, and it exists before any
        // message because the timer only starts on a play tap.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // time is in milliseconds, so 125400 becomes 125 seconds and shows as "02:05".
                    mCurrentTimeTV.setText(
                            "" + intToMinuteSecond(time / 1000));
                }
            }
        };
    }

    public void init() {
        findView();
        setOnClickListener();

        // A TimerTask can be scheduled only once, so this one instance is kept for the view's life
        // and isSchedule guards its scheduling in play().
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread every 10 ms; the position is kept in whole seconds to
                // match the max set in onPrepared. onDestroy releases the player under the same
                // lock, so a run that has begun ends first and a later one finds no player.
                synchronized (MediaPlayerFragment.this) {
                    if (mMediaPlayer == null)
                        return;
                    mProgressBar.setProgress(mMediaPlayer.getCurrentPosition() / 1000);
                    time = mMediaPlayer.getCurrentPosition();
                }
                // The text update is handed to the main thread because the task runs on the Timer
                // thread.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }

    public void findView() {
        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.mediaplayer_surfaceview);
        mStartTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_play);
        mStopTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_stop);
        mTitleTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_title);
        mContentTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_content);
        mPathTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_path);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.mediaplayer_parogressBar);
        mCurrentTimeTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_current_time);
        mTotalTimeTV = (TextView) mRootView.findViewById(R.id.tv_mediaplayer_total_time);
    }

    public void setOnClickListener() {
        mStartTV.setOnClickListener(new ControlClickListener());
        mStopTV.setOnClickListener(new ControlClickListener());

        mStartTV.setOnTouchListener(this);
        mStopTV.setOnTouchListener(this);

        mTitleTV.setText(mVideo.getTitle());
        mContentTV.setText(mVideo.getContent());
        // The path label shows the same string that play() passes to setDataSource.
        mPathTV.setText(mVideo.getImageUrl());

        // No source is set until play(); because prepare() there is synchronous, onPrepared fires
        // before start, setting the bar max in seconds, e.g. a 95000 ms clip gives max 95.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgressBar.setMax(mp.getDuration() / 1000);
                mTotalTimeTV.setText("/" + TimeUtils.longToMinuteSecond(mp.getDuration()));
            }
        });
    }

    public class ControlClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_mediaplayer_play:
                    // True before the first play, after stop and after a play that failed; these
                    // cases go through play(), which resets and prepares the player again.
                    if (isFirst) {
                        play();
                        mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_pause));
                        // When play() fails the player is not playing, so isFirst stays true and
                        // the next tap retries the full play().
                        isFirst = !mMediaPlayer.isPlaying();
                    } else {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_start));
                        } else {
                            // Resuming seeks to the last sampled position, which lags the pause
                            // point by at most one 10 ms tick.
                            mMediaPlayer.seekTo(time);
                            mMediaPlayer.start();
                            mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_pause));
                        }
                    }
                    break;
                case R.id.tv_mediaplayer_stop:
                    // A stopped player cannot be started again without preparing, so isFirst sends
                    // the next tap through play(), which resets and prepares it.
                    mMediaPlayer.stop();
                    mStartTV.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_mediaplayer_start));
                    isFirst = true;
                    break;

            }
        }
    }

    public void play() {
        // Resetting returns the player to the idle state, where setDataSource may be called again
        // after an earlier play or stop.
        mMediaPlayer.reset();// reset()方法将MediaPlayer对象重置到刚被创建的状态
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置要播放的文件的类型
            mLog.e("播放的视频地址：["+mVideo.getImageUrl()+"]");
            mMediaPlayer.setDataSource(mVideo.getImageUrl());
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());// 将视频画面输出到SurfaceHolder上
            // prepare() blocks the calling thread, here the main thread, until the source is ready
            // or fails.
            mMediaPlayer.prepare();// MediaPlayer进入Prepared状态
            mMediaPlayer.start();// 开始播放
            // 定时器开始开始计时; after stop it is still running from the first play
            if (!isSchedule) {
                mTimer.schedule(mTimerTask, 0, 10);
                isSchedule = true;
            }
        } catch (IOException e) {
            showToast("该视频无法播放！");
            e.printStackTrace();
        } catch (Exception e) {
            showToast("该视频无法播放！");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press feedback: the button shrinks to 92% and returns to full size within 200
                // ms.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }

    /**
     * Takes whole seconds; minutes are not capped at 59, so 3725 gives "62:05", and the parameter
     * hides the time field.
     */
    public String intToMinuteSecond(int time) {
        int min = time / 60;
        int sec = time % 60;
        String minString = "" + min;
        String secString = "" + sec;
        if (min < 10) {
            minString = "0" + min;
        }
        if (sec < 10) {
            secString = "0" + sec;
        }
        return minString + ":" + secString;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer stops before release, and the release waits for a run of the task that has
        // begun, so the task no longer reads the player.
        mTimerTask.cancel();
        mTimer.cancel();
        mProgressBar.setProgress(0);
        // The null check keeps a second destroy from releasing the player twice.
        if (mMediaPlayer != null) {
            synchronized (this) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }
}
