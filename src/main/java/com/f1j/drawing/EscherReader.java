/*
 * Parses a little-endian stream of records, each with an 8-byte header holding version, instance,
 * type and length, into a drawing group, drawings and their shape trees, selections and property
 * tables. Bytes arrive in chunks: when reading passes the end of the buffer, the client refills it
 * and the reader shifts its record and container end offsets back by the discarded count.
 * Containers nest, with startContainer narrowing the parse to one container and finishContainer
 * skipping what is left and restoring the outer bound. A drawing group must be read with read
 * before readDrawing, and readSelection resolves shape ids only against the drawing the last
 * readDrawing built.
 */
package com.f1j.drawing;

import com.f1j.imagex.EFormat;
import com.f1j.nio.ByteBuffer;
import com.f1j.paint.Rect;
import com.f1j.util.CharBuffer;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.GUID;
import com.f1j.util.InvalidFileException;
import com.f1j.util.Obj;

/**
 * Keeps the whole parse cursor in fields, so an instance runs one read at a time; m_dg, m_sp and
 * m_spgr hold the drawing, the current shape and the group that new shapes attach to.
 */
public class EscherReader extends Obj implements EscherConstants, ShapeConstants
{
	/**
	 * Set by read and kept after it, because readDrawing rejects the call while this is null.
	 */
	public DrawingGroupImpl m_dgg;
	public DrawingImpl m_dg;
	public ShapeImpl m_sp;
	public GroupShapeImpl m_spgr;

	/**
	 * Buffer index where stream data begins after every refill; bytes before it are not parsed.
	 */
	byte[] m_buf;
	int m_nReserved;
	/**
	 * Index one past the last valid byte in m_buf.
	 */
	int m_nBufLen;
	int m_nBuf;
	/**
	 * End of the innermost open container as a buffer index; Integer.MAX_VALUE at top level.
	 */
	int m_nContainerEnd;
	int m_nRecInst;
	int m_nRecVer;
	short m_eRecType;
	int m_nRecLen;
	int m_nRecEnd;
	/**
	 * Total bytes discarded by refills during the current read, used to turn buffer indexes into
	 * stream positions and back.
	 */
	int m_nBufAdjustment;
	EscherReaderClient m_client;
	public Object m_context;

	public EscherReader(EscherReaderClient client)
	{
		m_client = client;
	}

	/**
	 * Shares the drawing group of another reader, so readDrawing can run here with a different
	 * client.
	 */
	public EscherReader(EscherReader main, EscherReaderClient client)
	{
		m_dgg = main.m_dgg;
		m_client = client;
	}

	public void read(DrawingGroupImpl dgg, Object context,
				byte[] buf, int reserved, int len) throws Exception
	{
		try
		{
			// A reader that already holds a group rejects a second read as corrupt.
			if (m_dgg != null)
			{
				throwCorruptFile();
			}
			initRead(context, buf, reserved, len);
			m_dgg = dgg;
			// Record types are read as signed shorts, so a type of 0xF000 arrives as -4096.
			if (next() && m_eRecType == -4096)	//	drawing group container
			{
				readDggContainer();
			}
			else
			{
				throwCorruptFile();
			}
		}
		catch (Exception e)
		{
			// Cleared so a partly built group cannot be used by a later readDrawing.
			m_dgg = null;
			throw e;
		}
		finally
		{
			uninitRead();
		}
	}

	public DrawingImpl readDrawing(Object context, DrawingClient client,
				byte[] buf, int reserved, int len) throws Exception
	{
		try
		{
			if (m_dgg == null)
			{
				throwCorruptFile();
			}
			initRead(context, buf, reserved, len);
			if (next() && m_eRecType == -4094)	//	drawing container
			{
				return readDgContainer(client);
			}
			else
			{
				throwCorruptFile();
				return null;
			}
		}
		catch (Exception e)
		{
			m_dg = null;
			throw e;
		}
		finally
		{
			uninitRead();
		}
	}

