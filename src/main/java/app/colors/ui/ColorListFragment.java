/*
 * Shows the color items as a two-column grid inside a dialog with a dismiss button. show creates a
 * fresh fragment and passes it to BaseDialogFragment.showDialog. Once the layout is inflated,
 * onViewInflated builds the items through createMenuItems, wraps them in ColorListAdapter and
 * attaches it to the RecyclerView. Tapping a cell reports the item and its position to the
 * inherited itemClickListener and then closes the dialog.
 */
package app.colors.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.MenuDialogFragment;
import app.menu.MenuItem2;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import dialog.BaseDialogFragment;

import java.util.List;

public class ColorListFragment
extends MenuDialogFragment {

    public static void show(AppCompatActivity activity) {
        BaseDialogFragment.showDialog(activity, newInstance());
    }

    private static ColorListFragment newInstance() {
        return new ColorListFragment();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.colorGridDialog;
    }

    @Override
    protected void buildDialog(AlertDialog.Builder builder) {
        setCustomView(builder);
        addDismissButton(builder);
    }

    @Override
    protected void onViewInflated(View menuView) {
        List<MenuItem2> colorItems = createMenuItems();
        final ColorListAdapter adapter = new ColorListAdapter(activity, colorItems);
        // With no inflated view the adapter is built but never attached, so no grid or click
        // handling is set up.
        if (menuView != null) {
            final RecyclerView recyclerView = menuView.findViewById(ViewIds.colorGrid);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the tapped child view, so it indexes the same list
                    // the adapter holds. The dialog is dismissed whether or not a listener is set.
                    int i = recyclerView.getChildAdapterPosition(view);
                    MenuItem2 mi = (adapter != null) ? adapter.getItem(i) : null;
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(mi, i);
                    dismiss();
                }
            });
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        return loadItemsFromResources(activity);
    }

}
