package com.tornenia.io;

import unnamed.CloseableResource;

/**
 * Common parent interface, extending CloseableResource, for the barcode and camera connections.
 */
public abstract interface OpticalDeviceConnection extends CloseableResource
{
}
