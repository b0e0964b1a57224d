/*
 * Turns EHTML command strings, an XML-like markup, into ESC/POS printer output. A caller first
 * passes one command to iniciarFuncao, which parses it into the shared xml field and sets flags
 * for QR code, barcode, image and controller content. The getters then read values from that
 * parsed object through the "tag|child" paths the definir methods stored, so they need
 * iniciarFuncao to have run on a command of the matching kind. obtemElementosEHtml splits a whole
 * document into one string per top-level node. tratarTagsHTML rewrites text-format tags into
 * ESC/POS bytes, and tratarTagsController turns cutter, drawer, beep, feed and separator tags into
 * control bytes, replacing xml as it does.
 */
package com.altania.e1.Impressora.EHTML;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.altania.e1.Impressora.EHTML.TagsEHTML.TagsController;
import com.altania.e1.Impressora.Utilidades.ESCPOS;
import com.altania.e1.Impressora.Utilidades.Utilidades;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXML;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Classe que contem o tratamento de comandos do EHTML.
 */
public class ComandosEHTML
{
	private static final String TAG = "ComandosEHTML";
	
	/**
	 * Parsed form of the last command given to iniciarFuncao or tratarTagsController; it stays
	 * null until one of them runs, so every getter must come after one of those calls.
	 */
	private ImplementacaoOBJXML xml = null;
	
	/* TAGS */
	private String QRCODE_DADOS,QRCODE_TAMANHO,QRCODE_CORRECAO;
	/**
	 * Index 0 to 8 in the order definirBarcode tests the tags, or -99 when none matched; it keeps
	 * its old value when a later command holds no barcode tag.
	 */
	private Integer BARCODE_TIPO;
	private String BARCODE_DADOS,BARCODE_HRI,BARCODE_ALTURA,BARCODE_LARGURA;
	private String IMAGE_BITMAP;
	
	/* TIPOS DE FUNCOES */
	private Boolean isQRCode,isBarcode,isImage;
	/**
	 * Null until the first iniciarFuncao, and isController() unboxes it, so that call must come
	 * first.
	 */
	private Boolean isController;
	
	/**
	 * Parsing comes before the checks so the getters read this command; all four flags are set
	 * again on each call.
	 */
	public void iniciarFuncao(String cmd)
	{
		xml = new ImplementacaoOBJXML(cmd.getBytes());
		verificarFuncao(cmd);
	}
	
	/**
	 * The checks are independent, so one command can set several flags at once.
	 */
	private void verificarFuncao(String cmd)
	{
		verificarQRCode(cmd);
		verificarBarcode(cmd);
		verificarImage(cmd);
		verificaTagsControle(cmd);
	}
	
	/**
	 * A plain substring test against each TagsController tag; the first hit is enough and ends the
	 * loop.
	 */
	private void verificaTagsControle(String cmd)
	{
		isController = false;
		for(TagsController t : TagsController.values())
		{
			if(cmd.contains(t.getTag()))
			{
				isController = true;
				break;
			}
		}
	}
	
	/********************************************************
	 * 						QRCODE
	 ********************************************************/
	private void verificarQRCode(String cmd)
	{
		// Substring match only: "<qrcode>" anywhere in cmd, even inside text, sets the flag.
		isQRCode = cmd.contains("<qrcode>");
		if(isQRCode)
			definirQRCode();
	}
	
	private void definirQRCode()
	{
		// Each path names a child value under the qrcode tag, in the form getValue takes.
		QRCODE_DADOS = "qrcode|txt";
		QRCODE_TAMANHO = "qrcode|lmodulo";
		QRCODE_CORRECAO = "qrcode|correcao";
	}
	
	public String getDadosQRCode() throws IllegalArgumentException
	{
		return xml.getValue(QRCODE_DADOS);
	}
	
