/*
 * Drives a paged text editor: a ViewPager shows one EditorPagerAdapter page per Page of a Book,
 * and a single ReaderEditor is pointed at whichever page's EditText an operation targets. Callers
 * construct it, then call init, which finds the pager, installs a one-empty-page adapter and sets
 * long-click and keyboard behaviour. They then load a book through loadDefaultBook, loadBlankBook
 * or initAdapterAndSelect. Page views are found by the "tag_view_" plus position tag that the
 * adapter sets, so both classes must agree on that format. Page changes, page binding, cursor
 * reports and load errors go out through EditorListener; after release, editor calls do nothing.
 */
package editor;

import app.ui.CommonUtils;
import app.ui.TtsPreferences;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.editor.EditTextHelper;

import app.model.Book;
import app.model.Page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class EditorHost implements EditorPagerAdapter.PageListener,
		EditTextHelper.CursorCallback {

	private final String logTag = getClass().getSimpleName();

	private EditorListener listener;
	private Context context;
	private Activity activity;
	private Resources resources;
	private ViewPager pager;
	private ReaderEditor editor;
    private EditorPagerAdapter pagerAdapter;


	public EditorHost(Activity activity, Context context, Resources resources,
					  TtsPreferences prefs, int mode, EditorListener listener) {
		this.activity = activity;
		this.context = context;
		this.resources = resources;
		this.listener = listener;
        // The host itself is passed as the editor's CursorCallback, so the editor can reach the
        // current EditText and report cursor positions back through getEditText and
        // onCursorPositioned.
        editor = new ReaderEditor(activity, prefs, mode, this);
	}
	
	private void updateEditor(boolean longClick, boolean showSoftInput) {
        if (editor != null) {
            editor.setLongClickAndKeyboard(longClick, showSoftInput);
        }
	}

	//Book
	private Book createDefaultBook() {
		// Seeds a one-page book whose text is the default page text and the hint, joined by a
		// newline; with no resources the page text is empty.
		Book book = new Book();
		String preview = "";
		if (resources != null) {
			preview = resources.getString(ResourceIds.defaultPageText) + "\n" +
					resources.getString(ResourceIds.defaultPageHint);
		}
		book.addPage(Page.of(preview));
		return book;
	}

	private Book createBlankBook() {
		// Same as the default book but without the hint line.
		Book book = new Book();
		String preview = "";
		if (resources != null) {
			preview = resources.getString(ResourceIds.defaultPageText);
		}
		book.addPage(Page.of(preview));
		return book;
	}

	private Book createEmptyBook() {
		CommonUtils.logInfo(logTag, "getBookOpenFile");
		// One page with empty text, used both by init and as the fallback when initAdapter gets no
		// book.
		Book book = new Book();
		book.addPage(Page.of(""));
		return book;
	}

	private EditText getEditTextAt(int pos) {       
		// Returns null when there is no pager or the page at pos has no live view, since ViewPager
		// keeps only pages near the current one instantiated.
		if (pager != null) {
			String tag = "tag_view_" + pos;
			View view = pager.findViewWithTag(tag);
			if (view != null) {
				return (EditText) view.findViewById(ViewIds.pageEditText);
			}
		}
		return null;
	}

    private int getCurrentPageIndex() {
		// Falls back to page 0 before setupPager has found a pager.
		if (pager != null) {
			return pager.getCurrentItem();
		} else {
			return 0;
		}
	}
	
	//************************************* ViewPager ******************************************
	
	private void setupPager() {
		pager = activity.findViewById(ViewIds.viewPager);
		// If the activity's layout has no such view, the pager stays null and every
		// pager-dependent call in this class becomes a no-op.
		if (pager != null) {
			pager.setPageTransformer(true, new EditorPageTransformer());
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i2) { }
				@Override
				public void onPageScrollStateChanged(int i) { }
				@Override
				public void onPageSelected(int i) {
					CommonUtils.logVerbose(logTag,
							"onPageSelected " + i + "************");
					// Re-targets the editor at the newly shown page before the listener hears
					// about the change.
					bindPage(i);
					if (listener != null) {
						listener.onPageSelected(i);
					}
				}
			});
		}
	}
	
	private void bindPage(int index) {
        if (editor != null) {
            // A null EditText, for a page whose view is not created yet, is ignored by
            // initEditText, so the editor keeps its previous target.
            editor.initEditText(getEditTextAt(index));
        }
	}

	// Editor change view **********************************************************************

    public void applyColorSpan(ForegroundColorSpan span,
										  int spanBegin, int spanEnd) {
        if (editor != null) {
            // Each span and text operation first points the editor at the current page, because
            // onPageBound moves the editor's target to whichever page, possibly an offscreen
            // neighbour, was bound last.
            editor.initEditText(getEditTextAt(getCurrentPageIndex()));
            editor.setSpanRange(span, spanBegin, spanEnd);
        }
	}

	public void applyColorSpans(ForegroundColorSpan span,
										   int[] positions) {
		if (editor != null) {
			editor.initEditText(getEditTextAt(getCurrentPageIndex()));
            editor.applySpanToRange(span, positions);
		}
	}

    public void applyBackgroundSpan(ForegroundColorSpan span,
											   int startPos, int endPos) {
        if (editor != null) {
			editor.initEditText(getEditTextAt(getCurrentPageIndex()));
			editor.applySpanAndFocus(span, startPos, endPos);
		}
	}

	public void setText(String value) {
        if (editor != null) {
            editor.initEditText(getEditTextAt(getCurrentPageIndex()));
            editor.setTextSpannable(value);
        }
	}

	@Override
	public void onPageBound(int pos, EditText editText, Page page) {
        if (editor != null) {
            // Called from the adapter's instantiateItem for every page it inflates, neighbours
            // included; out-of-range positions arrive with the adapter's placeholder page.
            editor.bindEditText(editText, page.getText());
        }
		if (listener != null) {
			listener.onContentUpdated();
		}
	}


    public void addPage(Page page) {
		if (pagerAdapter != null) {
			// Appends to the adapter's own copy of the page list; does nothing before an adapter
			// exists.
			pagerAdapter.addPage(page);
		}
	}


	public String getCurrentText() {
		if (pagerAdapter != null) {
			// An index outside the list yields the adapter's placeholder page, so its text is
			// returned here rather than "".
			Page page = pagerAdapter.getPage(getCurrentPageIndex());
			if (page != null) {
				return page.getText();
			} else {
				return "";
			}
		}
		return "";
	}

	//*************************************** GetBook *******************************************

	public void initAdapter(Book book) {
		CommonUtils.logInfo(logTag, "initAdapter");
		if (book != null) {
			// Copies the pages so that pages added later through addPage change only the adapter's
			// list, not the Book's.
			List<Page> pageList = new ArrayList<>(book.getPages());
			if (pagerAdapter != null) {
				pagerAdapter = null;
			}
			pagerAdapter = new EditorPagerAdapter(context, pageList, this);
		} else {
			// A null book is reported as an error, then replaced by a single empty page so the
			// pager still has content.
			if (listener != null) {
				listener.showErrorRes(ResourceIds.errorOpenBook);
			}

			//empty book
			Book book2 = createEmptyBook();
			List<Page> pageList = book2.getPages();
			pagerAdapter = new EditorPagerAdapter(context, pageList, this);
		}
		if (pager != null) {
			// Setting the adapter makes the pager instantiate pages, which calls back into
			// onPageBound.
			pager.setAdapter(pagerAdapter);
		}
	}
	
	public void loadDefaultBook() {
		initAdapterAndSelect(createDefaultBook());
	}

	public void loadBlankBook() {
		initAdapterAndSelect(createBlankBook());
	}

	public void initAdapterAndSelect(Book book) {
		CommonUtils.logInfo(logTag, "initAdapterYSetCurrentPageIndex");
		if (book != null) {
			initAdapter(book);
			// Selection happens after the adapter is replaced, so the book's saved page index
			// refers to the new pages; a null book only logs and leaves the current adapter in
			// place.
			setCurrentPage(book.getCurrentPageIndex());
		} else {
			CommonUtils.logDebug(logTag, "KO, initAdapterYSetCurrentPageIndex book null");
		}

	}

	//**************************************************************

	public void init(boolean longClick, boolean showSoftInput) {
		// Order matters: the pager must be found before initAdapter, or the empty adapter is never
		// attached to it.
		setupPager();
		initAdapter(createEmptyBook());
		updateEditor(longClick, showSoftInput);
	}

	//**************************************************************

	public void release() {
        if (editor != null) {
            // The editor is released before the references are dropped; later calls see a null
            // editor and skip their work.
            editor.release();
        }
		editor = null;
		listener = null;
		resources = null;
		context = null;
		activity = null;
	}

	public void refresh() {
        if (editor != null) {
            // Passes the stored resources, which are null after release.
            editor.onPrefsChanged(resources);
        }
	}

    public void applyForeground(ForegroundColorSpan span) {
        if (editor != null) {
            editor.removeSpan2(span);
        }
    }

	public void removeSpan4(ForegroundColorSpan span) {
        if (editor != null) {
            editor.removeSpanOnUiThread(span);
        }
	}

	public void setVisible(boolean visible) {
		if (pager != null) {
			if (visible) {
				pager.setVisibility(View.VISIBLE);
			} else {
				pager.setVisibility(View.GONE);
			}
		}
	}

	public void setCurrentPage(int pos) {
		CommonUtils.logInfo(logTag, "setCurrentItemViewPager " + pos);
		if (pager != null) {
			// ViewPager fires onPageSelected only when pos differs from the current item, so
			// re-selecting the shown page does not rebind it.
			pager.setCurrentItem(pos);
		}
	}

	@Override
    public void onCursorPositioned(int position) {
	    if (listener != null) {
            // Forwards the cursor position that the editor found on a long click.
            listener.onValueChanged(position);
        }
    }

	@Override
    public EditText getEditText() {
        // Supplies the EditText of the page currently shown, or null when that page's view is not
        // created.
        return getEditTextAt(getCurrentPageIndex());
    }

	//*************************************
	
	public interface EditorListener {
		void onPageSelected(int position);
		/**
		 * Receives a string resource id naming the failure.
		 */
		void showErrorRes(int errorResId);
		/**
		 * Fired each time a page view is bound to its text.
		 */
		void onContentUpdated();
		void onValueChanged(int i);
	}
}
