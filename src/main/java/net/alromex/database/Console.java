/*
 * Starts the H2 database console from the constructor and prints its expected local address; a
 * SQLException on start is silently ignored.
 */
package net.alromex.database;

import java.sql.SQLException;

public class Console {
    public Console() {
        try {
            org.h2.tools.Console.main();
            System.out.println("H2 console: http://localhost:8082");
        } catch (SQLException e) {
        }
    }

    public static void main(String[] args) {
        new Console();
    }
}