	public Integer getTamanhoQRCode() throws NumberFormatException
	{
		// A missing or non-numeric value makes parseInt throw NumberFormatException, which reaches
		// the caller.
		return Integer.parseInt(xml.getValue(QRCODE_TAMANHO));
	}
	
	public Integer getCorrecaoQRCode() throws NumberFormatException
	{
		return Integer.parseInt(xml.getValue(QRCODE_CORRECAO));
	}
	
	/********************************************************
	 * 						BARCODE
	 ********************************************************/
	
	private void verificarBarcode(String cmd)
	{
		// Nine opening tags count as a barcode; each must match definirBarcode's list for a type
		// to be chosen.
		isBarcode = 
			cmd.contains("<upc-a>") || 		cmd.contains("<upc-e>") || 
			cmd.contains("<ean8>") 	|| 		cmd.contains("<ean13>") || 
			cmd.contains("<code39>")|| 		cmd.contains("<itf>") 	|| 
			cmd.contains("<codebar>")||		cmd.contains("<code93>")||
			cmd.contains("<code128>");
	
		if(isBarcode)
			definirBarcode(cmd);
	}
	
	private void definirBarcode(String cmd)
	{
		String type = "desconhecido";
		
		// The order decides the type when a command holds more than one barcode tag. Each type's
		// fields are read under its own tag, as "codebar|txt" and so on.
		if(cmd.contains("<upc-a>"))		{ BARCODE_TIPO = 0; type = "upc-a"; }
		else if(cmd.contains("<upc-e>")){ BARCODE_TIPO = 1; type = "upc-e"; }
		else if(cmd.contains("<ean13>")){ BARCODE_TIPO = 2; type = "ean13"; }
		else if(cmd.contains("<ean8>")) { BARCODE_TIPO = 3; type = "ean8";  }
		else if(cmd.contains("<code39>")){BARCODE_TIPO = 4; type = "code39";}
		else if(cmd.contains("<itf>")) 	{ BARCODE_TIPO = 5; type = "itf";   }
		else if(cmd.contains("<codebar>")){ BARCODE_TIPO = 6; type = "codebar";  }
		else if(cmd.contains("<code93>")) { BARCODE_TIPO = 7; type = "code93";   }
		else if(cmd.contains("<code128>")){ BARCODE_TIPO = 8; type = "code128";  }
		else BARCODE_TIPO = -99;
		
		/* COMANDOS GERAIS */
		BARCODE_DADOS = type.concat("|txt");
		// For ean13 these become "ean13|hri", "ean13|hx" and "ean13|wx".
		BARCODE_HRI = type.concat("|hri");
		BARCODE_ALTURA = type.concat("|hx");
		BARCODE_LARGURA = type.concat("|wx");
	}
	
	public String getDadosBarcode()
	{
		return xml.getValue(BARCODE_DADOS);
	}
	
	public Integer getTipoBarcode() throws NumberFormatException
	{
		// Returns the stored index without parsing; it is null if no barcode command was ever
		// started.
		return BARCODE_TIPO;
	}

	public Integer getAlturaBarcode() throws NumberFormatException
	{
		return Integer.parseInt(xml.getValue(BARCODE_ALTURA));
	}
	
	public Integer getLarguraBarcode() throws NumberFormatException
	{
		return Integer.parseInt(xml.getValue(BARCODE_LARGURA));
	}
	
	public Integer getHriBarcode() throws NumberFormatException
	{
		return Integer.parseInt(xml.getValue(BARCODE_HRI));
	}
	
	/********************************************************
	 * 						IMAGE
	 ********************************************************/
	private void verificarImage(String cmd)
	{
		isImage = cmd.contains("<bitmap>");
		if(isImage)
			definirImage();
	}
	
	private void definirImage()
	{
		IMAGE_BITMAP = "bitmap";
	}
	
