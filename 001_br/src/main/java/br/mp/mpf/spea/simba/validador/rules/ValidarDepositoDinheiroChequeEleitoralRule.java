package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.stereotype.Component;

/**
 * Depósito em dinheiro ou cheque >= 10.000
 * deve ter CPF_CNPJ_PESSOA_OD informado
 */
@Component
public class ValidarDepositoDinheiroChequeEleitoralRule extends AbstractOrigemDestinoRule {

	/**
	 * Recupera as linhas de ORIGEM_DESTINO sem CPF_CNPJ_PESSOA_OD cujo lançamento em EXTRATO
	 * tem tipo "201" (depósito em dinheiro ou cheque) e valor >= 10.000
	 */
	@Override
	public void validar() {
		// The bound is inclusive: a type 201 entry of exactly 10000 must also name the person.
		// Entries with no ORIGEM_DESTINO row are dropped by the inner join and are not reported
		// here.
		String sql = " "
				+ "  SELECT OD.LINHA_ARQUIVO FROM ORIGEM_DESTINO OD  "
				+ "  INNER JOIN EXTRATO E ON E.CODIGO_CHAVE_EXTRATO = OD.CODIGO_CHAVE_EXTRATO "
				+ "  WHERE "
				+ "        E.TIPO_LANCAMENTO = 201 "
				+ "    AND E.VALOR_LANCAMENTO >= 10000 "
				+ "    AND OD.CPF_CNPJ_PESSOA_OD IS NULL ";
				
		try {
			Connection cn = sharedConnection.get();
			Statement stmt = cn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int linhaArquivo = rs.getInt("LINHA_ARQUIVO");
				// The text is the same for every row, so only the line number tells entries apart.
				String msg = "É OBRIGATÓRIA a identicação do depositante/favorecido de depósito em cheque e/ou dinheiro no campo CPF_CNPJ_OD.";
				errorReportCmd.report(new ErroValidacao(linhaArquivo, nomeArquivo, msg));
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			throw new InfraestruturaException(e);
		}
	}
}
