package com.altania.e1.Impressora.XML;

import android.util.Log;

import com.altania.e1.Impressora.Impressoras.ImplementacaoBematech;
import com.altania.e1.Impressora.Utilidades.ESCPOS;
import com.altania.e1.Impressora.Utilidades.Utilidades;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.BitSet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementação da classe OBJXML com suporte a NFC-e
 */

public class ImplementacaoOBJXMLNFCE extends ImplementacaoOBJXML implements InterfaceOBJXMLNFCE 
{
    private static final String TAG = "ImplementacaoOBJXMLNFCE";
    //Criação das propriedades
    private String cUF = "";
    private String nNf = "";
    private String serie = "";
    private String dhEmi = "";
    private String tpAmb = "";
    private String tpEmis = "";
    private String CNPJEmit = "";
    private String razaoSocial = "";
    private String endereco = "";
    private String ie = "";
    private String CNPJConsumidor = "";
    private String CPFConsumidor = "";
    private String IDEstrConsumidor = "";
    private String nomeDest = "";
    private String enderecoDest = "";
    private String enderecoEntrega = "";
    private final ArrayList<ImplementacaoOBJPRODUTOXMLNFCE> produtos = new ArrayList<>();
    private final ArrayList<ImplementacaoOBJXML.infoPag> infoPagamento = new ArrayList<ImplementacaoOBJXML.infoPag>();
    private String vProd = "";
    private String vFrete = "";
    private String vSeg = "";
    private String vDesc = "";
    private String vOutros = "";
    private String vNF = "";
    private String vTroco = "";
    private String chaveConsulta = "";
    private String nProtocolo = "";
    private String dhRecbto = "";
    private String infAdFisco = "";
    private String infCpl = "";
    private String vTotTrib = "";
    private String DigestValue = "";
    private String xMsg = "";
    private ImplementacaoOBJXML.infoPag info;
    private ImplementacaoOBJPRODUTOXMLNFCE produto;

    /**
     * The bytes are handed to ImplementacaoOBJXML. Fields stay empty until ConstroiOBJ or
     * PreencheOBJ is called.
     */
    public ImplementacaoOBJXMLNFCE(byte[] bs)
    {
        super(bs);
    }

    //Métodos Gets
    
    /**
     * Retorna o código UF
     * @return código UF
     */
    @Override
    public String GetCUF()
    {
        return this.cUF;        
    }  

    /**
     * Retorna o CNPJ do emitente
     * @return CNPJ do emitente
     */
    @Override
    public String GetCNPJEmit()
    {
        return this.CNPJEmit;        
    }  
    
    /**
     * Retorna a razão social do emitente
     * @return Razão social do emitente
     */
    @Override
    public String GetRazaoSocial()
    {
        return this.razaoSocial;       
    } 
    
    /**
     * Retorna o tipo de ambiente
     * @return 1: Produção ou 2: Homologação
     */
    @Override
    public String GetTpAmb()
    {
        return this.tpAmb;        
    } 

    /**
     * Retorna o tipo de emissão
     * @return [1: Emissão normal]
     */
    @Override
    public String GetTpEmis()
    {
        return this.tpEmis;        
    } 
    
    /**
     * Retorna endereço do emitente
     * @return Endereço do emitente
     */
    @Override
    public String GetEndereco()
    {
        return this.endereco;        
    } 
    
    /**
     * Retorna a soma dos valores vProd de cada item
     * @return Soma dos vProd
     */
    @Override
    public String GetVProd()
    {
        return this.vProd;        
    }

    /**
     * Retorna o valor do frete
     * @return Valor do frete
     */
    @Override
    public String GetVFrete()
    {
        return this.vFrete;        
    }
    
    /**
     * Retorna o valor do seguro
     * @return Valor do seguro
     */
    @Override
    public String GetVSeg()
    {
        return this.vSeg;        
    }

    /**
     * Retorna o valor total do descontro
     * @return Valor total do desconto
     */
    @Override
    public String GetVDesc()
    {
        return this.vDesc;        
    }
    
    /**
     * Retorna o soma do valor de despesas acessórias
     * @return Valor
     */
    @Override
    public String GetVOutros()
    {
        return this.vOutros;        
    }

    /**
     * Retorna valor total da NF-e
     * @return Valor total
     */
    @Override
    public String GetVNF()
    {
        return this.vNF;        
    } 

    /**
     * Retorna valor do troco
     * @return Valor do troco
     */
    @Override
    public String GetVTroco()
    {
        return this.vTroco;        
    } 

    /**
     * Retorna a chave de consulta na receita
     * @return Chave de consulta
     */
    @Override
    public String GetChaveConsulta()
    {
        return this.chaveConsulta;        
    }

    /**
     * Retorna o CNPJ do destinatário
     * @return CNPJ do destinatário
     */
    @Override
    public String GetCNPJConsumidor()
    {
        return this.CNPJConsumidor;        
    }

    /**
     * Retorna o CPF do destinatário
     * @return CPF do destinatário
     */
    @Override
    public String GetCPFConsumidor()
    {
        return this.CPFConsumidor;        
    }

    /**
     * Retorna o ID do destinatário
     * @return ID do destinatário
     */
    @Override
    public String GetIDEstrConsumidor()
    {
        return this.IDEstrConsumidor;        
    }
    
    /**
     * Retorna o nome do destinatário
     * @return Nome do destinatário
     */
    @Override
    public String GetNomeDest()
    {
        return this.nomeDest;        
    } 

    /**
     * Retorna endereço do destinatário
     * @return Endereço destinatário
     */
    @Override
    public String GetEnderecoDest()
    {
        return this.enderecoDest;        
    } 

    /**
     * Retorna o endereço de entrega
     * @return Endereço de entrega
     */
    @Override
    public String GetEnderecoEntrega()
    {
        return this.enderecoEntrega;        
    } 

    /**
     * Retorna o número da NF-e
     * @return Número da NF-e 
     */
    @Override
    public String GetNNF()
    {
        return this.nNf;        
    }

    /**
     * Retorna a série da NF-e
     * @return Número da série
     */
    @Override
    public String GetSerie()
    {
        return this.serie;        
    }
      
    /**
     * Retorna data de emissão da NF-e
     * @return Data de emissão
     */
    @Override
    public String GetDHEmi()
    {
        return this.dhEmi;        
    }
    
    /**
     * Retorna o número de protocolo de autorização
     * @return Número do protocolo
     */
    @Override
    public String GetNProtocolo()
    {
        return this.nProtocolo;        
    } 

    /**
     * Retorna data / hora de recebimento do protocolo
     * @return Data /hora de recebimento
     */
    @Override
    public String GetDHRecpto()
    {
        return this.dhRecbto;        
    }

    /**
     * Retorna conteúdo do bloco infAdFisco
     * @return String do bloco infAdFisco
     */
    @Override
    public String GetInfAdFisco()
    {
        return this.infAdFisco;        
    }  
    
