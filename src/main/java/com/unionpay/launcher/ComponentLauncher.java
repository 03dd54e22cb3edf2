/*
 * Starts an activity for a remote caller, using an explicit package and class name and passing the
 * caller's extras bundle, through the context given when the launcher was built.
 */
package com.unionpay.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

public final class ComponentLauncher extends IRemoteLauncher.Stub {
  private Context context;

  public ComponentLauncher(Context context_in) {
    context = context_in;
  }

  @Override
  public final void launchComponent(final String packageName,
                                    final String className, final int flags,
                                    final Bundle bdl) throws RemoteException {
    ComponentName componentName = new ComponentName(packageName, className);
    Intent intent = new Intent();
    intent.putExtras(bdl);
    // A flags value of -1 means the intent keeps its default flags.
    if (flags != -1)
      intent.setFlags(flags);
    intent.setComponent(componentName);
    context.startActivity(intent);
  }
}
