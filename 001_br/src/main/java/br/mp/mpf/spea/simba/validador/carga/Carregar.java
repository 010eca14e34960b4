package br.mp.mpf.spea.simba.validador.carga;

import DAO.BancoHSQLDB;
import DAO.Mapa;

import br.mp.mpf.spea.simba.validador.desempenho.Desempenho;
import br.mp.mpf.spea.simba.validador.domain.Arquivos;
import br.mp.mpf.spea.simba.validador.domain.Atendimento;
import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import telas.frmSelecionaDiretorio;

/**
 * Carrega os cinco arquivos no banco do caso, conferindo o formato. A ordem importa: contas
 * precisam das agências, titulares e extrato das contas. A carga para no primeiro arquivo com erro
 * de formato, como a validação de conteúdo para no primeiro arquivo inválido; os seguintes ficam
 * em espera na tela.
 */
@Component
@Scope("prototype")
public class Carregar {

	private static final Logger log = LoggerFactory.getLogger(Carregar.class);

	// Tabelas esvaziadas antes de cada carga; SISTEMA, ATENDIMENTO e INVESTIGADO são do cadastro.
	private static final List<String> TABELAS_CARGA = Arrays.asList("AGENCIA", "CONTA", "EXTRATO", "PESSOA", "TITULARIDADE", "ORIGEM_DESTINO");

	@Inject
	private ApplicationContext app;

	@Inject
	private BancoHSQLDB banco;

	@Inject
	private ErrorReportCmd errorReportCmd;

	private Desempenho desempenho;

	public void setDesempenho(Desempenho desempenho) {
		this.desempenho = desempenho;
	}

	public void carregar(Atendimento atendimento, Arquivos arquivos) throws IOException, SQLException {
		log.info("Carregando os arquivos do caso {}", atendimento.getNumeroCaso());
		String[] tabelas = Mapa.getNomesTabelasB();
		for (int i = 0; i < tabelas.length; i++) {
			if (TABELAS_CARGA.contains(tabelas[i])) {
				banco.apagaDadosTabela(i);
			}
		}

		// TITULARES é lido duas vezes: pessoas e titularidades.
		desempenho.linhaAtual = 0;
		desempenho.totalLinha = contarLinhas(arquivos.getAgencias()) + contarLinhas(arquivos.getContas())
				+ 2 * contarLinhas(arquivos.getTitulares()) + contarLinhas(arquivos.getExtrato())
				+ contarLinhas(arquivos.getOrigemDestino());

		CarregarTabelaPessoaCmd carregarPessoa = app.getBean(CarregarTabelaPessoaCmd.class);
		carregarPessoa.setInvestigados(app.getBean(GetInvestigadosHashTableCmd.class).get());

		boolean valido = carregar(app.getBean(CarregarArquivoAgenciaCmd.class), arquivos.getAgencias(), NomeArquivo.AGENCIAS)
				&& carregar(app.getBean(CarregarArquivoContaCmd.class), arquivos.getContas(), NomeArquivo.CONTAS)
				&& carregar(carregarPessoa, arquivos.getTitulares(), NomeArquivo.TITULARES)
				&& carregar(app.getBean(CarregarTabelaTitularidadeCmd.class), arquivos.getTitulares(), NomeArquivo.TITULARES)
				&& carregar(app.getBean(CarregarArquivoExtratoCmd.class), arquivos.getExtrato(), NomeArquivo.EXTRATO)
				&& carregar(app.getBean(CarregarArquivoOrigemDestinoCmd.class), arquivos.getOrigemDestino(), NomeArquivo.ORIGEM_DESTINO);
		log.info("Carga {}.", valido ? "concluída" : "interrompida por erro de formato");
	}

	/**
	 * Carrega um arquivo e marca o ícone de formato; true quando não houve erro.
	 */
	private boolean carregar(AbstractCarregarArquivoCmd<?> cmd, File arquivo, NomeArquivo nomeArquivo) throws IOException, SQLException {
		frmSelecionaDiretorio.View view = desempenho.tarefaBackground;
		view.setNomeArquivo(nomeArquivo.toString());
		view.startLoad(nomeArquivo);
		cmd.setDesempenho(desempenho);
		cmd.carregar(arquivo, nomeArquivo);
		boolean valido = !errorReportCmd.hasErros();
		view.setFormatoValido(nomeArquivo, valido);
		return valido;
	}

	private long contarLinhas(File arquivo) throws IOException {
		try (Stream<String> linhas = Files.lines(arquivo.toPath(), StandardCharsets.ISO_8859_1)) {
			return linhas.count();
		}
	}
}
