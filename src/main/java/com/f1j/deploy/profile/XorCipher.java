package com.f1j.deploy.profile;

/**
 * This class defines parameters and methods for applying the XOR (EOR) cipher
 * to the data. 
 */
public class XorCipher extends BlockCipher
{
  public static final int XOR_KEYSIZE = 10;
  public static final int XOR_DATASIZE = 10;
  public static final int ROTATE_COUNT = 5;
  public static final int KEY_LENGTH = 5;
  
  void decrypt(byte data[], byte res[], byte b[])
  {
    // A null or empty key falls back to getDefaultKey.
    if (b == null || b.length == 0)
    {
      b = getDefaultKey();
    }
    byte bytes[] = new byte[XOR_KEYSIZE];
    hex(b, bytes);
    // Undoes encrypt: XOR first, then rotate left by the same count encrypt rotated right.
    crypt(data, res, bytes, XOR_DATASIZE);
    rotateBytesLeft(res, ROTATE_COUNT);
  }

  void encrypt(byte data[], byte res[], byte b[])
  {
    if (b == null || b.length == 0)
    {
      b = getDefaultKey();
    }
    byte bytes[] = new byte[XOR_KEYSIZE];
    hex(b, bytes);
    // Rotates the caller's array in place; the left rotation after the XOR restores it.
    rotateBytesRight(data, ROTATE_COUNT);
    crypt(data, res, bytes, XOR_DATASIZE);
    rotateBytesLeft(data, ROTATE_COUNT);
  }

  /**
   * Method which segments the data into blocks and then calls
   * the XOR cipher method.
   * @param data input array of bytes to be encrypted
   * @param res output array of bytes to contain encrypted bytes
   * @param key the XOR key
   * @param n block size for segmenting each data block
   */
  protected void crypt(byte data[], byte res[], byte key[], int n)
  {
    // The key repeats every n bytes, and the last block is shortened. For 23 bytes with n = 10 the
    // blocks are 10, 10 and 3. The key must be at least n bytes long.
    int i = 0;
    int j = 0;
    int count = data.length;
    while (count > 0)
    {
      if(count < n)
      {
        n = count;
      }
      xorBytes(data, i, key, 0, n, res, j);
      count -= n;
      i += n;
      j += n;
    }
  }

  /**
   * Method which rotates the bits in the bytes Left 
   * in the data array.
   * 
   * @param data input array of bytes
   * @param n the number of Left bit rotations to be performed
   */
  protected void rotateBytesLeft(byte data[], int n)
  {
    // Each byte shifts left by n and takes its low bits from the top of the next byte. The last
    // byte takes the top bits of the original first byte. n above 7 leaves the data unchanged.
    if(data == null || n > 7)
    {
      return;
    }
    int len = data.length;
    if(len == 0)
    {
      return;
    }
    len--;
    int k = 8 - n;
    byte a = data[0];
    int j = 0;
    for (int i = 0; i < len; i++)
    {
      data[j] = (byte)(toInt(data[j]) << n);
      j++;
      data[i] = (byte)(toInt(data[i]) | toInt(data[j]) >> k);
    }
    
    data[len] = (byte)(toInt(data[len]) << n);
    data[len] = (byte)(toInt(data[len]) | toInt(a) >> k);
  }

  /**
   * Method which rotates the bits bytes Right 
   * in the data array.
   * 
   * @param data input array of bytes
   * @param n the number of Right bit rotations to be performed
   */
  protected void rotateBytesRight(byte data[], int n)
  {
    // Mirror of rotateBytesLeft. The first byte takes its high bits from the low bits of the
    // original last byte.
    if(data == null || n > 7)
    {
      return;
    }
    int len = data.length;
    if(len == 0)
    {
      return;
    }
    len--;
    int k = 8 - n;
    int j = len;
    byte a = data[j];
    for (int i = len; i > 0; i--)
    {
      data[j] = (byte)(toInt(data[j]) >> n);
      j--;
      data[i] = (byte)(toInt(data[i]) | toInt(data[j]) << k);
    }
    
    data[0] = (byte)(toInt(data[0]) >> n);
    data[0] = (byte)(toInt(data[0]) | toInt(a) << k);
  }

  /**
   * Method which applies the XOR cipher for block data encrypting
   * 
   * @param data input array of bytes to be encrypted
   * @param i1 the offset needed for reading the correct byte from data 
   * @param a  the Xor (encrypting or decrypting key)
   * @param i2 the offset needed for reading the correct byte from key a
   * @param n  size of segment being worked on (i.e. size of data block)
   * @param res output res array containing encrypted/decrypted bytes
   * @param i3 the offset needed for writing the correct byte into res 
   */
  protected void xorBytes(byte data[], int i1, byte a[], int i2, int n, byte res[], int i3)
  {
    for (int j = 0; j < n; j++)
    {
      res[i3 + j] = (byte)(toInt(data[i1 + j]) ^ toInt(a[i2 + j]));
    }
  }

  protected byte[] getDefaultKey()
  {
    byte xor1[];
    (xor1 = new byte[KEY_LENGTH])[0] = 0;
    xor1[1] = 0;
    xor1[2] = 0;
    xor1[3] = 0;
    xor1[4] = 0;
    return xor1;
  }
  
}
