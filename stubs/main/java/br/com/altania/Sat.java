// Stand-in for the SAT device's own library (br.com.altania.Sat): the device that signs and keeps the sales. It
// answers each call from what it is sent, in the pipe-separated replies the callers read: activation (which sets
// the activation code every later call is checked against), signature association, network, lock and unlock,
// software update, activation-code change, status, sessions and logs; a sale gets its authorised CF-e (access key,
// number, totals computed from the items, QR signature) as Base64 XML built from the sale sent, and a cancellation
// of that last sale gets its CFeCanc. The device's state lives in this class for the process.
package br.com.altania;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public final class Sat {
    private static final String NSERIE = "900012345";
    private static final String SIGN_AC_TESTE = "SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT";
    private static String codigoAtivacao;
    private static String cnpjContribuinte = "";
    private static int cUF = 35;
    private static String cnpjAssociado = "";
    private static boolean bloqueado;
    private static String rede = "";
    private static int nCFe;
    private static String ultimaChave;
    private static String ultimoCFe;
    private static boolean ultimoCancelado;
    private static String dhUltimoCFe = "";
    private static String ultimaSessaoFiscal;
    private static final Map<Integer, String> sessoes = new HashMap<>();
    private static final List<String> log = new ArrayList<>();

    private Sat() {
    }

    private static String agora(String formato) {
        return new SimpleDateFormat(formato, Locale.ROOT).format(new Date());
    }

    private static void registrar(String evento, String texto) {
        if (log.isEmpty()) {
            log.add(agora("yyyyMMddHHmmss") + " INICIALIZACAO equipamento iniciado");
        }
        log.add(agora("yyyyMMddHHmmss") + " " + evento + " " + texto);
    }

    /** The reply, kept as the session's. */
    private static String responder(int sessao, String... campos) {
        String resposta = sessao + "|" + String.join("|", campos);
        sessoes.put(sessao, resposta);
        return resposta;
    }

    /** The refusal of a call to a device not activated (code prefix + "002"), or with the wrong code ("001"); or null. */
    private static String recusa(int sessao, String prefixo, String codigo) {
        if (codigoAtivacao == null) {
            return responder(sessao, prefixo + "002", "SAT ainda nao ativado", "", "");
        }
        if (!codigoAtivacao.equals(codigo)) {
            return responder(sessao, prefixo + "001", "Codigo de ativacao invalido", "", "");
        }
        return null;
    }

    /** Activation (sub-command 1): the activation code, the taxpayer's CNPJ and state. */
    public static String ativarSat(int subComando, int sessao, String codigo, String cnpj, int uf) {
        if (codigoAtivacao != null) {
            return responder(sessao, "04003", "SAT ja ativado", "", "");
        }
        if (subComando != 1 || codigo == null || codigo.length() < 8 || cnpj == null || cnpj.length() != 14) {
            return responder(sessao, "04001", "Erro na ativacao: dados invalidos", "", "");
        }
        codigoAtivacao = codigo;
        cnpjContribuinte = cnpj;
        cUF = uf;
        registrar("ATIVACAO", "SAT ativado para o CNPJ " + cnpj);
        // A real SAT answers activation with its certificate request; this stub gives the fixed
        // text "CSR".
        return responder(sessao, "04000", "Ativado corretamente", "", "", "CSR");
    }

    public static String associarAssinatura(int sessao, String codigo, String cnpjValue, String assinatura) {
        String recusa = recusa(sessao, "13", codigo);
        if (recusa != null) return recusa;
        if (cnpjValue == null || cnpjValue.length() != 28 || !cnpjValue.endsWith(cnpjContribuinte)) {
            return responder(sessao, "13002", "Erro de validacao do CNPJ", "", "");
        }
        if (assinatura == null || assinatura.length() != 344 && !assinatura.equals(SIGN_AC_TESTE)) {
            return responder(sessao, "13003", "Assinatura do AC invalida", "", "");
        }
        cnpjAssociado = cnpjValue.substring(0, 14);
        return responder(sessao, "13000", "Assinatura do AC registrada", "", "");
    }

    public static String configurarInterfaceDeRede(int sessao, String codigo, String configuracao) {
        String recusa = recusa(sessao, "12", codigo);
        if (recusa != null) return recusa;
        if (configuracao == null || !configuracao.contains("<tipoLan>")) {
            return responder(sessao, "12003", "Erro de validacao da configuracao", "", "");
        }
        rede = configuracao;
        return responder(sessao, "12000", "Rede Configurada", "", "");
    }

    public static String bloquearSat(int sessao, String codigo) {
        String recusa = recusa(sessao, "16", codigo);
        if (recusa != null) return recusa;
        if (bloqueado) return responder(sessao, "16003", "SAT ja bloqueado", "", "");
        bloqueado = true;
        registrar("BLOQUEIO", "SAT bloqueado pelo contribuinte");
        return responder(sessao, "16000", "Equipamento SAT bloqueado", "", "");
    }

    public static String desbloquearSat(int sessao, String codigo) {
        String recusa = recusa(sessao, "17", codigo);
        if (recusa != null) return recusa;
        if (!bloqueado) return responder(sessao, "17003", "SAT nao esta bloqueado", "", "");
        bloqueado = false;
        registrar("DESBLOQUEIO", "SAT desbloqueado pelo contribuinte");
        return responder(sessao, "17000", "Equipamento SAT desbloqueado", "", "");
    }

    /**
     * A real SAT installs new software here; this stub changes nothing and only writes a log
     * entry.
     */
    public static String atualizarSoftwareSat(int sessao, String codigo) {
        String recusa = recusa(sessao, "14", codigo);
        if (recusa != null) return recusa;
        registrar("ATUALIZACAO", "software basico verificado: 01.00.00");
        return responder(sessao, "14000", "Software atualizado com sucesso", "", "");
    }

    /** opcao 1: the activation code given is the current one; the new code must be confirmed. */
    public static String trocarCodigoDeAtivacao(int sessao, String codigo, int opcao, String novo, String confirmacao) {
        String recusa = recusa(sessao, "18", codigo);
        if (recusa != null) return recusa;
        if (opcao != 1 || novo == null || novo.length() < 8 || !novo.equals(confirmacao)) {
            return responder(sessao, "18002", "Codigo de ativacao novo e confirmacao nao conferem", "", "");
        }
        codigoAtivacao = novo;
        return responder(sessao, "18000", "Codigo de ativacao alterado com sucesso", "", "");
    }

    public static String consultarSat(int sessao) {
        return responder(sessao, "08000", "SAT em operacao", "", "");
    }

    public static String consultarStatusOperacional(int sessao, String codigo) {
        String recusa = recusa(sessao, "10", codigo);
        if (recusa != null) return recusa;
        String dhAtual = agora("yyyyMMddHHmmss");
        String ultimo = ultimaChave == null ? "0" : ultimaChave.substring(3);
        // Apart from the values taken from the network configuration, these fields are fixed here,
        // whereas a real device reports its own serial, storage, dates and versions.
        return responder(sessao, "10000", "Resposta com Sucesso", "0000", "", NSERIE, campo(rede, "tipoLan", "DHCP"),
                campo(rede, "lanIP", "127.0.0.1"), "00:11:22:33:44:55", campo(rede, "lanMask", "255.255.255.0"),
                campo(rede, "lanGW", "127.0.0.1"), campo(rede, "lanDNS1", "127.0.0.1"), campo(rede, "lanDNS2", "127.0.0.1"),
                "CONECTADO", "ALTO", "4 GB", log.size() + " KB", dhAtual, "01.00.00", "00.08", ultimo, ultimo, ultimo,
                dhUltimoCFe.isEmpty() ? dhAtual : dhUltimoCFe, dhAtual, "20240101", "20290101", bloqueado ? "1" : "0");
    }

    private static String campo(String xml, String nome, String padrao) {
        Matcher m = Pattern.compile("<" + nome + ">([^<]*)</" + nome + ">").matcher(xml);
        return m.find() ? m.group(1) : padrao;
    }

    public static String consultarNumeroSessao(int sessao, String codigo, int consultada) {
        String recusa = recusa(sessao, "11", codigo);
        if (recusa != null) return recusa;
        String resposta = sessoes.get(consultada);
        return resposta != null ? resposta : sessao + "|11003|Sessao nao existe||";
    }

    public static String consultarUltimaSessaoFiscal(int sessao, String codigo) {
        String recusa = recusa(sessao, "19", codigo);
        if (recusa != null) return recusa;
        return ultimaSessaoFiscal != null ? ultimaSessaoFiscal : sessao + "|19003|Nenhuma sessao fiscal||";
    }

    public static String extrairLogs(int sessao, String codigo) {
        String recusa = recusa(sessao, "15", codigo);
        if (recusa != null) return recusa;
        String texto = String.join("\n", log);
        return responder(sessao, "15000", "Transferencia completa", "", "",
                Base64.getEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8)));
    }

    public static String testeFimAFim(int sessao, String codigo, String dadosVenda) {
        String recusa = recusa(sessao, "09", codigo);
        if (recusa != null) return recusa;
        String[] cfe = autorizar(dadosVenda, false);
        if (cfe == null) {
            return responder(sessao, "09002", "Erro de validacao do conteudo", "", "");
        }
        registrar("COMUNICACAO_SEFAZ", "teste fim a fim");
        return responder(sessao, "09000", "Emitido com sucesso", "0000", "", cfe[0], agora("yyyyMMddHHmmss"), cfe[1], cfe[2]);
    }

    public static String enviarDadosVenda(int sessao, String codigo, String dadosVenda) {
        String recusa = recusa(sessao, "06", codigo);
        if (recusa != null) return recusa;
        if (bloqueado) {
            return responder(sessao, "06008", "SAT bloqueado pelo contribuinte", "", "");
        }
        String[] cfe = autorizar(dadosVenda, true);
        if (cfe == null) {
            return responder(sessao, "06010", "Erro de validacao do conteudo", "", "");
        }
        registrar("TRANSMISSAO_CFE", cfe[1]);
        ultimaSessaoFiscal = responder(sessao, "06000", "0000", "Emitido com sucesso", "", "", cfe[0],
                agora("yyyyMMddHHmmss"), cfe[1], cfe[2], cfe[3], cfe[4]);
        return ultimaSessaoFiscal;
    }

    /** Cancels the last sale, whose key chave must be ("CFe" + 44 digits). */
    public static String cancelarUltimaVenda(int sessao, String codigo, String chave, String dadosCancelamento) {
        String recusa = recusa(sessao, "07", codigo);
        if (recusa != null) return recusa;
        if (ultimaChave == null || ultimoCancelado || !ultimaChave.equals(chave)) {
            return responder(sessao, "07007", "A chave do CF-e nao corresponde ao ultimo CF-e emitido", "", "");
        }
        try {
            Document venda = ler(ultimoCFe);
            Element vendaInf = (Element) venda.getElementsByTagName("infCFe").item(0);
            Document canc = ler(dadosCancelamento);
            Element inf = (Element) canc.getElementsByTagName("infCFe").item(0);
            String numero = String.format("%06d", ++nCFe);
            String novaChave = chave(numero);
            inf.setAttribute("Id", novaChave);
            inf.setAttribute("chCanc", chave);
            inf.setAttribute("versao", "0.08");
            Element ide = filho(canc, inf, "ide");
            texto(canc, ide, "cUF", Integer.toString(cUF));
            texto(canc, ide, "nserieSAT", NSERIE);
            texto(canc, ide, "nCFe", numero);
            texto(canc, ide, "dEmi", agora("yyyyMMdd"));
            texto(canc, ide, "hEmi", agora("HHmmss"));
            texto(canc, ide, "assinaturaQRCODE", assinar(novaChave));
            Element emit = filho(canc, inf, "emit");
            texto(canc, emit, "CNPJ", cnpjContribuinte);
            texto(canc, emit, "xNome", "CONTRIBUINTE " + cnpjContribuinte);
            texto(canc, filho(canc, inf, "total"), "vCFe", valor(vendaInf, "vCFe"));
            ultimoCancelado = true;
            registrar("TRANSMISSAO_CFE", novaChave + " cancelamento de " + chave);
            ultimaSessaoFiscal = responder(sessao, "07000", "0000", "Cupom cancelado com sucesso", "", "",
                    Base64.getEncoder().encodeToString(escrever(canc).getBytes(StandardCharsets.UTF_8)),
                    agora("yyyyMMddHHmmss"), novaChave, valor(vendaInf, "vCFe"), "", assinar(novaChave));
            return ultimaSessaoFiscal;
        } catch (Exception e) {
            return responder(sessao, "07005", "Erro de validacao do conteudo", "", "");
        }
    }

    /**
     * The sale signed: numbered, keyed, its items' and the whole CF-e's values computed, the change worked out.
     * Answers {Base64 XML, key, total, consumer, QR signature}, or null for a sale that is not a CF-e with items.
     */
    private static String[] autorizar(String dadosVenda, boolean emitir) {
        try {
            Document doc = ler(dadosVenda);
            Element inf = (Element) doc.getElementsByTagName("infCFe").item(0);
            NodeList itens = doc.getElementsByTagName("det");
            if (inf == null || itens.getLength() == 0 || !"CFe".equals(doc.getDocumentElement().getNodeName())) {
                return null;
            }
            String numero = String.format("%06d", emitir ? ++nCFe : 0);
            String chave = chave(numero);
            double vProd = 0, vDesc = 0, vOutro = 0, vTributos = 0;
            for (int i = 0; i < itens.getLength(); i++) {
                Element det = (Element) itens.item(i);
                Element prod = (Element) det.getElementsByTagName("prod").item(0);
                double bruto = Math.round(numeroDe(valor(prod, "qCom")) * numeroDe(valor(prod, "vUnCom")) * 100) / 100.0;
                double desconto = numeroDe(valor(prod, "vDesc"));
                double acrescimo = numeroDe(valor(prod, "vOutro"));
                texto(doc, prod, "vProd", dinheiro(bruto));
                texto(doc, prod, "vItem", dinheiro(bruto - desconto + acrescimo));
                vProd += bruto;
                vDesc += desconto;
                vOutro += acrescimo;
                vTributos += numeroDe(valor(det, "vItem12741"));
            }
            Element total = filho(doc, inf, "total");
            double vCFe = vProd - vDesc + vOutro - numeroDe(valor(total, "vDescSubtot")) + numeroDe(valor(total, "vAcresSubtot"));
            Element icmsTot = filho(doc, total, "ICMSTot");
            texto(doc, icmsTot, "vProd", dinheiro(vProd));
            texto(doc, icmsTot, "vDesc", dinheiro(vDesc));
            texto(doc, icmsTot, "vOutro", dinheiro(vOutro));
            texto(doc, total, "vCFe", dinheiro(vCFe));
            if (valor(total, "vCFeLei12741").isEmpty() && vTributos > 0) {
                texto(doc, total, "vCFeLei12741", dinheiro(vTributos));
            }
            Element pgto = filho(doc, inf, "pgto");
            double pago = 0;
            NodeList meios = pgto.getElementsByTagName("vMP");
            for (int i = 0; i < meios.getLength(); i++) {
                pago += numeroDe(meios.item(i).getTextContent());
            }
            texto(doc, pgto, "vTroco", dinheiro(Math.max(0, pago - vCFe)));

            inf.setAttribute("Id", chave);
            inf.setAttribute("versao", "0.08");
            Element ide = filho(doc, inf, "ide");
            texto(doc, ide, "cUF", Integer.toString(cUF));
            texto(doc, ide, "mod", "59");
            texto(doc, ide, "nserieSAT", NSERIE);
            texto(doc, ide, "nCFe", numero);
            String dEmi = agora("yyyyMMdd");
            String hEmi = agora("HHmmss");
            texto(doc, ide, "dEmi", dEmi);
            texto(doc, ide, "hEmi", hEmi);
            texto(doc, ide, "tpAmb", emitir ? "1" : "2");
            Element dest = filho(doc, inf, "dest");
            String consumidor = valor(dest, "CPF").isEmpty() ? valor(dest, "CNPJ") : valor(dest, "CPF");
            String qr = assinar(chave.substring(3) + "|" + dEmi + hEmi + "|" + dinheiro(vCFe) + "|" + consumidor);
            texto(doc, ide, "assinaturaQRCODE", qr);
            Element emit = filho(doc, inf, "emit");
            texto(doc, emit, "xNome", "CONTRIBUINTE " + cnpjContribuinte);
            texto(doc, emit, "xFant", "CONTRIBUINTE " + cnpjContribuinte);
            String xml = escrever(doc);
            if (emitir) {
                ultimaChave = chave;
                ultimoCFe = xml;
                ultimoCancelado = false;
                dhUltimoCFe = dEmi + hEmi;
            }
            return new String[]{Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)), chave,
                    dinheiro(vCFe), consumidor, qr};
        } catch (Exception e) {
            return null;
        }
    }

    /** "CFe" + the 44-digit access key: state, year and month, CNPJ, model 59, serial, number, code, check digit. */
    private static String chave(String numero) {
        String semDv = String.format("%02d", cUF) + agora("yyMM") + cnpjContribuinte + "59" + NSERIE + numero
                + String.format("%06d", new Random().nextInt(1000000));
        int soma = 0;
        for (int i = semDv.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (semDv.charAt(i) - '0') * peso;
        }
        int dv = 11 - soma % 11;
        return "CFe" + semDv + (dv >= 10 ? 0 : dv);
    }

    /**
     * A real SAT signs with its certificate's private key; this stub gives a SHA-256 hash of the
     * text and the activation code, which anyone holding the code can rebuild.
     */
    private static String assinar(String texto) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest((texto + codigoAtivacao).getBytes(StandardCharsets.UTF_8)));
    }

    private static double numeroDe(String texto) {
        try {
            return texto.isEmpty() ? 0 : Double.parseDouble(texto.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String dinheiro(double valor) {
        return String.format(Locale.ROOT, "%.2f", valor);
    }

    private static Document ler(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String escrever(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter texto = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(texto));
        return texto.toString();
    }

    private static Element filho(Document doc, Element pai, String nome) {
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(nome)) {
                return (Element) n;
            }
        }
        return (Element) pai.appendChild(doc.createElement(nome));
    }

    private static void texto(Document doc, Element pai, String nome, String valor) {
        filho(doc, pai, nome).setTextContent(valor);
    }

    /** The text of the first element of that name below pai, or "". */
    private static String valor(Element pai, String nome) {
        NodeList nos = pai.getElementsByTagName(nome);
        return nos.getLength() == 0 ? "" : nos.item(0).getTextContent();
    }
}
