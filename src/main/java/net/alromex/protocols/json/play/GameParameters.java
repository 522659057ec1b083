/*
 * Carries the settings of one game as a Lombok data object, with fixed fields for board and rules
 * plus an open string-keyed map of bot settings. The map is read through three getParameter
 * overloads and written through setParameter. While the map is null, every read returns the
 * caller's default, so a freshly built instance needs no setup. The int and float overloads
 * convert any stored Number, while the generic one returns the stored object cast to the default's
 * type.
 */
package net.alromex.protocols.json.play;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class GameParameters implements NoObfuscation {
    /**
     * Key into botParameters, read with getParameter and written with setParameter.
     */
    public static final String BOT_STRENGTH = "strength";

    @SuppressWarnings("unused")
    private int boardsize;
    @SuppressWarnings("unused")
    private int humanColor;
    @SuppressWarnings("unused")
    private int handicap;
    @SuppressWarnings("unused")
    private int komi2;
    @SuppressWarnings("unused")
    private String rules;
    @SuppressWarnings("unused")
    private int atarigoMoves;
    @SuppressWarnings("unused")
    private Map<String, Object> botParameters;
    @SuppressWarnings("unused")
    private Boolean allowHints;

    /**
     * A key stored with a null value returns null, not def, because getOrDefault falls back only
     * for absent keys. A stored value of another type fails with ClassCastException where the
     * result is used.
     */
    @SuppressWarnings({"unchecked", "unused"})
    public<T> T getParameter(String par, T def) {
        if (botParameters == null) {
            return def;
        } else {
            return (T) botParameters.getOrDefault(par, def);
        }
    }

    @SuppressWarnings({"rawtypes", "unused"})
    public float getParameter(String par, float def) {
        if (botParameters == null) {
            return def;
        } else {
            Object val = botParameters.get(par);
            if (val instanceof Number) {
                return ((Number) val).floatValue();
            }
            return def;
        }
    }

    /**
     * Java picks this overload for an int literal, so getParameter(BOT_STRENGTH, 5) lands here,
     * and a stored 7.9 comes back as 7.
     */
    @SuppressWarnings({"rawtypes", "unused"})
    public int getParameter(String par, int def) {
        if (botParameters == null) {
            return def;
        } else {
            Object val = botParameters.get(par);
            if (val instanceof Number) {
                return ((Number) val).intValue();
            }
            return def;
        }
    }

    /**
     * The map is created on first write, so a fresh instance reads the defaults.
     */
    public void setParameter(String par, Object val) {
        if (botParameters == null) {
            botParameters = new HashMap<>();
        }
        botParameters.put(par, val);
    }

    @SuppressWarnings("unused")
    public boolean isAllowHints() {
        // A missing allowHints reads as false.
        return allowHints != null && allowHints;
    }
}
