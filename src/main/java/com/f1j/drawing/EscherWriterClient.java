/*
 * Callback contract through which EscherWriter hands the bodies of client textbox, client data and
 * client anchor records to its owner.
 */
package com.f1j.drawing;

import com.f1j.nio.ByteBuffer;

public interface EscherWriterClient {
    void writeClientTextbox(ByteBuffer buf, Object context, ShapeImpl shape) throws Exception;

    void writeClientData(ByteBuffer buf, Object context, ShapeImpl shape) throws Exception;

    void writeClientAnchor(ByteBuffer buf, Object context, ClientAnchor anchor, DrawingClient dc) throws Exception;
}
