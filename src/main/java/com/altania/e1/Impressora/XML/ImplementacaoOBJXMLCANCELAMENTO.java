/*
 * Builds a cancellation record from parsed XML. The constructor lets the parent parse the bytes,
 * and then ConstroiObj calls PreencheOBJ with steps 0, 1, 2 and so on until a step has no case.
 * Each step reads a text value or attribute through the inherited getValue or getProp and stores
 * it through a setter in a private field, which the getters expose. The static
 * TradutorXMLCancelamentoSAT works on its own: it turns a file, a Base64 payload or plain text
 * into the XML string that callers can pass in as bytes.
 */
package com.altania.e1.Impressora.XML;

import com.altania.e1.Impressora.Utilidades.Utilidades;

import java.util.ArrayList;

public class ImplementacaoOBJXMLCANCELAMENTO extends ImplementacaoOBJXML implements InterfaceOBJXMLCANCELAMENTO {
	/**
	 * Gets seventeen entries in the constructor, the same count as cases 0 to 16 of PreencheOBJ.
	 */
	private final ArrayList<String> Tags = new ArrayList<>();
	
	/*
		VARIAVEIS PRIVADAS
	 */

	private String nomeFantasia = "";
	/**
	 * Every field starts as an empty string, so the getters return "" rather than null before
	 * ConstroiObj has run.
	 */
	private String razaoSocial = "";
	private String endereco = "";
	private String CNPJ = "";
	private String IE = "";
	private String IM = "";
	private String numSerieSAT = "";
	private String dtHrEmissao = "";
	private String chaveAcesso = "";
	private String nCfe = "";
    private String CPF_CNPJ = "";
	private String vCfe = "";
	private String dtHrCupomACancelar = "";
	private String chaveAcessoACancelar = "";
	private String assinaturaQRCODE = "";
	
	@Override
	public String GetNomeFantasia() {
		return this.nomeFantasia;
	}

	@Override
	public String GetRazaoSocial() {
		
		return razaoSocial;
	}

	@Override
	public String GetEndereco() {
		
		return endereco;
	}

	@Override
	public String GetCNPJ() {
		
		return CNPJ;
	}

	@Override
	public String GetIE() {
		
		return IE;
	}

	@Override
	public String GetIM() {
		
		return IM;
	}

	@Override
	public String GetNumSerieSAT() {
		
		return numSerieSAT;
	}

	@Override
	public String GetDtHrEmissao() {
		
		return dtHrEmissao;
	}

	@Override
	public String GetChaveAcesso() {
		
		return chaveAcesso;
	}

	@Override
	public String GetNCfe() {
		
		return nCfe;
	}
	@Override
	public String GetCPF_CNPJ() {
		
		return CPF_CNPJ;
	}


	@Override
	public String GetVCfe() {
		
		return vCfe;
	}

	@Override
	public String GetDtHrCupomACancelar() {
		
		return dtHrCupomACancelar;
	}

	@Override
	public String GetChaveAcessoACancelar() {
		
		return chaveAcessoACancelar;
	}

	@Override
	public String GetAssQRCode() {
		
		return assinaturaQRCODE;
	}

	@Override
	public void SetNomeFantasia(String atributo) {
		this.nomeFantasia = atributo;		
	}

	@Override
	public void SetRazaoSocial(String atributo) {
		this.razaoSocial = atributo;
		
	}

	@Override
	public void SetEndereco(String atributo) {
		this.endereco = atributo;
		
	}

	@Override
	public void SetCNPJ(String atributo) {
		this.CNPJ = atributo;
		
	}

	@Override
	public void SetIE(String atributo) {
		this.IE = atributo;
		
	}

	@Override
	public void SetIM(String atributo) {
		this.IM = atributo;
		
	}

	@Override
	public void SetNumSeriaSAT(String atributo) {
		this.numSerieSAT = atributo;
		
	}

	@Override
	public void SetDtHrEmissao(String atributo) {
		this.dtHrEmissao = atributo;
		
	}

	@Override
	public void SetChaveAcesso(String atributo) {
		this.chaveAcesso = atributo;
		
	}

	@Override
	public void SetNCfe(String atributo) {
		this.nCfe = atributo;
		
	}

	@Override
	public void SetCPF_CNPJ(String atributo) {
		this.CPF_CNPJ = atributo;
		
	}


	@Override
	public void SetVCfe(String atributo) {
		this.vCfe = atributo;
		
	}

	@Override
	public void SetDtHrCupomACancelar(String atributo) {
		this.dtHrCupomACancelar = atributo;
		
	}

