/*
 * An empty package-private class with no members.
 */
package com.f1j.data.adapter;

 class TransformerClosure
{
}
