/*
 * Turns parsed fiscal documents (a SAT extract, a SAT cancellation and an NFC-e DANFE) into a
 * sequence of print calls on a thermal printer, and renders QR, PDF417 and linear barcodes as
 * Android bitmaps with ZXing. Each print method decodes an int of option flags into a BitSet,
 * builds each text block as a string and sends it to imp with alignment and style arguments and
 * paper feeds. Styled runs are built differently: raw ESC/POS bytes go straight to con, and the
 * text between them goes through the private IImpressaoTexto helper to the impTexto callback.
 * Column widths and the code page come from the hardware table for the printer id, and several
 * layouts branch on that id. A static flag alternates the consumer and establishment copies across
 * contingency NFC-e prints, and every bitmap method funnels through createBarcode, which encodes,
 * crops the white margins and builds an ARGB bitmap.
 */
package com.altania.e1.Impressora.Impressoras;

import android.graphics.Bitmap;
import android.os.Build;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Config.dsImpressora;
import com.altania.e1.Impressora.Utilidades.ESCPOS;
import com.altania.e1.Impressora.Utilidades.Utilidades;
import com.altania.e1.Impressora.XML.ImplementacaoOBJPRODUTOXMLNFCE;
import com.altania.e1.Impressora.XML.ImplementacaoOBJPRODUTOXMLSAT;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXML;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXMLCANCELAMENTO;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXMLNFCE;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXMLPRODUTO;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXMLSAT;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.galvedex.library.SystemPropManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Impressao de cupons (SAT e NFC-e) e geracao de codigos de barras
 * para dispositivos Android.
 */
public class ImplementacaoAndroid implements InterfaceAndroid
{
	/**
	 * Tag passed to the Utilidades log helpers on entry and exit of the SAT print methods.
	 */
	private static final String TAG = "ImplementacaoAndroid";

	/**
	 * Thermal printer that receives every formatted print call. It is null for an instance made
	 * with the no-argument constructor, so the print methods need an instance built with the
	 * protected constructor.
	 */
	private final ImplementacaoTermica imp;
	/**
	 * Raw byte channel used to insert ESC/POS commands (inverse, bold, mini font, code page)
	 * between text runs; text sent through the IImpressaoTexto helper goes to impTexto instead.
	 */
	protected final Conexao con;
	protected final int idImpressora;
	/**
	 * Hardware table that the constructor queries for the code page and column widths of
	 * idImpressora.
	 */
	private dsImpressora ds;
	/**
	 * Raw document string most recently passed in; the SAT methods parse their object from its
	 * bytes right after storing it.
	 */
	private String info;
	/**
	 * Target of the private IImpressaoTexto helper. It must be set through setImpTexto before
	 * EnviaDadosNFCeImpressao runs, because that method prints most of its footer through the
	 * helper.
	 */
	private IIImpressaoTexto impTexto;

	/**
	 * Code page byte written right after ESCPOS.CODE_PAGE each time a raw styled run begins.
	 */
	private final int codPage;
	private final int numColunaA;
	/**
	 * Line width in characters used to right-justify every amount and the SAT product lines; the
	 * amounts subtract their label length from it.
	 */
	private final int numColunaB;

	/**
	 * Name of the image kept in printer memory, printed when the logo option bit is set.
	 */
	private final String logo = "logo.img";
	/**
	 * Static, so a value set through any instance is seen by all of them; gerarSeparador reads its
	 * current paper type.
	 */
	private static dsImpressora.infoHW impressoraInfo;

	/**
	 * Selectors accepted by GetDeviceInfo; the four public getters each pass one of them.
	 */
	private static final int NUMERO_SERIE = 1;
	private static final int CLASSE_DISPOSITIVO = 2;
	private static final int MODELO_DISPOSITIVO = 3;
	private static final int VERSAO_FIRMWARE = 4;

	/**
	 * Flipped by each contingency print in EnviaDadosNFCeImpressao and read again at the end of
	 * that method to choose the closing feed and the cut line. Because it is static, the
	 * alternation is shared by every instance and every call.
	 */
	private static boolean controleNFCe = false; // false = via estabelecimento | true = via consumidor

	/**
	 * Returns the shared static hardware info, which may still be null if setInfo was never
	 * called.
	 */
	public dsImpressora.infoHW getInfo()
	{
		return impressoraInfo;
	}

	/**
	 * Writes the static field, so the change applies to every instance of this class.
	 */
	public void setInfo(dsImpressora.infoHW inf)
	{
		impressoraInfo = inf;
	}

	/** Implementacao para impressao de texto. */
	private IIImpressaoTexto getImpTexto()
	{
		return impTexto;
	}

	/** Evento para impressao de texto. */
	protected void setImpTexto(IIImpressaoTexto value)
	{
		impTexto = value;
	}

	/***
	 * Construtor padrao.
	 */
	public ImplementacaoAndroid()
	{
		this(0, null, null);
	}
	
	/**
	 * Cria a implementacao para a impressora informada.
	 * 
	 * @param idImpressora id da impressora.
	 * @param conexao Conexao que será utilizada.
	 * @param imp Implementacao da impressora considerada termica.
	 */
	protected ImplementacaoAndroid(int idImpressora, Conexao conexao, ImplementacaoTermica imp)
	{
		this.con = conexao;
		this.imp = imp;
		this.idImpressora = idImpressora;
		ds = new dsImpressora();
		codPage = ds.getIDHardwareImpressora(idImpressora).codPage;
		numColunaA = ds.getIDHardwareImpressora(idImpressora).numColunaA;
		numColunaB = ds.getIDHardwareImpressora(idImpressora).numColunaB;
	}

	@Override
	public int IImprimeXMLSAT(String dados, int param) {

		Utilidades.logarEntrada(TAG, "ImprimeXMLSAT");
		Utilidades.logarParametros(TAG, dados, String.valueOf(param));

		this.info = dados;
		ImplementacaoOBJXMLSAT obj = new ImplementacaoOBJXMLSAT(this.info.getBytes());
		// The BitSet made here is replaced at once by the one decoded from param; bit n is the
		// n-th bit of param.
		BitSet bs = new BitSet(16);
		bs = Utilidades.intToBits(param);

		if (Conexao.getTipo() == Conexao.SEM_CONEXAO)
			return -4;

		if (obj.ConstruirObj())
		{
			// Resets the printer before anything is printed, so no style left over from earlier
			// jobs carries into the header.
			imp.IInicializaImpressora();
			String cabecalho = obj.GetNomeFantasia() + "\n" + obj.GetRazaoSocial() + "\n" + obj.GetEndereco();
			if (bs.get(0)) {
				imp.IDefinePosicao(1);
				imp.IImprimeImagemMemoria(logo, 1);
				imp.IDefinePosicao(0);
			}
			// The header is name, legal name and address joined by newlines; its first 156
			// characters print in the title style.
			imp.IImpressaoTexto(Utilidades.mid(cabecalho, 0, 156), 1, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);

			// Text past character 156 of the header is printed after it in a smaller style.
			// Only a long header reaches this step.
			if (cabecalho.length() > 156) {
				String fatiaString = Utilidades.mid(cabecalho, 156, -1);
				imp.IImpressaoTexto(fatiaString, 0, 1, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			}

			// The IE line is always printed; the IM line is added only when the XML has one.
			String cnpj = "CNPJ " + obj.GetCNPJ() + "\n" +
						" IE " + obj.GetIE() + "\n";
			if (!obj.GetIM().isEmpty())
				cnpj += " IM " + obj.GetIM() + "\n";

			imp.IImpressaoTexto(cnpj, 1, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0);

			String copiaLinha;

			// In test mode the real document number is replaced by zeros.
			copiaLinha = (bs.get(2)) ? "Extrato No. 000000": "Extrato No. " + obj.GetNumDoc();
			imp.IImpressaoTexto(copiaLinha, 1, 8, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			copiaLinha = "CUPOM FISCAL ELETRÔNICO - SAT";
			imp.IImpressaoTexto(copiaLinha, 1, 8, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			if (bs.get(2)) {
				copiaLinha  = "\n= TESTE =\n\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n";
				copiaLinha += ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n";
				copiaLinha += ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n";
				imp.IImpressaoTexto(copiaLinha, 1, 8, 0);
			}

			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0);

			copiaLinha = "CPF/CNPJ do Consumidor: " + obj.GetDocDest();
			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			if (!obj.GetNomeDest().isEmpty()){
				copiaLinha = "Razão Social/Nome: " + obj.GetNomeDest();
				imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			}
			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0);

			// Bit 1 clear prints the column legend and then every item.
			if (!bs.get(1)){
				copiaLinha = "#| COD | DESC \n" +
							" QTD | UN |VL UN R$|(VL TR R$)*|VL ITEM R$";
				imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
				imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0);

				StringBuilder prodBuilder = new StringBuilder();
				char[] prod;

				// Every item goes through PreencheLinhaProduto with -1 as options. SAT items take
				// its SAT branch, which ignores the options, and all lines are joined and printed
				// in one call.
				for (int i = 0; i < obj.GetProdutos().size(); i++) {
					prod = PreencheLinhaProduto(obj.GetProdutos().get(i), -1);
					prodBuilder.append(new String(prod));
				}
				imp.IImpressaoTexto(prodBuilder.toString(), 0, 1, 0); // Produtos
			}

			imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);

			// The label is padded to numColunaB minus the raw value's length, and the formatted
			// value follows it. For example, with 48 columns and "12.50" the label field is 43
			// wide.
			copiaLinha = Utilidades.leftJustified("TOTAL R$", numColunaB - obj.GetValorCfe().length(), ' ', false);
			copiaLinha += Utilidades.FormatarMoeda(obj.GetValorCfe());
			imp.IImpressaoTexto(copiaLinha, 0, 1, 0); // Valor Total
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			// For each payment, the amount is right-justified into numColunaB minus the length of
			// the payment method's name, and the name is then prepended, so the name sits at the
			// left and the amount at the right.
			for (int z = 0; z < obj.GetPagamentos().size();z++) {
				ImplementacaoOBJXML.infoPag pagamento = obj.GetPagamentos().get(z);
				String contafxd = obj.FormatarMoeda(Utilidades.numFmt(pagamento.valorPago));
				copiaLinha = Utilidades.rightJustified(contafxd, numColunaB - pagamento.meioPgto.length(), ' ', false);
				copiaLinha = Utilidades.prepend(copiaLinha, pagamento.meioPgto);
				imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			}

			// Same width rule as TOTAL: the padding uses the raw change value's length before
			// formatting.
			copiaLinha = Utilidades.leftJustified("Troco R$ ", numColunaB - obj.GetVTroco().length(), ' ', false);
			copiaLinha += Utilidades.FormatarMoeda(obj.GetVTroco());
			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			if (!obj.GetXTexto().isEmpty())
			{
				copiaLinha = obj.GetXTexto();
				imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			}

			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0);

