/*
 * Pachi GTP settings with timing code 3. Pachi has its own name for the NZ rule. Dynamic komi is
 * kept between sessions: parseState takes it from a GTP response, and restoreEngineState sends it
 * back with the command name in gtpCmd slot 1.
 */
package net.alromex.gtp.presets;

import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.gtp.EngineType;
import net.alromex.gtp.GtpChannel;
import net.alromex.sgf.property.GameRule;

/**
 * Pachi config
 */
public class EnginePachi extends EngineGtp {
    

    public EnginePachi(EngineType t, String n, String [] cmdLn, String [] cfg, String [] gtpc) {
            super(t, n, cmdLn, cfg, gtpc, 3);
    }


    /**
     * Only NZ is renamed. Every other rule goes out in its toString form, and a null
     * rule as null.
     */
    @Override
    public String formatRules(GameRule rule) {
        if (rule != null && rule.isRule("NZ"))
            return "new_zealand";
        
        return rule != null ? rule.toString() : null;
    }  
    

    @Override
    public EngineState  parseState(GtpChannel.Response res) {
        EngineState state = new EngineState();
        // The first data parameter is stored under Dynkomi, the key restoreEngineState reads back.
        state.put("Dynkomi", res.getDataParam(0,0));
        
        return state;
    }
        

    @Override
    public void restoreEngineState(EngineSessionListener listener, GtpChannel cc, EngineState state) {
        
        String dkomi = state.get("Dynkomi");
        // A missing or empty value sends nothing, so there is no command with an empty argument.
        if (dkomi != null && dkomi.length() > 0) {
            cc.sendAsyncronous(false, listener, gtpCmd[1], dkomi);
        }
    }    
}
