/*
 * Keeps `Computador` objects in insertion order. Each one is built from thirteen separate values
 * in `addComputador`. Both lookups scan the list from the start and return the first match, so
 * with a duplicate code or name the earlier entry wins.
 */
package br.mp.mpf.pgr.client.to;

import java.util.ArrayList;

/**
 * Lista dos computadores de destino, na ordem em que foram adicionados.
 */
public class Computadores {

    private final ArrayList<Computador> computadores = new ArrayList<Computador>();

    public void addComputador(int codigo_computador, int codigo_orgao, String labelIdentificador, String nome_computador,
            String nome_orgao, String sigla_orgao, String url_computador, String telefone_suporte, String email_suporte,
            String site_orgao, String orgao_independente, String setor_resp, String sigla_setor_resp) {
        computadores.add(new Computador(codigo_computador, codigo_orgao, labelIdentificador, nome_computador,
                nome_orgao, sigla_orgao, url_computador, telefone_suporte, email_suporte,
                site_orgao, orgao_independente, setor_resp, sigla_setor_resp));
    }

    /**
     * Retorna null quando nenhum computador tem o código.
     */
    public Computador getComputador(int codigo) {
        // Linear scan, so the cost grows with the list; returns null when nothing matches.
        for (Computador computador : computadores) {
            if (computador.getCodigo_computador() == codigo) {
                return computador;
            }
        }
        return null;
    }

    /**
     * Busca pelo nome do computador ("100-PGR"); null quando não existe.
     */
    public Computador getComputador(String nomeComputador) {
        for (Computador computador : computadores) {
            // Calls `equals` on the stored name. A null argument therefore finds nothing, while a
            // computer stored with a null name throws.
            if (computador.getNome_computador().equals(nomeComputador)) {
                return computador;
            }
        }
        return null;
    }

    public ArrayList<Computador> getComputadores() {
        // Returns the internal list itself. Adding or removing through it changes what both
        // lookups see.
        return computadores;
    }

}
