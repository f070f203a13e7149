/*
 * Holds one zero-capacity, heap-backed ByteBufferImpl_1_4 per Dummy instance.
 */
package com.f1j.nio;

public class Dummy
{
  ByteBufferImpl_1_4 byteBuffer_1_4 = new ByteBufferImpl_1_4(0,false);

}
