package com.altania.e1.Comunicacao;

import android.util.Log;

import com.altania.e1.Impressora.Utilidades.RetornoPOS;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The E1 service: a socket to the host that runs the library's commands for remote callers.
 */
final class ConService {

	private static final String TAG = "ConService";
	private static final int CONNECT_TIMEOUT = 5000;
	private static Fluxo fluxo;

	static int abrir(String host, int porta) {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, porta), CONNECT_TIMEOUT);
			fluxo = new Fluxo(socket, socket.getInputStream(), socket.getOutputStream());
		} catch (IOException | IllegalArgumentException e) {
			Log.e(TAG, "Erro ao conectar ao serviço " + host + ":" + porta, e);
			return -21;
		}
		Conexao.setTipoExterna(Conexao.CONEXAO_SERVICO);
		Conexao.setTipo(Conexao.CONEXAO_SERVICO);
		Conexao.setParam1(host);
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
		return fluxo == null ? -4 : fluxo.ler(Conexao.SERVICO_RTIMEOUT, Conexao.SERVICO_MAX_RETURN_LENGTH);
	}

	/** The service's answer, at most size bytes; rPos gets 0, or the error of the read. */
	static byte[] receberDados(RetornoPOS rPos, int size) {
		int result = fluxo == null ? -4 : fluxo.ler(Conexao.SERVICO_RTIMEOUT, Math.min(size, Conexao.SERVICO_MAX_RETURN_LENGTH));
		rPos.setValor(result);
		return result == 0 ? Conexao.getPrtData() : null;
	}
}
