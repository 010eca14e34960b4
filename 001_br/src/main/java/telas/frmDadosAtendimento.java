/*
 * Swing form for one case's service data, split over two titled field panels, a description area
 * and an editable table of investigated people. preparaAlteracao fills the form from the case
 * context, loading the stored service record and people from the case database when the case is
 * not new. Gravar commits any open cell edit and stops at the first validation message. For an
 * existing case it first deletes the old database, then criarBanco creates the folder, database
 * and tables and inserts the values turned into SQL literals by valorSql. The controller
 * connection is closed at the end of both loading and saving, and every exit path returns to step
 * 1.
 */
package telas;

import DAO.Mapa;

import br.mp.mpf.asspa.client.Util;
import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.spea.simba.validador.ControladorValidador;
import br.mp.mpf.spea.simba.validador.carga.CriarTabelasCmd;
import br.mp.mpf.spea.simba.validador.carga.GetAtendimentoCmd;
import br.mp.mpf.spea.simba.validador.domain.Atendimento;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Cadastro dos dados do atendimento e das pessoas investigadas. Gravar cria (ou recria) a pasta e o
 * banco do caso com a versão do programa.
 */
@Component
@Scope("prototype")
public class frmDadosAtendimento extends JFrame {

    private static final long serialVersionUID = 4127739850312207761L;
    private static final Logger log = LoggerFactory.getLogger(frmDadosAtendimento.class);
    private static final Color COR_ROTULO = new Color(102, 102, 0);

    /** Colunas de ATENDIMENTO que o usuário preenche, na ordem dos campos da tela. */
    private static final String[] COLUNAS = { "NUMERO_BANCO", "NOME_BANCO", "NOME_BANCO_ATENDIMENTO",
            "NOME_FUNC_RESPONSAVEL", "TELEFONE_FUNC_RESPONSAVEL", "EMAIL_FUNC_RESPONSAVEL", "NUMERO_CORREIO_BACEN",
            "NUMERO_OFICIO", "DATA_OFICIO", "NUMERO_PROCESSO", "NOME_TRIBUNAL", "NUMERO_VARA", "NOME_MAGISTRADO",
            "CARGO_MAGISTRADO", "DATA_INICIO_AFASTAMENTO", "DATA_FIM_AFASTAMENTO" };
    /**
     * Screen labels kept index-aligned with COLUNAS, so ROTULOS[i] names the field whose value is
     * written to column COLUNAS[i].
     */
    private static final String[] ROTULOS = { "Número do Banco", "Nome do Banco", "Banco do Atendimento",
            "Funcionário Responsável", "Telefone do Responsável", "E-mail do Responsável", "Número Correio BACEN",
            "Número do Ofício", "Data do Ofício", "Número do Processo", "Tribunal", "Vara", "Magistrado",
            "Cargo do Magistrado", "Início do Afastamento", "Fim do Afastamento" };
    /**
     * Membership here adds the " *" to a label in criaPainelCampos and makes an empty value an
     * error in validar; a column missing from this list may be left blank and is stored as NULL.
     */
    private static final List<String> OBRIGATORIOS = Arrays.asList("NUMERO_BANCO", "NOME_BANCO",
            "NOME_FUNC_RESPONSAVEL", "NUMERO_OFICIO", "NUMERO_PROCESSO", "DATA_INICIO_AFASTAMENTO",
            "DATA_FIM_AFASTAMENTO");
    /**
     * Indexes of DATA_INICIO_AFASTAMENTO (14) and DATA_FIM_AFASTAMENTO (15) in COLUNAS and campos;
     * a new table row copies these two fields as its default dates.
     */
    private static final int INICIO = 14;
    private static final int FIM = 15;

