package com.google.android.gms.cast;

import java.util.Iterator;

final class zzba
  implements Runnable
{
  private final zzay zzet;
  private final int zzeu;

  zzba(zzay listener, int statusCode)
  {
    zzet = listener;
    zzeu = statusCode;
  }
  
  @Override
  public final void run()
  {
    zzay listener = zzet;
    int statusCode = zzeu;
    // Status 0 counts as connected and notifies each listener via onConnected; any other code goes
    // to each listener's zza, then zzn runs.
    if (statusCode == 0)
    {
      listener.zzev.zzdo = zzo.zzar;
      zzak.access$8500(listener.zzev, true);
      zzak.access$8600(listener.zzev, true);
      Iterator iterator = listener.zzev.zzeh.iterator();
      while (iterator.hasNext()) {
        ((zzp)iterator.next()).onConnected();
      }
      return;
    }
    listener.zzev.zzdo = zzo.zzaq;
    Iterator iterator = listener.zzev.zzeh.iterator();
    while (iterator.hasNext()) {
      ((zzp)iterator.next()).zza(statusCode);
    }
    listener.zzev.zzn();
  }
}
