package net.alromex.database;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import alromex.gui.GuiUtil;

/**
 * Failure of the game database. Failures and search notes are stored to the database log,
 * database.log in the settings folder.
 */
public class GameDatabaseError extends Exception {

    public GameDatabaseError(String msg) {
        super(msg);
    }

    public GameDatabaseError(String msg, Throwable cause) {
        super(msg, cause);
    }

    /** Stores the error to the log, after the text saying what failed. */
    public void store(String what) {
        storeToLog(what + ": " + getMessage(), getCause());
    }

    public static void storeToLog(String msg) {
        storeToLog(msg, null);
    }

    public static synchronized void storeToLog(String msg, Throwable t) {
        try (PrintWriter w = new PrintWriter(new FileWriter(new File(GuiUtil.getConfDir(), "database.log"), true))) {
            w.println(new Date() + " " + msg);
            if (t != null)
                t.printStackTrace(w);
        } catch (IOException e) {
            System.err.println(msg);
        }
    }
}
