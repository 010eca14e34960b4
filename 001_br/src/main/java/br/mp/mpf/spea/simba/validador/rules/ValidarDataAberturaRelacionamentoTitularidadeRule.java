/*
 * Reports each TITULARIDADE row whose relationship start or end date falls before the opening date
 * of its account. The query does the date comparison itself, and the loop turns each returned row
 * into an ErroValidacao, with the file line and file name, sent through errorReportCmd.
 */
package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.stereotype.Component;

/**
 * Verifica se a DATA_INICIO_RELACIONAMENTO ou DATA_FIM_RELACIONAMENTO 
 * está em período anterior à DATA_ABERTURA_CONTA
 */
@Component
public class ValidarDataAberturaRelacionamentoTitularidadeRule extends AbstractTitularesRule {

	/**
	 * Sql recupera aberturas de contas que são maiores que o INICIO_RELACIONAMENTO ou FIM_RELACIONAMENTO
	 */
	@Override
	public void validar() {
		// Each side of the OR is tested on its own. A null relationship date or a null
		// DATA_ABERTURA_CONTA makes that comparison unknown, so it never matches. Example: a start
		// of 2010-03-01 against an opening of 2010-05-10 is returned.
		String sql = " " 
				+ "  SELECT TITULARIDADE.LINHA_ARQUIVO, "
				+ "        CONTA.DATA_ABERTURA_CONTA "
				+ " FROM TITULARIDADE "
				+ " INNER JOIN CONTA ON TITULARIDADE.CODIGO_CHAVE_CONTA = CONTA.CODIGO_CHAVE_CONTA "
				+ " WHERE     TITULARIDADE.DATA_INICIO_RELACIONAMENTO < CONTA.DATA_ABERTURA_CONTA "
				+ "        OR TITULARIDADE.DATA_FIM_RELACIONAMENTO < CONTA.DATA_ABERTURA_CONTA ";

		try {
			Connection cn = sharedConnection.get();
			Statement stmt = cn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int linhaArquivo = rs.getInt("LINHA_ARQUIVO");
				
				StringBuilder msg = new StringBuilder();
				msg.append("A DATA_INICIO_RELACIONAMENTO ou DATA_FIM_RELACIONAMENTO está menor que a DATA_ABERTURA_CONTA (");
				// The opening date is read as text, so it shows in whatever format the JDBC driver
				// gives for that column.
				msg.append(rs.getString("DATA_ABERTURA_CONTA"));
				errorReportCmd.report(new ErroValidacao(linhaArquivo, nomeArquivo, msg.toString()));
			}
			// Only the result set and statement are closed here; the shared connection stays open
			// for other rules.
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			// A SQL failure is wrapped in InfraestruturaException, which ends this rule's run
			// without reporting the remaining rows.
			throw new InfraestruturaException(e);
		}
	}

}
