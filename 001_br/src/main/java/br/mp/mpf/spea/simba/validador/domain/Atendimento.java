/*
 * Holds the fields of one atendimento record as private values behind getters and setters, with no
 * checks or logic of its own. All values are text except id, numeroBanco and the five line counts.
 * Dates, phone numbers and case numbers are therefore stored exactly as given, and nothing here
 * checks their format. A new instance starts with null text fields and zero numeric fields.
 */
package br.mp.mpf.spea.simba.validador.domain;

/**
 * Dados do atendimento (tabela ATENDIMENTO). As datas vêm como texto dd/MM/yyyy.
 */
public class Atendimento {

	/**
	 * A primitive long, so an id that was never set holds 0, not null.
	 */
	private long id;
	private String numeroCaso;
	/**
	 * A primitive int, so it is 0 until set and can never be null. Agencia and OrigemDestino
	 * instead use an Integer numeroBanco, where null marks a missing value.
	 */
	private int numeroBanco;
	private String nomeBanco;
	private String nomeBancoAtendimento;
	/**
	 * Dates in this class are plain text, and the class comment gives their form as dd/MM/yyyy.
	 * That form does not suit Util.getDate, which requires exactly eight digits: 25/12/2020 fails
	 * its eight-digit test and raises ParseException, while 25122020 parses.
	 */
	private String dataGeracaoArquivo;
	private String nomeFuncionarioResponsavel;
	private String telefoneFuncionarioResponsavel;
	private String emailFuncionarioResponsavel;
	private String numeroCorreioBacen;
	private String numeroOficio;
	/**
	 * A text date like the others here; nothing is parsed on set, so any string, including null or
	 * empty, is stored as is.
	 */
	private String dataOficio;
	private String numeroProcesso;
	private String nomeTribunal;
	private String numeroVara;
	private String nomeMagistrado;
	private String cargoMagistrado;
	private String dataInicioAfastamento;
	private String dataFimAfastamento;
	private String descricaoConteudo;
	/**
	 * Five hash fields numbered 1 to 5. This is the same range as the non-null entries of
	 * Arquivos.getArquivos(), from 1 for AGENCIAS to 5 for ORIGEM_DESTINO, and as the codes
	 * GerarHashArquivosCmd passes to gravarHashArquivo. Index 0, ATENDIMENTO, has no hash field.
	 */
	private String hashArquivo1;
	private String hashArquivo2;
	private String hashArquivo3;
	private String hashArquivo4;
	private String hashArquivo5;
	/**
	 * Line counts use the same 1 to 5 numbering as the hash fields. As primitive longs they hold 0
	 * until set, so a zero does not tell an empty file from one not yet counted.
	 */
	private long linhasArquivo1;
	private long linhasArquivo2;
	private long linhasArquivo3;
	private long linhasArquivo4;
	private long linhasArquivo5;
	private String versaoValidador;

	public void setId(long id) {
		this.id = id;
	}

	public String getNumeroCaso() {
		return numeroCaso;
	}

	public void setNumeroCaso(String numeroCaso) {
		this.numeroCaso = numeroCaso;
	}

	public int getNumeroBanco() {
		return numeroBanco;
	}

	public void setNumeroBanco(int numeroBanco) {
		this.numeroBanco = numeroBanco;
	}

	public String getNomeBanco() {
		return nomeBanco;
	}

	public void setNomeBanco(String nomeBanco) {
		this.nomeBanco = nomeBanco;
	}

	public String getNomeBancoAtendimento() {
		return nomeBancoAtendimento;
	}

	public void setNomeBancoAtendimento(String nomeBancoAtendimento) {
		this.nomeBancoAtendimento = nomeBancoAtendimento;
	}

	public void setDataGeracaoArquivo(String dataGeracaoArquivo) {
		this.dataGeracaoArquivo = dataGeracaoArquivo;
	}

	public String getNomeFuncionarioResponsavel() {
		return nomeFuncionarioResponsavel;
	}

	public void setNomeFuncionarioResponsavel(String nomeFuncionarioResponsavel) {
		this.nomeFuncionarioResponsavel = nomeFuncionarioResponsavel;
	}

