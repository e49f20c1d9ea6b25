/*
 * Shows a favourite-folder text and a root-paths text above three buttons: confirm, remove and
 * navigate. Each button calls the matching FavoriteCallback method on the host and then dismisses
 * the dialog. Both texts travel as arguments from show to onCreate and are placed when the view is
 * inflated. onAttach rejects hosts that do not implement FavoriteCallback, and onDestroyView drops
 * the host, so a late click only dismisses.
 */
package app.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import dialog.BaseDialogFragment;
import dialog.CheckableDialogFragment;

/**
 * Диалог папки избранного; прикрепляющий контекст должен реализовать {@link FavoriteCallback}.
 */
public class FavoriteDialog extends CheckableDialogFragment {

    /**
     * One action method per button, plus onButtonBound, which is called for each button lookup in
     * layout order: confirm, remove, navigate.
     */
    public interface FavoriteCallback {
        void onButtonBound(Button button);
        void onConfirm();
        void onRemove();
        void onNavigate();
    }

    /**
     * Both texts stay "" when there is no arguments bundle. A bundle missing a key sets the field
     * to null.
     */
    private String folderFavorite = "";
    private String rootPaths = "";
    private FavoriteCallback listener;

    /**
     * These keys must match the ones onCreate reads back.
     */
    private static FavoriteDialog newInstance(String folderFavorite, String rootPathsText) {
        FavoriteDialog f = new FavoriteDialog();
        Bundle args = new Bundle();
        args.putString("ARG_TEXT_FOLDER_FAVORITE", folderFavorite);
        args.putString("ARG_TEXT_ROOT_PATHS_UI", rootPathsText);
        f.setArguments(args);
        return f;
    }

    public static void show(AppCompatActivity context, String folderFavorite, String rootPathsText) {
        BaseDialogFragment.showDialog(context, newInstance(folderFavorite, rootPathsText));
    }

    /**
     * Sets the base-class fields used when building the dialog. With cancelable false, closing
     * goes through the buttons.
     */
    @Override
    protected void onPreCreateDialog() {
        iconResId = DrawableIds.ic_favorite_dialog;
        titleResId = ResourceIds.favorite_dialog_title;
        cancelable = false;
        fullScreen = false;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.dialog_favorite;
    }

    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        applyIconAndTitle(builder);
        setCustomView(builder);
        addDismissButton(builder);
    }

    /**
     * Each button's callback runs before the dialog dismisses itself. onButtonBound is called even
     * when findViewById found nothing, so implementations may receive null.
     */
    @Override
    protected void onViewInflated(View view) {
        // Set only when the layout has this view; otherwise the text is silently dropped.
        TextView folderView = view.findViewById(ViewIds.text_folder_favorite);
        if (folderView != null) {
            folderView.setText(folderFavorite);
        }

        Button add = view.findViewById(ViewIds.button_favorite_confirm);
        if (listener != null) {
            listener.onButtonBound(add);
        }
        if (add != null) {
            if (activity != null) {
                // The label joins four strings with single spaces. Without an activity the button
                // keeps its layout text but still gets the click handler.
                Resources resources = activity.getResources();
                add.setText(resources.getString(ResourceIds.favorite_confirm_prefix)
                        + " " + resources.getString(ResourceIds.favorite_confirm_middle)
                        + " " + resources.getString(ResourceIds.favorite_confirm_connector)
                        + " " + resources.getString(ResourceIds.favorite_dialog_title));
            }
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    // Dismisses even when no host is attached.
                    FavoriteDialog.this.dismiss();
                }
            });
        }

        TextView rootPathsView = view.findViewById(ViewIds.text_root_paths);
        if (rootPathsView != null) {
            // Shown as passed; no formatting or splitting is applied here.
            rootPathsView.setText(rootPaths);
        }

        Button remove = view.findViewById(ViewIds.button_favorite_remove);
        if (listener != null) {
            listener.onButtonBound(remove);
        }
        if (remove != null) {
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemove();
                    }
                    // The host's onRemove finishes before the dialog closes.
                    FavoriteDialog.this.dismiss();
                }
            });
        }

        Button navigate = view.findViewById(ViewIds.button_favorite_navigate);
        if (listener != null) {
            listener.onButtonBound(navigate);
        }
        if (navigate != null) {
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNavigate();
                    }
                    // Same order as the other buttons: callback first, then dismiss.
                    FavoriteDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view is inflated, so onViewInflated sees these texts.
        if (getArguments() != null) {
            folderFavorite = getArguments().getString("ARG_TEXT_FOLDER_FAVORITE");
            rootPaths = getArguments().getString("ARG_TEXT_ROOT_PATHS_UI");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a wrong host is caught before any button exists.
        if (context instanceof FavoriteCallback) {
            listener = (FavoriteCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " + FavoriteCallback.class.getSimpleName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the host is dropped here; views and handlers are left to the base class.
        listener = null;
    }
}
