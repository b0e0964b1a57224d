/*
 * Holds a fixed, in-memory table of printer hardware descriptions and a list of supported NFC
 * version strings, both built in the constructor. Callers read entries by position, or turn a
 * model name into its numeric id. Entries are returned by reference, so column changes made
 * through setNumColunas on a returned entry are seen by every later reader of the same
 * dsImpressora instance.
 */
package com.altania.e1.Impressora.Config;

import java.util.ArrayList;

public class dsImpressora {

    /**
     * Entries are added in id order, so each entry's id equals its position in the list (0 through
     * 25). An id from getIDHardwareByModelo can therefore be passed straight to
     * getIDHardwareImpressora.
     */
    private final ArrayList<infoHW> IDHardwareImpressora;

    private final ArrayList<String> versoesNFCSuportada;

    public dsImpressora() {

        // Arguments map by position to id, modelo, VID, PID, codPage, the two QR-code page-mode
        // alignment values, and then the two column counts. For I9 that gives VID 8401, PID 28680,
        // codPage 16, alignment 15 and 0, and columns 48 and 64.
        infoHW I9 = new infoHW(0, "I9", 8401, 28680, 16, 15, 0, 48, 64);
        infoHW I7 = new infoHW(1, "I7", 8401, 28679, 16, 15, 0, 48, 64);
        infoHW IX = new infoHW(2, "IX", 5455, 1303, 16, 180, 1, 48, 64);
        infoHW BkT681 = new infoHW(3, "BK-T681", 5455, 4864, 16, 150, 1, 42, 56);
        infoHW FitPos = new infoHW(4, "FITPOS", 26488, 274, 16, 15, 0, 48, 64);
        // L42, L42PRO and TT042-50 store -1 for both column counts, so readers of numColunaA or
        // numColunaB get -1 for them until setNumColunas replaces the values.
        infoHW L42 = new infoHW(5, "L42", 5455, 4864, 16, 15, 0, -1, -1);
        infoHW L42pro = new infoHW(6, "L42PRO", 8401, 1792, 16, 15, 0, -1, -1);
        infoHW MP4200 = new infoHW(7, "MP-4200", 2843, 3, 2, 15, 0, 42, 65);
        infoHW MP2800 = new infoHW(8, "MP-2800", 2843, 7, 16, 15, 0, 48, 64);
        infoHW DR800 = new infoHW(9, "DR800", 9144, 5, 16, 15, 0, 48, 64);
        infoHW SMARTPOS = new infoHW(10, "SMARTPOS", 1478, 36901, 16, 15, 0, 32, 42);
        infoHW T042050 = new infoHW(11, "TT042-50",4611,368, 16, 15, 0, -1, -1);
        infoHW M8 = new infoHW(12, "M8", 0, 0, 16, 15, 0, 32, 42);
        infoHW I8 = new infoHW(13, "I8", 8137, 8214, 16, 15, 0, 48, 64);
        infoHW I7PLUS = new infoHW(14, "I7 PLUS", 1155, 1803, 16, 15, 0, 48, 64);
        // Swift 1, I22T01, M2-Pro and D1 share VID 6353 and PID 20200, and D4-504 and D4-503 share
        // 8711 and 6. VID and PID alone therefore do not tell these entries apart.
        infoHW SWIFT_1 = new infoHW(15, "Swift 1", 6353,20200, 16,15, 0, 32,42);
        infoHW I22T01 = new infoHW(16, "I22T01", 6353,20200, 16,15,0, 48,72);
        infoHW M2203 = new infoHW(17,"M2-203", 3725, 8220, 16, 15,0, 32,42);
        infoHW M2PRO = new infoHW(18,"M2-Pro", 6353, 20200, 16, 15,0, 32,42);
        infoHW D4_504 = new infoHW(19,"D4-504", 8711, 6, 16, 15, 0, 48, 72);
        infoHW MP4200_HS = new infoHW(20,"MP-4200 HS", 2843, 32, 16, 15,0, 48,64);
        // This entry and the one above both carry the name MP-4200 HS, so a lookup by that name
        // always resolves to the first one, id 20.
        infoHW MP4200_HS_WCH = new infoHW(21,"MP-4200 HS", 10473, 653, 16, 15,0, 48,64);
        infoHW D4_503 = new infoHW(22,"D4-503", 8711, 6, 16, 15, 0, 48, 72);
        infoHW D1 = new infoHW(23,"D1", 6353, 20200, 16, 15,0, 32,42);
        infoHW RK3568 = new infoHW(24,"RK3568_R", 4070, 33054, 16, 15,0, 64,48);
        infoHW M11_PRO = new infoHW(25,"M11Pro", 8711, 23, 16, 15,0, 64,48);

        IDHardwareImpressora = new ArrayList<>();
        IDHardwareImpressora.add(I9);
        IDHardwareImpressora.add(I7);
        IDHardwareImpressora.add(IX);
        IDHardwareImpressora.add(BkT681);
        IDHardwareImpressora.add(FitPos);
        IDHardwareImpressora.add(L42);
        IDHardwareImpressora.add(L42pro);
        IDHardwareImpressora.add(MP4200);
        IDHardwareImpressora.add(MP2800);
        IDHardwareImpressora.add(DR800);
        IDHardwareImpressora.add(SMARTPOS);
        IDHardwareImpressora.add(T042050);
        IDHardwareImpressora.add(M8);
        IDHardwareImpressora.add(I8);
        IDHardwareImpressora.add(I7PLUS);
        IDHardwareImpressora.add(SWIFT_1);
        IDHardwareImpressora.add(I22T01);
        IDHardwareImpressora.add(M2203);
        IDHardwareImpressora.add(M2PRO);
        IDHardwareImpressora.add(D4_504);
        IDHardwareImpressora.add(MP4200_HS);
        IDHardwareImpressora.add(MP4200_HS_WCH);
        IDHardwareImpressora.add(D4_503);
        IDHardwareImpressora.add(D1);
        IDHardwareImpressora.add(RK3568);
        IDHardwareImpressora.add(M11_PRO);

        versoesNFCSuportada = new ArrayList<>();
        versoesNFCSuportada.add("4.00");
    }

