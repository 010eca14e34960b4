/*
 * Loads the two-column branch file into AGENCIA, storing each bank and branch number with the line
 * it came from.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.spea.simba.validador.domain.Agencia;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import java.sql.SQLException;

import javax.inject.Inject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Arquivo AGENCIAS: NUMERO_BANCO e NUMERO_AGENCIA, ambos numéricos e obrigatórios.
 */
@Component
@Scope("prototype")
public class CarregarArquivoAgenciaCmd extends AbstractCarregarArquivoCmd<Agencia> {

	/**
	 * The INSERT builder skips ordinal 0, so each later ordinal equals its JDBC parameter index:
	 * NUMERO_BANCO, NUMERO_AGENCIA and LINHA_ARQUIVO become parameters 1 to 3.
	 */
	public enum CamposAgencia {
		CAMPO_NAO_UTILIZADO, NUMERO_BANCO, NUMERO_AGENCIA, LINHA_ARQUIVO
	}

	@Inject
	public CarregarArquivoAgenciaCmd(SharedConnection sharedConnection, ErrorReportCmd errorReportCmd) throws SQLException {
		super(sharedConnection, errorReportCmd);
	}

	@Override
	protected String getNomeTabela() {
		return "AGENCIA";
	}

	@Override
	protected Object[] getFieldEnums() {
		return CamposAgencia.values();
	}

	@Override
	protected int getQuantidadeColunas() {
		return 2;
	}

	@Override
	protected Agencia createDomain() {
		return new Agencia();
	}

	@Override
	protected void atualizaQuantidadeLinhaTabela(int quantidadeLinha) throws SQLException {
		// The table is AGENCIA, but the file name in Mapa is AGENCIAS. AGENCIA would find no
		// position and record nothing, while AGENCIAS maps to 1 and fills LINHAS_ARQUIVO_1.
		super.atualizaQuantidadeLinhaTabela(con, "AGENCIAS", quantidadeLinha);
	}

	@Override
	protected Agencia convert(String[] dados, int numeroLinha) {
		domain.clear();
		// A blank or non-numeric value throws, and the base class reports the line and skips its
		// insert.
		domain.setNumeroBanco(getInt(dados[0], numeroLinha, "NUMERO_BANCO"));
		domain.setNumeroAgencia(getInt(dados[1], numeroLinha, "NUMERO_AGENCIA"));
		domain.setLinha(numeroLinha);
		return domain;
	}

	@Override
	protected void setParametros(Agencia agencia) throws SQLException {
		setInt(CamposAgencia.NUMERO_BANCO.ordinal(), agencia.getNumeroBanco());
		setInt(CamposAgencia.NUMERO_AGENCIA.ordinal(), agencia.getNumeroAgencia());
		setLong(CamposAgencia.LINHA_ARQUIVO.ordinal(), agencia.getLinha());
	}

	@Override
	protected void validar(Agencia agencia) {
		// Os dois campos já foram conferidos na conversão.
	}
}
