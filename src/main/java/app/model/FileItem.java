package app.model;

import java.io.File;

/**
 * One entry of a listed folder.
 */
public class FileItem {

    private final File file;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