	public Bitmap getBitmap() throws IllegalArgumentException
	{
		// The bitmap value is Base64 text that is decoded to raw bytes;
		// BitmapFactory.decodeByteArray returns null when those bytes are not a supported image.
		byte[] decodedString = Utilidades.decodeBase64(xml.getValue(IMAGE_BITMAP));
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	}
	
	public Boolean isText(String cmd)
	{
		// Unlike the other checks this reads cmd directly and sets no field.
		return cmd.contains("<texto>") || cmd.contains("<br/>") || cmd.contains("<l/>");
	}
	
	public Boolean isQRCode()
	{
		return isQRCode;
	}
	
	public Boolean isBarCode()
	{
		return isBarcode;
	}
	
	public Boolean isImage()
	{
		return isImage;
	}
	
	public boolean isController()
	{
		return isController;
	}
	
	private String tratarTexto(String cmd)
	{
		String s = null;
		// Stripping needs both tags; a lone "<texto>" is left in the output as literal text.
		if(cmd.contains("<texto>") && cmd.contains("</texto>"))
		{
			s = cmd.replaceAll("<texto>", "");
			s = s.replaceAll("</texto>", "");
		}
		return s == null ? cmd : s;
	}
	
	private String tratarNegrito(String cmd)
	{
		String s = null;
		
		// Like every text-format step, it rewrites only when both opening and closing tags appear,
		// and otherwise returns cmd unchanged, so an unpaired tag prints as text.
		if(cmd.contains("<b>") && cmd.contains("</b>"))
		{
			s = cmd.replaceAll("<b>", new String(ESCPOS.NEGRITO));
			s = s.replaceAll("</b>", new String(ESCPOS.CANC_NEGRITO));
		}
		
		return s == null ? cmd : s;
	}
	
	private String tratarSublinhado(String cmd)
	{
		String s = null;
		
		if(cmd.contains("<s>") && cmd.contains("</s>"))
		{
			s = cmd.replaceAll("<s>", new String(ESCPOS.SUBLINHADO_HABILITAR));
			s = s.replaceAll("</s>", new String(ESCPOS.SUBLINHADO_DESABILITAR));
		}
		
		return s == null ? cmd : s;
	}
	
	private String tratarModoInverso(String cmd)
	{
		String s = null;
		
		if(cmd.contains("<r>") && cmd.contains("</r>"))
		{
			s = cmd.replaceAll("<r>", new String(ESCPOS.MODO_INVERSO));
			s = s.replaceAll("</r>", new String(ESCPOS.DESABILITA_INVERSO));
		}
		
		return s == null ? cmd : s;
	}
	
	private String tratarCondensado(String cmd)
	{
		String s = null;
		
		if(cmd.contains("<c>") && cmd.contains("</c>"))
		{
			s = cmd.replaceAll("<c>", new String(ESCPOS.MINIFONT));
			s = s.replaceAll("</c>", new String(ESCPOS.CANC_MINIFONT));
		}

		return s == null ? cmd : s;
	}
	
	private String tratarExpandido(String cmd)
	{
		String s = null;
		
		if(cmd.contains("<e>") && cmd.contains("</e>"))
		{
			s = cmd.replaceAll("<e>", new String(ESCPOS.EXPANDIDO_HABILITAR));
			s = s.replaceAll("</e>", new String(ESCPOS.EXPANDIDO_DESABILITAR));
		}
		
		return s == null ? cmd : s;
	}
	
	private String tratarDuplaAltura(String cmd)
	{
		String s = null;
		
		if(cmd.contains("<da>") && cmd.contains("</da>"))
		{
			// The same size command is sent on both sides: followed by byte 1 when the tag opens
			// and by byte 0 when it closes.
			s = cmd.replaceAll("<da>", new String(ESCPOS.TAMANHO_TEXTO).concat(new String(new byte[]{0x01})));
			s = s.replaceAll("</da>", new String(ESCPOS.TAMANHO_TEXTO).concat(new String(new byte[]{0x00})));
		}
		
		return s == null ? cmd : s;
	}		
	
