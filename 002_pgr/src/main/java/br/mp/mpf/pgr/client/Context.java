/*
 * Spring bean that holds the case currently selected. setNumeroCaso takes a case number, stores it
 * and derives the case's folders and files under Configurador.getPastaDadosValidador, plus the
 * computer number formed from its first two parts. The getters return these stored values
 * unchanged. A case number can be set only after the configurador has been injected.
 */
package br.mp.mpf.pgr.client;

import java.io.File;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class Context {

    private String numeroCaso;
    private File pastaCaso;
    private File pastaEnvio;
    private File pastaArqTxt;
    private File arquivoCaso;
    private String numeroComputador;
    @Inject
    private Configurador configurador;

    //getters e setters
    public String getNumeroCaso() {
        return numeroCaso;
    }

    /**
     * The first two "-" parts form numeroComputador: "001-MPE-5" gives "001-MPE". A value with no
     * "-" throws ArrayIndexOutOfBoundsException. On null, every path is cleared.
     */
    public void setNumeroCaso(String numeroCaso) {
        this.numeroCaso = numeroCaso;
        if (numeroCaso == null) {
            pastaCaso = null;
            pastaEnvio = null;
            pastaArqTxt = null;
            arquivoCaso = null;
            numeroComputador = null;
        } else {
            // Example: for case "001-MPE-5" the case folder is dadosValidador/001-MPE-5, and it
            // holds "envio", "arqtxt" and a file that is also named 001-MPE-5.
            pastaCaso = new File(configurador.getPastaDadosValidador(), numeroCaso);
            pastaEnvio = new File(pastaCaso, "envio");
            pastaArqTxt = new File(pastaCaso, "arqtxt");
            arquivoCaso = new File(pastaCaso, numeroCaso);
            String[] split = numeroCaso.split("-");
            numeroComputador = split[0] + "-" + split[1];
        }
    }

    public File getPastaCaso() {
        return pastaCaso;
    }

    public File getArquivoCaso() {
        return arquivoCaso;
    }

    public boolean isEleitoral() {
        // Checks the full case number, which begins with the computer number, so "001-MPE-5"
        // counts as electoral.
        return isEleitoral(numeroCaso);
    }

    public boolean isEleitoral(String nomeComputador) {
        if (nomeComputador == null) {
            return false;
        }
        // This is a prefix check, so any value that starts with one of the two codes matches; null
        // gives false.
        return nomeComputador.startsWith("001-MPE") || nomeComputador.startsWith("038-TSE");
    }

    public String getNumeroComputador() {
        return numeroComputador;
    }

    public File getPastaEnvio() {
        return pastaEnvio;
    }

    public File getPastaArqTxt() {
        return pastaArqTxt;
    }

}
