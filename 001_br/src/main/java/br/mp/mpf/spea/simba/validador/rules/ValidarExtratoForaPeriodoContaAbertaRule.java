package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.stereotype.Component;

/**
 * Verifica se a DATA_LANCAMENTO do EXTRATO está em período anterior à DATA_ABERTURA_CONTA da CONTA
 * ou em período posterior à DATA_ENCERRAMENTO_CONTA da CONTA
 */
@Component
public class ValidarExtratoForaPeriodoContaAbertaRule extends AbstractExtratoRule {

	/**
	 * Sql recupera lançamentos do extrato com data menor que a data de abertura da conta ou maior que a data de encerramento da conta 
	 * cujo código coincida com o código da conta do extrato. 
	 */
	@Override
	public void validar() {
		// With a null DATA_ENCERRAMENTO_CONTA only the opening bound applies. Both comparisons are
		// strict, so an entry equal to either date passes.
		String sql = " "
				+ "  SELECT EXTRATO.LINHA_ARQUIVO, "
				+ "        EXTRATO.DATA_LANCAMENTO, "
				+ "       CONTA.DATA_ABERTURA_CONTA, "
				+ "       CONTA.DATA_ENCERRAMENTO_CONTA "
				+ "FROM EXTRATO "
				+ "INNER JOIN CONTA ON EXTRATO.CODIGO_CHAVE_CONTA = CONTA.CODIGO_CHAVE_CONTA "
				+ "WHERE EXTRATO.DATA_LANCAMENTO < CONTA.DATA_ABERTURA_CONTA "
				+ "   OR EXTRATO.DATA_LANCAMENTO > CONTA.DATA_ENCERRAMENTO_CONTA";
		
		try {
			// The connection is shared and stays open; only the statement and result set are
			// closed below.
			Connection cn = sharedConnection.get();
			Statement stmt = cn.createStatement();

			ResultSet rs = stmt.executeQuery(sql);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			while(rs.next()) {
				int linhaArquivo = rs.getInt("LINHA_ARQUIVO");
				Date dataLancamento = rs.getDate("DATA_LANCAMENTO");
				Date dataAberturaConta = rs.getDate("DATA_ABERTURA_CONTA");
				
				// The message always quotes the opening date, even when the entry failed because
				// it is after the closing date.
				StringBuilder msg = new StringBuilder();
				msg.append("A DATA_LANCAMENTO (");
				msg.append(sdf.format(dataLancamento));
				msg.append(") está fora do período de DATA_ABERTURA_CONTA (");
				msg.append(sdf.format(dataAberturaConta));
				msg.append(").");
				errorReportCmd.report(new ErroValidacao(linhaArquivo, nomeArquivo, msg.toString()));
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			throw new InfraestruturaException(e);
		}
	}
}
