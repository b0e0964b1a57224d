/*
 * Declares the string-returning SAT operations, visible only inside this package. Most take a
 * session number and the activation code; the first two also take a printer's type, connection,
 * connection parameter and speed.
 */
package com.altania.e1.Fiscal;

/**
 * The SAT calls ImplementacaoSAT carries out, each answering the device's reply (or a local result) as text.
 */
interface InterfaceSAT {
    String VendaImpressaSAT(int tipoImpressora, String conexao, String parametroConexao, int velocidadeConexao,
                            int numeroSessao, String codigoAtivacao, String xmlDadosVenda);

    /**
     * Unlike VendaImpressaSAT, this takes the activation code but no session number.
     */
    String CancelaVendaImpressaSAT(int tipoImpressora, String conexao, String parametroConexao, int velocidadeConexao,
                                   String codigoAtivacao, String xmlCancel);

    /**
     * tipoConsulta values 24 to 29 are the log items whose line markers dsSAT holds.
     */
    String ConsultarStatusEspecifico(int tipoConsulta, int numeroSessao, String codigoAtivacao);

    /**
     * This call and DecodificaBase64 take neither a session number nor an activation code.
     */
    String CriaXMLCancelamentoSAT(String CNPJContribuinte, String assinaturaAC, String dadosVenda);

    String DecodificaBase64(String xml);

    /**
     * CNPJ is an int here, while AssociarAssinatura takes it as a String.
     */
    String AtivarSAT(int subComando, int CNPJ, String baseURL, String softwareHouse, int SATContribuinte);

    String EnviarDadosVenda(int NumeroSessao, String codigoAtivacao, String dadosVendas);

    String CancelarUltimaVenda(int NumeroSessao, String codigoAtivacao, String CHaveCFE, String dadosCancelamento);

    String ConsultarSat(int NumeroSessao);

    String TesteFimAFim(int NumeroSessao, String codigoAtivacao, String dadosVenda);

    String ConsultarStatusOperacional(int NumeroSessao, String codigoAtivacao);

    String ConsultarNumeroSessao(int NumeroSessao, String codigoAtivacao, int cSessao);

    String ConsultarUltimaSessaoFiscal(int NumeroSessao, String codigoAtivacao);

    String ConfigurarInterfaceDeRede(int NumeroSessao, String codigoAtivacao, String dadosConfiguracao);

    String AssociarAssinatura(int NumeroSessao, String codigoAtivacao, String CNPJValue, String assinaturaCNPJs);

    String AtualizarSoftwareSAT(int NumeroSessao, String codigoAtivacao);

    String ExtrairLogs(int NumeroSessao, String codigoAtivacao);

    String BloquearSAT(int NumeroSessao, String codigoAtivacao);

    String DesbloquearSAT(int NumeroSessao, String codigoAtivacao);

    /**
     * The current code comes first, then opcao and the new code twice.
     */
    String TrocarCodigoDeAtivacao(int NumeroSessao, String codigoAtivacao, int opcao, String novoCodigo,
                                  String confNovoCodigo);

    String GetVersaoDLL();
}