	private String tratarSaltarLinha(String cmd)
	{
		String s = null;
		
		// Both the self-closing and paired forms are accepted; "</l>" and "</br>" are simply
		// removed, so "<l>x</l>" becomes one line feed followed by "x".
		if(cmd.contains("<l/>") || cmd.contains("<br/>") || cmd.contains("<l>") || cmd.contains("<br>"))
		{
			s = cmd.replaceAll("<l/>", new String(ESCPOS.SALTAR_LINHA));
			s = s.replaceAll("<l>", new String(ESCPOS.SALTAR_LINHA));
			s = s.replaceAll("</l>", "");
			s = s.replaceAll("<br/>", new String(ESCPOS.SALTAR_LINHA));
			s = s.replaceAll("<br>", new String(ESCPOS.SALTAR_LINHA));
			s = s.replaceAll("</br>", "");
		}
		
		return s == null ? cmd : s;
	}
	
	private String tratarAlinhamentoEsquerda(String cmd)
	{
		String s = null;
		
		if(cmd.contains("<ae>") && cmd.contains("</ae>"))
		{
			s = cmd.replaceAll("<ae>", new String(ESCPOS.JUSTIFICATIVA_ESQUERDA));
			// The closing tag becomes a line feed, not an alignment reset, so left alignment stays
			// set for later text until another alignment tag arrives.
			s = s.replaceAll("</ae>", new String(ESCPOS.SALTAR_LINHA));
		}
		
		return s == null ? cmd : s;
	}
	
	private String tratarCentralizado(String cmd)
	{
		String s = null;
		
		if(cmd.contains("<ce>") && cmd.contains("</ce>"))
		{
			s = cmd.replaceAll("<ce>", new String(ESCPOS.JUSTIFICATIVA_CENTRO));
			s = s.replaceAll("</ce>", new String(ESCPOS.SALTAR_LINHA));
		}
		
		return s == null ? cmd : s;
	}
	
	private String tratarAlinhamentoDireita(String cmd)
	{
		String s = null;
		
		if(cmd.contains("<ad>") && cmd.contains("</ad>"))
		{
			s = cmd.replaceAll("<ad>", new String(ESCPOS.JUSTIFICATIVA_DIREITA));
			s = s.replaceAll("</ad>", new String(ESCPOS.SALTAR_LINHA));
		}
		
		return s == null ? cmd : s;
	}
	
	public String tratarTagsHTML(String cmd)
	{
		// Each step gets the previous step's output, with tratarTexto first and alignment last.
		// Example: "<texto><b>Oi</b></texto>" becomes "<b>Oi</b>", then NEGRITO + "Oi" +
		// CANC_NEGRITO, and the later steps pass it through.
		String s = tratarAlinhamentoDireita(
				tratarCentralizado(
						tratarAlinhamentoEsquerda(
								tratarSaltarLinha(
										tratarDuplaAltura(
												tratarExpandido(
														tratarCondensado(
																tratarModoInverso(
																tratarSublinhado(
																	tratarNegrito(
																		tratarTexto(cmd) 
																))))))))));
		
		return s == null ? cmd : s;
	}
	
