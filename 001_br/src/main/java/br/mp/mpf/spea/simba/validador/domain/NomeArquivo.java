package br.mp.mpf.spea.simba.validador.domain;

/**
 * Os arquivos do atendimento. O ordinal é o índice de Mapa.getNomesTabelasA(), o n de
 * HASH_ARQUIVO_n e o código de validarConteudo; ATENDIMENTO (0) não é arquivo recebido do banco.
 */
public enum NomeArquivo {
	ATENDIMENTO, AGENCIAS, CONTAS, TITULARES, EXTRATO, ORIGEM_DESTINO
}
