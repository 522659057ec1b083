/*
 * A command-line tool that checks the translated string bundles and builds install text files.
 * With no arguments, main compares every shown locale against the first one, which serves as the
 * reference. With "-checkused" it searches the Java and form sources for each reference key.
 * exportAll reads every "Install" properties file in a directory and writes a UTF-8 Windows file
 * with a byte-order mark and a Linux desktop file. All reports go to standard error.
 */
package alromex.tools;

import alromex.gui.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.alromex.util.StreamUtil;

/**
 * Tool for checking the translation resources and exporting install texts.
 */
public class CheckTranslations {
    
    /**
     * Collects the matches at this level first, then recurses depth-first into each subdirectory,
     * so the order is whatever listFiles returns. aStartingDir must be a listable directory,
     * because listFiles returns null otherwise.
     */
    private static List<File> getFileListingNoSort(File aStartingDir, FilenameFilter nameFilter) throws FileNotFoundException {
        List<File> result = new ArrayList<>();
        File[] files = aStartingDir.listFiles(nameFilter);
        
        result.addAll(Arrays.asList(files));
        File[] dirs = aStartingDir.listFiles(new FileFilter() {
            // walk all directories
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        for (File file : Arrays.asList(dirs)) {
            List<File> deeperList = getFileListingNoSort(file, nameFilter);
            result.addAll(deeperList);
        }
        return result;
    }
    
    /**
     * Reads the whole file in one read call, sized by file.length() cast to int. Any shortfall
     * from that single call throws an IOException rather than returning a truncated text.
     */
    private static String readFileAsString(File file) throws java.io.IOException {
        byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream f = null;
        try {
            f = new BufferedInputStream(new FileInputStream(file));
            int read = f.read(buffer);
            if (read != buffer.length) {
                System.err.println("Partial read!");
                throw new IOException("Partial read!");
            }
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Decodes with the platform default charset, not a fixed one.
        return new String(buffer);
    }
    
    /**
     * Reports keys that a locale defines but the reference locale (index 0) lacks, for example
     * "mis-match FOO_TT" when only a translation still has FOO_TT. Each later locale must contain
     * every reference bundle name, or locBundle is null.
     */
    public static void listOldTranslations() {
        ArrayList<Locale> locList = Utilities.shownLocales();
        HashMap<String, HashMap<String,String>> refStrings = Utilities.getDistributedStrings(locList.get(0));
        for (int ct=1; ct<locList.size(); ct++) {
            Locale loc = locList.get(ct);
            HashMap<String, HashMap<String,String>> locStrings = Utilities.getDistributedStrings(loc);
            System.err.println("---------------------------------------------------------------------------------------");
            System.err.println("Check: "+loc);
            for (String b: refStrings.keySet()) {
                System.err.println("Check: "+loc+" "+b);
                HashMap<String,String> refBundle = refStrings.get(b);
                HashMap<String,String> locBundle = locStrings.get(b);
                for (String skey: locBundle.keySet()) {
                    if (!refBundle.containsKey(skey)) {
                        System.err.println("mis-match "+skey);
                    }
                }
            }
        }
    }
    
    /**
     * A plain substring test across all file texts, returning on the first hit, so key "OPEN" also
     * matches "OPEN_FILE". An empty map gives false.
     */
    private static boolean checkString(String key, HashMap<File, String> txtMap) {
        for (String txtEntry: txtMap.values()) {
            if (txtEntry.contains(key)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Each reference key gets up to three substring searches, each on a shorter form. Example:
     * "ACTION_SAVE_TT" is searched as is, then as "SAVE_TT" after the prefix is stripped, then as
     * "SAVE" after the suffix is stripped. Only when all three miss is "Not found" printed with
     * the original key.
     */
    public static void checkSource(String path) {
        try {
            List<File> source = getFileListingNoSort(new File(path), new FilenameFilter() {
                // only Java and form files
                public boolean accept(File dir, String name) {
                    String n = name.toLowerCase();
                    return n.endsWith(".java") || n.endsWith(".form");
                }
            });
            System.err.println("files: " + source.size());
            HashMap<File, String> txtMap = new HashMap<>();
            // Every source text is held in memory at once, so each key search is a scan over the
            // strings only.
            for (File s: source) {
                txtMap.put(s, readFileAsString(s));
            }
            ArrayList<Locale> locList = Utilities.shownLocales();
            HashMap<String, HashMap<String,String>> locStrings = Utilities.getDistributedStrings(locList.get(0));
            for (String b: locStrings.keySet()) {
                System.err.println("Check: "+b);
                HashMap<String,String> bundle = locStrings.get(b);
                for (String origKey: bundle.keySet()) {
                    String key = origKey;
                    if (checkString(key, txtMap)) continue;
                    // Only one prefix is removed. STYLES_ is tested before STYLE_ so that
                    // "STYLES_X" becomes "X" rather than "S_X".
                    if (key.startsWith("ACTION_")) {
                        key = key.substring("ACTION_".length());
                    } else if (key.startsWith("STYLES_")) {
                        key = key.substring("STYLES_".length());
                    } else if (key.startsWith("STYLE_")) {
                        key = key.substring("STYLE_".length());
                    }
                    if (checkString(key, txtMap)) continue;
                    // Suffixes are stripped from the already prefix-stripped key, and at most one
                    // suffix is removed.
                    if (key.endsWith("_TT")) {
                        key = key.substring(0, key.length()-"_TT".length());
                    } else if (key.endsWith("_MN")) {
                        key = key.substring(0, key.length()-"_MN".length());
                    } else if (key.endsWith("_NAME")) {
                        key = key.substring(0, key.length()-"_NAME".length());
                    } else if (key.endsWith("_TITLE")) {
                        key = key.substring(0, key.length()-"_TITLE".length());
                    } else if (key.endsWith("_ICON")) {
                        key = key.substring(0, key.length()-"_ICON".length());
                    }
                    if (checkString(key, txtMap)) continue;
                    System.err.println("Not found: "+origKey);
                }
            }
        } catch (IOException ex) {
            // Any read failure ends the whole check after printing, so no key is reported as not
            // found.
            System.err.println(ex);
        }
    }
    
    /**
     * "Alromex" keys go to the Windows output as "<AlromexCode>.<key>=value" with CRLF, including
     * AlromexCode itself. "DESKTOP_" keys go to the Linux output as "<rest>[<INSTALL_LANG>]=value"
     * with LF, so DESKTOP_Name with language de gives "Name[de]=...". Other keys are dropped. A
     * missing property appears as "null", and the order follows the Properties iteration.
     */
    public static void export(File f, OutputStreamWriter winOut, OutputStreamWriter linuxOut) throws IOException {
        Properties p = new Properties();
        StreamUtil.loadProperties(p, f);
        String winPrefix = p.getProperty("AlromexCode");
        String linuxPrefix = "["+p.getProperty("INSTALL_LANG")+"]";
        Iterator iter = p.keySet().iterator(); 
        while (iter.hasNext()) {
            // Raw iteration over the key set, so each key is turned into a String with toString.
            String key = iter.next().toString();
            if (key.startsWith("Alromex")) {
                winOut.write(winPrefix+"."+key+"="+p.getProperty(key));
                winOut.write("\r\n");
            } else if (key.startsWith("DESKTOP_")) {
                String lkey = key.substring("DESKTOP_".length());
                linuxOut.write(lkey+linuxPrefix+"="+p.getProperty(key));
                linuxOut.write("\n");
            }
        }     
    }
    
    /**
     * The output files are written in order of the sorted install files. Each input file adds its
     * lines to both outputs.
     */
    public static void exportAll(String dirName, String outName, String outLinux) throws IOException {
        
        File dir = new File(dirName);
        File outFile = new File(outName);
        FileOutputStream fos = new FileOutputStream(outFile);
        // The three signature bytes go straight to the stream before the writer wraps it, so they
        // come first in the file. The writer never sees them.
        fos.write(0xef);  // UTF_8 signature
        fos.write(0xbb);
        fos.write(0xbf);  // end of signature
        OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
        File linuxFile = new File(outLinux);
        // Closing the writers also closes the file streams, also when a later step throws.
        try (osw; FileOutputStream los = new FileOutputStream(linuxFile);
                OutputStreamWriter losw = new OutputStreamWriter(los)) {
            // The Linux writer uses the platform default charset and gets no byte-order mark,
            // unlike the Windows output.
            losw.write("# Translations\n");
            // dir must be a listable directory, or installFiles is null.
            File[] installFiles = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith("Install");
                }
            });

            // sort by name length first, then alphabetically
            Arrays.sort(installFiles, new Comparator<File>() {
                public int compare(File f1, File f2)
                {
                    // Compares full path lengths first. With paths of 18 and 21 characters, the
                    // 18-character one is exported first, whatever the letters. Only equal lengths
                    // fall back to File ordering.
                    int len1 = f1.toString().length();
                    int len2 = f2.toString().length();
                    if (len1 != len2) {
                        return Integer.compare(len1, len2);
                    }
                    return f1.compareTo(f2);
                } });

            // Each file's path is printed before its properties are exported, so the log shows
            // which file is being processed.
            for (File pFile: installFiles) {
                System.err.println(pFile);
                export(pFile, osw, losw);
            }
            osw.flush();
            losw.flush();
        }
    }
    
    /**
     * No arguments lists the mismatched translations. "-checkused" needs a second argument, the
     * source root to search. Any other first argument does nothing.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            listOldTranslations();
            return;
        }
        if (args[0].equalsIgnoreCase("-checkused")) {
            checkSource(args[1]);
        }
     }
 }
