package com.google.android.gms.cast;

/**
 * Wraps the update so zzak receives it only when this Runnable is executed.
 */
final class zzbe
  implements Runnable
{
  private final zzay zzet;
  private final com.google.android.gms.cast.internal.zzb zzex;

  zzbe(zzay listener, com.google.android.gms.cast.internal.zzb update)
  {
    zzet = listener;
    zzex = update;
  }
  
  @Override
  public final void run()
  {
    zzay listener = zzet;
    com.google.android.gms.cast.internal.zzb update = zzex;
    zzak.access$8100(listener.zzev, update);
  }
}
