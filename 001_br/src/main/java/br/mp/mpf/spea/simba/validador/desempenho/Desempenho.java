package br.mp.mpf.spea.simba.validador.desempenho;

import telas.frmSelecionaDiretorio;

/**
 * Números da carga mostrados no Passo 2 dos casos eleitorais. A carga os atualiza e a tarefa de
 * fundo os publica para a tela.
 */
public class Desempenho {

	public frmSelecionaDiretorio.TarefaBackground tarefaBackground;

	public long startTime;

	public long totalLinha;

	public long linhaAtual;

	public double linhasPorSegundo;
}
