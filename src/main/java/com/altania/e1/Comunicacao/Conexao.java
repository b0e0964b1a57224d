/*
 * Keeps one printer connection state in static fields shared by every instance, and routes open,
 * close, write and read calls to a per-transport class chosen by connection type. Types split into
 * built-in devices (SmartPOS, M8, Imin, M11) and external links (USB, serial, TCP/IP, Bluetooth,
 * service). One of each kind can be remembered at once, and tipo marks the one that Escrever and
 * Ler use. Abrir first runs checkConnection, which refuses a conflicting open, switches tipo to a
 * link that is already open, or lets the open go ahead; built-in devices are then picked by device
 * model. Fechar closes the external link and, for SmartPOS or M11, the built-in one, then clears
 * the external state.
 */
package com.altania.e1.Comunicacao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.altania.e1.Impressora.Android;
import com.altania.e1.Impressora.Termica;
import com.altania.e1.Impressora.Utilidades.RetornoPOS;
import com.altania.e1.Servico.ServicoE1;

import java.util.ArrayList;
import java.util.Arrays;

public class Conexao {

	private static final String TAG = "Conexao"; // Classe Conexao

	/**
	 * Tipos de conexão
	 */
	public static final int
			SEM_CONEXAO      = 0,
			CONEXAO_USB      = 1,
			CONEXAO_SERIAL   = 2,
			CONEXAO_TCP_IP   = 3,
			CONEXAO_BLUETOOTH= 4,
			CONEXAO_SMARTPOS = 5,
			CONEXAO_M8       = 6,
			CONEXAO_IMIN     = 7,
			CONEXAO_M11      = 8,
			CONEXAO_SERVICO  = 10;

	public static final int SERVICO_RTIMEOUT = 3000;

	static final int
			SERVICO_WTIMEOUT           = 0,
			BLUETOOTH_WTIMEOUT         = 0,
			TCP_IP_RTIMEOUT            = 2000,
			TCP_IP_WTIMEOUT            = 0,
			SERVICO_DELAY_TIME         = 100,
			SMARTPOS_RTIMEOUT          = 1500,
			USB_RTIMEOUT               = 1000,
			USB_WTIMEOUT               = 0,
			SERVICO_MAX_RETURN_LENGTH  = 1024 * 1024,
			BLUETOOTH_MAX_RETURN_LENGTH= 1024,
			TCP_IP_MAX_RETURN_LENGTH   = 1024,
			SMARTPOS_MAX_RETURN_LENGTH = 1024,
			USB_MAX_RETURN_LENGTH      = 1024 * 16,
			MAX_RECONNECTIONS          = 1000;

