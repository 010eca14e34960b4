/*
 * Holds the relationship part of one TITULARES line, the counterpart of Pessoa for the same line,
 * as mutable fields with plain accessors. clear() resets the text fields to null and the three
 * long fields to 0.
 */
package br.mp.mpf.spea.simba.validador.domain;

/**
 * A titularidade (pessoa e conta) de uma linha do arquivo TITULARES.
 */
public class Titularidade {

	private String tipo;
	/**
	 * A String, not a boolean, so whatever marker the line carries is stored as given, and it is
	 * null when absent.
	 */
	private String pessoaInvestigada;
	/**
	 * Relationship dates stay as raw text; nothing here parses them.
	 */
	private String dataInicioRelacionamento;
	private String dataFimRelacionamento;
	private long linha;
	/**
	 * Primitive longs: they are 0 after clear() or before being set, so an id of 0 cannot be told
	 * from a link never filled in.
	 */
	private long idConta;
	private long idPessoa;

	/**
	 * Volta todos os campos ao valor inicial: a carga reaproveita a mesma instância a cada linha.
	 */
	public void clear() {
		tipo = null;
		pessoaInvestigada = null;
		dataInicioRelacionamento = null;
		dataFimRelacionamento = null;
		linha = 0;
		idConta = 0;
		idPessoa = 0;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getPessoaInvestigada() {
		return pessoaInvestigada;
	}

	public void setPessoaInvestigada(String pessoaInvestigada) {
		this.pessoaInvestigada = pessoaInvestigada;
	}

	public String getDataInicioRelacionamento() {
		return dataInicioRelacionamento;
	}

	public void setDataInicioRelacionamento(String dataInicioRelacionamento) {
		this.dataInicioRelacionamento = dataInicioRelacionamento;
	}

	public String getDataFimRelacionamento() {
		return dataFimRelacionamento;
	}

	public void setDataFimRelacionamento(String dataFimRelacionamento) {
		this.dataFimRelacionamento = dataFimRelacionamento;
	}

	public long getLinha() {
		return linha;
	}

	public void setLinha(long linha) {
		this.linha = linha;
	}

	public long getIdConta() {
		return idConta;
	}

	public void setIdConta(long idConta) {
		this.idConta = idConta;
	}

	public long getIdPessoa() {
		return idPessoa;
	}

	public void setIdPessoa(long idPessoa) {
		this.idPessoa = idPessoa;
	}
}
