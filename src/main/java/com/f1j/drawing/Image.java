/*
 * Holds one picture for a drawing. It has either its own byte buffer with format, usage, two
 * GUIDs, EMU size and a CRC32 of the bytes, or a shared Texture whose data, GUID and index take
 * priority once set. The constructors detect the format and convert GIF, and optionally DIB, input
 * to PNG, or resolve a texture from the group's Cache before falling back to init. compare,
 * hashCode and equalsImageData use the CRC or texture GUID for identity, and a reference count
 * decides whether the image is still used. The Escher methods turn the format into a record type,
 * instance value and payload layout for writing.
 */
package com.f1j.drawing;

import com.f1j.image.PngEncoder;
import com.f1j.imagex.Constants;
import com.f1j.imagex.EFormat;
import com.f1j.imagex.InfoReader;
import com.f1j.nio.ByteBuffer;
import com.f1j.nio.ByteOrder;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.GUID;
import com.f1j.util.Group;
import com.f1j.util.IndexObj;
import com.f1j.util.Mutable;

import java.util.zip.CRC32;

public class Image extends IndexObj implements Constants, EscherConstants {
  public static final short eUsageDefault = 0;
  public static final short eUsageTexture = 1;

  /**
   * Builds an image from raw file bytes, and null gives a cleared image in the error format.
   * Otherwise both GUIDs are new random ones, with zero references, default usage and fill index
   * 255.
   */
  Image(byte[] b, boolean fUseImageAPI) {
    if (b == null) {
      clear();
    } else {
      ByteBuffer bb = ByteBuffer.wrap(b);
      EFormat eFormat = EFormat.getFormat(bb);

      if (eFormat == eFormatGIF) {
        // A failed conversion leaves the format null, which becomes eFormatUnknown below.
        b = (new PngEncoder()).convert(b, 0, (short) -1);

        if (b == null) {
          eFormat = null;
        } else {
          eFormat = eFormatPNG;
          bb = ByteBuffer.wrap(b);
        }
      } else if (eFormat == eFormatDIB) {
        if (fUseImageAPI) {
          // With the image API enabled a DIB is also re-encoded as PNG; otherwise it stays a DIB.
          b = (new PngEncoder()).convert(b, 0, (short) 7);

          if (b == null) {
            eFormat = null;
          } else {
            eFormat = eFormatPNG;
            bb = ByteBuffer.wrap(b);
          }
        } else {
          // Only data that starts with 'BM' and is longer than 14 bytes is stripped; bb then wraps
          // the shorter copy while b still holds the original.
          if (b.length > 14 && b[0] == 'B' && b[1] == 'M') {
            // drop the 14-byte bitmap file header
           byte[] dst = new byte[b.length - 14];
           System.arraycopy(b, 14, dst, 0, dst.length);

            bb = ByteBuffer.wrap(dst);
          }
        }
      }

      if (eFormat == null) {
        eFormat = eFormatUnknown;
      }
      init(bb, eFormat, null, Image.eUsageDefault, 0, GUID.createRandom(), GUID.createRandom(), false, 255);
    }
  }

  /**
   * Reuses a cached texture that matches uidPrimary, preferring the stock texture for fillIndex.
   * The bytes themselves go through init only when no texture is found or b is null.
   */
  Image(byte[] b, EFormat eFormat, String strFileName, short eUsage, int nRefs, GUID uidPrimary, GUID uidSecondary, boolean isUIDPrimaryWithBlip, Group group, int fillIndex) {
    if (b != null) {
      Cache cache = Cache.getCache(group);
      Texture texture = null;
      Texture stockTexture = cache.getStockTexture(fillIndex);
      
      // The stock texture is taken only when its GUID matches; otherwise the cache is searched by
      // uidPrimary.
      if (stockTexture != null && stockTexture.getGUID().equals(uidPrimary)) {
        texture = stockTexture;
      } else {
        texture = cache.getTexture(uidPrimary);
      }
      
      if (texture != null) {
        initTexture(texture, eFormat, nRefs);
      }
    }
    if (!hasTexture()) {
      init(b == null ? null : ByteBuffer.wrap(b), eFormat, strFileName, eUsage, nRefs, uidPrimary, uidSecondary, isUIDPrimaryWithBlip, fillIndex);
    }
  }

  /**
   * Wraps an existing texture as a DIB image holding one reference.
   */
  public Image(Texture texture) {
    initTexture(texture, eFormatDIB, 1);
  }

// only used by newInstance
  private Image() {
  }

// * public access functions *
  public int addRef() {
    // Returns the count after incrementing.
    return ++m_nRefs;
  }

