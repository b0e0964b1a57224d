package com.altania.e1.Balanca;

import java.util.ArrayList;

/**
 * Descriptor of one scale model, as Balancas fills it: the serial settings it accepts (each list, and the
 * combinations in configs) and the communication protocols it speaks. A fresh one (an unknown model) has empty
 * lists.
 */
class Balanca {

	/** The models, numbered as ConfigurarModeloBalanca takes them; SemBalanca is no model. */
	enum ModeloBalanca {
		SemBalanca(-1),
		DP3005(0),
		SA110(1),
		DPSC(2),
		DP30CK(3);

		final int valor;

		ModeloBalanca(int n) {
			valor = n;
		}
	}

	/** The protocols, numbered as ConfigurarProtocoloComunicacao takes them; SemProtocolo is none. */
	enum ProtocoloComunicacao {
		SemProtocolo(-1),
		Protocolo0(0),
		Protocolo1(1),
		Protocolo2(2),
		Protocolo3(3),
		Protocolo4(4),
		Protocolo5(5),
		Protocolo7(7);

		final int valor;

		ProtocoloComunicacao(int n) {
			valor = n;
		}
	}

	/**
	 * Values a Config field takes besides real baud rates, lengths and stop bits: Nenhum (no port open), Qualquer
	 * (any value is accepted) and the parities.
	 */
	enum ConfigAltValues {
		Nenhum(-1),
		Qualquer(-2),
		NoParity(-3),
		EvenParity(-4),
		OddParity(-5);

		final int valor;

		ConfigAltValues(int n) {
			valor = n;
		}
	}

	/** One serial setting: baud rate, data length, parity (a ConfigAltValues parity) and stop bits. */
	static class Config {
		final int baudrate;
		final int length;
		final int parity;
		final int stopbits;

		Config(int baudrate, int length, int parity, int stopbits) {
			this.baudrate = baudrate;
			this.length = length;
			this.parity = parity;
			this.stopbits = stopbits;
		}
	}

	private ModeloBalanca id = ModeloBalanca.SemBalanca;
	private String modelo = "";
	private ArrayList<Integer> baudrates = new ArrayList<>();
	private ArrayList<Integer> lengths = new ArrayList<>();
	private ArrayList<Integer> parities = new ArrayList<>();
	private ArrayList<Integer> stopbits = new ArrayList<>();
	private ArrayList<Config> configs = new ArrayList<>();
	private ArrayList<ProtocoloComunicacao> protocolos = new ArrayList<>();

	ModeloBalanca getId() {
		return id;
	}

	void setId(ModeloBalanca id) {
		this.id = id;
	}

	void setModelo(String modelo) {
		this.modelo = modelo;
	}

	ArrayList<Integer> getBaudrates() {
		return baudrates;
	}

	void setBaudrates(ArrayList<Integer> baudrates) {
		this.baudrates = baudrates;
	}

	ArrayList<Integer> getLengths() {
		return lengths;
	}

	void setLengths(ArrayList<Integer> lengths) {
		this.lengths = lengths;
	}

	ArrayList<Integer> getParities() {
		return parities;
	}

	void setParities(ArrayList<Integer> parities) {
		this.parities = parities;
	}

	ArrayList<Integer> getStopbits() {
		return stopbits;
	}

	void setStopbits(ArrayList<Integer> stopbits) {
		this.stopbits = stopbits;
	}

	ArrayList<Config> getConfigs() {
		return configs;
	}

	void setConfigs(ArrayList<Config> configs) {
		this.configs = configs;
	}

	ArrayList<ProtocoloComunicacao> getProtocolos() {
		return protocolos;
	}

	void setProtocolos(ArrayList<ProtocoloComunicacao> protocolos) {
		this.protocolos = protocolos;
	}
}
