package br.mp.mpf.spea.simba.validador.validacao;

import br.mp.mpf.spea.simba.validador.carga.ErrorReportCmd;
import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;
import br.mp.mpf.spea.simba.validador.rules.AbstractExtratoRule;
import br.mp.mpf.spea.simba.validador.rules.AbstractOrigemDestinoRule;
import br.mp.mpf.spea.simba.validador.rules.AbstractRule;
import br.mp.mpf.spea.simba.validador.rules.AbstractTitularesRule;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import telas.frmSelecionaDiretorio;

/**
 * Validação de conteúdo de cada arquivo: roda todas as regras do grupo do arquivo. AGENCIAS e
 * CONTAS não têm regras de conteúdo.
 */
@Component
public class ValidarAtendimento {

	@Inject
	private List<AbstractTitularesRule> regrasTitulares;

	@Inject
	private List<AbstractExtratoRule> regrasExtrato;

	@Inject
	private List<AbstractOrigemDestinoRule> regrasOrigemDestino;

	@Inject
	private ErrorReportCmd errorReportCmd;

	public boolean validarArquivoAgencia(frmSelecionaDiretorio.View view) {
		return validar(NomeArquivo.AGENCIAS, Collections.<AbstractRule>emptyList(), view);
	}

	public boolean validarArquivoConta(frmSelecionaDiretorio.View view) {
		return validar(NomeArquivo.CONTAS, Collections.<AbstractRule>emptyList(), view);
	}

	public boolean validarArquivoTitularidade(frmSelecionaDiretorio.View view) {
		return validar(NomeArquivo.TITULARES, regrasTitulares, view);
	}

	public boolean validarArquivoExtrato(frmSelecionaDiretorio.View view) {
		return validar(NomeArquivo.EXTRATO, regrasExtrato, view);
	}

	public boolean validarArquivoOrigemDestino(frmSelecionaDiretorio.View view) {
		return validar(NomeArquivo.ORIGEM_DESTINO, regrasOrigemDestino, view);
	}

	/**
	 * O progresso começa em 1 de n e avança antes de cada regra seguinte. Como a validação para no
	 * primeiro arquivo inválido, o arquivo é válido quando não há erro nenhum.
	 */
	private boolean validar(NomeArquivo nomeArquivo, List<? extends AbstractRule> regras, frmSelecionaDiretorio.View view) {
		view.setNomeArquivo(nomeArquivo.toString());
		view.startValidation(nomeArquivo);
		view.total(nomeArquivo, regras.size());
		for (int i = 0; i < regras.size(); i++) {
			if (i > 0) {
				view.increment(nomeArquivo);
			}
			regras.get(i).validar();
		}
		return !errorReportCmd.hasErros();
	}
}