	public void readGelFrame(PropertyContainer dest, Object context,
				byte[] buf, int reserved, int len) throws Exception
	{
		try
		{
			initRead(context, buf, reserved, len);
			// The header read by next() replaces this value.
			m_nRecVer = 15;
			if (next())
			{
				// Bounds the parse to this single record, so only the first record of the buffer
				// is used.
				m_nContainerEnd = m_nRecEnd;

				switch (m_eRecType)
				{
				case -4085:	//	property table
					dest.readProperties(
							ByteBuffer.wrap(getRecordBuf()), m_dgg, m_nRecInst);
					break;

				default:
					break;
				}
			}
		}
		finally
		{
			uninitRead();
		}
	}

	/**
	 * Expects one record: a count, a selection type kept as its low 16 bits, a focus shape id,
	 * then count shape ids.
	 */
	public void readSelection(Selection dest, Object context,
				byte[] buf, int reserved, int len) throws Exception
	{
		// Reset first so dest is empty when no drawing exists or the record is of another type.
		dest.m_eSelectionType = 0;
		dest.m_spFocus = null;
		dest.m_selections.clear();
		dest.m_bNeedsUpdate = true;

		if (m_dg != null)	//	valid context exists
		{
			try
			{
				initRead(context, buf, reserved, len);
				if (next())
				{
					m_nContainerEnd = m_nRecEnd;

					switch (m_eRecType)
					{
					case -3815:	//	selection record
						int cSpids = readInt();
						dest.m_eSelectionType = (short)(readInt() & 0xFFFF);
						dest.m_spFocus = m_dg.findShape(readInt());

						for (int i = 0; i < cSpids; i++)
						{
							// Ids with no matching shape in the drawing are skipped rather than
							// treated as corrupt.
							ShapeImpl sp = m_dg.findShape(readInt());
							if (sp != null)
							{
								dest.m_selections.add(sp);
							}
						}

						// When the focus id matched no shape, the first shape that was found
						// becomes the focus.
						if (dest.m_spFocus == null && dest.m_selections.getSize() > 0)
						{
							dest.m_spFocus = (ShapeImpl)dest.m_selections.getObject(0);
						}
						break;

					default:
						break;
					}
				}
			}
			finally
			{
				uninitRead();
			}
		}
	}

	protected void initRead(Object context, byte[] buf,
				int reserved, int len) throws Exception
	{
		m_context = context;
		m_buf = buf;
		// Setting the record end to the data start makes the first next() read a header at that
		// position.
		m_nRecEnd = reserved;
		m_nBuf = reserved;
		m_nReserved = reserved;
		m_nBufLen = len;
		m_nContainerEnd = Integer.MAX_VALUE;
		m_nBufAdjustment = 0;
	}

	/**
	 * Keeps the reserved prefix and restarts reading at m_nReserved. Example: reserved 4, length
	 * 1024 and record end 1100 give cb 1020, so the record end becomes 80, still 76 bytes past the
	 * new data start, just as 1100 was 76 past 1024.
	 */
	protected void getMoreBytes() throws Exception
	{
		if (m_client == null)
		{
			throwCorruptFile();
		}

		//	advance record end and container end to new buffer
		//	and account for the unloaded bytes
		int cb = m_nBufLen - m_nReserved;
		m_nRecEnd -= cb;
		m_nContainerEnd -= cb;
		m_nBufAdjustment += cb;

		//	fetch more bytes and reposition current buffer offset
		m_nBufLen = m_client.getMoreBytes(m_context);
		m_nBuf = m_nReserved;
	}

	protected void uninitRead() throws Exception
	{
		// Drops the caller's buffer and context; m_dgg and m_dg stay for later calls.
		m_buf = null;
		m_nBufLen = 0;
		m_context = null;
	}

