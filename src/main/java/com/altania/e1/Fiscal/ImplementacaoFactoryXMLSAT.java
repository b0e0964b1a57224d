package com.altania.e1.Fiscal;

import android.os.Environment;

import com.altania.e1.Impressora.Utilidades.Utilidades;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the CF-e the AC sends to the SAT, step by step: AbreCupomVenda opens the sale (ide, emit, dest), each
 * InformaProduto adds an item (det, numbered from 1 and keyed by product code and item number), the Informa...
 * tax calls fill that item's imposto, then the totals, payments and additional information; FechaCupomVenda writes
 * the document where it is told and answers it. AbreCupomCancelamento / FechaCupomCancelamento do the same for a
 * cancellation (CFeCanc). Results: 0 (or the item number) on success; -1 with no document open, -2 for an item
 * that was not added, -3 for a document that cannot be built or written.
 */
class ImplementacaoFactoryXMLSAT {

	private static final String VERSAO_DADOS = "0.08";
	private static final int SEM_CUPOM = -1;
	private static final int ITEM_INEXISTENTE = -2;
	private static final int ERRO_XML = -3;

	private Document doc;
	private Element infCFe;
	private final List<Element> itens = new ArrayList<>();
	private final List<String> codigos = new ArrayList<>();

	/** A child of parent with that name, created (in document order) when it is not there yet. */
	private Element filho(Element parent, String nome) {
		Node existente = Utilidades.namedItem(parent, nome, true);
		if (existente != null) {
			return (Element) existente;
		}
		return (Element) Utilidades.appendChild(parent, doc.createElement(nome));
	}

	/** Sets the text of parent's child nome; an empty value leaves it out. */
	private void valor(Element parent, String nome, String valor) {
		if (valor != null && !valor.isEmpty()) {
			filho(parent, nome).setTextContent(valor);
		}
	}

	private int abrir(String raiz) {
		try {
			doc = Utilidades.newDocument();
		} catch (Exception e) {
			doc = null;
			return ERRO_XML;
		}
		Element root = doc.createElement(raiz);
		doc.appendChild(root);
		infCFe = (Element) root.appendChild(doc.createElement("infCFe"));
		itens.clear();
		codigos.clear();
		return 0;
	}

	private void ide(String cnpjSoftwareHouse, String signAC, int caixa) {
		Element ide = filho(infCFe, "ide");
		valor(ide, "CNPJ", cnpjSoftwareHouse);
		valor(ide, "signAC", signAC);
		valor(ide, "numeroCaixa", String.format("%03d", caixa));
	}

	private void destinatario(String cpfCnpj, String nome) {
		Element dest = filho(infCFe, "dest");
		if (cpfCnpj != null && !cpfCnpj.isEmpty() && dest.getElementsByTagName("CPF").getLength() == 0
				&& dest.getElementsByTagName("CNPJ").getLength() == 0) {
			valor(dest, cpfCnpj.length() == 14 ? "CNPJ" : "CPF", cpfCnpj);
		}
		if (dest.getElementsByTagName("xNome").getLength() == 0) {
			valor(dest, "xNome", nome);
		}
	}

	/**
	 * Opens a sale: the establishment (cnpj, ie, im), the AC (its signature ac and its software house's CNPJ cKey),
	 * the cashier's number session, and the consumer (cpf_cnpj, name) with a delivery address when one is given.
	 */
	public int AbreCupomVenda(String cnpj, String ie, String im, String ac, int session, String cKey, String cpf_cnpj,
							  String nome_cf, String logadouro_cf, String numero_cf, String complemento_cf,
							  String bairro_cf, String cidade_cf) {
		int result = abrir("CFe");
		if (result != 0) {
			return result;
		}
		infCFe.setAttribute("versaoDadosEnt", VERSAO_DADOS);
		ide(cKey, ac, session);
		Element emit = filho(infCFe, "emit");
		valor(emit, "CNPJ", cnpj);
		valor(emit, "IE", ie);
		valor(emit, "IM", im);
		valor(emit, "indRatISSQN", "N");
		destinatario(cpf_cnpj, nome_cf);
		if (logadouro_cf != null && !logadouro_cf.isEmpty()) {
			entrega(logadouro_cf, numero_cf, complemento_cf, bairro_cf, cidade_cf);
		}
		return 0;
	}

