package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.spea.simba.validador.carga.ErrorReportCmd;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import javax.inject.Inject;

/**
 * Regra de conteúdo: consulta o banco do caso e reporta cada linha que a quebra em nomeArquivo.
 */
public abstract class AbstractRule {

	@Inject
	protected SharedConnection sharedConnection;

	@Inject
	protected ErrorReportCmd errorReportCmd;

	protected final String nomeArquivo;

	protected AbstractRule(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public abstract void validar();
}