			if (!obj.GetEndDest().isEmpty()){
				copiaLinha ="DADOS PARA ENTREGA";
				imp.IImpressaoTexto(copiaLinha, 0, 0, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

				copiaLinha = obj.GetEndDest();
				imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

				imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0);
			}

			copiaLinha = "OBSERVAÇÕES DO CONTRIBUINTE";
			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			if (!obj.GetInfCpl().isEmpty()){
				copiaLinha = obj.GetInfCpl();
				imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			}

			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			imp.IImpressaoTexto("*Valor aproximado dos tributos do item\n", 0, 1, 0);

			// The second text line "(conforme Lei Fed. 12.741/2012)R$" is 33 characters long, so
			// the value is justified into the remaining numColunaB - 33 columns.
			copiaLinha = "Valor aproximando dos tributos deste cupom\n(conforme Lei Fed. 12.741/2012)R$" +
						 Utilidades.rightJustified(Utilidades.FormatarMoeda(obj.GetVCFeLei12741()), numColunaB - 33, ' ', false) + "\n";
			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0);

			// The M8 prints the SAT line in style 8. The other models rely on an inline bold
			// command, and only the M8 gets the extra feed after each code.
			if (idImpressora == AndroidDevices.ID_M8)
			{
				copiaLinha = "SAT No. " + obj.GetNumSerieSAT();
				imp.IImpressaoTexto(copiaLinha, 1, 8, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

				copiaLinha = new String(obj.FormatarDataSAT(obj.GetDtHrEmissao())).concat("\n");
				imp.IImpressaoTexto(copiaLinha, 1, 8, 0);
			}
			else{
				copiaLinha = "SAT No. " + new String(ESCPOS.NEGRITO) + obj.GetNumSerieSAT();
				imp.IImpressaoTexto(copiaLinha, 1, 0, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
	
				copiaLinha = new String(obj.FormatarDataSAT(obj.GetDtHrEmissao())).concat("\n");
				imp.IImpressaoTexto(copiaLinha, 1, 0, 0);
			}
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			//CODIGO DE BARRAS
			String cbarras = obj.GetCodigoBarras();
			for (int i = 4; i < cbarras.length(); i += 5) {
				cbarras = Utilidades.insert(cbarras, i,  " ");
			}
			cbarras = Utilidades.insert(cbarras, 29,  "\n");
			copiaLinha = cbarras;
			imp.IImpressaoTexto(copiaLinha + "\n", 1, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			// The key is split into its first 22 and last 22 characters, each sent as its own Code
			// 128 symbol with a "{C" prefix, the same two characters that GetBarCodeBitmap strips
			// for type 8. The M8 gets a custom feed after each symbol.
			imp.IDefinePosicao(1);
			String code128String = "{C" + Utilidades.left(obj.GetCodigoBarras(), 22);
			imp.IImpressaoCodigoBarras(8, code128String, 50, ImplementacaoTermica.larguraCode128, 4);
			if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);

			code128String = "{C" + Utilidades.right(obj.GetCodigoBarras(), 22);
			imp.IImpressaoCodigoBarras(8, code128String, 50, ImplementacaoTermica.larguraCode128, 4);
			if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);
			
			imp.IDefinePosicao(0);

			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			//QRCODE
			copiaLinha = obj.GetCodigoBarras() + "|" +
						 obj.GetDtHrEmissao() + "|" +
						 obj.GetValorCfe() + "|" +
						 obj.GetDocDestRaw() + "|" +
						 obj.GetCodQRCode();

			imp.IDefinePosicao(1);
			imp.IImpressaoQRCode(copiaLinha, 4, 1);
			if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);

			imp.IDefinePosicao(0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			imp.IImpressaoTexto("Consulte o QR Code pelo aplicativo \"De olho na nota\", disponível na AppStore (Apple) e PlayStore (Android)", 1, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoFinalSat);

		} else{
			return -9999;
		}

		Utilidades.logarSaida(TAG, "ImprimeXMLSAT");
		Utilidades.logarRetornos(TAG, String.valueOf(0));
		return 0;
	}

	@Override
	public int IImprimeXMLCancelamentoSAT(String dadosCancelamento, String assinatura, int param) {

		Utilidades.logarEntrada(TAG, "ImprimeXMLCancelamentoSAT");
		Utilidades.logarParametros(TAG, dadosCancelamento, assinatura, String.valueOf(param));

		BitSet bs = new BitSet(16);
		bs = Utilidades.intToBits(param);
		if (Conexao.getTipo() == Conexao.SEM_CONEXAO)
			return -4;

		// The length is checked before the XML is parsed, so a bad signature returns -91 without
		// printing anything.
		if (assinatura.length() != 344) {
			return -91;
		}
		this.info = dadosCancelamento;

		ImplementacaoOBJXMLCANCELAMENTO obj = new ImplementacaoOBJXMLCANCELAMENTO(this.info.getBytes());

		if( obj.ConstroiObj() )
		{
			String copiaLinha;
	
			copiaLinha = obj.GetNomeFantasia();
			// The trade name is printed only when present, but the feed after it always runs.
			if( !copiaLinha.isEmpty() ) imp.IImpressaoTexto( copiaLinha + "\n", 1, 1, 0 );
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
	
			copiaLinha = obj.GetRazaoSocial() + "\n" + obj.GetEndereco();
			// The logo here prints after the trade name and before the legal name and address,
			// unlike the SAT extract, where it prints first.
			if (bs.get(0)) {
				imp.IDefinePosicao(1);
				imp.IImprimeImagemMemoria(logo, 1);
				imp.IDefinePosicao(0);
			}
			imp.IImpressaoTexto( copiaLinha, 1, 1, 0 );
			imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);
	
			copiaLinha = "CNPJ " +  obj.GetCNPJ() + "\n" +
						" IE " + obj.GetIE() + "\n";
			if (!obj.GetIM().isEmpty())
				copiaLinha += " IM " + obj.GetIM() + "\n";
			imp.IImpressaoTexto( copiaLinha, 1, 1, 0 );
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
	
			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0); //Separador
	
	
			copiaLinha = "Extrato No. " + obj.GetNCfe() + "\n" +
						 "CUPOM FISCAL ELETRÔNICO - SAT\n" +
						 "CANCELAMENTO";
	
			imp.IImpressaoTexto( copiaLinha, 1, 8, 0 );
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0); //Separador
	
			copiaLinha = "DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO";
			imp.IImpressaoTexto( copiaLinha, 0, 8, 0 );
			imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);
			// Resets the printer after the title block so that the consumer data starts from
			// default settings.
			imp.IInicializaImpressora();
	
			copiaLinha = "CPF/CNPJ do Consumidor: " + obj.GetCPF_CNPJ() + "\n" +
				"TOTAL R$ " + obj.GetVCfe();
			imp.IImpressaoTexto( copiaLinha, 0, 1, 0 );
			imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);
	
			copiaLinha = "SAT No. " + obj.GetNumSerieSAT() + "\n";
			copiaLinha += new String(obj.FormatarDataSAT(obj.GetDtHrCupomACancelar())); 
			imp.IImpressaoTexto( copiaLinha, 1, 1, 0 );
			imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);
	
			//CHAVE DE ACESSO
			String chave = obj.GetChaveAcessoACancelar();
			for (int i = 4; i < chave.length(); i += 5) {
				chave = Utilidades.insert(chave, i,  " ");
			}
	
			chave = Utilidades.insert(chave, 29,  "\n");
			copiaLinha = chave;
			imp.IImpressaoTexto(copiaLinha + "\n", 1, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			imp.IDefinePosicao(1);

			// Each half of the cancelled coupon's key becomes its own Code 128 symbol, as in the
			// SAT extract.
			String code128String = "{C" + Utilidades.left(obj.GetChaveAcessoACancelar(), 22);
			imp.IImpressaoCodigoBarras(8, code128String, 50, ImplementacaoTermica.larguraCode128, 4);
			if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);

			code128String = "{C" + Utilidades.right(obj.GetChaveAcessoACancelar(), 22);
			imp.IImpressaoCodigoBarras(8, code128String, 50, ImplementacaoTermica.larguraCode128, 4);
			if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);

			imp.IDefinePosicao(0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			imp.IDefinePosicao(1);

			// The QR code for the cancelled coupon ends with the caller's assinatura, the value
			// checked for length 344 at the start.
			copiaLinha = obj.GetChaveAcessoACancelar() + "|" +
						 obj.GetDtHrCupomACancelar() + "|" +
						 obj.GetVCfe() + "|" +
						 obj.GetCPF_CNPJ() + "|" +
						 assinatura; 

			imp.IDefinePosicao(1);

			imp.IImpressaoQRCode(copiaLinha, 4, 1);
			if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);

			imp.IDefinePosicao(0);
			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0); //Separador

			copiaLinha = "DADOS DO CUPOM FISCAL ELETRÔNICO DE CANCELAMENTO";
			imp.IImpressaoTexto( copiaLinha, 1, 1, 0 );
			imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);

			copiaLinha = "SAT No. " + obj.GetNumSerieSAT() + "\n";
			copiaLinha += new String(obj.FormatarDataSAT(obj.GetDtHrEmissao())); 
			imp.IImpressaoTexto( copiaLinha, 1, 1, 0 );

			imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);

			// Second block: the same grouping, barcodes and QR code, this time built from the
			// cancellation's own key and emission date.
			chave = obj.GetChaveAcesso();
			for (int i = 4; i < chave.length(); i += 5) {
				chave = Utilidades.insert(chave, i,  " ");
			}
			chave = Utilidades.insert(chave, 29,  "\n");
			copiaLinha = chave; 
			imp.IImpressaoTexto(copiaLinha + "\n", 1, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			imp.IDefinePosicao(1);

			code128String = "{C" + Utilidades.left(obj.GetChaveAcesso(), 22);
			imp.IImpressaoCodigoBarras(8, code128String, 50, ImplementacaoTermica.larguraCode128, 4);
			if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);

			code128String = "{C" + Utilidades.right(obj.GetChaveAcesso(), 22);
			imp.IImpressaoCodigoBarras(8, code128String, 50, ImplementacaoTermica.larguraCode128, 4);
			if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);

			imp.IDefinePosicao(0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			imp.IDefinePosicao(1);

			// This QR code ends with the signature carried in the cancellation XML, not with the
			// parameter.
			copiaLinha = obj.GetChaveAcesso() + "|" +
						 obj.GetDtHrEmissao() + "|" +
						 obj.GetVCfe() + "|" +
						 obj.GetCPF_CNPJ() + "|" +
						 obj.GetAssQRCode();

			imp.IDefinePosicao(1);

			imp.IImpressaoQRCode(copiaLinha, 4, 1);
			if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);

			imp.IDefinePosicao(0);

			imp.IImpressaoTexto("Consulte o QR Code pelo aplicativo \"De olho na nota\", disponível na AppStore(Apple) e PlayStore(Android)", 1, 1, 0);
	
			imp.IAvancaPapel(ImplementacaoTermica.avancoFinalSat);
	
		} else {
			return -9999;
		}

		Utilidades.logarSaida(TAG, "ImprimeXMLCancelamentoSAT");
		Utilidades.logarRetornos(TAG, String.valueOf(0));
		return 0;
	}

	
	@Override
	public int EnviaDadosNFCeImpressao(ImplementacaoOBJXMLNFCE obj, int tipoPapel, String dados, int viaEstabelecimento, int param) {

		BitSet bsImp = new BitSet(16);
		bsImp = Utilidades.intToBits(param);

		String copiaLinha;
		char[] produto;
		double valorAuxiliar;
		double valorAcrescimo = 0.0;
		double valorDesconto = 0.0;

		// The header text comes from the parsed object using the same option bits, with the fixed
		// DANFE title appended.
		copiaLinha = new String(obj.PreencheCabecalho(param, false)).concat("\n");
		copiaLinha+= "Documento Auxiliar da Nota Fiscal de Consumidor Eletrônica";

		if ((bsImp.get(3))) {// Exibir Logo
			imp.IDefinePosicao(1);
			imp.IImprimeImagemMemoria(logo, 1);
			imp.IDefinePosicao(0);
		}

		imp.IImpressaoTexto(copiaLinha, 1, 1, 0);

		if ((bsImp.get(6))) {// Linhas Separadoras
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0);
		}
		else
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

		// Contingency banner: inverse blocks around a bold "EMITIDA EM CONTINGÊNCIA", then
		// "Pendente de autorização" in mini font. Each model group sets up the printer first, then
		// re-sends the code page before the accented text.
		if (viaEstabelecimento > 1){

			// The M8 and M11 get a shorter banner, without the extra feed and with the inverse
			// blocks placed differently.
			if (idImpressora != AndroidDevices.ID_M8 && idImpressora != AndroidDevices.ID_M11) {

				imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);
				imp.IInicializaImpressora();
				imp.IDefinePosicao(1);

				// Line spacing, then the CODE_PAGE command followed by the single codPage byte,
				// then inverse on. The spaces sent through the helper are what print as the solid
				// inverse blocks.
				con.Escrever(ESCPOS.ESPACAMENTO_ENTRE_LINHA);
				con.Escrever(new String(ESCPOS.CODE_PAGE).concat(new String(new byte[] { (byte) codPage })).getBytes());
				con.Escrever(ESCPOS.MODO_INVERSO);
				IImpressaoTexto("   ");
				con.Escrever(ESCPOS.DESABILITA_INVERSO);
				con.Escrever(ESCPOS.NEGRITO);
				IImpressaoTexto(" EMITIDA EM CONTINGÊNCIA ");
				con.Escrever(ESCPOS.CANC_NEGRITO);
				con.Escrever(ESCPOS.MODO_INVERSO);
				IImpressaoTexto("   ");

				con.Escrever(ESCPOS.MINIFONT);
				IImpressaoTexto("     ");
				con.Escrever(ESCPOS.DESABILITA_INVERSO);
				IImpressaoTexto("     Pendente de autorização     ");
				con.Escrever(ESCPOS.MODO_INVERSO);
				IImpressaoTexto("     ");
				con.Escrever(ESCPOS.CANC_MINIFONT);
			}
			else {

				imp.IInicializaImpressora();
				imp.IDefinePosicao(1);

				con.Escrever(ESCPOS.ESPACAMENTO_ENTRE_LINHA);
				con.Escrever(new String(ESCPOS.CODE_PAGE).concat(new String(new byte[] { (byte) codPage })).getBytes());
				con.Escrever(ESCPOS.MODO_INVERSO);
				IImpressaoTexto("   ");
				con.Escrever(ESCPOS.DESABILITA_INVERSO);
				con.Escrever(ESCPOS.NEGRITO);
				IImpressaoTexto(" EMITIDA EM CONTINGÊNCIA ");
				con.Escrever(ESCPOS.CANC_NEGRITO);

				con.Escrever(ESCPOS.MINIFONT);
				IImpressaoTexto("     Pendente de autorização     ");
				con.Escrever(ESCPOS.CANC_MINIFONT);

				con.Escrever(ESCPOS.MODO_INVERSO);
				IImpressaoTexto("     ");
				con.Escrever(ESCPOS.DESABILITA_INVERSO);
			}
		}

		imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

		// Bit 0 clear prints the legend, an optional separator, and then all items joined into one
		// string.
		if (!(bsImp.get(0))){

			copiaLinha = new String(PreencheLegendaProduto(param));
			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

			if ((bsImp.get(6))) {// Linhas Separadoras
				copiaLinha = gerarSeparador(false);
				imp.IImpressaoTexto(copiaLinha, 0, 0, 0);
				imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			}

			//Lista todos os itens da NFC-e na impressão do DANFE
			
			copiaLinha = "";
			for (int z=0; z < obj.GetProdutos().size(); z++) {
				// param is passed on, so each row follows the same column layout as the legend
				// from PreencheLegendaProduto.
				produto = PreencheLinhaProduto(obj.GetProdutos().get(z), param);
				copiaLinha += new String(produto);
			}

			imp.IInicializaImpressora();
			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			
		}

		if ((bsImp.get(6))) {// Linhas Separadoras
			copiaLinha = gerarSeparador(false);
			imp.IImpressaoTexto(copiaLinha, 0, 0, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}

		// The 8-character array is overwritten by the digits of the item count; for example, 12
		// items give "12", so the label is padded to numColunaB - 2.
		char[] quantidade = new char[8];
		Arrays.fill(quantidade, '\0');

		int intAuxiliar = obj.GetProdutos().size();
		quantidade = Integer.toString(intAuxiliar).toCharArray();
		copiaLinha = "Qtde. total de itens";
		copiaLinha = Utilidades.leftJustified(copiaLinha, numColunaB - quantidade.length, ' ', false);
		copiaLinha += new String(quantidade);
		copiaLinha = "\n" + copiaLinha;
		imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
		imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

		// Each parse failure falls back to 0.0 and printing goes on. A bad freight, insurance or
		// other-charges field zeroes the whole surcharge sum.
		try {
			valorAuxiliar = Double.parseDouble(obj.GetVDesc());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			valorAuxiliar = 0.0;
		}
		valorDesconto = valorAuxiliar;

		try {
			valorAuxiliar = Double.parseDouble(obj.GetVFrete()) + Double.parseDouble(obj.GetVSeg())
					+ Double.parseDouble(obj.GetVOutros());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			valorAuxiliar = 0.0;
		}
		valorAcrescimo = valorAuxiliar;

		try {
			valorAuxiliar = Double.parseDouble(obj.GetVProd());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			valorAuxiliar = 0.0;
		}

		// "Valor Total R$" is 14 characters, so the amount fills numColunaB - 14 columns. The
		// labels below subtract their own lengths in the same way: 13, 11, 17 and 8.
		String contafxd = Utilidades.FormatarMoeda(Utilidades.numFmt(valorAuxiliar));
		copiaLinha = Utilidades.rightJustified(contafxd, numColunaB - 14, ' ', false);
		copiaLinha = Utilidades.prepend(copiaLinha, "Valor Total R$");

		if (valorAcrescimo > 0 || valorDesconto > 0){
			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
		}
		else
			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);

		imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

		if (valorAcrescimo > 0 ){
			contafxd = Utilidades.FormatarMoeda(Utilidades.numFmt(valorAcrescimo));
			copiaLinha = Utilidades.rightJustified(contafxd, numColunaB - 13, ' ', false);
			copiaLinha = Utilidades.prepend(copiaLinha, "Acréscimos R$");

			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}

		if (valorDesconto > 0) {
			contafxd = Utilidades.FormatarMoeda(Utilidades.numFmt(valorDesconto));
			copiaLinha = Utilidades.rightJustified(contafxd, numColunaB - 11, ' ', false);
			copiaLinha = Utilidades.prepend(copiaLinha, "Desconto R$");

			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}

		// "Valor a Pagar" appears only when there is a surcharge or a discount, and it takes the
		// NFC-e total from GetVNF rather than adding up the amounts printed above.
		if (valorAcrescimo > 0 || valorDesconto > 0) {

			contafxd = Utilidades.FormatarMoeda(obj.GetVNF()); //Total da NFC-e
			copiaLinha = Utilidades.rightJustified(contafxd, numColunaB - 17, ' ', false);
			copiaLinha = Utilidades.prepend(copiaLinha, "Valor a Pagar R$:");

			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}

		// The heading's left part is padded so that the 13-character "VALOR PAGO R$" ends at
		// column numColunaB.
		copiaLinha = Utilidades.leftJustified("FORMA DE PAGAMENTO", numColunaB - 13, ' ', false);
		copiaLinha+= "VALOR PAGO R$";

		imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
		imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

		// The code page is re-sent before the payment lines, whose method names may contain
		// accented characters.
		con.Escrever(new String(ESCPOS.CODE_PAGE).concat(new String(new byte[] { (byte) codPage })).getBytes());

		//Lista todos os itens de pagamento da NFC-e na impressão do DANFE

		for (int z = 0; z < obj.GetInfoPag().size(); z++){
			ImplementacaoOBJXML.infoPag pagamento = obj.GetInfoPag().get(z);
			contafxd = Utilidades.FormatarMoeda(Utilidades.numFmt(pagamento.valorPago));
			copiaLinha = Utilidades.rightJustified(contafxd, numColunaB - pagamento.meioPgto.length(), ' ', false);
			copiaLinha = Utilidades.prepend(copiaLinha, pagamento.meioPgto);

			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}

		// The change line is printed only when the XML has a change value.
		if (!obj.GetVTroco().isEmpty()){

			contafxd = Utilidades.FormatarMoeda(obj.GetVTroco());

			copiaLinha = Utilidades.rightJustified(contafxd, numColunaB - 8, ' ', false);
			copiaLinha = Utilidades.prepend(copiaLinha, "Troco R$");

			imp.IImpressaoTexto(copiaLinha, 0, 1, 0);
		}


		if ((bsImp.get(6))) {// Linhas Separadoras
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			copiaLinha = gerarSeparador(false);
			imp.IImpressaoTexto(copiaLinha, 0, 0, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}
		else
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);


		// Bit 4 prints the test-environment notice in the title style.
		if (bsImp.get(4)) {// Ambiente de Homologação
			copiaLinha = "EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO\n" +
					 "SEM VALOR FISCAL";
			imp.IImpressaoTexto(copiaLinha, 1, 8, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}

		copiaLinha = "Consulte pela Chave de Acesso em\n";
		imp.IImpressaoTexto(copiaLinha, 1, 8, 0);

		copiaLinha = obj.GetChaveConsulta() + "\n";
		imp.IImpressaoTexto(copiaLinha, 1, 1, 0);

		imp.IInicializaImpressora();
		imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

		// The consumer is named by the first non-empty field, in this order: CPF, CNPJ, foreign
		// id; if all three are empty the line says the consumer is not identified.
		copiaLinha = "";
		if (!obj.GetCPFConsumidor().isEmpty())
			copiaLinha = "CONSUMIDOR - CPF: " + obj.GetCPFConsumidor();
		else if (!obj.GetCNPJConsumidor().isEmpty())
			copiaLinha = "CONSUMIDOR - CNPJ: " + obj.GetCNPJConsumidor();
		else if (!obj.GetIDEstrConsumidor().isEmpty())
			copiaLinha = "CONSUMIDOR Id. Estrangeiro: " + obj.GetIDEstrConsumidor();
		else
			copiaLinha = "CONSUMIDOR NÃO IDENTIFICADO";

		// The M11 prints the consumer line on its own and empties it, which leaves campos[0] blank.
		if(idImpressora == AndroidDevices.ID_M11){
			imp.IImpressaoTexto(copiaLinha, 1, 1, 0);
			copiaLinha = "";
		}

		// Builds a '|'-separated record: 0 consumer, 1 " - name" or empty, 2 " - address" or
		// empty, 3 the NFC-e number, 4 the series, 5 the emission date, 6 the protocol, 7 the
		// receipt date. Splitting with limit -1 keeps trailing empty fields, so campos has eight
		// entries as long as no field contains '|'.
		copiaLinha += "|";
		if (!obj.GetNomeDest().isEmpty()){
			copiaLinha += " - " + obj.GetNomeDest();
		}
		copiaLinha += "|";
		if (!obj.GetEnderecoDest().isEmpty()){
			copiaLinha += " - " + obj.GetEnderecoDest();
		}
		copiaLinha += "|";
		// The series is left-padded with zeros to three digits, for example "1" becomes "001".
		copiaLinha += "NFC-e No " + obj.GetNNF() + "|Série " + Utilidades.rightJustified(obj.GetSerie(), 3, '0', false);
		copiaLinha += "|";
		copiaLinha += obj.GetDHEmi();
		copiaLinha += "|";
		copiaLinha += obj.GetNProtocolo();
		copiaLinha += "|";
		copiaLinha += obj.GetDHRecpto();

		String[] campos = copiaLinha.split("\\|", -1);
		imp.IDefinePosicao(1);

		con.Escrever(ESCPOS.MINIFONT);
		con.Escrever(new String(ESCPOS.CODE_PAGE).concat(new String(new byte[] { (byte) codPage })).getBytes());

		copiaLinha = campos[0];
		IImpressaoTexto (copiaLinha);

		// A consumer line shorter than 40 characters gets its own line break; longer lines are
		// left to wrap.
		if (copiaLinha.length() < 40) {
			IImpressaoTexto ("\n");
		}
			
		copiaLinha = campos[1];
		if (copiaLinha.length() > 0) {
			IImpressaoTexto (copiaLinha);
		}

		copiaLinha = campos[2];
		if (copiaLinha.length() > 0) {
			IImpressaoTexto (copiaLinha);
		}

		// The three model groups lay out the NFC-e number, the series and the emission date
		// differently. The M11 formats the date into this same line, so the step below skips it
		// for that model.
		if (idImpressora == AndroidDevices.ID_M8) {
			copiaLinha = campos[3] + " " + campos[4];
		}
		else if(idImpressora == AndroidDevices.ID_M11){
			String dataEmissao = campos[5];
			copiaLinha = campos[3] + " " + campos[4] + " " + new String(obj.FormatarData(dataEmissao));
		}
		else {
			IImpressaoTexto("\n" + campos[3]);
			copiaLinha = " " + campos[4] + "\n";
		}

		IImpressaoTexto (copiaLinha);

		copiaLinha = campos[5];
		// Every model except the M8 gets a space before the emission date.
		if (idImpressora != AndroidDevices.ID_M8){
			IImpressaoTexto (" ");
		}

		// The M11 has already printed the date formatted inside the number line.
		if (idImpressora != AndroidDevices.ID_M11) {
			copiaLinha = new String(obj.FormatarData(copiaLinha));
			IImpressaoTexto (copiaLinha);
		}

		// In contingency the copy label alternates. With the flag false this call prints "Via
		// consumidor" and sets it to true, and the next contingency call prints "Via
		// estabelecimento" and sets it back. The banner then repeats below, and the protocol
		// fields are not printed.
		if (viaEstabelecimento > 1){
			if (controleNFCe == false) {
				copiaLinha =  " Via consumidor\n";
				controleNFCe = true;
			} else {
				copiaLinha =  " Via estabelecimento\n";
				controleNFCe = false;
			}
			IImpressaoTexto (copiaLinha);

			con.Escrever(new String(ESCPOS.CODE_PAGE).concat(new String(new byte[] { (byte) codPage })).getBytes());
			con.Escrever(ESCPOS.CANC_MINIFONT);
			con.Escrever(ESCPOS.NEGRITO);
			IImpressaoTexto ("EMITIDA EM CONTINGÊNCIA ");
			con.Escrever(ESCPOS.CANC_NEGRITO);

			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
			con.Escrever(ESCPOS.MINIFONT);
			IImpressaoTexto ("Pendente de autorização");
			con.Escrever(ESCPOS.CANC_MINIFONT);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}

		else if (idImpressora != AndroidDevices.ID_M8) {
			copiaLinha = campos[6];

			IImpressaoTexto ("\nProtocolo de aut.:");

			copiaLinha = Utilidades.insert(copiaLinha, 3, " ");
			copiaLinha = Utilidades.insert(copiaLinha, 14, " ");
			if (campos[6].length() > 0) IImpressaoTexto (" " + copiaLinha);

			copiaLinha = campos[7];

			IImpressaoTexto ("\nData de aut.:");

			if (campos[7].length() > 0) {
				copiaLinha = new String(obj.FormatarData(copiaLinha));
				IImpressaoTexto (" " + copiaLinha);
			}
		} else { 
			copiaLinha = campos[6];
			if (copiaLinha.length() > 0){
				copiaLinha = Utilidades.insert(copiaLinha, 3, " ");
				copiaLinha = Utilidades.insert(copiaLinha, 14, " ");
				IImpressaoTexto ("\nProtocolo de aut.: " + copiaLinha);
			} else {
				IImpressaoTexto ("\nProtocolo de aut.:");
			}

			copiaLinha = campos[7];
			if (copiaLinha.length() > 0) {
				copiaLinha = new String(obj.FormatarData(copiaLinha));
				IImpressaoTexto ("\nData de aut.: " + copiaLinha);
			} else {
				IImpressaoTexto ("\nData de aut.:");
			}
		}

		// A bold extra message is printed only when the state code field equals "50" and the
		// message field is not empty; the printer is reset before and after it.
		if (obj.GetCUF().equals("50"))
			if (!obj.GetxMsg().isEmpty()){
				imp.IInicializaImpressora();
				con.Escrever(ESCPOS.NEGRITO);
				imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);
				copiaLinha = obj.GetxMsg();
				IImpressaoTexto (copiaLinha);
		
				imp.IInicializaImpressora();
			}

		imp.IAvancaPapel(ImplementacaoTermica.avancoDuplo);

		//QRCODE
		this.info = dados;
		copiaLinha = obj.ConstroiInfQRCode(tipoPapel, dados);

		imp.IDefinePosicao(1);
		imp.IImpressaoQRCode(copiaLinha, 5, 1);
		if (idImpressora == AndroidDevices.ID_M8) imp.IAvancaPapel(ImplementacaoTermica.avancoPers);

		imp.IDefinePosicao(0);
		imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);

		imp.IInicializaImpressora();
		imp.IDefinePosicao(1);
		con.Escrever(ESCPOS.MINIFONT);
		// The M8 sends the tax label and value in a single helper call; the other models send two.
		if (idImpressora == AndroidDevices.ID_M8){
			copiaLinha = "Tributos Totais Incidentes(Lei Federal 12.741/2012): R$" + Utilidades.FormatarMoeda(obj.GetVTotTrib());
			IImpressaoTexto (copiaLinha);
		}
		else {
			IImpressaoTexto ("Tributos Totais Incidentes(Lei Federal 12.741/2012): R$");
			copiaLinha = Utilidades.FormatarMoeda(obj.GetVTotTrib());
			IImpressaoTexto (copiaLinha);
		}

		imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		imp.IInicializaImpressora();

		if ((bsImp.get(6))) {// Linhas Separadoras
			imp.IImpressaoTexto(gerarSeparador(false), 0, 0, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}

		copiaLinha = obj.GetInfCpl();
		if (!copiaLinha.isEmpty()){
			imp.IImpressaoTexto(copiaLinha, 1, 1, 0);
			imp.IAvancaPapel(ImplementacaoTermica.avancoSimples);
		}

		// The closing depends on the shared flag: true gives the first final feed plus the "--8<"
		// cut line, false gives the second final feed. Calls outside contingency leave the flag
		// unchanged, so they end the same way as the last contingency call did.
		if (controleNFCe){
			imp.IAvancaPapel(ImplementacaoTermica.avancoFinalNfce1);
			copiaLinha = gerarSeparador(true);
			imp.IImpressaoTexto(copiaLinha, 0, 0, 0);
		} else {
			imp.IAvancaPapel(ImplementacaoTermica.avancoFinalNfce2);
		}

		return 0;
	}

	@Override
	public String GetNumeroSerie()
	{
		return GetDeviceInfo(NUMERO_SERIE);
	}

	@Override
	public String GetClasseDispositivo()
	{
		return GetDeviceInfo(CLASSE_DISPOSITIVO);
	}

	@Override
	public String GetModeloDispositivo()
	{
		return GetDeviceInfo(MODELO_DISPOSITIVO);
	}

	@Override
	public String GetVersaoFirmware()
	{
		return GetDeviceInfo(VERSAO_FIRMWARE);
	}

	@Override
	public String GetDeviceInfo(int param) {
		boolean isIMin = SystemPropManager.getBrand().equals("iMin");

		String sNumeroSerie = isIMin ? SystemPropManager.getSn()    : Build.SERIAL;
		String sModelo      = isIMin ? SystemPropManager.getModel() : Build.MODEL;
		String sClasse      = AndroidDevices.getClasse(sModelo);
		String sVersao      = Build.DISPLAY;

		switch (param)
		{
			case NUMERO_SERIE:
				return sNumeroSerie;

			case CLASSE_DISPOSITIVO:
				return sClasse;

			case MODELO_DISPOSITIVO: {
				String retorno = "";
				
				if (sModelo.equals("MS1-11")) {
					retorno = "Swift 1";
				} else {
					retorno = sModelo;
				}
					
				return retorno;
			}

			case VERSAO_FIRMWARE: {
				return sVersao;
			}

			default:
				return Integer.toString(-402);
		}
	}

	/**
	 * Any level outside 0x30 to 0x33 keeps the default L. The symbol is square, with its side from
	 * Utilidades.tam2px for the requested size and data. Returns null when ZXing cannot encode.
	 */
	protected android.graphics.Bitmap GetQRCodeBitmap( String dados, int tamanho, int nivelCorrecao )
	{// nivelCorrecao: 0x30 = L; 0x31 = M; 0x32 = Q; 0x33 = H
		ErrorCorrectionLevel errorLevel = ErrorCorrectionLevel.L;

		switch( nivelCorrecao )
		{
			case 0x30:
				errorLevel = ErrorCorrectionLevel.L;
				break;

			case 0x31:
				errorLevel = ErrorCorrectionLevel.M;
				break;

			case 0x32:
				errorLevel = ErrorCorrectionLevel.Q;
				break;

			case 0x33:
				errorLevel = ErrorCorrectionLevel.H;
				break;

			default:
				break;
		}

		Map hints = new EnumMap( EncodeHintType.class );
		hints.put( EncodeHintType.ERROR_CORRECTION, errorLevel );

		try
		{
			int larguraQR = Utilidades.tam2px( tamanho, dados );
			return createBarcode( dados, BarcodeFormat.QR_CODE, larguraQR, larguraQR, hints );
		}
		catch( WriterException e )
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Zero columns or rows default to 2, and a negative width or height returns null before
	 * encoding. Dimensions sets columns from the given value up to 30 and rows from the given
	 * value up to 90. The error level is nivelCorrecao - 0x30, so 0x32 gives 2. The symbol is
	 * compact only when compacto equals 1.
	 */
	protected android.graphics.Bitmap GetPDF417Bitmap( int numColunas, int numLinhas, int largura, int altura, int nivelCorrecao, int compacto, String dados )
	{
		int colunas = ( numColunas == 0 ) ? 2 : numColunas;
		int linhas = ( numLinhas == 0 ) ? 2 : numLinhas;

		if( largura < 0 )
		{
			return null;
		}

		if( altura < 0 )
		{
			return null;
		}

		Map hints = new EnumMap( EncodeHintType.class );
		hints.put( EncodeHintType.PDF417_DIMENSIONS, new Dimensions( colunas, 30, linhas, 90 ) );
		hints.put( EncodeHintType.ERROR_CORRECTION, nivelCorrecao - 0x30 );
		hints.put( EncodeHintType.PDF417_COMPACT, compacto == 1 ? true : false );

		try
		{
			return createBarcode( dados, BarcodeFormat.PDF_417, largura, altura, hints );
		}
		catch( WriterException e1 )
		{
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * tipo 0 to 8 selects UPC-A, UPC-E, EAN-13, EAN-8, Code 39, ITF, Codabar, Code 93 or Code 128;
	 * any other value keeps UPC-A. For Code 128 the first two characters are dropped, matching the
	 * "{C" prefix used by the print methods. The symbol is encoded 1000 pixels wide at the
	 * requested height and then rescaled horizontally. Returns null when encoding fails.
	 */
	protected android.graphics.Bitmap GetBarCodeBitmap( int tipo, String dados, int altura, int largura )
	{
		BarcodeFormat codigo = BarcodeFormat.UPC_A;

		switch( tipo )
		{
			case 0:
				codigo = BarcodeFormat.UPC_A;
				break;

			case 1:
				codigo = BarcodeFormat.UPC_E;
				break;

			case 2:
				codigo = BarcodeFormat.EAN_13;
				break;

			case 3:
				codigo = BarcodeFormat.EAN_8;
				break;

			case 4:
				codigo = BarcodeFormat.CODE_39;
				break;

			case 5:
				codigo = BarcodeFormat.ITF;
				break;

			case 6:
				codigo = BarcodeFormat.CODABAR;
				break;

			case 7:
				codigo = BarcodeFormat.CODE_93;
				break;

			case 8:
				codigo = BarcodeFormat.CODE_128;
				break;

			default:
				break;
		}

		String sCodigo = (tipo == 8) ? dados.substring( 2 ) : dados;

		float fFatorLargura = 0.8f;
		float fFatorPixel = 83.46457f;

		Bitmap barCodeBitmap;
		int larguraX = (int) 1000;
		int alturaX = altura;
		Map hints = new EnumMap( EncodeHintType.class );

		try
		{
			barCodeBitmap = createBarcode( sCodigo, codigo, larguraX, alturaX, hints );
		}
		catch( WriterException e )
		{
			e.printStackTrace();
			return null;
		}

		if( barCodeBitmap == null )
		{
			return null;
		}

		// The final width is largura × 0.8 × 83.46457, rounded; for example, largura 2 gives
		// 133.54, which rounds to 134 pixels. The height stays as requested.
		larguraX = Math.round( largura * fFatorLargura * fFatorPixel );
		long startTime = System.currentTimeMillis();
		barCodeBitmap = Bitmap.createScaledBitmap( barCodeBitmap, larguraX, alturaX, true );
		long stopTime = System.currentTimeMillis();

		long elapsedTime = stopTime - startTime;
		System.out.println( "Tempo para redimensionar bitmap: " + elapsedTime + " ms" );

		return barCodeBitmap;
	}

	/**
	 * Same steps as the Code 128 case of GetBarCodeBitmap: strip two characters, encode 1000
	 * pixels wide, then rescale. Here the final width comes from Utilidades.larg2px for the module
	 * width and the data.
	 */
	protected android.graphics.Bitmap GetCode128Bitmap( String dados, int altura, int largura )
	{
		String sCodigo = dados.substring( 2 );

		Bitmap barCodeBitmap;
		int x = (int) 1000;
		int y = altura;
		Map hints = new EnumMap( EncodeHintType.class );

		try
		{
			barCodeBitmap = createBarcode( sCodigo, BarcodeFormat.CODE_128, x, y, hints );
		}
		catch( WriterException e )
		{
			e.printStackTrace();
			return null;
		}

		if( barCodeBitmap == null )
		{
			return null;
		}

		x = Utilidades.larg2px( largura, sCodigo );
		long startTime = System.currentTimeMillis();
		barCodeBitmap = Bitmap.createScaledBitmap( barCodeBitmap, x, y, true );
		long stopTime = System.currentTimeMillis();

		long elapsedTime = stopTime - startTime;
		System.out.println( "Tempo para redimensionar bitmap: " + elapsedTime + " ms" );

		return barCodeBitmap;
	}

	/**
	 * Encodes with ZXing and returns a bitmap trimmed to the bounding box of its black pixels. It
	 * writes UTF-8 and a zero margin into the caller's hints map; a null map is passed on as it
	 * is. An IllegalArgumentException from the encoder gives null, while a WriterException
	 * propagates to the caller, which turns it into null as well. The duration of each stage is
	 * printed to standard output.
	 */
	private Bitmap createBarcode( String barCodeValue, BarcodeFormat barCodeFormat, int codeWidth, int codeHeight, Map<EncodeHintType, Object> hints ) throws WriterException
	{

		if( hints != null )
		{
			hints.put( EncodeHintType.CHARACTER_SET, "UTF-8" );
			hints.put( EncodeHintType.MARGIN, 0 );
		}

		int[] pixels;
		int[][] pixelsBidimensionais;

		BitMatrix bitmatrix;
		long startTimeEncode = System.currentTimeMillis();
		try
		{
			bitmatrix = new MultiFormatWriter().encode( barCodeValue, barCodeFormat, codeWidth, codeHeight, hints );
		}
		catch( IllegalArgumentException e )
		{
			e.printStackTrace();
			return null;
		}
		long stopTimeEncode = System.currentTimeMillis();
		long elapsedTimeEncode = stopTimeEncode - startTimeEncode;

		int bitmatrixWidth = bitmatrix.getWidth();
		int bitmatrixHeight = bitmatrix.getHeight();

		long startTimeToBidimentional = System.currentTimeMillis();

		pixelsBidimensionais = new int[bitmatrixHeight][bitmatrixWidth];

		for( int y = 0; y < bitmatrixHeight; y++ )
		{
			for( int x = 0; x < bitmatrixWidth; x++ )
			{
				boolean isBlack = bitmatrix.get( x, y );
				// Black modules become opaque black and all other pixels opaque white, so the crop
				// below only has to compare against white.
				pixelsBidimensionais[y][x] = isBlack ? 0xFF000000 : 0xFFFFFFFF;
			}
		}

		long stopTimeToBidimentional = System.currentTimeMillis();
		long elapsedTimeToBidimentional = stopTimeToBidimentional - startTimeToBidimentional;

		long startTimeRemoveColuna = System.currentTimeMillis();
		int COR_BRANCA = 0xFFFFFFFF;
		// The left and top bounds start at MAX_VALUE and the right and bottom at 0, so the first
		// black pixel found sets all four.
		int colunaEsquerda = Integer.MAX_VALUE;
		int colunaSuperior = Integer.MAX_VALUE;
		int colunaDireita = 0;
		int colunaInferior = 0;

		// Limites da area com pixels pretos, para remover as margens
		for( int y = 0; y < pixelsBidimensionais.length; y++ )
		{
			for( int x = 0; x < pixelsBidimensionais[y].length; x++ )
			{
				if( pixelsBidimensionais[y][x] != COR_BRANCA )
				{
					if( x < colunaEsquerda )
						colunaEsquerda = x;
					if( x > colunaDireita )
						colunaDireita = x;
					if( y < colunaSuperior )
						colunaSuperior = y;
					if( y > colunaInferior )
						colunaInferior = y;
				}
			}
		}

		long stopTimeRemoveColuna = System.currentTimeMillis();
		long elapsedTimeRemoveColuna = stopTimeRemoveColuna - startTimeRemoveColuna;

		long startTimeCopyOf = System.currentTimeMillis();
		// Bounds are inclusive; black pixels from column 10 through 109 give a width of 100.
		int larguraPixels = (colunaDireita - colunaEsquerda) + 1;
		int alturaPixels = (colunaInferior - colunaSuperior) + 1;
		int[][] cropX_Y = new int[alturaPixels][larguraPixels];
		// Copies rows top through bottom, taking only the columns from colunaEsquerda onward, into
		// the cropped array.
		for( int x = colunaSuperior, i = 0; x < colunaInferior + 1 && i < cropX_Y.length; x++, i++ )
		{
			System.arraycopy( pixelsBidimensionais[x], colunaEsquerda, cropX_Y[i], 0, larguraPixels );
		}

		long stopTimeCopyOf = System.currentTimeMillis();
		long elapsedTimeCopyOf = stopTimeCopyOf - startTimeCopyOf;

		long startTimePixelsTransform = System.currentTimeMillis();
		// Flattens the rows in order, with row i starting at i × width, which is the layout
		// setPixels expects with a stride equal to the width.
		pixels = new int[larguraPixels * alturaPixels];
		for( int i = 0; i < alturaPixels; i++ )
		{

			System.arraycopy( cropX_Y[i], 0, pixels, (i * larguraPixels), larguraPixels );
		}

		long stopTimePixelsTransform = System.currentTimeMillis();
		long elapsedTimePixelsTransform = stopTimePixelsTransform - startTimePixelsTransform;

		long startTimeCreateBitmap = System.currentTimeMillis();
		Bitmap bitmap = Bitmap.createBitmap( larguraPixels, alturaPixels, Bitmap.Config.ARGB_8888 );
		bitmap.setPixels( pixels, 0, larguraPixels, 0, 0, larguraPixels, alturaPixels );

		long stopTimeCreateBitmap = System.currentTimeMillis();
		long elapsedTimeCreateBitmap = stopTimeCreateBitmap - startTimeCreateBitmap;

		System.out.println( "Tempo para codificar dados: " + elapsedTimeEncode + " ms" );
		System.out.println( "Tempo para gerar matriz: " + elapsedTimeToBidimentional + " ms" );
		System.out.println( "Tempo para varrer matriz: " + elapsedTimeRemoveColuna + " ms" );
		System.out.println( "Tempo para remover margens: " + elapsedTimeCopyOf + " ms" );
		System.out.println( "Tempo para gerar vetor: " + elapsedTimePixelsTransform + " ms" );
		System.out.println( "Tempo para gerar bitmap: " + elapsedTimeCreateBitmap + " ms" );
		System.out.println( "Tempo total (createBarcode): " + (elapsedTimeEncode + elapsedTimeToBidimentional + elapsedTimeRemoveColuna + elapsedTimeCopyOf + elapsedTimePixelsTransform + elapsedTimeCreateBitmap) + " ms" );

		return bitmap;
	}

	/**
	 * Sends text through the impTexto callback rather than imp, so it prints inside whatever raw
	 * ESC/POS state con has just set. Returns the callback's result.
	 */
	private int IImpressaoTexto ( String fatiaLinha )
	{
		//Remove a quebra de linha inicial e final no modelo 12.
		if ( idImpressora == AndroidDevices.ID_M8 ) {
			// The M8 drops one leading and one trailing line break, because its layout already
			// handles them. Only a single one is removed at each end.
			if (fatiaLinha.startsWith("\n"))
				fatiaLinha = fatiaLinha.substring(1);

			if (fatiaLinha.endsWith("\n"))
				fatiaLinha = fatiaLinha.substring(0, fatiaLinha.length() - 1);
		}

		//Devolve o IImpressaoTexto( específico.
		return getImpTexto().IImpressaoTexto( fatiaLinha );
	}	

	//Cria um layout do cabecalho do produto na Nota do DANFE.
	private char[] PreencheLegendaProduto( int opcoes )
	{
		
		String copia = "";
		
		BitSet bsImp = new BitSet( 16 );
		bsImp = Utilidades.intToBits( opcoes );
		
		if ( bsImp.get( 8 ) ) {
			if ( bsImp.get( 1 ) ) {
				copia = "N   C\u00f3digo        Descri\u00e7\u00e3o        \n" +
						"             Qtde  UN   Vl Unit   Vl Total";
			}
			else {
				copia = "N   C\u00f3digo  Descri\u00e7\u00e3o              \n" +
						"             Qtde  UN   Vl Unit   Vl Total";
			}
		}
		else if ( bsImp.get( 2 ) ) {
			if (!bsImp.get( 1 )) {
				copia = "C\u00f3digo  Descri\u00e7\u00e3o                  \n" +
						"             Qtde  UN   Vl Unit   Vl Total";
			}
			else {
				copia = "C\u00f3digo        Descri\u00e7\u00e3o            \n" +
						"             Qtde  UN   Vl Unit   Vl Total";
			}
		}
		else if (!bsImp.get( 1 )){
			if ( idImpressora == AndroidDevices.ID_M11 ) {
				copia = "C\u00f3digo  Descri\u00e7\u00e3o                  \n" +
						"                   Qtde  UN   Vl Unit   Vl Total";
			}
			else {
				copia = "C\u00f3digo  Descri\u00e7\u00e3o                  \n" +
						"             Qtde  UN   Vl Unit   Vl Total";
			}
		}
		else {
			if ( bsImp.get( 2 ) ) {
				copia = "C\u00f3digo  Descri\u00e7\u00e3o                  \n" +
					 "             Qtde  UN   Vl Unit   Vl Total";
			}
	
			else {
				copia = "C\u00f3digo        Descri\u00e7\u00e3o            \n" +
					 "             Qtde  UN   Vl Unit   Vl Total";
			}
		}

		return copia.toCharArray();
	}

	//Cria um layout do item do produto na Nota do DANFE.
	private char[] PreencheLinhaProduto( ImplementacaoOBJXMLPRODUTO produto, int opcoes )
	{

		String copia = "";

		if (produto instanceof ImplementacaoOBJPRODUTOXMLSAT) {

			ImplementacaoOBJPRODUTOXMLSAT proSAT = (ImplementacaoOBJPRODUTOXMLSAT) produto;

			copia = proSAT.GetNItem() + " " +
					proSAT.GetCodProduto() + " " +
					proSAT.GetDescricao() + "\n";
			copia += Utilidades.rightJustified(proSAT.GetQTD() + " " + proSAT.GetUnidadeMed() + " X " +
									proSAT.GetValorUnit() + " " + Utilidades.FormatarMoeda(proSAT.GetValorBrutoProduto()), numColunaB, ' ', false);
			copia += "\n";
			return copia.toCharArray();
		}
		else if (produto instanceof ImplementacaoOBJPRODUTOXMLNFCE) {

			ImplementacaoOBJPRODUTOXMLNFCE proNFC = (ImplementacaoOBJPRODUTOXMLNFCE) produto;

			final int CODBARRAS = 1, QUEBRA_DESCRICAO = 2, NITEM = 8;
			// The quantity field is 5 wide. It becomes 7, with 11 spaces added before it, when the
			// item number is shown and the description stays on the same line.
			int larguraQtde = 5;

			BitSet bsImp = new BitSet(16);
			bsImp = Utilidades.intToBits(opcoes);

			// Leading columns: with the item number, 3 for the number plus 14 for the EAN or 8 for
			// the code; without it, 13 for the EAN or code, or 7 for the code alone. An EAN of
			// "SEM GTIN" falls back to the product code.
			if (bsImp.get(NITEM)) {

				if (bsImp.get(CODBARRAS)) {
					copia  = Utilidades.leftJustified(proNFC.GetNItem(), 3, ' ', true);
					if (!proNFC.GetEAN13().equals("SEM GTIN")) {
						copia += " " + Utilidades.leftJustified(proNFC.GetEAN13(), 14, ' ', true);
					} else {
						copia += " " + Utilidades.leftJustified(proNFC.GetCodProduto(), 14, ' ', true);
					}
				} else {
					copia  = Utilidades.leftJustified(proNFC.GetNItem(), 3, ' ', true);
					copia += " " + Utilidades.leftJustified(proNFC.GetCodProduto(), 8, ' ', true);
				}
			} else if (bsImp.get(CODBARRAS)) {
				if (!proNFC.GetEAN13().equals("SEM GTIN"))
					copia = Utilidades.leftJustified(proNFC.GetEAN13(), 13, ' ', true);
				else
					copia = Utilidades.leftJustified(proNFC.GetCodProduto(), 13, ' ', true);
				copia+= " ";
			} else {
				copia = Utilidades.leftJustified(proNFC.GetCodProduto(), 7, ' ', true);
				copia+= " ";
			}

			// In wrap mode the full description is followed by a newline and a 13-character
			// indent. Otherwise it is padded to 23 or 29 with the item number, or to 27 or 33
			// without it. Only the case without the item number then moves to a new line indented
			// by 13.
			if (bsImp.get(NITEM)) {

				if (bsImp.get(CODBARRAS)) {

					if (bsImp.get(QUEBRA_DESCRICAO)) {
						copia+= proNFC.GetDescricao() + "\n            ";
						copia+= " ";
					} else {
						copia+= Utilidades.leftJustified(proNFC.GetDescricao(),  23, ' ', true) + " ";
						larguraQtde = 7;
					}

				} else if (bsImp.get(QUEBRA_DESCRICAO)) {
					copia+= proNFC.GetDescricao() + "\n            ";
					copia+= " ";
				} else {
					copia+= Utilidades.leftJustified(proNFC.GetDescricao(),  29, ' ', true) + " ";
					larguraQtde = 7;
				}
			} else if (bsImp.get(QUEBRA_DESCRICAO)) {
				copia+= proNFC.GetDescricao() + "\n            ";
				copia+= " ";
			} else {
				if (bsImp.get(CODBARRAS)) {
					copia+= Utilidades.leftJustified(proNFC.GetDescricao(),  27, ' ', true) + " ";
				} else {
					copia+= Utilidades.leftJustified(proNFC.GetDescricao(),  33, ' ', true) + " ";
				}
				copia += "\n             ";
			}

			if (larguraQtde == 7) {
				copia+= "           ";
			} else if (idImpressora == AndroidDevices.ID_M11) {
				copia+= "      ";
			}

			// The decimal point of the quantity becomes a comma, for example "1.5" becomes "1,5",
			// right-justified to larguraQtde and followed by the unit in 3 columns.
			copia+= Utilidades.rightJustified(proNFC.GetQTD().replace(".", ","), larguraQtde, ' ', true) + " ";
			copia+= Utilidades.leftJustified(proNFC.GetUnidadeMed(),  3, ' ', true);

			double valorUnitario;
			try
			{
				// An unparseable unit price prints as zero instead of stopping the item.
				valorUnitario = Double.parseDouble(proNFC.GetValorUnit());
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				valorUnitario = 0;
			}
			copia+= Utilidades.rightJustified(Utilidades.FormatarMoeda(Utilidades.numFmt(valorUnitario)), 9, ' ', true) + " ";
			copia+= Utilidades.rightJustified(Utilidades.FormatarMoeda(proNFC.GetValorBrutoProduto()), 10, ' ', true);
			copia+= "\n";
			return copia.toCharArray();
		}

		return "".toCharArray();
	}

	//Formata o valor em moeda.
	private String FormatarMoeda( String s ) {
			String copia = s;
			if( copia == null ) {
				return "";
			} else {
				copia = copia.replace('.', ',');
			if( copia.length() > 6 )
				copia = Utilidades.insert( copia, copia.length() - 6, "."); 

			if( copia.length() > 10 )
				copia = Utilidades.insert( copia, copia.length() - 10, "."); 

			return copia;
			}
		}


	/**
	 * Returns a dashed separator or, when encerrar is true, a "--8<" cut line. On the M11
	 * connection both are wider, and the M11 dash line replaces the one that may have received a
	 * newline for paper type 1, dropping that newline. Printer ids 15, 17 and 18 always get a
	 * trailing newline.
	 */
	private String gerarSeparador( boolean encerrar ) {
		String separador;
		String split;

		separador = "-------------------------------";

		if (getInfo() != null) 
			if (getInfo().getTipoBobinaAtual() == 1)
				separador += "\n";
		
		if (Conexao.getTipo() == Conexao.CONEXAO_M11) {

			separador = "------------------------------------------------";
			split = "--8<--------------------------------------------";
		}
		else
			split = "--8<---------------------------";


		Integer[] listAddLine = { 15, 17, 18 };
		List<Integer> addLine = new ArrayList<Integer>(Arrays.asList(listAddLine));
		String stringBuilder = (encerrar) ? split : separador;

		StringBuilder builder = new StringBuilder(stringBuilder);

		if (addLine.contains(this.idImpressora)) builder.append('\n');

		return builder.toString();
	}

	//Interface para impressao de texto.
	@FunctionalInterface
	protected interface IIImpressaoTexto
	{
		int IImpressaoTexto( String s );
	}
}