	/**
	 * Moves past the rest of the current record, refilling as needed, and reads the next header.
	 * Returns false exactly at the container end; afterwards m_nBuf is at the body start and
	 * m_nRecEnd at the body end.
	 */
	boolean next() throws Exception
	{
		while (m_nRecEnd > m_nBufLen)
		{
			getMoreBytes();
		}
		m_nBuf = m_nRecEnd;

		if (m_nRecEnd == m_nContainerEnd)
		{
			return false;
		}
		else if ((m_nRecEnd += 8) <= m_nContainerEnd)
		{
			//	read the 8 byte record header and
			//	calculate the offset to the next record
			readHeader();
			// The body must fit inside the container. Example: container end 200 with body start
			// 150 allows a length of at most 50; 51 is corrupt.
			if (m_nRecLen < 0 || m_nRecLen > m_nContainerEnd - m_nBuf)
			{
				throwCorruptFile();
			}
			m_nRecEnd = m_nBuf + m_nRecLen;
			return true;
		}
		else
		{
			// A header that would cross the container end is corrupt.
			throwCorruptFile();
			return false;
		}
	}

	final void readHeader() throws Exception
	{
		// The low 4 bits hold the version and the upper 12 the instance; masking with 0xFFF0
		// removes the sign extension of the short, so 0xF00F gives version 15 and instance 0xF00.
		short ver_inst = readShort();
		m_nRecVer = ver_inst & 0x000F;
		m_nRecInst = ((ver_inst & 0xFFF0) >>> 4);
		m_eRecType = readShort();
		m_nRecLen = readInt();
	}

	/**
	 * Only version-15 records open containers. The current record becomes the container, and
	 * m_nRecEnd is rewound to its body start so next() reads the first child.
	 */
	final int startContainer() throws Exception
	{
		if (m_nRecVer != 15)
		{
			throwCorruptFile();
		}
		// Saved as a stream position because refills inside the container shift buffer indexes. At
		// top level this is exactly Integer.MAX_VALUE, since each refill subtracts from the end
		// what it adds to the adjustment.
		int prevContainerEnd = m_nContainerEnd + m_nBufAdjustment;
		m_nContainerEnd = m_nRecEnd;
		m_nRecEnd = m_nBuf;
		return prevContainerEnd;
	}

	/**
	 * Skips any unread children and converts the saved outer end back with the current adjustment.
	 * Example: an outer end saved as 5000, after one refill discarding 1020, is restored as index
	 * 3980.
	 */
	final void finishContainer(int oldContainerEnd) throws Exception
	{
		//	jump to the end of the current container
		while (m_nContainerEnd > m_nBufLen)
		{
			getMoreBytes();
		}
		m_nRecEnd = m_nContainerEnd;
		m_nBuf = m_nRecEnd;
		m_nContainerEnd = oldContainerEnd - m_nBufAdjustment;
	}

