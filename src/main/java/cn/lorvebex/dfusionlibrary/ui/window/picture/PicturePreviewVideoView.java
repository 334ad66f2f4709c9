/*
 * A RelativeLayout that previews one video: it inflates a layout with a VideoView, play and pause
 * buttons, a progress bar, position and duration texts, and a thumbnail image. setResource points
 * the player at a URL or a file path and starts a worker thread that reads the duration and a
 * frame, which it hands to a Handler for display. Play starts the player and a self-reposting
 * timer that refreshes the bar and position text; pause and stop remove that timer, and completion
 * returns to the play button. The duration field is written by the metadata handler and read by
 * the timer.
 */
package cn.lorvebex.dfusionlibrary.ui.window.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.lorvebex.dfusionlibrary.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PicturePreviewVideoView extends RelativeLayout {

    /**
     * Kept so that onFinishInflate can apply a resource that was set before inflation finished.
     */
    private String resource;

    private VideoView mVideoView;
    private ImageView mPlayView;
    private ImageView mPauseView;
    private TextView mTextProgress;
    private TextView mTextDuration;
    private ProgressBar mProgressView;
    private ImageView mImageView;
    /**
     * Milliseconds from the metadata; the timer divides by it, so 0 means unknown.
     */
    private int duration;

    public PicturePreviewVideoView(Context context) {
        this(context, null);
    }

    public PicturePreviewVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicturePreviewVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout must be inflated before initView looks up its children by id.
        layoutView(context);
        initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reapplies a stored resource so the player and metadata match it once the view is fully
        // inflated.
        if (resource != null) {
            setResource(resource);
        }
    }

    private void layoutView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.picture_preview_video_view, this, true);
    }

    private void initView(Context context) {
        this.mVideoView = findViewById(R.id.picture_preview_video);
        this.mPlayView = findViewById(R.id.picture_preview_video_play);
        this.mPauseView = findViewById(R.id.picture_preview_video_pause);
        this.mTextProgress = findViewById(R.id.picture_preview_video_text_progress);
        this.mTextDuration = findViewById(R.id.picture_preview_video_text_duration);
        this.mProgressView = findViewById(R.id.picture_preview_video_progress);
        this.mImageView = findViewById(R.id.picture_preview_image);

        mPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
        mPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pause();
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The animated setProgress overload exists only from API 24, so older devices get
                // the plain call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProgressView.setProgress(0, true);
                } else {
                    mProgressView.setProgress(0);
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Fills the bar, shows the play button, then stop releases the player, so the next
                // play goes through the resume branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProgressView.setProgress(100, true);
                } else {
                    mProgressView.setProgress(100);
                }
                mPlayView.setVisibility(VISIBLE);
                stop();

            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error unhandled, so VideoView's default error
                // handling runs.
                return false;
            }
        });
    }

    public void setResource(String resource) {
        this.resource = resource;

        if (this.mVideoView == null) {
            return;
        }

        // Stops a playing source, with its timer, before the player is switched to the new one.
        if (mVideoView.isPlaying()) {
            stop();
        }
        
        // Only lowercase http and https prefixes go through setVideoURI; anything else, including
        // an upper-case scheme, is treated as a file path.
        if (resource.startsWith("http://") || resource.startsWith("https://")) {
            mVideoView.setVideoURI(Uri.parse(resource));
        } else {
            mVideoView.setVideoPath(resource);
        }
        
        mTextProgress.setText(formaterTime(0));
        mProgressView.setProgress(0);
        
        // Duration and thumbnail arrive later, through the handler.
        initVideo(resource);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, so the
     * metadata updates run there rather than on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                
                // The duration metadata is a string of milliseconds. It stays 0 until this message
                // arrives, and for a source without it.
                if (map.get("duration") != null) {
                    duration = Integer.parseInt((String) map.get("duration"));
                }
                mTextDuration.setText(formaterTime(duration));

                // The frame may be null if none could be extracted, which clears the image.
                mImageView.setImageBitmap((Bitmap) map.get("bitmap"));
            }
        }
    };
    
    private void initVideo(final String path) {
        // The thumbnail stays visible until play hides it.
        mImageView.setVisibility(VISIBLE);
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();

                try {
                    if (path.startsWith("http://") || path.startsWith("https://")) {
                        // Network sources need the overload that takes request headers; an empty
                        // map sends none.
                        media.setDataSource(path, new Hashtable<String, String>());
                    } else {
                        media.setDataSource(path);
                    }
                } catch (RuntimeException e) {
                    // A missing file or an unreachable source leaves no duration and no thumbnail.
                    e.printStackTrace();
                    media.release();
                    return;
                }

                String durationV = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Bitmap bitmap = media.getFrameAtTime();
                // The retriever is released before posting; only the extracted string and bitmap
                // travel in the message.
                media.release();
                
                Map<String, Object> map = new HashMap<>();
                map.put("duration", durationV);
                map.put("bitmap", bitmap);
                
                Message msg = new Message();
                msg.what = 1;
                msg.obj = map;
                // Sending to the handler moves the view updates off the worker thread.
                handler.sendMessage(msg);
            }
        }).start();
        
    }

    private void play() {
        // The guard keeps a second press from restarting playback or adding another timer.
        if (!mVideoView.isPlaying()) {
            // After stop the player is released (no duration), so the source is opened again.
            if (mVideoView.getDuration() == -1) {
                mVideoView.resume();
            }
            mVideoView.start();
            startTimer();
            mPlayView.setVisibility(GONE);
        }
        
        // Runs even when already playing, so the thumbnail is always hidden after a press.
        if (mImageView != null) {
            mImageView.setVisibility(GONE);
        }
    }

    private void pause() {
        // Does nothing when not playing, leaving the play button and timer as they are.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            stopTimer();
            mPlayView.setVisibility(VISIBLE);
        }
    }

    /**
     * Pausing first removes the progress callbacks before the player is released; a player that
     * has already completed is not playing, so its timer is stopped here.
     */
    private void stop() {
        pause();
        if (timerRunnable != null) {
            stopTimer();
        }
        mVideoView.stopPlayback();
    }

    /**
     * Both are created lazily on the first start.
     */
    private Handler timerHandler = null;
    private TimerRunnable timerRunnable = null;

    private void startTimer() {
        if (timerHandler == null) timerHandler = new Handler();
        if (timerRunnable == null) timerRunnable = new TimerRunnable();
        timerHandler.postDelayed(timerRunnable, 0);
        // The direct call updates the bar at once; each run then reposts itself, and
        // removeCallbacks drops every queued copy.
        timerRunnable.run();
    }

    private void stopTimer() {
        // Assumes startTimer has already created the handler.
        timerHandler.removeCallbacks(timerRunnable);
        // The null marks the timer as stopped for stop's check, and the next start makes a new
        // runnable.
        timerRunnable = null;
    }

    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            // Percentage of the loaded duration, e.g. position 30,000 ms of duration 120,000 ms
            // gives 25.
            // Until the duration is known the bar stays at 0.
            float persent = duration == 0 ? 0 : (float) mVideoView.getCurrentPosition() / duration * 100;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mProgressView.setProgress((int) persent, true);
            } else {
                mProgressView.setProgress((int) persent);
            }
            mTextProgress.setText(formaterTime(mVideoView.getCurrentPosition()));

            // Refreshes every 500 ms until stopTimer removes the callbacks.
            timerHandler.postDelayed(this, 500);
        }
    }

    /**
     * Formats milliseconds as minutes and seconds with no hour field: 5,000 gives "00:05", 125,000
     * gives "02:05", and 3,725,000 gives "62:05".
     */
    private String formaterTime(int milliSecond) {
        // Under one minute only the seconds vary, padded below ten seconds.
        if (milliSecond < 1000*60) {
            return "00:"
                    + (milliSecond < 1000*10 ? "0" : "")
                    + (milliSecond/1000);
        } else {
            // The seconds left over after whole minutes, e.g. 125,000 % 60,000 = 5,000, shown as
            // "05".
            long milliSecondS = milliSecond % (1000 * 60);
            return (milliSecond < 1000 * 60 * 10 ? "0" : "")
                    + (milliSecond/(1000*60))
                    + ":"
                    + (milliSecondS < 1000*10 ? "0" : "")
                    + (milliSecondS/1000);
        }
    }
}
