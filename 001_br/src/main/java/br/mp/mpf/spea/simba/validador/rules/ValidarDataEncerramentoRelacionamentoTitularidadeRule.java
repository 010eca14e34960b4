/*
 * Reports each TITULARIDADE row whose relationship start or end date falls after the closing date
 * of its account. The query selects the offending rows and returns the closing date with them.
 * Each row then becomes an ErroValidacao, with the file line and file name, passed to
 * errorReportCmd.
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
 * está em período posterior à DATA_ENCERRAMENTO_CONTA
 */
@Component
public class ValidarDataEncerramentoRelacionamentoTitularidadeRule extends AbstractTitularesRule {

	/**
	 * Sql recupera encerramentos de contas que são menores que o INICIO_RELACIONAMENTO ou FIM_RELACIONAMENTO
	 */
	@Override
	public void validar() {
		// A null DATA_ENCERRAMENTO_CONTA makes both comparisons unknown, so an account with no
		// closing date never yields a row. Example: an end of 2012-08-20 against a closing of
		// 2012-06-30 is returned.
		String sql = " " 
				+ "  SELECT TITULARIDADE.LINHA_ARQUIVO, "
				+ "        CONTA.DATA_ENCERRAMENTO_CONTA "
				+ " FROM TITULARIDADE "
				+ " INNER JOIN CONTA ON TITULARIDADE.CODIGO_CHAVE_CONTA = CONTA.CODIGO_CHAVE_CONTA "
				+ " WHERE     TITULARIDADE.DATA_INICIO_RELACIONAMENTO > CONTA.DATA_ENCERRAMENTO_CONTA "
				+ "        OR TITULARIDADE.DATA_FIM_RELACIONAMENTO > CONTA.DATA_ENCERRAMENTO_CONTA ";

		try {
			Connection cn = sharedConnection.get();
			Statement stmt = cn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int linhaArquivo = rs.getInt("LINHA_ARQUIVO");
				
				StringBuilder msg = new StringBuilder();
				msg.append("A DATA_INICIO_RELACIONAMENTO ou DATA_FIM_RELACIONAMENTO está maior que a DATA_ENCERRAMENTO_CONTA (");
				// The closing date is read as text, so its format depends on the JDBC driver.
				msg.append(rs.getString("DATA_ENCERRAMENTO_CONTA"));
				errorReportCmd.report(new ErroValidacao(linhaArquivo, nomeArquivo, msg.toString()));
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			// A SQL failure is wrapped in InfraestruturaException and stops this rule.
			throw new InfraestruturaException(e);
		}
	}

}