	@Override
	public void SetChaveAcessoACancelar(String atributo) {
		this.chaveAcessoACancelar = atributo;
		
	}
	@Override
	public void SetAssQRCode(String atributo) {
		this.assinaturaQRCODE = atributo;
		
	}
	public ImplementacaoOBJXMLCANCELAMENTO(byte [] xml)
	{
		// If parsing fails, the parent leaves its document null, and every later getValue or
		// getProp call then yields "".
		super(xml);
		
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
		Tags.add("");
	}
	@Override
	public boolean ConstroiObj()
	{
		int i = 0;
		boolean flag = true;
		
		// Step 17 reaches the default case and returns false, which ends the loop. The method
		// returns true whether or not any value was found.
		while(flag)
		{
			flag = PreencheOBJ(i++);
		}
		return true;
	}
	
	@Override
	public boolean PreencheOBJ(int ordem)
	{
		boolean flag = true;
		switch(ordem)
		{
		case 0:
		{
			SetNomeFantasia(getValue(""));
			break;
		}
		case 1:
		{
			SetRazaoSocial(getValue(""));
			break;
		}
		case 2:
		{
			// The five parts are joined with single spaces. If all of them are empty, res is four
			// spaces, and the trim below reduces it to "".
			String res = getValue("") + " " +
						getValue("") + " " +
						getValue("") + " " +
						getValue("") + " " +
						getValue("");
			try
			{
				// An empty or non-numeric value throws NumberFormatException. The stack trace is
				// printed and the address is kept without the state code.
				res += " " + ObtemUF(Integer.parseInt(getValue("")));
			} 
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			
			SetEndereco(res.trim());
			break;
		}
		case 3:
		{
			SetCNPJ(getValue(""));
			break;
		}
		case 4:
		{
			SetIE(getValue(""));
			break;
		}
		case 5:
		{
			SetIM(getValue(""));
			break;
		}
		case 6:
		{
			SetNumSeriaSAT(getValue(""));
			break;
		}
		case 7:
		{
			// Steps 7 and 8 build one value. Step 7 overwrites the field and step 8 appends to it,
			// so running 8 alone would extend a stale value.
			SetDtHrEmissao(getValue(""));
			break;
		}
		case 8:
		{
			SetDtHrEmissao(GetDtHrEmissao() + getValue(""));
			break;
		}
		case 9:
		{
			String res = getProp("").replace("", "");
			SetChaveAcesso(res);
			break;
		}
		case 10:
		{
			SetNCfe(getValue(""));
			break;
		}
		case 11:
		{
			SetAssQRCode(getValue(""));
			break;
		}
		case 12:
		{
			String res = getProp("").replace("", "");
			SetChaveAcessoACancelar(res);
			break;
		}
		case 13:
		{
			// Like steps 7 and 8, step 13 sets the field and step 14 appends to it.
			SetDtHrCupomACancelar(getValue(""));
			break;
		}
		case 14:
		{
			SetDtHrCupomACancelar(GetDtHrCupomACancelar() + getValue(""));
			break;
		}
		case 15:
			SetVCfe(getValue(""));
			break;
		case 16:
		{
			String cpfcnpj = getValue("");
			// Falls back to a second lookup only when the first one returns "".
			cpfcnpj = cpfcnpj.isEmpty() ? getValue("") : cpfcnpj;
			SetCPF_CNPJ(cpfcnpj);
			break;
		}
		default:
		{
			flag = false;
		}
		}
		
		return flag;
	}
	public static String TradutorXMLCancelamentoSAT(String tarduzir) throws Exception
	{
			String res;
		if(tarduzir.startsWith(""))
		{
			res = Utilidades.readFromFile(tarduzir.replaceFirst("", ""));
		}
		else if(tarduzir.startsWith(""))
		{
			String toDecode = tarduzir.replaceFirst("", "");
			res = new String(Utilidades.decodeBase64(toDecode));
		}
		else
		{
			res = tarduzir;
		}
		
		// An empty result, for example from an empty file, is rejected before any splitting or
		// decoding.
		if(res.isEmpty())
		{
			throw new Exception("");
		}
		
		if(res.contains(""))
		{
			// Keeps the piece at index 6 only when the split gives more than six pieces. With six
			// or fewer, res is left unchanged.
			String [] test = res.split("");
			if(test.length > 6)
			{
				res = test[6];
			}
		}
		if(!res.contains(""))
		{ 
			// Text without the expected content is treated as Base64 and decoded once before the
			// final check below.
			res = new String(Utilidades.decodeBase64(res));
		}
		if(res.contains(""))
		{
			return res;
		}
		else
		{
			throw new Exception("");
		}
	}

}
