package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.stereotype.Component;

/**
 * Inseridos os dados obrigatórios dos titulares das contas investigadas.
 * Dados obrigatórios: tipo_pessoa, CPF_CNPJ, nome_pessoa, nome_doc_identificacao, 
 * numero_doc_identificacao, endereço (logradouro, cidade, uf, país e cep), telefone
 */
@Component
public class ValidarDadosObrigatoriosTitularRule extends AbstractTitularesRule {

	/**
	 * Sql que recupera todas as titularidades de pessoas investigadas com tipo_titular igual a "T"
	 * que não possuem informado (nome_doc_identificacao, numero_doc_identificacao, 
	 * endereço (logradouro, cidade, uf, país e cep), telefone).
	 */
	@Override
	public void validar() {
		// Only the document, address and phone columns are tested for null. TIPO_PESSOA, CPF_CNPJ
		// and NOME_PESSOA are named in the message, but a missing value in them does not make a
		// row match.
		String sql = " "
				+ " SELECT LINHA_ARQUIVO FROM PESSOA "
				+ " INNER JOIN TITULARIDADE ON PESSOA.CODIGO_CHAVE_PESSOA=TITULARIDADE.CODIGO_CHAVE_PESSOA "
				+ " WHERE PESSOA_INVESTIGADA = 1 "
				+ "       AND TIPO_TITULAR = 'T' "
				+ "       AND ( "
				+ "            NOME_DOC_IDENTIFICACAO IS NULL "
				+ "          OR NUMERO_DOC_IDENTIFICACAO IS NULL "
				+ "          OR ENDERECO_LOGRADOURO IS NULL "
				+ "          OR ENDERECO_CIDADE IS NULL "
				+ "          OR ENDERECO_UF IS NULL "
				+ "          OR ENDERECO_PAIS IS NULL "
				+ "          OR ENDERECO_CEP IS NULL "
				+ "          OR TELEFONE_PESSOA IS NULL "
				+ "      )";
		
		try {
			// The connection is shared and stays open; only the statement and result set are
			// closed below.
			Connection cn = sharedConnection.get();
			Statement stmt = cn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int linhaArquivo = rs.getInt("LINHA_ARQUIVO");
				
				// One error is reported per matching row, always with the full field list,
				// whichever column is missing.
				StringBuilder msg = new StringBuilder();
				msg.append("O titular de conta investigada deve ter os seguintes dados preenchidos: TIPO_PESSOA, CPF_CNPJ, NOME_PESSOA, NOME_DOC_IDENTIFICACAO, ");
				msg.append("NUMERO_DOC_IDENTIFICACAO, ENDERECO_LOGRADOURO, CIDADE, UF, PAIS, CEP, TELEFONE_PESSOA");
				errorReportCmd.report(new ErroValidacao(linhaArquivo, nomeArquivo, msg.toString()));
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			throw new InfraestruturaException(e);
		}
	}
}
