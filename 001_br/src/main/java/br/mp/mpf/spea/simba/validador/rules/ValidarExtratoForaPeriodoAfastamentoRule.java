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
 * Verifica se a DATA_LANCAMENTO está no período DATA_INICIO_AFASTAMENTO<=DATA_LANCAMENTO<=DATA_FIM_AFASTAMENTO
 */
@Component
public class ValidarExtratoForaPeriodoAfastamentoRule extends AbstractExtratoRule {

	/**
	 * Sql que recupera lançamentos de contas de investigados fora do período de (<DATA_INICIO_AFASTAMENTO, >DATA_FIM_AFASTAMENTO).
	 */
	@Override
	public void validar() {
		// The join through TITULARIDADE repeats an entry once for each investigated holder of the
		// account whose period excludes it. One file line can therefore be reported several times,
		// each time with that holder's CPF_CNPJ. A null period date makes its side of the test
		// unknown, so that side never matches, and it is left blank in the message.
		String sql = " " 
				+ "  SELECT E.LINHA_ARQUIVO, "
				+ "        E.DATA_LANCAMENTO, "
				+ "        I.DATA_INICIO_AFASTAMENTO, "
				+ "        I.DATA_FIM_AFASTAMENTO, "
				+ "       I.CPF_CNPJ_PESSOA "
				+ "FROM EXTRATO E "
				+ "INNER JOIN TITULARIDADE T ON E.CODIGO_CHAVE_CONTA = T.CODIGO_CHAVE_CONTA "
				+ "INNER JOIN PESSOA P ON T.CODIGO_CHAVE_PESSOA = P.CODIGO_CHAVE_PESSOA "
				+ "INNER JOIN INVESTIGADO I ON I.CODIGO_INVESTIGADO = P.CODIGO_INVESTIGADO "
				+ "WHERE "
				+ "  T.PESSOA_INVESTIGADA = 1 "
				+ "    AND ( "
				+ "        E.DATA_LANCAMENTO < I.DATA_INICIO_AFASTAMENTO OR  "
				+ "        E.DATA_LANCAMENTO > I.DATA_FIM_AFASTAMENTO "
				+ "    )";
		
		try {
			// Dates in the message are day/month/year with a four-digit year.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			Connection cn = sharedConnection.get();
			Statement stmt = cn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int linhaArquivo = rs.getInt("LINHA_ARQUIVO");
				Date dataLancamento = rs.getDate("DATA_LANCAMENTO");
				Date dataInicioAfastamento = rs.getDate("DATA_INICIO_AFASTAMENTO");
				Date dataFimAfastamento = rs.getDate("DATA_FIM_AFASTAMENTO");
				String cpfCnpj = rs.getString("CPF_CNPJ_PESSOA");
				
				StringBuilder msg = new StringBuilder();
				msg.append("Lançamento em ");
				msg.append(sdf.format(dataLancamento));
				msg.append(" fora do período de afastamento (");
				msg.append(dataInicioAfastamento == null ? "" : sdf.format(dataInicioAfastamento));
				msg.append(" a ");
				msg.append(dataFimAfastamento == null ? "" : sdf.format(dataFimAfastamento));
				msg.append(") do investigado: CPF_CNPJ (");
				msg.append(cpfCnpj);
				msg.append(")");
				errorReportCmd.report(new ErroValidacao(linhaArquivo, nomeArquivo, msg.toString()));
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			throw new InfraestruturaException(e);
		}
	}
}
