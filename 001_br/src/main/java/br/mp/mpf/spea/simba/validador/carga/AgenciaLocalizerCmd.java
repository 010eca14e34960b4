package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Procura o código chave da agência pelo banco e número da agência, use cache para armazenar
 * os códigos achados imediatamente.
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class AgenciaLocalizerCmd {

  private static final Logger log = LoggerFactory.getLogger(AgenciaLocalizerCmd.class);

  private final PreparedStatement ps;
  private final String sql = "select CODIGO_CHAVE_AGENCIA from agencia where NUMERO_BANCO = ? and NUMERO_AGENCIA = ?";
  // A chave é a lista (banco, agência); um -1 também fica no cache.
  private final LoadingCache<List<Integer>, Long> cache;

  @Inject
  public AgenciaLocalizerCmd(SharedConnection sharedConnection) throws SQLException {
    ps = sharedConnection.get().prepareStatement(sql);
    cache = CacheBuilder.newBuilder().maximumSize(2000).build(new CacheLoader<List<Integer>, Long>() {
      @Override
      public Long load(List<Integer> key) throws Exception {
        ps.clearParameters();
        ps.setInt(1, key.get(0));
        ps.setInt(2, key.get(1));
        ResultSet rs = ps.executeQuery();
        return rs.next() ? rs.getLong(1) : -1L;
      }
    });
  }

  /**
   * Retorna o código da agência, ou -1 quando não há agência com esse banco e número.
   */
  public long findIdAgencia(int numeroBanco, int numeroAgencia) {
    try {
      return cache.get(Arrays.asList(numeroBanco, numeroAgencia));
    } catch (ExecutionException e) {
      // Uma falha do banco não passa por agência não encontrada.
      log.error("Erro ao localizar agência.", e);
      throw new InfraestruturaException("Erro ao localizar agência.", e.getCause());
    }
  }

}
