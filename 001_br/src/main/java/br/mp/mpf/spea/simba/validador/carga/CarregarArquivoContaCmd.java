/*
 * Loads the six-column account file into CONTA, replacing the bank and branch numbers with the
 * branch key that AGENCIA received in the earlier load. Numeric parsing and the lookup happen in
 * convert, where a failure aborts the line. validar then only reports missing or bad fields, and
 * the row is still inserted. Dates are parsed last, in setParametros.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.spea.simba.validador.domain.Conta;
import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;
import br.mp.mpf.spea.simba.validador.util.Util;

import java.sql.SQLException;
import java.text.ParseException;

import javax.inject.Inject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Arquivo CONTAS: NUMERO_BANCO, NUMERO_AGENCIA, NUMERO_CONTA, TIPO_CONTA, DATA_ABERTURA_CONTA e
 * DATA_ENCERRAMENTO_CONTA. A agência tem de estar no arquivo AGENCIAS.
 */
@Component
@Scope("prototype")
public class CarregarArquivoContaCmd extends AbstractCarregarArquivoCmd<Conta> {

	/**
	 * Six parameters follow the skipped ordinal 0: CODIGO_CHAVE_AGENCIA is parameter 1 and
	 * LINHA_ARQUIVO is parameter 6.
	 */
	public enum CamposConta {
		CAMPO_NAO_UTILIZADO, CODIGO_CHAVE_AGENCIA, NUMERO_CONTA, TIPO_CONTA,
		DATA_ABERTURA_CONTA, DATA_ENCERRAMENTO_CONTA, LINHA_ARQUIVO
	}

	/**
	 * The localizer is prototype-scoped, so this loader gets its own lookup cache and statement.
	 */
	private final AgenciaLocalizerCmd agenciaLocalizer;

	@Inject
	public CarregarArquivoContaCmd(SharedConnection sharedConnection, ErrorReportCmd errorReportCmd, AgenciaLocalizerCmd agenciaLocalizer) throws SQLException {
		super(sharedConnection, errorReportCmd);
		this.agenciaLocalizer = agenciaLocalizer;
	}

	@Override
	protected String getNomeTabela() {
		return "CONTA";
	}

	@Override
	protected Object[] getFieldEnums() {
		return CamposConta.values();
	}

	@Override
	protected int getQuantidadeColunas() {
		return 6;
	}

	@Override
	protected Conta createDomain() {
		return new Conta();
	}

	@Override
	protected void atualizaQuantidadeLinhaTabela(int quantidadeLinha) throws SQLException {
		// CONTAS sits at position 2 of the file names, so the count goes to LINHAS_ARQUIVO_2.
		super.atualizaQuantidadeLinhaTabela(con, "CONTAS", quantidadeLinha);
	}

	@Override
	protected Conta convert(String[] dados, int numeroLinha) {
		domain.clear();
		int numeroBanco = getInt(dados[0], numeroLinha, "NUMERO_BANCO");
		int numeroAgencia = getInt(dados[1], numeroLinha, "NUMERO_AGENCIA");
		long idAgencia = agenciaLocalizer.findIdAgencia(numeroBanco, numeroAgencia);
		// -1 means no branch row matches, e.g. bank 1, branch 999 when AGENCIAS lacked that pair.
		// The line is reported and not inserted.
		if (idAgencia == -1) {
			throw new NegocioException("Agência não localizada no arquivo AGENCIAS. Banco: " + numeroBanco + " Agencia: " + numeroAgencia);
		}
		domain.setIdAgencia(idAgencia);
		domain.setNumeroConta(dados[2]);
		domain.setTipoConta(dados[3]);
		// Dates stay as text here. A malformed one surfaces as a ParseException from setParametros
		// and is reported as an invalid date.
		domain.setDataAbertura(dados[4]);
		domain.setDataEncerramento(dados[5]);
		domain.setLinha(numeroLinha);
		return domain;
	}

	@Override
	protected void setParametros(Conta conta) throws SQLException, ParseException {
		setLong(CamposConta.CODIGO_CHAVE_AGENCIA.ordinal(), conta.getIdAgencia());
		setString(CamposConta.NUMERO_CONTA.ordinal(), conta.getNumeroConta());
		setInt(CamposConta.TIPO_CONTA.ordinal(), conta.getTipoConta());
		ps.setDate(CamposConta.DATA_ABERTURA_CONTA.ordinal(), Util.getDate(conta.getDataAbertura()));
		ps.setDate(CamposConta.DATA_ENCERRAMENTO_CONTA.ordinal(), Util.getDate(conta.getDataEncerramento()));
		setLong(CamposConta.LINHA_ARQUIVO.ordinal(), conta.getLinha());
	}

	@Override
	protected void validar(Conta conta) {
		// Reports without throwing, so the line is still inserted. The recorded error then makes
		// Carregar stop after this file.
		if (StringUtil.isEmpty(conta.getNumeroConta()) || StringUtil.isEmpty(conta.getTipoConta())
				|| StringUtil.isEmpty(conta.getDataAbertura())) {
			errorReportCmd.report(new ErroValidacao(conta.getLinha(), NomeArquivo.CONTAS.toString(),
					"Um dos campos obrigatórios (NUMERO_CONTA, TIPO_CONTA, DATA_ABERTURA_CONTA) não está preenchido."));
		}
		// The whole value must be one digit from 1 to 4, so "5" and "01" are reported. An empty
		// type is left to the check above.
		if (!StringUtil.isEmpty(conta.getTipoConta()) && !conta.getTipoConta().matches("[1234]")) {
			errorReportCmd.report(new ErroValidacao(conta.getLinha(), NomeArquivo.CONTAS.toString(), "TIPO_CONTA inválido. Valores possíveis: 1, 2, 3 ou 4."));
		}
	}
}
