/*
 * Supplies the ViewPager with one inflated editor page per entry in a list of Page objects. It
 * tags each root view with "tag_view_" plus its position and hands the page's EditText and Page to
 * a PageListener for binding. The list is held by reference, so addPage changes the list the
 * caller passed in as well. A position outside the list yields a placeholder page whose text names
 * that position.
 */
package editor;

import app.ui.CommonUtils;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import app.model.Page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

class EditorPagerAdapter extends PagerAdapter {

	

	private final String logTag = getClass().getSimpleName();

	private final Context context;
	private final List<Page> pages;
	private final PageListener listener;

	EditorPagerAdapter(Context context, List<Page> pages, PageListener listener) {
		this.context = context;
		this.pages = pages;
		this.listener = listener;
	}

	//**************************************************************

	private Page errorPage(int pos) {
		// For pos 5 the placeholder text is "Opps! Error page: 5".
		String text = "Opps! Error page: " + pos;
		return Page.of(text);
	}

	@Override
    public void destroyItem(ViewGroup collection, int pos, Object view) {
		// The object is the root layout returned by instantiateItem, so it can be removed
		// directly.
		collection.removeView((View) view);
	}

    @Override
    public int getCount() {
		if (pages != null && pages.size() > 0) {
			return pages.size();
		} else {
			return 0;
		}
	}
	
    @Override
    public CharSequence getPageTitle(int pos) {
		return String.valueOf(pos);
	}
	
    @Override
    public Object instantiateItem(ViewGroup collection, int pos) {
		// Inflated without attaching so it can be tagged and bound before addView.
		ViewGroup layout = (ViewGroup) LayoutInflater.from(context).
				inflate(LayoutRes.itemEditorPage, collection, false);
		layout.setTag("tag_view_" + pos);
		EditText editText = layout.findViewById(ViewIds.pageEditText);
		if (listener != null) {
			// The listener binds the text before the view joins the pager.
			listener.onPageBound(pos, editText, getPage(pos));
		}
		collection.addView(layout);
		// The layout doubles as the page key, which is why isViewFromObject compares identity.
		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object objectValue) {
		return view == objectValue;
	}


    void addPage(Page page) {
		if (pages != null) {
			try {
				pages.add(page);
				// Updates the page count so the pager can show the new page; any failure,
				// out-of-memory included, is logged and swallowed.
				notifyDataSetChanged();
			} catch (OutOfMemoryError error) {
				CommonUtils.logDebug(logTag, "ko " + error);
			} catch (Exception e) {
				CommonUtils.logDebug(logTag, "ko " + e);
			}
		} else {
			CommonUtils.logDebug(logTag, "ko addPage mPages null");
		}
	}
	Page getPage(int pos){
		if (pages != null && pages.size() > 0 &&
				 (pos >= 0 && pos < pages.size())) {
			try {
				return pages.get(pos);
			} catch (Exception e) {
				CommonUtils.logDebug(logTag, "ko " + e);
				return errorPage(pos);
			}
		} else {
			return errorPage(pos);
		}
	}



	// Interface  ******************************************************************

	interface PageListener {
		void onPageBound(int pos, EditText editText, Page page);
	}

}
