/*
 * Builds a tap-to-toggle overlay of playback controls over a video view and hands every user
 * action to an Owner callback. Construction shares one path: initialize() creates the update
 * Handler and the hidden refresh overlay, then either builds a bar in code or inflates one from a
 * layout, depending on Global.hasData and Global.mediaPlayerType. Once shown, a repeating handler
 * message keeps the seek bar and time labels in step with the owner each second, and a delayed
 * HideHandle hides the bar after a timeout. Nothing shows until enable() has been called, and
 * setOwner() must be called before any button or the seek bar has an effect.
 */
package org.calribex.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Formatter;
import java.util.Locale;

public class MatrixMediaController extends RelativeLayout implements View.OnClickListener {
    /**
     * Milliseconds the bar stays visible after show() with no argument, before HideHandle hides
     * it.
     */
    private static final int    DEFAULT_TIMEOUT             = 4000;
    private static final int    MESSAGE_SEEK_UPDATE         = 1;
    
    public static final int ID_BAR = R.id.playback_control;
    public static final int ID_PLAYBACKCONTROL = R.id.control;
    public static final int ID_SCALE_BUTTON = R.id.playback_control_imgScale;
    public static final int ID_PLAYPAUSE_BUTTON = R.id.playback_control_imgPlayPause;
    /**
     * Plain numeric ids for views built in code, so that RelativeLayout rules such as LEFT_OF,
     * RIGHT_OF and BELOW can refer to them.
     */
    public static final int ID_REWIND_BUTTON = 43;
    public static final int ID_FORWARD_BUTTON = 44;
    public static final int ID_SEEK = R.id.playback_control_seekTimeline;
    public static final int ID_REFRESH_BUTTON = 46;
    public static final int ID_REFRESH_TEXT = 47;
    
    private RelativeLayout 			controls,playbackControls;
    private RelativeLayout 			descriptionBar;
    
    /**
     * Black with alpha 164 of 255, so the code-built bar is about two-thirds opaque over the
     * video.
     */
    private static final int 		CONTROLS_BACK_COLOR = Color.argb(164, 0, 0, 0);
    private Context 				ctx;
    private boolean 				isShowing;
    private boolean 				isDragging;
    /**
     * Starts false, so show() and the click toggle do nothing until enable() is called.
     */
    private boolean 				isEnabled;
    private boolean 				isRefreshShowing;
	
	private Owner         			owner;
    private ImageView               scaleButton;
    private ImageView               playPauseButton;
    private ImageView               rewindButton;
    private ImageView               forwardButton;
    private SeekBar                 seek;
    private TextView 				curTime;
    private TextView 				endTime;
    private TextView 				titleView;
    private HideHandle   			hider = new HideHandle();
	
    private ImageView               refreshButton;
    private TextView                refreshText;
    private Handler                 handler;
    
