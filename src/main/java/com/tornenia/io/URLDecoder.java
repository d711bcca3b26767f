package com.tornenia.io;

/**
 * Final class with no members; it cannot be subclassed and adds no behaviour.
 */
public final class URLDecoder
{
}
