package com.altania.e1.Impressora.Impressoras;

import com.altania.e1.Impressora.XML.ImplementacaoOBJXMLNFCE;

/**
 * Fiscal receipts laid out on the device's printer, and the device's own information.
 */
public interface InterfaceAndroid {
    int IImprimeXMLSAT(String dados, int param);

    int IImprimeXMLCancelamentoSAT(String dadosCancelamento, String assinatura, int param);

    int EnviaDadosNFCeImpressao(ImplementacaoOBJXMLNFCE obj, int tipoPapel, String dados, int viaEstabelecimento, int param);

    /**
     * The device getters answer with text; the printing calls above answer with an int result.
     */
    String GetNumeroSerie();

    String GetClasseDispositivo();

    String GetModeloDispositivo();

    String GetVersaoFirmware();

    String GetDeviceInfo(int param);
}
