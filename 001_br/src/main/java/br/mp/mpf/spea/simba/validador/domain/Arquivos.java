package br.mp.mpf.spea.simba.validador.domain;

import java.io.File;

/**
 * Os cinco arquivos escolhidos para validação.
 */
public class Arquivos {

	private File agencias;
	private File contas;
	private File titulares;
	private File extrato;
	private File origemDestino;

	/**
	 * Os arquivos na ordem de NomeArquivo: o índice é o ordinal, e o 0 (ATENDIMENTO) fica nulo.
	 */
	public File[] getArquivos() {
		return new File[] { null, agencias, contas, titulares, extrato, origemDestino };
	}

	public File getAgencias() {
		return agencias;
	}

	public void setAgencias(File agencias) {
		this.agencias = agencias;
	}

	public File getContas() {
		return contas;
	}

	public void setContas(File contas) {
		this.contas = contas;
	}

	public File getTitulares() {
		return titulares;
	}

	public void setTitulares(File titulares) {
		this.titulares = titulares;
	}

	public File getExtrato() {
		return extrato;
	}

	public void setExtrato(File extrato) {
		this.extrato = extrato;
	}

	public File getOrigemDestino() {
		return origemDestino;
	}

	public void setOrigemDestino(File origemDestino) {
		this.origemDestino = origemDestino;
	}
}
