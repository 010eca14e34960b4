package br.mp.mpf.pgr.client.jdbc;

import br.mp.mpf.pgr.client.Context;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Mantém UMA conexão aberta com o banco do caso atual, compartilhada pelo programa inteiro.
 */
@Component
public class ConnectionManager {

    private static final Logger log = LoggerFactory.getLogger(ConnectionManager.class);

    @Inject
    private ConnectionProvider connectionProvider;
    @Inject
    private Context context;

    private Connection conexao;
    private File arquivoConexao;

    /**
     * Abre a conexão quando não há uma aberta, ou quando a aberta é de outro caso (fechando a antiga).
     */
    public Connection get() throws SQLException {
        File arquivoCaso = context.getArquivoCaso();
        if (isOpened() && !arquivoConexao.equals(arquivoCaso)) {
            desconectar();
        }
        if (!isOpened()) {
            conexao = connectionProvider.get();
            arquivoConexao = arquivoCaso;
        }
        return conexao;
    }

    public boolean isOpened() {
        try {
            return conexao != null && !conexao.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Fecha a conexão; erros só vão para o log.
     */
    public void desconectar() {
        if (conexao != null) {
            try {
                conexao.close();
            } catch (SQLException e) {
                log.error("Erro ao fechar a conexão com o banco.", e);
            }
        }
        conexao = null;
        arquivoConexao = null;
    }

}
