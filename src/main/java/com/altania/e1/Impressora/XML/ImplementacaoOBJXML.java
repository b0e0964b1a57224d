package com.altania.e1.Impressora.XML;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Impressoras.ImplementacaoBematech;
import com.altania.e1.Impressora.Impressoras.ImplementacaoTermica;
import com.altania.e1.Impressora.Utilidades.ESCPOS;
import com.altania.e1.Impressora.Utilidades.Utilidades;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ImplementacaoOBJXML implements InterfaceOBJXML {

	public static class infoPag
	{
		public String meioPgto;
		public double valorPago;
		
		public infoPag()
		{
			this("",0.0d);
		}
		
		public infoPag(String meioPgto,double valPag)
		{
			this.meioPgto = meioPgto;
			this.valorPago = valPag;
		}
	}
	
	public Conexao con;
	public ImplementacaoBematech ib;
	private String statusXML;
	// Classe de trabalho do XML
	private Document dados;

	public ImplementacaoOBJXML(byte [] xml) {
		String fileContent = new String(xml);
		InputStream is = new ByteArrayInputStream(fileContent.getBytes(StandardCharsets.UTF_8));
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		
		// Desativa a resolução de entidades externas
		try
		{
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// parser sem suporte a essas opções
		}
		
		DocumentBuilder builder;
		try 
		{
			builder = builderFactory.newDocumentBuilder();
			dados = builder.parse(is);
		} 
		catch (ParserConfigurationException | IOException | SAXException e)
		{
			e.printStackTrace();
			return; 
		}
		dados.getDocumentElement().normalize();
	}
	
	@Override
	public String ObtemUF(int uf)
	{
	
		String res = "";
		
		switch(uf)
		{
		case 11:
			res = "";
			break;
		case 12:
			res = "";
			break;
		case 13:
			res = "";
			break;
		case 14:
			res = "RR";
			break;
		case 15:
			res = "";
			break;
		case 16:
			res = "";
			break;
		case 17:
			res = "";
			break;
		case 21:
			res = "";
			break;
		case 22:
			res = "";
			break;
		case 23:
			res = "";
			break;
		case 24:
			res = "";
			break;
		case 25:
			res = "";
			break;
		case 26:
			res = "";
			break;
		case 27:
			res = "";
			break;
		case 28:
			res = "";
			break;
		case 29:
			res = "";
			break;
		case 31:
			res = "";
			break;
		case 32:
			res = "";
			break;
		case 33:
			res = "";
			break;
		case 35:
			res = "";
			break;
		case 41:
			res = "";
			break;
		case 42:
			res = "";
			break;
		case 43:
			res = "";
			break;
		case 50:
			res = "";
			break;
		case 51:
			res = "";
			break;
		case 52:
			res = "";
			break;
		case 53:
			res = "";
			break;
		default:
			break;
		}
		return res;
	}
	
	@Override
	public char[] ConverterQString(String in)
	{
		return in.toCharArray();
	}
	
	

	@Override
	public char[] FormatarData(String in) {
		if(in == null)
		{
			return "".toCharArray();
		}
		if(in.length() < 19)
		{
			return "".toCharArray();
		}
		return (in.substring(8,10)+"/"+in.substring(5,7)+"/"+in.substring(0,4)+" "+in.substring(11,13)+":"+
				in.substring(14,16)+":"+in.substring(17,19)).toCharArray();
	}
	
	@Override
	public char[] FormatarDataSAT(String in)
	{
		if(in == null)
		{
			return "".toCharArray();
		}
		if(in.length() < 14)
		{
			return "".toCharArray();
		}
		return (in.substring(6, 8)+"/"+in.substring(4,6)+"/"+in.substring(0,4)+" "+in.substring(8, 10)+":"+in.substring(10,12)+":"+
				in.substring(12,14)).toCharArray();
	}

	@Override
	public String FormatarMoeda(String moneyStr) {
		if(moneyStr == null)
			return "";
		String res = moneyStr.replace('.', ',');
		if(res.length() > 6)
			res = Utilidades.insert(res, res.length() - 6, ".");
		if(res.length() > 10)
			res = Utilidades.insert(res, res.length() - 10, ".");
		return res;
	}
    /**
     * Imprime o texto em modo página com fonte reduzida.
     */ 
    @Override
    public void imprimirLogo(String path, int posição, Conexao con, ImplementacaoTermica it){
    	this.con = con;
    	this.con.Escrever(ESCPOS.SEL_MODO_PAGINA);
    	this.con.Escrever(new byte[] {});
    	this.con.Escrever(ESCPOS.LIMPA_BUFFER_MODO_PAGINA);
    	this.con.Escrever(ESCPOS.SEL_DIRECAO_MODO_PAGINA_ED_SE);
    	
    	if(posição == 1){
    		this.con.Escrever(ESCPOS.DEF_POS_HORIZONTAL_MODO_PAGINA);
    		byte[] horizontal = new byte[] {0x23, 0x00};
    		this.con.Escrever(horizontal);
    	}
    	this.con.Escrever(new byte[] {});
    	this.con.Escrever(new byte[] {});
    	this.con.Escrever(ESCPOS.MINIFONT);
    	it.printText(path);
    	
    	this.con.Escrever(ESCPOS.IMPRIME_INFO_MODO_PAGINA);
    	this.con.Escrever(ESCPOS.MODO_PADRAO);
    }
	
	@Override
	// Retorna o texto da tag indicada pelo caminho separado por '|'
	public String getValue(String tagpath)
	{
		// Valida o metodo
		if(tagpath == null)
		{
			return "";
		}
		
		// An unreadable document (dados null) has no tags either.
		if(tagpath.isEmpty() || dados == null)
		{
			return "";
		}
		
		// Separa as tags
		String [] tags = tagpath.split("\\|");
		
		Element dt = dados.getDocumentElement();
		Node aux = dt;
		int i = 0;
		
		// Verifica se existe a tag desejada se não retorna erro "";
		if(dt.getNodeName().equals(tags[i]))
		{
			i++;
		}
		else if(tags.length > 2)
		{
			if(dt.getNodeName().equals(tags[i+1]))
			{
				i += 2;
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
		
		// Navega em dt por todas as tags comparando por nome
		for(; i < tags.length; i++)
		{
			aux = Utilidades.namedItem(aux, tags[i], false);
			if(aux == null)
			{
				return "";
			}
		}
		
		if( (aux.hasChildNodes() && aux.getFirstChild().getNodeType() == Node.TEXT_NODE) || (aux.hasChildNodes() && aux.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE) )
		{
			return aux.getFirstChild().getNodeValue();
		}
		
		return "";
	}
	@Override
	// Retorna os elementos com o nome da última tag do caminho separado por '|'
	public NodeList getList(String tagpath)
	{
		NodeList errrt = new NodeList()
		{
			@Override
			public Node item(int i)
			{
				return null;
			}
			
			@Override
			public int getLength()
			{
				return 0;
			}
		};
		
		// Valida o metodo
		if(tagpath == null)
		{
			return errrt;
		}
		
		// An unreadable document (dados null) has no tags either.
		if(tagpath.isEmpty() || dados == null)
		{
			return errrt;
		}
		
		// Separa as tags
		String [] tags = tagpath.split("\\|");
		
		Element dt = dados.getDocumentElement();
		Node aux = dt;
		int i = 0;
		
		// Verifica se existe a tag desejada se não retorna erro errrt;
		if(dt.getNodeName().equals(tags[i]))
		{
			i++;
		}
		else if(tags.length > 1)
		{
			if(dt.getNodeName().equals(tags[i+1]))
			{
				i += 2;
			}
			else
			{
				return errrt;
			}
		}
		else
		{
			return errrt;
		}
		
		if(tags.length < i+1)
		{
			return errrt;
		}
		
		// Navega em dt por todas as tags comparando por nome
		for(; i < tags.length - 1; i++)
		{
			aux = Utilidades.namedItem(aux, tags[i], false);
			if(aux == null)
			{
				return errrt;
			}
		}
		
		return Utilidades.elementsByTagName(aux, tags[tags.length - 1]);
	}
	@Override
	// Retorna o atributo indicado pelo último item do caminho separado por '|'
	public String getProp(String tagpath)
	{
		// Valida o metodo
		if(tagpath == null)
		{
			return "";
		}
		
		// An unreadable document (dados null) has no tags either.
		if(tagpath.isEmpty() || dados == null)
		{
			return "";
		}
		
		// Separa as tags
		String [] tags = tagpath.split("\\|");
		
		Element dt = dados.getDocumentElement();
		Node aux = dt;
		int i = 0;
		
		// Verifica se existe a tag desejada se não retorna erro "";
		if(dt.getNodeName().equals(tags[i]))
		{
			i++;
		}
		else if(tags.length > 1)
		{
			if(dt.getNodeName().equals(tags[i+1]))
			{
				i += 2;
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
		
		if(tags.length < i+1)
		{
			return "";
		}
		
		// Navega em dt por todas as tags comparando por nome
		for(; i < tags.length - 1; i++)
		{
			aux = Utilidades.namedItem(aux, tags[i], false);
			if(aux == null)
			{
				return "";
			}
		}
		
		return Utilidades.attribute(aux, tags[tags.length - 1]);
	}
	@Override
	public void SetStatusXML(String newS)
	{
		statusXML = newS;
	}
	
	@Override
	public String GetStatusXML()
	{
		return statusXML;
	}
}
