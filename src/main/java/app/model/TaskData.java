/*
 * Carries the inputs and results of background tasks in plain fields reached through getters and
 * setters, with no checks, copies or synchronisation. A caller picks the constructor for its kind
 * of task, and every field that constructor leaves out keeps Java's default of null, 0 or false.
 * The task then writes result fields such as the outcome, message, result file, deleted count or
 * listed items, and the caller reads them back. Lists and arrays are stored as passed in, so
 * caller and task share the same objects.
 */
package app.model;

import android.net.Uri;

import app.filetype.BookFileType;

import java.io.File;
import java.util.List;

/**
 * What a background task takes and gives back. Each constructor fills the fields of one kind of
 * task; the task fills in its results. Where tasks and their callers name one value differently,
 * the names share one field: the text (getText, getContent, getDescription), the outcome
 * (setSuccess, setWriteSucceeded, setCopySucceeded; isSuccess, isWritten, isDone), the encoding
 * (setCustomText, getEncoding) and the line joining (isSpaceSeparated, isTrimLines).
 */
public class TaskData {

    /**
     * Also the source of a copy or move, read through getSourceFile, and the base of getName.
     */
    private File file;
    private String text;
    private String url;
    private Uri uri;
    private Book book;
    private BookFileType bookFileType;
    /**
     * Lines to a page for book building; 0 when the chosen constructor does not set it.
     */
    private int linesPerChunk;
    private boolean spaceSeparated;
    private boolean readOnly;
    /**
     * Written only by setCustomText and null until then.
     */
    private String encoding;
    private String password;

    /**
     * Stays false until a task sets it, so a task that never sets an outcome reads as failed
     * through isSuccess, isWritten and isDone.
     */
    private boolean success;
    private String message;
    /**
     * A string resource id for the result; 0 when no task has set it.
     */
    private int messageRes;
    private File resultFile;
    private File targetFolder;

    /**
     * The delete task's fields: the files to remove, the favourite folder path to watch for, and
     * the results it reports back.
     */
    private List<File> files;
    private String folderPath;
    private int deletedCount;
    private boolean favoriteDeleted;

    private List<String> paths;
    private String[] contents;

    /**
     * Listing fields: the sort, hidden-file and query settings are set by setters after
     * construction, and items can be replaced with the result.
     */
    private List<FileItem> items;
    private String sortType;
    private boolean sortReverse;
    private boolean hideHidden;
    private String query;

    public TaskData(File file) {
        this.file = file;
    }

    public TaskData(List<FileItem> items) {
        this.items = items;
    }

    /**
     * Four constructors take a File and one other object, so passing a bare null as the second
     * argument does not compile without a cast.
     */
    public TaskData(File file, String text) {
        this.file = file;
        this.text = text;
    }

    public TaskData(File file, Book book) {
        this.file = file;
        this.book = book;
    }

    public TaskData(File file, Uri uri) {
        this.file = file;
        this.uri = uri;
    }

    /**
     * A copy or move of sourceFile into targetFolder.
     */
    public TaskData(File sourceFile, File targetFolder) {
        this.file = sourceFile;
        this.targetFolder = targetFolder;
    }

    /**
     * A delete of files; folderPath is the favourite folder to watch for.
     */
    public TaskData(List<File> files, String folderPath) {
        this.files = files;
        this.folderPath = folderPath;
    }

    /**
     * Writes contents[i] to paths[i].
     */
    public TaskData(List<String> paths, String[] contents) {
        this.paths = paths;
        this.contents = contents;
    }

    /**
     * Loads from a url, so file stays null and getName returns "".
     */
    public TaskData(String url, BookFileType bookFileType, int linesPerChunk) {
        this.url = url;
        this.bookFileType = bookFileType;
        this.linesPerChunk = linesPerChunk;
    }

    public TaskData(File file, BookFileType bookFileType, int linesPerChunk, boolean spaceSeparated) {
        this.file = file;
        this.bookFileType = bookFileType;
        this.linesPerChunk = linesPerChunk;
        this.spaceSeparated = spaceSeparated;
    }

    public TaskData(File file, BookFileType bookFileType, int linesPerChunk, boolean spaceSeparated,
                    boolean readOnly) {
        // Delegates so the four shared fields are set exactly as in the shorter constructor;
        // readOnly is false when that one is used.
        this(file, bookFileType, linesPerChunk, spaceSeparated);
        this.readOnly = readOnly;
    }

    /**
     * A book made from text, linesPerChunk lines to a page.
     */
    public TaskData(String text, int linesPerChunk, boolean spaceSeparated) {
        // No file type is set here, so getBookFileType returns null for a book made from text.
        this.text = text;
        this.linesPerChunk = linesPerChunk;
        this.spaceSeparated = spaceSeparated;
    }

    public File getFile() {
        return file;
    }

    public File getSourceFile() {
        return file;
    }

    /**
     * The file's name, "" without a file.
     */
    public String getName() {
        return file != null ? file.getName() : "";
    }

    public String getText() {
        return text;
    }

    public String getContent() {
        return text;
    }

    public String getDescription() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public Uri getUri() {
        return uri;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public BookFileType getBookFileType() {
        return bookFileType;
    }

    public int getLinesPerChunk() {
        return linesPerChunk;
    }

    public boolean isSpaceSeparated() {
        return spaceSeparated;
    }

    public boolean isTrimLines() {
        return spaceSeparated;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Despite its name this stores the encoding that getEncoding returns.
     */
    public void setCustomText(String encoding) {
        this.encoding = encoding;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isWritten() {
        return success;
    }

    public boolean isDone() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * All three outcome setters write the same field, so whichever is called last decides the
     * result.
     */
    public void setWriteSucceeded(boolean success) {
        this.success = success;
    }

    public void setCopySucceeded(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageRes() {
        return messageRes;
    }

    /**
     * Paired with getMessageRes; both use the messageRes field.
     */
    public void setResultMessageId(int messageRes) {
        this.messageRes = messageRes;
    }

    public File getResultFile() {
        return resultFile;
    }

    public void setResultFile(File resultFile) {
        this.resultFile = resultFile;
    }

    public File getTargetFolder() {
        return targetFolder;
    }

    public List<File> getFiles() {
        return files;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public void setDeletedCount(int deletedCount) {
        this.deletedCount = deletedCount;
    }

    public boolean isFavoriteDeleted() {
        return favoriteDeleted;
    }

    public void setFavoriteDeleted(boolean favoriteDeleted) {
        this.favoriteDeleted = favoriteDeleted;
    }

    public List<String> getPaths() {
        return paths;
    }

    public String[] getContents() {
        return contents;
    }

    public List<FileItem> getItems() {
        return items;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    /**
     * Same field as setSortType.
     */
    public void setSortKey(String sortType) {
        this.sortType = sortType;
    }

    public boolean isSortReverse() {
        return sortReverse;
    }

    public void setSortReverse(boolean sortReverse) {
        this.sortReverse = sortReverse;
    }

    /**
     * Same field as setSortReverse; true reverses the order.
     */
    public void setSortDescending(boolean sortReverse) {
        this.sortReverse = sortReverse;
    }

    public boolean isHideHidden() {
        return hideHidden;
    }

    public void setHideHidden(boolean hideHidden) {
        this.hideHidden = hideHidden;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
