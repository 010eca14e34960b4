package br.mp.mpf.pgr.client.jdbc;

import br.mp.mpf.pgr.client.Context;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Abre conexões com o banco HSQLDB em arquivo do caso atual.
 */
@Component
public class ConnectionProvider {

    @Inject
    private Context context;

    /**
     * Uma conexão NOVA com context.getArquivoCaso(). Com ";shutdown=true" o banco fecha e libera seus
     * arquivos quando a última conexão fecha, de modo que a pasta do caso pode ser apagada.
     */
    public Connection get() throws SQLException {
        File arquivoCaso = context.getArquivoCaso();
        if (arquivoCaso == null) {
            throw new SQLException("Nenhum caso selecionado.");
        }
        try {
            // o HSQLDB 1.8 não registra o driver sozinho
            Class.forName("org.hsqldb.jdbcDriver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("Driver do HSQLDB não encontrado.", e);
        }
        return DriverManager.getConnection("jdbc:hsqldb:file:" + arquivoCaso.getAbsolutePath() + ";shutdown=true", "sa", "");
    }

}
