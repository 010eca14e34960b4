/*
 * Loads the ATENDIMENTO row for a case number from the shared connection and maps it into an
 * Atendimento. Columns are copied one to one, except that the four date columns become
 * day/month/year strings and are left unset when null. Any SQLException is wrapped in
 * InfraestruturaException.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.spea.simba.validador.domain.Atendimento;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class GetAtendimentoCmd {

  @Inject
  private SharedConnection sharedConnection;

  /**
   * Returns null when no row has the case number; if several rows match, only the first is mapped.
   */
  public Atendimento get(String numeroCaso) {
    String sql = "select * from atendimento where numero_caso = ?";
    // Closing the statement on every return also closes its result set.
    try (PreparedStatement stmt = sharedConnection.get().prepareStatement(sql)) {
      stmt.setString(1, numeroCaso);
      ResultSet rs = stmt.executeQuery();
      if (!rs.next()) {
        return null;
      }
      // A new formatter per call keeps this method free of shared SimpleDateFormat state, which is
      // not thread-safe. The pattern gives a two-digit day and month and a four-digit year,
      // separated by slashes.
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      Atendimento atendimento = new Atendimento();
      atendimento.setId(rs.getLong("CODIGO_CHAVE_ATENDIMENTO"));
      atendimento.setNumeroCaso(rs.getString("NUMERO_CASO"));
      atendimento.setNumeroBanco(rs.getInt("NUMERO_BANCO"));
      atendimento.setNomeBanco(rs.getString("NOME_BANCO"));
      atendimento.setNomeBancoAtendimento(rs.getString("NOME_BANCO_ATENDIMENTO"));
      // getDate yields java.sql.Date, a subclass of java.util.Date, so it can go straight to the
      // formatter.
      Date dataGeracaoArquivo = rs.getDate("DATA_GERACAO_ARQUIVO");
      if (dataGeracaoArquivo != null) {
        atendimento.setDataGeracaoArquivo(sdf.format(dataGeracaoArquivo));
      }
      atendimento.setNomeFuncionarioResponsavel(rs.getString("NOME_FUNC_RESPONSAVEL"));
      atendimento.setTelefoneFuncionarioResponsavel(rs.getString("TELEFONE_FUNC_RESPONSAVEL"));
      atendimento.setEmailFuncionarioResponsavel(rs.getString("EMAIL_FUNC_RESPONSAVEL"));

      Date dataInicioAfastamento = rs.getDate("DATA_INICIO_AFASTAMENTO");
      if (dataInicioAfastamento != null) {
        atendimento.setDataInicioAfastamento(sdf.format(dataInicioAfastamento));
      }
      Date dataFimAfastamento = rs.getDate("DATA_FIM_AFASTAMENTO");
      if (dataFimAfastamento != null) {
        atendimento.setDataFimAfastamento(sdf.format(dataFimAfastamento));
      }
      atendimento.setNumeroCorreioBacen(rs.getString("NUMERO_CORREIO_BACEN"));
      atendimento.setNumeroOficio(rs.getString("NUMERO_OFICIO"));
      Date dataOficio = rs.getDate("DATA_OFICIO");
      if (dataOficio != null) {
        atendimento.setDataOficio(sdf.format(dataOficio));
      }
      atendimento.setNumeroProcesso(rs.getString("NUMERO_PROCESSO"));
      atendimento.setNomeTribunal(rs.getString("NOME_TRIBUNAL"));
      atendimento.setNumeroVara(rs.getString("NUMERO_VARA"));
      atendimento.setNomeMagistrado(rs.getString("NOME_MAGISTRADO"));
      atendimento.setCargoMagistrado(rs.getString("CARGO_MAGISTRADO"));
      atendimento.setDescricaoConteudo(rs.getString("DESCRICAO_CONTEUDO"));
      // Each column is read by name, so renaming a column in the table makes this mapping fail at
      // run time with an SQLException.
      atendimento.setHashArquivo1(rs.getString("HASH_ARQUIVO_1"));
      atendimento.setHashArquivo2(rs.getString("HASH_ARQUIVO_2"));
      atendimento.setHashArquivo3(rs.getString("HASH_ARQUIVO_3"));
      atendimento.setHashArquivo4(rs.getString("HASH_ARQUIVO_4"));
      atendimento.setHashArquivo5(rs.getString("HASH_ARQUIVO_5"));
      // getLong returns 0 for a NULL column, so an absent line count becomes 0 rather than null,
      // while the string columns above keep null.
      atendimento.setLinhasArquivo1(rs.getLong("LINHAS_ARQUIVO_1"));
      atendimento.setLinhasArquivo2(rs.getLong("LINHAS_ARQUIVO_2"));
      atendimento.setLinhasArquivo3(rs.getLong("LINHAS_ARQUIVO_3"));
      atendimento.setLinhasArquivo4(rs.getLong("LINHAS_ARQUIVO_4"));
      atendimento.setLinhasArquivo5(rs.getLong("LINHAS_ARQUIVO_5"));
      atendimento.setVersaoValidador(rs.getString("VERSAO_VALIDADOR"));
      return atendimento;
    } catch (SQLException e) {
      throw new InfraestruturaException("Erro ao recuperar dados do atendimento.", e);
    }
  }
}
