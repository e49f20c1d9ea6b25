/*
 * Drives a lines navigation strip that lives in a ViewStub and is inflated only the first time
 * setVisible(true) runs. Callers pass the current index and count through setPages, and the panel
 * stores them in total, max and progress. Those values are pushed to the counter text and seek bar
 * whenever the views exist, so numbers set before inflation appear once the views are bound.
 * Button taps and the end of a seek drag go to a LinesListener, and the delete button first asks
 * for confirmation in an AlertDialog. After release the panel no longer inflates, opens the dialog
 * or reports events.
 */
package app.progress;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;
import app.ui.DialogWindowHelper;
import app.ui.FileNameUtils;

public class LinesPanel implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private final String tag = this.getClass().getSimpleName();

    private Activity activity;

    private LinesListener listener;

    private LinearLayout linesLayout;
    private SeekBar seekBar;
    private TextView counterView;

    private String pageLabel;
    private String noPageText;
    private CharSequence counterText;

    /**
     * progress is the zero-based current index and max is the seek bar maximum: 5 lines give seek
     * positions 0 to 4.
     */
    private int total;
    private int progress;
    private int max; // = total -1

    /**
     * Set only after a successful inflate, so a failed inflate is attempted again on the next
     * setVisible(true).
     */
    private boolean inflated;

    public interface LinesListener {
        void onNext();

        void onSeekStarted();

        void onPrevious();

        void onSeekTo(int pos);

        void onAddLine();

        void onConfirmDelete();
    }

    /**
     * With a null activity the labels stay null, and the panel never inflates or opens the delete
     * dialog.
     */
    public LinesPanel(Activity activity, LinesListener listener) {
        this.activity = activity;
        this.listener = listener;

        if (activity != null) {
            pageLabel = activity.getResources().getString(ResourceIds.line_label);
            noPageText = activity.getResources().getString(ResourceIds.no_lines);
        }
    }

    private void setLinesVisible(boolean bool) {
        if (this.linesLayout != null) {
            logDebug("mLinearLinesStaff " + bool);
            if (bool) {
                linesLayout.setVisibility(View.VISIBLE);
            } else {
                linesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The counter is one-based: with i = 2 and total 7 it reads the label followed by "3 / 7",
     * while the seek bar gets 2.
     */
    public void showPage(int i) {
        String text = pageLabel + " " + (i + 1) + " / " + this.total;
        this.counterText = text;
        this.progress = i;
        refresh();
    }

    private void refresh() {
        updateCounterText();
        setSeekProgress();
    }

    /**
     * A count of zero or less switches to the empty state through reset. Otherwise, for example,
     * setPages(4, 10) sets max 9 and shows the label followed by "5 / 10".
     */
    public void setPages(int index, int total) {
        this.total = total;
        if (total <= 0) {
            reset();
            return;
        }
        max = total - 1;
        updateMax();
        showPage(index);
    }

    /**
     * Skips the write while the counter view is unbound or FileNameUtils.isEmpty rejects the text;
     * the stored text is written on a later refresh.
     */
    private void updateCounterText() {
        CharSequence counter = this.counterText;
        if (!FileNameUtils.isEmpty(counter) && this.counterView != null) {
            counterView.setText(counter);
        }
    }

    private void updateMax() {
        setSeekMax();
    }

    private void setSeekMax() {
        if (this.seekBar != null) {
            try {
                seekBar.setMax(max);
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
    }

    private void setSeekProgress() {
        if (this.seekBar != null) {
            try {
                seekBar.setProgress(progress);
            } catch (Exception e) {
                logError("ko " + e);
            }
        }
    }

    /**
     * Empty state: the counter takes noPageText, and the seek bar is set to maximum 0 and progress
     * 0.
     */
    public void reset() {
        counterText = noPageText;
        progress = total = max = 0;
        updateMax();
        refresh();
    }

    public void hide() {
        setLinesVisible(false);
    }

    public void showAlertWrap() {
        if (activity != null) {
            AlertDialog dialog = buildAlertDialog();
            if (dialog != null) {
                dialog.show();
            }
            try {
                DialogWindowHelper.applyFullWidth(dialog);
            } catch (Exception e) {
                CommonUtils.logDebug(tag, "ko setAlertMatchWrap, EXCEPTION:" + e);
            }
        }
    }

    /**
     * The message joins two resource strings with a space. Confirm hides the lines layout, calls
     * onConfirmDelete and then dismisses; the neutral button only dismisses.
     */
    private AlertDialog buildAlertDialog() {
        String title = activity.getResources().getString(ResourceIds.delete_line_title);
        String middle = activity.getResources().getString(ResourceIds.delete_line_message);
        String ending = activity.getResources().getString(ResourceIds.delete_line_message_end);
        String text = middle + " " +  ending;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(ResourceIds.button_confirm, (dialog, which) -> {
            setLinesVisible(false);
            if (listener != null) {
                listener.onConfirmDelete();
            }
            dismissQuietly(dialog);
        });
        builder.setNeutralButton(ResourceIds.button_cancel, (dialog, which) -> {
            dismissQuietly(dialog);
        });
        return builder.create();
    }

    private void dismissQuietly(DialogInterface dialog) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            CommonUtils.logDebug(tag, "ko " + e);
        }
    }

    /**
     * Each view is looked up in the inflated root, and a missing one is left unbound. All four
     * image buttons share this panel as click listener, and onClick tells them apart by id.
     */
    private void bindViews(View root) {
        linesLayout = root.findViewById(ViewIds.lines_layout);
        counterView = root.findViewById(ViewIds.lines_counter);
        ImageView next = root.findViewById(ViewIds.lines_next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageView previous = root.findViewById(ViewIds.lines_previous);
        if (previous != null) {
            previous.setOnClickListener(this);
        }
        ImageView plus = root.findViewById(ViewIds.lines_add);
        if (plus != null) {
            plus.setOnClickListener(this);
        }
        seekBar = root.findViewById(ViewIds.lines_seek_bar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }
        ImageView alert = root.findViewById(ViewIds.lines_delete);
        if (alert != null) {
            alert.setOnClickListener(this);
        }
    }

    private void ensureInflated() {
        if (!inflated) {
            inflateStub();
        }
    }

    /**
     * A failure is logged, shown as a toast and leaves inflated false. On success the views are
     * bound and shown, then the numbers stored earlier by setPages or reset are applied.
     */
    private void inflateStub() {
        if (activity != null) {
            ViewStub viewStub = activity.findViewById(ViewIds.lines_stub); //lines panel stub
            if (viewStub != null) {
                View root = null;
                try {
                    root = viewStub.inflate();
                    inflated = true;
                    logDebug("OK inflate stub Lines");
                } catch (Exception e) {
                    logError("error inflate stub Lines " + e);
                    CommonUtils.showToast(activity, "error inflate stub Lines");
                    return;
                }
                if (root != null) {
                    bindViews(root);
                    //Explcitly init
                    setLinesVisible(true);
                    // The maximum must be set before refresh writes the progress, or the seek bar
                    // would clamp the progress to its old maximum.
                    setSeekMax();
                    refresh();
                }
            }
        }
    }

    /**
     * Ids other than the four buttons are ignored; delete opens the confirmation dialog instead of
     * calling the listener directly.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == ViewIds.lines_next) {
                onNextClicked();
            } else if (id == ViewIds.lines_previous) {
                onPreviousClicked();
            } else if (id == ViewIds.lines_add) {
                onAddClicked();
            } else if (id == ViewIds.lines_delete) {
                showAlert();
            }
        }
    }


    private void onNextClicked() {
        if (listener != null) {
            listener.onNext();
        }
    }

    private void onPreviousClicked() {
        if (listener != null) {
            listener.onPrevious();
        }
    }

    private void showAlert() {
        showAlertWrap();
    }

    private void onAddClicked() {
        if (listener != null) {
            listener.onAddLine();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * A drag is reported as onSeekStarted at touch down and as onSeekTo with the final position at
     * release; positions in between are not reported.
     */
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
                listener.onSeekTo(seekBar.getProgress());
            }
        }
    }

    /**
     * Only showing inflates the stub, so hiding before the first show has no view to act on.
     */
    public void setVisible(boolean value) {
        if (value) {
            ensureInflated();
        }
        setLinesVisible(value);
    }

    public void release() {
        listener = null;
        activity = null;
    }

    private void logDebug(String msg) {
        CommonUtils.logInfo(tag, msg);
    }

    private void logError(String s) {
        CommonUtils.logDebug(tag, s);
    }

}
