package com.f1j.deploy.profile;

import java.io.UnsupportedEncodingException;

/**
 * Base class of the block ciphers used to keep passwords out of plain sight in the
 * server profile file. A subclass supplies the block transformation; this class turns
 * strings into cipher bytes and back, written as hex digits.
 */
public abstract class BlockCipher
{
  /**
   * Upper case, so encrypt writes "0A" and never "0a"; decrypt accepts either case.
   */
  private static final byte HEX_DIGITS[] =
  {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

  /**
   * Enciphers data into res (of the same length) with the given key; an empty or null
   * key means the cipher's default key.
   */
  abstract void encrypt(byte data[], byte res[], byte key[]);

  /**
   * Reverses encrypt: deciphers data into res (of the same length) with the given key.
   */
  abstract void decrypt(byte data[], byte res[], byte key[]);

  /**
   * Enciphers a string with the default key.
   * @return the cipher bytes as hex digits; "" for a null or empty string
   */
  public String encrypt(String text)
  {
    if (text == null || text.length() == 0)
    {
      return "";
    }
    // UTF-8 on both sides keeps non-ASCII text intact. The cipher keeps the byte count, so 5 bytes
    // give 10 hex digits.
    byte data[] = getBytes(text);
    byte res[] = new byte[data.length];
    encrypt(data, res, null);
    byte digits[] = new byte[res.length * 2];
    hex(res, digits);
    char chars[] = new char[digits.length];
    for (int i = 0; i < digits.length; i++)
    {
      chars[i] = (char)digits[i];
    }
    return new String(chars);
  }

  /**
   * Deciphers hex digits made by encrypt(String).
   * @return the plain string; "" for a null or empty string or one that holds no valid hex
   */
  public String decrypt(String cipherText)
  {
    if (cipherText == null)
    {
      return "";
    }
    // Blanks around the digits are dropped so that they don't shift the pairs.
    String s = cipherText.trim();
    // Two digits a byte: "0A1B" gives 2 bytes. A digit left over from an odd length is not read.
    int n = s.length() / 2;
    byte data[] = new byte[n];
    for (int i = 0; i < n; i++)
    {
      int hi = Character.digit(s.charAt(2 * i), 16);
      int lo = Character.digit(s.charAt(2 * i + 1), 16);
      // One bad digit rejects the whole text rather than deciphering part of it.
      if (hi < 0 || lo < 0)
      {
        return "";
      }
      data[i] = (byte)(hi << 4 | lo);
    }
    byte res[] = new byte[n];
    decrypt(data, res, null);
    try
    {
      return new String(res, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      return new String(res);
    }
  }

  /**
   * Returns the byte as an unsigned value (0 - 255).
   */
  protected static int toInt(byte b)
  {
    // Without the mask, (byte)0xF0 would give -16, and -16 >> 4 would index HEX_DIGITS at -1.
    return b & 0xFF;
  }

  /**
   * Writes the bytes of src as upper case hex digits (two a byte) into dst, as many as
   * dst has room for.
   */
  protected static void hex(byte src[], byte dst[])
  {
    int n = Math.min(src.length, dst.length / 2);
    for (int i = 0; i < n; i++)
    {
      dst[2 * i] = HEX_DIGITS[toInt(src[i]) >> 4];
      dst[2 * i + 1] = HEX_DIGITS[toInt(src[i]) & 0x0F];
    }
  }

  private static byte[] getBytes(String text)
  {
    try
    {
      return text.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      return text.getBytes();
    }
  }
}