	void readBStoreContainer() throws Exception
	{
		// The container instance holds the entry count.
		m_dgg.m_imageTable.preAllocate(m_nRecInst);
		int oldContainerEnd = startContainer();

		byte bBlipType;
		EFormat eFormat;
		GUID guidImageID;
		GUID guidMetaID;
		int size;
		int cRef;
		short nReserved1;
		String name;
		byte[] buf;
		boolean isLink;
		int nReserved2;

		while (next())
		{
			switch (m_eRecType)
			{
			case -4089:	//	blip store entry
				bBlipType = readByte();
				// The type byte indexes s_imageFormats, so negative or out-of-range values are
				// corrupt.
				if (bBlipType < 0 || bBlipType >= s_imageFormats.length)
				{
					throwCorruptFile();
				}
				eFormat = s_imageFormats[bBlipType];
				guidImageID = new GUID();
				guidMetaID = new GUID();
				skip(1);
				readBytes(guidImageID.m_bytes, 16);
				skip(2);
				size = readInt();
				cRef = readInt();
				skip(4); // skip the offset in the delay stream
				nReserved1 = (short)readByte();
				byte cchName = readByte();
				skip(2);

				name = null;
				// Reads 16-bit characters until a zero; the count byte only decides whether a name
				// is present.
				if (cchName > 0)
				{
					short ch;
					CharBuffer sb = new CharBuffer();
					while ((ch = readShort()) != 0)
					{
						sb.append((char)ch);
					}
					name = sb.toString();
				}

				buf = null;
				isLink = false;
				nReserved2 = 255;

				if (size > 0)
				{
					// Reads the embedded record header without next(), so m_nRecEnd still ends the
					// store entry and bytesLeft covers the rest of the entry.
					readHeader();
					isLink = (m_nRecInst & 0x1) != 0;
					switch (bBlipType)
					{
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						// Types 2 to 7 carry a 16-byte id first, a second id when the link bit is
						// set, then one more byte for formats that are not metafiles.
						readBytes(guidMetaID.m_bytes, 16);
						if (isLink)
						{
							//  grab the image guid
							readBytes(guidImageID.m_bytes, 16);
						}
						if (!Image.isFormatMetafile(eFormat))
						{
							nReserved2 = readByte();
						}
						buf = new byte[bytesLeft()];
						readBytes(buf, bytesLeft());
						break;
					default:
						buf = new byte[bytesLeft()];
						readBytes(buf, bytesLeft());
						break;
					}
				}
				else
				{
					// A size of zero or less produces an image with the error format and no data.
					isLink = false;     //  no image data
					eFormat = Image.eFormatError;
				}

				Image image = new Image(buf, eFormat, name, nReserved1, cRef,
										guidImageID, guidMetaID, isLink,
										m_dgg.getGroup(), nReserved2);
				m_dgg.m_imageTable.add(image);
				break;

			default:
				break;
			}
		}
		finishContainer(oldContainerEnd);
	}

	void readDggContainer() throws Exception
	{
		int oldContainerEnd = startContainer();
		// A group container without a -4090 record is corrupt.
		boolean bRecFidclsFound = false;

		while (next())
		{
			switch (m_eRecType)
			{
			case -4095:	//	blip store container
				readBStoreContainer();
				break;

			case -4090:	//	drawing group record with id clusters
				bRecFidclsFound = true;
				m_dgg.m_spidMax = readInt();
				int cIDCLs = readInt();
				skip(4);	//	skip cSPSaved
				skip(4);	//	skip cDgSaved

				//	destroy an existing handle factories / drawings / clusters
				m_dgg.m_handleFactories.clear();
				m_dgg.m_drawings.clear();
				m_dgg.m_clusters.clear();

				// The count includes one entry that has no id pair, so the loop reads one pair
				// fewer. Example: a count of 3 reads two pairs and builds clusters 1 and 2.
				for (int i = 1; i < cIDCLs; i++)
				{
					int dgid = readInt();
					int spidMaxDg = readInt();

					//	create a handle factory
					HandleFactory factory =
						m_dgg.newHandleFactory(dgid, getFileReadingPermit());

					//	create the drawing cluster
					m_dgg.newCluster(factory, i, getFileReadingPermit())
						.setNumHandles(spidMaxDg, getFileReadingPermit());
				}
				break;

			case -3814:	//	most recently used colors
				// The instance is the number of colors and must fit the existing array.
				if (m_nRecInst > m_dgg.m_mruColors.length)
				{
					throwCorruptFile();
				}
				m_dgg.m_nMruColors = m_nRecInst;
				for (int i = 0; i < m_nRecInst; i++)
				{
					m_dgg.m_mruColors[i] = readInt();
				}
				// Example: 10 colors give a position of 2.
				m_dgg.m_nMruPos = m_dgg.m_nMruColors % 8;
				break;

			default:
				break;
			}
		}
		if (!bRecFidclsFound)
		{
			throwCorruptFile();
		}
		finishContainer(oldContainerEnd);
	}

