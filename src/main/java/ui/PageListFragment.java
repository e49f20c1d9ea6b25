/*
 * Shows one tab's list of files in a RecyclerView backed by a BookAdapter and relays the adapter's
 * events to the host activity, which must implement Listener. newInstance stores the tab index in
 * the arguments. onAttach captures the listener, onCreate reads the activity, resources and tab
 * index, onCreateView builds the adapter and views, and onViewCreated reports the tab index back.
 * The public methods delegate to the adapter and do nothing, or return null, until onCreateView
 * has created it. onDetach drops the activity, resources and listener, so events arriving after it
 * are dropped.
 */
package ui;

import app.ui.CommonUtils;
import app.ui.WindowInsetsHelper;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import filelist.BookAdapter;
import app.model.FileItem;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PageListFragment extends androidx.fragment.app.Fragment
		implements BookAdapter.BookAdapterListener {

    private final String logTag;
    private int tabIndex;
    private Activity activity;
    private Resources resources;
    private Listener listener;
    private RecyclerView recyclerView;
    private BookAdapter adapter;
    private TextView emptyView;

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

	private void setupViews(View holder) {
        // The adapter starts with an empty list; items arrive later through setItems or addFile.
        adapter = new BookAdapter(activity, resources, new ArrayList<FileItem>(), this);
        // The layout's root view must be a LinearLayout for this cast to succeed.
        WindowInsetsHelper.applyLinearInsets((LinearLayout) holder.findViewById(ViewIds.rootLayout));
        this.recyclerView = holder.findViewById(ViewIds.recyclerView);
        if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(linearLayoutManager);
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
		// May be null if the layout lacks it; showEmptyView and hideEmptyView check for that.
		emptyView = holder.findViewById(ViewIds.emptyText);
	}

	private void initViews(View holder) {
		setupViews(holder);
	}

	private void initVariables() {
        activity = getActivity();
        if (activity != null) {
            resources = activity.getResources();
        }
		Bundle args = getArguments();
		if (args != null) {
            // The key must match the one written in newInstance; without arguments the tab index
            // stays 0.
            tabIndex = args.getInt("TAB_INDEX_ARG");
        }
		CommonUtils.logInfo(logTag, "initVariables " + tabIndex);
	}

	public PageListFragment() {
		    logTag = getClass().getSimpleName();
		    // Android recreates fragments through this public no-argument constructor, so the tab
		    // index must travel in the arguments bundle rather than as a constructor parameter.
		    tabIndex = 0;
	}

	public static PageListFragment newInstance(int pos) {
		PageListFragment fragment = new PageListFragment();
		Bundle args = new Bundle();
		args.putInt("TAB_INDEX_ARG", pos);
		fragment.setArguments(args);
		return fragment;
	}
	
	public void notifyItemsChanged() {
        if (adapter != null) {
            adapter.updateItems();
        }
	}
	
	
	public void setItems(List<FileItem> list) {
        if (adapter != null) {
            adapter.setItems(list);
        }
	}
	
	public void updateItem(int position) {
        if (adapter != null) {
            adapter.updateItem(position);
        }
	}

	public void selectItem(int position) {
        if (adapter != null) {
            adapter.i(position);
        }
	}
	
	public void resetSelection() {
        if (adapter != null) {
            adapter.resetSelection();
        }
	}

	public void notifyPageChanged() {
        if (adapter != null) {
            adapter.updatePage();
        }
	}

	public List<File> getFiles() {
        if (adapter != null) {
            return adapter.getFiles();
        }
		// Null until onCreateView has built the adapter; getBooks and getFile behave the same way.
		return null;
	}

	public List<FileItem> getBooks() {
        if (adapter != null) {
            return adapter.getBooks();
        }
		return null;
	}
	
    public void clearItems() {
        if (adapter != null) {
            adapter.clearItems();
        }
	}

	public void clearMarks() {
        if (adapter != null) {
            adapter.clearMarks();
        }
	}


	public void setAllowSelection(boolean allow) {
        if (adapter != null) {
            adapter.setAllowSelection(allow);
        }
	}

	public void addFile(File file) {
        if (adapter != null) {
            adapter.addFile(file);
        }
	}

	public void showEmptyView() {
    	if (emptyView != null) {
    		emptyView.setVisibility(View.VISIBLE);
    	}
	}

	public File getFile(int position) {
		if (adapter != null) {
			return adapter.getFile(position);
		}
		return null;
	}



	public void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Any context that does not implement Listener fails at attach time with a
		// RuntimeException naming the interface.
		if (context instanceof Listener) {
			listener = (Listener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement " +
					Listener.class.getSimpleName());
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.logInfo(logTag, "onCreate");
        initVariables();
	}
	
	@Override
	public void onPageSelected(int pos) {
		if (listener != null) {
            listener.onPageSelected(pos);
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutRes.fragmentPageList, container, false);
        // Reloads the activity, resources and tab index when they are unset, such as after
        // onDetach cleared them, so the adapter is built with current values.
        if (activity == null) {
            initVariables();
        }
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onDetach() {
		resources = null;
		activity = null;
		listener = null;
		super.onDetach();
	}

	@Override
	public void onRefresh() {
		refreshAdapter();
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        CommonUtils.logInfo(logTag, "onViewCreated mTabIndex:" + tabIndex);
        if (listener != null) {
            // Tells the activity this tab's view exists, using the index from the arguments.
            listener.onTabIndexReady(tabIndex);
        }
	}
	//################### BookAdapterListener ################################
	//#########################################################################
	@Override
	public void onDataLoaded() {
        if (listener != null) {
            listener.onDataLoaded();
        }
    }

	@Override
	public void onBookOpened(String path, List<File> sources, int sz) {
        if (listener != null) {
            // Path, sources and sz are passed through unchanged.
            listener.onBookOpened(path, sources, sz);
        }
    }

	@Override
	public void scrollToPosition(int pos) {
        if (recyclerView != null) {
         recyclerView.scrollToPosition(pos);
        }
    }

	@Override
	public void onTabChanged(int position) {
        if (listener != null) {
            // The adapter's tab change reaches the activity as onPageScrolled.
            listener.onPageScrolled(position);
        }
	}

	// Interface  ******************************************************************

	public interface Listener {
        void onPageSelected(int position);

        void onPageScrolled(int position);

        void onBookOpened(String path, List<File> sources, int sz);

        void onTabIndexReady(int tabIndex);

        void onDataLoaded();
    }

	
}
