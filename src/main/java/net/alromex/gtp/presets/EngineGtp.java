/*
 * Holds one engine's GTP setup: command-line arguments, config arguments, a table of GTP command
 * names and a timing-support code. getCommandArgs and getConfigArgs put this engine's own arrays
 * after the entries the EngineConfig base supplies. gtpCmd is read by position: slot 0 gates
 * saving engine state, slot 2 gates tree reading, and EnginePachi sends slot 1 to restore state.
 * parseState and restoreEngineState do nothing here and are overridden by engine-specific
 * subclasses.
 */
package net.alromex.gtp.presets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.gtp.EngineConfig;
import net.alromex.gtp.EngineType;
import net.alromex.gtp.GtpChannel;

/**
 * Engine GTP definition
 */
public class EngineGtp extends EngineConfig {

    /**
     * Named timingSupport codes; subclasses may also pass other numbers.
     */
    public static final int GTP_TIME_STANDARD = 1;
    public static final int GTP_TIME_KGS = 2;

    /**
     * The arrays are stored and handed out by the getters as given, not copied, so a caller that
     * changes one changes this config.
     */
    protected final String[] commandLine;
    protected final String[] config;
    protected final String[] gtpCmd;
    protected final int timingSupport;

    public EngineGtp(EngineType type, String name,  String []cmdLn, String [] cfg,
            String [] gtpc, int timingSupport) {
        super(type, name);
        commandLine = cmdLn;
        config = cfg;
        gtpCmd = gtpc;

        this.timingSupport = timingSupport;
    }

    /**
     * A plain GTP engine returns null here instead of an empty state.
     */
    public EngineState parseState(GtpChannel.Response res) {
        return null;
    }

    /**
     * gtpCmd needs a non-null slot 0 or this throws; an empty command name means there is no
     * state-saving command.
     */
    public boolean isSaveEngineState() {
        return gtpCmd[0].length() > 0;
    }
        
    /**
     * Needs at least three entries in gtpCmd.
     */
    public boolean isReadTree() {
        return gtpCmd[2].length() > 0;
    }

    public void restoreEngineState(EngineSessionListener listener, GtpChannel cc, EngineState state) {
    }    
    
    @Override    
    public List<String> getCommandArgs() {
        List<String> line = super.getCommandArgs();
        line.addAll(Arrays.asList(commandLine));
        return line;
    }

    @Override    
    public List<String> getConfigArgs() {
        // Copied first so appending never touches the list the base returned.
        List<String> conf =  new ArrayList<>(super.getConfigArgs());
        conf.addAll(Arrays.asList(config));
        return conf;
    }

    public String[] getCommandLine() {
        return commandLine;
    }

    public String[] getConfig() {
        return config;
    }

    public String[] getGtpCmd() {
        return gtpCmd;
    }

    public int getTimingSupport() {
        return timingSupport;
    }
}
