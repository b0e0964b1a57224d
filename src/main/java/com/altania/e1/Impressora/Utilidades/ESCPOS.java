/*
 * Holds raw ESC/POS command bytes for a receipt printer: alignment, text styles, cutting, barcode,
 * QR and PDF417 setup, drawer pulse, status query, page mode and bit images. It also holds integer
 * codes for drawer, cover and paper states. Arrays that stop at a command's opcode, such as
 * TAMANHO_TEXTO or CODE_PAGE, are prefixes that the caller must complete with parameter bytes.
 * Apart from the EXTRA block and the state codes, the fields are not final, so modificarEscPos and
 * restaurarEscPos can swap MINIFONT and CANC_MINIFONT for every user at once.
 */
package com.altania.e1.Impressora.Utilidades;

public class ESCPOS {
	public static byte[] JUSTIFICATIVA_ESQUERDA = { 27, 97, 0 };
	public static byte[] JUSTIFICATIVA_CENTRO = { 27, 97, 1 };
	public static byte[] JUSTIFICATIVA_DIREITA = { 27, 97, 2 };
	public static byte[] SUBLINHADO_HABILITAR = { 27, 45, 1 };
	public static byte[] SUBLINHADO_DESABILITAR = { 27, 45, 0 };
	/**
	 * ESC ! rewrites the whole print-mode byte, so this drops any underline or small font set
	 * through SUBLINHADO or MINIFONT, and EXPANDIDO_DESABILITAR clears them all.
	 */
	public static byte[] EXPANDIDO_HABILITAR = { 27, 33, 32 };
	public static byte[] EXPANDIDO_DESABILITAR = { 27, 33, 0 };
	public static byte[] SALTAR_LINHA = { 10 };
	public static byte[] INICIALIZAR = { 27, 64, };
	
	/**
	 * GS ! prefix: the appended byte scales width with its high nibble and height with its low
	 * nibble.
	 */
	public static byte[] TAMANHO_TEXTO = { 0x1D, 0x21 };
	public static byte[] NEGRITO = { 0x1b, 0x45, 1 };
	public static byte[] CANC_NEGRITO = { 0x1b, 0x45, 0 };
	
	/**
	 * Underline is set through bit 7 of the ESC ! mode byte, unlike SUBLINHADO_HABILITAR, which
	 * uses ESC -; its cancel also ends double width and small font.
	 */
	public static byte[] SUBLINHADO = { 0x1b, 0x21, (byte)0x80 };
	public static byte[] CANC_SUBLINHADO = { 0x1b, 0x21, 0 };
	
	public static byte[] MINIFONT = { 0x1b, 0x21, 1 };
	public static byte[] CANC_MINIFONT = { 0x1b, 0x21, 0 };
	
	public static byte[] MODO_INVERSO = { 0x1d, 0x42, 1 };
	public static byte[] DESABILITA_INVERSO = { 0x1d, 0x42, 0 };

	
	public static byte[] ESPACAMENTO_ENTRE_LINHA = {0x1b, 0x33, 0x28 };//set a linha pela altura do char

	
	public static byte[] JUSTIFICATIVA_TEXTO = { 0x1b, 0x61 };
	public static byte[] CODE_PAGE = { 0x1b, 0x74 };

	// CORTAR PAPEL
	public static byte[] CORTE_TOTAL = { 0x1D, 0x56, 0x00 };
	public static byte[] CORTE_PARCIAL = { 0x1D, 0x56, 0x01 };
	
	// sinal sonoro
	public static byte[] SINAL_SONORO = { 0x1B, 0x28, 0x41, 0x05, 0x00, 0x61, 0x64 };
	
	public static byte[] ALTURA_CODIGO_BARRAS = { 0x1D, 0x68 };
	public static byte[] LARGURA_CODIGO_BARRAS = { 0x1D, 0x77 };
	public static byte[] HRI_CODIGO_BARRAS = { 0x1D, 0x48 };

