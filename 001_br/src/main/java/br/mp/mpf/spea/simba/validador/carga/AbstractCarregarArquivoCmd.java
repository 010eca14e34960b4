package br.mp.mpf.spea.simba.validador.carga;

import DAO.Mapa;

import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.spea.simba.validador.desempenho.Desempenho;
import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * Carrega um arquivo do banco, separado por tabulação, linha a linha: confere a quantidade de
 * colunas, converte (convert), valida (validar) e insere em getNomeTabela(). As colunas do INSERT
 * são as constantes do enum de getFieldEnums() a partir do ordinal 1, e o ordinal é o índice do
 * parâmetro. Cada erro vai para o ErrorReportCmd com a sua linha e a linha seguinte continua.
 */
public abstract class AbstractCarregarArquivoCmd<T> {

	protected final Connection con;
	protected final ErrorReportCmd errorReportCmd;
	protected final PreparedStatement ps;
	// A mesma instância serve a todas as linhas; convert a limpa antes de preencher.
	protected final T domain;
	// Formato das datas dos arquivos. Estrito: 31022020 é inválida.
	protected final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");

	@Inject
	protected Context context;

	private Desempenho desempenho;

	protected AbstractCarregarArquivoCmd(SharedConnection sharedConnection, ErrorReportCmd errorReportCmd) throws SQLException {
		this.con = sharedConnection.get();
		this.errorReportCmd = errorReportCmd;
		this.domain = createDomain();
		this.ps = con.prepareStatement(getSqlInsert());
		sdf.setLenient(false);
	}

	protected abstract String getNomeTabela();

	protected abstract Object[] getFieldEnums();

	protected abstract int getQuantidadeColunas();

	protected abstract T createDomain();

	protected abstract T convert(String[] dados, int numeroLinha) throws SQLException;

	protected abstract void validar(T t);

	protected abstract void setParametros(T t) throws SQLException, ParseException;

	private String getSqlInsert() {
		Object[] campos = getFieldEnums();
		StringBuilder colunas = new StringBuilder();
		StringBuilder parametros = new StringBuilder();
		for (int i = 1; i < campos.length; i++) {
			colunas.append(i > 1 ? ", " : "").append(campos[i]);
			parametros.append(i > 1 ? ", ?" : "?");
		}
		return "INSERT INTO " + getNomeTabela() + " (" + colunas + ") VALUES (" + parametros + ")";
	}

