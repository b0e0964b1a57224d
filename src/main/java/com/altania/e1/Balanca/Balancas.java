/*
 * Builds a fixed catalog of the four supported scale models and answers lookups by model id. The
 * constructor fills one Balanca per model with the serial settings it accepts (baud rates, data
 * lengths, parities, stop bits), the combinations it accepts as Config entries, and the
 * communication protocols it speaks, then stores them in one list. getBalanca scans that list in
 * order and returns the matching entry, or a blank Balanca when no model matches, so callers never
 * receive null.
 */
package com.altania.e1.Balanca;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Balancas {
    /**
     * Holds the catalog in the order DP-3005, SA-110, DPSC, DP30CK; only the constructor sets it,
     * and nothing in this class changes it afterwards.
     */
    private ArrayList<Balanca> balancas;

    /**
     * Each model is built with the same steps: id and name, then six list setters. Adding a model
     * means repeating that sequence and adding it to the list at the end.
     */
    Balancas() {
        Balanca bal;

        // Inicia vetor com Modelos suportados
        bal = new Balanca();
        // The id set here is the key getBalanca matches on; the name string plays no part in
        // lookup.
        bal.setId(Balanca.ModeloBalanca.DP3005);
        bal.setModelo("DP-3005");
        List<Integer> bps = Arrays.asList(19200, 9600, 4800, 2400);
        // Arrays.asList gives a fixed-size view and the setters take an ArrayList, so each list is
        // copied into a new ArrayList before it is stored; the same pattern repeats for every list
        // below.
        ArrayList<Integer> al = new ArrayList<Integer>(bps);
        bal.setBaudrates(al);
        List<Integer> lengths = Arrays.asList(7, 8);
        ArrayList<Integer> ln = new ArrayList<Integer>(lengths);
        bal.setLengths(ln);
        // Parities are stored as the int valor of each ConfigAltValues constant, not as the parity
        // character that Comm.abrir receives.
        List<Integer> paridades = Arrays.asList(
                Balanca.ConfigAltValues.NoParity.valor,
                Balanca.ConfigAltValues.EvenParity.valor,
                Balanca.ConfigAltValues.OddParity.valor
        );
        ArrayList<Integer> pr = new ArrayList<Integer>(paridades);
        bal.setParities(pr);
        List<Integer> stopbits = Arrays.asList(1);
        ArrayList<Integer> sb = new ArrayList<Integer>(stopbits);
        bal.setStopbits(sb);
        // Not every length and parity pairing from the lists above is allowed: 8 goes only with no
        // parity, and 7 only with odd or even parity, each with 1 stop bit and Qualquer as the
        // first argument.
        List<Balanca.Config> configs = Arrays.asList(
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 8, Balanca.ConfigAltValues.NoParity.valor, 1),
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 7, Balanca.ConfigAltValues.OddParity.valor, 1),
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 7, Balanca.ConfigAltValues.EvenParity.valor, 1)
        );
        ArrayList<Balanca.Config> conf = new ArrayList<Balanca.Config>(configs);
        bal.setConfigs(conf);
        List<Balanca.ProtocoloComunicacao> protocolos = Arrays.asList(
                Balanca.ProtocoloComunicacao.Protocolo0,
                Balanca.ProtocoloComunicacao.Protocolo1,
                Balanca.ProtocoloComunicacao.Protocolo2,
                Balanca.ProtocoloComunicacao.Protocolo3,
                Balanca.ProtocoloComunicacao.Protocolo4,
                Balanca.ProtocoloComunicacao.Protocolo5
        );
        ArrayList<Balanca.ProtocoloComunicacao> prot = new ArrayList<Balanca.ProtocoloComunicacao>(protocolos);
        bal.setProtocolos(prot);

        // SA-110 repeats every DP-3005 list value for value; only its id and name differ.
        Balanca bal2 = new Balanca();
        bal2.setId(Balanca.ModeloBalanca.SA110);
        bal2.setModelo("SA-110");
        List<Integer> bps2 = Arrays.asList(19200, 9600, 4800, 2400);
        ArrayList<Integer> al2 = new ArrayList<Integer>(bps2);
        bal2.setBaudrates(al2);
        List<Integer> lengths2 = Arrays.asList(7, 8);
        ArrayList<Integer> ln2 = new ArrayList<Integer>(lengths2);
        bal2.setLengths(ln2);
        List<Integer> paridades2 = Arrays.asList(
                Balanca.ConfigAltValues.NoParity.valor,
                Balanca.ConfigAltValues.EvenParity.valor,
                Balanca.ConfigAltValues.OddParity.valor
        );
        ArrayList<Integer> pr2 = new ArrayList<Integer>(paridades2);
        bal2.setParities(pr2);
        List<Integer> stopbits2 = Arrays.asList(1);
        ArrayList<Integer> sb2 = new ArrayList<Integer>(stopbits2);
        bal2.setStopbits(sb2);
        List<Balanca.Config> configs2 = Arrays.asList(
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 8, Balanca.ConfigAltValues.NoParity.valor, 1),
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 7, Balanca.ConfigAltValues.OddParity.valor, 1),
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 7, Balanca.ConfigAltValues.EvenParity.valor, 1)
        );
        ArrayList<Balanca.Config> conf2 = new ArrayList<Balanca.Config>(configs2);
        bal2.setConfigs(conf2);
        List<Balanca.ProtocoloComunicacao> protocolos2 = Arrays.asList(
            Balanca.ProtocoloComunicacao.Protocolo0,
            Balanca.ProtocoloComunicacao.Protocolo1,
            Balanca.ProtocoloComunicacao.Protocolo2,
            Balanca.ProtocoloComunicacao.Protocolo3,
            Balanca.ProtocoloComunicacao.Protocolo4,
            Balanca.ProtocoloComunicacao.Protocolo5
        );
        ArrayList<Balanca.ProtocoloComunicacao> prot2 = new ArrayList<Balanca.ProtocoloComunicacao>(protocolos2);
        bal2.setProtocolos(prot2);

        // DPSC matches DP-3005 except for its protocol list.
        Balanca bal3 = new Balanca();
        bal3.setId(Balanca.ModeloBalanca.DPSC);
        bal3.setModelo("DPSC");
        List<Integer> bps3 = Arrays.asList(19200, 9600, 4800, 2400);
        ArrayList<Integer> al3 = new ArrayList<Integer>(bps3);
        bal3.setBaudrates(al3);
        List<Integer> lengths3 = Arrays.asList(7, 8);
        ArrayList<Integer> ln3 = new ArrayList<Integer>(lengths3);
        bal3.setLengths(ln3);
        List<Integer> paridades3 = Arrays.asList(
                Balanca.ConfigAltValues.NoParity.valor,
                Balanca.ConfigAltValues.EvenParity.valor,
                Balanca.ConfigAltValues.OddParity.valor
        );
        ArrayList<Integer> pr3 = new ArrayList<Integer>(paridades3);
        bal3.setParities(pr3);
        List<Integer> stopbits3 = Arrays.asList(1);
        ArrayList<Integer> sb3 = new ArrayList<Integer>(stopbits3);
        bal3.setStopbits(sb3);
        List<Balanca.Config> configs3 = Arrays.asList(
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 8, Balanca.ConfigAltValues.NoParity.valor, 1),
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 7, Balanca.ConfigAltValues.OddParity.valor, 1),
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 7, Balanca.ConfigAltValues.EvenParity.valor, 1)
        );
        ArrayList<Balanca.Config> conf3 = new ArrayList<Balanca.Config>(configs3);
        bal3.setConfigs(conf3);
        // Adds Protocolo7 after Protocolo5; no model here lists Protocolo6.
        List<Balanca.ProtocoloComunicacao> protocolos3 = Arrays.asList(
                Balanca.ProtocoloComunicacao.Protocolo0,
                Balanca.ProtocoloComunicacao.Protocolo1,
                Balanca.ProtocoloComunicacao.Protocolo2,
                Balanca.ProtocoloComunicacao.Protocolo3,
                Balanca.ProtocoloComunicacao.Protocolo4,
                Balanca.ProtocoloComunicacao.Protocolo5,
                Balanca.ProtocoloComunicacao.Protocolo7
        );
        ArrayList<Balanca.ProtocoloComunicacao> prot3 = new ArrayList<Balanca.ProtocoloComunicacao>(protocolos3);
        bal3.setProtocolos(prot3);

        // DP30CK is the narrowest model: one data length, one parity, one Config and one protocol.
        Balanca bal4 = new Balanca();
        bal4.setId(Balanca.ModeloBalanca.DP30CK);
        bal4.setModelo("DP30CK");
        // Unlike the other models, this list runs in ascending order and adds 115200, so a caller
        // taking the first element gets 2400 here but 19200 for the other three.
        List<Integer> bps4 = Arrays.asList(2400, 4800, 9600, 19200, 115200);
        ArrayList<Integer> al4 = new ArrayList<Integer>(bps4);
        bal4.setBaudrates(al4);
        List<Integer> lengths4 = Arrays.asList(8);
        ArrayList<Integer> ln4 = new ArrayList<Integer>(lengths4);
        bal4.setLengths(ln4);
        List<Integer> paridades4 = Arrays.asList(Balanca.ConfigAltValues.NoParity.valor);
        ArrayList<Integer> pr4 = new ArrayList<Integer>(paridades4);
        bal4.setParities(pr4);
        List<Integer> stopbits4 = Arrays.asList(1);
        ArrayList<Integer> sb4 = new ArrayList<Integer>(stopbits4);
        bal4.setStopbits(sb4);
        // The only accepted combination is 8 bits, no parity and 1 stop bit.
        List<Balanca.Config> configs4 = Arrays.asList(
                new Balanca.Config(Balanca.ConfigAltValues.Qualquer.valor, 8, Balanca.ConfigAltValues.NoParity.valor, 1)
        );
        ArrayList<Balanca.Config> conf4 = new ArrayList<Balanca.Config>(configs4);
        bal4.setConfigs(conf4);
        List<Balanca.ProtocoloComunicacao> protocolos4 = Arrays.asList(
                Balanca.ProtocoloComunicacao.Protocolo0
        );
        ArrayList<Balanca.ProtocoloComunicacao> prot4 = new ArrayList<Balanca.ProtocoloComunicacao>(protocolos4);
        bal4.setProtocolos(prot4);

        List<Balanca> bals = Arrays.asList(bal, bal2, bal3, bal4);
        this.balancas = new ArrayList<Balanca>(bals);
    }

    /**
     * Linear scan by id that stops at the first match.
     */
    Balanca getBalanca(Balanca.ModeloBalanca id) {
        // Fallback returned when no entry has the id, including a null id. It is a new object on
        // each call, so callers tell a miss from a hit by its contents, not by a null check.
        Balanca b = new Balanca();
        for (Balanca bal : this.balancas) {
            // Enum constants are singletons, so an identity comparison is enough.
            if (bal.getId() == id) {
                // Returns the catalog's own object, not a copy, so a caller that changes it also
                // changes what later lookups return.
                b = bal;
                break;
            }
        }
        return b;
    }
}
