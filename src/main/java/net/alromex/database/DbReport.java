package net.alromex.database;

import java.io.File;

/**
 * A database report: the file it is written to.
 */
public class DbReport {
    private final File file;

    public DbReport(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