	/**
	 * These handlers belong to each instance, unlike the static connection state, so a second
	 * Conexao would share tipo but not these objects.
	 */
	private final ConM8 conM8 = new ConM8();
	private final ConImin conImin = new ConImin();
	private final ConM11 conM11 = new ConM11();
	/**
	 * These two lists decide which path Abrir and checkConnection take; SEM_CONEXAO and any value
	 * in neither list are treated as an invalid type.
	 */
	private static final ArrayList<Integer>
			tiposAcoplada = new ArrayList<>(Arrays.asList(CONEXAO_SMARTPOS, CONEXAO_M8, CONEXAO_IMIN, CONEXAO_M11)),
			tiposExterna =  new ArrayList<>(Arrays.asList(CONEXAO_USB, CONEXAO_SERIAL, CONEXAO_TCP_IP, CONEXAO_BLUETOOTH, CONEXAO_SERVICO));
	/**
	 * Escrever, Ler and ReceberDados route by tipo alone, while tipoAcoplada and tipoExterna
	 * record which built-in and which external link are held, so that checkConnection can move
	 * tipo between them without reopening.
	 */
	private static int
			tipo = SEM_CONEXAO,
			tipoAcoplada = SEM_CONEXAO,
			tipoExterna = SEM_CONEXAO,
			nextSocket = 0,
			nextBluetoothSocket = 0,
			nextPrintDevice = 0,
			param2 = 0,
			nextService = 0;
	private static byte[] prtData;
	public static int getTipo() {
		return tipo;
	}
	static void setTipo(int tipo) {
		Conexao.tipo = tipo;
	}
	public static int getTipoAcoplada(){
		return tipoAcoplada;
	}
	static void setTipoAcoplada(int tipoAcoplada){
		Conexao.tipoAcoplada = tipoAcoplada;
	}
	static int getTipoExterna() {
		return tipoExterna;
	}
	static void setTipoExterna(int tipoExterna) {
		Conexao.tipoExterna = tipoExterna;
	}
	static String getParam1() {
		return param1;
	}
	static void setParam1(String param1) {
		Conexao.param1 = param1;
	}
	static int getParam2() {
		return param2;
	}
	static void setParam2(int param2) {
		Conexao.param2 = param2;
	}
	static int getNextSocket(){ return nextSocket; }
	static void setNextSocket(int nextSocket){
		Conexao.nextSocket = nextSocket;
	}
	static int getNextBluetoothSocket(){ return nextBluetoothSocket; }
	static void setNextBluetoothSocket(int nextBluetoothSocket){ Conexao.nextBluetoothSocket = nextBluetoothSocket; }
	public static int getNextPrintDevice(){
		return nextPrintDevice;
	}
	static void setNextPrintDevice(int nextPrintDevice){
		Conexao.nextPrintDevice = nextPrintDevice;
	}
	static int getNextService(){ return nextService; }
	static void setNextService(int nextService){ Conexao.nextService = nextService; }
	public ConM8 getConM8(){
		return conM8;
	}
	public ConImin getConImin(){
		return conImin;
	}
    public ConM11 getConM11(){
        return conM11;
    }
	public static byte[] getPrtData() {
		return prtData;
	}
	static void setPrtData(byte[] prtData) {
		Conexao.prtData = prtData;
	}
	/**
	 * param1 and param2 form the stored pair that isOtherConnection compares a new request
	 * against; cleanConnection resets them to an empty string and 0.
	 */
	private static String param1 = "";

