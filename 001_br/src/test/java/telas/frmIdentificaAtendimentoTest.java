/*
 * Drives the step-one window and the case data form through Swing, reading their private
 * components by field name with campo. Component changes and clicks run through naEdt. To register
 * a case, a test picks a computer in the combo, types a number and a check digit, and clicks
 * Cadastrar. It then checks the opened data form, the case database through valor, the case folder
 * under dadosValidador, and the dialog texts gathered in dialogos. Some tests register a case
 * directly with cadastrar first, so that Ver Detalhes and Excluir have a case to select.
 */
package telas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.spea.simba.validador.TesteBase;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Passo 1 (cadastro, Ver Detalhes, Excluir) e o formulário do atendimento.
 */
public class frmIdentificaAtendimentoTest extends TesteBase {

    /**
     * Set by abrirPasso1 and read by the helpers below; null until a test opens step one.
     */
    private frmIdentificaAtendimento passo1;

    /** Abre o Passo 1; a lista e o combo são carregados na fila de eventos. */
    private void abrirPasso1() throws Exception {
        naEdt(() -> {
            passo1 = app.getBean(frmIdentificaAtendimento.class);
            passo1.setVisible(true);
        });
        // This empty task is queued after the tasks queued while the window opened, so once it has
        // run the list and combo are loaded.
        naEdt(() -> { });
    }

    /** Escolhe o computador, digita o número e o DV (null: não digita) e clica Cadastrar. */
    private void cadastrarNoPasso1(String computador, String numero, String dv) throws Exception {
        abrirPasso1();
        naEdt(() -> {
            // The computer is selected before typing, because the selection can fill or clear the
            // number and DV fields, as the 999-OUTROS test shows.
            TesteBase.<JComboBox<?>>campo(passo1, "jCmbOrgao").setSelectedItem(computador);
            if (numero != null) {
                TesteBase.<JTextField>campo(passo1, "jTxtCodIdentificador").setText(numero);
            }
            if (dv != null) {
                TesteBase.<JTextField>campo(passo1, "jTxtDV").setText(dv);
            }
            TesteBase.<JButton>campo(passo1, "jBtnCadastrar").doClick();
        });
    }

    private static String caso(frmDadosAtendimento formulario) {
        return TesteBase.<JLabel>campo(formulario, "casoLabel").getText();
    }

    private void selecionar(String caso) throws Exception {
        // false: the list is not scrolled to the selected value.
        naEdt(() -> TesteBase.<JList<String>>campo(passo1, "jListAtendimentos").setSelectedValue(caso, false));
    }

    private boolean listaTem(String caso) {
        // Reads the list model directly, so no event-queue round trip is needed.
        return TesteBase.<DefaultListModel<String>>campo(passo1, "listaCasosModel").contains(caso);
    }

    @Test
    public void cadastraCasoComDuasPessoas() throws Exception {
        // For 100-PGR with number 000123, DV 10 is accepted; the next test shows that 11 is
        // refused.
        cadastrarNoPasso1("100-PGR", "000123", "10");
        frmDadosAtendimento formulario = janela(frmDadosAtendimento.class);
        assertEquals(CASO, caso(formulario));
        naEdt(() -> {
            preencher(formulario, "01/01/2020", "31/12/2020");
            botao(formulario, "Gravar").doClick();
        });

        // dialogos is the failure message, so any dialog raised during Gravar explains a missing
        // script file.
        assertTrue(dialogos.toString(), new File(dadosValidador, CASO + "/" + CASO + ".script").isFile());
        assertEquals("1", valor("SELECT COUNT(*) FROM ATENDIMENTO WHERE NUMERO_CASO = ?", CASO));
        assertEquals("2", valor("SELECT COUNT(*) FROM INVESTIGADO"));
        // The row for that CPF_CNPJ_PESSOA value keeps the end date passed to preencher.
        assertEquals("2020-12-31", valor("SELECT DATA_FIM_AFASTAMENTO FROM INVESTIGADO WHERE CPF_CNPJ_PESSOA = ?",
                "11222333000181"));
        assertEquals(app.getBean(Configurador.class).getVersao(), valor("SELECT VERSAO FROM SISTEMA"));
        // Step one stays open after Gravar, and its list now holds the new case.
        assertTrue(passo1.isVisible());
        assertTrue(listaTem(CASO));
    }

    @Test
    public void dvErradoRecusado() throws Exception {
        cadastrarNoPasso1("100-PGR", "000123", "11");
        // The wrong DV produces one dialog, and no data form opens.
        assertEquals("[O dígito verificador está inválido.]", dialogos.toString());
        assertNull(janela(frmDadosAtendimento.class));
    }

    @Test
    public void outrosPreencheNumeroEDv() throws Exception {
        // Nothing is typed for 999-OUTROS. The window fills in 000001 and DV 88 and locks the
        // number field.
        cadastrarNoPasso1("999-OUTROS", null, null);
        JFormattedTextField numero = campo(passo1, "jTxtCodIdentificador");
        assertEquals("000001", numero.getText());
        assertFalse(numero.isEditable());
        assertEquals("88", TesteBase.<JTextField>campo(passo1, "jTxtDV").getText());
        assertEquals("999-OUTROS-000001-88", caso(janela(frmDadosAtendimento.class)));

        // o primeiro computador depois do último destrava o número e o DV
        naEdt(() -> TesteBase.<JComboBox<?>>campo(passo1, "jCmbOrgao").setSelectedItem("100-PGR"));
        assertTrue(numero.isEditable());
        // Trimmed, so the check only requires that no digits remain.
        assertEquals("", TesteBase.<JTextField>campo(passo1, "jTxtDV").getText().trim());
    }

