package com.f1j.util;

/**
 * A shared object that belongs to a client object (a book's drawing group, a selection's drawing
 * selection) and is made for it on demand by an OnDemandFactory.
 */
public interface SharedWithClient extends Shared
{
}
