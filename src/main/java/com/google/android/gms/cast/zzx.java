package com.google.android.gms.cast;

final class zzx
  implements Runnable
{
  private final CastRemoteDisplayLocalService zzco;

  zzx(CastRemoteDisplayLocalService service)
  {
    zzco = service;
  }
  
  @Override
  public final void run()
  {
    CastRemoteDisplayLocalService service = zzco;
    boolean started = service.zzcj;
    StringBuilder message = new StringBuilder(59);
    message.append("onCreate after delay. The local service been started: ");
    message.append(started);
    CastRemoteDisplayLocalService.access$7100(service, message.toString());
    // Reads zzcj again instead of reusing the logged value; if still unstarted after the delay,
    // the service stops itself.
    if (!zzco.zzcj)
    {
      zzco.zze("The local service has not been been started, stopping it");
      zzco.stopSelf();
    }
  }
}
