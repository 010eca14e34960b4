/*
 * Creates the validator's database schema on a given connection unless it already exists. criar
 * probes for the ATENDIMENTO table through existeTabelas. If that table is absent, it sets a
 * strict-size property, creates SISTEMA and stores the configured version in it, creates the
 * remaining tables from the Mapa SQL, and then adds the indexes. Any SQLException in this path is
 * rethrown as InfraestruturaException.
 */
package br.mp.mpf.spea.simba.validador.carga;

import DAO.Mapa;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.client.Configurador;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class CriarTabelasCmd {

  private static final Logger log = LoggerFactory.getLogger(CriarTabelasCmd.class);

  /**
   * Shared by existeTabelas and execute; execute runs on whichever statement was created last, so
   * one of them must assign it first.
   */
  private Statement st;

  @Inject
  private Configurador configurador;

  public void criar(Connection cn) {
    try {
      st = cn.createStatement();

      if (existeTabelas(cn)) {
        // As tabelas já existem.
        return;
      }

      execute("SET PROPERTY \"sql.enforce_strict_size\" true");
      execute(Mapa.getSqlCriaTabelaSistema());

      log.debug("Criando tabela SISTEMA. Versão: {}", configurador.getVersao());
      execute("INSERT INTO SISTEMA(VERSAO) VALUES ('" + configurador.getVersao() + "')");

      execute(Mapa.getSqlCriaTabelaAtendimento());

      execute(Mapa.getSqlCriaTabelaInvestigado());
      execute(Mapa.getSqlCriaTabelaAgencia());
      execute(Mapa.getSqlCriaTabelaConta());
      execute(Mapa.getSqlCriaTabelaExtrato());
      execute(Mapa.getSqlCriaTabelaPessoa());
      execute(Mapa.getSqlCriaTabelaTitularidade());
      execute(Mapa.getSqlCriaTabelaOrigemDestino());

      // The indexes come after table creation because each one refers to a table created above.
      execute("CREATE INDEX IDX_AGENCIA ON AGENCIA (NUMERO_BANCO, NUMERO_AGENCIA)");

      execute("CREATE INDEX IDX_PESSOA ON PESSOA (" + "TIPO_PESSOA, CPF_CNPJ_PESSOA, "
          + "NOME_PESSOA, NOME_DOC_IDENTIFICACAO, NUMERO_DOC_IDENTIFICACAO" + ")");

      execute("CREATE INDEX IDX_PESSOA_LINHA ON PESSOA (LINHA_ARQUIVO)");

      execute("CREATE INDEX IDX_CONTA ON CONTA (" + "CODIGO_CHAVE_AGENCIA, NUMERO_CONTA, "
          + "TIPO_CONTA" + ")");

    } catch (SQLException e) {
      throw new InfraestruturaException(e);
    }
  }

  /**
   * Any SQLException from the probe, whatever its cause, counts as missing tables, and only
   * ATENDIMENTO is checked, not the other tables.
   */
  public boolean existeTabelas(Connection cn) throws SQLException {
    st = cn.createStatement();
    try {
      st.executeQuery("SELECT * FROM ATENDIMENTO");
      return true;
    } catch (SQLException e) {
      return false;
    }
  }

  private void execute(String sql) throws SQLException {
    st.execute(sql);
    log.trace("Sql: {}", sql);
  }

}