	DrawingImpl readDgContainer(DrawingClient client) throws Exception
	{
		m_dg = null;
		int oldContainerEnd = startContainer();

		while (next())
		{
			switch (m_eRecType)
			{
			// Must come before any group or regroup record, which both require m_dg. After 4
			// skipped bytes the body holds the last shape id of the drawing's handle factory.
			case -4088:	//	drawing record
				m_dg =
					client.createDrawing(
						m_dgg, m_nRecInst, getFileReadingPermit());
				skip(4);
				m_dg.getHandleFactory().setLastSPID(readInt(), getFileReadingPermit());
				m_dgg.addDrawing(m_dg, m_nRecInst, getFileReadingPermit());
				m_client.initDrawingClient(client, m_dg);
				break;

			case -4093:	//	group shape container
				if (m_dg == null)
				{
					throwCorruptFile();
				}
				readSpgrContainer(true);
				break;

			case -3816:	//	regroup items
				if (m_dg == null)
				{
					throwCorruptFile();
				}
				// The instance is the number of regroup items, each read as two shorts.
				for (int i = 0; i < m_nRecInst; i++)
				{
					m_dg.addRegroupItem(new RegroupItem(
						readShort(), readShort()), getFileReadingPermit());
				}
				break;

			default:
				break;
			}
		}
		if (m_dg == null)
		{
			throwCorruptFile();
		}
		finishContainer(oldContainerEnd);
		return m_dg;
	}

	/**
	 * The first child of the top group container must be a shape container in which a -4087 record
	 * precedes the -4086 record; the patriarch it builds becomes m_spgr, the parent of later
	 * shapes.
	 */
	void readPatriarch() throws Exception
	{
		if (next() && m_eRecType == -4092)	//	shape container
		{
			boolean bPatriarchFound = false;

			int oldContainerEnd = startContainer();

			//	read the patriarch's shape container
			boolean bRecSpgrFound = false;

			while (next())
			{
				switch (m_eRecType)
				{
				case -4087:	//	group shape record
					bRecSpgrFound = true;
					break;

				case -4086:	//	shape record
					if (!bRecSpgrFound)
					{
						throwCorruptFile();
					}
					bPatriarchFound = true;
					int spid = readInt();
					m_spgr =
						new GroupShapeImpl(
							m_dg, spid, (GroupShapeImpl) null, getFileReadingPermit());
					m_dg.setPatriarch(m_spgr, getFileReadingPermit());
					// Only the low three flag bits are checked, and they must equal 5.
					int spf_flags = readInt() & 0x0007;
					if (spf_flags != 5)	//	must be a group and the patriarch
					{
						throwCorruptFile();
					}
					break;

				default:
					break;
				}
			}
			if (!bPatriarchFound)
			{
				throwCorruptFile();
			}
			finishContainer(oldContainerEnd);
		}
		else
		{
			throwCorruptFile();
		}
	}

	/**
	 * The first child defines the group itself, either the patriarch or a group shape; the
	 * remaining children are shapes or nested groups.
	 */
	void readSpgrContainer(boolean isPatriarch) throws Exception
	{
		int oldContainerEnd = startContainer();

		if (isPatriarch)
		{
			readPatriarch();
		}
		else
		{
			// An empty group container is accepted.
			if (next())
			{
				if (m_eRecType == -4092)
				{
					readSpContainer(true);
				}
				else
				{
					throwCorruptFile();
				}
			}
		}

		while (next())
		{
			switch (m_eRecType)
			{
			case -4092:	//	shape container
				readSpContainer(false);
				break;

			case -4093:	//	nested group shape container
				// Restored even when reading fails, so shapes that follow a nested group attach to
				// the outer group.
				GroupShapeImpl savedGroup = m_spgr;
				try
				{
					readSpgrContainer(false);
				}
				finally
				{
					m_spgr = savedGroup;
				}
				break;

			default:
				break;
			}
		}
		finishContainer(oldContainerEnd);
	}

