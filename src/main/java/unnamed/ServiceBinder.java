package unnamed;

import android.os.Binder;

import org.briviro.core.BriviroService;

/**
 * Binder that gives bound clients the BriviroService passed at construction.
 */
public final class ServiceBinder extends Binder {

  final BriviroService service;

  /** Constructs a new ServiceBinder object. */
  public ServiceBinder(final BriviroService service) {
    super();
    this.service = service;
  }

}
