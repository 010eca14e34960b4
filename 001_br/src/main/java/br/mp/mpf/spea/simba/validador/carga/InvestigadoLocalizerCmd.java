/*
 * Resolves an investigated person's key from person type and CPF/CNPJ, and caches each answer.
 * findIdInvestigado(int, String) builds an InvestigadoNaturalKey and asks the Guava cache. On a
 * miss, the loader runs the prepared query on the shared connection through the key overload. A
 * missing person yields -1, which the cache keeps like a real key, so that person is not queried
 * again while the entry stays. Each prototype instance owns its own statement and cache.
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
 * Procura o código chave do investigado passados os dados, use cache para armazenar
 * os códigos achados imediatamente.
 * 
 * 
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class InvestigadoLocalizerCmd {

  private static final Logger log = LoggerFactory.getLogger(InvestigadoLocalizerCmd.class);

  /**
   * Prepared once and reused, so each lookup clears and rebinds both parameters.
   */
  private final PreparedStatement ps;
  private final String sql = "select CODIGO_INVESTIGADO from investigado where tipo_pessoa = ? and cpf_cnpj_pessoa = ?";
  /**
   * Limited to 2000 entries and evicted by size; an evicted key is queried again on its next use.
   */
  private final LoadingCache<InvestigadoNaturalKey, Long> cache;

  @Inject
  public InvestigadoLocalizerCmd(SharedConnection sharedConnection) throws SQLException {
    ps = sharedConnection.get().prepareStatement(sql);
    cache = CacheBuilder.newBuilder().initialCapacity(2000).maximumSize(2000)
        .build(new CacheLoader<InvestigadoNaturalKey, Long>() {
          @Override
          public Long load(InvestigadoNaturalKey key) throws Exception {
            return findIdInvestigado(key);
          }
        });
  }

  /**
   * Cache key. As an inner class, its equals and hashCode include the enclosing localizer,
   * compared by identity, so only keys from the same instance can match. A null cpfCnpj hashes as
   * 0 and equals only another null.
   */
  public class InvestigadoNaturalKey {
    public int tipoPessoa;
    public String cpfCnpj;

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getOuterType().hashCode();
      result = prime * result + ((cpfCnpj == null) ? 0 : cpfCnpj.hashCode());
      result = prime * result + tipoPessoa;
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      InvestigadoNaturalKey other = (InvestigadoNaturalKey) obj;
      if (!getOuterType().equals(other.getOuterType())) return false;
      if (cpfCnpj == null) {
        if (other.cpfCnpj != null) return false;
      } else if (!cpfCnpj.equals(other.cpfCnpj)) return false;
      if (tipoPessoa != other.tipoPessoa) return false;
      return true;
    }

    private InvestigadoLocalizerCmd getOuterType() {
      return InvestigadoLocalizerCmd.this;
    }

  }

  public long findIdInvestigado(InvestigadoNaturalKey key) throws SQLException {
    ps.clearParameters();
    // The int type is widened to long for the first placeholder.
    ps.setLong(1, key.tipoPessoa);
    ps.setString(2, key.cpfCnpj);
    ResultSet rs;
    // The query is timed only when trace logging is on; both branches execute the same statement.
    if (log.isTraceEnabled()) {
      log.trace(
          "Localizando ID do Investigado - Tipo: {} CpfCnpj: {}",
          key.tipoPessoa,
          key.cpfCnpj);
      Stopwatch stopwatch = Stopwatch.createStarted();
      rs = ps.executeQuery();
      stopwatch.stop();
      log.trace("Investigado localizado em {} ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
    } else {
      rs = ps.executeQuery();
    }
    // Only the first row is read; with none, the result is -1.
    if (rs.next()) {
      return rs.getLong(1);
    }
    return -1;

  }

  /**
   * The cpfCnpj is matched exactly as given, so differences in punctuation or padding produce
   * separate keys and separate queries.
   */
  public long findIdInvestigado(int tipoPessoa, String cpfCnpj) {
    InvestigadoNaturalKey naturalKey = new InvestigadoNaturalKey();
    naturalKey.tipoPessoa = tipoPessoa;
    naturalKey.cpfCnpj = cpfCnpj;
    try {
      // A SQLException from the loader arrives wrapped in ExecutionException. It is logged and
      // rethrown, so a database failure is not taken for a person that was not found.
      return cache.get(naturalKey);
    } catch (ExecutionException e) {
      log.error("Erro ao localizar investigado.", e);
      throw new InfraestruturaException("Erro ao localizar investigado.", e.getCause());
    }
  }

}
