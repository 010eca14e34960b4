/*
 * Substituto da biblioteca cliente do fabricante, escrito a partir dos chamadores: Configurador,
 * ControladorValidador e as cargas lançam este erro de regra de negócio (não verificado) com uma
 * mensagem para o usuário, às vezes com a causa.
 */
package br.mp.mpf.asspa.client.exception;

public class NegocioException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NegocioException(String msg) {
		super(msg);
	}

	public NegocioException(String msg, Throwable causa) {
		super(msg, causa);
	}
}
