package br.mp.mpf.spea.simba.validador.jdbc;

import br.mp.mpf.pgr.client.jdbc.ConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A conexão com o banco do caso atual que as cargas, os localizadores e as regras compartilham. É a
 * mesma do ConnectionManager, então ControladorValidador.desconectar() também a fecha.
 */
@Component
public class SharedConnection {

	@Inject
	private ConnectionManager connectionManager;

	public Connection get() throws SQLException {
		return connectionManager.get();
	}
}
