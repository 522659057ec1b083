package net.alromex.sgf;

import java.util.Collection;
import java.util.List;

/**
 * Key/value store for settings. The setters with a default drop the key when the value equals
 * the default. getSubStorage gives a view whose keys are prefixed with the given key.
 */
public interface SettingStorage {
  boolean isBoolean(String key, boolean def);

  Integer getInteger(String key, Integer def);

  long getLong(String key, long def);

  float getFloat(String key, float def);

  String getString(String key, String def);

  void setBoolean(String key, boolean val);

  void setInteger(String key, Integer val);

  void setLong(String key, long val);

  void setFloat(String key, float val);

  void setString(String key, String val);

  void setBoolean(String key, boolean val, boolean def);

  void setInteger(String key, Integer val, Integer def);

  void setLong(String key, long val, long def);

  void setFloat(String key, float val, float def);

  void setString(String key, String val, String def);

  void removeKey(String key);

  /** Removes the key and every key below it. */
  void removeAll(String key);

  List<String> getWordList(String key, Collection<String> def);

  void setWordList(String key, Collection<String> val);

  SettingStorage getSubStorage(String key);
}
