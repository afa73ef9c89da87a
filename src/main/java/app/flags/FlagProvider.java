/*
 * Declares a binder interface that initializes with a wrapper object and then returns boolean,
 * int, long or String values by key, each call taking a default and a source int.
 */
package app.flags;

import android.os.IInterface;

public interface FlagProvider extends IInterface {

  void init(com.google.android.gms.dynamic.IObjectWrapper wrapper);

  boolean getBooleanFlagValue(String key, boolean defaultValue, int source);

  int getIntFlagValue(String key, int defaultValue, int source);

  long getLongFlagValue(String key, long defaultValue, int source);

  String getStringFlagValue(String key, String defaultValue, int source);
}
