/*
 * Carries out SAT fiscal operations in one of two ways on each call. When ServicoE1 reports an
 * open service, the arguments are turned into a JSON or delimited command, written through the
 * shared Conexao and passed to process, so the caller gets a numeric code string. Otherwise the
 * matching Sat library call runs locally and its pipe-separated reply is returned. When the
 * service is closed but Conexao.getTipo() is CONEXAO_SERVICO, every method stops with -403. The
 * two printing methods chain a Sat call, a Base64 decode of the reply's sixth field and Termica
 * open, status, print and close steps, appending each step's result.
 */
package com.altania.e1.Fiscal;

import android.util.Base64;

import br.com.altania.Sat;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Config.dsSAT;
import com.altania.e1.Impressora.Termica;
import com.altania.e1.Impressora.Utilidades.Utilidades;
import com.altania.e1.Impressora.XML.ImplementacaoOBJXMLSAT;
import com.altania.e1.Servico.ServicoE1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Package-private, so only code in this package can construct it directly; its public methods are
 * the InterfaceSAT contract.
 */
class ImplementacaoSAT implements InterfaceSAT {
    /**
     * Returned by GetVersaoDLL only on the local path. With the service open, that method returns
     * the process code instead.
     */
    private final String VERSION = "02.31.00";
    /**
     * Shared by every service-path call. Escrever sends the command bytes and process then calls
     * Ler on this same instance, so the reply is read from the connection the command was written
     * to.
     */
    private Conexao conexao = new Conexao();
    /**
     * Key table used only by ConsultarStatusEspecifico for query types 24 to 29. Each entry pairs
     * an index with a chave array holding one key per log format, selected by modeloSAT.
     */
    private dsSAT dsSat = new dsSAT();
    /**
     * Holds the Escrever result on the service path. Because it is a field rather than a local, it
     * is shared across calls on this instance and overwritten by each one.
     */
    private int resultado;
    /**
     * Every service command string is encoded in ISO-8859-1 before writing. Characters outside
     * Latin-1 in XML or signatures are therefore replaced during encoding.
     */
    private Charset serviceCharset = StandardCharsets.ISO_8859_1;


