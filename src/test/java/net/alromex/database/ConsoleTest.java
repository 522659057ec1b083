package net.alromex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Test;

class ConsoleTest {

    /** Console has no port option: the web console answers on H2's usual port. */
    @Test
    void webConsoleAnswers() throws Exception {
        System.setProperty("h2.browser", "true"); // runs `true` instead of a browser
        new Console();
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8082/").openConnection();
        assertEquals(200, c.getResponseCode());
    }
}
