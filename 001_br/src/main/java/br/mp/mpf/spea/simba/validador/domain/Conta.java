/*
 * Holds one CONTAS line as mutable fields with plain accessors. The instance is refilled for each
 * line, so a field that a line leaves unset keeps the previous line's value unless clear() runs
 * first.
 */
package br.mp.mpf.spea.simba.validador.domain;

/**
 * Uma linha do arquivo CONTAS.
 */
public class Conta {

	/**
	 * A primitive long: clear() resets it to 0, so 0 cannot be told apart from an unset link,
	 * while the String fields fall back to null.
	 */
	private long idAgencia;
	private String numeroConta;
	private String tipoConta;
	/**
	 * Both dates stay as the raw text of the line; nothing in this class parses them.
	 */
	private String dataAbertura;
	private String dataEncerramento;
	private long linha;

	/**
	 * Volta todos os campos ao valor inicial: a carga reaproveita a mesma instância a cada linha.
	 */
	public void clear() {
		idAgencia = 0;
		numeroConta = null;
		tipoConta = null;
		dataAbertura = null;
		dataEncerramento = null;
		linha = 0;
	}

	public long getIdAgencia() {
		return idAgencia;
	}

	public void setIdAgencia(long idAgencia) {
		this.idAgencia = idAgencia;
	}

	public String getNumeroConta() {
		return numeroConta;
	}

	public void setNumeroConta(String numeroConta) {
		this.numeroConta = numeroConta;
	}

	public String getTipoConta() {
		return tipoConta;
	}

	public void setTipoConta(String tipoConta) {
		this.tipoConta = tipoConta;
	}

	public String getDataAbertura() {
		return dataAbertura;
	}

	public void setDataAbertura(String dataAbertura) {
		this.dataAbertura = dataAbertura;
	}

	public String getDataEncerramento() {
		return dataEncerramento;
	}

	public void setDataEncerramento(String dataEncerramento) {
		this.dataEncerramento = dataEncerramento;
	}

	public long getLinha() {
		return linha;
	}

	public void setLinha(long linha) {
		this.linha = linha;
	}
}
