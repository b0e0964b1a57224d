package com.altania.e1.Comunicacao;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network printer: a TCP socket to its address and port.
 */
final class ConTCP_IP {

	private static final String TAG = "ConTCP_IP";
	private static final int CONNECT_TIMEOUT = 5000;
	private static Fluxo fluxo;

	static int abrir(String ip, int porta) {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ip, porta), CONNECT_TIMEOUT);
			socket.setSoTimeout(Conexao.TCP_IP_RTIMEOUT);
			fluxo = new Fluxo(socket, socket.getInputStream(), socket.getOutputStream());
		} catch (IOException | IllegalArgumentException e) {
			Log.e(TAG, "Erro ao conectar a " + ip + ":" + porta, e);
			return -21;
		}
		Conexao.setTipoExterna(Conexao.CONEXAO_TCP_IP);
		Conexao.setTipo(Conexao.CONEXAO_TCP_IP);
		Conexao.setParam1(ip);
		Conexao.setParam2(porta);
		return 0;
	}

	static int fechar() {
		return fluxo == null ? -4 : fluxo.fechar();
	}

	static int escrever(byte[] buf) {
		return fluxo == null ? -4 : fluxo.escrever(buf);
	}

	static int ler() {
		return fluxo == null ? -4 : fluxo.ler(Conexao.TCP_IP_RTIMEOUT, Conexao.TCP_IP_MAX_RETURN_LENGTH);
	}
}
