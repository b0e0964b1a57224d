package com.altania.e1.Comunicacao;

import android.util.Log;

import java.io.IOException;

/**
 * A network printer: a TCP socket to its address and port.
 */
final class ConTCP_IP {

	private static final String TAG = "ConTCP_IP";
	private static Fluxo fluxo;

	static int abrir(String ip, int porta) {
		try {
			fluxo = Fluxo.socket(ip, porta, Conexao.TCP_IP_RTIMEOUT);
		} catch (IOException | IllegalArgumentException e) {
			Log.e(TAG, "Erro ao conectar a " + ip + ":" + porta, e);
			return -21;
		}
		Fluxo.registrar(Conexao.CONEXAO_TCP_IP, ip, porta);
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
