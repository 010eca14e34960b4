/*
 * Holds one ORIGEM_DESTINO line as mutable fields with plain accessors and no logic. Apart from
 * linha, every field is a boxed number or a String. clear() therefore returns all of them to null,
 * and a field a line does not supply reads as null rather than as a stale value or zero. The bank,
 * agency, account and account-type fields use the same types as Agencia and Conta.
 */
package br.mp.mpf.spea.simba.validador.domain;

/**
 * Uma linha do arquivo ORIGEM_DESTINO.
 */
public class OrigemDestino {

	/**
	 * Both keys are Long rather than long, so a missing key stays null instead of becoming 0.
	 */
	private Long codigoChave;
	private Long codigoChaveExtrato;
	/**
	 * A whole-number type: unlike Extrato.valorLancamento, which is a Double, this field holds no
	 * fractional part.
	 */
	private Long valorOperacao;
	private String numeroDocumento;
	/**
	 * Integer bank and agency numbers lose leading zeros, so text such as 0012 parsed as an
	 * Integer is held as 12. numeroConta, as a String, keeps its text form.
	 */
	private Integer numeroBanco;
	private Integer numeroAgencia;
	private String numeroConta;
	private String tipoConta;
	private String tipoPessoa;
	/**
	 * Kept as text so leading zeros survive; as a number, 01234567890 would become 1234567890.
	 */
	private String cpfCnpj;
	private String nomePessoa;
	private String nomeDocumentoIdentificacao;
	private String numeroDocumentoIdentificacao;
	private String codigoBarras;
	private String nomeEndossanteCheque;
	private String docEndossanteCheque;
	private Integer situacaoIdentificacao;
	private String observacao;
	/**
	 * The only primitive field: clear() sets it to 0, so a line number of 0 means none has been
	 * recorded since the last reset.
	 */
	private long linha;

	/**
	 * Volta todos os campos ao valor inicial: a carga reaproveita a mesma instância a cada linha.
	 */
	public void clear() {
		// Every field is assigned here. A field added to the class must also be reset in this
		// method, or its value from one line carries into the next line handled by the reused
		// instance.
		codigoChave = null;
		codigoChaveExtrato = null;
		valorOperacao = null;
		numeroDocumento = null;
		numeroBanco = null;
		numeroAgencia = null;
		numeroConta = null;
		tipoConta = null;
		tipoPessoa = null;
		cpfCnpj = null;
		nomePessoa = null;
		nomeDocumentoIdentificacao = null;
		numeroDocumentoIdentificacao = null;
		codigoBarras = null;
		nomeEndossanteCheque = null;
		docEndossanteCheque = null;
		situacaoIdentificacao = null;
		observacao = null;
		linha = 0;
	}

	public Long getCodigoChave() {
		return codigoChave;
	}

	public void setCodigoChave(Long codigoChave) {
		this.codigoChave = codigoChave;
	}

	public Long getCodigoChaveExtrato() {
		return codigoChaveExtrato;
	}

	public void setCodigoChaveExtrato(Long codigoChaveExtrato) {
		this.codigoChaveExtrato = codigoChaveExtrato;
	}

	public Long getValorOperacao() {
		return valorOperacao;
	}

	public void setValorOperacao(Long valorOperacao) {
		this.valorOperacao = valorOperacao;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public Integer getNumeroBanco() {
		return numeroBanco;
	}

	public void setNumeroBanco(Integer numeroBanco) {
		this.numeroBanco = numeroBanco;
	}

	public Integer getNumeroAgencia() {
		return numeroAgencia;
	}

	public void setNumeroAgencia(Integer numeroAgencia) {
		this.numeroAgencia = numeroAgencia;
	}

	public String getNumeroConta() {
		return numeroConta;
	}

	public void setNumeroConta(String numeroConta) {
		this.numeroConta = numeroConta;
	}

	public String getTipoConta() {
		return tipoConta;
	}

	public void setTipoConta(String tipoConta) {
		this.tipoConta = tipoConta;
	}

	public String getTipoPessoa() {
		return tipoPessoa;
	}

	public void setTipoPessoa(String tipoPessoa) {
		this.tipoPessoa = tipoPessoa;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getNomePessoa() {
		return nomePessoa;
	}

	public void setNomePessoa(String nomePessoa) {
		this.nomePessoa = nomePessoa;
	}

	public String getNomeDocumentoIdentificacao() {
		return nomeDocumentoIdentificacao;
	}

	public void setNomeDocumentoIdentificacao(String nomeDocumentoIdentificacao) {
		this.nomeDocumentoIdentificacao = nomeDocumentoIdentificacao;
	}

	public String getNumeroDocumentoIdentificacao() {
		return numeroDocumentoIdentificacao;
	}

	public void setNumeroDocumentoIdentificacao(String numeroDocumentoIdentificacao) {
		this.numeroDocumentoIdentificacao = numeroDocumentoIdentificacao;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	public String getNomeEndossanteCheque() {
		return nomeEndossanteCheque;
	}

	public void setNomeEndossanteCheque(String nomeEndossanteCheque) {
		this.nomeEndossanteCheque = nomeEndossanteCheque;
	}

	public String getDocEndossanteCheque() {
		return docEndossanteCheque;
	}

	public void setDocEndossanteCheque(String docEndossanteCheque) {
		this.docEndossanteCheque = docEndossanteCheque;
	}

	public Integer getSituacaoIdentificacao() {
		return situacaoIdentificacao;
	}

	public void setSituacaoIdentificacao(Integer situacaoIdentificacao) {
		this.situacaoIdentificacao = situacaoIdentificacao;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public long getLinha() {
		return linha;
	}

	public void setLinha(long linha) {
		this.linha = linha;
	}
}
