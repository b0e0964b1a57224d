package com.altania.e1.Comunicacao;

import android.util.Log;

import com.altania.e1.Impressora.Utilidades.RetornoPOS;

import java.io.IOException;

/**
 * The E1 service: a socket to the host that runs the library's commands for remote callers.
 */
final class ConService {

	private static final String TAG = "ConService";
	private static Fluxo fluxo;

	static int abrir(String host, int porta) {
		try {
			fluxo = Fluxo.socket(host, porta, Conexao.SERVICO_RTIMEOUT);
		} catch (IOException | IllegalArgumentException e) {
			Log.e(TAG, "Erro ao conectar ao serviço " + host + ":" + porta, e);
			return -21;
		}
		Fluxo.registrar(Conexao.CONEXAO_SERVICO, host, porta);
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