  public void clear() {
    // Puts the image in eFormatError, which ImageTable treats as an empty slot. A texture-backed
    // image keeps its m_texture reference but calls clear on it, and copy shares that reference.
    m_eFormat = eFormatError;
    m_eUsage = eUsageDefault;
    m_nRefs = 0;
    m_uidPrimary.clear();
    m_uidSecondary.clear();
    m_strName = null;
    m_imageBuf = null;
    m_bUIDPrimaryWithBlip = false;
    m_nWidth = m_nHeight = 0;
    m_crcValue = 0L;

    if (hasTexture()) {
      m_texture.clear();
    }
  }

  public Mutable newInstance(CopyInfo copyInfo) {
    return new Image();
  }

  /**
   * Returns 0 for equal and 1 otherwise, never a negative value. Two texture-backed images match
   * by texture GUID; if either lacks a texture, format, usage and image bytes decide.
   */
  public int compare(Const c, CopyInfo copyInfo) {
    Image img = (Image) c;
    int result;

    if (hasTexture() && img.hasTexture()) {
      result = (this.m_texture.m_guid.equals(img.m_texture.m_guid)) ? 0 : 1;
    } else {
      result = (m_eFormat == img.m_eFormat && this.m_eUsage == img.m_eUsage && equalsImageData(img)) ? 0 : 1;
    }
    return result;
  }

  public void copy(Const c, CopyInfo copyInfo) {
    Image img = (Image) c;

    m_eFormat = img.m_eFormat;
    this.m_eUsage = img.m_eUsage;
    this.m_nRefs = img.m_nRefs;
    this.m_uidPrimary.copy(img.m_uidPrimary);
    this.m_uidSecondary.copy(img.m_uidSecondary);
    this.m_bUIDPrimaryWithBlip = img.m_bUIDPrimaryWithBlip;
    this.m_strName = img.m_strName;
    this.m_nWidth = img.m_nWidth;
    this.m_nHeight = img.m_nHeight;
    this.m_crcValue = img.m_crcValue;
    this.m_nFillIndex = img.m_nFillIndex;
    // The buffer goes through copyImageData while the texture reference is shared as is, and the
    // cached image adapter is not carried over.
    copyImageData(img.m_imageBuf);
    this.m_texture = img.m_texture;
  }

  public int hashCode() {
    // Texture-backed images hash by their texture, others by the low 32 bits of the CRC32 of their
    // bytes.
    if (hasTexture()) {
      return m_texture.hashCode();
    } else {
      return (int) m_crcValue;
    }
  }

  public ImageAdapter getImageAdapter(Adapter adapter) {
    // Created from the buffer and format on the first call and then cached; later calls return it
    // and ignore their adapter argument.
    if (m_imageAdapter == null) {
      m_imageAdapter = adapter.createImageAdapter(m_imageBuf, m_eFormat);
    }
    return m_imageAdapter;
  }

  public EFormat getFormat() {
    return m_eFormat;
  }

  public byte[] getImageArray() {
    // Texture data takes precedence over the image's own buffer.
    if (hasTexture()) {
      return m_texture.m_data;
    } else if (m_imageBuf != null) {
      return m_imageBuf.array();
    } else {
      return null;
    }
  }

  public ByteBuffer getImageBuf() {
    return m_imageBuf;
  }

  public GUID getPrimaryGUID() {
    // With a texture, both this and getSecondaryGUID return the texture's GUID.
    if (hasTexture()) {
      return m_texture.m_guid;
    } else {
      return m_uidPrimary;
    }
  }

  public GUID getSecondaryGUID() {
    if (hasTexture()) {
      return m_texture.m_guid;
    } else {
      return m_uidSecondary;
    }
  }

  public boolean isFormatError() {
    return m_eFormat == eFormatError;
  }

  public boolean isFormatMetafile() {
    return isFormatMetafile(m_eFormat);
  }

  public static final boolean isFormatMetafile(EFormat f) {
    // EMF, WMF and PICT are EFormatAbstractMetafile instances and answer true; eFormatError and
    // eFormatUnknown do not.
    return (f instanceof EFormatAbstractMetafile);
  }

  public boolean isUsed() {
    return m_nRefs > 0;
  }

  public void clearRefCount() {
    m_nRefs = 0;
  }

  public String toString() {
    return super.toString();
  }

  String getName() {
    return (hasTexture()) ? null : m_strName;
  }

  Texture getTexture() {
    return (hasTexture()) ? m_texture : null;
  }

  void initTexture(Texture texture, EFormat format, int nRefs) {
    // A null texture leaves every field unchanged; otherwise the fill index comes from the texture
    // and the CRC is taken over its data.
    if (texture != null) {
      m_texture = texture;
      m_eFormat = format;
      m_nRefs = nRefs;
      m_nFillIndex = texture.m_nIndex;
      createCRCValue();
    }
  }

