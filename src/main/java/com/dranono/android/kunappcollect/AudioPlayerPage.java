/*
 * Plays one audio file with a MediaPlayer that is prepared asynchronously and starts by itself
 * once ready. mPrepared gates every player call, so taps and seeks before preparation, or after an
 * error, do nothing. While playing, a main-thread runnable re-posts itself every PROGRESS_INTERVAL
 * ms to move the seek bar and elapsed time. The seek bar works in milliseconds (its max is the
 * duration), and the time labels divide by 1000 before formatting. start and pause keep the play
 * button icon and the progress loop in step, and onPause and onDestroy stop the loop and playback.
 */
package com.dranono.android.kunappcollect;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.io.File;

/**
 * Plays one audio file, a local path or a url given as the extra "audio_path", with play/pause,
 * a seek bar and the elapsed and total time. Playback starts as soon as the file is ready.
 */
public class AudioPlayerPage extends CommonActivity {

    /**
     * Milliseconds between progress refreshes while playing.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private MediaPlayer mMediaPlayer;
    private ImageView mBtnPlay;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    /**
     * True from onPrepared until an error; until then the player must not be started, paused or
     * sought.
     */
    private boolean mPrepared;
    /**
     * True while the user drags the seek bar, so the progress loop doesn't move the thumb out from
     * under the finger.
     */
    private boolean mTracking;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Re-posts itself only while the player is playing, so pause and completion end the loop
     * without removing it explicitly.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && mPrepared) {
                int position = mMediaPlayer.getCurrentPosition();
                if (!mTracking) {
                    mSeekBar.setProgress(position);
                }
                // The position is in milliseconds; 75400 ms becomes 75 seconds before formatting.
                mCurrentTime.setText(DateUtil.formatSeconds(position / 1000));
                if (mMediaPlayer.isPlaying()) {
                    mHandler.postDelayed(this, PROGRESS_INTERVAL);
                }
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_audio_player_page);
        initCustomToolbarNav((CustomToolbarView) findViewById(R.id.Ctoolbar), "音频播放");

        String audioPath = getIntent().getStringExtra("audio_path");
        TextView fileName = findViewById(R.id.audio_file_name);
        mBtnPlay = findViewById(R.id.audio_btn_play);
        mSeekBar = findViewById(R.id.audio_seek_bar);
        mCurrentTime = findViewById(R.id.audio_current_time);
        mTotalTime = findViewById(R.id.audio_total_time);

        fileName.setText(audioPath == null ? "" : new File(audioPath).getName());
        mCurrentTime.setText(DateUtil.formatSeconds(0));
        mTotalTime.setText(DateUtil.formatSeconds(0));
        mBtnPlay.setImageResource(R.drawable.audio_player_play);
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While dragging, the elapsed time previews the thumb's spot; the player
                    // itself is not moved until release.
                    mCurrentTime.setText(DateUtil.formatSeconds(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                if (mMediaPlayer != null && mPrepared) {
                    // Seeks once, when the finger lifts, using the seek bar's millisecond value
                    // directly.
                    mMediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        // With no path, no player is created, so togglePlay returns at once and the page stays
        // idle.
        if (audioPath == null || audioPath.equals("")) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "音频文件不存在");
            return;
        }
        preparePlayer(audioPath);
    }

    private void preparePlayer(String audioPath) {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // The seek bar's max is the duration in milliseconds, the same unit
                // getCurrentPosition returns, so progress maps straight to position.
                mSeekBar.setMax(mp.getDuration());
                mTotalTime.setText(DateUtil.formatSeconds(mp.getDuration() / 1000));
                start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end, the loop stops and the controls reset to the start; the player stays
                // prepared, so play starts again.
                mHandler.removeCallbacks(mProgressRunnable);
                mBtnPlay.setImageResource(R.drawable.audio_player_play);
                mSeekBar.setProgress(0);
                mCurrentTime.setText(DateUtil.formatSeconds(0));
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPrepared = false;
                mBtnPlay.setImageResource(R.drawable.audio_player_play);
                ToastUtil.getShortToastByString(Myapplication.getContext(), "无法播放该音频");
                // Returning true marks the error as handled, so MediaPlayer doesn't call the
                // completion listener afterwards.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(audioPath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "无法播放该音频");
        }
    }

    private void togglePlay() {
        if (mMediaPlayer == null || !mPrepared) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    private void start() {
        mMediaPlayer.start();
        mBtnPlay.setImageResource(R.drawable.audio_player_pause);
        // Removing before posting keeps two copies of the loop from running after repeated starts.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    private void pause() {
        mMediaPlayer.pause();
        mBtnPlay.setImageResource(R.drawable.audio_player_play);
        mHandler.removeCallbacks(mProgressRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page pauses playback, and also stops the progress loop.
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The loop is removed first so a pending run can't touch the player after release.
        mHandler.removeCallbacks(mProgressRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }
}
