/*
 * Loads the eight-column extract file into EXTRATO: the file's own key, the account named by four
 * columns and resolved to its CONTA key, and the entry date, type and amount. Numeric fields and
 * the account lookup are checked in convert, and a failure aborts the line. A missing date is only
 * reported by validar. The date itself is parsed in setParametros.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.spea.simba.validador.domain.Extrato;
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
 * Arquivo EXTRATO: CODIGO_CHAVE_EXTRATO, a conta (NUMERO_BANCO, NUMERO_AGENCIA, NUMERO_CONTA,
 * TIPO_CONTA, que tem de estar no arquivo CONTAS), DATA_LANCAMENTO, TIPO_LANCAMENTO e
 * VALOR_LANCAMENTO.
 */
@Component
@Scope("prototype")
public class CarregarArquivoExtratoCmd extends AbstractCarregarArquivoCmd<Extrato> {

	/**
	 * Six parameters follow the skipped ordinal 0. The four account columns of the file collapse
	 * into CODIGO_CHAVE_CONTA.
	 */
	public enum CamposExtrato {
		CAMPO_NAO_UTILIZADO, CODIGO_CHAVE_EXTRATO, CODIGO_CHAVE_CONTA, DATA_LANCAMENTO,
		TIPO_LANCAMENTO, VALOR_LANCAMENTO, LINHA_ARQUIVO
	}

	private final ContaLocalizerCmd contaLocalizer;

	@Inject
	public CarregarArquivoExtratoCmd(SharedConnection sharedConnection, ErrorReportCmd errorReportCmd, ContaLocalizerCmd contaLocalizer) throws SQLException {
		super(sharedConnection, errorReportCmd);
		this.contaLocalizer = contaLocalizer;
	}

	@Override
	protected String getNomeTabela() {
		return "EXTRATO";
	}

	@Override
	protected Object[] getFieldEnums() {
		return CamposExtrato.values();
	}

	@Override
	protected int getQuantidadeColunas() {
		return 8;
	}

	@Override
	protected Extrato createDomain() {
		return new Extrato();
	}

	@Override
	protected Extrato convert(String[] dados, int numeroLinha) {
		domain.clear();
		// The key comes from the file. A key already inserted breaks the primary key, and the line
		// is reported as a value the table did not accept.
		domain.setCodigoChave(getLong(dados[0], numeroLinha, "CODIGO_CHAVE_EXTRATO"));
		// Os números da conta são conferidos aqui para que a mensagem diga o campo.
		getInt(dados[1], numeroLinha, "NUMERO_BANCO");
		getInt(dados[2], numeroLinha, "NUMERO_AGENCIA");
		getInt(dados[4], numeroLinha, "TIPO_CONTA");
		// Bank, branch and type are passed trimmed, but the account number is passed as read, so
		// spaces around it are part of the search. -1 means no matching account.
		long idConta = contaLocalizer.findIdConta(dados[1].trim(), dados[2].trim(), dados[3], dados[4].trim());
		if (idConta == -1) {
			throw new NegocioException("Conta não localizada no arquivo CONTAS. Banco: " + dados[1] + " Agencia: " + dados[2] + " Conta: " + dados[3] + " TipoConta: " + dados[4]);
		}
		domain.setIdConta(idConta);
		domain.setDataLancamento(dados[5]);
		domain.setTipoLancamento(getInt(dados[6], numeroLinha, "TIPO_LANCAMENTO"));
		// The amount needs a dot as decimal separator: 1500.50 parses, while 1500,50 aborts the
		// line.
		domain.setValorLancamento(getDouble(dados[7], numeroLinha, "VALOR_LANCAMENTO"));
		domain.setLinha(numeroLinha);
		return domain;
	}

	@Override
	protected void setParametros(Extrato extrato) throws SQLException, ParseException {
		setLong(CamposExtrato.CODIGO_CHAVE_EXTRATO.ordinal(), extrato.getCodigoChave());
		setLong(CamposExtrato.CODIGO_CHAVE_CONTA.ordinal(), extrato.getIdConta());
		ps.setDate(CamposExtrato.DATA_LANCAMENTO.ordinal(), Util.getDate(extrato.getDataLancamento()));
		setInt(CamposExtrato.TIPO_LANCAMENTO.ordinal(), extrato.getTipoLancamento());
		setDouble(CamposExtrato.VALOR_LANCAMENTO.ordinal(), extrato.getValorLancamento());
		setLong(CamposExtrato.LINHA_ARQUIVO.ordinal(), extrato.getLinha());
	}

	@Override
	protected void validar(Extrato extrato) {
		// The missing date is only reported. The line still goes on to setParametros, where the
		// empty date is handed to Util.getDate.
		if (StringUtil.isEmpty(extrato.getDataLancamento())) {
			errorReportCmd.report(new ErroValidacao(extrato.getLinha(), NomeArquivo.EXTRATO.toString(), "O campo obrigatório DATA_LANCAMENTO não está preenchido."));
		}
	}
}