    /** As nove colunas de INVESTIGADO, na ordem de Mapa (depois da chave). */
    private static final List<String> COLUNAS_INVESTIGADO = Arrays.asList(Mapa.getCamposTabelasB()[7]).subList(1, 10);
    /**
     * Table headers, one for each of the nine entries of COLUNAS_INVESTIGADO; table column j is
     * stored in COLUNAS_INVESTIGADO.get(j).
     */
    private static final String[] ROTULOS_INVESTIGADO = { "Tipo", "CPF/CNPJ", "Nome", "Documento",
            "Número do Documento", "Nome da Mãe", "Nome do Pai", "Início do Afastamento", "Fim do Afastamento" };
    /**
     * Required flags by table column: Tipo, CPF/CNPJ, Nome and both dates must be filled; document
     * and parent names may be empty.
     */
    private static final boolean[] OBRIGATORIOS_INVESTIGADO = { true, true, true, false, false, false, false, true,
            true };

    @Inject
    private ApplicationContext app;
    @Inject
    private Context context;
    @Inject
    private ControladorValidador controlador;
    @Inject
    private SharedConnection sharedConnection;

    /** false quando o caso já tem banco: gravar apaga o antigo antes de criar o novo. */
    private boolean novo = true;

    private JLabel identificadorLabel;
    private JLabel casoLabel;
    private JLabel orgaoLabel;
    /**
     * Filled by the two criaPainelCampos calls, which together cover indexes 0 to 15, so every
     * slot holds a field once the constructor returns.
     */
    private JTextField[] campos = new JTextField[COLUNAS.length];
    private JTextArea descricaoTextArea;
    private DefaultTableModel investigadosModel;
    private JTable investigadosTable;

