package com.altania.e1.Comunicacao;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A byte-stream connection (serial port, socket, Bluetooth socket): written, read with a time
 * limit, and closed.
 */
final class Fluxo {

	private static final String TAG = "Fluxo";
	private static final int CONNECT_TIMEOUT = 5000;
	private final Closeable canal;
	private final InputStream entrada;
	private final OutputStream saida;

	Fluxo(Closeable canal, InputStream entrada, OutputStream saida) {
		this.canal = canal;
		this.entrada = entrada;
		this.saida = saida;
	}

	/** A socket to host:porta, whose reads wait at most leituraTimeout ms. */
	static Fluxo socket(String host, int porta, int leituraTimeout) throws IOException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, porta), CONNECT_TIMEOUT);
		socket.setSoTimeout(leituraTimeout);
		return new Fluxo(socket, socket.getInputStream(), socket.getOutputStream());
	}

	/** Makes the connection just opened Conexao's external connection of that tipo, with its parameters. */
	static void registrar(int tipo, String param1, int param2) {
		Conexao.setTipoExterna(tipo);
		Conexao.setTipo(tipo);
		Conexao.setParam1(param1);
		Conexao.setParam2(param2);
	}

	/** Bytes written, or -175 on failure. */
	int escrever(byte[] dados) {
		try {
			saida.write(dados);
			saida.flush();
			return dados.length;
		} catch (IOException e) {
			Log.e(TAG, "Erro ao escrever", e);
			return -175;
		}
	}

	/**
	 * Reads what arrives within timeout ms, at most tamanhoMaximo bytes, into Conexao.getPrtData():
	 * 0 when something arrived, -81 for nothing, -177 on error.
	 */
	int ler(int timeout, int tamanhoMaximo) {
		try {
			byte[] buffer = new byte[tamanhoMaximo];
			long fim = System.currentTimeMillis() + timeout;
			while (entrada.available() == 0 && System.currentTimeMillis() < fim) {
				Thread.sleep(10);
			}
			int lidos = entrada.available() > 0 ? entrada.read(buffer) : 0;
			if (lidos <= 0) return -81;
			byte[] dados = new byte[lidos];
			System.arraycopy(buffer, 0, dados, 0, lidos);
			Conexao.setPrtData(dados);
			return 0;
		} catch (SocketTimeoutException e) {
			return -81;
		} catch (IOException e) {
			Log.e(TAG, "Erro ao ler", e);
			return -177;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -177;
		}
	}

	int fechar() {
		try {
			canal.close();
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "Erro ao fechar", e);
			return -9999;
		}
	}
}
