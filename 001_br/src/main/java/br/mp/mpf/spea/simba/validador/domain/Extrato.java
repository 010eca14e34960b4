/*
 * Holds one EXTRATO line as mutable fields with plain accessors; the same instance is reused for
 * each line and emptied with clear().
 */
package br.mp.mpf.spea.simba.validador.domain;

/**
 * Uma linha do arquivo EXTRATO.
 */
public class Extrato {

	/**
	 * codigoChave, tipoLancamento and valorLancamento are boxed, so after clear() they are null
	 * and an absent value stays distinguishable. idConta is a primitive long and drops to 0
	 * instead.
	 */
	private Long codigoChave;
	private long idConta;
	private String dataLancamento;
	private Integer tipoLancamento;
	/**
	 * A Double, so a value such as 0.1 is held in binary floating point, not as an exact decimal.
	 */
	private Double valorLancamento;
	private long linha;

	/**
	 * Volta todos os campos ao valor inicial: a carga reaproveita a mesma instância a cada linha.
	 */
	public void clear() {
		codigoChave = null;
		idConta = 0;
		dataLancamento = null;
		tipoLancamento = null;
		valorLancamento = null;
		linha = 0;
	}

	public Long getCodigoChave() {
		return codigoChave;
	}

	public void setCodigoChave(Long codigoChave) {
		this.codigoChave = codigoChave;
	}

	public long getIdConta() {
		return idConta;
	}

	public void setIdConta(long idConta) {
		this.idConta = idConta;
	}

	public String getDataLancamento() {
		return dataLancamento;
	}

	public void setDataLancamento(String dataLancamento) {
		this.dataLancamento = dataLancamento;
	}

	public Integer getTipoLancamento() {
		return tipoLancamento;
	}

	public void setTipoLancamento(Integer tipoLancamento) {
		this.tipoLancamento = tipoLancamento;
	}

	public Double getValorLancamento() {
		return valorLancamento;
	}

	public void setValorLancamento(Double valorLancamento) {
		this.valorLancamento = valorLancamento;
	}

	public long getLinha() {
		return linha;
	}

	public void setLinha(long linha) {
		this.linha = linha;
	}
}
