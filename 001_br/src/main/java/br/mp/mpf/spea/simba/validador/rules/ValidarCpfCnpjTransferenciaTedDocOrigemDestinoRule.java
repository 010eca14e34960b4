package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.util.CpfCnpjUtil;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.stereotype.Component;

/**
 * CPF/CNPJ da conta origem (campo CPF_CNPJ_PESSOA_OD) deve ser válido
 * quando tipo de lançamento for igual a 117, 120, 209 ou 213
 */
@Component
public class ValidarCpfCnpjTransferenciaTedDocOrigemDestinoRule extends AbstractOrigemDestinoRule {

	/**
	 * Sql destinado a recuperar todos os OD com CPF_CNPJ_PESSOA_OD informado cujo lançamento
	 * tem tipo 117, 120, 209 ou 213 e data maior ou igual a "2006-01-01".
	 */
	@Override
	public void validar() {
		// Only rows that carry a CPF/CNPJ are checked, so a null CPF_CNPJ_PESSOA_OD is never
		// reported by this rule. The date bound is a string literal compared against
		// DATA_LANCAMENTO.
		String sql = " "
				+ " SELECT OD.LINHA_ARQUIVO, "
				+ "       OD.CPF_CNPJ_PESSOA_OD, "
				+ "       OD.TIPO_PESSOA_OD "
				+ "FROM ORIGEM_DESTINO OD "
				+ "INNER JOIN EXTRATO E ON E.CODIGO_CHAVE_EXTRATO = OD.CODIGO_CHAVE_EXTRATO "
				+ "WHERE "
				+ "       E.TIPO_LANCAMENTO IN (117, 120, 209, 213) AND "
				+ "       E.DATA_LANCAMENTO >= '2006-01-01' AND "
				+ "       OD.CPF_CNPJ_PESSOA_OD IS NOT NULL ";

		try {
			// The connection is shared and stays open; only the statement and result set are
			// closed below.
			Connection cn = sharedConnection.get();
			Statement stmt = cn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int linhaArquivo = rs.getInt("LINHA_ARQUIVO");
				String tipoPessoa = rs.getString("TIPO_PESSOA_OD");
				String cpfCnpj = rs.getString("CPF_CNPJ_PESSOA_OD");
				
				if ("1".equals(tipoPessoa)) {//Pessoa Física
					if (!CpfCnpjUtil.validarCpf(cpfCnpj)) {
						reportarErro(linhaArquivo, tipoPessoa, cpfCnpj);
					}
				}
				else if ("2".equals(tipoPessoa)) {//Pessoa Jurídica
					// The CNPJ check works on 14 digits, so leading zeros missing from the stored
					// value are added back first.
					cpfCnpj = StringUtil.completarZerosEsquerda(cpfCnpj, 14);
					if (!CpfCnpjUtil.validarCnpj(cpfCnpj)) {
						reportarErro(linhaArquivo, tipoPessoa, cpfCnpj);
					}
				}
				else {//Tipo de pessoa está em branco ou incorreto, teste CPF e CNPJ
					// With a blank or unknown type, the value is padded to 14 and tried as a CNPJ
					// first. If that fails, the first three characters are dropped and the rest is
					// tried as a CPF. For an 11-digit value, padding adds "000" and substring(3)
					// gives back the same 11 digits.
					cpfCnpj = StringUtil.completarZerosEsquerda(cpfCnpj, 14);
					if (!CpfCnpjUtil.validarCnpj(cpfCnpj)) {
						cpfCnpj = cpfCnpj.substring(3);
						if (!CpfCnpjUtil.validarCpf(cpfCnpj)) {
							// The value reported is the shortened one used in the CPF test.
							reportarErro(linhaArquivo, tipoPessoa, cpfCnpj);
						}
					}
				}
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			throw new InfraestruturaException(e);
		}
	}
	
	private void reportarErro(int linhaArquivo, String tipoPessoa, String cpfCnpj) {
		StringBuilder msg = new StringBuilder();
		msg.append("O campo CPF_CNPJ_PESSOA_OD com o valor ");
		msg.append(cpfCnpj);
		
		// A blank or unknown type leaves TIPO_PESSOA_OD out of the message.
		if (!"1".equals(tipoPessoa) && !"2".equals(tipoPessoa)) {
			msg.append(" é inválido.");
		}
		else {
			msg.append(" é inválido para TIPO_PESSOA_OD = ");
			msg.append(tipoPessoa);
			msg.append(" (");
			msg.append("1".equals(tipoPessoa) ? "Pessoa Física" : "Pessoa Jurídica");
			msg.append(").");
		}
		errorReportCmd.report(new ErroValidacao(linhaArquivo, nomeArquivo, msg.toString()));
	}
}
