package com.example.pre_touch;

import android.app.Activity;

import com.altania.e1.Impressora.Termica;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrinterHandler {

    private final Activity activity;

    /**
     * One thread runs print jobs one after another and keeps printer I/O off the UI thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public PrinterHandler(Activity activity) {
        this.activity = activity;
        // Inicializa o serviço de impressão
        Termica.setActivity(activity);
    }

    public void imprimirCupomTeste(MethodChannel.Result result) {
        // Results are posted with runOnUiThread because a Flutter Result must be answered on the
        // platform thread.
        executor.execute(() -> {
            try {

                // 1. Abrir Conexão
                int retorno = Termica.AbreConexaoImpressora(5, "", "", 0);
                // Any non-zero code is a failure. The code goes back in the error message and no
                // close is attempted.
                if (retorno != 0) {
                    activity.runOnUiThread(() -> result.error("CONEXAO_FALHOU", "Não foi possível conectar com a impressora. Código: " + retorno, null));
                    return;
                }

                // 2. Montar e Imprimir Cupom
                imprimirCabecalho("LOJA MODELO", "Rua da Automação, 123", "00.000.000/0001-00");
                imprimirLinhaDivisoria();

                // Tipo de Nota (Exemplo: Nao Fiscal)
                String tipoNota = "CUPOM NAO FISCAL";
                imprimirTextoSimples(tipoNota, 1, 8, 0);
                imprimirLinhaDivisoria();

                // Itens da nota
                imprimirItem("Produto A com nome grande", "R$ 15,50");
                imprimirItem("Produto B", "R$ 20,00");
                imprimirItem("Produto C", "R$ 5,25");
                imprimirLinhaDivisoria();

                // Total
                imprimirTotal("TOTAL", "R$ 40,75");

                imprimirQRCode("https://elgindevelopercommunity.github.io/");

                imprimirTextoSimples("Obrigado pela preferência!", 1, 0, 0);

                Termica.AvancaPapel(10);

                Termica.Corte(1);

                int fechamentoRetorno = Termica.FechaConexaoImpressora();

                // The reply carries the close call's return code, not a fixed success value.
                activity.runOnUiThread(() -> result.success(fechamentoRetorno));

            } catch (Exception e) {
                // Closes the connection on any exception so the next job can open it again.
                Termica.FechaConexaoImpressora();
                activity.runOnUiThread(() -> result.error("ERRO_DESCONHECIDO", "Ocorreu um erro durante a impressão.", e.getMessage()));
            }
        });
    }

    private  void imprimirCabecalho(String nomeEmpresa, String endereco, String cnpj) {
        imprimirTextoSimples(nomeEmpresa, 1, 8, 16); // Alinhado ao centro, Fonte GG
        imprimirTextoSimples(endereco, 1, 0, 0); // Alinhado ao centro, Fonte normal
        imprimirTextoSimples("CNPJ: " + cnpj, 1, 0, 0); // Alinhado ao centro, Fonte normal
    }

    // Método auxiliar para imprimir um item com preço alinhado à direita
    private void imprimirItem(String descricao, String preco) {
        // A largura padrão de um cupom de 80mm é aproximadamente 48 caracteres com a fonte normal
        int larguraCupom = 48;

        // Calcula o espaçamento necessário
        int espacos = larguraCupom - descricao.length() - preco.length();

        // Justifica o texto manualmente
        if (espacos > 0) {
            for (int i = 0; i < espacos; i++) {
                descricao += " ";
            }
        }

        imprimirTextoSimples(descricao + preco, 0, 1, 0); // Esquerda (pois já adicionamos os espaços), Fonte G
    }

    // Método para imprimir o Total com destaque
    private void imprimirTotal(String descricao, String preco) {
        int larguraCupom = 48;
        // Example: "TOTAL" (5) + "R$ 40,75" (8) gives 35 spaces.
        int espacos = larguraCupom - descricao.length() - preco.length();
        if (espacos > 0) {
            for (int i = 0; i < espacos; i++) {
                descricao += " ";
            }
        }

        imprimirTextoSimples(descricao + preco, 0, 9, 0); // Esquerda, Fonte mais Gig x8 (Negrito)
    }

    // Método auxiliar principal para simplificar a chamada da impressão de texto
    private void imprimirTextoSimples(String texto, int alinhamento, int ajusteLargura, int ajusteAltura) {
        // Adiciona o caractere de quebra de linha "\n" automaticamente
        Termica.ImpressaoTexto(texto + "\n", alinhamento, ajusteLargura, ajusteAltura);
    }

    // Método auxiliar para a linha divisória
    private void imprimirLinhaDivisoria() {
        // Usando a fonte 1 (pequena) para a linha não ocupar tanto espaço
        imprimirTextoSimples("------------------------------------------------", 1, 1, 0);
    }

    private void imprimirQRCode(String conteudo) {

        // Adiciona um espaçamento antes do QR Code para não colar no texto anterior
        imprimirTextoSimples(  "",  0,0,0) ;

        //Imprime o QRCode no cupom.
        Termica.ImpressaoQRCode(conteudo, 8, 2);

        // Adiciona um espaçamento após o QR Code para não colar no corte
        imprimirTextoSimples( "",  0,0,0) ;
    }
}
