/*
 * Shows each item's id as a string resource label, with its icon drawn to the left; 0 in the other
 * slots means no drawable.
 */
package app.menu;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

public class MenuAdapter extends BaseMenuAdapter {

    MenuAdapter(Activity activity, List<MenuItem2> items) {
        super(activity, items);
    }

    @Override
    protected void bindView(TextView textView, MenuItem2 item) {
        textView.setText(item.getId());
        textView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
    }
}