    /**
     * Builds only the widgets; the injected fields are still unset at this point, so nothing that
     * needs them runs until a listener fires or preparaAlteracao is called.
     */
    public frmDadosAtendimento() {
        initComponents();
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Validador Bancário - Dados do Atendimento");
        // With DO_NOTHING_ON_CLOSE, closing the window does nothing on its own; this listener
        // makes the close box behave like Voltar.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                voltar();
            }
        });

        JLabel tituloLabel = new JLabel("Dados do Atendimento");
        tituloLabel.setFont(new Font("Tahoma", 1, 18));
        tituloLabel.setForeground(COR_ROTULO);
        identificadorLabel = criaRotulo("Número do Caso:");
        casoLabel = new JLabel();
        casoLabel.setFont(new Font("Tahoma", 1, 14));
        casoLabel.setForeground(COR_ROTULO);
        JLabel orgaoTituloLabel = criaRotulo("Órgão Solicitante:");
        orgaoLabel = new JLabel();
        orgaoLabel.setFont(new Font("Tahoma", 1, 11));
        orgaoLabel.setForeground(new Color(0, 51, 255));

        // Fields 0–6 go in the bank panel and 7–15 in the court-order panel.
        JPanel bancoPanel = criaPainelCampos("Banco e funcionário responsável", 0, 6);
        JPanel oficioPanel = criaPainelCampos("Ordem judicial", 7, 15);

        JLabel descricaoLabel = criaRotulo("Descrição do Conteúdo:");
        descricaoTextArea = new JTextArea(3, 40);
        descricaoTextArea.setLineWrap(true);
        descricaoTextArea.setWrapStyleWord(true);
        JScrollPane descricaoScrollPane = new JScrollPane(descricaoTextArea);

        JPanel investigadosPanel = criaPainelInvestigados();

        JLabel notaLabel = new JLabel("* campos obrigatórios. Datas no formato dd/mm/aaaa.");
        notaLabel.setForeground(COR_ROTULO);

        JButton voltarButton = new JButton("<< Voltar");
        voltarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                voltar();
            }
        });
        JButton gravarButton = new JButton("Gravar");
        gravarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                gravarActionPerformed();
            }
        });

        JPanel corpoPanel = new JPanel();
        corpoPanel.setBackground(Color.WHITE);
        GroupLayout layout = new GroupLayout(corpoPanel);
        corpoPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(tituloLabel)
                .addGroup(layout.createSequentialGroup().addComponent(identificadorLabel).addComponent(casoLabel))
                .addGroup(layout.createSequentialGroup().addComponent(orgaoTituloLabel).addComponent(orgaoLabel))
                .addGroup(layout.createSequentialGroup().addComponent(bancoPanel).addComponent(oficioPanel))
                .addComponent(descricaoLabel)
                .addComponent(descricaoScrollPane)
                .addComponent(investigadosPanel)
                .addComponent(notaLabel)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(voltarButton)
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(gravarButton)));
        // The non-resizable LEADING group lets bancoPanel (seven rows, maximum Short.MAX_VALUE)
        // stretch to the height of the taller oficioPanel (nine rows), so both panels bottom out
        // together.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(tituloLabel)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(identificadorLabel).addComponent(casoLabel))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(orgaoTituloLabel).addComponent(orgaoLabel))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(bancoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(oficioPanel))
                .addComponent(descricaoLabel)
                .addComponent(descricaoScrollPane)
                .addComponent(investigadosPanel)
                .addComponent(notaLabel)
                .addGroup(layout.createParallelGroup().addComponent(voltarButton).addComponent(gravarButton)));

        getContentPane().add(corpoPanel, java.awt.BorderLayout.CENTER);
        // pack sizes the window from the preferred sizes, including the 860×110 table area set in
        // criaPainelInvestigados.
        pack();
        setLocationRelativeTo(null);
    }

    private static JLabel criaRotulo(String texto) {
        JLabel rotulo = new JLabel(texto);
        rotulo.setFont(new Font("Tahoma", 1, 11));
        rotulo.setForeground(COR_ROTULO);
        return rotulo;
    }

    /**
     * Um painel com título e os campos de primeiro a ultimo, cada um com o seu rótulo à esquerda.
     */
    private JPanel criaPainelCampos(String titulo, int primeiro, int ultimo) {
        JPanel painel = new JPanel();
        painel.setBackground(Color.WHITE);
        painel.setBorder(BorderFactory.createTitledBorder(null, titulo, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), COR_ROTULO));
        GroupLayout layout = new GroupLayout(painel);
        painel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup rotulos = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.ParallelGroup camposGroup = layout.createParallelGroup();
        GroupLayout.SequentialGroup linhas = layout.createSequentialGroup();
        // Bounds are inclusive: (0, 6) creates seven rows. Each iteration also stores the new text
        // field in campos[i], which the rest of the class reads by index.
        for (int i = primeiro; i <= ultimo; i++) {
            // For example, index 0 gives "Número do Banco: *" because NUMERO_BANCO is required,
            // while index 2 gives "Banco do Atendimento:".
            JLabel rotulo = criaRotulo(ROTULOS[i] + (OBRIGATORIOS.contains(COLUNAS[i]) ? ": *" : ":"));
            campos[i] = new JTextField(22);
            rotulos.addComponent(rotulo);
            camposGroup.addComponent(campos[i]);
            linhas.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(rotulo).addComponent(campos[i]));
        }
        layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(rotulos).addGroup(camposGroup));
        layout.setVerticalGroup(linhas);
        return painel;
    }

    /**
     * A tabela das pessoas investigadas, com os botões de incluir e excluir linhas.
     */
    private JPanel criaPainelInvestigados() {
        // Starts with zero rows; rows come from preparaAlteracao or the Adicionar button, and
        // validar rejects saving while the table is empty.
        investigadosModel = new DefaultTableModel(ROTULOS_INVESTIGADO, 0);
        investigadosTable = new JTable(investigadosModel);
        investigadosTable.setFillsViewportHeight(true);
        // Tipo is edited through a combo box offering "1" or "2"; criarBanco pads the CPF/CNPJ to
        // 11 digits only when this cell is "1", and to 14 otherwise.
        investigadosTable.getColumnModel().getColumn(0)
                .setCellEditor(new DefaultCellEditor(new JComboBox<>(new String[] { "1", "2" })));
        investigadosTable.getColumnModel().getColumn(0).setPreferredWidth(35);
        JScrollPane tabelaScrollPane = new JScrollPane(investigadosTable);

        JLabel tipoLabel = new JLabel("Tipo: 1 - Pessoa Física, 2 - Pessoa Jurídica.");
        tipoLabel.setForeground(COR_ROTULO);
        JButton adicionarButton = new JButton("Adicionar Pessoa");
        adicionarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                adicionarInvestigadoActionPerformed();
            }
        });
        JButton removerButton = new JButton("Remover Pessoa");
        removerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removerInvestigadoActionPerformed();
            }
        });

        JPanel painel = new JPanel();
        painel.setBackground(Color.WHITE);
        painel.setBorder(BorderFactory.createTitledBorder(null, "Pessoas investigadas *",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
                COR_ROTULO));
        GroupLayout layout = new GroupLayout(painel);
        painel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(tabelaScrollPane, GroupLayout.DEFAULT_SIZE, 860, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(tipoLabel)
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(adicionarButton)
                        .addComponent(removerButton)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(tabelaScrollPane, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(tipoLabel).addComponent(adicionarButton).addComponent(removerButton)));
        return painel;
    }

    /**
     * Replaces the caption text beside the case number, not the case number itself, which
     * preparaAlteracao sets in casoLabel.
     */
    public void setNomeIdentificador(String nomeIdentificador) {
        identificadorLabel.setText(nomeIdentificador);
    }

    public void setNomeOrgao(String nomeOrgao) {
        orgaoLabel.setText(nomeOrgao);
    }

    /**
     * Mostra o caso do contexto. Um caso novo começa vazio; um caso existente vem do seu banco.
     */
    public void preparaAlteracao(boolean novo) {
        // Saved for gravarActionPerformed, which deletes the existing database before recreating
        // it only when this is false.
        this.novo = novo;
        casoLabel.setText(context.getNumeroCaso());
        // A new case returns before the try block, so the fields stay empty and desconectar is not
        // called.
        if (novo) {
            return;
        }
        try {
            // getInvestigado vem primeiro: ele prende a conexão ao banco do controlador, que
            // desconectar() fecha no fim (a mesma que GetAtendimentoCmd usa).
            ArrayList<String[]> investigados = controlador.getInvestigado();
            // Loaded after the people list so it runs on the connection that getInvestigado left
            // open; both results must be present or the case is reported as not found.
            Atendimento atendimento = app.getBean(GetAtendimentoCmd.class).get(context.getNumeroCaso());
            if (investigados == null || atendimento == null) {
                throw new NegocioException("Dados do caso " + context.getNumeroCaso() + " não encontrados.");
            }
            // Built in the exact order of COLUNAS so valores[i] goes to campos[i]; a bank number
            // of 0 is shown as an empty field.
            String[] valores = { atendimento.getNumeroBanco() == 0 ? "" : String.valueOf(atendimento.getNumeroBanco()),
                    atendimento.getNomeBanco(), atendimento.getNomeBancoAtendimento(),
                    atendimento.getNomeFuncionarioResponsavel(), atendimento.getTelefoneFuncionarioResponsavel(),
                    atendimento.getEmailFuncionarioResponsavel(), atendimento.getNumeroCorreioBacen(),
                    atendimento.getNumeroOficio(), atendimento.getDataOficio(), atendimento.getNumeroProcesso(),
                    atendimento.getNomeTribunal(), atendimento.getNumeroVara(), atendimento.getNomeMagistrado(),
                    atendimento.getCargoMagistrado(), atendimento.getDataInicioAfastamento(),
                    atendimento.getDataFimAfastamento() };
            for (int i = 0; i < campos.length; i++) {
                campos[i].setText(valores[i]);
            }
            descricaoTextArea.setText(atendimento.getDescricaoConteudo());
            // Each stored row is copied cell by cell, and cell j is read as column
            // COLUNAS_INVESTIGADO.get(j); null cells become empty strings so the table and validar
            // see "" rather than null.
            for (String[] investigado : investigados) {
                String[] linha = new String[investigado.length];
                for (int j = 0; j < linha.length; j++) {
                    // As datas vêm do banco como yyyy-MM-dd.
                    linha[j] = COLUNAS_INVESTIGADO.get(j).startsWith("DATA_")
                            ? Util.dataParaForaDoBanco(investigado[j], "dmy")
                            : (investigado[j] == null ? "" : investigado[j]);
                }
                investigadosModel.addRow(linha);
            }
        } finally {
            // Runs on both success and the not-found exception, so the connection opened by
            // getInvestigado is always released before the form is used.
            controlador.desconectar();
        }
    }

    /**
     * New rows default to Tipo "1" and take the form's current leave dates; for example, with
     * 01/02/2020 and 30/06/2020 typed, the new row starts with those two dates and can be edited
     * afterwards.
     */
    private void adicionarInvestigadoActionPerformed() {
        investigadosModel.addRow(new String[] { "1", "", "", "", "", "", "", texto(campos[INICIO]),
                texto(campos[FIM]) });
    }

    /**
     * getSelectedRow is -1 when nothing is selected, which is the case handled by the warning.
     */
    private void removerInvestigadoActionPerformed() {
        int linha = investigadosTable.getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(this, "Selecione uma pessoa.", "Mensagem", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // An open editor is cancelled before removal so its pending text is discarded rather than
        // written back to a row index that has just shifted or disappeared.
        if (investigadosTable.isEditing()) {
            investigadosTable.getCellEditor().cancelCellEditing();
        }
        investigadosModel.removeRow(linha);
    }

    /**
     * Volta ao Passo 1 sem gravar.
     */
    private void voltar() {
        // The form is discarded first, then the step-1 window is fetched from the Spring context
        // and shown, so unsaved edits are lost.
        dispose();
        app.getBean(frmIdentificaAtendimento.class).setVisible(true);
    }

    /**
     * Order of steps: commit the open cell edit, validate, delete the old database if the case
     * exists, create and fill the new one, and return to step 1 only on success.
     */
    private void gravarActionPerformed() {
        // stopCellEditing pushes the text still in the active cell into the model; without it
        // validar and criarBanco would read the cell's previous value.
        if (investigadosTable.isEditing()) {
            investigadosTable.getCellEditor().stopCellEditing();
        }
        String erro = validar();
        if (erro != null) {
            JOptionPane.showMessageDialog(this, erro, "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (!novo) {
            // O banco é refeito para ficar com a versão do programa.
            controlador.desconectar();
            // When the old database cannot be deleted, the method stops before criarBanco, so
            // nothing new is written over it.
            if (!controlador.apagar()) {
                JOptionPane.showMessageDialog(this, "Erro ao apagar o banco antigo do caso.\n"
                        + "Verifique se não há outra instância deste programa usando este caso.", "Erro",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // On failure the partly created database is deleted and the form stays open with its data,
        // so the user can fix the problem and press Gravar again.
        if (!criarBanco()) {
            // Não deixa um caso pela metade na lista do Passo 1.
            controlador.apagar();
            JOptionPane.showMessageDialog(this, "Erro ao gravar os dados do atendimento.", "Erro",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        log.info("Atendimento {} gravado.", context.getNumeroCaso());
        voltar();
    }

    /**
     * Cria a pasta e o banco do caso e grava o atendimento e as pessoas investigadas.
     */
    private boolean criarBanco() {
        // Any exception in these steps, including a parse failure inside valorSql, is logged and
        // turned into false, which gravarActionPerformed reports as a write error.
        try {
            // The case folder must exist before criarHSQLDBAtendimento creates the database in it;
            // mkdirs also creates missing parent folders.
            context.getPastaCaso().mkdirs();
            if (!controlador.criarHSQLDBAtendimento()) {
                return false;
            }
            // The tables are created on the connection shared with the controller, which
            // criarHSQLDBAtendimento has just set up.
            app.getBean(CriarTabelasCmd.class).criar(sharedConnection.get());

            // Two parallel lists, where name i pairs with literal i: the case number, the
            // generation date, the 16 form columns in order and the description, 19 pairs in all.
            ArrayList<String> camposAtendimento = new ArrayList<>();
            ArrayList<String> valoresAtendimento = new ArrayList<>();
            camposAtendimento.add("NUMERO_CASO");
            valoresAtendimento.add(valorSql("NUMERO_CASO", context.getNumeroCaso()));
            camposAtendimento.add("DATA_GERACAO_ARQUIVO");
            // Today's date in dd/MM/yyyy, which valorSql turns into yyyy-MM-dd because the column
            // name starts with DATA_.
            valoresAtendimento.add(valorSql("DATA_GERACAO_ARQUIVO", Util.getDataAtual("dd/MM/yyyy")));
            for (int i = 0; i < COLUNAS.length; i++) {
                camposAtendimento.add(COLUNAS[i]);
                valoresAtendimento.add(valorSql(COLUNAS[i], texto(campos[i])));
            }
            camposAtendimento.add("DESCRICAO_CONTEUDO");
            valoresAtendimento.add(valorSql("DESCRICAO_CONTEUDO", descricaoTextArea.getText().trim()));
            // ok gates the people loop: a failed service insert skips every row, and a failed row
            // ends the loop and leaves the remaining rows unwritten.
            boolean ok = controlador.preencheAtendimento(camposAtendimento, valoresAtendimento);

            for (int linha = 0; ok && linha < investigadosModel.getRowCount(); linha++) {
                ArrayList<String> valores = new ArrayList<>();
                for (int coluna = 0; coluna < COLUNAS_INVESTIGADO.size(); coluna++) {
                    String valor = valorInvestigado(linha, coluna);
                    // Column 1 is the CPF/CNPJ, already stripped of dots, slash and dash by
                    // valorInvestigado; for example, "123" with Tipo "1" becomes "00000000123" and
                    // with Tipo "2" becomes "00000000000123".
                    if (coluna == 1) {
                        // O CPF com 11 dígitos e o CNPJ com 14, como nos arquivos do banco.
                        valor = StringUtil.completarZerosEsquerda(valor,
                                "1".equals(valorInvestigado(linha, 0)) ? 11 : 14);
                    }
                    // The name of column j decides how valorSql quotes the value, so empty cells
                    // become NULL and dates are sent as 'yyyy-MM-dd'.
                    valores.add(valorSql(COLUNAS_INVESTIGADO.get(coluna), valor));
                }
                // COLUNAS_INVESTIGADO is a subList view, so it is copied into an ArrayList to
                // match preencheInvestigado's parameter.
                ok = controlador.preencheInvestigado(new ArrayList<>(COLUNAS_INVESTIGADO), valores);
            }
            return ok;
        } catch (Exception e) {
            // The cause is only logged here; the user sees the generic message shown by
            // gravarActionPerformed.
            log.error("Erro ao gravar o atendimento " + context.getNumeroCaso(), e);
            return false;
        } finally {
            // Closes the connection on every path (success, false return or exception), which
            // gravarActionPerformed relies on before it may call apagar on failure.
            controlador.desconectar();
        }
    }

    /**
     * A primeira falha do formulário, ou null quando ele pode ser gravado.
     */
    private String validar() {
        // Form fields are checked in screen order, and only the first message is returned.
        for (int i = 0; i < COLUNAS.length; i++) {
            String erro = validarValor(ROTULOS[i], texto(campos[i]), OBRIGATORIOS.contains(COLUNAS[i]),
                    COLUNAS[i].startsWith("DATA_"));
            if (erro != null) {
                return erro;
            }
        }
        // Runs after the empty check, so an empty bank number gets the "Preencha" message. A digit
        // string too large for an int passes here, and Integer.parseInt in valorSql then throws
        // inside criarBanco.
        if (!texto(campos[0]).matches("\\d+")) {
            return "O campo " + ROTULOS[0] + " deve ter só dígitos.";
        }
        // Reached only when every form field is valid; at least one person row is required.
        if (investigadosModel.getRowCount() == 0) {
            return "Informe ao menos uma pessoa investigada.";
        }
        // Row messages are numbered from 1: an empty name in the second row reads "Pessoa 2:
        // Preencha o campo Nome.".
        for (int linha = 0; linha < investigadosModel.getRowCount(); linha++) {
            String pessoa = "Pessoa " + (linha + 1) + ": ";
            for (int coluna = 0; coluna < ROTULOS_INVESTIGADO.length; coluna++) {
                String erro = validarValor(ROTULOS_INVESTIGADO[coluna], valorInvestigado(linha, coluna),
                        OBRIGATORIOS_INVESTIGADO[coluna], COLUNAS_INVESTIGADO.get(coluna).startsWith("DATA_"));
                if (erro != null) {
                    return pessoa + erro;
                }
            }
        }
        return null;
    }

    /**
     * Non-empty values are accepted as they are unless the column is a date; only dates get a
     * format check.
     */
    private static String validarValor(String nome, String valor, boolean obrigatorio, boolean data) {
        if (valor.isEmpty()) {
            return obrigatorio ? "Preencha o campo " + nome + "." : null;
        }
        if (data && paraData(valor) == null) {
            return "O campo " + nome + " deve ter uma data válida no formato dd/mm/aaaa.";
        }
        return null;
    }

    /**
     * Surrounding spaces are removed, so a field holding only spaces counts as empty and is stored
     * as NULL.
     */
    private static String texto(JTextField campo) {
        return campo.getText().trim();
    }

    /**
     * O valor da célula sem espaços nas pontas; o CPF/CNPJ sem pontos, barra e traço.
     */
    private String valorInvestigado(int linha, int coluna) {
        // Cells can be null or non-String objects; they are converted to a trimmed string, with
        // null giving "".
        Object valor = investigadosModel.getValueAt(linha, coluna);
        String texto = valor == null ? "" : valor.toString().trim();
        // For example, "11.222.333/0001-81" becomes "11222333000181"; any other character, such as
        // a space inside the number, is left in place.
        return coluna == 1 ? texto.replaceAll("[./-]", "") : texto;
    }

    /**
     * A data dd/MM/yyyy (estrita), ou null quando o texto não é uma data válida.
     */
    private static Date paraData(String texto) {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        // Strict parsing rejects dates that do not exist, such as 31/02/2020, which lenient mode
        // would roll over into March.
        formato.setLenient(false);
        try {
            // The pattern requires exactly two, two and four digits and nothing else, so
            // "1/2/2020" and "10/01/2020x" are rejected. parse alone would accept the first and
            // ignore trailing text in the second.
            return texto.matches("\\d{2}/\\d{2}/\\d{4}") ? formato.parse(texto) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * O valor como literal SQL para preencheAtendimento/preencheInvestigado: vazio é NULL, números
     * vão como dígitos, datas como 'yyyy-MM-dd' e textos entre aspas, com as aspas internas dobradas.
     */
    private static String valorSql(String coluna, String valor) {
        // Empty values become unquoted NULL for any column, so optional fields are stored as NULL
        // rather than as empty strings.
        if (valor.isEmpty()) {
            return "NULL";
        }
        // These two columns are sent unquoted, in Integer.parseInt's canonical form; for example,
        // "007" becomes 7.
        if (coluna.equals("NUMERO_BANCO") || coluna.equals("TIPO_PESSOA")) {
            return String.valueOf(Integer.parseInt(valor));
        }
        // The date has already passed validar, so paraData returns a date here; for example,
        // "10/01/2020" becomes 2020-01-10 before quoting.
        if (coluna.startsWith("DATA_")) {
            valor = new SimpleDateFormat("yyyy-MM-dd").format(paraData(valor));
        }
        // Single quotes inside the text are doubled, so D'Ávila is sent as 'D''Ávila'.
        return "'" + valor.replace("'", "''") + "'";
    }
}
