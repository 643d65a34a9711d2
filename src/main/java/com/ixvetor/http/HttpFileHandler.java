/*
 * Serves GET, HEAD and POST requests for media, either from a local file whose path is the decoded
 * request URI or, in proxy mode, from one remote URL. In proxy mode each request gets either a 301
 * redirect to that URL or a relay of the URL's body, chosen from static flags and the request
 * headers. Both paths read a Range start offset and set a 200 or 206 status, a Content-Range
 * header and DLNA-style content headers. They then attach an anonymous entity that copies bytes
 * from that offset when the server writes the response. Proxy settings are static, so setProxyMode
 * changes them for every handler instance.
 */
package com.ixvetor.http;

import com.torvovan.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

public class HttpFileHandler implements HttpRequestHandler {
	private final String TAG = "### HTTP ###";
	private String strPath;
	private File file;
	/**
	 * Chunk size for copying and skipping; a 20000-byte skip takes reads of 8192, 8192 and 3616
	 * bytes.
	 */
	private int BufferSize = 8192;
	/**
	 * Byte offset the current response starts at. handle sets it, and the entity reads it later
	 * when the body is written, so request handling and streaming share it.
	 */
	private long startFrom = 0;
	/**
	 * Static proxy settings written by setProxyMode; strProxyURL is both the redirect target and
	 * the relay source.
	 */
	public static String strProxyURL = null;
	public static boolean bProxyMode = false;
	/**
	 * When true, every proxy request is relayed instead of redirected, without looking at headers.
	 */
	public static boolean bLocationChange = false;
	/**
	 * Per-request choice in proxy mode: true means redirect and false means relay. It is
	 * recomputed at the start of each proxy request.
	 */
	public static boolean bLocation = true;
	public HttpURLConnection connection = null;
	InputStream input = null;
	int fileLength = 0;
	OutputStream output = null;
	/**
	 * bFirstStart and firstcount track the relay requests in mode 7 that ignore Range.
	 * setProxyMode resets them, and they stop applying after three requests.
	 */
	public static boolean bFirstStart = true;
	public static int firstcount = 0;
	public static int mode = 0;
	public static int itemclass = 0;

	public HttpFileHandler(final String docRoot) {
		this.strPath = docRoot;
	}

	public void setFile(final String _path) {
		this.strPath = _path;
	}

	/**
	 * Replaces all static proxy settings at once and restarts the mode 7 three-request counter, so
	 * it affects requests handled after it returns.
	 */
	public static void setProxyMode(final int _mode, final int _itemclass, final boolean _bProxy,
			final boolean _bLocation, final String _strProxyURL) {
		bProxyMode = _bProxy;
		strProxyURL = _strProxyURL;
		bLocationChange = _bLocation;
		bFirstStart = true;
		firstcount = 0;
		mode = _mode;
		itemclass = _itemclass;
	}

	public boolean getProxyMode() {
		return bProxyMode;
	}

	public boolean getLocationChange() {
		return bLocationChange;
	}

	public static int getItemClass() {
		return itemclass;
	}

