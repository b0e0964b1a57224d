/*
 * Declares the scale driver's operations that ImplementacaoBalanca implements: model and protocol
 * setup, opening and closing connections, readings and scale commands. int results are status
 * codes; String results carry readings, or codes as text.
 */
package com.altania.e1.Balanca;

interface InterfaceBalanca {
	public int obterModeloBalanca();
	public int configurarModeloBalanca(int val);
	public int obterProtocoloComunicacao();
	public int configurarProtocoloComunicacao(int val);
	public int abrir(int baudrate, int size, char parity, int stopbits);
	public int abrir(String port, int baudrate);
	public int abrir(int val);
	public int directIO(byte[] msg, int length, byte[] response, int size, boolean allReq);
	public int fechar();
	public int obterTipoConexao();
	/**
	 * num is the number of polled readings to join with '|'.
	 */
	public String lerPeso(int num);
	public String lerPreco(int num);
	public String lerTara();
	public String lerTotal(final double value);
	public int tararBalanca();
	public int zerarBalanca();
	public int ligarDesligarDisplay();
	public int getContinuousReadTime();
	public void setContinuousReadTime(int value);
}
