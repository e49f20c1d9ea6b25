package app.tasks;

import app.model.Book;
import app.model.Page;
import app.model.TaskData;

import io.task.BaseTask;

import java.util.List;

/**
 * Makes a Book from the item's text, for a search. onSearchBookReady gets the item holding the
 * book, or null when there was no text.
 */
public class BookTask extends BaseTask {

    public interface BookTaskCallback {
        void onSearchBookReady(TaskData aBook);
    }

    private BookTaskCallback callback;

    public BookTask(TaskData item, ResultCallback result, BookTaskCallback callback) {
        super(item, result);
        this.callback = callback;
    }

    /**
     * Puts the item's getLinesPerChunk lines on each page (all on one page when that is not
     * positive). With trimmed lines every line break becomes a space first. Null for empty text.
     */
    static TaskData buildBook(TaskData item, String text) {
        if (text == null || text.length() == 0)
            return null;
        if (item.isTrimLines())
            text = text.replaceAll("\\r\\n|\\r|\\n", " ");
        List<String> lines = Page.splitLines(text);
        int perPage = item.getLinesPerChunk() > 0 ? item.getLinesPerChunk() : lines.size();
        Book book = new Book();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            sb.append(lines.get(i));
            if ((i + 1) % perPage == 0 || i == lines.size() - 1) {
                book.addPage(Page.fromText(sb.toString()));
                sb = new StringBuilder();
            }
        }
        item.setBook(book);
        return item;
    }

    @Override
    public void clearListener() {
        super.clearListener();
        callback = null;
    }

    @Override
    protected TaskData runTask() {
        return buildBook(item, item.getText());
    }

    @Override
    protected void onPostExecute(TaskData result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onSearchBookReady(result);
    }
}
