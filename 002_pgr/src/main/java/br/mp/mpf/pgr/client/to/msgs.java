package br.mp.mpf.pgr.client.to;

import java.util.ArrayList;
import java.util.List;

/**
 * As mensagens do servidor Vamp, exibidas no início do Passo 1.
 */
public class msgs {

    private final List<msg> mensagens = new ArrayList<msg>();

    public void addMsg(msg m) {
        mensagens.add(m);
    }

    public boolean isPossuiMensagens() {
        return !mensagens.isEmpty();
    }

    /**
     * Uma mensagem por linha, para o diálogo HTML de ViewUtil.showInfoDialog.
     */
    public String getAsHTML() {
        StringBuilder html = new StringBuilder();
        for (msg m : mensagens) {
            if (html.length() > 0) {
                html.append("<br><br>");
            }
            html.append(m.getTexto());
        }
        return html.toString();
    }

}