	/**
	 * Lê o arquivo (ISO-8859-1) e grava a quantidade de linhas lidas no atendimento.
	 */
	public void carregar(File arquivo, NomeArquivo nomeArquivo) throws IOException, SQLException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(arquivo), "ISO-8859-1"));
		int numeroLinha = 0;
		try {
			String linha;
			while ((linha = reader.readLine()) != null) {
				numeroLinha++;
				carregarLinha(linha, numeroLinha, nomeArquivo);
				if (desempenho != null) {
					desempenho.linhaAtual++;
					if (numeroLinha % 500 == 0) {
						publicarDesempenho();
					}
				}
			}
		} finally {
			reader.close();
		}
		publicarDesempenho();
		atualizaQuantidadeLinhaTabela(numeroLinha);
	}

	private void carregarLinha(String linha, int numeroLinha, NomeArquivo nomeArquivo) {
		String[] dados = linha.split("\t", -1);
		if (dados.length != getQuantidadeColunas()) {
			reportar(numeroLinha, nomeArquivo, "Quantidade de colunas inválida: esperadas " + getQuantidadeColunas()
					+ ", encontradas " + dados.length + ".");
			return;
		}
		try {
			T t = convert(dados, numeroLinha);
			validar(t);
			setParametros(t);
			ps.executeUpdate();
		} catch (ParseException e) {
			reportar(numeroLinha, nomeArquivo, "Data inválida (formato ddMMyyyy): " + e.getMessage());
		} catch (SQLException e) {
			reportar(numeroLinha, nomeArquivo, "Valor não aceito na tabela " + getNomeTabela() + ": " + e.getMessage());
		} catch (RuntimeException e) {
			reportar(numeroLinha, nomeArquivo, e.getMessage());
		}
	}

	private void reportar(int numeroLinha, NomeArquivo nomeArquivo, String mensagem) {
		errorReportCmd.report(new ErroValidacao(numeroLinha, nomeArquivo.toString(), mensagem));
	}

	private void publicarDesempenho() {
		if (desempenho == null) {
			return;
		}
		long tempo = Math.max(1, System.currentTimeMillis() - desempenho.startTime);
		desempenho.linhasPorSegundo = desempenho.linhaAtual * 1000.0 / tempo;
		desempenho.tarefaBackground.doPublish(desempenho);
	}

	public void setDesempenho(Desempenho desempenho) {
		this.desempenho = desempenho;
	}

	/**
	 * Grava a quantidade de linhas sob o nome da tabela; só os nomes de arquivo de
	 * Mapa.getNomesTabelasA() têm coluna LINHAS_ARQUIVO_n, os outros são ignorados.
	 */
	protected void atualizaQuantidadeLinhaTabela(int quantidadeLinha) throws SQLException {
		atualizaQuantidadeLinhaTabela(con, getNomeTabela(), quantidadeLinha);
	}

	protected void atualizaQuantidadeLinhaTabela(Connection con, String nomeArquivo, int quantidadeLinha) throws SQLException {
		int codigoArquivo = Arrays.asList(Mapa.getNomesTabelasA()).indexOf(nomeArquivo);
		if (codigoArquivo < 1) {
			return;
		}
		PreparedStatement update = con.prepareStatement("UPDATE ATENDIMENTO SET LINHAS_ARQUIVO_" + codigoArquivo + " = ?");
		update.setInt(1, quantidadeLinha);
		update.executeUpdate();
		update.close();
	}

	/**
	 * Campo numérico obrigatório: vazio ou não numérico interrompe a linha com a mensagem do campo.
	 */
	protected Long getLong(String valor, int numeroLinha, String campo) {
		try {
			return Long.valueOf(valor.trim());
		} catch (NumberFormatException e) {
			throw new NegocioException("O campo " + campo + " deve ser numérico e está '" + valor + "'.");
		}
	}

	protected Integer getInt(String valor, int numeroLinha, String campo) {
		return getLong(valor, numeroLinha, campo).intValue();
	}

	/**
	 * Valor com casas decimais separadas por ponto, como 1500.50.
	 */
	protected Double getDouble(String valor, int numeroLinha, String campo) {
		try {
			return Double.valueOf(valor.trim());
		} catch (NumberFormatException e) {
			throw new NegocioException("O campo " + campo + " deve ser um valor como 1500.50 e está '" + valor + "'.");
		}
	}

	protected void setString(int indice, String valor) throws SQLException {
		if (StringUtil.isEmpty(valor)) {
			ps.setNull(indice, Types.VARCHAR);
		} else {
			ps.setString(indice, valor);
		}
	}

	protected void setLong(int indice, Long valor) throws SQLException {
		if (valor == null) {
			ps.setNull(indice, Types.BIGINT);
		} else {
			ps.setLong(indice, valor);
		}
	}

	protected void setInt(int indice, Integer valor) throws SQLException {
		if (valor == null) {
			ps.setNull(indice, Types.INTEGER);
		} else {
			ps.setInt(indice, valor);
		}
	}

	/**
	 * Códigos lidos como texto (tipos). Um valor que não é número já foi reportado por validar e
	 * fica nulo no banco.
	 */
	protected void setInt(int indice, String valor) throws SQLException {
		setInt(indice, valor != null && valor.trim().matches("\\d{1,9}") ? Integer.valueOf(valor.trim()) : null);
	}

	protected void setDouble(int indice, Double valor) throws SQLException {
		if (valor == null) {
			ps.setNull(indice, Types.DOUBLE);
		} else {
			ps.setDouble(indice, valor);
		}
	}
}