    @Test
    public void eleitoralTomaAnoECalculaDv() throws Exception {
        // com o eleitoral no combo, Ver Detalhes de um caso de outro computador e a volta
        cadastrar(CASO, "01/01/2020", "31/12/2020");
        abrirPasso1();
        JTextField ano = campo(passo1, "jTxtCodIdentificador");
        JTextField dv = campo(passo1, "jTxtDV");
        // The election entry is chosen before the other computer's case is opened and closed, so
        // the checks below see the window after that round trip.
        naEdt(() -> TesteBase.<JComboBox<?>>campo(passo1, "jCmbOrgao").setSelectedItem("001-MPE"));
        selecionar(CASO);
        naEdt(() -> TesteBase.<JButton>campo(passo1, "jBtnDetalhes").doClick());
        naEdt(() -> botao(janela(frmDadosAtendimento.class), "<< Voltar").doClick());
        naEdt(() -> {
            ano.setText("2000");
            // setText fires no focus events, so focusLost is sent to each listener by hand, as
            // leaving the field would.
            for (FocusListener ouvinte : ano.getFocusListeners()) {
                ouvinte.focusLost(new FocusEvent(ano, FocusEvent.FOCUS_LOST));
            }
        });
        // The label switches to Ano: and the DV field is hidden, though its text is still
        // computed.
        assertEquals("Ano:", TesteBase.<JLabel>campo(passo1, "jLblIdentificador").getText().trim());
        assertFalse(dv.isVisible());
        // A soma dos códigos de "001-MPE002000" módulo 101 é 100: o DV ainda tem dois dígitos.
        assertEquals("00", dv.getText());
        naEdt(() -> TesteBase.<JButton>campo(passo1, "jBtnCadastrar").doClick());
        // The case name joins the computer, the year padded to six digits and the two-digit DV.
        assertEquals("001-MPE-002000-00", caso(janela(frmDadosAtendimento.class)));
    }

    @Test
    public void formularioRecusaDataInvalidaCampoVazioESemPessoa() throws Exception {
        naEdt(() -> {
            // novoFormulario opens the form without step one. All three Gravar clicks run in one
            // event task, and each should fail with its own dialog.
            frmDadosAtendimento formulario = novoFormulario(CASO);
            preencher(formulario, "01/01/2020", "31/12/2020");
            JTextField[] campos = campo(formulario, "campos");
            // Per the dialog text, campos[8] is the Ofício date. Once it is valid, the next save
            // reaches the empty campos[0], the bank number.
            campos[8].setText("31/02/2020");
            botao(formulario, "Gravar").doClick();
            campos[8].setText("10/01/2020");
            campos[0].setText("");
            botao(formulario, "Gravar").doClick();
            campos[0].setText("1");
            // With the bank number back, emptying the people table leaves only the
            // at-least-one-person check to fail.
            TesteBase.<DefaultTableModel>campo(formulario, "investigadosModel").setRowCount(0);
            botao(formulario, "Gravar").doClick();
        });
        assertEquals("[O campo Data do Ofício deve ter uma data válida no formato dd/mm/aaaa.,"
                + " Preencha o campo Número do Banco., Informe ao menos uma pessoa investigada.]",
                dialogos.toString());
        // None of the three refused saves creates the case folder.
        assertFalse(new File(dadosValidador, CASO).exists());
    }

    @Test
    public void verDetalhesCarregaERefazBanco() throws Exception {
        cadastrar(CASO, "01/01/2020", "31/12/2020");
        // Storing version 4.0 lets the test see Gravar rewrite the version.
        sql("UPDATE SISTEMA SET VERSAO = ?", "4.0");
        abrirPasso1();
        selecionar(CASO);
        naEdt(() -> TesteBase.<JButton>campo(passo1, "jBtnDetalhes").doClick());

        frmDadosAtendimento formulario = janela(frmDadosAtendimento.class);
        JTextField[] campos = campo(formulario, "campos");
        // Fields 8 and 15, and column 8 of row 1 in the people table, come back from the stored
        // case.
        assertEquals("10/01/2020", campos[8].getText());
        assertEquals("31/12/2020", campos[15].getText());
        DefaultTableModel pessoas = campo(formulario, "investigadosModel");
        assertEquals(2, pessoas.getRowCount());
        assertEquals("31/12/2020", pessoas.getValueAt(1, 8));

        naEdt(() -> botao(formulario, "Gravar").doClick());
        assertEquals(dialogos.toString(), app.getBean(Configurador.class).getVersao(),
                valor("SELECT VERSAO FROM SISTEMA"));
        // The people are saved again without being doubled: the count stays at 2.
        assertEquals("2", valor("SELECT COUNT(*) FROM INVESTIGADO"));
    }

    @Test
    public void ajudaAbreAJanelaDeAjuda() throws Exception {
        abrirPasso1();
        // Ajuda and Excluir are driven with soltarMouse instead of doClick.
        naEdt(() -> soltarMouse(campo(passo1, "jBtnAjuda")));
        assertNotNull(janela(frmAjuda.class));
    }

    @Test
    public void excluirApagaOCaso() throws Exception {
        cadastrar(CASO, "01/01/2020", "31/12/2020");
        abrirPasso1();
        selecionar(CASO);
        naEdt(() -> soltarMouse(campo(passo1, "jBtnExcluirAtendimento")));
        // The confirmation text is recorded in dialogos. Afterwards the case folder and its list
        // entry are both gone.
        assertEquals("[Tem certeza que deseja remover todos os dados deste caso.]", dialogos.toString());
        assertFalse(new File(dadosValidador, CASO).exists());
        assertFalse(listaTem(CASO));
    }
}
