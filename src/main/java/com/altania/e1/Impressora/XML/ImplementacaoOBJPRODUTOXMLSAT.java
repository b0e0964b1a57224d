package com.altania.e1.Impressora.XML;

/**
 * A product line of a SAT CF-e, with its apportioned discount and surcharge, approximate taxes and
 * ISSQN deduction and base.
 */
public class ImplementacaoOBJPRODUTOXMLSAT extends ImplementacaoOBJXMLPRODUTO {
    /**
     * SAT-only amounts, kept as text and empty until set; nothing here parses, checks or rounds
     * them.
     */
    private String vRatDesc = "";
    private String vRatAcr = "";
    private String valorAproxTributos = "";
    private String vDeducISSQN = "";
    private String vBC = "";

    public void SetVRatDesc(String vRatDesc) {
        this.vRatDesc = vRatDesc;
    }

    public void SetVRatAcr(String vRatAcr) {
        this.vRatAcr = vRatAcr;
    }

    public void SetValorAproxTributos(String valorAproxTributos) {
        this.valorAproxTributos = valorAproxTributos;
    }

    public void SetVDeducISSQN(String vDeducISSQN) {
        this.vDeducISSQN = vDeducISSQN;
    }

    public void SetVBC(String vBC) {
        this.vBC = vBC;
    }
}
