package com.ixvetor.browser.blowfish;

class Buffer {
  /**
   * Copies bytes from src into dst, clipped to the end of src.
   */
  public static void blockCopy(byte[] src, int srcPos, byte[] dst, int dstPos, int numberOfBytes)
  {
    if(srcPos > src.length)
    {
      return;
    }
    byte[] tmp = new byte[dst.length];
    for(int i = 0; i < tmp.length; i++)
    {
      tmp[i] = dst[i];
    }
    // The count is clipped to the bytes left in src only; writing past the end of dst throws
    // ArrayIndexOutOfBoundsException.
    if(srcPos + numberOfBytes > src.length)
    {
      numberOfBytes = src.length - srcPos;
    }
    for(int i = srcPos; i < srcPos + numberOfBytes; i++)
    {
      dst[dstPos + i - srcPos] = src[i];
    }
  }
}
