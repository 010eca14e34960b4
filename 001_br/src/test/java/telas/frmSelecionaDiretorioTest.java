/*
 * Runs step two on a registered case and judges the outcome two ways: whether the Continuar and
 * Ver Relatório buttons are enabled, and what the HTML report written to the case folder contains.
 * Good files enable Continuar and write no report. A format error in a loaded line, or a failed
 * content rule, adds a row with file, line and message to the report and leaves Continuar
 * disabled.
 */
package telas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.spea.simba.validador.TesteBase;

import java.io.File;
import java.nio.charset.Charset;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Passo 2: a validação dos cinco arquivos e o relatório de inconsistências.
 */
public class frmSelecionaDiretorioTest extends TesteBase {

    private static boolean habilitado(frmSelecionaDiretorio passo2, String botao) {
        return TesteBase.<JButton>campo(passo2, botao).isEnabled();
    }

    /** O relatório do caso, lido como a janela o grava (FileWriter, codificação padrão). */
    private String relatorio(String caso) throws Exception {
        return FileUtils.readFileToString(new File(dadosValidador, caso + "/relatorio.html"), Charset.defaultCharset());
    }

    @Test
    public void arquivosBonsLiberamContinuar() throws Exception {
        cadastrar(CASO, "01/01/2020", "31/12/2020");
        frmSelecionaDiretorio passo2 = validar(CASO, arquivosBons(CASO));
        // The text area's contents are the failure message, so a failed check shows the validation
        // details.
        assertTrue(TesteBase.<JTextArea>campo(passo2, "detalhesTextArea").getText(),
                habilitado(passo2, "continuarButton"));
        // No report file is written when nothing fails.
        assertFalse(new File(dadosValidador, CASO + "/relatorio.html").exists());
    }

    @Test
    public void erroDeFormatoVaiAoRelatorio() throws Exception {
        cadastrar(CASO, "01/01/2020", "31/12/2020");
        File pasta = arquivosBons(CASO);
        // uma validação boa antes, na mesma janela: o Continuar dela não fica
        frmSelecionaDiretorio passo2 = validar(CASO, pasta);
        trocarCampo(pasta, "CONTAS", 1, 4, "31022020");
        validar(passo2, pasta);
        String relatorio = relatorio(CASO);
        assertTrue(relatorio, relatorio.contains("<td>CONTAS</td><td>1</td><td>Data inválida (formato ddMMyyyy)"));
        // Continuar, enabled by the first run, is off after the failing run, while Ver Relatório
        // is on.
        assertFalse(habilitado(passo2, "continuarButton"));
        assertTrue(habilitado(passo2, "verRelatorioButton"));
    }

    @Test
    public void erroDeConteudoVaiAoRelatorio() throws Exception {
        cadastrar(CASO, "01/01/2020", "31/12/2020");
        File pasta = arquivosBons(CASO);
        trocarLinha(pasta, "EXTRATO", 3, "3\t1\t1234\t55555\t1\t10052020\t201\t100.00");
        frmSelecionaDiretorio passo2 = validar(CASO, pasta);
        String relatorio = relatorio(CASO);
        assertTrue(relatorio, relatorio.contains("<td>EXTRATO</td><td>3</td><td>Lançamento em EXTRATO sem"
                + " correspondente em ORIGEM_DESTINO. CODIGO_CHAVE_EXTRATO: 3</td>"));
        assertFalse(habilitado(passo2, "continuarButton"));
    }

    @Test
    public void eleitoralMostraProgressoEReportaForaDoAno() throws Exception {
        cadastrar(CASO_ELEITORAL, "01/01/2024", "31/12/2024");
        File pasta = arquivosEleitorais();
        trocarCampo(pasta, "EXTRATO", 2, 5, "20042023");
        frmSelecionaDiretorio passo2 = validar(CASO_ELEITORAL, pasta);
        // AGENCIAS, CONTAS, TITULARES duas vezes, EXTRATO e ORIGEM_DESTINO
        assertEquals("8", TesteBase.<JLabel>campo(passo2, "totalDeLinhasLbl").getText());
        // The current-line label reaching 8 shows the progress count got to the total.
        assertEquals("8", TesteBase.<JLabel>campo(passo2, "linhaAtualLbl").getText());
        assertTrue(relatorio(CASO_ELEITORAL).contains(
                "<td>EXTRATO</td><td>2</td><td>Lançamento em 20/04/2023 fora do ano eleitoral (2024).</td>"));
    }
}
