package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;

/**
 * Regras de conteúdo do arquivo TITULARES.
 */
public abstract class AbstractTitularesRule extends AbstractRule {

	protected AbstractTitularesRule() {
		super(NomeArquivo.TITULARES.toString());
	}
}
