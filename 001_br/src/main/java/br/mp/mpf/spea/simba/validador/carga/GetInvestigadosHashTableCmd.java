/*
 * Builds, once per instance, a map from CPF_CNPJ_PESSOA to CODIGO_INVESTIGADO over the whole
 * investigado table, and returns that same map on later calls.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class GetInvestigadosHashTableCmd {

  @Inject
  private SharedConnection sharedConnection;

  private Map<String, Long> map;

  public Map<String, Long> get() {
    // The map is cached per prototype instance, so rows added to the table later are not seen by
    // this instance.
    if (map != null) {
      return map;
    }
    map = new HashMap<String, Long>(1000);
    try {
      Connection cn = sharedConnection.get();
      Statement stmt = cn.createStatement();
      ResultSet rs =
          stmt.executeQuery("select CODIGO_INVESTIGADO, CPF_CNPJ_PESSOA from investigado");
      while (rs.next()) {
        // Keyed by document only, ignoring person type; if two rows share a document, the row read
        // later overwrites the earlier one.
        map.put(rs.getString(2), rs.getLong(1));
      }
      rs.close();
      stmt.close();
    } catch (SQLException e) {
      throw new InfraestruturaException(e);
    }
    return map;
  }

}