	private void entrega(String logadouro, String numero, String complemento, String bairro, String cidade) {
		Element entrega = filho(infCFe, "entrega");
		valor(entrega, "xLgr", logadouro);
		valor(entrega, "nro", numero);
		valor(entrega, "xCpl", complemento);
		valor(entrega, "xBairro", bairro);
		valor(entrega, "xMun", cidade);
	}

	/** The delivery address; the consumer's document and name go to dest when AbreCupomVenda gave none. */
	public int InformaEntrega(String cnpj_cpf, String nome, String logadouro, String numero, String complemento,
							  String bairro, String cidade) {
		if (doc == null) {
			return SEM_CUPOM;
		}
		destinatario(cnpj_cpf, nome);
		entrega(logadouro, numero, complemento, bairro, cidade);
		return 0;
	}

	/**
	 * Adds an item; answers its number (1, 2, ...), which the tax calls name with the product code. extraDesc1 is
	 * its rule for rounding or truncating (indRegra, "A" when empty), C_barras its barcode where no GTIN is given,
	 * and extraDesc2 its additional information.
	 */
	public int InformaProduto(String productCode, String gtin_productCode, String description, String ncm,
							  String cfop, String unity, String amountUnity, String valuePerUnity,
							  String amountToDiscount, String amountToIncrease, String extraDesc1, String C_barras,
							  String extraDesc2) {
		if (doc == null || !"CFe".equals(doc.getDocumentElement().getNodeName())) {
			return SEM_CUPOM;
		}
		Element det = doc.createElement("det");
		det.setAttribute("nItem", Integer.toString(itens.size() + 1));
		Node antes = Utilidades.namedItem(infCFe, "total", true);
		infCFe.insertBefore(det, antes);
		Element prod = filho(det, "prod");
		valor(prod, "cProd", productCode);
		valor(prod, "cEAN", gtin_productCode == null || gtin_productCode.isEmpty() ? C_barras : gtin_productCode);
		valor(prod, "xProd", description);
		valor(prod, "NCM", ncm);
		valor(prod, "CFOP", cfop);
		valor(prod, "uCom", unity);
		valor(prod, "qCom", amountUnity);
		valor(prod, "vUnCom", valuePerUnity);
		valor(prod, "indRegra", extraDesc1 == null || extraDesc1.isEmpty() ? "A" : extraDesc1);
		valor(prod, "vDesc", amountToDiscount);
		valor(prod, "vOutro", amountToIncrease);
		filho(det, "imposto");
		valor(det, "infAdProd", extraDesc2);
		itens.add(det);
		codigos.add(productCode);
		return itens.size();
	}

	/** The item added as number nItem with that product code, or null. */
	private Element item(String productCode, int nItem) {
		if (doc == null || nItem < 1 || nItem > itens.size() || !codigos.get(nItem - 1).equals(productCode)) {
			return null;
		}
		return itens.get(nItem - 1);
	}

	private int erro() {
		return doc == null ? SEM_CUPOM : ITEM_INEXISTENTE;
	}

	/**
	 * The item's tax group (ICMS, PIS, COFINS, ISSQN) emptied of what was set before, holding a new element of that
	 * name (or itself, when the name is the group's).
	 */
	private Element grupo(Element det, String grupo, String nome) {
		Element g = filho(filho(det, "imposto"), grupo);
		while (g.getFirstChild() != null) {
			g.removeChild(g.getFirstChild());
		}
		return grupo.equals(nome) ? g : (Element) g.appendChild(doc.createElement(nome));
	}

