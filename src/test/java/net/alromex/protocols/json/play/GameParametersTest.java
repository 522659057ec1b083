/*
 * Checks typed lookups with a default on GameParameters, read from JSON by Gson, and on
 * ParameterLimits: a key that is present returns its value, and a missing key returns the default
 * passed in, for int, float, String and Boolean.
 */
package net.alromex.protocols.json.play;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

class GameParametersTest {

    /** A key that the map lacks reads as the given default, also when other keys are set. */
    @Test
    void missingBotParameterReadsItsDefault() {
        GameParameters p = new Gson().fromJson("{\"boardsize\":9,\"botParameters\":{\"strength\":3}}",
            GameParameters.class);
        // The assertion relies on BOT_STRENGTH naming the JSON key "strength" inside
        // botParameters.
        assertEquals(3, p.getParameter(GameParameters.BOT_STRENGTH, 1));
        assertEquals(7, p.getParameter("level", 7));
        // The same missing key read with a float default returns that float, so the type of the
        // result follows the default.
        assertEquals(2.5f, p.getParameter("level", 2.5f));
        assertEquals("fast", p.getParameter("mode", "fast"));
    }

    @Test
    void missingLimitReadsItsDefault() {
        ParameterLimits l = new ParameterLimits();
        l.setParameter(ParameterLimits.BOT_STRENGTH_MIN, 1);
        assertEquals(1, l.getParameter(ParameterLimits.BOT_STRENGTH_MIN, 0));
        // Only BOT_STRENGTH_MIN was set, so the max and the komi limit fall back to their
        // defaults.
        assertEquals(10, l.getParameter(ParameterLimits.BOT_STRENGTH_MAX, 10));
        assertEquals(9.5f, l.getParameter(ParameterLimits.BOT_KOMI_ABS_MAX, 9.5f));
        assertEquals(Boolean.TRUE, l.getParameter("hints", Boolean.TRUE));
    }
}
