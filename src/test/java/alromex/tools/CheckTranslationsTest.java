/*
 * Runs CheckTranslations.main and checks what it prints on standard error, which run captures by
 * swapping System.err for a buffer. With no arguments the tool prints a "Check:" line for each
 * bundle and reports keys as "mis-match". With -checkused and a directory, it counts the source
 * files it read and prints "Not found:" for each key that none of them uses.
 */
package alromex.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckTranslationsTest {

    private static String run(String... args) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The autoflush stream sends every println to the buffer, and the finally block puts back
        // the real System.err even when main throws.
        System.setErr(new PrintStream(out, true));
        try {
            CheckTranslations.main(args);
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    void listsKeysTheReferenceLacks() {
        String out = run();
        assertTrue(out.contains("Check: de alromex/text/GuiText"), out);
        assertTrue(out.contains("mis-match OLD_KEY"), out);
        assertFalse(out.contains("mis-match PE_COMMENT"), out);
    }

    @Test
    void listsUnusedKeys(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("A.java"), "getString(\"PE_COMMENT\"); names = {\"UNDO\"};");
        Files.writeString(dir.resolve("sub/B.form"), "KEYS_SHORTCUT");
        Files.writeString(dir.resolve("C.txt"), "GAMEINFO_KOMI");
        // Removing "\r" lets the "\n"-terminated checks pass when the output uses Windows line
        // endings.
        String out = run("-checkused", dir.toString()).replace("\r", "");
        assertTrue(out.contains("files: 2"), out);
        assertTrue(out.contains("Not found: GAMEINFO_KOMI\n"), out);
        assertFalse(out.contains("Not found: PE_COMMENT\n"), out);
        assertFalse(out.contains("Not found: KEYS_SHORTCUT\n"), out);
        // "UNDO" inside a names array counts as a use of ACTION_UNDO_NAME.
        assertFalse(out.contains("Not found: ACTION_UNDO_NAME\n"), out);
    }
}
