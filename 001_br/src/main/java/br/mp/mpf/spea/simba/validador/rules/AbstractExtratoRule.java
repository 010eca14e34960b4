package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;

/**
 * Regras de conteúdo do arquivo EXTRATO.
 */
public abstract class AbstractExtratoRule extends AbstractRule {

	protected AbstractExtratoRule() {
		super(NomeArquivo.EXTRATO.toString());
	}
}
