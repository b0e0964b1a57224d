/*
 * Holds the fields a product line has in both SAT CF-e and NFC-e documents, and subclasses add
 * their own kind's extras. Every field is a String that starts as "", so an unset field reads as
 * an empty string and is null only if a setter was passed null.
 */
package com.altania.e1.Impressora.XML;

/**
 * A product line of a fiscal document (SAT CF-e or NFC-e), with the fields both kinds share.
 */
public class ImplementacaoOBJXMLPRODUTO {
    private String nItem = "";
    private String codProduto = "";
    private String descricao = "";
    /**
     * Quantities and money values are kept as text exactly as set; nothing here parses, rounds or
     * checks them, so their format is whatever the caller passed.
     */
    private String qTD = "";
    private String unidadeMed = "";
    private String valorUnit = "";
    /**
     * The gross line value is stored on its own; it is not computed here from quantity and unit
     * value.
     */
    private String valorBrutoProduto = "";
    private String vDescProd = "";
    private String vOutrosProd = "";

    public String GetNItem() {
        return nItem;
    }

    public void SetNItem(String nItem) {
        this.nItem = nItem;
    }

    public String GetCodProduto() {
        return codProduto;
    }

    public void SetCodProduto(String codProduto) {
        this.codProduto = codProduto;
    }

    public String GetDescricao() {
        return descricao;
    }

    public void SetDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String GetQTD() {
        return qTD;
    }

    public void SetQTD(String qTD) {
        this.qTD = qTD;
    }

    public String GetUnidadeMed() {
        return unidadeMed;
    }

    public void SetUnidadeMed(String unidadeMed) {
        this.unidadeMed = unidadeMed;
    }

    public String GetValorUnit() {
        return valorUnit;
    }

    public void SetValorUnit(String valorUnit) {
        this.valorUnit = valorUnit;
    }

    public String GetValorBrutoProduto() {
        return valorBrutoProduto;
    }

    public void SetValorBrutoProduto(String valorBrutoProduto) {
        this.valorBrutoProduto = valorBrutoProduto;
    }

    public void SetVDescProd(String vDescProd) {
        this.vDescProd = vDescProd;
    }

    public void SetVOutrosProd(String vOutrosProd) {
        this.vOutrosProd = vOutrosProd;
    }
}