	public int InformaObsFiscoDet(String productCode, int nItem, String xCampoDet, String xTextoDet) {
		Element det = item(productCode, nItem);
		if (det == null) return erro();
		Element obs = filho(filho(det, "prod"), "obsFiscoDet");
		obs.setAttribute("xCampoDet", xCampoDet);
		valor(obs, "xTextoDet", xTextoDet);
		return 0;
	}

	/** The approximate value of the item's taxes (Lei 12.741). */
	public int InformaImposto(String productCode, int nItem, String vItem12741) {
		Element det = item(productCode, nItem);
		if (det == null) return erro();
		Element imposto = filho(det, "imposto");
		Element valor = filho(imposto, "vItem12741");
		valor.setTextContent(vItem12741);
		imposto.insertBefore(valor, imposto.getFirstChild());
		return 0;
	}

	private int icms(String productCode, int nItem, String grupo, int orig, String cstNome, String cst,
					 String pICMS) {
		Element det = item(productCode, nItem);
		if (det == null) return erro();
		Element icms = grupo(det, "ICMS", grupo);
		valor(icms, "Orig", Integer.toString(orig));
		valor(icms, cstNome, cst);
		valor(icms, "pICMS", pICMS);
		return 0;
	}

	public int InformaICMS00(String productCode, int nItem, int orig, String cst, String pICMS) {
		return icms(productCode, nItem, "ICMS00", orig, "CST", cst, pICMS);
	}

	public int InformaICMS40(String productCode, int nItem, int orig, String cst) {
		return icms(productCode, nItem, "ICMS40", orig, "CST", cst, null);
	}

	public int InformaICMSSN102(String productCode, int nItem, int orig, String csosn) {
		return icms(productCode, nItem, "ICMSSN102", orig, "CSOSN", csosn, null);
	}

	public int InformaICMSSN900(String productCode, int nItem, int orig, String csosn, String pICMS) {
		return icms(productCode, nItem, "ICMSSN900", orig, "CSOSN", csosn, pICMS);
	}

	/** A PIS or COFINS group (tributo "PIS" or "COFINS") with its fields, in order; empty values are left out. */
	private int contribuicao(String productCode, int nItem, String tributo, String grupo, String... campos) {
		Element det = item(productCode, nItem);
		if (det == null) return erro();
		Element g = grupo(det, tributo, tributo + grupo);
		for (int i = 0; i + 1 < campos.length; i += 2) {
			valor(g, campos[i], campos[i + 1]);
		}
		return 0;
	}

	public int InformaPISAliq(String productCode, int nItem, String cst, String vBC, String pPIS) {
		return contribuicao(productCode, nItem, "PIS", "Aliq", "CST", cst, "vBC", vBC, "pPIS", pPIS);
	}

	public int InformaPISQtde(String productCode, int nItem, String cst, String qBCProd, String vAliqProd) {
		return contribuicao(productCode, nItem, "PIS", "Qtde", "CST", cst, "qBCProd", qBCProd, "vAliqProd", vAliqProd);
	}

	public int InformaPISNT(String productCode, int nItem, String cst) {
		return contribuicao(productCode, nItem, "PIS", "NT", "CST", cst);
	}

	public int InformaPISSN(String productCode, int nItem, String cst) {
		return contribuicao(productCode, nItem, "PIS", "SN", "CST", cst);
	}

	/** PIS of other operations (CST 99): on a value base and rate, or on a quantity and value per unit. */
	public int InformaPISOutr(String productCode, int nItem, int vBC, String pPIS, String vAliqProd, String qBCProd) {
		boolean porValor = pPIS != null && !pPIS.isEmpty();
		return contribuicao(productCode, nItem, "PIS", "Outr", "CST", "99", "vBC", porValor ? Integer.toString(vBC) : null,
				"pPIS", pPIS, "qBCProd", porValor ? null : qBCProd, "vAliqProd", porValor ? null : vAliqProd);
	}

