package com.altania.e1.Balanca;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.Scale;

/** BalancaE1 against the scale stand-in: on the serial line, on USB behind both adapters, and on the M11's port. */
@RunWith(RobolectricTestRunner.class)
public class BalancaE1Test {
    private Scale scale;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(BalancaE1.class, "bal", new ImplementacaoBalanca()); // a fresh library
    }

    @After
    public void tearDown() throws Exception {
        BalancaE1.Fechar();
        if (scale != null) {
            scale.close();
        }
    }

    private Scale scale(double weight, double price, int protocol) {
        Scale s = new Scale();
        s.weight = weight;
        s.price = price;
        s.protocol = protocol;
        return s;
    }

    @Test
    public void modelAndProtocolRules() {
        assertEquals(-794, BalancaE1.ConfigurarProtocoloComunicacao(0)); // no model yet
        assertEquals("-794", BalancaE1.LerPeso(1));
        assertEquals(-793, BalancaE1.ConfigurarModeloBalanca(9));
        assertEquals(0, BalancaE1.ConfigurarModeloBalanca(0));
        assertEquals(-792, BalancaE1.ConfigurarModeloBalanca(0));
        assertEquals(0, BalancaE1.ObterModeloBalanca());
        assertEquals(-801, BalancaE1.ConfigurarProtocoloComunicacao(6));
        assertEquals(-803, BalancaE1.ConfigurarProtocoloComunicacao(7)); // the DP-3005 lacks it
        assertEquals(0, BalancaE1.ConfigurarProtocoloComunicacao(1));
        assertEquals(-802, BalancaE1.ConfigurarProtocoloComunicacao(1));
        assertEquals(1, BalancaE1.ObterProtocoloComunicacao());
        assertEquals("-4", BalancaE1.LerPeso(1)); // nothing open
        assertEquals("-821", BalancaE1.LerPeso(0));
        assertEquals(-4, BalancaE1.Fechar());
        assertEquals(-811, BalancaE1.AbrirSerial(1200, 8, 'N', 1));
        assertEquals(-817, BalancaE1.AbrirSerial(9600, 8, 'X', 1));
        assertEquals(-819, BalancaE1.AbrirSerial(9600, 8, 'E', 1)); // 8 bits go with no parity
        assertEquals(-403, BalancaE1.AbrirUSB(9600)); // no context
    }

    @Test
    public void weightTotalTareAndDirectIOOnTheSerialLine() throws Exception {
        scale = scale(1.25, 0, 0).onSerial("/dev/ttyUSB1");
        scale.tare = 0.15;
        assertEquals(0, BalancaE1.ConfigurarModeloBalanca(2));
        assertEquals(0, BalancaE1.ConfigurarProtocoloComunicacao(0));
        assertEquals(0, BalancaE1.AbrirSerial(2400, 8, "None", 1));
        assertEquals(-6, BalancaE1.AbrirSerial(2400, 8, 'N', 1));
        assertEquals(1, BalancaE1.ObterTipoConexao());
        assertEquals("01100|01100", BalancaE1.LerPeso(2)); // grams, net of the tare
        assertEquals("11.00", BalancaE1.LerTotal(10.0));
        assertEquals("-823", BalancaE1.LerPreco(1));
        assertEquals("-823", BalancaE1.LerTara());
        assertEquals(-823, BalancaE1.TararBalanca());
        BalancaE1.SetContinuousReadTime(300);
        assertEquals(300, BalancaE1.GetContinuousReadTime());
        byte[] reply = new byte[10];
        assertEquals(7, BalancaE1.DirectIO(new byte[]{0x05, 0x03}, 1, reply, 10, false));
        assertEquals("\u000201100\u0003", new String(reply, 0, 7));
        assertEquals("{\"quantidade\":16,\"dados\":\"\\u0002TARA:   00,150\\u0003\"}",
                BalancaE1.DirectIO("\u0005\u0003", 2, "                ", 16, false));
        assertEquals(0, BalancaE1.Fechar());

        assertEquals(0, BalancaE1.ConfigurarProtocoloComunicacao(1));
        assertEquals(0, BalancaE1.AbrirSerial(2400, 8, 'N', 1));
        assertEquals("00,150", BalancaE1.LerTara());
        scale.close(); // the line is gone: the poll cannot be written, and that is the answer
        assertEquals("-44", BalancaE1.LerPeso(1));
    }

    @Test
    public void priceAndTotalOnUsbBehindBothAdapters() throws Exception {
        BalancaE1.setContext(RuntimeEnvironment.getApplication());
        assertEquals(0, BalancaE1.ConfigurarModeloBalanca(2));
        assertEquals(0, BalancaE1.ConfigurarProtocoloComunicacao(4));
        for (boolean ch34x : new boolean[]{true, false}) {
            scale = scale(1, 0, 4).onUsb(ch34x);
            assertEquals(0, BalancaE1.AbrirUSB(9600));
            assertEquals(9600, scale.adapterBaudRate);
            assertEquals(3, BalancaE1.ObterTipoConexao());
            assertEquals("01,000", BalancaE1.LerPeso(1)); // the poll goes out alone, not as the tare request
            assertEquals("000,29", BalancaE1.LerTotal(0.29)); // the scale's total from the price sent
            assertEquals(List.of("price downloaded: 0.29"), scale.takeRecord()); // 0.29 goes out as 29 cents
            assertEquals("000,29", BalancaE1.LerPreco(1));
            assertEquals("-824", BalancaE1.LerTotal(10000));
            assertEquals(0, BalancaE1.Fechar());
            scale.close();
        }
        scale = null;
    }

    @Test
    public void m11OpensTheScaleThroughItsOwnSerialPort() throws Exception {
        ShadowSystemProperties.override("ro.board.platform", "rk3562");
        ShadowBuild.setModel("M11Pro");
        scale = scale(1.25, 12.34, 7).onSerial("/dev/ttyS8");
        assertEquals(0, BalancaE1.ConfigurarModeloBalanca(2));
        assertEquals(0, BalancaE1.ConfigurarProtocoloComunicacao(7));
        assertEquals(0, BalancaE1.AbrirSerial(9600, 8, 'N', 1));
        assertEquals("1,250", BalancaE1.LerPeso(1));
        assertEquals(0, BalancaE1.TararBalanca());
        assertEquals(0, BalancaE1.ZerarBalanca());
        assertEquals(0, BalancaE1.LigarDesligarDisplay());
        for (long end = System.currentTimeMillis() + 2000; scale.displayOn && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(List.of("tare", "zero", "display off"), scale.takeRecord());
        assertEquals(0, BalancaE1.Fechar());
    }
}