    /**
     * Shared by every stringForTime call, which clears the builder first so each result holds only
     * one time string.
     */
    private StringBuilder 			formatBuilder;
    private Formatter 				formatter;

    
    public MatrixMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        initialize();
    }
    public MatrixMediaController(Context context) {
        super(context);
        ctx = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        initialize();
    }
	private void initialize() {
    	// Runs on the thread that builds the view and drives the per-second seek refresh started
    	// by show().
    	handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_SEEK_UPDATE:
                        // Refreshes the bar, then reschedules so the next update falls on the next
                        // whole second of playback: at 3250 ms the delay is 750 ms. When
                        // setProgress returns 0 (no owner, or dragging), the delay is a full 1000
                        // ms.
                        int pos = setProgress();
                        // hide() clears isShowing and removes pending messages, which ends this
                        // self-rescheduling chain.
                        if (isShowing) {
                        	msg = obtainMessage(MESSAGE_SEEK_UPDATE);
                        	sendMessageDelayed(msg,1000 - (pos % 1000));
                         }
                        break;
                }
                super.handleMessage(msg);

            }
        };

        // Added before the controls, so the refresh views are earlier children and the later-added
        // bar draws above them.
        initRefresh();
        setOnClickListener(this);
        setBackgroundColor(Color.TRANSPARENT);
		// Without Global.hasData the bar is built in code, with play/pause, rewind, forward, seek
		// and time labels.
		if (!Global.hasData) {
			controls = new RelativeLayout(ctx);controls.setId(ID_BAR);
			// The code-built bar is itself the part that show and hide toggle.
			playbackControls = controls;
			controls.setBackgroundColor(CONTROLS_BACK_COLOR);
			initScaleButton();initPlayPauseButton();initRewindButton();initForwardButton();initSeek();
			// Fixed 120 px tall bar pinned to the bottom of this view.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 120);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			// For IPTV the code-built bar is never attached, though show() and hide() still toggle
			// its visibility.
			if (Global.mediaPlayerType != Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV) this.addView(controls,lp);
		} else {
			// The inflated path chooses the IPTV or VOD layout and looks up its children by id.
			// Views missing from the chosen layout stay null, which is why setProgress and the
			// image setters check for null.
			LayoutInflater  m_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV) controls = (RelativeLayout) m_inflater.inflate(R.layout.playback_controls,null);
			else controls = (RelativeLayout) m_inflater.inflate(R.layout.playback_controls_vod,null);
			// Only this inner child is toggled by show() and hide(); the rest of the inflated
			// layout stays visible.
			playbackControls = (RelativeLayout) controls.findViewById(R.id.control);
	        scaleButton = (ImageView) controls.findViewById(R.id.playback_control_imgScale);
	        scaleButton.setClickable(true);
	        scaleButton.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (owner == null) {return;}
	                owner.nextDisplayMode();
	                show();
	            }
	        });
	        // The exit button casts the context to Activity, so this path requires the controller
	        // to be created with an Activity context.
	        ImageView btnExit = (ImageView) controls.findViewById(R.id.action_exit);
	        btnExit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) ctx).finish();
				}
			});
	        
			// For IPTV with show data, the title is the show title and the name line is the
			// channel; otherwise the title is the channel name.
			if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV) {
		        if (Global.hasDataShow) ((TextView) controls.findViewById(R.id.playback_control_txtTitle)).setText(Global.showTitle);
		        else ((TextView) controls.findViewById(R.id.playback_control_txtTitle)).setText(Global.channelName);
			} else {
				((TextView) controls.findViewById(R.id.playback_control_txtTitle)).setText(Global.channelName);
			}
	        ((TextView) controls.findViewById(R.id.playback_control_txtDescription)).setText(Global.showDescription);
			if (Global.hasDataLogo) {
				// Picasso loads the logo asynchronously into the thumbnail view.
				if (Global.LogoUrl != null) Picasso.with(ctx).load(Global.LogoUrl).into(((ImageView) controls.findViewById(R.id.playback_control_imgThumb)));
			}
			if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV) {
		        if (Global.hasDataShow) ((TextView) controls.findViewById(R.id.playback_control_txtName)).setText(Global.channelName);
		        
		        // IPTV layouts get only play/pause; seek, curTime and endTime stay null, so
		        // setProgress only reads the owner.
		        playPauseButton = (ImageView) controls.findViewById(R.id.playback_control_imgPlayPause);
		        // ImageView.setAlpha(int) takes 0 to 255, so 192 draws the button at
		        // three-quarters opacity.
		        playPauseButton.setAlpha(192);
		        playPauseButton.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                if (owner == null) {return;}
		                if (owner.isPlaying()) {owner.pause();} else {owner.play();}
		                updatePlayPauseButton();
		                show();
		            }
		        });
			} else {
		        curTime = (TextView) controls.findViewById(R.id.playback_control_txtCurTime);
		        endTime = (TextView) controls.findViewById(R.id.playback_control_txtDuration);
		        playPauseButton = (ImageView) controls.findViewById(R.id.playback_control_imgPlayPause);
		        playPauseButton.setAlpha(192);
		        playPauseButton.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                if (owner == null) {return;}
		                if (owner.isPlaying()) {owner.pause();} else {owner.play();}
		                updatePlayPauseButton();
		                show();
		            }
		        });
		        seek = (SeekBar) controls.findViewById(ID_SEEK);
		        // The seek bar works in thousandths of the duration, not in milliseconds.
		        seek.setMax(1000);
		        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    		long dur;
		            @Override
		            public void onStopTrackingTouch(SeekBar bar) {
		                isDragging = false;
		                show();
		            }
		            @Override
		            public void onStartTrackingTouch(SeekBar bar) {
		                isDragging = false;
		                if (owner == null) {return;}
		                dur = owner.getDuration();
		                // Keeps the bar up for 360000 ms (six minutes) while a finger is on the
		                // seek bar; onStopTrackingTouch returns it to the default timeout.
		                show(360000);
		            }
		            @Override
		            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		                if (!fromuser || owner == null) {return;}
		                // Setting isDragging makes setProgress return early, so the per-second
		                // update does not pull the thumb back while the user moves it.
		                isDragging = true;
		                dur = owner.getDuration();
		                // Maps the 0 to 1000 range onto the duration: with a 600000 ms duration,
		                // progress 250 gives 150000 ms, shown as 02:30.
		                long newposition = (long) (dur * (progress / 1000.0f));
		                owner.seekTo((int) newposition);
		                if (curTime != null) curTime.setText(stringForTime((int) newposition));
		                show();
		            }
		        });
			}
	        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        lp.addRule(ALIGN_PARENT_BOTTOM);
	        this.addView(controls,lp);
		}

        
    }

    /**
     * Refreshes the play/pause icon right away so it matches the new owner's playing state.
     */
    public void setOwner(Owner owner) {
        this.owner = owner;
        updatePlayPauseButton();
    }
    /**
     * Code-built path only. The scale button goes into this view rather than the bar, so show()
     * and hide() change its visibility separately.
     */
    private void initScaleButton() {
        scaleButton = new ImageView(ctx);
    	scaleButton.setId(ID_SCALE_BUTTON);
        scaleButton.setClickable(true);
        this.setScaleButtonImageResource(R.drawable.fs_shadow_4_3);
        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner == null) {return;}
                owner.nextDisplayMode();
                show();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Top-right corner of the whole view, 30 px in from the top and right edges.
        lp.setMargins(0, 30, 30, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(scaleButton, lp);
    }
    
    /**
     * Must run before the rewind, forward, seek and time views are built, because their layout
     * rules refer to this button's id.
     */
    private void initPlayPauseButton() {
        playPauseButton = new ImageView(ctx);
    	playPauseButton.setId(ID_PLAYPAUSE_BUTTON);
        playPauseButton.setClickable(true);
        this.setPlayPauseButtonImageResource(R.drawable.button_media_pause);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner == null) {return;}
                // Toggles playback, then reads isPlaying again through updatePlayPauseButton so
                // the icon follows the owner's actual state.
                if (owner.isPlaying()) {owner.pause();} else {owner.play();}
                updatePlayPauseButton();
                show();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(40, 10, 40, 5);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        controls.addView(playPauseButton, lp);
    }
    private void initRewindButton() {
        rewindButton = new ImageView(ctx);
    	rewindButton.setId(ID_REWIND_BUTTON);
        rewindButton.setClickable(true);
        this.setRewindButtonImageResource(R.drawable.button_media_rewind);
        rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner == null) {return;}
                int pos = owner.getCurrentPosition();
                // Steps back 10 s and clamps at the start: at 4000 ms, pos becomes -6000 and the
                // seek goes to 0.
                pos -= 10000; // milliseconds
                owner.seekTo(pos<=0?0:pos);
                // Updates the bar at once instead of waiting for the next per-second message.
                setProgress();
                show();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 0, 5);
        lp.addRule(RelativeLayout.LEFT_OF, playPauseButton.getId());
        controls.addView(rewindButton, lp);
    }
    private void initForwardButton() {
        forwardButton = new ImageView(ctx);
    	forwardButton.setId(ID_FORWARD_BUTTON);
        forwardButton.setClickable(true);
        this.setForwardButtonImageResource(R.drawable.button_media_forward);
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner == null) {return;}
                int pos = owner.getCurrentPosition();
                pos += 10000; // milliseconds
                // Steps forward 10 s but never past the end: at 595000 ms of a 600000 ms clip, the
                // seek goes to 600000.
                owner.seekTo(pos>=owner.getDuration()?owner.getDuration():pos);
                setProgress();
                show();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 0, 5);
        lp.addRule(RelativeLayout.RIGHT_OF, playPauseButton.getId());
        controls.addView(forwardButton, lp);
    }
    
    /**
     * Same 0 to 1000 mapping as the inflated seek bar, placed below the play/pause button. The
     * time labels are created here because they share that button's row.
     */
    private void initSeek() {
        seek = new SeekBar(ctx);
    	seek.setId(ID_SEEK);
        seek.setHorizontalScrollBarEnabled(true);
        seek.setMax(1000);
        initCurTime();
        initEndTime();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(40, 0, 40, 0);
        lp.addRule(RelativeLayout.BELOW, playPauseButton.getId());
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    		long dur;
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                isDragging = false;
                updatePlayPauseButton();
                show();
            }
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Dragging is flagged only on the first user progress change, not here.
                isDragging = false;
                if (owner == null) {return;}
                dur = owner.getDuration();
                updatePlayPauseButton();
                // Holds the bar open for six minutes during the touch; the stop handler shrinks
                // this back to DEFAULT_TIMEOUT.
                show(360000);
            }
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                if (!fromuser || owner == null) {return;}
                isDragging = true;
                dur = owner.getDuration();
                // progress 500 of a 120000 ms duration seeks to 60000 ms and shows 01:00.
                long newposition = (long) (dur * (progress / 1000.0f));
                owner.seekTo((int) newposition);
                if (curTime != null) curTime.setText(stringForTime((int) newposition));
                show();
            }
        });
        controls.addView(seek, lp);
    }
    private void initCurTime() {
        curTime = new TextView(ctx);
        curTime.setGravity(Gravity.LEFT);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(40, 0, 0, 0);
        // The current-time label sits on the left of the play/pause row, bottom-aligned with the
        // button.
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, playPauseButton.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        controls.addView(curTime, lp);
    }
    private void initEndTime() {
        endTime = new TextView(ctx);
        endTime.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 40, 0);
        // The duration label mirrors the current-time label on the right side of the same row.
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, playPauseButton.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(endTime, lp);
    }
    /**
     * Builds a centred retry icon with an error message below it. Both start invisible and are
     * shown only by showRefresh().
     */
    private void initRefresh() {
    	isRefreshShowing = false;

        refreshButton = new ImageView(ctx);
    	refreshButton.setId(ID_REFRESH_BUTTON);
        refreshButton.setImageResource(R.drawable.button_media_refresh);
        refreshButton.setClickable(true);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is passed to the owner and does not hide the overlay by itself.
                if (owner != null) owner.onRefreshClicked();
            }
        });
        refreshText  = new TextView(ctx);
    	refreshText.setId(ID_REFRESH_TEXT);
        refreshText.setTextSize(16);
        refreshText.setText(R.string.error_unabletoplaycontent);

        // Fixed 72 by 72 px icon; refreshText is placed BELOW it by id.
        RelativeLayout.LayoutParams refreshButtonParams  = new RelativeLayout.LayoutParams(72,72);
        refreshButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        refreshButtonParams.bottomMargin = 16;
        addView(refreshButton, refreshButtonParams);

        RelativeLayout.LayoutParams refreshTextParms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        refreshTextParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        refreshTextParms.addRule(RelativeLayout.BELOW, refreshButton.getId());
        addView( refreshText,refreshTextParms);

        refreshButton.setVisibility(INVISIBLE);
        refreshText.setVisibility(INVISIBLE);
    }
    /**
     * Returns the owner's position in ms for the handler's next-second timing, or 0 with no owner
     * or during a drag.
     */
    private int setProgress() {
    	int currentPosition = 0;
    	int duration=0;
        if (owner == null || isDragging) {
            return 0;
        }
        currentPosition = owner.getCurrentPosition();
        duration = owner.getDuration();
        if (seek != null) {
            // A zero or negative duration (unknown length or live) leaves the thumb where it is,
            // which also avoids dividing by zero.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * currentPosition / duration;
                seek.setProgress( (int) pos);
            }
            int percent = owner.getBufferedPercent();
            // Scales the buffered percent by 10 onto the same 1000 steps: 45 percent becomes 450.
            seek.setSecondaryProgress(percent * 10);
        }
        if (endTime != null) endTime.setText(stringForTime(duration));
        if (curTime != null) curTime.setText(stringForTime(currentPosition));
        return currentPosition;
    }
    private String stringForTime(int timeMs)
    {
        // Splits milliseconds into h:mm:ss, dropping the hours part when it is zero: 3725000 ms
        // gives 1:02:05, and 125000 ms gives 02:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Formatter appends to formatBuilder, so the builder must be cleared or earlier results
        // would be prefixed.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
    /**
     * Does nothing until an owner is set. Shows the play icon while paused and the pause icon
     * while playing.
     */
    private void updatePlayPauseButton() {
        if (owner == null) {return;}
        if (!owner.isPlaying()) {
            this.setPlayPauseButtonImageResource(R.drawable.button_media_play);
        } else {
        	this.setPlayPauseButtonImageResource(R.drawable.button_media_pause);
        }
    }
    public void show() {
    	show(DEFAULT_TIMEOUT);
    }

    /**
     * Each call restarts the auto-hide countdown and replaces any pending seek update with an
     * immediate one, so only one update chain runs at a time.
     */
    public void show(int timeout) {
        if (!isEnabled) return;
        isShowing = true;

        setProgress();
        // playbackControls is set on both construction paths, so this works whichever bar was
        // built.
        playbackControls.setVisibility(View.VISIBLE);
        scaleButton.setVisibility(View.VISIBLE);
        updatePlayPauseButton();
        handler.removeCallbacks(hider);
        handler.postDelayed(hider, timeout);
        handler.removeMessages(MESSAGE_SEEK_UPDATE);
        handler.sendEmptyMessage(MESSAGE_SEEK_UPDATE);
    }
    /**
     * Cancels the hide timer and the seek chain before hiding, so a stale message cannot bring the
     * progress updates back.
     */
    public void hide() {
    	handler.removeCallbacks(hider);
    	handler.removeMessages(MESSAGE_SEEK_UPDATE);
    	isShowing = false;
    	playbackControls.setVisibility(View.INVISIBLE);
    	scaleButton.setVisibility(View.INVISIBLE);
        this.requestLayout();
    	
    }
    
    /**
     * No null check; scaleButton is assigned on both construction paths before any call here.
     */
    public void setScaleButtonImageResource(int resid) {
        scaleButton.setImageResource(resid);
        scaleButton.postInvalidate();
    }
    public void setPlayPauseButtonImageResource(int resid) {
        if (playPauseButton != null) {
        	playPauseButton.setImageResource(resid);
        	playPauseButton.postInvalidate();
        }
    }
    public void setRewindButtonImageResource(int resid) {
        if (rewindButton != null) {
        	rewindButton.setImageResource(resid);
        	rewindButton.postInvalidate();
        }
    }
    public void setForwardButtonImageResource(int resid) {
        if (forwardButton != null) {
        	forwardButton.setImageResource(resid);
        	forwardButton.postInvalidate();
        }
    }
    /**
     * Independent of show() and hide(): the refresh overlay stays visible until hideRefresh(),
     * whether the bar is shown or not.
     */
    public void showRefresh() {
        isRefreshShowing = true;
        refreshButton.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.VISIBLE);
        refreshButton.postInvalidate();
        refreshText.postInvalidate();
    }
    public void hideRefresh() {
        isRefreshShowing = false;
        refreshButton.setVisibility(View.INVISIBLE);
        refreshText.setVisibility(View.INVISIBLE);
        refreshButton.postInvalidate();
        refreshText.postInvalidate();
    }
    public void enable() {
        isEnabled = true;
    }
    /**
     * Hides at once, and keeps show() and taps from showing the bar until enable() is called
     * again.
     */
    public void disable() {
        isEnabled = false;
        hide();
    }
    /**
     * Lets the owner push a one-off progress refresh, for example after its own seek, without
     * showing the bar.
     */
    public void callUpdateSeek() {
        setProgress();
    }
    /**
     * Posted with the timeout in show() and removed again by both show() and hide().
     */
    private class HideHandle implements Runnable {
        @Override
        public void run() {
            hide();
        }
    }
    public boolean isShowing() {
        return isShowing;
    }
    public void hideVodControls() {
    	
    }
    /**
     * Only taps on this view itself toggle the bar; child buttons with their own listeners take
     * their own clicks.
     */
    @Override
    public void onClick(View v) {
        if (!isEnabled) {return;}
        if ( v == this && v != playbackControls && v != scaleButton ) {
            if (!isShowing) {
                show();
            } else {
            	hide();
            }
        }
    }
    /**
     * Callbacks the controller drives. Positions and durations are treated as milliseconds by the
     * seek math and stringForTime.
     */
    public interface Owner {
    	void    play();
    	void    pause();
        boolean isPlaying();
        int     getCurrentPosition();
        int     setCurrentPosition();
        int     getBufferedPercent();
        int     getDuration();
        void    seekTo(int i);
        void    nextDisplayMode();
        void 	onRefreshClicked();
    }
}
