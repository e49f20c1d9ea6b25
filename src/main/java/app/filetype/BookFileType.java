package app.filetype;

/**
 * The kinds of document the reader opens; NOT_ALLOW is any other file.
 */
public enum BookFileType {
    TXT, PDF, HTML, EPUB, DOC, URL, NOT_ALLOW
}