  void setTexture(Texture texture) {
    m_texture = texture;
  }
 
  private boolean equalsImageData(Image img) {
    boolean result = false;

    // Different CRCs reject at once; matching CRCs still need equal buffers, or both buffers null.
    if (this.m_crcValue == img.m_crcValue) {
      if ((m_imageBuf != null) && (img.m_imageBuf != null)) {
        result = m_imageBuf.equals(img.m_imageBuf);
      } else {
        result = (m_imageBuf == img.m_imageBuf);
      }
    }
    return result;
  }
  
  private void copyImageData(ByteBuffer buf) {
    if (buf == null) {
      m_imageBuf = null;
    } else {
      m_imageBuf = buf.duplicate();
    }
  }

  private void createCRCValue() {
    if (hasTexture()) {
      CRC32 crc = new CRC32();

      crc.update(m_texture.m_data, 0, m_texture.m_data.length);
      m_crcValue = crc.getValue();
    } else if (m_imageBuf != null) {
      CRC32 crc = new CRC32();

      // Checksums limit bytes of the backing array from arrayOffset. With neither texture nor
      // buffer the CRC is 0, so two empty images compare equal.
      crc.update(m_imageBuf.array(), m_imageBuf.arrayOffset(), m_imageBuf.limit());
      m_crcValue = crc.getValue();
    } else {
      m_crcValue = 0L;
    }
  }
  
  public boolean hasTexture() {
    return m_texture != null;
  }
  
// * private implementation functions *
  private void init(ByteBuffer b, EFormat eFormat, String strFileName, short eUsage, int nRefs, GUID uidPrimary, GUID uidSecondary, boolean isUIDPrimaryWithBlip, int fillIndex) {
    // The buffer has to be set before createCRCValue, which reads it.
    m_imageBuf = b;
    createCRCValue();
    m_eFormat = eFormat;
    // Any failure reading size info, such as a null buffer or an unknown format, leaves width and
    // height at 0.
    try {
      InfoReader reader = eFormat.getInfoReader(b);
      m_nWidth = reader.getEmuWidth();
      m_nHeight = reader.getEmuHeight();
    } catch (Exception ex) {
      m_nHeight = m_nWidth = 0;
    }
    m_strName = strFileName;
    m_eUsage = eUsage;
    m_nRefs = nRefs;
    m_uidPrimary = uidPrimary;
    m_uidSecondary = uidSecondary;
    m_bUIDPrimaryWithBlip = isUIDPrimaryWithBlip;
    m_nFillIndex = fillIndex;
  }

  // index of the format in s_imageFormats, or 1 when it is not listed
  public int getEscherFormat() {
    int i;

    // Scans from the last entry down, so a format listed twice yields its higher index.
    for (i = EscherConstants.s_imageFormats.length; --i >= 0;) {
      if (EscherConstants.s_imageFormats[i] == m_eFormat) {
        return i;
      }
    }
    return 1;
  }

  public short getEscherRec(int format) {
    short escherRec;

    // Formats 1 to 7 each map to their own record type, e.g. 3 gives 0xf01b; any other value,
    // including 0, gives 0xf018.
    switch (format) {
      case 1:
        escherRec = (short) 0xf019;
        break;
      case 2:
        escherRec = (short) 0xf01a;
        break;
      case 3:
        escherRec = (short) 0xf01b;
        break;
      case 4:
        escherRec = (short) 0xf01c;
        break;
      case 5:
        escherRec = (short) 0xf01d;
        break;
      case 6:
        escherRec = (short) 0xF01E;
        break;
      case 7:
        escherRec = (short) 0xF01F;
        break;
      default:
        escherRec = (short) 0xf018;
        break;
    }
    return escherRec;
  }

  public short getEscherInst(int format) {

    short escherInst;

    switch (format) {
      case 1:
        escherInst = 0;
        break;
      case 2:
        escherInst = 980;
        break;
      case 3:
        escherInst = 534;
        break;
      case 4:
        escherInst = 1346;
        break;
      case 5:
        escherInst = 1130;
        break;
      case 6:
        escherInst = 1760;
        break;
      case 7:
        escherInst = 1960;
        break;
      default:
        escherInst = 0;
        break;
    }
    // The low bit tells readers that writeImageData puts the primary GUID in the payload, e.g.
    // format 2 with the flag gives 981.
    if (m_bUIDPrimaryWithBlip) {
      escherInst |= (short) 1;
    }
    return escherInst;
  }

