/*
 * Immutable record of one destination computer, with thirteen values set once in the constructor.
 * `Computadores` creates these and finds them by their code or their computer name. Getters expose
 * the code, label, computer name, organ name and URL.
 */
package br.mp.mpf.pgr.client.to;

/**
 * Um computador de destino (órgão que recebe os casos), como o servidor Vamp o descreve.
 */
public class Computador {

    /**
     * `Computadores.getComputador(int)` matches on this value with `==`.
     */
    private final int codigo_computador;
    private final int codigo_orgao;
    private final String labelIdentificador;
    /**
     * Matched with `equals` by `Computadores.getComputador(String)`; `ControladorTest` expects
     * names such as "999-OUTROS".
     */
    private final String nome_computador;
    private final String nome_orgao;
    private final String sigla_orgao;
    /**
     * `ControladorTest` only requires this to end with the URL column of the server list.
     */
    private final String url_computador;
    private final String telefone_suporte;
    private final String email_suporte;
    private final String site_orgao;
    private final String orgao_independente;
    private final String setor_resp;
    private final String sigla_setor_resp;

    /**
     * Os valores vêm na ordem de Controlador.doGetComputadores; labelIdentificador é o alias.
     */
    public Computador(int codigo_computador, int codigo_orgao, String labelIdentificador, String nome_computador,
            String nome_orgao, String sigla_orgao, String url_computador, String telefone_suporte, String email_suporte,
            String site_orgao, String orgao_independente, String setor_resp, String sigla_setor_resp) {
        // Parameters are stored exactly as passed, with no null or range checks.
        this.codigo_computador = codigo_computador;
        this.codigo_orgao = codigo_orgao;
        this.labelIdentificador = labelIdentificador;
        this.nome_computador = nome_computador;
        this.nome_orgao = nome_orgao;
        this.sigla_orgao = sigla_orgao;
        this.url_computador = url_computador;
        this.telefone_suporte = telefone_suporte;
        this.email_suporte = email_suporte;
        this.site_orgao = site_orgao;
        this.orgao_independente = orgao_independente;
        this.setor_resp = setor_resp;
        this.sigla_setor_resp = sigla_setor_resp;
    }

    public int getCodigo_computador() {
        return codigo_computador;
    }

    public String getLabelIdentificador() {
        return labelIdentificador;
    }

    public String getNome_computador() {
        return nome_computador;
    }

    public String getNome_orgao() {
        return nome_orgao;
    }

    public String getUrl_computador() {
        return url_computador;
    }

}
