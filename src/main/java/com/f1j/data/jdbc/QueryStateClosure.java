/*
 * Declares a package-private class with no fields or methods, holding no state.
 */
package com.f1j.data.jdbc;

class QueryStateClosure
{
}
