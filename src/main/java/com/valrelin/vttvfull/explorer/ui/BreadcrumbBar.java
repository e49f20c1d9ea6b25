/*
 * Builds and maintains a horizontal breadcrumb row beside a fixed title view. Each added crumb is
 * a new TextView whose view id equals its index; it is appended to a container and highlighted,
 * and the crumb before it is dimmed. A click on the title clears every crumb and reports a home
 * event, a click on a crumb highlights it and reports its id as the index, and a long click on the
 * title is reported on its own. Views are bound once in the constructor, so the activity layout
 * must already hold the title and the container when this object is built.
 */
package com.valrelin.vttvfull.explorer.ui;

import app.ui.CommonUtils;

import app.resources.ViewIds;
import app.resources.ResourceIds;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * BreadcrumbBar
 *
 *
 * - Maneja la barra de breadcrumbs (path superior)
 * - Genera TextViews dinámicos
 * - Colorea elementos activos/inactivos
 * - Controla click (navegación por path)
 * - Controla long click
 */

class BreadcrumbBar implements View.OnClickListener, View.OnLongClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Active color marks the newest or clicked crumb and the title; inactive color dims earlier
     * crumbs. Both are fixed at construction.
     */
    private final int inactiveColor;
    private final int activeColor;
    private Activity activity;

    // ================= CALLBACKS =================

    public interface BreadcrumbListener {
        /**
         * Receives the clicked crumb's view id, which is the index that was passed to addPathItem.
         */
        void onItemClicked(int index);
        void onHomeClicked();
        void onPathLongClicked();
    }

    // ================= VIEWS =================

    private TextView pathView;
    /**
     * highlightChild and removePathItem treat an index as a child position here, so they only line
     * up with crumb ids when crumbs are added with indexes 0, 1, 2 and so on in order.
     */
    private LinearLayout pathContainer;

    // ================= CONTROLLER =================

    private BreadcrumbListener menuController;


    // ================= INIT =================
    BreadcrumbBar(
            Activity activity,
            int inactiveColor,
            int activeColor,
            BreadcrumbListener controller
    ){
        this.activity = activity;
        this.menuController = controller;
        this.inactiveColor = inactiveColor;
        this.activeColor = activeColor;

        // Binding runs only here, so views swapped into the layout later are never picked up.
        bindViews(activity);
    }

    // ============================================================
    // addPathItem
    // ============================================================

    void addPathItem(String path, int index) {
        CommonUtils.logInfo(TAG, "addNewTextViewFileIn index: " + index);

        // The prefix is added before truncation, so the 21-character limit in truncateLabel also
        // counts the five prefix characters.
        path = decorateLabel(path);

        TextView view = createPathView(path, index);
        // A new crumb starts active, and the crumb before it is dimmed just below.
        view.setTextColor(activeColor);

        if (pathContainer != null) {
            pathContainer.addView(view);
        }

        // desactivar el item anterior
        if (index - 1 >= 0) {
            // Crumbs use their index as their view id, so index - 1 finds the previous crumb
            // through the activity. Index 0 has no previous crumb and skips this step.
            TextView prev = activity.findViewById(index - 1);
            if (prev != null) {
                prev.setTextColor(inactiveColor);
            }
        }

        HorizontalScrollView scrollView = activity.findViewById(ViewIds.path_scroll);
        // The scroll waits for the next layout pass, when the new crumb has a width. The listener
        // removes itself first, so later layouts don't keep forcing the row to its right end.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {

                if (scrollView != null) {
                    scrollView.removeOnLayoutChangeListener(this);
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        });
    }

    /**
     * After this the listener calls in onClick and onLongClick are skipped, and truncateLabel no
     * longer appends its suffix.
     */
    public void release() {
        menuController = null;
        activity = null;
    }

    // ============================================================
    // removeAllPathViews
    // ============================================================

    void removeAllPathViews() {
        CommonUtils.logInfo(TAG, "removeAllTVs");
        // Only the crumbs are removed; the title's color is left as it was.
        if (pathContainer != null) {
            pathContainer.removeAllViews();
        }
    }

    // ============================================================
    // Click / LongClick
    // ============================================================

    @Override
    public void onClick(View v) {
        if (v == null) return;

        int id = v.getId();

        // A click on the title resets the trail: every crumb is removed, the title is highlighted
        // again, and then the listener is told to go home.
        if (id == ViewIds.path_text) {
            // TV path principal
            removeAllPathViews();
            highlightTitle();
            if (menuController != null) {
                menuController.onHomeClicked();
            }
        } else {
            // TextViews dinámicas (índice)
            highlightChild(id);
            // The view id is reported as the index and was also used as a child position just
            // above. Other crumbs keep their current colors.
            if (menuController != null) {
                menuController.onItemClicked(id);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v != null && v.getId() == ViewIds.path_text) {
            if (menuController != null) {
                menuController.onPathLongClicked();
            }
            // Only the title consumes a long click. Crumbs get no long-click listener, and any
            // other view returns false.
            return true;
        }
        return false;
    }

    // ============================================================
    // removePathItem
    // ============================================================

    void removePathItem(int index) {
        CommonUtils.logInfo(TAG, "removeTV " + index);
        // getChildAt returns null for a position out of range, so such an index is ignored instead
        // of throwing.
        if (pathContainer != null && pathContainer.getChildAt(index) != null) {
            pathContainer.removeViewAt(index);
        }
    }


    // ============================================================
    // highlightTitle
    // ============================================================

    void highlightTitle() {
        if (pathView != null) {
            pathView.setTextColor(activeColor);
        }
    }


    // ============================================================
    // unhighlightTitle
    // ============================================================

    void unhighlightTitle() {
        if (pathView != null) {
            pathView.setTextColor(inactiveColor);
        }
    }


    // ============================================================
    // Helpers privados
    // ============================================================
    private void bindViews(Activity a) {
        pathView = a.findViewById(ViewIds.path_text);
        if (pathView != null) {
            pathView.setOnClickListener(this);
            pathView.setOnLongClickListener(this);
        }
        pathContainer = a.findViewById(ViewIds.path_container);
    }

    private void highlightChild(int index) {
        View child = pathContainer.getChildAt(index);
        if (child != null && child instanceof TextView) {
            ((TextView) child).setTextColor(activeColor);
        }
    }

    private TextView createPathView(String path, int id) {
        CommonUtils.logInfo(TAG, "initTVProgrammatically " + id);
        // Example: "  ❯  " plus a 20-character name is 25 characters long. It is cut to the first
        // 21 (the prefix plus 16 name characters), and then the truncation suffix string is
        // appended.
        path = truncateLabel(path);
        TextView textView = new TextView(activity);
        textView.setId(id);
        textView.setText(path);
        textView.setOnClickListener(this);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }

    private String truncateLabel(String text) {
        // Null labels and labels of 21 characters or fewer come back unchanged.
        if (text != null && text.length() > 21) {
            try {
                text = text.substring(0, 21);
            } catch (Exception e) {
                CommonUtils.logDebug(TAG, "ko " + e);
            }
            if (activity != null)
                text += activity.getResources().getString(ResourceIds.truncation_suffix);
        }
        return text;
    }

    private String decorateLabel(String text) {
        return "  ❯  " + text;
    }


}