	/**
	 * A PIS or COFINS group (with its CST, where it has one) on a quantity and value per unit when a quantity is
	 * given, or else on the value base vBC.
	 */
	private int porQuantidadeOuBase(String productCode, int nItem, String tributo, String grupo, String cst, int vBC,
									String qBCProd, String vAliqProd) {
		boolean porQuantidade = qBCProd != null && !qBCProd.isEmpty();
		return contribuicao(productCode, nItem, tributo, grupo, "CST", cst, "vBC", porQuantidade ? null : Integer.toString(vBC),
				"qBCProd", qBCProd, "vAliqProd", vAliqProd);
	}

	/** PIS by tax substitution: on a quantity and value per unit, or else on the value base vBC. */
	public int InformaPISST(String productCode, int nItem, int vBC, String qBCProd, String vAliqProd) {
		return porQuantidadeOuBase(productCode, nItem, "PIS", "ST", null, vBC, qBCProd, vAliqProd);
	}

	public int InformaCOFINSAliq(String productCode, int nItem, String cst, String vBC, String pCOFINS) {
		return contribuicao(productCode, nItem, "COFINS", "Aliq", "CST", cst, "vBC", vBC, "pCOFINS", pCOFINS);
	}

	public int InformaCOFINSQtde(String productCode, int nItem, String cst, String qBCProd, String vAliqProd) {
		return contribuicao(productCode, nItem, "COFINS", "Qtde", "CST", cst, "qBCProd", qBCProd, "vAliqProd", vAliqProd);
	}

	public int InformaCOFINSNT(String productCode, int nItem, String cst) {
		return contribuicao(productCode, nItem, "COFINS", "NT", "CST", cst);
	}

	public int InformaCOFINSSN(String productCode, int nItem, String cst) {
		return contribuicao(productCode, nItem, "COFINS", "SN", "CST", cst);
	}

	/** COFINS of other operations with CST cst: on the value base vBC when no quantity is given. */
	public int InformaCOFINSOutr(String productCode, int nItem, int vBC, String cst, String qBCProd, String vAliqProd) {
		return porQuantidadeOuBase(productCode, nItem, "COFINS", "Outr", cst, vBC, qBCProd, vAliqProd);
	}

	public int InformaCOFINSST(String productCode, int nItem, int vBC, String qBCProd, String vAliqProd) {
		return porQuantidadeOuBase(productCode, nItem, "COFINS", "ST", null, vBC, qBCProd, vAliqProd);
	}

	/** The item's ISSQN: base, service list item, municipal tax code, incentive, nature of the operation, deduction, rate. */
	public int InformaISSQN(String productCode, int nItem, String vBC, String cListServ, String cServTribMun,
							String indIncentivo, String cNatOp, String vDeducISSQN, String vAliq) {
		Element det = item(productCode, nItem);
		if (det == null) return erro();
		Element grupoIssqn = grupo(det, "ISSQN", "ISSQN");
		valor(grupoIssqn, "vDeducISSQN", vDeducISSQN);
		valor(grupoIssqn, "vBC", vBC);
		valor(grupoIssqn, "vAliq", vAliq);
		valor(grupoIssqn, "cListServ", cListServ);
		valor(grupoIssqn, "cServTribMun", cServTribMun);
		valor(grupoIssqn, "cNatOp", cNatOp);
		valor(grupoIssqn, "indIncentivo", indIncentivo);
		return 0;
	}

	public int InformainfAdProd(String productCode, int nItem, String infAdProd) {
		Element det = item(productCode, nItem);
		if (det == null) return erro();
		valor(det, "infAdProd", infAdProd);
		return 0;
	}

