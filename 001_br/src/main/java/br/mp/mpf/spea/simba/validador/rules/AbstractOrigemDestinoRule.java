package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;

/**
 * Regras de conteúdo do arquivo ORIGEM_DESTINO.
 */
public abstract class AbstractOrigemDestinoRule extends AbstractRule {

	protected AbstractOrigemDestinoRule() {
		super(NomeArquivo.ORIGEM_DESTINO.toString());
	}
}