    /**
     * Retorna conteúdo do bloco infCpl
     * @return String do bloco infCpl
     */
    @Override
    public String GetInfCpl()
    {
        return this.infCpl;        
    }  
    
    /**
     * Retorna o valor total dos tributos da NF-e
     * @return Valor total dos tributos
     */
    @Override
    public String GetVTotTrib()
    {
        return this.vTotTrib;        
    }  
    
    /**
     * Retorna o DigestValue da NF-e
     * @return DigestValue
     */
    @Override
    public String GetDigestValue()
    {
        return this.DigestValue;        
    }
    
    /**
     * Retorna o número da inscrição estadual
     * @return Número de inscrição
     */
    @Override
    public String GetIE()
    {
        return this.ie;        
    }
    
    /**
     * Retorna a lista dos objetos de produto
     * @return Lista de produtos
     */
    @Override
    public ArrayList<ImplementacaoOBJPRODUTOXMLNFCE> GetProdutos()
    {
        // Returns the live list, so callers that change it change this object's products.
        return this.produtos;        
    }
    
    /**
     * Retorna a lista de informações de pagamento
     * @return Informação de pagamento
     */
    @Override
    public ArrayList<ImplementacaoOBJXML.infoPag> GetInfoPag()
    {
        // Returns the live payment list, filled by PreencheOBJ case 22.
        return this.infoPagamento;        
    }
    
    /**
     * Retorna o conteúdo do node xMsg
     * @return Mensagem retornada pela SEFAZ
     */
    @Override
    public String GetxMsg()
    {
        return this.xMsg;        
    }


    //Métodos Sets
 
    /**
     * Seta o código da UF
     * @param cUF código da UF
     */
    @Override
    public void SetCUF(String cUF)
    {
        this.cUF = cUF;
    }  
   
    /**
     * Seta o CNPJ do emitente
     * @param cnpjEmit CNPJ do emitente
     */
    @Override
    public void SetCNPJEmit(String cnpjEmit)
    {
        this.CNPJEmit = cnpjEmit;
    }  
    
    /**
     * Seta a razão social do emitente
     * @param razaoSocial Razão social do emitente
     */
    @Override
    public void SetRazaoSocial(String razaoSocial)
    {
        this.razaoSocial = razaoSocial;
    } 
    
    /**
     * Seta o tipo de ambiente
     * @param tpAmb 1: Produção ou 2 :Homologação
     */
    @Override
    public void SetTpAmb(String tpAmb)
    {
        this.tpAmb = tpAmb;
    } 

    /**
     * Seta o tipo de emissão
     * @param tpEmis [1: Emissão normal)
     */
    @Override
    public void SetTpEmis(String tpEmis)
    {
        this.tpEmis = tpEmis;
    } 
    
    /**
     * Seta endereço do emitente 
     * @param endereco Endereço do emitente
     */
    @Override
    public void SetEndereco(String endereco)
    {
        this.endereco = endereco;
    } 
    
    /**
     * Seta a soma dos valores vProd
     * @param vProd Soma dos valores vProd de cada item
     */
    @Override
    public void SetVProd(String vProd)
    {
        this.vProd = vProd;
    } 

    /**
     * Seta o soma do valor de frete dos itens
     * @param vFrete Soma do valor de frete dos itens
     */
    @Override
    public void SetVFrete(String vFrete)
    {
        this.vFrete = vFrete;
    } 

    /**
     * Seta a soma dos valores de seguro dos itens
     * @param vSeg Soma dos valores de seguro
     */
    @Override
    public void SetVSeg(String vSeg)
    {
        this.vSeg = vSeg;
    }

    /**
     * Seta o total dos valores de desconto de cada item
     * @param vDesc Total dos descontos
     */
    @Override
    public void SetVDesc(String vDesc)
    {
        this.vDesc = vDesc;
    } 
    
    /**
     * Seta a soma do valor das despesas acessórias
     * @param vOutros Soma da despesa acessória
     */
    @Override
    public void SetVOutros(String vOutros)
    {
        this.vOutros = vOutros;
    }

    /**
     * Seta valor total da NF-e
     * @param vNF valor total da NF-e
     */
    @Override
    public void SetVNF(String vNF)
    {
        this.vNF = vNF;
    } 

    /**
     * Seta o valor do troco
     * @param vTroco Valor do troco
     */
    @Override
    public void SetVTroco(String vTroco)
    {
        this.vTroco = vTroco;
    } 

    /**
     * Seta a chave de consulta na receita
     * @param chaveConsulta Chave de consulta
     */
    @Override
    public void SetChaveConsulta(String chaveConsulta)
    {
        this.chaveConsulta = chaveConsulta;
    } 
    
   /**
     * Seta o CNPJ do destinatário
     * @param CNPJConsumidor CNPJ do consumidor
     */
    @Override
    public void SetCNPJConsumidor(String CNPJConsumidor)
    {
        this.CNPJConsumidor = CNPJConsumidor;
    }  

   /**
     * Seta o CPF do destinatário
     * @param CPFConsumidor CPF do consumidor
     */
    @Override
    public void SetCPFConsumidor(String CPFConsumidor)
    {
        this.CPFConsumidor = CPFConsumidor;
    } 
    
   /**
     * Seta o ID do destinatário
     * @param IDEstrConsumidor ID do consumidor
     */
    @Override
    public void SetIDEstrConsumidor(String IDEstrConsumidor)
    {
        this.IDEstrConsumidor = IDEstrConsumidor;
    } 

    /**
     * Seta o nome do destinatário
     * @param nomeDest Nome do destinatário
     */
    @Override
    public void SetNomeDest(String nomeDest)
    {
        this.nomeDest = nomeDest;
    } 

    /**
     * Seta o endereço do destinatário
     * @param enderecoDest Endereço do destinatário
     */
    @Override
    public void SetEnderecoDest(String enderecoDest)
    {
        this.enderecoDest = enderecoDest;
    } 
    
    /**
     * Seta o endereço de entrega
     * @param enderecoEntrega Endereço de entrega
     */
    @Override
    public void SetEnderecoEntrega(String enderecoEntrega)
    {
        this.enderecoEntrega = enderecoEntrega;
    }

    /**
     * Seta o número da NF-e
     * @param nNF Número da NF-e
     */
    @Override
    public void SetNNF(String nNF)
    {
        this.nNf = nNF;
    } 

    /**
     * Seta a série da NF-e
     * @param serie Série da NF-e
     */
    @Override
    public void SetSerie(String serie)
    {
        this.serie = serie;
    } 

    /**
     * Seta a Data e hora de emissão da NF-e
     * @param dtEmi Data e hora de emissão
     */
    @Override
    public void SetDHEmi(String dtEmi)
    {
        this.dhEmi = dtEmi;
    } 
    
    /**
     * Seta número de protocolo de autorização da NF-e
     * @param nProtocolo Número de autorização
     */
    @Override
    public void SetNProtocolo(String nProtocolo)
    {
        this.nProtocolo = nProtocolo;
    }

