/*
 * Runs one HTTP exchange on its own thread: the constructor builds the URL from the request's
 * parameters, and run() opens a connection, sends headers plus an optional body, and streams the
 * response body into the request's output stream. A body, if any, is read whole and hashed, then
 * sent, encrypted byte by byte when encryption is on. The response stream is wrapped for
 * decryption, gzip and MD5 checking before it is copied, and its length and hash are checked.
 * Progress is reported to the shared HttpTransmissionControl, and timings are appended to the
 * caller's timingLog buffer. Whatever happens, all streams are closed and the control is marked
 * inactive.
 */
package app.http;

import app.log.LogScope;
import app.log.Logger;
import app.util.ErrorManager;
import app.util.Pair2;
import app.util.ThreadNames;
import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.RequestACKNorlania2;
import net.elvenia.CellInfo;
import net.elvenia.Connection;
import net.elvenia.NetworkInfo2;
import net.dorraro.Services;
import netinfo.InterfaceStats;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

class HttpTransmissionThread extends Thread {
	private InputStream socketInput;
	private OutputStream socketOutput;
	private Connection connection;

	// shared by all threads so that every transmission gets its own id
	private static final Object counterLock = new Object();
	private static int idCounter = 0;

	/**
	 * Set once sending begins, so that an IOException thrown after this point is reported as an
	 * HttpException of type 2 instead of the default type.
	 */
	private boolean transmitting = false;

	private HttpTransmissionControl control;
	private HttpMessage request;
	private HttpConfig config;
	private String url;
	private InputStream appInput;
	private OutputStream appOutput;
	private NetworkInfo2 networkInfo;
	private final boolean debugEnabled = false;
	/**
	 * Buffer owned by the caller; run() appends a compact record shaped like
	 * "[35|P4:2,80#512|150|3,40#2048]". Times are differences of timestamp() values.
	 */
	private StringBuffer timingLog;
	private long transmissionId;

	/**
	 * Throws NullPointerException if cfg, req or timingLog is null; con is not checked. Each
	 * instance takes the next id from the shared counter (1, 2, 3, ...), incremented under
	 * counterLock so that concurrent constructors never get the same id.
	 */
	public HttpTransmissionThread(HttpTransmissionControl con, HttpConfig cfg, HttpMessage req, StringBuffer timingLog) {
		super();

		if(cfg == null || req == null || timingLog == null)
			throw new NullPointerException("HttpTransmissionThread: req=" + req + ", cfg=" + cfg + ", log=" + timingLog);

		control = con;
		request = req;
		config = cfg;

		url = req.getUrl() + buildQueryString(req);

		appInput = this.request.getInputStream();
		appOutput = this.request.getOutputStream();
		networkInfo = cfg.clientConfig;

		this.timingLog = timingLog;

		synchronized(counterLock) {
			transmissionId = ++idCounter;
		}
	}