  public void writeImageData(int format, ByteBuffer b) {
    // Formats 2 to 7 write a header first: the secondary GUID, the primary GUID only when the flag
    // is set, and one fill index byte except for metafiles. Other formats write the bytes alone.
    switch (format) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        b.put(getSecondaryGUID().m_bytes);
        if (m_bUIDPrimaryWithBlip) {
          b.put(getPrimaryGUID().m_bytes);
        }
        if (!isFormatMetafile()) {
          // The fill index is narrowed to one byte, so 255 is written as 0xFF.
          b.put((byte) m_nFillIndex);
        }
        b.put(getImageArray());
        break;
      default:
        b.put(getImageArray());
        break;
    }
  }

  public boolean isUIDPrimaryWithBlip() {
    return m_bUIDPrimaryWithBlip;
  }


// * variable declarations *
  EFormat m_eFormat;
  short m_eUsage;
  int m_nRefs;  
  private GUID m_uidPrimary = new GUID();
  private GUID m_uidSecondary = new GUID();
  boolean m_bUIDPrimaryWithBlip;
  private String m_strName;
  /**
   * CRC32 of the image or texture bytes, or 0 when there are none.
   */
  private long m_crcValue;
  private ByteBuffer m_imageBuf;
  /**
   * Lazily created by getImageAdapter.
   */
  private ImageAdapter m_imageAdapter;
  /**
   * When non-null, its data, GUID and index replace the image's own buffer and GUIDs.
   */
  private Texture m_texture;

  /**
   * Size in EMUs from the format's InfoReader, or 0 when it could not be read.
   */
  int m_nWidth;
  int m_nHeight;
  int m_nFillIndex;

  public static class MetafileInfoReader implements InfoReader {
    ByteBuffer m_buf;
    EFormat m_eFormat;
    int m_nWidth;
    int m_nHeight;
  
    /**
     * Checks that the int stored 28 bytes past the current position equals the remaining byte
     * count minus 30, e.g. 132 remaining bytes need 102. The byte order is switched to
     * little-endian for the read and restored in finally, and any exception counts as
     * incompatible.
     */
    static boolean isCompatibleImage(ByteBuffer buf) {
      boolean result;
      ByteOrder o = buf.order();
      buf.order(ByteOrder.LITTLE_ENDIAN);
      
      try {
        // compare the size stored in the header with the size of the remaining data
        int p = buf.position() + 28;

        int size = buf.getInt(p);
        int expectedSize = buf.remaining() - 32 + 2;
        result = (size == expectedSize);
      } catch (Throwable e) {
        result = false;
      } finally {
        buf.order(o);
      }

      return result;
    }
  
    MetafileInfoReader(ByteBuffer b, EFormat eFormat) {
      // Works on a little-endian duplicate and reads width and height as the ints 20 and 24 bytes
      // past the start position.
      m_buf = b.duplicate();
      m_buf.order(ByteOrder.LITTLE_ENDIAN);
      m_buf.mark();
      m_eFormat = eFormat;

      // the width and height in EMUs follow the first 20 bytes
      m_buf.skip(20);
      m_nWidth = m_buf.getInt();
      m_nHeight = m_buf.getInt();
    }
  
    public EFormat getFormat() {
      return m_eFormat;
    }
  
    public int getHeight() {
      // Converts EMUs to pixels at 96 per 914400 and rounds half up, e.g. 914400 gives 96 and
      // 457200 gives 48.
      return (int) (m_nHeight * 96 / 914400d + .5);
    }
  
    public int getWidth() {
      return (int) (m_nWidth * 96 / 914400d + .5);
    }
  
    public int getHorizRes() {
      // 914400 divided by 96, the same scale getWidth and getHeight use.
      return 9525;
    }
  
    public int getVertRes() {
      return 9525;
    }

    public int getEmuHeight() {
      return m_nHeight;
    }
 
    public int getEmuWidth() {
      return m_nWidth;
    }

  }

  /**
   * Formats of this class read their size with MetafileInfoReader and are the ones
   * isFormatMetafile recognises.
   */
  public static class EFormatAbstractMetafile extends EFormat {
    public InfoReader getInfoReader(ByteBuffer b) {
      return new Image.MetafileInfoReader(b, this);
    }
  }
  
  static public final EFormat eFormatEMF = new EFormatAbstractMetafile();
  static public final EFormat eFormatWMF = new EFormatAbstractMetafile();
  static public final EFormat eFormatPICT = new EFormatAbstractMetafile();

  /**
   * eFormatError marks a cleared image; eFormatUnknown marks data whose format was not detected or
   * whose conversion failed.
   */
  static public final EFormat eFormatError = new EFormat();
  static public final EFormat eFormatUnknown = new EFormat();
}
