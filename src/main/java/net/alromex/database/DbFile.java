/*
 * Locates a stored game file by joining dirName and name, then opens it as a byte stream or parses
 * it as SGF; each call reads the fields as they stand then.
 */
package net.alromex.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.SGFReadError;

/**
 * A game file in the database and the directory it is in.
 */
public class DbFile {
    public int id;
    public String name;
    public long lastMod;
    public String dirName;
    public int dirType;

    public File getFile() {
        return new File(dirName, name);
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public InputStream getStream() throws IOException {
        return new FileInputStream(getFile());
    }

    public SGFFile readSGFFile() throws IOException, SGFReadError {
        return new SGFFile(getFile());
    }
}
