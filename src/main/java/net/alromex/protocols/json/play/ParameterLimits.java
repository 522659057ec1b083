/*
 * Holds limits as a Lombok data object around one string-keyed map, read and written the same way
 * as the bot settings map in the game parameters. Reads return the caller's default while the map
 * is null or the key is absent. The numeric overloads convert any stored Number and fall back to
 * the default on anything else, including null values.
 */
package net.alromex.protocols.json.play;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

/**
 * Limits travel as a free-form key/value map; the constants below are the keys it uses.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@SuppressWarnings("unused")
public class ParameterLimits implements NoObfuscation {

    public static final String BOT_STRENGTH_MAX = "strengthMax";
    public static final String BOT_STRENGTH_MIN = "strengthMin";
    public static final String BOT_HANDICAP_9x9_MAX = "handicap9x9Max";
    public static final String BOT_KOMI_ABS_MAX = "komiAbsMax";

    @SuppressWarnings("unused")
    private Map<String, Object> limitValues;

    @SuppressWarnings({"unchecked", "unused"})
    public<T> T getParameter(String par, T def) {
        if (limitValues == null) {
            return def;
        } else {
            return (T) limitValues.getOrDefault(par, def);
        }
    }

    /**
     * A double default such as 1.5 does not match this float overload and goes to the generic one
     * instead. That overload returns the stored object uncast, so a stored Integer then fails
     * where a Double is expected.
     */
    @SuppressWarnings({"rawtypes", "unused"})
    public float getParameter(String par, float def) {
        if (limitValues == null) {
            return def;
        } else {
            Object val = limitValues.get(par);
            if (val instanceof Number) {
                return ((Number) val).floatValue();
            }
            return def;
        }
    }

    @SuppressWarnings({"rawtypes", "unused"})
    public int getParameter(String par, int def) {
        if (limitValues == null) {
            return def;
        } else {
            Object val = limitValues.get(par);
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
        // A second write to the same key replaces the earlier value.
        if (limitValues == null) {
            limitValues = new HashMap<>();
        }
        limitValues.put(par, val);
    }
}
