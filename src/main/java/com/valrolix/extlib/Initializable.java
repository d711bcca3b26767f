package com.valrolix.extlib;

/**
 * Interface with no declared methods or constants of its own.
 */
public abstract interface Initializable
{
}
