package com.altania.e1.Impressora.XML;

/**
 * A product line of an NFC-e, with its EAN-13 code.
 */
public class ImplementacaoOBJPRODUTOXMLNFCE extends ImplementacaoOBJXMLPRODUTO {
    /**
     * Empty until set; SetEAN13 stores what it gets, null included.
     */
    private String eAN13 = "";

    public String GetEAN13() {
        return eAN13;
    }

    public void SetEAN13(String eAN13) {
        this.eAN13 = eAN13;
    }
}
