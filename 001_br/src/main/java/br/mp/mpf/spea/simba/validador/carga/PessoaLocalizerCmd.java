/*
 * Resolves a person's key from the line number of the input file, and caches each answer.
 * findIdPessoa(int) wraps the line in a PessoaNaturalKey and asks the Guava cache. On a miss, the
 * loader calls the key overload, which runs the prepared query on the shared connection. A line
 * with no person yields -1, and that -1 is cached like a found key. Each prototype instance keeps
 * its own statement and cache.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import com.google.common.base.Stopwatch;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Procura o código chave da Pessoa pela linha do arquivo, use cache para armazenar
 * os códigos achados imediatamente.
 * 
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class PessoaLocalizerCmd {

  private static final Logger log = LoggerFactory.getLogger(PessoaLocalizerCmd.class);

  /**
   * Prepared once in the constructor and reused, so each lookup clears and rebinds its single
   * parameter.
   */
  private final PreparedStatement ps;
  private final String sql = "select CODIGO_CHAVE_PESSOA from pessoa where linha_arquivo = ?";
  /**
   * Bounded to 2000 entries by size; an evicted line is queried again on its next use.
   */
  private final LoadingCache<PessoaNaturalKey, Long> cache;

  @Inject
  public PessoaLocalizerCmd(SharedConnection sharedConnection) throws SQLException {
    ps = sharedConnection.get().prepareStatement(sql);
    cache = CacheBuilder.newBuilder().initialCapacity(2000).maximumSize(2000)
        .build(new CacheLoader<PessoaNaturalKey, Long>() {
          @Override
          public Long load(PessoaNaturalKey key) throws Exception {
            return findIdPessoa(key);
          }
        });
  }

  public class PessoaNaturalKey {
    public long numeroLinha;

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getOuterType().hashCode();
      result = prime * result + (int) (numeroLinha ^ (numeroLinha >>> 32));
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      PessoaNaturalKey other = (PessoaNaturalKey) obj;
      if (!getOuterType().equals(other.getOuterType())) return false;
      if (numeroLinha != other.numeroLinha) return false;
      return true;
    }

    private PessoaLocalizerCmd getOuterType() {
      return PessoaLocalizerCmd.this;
    }

  }

  public long findIdPessoa(PessoaNaturalKey key) throws SQLException {
    ps.clearParameters();
    ps.setLong(1, key.numeroLinha);
    ResultSet rs;
    // The query is timed only when trace logging is on; it is the same query in both branches.
    if (log.isTraceEnabled()) {
      log.trace("Localizando ID da Pessoa - Linha: {}", key.numeroLinha);
      Stopwatch stopwatch = Stopwatch.createStarted();
      rs = ps.executeQuery();
      stopwatch.stop();
      log.trace("Agencia localizada em {} ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
    } else {
      rs = ps.executeQuery();
    }
    // Only the first row is read; with none, the result is -1.
    if (rs.next()) {
      return rs.getLong(1);
    }
    return -1;

  }

  public long findIdPessoa(int numeroLinha) {
    PessoaNaturalKey naturalKey = new PessoaNaturalKey();
    // The int line number widens to the long field, so line numbers above Integer.MAX_VALUE cannot
    // be passed through this overload.
    naturalKey.numeroLinha = numeroLinha;
    try {
      // A SQLException from the loader is logged and rethrown, so a database failure is not taken
      // for a person that was not found.
      return cache.get(naturalKey);
    } catch (ExecutionException e) {
      log.error("Erro ao localizar pessoa.", e);
      throw new InfraestruturaException("Erro ao localizar pessoa.", e.getCause());
    }
  }

}