	//	Creates the shape for the given shape type; returns null for
	//	unsupported types.  Subclasses may override.
	protected ShapeImpl createShape(int recInst, int spid) throws Exception
	{
		switch (recInst)
		{
		case  1:
			return new AutoShapeImpl(m_dg, spid, m_spgr,
											 (short) 0, getFileReadingPermit());

		case  3:
			return new AutoShapeImpl(m_dg, spid, m_spgr,
											 (short) 1, getFileReadingPermit());

		case 20:
			return new AutoShapeImpl(m_dg, spid, m_spgr,
											 (short) 2, getFileReadingPermit());

		case 202:
			return new AutoShapeImpl(m_dg, spid, m_spgr,
											 (short) 3, getFileReadingPermit());

		case 75:
			return new PictureImpl(m_dg, spid, m_spgr,
											 getFileReadingPermit());

		case 201:
			return new FormControl.Stub(m_dg, spid, m_spgr,
											 getFileReadingPermit());				
		default:
			return null;
		}
	}

	/**
	 * Reads the instance of the current shape record, which must be 0 for a group.
	 */
	protected GroupShapeImpl createGroupShape(int spid) throws Exception
	{
		if (m_nRecInst != 0)
		{
			throwCorruptFile();
		}
		return new GroupShapeImpl(m_dg, spid, m_spgr, getFileReadingPermit());
	}


