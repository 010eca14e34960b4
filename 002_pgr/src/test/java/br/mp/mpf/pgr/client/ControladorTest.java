/*
 * Runs `Controlador` against the substitute Vamp server from `TesteBase`. The expected values come
 * from the server's own computadores.txt copy. In each tab-separated line, column 0 is the code, 1
 * the computer name, 3 the organ name, 5 the label and 6 the URL ending. Tests may edit that copy,
 * because `TesteBase` recreates it before every test.
 */
package br.mp.mpf.pgr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.client.to.Computadores;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * Lista de computadores e imagens dos órgãos, vindas do servidor Vamp substituto.
 */
public class ControladorTest extends TesteBase {

    private Controlador controlador;
    private File arquivoComputadores;
    private String[] primeiroComputador;

    @Before
    public void iniciar() throws IOException {
        iniciarContexto();
        controlador = bean(Controlador.class);
        arquivoComputadores = new File(dadosServidor, "computadores.txt");
        // First usable line of the list, split on tabs into the columns read by the assertions.
        primeiroComputador = linhasComputadores().get(0).split("\t");
    }

    @Test
    public void getComputadoresLeOServidorEAcrescentaOutros() throws IOException {
        Computadores comps = controlador.getComputadores();
        List<Computador> lista = comps.getComputadores();
        // One more than the file's lines, because "999-OUTROS" is appended after the server's
        // entries.
        assertEquals(linhasComputadores().size() + 1, lista.size());
        assertEquals("999-OUTROS", lista.get(lista.size() - 1).getNome_computador());

        Computador computador = controlador.getComputador(Integer.parseInt(primeiroComputador[0]));
        // `assertSame`: lookups by code and by name return the very object held in the list, not
        // copies.
        assertSame(computador, lista.get(0));
        assertSame(computador, controlador.getComputador(primeiroComputador[1]));
        assertEquals(primeiroComputador[3], computador.getNome_orgao());
        assertEquals(primeiroComputador[5], computador.getLabelIdentificador());
        assertTrue(computador.getUrl_computador().endsWith(primeiroComputador[6]));
        // An unknown name and an unknown code both give null rather than an exception.
        assertNull(comps.getComputador("000-NENHUM"));
        assertNull(comps.getComputador(-1));
    }

    @Test
    public void respostaQuebradaDaListaVaziaETentaDeNovo() throws IOException {
        String original = FileUtils.readFileToString(arquivoComputadores, StandardCharsets.UTF_8);
        // The leading "X" spoils the server's response. The list must come back empty and the
        // lookup null, with no exception.
        FileUtils.writeStringToFile(arquivoComputadores, "X" + original, StandardCharsets.UTF_8);
        assertTrue(controlador.getComputadores().getComputadores().isEmpty());
        assertNull(controlador.getComputador(primeiroComputador[1]));

        // With the file restored, the next lookup succeeds, so the empty result from the broken
        // response was not kept.
        FileUtils.writeStringToFile(arquivoComputadores, original, StandardCharsets.UTF_8);
        assertNotNull(controlador.getComputador(primeiroComputador[1]));
    }

    @Test
    public void verificaImagensDescompactaESalvaVersao() throws IOException {
        // Expected to place the images under conf/imagens, including one named after the first
        // computer, and to store the server's IMAGENS version as versao_imagens.
        controlador.verificaImagens();
        File pastaImagens = new File(configurador.getPastaConf(), "imagens");
        assertTrue(new File(pastaImagens, "brasao.png").isFile());
        assertTrue(new File(pastaImagens, primeiroComputador[1] + ".png").isFile());
        Properties versoes = new Properties();
        versoes.load(FileUtils.openInputStream(new File(dadosServidor, "versoes.properties")));
        assertEquals(versoes.getProperty("IMAGENS"), configurador.getConfig("versao_imagens"));

        // com a versão atual nada é baixado de novo
        File marca = new File(pastaImagens, "marca.txt");
        // A marker file that a fresh download or extraction could remove. Its survival shows the
        // second call did nothing, because the stored version already matched.
        assertTrue(marca.createNewFile());
        controlador.verificaImagens();
        assertTrue(marca.exists());
    }

    private List<String> linhasComputadores() throws IOException {
        List<String> linhas = FileUtils.readLines(arquivoComputadores, StandardCharsets.UTF_8);
        // Drops blank lines and lines starting with "#", so index 0 is the first real computer.
        linhas.removeIf(linha -> linha.trim().isEmpty() || linha.startsWith("#"));
        return linhas;
    }

}
