package com.f1j.drawing;

/**
  Interface provided by parties who are interested in reading specific
  data types encountered by the EscherReader.
*/
public interface EscherReaderClient
{
	/**
		Called by a reader after a drawing has been created so that the
		client may initialize the drawing's client.
	*/
	void initDrawingClient(DrawingClient client, DrawingImpl dg);

	/**
		Called by a reader to request more bytes.

		@return the new length of the buffer being read.
	*/
    int getMoreBytes(Object context) throws Exception;

	/**
		Called by a reader when a client textbox record is encountered.
	*/
	void readClientTextbox(Object context, ShapeImpl sp,
								   byte[] rgb, int cb, int cbSize)
							   throws Exception;

	/** Called by a reader when a client anchor record is encountered. */
	ClientAnchor readClientAnchor(Object context, byte[] rgb, int cb,
								  int cbSize)
		throws Exception;

	/**
		Called by a reader when a client data record is encountered.
		<p>
		Returns the shape the reader continues with; null drops the shape.
	*/
	ShapeImpl readClientData(Object context, ShapeImpl sp, byte[] rgb,
									int cb, int cbSize)
								throws Exception;
}