	/**
	 * An unauthorized service open returns -404 before any state check. Otherwise a true result
	 * from checkConnection ends the call with its code (-6 conflict, 0 reuse, -2 unknown type), so
	 * a link is not opened twice.
	 */
	public final int Abrir(Context context, int tipo, String param1, String param2, int port) {
		if(tipo == CONEXAO_SERVICO && !ServicoE1.isAutServico()) {
			Log.d(TAG, "Abertura de servi\u00e7o n\u00e3o autorizada");
			return -404;
		}
		Log.d(TAG, String.format("t: %d; ta: %d; te: %d", getTipo(), getTipoAcoplada(), getTipoExterna()));
		Log.d(TAG, String.format("[%s] ; [%d]", getParam1(), getParam2()));
		Log.d(TAG, String.format("[%d] ; [%s] ; [%s] ; [%d]", tipo, param1, param2, port));
		int result;
        RetornoPOS rPOS = new RetornoPOS();
        if(checkConnection(tipo, param1, param2, port, rPOS)) {
            result = rPOS.getValor();
            Log.d(TAG, String.format("result: %d", result));
			return result;
        }
		if(isTipoAcoplada(tipo)) {
			String model = Android.GetModeloDispositivo();
			Log.d(TAG, String.format("Dispositivo detectado: %s", model));
			int flag = Termica.getFlag();
			Log.d(TAG, String.format("M\u00e9todo utilizado: %d", flag));
			// 1: uso direto do Context; 2: uso via Activity
			if(flag == 1) {
				// Models are matched with String equality, case included; any unlisted model
				// returns -5.
				switch (model) {
					case "EP5855":
						return ConSmartPOS.abrir(context);
					case "D1":
					case "D4-503":
					case "D4-504":
					case "I22T01":
					case "Swift 1":
					case "rk3568_r":
						return conImin.abrir(context, "usb");
					case "M2-203":
					case "M2-Pro":
						return conImin.abrir(context, "spi");
					// These two open through an Activity; another Context is refused as an undefined one.
					case "MiniPDV M8":
					case "MiniPDV M10":
						return context instanceof Activity ? conM8.abrir((Activity) context) : -408;
                    case "M11Pro":
                        return context instanceof Activity ? conM11.abrir((Activity) context) : -408;
					default:
						return -5;
				}
			}  else if(flag == 2) {
				// getApplicationContext is probed once so that an exception from it yields -408
				// instead of surfacing from one of the cases below.
				Activity activity = (Activity) context;
				try {
					activity.getApplicationContext();
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "Context/Activity n\u00e3o foi definido");
					return -408;
				}
				switch (model) {
					case "EP5855":
						return ConSmartPOS.abrir(activity.getApplicationContext());
					case "D1":
					case "D4-503":
					case "D4-504":
					case "I22T01":
					case "Swift 1":
					case "rk3568_r":
						return conImin.abrir(activity.getApplicationContext(), "usb");
					case "M2-203":
					case "M2-Pro":
						return conImin.abrir(activity.getApplicationContext(), "spi");
					case "MiniPDV M8":
					case "MiniPDV M10":
						return conM8.abrir(activity);
                    case "M11Pro":
                        return conM11.abrir(activity);
					default:
						return -5;
				}
			}
			// Any flag other than 1 or 2 reaches here and is refused with -408.
			Log.d(TAG, "Context/Activity n\u00e3o foi definido");
			return -408;
		}
		// Each transport takes its own arguments: USB uses only param1, serial uses both strings
		// and the port, TCP/IP and service use param2 with the port, and Bluetooth uses only
		// param2.
		switch (tipo) {
			case CONEXAO_USB:
				result = abrirUSB(param1);
				break;
			case CONEXAO_SERIAL:
				result = ConSerial.abrir(param1, param2, port);
				break;
			case CONEXAO_TCP_IP:
				result = ConTCP_IP.abrir(param2, port);
				break;
			case CONEXAO_BLUETOOTH:
				result = ConBluetooth.abrir(param2);
				break;
			case CONEXAO_SERVICO:
				result = ConService.abrir(param2, port);
				break;
			default:
				result = -2;
				break;
		}
		return result;
	}
	/**
	 * isHybrid is read from tipo before anything is closed. If an M8 or Imin link was active, the
	 * result is forced to 0, because this method only closes the external side and SmartPOS or
	 * M11. Example: tipo M8 and tipoExterna 0 give -2 from the switch, then 0 is returned, and
	 * tipoAcoplada stays set, so a later built-in Abrir is reused.
	 */
	public final int Fechar() {
		boolean isHybrid = isTipoAcoplada(getTipo());
		// This check runs before the -4 test, so an unauthorized service close reports -405 even
		// when no link is active.
		if(getTipoExterna() == CONEXAO_SERVICO && !ServicoE1.isAutServico()) {
			Log.d(TAG, "Fechamento de servi\u00e7o n\u00e3o autorizado");
			return -405;
		}
		Log.d(TAG, String.format("t: %d; ta: %d; te: %d", getTipo(), getTipoAcoplada(), getTipoExterna()));
		Log.d(TAG, String.format("[%s] ; [%d]", getParam1(), getParam2()));
		int result;
		if(getTipo() == SEM_CONEXAO) {
			return -4;
		}
		switch (getTipoExterna()) {
			case CONEXAO_USB:
				result = fecharUSB();
				break;
			case CONEXAO_SERIAL:
				result = ConSerial.fechar();
				break;
			case CONEXAO_TCP_IP:
				result = ConTCP_IP.fechar();
				break;
			case CONEXAO_BLUETOOTH:
				result = ConBluetooth.fechar();
				break;
			case CONEXAO_SERVICO:
				result = ConService.fechar();
				break;
			default:
				result = -2;
		}
		// A SmartPOS or M11 close overwrites the external result, so when both were open the
		// returned code reflects only the built-in close.
		if(getTipoAcoplada() == CONEXAO_SMARTPOS) {
			result = ConSmartPOS.fechar();
			setTipoAcoplada(SEM_CONEXAO);
			isHybrid = false;
		} else if(getTipoAcoplada() == CONEXAO_M11) {
			result = conM11.fechar();
			setTipoAcoplada(SEM_CONEXAO);
			isHybrid = false;
		}
		cleanConnection(false);
		Log.d(TAG, String.format("result: %d", result));
		if(isHybrid) {
			result = 0;
		}
		return result;
	}
	/**
	 * Routing uses tipo only: no connection gives -4, and a type that is listed nowhere gives -2.
	 */
	public final int Escrever(byte[] buf) {
		switch (getTipo()) {
			case CONEXAO_USB: return this.escreverUSB(buf);
			case CONEXAO_SERIAL: return ConSerial.escrever(buf);
			case CONEXAO_TCP_IP: return ConTCP_IP.escrever(buf);
			case CONEXAO_BLUETOOTH: return ConBluetooth.escrever(buf);
			case CONEXAO_SERVICO: return ConService.escrever(buf);
			case SEM_CONEXAO: return -4;
			case CONEXAO_SMARTPOS: return ConSmartPOS.escrever(buf);
            case CONEXAO_IMIN: return conImin.escrever(buf);
            case CONEXAO_M11: return conM11.escrever(buf);
            case CONEXAO_M8: return conM8.escrever(buf);
			default: return -2;
		}
	}
	/**
	 * buf is used only by SmartPOS, which writes it and reads the reply in a single call; other
	 * transports ignore it, and M8, Imin and M11 fall to -2.
	 */
	public final int Ler(byte[] buf) {
		switch (getTipo()) {
			case CONEXAO_USB: return this.lerUSB();
			case CONEXAO_SERIAL: return ConSerial.ler();
			case CONEXAO_TCP_IP: return ConTCP_IP.ler();
			case CONEXAO_BLUETOOTH: return ConBluetooth.ler();
			case CONEXAO_SERVICO: return ConService.ler();
			case SEM_CONEXAO: return -4;
			case CONEXAO_SMARTPOS: return ConSmartPOS.escreverLer(buf);
			default: return -2;
		}
	}
	/**
	 * Only the service transport delivers data here. Any other type sets -9999 and returns null,
	 * and an unauthorized service sets -406.
	 */
	public final byte[] ReceberDados(RetornoPOS rPos, int size){
		if(getTipo() != CONEXAO_SERVICO) {
			rPos.setValor(-9999);
			return null;
		}
		if(!ServicoE1.isAutServico()) {
			rPos.setValor(-406);
			return null;
		}
		return ConService.receberDados(rPos, size);
	}
	/**
	 * Any exception from ConUSB.abrir becomes -9999 instead of propagating to Abrir.
	 */
	private int abrirUSB(String model) {
		try {
			return ConUSB.abrir(model);
		} catch (Exception e) {
			e.printStackTrace();
			return -9999;
		}
	}
	/**
	 * Reports 0 whatever ConUSB.fechar does.
	 */
	private int fecharUSB() {
		ConUSB.fechar();
		return 0;
	}
	/**
	 * A positive count from ConUSB passes through unchanged. A negative result becomes -175, the
	 * same code as a null buffer, and zero becomes -176.
	 */
	private int escreverUSB(byte[] buf) {
		if (buf == null)
			return -175;
		int result = ConUSB.escrever(buf);
		if (result > 0)
			return result;
		else if (result < 0)
			return -175;
		else
			return -176;
	}
	/**
	 * A positive count maps to 0, a negative one to -177 and zero to -81; the byte count itself is
	 * not returned.
	 */
	private int lerUSB() {
		int result = ConUSB.ler(false);
		if (result > 0)
			return 0;
		else if (result < 0)
			return -177;
		return -81;
	}
	public static boolean isTipoAcoplada(int tipo) {
		return tiposAcoplada.contains(tipo);
	}
	public static boolean isTipoExterna(int tipo) {
		return tiposExterna.contains(tipo);
	}
	/**
	 * Returns true when Abrir must stop, with the code in rPos. The local rPOS only carries the
	 * inner flag 1, which means a matching link is open and only tipo needs switching. Example:
	 * tipo is M8 and tipoExterna is TCP/IP with stored pair ("h", 9100). A TCP/IP request for "h"
	 * and 9100 makes isOtherConnection set 1 and return false, so tipo becomes TCP/IP and Abrir
	 * returns 0 without reopening.
	 */
	private boolean checkConnection(int tipo, String param1, String param2, int port, RetornoPOS rPos) {
		final String funcao = "checkConnection/";
		RetornoPOS rPOS = new RetornoPOS();
		if(isTipoAcoplada(tipo)) {
			if (isTipoAcopladaConectada(rPOS)) {
				rPos.setValor(-6);
				Log.d(TAG, String.format(funcao + "isTipoAcoplada: %d", rPos.getValor()));
				return true;
			}
			if (rPOS.getValor() == 1) {
				setTipo(getTipoAcoplada());
				rPos.setValor(0);
				Log.d(TAG, String.format(funcao + "isTipoAcoplada: %d", rPos.getValor()));
				return true;
			}
		} else if (isTipoExterna(tipo)) {
			if (isTipoExternaConectada(tipo, param1, param2, port, rPOS)) {
				rPos.setValor(-6);
				Log.d(TAG, String.format(funcao + "isTipoExterna: %d", rPos.getValor()));
				return true;
			}
			if (rPOS.getValor() == 1) {
				setTipo(getTipoExterna());
				rPos.setValor(0);
				Log.d(TAG, String.format(funcao + "isTipoExterna: %d", rPos.getValor()));
				return true;
			}
		} else {
			// Types in neither list, SEM_CONEXAO included, stop here with -2.
			rPos.setValor(-2);
			Log.d(TAG, funcao + "tipoInvalido");
			return true;
		}
		Log.d(TAG, funcao + "semConexao");
		return false;
	}
	/**
	 * Any active built-in type counts as already connected, whatever kind is requested, so
	 * changing built-in kind needs a Fechar first. When tipo is not built-in, a remembered
	 * tipoAcoplada sets the reuse flag instead.
	 */
	private boolean isTipoAcopladaConectada(RetornoPOS rPos){
		final String funcao = "isTipoAcopladaConectada/";
		if(isTipoAcoplada(getTipo())) {
			Log.d(TAG, funcao + "mesmaConexao");
			return true;
		}
		if(getTipoAcoplada() != 0) {
			Log.d(TAG, funcao + "conexaoIgual");
			rPos.setValor(1);
		}
		Log.d(TAG, funcao + "conexaoOk");
		return false;
	}
	private boolean isTipoExternaConectada(int tipo, String param1, String param2, int port, RetornoPOS rPos){
		final String funcao = "isTipoExternaConectada/";
		if(isTipoExterna(getTipo())) {
			Log.d(TAG, funcao + "mesmaConexao");
			return true;
		}
		// A remembered external link of another kind blocks the open with -6, even while a
		// built-in type is active.
		if(getTipoExterna() != 0 && getTipoExterna() != tipo) {
			Log.d(TAG, funcao + "conexaoDiferente");
			return true;
		}
		// Serial compares an empty string with 0, so it is reused only while the stored pair is
		// still empty and 0. USB compares param1 and Bluetooth compares param2, each with 0.
		switch(getTipoExterna()) {
			case CONEXAO_USB:
				return Conexao.this.isOtherConnection(param1,0, rPos);
			case CONEXAO_SERIAL:
				return Conexao.this.isOtherConnection("", 0, rPos);
			case CONEXAO_TCP_IP:
				return Conexao.this.isOtherConnection(param2, port, rPos);
			case CONEXAO_BLUETOOTH:
				return Conexao.this.isOtherConnection(param2, 0, rPos);
			case CONEXAO_SERVICO:
				return Conexao.this.isOtherConnection(param2, port, rPos);
		}
		// No external link is remembered, so the open goes ahead.
		Log.d(TAG, funcao + "conexaoOk");
		return false;
	}
	private boolean isOtherConnection(String param1, int param2, RetornoPOS rPos){
		final String funcao = "isOtherConnection/";
		// A null identifier is compared as an empty string, which matches the value
		// cleanConnection stores.
		if(param1 == null) param1 = "";
		if(param1.equals(getParam1()) && param2 == getParam2()) {
			Log.d(TAG, funcao + "conexaoIgual/conexaoOk");
			rPos.setValor(1);
			return false;
		}
		Log.d(TAG, funcao + "conexaoDiferente");
		return true;
	}
	/**
	 * With keepTipo true, tipo survives unless it is USB; the remembered built-in type is never
	 * touched here.
	 */
	static void cleanConnection(boolean keepTipo) {
		setTipoExterna(SEM_CONEXAO);
		if(!keepTipo || getTipo() == CONEXAO_USB) {
			setTipo(SEM_CONEXAO);
		}
		setParam1("");
		setParam2(0);
	}
}
