package com.tornenia.io;

import unnamed.CloseableResource;

/**
 * Closeable connection interface with no members of its own.
 */
public abstract interface BrowserConnection extends CloseableResource
{
}
