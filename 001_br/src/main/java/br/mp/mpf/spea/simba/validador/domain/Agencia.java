package br.mp.mpf.spea.simba.validador.domain;

/**
 * Uma linha do arquivo AGENCIAS.
 */
public class Agencia {

	private Integer numeroBanco;
	private Integer numeroAgencia;
	private long linha;

	/**
	 * Volta todos os campos ao valor inicial: a carga reaproveita a mesma instância a cada linha.
	 */
	public void clear() {
		numeroBanco = null;
		numeroAgencia = null;
		linha = 0;
	}

	public Integer getNumeroBanco() {
		return numeroBanco;
	}

	public void setNumeroBanco(Integer numeroBanco) {
		this.numeroBanco = numeroBanco;
	}

	public Integer getNumeroAgencia() {
		return numeroAgencia;
	}

	public void setNumeroAgencia(Integer numeroAgencia) {
		this.numeroAgencia = numeroAgencia;
	}

	public long getLinha() {
		return linha;
	}

	public void setLinha(long linha) {
		this.linha = linha;
	}
}
