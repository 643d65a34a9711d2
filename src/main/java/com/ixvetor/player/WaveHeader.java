/*
 * Parses the RIFF/WAVE header at the start of a byte stream and checks whether it describes 16-bit
 * linear PCM. DataInputStream reads big-endian, but WAV numeric fields are stored little-endian.
 * Each numeric field is therefore byte-swapped after reading. The four-character chunk ids are
 * kept as read and compared with constants packed first-character-high.
 */
package com.ixvetor.player;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class WaveHeader {
	
	protected String TAG = WaveHeader.class.getSimpleName();

	public static int STD_HEADER_SIZE = 44;	
	
	// chunk descriptor
	
	int mFormat;
	public static final int RIFF	= buildFourCharsBigEndian('R', 'I', 'F', 'F');
	
	int mSize;
    int mWave;
    public static final int WAVE	= buildFourCharsBigEndian('W', 'A', 'V', 'E');
    
    // format chunk
    
    int mFmt;
    public static final int FMT_	= buildFourCharsBigEndian('f', 'm', 't', ' ');
    
    int mFmtChunkSize;
    short mFmtAudioFormat;
    short mFmtNumChannels;
    int mFmtSampleRate;
    int mFmtByteRate;
    int mFmtBlockAlign;
    int mFmtBitsPerSample;
    
    // data chunk
    
    public static final int DATA	= buildFourCharsBigEndian('d', 'a', 't', 'a');
    
    public static final int FACT	= buildFourCharsBigEndian('f', 'a', 'c', 't');
    
    /**
     * Reads 36 bytes in header order, from the RIFF id through bits per sample, leaving the stream
     * at the start of the data chunk's id; a shorter stream throws EOFException.
     */
    public WaveHeader(ByteArrayInputStream is) throws IOException {
    	
        DataInputStream dis = new DataInputStream(is);
        
        // read header fields
        mFormat = dis.readInt();
        mSize = convertBigEndianToLittle(dis.readInt());
        mWave = dis.readInt();
        mFmt = dis.readInt();
        mFmtChunkSize = convertBigEndianToLittle(dis.readInt());
        mFmtAudioFormat = convertBigEndianToLittle(dis.readShort());
        mFmtNumChannels = convertBigEndianToLittle(dis.readShort());
        mFmtSampleRate = convertBigEndianToLittle(dis.readInt());
        mFmtByteRate = convertBigEndianToLittle(dis.readInt());
        mFmtBlockAlign = convertBigEndianToLittle(dis.readShort());
        mFmtBitsPerSample = convertBigEndianToLittle(dis.readShort());
        
    }
    
    public void dump()
    {

    }
    
    /**
     * Requires RIFF, WAVE and "fmt " ids, audio format 1 and 16 bits per sample; the channel
     * count, sample rate and sizes are not checked.
     */
    public boolean isCorrectLPCM()
    {
    	return ((mFormat == RIFF) && (mWave == WAVE) &&
         	   (mFmt == FMT_) && (mFmtBitsPerSample == 16) &&
         	   (mFmtAudioFormat == 1));
    }
    
    
    /**
     * Puts ch0 in the high byte, matching what readInt returns for those four bytes in file order.
     */
    static int buildFourCharsBigEndian(int ch0, int ch1, int ch2, int ch3) {
    	return ((ch0 << 24) | (ch1 << 16) | (ch2 << 8) | ch3);
    }
    
    static int buildFourCharsBigEndian(char ch0, char  ch1, char ch2, char ch3) {
    	return buildFourCharsBigEndian((int)ch0, (int)ch1, (int)ch2, (int)ch3);
    }
    
    /**
     * Reverses the four bytes. For example, 44100 is stored as bytes 44 AC 00 00, so readInt gives
     * 0x44AC0000; b3=0x44, b2=0xAC, b1=b0=0, and the result is 0x0000AC44, which is 44100.
     */
    static int convertBigEndianToLittle(int bigInt) {
        int b0, b1, b2, b3;
        
        // The arithmetic shift sign-extends when the top bit is set; the mask on the next line
        // keeps only the low byte.
        b3 = ((bigInt & 0xFF000000) >> 24) + 0x100;
        b3 &= 0xff;
        b2 = ((bigInt & 0x00FF0000) >> 16);
        b1 = ((bigInt & 0x0000FF00) >>  8);
        b0 = ((bigInt & 0x000000FF)      );
        
        return ((b0 << 24) | (b1 << 16) | (b2 << 8) | b3);
	}
    
    /**
     * Swaps the two bytes; for example, 2 channels are stored as 02 00, read as 0x0200, and
     * returned as 0x0002.
     */
    static short convertBigEndianToLittle(short bigShort) {
        short b0, b1;
        
        b1 = (short)((bigShort & 0xFF00) >> 8);
        b0 = (short)((bigShort & 0x00FF)     );
        
        return (short)((b0 << 8) | b1);
	}
}