	@Override
	public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context)
			throws HttpException, IOException {
		// Uppercasing with a fixed locale lets lowercase methods such as "get" match whatever the
		// device locale is.
		final String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
		if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
			throw new MethodNotSupportedException(method + " method not supported");
		}

		// Raw request URI; after URL decoding it serves as the filesystem path or as the text that
		// content types are chosen from.
		final String target = request.getRequestLine().getUri();

		// Reads and discards any request body so that it is fully consumed before the response is
		// built; its content is never used.
		if (request instanceof HttpEntityEnclosingRequest) {
			final HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			EntityUtils.toByteArray(entity);
		}

		DLog.d(TAG, "=======================================================================");

		if (getProxyMode() == true) {
			bLocation = true;

			if (getLocationChange() == true) {
				bLocation = false;
			} else {
				// Scans the headers in order and stops at the first of three markers.
				// X-AV-Physical-Unit-Info selects the redirect, while a header named
				// getcontentFeatures.dlna.org or a Content-Length of 0 selects the relay. Names
				// are compared case-sensitively, and if no marker appears bLocation stays true.
				final Header[] reqHeaders = request.getAllHeaders();
				if (reqHeaders != null) {
					for (int i = 0; i < reqHeaders.length; i++) {
						DLog.v(TAG, "[ 1 ]" + reqHeaders[i].getName() + " : " + reqHeaders[i].getValue());
						if (reqHeaders[i].getName().equals("X-AV-Physical-Unit-Info")) {
							bLocation = true;
							break;
						} else if (reqHeaders[i].getName().equals("getcontentFeatures.dlna.org")) {
							bLocation = false;
							break;
						} else if (reqHeaders[i].getName().equals("Content-Length")
								&& reqHeaders[i].getValue().equals("0")) {
							bLocation = false;
							break;
						}
					}
				}
			}

			// Redirect answer: status 301, Location set to strProxyURL and no entity. Because
			// startFrom and the length are both 0, the Content-Range reads "bytes 0--1/0".
			if (bLocation) {
				DLog.v(TAG, ">> Location Change");
				startFrom = 0;
				setStatusCodeProxy(response, 301);
				setContentRange(response, startFrom, 0);
				setLocation(response, strProxyURL);
				setContentType(response, target);
			} else {
				DLog.v(TAG, ">> File Relay Streaming ");
				try {
					final String decode = URLDecoder.decode(target);
					new File(decode);

					// Opens the remote URL before the entity exists so that its length can size
					// the response; the entity later reads from this same connection.
					connection = (HttpURLConnection) new URL(strProxyURL).openConnection();
					connection.connect();

					if (connection.getResponseCode() != 200) {
						setStatusCodeProxy(response, 400);
					}

					fileLength = connection.getContentLength();
					startFrom = 0;

					// In mode 7, the first three relay requests after setProxyMode stream from
					// byte 0 whatever Range they send. From the fourth request on, and in every
					// other mode, Range is honoured; the third request brings firstcount to 3 and
					// clears bFirstStart.
					if (mode == 7) {
						if (bFirstStart && (firstcount < 3)) {
							DLog.e(TAG, "%%%%%%%%%%%%%%% First &&&&&&&&&&&&&&&&&");
							firstcount++;
							if (firstcount == 3) {
								bFirstStart = false;
							}
						} else {
							startFrom = getRange(request);
						}
					} else {
						startFrom = getRange(request);
					}

					// Relay entity: writeTo discards startFrom bytes of the remote stream and
					// copies the rest in BufferSize chunks. While copying it overwrites startFrom
					// with the running byte count, and it resets startFrom to 0 on failure;
					// getContentLength reflects those changes if called afterwards.
					final HttpEntity _proxyEntity = new HttpEntity() {

						@Override
						public boolean isStreaming() {
							return false;
						}

						@Override
						public boolean isRepeatable() {
							return false;
						}

						@Override
						public boolean isChunked() {
							return false;
						}

						@Override
						public void writeTo(final OutputStream outstream) {
							try {
								final InputStream _input = connection.getInputStream();
								final byte size[] = new byte[BufferSize];
								long cnt = 0;

								// skip returns 0 for a null stream, so the null check below is
								// still reached.
								skip(_input, startFrom);

								if (_input != null) {
									int count = 0;
									while ((count = _input.read(size)) != -1) {
										cnt = cnt + count;
										startFrom = cnt;
										outstream.write(size, 0, count);
									}
								} else {
									throw new RuntimeException("stream is null");
								}
								outstream.flush();
								outstream.close();
							} catch (final SocketException e) {
								startFrom = 0;
								DLog.s("Socket Exception");
								e.printStackTrace();
							} catch (final IOException e) {
								startFrom = 0;
								DLog.s("");
								e.printStackTrace();
								connection.disconnect();
							}
						}

						@Override
						public Header getContentType() {
							return null;
						}

						@Override
						public long getContentLength() {
							// Remote length minus the start offset, so a 5000-byte source read
							// from offset 1000 reports 4000.
							return fileLength - startFrom;
						}

						@Override
						public InputStream getContent() throws IOException, IllegalStateException {
							return null;
						}

						@Override
						public Header getContentEncoding() {
							return null;
						}

						@Override
						public void consumeContent() throws IOException {
						}
					};

					// Status, Content-Range and content headers use the offset chosen above. For
					// example, "bytes=1000-" on a 5000-byte source gives 206 and "bytes
					// 1000-4999/5000".
					setStatusCode(response, startFrom);
					setContentRange(response, startFrom, fileLength);
					setContentType(response, target);
					response.setEntity(_proxyEntity);

				} catch (final NullPointerException e) {
					DLog.s("");
					e.printStackTrace();
				}
			}
		} else {

			// Local-file mode parses Range the same way getRange does. "bytes=500-999" is cut to
			// "500" and gives startFrom 500, and a value that does not parse leaves startFrom at
			// 0.
			startFrom = 0;
			final Header[] hd = request.getHeaders("Range");
			if (hd.length > 0) {
				String range = hd[0].getValue();
				if (range != null && range.startsWith("bytes=")) {
					range = range.substring("bytes=".length());
					final int minus = range.indexOf('-');
					if (minus > 0) {
						range = range.substring(0, minus);
					}
					try {
						startFrom = Long.parseLong(range);
					} catch (final NumberFormatException e) {
					}
				}
			}

			// The decoded URI is used directly as a filesystem path. A missing, unreadable or
			// directory path leaves the response unchanged, with no entity.
			final String strDecodePath = URLDecoder.decode(target);
			file = new File(strDecodePath);
			if (!file.exists() || (!file.canRead()) || file.isDirectory()) {} else {
				if (startFrom > 0) {
					response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT); // 206
				} else {
					response.setStatusCode(HttpStatus.SC_OK); // 200
				}

				final long len = file.length();
				// For startFrom 500 and a 2000-byte file this yields "bytes 500-1999/2000". The
				// end is always the last byte, whatever end the Range asked for.
				final String strRange = "bytes " + startFrom + "-" + (len - 1) + "/" + len;
				response.addHeader("Content-Range", strRange);
				DLog.e("TAG", "Range 1-0 : " + startFrom);
				DLog.e("TAG", "fileLength 1-1 : " + len);

				// Content headers depend on itemclass: 7 uses image types, 9 uses video types, and
				// anything else gets the same JPEG-or-audio choice as setContentType. Matching
				// finds the text anywhere after index 0, not only as a suffix.
				if (target.length() > 0) {
					if (itemclass == 7) {
						if ((target.lastIndexOf(".jpg") > 0) || (target.lastIndexOf(".JPG") > 0)
								|| (target.lastIndexOf(".jpeg") > 0) || (target.lastIndexOf(".JPEG") > 0)) {
							response.addHeader("Content-Type", "image/jpeg");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_TN");
						}
						if ((target.lastIndexOf(".png") > 0) || (target.lastIndexOf(".PNG") > 0)
								|| (target.lastIndexOf(".peng") > 0) || (target.lastIndexOf(".PENG") > 0)) {
							response.addHeader("Content-Type", "image/png");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_TN");
						}
						if ((target.lastIndexOf(".gif") > 0) || (target.lastIndexOf(".GIF") > 0)) {
							response.addHeader("Content-Type", "image/gif");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_TN");
						}
						// These checks are separate ifs, so several can add headers; mode 4 adds
						// the JPEG set on top of whatever else matched.
						if (mode == 4) {
							response.addHeader("Content-Type", "image/jpeg");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_TN");
						}
					} else if (itemclass == 9) {
						if ((target.lastIndexOf(".mp4") > 0) || (target.lastIndexOf(".MP4") > 0)) {
							response.addHeader("Content-Type", "video/mp4");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org",
									"DLNA.ORG_PN=MPEG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=017000000000000000000000000000");
						}
						if ((target.lastIndexOf(".avi") > 0) || (target.lastIndexOf(".AVI") > 0)) {
							response.addHeader("Content-Type", "video/mpeg");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org",
									"DLNA.ORG_PN=AVI;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=017000000000000000000000000000");
						}
						if ((target.lastIndexOf(".mov") > 0) || (target.lastIndexOf(".MOV") > 0)) {
							response.addHeader("Content-Type", "video/mpeg");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org",
									"DLNA.ORG_PN=MOV;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=017000000000000000000000000000");
						}
						if ((target.lastIndexOf(".mkv") > 0) || (target.lastIndexOf(".MKV") > 0)) {
							response.addHeader("Content-Type", "video/mpeg");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org",
									"DLNA.ORG_PN=MKV;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=017000000000000000000000000000");
						}
						if ((target.lastIndexOf(".wmv") > 0) || (target.lastIndexOf(".WMV") > 0)) {
							response.addHeader("Content-Type", "video/mpeg");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org",
									"DLNA.ORG_PN=WMV;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=017000000000000000000000000000");
						}
					} else {
						if ((target.lastIndexOf(".jpg") > 0) || (target.lastIndexOf(".JPG") > 0)
								|| (target.lastIndexOf(".jpeg") > 0) || (target.lastIndexOf(".JPEG") > 0)) {
							response.addHeader("Content-Type", "image/jpeg");
							response.addHeader("transferMode.dlna.org", "Interactive");
							response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_TN");
						} else {
							if (target.lastIndexOf("providers.media") > 0) {
								response.addHeader("Content-Type", "image/jpeg");
								response.addHeader("transferMode.dlna.org", "Interactive");
								response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_TN");
							} else {
								response.addHeader("Content-Type", "audio/mpeg");
								response.addHeader("Accept-Ranges", "bytes");
								response.addHeader("ContentFeatures.DLNA.ORG",
										"DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=017000000000000000000000000000");
								response.addHeader("TransferMode.DLNA.ORG", "Streaming");
							}
						}
					}
				}

				// File entity: it opens the file only when the response is written, skips
				// startFrom bytes and copies the remainder. It reads file and startFrom at write
				// time, and its length is the file length minus startFrom.
				final HttpEntity entity2 = new HttpEntity() {
					@Override
					public boolean isStreaming() {
						return false;
					}

					@Override
					public boolean isRepeatable() {
						return false;
					}

					@Override
					public boolean isChunked() {
						return false;
					}

					@Override
					public void writeTo(final OutputStream outstream) throws IOException {
						final FileInputStream fis = new FileInputStream(file);
						DLog.d("HTTPFileHandler", ">> file write");
						final byte size[] = new byte[BufferSize];
						int len = 0;

						fis.skip(startFrom);
						while ((len = fis.read(size, 0, BufferSize)) > 0) {
							outstream.write(size, 0, len);
						}
						outstream.flush();
						outstream.close();
						fis.close();
					}

					@Override
					public Header getContentType() {
						return null;
					}

					@Override
					public long getContentLength() {
						return file.length() - startFrom;
					}

					@Override
					public InputStream getContent() throws IOException, IllegalStateException {
						return null;
					}

					@Override
					public Header getContentEncoding() {
						return null;
					}

					@Override
					public void consumeContent() throws IOException {
					}
				};
				response.setEntity(entity2);
			}
		}
	}

	/**
	 * Maps a code onto one status per band: 500 and up give 500, the 400s give 400 and the 300s
	 * give 301. Exactly 206 stays 206, other 200s give 200, and anything lower gives 100; for
	 * example, 302 becomes 301.
	 */
	private void setStatusCodeProxy(final HttpResponse response, final long errcode) {
		if (errcode >= 500) {
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} else if (errcode >= 400) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
		} else if (errcode >= 300) {
			response.setStatusCode(HttpStatus.SC_MOVED_PERMANENTLY);
		} else if (errcode == 206) {
			response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
		} else if (errcode >= 200) {
			response.setStatusCode(HttpStatus.SC_OK);
		} else {
			response.setStatusCode(HttpStatus.SC_CONTINUE);
		}

	}

	/**
	 * 206 for any positive offset, otherwise 200.
	 */
	private void setStatusCode(final HttpResponse response, final long _startFrom) {
		if (_startFrom > 0) {
			response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT); // 206
		} else {
			response.setStatusCode(HttpStatus.SC_OK); // 200
		}
	}

	/**
	 * Formats the start, the last byte index and the total; a zero length gives an end of -1.
	 */
	private void setContentRange(final HttpResponse response, final long _startFrom, final long _fileLength) {
		final String strRange = "bytes " + startFrom + "-" + (_fileLength - 1) + "/" + _fileLength;
		response.addHeader("Content-Range", strRange);
	}

	private void setLocation(final HttpResponse response, final String _location) {
		response.addHeader("Location", _location);
	}

	/**
	 * A jpg or jpeg extension, or the text providers.media, yields image/jpeg with DLNA
	 * interactive headers. Anything else is sent as MP3 audio with byte ranges advertised, and
	 * null or empty input adds nothing.
	 */
	private void setContentType(final HttpResponse response, final String _decodeUrl) {

		if (_decodeUrl == null || _decodeUrl.length() == 0) {
			return;
		}
		if ((_decodeUrl.lastIndexOf(".jpg") > 0) || (_decodeUrl.lastIndexOf(".JPG") > 0)
				|| (_decodeUrl.lastIndexOf(".jpeg") > 0) || (_decodeUrl.lastIndexOf(".JPEG") > 0)) {
			response.addHeader("Content-Type", "image/jpeg");
			response.addHeader("transferMode.dlna.org", "Interactive");
			response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_TN");
		} else {
			if (_decodeUrl.lastIndexOf("providers.media") > 0) {
				response.addHeader("Content-Type", "image/jpeg");
				response.addHeader("transferMode.dlna.org", "Interactive");
				response.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_TN");
			} else {
				response.addHeader("Content-Type", "audio/mpeg");
				response.addHeader("Accept-Ranges", "bytes");
				response.addHeader("ContentFeatures.DLNA.ORG",
						"DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=017000000000000000000000000000");
				response.addHeader("TransferMode.DLNA.ORG", "Streaming");
			}
		}
	}

	/**
	 * Returns the start offset of the first Range header only. A missing request, header or
	 * "bytes=" prefix, or a number that does not parse, gives 0; "bytes=1000-" gives 1000.
	 */
	private long getRange(final HttpRequest request) {
		long rangeStart = 0;

		if (request != null) {
			final Header[] headers = request.getHeaders("Range");
			if (headers != null && headers.length > 0) {
				String range = headers[0].getValue();

				if (range != null && range.startsWith("bytes=")) {
					range = range.substring("bytes=".length());
					final int minus = range.indexOf('-');
					if (minus > 0) {
						range = range.substring(0, minus);
					}
					try {
						rangeStart = Long.parseLong(range);
					} catch (final NumberFormatException e) {
					}
				}
			}
		}
		return rangeStart;
	}

	/**
	 * Discards up to n bytes by reading into a scratch buffer and returns how many were actually
	 * consumed. It stops early at end of stream, so asking for 20000 bytes of a 10000-byte stream
	 * returns 10000. Null input, or n of 0 or less, returns 0.
	 */
	public long skip(final FileInputStream input, final long n) throws IOException {
		long remaining = n;
		long skipped = 0L;

		if (input == null) {
			return skipped;
		}

		final byte[] localSkipBuffer = new byte[BufferSize];

		if (n <= 0) {
			return skipped;
		}

		while (remaining > 0) {
			// Capping at BufferSize keeps the int cast in range and makes the last read exact,
			// such as the 3616 bytes in the 20000 case.
			final int nr = input.read(localSkipBuffer, 0, (int) Math.min(BufferSize, remaining));
			if (nr < 0) {
				break;
			}
			remaining -= nr;
		}

		skipped = n - remaining;
		return skipped;
	}

	/**
	 * Same loop as the FileInputStream overload, for any InputStream; the relay entity calls it on
	 * the remote connection's stream.
	 */
	public long skip(final InputStream input, final long n) throws IOException {
		long remaining = n;
		long skipped = 0L;

		if (input == null) {
			return skipped;
		}

		final byte[] localSkipBuffer = new byte[BufferSize];

		if (n <= 0) {
			return skipped;
		}

		while (remaining > 0) {
			final int nr = input.read(localSkipBuffer, 0, (int) Math.min(BufferSize, remaining));
			if (nr < 0) {
				break;
			}
			remaining -= nr;
		}

		skipped = n - remaining;
		return skipped;
	}
}