    /**
     * Sends a sale to the SAT and, when it is accepted, prints the returned receipt. On the local
     * path the reply keeps its own fields and four more are appended in order: connection, status,
     * print and close results. The four slots are kept even on early exits. For example, a
     * connection result of -4 gives reply|-4||| and a status of 7 gives reply|0|7||c, so callers
     * can read fixed positions.
     */
    @Override
    public String VendaImpressaSAT(int tipoImpressora, String conexao, String parametroConexao,
                                   int velocidadeConexao, int numeroSessao,
                                   String codigoAtivacao, String xmlDadosVenda) {

        // Service path: only the seven arguments are forwarded, as strings in call order, and the
        // code from process is returned. No printer or SAT step runs in this instance.
        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "VendaImpressaSAT", Integer.toString(tipoImpressora),
                                                                                                            conexao,
                                                                                   parametroConexao,
                                                             Integer.toString(velocidadeConexao),
                                                             Integer.toString(numeroSessao),
                                                                        codigoAtivacao,
                                                                        xmlDadosVenda).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "VendaImpressaSAT", Integer.toString(tipoImpressora),
                                                                                                                conexao,
                                                                                        parametroConexao,
                                                                  Integer.toString(velocidadeConexao),
                                                                  Integer.toString(numeroSessao),
                                                                             codigoAtivacao,
                                                                             xmlDadosVenda).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            // The connection is configured for a service that is not open, so the local Sat call
            // is not attempted and -403 is returned.
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            int resultadoConexao, resultadoStatus, resultadoFechaConexao, resultadoImpressao;
            // Local path from here on. The sale XML goes to the SAT first, and the printer is
            // touched only if the reply passes the checks below.
            String retorno = Sat.enviarDadosVenda(numeroSessao, codigoAtivacao, xmlDadosVenda);

            // The -1 limit keeps trailing empty fields, so field positions match the reply even
            // when its last fields are empty.
            String camposRetorno[] = retorno.split("\\|", -1);
            // A reply without any pipe splits into one element and is returned as is, with no
            // printing attempted.
            if (camposRetorno.length == 1)
                return retorno;
            // Only code 06000 in the second field lets the sale go on to printing. Any other code
            // returns the SAT reply unchanged.
            if (!camposRetorno[1].equals("06000"))
                return retorno;

            // For printer type 6 nothing is opened here. The result is derived from the already
            // configured Conexao type, and only 0 lets printing continue.
            if (tipoImpressora == 6) {
                if (Conexao.getTipo() == Conexao.CONEXAO_M8) {
                    resultadoConexao = 0;
                } else if (Conexao.getTipo() == Conexao.SEM_CONEXAO) {
                    resultadoConexao = -4;
                } else {
                    resultadoConexao = -6;
                }
            } else {
                // Any other printer type opens its own connection with the caller's parameters.
                // Once it is opened with result 0, it is closed on both later exits of this
                // method.
                resultadoConexao = Termica.AbreConexaoImpressora(tipoImpressora, conexao, parametroConexao, velocidadeConexao);
            }
            retorno += "|";
            retorno += resultadoConexao;

            // Three empty fields keep the four appended slots in place when the connection result
            // is not 0. No close is attempted in this case.
            if (resultadoConexao != 0)
                return retorno += "|||";

            // The status query runs before printing. Its result is appended whatever it is, and
            // only the value 7 changes the flow.
            resultadoStatus = Termica.StatusImpressora(3);
            retorno += "|";
            retorno += resultadoStatus;

            // On status 7 the print step is skipped. The double pipe leaves the print slot empty,
            // while the close result still fills the last slot.
            if (resultadoStatus == 7) {

                if (tipoImpressora == 6) {
                    resultadoFechaConexao = -6;
                } else {
                    resultadoFechaConexao = Termica.FechaConexaoImpressora();
                }

                retorno += "||";
                retorno += resultadoFechaConexao;

                return retorno;
            }

            //<numero sessao>|<codigo>|<mensagem>|<ValorTotal>|<ChaveConsulta>|<Assinatura>|<XML de Retorno>
            resultadoImpressao = Termica.ImprimeXMLSAT(DecodificaBase64(camposRetorno[6]), 0);
            // Field 6 of the SAT reply, per the layout noted above, goes through
            // DecodificaBase64's local path. Text that fails to decode reaches the printer as
            // received.
            retorno += "|";
            retorno += resultadoImpressao;

            // Type 6 gets a fixed -6 and no close call. Other types close the connection opened
            // above.
            if (tipoImpressora == 6) {
                resultadoFechaConexao = -6;
            } else {
                resultadoFechaConexao = Termica.FechaConexaoImpressora();
            }

            retorno += "|";
            retorno += resultadoFechaConexao;
            // A full result therefore reads reply|0|s|p|c, where s, p and c are the status, print
            // and close codes.
            return retorno;
        }
    }

    /**
     * Cancels a sale and prints the cancellation receipt. The access key, CNPJSH and signAC are
     * read from xmlCancel, a cancellation XML is built here, and it is sent with a random session
     * number. The reply gets the same four appended slots as in VendaImpressaSAT.
     */
    @Override
    public String CancelaVendaImpressaSAT(int tipoImpressora, String conexao, String parametroConexao,
                                   int velocidadeConexao, String codigoAtivacao,
                                   String xmlCancel) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "CancelaVendaImpressaSAT",
                        Integer.toString(tipoImpressora),
                        conexao, parametroConexao,
                        Integer.toString(velocidadeConexao),
                        codigoAtivacao, xmlCancel).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "CancelaVendaImpressaSAT",
                        Integer.toString(tipoImpressora),
                        conexao, parametroConexao,
                        Integer.toString(velocidadeConexao),
                        codigoAtivacao, xmlCancel).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            String chaveAcesso, xmlAux, CNPJSH, signAC;
            int resultadoConexao, resultadoStatus, resultadoFechaConexao, resultadoImpressao;

            ImplementacaoOBJXMLSAT objxml;

            try {
                // xmlCancel.getBytes() uses the platform default charset. Any exception while
                // building the parser ends the call with a fixed message string rather than a
                // numeric code.
                objxml = new ImplementacaoOBJXMLSAT(xmlCancel.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                return "Erro ao instanciar OBJXMLSAT";
            }

            // ConstruirObj runs before any getter below reads from objxml. A false result ends the
            // call with a message.
            if (objxml.ConstruirObj() == false)
                return "Erro ao obter dados do xml";

            chaveAcesso = objxml.GetCodigoBarras();
            CNPJSH = objxml.GetCNPJSH();
            signAC = objxml.GetSignAC();

            // All three values are written into the cancellation XML. If any of them is null or
            // empty, a message is returned and nothing is sent to the SAT.
            if (chaveAcesso == null || chaveAcesso.equals("") ||
                    CNPJSH == null || CNPJSH.equals("") ||
                    signAC == null || signAC.equals(""))
                return "XML RECEBIDO NAO CONTEM CHAVE, CNPJSH E/OU SIGN_AC";

            // The XML is built by plain concatenation with no escaping. The key gets the CFe
            // prefix inside chCanc, and the cash register number is fixed at 001.
            xmlAux = "<CFeCanc><infCFe chCanc=\"CFe" + chaveAcesso;
            xmlAux += "\"><ide><CNPJ>";
            xmlAux += CNPJSH;
            xmlAux += "</CNPJ><signAC>";
            xmlAux += signAC;
            xmlAux += "</signAC><numeroCaixa>001</numeroCaixa></ide>";
            xmlAux += "<emit/><dest></dest><total/></infCFe></CFeCanc>";

            // nextInt(999999) gives a session number from 0 to 999998, so two cancellations can
            // receive the same number. The key is also passed separately with the same CFe prefix.
            String retorno = Sat.cancelarUltimaVenda(new Random().nextInt(999999), codigoAtivacao, "CFe" + chaveAcesso, xmlAux);
            String camposRetorno[] = retorno.split("\\|", -1);

            if (camposRetorno.length == 1)
                return retorno;
            // Cancellation uses 07000 as the code that lets printing go on. Any other code returns
            // the reply unchanged.
            if (!camposRetorno[1].equals("07000"))
                return retorno;

            // The cancellation XML returned in field 6 is decoded before the printer is opened.
            // xmlAux is reused to hold it, since the request XML has already been sent.
            xmlAux = DecodificaBase64(camposRetorno[6]);

            if (tipoImpressora == 6) {
                if (Conexao.getTipo() == Conexao.CONEXAO_M8) {
                    resultadoConexao = 0;
                } else if (Conexao.getTipo() == Conexao.SEM_CONEXAO) {
                    resultadoConexao = -4;
                } else {
                    resultadoConexao = -6;
                }
            } else {
                resultadoConexao = Termica.AbreConexaoImpressora(tipoImpressora, conexao, parametroConexao, velocidadeConexao);
            }

            retorno += "|";
            retorno += resultadoConexao;

            if (resultadoConexao != 0)
                return retorno += "|||";

            resultadoStatus = Termica.StatusImpressora(3);
            retorno += "|";
            retorno += resultadoStatus;

            if (resultadoStatus == 7) {
                if (tipoImpressora == 6) {
                    resultadoFechaConexao = -6;
                } else {
                    resultadoFechaConexao = Termica.FechaConexaoImpressora();
                }

                retorno += "||";
                retorno += resultadoFechaConexao;

                return retorno;
            }

            // The QR code text comes from the XML the caller sent, not from the SAT reply. The
            // printed receipt therefore pairs the returned cancellation with that source data.
            resultadoImpressao = Termica.ImprimeXMLCancelamentoSAT(xmlAux, objxml.GetCodQRCode(), 0);
            retorno += "|";
            retorno += resultadoImpressao;

            if (tipoImpressora == 6) {
                resultadoFechaConexao = -6;
            } else {
                resultadoFechaConexao = Termica.FechaConexaoImpressora();
            }

            retorno += "|";
            retorno += resultadoFechaConexao;

            return retorno;
        }
    }

    /**
     * Returns one value instead of the whole SAT reply. Types 1 to 23 read a single field of the
     * operational status, while types 24 to 29 search the decoded SAT log for a line. On the local
     * path a failing SAT code returns the raw reply, and an invalid type returns a message.
     */
    @Override
    public String ConsultarStatusEspecifico(int tipoConsulta, int numeroSessao,
                                                                         String codigoAtivacao) {
        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "ConsultarStatusEspecifico",
                        Integer.toString(tipoConsulta),
                         Integer.toString(numeroSessao),
                                           codigoAtivacao).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "ConsultarStatusEspecifico",
                        Integer.toString(tipoConsulta),
                         Integer.toString(numeroSessao),
                                           codigoAtivacao).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            // Valid types are 1 to 29. For example, 0 or 30 returns a message without any SAT
            // call.
            if (tipoConsulta > 29 || tipoConsulta < 1)
                return "Index de status invalido";

            // Types 24 to 29 are looked up in the extracted logs, not in the status reply.
            if (tipoConsulta > 23) {
                String retorno = "", resultado = "";
                String chave = "";
                String[] linhas;
                int modeloSAT = 0;

                retorno = Sat.extrairLogs(numeroSessao, codigoAtivacao);
                // Separe drops trailing empty fields, but the code sits at position 1, so it is
                // found whenever the reply has a pipe. A reply without one comes back whole and
                // fails the 15000 test.
                resultado = Separe(retorno, 1);

                if (!resultado.equals("15000"))
                    return retorno;

                // Field 5 holds the Base64 log. Decoding it gives plain text whose lines are
                // searched below.
                retorno = DecodificaBase64(Separe(retorno, 5));

                // O formato do log define qual coluna de chaves usar
                if (retorno.contains("(boot)") || retorno.contains("nvl 2 info"))
                    modeloSAT = 0;
                else
                    modeloSAT = 1;

                // Linear search of the key table for the entry whose index equals tipoConsulta.
                // The first match wins, and the column comes from modeloSAT.
                for (int i = 0; i < dsSat.getChavesSize(); i++) {
                    if (tipoConsulta == dsSat.getChaves(i).index) {
                        chave = dsSat.getChaves(i).chave[modeloSAT];
                        break;
                    }
                }

                // Lines are searched from the end, so the last line in the log that contains the
                // key is the one returned.
                linhas = retorno.split("\n");

                for (int i = linhas.length - 1; i >= 0; i--) {
                    if (linhas[i].contains(chave)) {
                        return linhas[i];
                    }
                }
                return "Nao encontrado";
            } else {
                // Types 1 to 23 map onto status fields at an offset of 4. Type 1 reads field 5 and
                // type 23 reads field 27.
                String retorno = Sat.consultarStatusOperacional(numeroSessao, codigoAtivacao);
                String resultado = Separe(retorno, 1);

                // 10000 is the only code that lets a field be extracted. Anything else returns the
                // whole reply.
                if (!resultado.equals("10000"))
                    return retorno;

                // The -1 limit keeps trailing empty fields. The requested field sits at
                // tipoConsulta + 4, so index 1 reads field 5.
                String retornoArray[] = retorno.split("\\|", -1);

                String respRetorno = retornoArray[tipoConsulta + 4];

                // Fields 17, 23 and 24 (types 13, 19 and 20) are reformatted. Each offset counts
                // the separators already inserted, so a 14-digit YYYYMMDDhhmmss becomes YYYY/MM/DD
                // hh:mm:ss, with two spaces between the date and the time.
                if (tipoConsulta + 4 == 17 || tipoConsulta + 4 == 23 || tipoConsulta + 4 == 24) {
                    respRetorno = Utilidades.insert(respRetorno, 4, "/");
                    respRetorno = Utilidades.insert(respRetorno, 7, "/");
                    respRetorno = Utilidades.insert(respRetorno, 10, "  ");
                    respRetorno = Utilidades.insert(respRetorno, 14, ":");
                    respRetorno = Utilidades.insert(respRetorno, 17, ":");
                }

                // Fields 25 and 26 (types 21 and 22) get only the two date separators, turning
                // YYYYMMDD into YYYY/MM/DD.
                if (tipoConsulta + 4 == 25 || tipoConsulta + 4 == 26) {
                    respRetorno = Utilidades.insert(respRetorno, 4, "/");
                    respRetorno = Utilidades.insert(respRetorno, 7, "/");
                }
                return respRetorno;
            }
        }
    }

    /**
     * Builds a cancellation XML from the taxpayer CNPJ, the AC signature and the sale key in
     * dadosVenda, without calling the SAT. The layout is the same as the XML built inside
     * CancelaVendaImpressaSAT.
     */
    @Override
    public String CriaXMLCancelamentoSAT(String CNPJContribuinte,
                                                       String assinaturaAC,
                                 String dadosVenda) {
        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "CriaXMLCancelamentoSAT",
                                                                                  CNPJContribuinte,
                                                                                      assinaturaAC,
                                                                                        dadosVenda).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "CriaXMLCancelamentoSAT",
                                                                                       CNPJContribuinte,
                                                                                           assinaturaAC,
                                                                                             dadosVenda).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
            else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }


            String prefixoCFeCanc = "<CFeCanc><infCFe chCanc=\"";
            String midXML = "\"><ide><CNPJ>";
            String midXML2 = "</CNPJ><signAC>";
            String sufixoXML = "</signAC><numeroCaixa>001</numeroCaixa></ide><emit/><dest></dest><total/></infCFe></CFeCanc>";

            // Only the length is checked, so any 14-character value passes.
            if (CNPJContribuinte.length() != 14)
                return "CNPJ Inválido.";

            // The signature must be exactly 344 characters, except for the one fixed literal,
            // which is accepted at its own length.
            if (assinaturaAC.length() != 344 && !assinaturaAC.equals("SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT"))
                return "Assinatura AC não possui 344 caracteres";

            // contains is used rather than startsWith, so a key that has CFe anywhere is left
            // unchanged. A key like 123 becomes CFe123.
            if (dadosVenda.contains("CFe") == false)
                dadosVenda = "CFe" + dadosVenda;

            String retorno = prefixoCFeCanc + dadosVenda + midXML + CNPJContribuinte + midXML2 + assinaturaAC + sufixoXML;
            return retorno;
        }
    }

    /**
     * Also called by both printing methods to decode field 6. On the local path, bad input does
     * not throw: the result is either the decoded text or the input unchanged.
     */
    @Override
    public String DecodificaBase64(String xml) {
        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "DecodificaBase64",
                                                                                        xml).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "DecodificaBase64",
                                                                                               xml).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            // Null or empty input returns an empty string before any decoding is tried.
            if (xml == null || xml.isEmpty())
                return "";

            try {
                // Both the input bytes and the decoded bytes use the platform default charset.
                return new String(Base64.decode(xml.getBytes(), Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Reached only when decode rejects the input. The original string is returned, so the
            // caller gets text rather than an error code.
            return xml;
        }
    }

    /**
     * Pass-through. The service path forwards all five arguments as strings, and the local path
     * hands them to Sat.ativarSat unchanged and returns its reply.
     */
    @Override
    public String AtivarSAT(int subComando, int CNPJ, String baseURL,
                            String softwareHouse, int SATContribuinte) {
        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "AtivarSAT",
                                                                            Integer.toString(subComando),
                                                                            Integer.toString(CNPJ),
                                                                                             baseURL,
                                                                                    softwareHouse,
                                                                            Integer.toString(SATContribuinte)).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "AtivarSAT",
                                                                                   Integer.toString(subComando),
                                                                                   Integer.toString(CNPJ),
                                                                                                baseURL,
                                                                                       softwareHouse,
                                                                               Integer.toString(SATContribuinte)).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.ativarSat(subComando, CNPJ, baseURL, softwareHouse, SATContribuinte);
        }
    }

    /**
     * Unlike VendaImpressaSAT, the sale data may be given as a path= or base64= reference. getData
     * resolves it before either path runs, so the service also receives the resolved XML.
     */
    @Override
    public String EnviarDadosVenda(int NumeroSessao, String codigoAtivacao,
                                   String dadosVendas) {
        // If getData throws, for empty content or a null argument, the exception is only printed.
        // dadosVendas then keeps the text it arrived with, which is sent as is.
        try {
            dadosVendas = getData(dadosVendas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "EnviarDadosVenda",
                                                                        Integer.toString(NumeroSessao),
                                                                                         codigoAtivacao,
                                                                                         dadosVendas).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "EnviarDadosVenda",
                                                                                   Integer.toString(NumeroSessao),
                                                                                                    codigoAtivacao,
                                                                                                    dadosVendas).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.enviarDadosVenda(NumeroSessao, codigoAtivacao, dadosVendas);
        }
    }

    /**
     * Sends a cancellation XML supplied by the caller, after the same getData resolution. The
     * reply is returned without checking its code and nothing is printed.
     */
    @Override
    public String CancelarUltimaVenda(int NumeroSessao, String codigoAtivacao,
                                      String CHaveCFE, String dadosCancelamento) {
        // As in EnviarDadosVenda, a failed resolution leaves dadosCancelamento with its original
        // text.
        try {
            dadosCancelamento = getData(dadosCancelamento);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "CancelarUltimaVenda",
                                                                               Integer.toString(NumeroSessao),
                                                                                                codigoAtivacao,
                                                                                                CHaveCFE,
                                                                                     dadosCancelamento).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "CancelarUltimaVenda",
                                                                                          Integer.toString(NumeroSessao),
                                                                                                           codigoAtivacao,
                                                                                                           CHaveCFE,
                                                                                                dadosCancelamento).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.cancelarUltimaVenda(NumeroSessao, codigoAtivacao, CHaveCFE, dadosCancelamento);
        }
    }

    /**
     * Needs only a session number, which both paths forward unchanged.
     */
    @Override
    public String ConsultarSat(int NumeroSessao) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "ConsultarSat",
                        Integer.toString(NumeroSessao)).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "ConsultarSat",
                                                                                          Integer.toString(NumeroSessao)).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.consultarSat(NumeroSessao);
        }
    }

    /**
     * Resolves its sale data through getData, like EnviarDadosVenda, then forwards it without
     * further checks.
     */
    @Override
    public String TesteFimAFim(int NumeroSessao, String codigoAtivacao,
                               String dadosVenda) {
        try {
            dadosVenda = getData(dadosVenda);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "TesteFimAFim",
                                                                             Integer.toString(NumeroSessao),
                                                                                              codigoAtivacao,
                                                                                              dadosVenda).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "TesteFimAFim",
                                                                                        Integer.toString(NumeroSessao),
                                                                                                         codigoAtivacao,
                                                                                                         dadosVenda).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.testeFimAFim(NumeroSessao, codigoAtivacao, dadosVenda);
        }
    }

    /**
     * Returns the full status reply. ConsultarStatusEspecifico calls
     * Sat.consultarStatusOperacional itself to pick out one field.
     */
    @Override
    public String ConsultarStatusOperacional(int NumeroSessao, String codigoAtivacao) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "ConsultarStatusOperacional",
                                                                            Integer.toString(NumeroSessao),
                                                                                                codigoAtivacao).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "ConsultarStatusOperacional",
                                                                                       Integer.toString(NumeroSessao),
                                                                                                       codigoAtivacao).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.consultarStatusOperacional(NumeroSessao, codigoAtivacao);
        }
    }

    /**
     * cSessao is passed third on both paths, after this call's own NumeroSessao and the activation
     * code.
     */
    @Override
    public String ConsultarNumeroSessao(int NumeroSessao, String codigoAtivacao,
                                        int cSessao) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "ConsultarNumeroSessao",
                                                                                 Integer.toString(NumeroSessao),
                                                                                                  codigoAtivacao,
                                                                                                  Integer.toString(cSessao)).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "ConsultarNumeroSessao",
                                                                                            Integer.toString(NumeroSessao),
                                                                                                             codigoAtivacao,
                                                                                                             Integer.toString(cSessao)).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.consultarNumeroSessao(NumeroSessao, codigoAtivacao, cSessao);
        }
    }

    /**
     * Pass-through of session number and activation code. The reply is returned unparsed.
     */
    @Override
    public String ConsultarUltimaSessaoFiscal(int NumeroSessao,
                                              String codigoAtivacao) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "ConsultarUltimaSessaoFiscal",
                                                                                        Integer.toString(NumeroSessao),
                                                                                                         codigoAtivacao).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "ConsultarUltimaSessaoFiscal",
                                                                                               Integer.toString(NumeroSessao),
                                                                                                                codigoAtivacao).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.consultarUltimaSessaoFiscal(NumeroSessao, codigoAtivacao);
        }
    }

    /**
     * Network settings may also be a path= or base64= reference, resolved by getData before either
     * path. A failed resolution leaves the original text.
     */
    @Override
    public String ConfigurarInterfaceDeRede(int NumeroSessao,
                                            String codigoAtivacao, String dadosConfiguracao) {
        try {
            dadosConfiguracao = getData(dadosConfiguracao);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "ConfigurarInterfaceDeRede",
                                                                                 Integer.toString(NumeroSessao),
                                                                                                  codigoAtivacao,
                                                                                                  dadosConfiguracao).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "ConfigurarInterfaceDeRede",
                                                                                            Integer.toString(NumeroSessao),
                                                                                                             codigoAtivacao,
                                                                                                             dadosConfiguracao).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.configurarInterfaceDeRede(NumeroSessao, codigoAtivacao, dadosConfiguracao);
        }
    }

    /**
     * Forwards the CNPJ value and the signature unchecked. No length test is applied here, unlike
     * in CriaXMLCancelamentoSAT.
     */
    @Override
    public String AssociarAssinatura(int NumeroSessao, String codigoAtivacao,
                                     String CNPJValue, String assinaturaCNPJs) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "AssociarAssinatura",
                                                                                      Integer.toString(NumeroSessao),
                                                                                                       codigoAtivacao,
                                                                                                       CNPJValue,
                                                                                                       assinaturaCNPJs).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "AssociarAssinatura",
                                                                                           Integer.toString(NumeroSessao),
                                                                                                            codigoAtivacao,
                                                                                                            CNPJValue,
                                                                                                            assinaturaCNPJs).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.associarAssinatura(NumeroSessao, codigoAtivacao, CNPJValue, assinaturaCNPJs);
        }
    }

    /**
     * Pass-through with no local checks. The reply comes straight from Sat.atualizarSoftwareSat.
     */
    @Override
    public String AtualizarSoftwareSAT(int NumeroSessao,
                                       String codigoAtivacao) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "AtualizarSoftwareSAT",
                                                                                     Integer.toString(NumeroSessao),
                                                                                                      codigoAtivacao).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "AtualizarSoftwareSAT",
                                                                                           Integer.toString(NumeroSessao),
                                                                                                            codigoAtivacao).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.atualizarSoftwareSat(NumeroSessao, codigoAtivacao);
        }
    }

    /**
     * Returns the raw log reply. ConsultarStatusEspecifico decodes field 5 of the same
     * Sat.extrairLogs reply itself.
     */
    @Override
    public String ExtrairLogs(int NumeroSessao, String codigoAtivacao) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "ExtrairLogs",
                        Integer.toString(NumeroSessao),
                             codigoAtivacao).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "ExtrairLogs",
                                                                                       Integer.toString(NumeroSessao),
                                                                                                        codigoAtivacao).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.extrairLogs(NumeroSessao, codigoAtivacao);
        }
    }

    /**
     * Pass-through. DesbloquearSAT takes the same two arguments in the same order.
     */
    @Override
    public String BloquearSAT(int NumeroSessao, String codigoAtivacao) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "BloquearSAT",
                                                                                Integer.toString(NumeroSessao),
                                                                                                 codigoAtivacao).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "BloquearSAT",
                                                                                       Integer.toString(NumeroSessao),
                                                                                                        codigoAtivacao).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.bloquearSat(NumeroSessao, codigoAtivacao);
        }
    }

    /**
     * Pass-through mirroring BloquearSAT.
     */
    @Override
    public String DesbloquearSAT(int NumeroSessao, String codigoAtivacao) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "DesbloquearSAT",
                                                                                  Integer.toString(NumeroSessao),
                                                                                                   codigoAtivacao).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "DesbloquearSAT",
                                                                                         Integer.toString(NumeroSessao),
                                                                                                                   codigoAtivacao).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.desbloquearSat(NumeroSessao, codigoAtivacao);
        }
    }

    /**
     * opcao, novoCodigo and confNovoCodigo are forwarded unchecked. No comparison of the new code
     * with its confirmation happens here.
     */
    @Override
    public String TrocarCodigoDeAtivacao(int NumeroSessao, String codigoAtivacao,
                                         int opcao, String novoCodigo, String confNovoCodigo) {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "TrocarCodigoDeAtivacao",
                                                                                        Integer.toString(NumeroSessao),
                                                                                                         codigoAtivacao,
                                                                                                         Integer.toString(opcao),
                                                                                                                          novoCodigo,
                                                                                                                          confNovoCodigo).getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "TrocarCodigoDeAtivacao",
                                                                                                   Integer.toString(NumeroSessao),
                                                                                                                    codigoAtivacao,
                                                                                                                    Integer.toString(opcao),
                                                                                                                             novoCodigo,
                                                                                                                             confNovoCodigo).getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return Sat.trocarCodigoDeAtivacao(NumeroSessao, codigoAtivacao, opcao, novoCodigo, confNovoCodigo);
        }
    }

    /**
     * The local path returns the VERSION constant without any SAT call.
     */
    @Override
    public String GetVersaoDLL() {

        if (ServicoE1.isAberto()) {
            if (ServicoE1.GetTipoComando() == 0)
                resultado = this.conexao.Escrever(ServicoE1.getJSON("SAT", "GetVersaoDLL").getBytes(serviceCharset));
            else if (ServicoE1.GetTipoComando() == 1)
                resultado = this.conexao.Escrever(ServicoE1.getDelimitado("SAT", "GetVersaoDLL").getBytes(serviceCharset));

            return Integer.toString(process(resultado));
        }
        else {
            if (Conexao.getTipo() == Conexao.CONEXAO_SERVICO) {
                return Integer.toString(-403);
            }

            return VERSION;
        }
    }

    /**
     * Returns field pos of a pipe-separated reply, or the whole string when there are too few
     * fields. Split without a limit drops trailing empty fields, so Separe("1|15000|", 2) sees
     * only 2 elements and returns the whole string.
     */
    private String Separe(String src, int pos){
        String split[] = src.split("\\|");

        if (split.length - 1 < pos)
            return src;

        return split[pos];
    }

    /**
     * The returned value is always -406, whatever the write gave. The real outcome goes to
     * SAT.setServiceResult instead: the result of reading the reply back when the write reported a
     * positive count, otherwise the write result itself.
     */
    private int process(int result) {
        int info;

        // A positive write result leads to a read of the reply. Zero or a negative code skips the
        // read and is recorded directly.
        if (result > 0) {
            // Ler(null) reads from the same connection that Escrever just wrote to.
            info = conexao.Ler(null);
            SAT.setServiceResult(info);
        } else {
            SAT.setServiceResult(result);
        }
        return -406;
    }

    /**
     * Resolves indirect arguments: path=X reads file X and base64=X decodes X, while anything else
     * is used as given. For example, path=venda.xml returns that file's content. A null argument
     * throws from startsWith, which each caller catches.
     */
    private String getData(String data) throws Exception {
        if (data.startsWith("path=")) {
            // replaceFirst takes a regex, and this prefix has no special characters. Since
            // startsWith matched, the occurrence removed is the leading one.
            data = data.replaceFirst("path=", "");
            data = Utilidades.readFromFile(data);
        } else if (data.startsWith("base64=")) {
            data = data.replaceFirst("base64=", "");
            // The decoded bytes become a String with the platform default charset.
            data = new String(Utilidades.decodeBase64(data));
        }

        // Emptiness is checked after resolution, so an empty file or a bare base64= throws, as
        // does an empty argument. Callers catch this and keep their original value.
        if (data.isEmpty())
            throw new Exception("Nenhum dado recebido");

        return data;
    }
}
