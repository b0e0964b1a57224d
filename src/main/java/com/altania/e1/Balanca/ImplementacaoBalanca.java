/*
 * Drives a weighing scale over a Comm connection, keeping three pieces of state: the chosen model,
 * the chosen protocol and the serial settings of the line last opened. The calls must come in
 * order: a model first (only while nothing is connected), then a protocol that the Balancas table
 * lists for that model, then a connection; skipped steps give negative codes such as -794 or -4.
 * Readings are either polled with request bytes (lerDemanda) or taken from one continuous read
 * (lerContinuo). The STX/ETX frames are then cut out, and weight, price, total or tare are sliced
 * at fixed offsets, with several readings joined by '|'.
 */
package com.altania.e1.Balanca;

import android.content.Context;

import com.altania.e1.Balanca.Balanca.Config;
import com.altania.e1.Balanca.Balanca.ConfigAltValues;
import com.altania.e1.Balanca.Balanca.ModeloBalanca;
import com.altania.e1.Balanca.Balanca.ProtocoloComunicacao;
import com.altania.e1.Impressora.Utilidades.Utilidades;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ImplementacaoBalanca implements InterfaceBalanca {
	
	/*** Common Declarations ***/
	private final int DBUFF = 100;
	private final int CBUFF = 1000000;
	
	/*** Command Control Bytes ***/
	private final byte PESO = 0x05;
	private final byte TARA = 0x03;
	private final byte TARAR = 0x54;
	private final byte ZERAR = 0x5A;
	private final byte ONOFF = 0x4C;
	
	/*** Extraction Type ***/
	private final int EXT_PESO = 1;
	private final int EXT_PRECO = 2;
	private final int EXT_TOTAL = 3;
	private final int EXT_TARA = 4;
	
	/*** Class Objects ***/
	private Comm con;
	private Balancas balancas;
	
	/*** Class Properties ***/
	private ModeloBalanca modeloBalanca;
	private ProtocoloComunicacao protocoloComunicacao;
	private Config configSerial;
	
	/*** Class Implementation ***/
	
	ImplementacaoBalanca() {
		setModeloBalanca(ModeloBalanca.SemBalanca);
		setProtocoloComunicacao(ProtocoloComunicacao.SemProtocolo);
		setConfigSerial(new Config(ConfigAltValues.Nenhum.valor, ConfigAltValues.Nenhum.valor, ConfigAltValues.Nenhum.valor, ConfigAltValues.Nenhum.valor));
		
		con = new Comm();
		balancas = new Balancas();
		
	}
	
	public int obterModeloBalanca() {
		return getModeloBalanca().valor;
	}
	
	/**
	 * Returns -791 while any connection is open, 0 on a change, -792 if the model is already
	 * selected and -793 for unknown codes, where res keeps its initial 3. For example, calling
	 * with 1 twice gives 0 and then -792.
	 */
	public int configurarModeloBalanca(int modelo) {
		int res = 3;
		
		if (con.getTipoConexao() != Comm.TipoConexao.SemConexao) {
			return -791;
		}
		
		switch (modelo) {
			case 0: //DP3005
				if (getModeloBalanca() != ModeloBalanca.DP3005) {
					setModeloBalanca(ModeloBalanca.DP3005);
					res = 0;
				} else {
					res = 1;
				}
				break;
				
			case 1: //SA110
				if (getModeloBalanca() != ModeloBalanca.SA110) {
					setModeloBalanca(ModeloBalanca.SA110);
					res = 0;
				} else {
					res = 1;
				}
				break;
				
			case 2: //DPSC
				if (getModeloBalanca() != ModeloBalanca.DPSC) {
					setModeloBalanca(ModeloBalanca.DPSC);
					res = 0;
				} else {
					res = 1;
				}
				break;
				
			case 3: //DP30CK
				if (getModeloBalanca() != ModeloBalanca.DP30CK) {
					setModeloBalanca(ModeloBalanca.DP30CK);
					res = 0;
				} else {
					res = 1;
				}
				break;
		}
		
		
		if (res == 0) {
			// Protocol support is listed per model, so a new model clears the protocol and it must
			// be configured again.
			setProtocoloComunicacao(ProtocoloComunicacao.SemProtocolo);
			return 0;
		} else if (res == 1) {
			return -792;
		}
		
		return -793;
	}
	
	private ModeloBalanca getModeloBalanca() {
		return modeloBalanca;
	}
	
	private void setModeloBalanca(ModeloBalanca val) {
		modeloBalanca = val;
	}
	
	public int obterProtocoloComunicacao() {
		return getProtocoloComunicacao().valor;
	}
	
	/**
	 * Checks run in this order: no model -794, unknown code (6 or above 7) -801, already selected
	 * -802, not listed for the model -803, conflicting with the open serial settings -804.
	 */
	public int configurarProtocoloComunicacao(int protocolo) {
		ProtocoloComunicacao mProtocolo = null;
		
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return -794;
		}
		
		switch (protocolo) {
			case 0: //Protocol0
				mProtocolo = ProtocoloComunicacao.Protocolo0;
				break;
				
			case 1: //Protocol1
				mProtocolo = ProtocoloComunicacao.Protocolo1;
				break;
				
			case 2: //Protocol2
				mProtocolo = ProtocoloComunicacao.Protocolo2;
				break;

            case 3: //Protocol3
                mProtocolo = ProtocoloComunicacao.Protocolo3;
                break;

            case 4: //Protocol4
                mProtocolo = ProtocoloComunicacao.Protocolo4;
                break;
				
			case 5: //Protocol5
				mProtocolo = ProtocoloComunicacao.Protocolo5;
				break;

            case 7: //Protocol7
                mProtocolo = ProtocoloComunicacao.Protocolo7;
                break;
			
			default:
				return -801;
		}
		
		if (mProtocolo == getProtocoloComunicacao()) {
			return -802;
		}
		
		if (!balancas.getBalanca(getModeloBalanca()).getProtocolos().contains(mProtocolo)) {
			return -803;
		}
		
		if (checkSerialConfigProtocol(getConfigSerial(), mProtocolo)) {
			setProtocoloComunicacao(mProtocolo);
		} else {
			return -804;
		}
		
		return 0;
	}
	
	private ProtocoloComunicacao getProtocoloComunicacao() {
		return protocoloComunicacao;
	}
	
	private void setProtocoloComunicacao(ProtocoloComunicacao val) {
		protocoloComunicacao = val;
	}
	
	/**
	 * Parity is mapped case-insensitively, then each value is checked against the model's lists:
	 * baud -811, size -812, parity -813, stop bits -814. The combination is checked next (-819),
	 * then its fit with the current protocol (-820).
	 */
	public int abrir(int baudrate, int size, char parity, int stopbits) {
		int temp = ConfigAltValues.Nenhum.valor;
		
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return -794;
		}
		
		switch (parity) {
			case 'e':
			case 'E':
				temp = ConfigAltValues.EvenParity.valor;
				break;
				
			case 'o':
			case 'O':
				temp = ConfigAltValues.OddParity.valor;
				break;
				
			case 'n':
			case 'N':
				temp = ConfigAltValues.NoParity.valor;
				break;
				
			default:
				return -817;
		}
		
		Balanca bal = balancas.getBalanca(getModeloBalanca());
		
		if (!bal.getBaudrates().contains(baudrate)) {
			return -811;
		}
		
		if (!bal.getLengths().contains(size)) {
			return -812;
		}
		
		if (!bal.getParities().contains(temp)) {
			return -813;
		}
		
		if (!bal.getStopbits().contains(stopbits)) {
			return -814;
		}
		
		if (!checkSerialConfig(new Config(baudrate, size, temp, stopbits))) {
			return -819;
		}
		
		if (!checkSerialConfigProtocol(new Config(baudrate, size, temp, stopbits), getProtocoloComunicacao())) {
			return -820;
		}
		
		// Comm receives the original parity character, not the mapped value.
		int res = con.abrir(baudrate, size, parity, stopbits);
		
		if (res == 0) {
			// Settings are kept only when the port really opened, so later protocol checks compare
			// against the live line.
			setConfigSerial(new Config(baudrate, size, temp, stopbits));
		}
		
		return res;
		
	}
	
	/**
	 * Only a model is required here; the protocol and serial settings are not checked.
	 */
	public int abrir(String ip, int port) {
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return -794;
		}
		
		return con.abrir(ip, port);
	}

	public void setContext(Context ctx) {
		con.setContext(ctx);
	}

	public int abrir(int val) {
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return -794;
		}
		
		return con.abrir(val);
	}
	
	public int directIO(byte[] msg, int length, byte[] response, int size, boolean allReq) {
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return -794;
		}
		
		return con.directIO(msg, length, response, size, allReq);
	}
	
	public int fechar() {		
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return -794;
		}
		
		int res = con.fechar();
		
		// Reset even if closing failed, so checkSerialConfigProtocol then accepts any protocol.
		setConfigSerial(new Config(ConfigAltValues.Nenhum.valor, ConfigAltValues.Nenhum.valor, ConfigAltValues.Nenhum.valor, ConfigAltValues.Nenhum.valor));
		
		return res;
		
	}
	
	public int obterTipoConexao() {
		return con.getTipoConexao().valor;
	}
	
	/**
	 * Polled protocols exchange num times and join the readings; protocols 3 and 5 ignore num and
	 * return every frame of one continuous read. -805 means no protocol is set.
	 */
	public String lerPeso(int num) {
		if (num < 1) {
			return Integer.toString(-821);
		}
		
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return Integer.toString(-794);
		}
		
		if (con.getTipoConexao() == Comm.TipoConexao.SemConexao) {
			return Integer.toString(-4);
		}
		
		switch (getProtocoloComunicacao()) {
			case Protocolo0:
			case Protocolo1:
			case Protocolo2:
            case Protocolo4:
            case Protocolo7:
				return lerDemanda(num, EXT_PESO);

            case Protocolo5:
			case Protocolo3:
				return lerContinuo(EXT_PESO);
			
			default:
				break;
		}
		
		return Integer.toString(-805);
	}
	
	public String lerPreco(int num) {
		if (num < 1) {
			return Integer.toString(-821);
		}
		
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return Integer.toString(-794);
		}
		
		if (con.getTipoConexao() == Comm.TipoConexao.SemConexao) {
			return Integer.toString(-4);
		}
		
		// Only Protocolo4 (polled) and Protocolo5 (continuous) carry a price field; the others
		// give -823.
		switch (getProtocoloComunicacao()) {
		case Protocolo0:
		case Protocolo1:
		case Protocolo2:
        case Protocolo7:
        case Protocolo3:
			return Integer.toString(-823);
        case Protocolo4:
			return lerDemanda(num, EXT_PRECO);

		case Protocolo5:
			return lerContinuo(EXT_PRECO);
		
		default:
			break;
	}
	
			return Integer.toString(-805);
	}
	
	public String lerTara() {
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return Integer.toString(-794);
		}
		
		if (con.getTipoConexao() == Comm.TipoConexao.SemConexao) {
			return Integer.toString(-4);
		}
		
		// Tare is read only under Protocolo1, with a two-byte request, and not on a DP3005 (-822).
		switch (getProtocoloComunicacao()) {
		case Protocolo0:
		case Protocolo2:
        case Protocolo7:
		case Protocolo3:
        case Protocolo4:
        case Protocolo5:
			return Integer.toString(-823);

		case Protocolo1:
			if (getModeloBalanca() == ModeloBalanca.DP3005) {
				return Integer.toString(-822);
			}

			return lerDemanda(1, EXT_TARA);
		
		default:
			break;
	}
	
			return Integer.toString(-805);
	}
	
	/**
	 * total is a unit price and temp is that price in cents, so accepted inputs run from 0 to
	 * 9999.99.
	 */
	public String lerTotal(final double total){
		double temp = total * 100;
		String weight;
		double w;
		boolean flag = true;
		
		if (temp < 0 || temp > 999999) {
			return Integer.toString(-824);
		}
		
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return Integer.toString(-794);
		}
		
		if (con.getTipoConexao() == Comm.TipoConexao.SemConexao) {
			return Integer.toString(-4);
		}
		
		switch (getProtocoloComunicacao()) {
		case Protocolo0:
		case Protocolo1:
		case Protocolo2:
        case Protocolo7:
        case Protocolo3:
			// Only the first reading is used, with a decimal comma turned into a point. For
			// example, under Protocolo0 "001500" parses to 1500, becomes 1.5 after the division
			// below, and with a price of 2.00 gives "3.00". String.format uses the default locale,
			// so the separator may be a comma.
			weight = lerPeso(1).split("\\|",-1)[0].replace(',', '.');
			
			try {
				w = Double.parseDouble(weight);
			} catch (NullPointerException | NumberFormatException e) {
				e.printStackTrace();
				flag = false;
				w = 0;
			}
			
			if (!flag || w < 0) {
				return Integer.toString(-825);
			}
			
			if (getProtocoloComunicacao() == ProtocoloComunicacao.Protocolo0 || getProtocoloComunicacao() == ProtocoloComunicacao.Protocolo2) {
				w /= 1000;
			}
			
			return String.format("%.2f", w * (temp / 100));
        case Protocolo4:
			if (getModeloBalanca() == ModeloBalanca.DP3005) {
				return Integer.toString(-822);
			}

			// These protocols compute the total on the scale: the price is sent first, and -826 is
			// returned when that write fails.
			if (enviarPreco(temp)) {
				return lerDemanda(1, EXT_TOTAL);
			}

			return Integer.toString(-826);

		case Protocolo5:
			if (getModeloBalanca() == ModeloBalanca.DP3005) {
				return Integer.toString(-822);
			}

			if (enviarPreco(temp)) {
				return lerContinuo(EXT_TOTAL);
			}

			return Integer.toString(-826);

		default:
			break;
	}
	
			return Integer.toString(-805);
	}
	
	/**
	 * Each command is a single byte written only under Protocolo7; every other set protocol gives
	 * -823.
	 */
	public int tararBalanca() {
		return tararZerarLigarDesligar(new byte[] { TARAR }, 1);
	}
	
	public int zerarBalanca() {
		return tararZerarLigarDesligar(new byte[] { ZERAR }, 1);
	}
	
	public int ligarDesligarDisplay() {
		return tararZerarLigarDesligar(new byte[] { ONOFF }, 1);
	}
	
	public int getContinuousReadTime() {
		return con.getContinuousReadTime();
	}
	
	public void setContinuousReadTime(int value) {
		con.setContinuousReadTime(value);
	}
	
	private Config getConfigSerial() {
		return configSerial;
	}
	
	private void setConfigSerial(Config val) {
		configSerial = val;
	}
	
	/**
	 * A model entry field holding Qualquer matches any value, because the candidate's field is
	 * overwritten with Qualquer before comparing. For example, the entry {Qualquer, 8, Even, 1}
	 * accepts 9600/8/Even/1. A model with no entries accepts every combination.
	 */
	private boolean checkSerialConfig(Config val) {
		int tempBaudrate;
		int tempLength;
		int tempParity;
		int tempStopbits;
		
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
            return false;
        }
		
		for (Config c : balancas.getBalanca(getModeloBalanca()).getConfigs()) {
			tempBaudrate = val.baudrate;
			tempLength = val.length;
			tempParity = val.parity;
			tempStopbits = val.stopbits;
			
			if (c.baudrate == ConfigAltValues.Qualquer.valor) {
				tempBaudrate = ConfigAltValues.Qualquer.valor;
			}
			
			if (c.length == ConfigAltValues.Qualquer.valor) {
				tempLength = ConfigAltValues.Qualquer.valor;
			}
			
			if (c.parity == ConfigAltValues.Qualquer.valor) {
				tempParity = ConfigAltValues.Qualquer.valor;
			}
			
			if (c.stopbits == ConfigAltValues.Qualquer.valor) {
				tempStopbits = ConfigAltValues.Qualquer.valor;
			}
			
			if (c.baudrate == tempBaudrate && c.length == tempLength && c.parity == tempParity && c.stopbits == tempStopbits) {
				return true;
			}
		}

        return balancas.getBalanca(getModeloBalanca()).getConfigs().size() == 0;
    }
	
	/**
	 * Passes when no protocol is set or no line is open; only Protocolo5 restricts the line, to 8
	 * data bits, even parity and 1 stop bit.
	 */
	private boolean checkSerialConfigProtocol(Config val, ProtocoloComunicacao prot) {
		if (prot == ProtocoloComunicacao.SemProtocolo) {
			return true;
		}
		
		if (val.baudrate == ConfigAltValues.Nenhum.valor && val.length == ConfigAltValues.Nenhum.valor && val.parity == ConfigAltValues.Nenhum.valor && val.stopbits == ConfigAltValues.Nenhum.valor) {
			return true;
		}

		if (prot == ProtocoloComunicacao.Protocolo5 && (val.length != 8 || val.parity != ConfigAltValues.EvenParity.valor || val.stopbits != 1)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * The caller's continuous-read time is saved, set to 60000 for the exchanges, and restored on
	 * both the error return and the normal return.
	 */
	private String lerDemanda(int num, int type) {
		byte[] resposta = new byte[DBUFF];
		StringBuilder result = new StringBuilder();
		byte[] msg = new byte[] {PESO, TARA};
		int len = 1;

		if (type == EXT_TARA) {
	    	   len = 2;
        }

		int time = getContinuousReadTime();
		setContinuousReadTime(60 * 1000);

		for (int i=0; i<num; i++) {
			// Clearing the buffer keeps bytes of an earlier reply from being framed again, since
			// the whole buffer is turned into a string.
			Arrays.fill(resposta, (byte) 0x00);
			int ret = con.directIO(msg, len, resposta, resposta.length, false);
			// A failed exchange is reported with its negative code.
			if (ret < 0) {
				setContinuousReadTime(time);
				return Integer.toString(ret);
			}

			String temp = formatData(new String(resposta));

			if (type == EXT_PESO) {
				result.append(extPesoPrecoTotal(temp, 1, true)).append('|');
			} else if (type == EXT_PRECO) {
				result.append(extPesoPrecoTotal(temp, 2, false)).append('|');
			} else if (type == EXT_TOTAL) {
                result.append(extPesoPrecoTotal(temp, 3, false)).append('|');
            } else {
				result.append(extTara(temp)).append('|');
			}
		}

		setContinuousReadTime(time);
		// Cutting one character drops the trailing '|' added after the last reading.
		return Utilidades.truncate(result.toString(), result.toString().length() - 1);
	}
	
	private String lerContinuo(int type) {
		byte[] resposta = new byte[CBUFF];
		Arrays.fill(resposta, (byte) 0x00);
		String result;

		// A single read fills the buffer; a result of zero or less is reported as -81 instead of
		// Comm's own code.
		if(con.ler(resposta, resposta.length, true) > 0) {
			String temp = formatData(new String(resposta));
			if (type == EXT_PESO) {
				result = extPesoPrecoTotal(temp, 1, true);
			} else if (type == EXT_PRECO) {
				result = extPesoPrecoTotal(temp, 2, false);
			} else {
                // Any type other than weight or price extracts the total; tare is never requested
                // here.
                result = extPesoPrecoTotal(temp, 3, false);
            }
		} else {
			result = Integer.toString(-81);
		}
		
		return result;
	}
	
	private String formatData(String val) {
		// The lazy match keeps each STX...ETX frame separate, and DOTALL lets frames contain line
		// breaks. For example, "\x02AB\x03\x02CD\x03" becomes "AB|CD".
		Pattern p = Pattern.compile("\\x02(.+?)\\x03", Pattern.DOTALL);
		Matcher m = p.matcher(val);
		StringBuilder builder = new StringBuilder();
		
		while (m.find()) {
			builder.append(m.group(1)).append('|');
		}
		
		return Utilidades.truncate(builder.toString(), builder.toString().length() - 1);
	}
	
	/**
	 * The layout comes from the first frame's length. With 20 characters the fields are 6 wide at
	 * offsets 0, 7 and 14. With 23 characters, weight is 5 wide at 6, price is at 11 and total at
	 * 17, each 6 wide. For any other length, weight returns the frames unchanged while price and
	 * total return "".
	 */
	private String extPesoPrecoTotal(String val, int type, boolean allFrames) {
		StringBuilder builder = new StringBuilder();
		String[] frames = val.split("\\|",-1);
		
		if (frames[0].length() == 20) {

			for (String s : frames) {
				if (type == EXT_PESO) {
					builder.append(Utilidades.mid(s, 0, 6)).append('|');
				} else if (type == EXT_PRECO) {
					builder.append(Utilidades.mid(s, 7, 6)).append('|');
				} else {
                    builder.append(Utilidades.mid(s, 14, 6)).append('|');
                }
			}

		} else if (frames[0].length() == 23) {

			for (String s : frames) {
				if (type == EXT_PESO) {
					builder.append(Utilidades.mid(s, 6, 5)).append('|');
				} else if (type == EXT_PRECO) {
					builder.append(Utilidades.mid(s, 11, 6)).append('|');
				} else {
					builder.append(Utilidades.mid(s, 17, 6)).append('|');
				}
			}

		} else {
			return allFrames ? val : "";
		}
		
		return Utilidades.truncate(builder.toString(), builder.toString().length() - 1);
	}
	
	private String extTara(String val) {
		StringBuilder builder = new StringBuilder();
		String[] frames = val.split("\\|", -1);
		
		// Tare frames are 14 characters, with the tare in the last 6, from offset 8.
		if (frames[0].length() == 14) {

			for (String s : frames) {
				builder.append(Utilidades.mid(s, 8, 6)).append('|');
			}
		} else {
			return "";
		}
		
		return Utilidades.truncate(builder.toString(), builder.toString().length() - 1);
	}
	
	private int tararZerarLigarDesligar(byte[] msg, int len) {
		int res;
		
		if (getModeloBalanca() == ModeloBalanca.SemBalanca) {
			return -794;
		}
		
		if (con.getTipoConexao() == Comm.TipoConexao.SemConexao) {
			return -4;
		}
		
		switch(getProtocoloComunicacao()) {
		case Protocolo0:
		case Protocolo1:
		case Protocolo2:
        case Protocolo4:
		case Protocolo3:
        case Protocolo5:
			return -823;
			
        case Protocolo7:
            res = con.escrever(msg, len);
            // A positive byte count from escrever counts as success and becomes 0; anything else
            // is returned as is.
            return res > 0 ? 0 : res;
		default:
			break;
	}
	
		return -805;
	}
	
	/*** Sends the unit price framed by 0x01 and 0x03 ***/
    private boolean enviarPreco(double val) {

        // val is already in cents; values above 999999 would not fit the six characters.
        if (val < 0 || val > 999999) {
            return false;
        }

	    // The cents, rounded, are right-justified in six characters between 0x01 and 0x03; for
	    // example 1234 becomes "  1234".
	    String temp = Utilidades.rightJustified(Long.toString(Math.round(val)), 6, ' ', true);

	    byte[] msg = new byte[8];
	    msg[0] = 0x01;

	    for (int i = 1; i <= 6; i++) {
	        msg[i] = (byte) temp.charAt(i - 1);
        }

        msg[7] = 0x03;

	    int res = con.escrever(msg, msg.length);

	    // Success means escrever reported at least one byte written.
	    if (res > 0) {
	        return true;
        }

        return false;

    }

}
