/*
 * Loads the origin/destination file into the ORIGEM_DESTINO table as a prototype-scoped command
 * built on AbstractCarregarArquivoCmd. The superclass supplies the reused domain object, the
 * statement helpers and errorReportCmd, since none of them is declared here. This class supplies
 * the table name, the 18-field row layout, row conversion, parameter binding and validation.
 * convert fills the shared domain from a split row, and setParametros binds each value at its enum
 * ordinal. validar checks value ranges and reports problems through errorReportCmd instead of
 * throwing.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;
import br.mp.mpf.spea.simba.validador.domain.OrigemDestino;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import java.sql.SQLException;

import javax.inject.Inject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CarregarArquivoOrigemDestinoCmd extends AbstractCarregarArquivoCmd<OrigemDestino> {

	/**
	 * Parameter positions: CAMPO_NAO_UTILIZADO takes ordinal 0, so CODIGO_CHAVE_OD gets 1,
	 * matching JDBC's 1-based parameter indexes. Each ordinal is one more than the dados index
	 * convert reads for that field, e.g. OBSERVACAO_OD is read from dados[17] and bound at 18.
	 * Reordering or inserting constants shifts every bound parameter.
	 */
	public enum CamposOrigemDestino {
		CAMPO_NAO_UTILIZADO, CODIGO_CHAVE_OD, 
		CODIGO_CHAVE_EXTRATO, VALOR_OPERACAO, NUMERO_DOCUMENTO, 
		NUMERO_BANCO_OD, NUMERO_AGENCIA_OD, NUMERO_CONTA_OD, 
		TIPO_CONTA_OD, TIPO_PESSOA_OD, CPF_CNPJ_PESSOA_OD, 
		NOME_PESSOA_OD, NOME_DOC_IDENTIFICACAO_OD, NUMERO_DOC_IDENTIFICACAO_OD, 
		CODIGO_DE_BARRAS, NOME_ENDOSSANTE_CHEQUE, DOC_ENDOSSANTE_CHEQUE, 
		SITUACAO_IDENTIFICACAO, OBSERVACAO_OD, LINHA_ARQUIVO
	}
	
	@Inject
	public CarregarArquivoOrigemDestinoCmd(SharedConnection sharedConnection, ErrorReportCmd errorReportCmd) throws SQLException {
		super(sharedConnection, errorReportCmd);
	}

	@Override
	protected String getNomeTabela() {
		return "ORIGEM_DESTINO";
	}

	@Override
	protected Object[] getFieldEnums() {
		return CamposOrigemDestino.values();
	}

	@Override
	protected int getQuantidadeColunas() {
		// Equals the number of fields convert reads, dados[0] through dados[17]; LINHA_ARQUIVO
		// comes from the line number, not from a file field.
		return 18;
	}
	
	@Override
	protected OrigemDestino createDomain() {
		return new OrigemDestino();
	}
	
	@Override
	protected OrigemDestino convert(String[] dados, int numeroLinha) {
		// convert returns the same domain instance for every row, so clear() drops values left by
		// the previous row; a returned object kept across rows will change on the next call.
		domain.clear();

		// The key goes through plain Long.valueOf, so an empty or non-numeric key throws
		// NumberFormatException rather than passing through getLong with the line number and field
		// name.
		domain.setCodigoChave(Long.valueOf(dados[0]));
		domain.setCodigoChaveExtrato(getLong(dados[1], numeroLinha, "CODIGO_CHAVE_EXTRATO"));
		domain.setValorOperacao(getLong(dados[2], numeroLinha, "VALOR_OPERACAO"));
		domain.setNumeroDocumento(dados[3]);
		
		// Bank and agency are optional: an empty field skips the setter and leaves whatever
		// clear() set.
		if(!StringUtil.isEmpty(dados[4])){
			domain.setNumeroBanco(getInt(dados[4], numeroLinha, "NUMERO_BANCO"));
		}
		
		if(!StringUtil.isEmpty(dados[5])){
			domain.setNumeroAgencia(getInt(dados[5], numeroLinha, "NUMERO_AGENCIA"));
		}
		
		domain.setNumeroConta(dados[6]);
		domain.setTipoConta(dados[7]);
		domain.setTipoPessoa(dados[8]);
		domain.setCpfCnpj(dados[9]);
		
		domain.setNomePessoa(dados[10]);
		domain.setNomeDocumentoIdentificacao(dados[11]);
		domain.setNumeroDocumentoIdentificacao(dados[12]);
		domain.setCodigoBarras(dados[13]);
		domain.setNomeEndossanteCheque(dados[14]);
		domain.setDocEndossanteCheque(dados[15]);
		// Unlike bank and agency, this field is parsed even when empty, and
		// validarSituacaoIdentificacao then accepts only 0.
		domain.setSituacaoIdentificacao(getInt(dados[16], numeroLinha, "SITUACAO_IDENTIFICACAO"));
		domain.setObservacao(dados[17]);

		domain.setLinha(numeroLinha);
		
		return domain;
	}

	@Override
	protected void setParametros(OrigemDestino origemDestino) throws SQLException {
		// Call order here does not matter because each value lands at its ordinal; NUMERO_BANCO_OD
		// binds at 5 even though it is set after OBSERVACAO_OD at 18.
		setLong(CamposOrigemDestino.CODIGO_CHAVE_OD.ordinal(), origemDestino.getCodigoChave());
		setLong(CamposOrigemDestino.CODIGO_CHAVE_EXTRATO.ordinal(), origemDestino.getCodigoChaveExtrato());
		setLong(CamposOrigemDestino.VALOR_OPERACAO.ordinal(), origemDestino.getValorOperacao());
		setString(CamposOrigemDestino.NUMERO_DOCUMENTO.ordinal(), origemDestino.getNumeroDocumento());
		setString(CamposOrigemDestino.CODIGO_DE_BARRAS.ordinal(), origemDestino.getCodigoBarras());
		setString(CamposOrigemDestino.NOME_ENDOSSANTE_CHEQUE.ordinal(), origemDestino.getNomeEndossanteCheque());
		setString(CamposOrigemDestino.DOC_ENDOSSANTE_CHEQUE.ordinal(), origemDestino.getDocEndossanteCheque());
		setInt(CamposOrigemDestino.SITUACAO_IDENTIFICACAO.ordinal(), origemDestino.getSituacaoIdentificacao());
		setString(CamposOrigemDestino.OBSERVACAO_OD.ordinal(), origemDestino.getObservacao());
		
		setInt(CamposOrigemDestino.NUMERO_BANCO_OD.ordinal(), origemDestino.getNumeroBanco());
		setInt(CamposOrigemDestino.NUMERO_AGENCIA_OD.ordinal(), origemDestino.getNumeroAgencia());
		setString(CamposOrigemDestino.NUMERO_CONTA_OD.ordinal(), origemDestino.getNumeroConta());
		setInt(CamposOrigemDestino.TIPO_CONTA_OD.ordinal(), origemDestino.getTipoConta());
		
		setInt(CamposOrigemDestino.TIPO_PESSOA_OD.ordinal(), origemDestino.getTipoPessoa());
		setString(CamposOrigemDestino.CPF_CNPJ_PESSOA_OD.ordinal(), origemDestino.getCpfCnpj());
		setString(CamposOrigemDestino.NOME_PESSOA_OD.ordinal(), origemDestino.getNomePessoa());
		setString(CamposOrigemDestino.NOME_DOC_IDENTIFICACAO_OD.ordinal(), origemDestino.getNomeDocumentoIdentificacao());
		setString(CamposOrigemDestino.NUMERO_DOC_IDENTIFICACAO_OD.ordinal(), origemDestino.getNumeroDocumentoIdentificacao());

		setLong(CamposOrigemDestino.LINHA_ARQUIVO.ordinal(), origemDestino.getLinha());
	}
	
	@Override
	protected void validar(OrigemDestino origemDestino) {
		// The three checks run in sequence, and each reports through errorReportCmd instead of
		// throwing, so one row can produce several errors.
		validarTipoConta(origemDestino);
		validarTipoPessoa(origemDestino);  
		validarSituacaoIdentificacao(origemDestino);
	}
	
	protected void validarTipoConta(OrigemDestino origemDestino) {
		if(StringUtil.isEmpty(origemDestino.getTipoConta())){
			return;
		}
		
		// String.matches needs the whole value to match, so only a single character 1 to 4 passes:
		// "3" is accepted, while "03" or "5" is reported. An empty value has already returned
		// above.
		if (!origemDestino.getTipoConta().matches("[1234]{1}")) {
			errorReportCmd.report(new ErroValidacao(origemDestino.getLinha(), NomeArquivo.ORIGEM_DESTINO.toString(), "TIPO_CONTA_OD inválido. Valores possíveis: 1, 2, 3 ou 4."));
		}
	} 
 
	
	protected void validarTipoPessoa(OrigemDestino origemDestino) {
		if(StringUtil.isEmpty(origemDestino.getTipoPessoa())){
			return;
		}
		
		// Same whole-value rule: only "1" or "2" passes, and an empty value skipped the check
		// above.
		if (!origemDestino.getTipoPessoa().matches("[12]{1}")) {
			errorReportCmd.report(new ErroValidacao(origemDestino.getLinha(), NomeArquivo.ORIGEM_DESTINO.toString(), "TIPO_PESSOA_OD inválido. Valores possíveis: 1 ou 2."));
		}
	} 
  

	protected void validarSituacaoIdentificacao(OrigemDestino origemDestino) {
		// Any value other than 0 is reported, e.g. 1.
		if(origemDestino.getSituacaoIdentificacao() != 0){
			errorReportCmd.report(new ErroValidacao(origemDestino.getLinha(), NomeArquivo.ORIGEM_DESTINO.toString(), "SITUACAO_IDENTIFICACAO inválido. Valor possível: 0."));	
		}
	} 


}
