package com.altania.e1.Impressora.EHTML;

/**
 * Tags of the EHTML markup.
 */
public class TagsEHTML {

	/**
	 * Controller tags, each turned into a printer action: cut (gui), drawer (gav), beep (sn), n line
	 * feeds (sl) and a separator line (sep). A self-closed tag acts like the open one.
	 */
	public enum TagsController {
		/**
		 * gui, gav and sn each come in three forms: self-closed, open and close. Anything matching
		 * tags has to try all three.
		 */
		ACIONA_GUILHOTINA("<gui/>"),
		ACIONA_GUILHOTINA_OPEN("<gui>"),
		ACIONA_GUILHOTINA_CLOSE("</gui>"),
		ACIONA_GAVETA("<gav/>"),
		ACIONA_GAVETA_OPEN("<gav>"),
		ACIONA_GAVETA_CLOSE("</gav>"),
		ACIONA_SINAL_SONORO("<sn/>"),
		ACIONA_SINAL_SONORO_OPEN("<sn>"),
		ACIONA_SINAL_SONORO_CLOSE("</sn>"),
		/**
		 * sl and sep have no self-closed form, so they always enclose content, such as the line
		 * count of sl.
		 */
		SALTO_N_LINHAS_OPEN("<sl>"),
		SALTO_N_LINHAS_CLOSE("</sl>"),
		ACIONA_SEPARADOR_OPEN("<sep>"),
		ACIONA_SEPARADOR_CLOSE("</sep>");

		private final String tag;

		TagsController(String tag) {
			this.tag = tag;
		}

		public String getTag() {
			return tag;
		}
	}
}
