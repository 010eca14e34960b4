/*
 * Holds the person part of one TITULARES line as mutable fields with plain accessors. Address,
 * document and phone data stay as raw strings, the income is a Double and codigoInvestigado is a
 * Long. clear() returns all of them to null and linha to 0, so the reused instance starts each
 * line empty.
 */
package br.mp.mpf.spea.simba.validador.domain;

/**
 * Os dados da pessoa de uma linha do arquivo TITULARES.
 */
public class Pessoa {

	private String tipo;
	/**
	 * Kept as text so leading zeros survive; as a number, 01234567890 would become 1234567890.
	 */
	private String cpfCnpj;
	private String nome;
	private String nomeDocIdentificacao;
	private String numeroDocIdentificacao;
	private String enderecoLogradouro;
	private String enderecoCidade;
	private String enderecoUf;
	private String enderecoPais;
	/**
	 * Text, so a CEP with leading zeros, such as 01234567, keeps all eight digits.
	 */
	private String enderecoCep;
	private String telefone;
	/**
	 * Boxed, so an income the line does not give stays null instead of 0.0. As a Double it is
	 * binary floating point, not an exact decimal.
	 */
	private Double valorRenda;
	/**
	 * A date kept as raw text; nothing here checks its form.
	 */
	private String dataAtualizacaoRenda;
	private long linha;
	/**
	 * Reset by clear() along with the line fields, so a code set while handling one line never
	 * carries over to the next.
	 */
	private Long codigoInvestigado;

	/**
	 * Volta todos os campos ao valor inicial: a carga reaproveita a mesma instância a cada linha.
	 */
	public void clear() {
		tipo = null;
		cpfCnpj = null;
		nome = null;
		nomeDocIdentificacao = null;
		numeroDocIdentificacao = null;
		enderecoLogradouro = null;
		enderecoCidade = null;
		enderecoUf = null;
		enderecoPais = null;
		enderecoCep = null;
		telefone = null;
		valorRenda = null;
		dataAtualizacaoRenda = null;
		linha = 0;
		codigoInvestigado = null;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNomeDocIdentificacao() {
		return nomeDocIdentificacao;
	}

	public void setNomeDocIdentificacao(String nomeDocIdentificacao) {
		this.nomeDocIdentificacao = nomeDocIdentificacao;
	}

	public String getNumeroDocIdentificacao() {
		return numeroDocIdentificacao;
	}

	public void setNumeroDocIdentificacao(String numeroDocIdentificacao) {
		this.numeroDocIdentificacao = numeroDocIdentificacao;
	}

	public String getEnderecoLogradouro() {
		return enderecoLogradouro;
	}

	public void setEnderecoLogradouro(String enderecoLogradouro) {
		this.enderecoLogradouro = enderecoLogradouro;
	}

	public String getEnderecoCidade() {
		return enderecoCidade;
	}

	public void setEnderecoCidade(String enderecoCidade) {
		this.enderecoCidade = enderecoCidade;
	}

	public String getEnderecoUf() {
		return enderecoUf;
	}

	public void setEnderecoUf(String enderecoUf) {
		this.enderecoUf = enderecoUf;
	}

	public String getEnderecoPais() {
		return enderecoPais;
	}

	public void setEnderecoPais(String enderecoPais) {
		this.enderecoPais = enderecoPais;
	}

	public String getEnderecoCep() {
		return enderecoCep;
	}

	public void setEnderecoCep(String enderecoCep) {
		this.enderecoCep = enderecoCep;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public Double getValorRenda() {
		return valorRenda;
	}

	public void setValorRenda(Double valorRenda) {
		this.valorRenda = valorRenda;
	}

	public String getDataAtualizacaoRenda() {
		return dataAtualizacaoRenda;
	}

	public void setDataAtualizacaoRenda(String dataAtualizacaoRenda) {
		this.dataAtualizacaoRenda = dataAtualizacaoRenda;
	}

	public long getLinha() {
		return linha;
	}

	public void setLinha(long linha) {
		this.linha = linha;
	}

	public Long getCodigoInvestigado() {
		return codigoInvestigado;
	}

	public void setCodigoInvestigado(Long codigoInvestigado) {
		this.codigoInvestigado = codigoInvestigado;
	}
}
