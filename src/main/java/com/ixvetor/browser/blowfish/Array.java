/*
 * Converts between byte arrays, big-endian integers and hex strings, and reverses arrays in place,
 * as static helpers with no shared state.
 */
package com.ixvetor.browser.blowfish;

/**
 * Byte array helpers for the Blowfish implementation.
 */
class Array {

  /**
   * Swaps mirrored pairs up to the midpoint; an odd length leaves the middle byte in place.
   */
  public static void reverse(byte[] item) {
    for(int i = 0; i < item.length / 2; i++) {
      byte temp = item[i];
      item[i] = item[item.length - 1 - i];
      item[item.length - 1 - i] = temp;
    }
  }

  /**
   * Reads a big-endian integer from four bytes.
   * @param pos Offset of the first byte
   * @return Integer
   */
  public static int byteArrayToInt(byte [] b, int pos) {
    int i = 0;
    for(int k = 0; k < 4; ++k)
    {
      // Shifts byte k into place: k=0 moves left 24 bits and k=3 not at all, so {1,2,3,4} gives
      // 0x01020304.
      int offset = (3 - k) * 8;
      i += (b[k + pos] & 0x000000FF) << offset;
    }
    return i & 0xFFFFFFFF;
  }

  public static int byteArrayToIntN(byte[] value) {
    // Goes via a hex string: {0x12,0x34} gives 0x1234, then the long keeps only its low 32 bits.
    long temp = Long.parseLong(byteArrayToString(value), 16);
    return (int)temp;
  }

  private static String byteArrayToString(byte[] item) {
    StringBuilder builder = new StringBuilder();
    for(int i = 0; i < item.length; i++) {
      String tmp = String.format("%x", item[i]);
      if(tmp.length() == 1) builder.append("0");
      builder.append(tmp);
    }
    return builder.toString();
  }

  public static final byte[] intToByteArray(long value1) {
  // Keeps the low 32 bits and drops leading zero bytes: 0x1FF gives "1ff", padded to "01ff", then
  // {0x01,(byte)0xFF}.
  String s = Integer.toHexString((int)value1);
  if (s.length() % 2 !=0)
    s = "0" + s ;
  return Array.HexToByte(s);
  }
  
  private static byte[] HexToByte(String HexString) {
    byte[] r =new byte[HexString.length() / 2];
    for(int i = 0; i < HexString.length() - 1; i+= 2)
    {
     byte a = GetHex(HexString.charAt(i));
     byte b = GetHex(HexString.charAt(i + 1));          
     r[i / 2] = (byte) (a * 16 + b);
    }
    return r;
  }

  private static byte GetHex(char s) {

    if (s <= '9' && s >= '0') return (byte) (+ s - '0');
    if (s <= 'z' && s >= 'a') return (byte) (+ s - 'a' + 10);          
    if (s <= 'Z' && s >= 'A') return (byte) (+ s - 'A' + 10);
    return (byte)0;
  } 
}
