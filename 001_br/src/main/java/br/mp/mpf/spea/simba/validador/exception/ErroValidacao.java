package br.mp.mpf.spea.simba.validador.exception;

import java.io.Serializable;

/**
 * Uma inconsistência encontrada num arquivo: a linha, o nome do arquivo e a mensagem. Serializável
 * porque a lista de erros fica num arquivo temporário.
 */
public class ErroValidacao implements Serializable {

	private static final long serialVersionUID = 4780215683041727911L;

	private final long linha;
	private final String nomeArquivo;
	private final String mensagem;

	public ErroValidacao(long linha, String nomeArquivo, String mensagem) {
		this.linha = linha;
		this.nomeArquivo = nomeArquivo;
		this.mensagem = mensagem;
	}

	/**
	 * Texto para a tela e o log, por exemplo "Arquivo CONTAS, linha 3: TIPO_CONTA inválido.".
	 */
	public String getPrettyMessage() {
		return "Arquivo " + nomeArquivo + ", linha " + linha + ": " + mensagem;
	}

	public long getLinha() {
		return linha;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public String getMensagem() {
		return mensagem;
	}
}
