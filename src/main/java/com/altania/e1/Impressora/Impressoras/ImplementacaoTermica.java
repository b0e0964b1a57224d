package com.altania.e1.Impressora.Impressoras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.altania.e1.Comunicacao.ConUSB;
import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Android;
import com.altania.e1.Impressora.Config.dsImpressora;
import com.altania.e1.Impressora.EHTML.ComandosEHTML;
import com.altania.e1.Impressora.Termica;
import com.altania.e1.Impressora.Utilidades.ESCPOS;
import com.altania.e1.Impressora.Utilidades.RetornoPOS;
import com.altania.e1.Impressora.Utilidades.Utilidades;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXMLCANCELAMENTO;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXMLNFCE;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXMLSAT;
import com.galvedex.print.status.PrinterStatusThread;
import com.galvedex.printerlib.IminPrintUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The thermal printer behind Termica: one connection, and the printer implementation chosen for
 * it. The M11 and iMin built-in printers have their own; every other printer gets ESC/POS bytes
 * built from ESCPOS, written through the connection.
 */
public class ImplementacaoTermica {

	private static final String TAG = "ImplementacaoTermica";
	private static final String VERSAO_DLL = "02.31.00";

	/** Line feeds after one line, after a block, after each barcode on the M8, and before the cut of each extract. */
	public static int avancoSimples = 1;
	public static int avancoDuplo = 2;
	public static int avancoPers = 2;
	public static int avancoFinalSat = 5;
	public static int avancoFinalNfce1 = 5;
	public static int avancoFinalNfce2 = 5;
	/** Module width (1 to 6) of the Code 128 barcodes of the extracts. */
	public static int larguraCode128 = 2;

	/** The built-in printer of each device model, by its id in dsImpressora. */
	private static final Map<String, Integer> ID_POR_MODELO = new HashMap<>();

	static {
		// Keys must match the model string GetModeloDispositivo reports exactly. A model not
		// listed gives null, and IAbreConexaoImpressora turns that into id 0.
		ID_POR_MODELO.put("EP5855", AndroidDevices.ID_SMARTPOS);
		ID_POR_MODELO.put("MiniPDV M8", AndroidDevices.ID_M8);
		ID_POR_MODELO.put("MiniPDV M10", AndroidDevices.ID_M8);
		ID_POR_MODELO.put("D1", AndroidDevices.ID_D1);
		ID_POR_MODELO.put("D4-503", AndroidDevices.ID_MAX);
		ID_POR_MODELO.put("D4-504", AndroidDevices.ID_MAX_DUO);
		ID_POR_MODELO.put("I22T01", AndroidDevices.ID_FALCON);
		ID_POR_MODELO.put("Swift 1", AndroidDevices.ID_SWIFT);
		ID_POR_MODELO.put("rk3568_r", AndroidDevices.ID_TCS);
		ID_POR_MODELO.put("M2-203", AndroidDevices.ID_M2_203);
		ID_POR_MODELO.put("M2-Pro", AndroidDevices.ID_M2_PRO);
		ID_POR_MODELO.put("M11Pro", AndroidDevices.ID_M11);
	}

	private final Conexao con = new Conexao();
	private final dsImpressora ds = new dsImpressora();
	/**
	 * Stays 0 until a connection opens or ConUSB reports a printer.
	 */
	private int idImpressora = 0;
	/** The layouts of the fiscal extracts: impM11 or impImin on those printers, ESC/POS on the others. */
	private ImplementacaoAndroid impAndroid;
	private ImplementacaoM11 impM11;
	private ImplementacaoImin impImin;

	/**
	 * Gates ConUSB.AbrirAuto. Unlocking it is not part of this library, so it stays locked.
	 */
	public static boolean isUnlocked() {
		// Always false, so ConUSB.AbrirAuto never opens here.
		return false;
	}

