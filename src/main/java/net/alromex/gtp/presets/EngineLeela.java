/*
 * Leela GTP settings with timing code 3; it returns an empty state and restores nothing.
 */
package net.alromex.gtp.presets;

import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.gtp.EngineType;
import net.alromex.gtp.GtpChannel;

/**
 * Leela config
 */
public class EngineLeela extends EngineGtp {
    

    public EngineLeela(EngineType t, String n, String [] cmdLn, String [] cfg, String [] gtpc) {
            super(t, n, cmdLn, cfg, gtpc, 3);
    }


    /**
     * An empty state rather than the base class's null.
     */
    @Override
    public EngineState parseState(GtpChannel.Response res) {
        return new EngineState();
    }
        
    @Override
    public void restoreEngineState(EngineSessionListener listener, GtpChannel cc, EngineState state) {
    }
}
