/*
 * Binds each color menu item to a TextView. The item's title becomes the label, its icon value
 * becomes the background color, and one text color, read once at construction, is used for every
 * row.
 */
package app.colors.ui;

import android.app.Activity;
import android.widget.TextView;

import app.menu.BaseMenuAdapter;
import app.menu.MenuItem2;
import app.resources.ColorRes2;
import app.ui.CommonUtils;

import java.util.List;

class ColorListAdapter
extends BaseMenuAdapter {

    private final int textColor;

    ColorListAdapter(Activity activity, List<MenuItem2> menuItems) {
        super(activity, menuItems);
        this.textColor = CommonUtils.getColorCompat(activity, ColorRes2.colorItemText);
    }

    @Override
    protected void bindView(TextView view, MenuItem2 colorItem) {
        view.setText(colorItem.getTitle());
        // getIcon is used here as a color int.
        view.setBackgroundColor(colorItem.getIcon());
        view.setTextColor(textColor);
    }

}
