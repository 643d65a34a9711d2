// Stand-in for the phone's media scanner: reads a file's tags for MediaStoreProvider (see the class comment).
package com.ixvetor.stub;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Stand-in for the phone's media scanner (part of MediaStoreProvider): reads the cheap tags of
 * one file. WAV: fmt/data chunks and the LIST INFO chunk; MP3: ID3v2 (v2.2-v2.4) text frames
 * and the attached picture, ID3v1, duration from the Xing/Info frame count or the first frame's
 * bit rate; MP4/3GP/MOV: duration from moov/mvhd. Anything else keeps only the file name.
 */
class MediaTags {
	String title;
	String artist;
	String album;
	String genre;
	int year;
	int track;
	long duration; // ms
	byte[] picture;

	static MediaTags read(File file) {
		MediaTags tags = new MediaTags();
		String name = file.getName().toLowerCase();
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			// MP4, MOV, 3GP and M4A files yield only a duration here. Android's media scanner also
			// reads their title, artist, album and cover art from the file's metadata.
			if (name.endsWith(".wav"))
				tags.readWav(in);
			else if (name.endsWith(".mp3"))
				tags.readMp3(in);
			else if (name.endsWith(".mp4") || name.endsWith(".m4v") || name.endsWith(".3gp")
					|| name.endsWith(".mov") || name.endsWith(".m4a"))
				tags.duration = readMp4Duration(in, 0, in.length());
		} catch (IOException | RuntimeException e) {
			// a damaged file keeps what was read so far
		}
		return tags;
	}

	private static int le32(byte[] b, int o) {
		return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
	}

	private static int be32(byte[] b, int o) {
		return (b[o] & 0xff) << 24 | (b[o + 1] & 0xff) << 16 | (b[o + 2] & 0xff) << 8 | (b[o + 3] & 0xff);
	}

	private static String text(byte[] b, int o, int len, Charset cs) {
		String s = new String(b, o, len, cs);
		int end = s.indexOf('\0');
		return (end >= 0 ? s.substring(0, end) : s).trim();
	}

	private static int number(String s) {
		int n = 0, i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			n = n * 10 + (s.charAt(i++) - '0');
		return n;
	}

	private void readWav(RandomAccessFile in) throws IOException {
		byte[] head = new byte[12];
		in.readFully(head);
		if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE"))
			return;
		long byteRate = 0, dataSize = 0;
		byte[] ch = new byte[8];
		while (in.getFilePointer() + 8 <= in.length()) {
			in.readFully(ch);
			String id = new String(ch, 0, 4, "US-ASCII");
			long size = le32(ch, 4) & 0xffffffffL;
			long next = in.getFilePointer() + size + (size & 1);
			if (id.equals("fmt ") && size >= 12) {
				byte[] fmt = new byte[12];
				in.readFully(fmt);
				byteRate = le32(fmt, 8) & 0xffffffffL;
			} else if (id.equals("data")) {
				dataSize = Math.min(size, in.length() - in.getFilePointer());
			} else if (id.equals("LIST") && size >= 4 && size < (1 << 20)) {
				byte[] list = new byte[(int) size];
				in.readFully(list);
				if (new String(list, 0, 4, "US-ASCII").equals("INFO"))
					readInfo(list);
			}
			in.seek(next);
		}
		if (byteRate > 0)
			duration = dataSize * 1000 / byteRate;
	}

	private void readInfo(byte[] list) throws IOException {
		int o = 4;
		Charset cs = Charset.forName("UTF-8");
		while (o + 8 <= list.length) {
			String id = new String(list, o, 4, "US-ASCII");
			int size = le32(list, o + 4);
			if (size < 0 || o + 8 + size > list.length)
				break;
			String value = text(list, o + 8, size, cs);
			if (id.equals("INAM")) title = value;
			else if (id.equals("IART")) artist = value;
			else if (id.equals("IPRD")) album = value;
			else if (id.equals("IGNR")) genre = value;
			else if (id.equals("ICRD")) year = number(value);
			else if (id.equals("ITRK") || id.equals("IPRT")) track = number(value);
			o += 8 + size + (size & 1);
		}
	}

	private void readMp3(RandomAccessFile in) throws IOException {
		long audioStart = 0;
		byte[] h = new byte[10];
		in.readFully(h);
		if (h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
			int size = (h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f);
			byte[] tag = new byte[(int) Math.min(size, in.length() - 10)];
			in.readFully(tag);
			readId3v2(tag, h[3]);
			audioStart = 10 + size;
		}
		if (title == null && in.length() >= 128) {
			byte[] v1 = new byte[128];
			in.seek(in.length() - 128);
			in.readFully(v1);
			if (v1[0] == 'T' && v1[1] == 'A' && v1[2] == 'G') {
				Charset cs = Charset.forName("ISO-8859-1");
				// Only title, artist, album and year come from ID3v1 here. The genre byte and the
				// ID3v1.1 track number are not read, though Android's media scanner reads both.
				title = text(v1, 3, 30, cs);
				artist = text(v1, 33, 30, cs);
				album = text(v1, 63, 30, cs);
				year = number(text(v1, 93, 4, cs));
			}
		}
		duration = mp3Duration(in, audioStart);
	}

	private void readId3v2(byte[] tag, int version) {
		int o = 0;
		int idLen = version == 2 ? 3 : 4;
		int headLen = version == 2 ? 6 : 10;
		while (o + headLen <= tag.length && tag[o] != 0) {
			String id = new String(tag, o, idLen, Charset.forName("ISO-8859-1"));
			int size;
			if (version == 2)
				size = (tag[o + 3] & 0xff) << 16 | (tag[o + 4] & 0xff) << 8 | (tag[o + 5] & 0xff);
			else if (version == 4)
				size = (tag[o + 4] & 0x7f) << 21 | (tag[o + 5] & 0x7f) << 14 | (tag[o + 6] & 0x7f) << 7 | (tag[o + 7] & 0x7f);
			else
				size = be32(tag, o + 4);
			int start = o + headLen;
			if (size <= 0 || start + size > tag.length)
				break;
			if (id.equals("APIC") || id.equals("PIC"))
				picture = pictureData(tag, start, size, version);
			else if (id.charAt(0) == 'T') {
				String value = frameText(tag, start, size);
				// A genre given only as a number, such as "(17)" or "17", is kept as that text
				// here. Android's media scanner turns such numbers into genre names.
				if (id.equals("TIT2") || id.equals("TT2")) title = value;
				else if (id.equals("TPE1") || id.equals("TP1")) artist = value;
				else if (id.equals("TALB") || id.equals("TAL")) album = value;
				else if (id.equals("TCON") || id.equals("TCO")) genre = value.replaceFirst("^\\(\\d+\\)(?=.)", "");
				else if (id.equals("TRCK") || id.equals("TRK")) track = number(value);
				else if (id.equals("TYER") || id.equals("TYE") || id.equals("TDRC")) year = number(value);
			}
			o = start + size;
		}
	}

	private static Charset charset(int encoding) {
		switch (encoding) {
		case 1: return Charset.forName("UTF-16");
		case 2: return Charset.forName("UTF-16BE");
		case 3: return Charset.forName("UTF-8");
		default: return Charset.forName("ISO-8859-1");
		}
	}

	private static String frameText(byte[] tag, int start, int size) {
		return text(tag, start + 1, size - 1, charset(tag[start]));
	}

	private static byte[] pictureData(byte[] tag, int start, int size, int version) {
		int encoding = tag[start];
		int o = start + 1;
		int end = start + size;
		if (version == 2)
			o += 3; // image format
		else
			while (o < end && tag[o++] != 0) ; // mime type
		o++; // picture type
		boolean wide = encoding == 1 || encoding == 2;
		while (o < end) { // description
			if (wide) {
				if (o + 1 < end && tag[o] == 0 && tag[o + 1] == 0) { o += 2; break; }
				o += 2;
			} else if (tag[o++] == 0)
				break;
		}
		if (o >= end)
			return null;
		byte[] data = new byte[end - o];
		System.arraycopy(tag, o, data, 0, data.length);
		return data;
	}

	private static final int[] BITRATE_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] BITRATE_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	private static final int[] RATE_V1 = { 44100, 48000, 32000 };

	/** MPEG audio layer III only, the one .mp3 holds. */
	private static long mp3Duration(RandomAccessFile in, long start) throws IOException {
		in.seek(start);
		byte[] buf = new byte[64 * 1024];
		int n = in.read(buf);
		for (int i = 0; i + 4 <= n; i++) {
			if ((buf[i] & 0xff) != 0xff || (buf[i + 1] & 0xe0) != 0xe0)
				continue;
			int ver = (buf[i + 1] >> 3) & 3; // 3 MPEG1, 2 MPEG2, 0 MPEG2.5
			int layer = (buf[i + 1] >> 1) & 3;
			int brIdx = (buf[i + 2] >> 4) & 15;
			int srIdx = (buf[i + 2] >> 2) & 3;
			if (ver == 1 || layer != 1 || brIdx == 0 || brIdx == 15 || srIdx == 3)
				continue;
			int rate = RATE_V1[srIdx] >> (ver == 3 ? 0 : ver == 2 ? 1 : 2);
			int bitrate = (ver == 3 ? BITRATE_V1 : BITRATE_V2)[brIdx] * 1000;
			boolean mono = ((buf[i + 3] >> 6) & 3) == 3;
			int side = ver == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17);
			int x = i + 4 + side;
			if (x + 12 <= n) {
				String id = new String(buf, x, 4, "ISO-8859-1");
				if ((id.equals("Xing") || id.equals("Info")) && (buf[x + 7] & 1) != 0) {
					long frames = be32(buf, x + 8) & 0xffffffffL;
					int samples = ver == 3 ? 1152 : 576;
					return frames * samples * 1000 / rate;
				}
			}
			return (in.length() - start - i) * 8 * 1000 / bitrate;
		}
		return 0;
	}

	private static long readMp4Duration(RandomAccessFile in, long from, long to) throws IOException {
		long o = from;
		byte[] h = new byte[16];
		while (o + 8 <= to) {
			in.seek(o);
			in.readFully(h, 0, 8);
			long size = be32(h, 0) & 0xffffffffL;
			String type = new String(h, 4, 4, "ISO-8859-1");
			int head = 8;
			if (size == 1) {
				in.readFully(h, 8, 8);
				size = (long) be32(h, 8) << 32 | (be32(h, 12) & 0xffffffffL);
				head = 16;
			} else if (size == 0)
				size = to - o;
			if (size < head)
				return 0;
			if (type.equals("moov"))
				return readMp4Duration(in, o + head, o + size);
			if (type.equals("mvhd")) {
				byte[] b = new byte[32];
				in.readFully(b);
				if (b[0] == 1) {
					long scale = be32(b, 20) & 0xffffffffL;
					long dur = (long) be32(b, 24) << 32 | (be32(b, 28) & 0xffffffffL);
					return scale == 0 ? 0 : dur * 1000 / scale;
				}
				long scale = be32(b, 12) & 0xffffffffL;
				long dur = be32(b, 16) & 0xffffffffL;
				return scale == 0 ? 0 : dur * 1000 / scale;
			}
			o += size;
		}
		return 0;
	}
}
