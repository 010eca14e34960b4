package br.mp.mpf.spea.simba.validador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JComboBox;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import telas.frmIdentificaAtendimento;

/**
 * A partida do programa (Main) contra o servidor substituto, numa segunda execução: CERTVER já
 * gravado pela primeira (a que instala os certificados termina com System.exit).
 */
public class MainTest extends TesteBase {

    @Test
    public void partidaAbreOPasso1() throws Exception {
        FileUtils.write(new File(dadosServidor, "mensagens.txt"), "7\tMensagem do servidor de teste\n",
                StandardCharsets.UTF_8);
        File conf = new File(dadosValidador, "conf");
        FileUtils.write(new File(conf, "configuracoes"), "CERTVER=1\n", StandardCharsets.ISO_8859_1);
        Thread.UncaughtExceptionHandler tratador = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Main.main(new String[0]);
            aguardar(() -> {
                frmIdentificaAtendimento passo1 = janela(frmIdentificaAtendimento.class);
                return passo1 != null && TesteBase.<JComboBox<?>>campo(passo1, "jCmbOrgao").getItemCount() == 4;
            });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(tratador);
        }
        frmIdentificaAtendimento passo1 = janela(frmIdentificaAtendimento.class);
        assertEquals("passo1", passo1.getName());
        JComboBox<?> combo = campo(passo1, "jCmbOrgao");
        assertEquals("100-PGR", combo.getItemAt(1));
        assertEquals("001-MPE", combo.getItemAt(2));
        assertEquals("999-OUTROS", combo.getItemAt(3));
        assertEquals(1, dialogos.size());
        assertTrue(dialogos.get(0), dialogos.get(0).contains("Mensagem do servidor de teste"));
        assertTrue(new File(conf, "imagens/100-PGR.png").isFile());
        assertTrue(FileUtils.readLines(new File(conf, "configuracoes"), StandardCharsets.ISO_8859_1)
                .contains("versao_imagens=1"));
    }
}