	/**
	 * Builds one shape. Each early return leaves m_sp null, and the finally block still skips to
	 * the container end, so parsing goes on with the next sibling. Property, anchor, data and
	 * textbox records that come before the shape record are corrupt.
	 */
	void readSpContainer(boolean patriarch) throws Exception
	{
		m_sp = null;

		int oldContainerEnd = startContainer();
		Rect coordinateSpace = null;

		try
		{
			while (next())
			{
				switch (m_eRecType)
				{
				case -4087:	//	group shape record
					coordinateSpace = new Rect(readInt(), readInt(),
											   readInt(), readInt());
					break;

				case -4086:	//	shape record
					// A group shape needs the coordinate space from a -4087 record that comes
					// earlier.
					if (patriarch && coordinateSpace == null)
					{
						throwCorruptFile();
					}
					int spid = readInt();
					if (patriarch)
					{
						m_sp = m_spgr = createGroupShape(spid);
						m_spgr.setCoordinateSpace(coordinateSpace);
					}
					else
					{
						// A type that createShape does not map drops the shape.
						m_sp = createShape(m_nRecInst, spid);
						if (m_sp == null)
						{
							return;
						}
					}

					int spf_flags = readInt();

					// Bit 2 must be clear, bit 0 must match the patriarch argument, and bit 1 must
					// be set exactly when the shape is not top level.
					if ((spf_flags & 0x4) != 0)
					{
						throwCorruptFile();
					}
					if (((spf_flags & 0x1) != 0) ^ patriarch)
					{
						throwCorruptFile();
					}
					if (((spf_flags & 0x2) != 0) ^ !(m_sp.isTopLevel()))
					{
						throwCorruptFile();
					}
					// Bit 3 drops the shape, as does bit 8 or 10 in the 0x500 test below.
					if ((spf_flags & 0x8) != 0)
					{
						m_sp = null;
						return;
					}
					m_sp.m_bFlipH = ((spf_flags & 0x40) != 0);
					m_sp.m_bFlipV = ((spf_flags & 0x80) != 0);
					if ((spf_flags & 0x500) != 0)
					{
						m_sp = null;
						return;
					}
					break;

				case -4085:	//	property table
					if (m_sp == null)
					{
						throwCorruptFile();
					}
					ByteBuffer buf = ByteBuffer.wrap(getRecordBuf());
					m_sp.readProperties(buf, m_dgg, m_nRecInst);
					break;

				case -4081:	//	child anchor
					{
						if (m_sp == null)
						{
							throwCorruptFile();
						}
						m_sp.setChildAnchor(
							new Rect(readInt(), readInt(),
									 readInt(), readInt()));
					}
					break;

				case -4080:	//	client anchor
					{
						if (m_sp == null)
						{
							throwCorruptFile();
						}
						// When the whole record lies in the buffer, the client reads it in place;
						// otherwise it gets a copy. next() later moves to m_nRecEnd, so m_nBuf
						// need not be advanced here.
						if (m_nRecEnd <= m_nBufLen)
						{
							m_sp.initClientAnchor(
								m_client.readClientAnchor(m_context, m_buf, m_nBuf,
													m_nRecEnd - m_nBuf));
						}
						else
						{
							byte[] tempbuf = getRecordBuf();
							m_sp.initClientAnchor(
								m_client.readClientAnchor(m_context,
														  tempbuf, 0,
														  tempbuf.length));
						}
					}
					break;

				case -4079:	//	client data
					if (m_sp == null)
					{
						throwCorruptFile();
					}

					if (m_nRecEnd <= m_nBufLen)
					{
						// The client may return a replacement shape; null or a FormControl.Stub
						// drops the shape.
						m_sp =
							m_client.readClientData(m_context, m_sp, m_buf,
												m_nBuf, m_nRecEnd - m_nBuf);
					}
					else
					{
						byte[] tempbuf = getRecordBuf();
						m_sp =
							m_client.readClientData(m_context, m_sp, tempbuf, 0,
		                         tempbuf.length);
					}
					if (m_sp == null || m_sp instanceof FormControl.Stub)
					{
						m_sp = null;
						return;
					}
					break;

				case -4083:	//	client textbox
					if (m_sp == null)
					{
						throwCorruptFile();
					}
					if (m_nRecEnd <= m_nBufLen)
					{
						m_client.readClientTextbox(
							m_context, m_sp, m_buf, m_nBuf, m_nRecEnd - m_nBuf);
					}
					else
					{
						byte[] tempbuf = getRecordBuf();
						m_client.readClientTextbox(
							m_context, m_sp, tempbuf, 0, tempbuf.length);
					}
					break;

				default:
					break;
				}
			}
			m_sp.getParentGroupShape().addShape(m_sp, false);
		}
		finally
		{
			finishContainer(oldContainerEnd);
		}
	}

	//	read methods assume that the data to read lies within the current record
	final int bytesLeft()
	{
		return m_nRecEnd - m_nBuf;
	}

	/**
	 * Copies across buffer boundaries, refilling each time the buffer runs out.
	 */
	final void readBytes(byte[] buf, int cb) throws Exception
	{
		if (m_nRecEnd - m_nBuf < cb)
		{
			throwCorruptFile();
		}
		int offset = 0;
		for (int cbLeft; (cbLeft = m_nBufLen - m_nBuf) < cb;)
		{
			System.arraycopy(m_buf, m_nBuf, buf, offset, cbLeft);
			offset += cbLeft;
			m_nBuf += cbLeft;
			cb -= cbLeft;
			//	fetch more bytes
			getMoreBytes();
		}
		//	copy remaining bytes
		System.arraycopy(m_buf, m_nBuf, buf, offset, cb);
		m_nBuf += cb;
	}

	/**
	 * Assembles cb bytes low byte first, refilling mid-value; it does not check the record bound,
	 * which its callers do. Example: bytes 0x34 and 0x12 give 0x1234.
	 */
	final int readInt(int cb) throws Exception
	{
		int j = 0;
		for (int i = 0; i < cb; i++)
		{
			if (m_nBuf == m_nBufLen)
			{
				getMoreBytes();
			}
			j = j | ((m_buf[m_nBuf++] & 0xff) << (i * 8));
		}
		return j;
	}

