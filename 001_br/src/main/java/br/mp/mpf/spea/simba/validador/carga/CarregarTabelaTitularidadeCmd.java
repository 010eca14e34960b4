/*
 * Loads account-holder links into the TITULARIDADE table from 21-field titulares rows through the
 * AbstractCarregarArquivoCmd template. convert keeps the holder type, the investigated flag and
 * the relationship dates. It resolves the account through ContaLocalizerCmd from bank, agency,
 * account and account type, and the person through PessoaLocalizerCmd from the line number. It
 * throws NegocioException when either lookup returns -1. setParametros binds the resolved ids and
 * converted dates by enum ordinal. validar reports required-field, code and date-order problems,
 * and context.isEleitoral() decides which fields are required.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;
import br.mp.mpf.spea.simba.validador.domain.Titularidade;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;
import br.mp.mpf.spea.simba.validador.util.Util;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

import javax.inject.Inject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CarregarTabelaTitularidadeCmd extends AbstractCarregarArquivoCmd<Titularidade> {
	
	/**
	 * Ordinal 0 is a placeholder so CODIGO_CHAVE_PESSOA binds as parameter 1. The two CODIGO_CHAVE
	 * values are looked-up ids, not file fields.
	 */
	public enum CamposTitularidade {
		CAMPO_NAO_UTILIZADO, CODIGO_CHAVE_PESSOA,
		CODIGO_CHAVE_CONTA, TIPO_TITULAR, PESSOA_INVESTIGADA, 
		DATA_INICIO_RELACIONAMENTO, DATA_FIM_RELACIONAMENTO, LINHA_ARQUIVO
	}
	
	private final ContaLocalizerCmd contaLocalizer;
	private final PessoaLocalizerCmd pessoaLocalizer;
	
	@Inject
	public CarregarTabelaTitularidadeCmd(SharedConnection sharedConnection, ErrorReportCmd errorReportCmd, ContaLocalizerCmd contaLocalizer, PessoaLocalizerCmd pessoaLocalizer) throws SQLException {
		super(sharedConnection, errorReportCmd);
		this.contaLocalizer = contaLocalizer;
		this.pessoaLocalizer = pessoaLocalizer;
	}

	@Override
	protected String getNomeTabela() {
		return "TITULARIDADE";
	}

	@Override
	protected Object[] getFieldEnums() {
		return CamposTitularidade.values();
	}

	@Override
	protected int getQuantidadeColunas() {
		// The row is 21 fields wide because convert reads dados[19] and dados[20]. This command
		// does not read the fields between index 5 and 19.
		return 21;
	}
	
	@Override
	protected Titularidade createDomain() {
		return new Titularidade();
	}
	
	@Override
	protected void atualizaQuantidadeLinhaTabela(int quantidadeLinha) throws SQLException {
		// Passes TITULARES, the file name, instead of the TITULARIDADE table name returned by
		// getNomeTabela.
		super.atualizaQuantidadeLinhaTabela(con, "TITULARES", quantidadeLinha);
	}
	
	@Override
	protected Titularidade convert(String[] dados, int numeroLinha) throws SQLException {
		domain.clear();

		// clear() comes first because the same domain instance is reused for every row. Fields 4,
		// 5, 19 and 20 are copied as text and checked later in validar.
		domain.setTipo(dados[4]);
		domain.setPessoaInvestigada(dados[5]);
		domain.setDataInicioRelacionamento(dados[19]);
		domain.setDataFimRelacionamento(dados[20]);
		domain.setLinha(numeroLinha);
		
		// Fields 0 to 3 are not stored on the domain; they only identify the account to look up.
		String numeroBanco = dados[0];
		String numeroAgencia = dados[1];  
		String numeroConta = dados[2];
		String tipoConta = dados[3];
		
		long idConta = contaLocalizer.findIdConta(numeroBanco, numeroAgencia, numeroConta, tipoConta);
		// -1 is the not-found result. Throwing here stops the row before the person lookup,
		// whereas problems found in validar are only reported.
		if(idConta == -1){   
			throw new NegocioException("Conta não localizada. Banco: " + numeroBanco + " Agencia: " + numeroAgencia + " Conta: " + numeroConta + " TipoConta: " + tipoConta);
		}

		domain.setIdConta(idConta);
		
		// The person is found by line number, not by CPF/CNPJ. This pairs with the LINHA_ARQUIVO
		// that CarregarTabelaPessoaCmd stores for the same row layout.
		long idPessoa = pessoaLocalizer.findIdPessoa(numeroLinha);
		if(idPessoa == -1){
			throw new NegocioException("Pessoa não localizada. Linha: " + numeroLinha);
		}
		
		domain.setIdPessoa(idPessoa);
		
		return domain;
	}

	@Override
	protected void setParametros(Titularidade titularidade) throws SQLException, ParseException {
		setLong(CamposTitularidade.CODIGO_CHAVE_PESSOA.ordinal(), titularidade.getIdPessoa());
		setLong(CamposTitularidade.CODIGO_CHAVE_CONTA.ordinal(), titularidade.getIdConta());
		setString(CamposTitularidade.TIPO_TITULAR.ordinal(), titularidade.getTipo());
		// PESSOA_INVESTIGADA is held as text, which validarPessoaInvestigada accepts only as "0"
		// or "1", and is bound with setInt.
		setInt(CamposTitularidade.PESSOA_INVESTIGADA.ordinal(), titularidade.getPessoaInvestigada());

		ps.setDate(CamposTitularidade.DATA_INICIO_RELACIONAMENTO.ordinal(), Util.getDate(titularidade.getDataInicioRelacionamento()));
		ps.setDate(CamposTitularidade.DATA_FIM_RELACIONAMENTO.ordinal(), Util.getDate(titularidade.getDataFimRelacionamento()));
		setLong(CamposTitularidade.LINHA_ARQUIVO.ordinal(), titularidade.getLinha());
	}

	@Override
	protected void validar(Titularidade titularidade) {
		validarCamposObrigatorios(titularidade);
		validarTipoTitular(titularidade);
		validarPessoaInvestigada(titularidade);
		validarDatasRelacionamento(titularidade);
	}
	
	protected void validarCamposObrigatorios(Titularidade titularidade) {
		// The electoral context requires only the holder type; otherwise
		// DATA_INICIO_RELACIONAMENTO is required as well.
		if (context.isEleitoral()) {
			validarCamposObrigatoriosEleitoral(titularidade);
			return;
		}

		if (StringUtil.isEmpty(titularidade.getTipo()) || StringUtil.isEmpty(titularidade.getDataInicioRelacionamento())) {
			String camposObrigatorios = "TIPO_PESSOA, CPF_CNPJ_PESSOA, NOME_PESSOA, PESSOA_INVESTIGADA, DATA_INICIO_RELACIONAMENTO";
			errorReportCmd.report(new ErroValidacao(titularidade.getLinha(), NomeArquivo.TITULARES.toString(), "Um dos campos obrigatórios (" + camposObrigatorios
					+ ") não está preenchido."));
		}
	}

	protected void validarCamposObrigatoriosEleitoral(Titularidade titularidade) {
		if (StringUtil.isEmpty(titularidade.getTipo())) {
			String camposObrigatorios = "TIPO_PESSOA, CPF_CNPJ_PESSOA, NOME_PESSOA, PESSOA_INVESTIGADA";
			errorReportCmd.report(new ErroValidacao(titularidade.getLinha(), NomeArquivo.TITULARES.toString(), "Um dos campos obrigatórios (" + camposObrigatorios
					+ ") não está preenchido."));
		}

	}

	protected void validarTipoTitular(Titularidade titularidade) {
		// Only null skips the check. An empty type fails the single-character pattern and is
		// reported here as well as by the required-field check. One of T, 1, 2, R, L, P or O
		// passes, e.g. "R", but "RR" does not.
		if(titularidade.getTipo() != null){
			String tipoTitular = titularidade.getTipo(); 
			if(!tipoTitular.matches("[T12RLPO]{1}")){
				errorReportCmd.report(new ErroValidacao(titularidade.getLinha(), NomeArquivo.TITULARES.toString(), "Tipo de titular inválido. Valores possíveis: T, 1, 2, R, L, P, O"));
			}
		}
	} 
	
	protected void validarPessoaInvestigada(Titularidade titularidade) {
		// Same rule: exactly one character, 0 or 1. Null is skipped and empty is reported.
		if(titularidade.getPessoaInvestigada() != null){
			String pessoaInvestigada = titularidade.getPessoaInvestigada(); 
			if(!pessoaInvestigada.matches("[01]{1}")){
				errorReportCmd.report(new ErroValidacao(titularidade.getLinha(), NomeArquivo.TITULARES.toString(), "Tipo de conta investigada inválido. Valores possíveis: 0 e 1"));
			}
		}
	} 
	
	protected void validarDatasRelacionamento(Titularidade titularidade) {
		// Dates are compared only when an end date exists. Both are parsed with the inherited sdf,
		// so an empty start date fails parsing and is reported as invalid. before is strict, so
		// equal start and end dates pass.
		if(!StringUtil.isEmpty(titularidade.getDataFimRelacionamento())){
			try {
				Date dataInicioRelacionamento = sdf.parse(titularidade.getDataInicioRelacionamento());
				Date dataFimRelacionamento = sdf.parse(titularidade.getDataFimRelacionamento());
				if(dataFimRelacionamento.before(dataInicioRelacionamento)){
					errorReportCmd.report(new ErroValidacao(titularidade.getLinha(), NomeArquivo.TITULARES.toString(), "A DATA_INICIO_RELACIONAMENTO está menor que DATA_FIM_RELACIONAMENTO."));
				}
			} catch (ParseException e) {
				errorReportCmd.report(new ErroValidacao(titularidade.getLinha(), NomeArquivo.TITULARES.toString(), "DATA_INICIO_RELACIONAMENTO e/ou DATA_FIM_RELACIONAMENTO estão inválidas."));
			}
		}
		
		
	}
}