    /**
     * Seta data e hora do recebimento da autorização
     * @param dhRecibto Data e hora do recebimento
     */
    @Override
    public void SetDHRecpto(String dhRecibto)
    {
        this.dhRecbto = dhRecibto;
    }  

    /**
     * Seta o conteúdo do bloco infAdFisco
     * @param infAdFisco Conteúdo
     */
    @Override
    public void SetInfAdFisco(String infAdFisco)
    {
        this.infAdFisco = infAdFisco;
    }
    
    /**
     * Seta o conteúdo do bloco infCpl
     * @param infCpl Conteúdo
     */
    @Override
    public void SetInfCpl(String infCpl)
    {
        this.infCpl = infCpl;
    }

    /**
     * Seta o valor total dos tributos
     * @param vTotTrib Total dos tributos
     */
    @Override
    public void SetVTotTrib(String vTotTrib)
    {
        this.vTotTrib = vTotTrib;
    }
   
    /**
     * Seta o conteúdo DigestValue
     * @param DigestValue DigestValue
     */
    @Override
    public void SetDigestValue(String DigestValue)
    {
        this.DigestValue = DigestValue;
    }
    
    /**
     * Seta o número de inscrição estadual da NF-e
     * @param ie Número de inscrição
     */
    @Override
    public void SetIE(String ie)
    {
        this.ie = ie;
    }
    
    /**
     * Seta o conteúdo da mensagem retornada pela SEFAZ
     * @param xMsg Conteúdo
     */
    @Override
    public void SetxMsg(String xMsg)
    {
        this.xMsg = xMsg;
    }
    
    /**
     * Método para preenchimento dos objetos após o parser
     */
    @Override
    public boolean PreencheOBJ(int Id)
    {
        // Kept outside the payment loop, so a detPag whose tPag is missing or does not parse
        // reuses the previous payment's code. The first payment then falls back to 0.
        int codigoPag = 0;

        boolean res = false;
        
        switch (Id)
        {
            case 0 -> this.SetNNF(this.getValue("nfeProc|NFe|infNFe|ide|nNF"));
            case 1 -> this.SetSerie(this.getValue("nfeProc|NFe|infNFe|ide|serie"));
            case 2 -> {
                this.SetDHEmi(this.getValue("nfeProc|NFe|infNFe|ide|dhEmi"));
                Log.i(TAG, "PreencheOBJ: " +
                        "\n\n" +
                        "=========================" +
                        "\n" +
                        "TESTE CASE2 OK..." +
                        "......................................................" +
                        "\n");
            }
            case 3 -> {
                this.SetTpAmb(this.getValue("nfeProc|NFe|infNFe|ide|tpAmb"));
                String chave;

                String qrCode = this.getValue("nfeProc|NFe|infNFeSupl|urlChave");

                //Valida se a QrCode está presente
                if (!qrCode.isEmpty()) {
                    // The key is the URL, a line break, then 44 characters of the infNFe Id
                    // attribute starting at offset 3. ConstroiInfQRCode later takes the last 55
                    // characters of this string, which is the 44 digits plus the 11 spaces added
                    // below.
                    chave = qrCode + "\n" +
                            Utilidades.mid(this.getProp("nfeProc|NFe|infNFe|Id"), 3, 44);

                    // Spaces the 44 key digits into groups of 4, counting from the end. Each
                    // insert lengthens chave by one, which also moves the bound chave.length() -
                    // 54 up by one. With k inserts done the test is 5k < 54, so the loop runs
                    // exactly 11 times (k = 0..10), once for each group of 4 digits.
                    for (int i = chave.length(); i > (chave.length() - 54); i -= 4) {
                        chave = Utilidades.insert(chave, i, " ");
                    }

                    Log.i(TAG, "PreencheOBJ: " +
                            "\n\n" +
                            "=========================" +
                            "\n" +
                            "TESTE CASE3 OK..." +
                            "......................................................" +
                            "\n");
                } else {

                    Log.i(TAG, "PreencheOBJ: " + this.chaveConsulta);
                    // Without urlChave the query URL is chosen by UF, read from the first 2 key
                    // digits of the Id. The 1 selects the query-by-key table in ObtemURL.
                    String srtParam = this.ObtemURL(Utilidades.getInt(Utilidades.mid(this.getProp("nfeProc|NFe|infNFe|Id"), 3, 2)), 1);

                    // ObtemURL returns an empty string for a UF missing from its table. Returning
                    // false here ends ConstroiOBJ, so every later field stays empty.
                    if (!srtParam.equals("")) {
                        chave = srtParam + "\n" +
                                Utilidades.mid(this.getProp("nfeProc|NFe|infNFe|Id"), 3, 44);

                        for (int i = chave.length(); i > (chave.length() - 54); i -= 4) {
                            chave = Utilidades.insert(chave, i, " ");
                        }

                        Log.i(TAG, "PreencheOBJ: " +
                                "\n\n" +
                                "=========================" +
                                "\n" +
                                "TESTE CASE3 OK 2..." +
                                "......................................................" +
                                "\n");
                    } else {
                        Log.i(TAG, "PreencheOBJ: " +
                                "\n\n" +
                                "=========================" +
                                "\n" +
                                "TESTE CASE3 FALSE..." +
                                "......................................................" +
                                "\n");
                        return false;
                    }
                }

                // Reached only on the two branches that built chave, since the other branch has
                // already returned.
                this.SetChaveConsulta(chave);
            }
            case 4 -> this.SetTpEmis(this.getValue("nfeProc|NFe|infNFe|ide|tpEmis"));
            // Formats the 14 CNPJ digits, with each insert index counted on the already grown
            // string. Example: 12345678000195 becomes 12.345678000195, then 12.345.678000195, then
            // 12.345.678/000195, then 12.345.678/0001-95, with "CNPJ " in front.
            case 5 -> this.SetCNPJEmit(
                Utilidades.prepend(
                    Utilidades.insert(
                        Utilidades.insert(
                                Utilidades.insert(
                                        Utilidades.insert(
                                                this.getValue("nfeProc|NFe|infNFe|emit|CNPJ"),
                                                2, "."),
                                        6, "."),
                                10, "/"),
                        15, "-"),
                "CNPJ "));
            case 6 -> this.SetRazaoSocial(this.getValue("nfeProc|NFe|infNFe|emit|xNome"));
            // The issuer address joins street and number with ", " and is not trimmed. Missing
            // parts leave extra spaces.
            case 7 -> this.SetEndereco(
                this.getValue("nfeProc|NFe|infNFe|emit|enderEmit|xLgr") + ", " +
                this.getValue("nfeProc|NFe|infNFe|emit|enderEmit|nro") + " " +
                this.getValue("nfeProc|NFe|infNFe|emit|enderEmit|xCpl") + " " +
                this.getValue("nfeProc|NFe|infNFe|emit|enderEmit|xBairro") + " " +
                this.getValue("nfeProc|NFe|infNFe|emit|enderEmit|xMun") + " " +
                this.getValue("nfeProc|NFe|infNFe|emit|enderEmit|UF"));
            case 8 -> this.SetIE(this.getValue("nfeProc|NFe|infNFe|emit|IE"));
            case 9 -> {
                String CNPJParam = this.getValue("nfeProc|NFe|infNFe|dest|CNPJ");
                //Verifica se existe a tag de  CNPJ 
                if (!CNPJParam.isEmpty()) {
                    this.SetCNPJConsumidor(
                            Utilidades.insert(
                                    Utilidades.insert(
                                            Utilidades.insert(
                                                    Utilidades.insert(CNPJParam, 2, "."),
                                                    6, "."),
                                            10, "/"),
                                    15, "-"));
                }
            }
            case 10 -> {
                String CPFParam = this.getValue("nfeProc|NFe|infNFe|dest|CPF");
                //Verifica se existe a tag de CPF 
                if (!CPFParam.isEmpty()) {
                    // Formats the 11 CPF digits. Example: 12345678909 becomes 123.45678909, then
                    // 123.456.78909, then 123.456.789-09.
                    this.SetCPFConsumidor(
                            Utilidades.insert(
                                    Utilidades.insert(
                                        Utilidades.insert(CPFParam, 3, "."),
                                        7, "."),
                                    11, "-"));
                } else {
                    // The empty value is stored, unlike case 9, which leaves the CNPJ unchanged.
                    this.SetCPFConsumidor(CPFParam);
                }
            }
            case 11 -> this.SetIDEstrConsumidor(this.getValue("nfeProc|NFe|infNFe|dest|idEstrangeiro"));
            // The parts are joined by single spaces and trimmed, so an absent dest address gives
            // an empty string. Empty middle parts still leave double spaces.
            case 12 -> this.SetEnderecoDest(
                    (this.getValue("nfeProc|NFe|infNFe|dest|enderDest|xLgr") + " " +
                    this.getValue("nfeProc|NFe|infNFe|dest|enderDest|nro") + " " +
                    this.getValue("nfeProc|NFe|infNFe|dest|enderDest|xCpl") + " " +
                    this.getValue("nfeProc|NFe|infNFe|dest|enderDest|xBairro") + " " +
                    this.getValue("nfeProc|NFe|infNFe|dest|enderDest|xMun") + " " +
                    this.getValue("nfeProc|NFe|infNFe|dest|enderDest|UF")).trim());
            case 13 -> this.SetNomeDest(this.getValue("nfeProc|NFe|infNFe|dest|xNome"));
            case 14 -> this.SetEnderecoEntrega(
                    (this.getValue("nfeProc|NFe|infNFe|entrega|xLgr") + " " +
                    this.getValue("nfeProc|NFe|infNFe|entrega|nro") + " " +
                    this.getValue("nfeProc|NFe|infNFe|entrega|xCpl") + " " +
                    this.getValue("nfeProc|NFe|infNFe|entrega|xBairro") + " " +
                    this.getValue("nfeProc|NFe|infNFe|entrega|xMun") + " " +
                    this.getValue("nfeProc|NFe|infNFe|entrega|UF")).trim());
            case 15 -> {
                //Sejam os itens
                NodeList itens = this.getList("nfeProc|NFe|infNFe|det");
                //Verifica se há itens
                if (itens != null) {
                    int qtdItens = itens.getLength();
                    //Verifica todos os itens
                    for (int i = 0; i < qtdItens; i++) {
                        Node item = itens.item(i);

                        // A fresh product for every det element. A det without prod is still
                        // added, carrying only nItem. A child element missing or without a text
                        // first child leaves that product field at its default.
                        produto = new ImplementacaoOBJPRODUTOXMLNFCE();

                        Node prods = Utilidades.namedItem(item, "prod", false);

                        if (prods != null) {

                            Node prod;

                            prod = Utilidades.namedItem(prods, "cProd", false);
                            if (prod != null) {
                                if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    produto.SetCodProduto(prod.getFirstChild().getNodeValue());
                                }
                            }

                            prod = Utilidades.namedItem(prods, "xProd", false);
                            if (prod != null) {
                                if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    produto.SetDescricao(prod.getFirstChild().getNodeValue());
                                }
                            }

                            prod = Utilidades.namedItem(prods, "qCom", false);
                            if (prod != null) {
                                if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    produto.SetQTD(prod.getFirstChild().getNodeValue());
                                }
                            }

                            prod = Utilidades.namedItem(prods, "uCom", false);
                            if (prod != null) {
                                if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    produto.SetUnidadeMed(prod.getFirstChild().getNodeValue());
                                }
                            }

                            prod = Utilidades.namedItem(prods, "vUnCom", false);
                            if (prod != null) {
                                if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    produto.SetValorUnit(prod.getFirstChild().getNodeValue());
                                }
                            }

                            prod = Utilidades.namedItem(prods, "vProd", false);
                            if (prod != null) {
                                if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    produto.SetValorBrutoProduto(prod.getFirstChild().getNodeValue());
                                }
                            }

