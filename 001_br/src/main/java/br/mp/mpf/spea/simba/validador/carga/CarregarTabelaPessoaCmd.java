/*
 * Loads person rows into the PESSOA table from the same 21-field row width that the titularidade
 * load uses, through the AbstractCarregarArquivoCmd template. convert fills the reused domain and
 * attaches an investigated-person code when the row's CPF/CNPJ is a key in the investigados map.
 * setParametros binds values by enum ordinal. validar reports missing required fields, an invalid
 * CPF or CNPJ and unknown person types under the TITULARES file name. setInvestigados must run
 * before the first convert, because that is the only place the map is assigned.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.pgr.util.CpfCnpjUtil;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;
import br.mp.mpf.spea.simba.validador.domain.Pessoa;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;
import br.mp.mpf.spea.simba.validador.util.Util;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CarregarTabelaPessoaCmd extends AbstractCarregarArquivoCmd<Pessoa> {
	
	/**
	 * Ordinal 0 is a placeholder so the first parameter index is 1. Here the ordinals do not
	 * follow the dados indexes: TIPO_PESSOA binds at 2 but is read from dados[6].
	 */
	public enum CamposPessoa {
		CAMPO_NAO_UTILIZADO, CODIGO_INVESTIGADO, 
		TIPO_PESSOA, CPF_CNPJ_PESSOA, NOME_PESSOA, NOME_DOC_IDENTIFICACAO, 
		NUMERO_DOC_IDENTIFICACAO, ENDERECO_LOGRADOURO, ENDERECO_CIDADE, ENDERECO_UF, 
		ENDERECO_PAIS, ENDERECO_CEP, TELEFONE_PESSOA, VALOR_RENDA, 
		DATA_ATUALIZACAO_RENDA, LINHA_ARQUIVO
	}
	
	/**
	 * Maps CPF/CNPJ text to an investigated-person code. It is null until setInvestigados is
	 * called, and convert dereferences it without a check.
	 */
	private Map<String, Long> investigados;
	
	@Inject
	public CarregarTabelaPessoaCmd(SharedConnection sharedConnection, ErrorReportCmd errorReportCmd) throws SQLException {
		super(sharedConnection, errorReportCmd);
	}

	@Override
	protected String getNomeTabela() {
		return "PESSOA";
	}

	@Override
	protected Object[] getFieldEnums() {
		return CamposPessoa.values();
	}

	@Override
	protected int getQuantidadeColunas() {
		// The row carries 21 fields. convert reads dados[6] to dados[18], so indices 0–5 (the
		// account and holder fields) and 19–20 (the relationship dates) are not read here.
		return 21;
	}
	
	@Override
	protected Pessoa createDomain() {
		return new Pessoa();
	}
	
	@Override
	protected Pessoa convert(String[] dados, int numeroLinha) throws SQLException {
		domain.clear();

		domain.setTipo(dados[6]);
		domain.setCpfCnpj(dados[7]);
		domain.setNome(dados[8]);
		
		domain.setNomeDocIdentificacao(dados[9]);
		domain.setNumeroDocIdentificacao(dados[10]);
		domain.setEnderecoLogradouro(dados[11]);
		domain.setEnderecoCidade(dados[12]);
		domain.setEnderecoUf(dados[13]);

		domain.setEnderecoPais(dados[14]);
		domain.setEnderecoCep(dados[15]);
		domain.setTelefone(dados[16]);
		// An empty income becomes null. Other text goes to Double.valueOf, which throws
		// NumberFormatException for input such as "1.234,56".
		domain.setValorRenda(StringUtil.isEmpty(dados[17])? null: Double.valueOf(dados[17]));

		domain.setDataAtualizacaoRenda(dados[18]);
		domain.setLinha(numeroLinha);
		
		// The raw CPF/CNPJ text is the lookup key, so a value whose leading zeros or punctuation
		// differ from the map key is not found. Without a match, the code stays as clear() left
		// it.
		Long idInvestigado = investigados.get(domain.getCpfCnpj()); 
		if(idInvestigado != null){
			domain.setCodigoInvestigado(idInvestigado);
		}
		
		return domain;
	}

	@Override
	protected void setParametros(Pessoa pessoa) throws SQLException, ParseException {
		setInt(CamposPessoa.TIPO_PESSOA.ordinal(), pessoa.getTipo());
		setString(CamposPessoa.CPF_CNPJ_PESSOA.ordinal(), pessoa.getCpfCnpj());
		setString(CamposPessoa.NOME_PESSOA.ordinal(), pessoa.getNome());
		setString(CamposPessoa.NOME_DOC_IDENTIFICACAO.ordinal(), pessoa.getNomeDocIdentificacao());
		setString(CamposPessoa.NUMERO_DOC_IDENTIFICACAO.ordinal(), pessoa.getNumeroDocIdentificacao());
		setString(CamposPessoa.ENDERECO_LOGRADOURO.ordinal(), pessoa.getEnderecoLogradouro());
		
		setString(CamposPessoa.ENDERECO_CIDADE.ordinal(), pessoa.getEnderecoCidade());
		setString(CamposPessoa.ENDERECO_UF.ordinal(), pessoa.getEnderecoUf());
		setString(CamposPessoa.ENDERECO_PAIS.ordinal(), pessoa.getEnderecoPais());
		setString(CamposPessoa.ENDERECO_CEP.ordinal(), pessoa.getEnderecoCep());

		setString(CamposPessoa.TELEFONE_PESSOA.ordinal(), pessoa.getTelefone());
		setDouble(CamposPessoa.VALOR_RENDA.ordinal(), pessoa.getValorRenda());
		
		// The date is bound directly on ps rather than through a set helper, and Util.getDate
		// converts the text.
		ps.setDate(CamposPessoa.DATA_ATUALIZACAO_RENDA.ordinal(), Util.getDate(pessoa.getDataAtualizacaoRenda()));

		setLong(CamposPessoa.LINHA_ARQUIVO.ordinal(), pessoa.getLinha());
		// CODIGO_INVESTIGADO is ordinal 1, so although it is bound last it fills the first
		// parameter.
		setLong(CamposPessoa.CODIGO_INVESTIGADO.ordinal(), pessoa.getCodigoInvestigado());
	}
	  
	@Override
	protected void validar(Pessoa pessoa) {
		validarCamposObrigatorios(pessoa);
		validarCpfCnpj(pessoa);
		
		validarTipoPessoa(pessoa);
	}
	
	protected void validarCamposObrigatorios(Pessoa pessoa) {
		// One report covers all three checked fields, so the message does not say which one is
		// empty.
		if (StringUtil.isEmpty(pessoa.getTipo()) || 
				StringUtil.isEmpty(pessoa.getCpfCnpj()) || 
				StringUtil.isEmpty(pessoa.getNome())) {
			
			String camposObrigatorios = "TIPO_PESSOA, CPF_CNPJ_PESSOA, NOME_PESSOA, PESSOA_INVESTIGADA";
			errorReportCmd.report(new ErroValidacao(pessoa.getLinha(), NomeArquivo.TITULARES.toString(), "Um dos campos obrigatórios (" + camposObrigatorios + 
					") não está preenchido."));
		}
	}
	
	protected void validarCpfCnpj(Pessoa pessoa) {
		//TODO VERIFICAR O QUE FAZER EM CASO DE OUTROS TIPOS DE PESSOA
		if("1".equals(pessoa.getTipo()) ) {
			if(!CpfCnpjUtil.validarCpf(StringUtil.removerZerosEsquerda(pessoa.getCpfCnpj()))) {
				errorReportCmd.report(new ErroValidacao(pessoa.getLinha(), NomeArquivo.TITULARES.toString(), "O CPF_CNPJ_PESSOA: " + pessoa.getCpfCnpj() + " é inválido."));
			}
		} else if("2".equals(pessoa.getTipo())) {
			if(!CpfCnpjUtil.validarCnpj(pessoa.getCpfCnpj())) {
				errorReportCmd.report(new ErroValidacao(pessoa.getLinha(), NomeArquivo.TITULARES.toString(), "O CPF_CNPJ_PESSOA: " + pessoa.getCpfCnpj() + " é inválido."));
			}
		}
		
	}
	
	protected void validarTipoPessoa(Pessoa pessoa) {
		// Rejects anything but exactly "1" or "2", including empty or null. A row with no type
		// therefore gets both this error and the required-field error.
		if(!"1".equals(pessoa.getTipo()) && !"2".equals(pessoa.getTipo())){
			errorReportCmd.report(new ErroValidacao(pessoa.getLinha(), NomeArquivo.TITULARES.toString(), "Tipo de pessoa inválido. Valores possíveis: 1 e 2."));
		}
	}


	/**
	 * Stores the caller's map by reference; every later convert call reads from it.
	 */
	public void setInvestigados(Map<String, Long> investigados) {
		this.investigados = investigados;
	}

}
