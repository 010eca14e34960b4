/*
 * Substituto da biblioteca cliente do fabricante, escrito a partir dos chamadores: os acessos a banco,
 * a arquivos e à rede embrulham neste erro de infraestrutura (não verificado) a causa, uma mensagem
 * ou as duas.
 */
package br.mp.mpf.asspa.client.exception;

public class InfraestruturaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InfraestruturaException(Throwable causa) {
		super(causa);
	}

	public InfraestruturaException(String msg) {
		super(msg);
	}

	public InfraestruturaException(String msg, Throwable causa) {
		super(msg, causa);
	}
}
