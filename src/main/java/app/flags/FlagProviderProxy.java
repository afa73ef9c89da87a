/*
 * Binder-backed FlagProvider whose constructor passes the binder and the interface descriptor
 * string to FlagProxyBase.
 */
package app.flags;

import android.os.IBinder;

import app.flags.base.FlagProxyBase;

public final class FlagProviderProxy extends FlagProxyBase implements FlagProvider {

  FlagProviderProxy(IBinder binder) {
    super(binder, "com.google.android.gms.flags.IFlagProvider");
  }
}
