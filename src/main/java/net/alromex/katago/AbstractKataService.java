/*
 * Adds a process lifecycle to AbstractKata: start, then wait.
 */
package net.alromex.katago;

import java.io.IOException;

public abstract class AbstractKataService extends AbstractKata {
   
   public abstract void start() throws IOException;
   
   public abstract void waitTermination();
}
