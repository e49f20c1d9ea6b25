package filelist;

import app.model.FileItem;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ui.PageListFragment;

/**
 * The explorer's four folder tabs: a TabLayout over a ViewPager2 whose pages are PageListFragments.
 * Every list call goes to the page of the tab shown; before that page has its view the calls do
 * nothing or return null, and the page asks for its list itself once its view exists.
 */
public class FileListController {

    public interface FileListListener {
        void onTabChanged(int position);

        /**
         * The checked files of a tab, handed over for deletion with the confirmation text and the
         * tab index.
         */
        void onBookOpened(String action, List<File> filesList, int position);

        /**
         * Deletion was asked for with no file checked.
         */
        void onDeleteFile(boolean deleted);
    }

    private static final int TAB_COUNT = 4;

    private Activity activity;
    private FragmentManager fragmentManager;
    private FileListListener listener;
    private ViewPager2 viewPager;
    private TabLayoutMediator mediator;
    private int currentTab;

    private final ViewPager2.OnPageChangeCallback pageChange = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            if (position == currentTab) return;
            currentTab = position;
            if (listener != null) listener.onTabChanged(position);
        }
    };

    public FileListController(Activity activity, FragmentManager fragmentManager, int tabIndex,
                              FileListListener listener) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        this.currentTab = (tabIndex >= 0 && tabIndex < TAB_COUNT) ? tabIndex : 0;
        bindViews();
    }

    private void bindViews() {
        viewPager = activity.findViewById(ViewIds.view_pager);
        TabLayout tabLayout = activity.findViewById(ViewIds.tab_layout);
        if (viewPager == null) return;
        viewPager.setAdapter(new FragmentStateAdapter(fragmentManager,
                ((FragmentActivity) activity).getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return PageListFragment.newInstance(position);
            }

            @Override
            public int getItemCount() {
                return TAB_COUNT;
            }
        });
        viewPager.setCurrentItem(currentTab, false);
        viewPager.registerOnPageChangeCallback(pageChange);
        if (tabLayout != null) {
            mediator = new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> tab.setText(tabTitle(position)));
            mediator.attach();
        }
    }

    private String tabTitle(int position) {
        int[] titles = {ResourceIds.Playlist, ResourceIds.audioFiles, ResourceIds.texttospeak,
                ResourceIds.backupFiles};
        return activity != null ? activity.getString(titles[position]) : "";
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each page "f" followed by its item id, which is the
     * position here.
     */
    private PageListFragment page(int position) {
        if (fragmentManager == null) return null;
        Fragment fragment = fragmentManager.findFragmentByTag("f" + position);
        return fragment instanceof PageListFragment ? (PageListFragment) fragment : null;
    }

    private PageListFragment currentPage() {
        return page(currentTab);
    }

    public void setItems(List<FileItem> items) {
        PageListFragment page = currentPage();
        if (page == null) return;
        page.setItems(items);
        if (items == null || items.isEmpty()) {
            page.showEmptyView();
        } else {
            page.hideEmptyView();
        }
    }

    public void updateItems(List<FileItem> items) {
        if (items != null) setItems(items);
    }

    /**
     * A copy of the rows, so a caller may sort it and hand it back through setItems.
     */
    public List<FileItem> getItems() {
        PageListFragment page = currentPage();
        List<FileItem> items = page != null ? page.getBooks() : null;
        return items != null ? new ArrayList<>(items) : null;
    }

    public File getFile(int position) {
        PageListFragment page = currentPage();
        return page != null ? page.getFile(position) : null;
    }

    /**
     * The marked files; with none marked, every file (no folder) of the tab, in list order.
     */
    public List<File> getSelectedFiles() {
        PageListFragment page = currentPage();
        if (page == null) return null;
        List<File> files = page.getFiles();
        if (files != null && !files.isEmpty()) return files;
        List<File> all = new ArrayList<>();
        List<FileItem> items = page.getBooks();
        if (items != null) {
            for (FileItem item : items) {
                File file = item != null ? item.getFile() : null;
                if (file != null && !file.isDirectory()) all.add(file);
            }
        }
        return all;
    }

    public void refresh() {
        PageListFragment page = currentPage();
        if (page != null) page.notifyItemsChanged();
    }

    public void enterSelectMode() {
        PageListFragment page = currentPage();
        if (page != null) page.setAllowSelection(true);
    }

    /**
     * Leaving select mode also drops the marks.
     */
    public void exitSelectMode() {
        PageListFragment page = currentPage();
        if (page != null) page.setAllowSelection(false);
    }

    public void toggleChecked(int position) {
        PageListFragment page = currentPage();
        if (page != null) page.updateItem(position);
    }

    public void setAllChecked(boolean checked) {
        PageListFragment page = currentPage();
        if (page == null) return;
        if (checked) {
            page.notifyPageChanged();
        } else {
            page.clearMarks();
        }
    }

    /**
     * Makes the file's row the active one; a file not in the list changes nothing.
     */
    public void markActiveFile(File file) {
        PageListFragment page = currentPage();
        List<FileItem> items = page != null ? page.getBooks() : null;
        if (items == null || file == null) return;
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            if (item != null && file.equals(item.getFile())) {
                page.selectItem(i);
                return;
            }
        }
    }

    public void clearActiveFile() {
        PageListFragment page = currentPage();
        if (page != null) page.resetSelection();
    }

    public void clearCutMarks() {
        PageListFragment page = currentPage();
        if (page != null) page.clearMarks();
    }

    public void showMessage(String message) {
        CommonUtils.showToast(activity, message);
    }

    /**
     * Hands the checked files of the tab to the listener for deletion; with none checked it says
     * so and reports that nothing was deleted.
     */
    public void showTab(int tabIndex) {
        PageListFragment page = page(tabIndex);
        List<File> files = page != null ? page.getFiles() : null;
        if (files == null || files.isEmpty()) {
            CommonUtils.showToast(activity, ResourceIds.no_file_selected);
            if (listener != null) listener.onDeleteFile(false);
            return;
        }
        String message = activity.getString(ResourceIds.files_deleted) + "\n" + files.size();
        if (listener != null) listener.onBookOpened(message, files, tabIndex);
    }

    public void release() {
        if (mediator != null) mediator.detach();
        mediator = null;
        if (viewPager != null) viewPager.unregisterOnPageChangeCallback(pageChange);
        viewPager = null;
        listener = null;
        fragmentManager = null;
        activity = null;
    }
}
