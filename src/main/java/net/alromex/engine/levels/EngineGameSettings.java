/*
 * Stores per-side engine settings under "W" or "B"; colour 2 selects "W" and any other value
 * selects "B". The getters return null when nothing is stored, and addEngineSetting creates the
 * outer and inner maps on first use.
 */
package net.alromex.engine.levels;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import net.alromex.util.NoObfuscation;

@Data
public class EngineGameSettings implements NoObfuscation {
    Map<String, Map<String, Object>> engineSettings;

    public Map<String, Object> getEngineSettings(int color) {
        if (engineSettings == null) {
            return null;
        } else {
            String c = color == 2 ? "W" : "B";
            return engineSettings.get(c);
        }
    }

    public <T> T getEngineSetting(int color, String id) {
        Map<String, Object> m = getEngineSettings(color);
        if (m == null) {
            return null;
        } else {
            // The cast is unchecked, so a value of the wrong type fails only where the caller uses
            // the result, not here.
            return (T) m.get(id);
        }
    }

    public void addEngineSetting(int color, String id, Object val) {
        if (engineSettings == null) {
            engineSettings = new HashMap<>();
        }
        String c = color == 2 ? "W" : "B";
        if (engineSettings.get(c) == null) {
            engineSettings.put(c, new HashMap<>());
        }
        engineSettings.get(c).put(id, val);
    }
}