	// QRCODE
	public static byte[] NIVEL_CORRECAO = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45 };
	/**
	 * GS ( k with cn 0x31 selects QR: pL pH = 3 counts cn, fn and the one size byte the caller
	 * appends.
	 */
	public static byte[] TAMANHO_QRCODE = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43 };
	/**
	 * Complete as it is: the trailing 0x30 is already counted in pL pH, and the command prints the
	 * QR data stored earlier.
	 */
	public static byte[] IMPRIME_QRCODE = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 };

	public static byte[] TAMANHO_QRCODE_BKT = { 0x1D, 0x6F, 0x00, 0x03, 0x00, 0x02 };
	public static byte[] IMPRIME_QRCODE_BKT = { 0x1D, 0x6B, 0x0b, 0x48, 0x41, 0x2c };

	// PDF417
	public static byte[] NUMBER_COLUMNS = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41 };
	public static byte[] NUMBER_ROWS = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42 };
	public static byte[] WIDTH = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43 };
	public static byte[] HEIGHT = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44 };
	/**
	 * The length field is 4 and it carries m (0x30, by level); the caller appends the level byte
	 * n, the fourth parameter.
	 */
	public static byte[] ERROR_CORRECTION_LEVEL = { 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30 };
	public static byte[] OPTIONS = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x46 };
	public static byte[] PRINT_PDF417 = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30 };

	// GAVETA
	public static byte[] ABRE_GAVETA_ALTANIA = { 0x1B, 0x70, 0x30, 0x64, 0x64 };
	
	/**
	 * Incomplete drawer pulse: the pin and on/off times must be appended. ABRE_GAVETA_ALTANIA is the
	 * complete form.
	 */
	public static byte[] ABRE_GAVETA = { 0x1B, 0x70 };
	
	public static byte[] AVANCA_PAPEL = { 0x0A };

	// STATUS
	public static byte[] DES_STATUSASB = { 0x1D, 0x61, 0x00 };
	public static byte[] DES_STATUSASB_BKT = { 0x1b, 0x73, 0x42, 0x45, (byte) 0x92, (byte) 0x9a, 0x00, 0x00, 0x6f, 0x0a   };
	
	/**
	 * DLE EOT 1 asks for real-time status; the printer answers with one status byte.
	 */
	public static byte[] STATUS = {0x10, 0x04, 0x01 };

	// IMPRIMIR IMAGEM
	public static byte[] ImprimeImage = { 0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45 };
	
	//Thermal Page Mode Commands
	public static byte[] IMPRIME_INFO_MODO_PAGINA = {0x1b, 0x0c};
	/**
	 * FF prints the page-mode data and returns to standard mode, while ESC FF above prints and
	 * stays in page mode.
	 */
	public static byte[] IMPRIME_INFO_MODO_PAGINA_RET_MODO_PADRAO = {0x0C};
	public static byte[] SEL_MODO_PAGINA = {0x1b, 0x4c};
	public static byte[] SEL_MODO_PADRAO = {0x1b, 0x53};
	public static byte[] SEL_DIRECAO_MODO_PAGINA_ED_SE = {0x1b, 0x54, 0};
	public static byte[] SEL_DIRECAO_MODO_PAGINA_BC_IE = {0x1b, 0x54, 1};
	public static byte[] SEL_DIRECAO_MODO_PAGINA_DE_ID = {0x1b, 0x54, 2};
	public static byte[] SEL_DIRECAO_MODO_PAGINA_CB_SD = {0x1b, 0x54, 3};
	public static byte[] DEF_POS_VERTICAL_MODO_PAGINA = {0x1d, 0x24};
	public static byte[] DEF_POS_HORIZONTAL_MODO_PAGINA = {0x1b, 0x24};
	public static byte[] LIMPA_BUFFER_MODO_PAGINA = {0x18};
	
	public static byte[] MODO_PADRAO = {0x1b, 0x53};
	public static byte[] SEL_MODO_PAGINA_BKT = {0x1b, 0x0c};
	/**
	 * ESC W prefix: the caller appends x, y, width and height of the page-mode area, each as two
	 * bytes, low byte first.
	 */
	public static byte[] DEF_AREA_IMPRESSAO = {0x1b, 0x57};
	public static byte[] POS_IMP_HORIZONTAL = {0x1b, 0x24};
	
	public static byte[] CANC_DATA_MODO_PAGINA = {0x18}; 
	
	public static byte[] IMPRIME_QRCODE_BEMA = {0x1d, 0x6b, 0x51, 0x00 };
	
	
	public static byte[] HRI_CODIGO_BARRAS_DARUMA = {0x1d, 0x48, 0x00};
	
	
	//EXTRA
	public static final byte[] SELECT_BIT_IMAGE_MODE = { 0x1B, 0x2A, 33};
	public static final byte[] SET_LINE_SPACING_24 = { 0x1B, 0x33, 24};
	public static final byte[] SET_LINE_SPACING_30 = { 0x1B, 0x33, 30};
	public static final byte[] PRINT_FEED = { 0x1B, 0x4A, 0x18};
	public static final byte[] SET_DENSITY = { 0x1B, 0x37 };
	
	public static final int GAVETA_ABERTA = 1;
	public static final int GAVETA_FECHADA = 2;
	public static final int TAMPA_ABERTA = 3;
	public static final int TAMPA_FECHADA = 4;
	public static final int PAPEL_PRESENTE = 5;
	public static final int PAPEL_ACABANDO = 6;
	public static final int PAPEL_AUSENTE = 7;
	
	/**
	 * New arrays are built rather than the old ones rewritten, so a reference taken earlier keeps
	 * its previous form.
	 */
	public static void restaurarEscPos() {
		MINIFONT = new byte[] { 0x1b, 0x21, 1 };
		CANC_MINIFONT = new byte[] { 0x1b, 0x21, 0 };
		
	}
	/**
	 * The listed model codes switch to ESC M n (font select: 1 small, 0 normal), which leaves the
	 * other ESC ! bits alone. Any other code changes nothing, so the ESC M form stays until
	 * restaurarEscPos runs.
	 */
	public static void modificarEscPos(int modelo) {
		if (modelo == 15 || modelo == 16 || modelo == 17 || modelo == 18 || modelo == 19 || modelo == 23 || modelo == 22 || modelo == 24 ) {
            MINIFONT = new byte[] { 0x1b, 0x4d, 1 };
            CANC_MINIFONT = new byte[] { 0x1b, 0x4d, 0 };
        }

	}
}