    /**
     * The index is a list position, valid from 0 to getIDHardwareImpressoraSize() - 1; any other
     * value makes ArrayList throw IndexOutOfBoundsException.
     */
    public infoHW getIDHardwareImpressora(int index) {
        return IDHardwareImpressora.get(index);
    }

    public int getIDHardwareImpressoraSize() {
        return IDHardwareImpressora.size();
    }

    public String getVersoesNFCSuportada(int index) {
        return versoesNFCSuportada.get(index);
    }

    public int getVersoesNFCSuportadaSize() {
        return versoesNFCSuportada.size();
    }

    /**
     * Scans the list in order with a case-insensitive compare and returns the id of the first
     * match, so "i9" gives 0. No match, including a null modelo, yields -1.
     */
    public int getIDHardwareByModelo(String modelo) {
        for (infoHW h : IDHardwareImpressora) {
            if (h.modelo.equalsIgnoreCase(modelo)) {
                return h.id;
            }
        }
        return -1;
    }

    // MARK: - Estrutura de Hardware das impressoras -

    public static class infoHW {
        public final int id;
        public final String modelo;
        public final int VID;
        public final int PID;
        public final int codPage;
        /**
         * Column counts are not final: they start from the constructor's numCol80mmA and
         * numCol80mmB and can be replaced later by setNumColunas.
         */
        public int numColunaA;
        public int numColunaB;
        private int tipoBobinaAtual = 0;
        public final int alinhamentoQRCodeModoPaginaL;
        public final int alinhamentoQRCodeModoPaginaH;

        public infoHW(
                int id,
                String modelo,
                int VID,
                int PID,
                int codPage,
                int alinhamentoQRCodeModoPaginaL,
                int alinhamentoQRCodeModoPaginaH,
                int numCol80mmA,
                int numCol80mmB
        ) {
            this.id = id;
            this.modelo = modelo;
            this.VID = VID;
            this.PID = PID;
            this.codPage = codPage;
            this.alinhamentoQRCodeModoPaginaL = alinhamentoQRCodeModoPaginaL;
            this.alinhamentoQRCodeModoPaginaH = alinhamentoQRCodeModoPaginaH;
            this.numColunaA = numCol80mmA;
            this.numColunaB = numCol80mmB;
        }

        /**
         * Replaces both column counts and records tipo in tipoBobinaAtual in a single call;
         * tipoBobinaAtual stays 0 until this is first called.
         */
        public void setNumColunas(int numColunaA, int numColunaB, int tipo){
            this.numColunaA = numColunaA;
            this.numColunaB = numColunaB;
            this.tipoBobinaAtual = tipo;
        }

        public int getTipoBobinaAtual(){
            return this.tipoBobinaAtual;
        }
    }
}
