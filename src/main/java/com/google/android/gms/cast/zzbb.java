package com.google.android.gms.cast;

/**
 * Wraps the update so zzak receives it only when this Runnable is executed.
 */
final class zzbb
  implements Runnable
{
  private final zzay zzet;
  private final com.google.android.gms.cast.internal.zzu zzew;

  zzbb(zzay listener, com.google.android.gms.cast.internal.zzu update)
  {
    zzet = listener;
    zzew = update;
  }
  
  @Override
  public final void run()
  {
    zzay listener = zzet;
    com.google.android.gms.cast.internal.zzu update = zzew;
    zzak.access$8200(listener.zzev, update);
  }
}