	public List<String> obtemElementosEHtml(String cmd) throws TransformerException, ParserConfigurationException, IOException, SAXException
	{
		ArrayList<String> comandos = new ArrayList<String>();
		
    	String ehtml = cmd;
	    // The wrap is added only when cmd neither starts nor ends with the ehtml tags.
	    // "<texto>a</texto>" becomes "<ehtml><texto>a</texto></ehtml>", giving the parser the
	    // single root element it needs.
	    if(!ehtml.startsWith("<ehtml>") && !ehtml.endsWith("</ehtml>")) {
	    	ehtml = "<ehtml>" + cmd + "</ehtml>";
	    }		
		
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Bloqueia DOCTYPE para evitar entidades externas, quando o parser suportar
		try {
			// If the parser rejects this feature, the warning is logged and parsing goes on with
			// DOCTYPE allowed.
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			Log.w(TAG, "Parser nao suporta bloqueio de DOCTYPE");
		}
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document doc = documentBuilder.parse(new InputSource(new StringReader(ehtml)));
        // Merges adjacent text nodes so each run of text comes out as one node.
        doc.getDocumentElement().normalize();
        
        //Salva o documento para depois dividir as Tags <>...</>
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Without this, each extracted command string would start with an XML declaration.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
 
        // getChildNodes includes the whitespace text between tags, so such text also becomes its
        // own entry in the list.
        NodeList nodeList = doc.getFirstChild().getChildNodes();

        // Extraindo cada comando
        for (int count = 0; count < nodeList.getLength(); count++) 
        {
        	Node node = nodeList.item(count);
        	Log.i(TAG, "Comando recebido: "+node.getNodeName());
	            	
        	// convert XML body to string
        	StringWriter sw = new StringWriter();
        	// The node is serialized with all its children, so "<b>x</b>" comes back whole as one
        	// command.
        	transformer.transform(new DOMSource(node), new StreamResult(sw));
	            	
        	comandos.add(sw.toString());
        	Log.i(TAG, "Comando completo: "+sw);
        }
        return comandos;
	}
	
	
	/********************************************************
	 * 					CONTROLLER
	 ********************************************************/
	public String tratarTagsController(String cmd, int maxWidth)
	{
		// AVISO - Ordem das funcoes importa!!!
		ImplementacaoOBJXML xmlcontroller = new ImplementacaoOBJXML(cmd.getBytes());
		// Replacing the shared field makes later getters read this controller command.
		xml = xmlcontroller;
		
		String controller = cmd;
		// A "gui" value holding "T" selects the full cut, and anything else the partial cut.
		// Cutter and drawer rewrite tags inside the string, while the beep, feed and separator
		// steps return a new string whenever their tag is present.
		controller = tratarAcionamentoGuilhotinha(controller,xmlcontroller.getValue("gui").contains("T"));
		controller = tratarAcionamentoGaveta(controller);
		
		String tag_sn = xmlcontroller.getValue("sn");
		int numeroSinais = 0;
		if(!tag_sn.isEmpty())
		{
			try{
				// A non-numeric count is printed as a stack trace and the count stays 0; the same
				// holds for the line count below.
				numeroSinais = Integer.parseInt(tag_sn);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
			
		controller = tratarAcionamentoSinalSonoro(controller,numeroSinais);
		
		String tag_sl = xmlcontroller.getValue("sl");
		int linhas = 0;
		if(!tag_sl.isEmpty())
		{
			try{
				linhas = Integer.parseInt(tag_sl);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		controller = tratarSaltoNLinhas(controller,linhas);
		// The "sep" value is repeated up to maxWidth characters.
		controller = tratarSeparador(controller,xmlcontroller.getValue("sep"), maxWidth);

		return controller;
	}
	
	/**
	 * Repeats sep until the length reaches maxWidth. With "-" and 5 it yields "-----"; with "ab"
	 * and 5 it yields "ababab", 6 characters, because the check comes after each append. An empty
	 * sep yields "", and maxWidth of 0 or less returns sep once.
	 */
	private String tratarSeparador(String cmd, String sep, int maxWidth)
	{
		String s = null;
		if(cmd.contains(TagsController.ACIONA_SEPARADOR_OPEN.getTag()) || 
		   cmd.contains(TagsController.ACIONA_SEPARADOR_CLOSE.getTag()))
		{
			s = sep;
			for(int i=0;i<maxWidth;i++)
			{
				s += sep;
				if(s.length() >= maxWidth)
					break;
			}
		}
		 
		return s == null ? cmd : s;
	}
	
	private String tratarSaltoNLinhas(String cmd, int n)
	{
		String s = null;
		
		if(cmd.contains(TagsController.SALTO_N_LINHAS_OPEN.getTag()) || 
		   cmd.contains(TagsController.SALTO_N_LINHAS_CLOSE.getTag()))
		{
			// One feed is emitted before the loop, so n gives n + 1 feeds: n = 2 yields three
			// AVANCA_PAPEL sequences.
			s = new String(ESCPOS.AVANCA_PAPEL);
			for(int i = 0; i < n; i++)
				s += new String(ESCPOS.AVANCA_PAPEL);
		}
		
		return s == null ? cmd : s;
	}
	
	private String tratarAcionamentoSinalSonoro(String cmd, int n)
	{
		String s = null;
		
		if(cmd.contains(TagsController.ACIONA_SINAL_SONORO.getTag())       || 
		   cmd.contains(TagsController.ACIONA_SINAL_SONORO_OPEN.getTag()) || 
		   cmd.contains(TagsController.ACIONA_SINAL_SONORO_CLOSE.getTag()))
		{
			s = new String(ESCPOS.SINAL_SONORO);
			// n is cast to a byte, so counts above 127 wrap around. Example: n = 3 yields
			// SINAL_SONORO, then byte 3, then 0x0A twice.
			s = s.concat(new String(new byte[]{(byte)n,0x0A,0x0A}));
		}	
		
		return s == null ? cmd : s;
	}
	
	private String tratarAcionamentoGuilhotinha(String cmd, boolean total)
	{
		String s = null;
		
		if(cmd.contains(TagsController.ACIONA_GUILHOTINA.getTag())       || 
		   cmd.contains(TagsController.ACIONA_GUILHOTINA_OPEN.getTag()) || 
		   cmd.contains(TagsController.ACIONA_GUILHOTINA_CLOSE.getTag()))
		{
			if(total)
			{
				// The bare and opening tags both become the cut sequence, and the closing tag is
				// removed so it does not print.
				s = cmd.replaceAll(TagsController.ACIONA_GUILHOTINA.getTag(), new String(ESCPOS.CORTE_TOTAL));
				s = s.replaceAll(TagsController.ACIONA_GUILHOTINA_OPEN.getTag(), new String(ESCPOS.CORTE_TOTAL));
				s = s.replaceAll(TagsController.ACIONA_GUILHOTINA_CLOSE.getTag(), "");
			}
			else
			{
				s = cmd.replaceAll(TagsController.ACIONA_GUILHOTINA.getTag(), new String(ESCPOS.CORTE_PARCIAL));
				s = s.replaceAll(TagsController.ACIONA_GUILHOTINA_OPEN.getTag(), new String(ESCPOS.CORTE_PARCIAL));
				s = s.replaceAll(TagsController.ACIONA_GUILHOTINA_CLOSE.getTag(), "");
			}
		}	
		
		return s == null ? cmd : s;
	}
	
	private String tratarAcionamentoGaveta(String cmd)
	{
		String s = null;

		if(cmd.contains(TagsController.ACIONA_GAVETA.getTag())       || 
		   cmd.contains(TagsController.ACIONA_GAVETA_OPEN.getTag()) || 
		   cmd.contains(TagsController.ACIONA_GAVETA_CLOSE.getTag()))
		{
			// Same pattern as the cutter: the bare and opening tags become the drawer sequence,
			// and the closing tag is dropped.
			s = cmd.replaceAll(TagsController.ACIONA_GAVETA.getTag(), new String(ESCPOS.ABRE_GAVETA_ALTANIA));
			s = s.replaceAll(TagsController.ACIONA_GAVETA_OPEN.getTag(), new String(ESCPOS.ABRE_GAVETA_ALTANIA));
			s = s.replaceAll(TagsController.ACIONA_GAVETA_CLOSE.getTag(), "");
		}

		return s == null ? cmd : s;
	}
}
