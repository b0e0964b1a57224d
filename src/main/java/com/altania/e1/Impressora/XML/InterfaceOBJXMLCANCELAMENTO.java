/*
 * Declares a SAT cancellation's fields as matching getters and setters, plus ConstroiObj and
 * PreencheOBJ; the latter takes an order number, and both return a boolean.
 */
package com.altania.e1.Impressora.XML;

/**
 * A SAT cancellation document and its fields.
 */
public interface InterfaceOBJXMLCANCELAMENTO {
    String GetNomeFantasia();

    String GetRazaoSocial();

    String GetEndereco();

    String GetCNPJ();

    String GetIE();

    String GetIM();

    String GetNumSerieSAT();

    String GetDtHrEmissao();

    String GetChaveAcesso();

    String GetNCfe();

    String GetCPF_CNPJ();

    String GetVCfe();

    /**
     * These two fields describe the coupon being cancelled and are kept apart from the
     * cancellation's own emission time and access key above.
     */
    String GetDtHrCupomACancelar();

    String GetChaveAcessoACancelar();

    String GetAssQRCode();

    void SetNomeFantasia(String atributo);

    void SetRazaoSocial(String atributo);

    void SetEndereco(String atributo);

    void SetCNPJ(String atributo);

    void SetIE(String atributo);

    void SetIM(String atributo);

    /**
     * The setter is spelled SetNumSeriaSAT while its getter is GetNumSerieSAT, so callers must use
     * each name exactly as it stands.
     */
    void SetNumSeriaSAT(String atributo);

    void SetDtHrEmissao(String atributo);

    void SetChaveAcesso(String atributo);

    void SetNCfe(String atributo);

    void SetCPF_CNPJ(String atributo);

    void SetVCfe(String atributo);

    void SetDtHrCupomACancelar(String atributo);

    void SetChaveAcessoACancelar(String atributo);

    void SetAssQRCode(String atributo);

    boolean ConstroiObj();

    boolean PreencheOBJ(int ordem);
}
