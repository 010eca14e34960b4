/*
 * Finds the EXTRATO entries that have no ORIGEM_DESTINO row with the same CODIGO_CHAVE_EXTRATO.
 * Each one is reported through errorReportCmd with its file line and key.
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
 * Todas as linhas inseridas em EXTRATO devem possuir correspondente em ORIGEM_DESTINO
 */
@Component
public class ValidarExtratoSemOrigemDestinoRule extends AbstractExtratoRule {

	/**
	 * Sql que recupera lançamentos de EXTRATO sem linha correspondente em ORIGEM_DESTINO
	 */
	@Override
	public void validar() {
		// The LEFT JOIN keeps every EXTRATO row. Where no ORIGEM_DESTINO row matches, the joined
		// key comes back null, so IS NULL keeps only the unmatched entries. An entry with any
		// matching row, one or several, is not returned.
		String sql = " "
				+ "  SELECT EXTRATO.LINHA_ARQUIVO, "
				+ "        EXTRATO.CODIGO_CHAVE_EXTRATO "
				+ "FROM EXTRATO "
				+ "LEFT JOIN ORIGEM_DESTINO ON EXTRATO.CODIGO_CHAVE_EXTRATO = ORIGEM_DESTINO.CODIGO_CHAVE_EXTRATO "
				+ "WHERE "
				+ "       ORIGEM_DESTINO.CODIGO_CHAVE_EXTRATO IS NULL";
		
		
		try {
			Connection cn = sharedConnection.get();
			Statement stmt = cn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int linhaArquivo = rs.getInt("LINHA_ARQUIVO");
				
				StringBuilder msg = new StringBuilder();
				msg.append("Lançamento em EXTRATO sem correspondente em ORIGEM_DESTINO. CODIGO_CHAVE_EXTRATO: ");
				// getLong returns 0 for a SQL NULL, so an entry with a null key would be shown as
				// 0.
				msg.append(rs.getLong("CODIGO_CHAVE_EXTRATO"));
				errorReportCmd.report(new ErroValidacao(linhaArquivo, nomeArquivo, msg.toString()));
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			// A SQL failure is wrapped in InfraestruturaException and ends the rule.
			throw new InfraestruturaException(e);
		}
	}
}
