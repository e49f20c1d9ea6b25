/*
 * Binds a progress strip that already exists in the activity layout. init must run after the
 * constructor to look up the views and attach this object as click and seek listener. setPosition
 * turns a count into the subtitle and the seek maximum, while setCurrent writes a one-based title
 * and moves the seek bar. The previous and next buttons and the end of a seek drag go to a
 * ProgressListener, which release clears together with the activity.
 */
package app.progress;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;

public class ProgressPanel implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private final String tag = this.getClass().getSimpleName();

    private Activity activity;

    private ProgressListener listener;


    /**
     * Last index given to setCurrent; update applies it again after changing the maximum.
     */
    private int current = 0;

    private RelativeLayout panel;

    private SeekBar seekBar;

    private TextView titleView;
    private TextView subtitleView;

    private String pageLabel;
    private String loadingText;

    /**
     * Needs a non-null activity, because bindViews uses it without a check.
     */
    public void init() {
        bindViews();
    }

    public ProgressPanel(Activity activity, ProgressListener listener) {
        this.activity = activity;
        this.listener = listener;

        if (activity != null) {
            pageLabel = activity.getResources().getString(ResourceIds.item_label);
            loadingText = activity.getResources().getString(ResourceIds.loading);
        }
    }

    private void bindViews() {
        panel = activity.findViewById(ViewIds.progress_panel);
        titleView = activity.findViewById(ViewIds.progress_title); //title
        subtitleView = activity.findViewById(ViewIds.progress_subtitle); //subtitle
        ImageView prev = activity.findViewById(ViewIds.progress_previous); //prev
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageView next = activity.findViewById(ViewIds.progress_next); //next
        if (next != null) {
            next.setOnClickListener(this);
        }
        seekBar = activity.findViewById(ViewIds.progress_seek_bar); //SeekBar
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    private void showSubtitle() {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    private void setPanelVisible(boolean bool) {
        if (panel != null) {
            if (bool) {
                panel.setVisibility(View.VISIBLE);
            } else {
                panel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns a count into a zero-based maximum clamped at 0: 10 gives 9 and 0 gives 0.
     */
    private void setSeekMax(int max) {
        if (seekBar != null) {
            max = max - 1;
            if (max < 0) {
                max = 0;
            }
            try {
                seekBar.setMax(max);
            } catch (Exception e) {
                CommonUtils.logDebug(tag, "ko " + e);
            }
        }
    }

    private void setSeekVisible(boolean bool) {
        if (seekBar != null) {
            if (bool) {
                seekBar.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.GONE);
            }
        }
    }

    private void setSeekProgress(int progress) {
        if (seekBar != null) {
            try {
                seekBar.setProgress(progress);
            } catch (Exception e) {
                CommonUtils.logDebug(tag, "ko " + e);
            }
        }
    }

    public void showLoading() {
        setTitle(loadingText + "...");
        showSubtitle();
    }

    /**
     * Sets the maximum first and then applies current again. For example, if current is 7 and the
     * old maximum of 4 clamped it, update(10) raises the maximum to 9 and the seek bar shows 7.
     */
    public void update(int position) {
        setPosition(position);
        setSeekProgress(current);
    }

    private void setSubtitle(String txt) {
        if (subtitleView != null) {
            subtitleView.setText(txt);
        }
    }

    private void setTitle(String txt) {
        if (titleView != null) {
            titleView.setText(txt);
        }
    }

    public void setVisible(boolean value) {
        setPanelVisible(value);
        setSeekVisible(value);
    }

    public void release() {
        listener = null;
        activity = null;
    }

    /**
     * The value is both the subtitle text and the item count: 12 shows "12" and allows seek
     * positions 0 to 11.
     */
    public void setPosition(int max) {
        String subtitle = "" + max;//max text
        setSubtitle(subtitle);
        setSeekMax(max);
    }

    /**
     * For position 0 the title is the item label followed by " 1 / ", and the count appears
     * separately in the subtitle.
     */
    public void setCurrent(int position) {
        this.current = position;
        String title = pageLabel + " " + (position + 1) + " / ";//title text
        setTitle(title);//title text
        setSeekProgress(position);
    }

    /**
     * Only the two button ids are handled: previous calls onPrevPressed and next calls
     * onPlayPressed.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (listener != null) {
                int id = v.getId();
                if (id == ViewIds.progress_previous) {
                    listener.onPrevPressed();
                } else if (id == ViewIds.progress_next) {
                    listener.onPlayPressed();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekStarted();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar != null) {
            if (listener != null) {
                int progress = seekBar.getProgress();
                listener.onItemSelected2(progress);
            }
        }
    }

    /**
     * onItemSelected2 receives a zero-based seek position between 0 and the maximum set by
     * setPosition.
     */
    public interface ProgressListener {
        void onSeekStarted();
        void onItemSelected2(int progress);
        void onPlayPressed();
        void onPrevPressed();
    }
}