	final byte readByte() throws Exception
	{
		if (m_nRecEnd - m_nBuf < 1)
		{
			throwCorruptFile();
		}
		// The result is the signed byte value.
		return (m_nBufLen - m_nBuf < 1) ? (byte)readInt(1)
				: (byte)(m_buf[m_nBuf++] & 0xFF);
	}

	final int readInt() throws Exception
	{
		if (m_nRecEnd - m_nBuf < 4)
		{
			throwCorruptFile();
		}
		return (m_nBufLen - m_nBuf < 4) ? readInt(4)
				: ((m_buf[m_nBuf++] & 0xFF)
				| ((m_buf[m_nBuf++] & 0xFF) << 8)
				| ((m_buf[m_nBuf++] & 0xFF) << 16)
				| ((m_buf[m_nBuf++] & 0xFF) << 24));
	}

	final short readShort() throws Exception
	{
		if (m_nRecEnd - m_nBuf < 2)
		{
			throwCorruptFile();
		}
		return (m_nBufLen - m_nBuf < 2) ? (short)readInt(2)
				: (short)((m_buf[m_nBuf++] & 0xFF)
				| (short)((m_buf[m_nBuf++] & 0xFF) << 8));
	}

	/**
	 * May move past the buffer end; each refill carries the overshoot. Example: length 1024,
	 * position 1020 and a skip of 8 leave 4 over, so reading resumes at m_nReserved + 4.
	 */
	final void skip(int cb) throws Exception
	{
		if (m_nRecEnd - m_nBuf < cb)
		{
			throwCorruptFile();
		}
		m_nBuf += cb;
		while (m_nBuf > m_nBufLen)
		{
			int cbOver = m_nBuf - m_nBufLen;
			getMoreBytes();
			m_nBuf += cbOver;
		}
	}

	/**
	 * Copies the rest of the record body into a new array. m_nBuf is not moved after the final
	 * copy; the next call to next() repositions it.
	 */
	final byte[] getRecordBuf() throws Exception
	{
		byte[] tempbuf = new byte[m_nRecEnd - m_nBuf];
		int offset = 0;
		while (m_nRecEnd > m_nBufLen)
		{
			System.arraycopy(m_buf, m_nBuf, tempbuf, offset,
							 m_nBufLen - m_nBuf);
			offset += (m_nBufLen - m_nBuf);
			m_nBuf = m_nBufLen;
			getMoreBytes();
		}
		System.arraycopy(m_buf, m_nBuf, tempbuf, offset,
						 m_nRecEnd - m_nBuf);
		return tempbuf;
	}

	/**
	 * Reads little-endian values from any array with no bounds or record checks.
	 */
	final int getInt(byte[] buf, int offset)
	{
		return ((buf[offset] & 0xFF)
		| ((buf[offset + 1] & 0xFF) << 8)
		| ((buf[offset + 2] & 0xFF) << 16)
		| ((buf[offset + 3] & 0xFF) << 24));
	}

	final short getShort(byte[] buf, int offset)
	{
		return (short)((buf[offset] & 0xFF)
				| (short)((buf[offset + 1] & 0xFF) << 8));
	}

	/**
	 * Unsigned, where getShort is signed: bytes 0xFF and 0xFF give 65535 here and -1 there.
	 */
	final int getWord(byte[] buf, int offset)
	{
		return (buf[offset] & 0xFF)
				| ((buf[offset + 1] & 0xFF) << 8);
	}

	/**
	 * Every structural error in the stream is reported as InvalidFileException.
	 */
	static final void throwCorruptFile() throws Exception
	{
		throw new InvalidFileException();
	}

	final FileReadingPermit getFileReadingPermit()
	{
		return s_permit;
	}

	/**
	 * One shared permit instance is passed to every construction and setup call made during
	 * parsing.
	 */
	private static FileReadingPermit s_permit = new FileReadingPermit() {};
}
