/*
 * Encrypts or decrypts hex text with Blowfish in CBC mode. The IV and the data are both parsed
 * from hex into zero-padded 8-byte blocks. They are handed to a BlowFishCsh built from the string
 * key, with the IV set before the CBC call. The result comes back as lowercase hex.
 */
package com.ixvetor.browser.blowfish;

public class BlowFishAlg {

  public static String encodeBlowfish(String key, String IV, String string) throws Exception
  {
    byte[] byteIV = stringToByte(IV);         
    byte[] byteString = stringToByte(string); 
    BlowFishCsh blowfish = new BlowFishCsh(key);      

    blowfish.setIV(byteIV);          
    byte[] encresult = blowfish.Encrypt_CBC(byteString);

    return byteArrayToString(encresult); 
  }

  public static String decodeBlowfish(String key, String IV, String string) throws Exception
  {
    byte[] byteIV = stringToByte(IV);
    byte[] byteString = stringToByte(string);
    BlowFishCsh blowfish = new BlowFishCsh(key);
    blowfish.setIV(byteIV);

    byte[] decryptedByteResult = blowfish.Decrypt_CBC(byteString);    
    return byteArrayToString(decryptedByteResult);     
  }

  private static byte[] stringToByte(String str)
  {
    int byteArrayLength = str.length() / 2;

    // pad to a multiple of the 8-byte block size
    if(byteArrayLength % 8 > 0)
    {
      // Rounds the byte count up to a block multiple, so 10 hex characters give 5 bytes, padded to
      // 8.
      byteArrayLength += 8 - (byteArrayLength % 8);
    }

    byte[] result = new byte[byteArrayLength];

    int j = 0;
    for(int i = 0; i < str.length(); i++)
    {
      // Each pass consumes two characters: the ++i inside the expression reads the low nibble and
      // advances the loop past it.
      result[j] = (byte)(
          (Byte.decode("0x" + str.charAt(i)) << 4) //high nibble
          |
          (Byte.decode("0x" + str.charAt(++i))) // low nibble
          );
      j++;
    }

    for(int i = j;i < byteArrayLength; i++ )
    {
      result[i] = 0;
    }
    return result;
  }

  private static String byteArrayToString(byte[] item)
  {
    StringBuilder builder = new StringBuilder();
    for(int i = 0; i < item.length; i++)
    {
      // %x on a byte prints its unsigned value, and single digits get a leading zero so each byte
      // takes two characters.
      String tmp = String.format("%x", item[i]);
      if(tmp.length() == 1) builder.append("0");
      builder.append(tmp);
    }
    return builder.toString();
  }
}
