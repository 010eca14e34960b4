/*
 * Resolves an account's database key from bank number, branch number, account number and account
 * type, and caches each answer. The string overload parses its inputs into a ContaNaturalKey and
 * asks the Guava cache. On a miss, the cache loader calls the key overload. That overload first
 * resolves the branch key through AgenciaLocalizerCmd, then runs the prepared query on the shared
 * connection. A result of -1 means the branch or the account was not found, and that -1 is cached
 * like any other value. Each prototype instance owns its own statement and cache.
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
 * Procura o código chave da conta passados os dados, use cache para armazenar
 * os códigos achados imediatamente.
 * 
 * 
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ContaLocalizerCmd {

  private static final Logger log = LoggerFactory.getLogger(ContaLocalizerCmd.class);

  /**
   * Prepared once in the constructor and reused by every lookup of this instance, so each lookup
   * clears and rebinds its three parameters before running.
   */
  private final PreparedStatement ps;
  private final String sql = "select CODIGO_CHAVE_CONTA from conta where CODIGO_CHAVE_AGENCIA = ? and NUMERO_CONTA = ? and TIPO_CONTA = ?";
  /**
   * Holds at most 2000 keys; past that, Guava evicts entries by size, and an evicted key is
   * queried again on its next use.
   */
  private final LoadingCache<ContaNaturalKey, Long> cache;

  private final AgenciaLocalizerCmd agenciaLocalizer;

  @Inject
  public ContaLocalizerCmd(AgenciaLocalizerCmd agenciaLocalizer, SharedConnection sharedConnection)
      throws SQLException {
    this.agenciaLocalizer = agenciaLocalizer;
    ps = sharedConnection.get().prepareStatement(sql);
    cache = CacheBuilder.newBuilder().initialCapacity(2000).maximumSize(2000)
        .build(new CacheLoader<ContaNaturalKey, Long>() {
          @Override
          public Long load(ContaNaturalKey key) throws Exception {
            return findIdConta(key);
          }
        });
  }

  /**
   * Cache key built from the account's natural fields. Because it is an inner class, equals and
   * hashCode also compare the enclosing localizer, which uses identity equality, so keys built by
   * two different instances never match.
   */
  public class ContaNaturalKey {
    public int numeroBanco;
    public int numeroAgencia;
    public String numeroConta;
    public int tipoConta;

    /**
     * The array order matches the four placeholders of the trace message in findIdConta.
     */
    public Object[] asObjectArray() {
      return new Object[] {numeroBanco, numeroAgencia, numeroConta, tipoConta};
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getOuterType().hashCode();
      result = prime * result + numeroAgencia;
      result = prime * result + numeroBanco;
      result = prime * result + ((numeroConta == null) ? 0 : numeroConta.hashCode());
      result = prime * result + tipoConta;
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      ContaNaturalKey other = (ContaNaturalKey) obj;
      if (!getOuterType().equals(other.getOuterType())) return false;
      if (numeroAgencia != other.numeroAgencia) return false;
      if (numeroBanco != other.numeroBanco) return false;
      if (numeroConta == null) {
        if (other.numeroConta != null) return false;
      } else if (!numeroConta.equals(other.numeroConta)) return false;
      if (tipoConta != other.tipoConta) return false;
      return true;
    }

    private ContaLocalizerCmd getOuterType() {
      return ContaLocalizerCmd.this;
    }

  }

  /**
   * A missing branch returns -1 without querying the account table. Only the first matching row is
   * read, and with no row the result is -1; the next executeQuery on the shared statement closes
   * the previous result set.
   */
  public long findIdConta(ContaNaturalKey key) throws SQLException {
    long idAgencia = agenciaLocalizer.findIdAgencia(key.numeroBanco, key.numeroAgencia);
    if (idAgencia == -1) {
      log.error(
          "Agencia não localizada: Banco: {} Agencia: {}",
          key.numeroBanco,
          key.numeroAgencia);
      return -1;
    }
    ps.clearParameters();
    ps.setLong(1, idAgencia);
    ps.setString(2, key.numeroConta);
    ps.setInt(3, key.tipoConta);
    ResultSet rs;
    // The query is timed only when trace logging is on; both branches run the same query.
    if (log.isTraceEnabled()) {
      log.trace(
          "Localizando ID da Conta - Banco: {} Agencia: {} Conta: {} TipoConta: {}",
          key.asObjectArray());
      Stopwatch stopwatch = Stopwatch.createStarted();
      rs = ps.executeQuery();
      stopwatch.stop();
      log.trace("Conta localizada em {} ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
    } else {
      rs = ps.executeQuery();
    }
    if (rs.next()) {
      return rs.getLong(1);
    }
    return -1;

  }

  public long findIdConta(String numeroBanco, String numeroAgencia, String numeroConta,
      String tipoConta) {
    ContaNaturalKey naturalKey = new ContaNaturalKey();
    // Parsing drops leading zeros, so "0341" and "341" both become 341 and share one key. A
    // non-numeric bank, branch or type makes Integer.parseInt throw NumberFormatException before
    // the cache is touched.
    naturalKey.numeroBanco = Integer.parseInt(numeroBanco);
    naturalKey.numeroAgencia = Integer.parseInt(numeroAgencia);
    // The account number stays a string, so "0123" and "123" are different keys.
    naturalKey.numeroConta = numeroConta;
    naturalKey.tipoConta = Integer.parseInt(tipoConta);
    try {
      // A SQLException from the loader arrives wrapped in ExecutionException. It is logged and
      // rethrown, so a database failure is not taken for an account that was not found.
      return cache.get(naturalKey);
    } catch (ExecutionException e) {
      log.error("Erro ao localizar conta.", e);
      throw new InfraestruturaException("Erro ao localizar conta.", e.getCause());
    }
  }

}
