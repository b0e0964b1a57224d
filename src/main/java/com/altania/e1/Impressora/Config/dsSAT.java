package com.altania.e1.Impressora.Config;

/**
 * The SAT status items read from the device's log (ConsultarStatusEspecifico 24 to 29): for each, the text that
 * marks its log line, in the two log layouts the devices write (column 0: logs with "(boot)" / "nvl 2 info" lines,
 * column 1: the others).
 */
public class dsSAT {

	public static class Chave {
		public final int index;
		public final String[] chave;

		Chave(int index, String layout0, String layout1) {
			this.index = index;
			// chave[0] is the marker for layout 0 and chave[1] the marker for layout 1, numbered
			// as in the class comment.
			this.chave = new String[]{layout0, layout1};
		}
	}

	/**
	 * Kept in index order 24 to 29. getChaves takes a position 0 to 5, not the index.
	 */
	private final Chave[] chaves = {
			new Chave(24, "comunicacao com a SEFAZ", "COMUNICACAO_SEFAZ"),
			new Chave(25, "CFe transmitido", "TRANSMISSAO_CFE"),
			new Chave(26, "ativacao", "ATIVACAO"),
			new Chave(27, "atualizacao", "ATUALIZACAO"),
			new Chave(28, "bloqueio", "BLOQUEIO"),
			new Chave(29, "(boot)", "INICIALIZACAO"),
	};

	public int getChavesSize() {
		return chaves.length;
	}

	/**
	 * A position outside 0 to getChavesSize() - 1 throws ArrayIndexOutOfBoundsException.
	 */
	public Chave getChaves(int i) {
		return chaves[i];
	}
}