                            prod = Utilidades.namedItem(prods, "cEAN", false);
                            if (prod != null) {
                                if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    produto.SetEAN13(prod.getFirstChild().getNodeValue());
                                }
                            }

                            prod = Utilidades.namedItem(prods, "vOutro", false);
                            if (prod != null) {
                                if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    produto.SetVOutrosProd(prod.getFirstChild().getNodeValue());
                                }
                            }

                            prod = Utilidades.namedItem(prods, "vDesc", false);
                            if (prod != null) {
                                if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    produto.SetVDescProd(prod.getFirstChild().getNodeValue());
                                }
                            }

                        }

                        // nItem is read as an attribute of det, not as a child of prod.
                        produto.SetNItem(Utilidades.attribute(item, "nItem"));

                        produtos.add(produto);

                        // Cleared so the field never points at a product already in the list.
                        produto = null;
                    }
                }
            }
            case 16 -> this.SetVProd(this.getValue("nfeProc|NFe|infNFe|total|ICMSTot|vProd"));
            case 17 -> this.SetVFrete(this.getValue("nfeProc|NFe|infNFe|total|ICMSTot|vFrete"));
            case 18 -> this.SetVSeg(this.getValue("nfeProc|NFe|infNFe|total|ICMSTot|vSeg"));
            case 19 -> this.SetVDesc(this.getValue("nfeProc|NFe|infNFe|total|ICMSTot|vDesc"));
            case 20 -> this.SetVOutros(this.getValue("nfeProc|NFe|infNFe|total|ICMSTot|vOutro"));
            case 21 -> this.SetVNF(this.getValue("nfeProc|NFe|infNFe|total|ICMSTot|vNF"));
            case 22 -> {
                NodeList pagamentos = this.getList("nfeProc|NFe|infNFe|pag|detPag");

                // Also shared across payments. A code with no label in the switch below, such as 0
                // or 6, keeps the previous label, or an empty one for the first payment.
                String meioPag = "";

                if (pagamentos != null) {
                    int qtPagamentos = pagamentos.getLength();
                    //Verifica todos os pagamentos

                    for (int i = 0; i < qtPagamentos; i++) {

                        Node pagamento = pagamentos.item(i);

                        Node indPag = Utilidades.namedItem(pagamento, "tPag", false);

                        Node prod = Utilidades.namedItem(pagamento, "vPag", false);

                        //Um tPag inválido mantém o código do pagamento anterior
                        if (indPag != null) {
                            if (indPag.hasChildNodes() && indPag.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                try {
                                    codigoPag = Integer.parseInt(indPag.getFirstChild().getNodeValue());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        switch (codigoPag) {
                            case 1 -> meioPag = "Dinheiro";
                            case 2 -> meioPag = "Cheque";
                            case 3 -> meioPag = "Cartão de Crédito";
                            case 4 -> meioPag = "Cartão de Débito";
                            case 5 -> meioPag = "Crédito Loja";
                            case 10 -> meioPag = "Vale Alimentação";
                            case 11 -> meioPag = "Vale Refeição";
                            case 12 -> meioPag = "Vale Presente";
                            case 13 -> meioPag = "Vale Combustível";
                            case 99 -> meioPag = "Outros";
                        }

                        //Inicia um novo objeto infoPag.
                        info = new infoPag();

                        info.meioPgto = meioPag;

                        if (prod != null) {
                            if (prod.hasChildNodes() && prod.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                try {
                                    info.valorPago = Double.parseDouble(prod.getFirstChild().getNodeValue());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        //Adiciona o objeto no ArrayList global
                        this.infoPagamento.add(info);
                        //Cancela o objeto
                        info = null;
                    }
                }
            }
            case 23 -> this.SetVTroco(this.getValue("nfeProc|NFe|infNFe|pag|vTroco"));
            case 24 -> this.SetNProtocolo(this.getValue("nfeProc|protNFe|infProt|nProt"));
            case 25 -> this.SetDHRecpto(this.getValue("nfeProc|protNFe|infProt|dhRecbto"));
            case 26 -> this.SetInfAdFisco(this.getValue("nfeProc|NFe|infNFe|infAdic|infAdFisco"));
            case 27 -> this.SetInfCpl(this.getValue("nfeProc|NFe|infNFe|infAdic|infCpl"));
            case 28 -> this.SetVTotTrib(this.getValue("nfeProc|NFe|infNFe|total|ICMSTot|vTotTrib"));
            case 29 -> this.SetDigestValue(this.getValue("nfeProc|NFe|Signature|SignedInfo|Reference|DigestValue"));
            case 30 -> this.SetxMsg(this.getValue("nfeProc|protNFe|infProt|xMsg"));
            case 31 -> {
                this.SetCUF(this.getValue("nfeProc|NFe|infNFe|ide|cUF"));
            }
            default -> {
                //Não há mais campos a preencher
                return res;
            }
        }

        return true;
    }
    
    /**
     * Método responsável pela construção dos dados da OBJXML
     * completa
     * @return Verdadeiro para leitura com êxito
     */ 
    @Override
    public boolean ConstroiOBJ()
    {
        // Builds the whole object by calling PreencheOBJ with Id 0, 1, 2 and so on until it
        // returns false. That happens at the first Id with no case (32), or earlier if case 3
        // cannot form the access key. In that case fields 4 to 31 keep their empty defaults. The
        // method returns true whatever happened.
        boolean toRet = true;
        
        int I = 0;
        
        while (toRet)
        {
            //Preenche os objetos.
            toRet = this.PreencheOBJ(I);
            
            I++;
        }
        
        Log.i(TAG, "ConstroiOBJ: " +
                "=========================" +
                "TERMINO CONSTROI OBJ......................." +
                "\n");
        
        Log.i(TAG, "ConstroiOBJ: "+ I);
        
        return true;
    }
         
    /**
     * Método para geração do cabeçalho
     * @param cfgNFCe Configuração da NF-e
     * @param cfgBandeiras Imprime a razão social em negrito
     * @return String para impressão do cabeçalho
     */
    @Override
    public char[] PreencheCabecalho(int cfgNFCe, boolean cfgBandeiras)
    {
        //Variável com o controle de bandeira
        BitSet uma = new BitSet(16);

        //Inicializa a variável uma a partir da configuração
        uma = Utilidades.intToBits(cfgNFCe);

        String cabecalho = this.GetCNPJEmit();
        
        //Verifica se deve aparecer a IE e imprime caso positivo
        if (uma.get(7))
        {
            cabecalho += " IE: " + this.GetIE() + "\n";
        }
        
        //Imprime com negrito
        if (cfgBandeiras)
        {

            // ESCPOS.NEGRITO and CANC_NEGRITO are printer command bytes carried in the String, so
            // bold covers only the razão social line.
            cabecalho +=
                    new String(ESCPOS.NEGRITO)+ //Inicia impressão com negrito
                    " " + this.GetRazaoSocial() + "\n" +
                    new String(ESCPOS.CANC_NEGRITO) + //Cancela o modo negrito
                    this.GetEndereco() + "\n";
        }
        else
        {
            cabecalho += " " + this.GetRazaoSocial() + "\n" +
                        this.GetEndereco() + "\n";
        }
                
        return cabecalho.toCharArray();
    } 

    /**
     * Constrói o cabeçalho de itens da NFCe
     * @param cfgNFCe Variável de configuração
     * @param colunas Colunas do documento
     * @return Cabeçalho dos itens
     */
    @Override
    public char[]PreencheLegendaProduto(int cfgNFCe, int colunas) {

        BitSet uma = new BitSet(16);

        //Variável com o controle de bandeira
        uma = Utilidades.intToBits(cfgNFCe);

        String legendaProd = "";

        // The fixed-text legend exists only for 64 columns, while PreencheLinhaProduto also
        // accepts 65. Any other width, 65 included, takes the legend from ImplementacaoBematech,
        // which replaces this.ib.
        if (colunas == 64) {
            // Bit 8 adds the item number column "N". Bit 1 widens the code column for EAN. Bit 2
            // is checked only when bit 8 is off, and with bit 1 off the bit 2 and default legends
            // are identical.
            if (uma.get(8)) {

                if (uma.get(1)){
                    legendaProd = "N   Código        Descrição        " +
                            "Qtde  UN   Vl Unit   Vl Total";
                } else {
                    legendaProd = "N   Código  Descrição              " +
                            "Qtde  UN   Vl Unit   Vl Total";
                }

            } else if (uma.get(2)) {

                if (uma.get(1)){
                    legendaProd = "Código        Descrição            " +
                            "Qtde  UN   Vl Unit   Vl Total";
                } else {
                    legendaProd = "Código  Descrição                  " +
                            "Qtde  UN   Vl Unit   Vl Total";
                }

            }else if (!uma.get(2) && uma.get(1)){

                legendaProd = "Código        Descrição            " +
                        "Qtde  UN   Vl Unit   Vl Total";
            } else {

                legendaProd = "Código  Descrição                  " +
                        "Qtde  UN   Vl Unit   Vl Total";
            }
        }
        else
        {
            this.ib = new ImplementacaoBematech(this.con);

            legendaProd = new String(this.ib.PreencheLegendaProduto(cfgNFCe));
        }

        return legendaProd.toCharArray();
    }
    
    /**
     * Método para preenchimento da forma como o produto 
     * será apresentado
     * @param objprodutoxmlnfce OBJPRODUTOXMLNFCE
     * @param cfgNFCe Configuração da NF-e
     * @param colunas Quantidade de colunas disponíveis
     * @return Linha préformatada
     */
    @Override
    public char[] PreencheLinhaProduto(ImplementacaoOBJPRODUTOXMLNFCE objprodutoxmlnfce,
                                int cfgNFCe,
                                int colunas)
    {
        String linha; //Linha a ser formatada
                
        //Variável com o controle de bandeira
        BitSet uma = new BitSet(16);

        //Inicializa a variável uma a partir da configuração
        uma = Utilidades.intToBits(cfgNFCe);

        String cod = "";
        
        double valUnit; //Valor unitário
        
        //Formata o código a ser utilizado...
        if (colunas == 64 || colunas == 65) {

            //Controla a formatação referente ao novo tipo de código de barras aceito.
            if (uma.get(8)) {

                //Utiliza o EAN, se houver.
                if (uma.get(1)) {
                    // With bit 8 and bit 1 the code column is nItem in 3 plus a space plus 14 for
                    // the EAN, 18 in all. At 64 columns the pieces add up to 18 + 15 (description
                    // 64-50 plus space) + 7 + 1 + 3 (qty, space, unit) + 9 + 1 + 10 = 64.
                    String Inc = Utilidades.leftJustified(objprodutoxmlnfce.GetNItem(), 3, ' ', true);

                    // The literal "SEM GTIN" in cEAN means there is no barcode, so the product
                    // code is printed in the same width.
                    if(!objprodutoxmlnfce.GetEAN13().equals("SEM GTIN")) {
                        cod = Inc + " " +
                                Utilidades.leftJustified(objprodutoxmlnfce.GetEAN13(), 14, ' ', true);
                    }else{
                        cod = Inc + " " +
                                Utilidades.leftJustified(objprodutoxmlnfce.GetCodProduto(), 14, ' ', true);
                    }
                } else {//Utiliza o código simples.

                    // With bit 8 and without bit 1 the column is 3 + 1 + 8 = 12. Description 64-44
                    // = 20 plus a space gives 21, then quantity 11 and values 20, totalling 64.
                    cod = Utilidades.leftJustified(objprodutoxmlnfce.GetNItem(), 3, ' ', true) + " " +
                            Utilidades.leftJustified(objprodutoxmlnfce.GetCodProduto(), 8, ' ', true);
                }

                // Padrão anterior.
            } else {

                if (uma.get(1)) {

                    if(!objprodutoxmlnfce.GetEAN13().equals("SEM GTIN")) {
                        // Without bit 8 the EAN column is 13 plus a space. With description 64-44
                        // = 20 plus a space, quantity width 5 + 1 + 3 and values 20, the line is
                        // again 64.
                        cod = Utilidades.leftJustified(objprodutoxmlnfce.GetEAN13(), 13, ' ', true) + " ";
                    }else{
                        cod = Utilidades.leftJustified(objprodutoxmlnfce.GetCodProduto(), 13, ' ', true) + " ";
                    }
                } else {
                    // A 7-wide code plus a space leaves a 64-38 = 26 wide description. 8 + 27 + 9
                    // + 20 = 64.
                    cod = Utilidades.leftJustified(objprodutoxmlnfce.GetCodProduto(), 7, ' ', true) + " ";
                }
            }
        }

        //Controle sobre o conteúdo dos objetos produtos.
        if (colunas == 64 || colunas == 65) {

            //Controla a estrutura do cupom para montar o campo descrição
            //e aplicar os cortes necessários para alinhamento
            if(uma.get(8)){

                if (uma.get(1)){

                    //Verifica se está utilizando a quebra de linha no cupom
                    if(!uma.get(2)){

                        cod += Utilidades.leftJustified(objprodutoxmlnfce.GetDescricao(), colunas-50, ' ', true) + " ";
                    }else {

                        // With bit 2 the full description is printed without truncation. A line
                        // break and fixed indentation then move quantity and values onto a second
                        // line, so the column-width sums above do not apply.
                        String descQuebra = objprodutoxmlnfce.GetDescricao() + "\n                                  ";

                        cod += descQuebra + " ";
                    }

                } else {
                    //Verifica se está utilizando a quebra de linha no cupom
                    if(!uma.get(2)){

                        cod += Utilidades.leftJustified(objprodutoxmlnfce.GetDescricao(), colunas-44, ' ', true) + " ";
                    }else {

                        String descQuebra = objprodutoxmlnfce.GetDescricao() + "\n                                  ";

                        cod += descQuebra + " ";
                    }
                }

            }else {

                if(uma.get(2)){

                    String descQuebra = objprodutoxmlnfce.GetDescricao() + "\n                                  ";

                    cod += descQuebra + " ";
                }else{

                    if (uma.get(1)) {

                        cod += Utilidades.leftJustified(objprodutoxmlnfce.GetDescricao(),
                                colunas - 44, ' ',true) + " ";
                    } else {

                        cod += Utilidades.leftJustified(objprodutoxmlnfce.GetDescricao(),
                                colunas - 38, ' ', true) + " ";
                    }
                }
            }

        }
        
        //Caso seja 64 colunas acrescenta os demais valores...
        if (colunas == 64 || colunas == 65) {

            // The quantity column is 7 only when bit 8 is on and bit 2 is off, matching the
            // narrower description in that layout. Otherwise it is 5.
            int tamano = 5;

            if(uma.get(8) && !uma.get(2)){
                tamano = 7;
            }

            //Acrescenta a quantidade e unidade de medida
            cod +=
                    Utilidades.rightJustified(objprodutoxmlnfce.GetQTD().replace(".", ","), tamano, ' ', true) + " " +
                    Utilidades.leftJustified(objprodutoxmlnfce.GetUnidadeMed(), 3, ' ', true);
                    

            //Converte e acrescenta o valor unitário
            try
            {
                // An unparsable unit price prints as zero instead of failing the line. The gross
                // value is passed to FormatarMoeda as the raw string.
                valUnit = Double.parseDouble(objprodutoxmlnfce.GetValorUnit());
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                valUnit = 0.00;
            }

            cod += Utilidades.rightJustified(this.FormatarMoeda(
                    Utilidades.numFmt(valUnit)),
                    9, ' ', true) + " ";
            
            //Acrescenta o valor bruto do produto
            cod += Utilidades.rightJustified(
                    this.FormatarMoeda(objprodutoxmlnfce.GetValorBrutoProduto()),
                    10, ' ', true);
            
            linha = cod;
        }
        else
        {
            this.ib = new ImplementacaoBematech(this.con);
            
            linha = new String(this.ib.LinhaProduto(cfgNFCe,objprodutoxmlnfce));
        }
        
        return linha.toCharArray();
    }     

    /**
     * Retorna a URL para consulta em função da UF e ambiente
     * @param uf Código da UF
     * @param mensagem 1: consulta pela chave, outro valor: consulta via QRCode
     * @return String com a URL consulta
     */
    @Override
    public String ObtemURL(int uf, int mensagem)
    {
        //Variável para retorno da função
        String retorno = "";

        // A tpAmb of 1 selects the production addresses. Any other value, including an empty or
        // unparsable one, selects homologação where a UF has a separate address.
        int ambiente = Utilidades.getInt(this.GetTpAmb());
        
        //Verifica a mensagem a ser enviada
        if (mensagem == 1)
        {//Consulta a situação atual da NFC-e no Web site da SEFAZ autorizadora
            
            //Efetua o desvio em função do UF
            switch (uf)
            {
                case 11: //RO - Rondônia
                    retorno =
                            "www.sefin.ro.gov.br/nfce/consulta";
                    break;
                case 12: //AC - Acre
                    retorno =
                            "www.sefaznet.ac.gov.br/nfce/consulta";
                    break;
                case 13: //AM - Amazonas
                    retorno =
                            "www.sefaz.am.gov.br/nfce/consulta";
                    break;
                case 14: //RR - Roraima
                    retorno =
                            "www.sefaz.rr.gov.br/nfce/consulta";
                    break;
                case 15: //PA - Pará
                    retorno = 
                            "www.sefa.pa.gov.br/nfce/consulta";
                    break;
                case 16: //AP - Amapá
                    retorno = 
                            "www.sefaz.ap.gov.br/nfce/consulta";
                    break;
                case 17: //TO - Tocantins
                    retorno = 
                            "www.sefaz.to.gov.br/nfce/consulta";
                    break;
                case 21: //MA - Maranhão
                    retorno = 
                            "www.sefaz.ma.gov.br/nfce/consulta";
                    break;
                case 22: //PI - Piauí
                    retorno = 
                            "www.sefaz.pi.gov.br/nfce/consulta";
                    break;
                case 23: //CE - Ceará
                    retorno = 
                            "www.sefaz.ce.gov.br/nfce/consulta";
                    break;
                case 24: //RN - Rio Grande do Norte
                    retorno = 
                            "www.set.rn.gov.br/nfce/consulta";
                    break;
                case 25: //PB - Paraíba
                    retorno = 
                            "www.receita.pb.gov.br/nfce/consulta";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "www.receita.pb.gov.br/nfcehom";
                    }
                    break;
                case 26: //PE - Pernambuco
                    retorno = 
                            "www.sefaz.pe.gov.br/nfce/consulta";
                    break;
                case 27: //AL - Alagoas
                    retorno = 
                            "www.sefaz.al.gov.br/nfce/consulta";
                    break;
                case 28: //SE - Sergipe
                    retorno = 
                            "www.sefaz.se.gov.br/nfce/consulta";
                    break;
                case 29: //BA - Bahia
                    retorno =
                            "http://www.sefaz.ba.gov.br/nfce/consulta";
                    if (ambiente != 1)
                    {
                        retorno =
                            "http://hinternet.sefaz.ba.gov.br/nfce/consulta";
                    }
                    break;
                case 31: //MG - Minas Gerais
                    retorno =
                            "www.fazenda.mg.gov.br/nfce/consulta";
                    break;
                case 32: //ES - Espirito Santo
                    retorno =
                            "www.sefaz.es.gov.br/nfce/consulta";
                    break;
                case 33: //RJ - Rio de Janeiro
                    retorno =
                            "www.fazenda.rj.gov.br/nfce/consulta";
                    break;
                case 35: //SP - São Paulo
                    retorno =
                            "https://www.nfce.fazenda.sp.gov.br/consulta";
                    if (ambiente != 1)
                    {
                        retorno =
                            "https://www.homologacao.nfce.fazenda.sp.gov.br/consulta";
                    }
                    break;
                case 41: //PR - Paraná
                    retorno =
                            "www.fazenda.pr.gov.br/nfce/consulta";
                    break;
                case 43: //RS - Rio Grande do Sul
                    retorno =
                            "www.sefaz.rs.gov.br/nfce/consulta";
                    break;
                case 50: //MS - Mato Grosso do Sul
                    retorno =
                            "www.dfe.ms.gov.br/nfce/consulta";
                    break;
                case 51: //MT - Mato Grosso
                    retorno =
                            "www.sefaz.mt.gov.br/nfce/consulta";
                    break;
                case 52: //GO - Goiás
                    retorno =
                            "www.sefaz.go.gov.br/nfce/consulta";
                    break;
                case 53: //DF - Distrito Federal
                    retorno =
                            "www.fazenda.df.gov.br/nfce/consulta";
                    break;
            }                
        }
        else
        {//Consulta via QRCode no Web site da SEFAZ autorizadora
            
            //Efetua o desvio em função do UF
            switch (uf)
            {
                case 11: //RO - Rondônia
                    retorno =
                            "http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp";
                    break;
                case 12: //AC - Acre
                    retorno =
                    	    "http://www.sefaznet.ac.gov.br/nfce/qrcode?";
                    if (ambiente != 1)
                    {
                        retorno =
                        	    "http://www.hml.sefaznet.ac.gov.br/nfce/qrcode?";
                    }
                    break;
                case 13: //AM - Amazonas
                    retorno =
                            "sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp?chNFe=";
                    if (ambiente != 1)
                    {
                        retorno =
                                "homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp?chNFe=";
                    }
                    break;
                case 14: //RR - Roraima
                    retorno = 
                            "https://www.sefaz.rr.gov.br/nfce/servlet/qrcode";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "http://200.174.88.103:8080/nfce/servlet/qrcode";
                    }
                    break;
                case 15: //PA - Pará
                    retorno = 
                            "https://appnfc.sefa.pa.gov.br/portal/view/consultas/nfce/nfceForm.seam";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "https://appnfc.sefa.pa.gov.br/portal-homologacao/view/consultas/nfce/nfceForm.seam";
                    }
                    break;
                case 16: //AP - Amapá
                    retorno = 
                            "https://www.sefaz.ap.gov.br/nfce/nfcep.php";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "https://www.sefaz.ap.gov.br/nfcehml/nfce.php";
                    }
                    break;
                case 17: //TO - Tocantins
                    retorno = 
                            "http://apps.sefaz.to.gov.br/portal-nfce/qrcodeNFCe";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "http://apps.sefaz.to.gov.br/portal-nfce-homologacao/qrcodeNFCe";
                    }
                    break;
                case 21: //MA - Maranhão
                    retorno = 
                            "nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "homologacao.sefaz.ma.gov.br/portal/consultarNFCe.jsp";
                    }
                    break;
                case 22: //PI - Piauí
                    retorno = 
                            "http://webas.sefaz.pi.gov.br/nfceweb/consultarNFCe.jsf";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "http://webas.sefaz.pi.gov.br/nfceweb-homologacao/consultarNFCe.jsf";
                    }
                    break;
                case 24: //RN - Rio Grande do Norte
                    retorno = 
                            "http://nfce.set.rn.gov.br/consultarNFCe.aspx";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "http://hom.nfce.set.rn.gov.br/consultarNFCe.aspx";
                    }
                    break;
                case 25: //PB - Paraíba
                    retorno = 
                            "http://www.receita.pb.gov.br/nfce?p=";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "http://www.receita.pb.gov.br/nfcehom?p=";
                    }
                    break;
                case 26: //PE - Pernambuco
                    retorno = 
                            "http://nfce.sefaz.pe.gov.br/nfce-web/consultarNFCe";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "http://nfcehomolog.sefaz.pe.gov.br/nfce-web/consultarNFCe";
                    }
                    break;
                case 27: //AL - Alagoas
                    retorno = 
                            "http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp";
                    break;
                case 28: //SE - Sergipe
                    retorno = 
                            "http://www.nfce.se.gov.br/portal/consultarNFCe.jsp";
                    if (ambiente != 1)
                    {
                        retorno = 
                                "http://www.hom.nfe.se.gov.br/portal/consultarNFCe.jsp";
                    }
                    break;
                case 29: //BA - Bahia
                    retorno =
                            "http://nfe.sefaz.ba.gov.br/servicos/nfce/modulos/geral/NFCEC_consulta_chave_acesso.aspx";
                    if (ambiente != 1)
                    {
                        retorno =
                            "http://hnfe.sefaz.ba.gov.br/servicos/nfce/modulos/geral/NFCEC_consulta_chave_acesso.aspx";
                    }
                    break;
                case 33: //RJ - Rio de Janeiro
                    retorno =
                            "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode?p=";
                    break;
                case 35: //SP - São Paulo
                    retorno =
                            "https://www.nfce.fazenda.sp.gov.br/qrcode";
                    if (ambiente != 1)
                    {
                        retorno =
                            "https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode";
                    }
                    break;
                case 41: //PR - Paraná
                    retorno =
                            "http://www.fazenda.pr.gov.br/nfce/qrcode?";
                    break;
                case 43: //RS - Rio Grande do Sul
                    retorno =
                            "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx";
                    break;
                case 50: //MS - Mato Grosso do Sul
                    retorno =
                    		"http://www.dfe.ms.gov.br/nfce/qrcode?";
                    break;
                case 51: //MT - Mato Grosso
                    retorno =
                            "http://www.sefaz.mt.gov.br/nfce/consultanfce";
                    if (ambiente != 1)
                    {
                        retorno =
                            "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce";
                    }
                    break;
                case 52: //GO - Goiás
                    retorno =
                            "http://nfe.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe";
                    if (ambiente != 1)
                    {
                        retorno =
                            "http://homolog.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe";
                    }
                    break;
                case 53: //DF - Distrito Federal
                    retorno =
                            "http://dec.fazenda.df.gov.br/ConsultarNFCe.aspx";
                    break;
            }                 
        }
        
        return retorno;        
    }
    
    /**
     * Método para criação da String que será utilizada para
     * geração do QRCode
     * @param idToken Id do Token
     * @param Token Token a ser inserido no cupom
     * @return String do qrcode 
     */ 
    @Override
    public String ConstroiInfQRCode(int idToken, String Token)
    {
        // A ready qrCode element in infNFeSupl is returned unchanged, and idToken and Token are
        // then ignored.
        String qrCode = this.getValue("nfeProc|NFe|infNFeSupl|qrCode");

        //Valida se a QrCode está presente
        if (!qrCode.isEmpty())
        {
            //Retorna QrCode pronto
            return qrCode;
        }

        //Chave de acesso sem espaços
        String inf = Utilidades.right(this.GetChaveConsulta(),55).replace(" ","") + "|";

        inf += "2|"; //Versão do QRCode

        inf += this.GetTpAmb() + "|"; //Tipo de ambiente

        // Day of emission, vNF and the hex DigestValue go into the string only when tpEmis is not
        // "1". With tpEmis "1" the string is key|2|tpAmb|idToken plus Token.
        if (!this.GetTpEmis().equals("1"))
        {
            // Two characters from offset 8 of dhEmi. For a value shaped like yyyy-mm-ddThh:mm:ss
            // these are the day digits.
            inf += Utilidades.mid(this.GetDHEmi(),8,2) + "|"; //Dia da emissão
            inf += this.GetVNF() + "|"; //Valor total da NFCe

            //DigestValue convertido para hexadecimal
            inf += Utilidades.toHex(this.GetDigestValue().getBytes(StandardCharsets.UTF_8),false) + "|";
        }

        // idToken is written as its decimal digits and followed directly by Token with no
        // separator. The SHA-1 below is computed over this full string, Token included.
        inf += idToken + Token;

        byte[] hash = null;

        try
        {
            //Gera o SHA-1 com a INF Atualizada
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // UTF-8 is used on both the hashed bytes and the DigestValue bytes, so the hash does
            // not depend on the device's default charset.
            sha1.update(inf.getBytes(StandardCharsets.UTF_8));
            hash = sha1.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

       //Separa o token da INF
       inf = Utilidades.left(inf,inf.length() - Token.length());

       inf += "|" + Utilidades.toHex(hash, true);//Inclui o hash em hexadecimal

        //Seja a URL a ser incluída
        String URL = this.ObtemURL(Utilidades.getInt(Utilidades.left(inf,2)),0);

        //Retira as quebras de linha
       return Utilidades.prepend(inf,URL).replace(Character.toString('\n'),"");
    }
    
    
    
    /**
     * Função para copiar para prosseguir com o XML e retornar o conteúdo
     * @param XML base64 ou path para o arquivo
     * @return String XML
     * @throws Exception 
     */
    public static String TradutorXMLNFCe(String XML) throws Exception
    {
        //Caso seja o path ...
        if (XML.startsWith("path="))
        {
            XML = XML.replaceFirst("path=","");
            
            //Lê o arquivo e o atribui para a variável.
            XML = Utilidades.readFromFile(XML);       
        }
         //Caso seja o base64 ...
        else if (XML.startsWith("base64=")) {
            
            XML = XML.replaceFirst("base64=","");
            
            //Decodifica o base64
            XML = new String(Utilidades.decodeBase64(XML));
        }
        
        //Caso a variável XML não tenha sido preenchida não será válida
        if (XML.isEmpty()) {
            
            throw new Exception("Nenhum dado recebido");
        }
        
        return XML;
    }
    

}