	public String getTelefoneFuncionarioResponsavel() {
		return telefoneFuncionarioResponsavel;
	}

	public void setTelefoneFuncionarioResponsavel(String telefoneFuncionarioResponsavel) {
		this.telefoneFuncionarioResponsavel = telefoneFuncionarioResponsavel;
	}

	public String getEmailFuncionarioResponsavel() {
		return emailFuncionarioResponsavel;
	}

	public void setEmailFuncionarioResponsavel(String emailFuncionarioResponsavel) {
		this.emailFuncionarioResponsavel = emailFuncionarioResponsavel;
	}

	public String getNumeroCorreioBacen() {
		return numeroCorreioBacen;
	}

	public void setNumeroCorreioBacen(String numeroCorreioBacen) {
		this.numeroCorreioBacen = numeroCorreioBacen;
	}

	public String getNumeroOficio() {
		return numeroOficio;
	}

	public void setNumeroOficio(String numeroOficio) {
		this.numeroOficio = numeroOficio;
	}

	public String getDataOficio() {
		return dataOficio;
	}

	public void setDataOficio(String dataOficio) {
		this.dataOficio = dataOficio;
	}

	public String getNumeroProcesso() {
		return numeroProcesso;
	}

	public void setNumeroProcesso(String numeroProcesso) {
		this.numeroProcesso = numeroProcesso;
	}

	public String getNomeTribunal() {
		return nomeTribunal;
	}

	public void setNomeTribunal(String nomeTribunal) {
		this.nomeTribunal = nomeTribunal;
	}

	public String getNumeroVara() {
		return numeroVara;
	}

	public void setNumeroVara(String numeroVara) {
		this.numeroVara = numeroVara;
	}

	public String getNomeMagistrado() {
		return nomeMagistrado;
	}

	public void setNomeMagistrado(String nomeMagistrado) {
		this.nomeMagistrado = nomeMagistrado;
	}

	public String getCargoMagistrado() {
		return cargoMagistrado;
	}

	public void setCargoMagistrado(String cargoMagistrado) {
		this.cargoMagistrado = cargoMagistrado;
	}

	public String getDataInicioAfastamento() {
		return dataInicioAfastamento;
	}

	public void setDataInicioAfastamento(String dataInicioAfastamento) {
		this.dataInicioAfastamento = dataInicioAfastamento;
	}

	public String getDataFimAfastamento() {
		return dataFimAfastamento;
	}

	public void setDataFimAfastamento(String dataFimAfastamento) {
		this.dataFimAfastamento = dataFimAfastamento;
	}

	public String getDescricaoConteudo() {
		return descricaoConteudo;
	}

	public void setDescricaoConteudo(String descricaoConteudo) {
		this.descricaoConteudo = descricaoConteudo;
	}

	public void setHashArquivo1(String hashArquivo1) {
		this.hashArquivo1 = hashArquivo1;
	}

	public void setHashArquivo2(String hashArquivo2) {
		this.hashArquivo2 = hashArquivo2;
	}

	public void setHashArquivo3(String hashArquivo3) {
		this.hashArquivo3 = hashArquivo3;
	}

	public void setHashArquivo4(String hashArquivo4) {
		this.hashArquivo4 = hashArquivo4;
	}

	public void setHashArquivo5(String hashArquivo5) {
		this.hashArquivo5 = hashArquivo5;
	}

	public void setLinhasArquivo1(long linhasArquivo1) {
		this.linhasArquivo1 = linhasArquivo1;
	}

	public void setLinhasArquivo2(long linhasArquivo2) {
		this.linhasArquivo2 = linhasArquivo2;
	}

	public void setLinhasArquivo3(long linhasArquivo3) {
		this.linhasArquivo3 = linhasArquivo3;
	}

	public void setLinhasArquivo4(long linhasArquivo4) {
		this.linhasArquivo4 = linhasArquivo4;
	}

	public void setLinhasArquivo5(long linhasArquivo5) {
		this.linhasArquivo5 = linhasArquivo5;
	}

	public void setVersaoValidador(String versaoValidador) {
		this.versaoValidador = versaoValidador;
	}
}
