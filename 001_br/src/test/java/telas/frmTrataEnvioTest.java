/*
 * Checks the third step, which builds the case's send zip and its hash file. Each test registers a
 * case and validates good files to reach the second step. The `gerar` helper then opens the third
 * step on the event thread, clicks Generate and waits until that button is enabled again. The
 * first test records any repaint request made off the event thread and then checks the zip
 * entries, one line of the INVESTIGADO text and the hash. The second test deletes data with SQL
 * before each generation and expects the error icon on the status label.
 */
package telas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.spea.simba.validador.TesteBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Passo 3: o arquivo de envio e o seu hash.
 */
public class frmTrataEnvioTest extends TesteBase {

    /**
     * Abre o Passo 3 e clica Gerar; durante a geração os botões desabilitados, clicados de novo, não
     * respondem. Espera o fim da geração (o done()).
     */
    private frmTrataEnvio gerar(frmSelecionaDiretorio passo2) throws Exception {
        // One-slot array, so the lambda run on the event thread can hand back the form it creates.
        frmTrataEnvio[] passo3 = new frmTrataEnvio[1];
        naEdt(() -> {
            passo3[0] = app.getBean(frmTrataEnvio.class);
            passo3[0].setFrmSelecionaDiretorio(passo2);
            passo3[0].setVisible(true);
            soltarMouse(campo(passo3[0], "jBtnGerar"));
            // The second Generate click and the Back click arrive while generation is running; the
            // assertion below proves that Back did not close the form.
            soltarMouse(campo(passo3[0], "jBtnGerar"));
            soltarMouse(campo(passo3[0], "jBtnVoltar"));
        });
        JButton gerar = campo(passo3[0], "jBtnGerar");
        // Generate is enabled again only once generation has finished, so this wait marks its end.
        aguardar(gerar::isEnabled);
        // An empty task on the event thread lets the events queued before it, such as the final
        // label updates, run before the checks.
        naEdt(() -> { });
        // Fails if the Back click sent during generation had been acted on.
        assertTrue(passo3[0].isVisible());
        return passo3[0];
    }

    @Test
    public void gerarFazZipEHash() throws Exception {
        cadastrar(CASO, "01/01/2020", "31/12/2020");
        frmSelecionaDiretorio passo2 = validar(CASO, arquivosBons(CASO));
        // rótulos e ícones só mudam na fila de eventos
        List<String> foraDaFila = new CopyOnWriteArrayList<>();
        // Records the class name of every component repainted from a thread other than the event
        // thread.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent componente, int x, int y, int largura, int altura) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    foraDaFila.add(componente.getClass().getSimpleName());
                }
                super.addDirtyRegion(componente, x, y, largura, altura);
            }
        });
        frmTrataEnvio passo3;
        try {
            passo3 = gerar(passo2);
        } finally {
            // Runs in `finally` so a failing generation does not leave the recording manager
            // installed; null makes Swing create a default manager again.
            RepaintManager.setCurrentManager(null);
        }
        // An empty list means every label and icon change went through the event queue.
        assertEquals(Collections.emptyList(), foraDaFila);

        File envio = new File(dadosValidador, CASO + "/envio");
        File zip = new File(envio, CASO + ".zip");
        Set<String> nomes = new TreeSet<>();
        try (ZipFile arquivo = new ZipFile(zip)) {
            arquivo.stream().map(ZipEntry::getName).forEach(nomes::add);
        }
        Set<String> esperados = new TreeSet<>();
        // Seven table names give seven entries named `<case>_<table>.txt`. The sorted-set
        // comparison ignores order but fails on any extra or missing entry.
        for (String tipo : Arrays.asList("AGENCIAS", "CONTAS", "TITULARES", "EXTRATO", "ORIGEM_DESTINO",
                "ATENDIMENTO", "INVESTIGADO")) {
            esperados.add(CASO + "_" + tipo + ".txt");
        }
        assertEquals(esperados, nomes);
        // os nove valores de cada pessoa, terminando nas datas do afastamento
        assertTrue(FileUtils.readLines(new File(dadosValidador, CASO + "/arqtxt/" + CASO + "_INVESTIGADO.txt"),
                StandardCharsets.ISO_8859_1).contains("1\t52998224725\tFULANO DE TAL\t\t\t\t\t01/01/2020\t31/12/2020"));
        String hash = FileUtils.readFileToString(new File(envio, CASO + ".zip.hash"), StandardCharsets.ISO_8859_1);
        // The hash file must hold exactly the hex SHA-256 of the zip's bytes, with nothing after
        // it such as a newline.
        assertEquals(DigestUtils.sha256Hex(FileUtils.readFileToByteArray(zip)), hash);
        assertEquals(hash, TesteBase.<JLabel>campo(passo3, "jLblCodigoHASH").getText());
    }

    /** Sem investigados, sem a linha do atendimento ou sem a sua tabela, a geração falha e o mostra. */
    @Test
    public void gerarFalhaSemInvestigadosOuSemAtendimento() throws Exception {
        cadastrar(CASO, "01/01/2020", "31/12/2020");
        frmSelecionaDiretorio passo2 = validar(CASO, arquivosBons(CASO));
        // The commands run one after another on the same database, so each later generation also
        // lacks the data removed before it.
        for (String comando : Arrays.asList("DELETE FROM INVESTIGADO", "DELETE FROM ATENDIMENTO", "DROP TABLE ATENDIMENTO")) {
            sql(comando);
            frmTrataEnvio passo3 = gerar(passo2);
            // `assertSame` compares the Icon objects, so the status label must hold the error
            // label's own instance; the command text names the failing case.
            assertSame(comando, TesteBase.<JLabel>campo(passo3, "jLbl_erro").getIcon(),
                    TesteBase.<JLabel>campo(passo3, "jLblStatusArquivo").getIcon());
        }
    }
}
