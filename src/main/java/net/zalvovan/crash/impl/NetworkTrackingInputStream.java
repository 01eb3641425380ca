/*
 * Wraps an InputStream to follow an HTTP response as it is read, updating the NetworkTransaction
 * that TransactionManager holds for the constructing thread. Reads count bytes received. The first
 * buffers go through header parsing until the blank line, which yields the status code,
 * Content-Length and chunked Transfer-Encoding. The transaction completes on a "0" chunk line,
 * once the content length is known, or when nothing more is available. Any IOException from the
 * wrapped stream completes the transaction with it before being rethrown. If the first bytes do
 * not start with "HTTP/", tracking stops and calls just pass through.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

class NetworkTrackingInputStream extends InputStream {
	private final InputStream delegate;
	/**
	 * The transaction is found by the id of the thread that builds the stream, so it must be built
	 * on the thread that opened the transaction.
	 */
	private final long threadId;
	private NetworkTransaction transaction;
	/**
	 * -1 means not yet known. contentLength comes from the Content-Length header; bodyStart is the
	 * header length once the headers are parsed.
	 */
	private long contentLength;
	private long bodyStart;

	public NetworkTrackingInputStream(InputStream inputStream) {
		this.threadId = Thread.currentThread().getId();
		this.transaction = TransactionManager.getInstance().getTransaction(threadId);
		this.contentLength = -1L;
		this.bodyStart = -1L;
		this.delegate = inputStream;
		if (this.transaction != null)
			this.transaction.setScheme("http");
	}

	/**
	 * With isSSL false, the scheme is left as it is rather than set to http.
	 */
	public NetworkTrackingInputStream(InputStream inputStream, boolean isSSL) {
		this.threadId = Thread.currentThread().getId();
		this.transaction = TransactionManager.getInstance().getTransaction(threadId);
		this.contentLength = -1L;
		this.bodyStart = -1L;
		this.delegate = inputStream;
		if (isSSL && this.transaction != null)
			this.transaction.setScheme("https");
	}

	/* Overriding */
	@Override
	public final int available() throws IOException {
		try {
			return this.delegate.available();
		} catch (IOException exception) {
			if (this.transaction != null)
				this.transaction.complete(exception);
			throw exception;
		}
	}

	/* Overriding */
	@Override
	public final void close() throws IOException
	{
		try {
			this.delegate.close();
		} catch (IOException exception) {
			if (this.transaction != null)
				this.transaction.complete(exception);
			throw exception;
		}
	}

	/* Overriding */
	@Override
	public final void mark(int readlimit) {
		this.delegate.mark(readlimit);
	}

	/* Overriding */
	@Override
	public final boolean markSupported() {
		return this.delegate.markSupported();
	}

	/* Overriding */
	@Override
	public final int read(byte[] b) throws IOException {
		try {
			int result = this.delegate.read(b);

			if (this.transaction != null) {
				// Probes only before any byte has been counted. The 8 bytes come from the buffer
				// size, not from result, e.g. a 4096-byte buffer gives "HTTP/1.1".
				if (this.transaction.getBytesReceived() == 0L) {
					// stop tracking when the first (up to 8) bytes of the buffer do not start with HTTP/
					int max = b.length >= 8 ? 8 : b.length;
					String firstByteString = new String(b, 0, max);
					checkHttpStatusLine(new String(firstByteString));
				}
				// Checked again because checkHttpStatusLine may have dropped the transaction.
				if (this.transaction != null) {
					this.transaction.updateTimestamp(CrashUtils.FileUtils.getTimestamp(false));
					// A result of -1 at end of stream adds nothing to the byte count.
					if (result >= 0)
						this.transaction.addBytesReceived(result);

					if (!this.transaction.isHeaderComplete()) {
						// Decodes only the bytes read, so data past result in the buffer
						// is not parsed.
						String parseString = new String(b, 0, Math.max(result, 0));
						// Headers are parsed before onBodyData so that chunked and contentLength
						// are already set when it decides whether to complete.
						parseHeaders(parseString);
						onBodyData(parseString);
					}

					if (this.transaction.isChunked())
						onBodyData(new String(b, 0, Math.max(result, 0)));
				}
			}

			return result;
		} catch (IOException exception) {
			if (this.transaction != null)
				this.transaction.complete(exception);
			throw exception;
		}
	}

	/*  Overriding */
	@Override
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		try
		{
			int result = this.delegate.read(buffer, offset, length);

			if (this.transaction != null) {
				if (this.transaction.getBytesReceived() == 0L) {
					// Here the probe is bounded by the requested length and starts at offset
					// rather than at 0.
					int max = length >= 8 ? 8 : length;
					String firstByteString = new String(buffer, offset, max);
					checkHttpStatusLine(new String(firstByteString));
				}

				if (this.transaction != null) {
					this.transaction.updateTimestamp(CrashUtils.FileUtils.getTimestamp(false));
					if (result >= 0)
						this.transaction.addBytesReceived(result);

					if (!this.transaction.isHeaderComplete()) {
						String parseString = new String(buffer, offset, Math.max(result, 0));
						parseHeaders(parseString);
						onBodyData(parseString);
					}

					if (this.transaction.isChunked())
						onBodyData(new String(buffer, offset, Math.max(result, 0)));
				}
			}

			return result;
		} catch (IOException exception) {
			if (this.transaction != null)
				this.transaction.complete(exception);
			throw exception;
		}
	}

	/* Overriding */
	@Override
	public int read() throws IOException {
		try {
			int result = this.delegate.read();

			if (this.transaction != null) {
				this.transaction.updateTimestamp(CrashUtils.FileUtils.getTimestamp(false));
				// In chunked mode the byte is counted in the block further down instead, so each
				// byte is counted once.
				if (result >= 0 && !this.transaction.isChunked())
					this.transaction.addBytesReceived(1);

				if (!this.transaction.isHeaderComplete()) {
					if (this.bodyStart == -1L)
						this.bodyStart = result;
					// An empty string carries no chunk marker, so the non-chunked completion rules
					// in onBodyData decide.
					onBodyData("");
				}

				if (this.transaction.isChunked()) {
					// Chunked reads add the byte here instead of above.
					if (result >= 0)
						this.transaction.addBytesReceived(1);
					onBodyData("");
				}
			}

			return result;
		} catch (IOException exception) {
			if (this.transaction != null)
				this.transaction.complete(exception);
			throw exception;
		}
	}

	/* Overriding */
	@Override
	public final synchronized void reset() throws IOException
	{
		try
		{
			this.delegate.reset();
		} catch (IOException exception) {
			if (this.transaction != null)
				this.transaction.complete(exception);
			throw exception;
		}
	}

	/* Overriding */
	@Override
	public final long skip(long byteCount) throws IOException
	{
		try
		{
			return this.delegate.skip(byteCount);
		} catch (IOException exception) {
			if (this.transaction != null)
				this.transaction.complete(exception);
			throw exception;
		}
	}

	private void checkHttpStatusLine(String string) {
		// An empty probe string keeps tracking; only a non-empty string that lacks the "HTTP/"
		// prefix drops it.
		if (!TextUtils.isEmpty(string) && !string.startsWith("HTTP/")) {
			this.transaction = null;
			TransactionManager.getInstance().removeTransaction(this.threadId);
		}
	}

	private void onBodyData(String string) {
		if (this.transaction.isChunked()) {
			// Any CRLF-separated piece that is exactly "0", the last-chunk size line, completes
			// the transaction.
			String[] chunks = string.split("\\r\\n");
			for (String elchunk : chunks) {
				if (elchunk.equals("0")) {
					this.transaction.complete((Exception)null);
					break;
				}
			}
		} else {
			try {
				if (this.contentLength != -1L) {
					// Example: a 120-character header and Content-Length 500 give an expected
					// length of 620. Both values are then reset to -1, so this branch runs once.
					this.transaction.setExpectedLength(this.bodyStart + this.contentLength);
					this.transaction.complete((Exception)null);
					this.bodyStart = -1L;
					this.contentLength = -1L;
				} else {
					// Calls this wrapper's own available(), which completes the transaction with
					// an IOException before rethrowing; the empty catch below then swallows it.
					if (available() < 1)
						this.transaction.complete((Exception)null);
				}
			} catch (IOException exception) {
			}
		}
	}

	private void parseHeaders(String data)
	{
		String[] lines = data.split("\\r\\n");
		// Only the part up to and including the first CRLFCRLF is added, so body bytes in the same
		// buffer stay out of the header data.
		String blockForDetection = data.contains("\r\n\r\n") ? data.substring(0, data.indexOf("\r\n\r\n") + 4) : data;

		this.transaction.appendHeaderData(blockForDetection);
		for (String line : lines) {
			// An empty piece from the split is the blank line that ends the headers; the whole
			// header built up so far is then parsed once and cleared.
			if (line.equals("")) {
				this.transaction.setHeaderComplete(true);
				// The header length includes the closing CRLFCRLF, since blockForDetection keeps
				// those 4 characters.
				this.bodyStart = this.transaction.getHeaderData().length();
				parseHeaderLines(this.transaction.getHeaderData());
				this.transaction.clearHeaderData();
				break;
			}
		}
	}

	private void parseHeaderLines(String string) {
		String[] lines = string.split("\\r\\n");
		for (String line : lines) {
			// Matches the name without regard to case and takes the value as the second
			// whitespace-separated token, so "Transfer-Encoding: chunked" sets chunked.
			if (line.regionMatches(true, 0, "Transfer-Encoding:", 0, 18)) {
				String[] tempLine = line.split("\\s+");
				if (tempLine.length >= 2) {
					if (tempLine[1].equalsIgnoreCase("chunked"))
						this.transaction.setChunked(true);
				}
			} else if (line.regionMatches(true, 0, "Content-Length:", 0, 15)) {
				// The first Content-Length seen is kept; later ones are ignored.
				if (this.contentLength != -1L)
					continue;
				String[] splitLine = line.split("\\s+");
				if (splitLine.length >= 2) {
					try {
						this.contentLength = Long.valueOf(splitLine[1]).longValue();
					} catch (NumberFormatException numberFormatException) {
					}
				}
			}

			// Parsing stops once chunked is set, so headers after Transfer-Encoding are not read.
			if (this.transaction.isChunked())
				break;
		}

		// The status code is the second token of the first line, e.g. "HTTP/1.1 200 OK" gives 200.
		// A non-numeric token removes this thread's transaction from the manager.
		if (!this.transaction.isStatusCodeParsed()) {
			String[] splitLine = lines[0].split("\\s+");
			for (int iter = 0; iter < splitLine.length; iter++) {
				if (1 == iter) {
					try {
						this.transaction.setStatusCode(Integer.parseInt(splitLine[iter]));
						this.transaction.setStatusCodeParsed(true);
					} catch (NumberFormatException numberFormatException) {
						TransactionManager.getInstance().removeTransaction(this.threadId);
						break;
					}
				}
			}
		}
	}
}