	/** True while an open iMin printer reports its cover open (status 3); nothing can print then. */
	public boolean isConnectionLost() {
		// The type and null checks run first, so the iMin status call is only made when an iMin
		// printer is open and its implementation has been picked.
		return Conexao.getTipo() == Conexao.CONEXAO_IMIN && impImin != null
				&& con.getConImin().getImin().getPrinterStatus(IminPrintUtils.PrintConnectType.USB) == 3;
	}

	public int IAbreConexaoImpressora(Context context, int tipo, String modelo, String conexao, int param) {
		// The implementation is picked only after a successful open. A failed open keeps the
		// previous one.
		int result = con.Abrir(context, tipo, modelo, conexao, param);
		if (result != 0) {
			return result;
		}
		// Built-in printers are identified by the device model, the others by the modelo string. A
		// null or negative id falls back to 0.
		Integer id = Conexao.isTipoAcoplada(tipo) ? ID_POR_MODELO.get(Android.GetModeloDispositivo())
				: Integer.valueOf(ds.getIDHardwareByModelo(modelo));
		escolherImplementacao(id == null || id < 0 ? 0 : id);
		return 0;
	}

	/** Picks the printer implementation for the open connection. */
	private void escolherImplementacao(int id) {
		idImpressora = id;
		// Switches the ESC/POS tables to this printer. IFechaConexaoImpressora restores them.
		ESCPOS.modificarEscPos(id);
		// Both are cleared so the implementation of an earlier connection is never used on this
		// one. impAndroid is always replaced in one of the three branches.
		impM11 = null;
		impImin = null;
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) {
			impAndroid = impM11 = new ImplementacaoM11(con, this);
		} else if (Conexao.getTipo() == Conexao.CONEXAO_IMIN) {
			impAndroid = impImin = new ImplementacaoImin(id, con, this);
		} else {
			impAndroid = new ImplementacaoAndroid(id, con, this);
			// Only the ESC/POS path needs printText for the text of the extracts.
			impAndroid.setImpTexto(this::printText);
		}
	}

	public int IFechaConexaoImpressora() {
		int result = con.Fechar();
		// The tables are restored even when closing fails, and the close result is still returned.
		ESCPOS.restaurarEscPos();
		return result;
	}

	/** The implementation of the extracts, or null while nothing is open. */
	private ImplementacaoAndroid extratos() {
		// Without a connection the extract calls return -4, even if impAndroid is left over from
		// an earlier connection.
		return Conexao.getTipo() == Conexao.SEM_CONEXAO ? null : impAndroid;
	}

	/** Writes the parts as one command: 0, or the connection's error. */
	private int escrever(byte[]... partes) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (byte[] parte : partes) {
			bytes.write(parte, 0, parte.length);
		}
		int result = con.Escrever(bytes.toByteArray());
		// A positive byte count becomes 0, and negative errors pass through. printText returns the
		// raw count instead.
		return result < 0 ? result : 0;
	}

	private static byte[] b(int... valores) {
		byte[] bytes = new byte[valores.length];
		for (int i = 0; i < valores.length; i++) {
			bytes[i] = (byte) valores[i];
		}
		return bytes;
	}

	/** A 2D-code function (GS ( k) that stores data: cn is 48 for PDF417, 49 for QR code. */
	private static byte[] armazenarCodigo2D(int cn, byte[] dados) {
		// pL and pH count the data plus cn, fn (0x50) and m (0x30). For example, 100 data bytes
		// give 103: pL 0x67 and pH 0x00. b keeps only the low byte of each value, so data longer
		// than 65532 bytes wraps.
		int tamanho = dados.length + 3;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(b(0x1D, 0x28, 0x6B, tamanho, tamanho >> 8, cn, 0x50, 0x30), 0, 8);
		bytes.write(dados, 0, dados.length);
		return bytes.toByteArray();
	}

	/** The text in the printer's code page (ESC t), as ESC/POS printers take it. */
	private byte[] textoNaPaginaDeCodigo(String texto) {
		int codPage = ds.getIDHardwareImpressora(idImpressora).codPage;
		// Code page 0 maps to Cp437, 2 to Cp850, 3 to Cp860, and any other value to Cp1252. If the
		// charset is unsupported, the platform default is used.
		String charset = codPage == 2 ? "Cp850" : codPage == 3 ? "Cp860" : codPage == 0 ? "Cp437" : "Cp1252";
		try {
			return texto.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return texto.getBytes();
		}
	}

	/** Writes text as it is, in the printer's code page; returns the bytes written. */
	public int printText(String texto) {
		return con.Escrever(textoNaPaginaDeCodigo(texto));
	}

	/**
	 * Text at a position (0 left, 1 centre, 2 right), in a style (bits: 1 small font, 2 underline,
	 * 4 inverse, 8 bold) and size (GS ! n). The printer is back to plain text afterwards.
	 */
	public int IImpressaoTexto(String texto, int posicao, int stilo, int tamanho) {
		// The setup is written before the text so the text takes the style. If it fails, nothing
		// is printed.
		int result = escrever(ESCPOS.JUSTIFICATIVA_TEXTO, b(posicao),
				(stilo & 1) != 0 ? ESCPOS.MINIFONT : new byte[0],
				(stilo & 2) != 0 ? ESCPOS.SUBLINHADO_HABILITAR : new byte[0],
				(stilo & 4) != 0 ? ESCPOS.MODO_INVERSO : new byte[0],
				(stilo & 8) != 0 ? ESCPOS.NEGRITO : new byte[0],
				ESCPOS.TAMANHO_TEXTO, b(tamanho));
		if (result != 0) return result;
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) {
			result = impM11.IImpressaoTexto(texto);
		} else if (Conexao.getTipo() == Conexao.CONEXAO_IMIN) {
			impImin.setStilo(stilo);
			result = impImin.IImpressaoTexto(texto);
		} else {
			// ESC t is sent with every text so the printer reads the bytes in the charset they
			// were encoded in.
			result = escrever(ESCPOS.CODE_PAGE, b(ds.getIDHardwareImpressora(idImpressora).codPage),
					textoNaPaginaDeCodigo(texto));
		}
		// The plain-text reset is sent even when printing fails. Its result is ignored, so the
		// text's result is what the call returns.
		escrever(ESCPOS.CANC_MINIFONT, ESCPOS.SUBLINHADO_DESABILITAR, ESCPOS.DESABILITA_INVERSO,
				ESCPOS.CANC_NEGRITO, ESCPOS.TAMANHO_TEXTO, b(0));
		return result < 0 ? result : 0;
	}

	public int ICorte(int avanco, boolean total) {
		int result = IAvancaPapel(avanco);
		return result != 0 ? result : escrever(total ? ESCPOS.CORTE_TOTAL : ESCPOS.CORTE_PARCIAL);
	}

	public int IAvancaPapel(int linhas) {
		// Zero or negative linhas writes nothing and returns 0. Math.max keeps the array size from
		// going negative.
		byte[][] avancos = new byte[Math.max(0, linhas)][];
		Arrays.fill(avancos, ESCPOS.AVANCA_PAPEL);
		return linhas > 0 ? escrever(avancos) : 0;
	}

	/**
	 * A QR code with module size tamanho and error correction nivel (1 L, 2 M, 3 Q, 4 H). The M11
	 * and iMin printers draw it as a bitmap, whose size scale is 1 to 6.
	 */
	public int IImpressaoQRCode(String dados, int tamanho, int nivel) {
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) {
			// Size is clamped to 1 to 6. The level becomes 0x2F + nivel, so nivel 2 gives 0x31.
			return impM11.IImpressaoQRCode(dados, Math.max(1, Math.min(6, tamanho)), 0x2F + nivel);
		}
		if (Conexao.getTipo() == Conexao.CONEXAO_IMIN) {
			return impImin.IImpressaoQRCode(dados, Math.max(1, Math.min(6, tamanho)), 0x2F + nivel);
		}
		// On ESC/POS the size is sent unclamped.
		return escrever(ESCPOS.TAMANHO_QRCODE, b(tamanho), ESCPOS.NIVEL_CORRECAO, b(0x2F + nivel),
				armazenarCodigo2D(49, textoNaPaginaDeCodigo(dados)), ESCPOS.IMPRIME_QRCODE);
	}

	/** A PDF417 code; the M11 and iMin printers draw it as a bitmap, which takes the level as ESC/POS's byte (0x30 + n). */
	public int IImpressaoPDF417(int colunas, int linhas, int largura, int altura, int nivelCorrecao, int opcoes, String dados) {
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) {
			// The level is passed as ESC/POS's byte: level 2 becomes 0x32.
			return impM11.IImpressaoPDF417(colunas, linhas, largura, altura, 0x30 + nivelCorrecao, opcoes, dados);
		}
		if (Conexao.getTipo() == Conexao.CONEXAO_IMIN) {
			return impImin.IImpressaoPDF417(colunas, linhas, largura, altura, 0x30 + nivelCorrecao, opcoes, dados);
		}
		return escrever(ESCPOS.NUMBER_COLUMNS, b(colunas), ESCPOS.NUMBER_ROWS, b(linhas), ESCPOS.WIDTH, b(largura),
				ESCPOS.HEIGHT, b(altura), ESCPOS.ERROR_CORRECTION_LEVEL, b(0x30 + nivelCorrecao), ESCPOS.OPTIONS,
				b(opcoes), armazenarCodigo2D(48, textoNaPaginaDeCodigo(dados)), ESCPOS.PRINT_PDF417);
	}

	/** A barcode of the ESC/POS type (0 UPC-A to 8 Code 128, GS k m 65+tipo), its height, module width and text position. */
	public int IImpressaoCodigoBarras(int tipo, String dados, int altura, int largura, int hri) {
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) {
			return impM11.IImpressaoCodigoBarras(tipo, dados, altura, largura, hri);
		}
		if (Conexao.getTipo() == Conexao.CONEXAO_IMIN) {
			return impImin.IImpressaoCodigoBarras(tipo, dados, altura, largura, hri);
		}
		byte[] codigo = textoNaPaginaDeCodigo(dados);
		// GS k m n: tipo 8 gives m = 73. n is a single byte, so data over 255 bytes wraps.
		return escrever(ESCPOS.ALTURA_CODIGO_BARRAS, b(altura), ESCPOS.LARGURA_CODIGO_BARRAS, b(largura),
				ESCPOS.HRI_CODIGO_BARRAS, b(hri), b(0x1D, 0x6B, 65 + tipo, codigo.length), codigo);
	}

	/**
	 * The printer's state: tipo 1 drawer (1 open, 2 closed), 2 cover (3 open, 4 closed), 3 paper (5
	 * present, 6 near end, 7 out); -126 for another tipo.
	 */
	public int IStatusImpressora(int tipo) {
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) return impM11.IStatusImpressora(tipo);
		if (Conexao.getTipo() == Conexao.CONEXAO_IMIN) return impImin.IStatusImpressora(tipo);
		// Only the ESC/POS path checks the range. M11 and iMin get tipo as passed.
		if (tipo < 1 || tipo > 3) return -126;
		// DLE EOT 2 reports the offline cause, where bit 0x04 is the cover. DLE EOT 4 reports the
		// paper sensor.
		int result = escrever(tipo == 1 ? ESCPOS.STATUS : b(0x10, 0x04, tipo == 2 ? 2 : 4));
		if (result == 0) result = con.Ler(new byte[1]);
		if (result != 0) return result;
		// Only the last byte read is the status, and earlier bytes are ignored.
		int estado = Conexao.getPrtData()[Conexao.getPrtData().length - 1];
		switch (tipo) {
			case 1:
				return (estado & 0x04) != 0 ? ESCPOS.GAVETA_ABERTA : ESCPOS.GAVETA_FECHADA;
			case 2:
				return (estado & 0x04) != 0 ? ESCPOS.TAMPA_ABERTA : ESCPOS.TAMPA_FECHADA;
			default:
				// Paper out is tested before near end, so when both bits are set the result is
				// PAPEL_AUSENTE.
				return (estado & 0x60) != 0 ? ESCPOS.PAPEL_AUSENTE
						: (estado & 0x0C) != 0 ? ESCPOS.PAPEL_ACABANDO : ESCPOS.PAPEL_PRESENTE;
		}
	}

	public int IAbreGavetaAltania() {
		// Only the M11 has its own drawer call. iMin and the other printers get the ESC/POS bytes.
		return Conexao.getTipo() == Conexao.CONEXAO_M11 ? impM11.IAbreGavetaAltania() : escrever(ESCPOS.ABRE_GAVETA_ALTANIA);
	}

	public int IAbreGaveta(int pino, int tempoLigado, int tempoDesligado) {
		// Each value is sent as one byte, so anything above 255 wraps.
		return escrever(ESCPOS.ABRE_GAVETA, b(pino, tempoLigado, tempoDesligado));
	}

	public int ISinalSonoro(int vezes, int tempoLigado, int tempoDesligado) {
		return escrever(ESCPOS.SINAL_SONORO, b(vezes, tempoLigado, tempoDesligado));
	}

	/** ESC @. A printer ConUSB has just opened gets its implementation here. */
	public int IInicializaImpressora() {
		if (ConUSB.isUsb()) {
			// A negative USB id falls back to 0.
			escolherImplementacao(Math.max(0, ConUSB.getId()));
		}
		return escrever(ESCPOS.INICIALIZAR);
	}

	public int IDefinePosicao(int posicao) {
		return escrever(ESCPOS.JUSTIFICATIVA_TEXTO, b(posicao));
	}

	public int IDefineDensidade(int densidade) {
		return escrever(ESCPOS.SET_DENSITY, b(densidade));
	}

	/** The paper width, 58 or 80 mm, which sets the columns of the extracts. */
	public int IDefineLarguraBobina(int larguraMM) {
		if (larguraMM != 58 && larguraMM != 80) return -2;
		dsImpressora.infoHW info = ds.getIDHardwareImpressora(idImpressora);
		// 58 mm sets 32 and 42 columns, and 80 mm sets 48 and 64.
		if (larguraMM == 58) info.setNumColunas(32, 42, 1);
		else info.setNumColunas(48, 64, 0);
		// Before the first connection there is no implementation to pass the new info to.
		if (impAndroid != null) impAndroid.setInfo(info);
		return 0;
	}

	/**
	 * Sends the first tamanho bytes as they are. With resposta, the printer's answer is copied into
	 * it and its length put in rp.
	 */
	public int IDirectIO(byte[] comando, int tamanho, byte[] resposta, RetornoPOS rp) {
		int result;
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) result = impM11.IDirectIO(comando, tamanho);
		else if (Conexao.getTipo() == Conexao.CONEXAO_IMIN) result = impImin.IDirectIO(comando, tamanho);
		else result = escrever(Arrays.copyOf(comando, tamanho));
		if (result != 0 || resposta == null) return result;
		byte[] lidos;
		// A service connection reports its read error in leitura. The others return it from Ler
		// and leave the data in getPrtData.
		if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
			RetornoPOS leitura = new RetornoPOS();
			lidos = con.ReceberDados(leitura, resposta.length);
			if (leitura.getValor() != 0) return leitura.getValor();
		} else {
			result = con.Ler(resposta);
			if (result != 0) return result;
			lidos = Conexao.getPrtData();
		}
		// At most resposta.length bytes are copied, and rp gets that count.
		int copiados = Math.min(lidos.length, resposta.length);
		System.arraycopy(lidos, 0, resposta, 0, copiados);
		if (rp != null) rp.setValor(copiados);
		return 0;
	}

	/** Prints the image stored in the printer under a two-character key, at scale (1 or 2). */
	public int IImprimeImagemMemoria(String chave, int escala) {
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) return impM11.IImprimeImagemMemoria(chave);
		if (Conexao.getTipo() == Conexao.CONEXAO_IMIN) return impImin.IImprimeImagemMemoria(chave);
		byte[] kc = textoNaPaginaDeCodigo(chave);
		// The key must encode to exactly two bytes. Otherwise -2 is returned and nothing is
		// written.
		if (kc.length != 2) return -2;
		return escrever(ESCPOS.ImprimeImage, kc, b(escala, escala));
	}

	public int IImprimeImagem(String caminho) {
		Bitmap bitmap = BitmapFactory.decodeFile(caminho);
		// -9999 when the file cannot be decoded as an image.
		return bitmap == null ? -9999 : IImprimeImagem(bitmap);
	}

	public int IImprimeImagem(Bitmap bitmap) {
		return IImprimeBitmap(bitmap);
	}

	public int IImprimeBitmap(Bitmap bitmap) {
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) return impM11.IImprimeBitmap(bitmap);
		if (Conexao.getTipo() == Conexao.CONEXAO_IMIN) return impImin.IImprimeBitmap(bitmap);
		// The bitmap is scaled to this printer and its alpha removed before the ESC/POS
		// conversion.
		Bitmap ajustada = Utilidades.removeAlpha(Utilidades.resizeBitmap(bitmap, idImpressora));
		return escrever(Utilidades.convertBitmapToESC(ajustada));
	}

	public int IImprimeXMLSAT(String xml, int param) {
		// -4 without a connection. Parsing errors are logged and give -9999.
		if (extratos() == null) return -4;
		try {
			return extratos().IImprimeXMLSAT(ImplementacaoOBJXMLSAT.TradutorXMLSAT(xml), param);
		} catch (Exception e) {
			Log.e(TAG, "ImprimeXMLSAT", e);
			return -9999;
		}
	}

	public int IImprimeXMLCancelamentoSAT(String xml, String assQRCode, int param) {
		if (extratos() == null) return -4;
		try {
			return extratos().IImprimeXMLCancelamentoSAT(ImplementacaoOBJXMLCANCELAMENTO.TradutorXMLCancelamentoSAT(xml),
					assQRCode, param);
		} catch (Exception e) {
			Log.e(TAG, "ImprimeXMLCancelamentoSAT", e);
			return -9999;
		}
	}

	/** The NFC-e DANFE; a contingency emission (tpEmis 9) prints the establishment's copy too. */
	public int IImprimeXMLNFCe(String xml, int idToken, String csc, int param) {
		if (extratos() == null) return -4;
		try {
			ImplementacaoOBJXMLNFCE obj = new ImplementacaoOBJXMLNFCE(ImplementacaoOBJXMLNFCE.TradutorXMLNFCe(xml).getBytes());
			if (!obj.ConstroiOBJ()) return -9999;
			// Prints two copies when tpEmis is 9, otherwise one.
			return extratos().EnviaDadosNFCeImpressao(obj, idToken, csc, "9".equals(obj.GetTpEmis()) ? 2 : 1, param);
		} catch (Exception e) {
			Log.e(TAG, "ImprimeXMLNFCe", e);
			return -9999;
		}
	}

	/** EHTML: text with tags, and elements for QR codes, barcodes, images and printer actions. */
	public int IImprimeEHTML(String ehtml) {
		ComandosEHTML comandos = new ComandosEHTML();
		try {
			for (String elemento : comandos.obtemElementosEHtml(ehtml)) {
				comandos.iniciarFuncao(elemento);
				int result;
				if (comandos.isQRCode()) {
					result = IImpressaoQRCode(comandos.getDadosQRCode(), comandos.getTamanhoQRCode(), comandos.getCorrecaoQRCode());
				} else if (comandos.isBarCode()) {
					result = IImpressaoCodigoBarras(comandos.getTipoBarcode(), comandos.getDadosBarcode(),
							comandos.getAlturaBarcode(), comandos.getLarguraBarcode(), comandos.getHriBarcode());
				} else if (comandos.isImage()) {
					result = IImprimeBitmap(comandos.getBitmap());
				} else if (comandos.isController()) {
					// Controller tags get the column count of the current printer.
					result = printText(comandos.tratarTagsController(elemento, ds.getIDHardwareImpressora(idImpressora).numColunaA));
				} else {
					result = printText(comandos.tratarTagsHTML(elemento));
				}
				// Stops at the first negative result. printText's positive byte counts count as
				// success.
				if (result < 0) return result;
			}
			return 0;
		} catch (Exception e) {
			Log.e(TAG, "ImprimeEHTML", e);
			return -9999;
		}
	}

	/** A TEF receipt: its text, then a cut. */
	public int IImprimeCupomTEF(String cupom) {
		int result = IImpressaoTexto(cupom, 0, 0, 0);
		// Feeds avancoFinalSat lines before a partial cut.
		return result != 0 ? result : ICorte(avancoFinalSat, false);
	}

	public String IGetVersaoDLL() {
		return VERSAO_DLL;
	}

	public int IModoPagina() {
		return escrever(ESCPOS.SEL_MODO_PAGINA);
	}

	/** 0 left to right, 1 bottom to top, 2 right to left, 3 top to bottom. */
	public int IDirecaoImpressao(int direcao) {
		switch (direcao) {
			case 0: return escrever(ESCPOS.SEL_DIRECAO_MODO_PAGINA_ED_SE);
			case 1: return escrever(ESCPOS.SEL_DIRECAO_MODO_PAGINA_BC_IE);
			case 2: return escrever(ESCPOS.SEL_DIRECAO_MODO_PAGINA_DE_ID);
			case 3: return escrever(ESCPOS.SEL_DIRECAO_MODO_PAGINA_CB_SD);
			default: return -2;
		}
	}

	public int IDefineAreaImpressao(int x, int y, int largura, int altura) {
		// Each value is sent low byte first, then high byte: x = 300 gives 0x2C, 0x01.
		return escrever(ESCPOS.DEF_AREA_IMPRESSAO, b(x, x >> 8, y, y >> 8, largura, largura >> 8, altura, altura >> 8));
	}

	public int IPosicaoImpressaoHorizontal(int posicao) {
		return escrever(ESCPOS.POS_IMP_HORIZONTAL, b(posicao, posicao >> 8));
	}

	public int IPosicaoImpressaoVertical(int posicao) {
		return escrever(ESCPOS.DEF_POS_VERTICAL_MODO_PAGINA, b(posicao, posicao >> 8));
	}

	public int IImprimeModoPagina() {
		return escrever(ESCPOS.IMPRIME_INFO_MODO_PAGINA);
	}

	public int ILimpaBufferModoPagina() {
		return escrever(ESCPOS.LIMPA_BUFFER_MODO_PAGINA);
	}

	public int IImprimeMPeRetornaPadrao() {
		return escrever(ESCPOS.IMPRIME_INFO_MODO_PAGINA_RET_MODO_PADRAO);
	}

	public int IModoPadrao() {
		return escrever(ESCPOS.MODO_PADRAO);
	}

	/** Hands each status the M2's printer reports to callback. */
	public void StatusM2(Termica.IStatusM2 callback) {
		// Replaces any listener set earlier.
		PrinterStatusThread.setListener(callback::getStatus);
	}
}
