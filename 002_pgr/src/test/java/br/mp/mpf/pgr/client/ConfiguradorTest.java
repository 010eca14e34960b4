/*
 * Exercises the settings file under dadosValidador/conf through the test `Configurador`. It covers
 * the defaults written into a new file, an existing file being left untouched, the network reset,
 * and the log switch.
 */
package br.mp.mpf.pgr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * O arquivo de configurações em dadosValidador/conf.
 */
public class ConfiguradorTest extends TesteBase {

    /**
     * Six proxy keys. A new file gives them "", and `apagarConfigRede` sets them back to that.
     */
    private static final String[] CHAVES_PROXY = {"PROXY", "PROXYPORT", "PROXYTYPE", "PROXYAUTH", "PROXYUSER", "PROXYPASS"};

    @Test
    public void arquivoNovoRecebePadroesEGuardaConfigs() {
        assertEquals("S", configurador.getConfig("ESCREVELOG"));
        assertEquals("N", configurador.getConfig("USAPROXY"));
        for (String chave : CHAVES_PROXY) {
            assertEquals(chave, "", configurador.getConfig(chave));
        }
        // CERTVER gets no default, so it reads null until set. `getVersaoArquivoCertificados` then
        // returns the stored value.
        assertNull(configurador.getConfig("CERTVER"));
        assertTrue(configurador.setConfig("CERTVER", "3"));
        assertEquals("3", configurador.getVersaoArquivoCertificados());
    }

    @Test
    public void arquivoExistenteNaoEhAlterado() throws IOException {
        File arquivo = new File(configurador.getPastaConf(), "configuracoes");
        // The file is written before the first read, so no defaults are added. USAPROXY stays null
        // and the contents stay byte for byte the same.
        FileUtils.writeStringToFile(arquivo, "CERTVER=2\n", StandardCharsets.ISO_8859_1);
        assertEquals("2", configurador.getConfig("CERTVER"));
        assertNull(configurador.getConfig("USAPROXY"));
        assertEquals("CERTVER=2\n", FileUtils.readFileToString(arquivo, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void apagarConfigRedeVoltaSoOProxyAoPadrao() {
        configurador.setConfig("USAPROXY", "S");
        for (String chave : CHAVES_PROXY) {
            configurador.setConfig(chave, "x");
        }
        configurador.setConfig("ESCREVELOG", "N");
        configurador.setConfig("CERTVER", "3");
        // Only the proxy settings go back to their defaults: USAPROXY to "N" and the six keys to
        // "". ESCREVELOG and CERTVER keep "N" and "3".
        configurador.apagarConfigRede();
        assertEquals("N", configurador.getConfig("USAPROXY"));
        for (String chave : CHAVES_PROXY) {
            assertEquals(chave, "", configurador.getConfig(chave));
        }
        assertEquals("N", configurador.getConfig("ESCREVELOG"));
        assertEquals("3", configurador.getConfig("CERTVER"));
    }

    @Test
    public void checkEscreveLogSimLigaOLog() {
        configurador.setConfig("ESCREVELOG", "N");
        configurador.checkEscreveLogSim();
        assertEquals("S", configurador.getConfig("ESCREVELOG"));
    }

}