    /**
     * Each close is in its own try block and failures are only logged, so one stream failing to
     * close never stops the rest. Socket streams are closed before the connection, then the
     * application streams.
     */
    private void closeStreams() {
        LogScope log = Logger.getLogger().scope(3, "HttpTransmissionThread.close[id=" + transmissionId + ",thread=" + threadId() + "]");

        if (socketInput != null) {
            try {
                socketInput.close();
                log.verbose("Socket input stream closed.");
            } catch (IOException e) {
                log.info("IOException while closing socket input stream: " + e.getMessage());
            }
        } else
            log.debug("Socket input stream not open.");

        if (socketOutput != null) {
            try {
                socketOutput.close();
                log.verbose("Socket output stream closed.");
            } catch (IOException e) {
                log.info("IOException while closing socket output stream: " + e.getMessage());
            }
        } else
            log.verbose("Socket output stream not open.");

        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                log.info("IOException while closing socket connection: " + e.getMessage());
            }
        } else
            log.debug("Socket connection not open.");

        if (appOutput != null) {
            try {
                appOutput.close();
                log.verbose("Application output stream closed.");
            } catch (IOException e) {
                log.info("IOException while closing application output stream: " + e.getMessage());
            }
        } else
            log.debug("Application output stream not open.");

        if (appInput != null) {
            try {
                appInput.close();
                log.verbose("Application input stream closed.");
            } catch (IOException e) {
                log.info("IOException while closing application input stream: " + e.getMessage());
            }
        } else
            log.trace("Application input stream not open.");
    }

	private String threadId() {
		return String.valueOf(Thread.currentThread().getId());
	}

	private long timestamp() {
		return Services.getNetworkStatus().currentTime();
	}

	private boolean isGzip(String contentEncoding) {
		return contentEncoding != null && "gzip".equals(contentEncoding);
	}

	/**
	 * Only values are URL-encoded; names are appended as they are, and a null value leaves an
	 * empty value. For example, params (a, "x y") and (b, null) give "?a=" + urlEncode("x y") +
	 * "&b=". No params give "".
	 */
	private static String buildQueryString(HttpMessage req) {
		StringBuffer buffer = new StringBuffer();
		Vector<Pair2> params = req.getParams();
		for (int i = 0; i < params.size(); i++) {
			Pair2 param = params.elementAt(i);
			buffer.append((i == 0) ? "?" : "&");
			buffer.append(param.first);
			buffer.append("=");
			if (param.second != null)
				buffer.append(ValueUtils.urlEncode(param.second.toString()));
		}

		return buffer.toString();
	}

	/**
	 * Copies every byte of in to appOutput and returns the count; a null stream returns 0 without
	 * touching appOutput.
	 */
	private int readResponse(InputStream in, boolean gzipped, String md5sum, long contentLength) throws IOException {
        if (in == null) {
            Logger.getLogger().info(3, "HttpTransmissionThread.readResponse", "InputStream is NULL, returning with size=0!");
            return 0;
        }

        StringBuffer original = null;
        StringBuffer decoded = null;

        if (debugEnabled) {
            original = new StringBuffer(140);
            decoded = new StringBuffer(70);
        }

        // In the debug branches, CR bytes are skipped and text is logged one line at a time, split
        // at each LF or after 68 characters. A character that forces the split starts the next
        // chunk.
        int size = 0, b, decodedPos = 0;
        while ((b = in.read()) != -1) {
            size++;

            if (debugEnabled)
                original.append((char) b);

            appOutput.write(b);

            if(debugEnabled) {
                if (b != 0x0d) {
                    if (b == 0x0a || decodedPos >= 68) {
                        Logger.getLogger().verbose(3, "HttpTransmissionThread.readResponse", "BODY read: " + original);
                        Logger.getLogger().verbose(3, "HttpTransmissionThread.readResponse", "DECODED read: " + decoded);
                        original.setLength(0);
                        decoded.setLength(0);
                        decodedPos = 0;
                        if (b != 0x0a)
                            decoded.append((char) b);
                    } else {
                        decoded.append((char) b);
                        decodedPos++;
                    }
                }
            }
        }

        if (debugEnabled) {
            Logger.getLogger().verbose(3, "HttpTransmissionThread.readResponse", "BODY read: " + original + "<<END>>");
            Logger.getLogger().verbose(3, "HttpTransmissionThread.readResponse", "DECODED read: " + decoded + "<<END>>");
        }

        // size counts bytes after wrapStream's wrappers, so the check is skipped for gzipped
        // bodies and when the server sent no positive length. For example, expected 120 and actual
        // 118 is always logged, but it throws only when HttpConfig.isResponseLengthCheck() is on.
        if (!gzipped && contentLength > 0 && size != contentLength) {
            Logger.getLogger().info(3, "HttpTransmissionThread.readResponse", "Content Length mismatch on server response! expected=" + contentLength + ", actual=" + size);
            if(HttpConfig.isResponseLengthCheck())
                throw new IOException("Content Length mismatch on server response! expected=" + contentLength + ", actual=" + size);
        }

        // A HashingInputStream is present only if wrapStream added it, which means MD5 checking is
        // on and the server sent a non-empty hash. The digest therefore covers the bytes just
        // read.
        if (in instanceof HashingInputStream) {
            String md5 = ((HashingInputStream) in).getDigest();
            if (!md5.equals(md5sum)) {
                Logger.getLogger().warn(3, "HttpTransmissionThread.readResponse", "MD5 mismatch on server response! expected=" + md5sum + ", actual=" + md5);
                throw new IOException("MD5 mismatch on server response! expected=" + md5sum + ", actual=" + md5);
            }
        }

        return size;
    }

	/**
	 * run() passes its thread-start time as tsStartConnection and request.timestamp as
	 * tsStartReadyRead. So in the Reqtime header, "init" is the request's own timestamp and
	 * "preconn" is when this thread began.
	 */
	private void addHeaders(long tsStartConnection, long tsConnected, long tsStartReadyRead, List<RequestACKNorlania2> fs,
							boolean bEncryptData) throws IOException {

		Vector<Pair2> headers = request.getHeaders();
		for(int i = 0; i < headers.size(); i++) {
			Pair2 header = headers.elementAt(i);
			connection.setHeader((String) header.first, (String) header.second);
		}

		String crypt = bEncryptData ? "RC4" : "none";

		connection.setHeader("X-Norlania-Reqtime", "init="+ tsStartReadyRead + ", preconn=" + tsStartConnection + ", connected=" + tsConnected);

		StringBuilder roundtripSb = new StringBuilder();
		for (RequestACKNorlania2 e : fs) {
			if(roundtripSb.length() > 0)
				roundtripSb.append(", ");
			roundtripSb.append("seq=" + e.srvseqnr() + ", sent=" + e.sentTimestamp() + ", rec=" + e.receivedTimestamp());			
		}
		// The Roundtrip header is sent only when there is at least one acknowledgement.
		if(roundtripSb.length() > 0)
			connection.setHeader("X-Norlania-Roundtrip", roundtripSb.toString());
		
		connection.setHeader("X-Norlania-Handyzeit", "" + System.currentTimeMillis());
		connection.setHeader("X-Norlania-Crypt", crypt + "");
		connection.setHeader("Pragma", "no-cache");

		CellInfo cellInfo = networkInfo.getCurrentCell();
		if(cellInfo != null) {
			String cellVal = cellInfo.toString(); 
			// The cell header is left out when the cell's text is empty or exactly "n/a".
			if(ValueUtils.nullToEmpty(cellVal).length() > 0 && !"n/a".equals(ValueUtils.nullToEmpty(cellVal)))
				connection.setHeader("X-Norlania-NetworkStatus", cellInfo.toString());
		}

		// j numbers only the interfaces with traffic, so the header suffixes stay consecutive. For
		// example, stats [idle 0/0, active 10/5] produce a single header, DataVolume-0, for the
		// active interface.
		int j = 0;
		InterfaceStats[] stats = networkInfo.getCells();
		for(int i = 0; i < stats.length; i++) {
			String interfaceName = stats[i].getInterfaceName();
			long rxBytes = stats[i].getRxBytes();
			long txBytes = stats[i].getTxBytes();

			if(rxBytes != 0 || txBytes != 0) {
				connection.setHeader("X-Norlania-DataVolume-" + j, "Interface=" + interfaceName + ", Received=" + rxBytes + ", Sent=" + txBytes);
				j++;
			}
		}
		connection.setHeader("Cache-Control", "no-cache, max-age=0");
		connection.setHeader("Connection", "keep-alive");
	}

	/**
	 * Used when the request has no body, so Content-Length is 0 and no Content-Type or MD5 header
	 * is set.
	 */
	private void writeEmptyPostHeaders(long tsStartConnection, long tsConnected, long tsStartReadyRead,
									   List<RequestACKNorlania2> fs, boolean bEncryptData) throws IOException {
		connection.removeHeader("POST");
		addHeaders(tsStartConnection, tsConnected, tsStartReadyRead, fs, bEncryptData);
		connection.setHeader("Content-Length", "0");
	}

	private void writePostHeaders(long tsStartConnection, long tsConnected, long tsStartReadyRead,
								  List<RequestACKNorlania2> fs, boolean bEncryptData, int length, String md5sum ) throws IOException {
		connection.removeHeader("POST");
		addHeaders(tsStartConnection, tsConnected, tsStartReadyRead, fs, bEncryptData);
		connection.setHeader("Content-Type", request.getContentType());
		connection.setHeader("Content-Length", length + "");
		connection.setHeader("X-Norlania-MD5", md5sum + "");
	}

	/**
	 * Order matters: decryption is applied to the raw socket bytes first, then gzip wrapping, then
	 * hashing outermost. The digest is therefore taken over exactly the bytes that readResponse
	 * copies. A new cipher keyed with config.baseUrl is made for each response.
	 */
	private InputStream wrapStream(InputStream result, String recMd5sum, boolean gzip) throws IOException {
		if (result == null)
			return null;
		if (config.encryptionEnabled == true)
			result = new Rc4InputStream(new Rc4Cipher(config.baseUrl), result);

		if (gzip)
			result = connection.wrap(result);

		if (HttpConfig.isMd5Check() && recMd5sum != null && recMd5sum.length() > 0)
			result = new HashingInputStream(result);

		return result;
	}

	/**
	 * Sleeps only when keep-alive is enabled. On interruption the flag is set again, so the
	 * isInterrupted() check that follows each pause in run() still sees it and returns.
	 */
	private void pause(LogScope log, int pauseMillis) {
		if (config.keepAliveEnabled) {
			try {
				Thread.sleep(pauseMillis);
			} catch (InterruptedException e) {
				log.info("Sleep interrupted: " + e.getMessage());
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The body is buffered whole so it can be hashed and measured for the headers. appInput is
	 * then replaced by a ByteArrayInputStream over the same bytes, so that writeRequest can read
	 * the body again after the original stream has been drained.
	 */
	private byte[] readBody(InputStream stream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i;
		while((i = stream.read()) != -1) {
			baos.write(i);
		}
		byte[] result = baos.toByteArray();
		appInput = new ByteArrayInputStream(result);
		return result;
	}

	/**
	 * A new cipher is created for each call, so the keystream starts fresh for each request body.
	 * The flush pushes out any buffered bytes before the response status is read.
	 */
	private int writeRequest(long transmissionId, OutputStream raw) throws IOException {
		int size = -1;
		boolean crypt = config.encryptionEnabled;
		Rc4Cipher cipher = crypt == true ? new Rc4Cipher(config.baseUrl) : null;

		StringBuffer buff = null;
		int pos = 0;
		if(debugEnabled)
			buff = new StringBuffer(70);

		for (int i = appInput.read(); i != -1; i = appInput.read()) {
			size++;
			if (debugEnabled) {
				if (i != 0x0d) {
					if (i == 0x0a || pos >= 68) {
						Logger.getLogger().debug(3,
								"HttpTransmissionThread.writeRequest", "wrote: " + buff);
						buff.setLength(0);
						pos = 0;
						if (i != 0x0a)
							buff.append((char) i);
					} else {
						buff.append((char) i);
						pos++;
					}
				}
			}

			if (config.encryptionEnabled == true)
				i = cipher.crypt(i);
			raw.write(i);
		}
		if (debugEnabled)
			Logger.getLogger().debug(3,
					"HttpTransmissionThread.writeRequest", "wrote: " + buff
					+ "<<END>>");

		raw.flush();
		return size;
	}

	@Override
	public void run() {
		// Every return inside the try still runs the finally block, so early exits on interruption
		// or timeout also close the streams and mark the control inactive.
		String logTag = "HttpTransmissionThread.run[id=" + transmissionId + ",thread=" + threadId() + "]";

		LogScope log = Logger.getLogger().scope(3, logTag);

		ThreadNames.setThreadName(this, "http-trans");
		Logger.getLogger().debugWithData(3, logTag, "URL: %s", url);

		try {
			timingLog.append("[");

			long tsStartReadyRead = timestamp();

			CellInfo cell = networkInfo.getCurrentCell();

			if(cell != CellInfo.UNKNOWN)
				Logger.getLogger().debug(3, logTag, "NetworkState: " + cell);

			// When data cannot be enabled for this request, an HttpResponseException carrying the
			// cell's text is thrown and passed to the control unchanged.
			if (networkInfo.setDataEnabled(request.secure)) {
				connection = networkInfo.openConnection(url);
			} else {
				throw new HttpResponseException(cell.toString());
			}

			long tsConnected = timestamp();

			timingLog.append(tsConnected - tsStartReadyRead);
			timingLog.append('|');
			log.trace("Connection established.");

			if (isInterrupted())
				return;

			pause(log, 1000);

			if (isInterrupted())
				return;

			// Nothing has been sent yet, so giving up here after a timeout needs no cleanup beyond
			// the finally block.
			if (control.isTimedOut())
				return;

			transmitting = true;
			control.abort();

			// A request with an input stream is sent with a body, logged as "P". Otherwise only
			// headers go out, with length 0, logged as "G".
			if (appInput != null) {
				timingLog.append("P");
				byte[] data = readBody(appInput);

				HashDigest hd = new HashDigest();
				hd.update(data);
				String postMd5sum = hd.getDigest();

				int length = data.length;

				Logger.getLogger().verbose(3, logTag,
						"Content-Length: " + length);

				long tsSentHeaders = timestamp();
				// The MD5 and Content-Length headers describe the plaintext body; writeRequest
				// encrypts it byte by byte while writing, so the byte count stays the same.
				writePostHeaders(tsStartReadyRead, tsConnected, request.timestamp,
								 request.acks, config.encryptionEnabled, length, postMd5sum);
				long tsSentHeaders2 = timestamp();

				timingLog.append(tsSentHeaders2 - tsSentHeaders);
				timingLog.append(":");

				if (isInterrupted())
					return;

				pause(log, 1000);

				if (isInterrupted())
					return;

				log.trace("Schreibe Post-Body...");
				long tsStartOutputStream = timestamp();
				socketOutput = connection.openOutput();
				long tsOutputOpened = timestamp();

				int size;
				size = writeRequest(transmissionId, socketOutput);
				long tsSentBody = timestamp();

				timingLog.append(tsOutputOpened - tsStartOutputStream);
				timingLog.append(",");
				timingLog.append(tsSentBody - tsOutputOpened);
				timingLog.append("#");
				timingLog.append(size);
				timingLog.append("|");
			} else {
				timingLog.append("G");
				long tsGetSentHeaders = timestamp();
				writeEmptyPostHeaders(tsStartReadyRead, tsConnected,
									  request.timestamp, request.acks, config.encryptionEnabled);
				long tsGetSentHeaders2 = timestamp();

				timingLog.append(tsGetSentHeaders2 - tsGetSentHeaders);
				timingLog.append(":");
			}
			if (isInterrupted())
				return;

			pause(log, 2000);

			if (isInterrupted())
				return;

			log.trace("Get Response Code...");

			long tsGetInputStream = timestamp();

			// The status and the response headers are read before the timeout check. A response
			// that arrives after the timeout is logged but never copied to the application.
			int statusCode = connection.getStatus();
			long contentLength = connection.getSize();
			String mac = connection.getHeader("X-Norlania-Server-Sequenznummer");
			String postMd5sum = connection.getHeader("X-Norlania-MD5");
			String contentEncoding = connection.getHeader("X-Norlania-Compression");

			log.trace("X-Norlania-Server-Sequenznummer: " + mac);

			long tsInputStreamInitialized = timestamp();

			timingLog.append(tsInputStreamInitialized - tsGetInputStream);
			timingLog.append("|");

			if (isInterrupted())
				return;

			if(control.isTimedOut()) {
				log.info("transmission timeout already reached, but finally got response! code=" + statusCode);
				log.info("won't read data, will close streams and end thread");
				return;
			}

			if (isInterrupted())
				return;

			pause(log, 2000);

			if (isInterrupted())
				return;

			log.trace("Status: " + statusCode + " - Oeffne Input-Stream...");

			// only 202, 200 and 401 carry a response body to read
			if(statusCode != 202 && statusCode != 200 && statusCode != 401) {
				log.warn("HTTP-Code nicht OK sondern " + statusCode +
						". URL: " + url);
				control.setError(new HttpStatusException(url, statusCode));
				return;
			}

			long tsStartGetInStr2 = timestamp();
			socketInput = connection.openInput();
			long tsGetInStr2 = timestamp();

			timingLog.append(tsGetInStr2 - tsStartGetInStr2);
			timingLog.append(",");

			log.trace("Lese Response...");
			long tsReadResponseStart = timestamp();

			boolean gzipped = isGzip(contentEncoding);
			// postMd5sum here holds the server's hash of the response, and it decides whether
			// wrapStream adds hashing.
			socketInput = wrapStream(socketInput, postMd5sum, gzipped);
			int size = readResponse(socketInput, gzipped, postMd5sum, contentLength);
			long tsReadResponseEnd = timestamp();

			timingLog.append(tsReadResponseEnd - tsReadResponseStart);
			timingLog.append("#");
			timingLog.append(size);

			log.trace("Transfer completed successfully.");

			// A result is attached only when the server sent a sequence number; the transfer still
			// counts as OK without one.
			if (mac != null) {
				String kas = connection.getHeader("X-Norlania-KAS-Command");
				request.setResult(new RequestResult(mac, tsGetInputStream,
													tsReadResponseEnd, kas));
			}

			control.markTransmissionOk();
		} catch (SecurityException e) {
			e.printStackTrace();
			control.setError(new HttpProtocolException(("SecurityException waehrend Transfer: " + e.getMessage() + " (URL: " + url + ")")));
		} catch (HttpResponseException e) {
			e.printStackTrace();

			control.setError(e);
		} catch (IOException e) {
			e.printStackTrace();

			int type = 2;
			String msg = "IOException waehrend Transfer: " + e.getMessage() + " (URL: " + url + ")";

			if(transmitting)
				control.setError(new HttpException(msg, type));
			else
				control.setError(new HttpException(msg));
		} catch (Throwable t) {
			t.printStackTrace();

			ErrorManager.notifyException(logTag, "Exception while accessing " + url + ". Log: " + timingLog.toString(), t);
		} finally {
			// The finally block closes the timing record and releases all streams on every path,
			// whether the transfer succeeded, returned early or threw.
			timingLog.append("]");
			closeStreams();
			control.markInactive();
			Thread t = Thread.currentThread();
			Logger.getLogger().trace(6, logTag, "HttpTransmissionThread ended: " + t + ", " + threadId());
			ThreadNames.clearThreadName();
		}
	}
}
