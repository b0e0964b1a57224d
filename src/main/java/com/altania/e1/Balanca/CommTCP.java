package com.altania.e1.Balanca;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * TCP link to a network scale: a socket to its IP address and port. A read waits up to the continuous read
 * time (READ_TIMEOUT when none is set) for the first byte, then takes what follows until the line pauses.
 */
final class CommTCP {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 1000;
	/** After the first bytes, a pause this long ends a reply. */
	private static final int GAP = 50;

	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private int continuousReadTime;

	void setContinuousReadTime(int value) {
		continuousReadTime = value;
	}

	int abrir(String ip, int port) {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			socket = s;
			in = s.getInputStream();
			out = s.getOutputStream();
			return 0;
		} catch (IOException | IllegalArgumentException e) {
			return -14;
		}
	}

	int escrever(byte[] buffer, int length) {
		if (socket == null) {
			return -4;
		}
		try {
			out.write(buffer, 0, Math.min(length, buffer.length));
			out.flush();
			return length;
		} catch (IOException e) {
			return -44;
		}
	}

	/** Reads what the scale sends, up to length bytes; the count read (0 when nothing came). */
	int ler(byte[] buffer, int length) {
		if (socket == null) {
			return -4;
		}
		int total = 0;
		length = Math.min(length, buffer.length);
		try {
			socket.setSoTimeout(continuousReadTime > 0 ? continuousReadTime : READ_TIMEOUT);
			while (total < length) {
				int n = in.read(buffer, total, length - total);
				if (n < 0) {
					break;
				}
				total += n;
				socket.setSoTimeout(GAP);
			}
		} catch (SocketTimeoutException e) {
			// the reply has ended
		} catch (IOException e) {
			return total > 0 ? total : -44;
		}
		return total;
	}

	int directIO(byte[] bufferIn, int lengthIn, byte[] bufferOut, int lengthOut) {
		int result = escrever(bufferIn, lengthIn);
		if (result < 0 || lengthOut <= 0) {
			return result;
		}
		Arrays.fill(bufferOut, 0, Math.min(lengthOut, bufferOut.length), (byte) 0);
		return ler(bufferOut, lengthOut);
	}

	int fechar() {
		if (socket == null) {
			return -4;
		}
		try {
			socket.close();
		} catch (IOException e) {
			return -9999;
		} finally {
			socket = null;
		}
		return 0;
	}
}
