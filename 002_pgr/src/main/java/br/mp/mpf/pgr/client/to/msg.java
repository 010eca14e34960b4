package br.mp.mpf.pgr.client.to;

/**
 * Uma mensagem do servidor Vamp para os usuários do programa.
 */
public class msg {

    private final int id;
    private final String texto;

    public msg(int id, String texto) {
        this.id = id;
        this.texto = texto;
    }

    public String getTexto() {
        return texto;
    }

}
