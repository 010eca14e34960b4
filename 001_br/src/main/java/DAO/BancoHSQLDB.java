package DAO;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.pgr.client.jdbc.ConnectionManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Classe que estabelece conexao com bancoHSQLDB
 */
@Component
@Scope("prototype")
public class BancoHSQLDB {

    private static final Logger log = LoggerFactory.getLogger(BancoHSQLDB.class);

    /**
     * Conexao de banco no HSQLDB
     */
    private ConnectionManager conexao;

    @Inject
    private ApplicationContext app;

    @Inject
    private Context context;
    
    /**
     * Verifica se existe o banco da quebra de sigilo.
     * 
     * @param caminhoCompleto
     * @return
     */
    public boolean existeBancoQuebra(String caminhoCompleto) {
    	try {
    		return this.executaQuery("SELECT * FROM ATENDIMENTO", false) != null;
    	} catch (SQLException e) {
    		return false;
    	}
    }

    /**
     * Recupera a versao do sistema gravada no banco
     *
     * @return - String
     */
    public String getVersaoSistema() {
        String sql = "SELECT VERSAO FROM SISTEMA";

        try {
            ResultSet rs = executaQuery(sql);
            rs.next();
            return rs.getString(1);
        } catch (SQLException e) {
            throw new InfraestruturaException(e);
        }
    }

    /**
     * Obtém o ConnectionManager.
     * 
     * @return
     */
    private ConnectionManager getConexao() {
        if (conexao == null) {
            conexao = app.getBean(ConnectionManager.class);
        }
        return conexao;
    }

    /**
     * Executa query no banco
     *
     * @param sql
     * @return - ResultSet
     */
    private ResultSet executaQuery(String sql, boolean desconectarAoFinal) throws SQLException {
        log.trace("BancoHSQLDB: executaquery: SQL: {}", sql);

        try {
        	return getConexao().get().prepareStatement(sql).executeQuery();
        } catch (SQLException e) {
        	
        	log.error("Erro ao executar o sql: " + sql, e);
        	throw e;
        }
    }

    public ResultSet executaQuery(String sql) throws SQLException {
        return executaQuery(sql, true);
    }

    /**
     * Executa um comando Update
     *
     * @param sql
     * @return
     */
    public boolean executaUpdate(String sql) {
        log.trace("BancoHSQLDB: executaUpdate: SQL: " + sql);

        boolean bRet = true;

        // verifica se existe banco
        // para executar o update
        if (context.getArquivoCaso() != null) {
            try (PreparedStatement ps = getConexao().get().prepareStatement(sql)) {
                ps.executeUpdate();
                bRet = true;
            } catch (SQLException e) {
                log.error("Erro ao executar comando sql: " + sql, e);
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Apaga os dados de uma tabela específica
     *
     * @param codTabela
     * @return
     */
    public boolean apagaDadosTabela(int codTabela) {
        String strTabela = Mapa.getNomesTabelasB()[codTabela];
        return executaUpdate("DELETE FROM " + strTabela);
    }	    
    
    /**
     * Grava Hash do arquivo especificado
     *
     * @param codArquivo
     * @param sHash
     * @return
     */
    public boolean gravarHashArquivo(int codArquivo, String sHash) {
        String strSQL = "UPDATE ATENDIMENTO SET HASH_ARQUIVO_"
                + String.valueOf(codArquivo) + " ='" + sHash + "'";
        return executaUpdate(strSQL);
    }

    public boolean atualizaQtdLinhasArquivo(int codArquivo, int qtdLinhas) {
    	return this.executaUpdate("UPDATE ATENDIMENTO SET LINHAS_ARQUIVO_" + String.valueOf(codArquivo)
    			+ " = " + String.valueOf(qtdLinhas));
    }
    
    public void setConexao(ConnectionManager aConexao) {
        conexao = aConexao;
    }

    public void desconectar() {
        if (conexao != null && conexao.isOpened()) {
            conexao.desconectar();
        }
    }
}