	/**
	 * The totals the AC computed: the items' value vItem, the discount (negative) or increase on the subtotal,
	 * the total vNF and the approximate value of the taxes (Lei 12.741). The SAT computes its own from the items.
	 */
	public int InformaTotal(String vItem, String vDescAcrscAcess, String vNF, String vCFeLei12741) {
		if (doc == null) {
			return SEM_CUPOM;
		}
		Element total = filho(infCFe, "total");
		valor(filho(total, "ICMSTot"), "vProd", vItem);
		if (vDescAcrscAcess != null && !vDescAcrscAcess.isEmpty() && Double.parseDouble(vDescAcrscAcess) != 0) {
			boolean desconto = vDescAcrscAcess.startsWith("-");
			valor(filho(total, "DescAcrEntr"), desconto ? "vDescSubtot" : "vAcresSubtot",
					desconto ? vDescAcrscAcess.substring(1) : vDescAcrscAcess);
		}
		valor(total, "vCFe", vNF);
		valor(total, "vCFeLei12741", vCFeLei12741);
		return 0;
	}

	/** A payment (its means cMP and value vMP) at position index, from 1; vTroco is the change. */
	public int Informapgto(String vTroco, String cMP, String vMP, String index) {
		if (doc == null) {
			return SEM_CUPOM;
		}
		Element pgto = filho(infCFe, "pgto");
		int posicao;
		try {
			posicao = Integer.parseInt(index.trim());
		} catch (NumberFormatException e) {
			return ITEM_INEXISTENTE;
		}
		List<Element> meios = new ArrayList<>();
		for (Node n = pgto.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals("MP")) {
				meios.add((Element) n);
			}
		}
		if (posicao < 1 || posicao > meios.size() + 1) {
			return ITEM_INEXISTENTE;
		}
		Element mp = posicao <= meios.size() ? meios.get(posicao - 1)
				: (Element) pgto.insertBefore(doc.createElement("MP"), Utilidades.namedItem(pgto, "vTroco", true));
		valor(mp, "cMP", cMP);
		valor(mp, "vMP", vMP);
		valor(pgto, "vTroco", vTroco);
		return 0;
	}

	/** Additional information for the taxpayer: the load unit and the truck's plate. */
	public int InformainfAdic(String unidadeCarga, String placa) {
		if (doc == null) {
			return SEM_CUPOM;
		}
		StringBuilder texto = new StringBuilder();
		for (String parte : new String[]{unidadeCarga, placa}) {
			if (parte != null && !parte.isEmpty()) {
				texto.append(texto.length() > 0 ? " " : "").append(parte);
			}
		}
		valor(filho(infCFe, "infAdic"), "infCpl", texto.toString());
		return 0;
	}

	/** Opens a cancellation by the AC (its signature ac, the cashier session) of the establishment cnpj/ie/im. */
	public int AbreCupomCancelamento(String cnpj, String ie, String im, String ac, int session) {
		int result = abrir("CFeCanc");
		if (result != 0) {
			return result;
		}
		ide(null, ac, session);
		Element emit = filho(infCFe, "emit");
		valor(emit, "CNPJ", cnpj);
		valor(emit, "IE", ie);
		valor(emit, "IM", im);
		filho(infCFe, "dest");
		filho(infCFe, "total");
		return 0;
	}

	/** Closes the sale and writes it to path (in external storage, where the library reads "path=" files). */
	public String FechaCupomVenda(String ac, String path) {
		return fechar("CFe", ac, path);
	}

	public String FechaCupomCancelamento(String ac, String path) {
		return fechar("CFeCanc", ac, path);
	}

	/**
	 * The document as XML, written to path when one is given, signed with the AC's signature ac when one is given.
	 * "-1" with no such document open, "-3" when it cannot be written.
	 */
	private String fechar(String raiz, String ac, String path) {
		if (doc == null || !raiz.equals(doc.getDocumentElement().getNodeName())) {
			return Integer.toString(SEM_CUPOM);
		}
		if (ac != null && !ac.isEmpty()) {
			filho(filho(infCFe, "ide"), "signAC").setTextContent(ac);
		}
		try {
			String xml = Utilidades.doc2string(doc);
			if (path != null && !path.isEmpty()) {
				try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), path))) {
					out.write(xml.getBytes(StandardCharsets.UTF_8));
				}
			}
			doc = null;
			return xml;
		} catch (Exception e) {
			return Integer.toString(ERRO_XML);
		}
	}
}
