package net.alromex.sgf;

import java.util.EventObject;

/** Sent to stop editing of a game. */
public class StopEditEvent extends EventObject {
  public StopEditEvent(Object source) {
    super(source);
  }
}
