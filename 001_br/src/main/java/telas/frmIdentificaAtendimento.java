/*
 * Runs the first step of the bank-data validator as a Spring-managed Swing frame: it lists stored
 * cases, registers new ones and sends a chosen case on to the next frame. Case names come from
 * configurador and fill listaCasosModel. Computers come from controlador and fill the combo, with
 * CompOrgaoList mapping each combo position back to a computer code. Choosing a computer switches
 * the identifier field between two modes, depending on whether context reports that computer as
 * electoral: a six-digit case number with a typed DV, or a four-digit year with a computed DV.
 * Both paths that hide this frame store the case number in context and then show a frame fetched
 * from the ApplicationContext.
 */
package telas;

import br.mp.mpf.asspa.client.Util;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.client.to.Computadores;
import br.mp.mpf.spea.simba.validador.ControladorValidador;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class frmIdentificaAtendimento extends JFrame {

    private static final Logger log = LoggerFactory.getLogger(frmIdentificaAtendimento.class);
    private static final long serialVersionUID = -116834211056159333L;
    /**
     * Set by carregarCombo from the validator controller and holds the whole set of computers
     * offered in the combo.
     */
    private Computadores computadores = null;
    /**
     * Computer of the last non-blank combo selection, looked up by code in
     * jCmbOrgaoItemStateChanged. It stays null until such a selection is made, and isEleitoral and
     * the DV helpers read it.
     */
    private Computador computador = null;
    /**
     * Pairs each combo position with a computer code. Entry i holds index i + 1, because index 0
     * is the blank item added first.
     */
    private ArrayList<deParaCompOrgao> CompOrgaoList = new ArrayList<>();
    /**
     * Help window fetched from the Spring context on first use and reused afterwards.
     */
    private frmAjuda frmAjuda;
    @Inject
    private ApplicationContext app;
    @Inject
    private Context context;

    @Inject
    private ControladorValidador controlador;
    @Inject
    private Configurador configurador;

    private JButton jBtnAjuda;
    private JButton jBtnCadastrar;
    private JButton jBtnDetalhes;
    private JButton jBtnExcluirAtendimento;
    private JButton jBtnGeraDV;
    private JButton jBtnIniciar;
    private JComboBox<String> jCmbOrgao;
    private JLabel selecioneUmAtendimentoLabel;
    private JLabel ambienteLabel;
    private JLabel jLblDV;
    private JLabel jLblIdentificador;
    private JLabel jLblNomeOrgao;
    private JLabel versaoLabel;
    private JList<String> jListAtendimentos;
    private JPanel jPanelCorpo;
    private JPanel jPanelNovoAtendimento;
    private JScrollPane jScrollAtendimentos;
    private JFormattedTextField jTxtCodIdentificador;
    private JTextField jTxtDV;
    /**
     * Backing model of jListAtendimentos. refreshListaCasos, deletion and the duplicate check in
     * cadastrarActionPerformed all work on it.
     */
    private DefaultListModel<String> listaCasosModel;

    /**
     * Links a position in jCmbOrgao to the code of the computer shown there, so a selection can be
     * turned back into a Computador with controlador.getComputador(codigo).
     */
    private class deParaCompOrgao {

        private int indice;
        private int codigo;

        public deParaCompOrgao(int indice, int codigo) {
            this.codigo = codigo;
            this.indice = indice;
        }

        public int getIndice() {
            return indice;
        }

        public int getCodigo() {
            return codigo;
        }
    }

    /**
     * Creates new form frmIdentificaAtendimento
     */
    public frmIdentificaAtendimento() {
        // This runs before Spring injects the fields, so only widgets are built here. Anything
        // that needs configurador, controlador or context waits for setup.
        initComponents();
        // The manual DV button starts hidden; jBtnGeraDVMouseReleased only runs if the button is
        // shown again.
        this.jBtnGeraDV.setVisible(false);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        this.setName("passo1");
    }

    /**
     * Runs once injection is done, the first point where configurador and controlador can be used.
     * The list and combo are filled later on the event thread, while the version label, the
     * controller messages and the image check run right away.
     */
    @PostConstruct
    private void setup() {
        setAmbienteLabelText();

        //Carrega a lista de casos e o combo de computadores na thread dos eventos.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refreshListaCasos();
                // Filling the combo is what builds CompOrgaoList, so selection handling has no
                // index-to-code mapping before this runs.
                carregarCombo();
            }
        });
        versaoLabel.setText(configurador.getVersao());

        controlador.exibeMensagens();

        controlador.verificaImagens();

    }

    /**
     * Shows the environment text from configuration, or hides the label when there is none, so the
     * design-time text set in initComponents does not stay on screen.
     */
    private void setAmbienteLabelText() {
        String textoAmbiente = configurador.getTextoAmbiente();
        if (textoAmbiente == null) {
            ambienteLabel.setVisible(false);
        } else {
            ambienteLabel.setText(textoAmbiente);
        }
    }

    /**
     * The blank first item makes index 0 mean "no computer". Each later item is recorded with its
     * combo index, so computers A and B give the pairs (1, code of A) and (2, code of B).
     */
    private void carregarCombo() {
        // Adding the first item to the empty combo selects it. That fires the item listener with
        // index 0, which sets the organ hint and clears the identifier field.
        jCmbOrgao.addItem("");
        this.computadores = controlador.getComputadores();

        ArrayList<Computador> computadorList = computadores.getComputadores();
        for (Computador computador : computadorList) {
            jCmbOrgao.addItem(computador.getNome_computador());
            //Grava o índice do combo e o código para depois poder pegar o objeto
            CompOrgaoList.add(new deParaCompOrgao(jCmbOrgao.getItemCount() - 1, computador.getCodigo_computador()));
        }
    }

    /**
     * Builds and lays out every widget. It runs from the constructor, before injection, so it uses
     * no injected field.
     */
    private void initComponents() {
        this.jPanelCorpo = new JPanel();
        JLabel tituloLabel = new JLabel();
        JLabel descricaoLabel = new JLabel();
        this.selecioneUmAtendimentoLabel = new JLabel();
        this.jScrollAtendimentos = new JScrollPane();
        this.jListAtendimentos = new JList<>();
        JLabel passo1Label = new JLabel();
        this.jBtnIniciar = new JButton();
        this.jBtnIniciar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                iniciarValidacaoActionPerformed();
            }
        });
        this.jBtnIniciar.setText("Iniciar Validação");
        this.jBtnDetalhes = new JButton();
        this.jBtnDetalhes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                verDetalhesActionPerformed();
            }
        });

        this.jBtnDetalhes.setText("Ver Detalhes");
        this.jBtnExcluirAtendimento = new JButton();
        JLabel versaoTituloLabel = new JLabel();
        this.versaoLabel = new JLabel();
        this.jBtnAjuda = new JButton();
        this.jPanelNovoAtendimento = new JPanel();
        this.jLblIdentificador = new JLabel();
        try {
            // Six-digit mask for the case number; setComputadorEleitoral later swaps it for a
            // four-digit one. Unfilled mask positions read as spaces, which the length checks trim
            // away, so "123   " counts as three characters.
            this.jTxtCodIdentificador = new JFormattedTextField(new MaskFormatter("######"));
            jTxtCodIdentificador.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    jTxtCodIdentificadorLostFocus();
                }

                @Override
                public void focusGained(FocusEvent e) {
                    jTxtCodIdentificadorFocusGained();
                }
            });
        } catch (ParseException ex) {
            JOptionPane.showMessageDialog(this, "Formato Inválido. Use o formato: 000000");
        }
        this.jBtnCadastrar = new JButton();
        this.jBtnCadastrar.setText("Cadastrar");
        jBtnCadastrar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cadastrarActionPerformed();
            }
        });
        JLabel computadorDestinoLabel = new JLabel();
        this.jCmbOrgao = new JComboBox<>();
        JLabel orgaoSolicitanteLabel = new JLabel();
        this.jLblNomeOrgao = new JLabel();
        this.jLblDV = new JLabel();
        // The next line replaces this plain field with a two-digit masked one. The plain field
        // remains only when that mask cannot be built.
        this.jTxtDV = new JTextField();
        try {
            this.jTxtDV = new JFormattedTextField(new MaskFormatter("##"));
        } catch (ParseException ex) {
            JOptionPane.showMessageDialog(this, "Formato Inválido. Use o dois números.");
        }
        this.jBtnGeraDV = new JButton();
        this.ambienteLabel = new JLabel();
        this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        this.setTitle("Validador Bancário - Passo 1");
        this.setBackground(new java.awt.Color(255, 255, 255));
        this.setResizable(false);

        this.jPanelCorpo.setBackground(new java.awt.Color(255, 255, 255));
        this.jPanelCorpo.setFocusable(false);
        this.jPanelCorpo.setMaximumSize(new java.awt.Dimension(800, 600));
        this.jPanelCorpo.setPreferredSize(new java.awt.Dimension(500, 500));

        tituloLabel.setFont(new java.awt.Font("Tahoma", 1, 18));
        tituloLabel.setForeground(new java.awt.Color(102, 102, 0));
        tituloLabel.setText("Validador de Dados Bancários");

        descricaoLabel.setForeground(new java.awt.Color(102, 102, 0));
        descricaoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        descricaoLabel.setText("<html>Este programa visa auxiliar as instituições bancárias no preenchimento dos arquivos para atendimentos de afastamento de sigilo bancário.</html");
        descricaoLabel.setVerticalAlignment(SwingConstants.TOP);
        descricaoLabel.setVerticalTextPosition(SwingConstants.TOP);

        this.selecioneUmAtendimentoLabel.setForeground(new java.awt.Color(102, 102, 0));
        this.selecioneUmAtendimentoLabel.setText("Selecione um atendimento para Validar");

        this.listaCasosModel = new DefaultListModel<>();
        // Replaces the list created above with one backed by listaCasosModel; the scroll pane
        // shows this one.
        this.jListAtendimentos = new JList<>(listaCasosModel);
        this.jListAtendimentos.setForeground(new java.awt.Color(154, 104, 153));
        // Single selection means the delete, details and start actions each act on exactly one
        // getSelectedValue or getSelectedIndex.
        this.jListAtendimentos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.jListAtendimentos.setFixedCellWidth(250);
        this.jListAtendimentos.setFocusCycleRoot(true);
        this.jListAtendimentos.setMaximumSize(new java.awt.Dimension(100, 100));
        this.jListAtendimentos.setMinimumSize(new java.awt.Dimension(100, 100));
        this.jListAtendimentos.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jListAtendimentosMouseReleased(evt);
            }
        });
        this.jScrollAtendimentos.setViewportView(this.jListAtendimentos);

        passo1Label.setFont(new java.awt.Font("Tahoma", 1, 18));
        passo1Label.setForeground(new java.awt.Color(102, 102, 0));
        passo1Label.setText("Passo 1 - Identificação do Atendimento");

        this.jBtnExcluirAtendimento.setText("Excluir");
        this.jBtnExcluirAtendimento.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jBtnExcluirAtendimentoMouseReleased(evt);
            }
        });

        versaoTituloLabel.setForeground(new java.awt.Color(102, 102, 0));
        versaoTituloLabel.setText("Versão: ");

        this.versaoLabel.setForeground(new java.awt.Color(102, 102, 0));
        // Placeholder text that setup replaces with the version from configuration.
        this.versaoLabel.setText("0.01.3");

        this.jBtnAjuda.setText("Ajuda");
        this.jBtnAjuda.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jBtnAjudaMouseReleased(evt);
            }
        });

        this.jPanelNovoAtendimento.setBorder(BorderFactory.createTitledBorder(null, "Adicione a identificação de um novo atendimento", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(102, 102, 0)));

        this.jLblIdentificador.setFont(new java.awt.Font("Tahoma", 1, 11));
        this.jLblIdentificador.setForeground(new java.awt.Color(102, 102, 0));
        this.jLblIdentificador.setText("Número do Caso:");

        computadorDestinoLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        computadorDestinoLabel.setForeground(new java.awt.Color(102, 102, 0));
        computadorDestinoLabel.setText("Computador Destino: ");

        // Every selection change in the computer combo goes to jCmbOrgaoItemStateChanged, which
        // adapts the identifier and DV fields to the chosen computer.
        jCmbOrgao.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jCmbOrgaoItemStateChanged(evt);
            }
        });

        orgaoSolicitanteLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        orgaoSolicitanteLabel.setForeground(new java.awt.Color(102, 102, 0));
        orgaoSolicitanteLabel.setText("Órgão Solicitante:");

        this.jLblNomeOrgao.setFont(new java.awt.Font("Tahoma", 1, 11));
        this.jLblNomeOrgao.setForeground(new java.awt.Color(0, 51, 255));
        this.jLblNomeOrgao.setText("Selecione um Computador Destino.");

        this.jLblDV.setFont(new java.awt.Font("Tahoma", 1, 11));
        this.jLblDV.setForeground(new java.awt.Color(102, 102, 0));
        this.jLblDV.setText("DV: ");

        this.jBtnGeraDV.setText("DV ?");
        this.jBtnGeraDV.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jBtnGeraDVMouseReleased(evt);
            }
        });

        GroupLayout jPanelNovoAtendimentoLayout = new GroupLayout(this.jPanelNovoAtendimento);
        this.jPanelNovoAtendimento.setLayout(jPanelNovoAtendimentoLayout);
        jPanelNovoAtendimentoLayout.setHorizontalGroup(jPanelNovoAtendimentoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelNovoAtendimentoLayout.createSequentialGroup()
                        .addGroup(jPanelNovoAtendimentoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanelNovoAtendimentoLayout.createSequentialGroup()
                                        .addComponent(orgaoSolicitanteLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jLblNomeOrgao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(jPanelNovoAtendimentoLayout.createSequentialGroup()
                                        .addComponent(computadorDestinoLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(this.jCmbOrgao, GroupLayout.PREFERRED_SIZE, 293, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                .addGroup(jPanelNovoAtendimentoLayout.createSequentialGroup()
                        .addGap(2, 2, 2)
                        .addComponent(this.jLblIdentificador)
                        .addGap(2, 2, 2)
                        .addComponent(this.jTxtCodIdentificador, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jLblDV)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jTxtDV, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(this.jBtnGeraDV)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(this.jBtnCadastrar, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                        .addGap(24, 24, 24)));
        jPanelNovoAtendimentoLayout.setVerticalGroup(jPanelNovoAtendimentoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelNovoAtendimentoLayout.createSequentialGroup()
                        .addGroup(jPanelNovoAtendimentoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.jCmbOrgao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(computadorDestinoLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelNovoAtendimentoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(orgaoSolicitanteLabel)
                                .addComponent(this.jLblNomeOrgao))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelNovoAtendimentoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanelNovoAtendimentoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(this.jLblIdentificador)
                                        .addComponent(this.jTxtCodIdentificador, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this.jLblDV)
                                        .addComponent(this.jTxtDV, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this.jBtnGeraDV))
                                .addComponent(this.jBtnCadastrar))
                        .addContainerGap()));
        this.ambienteLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        this.ambienteLabel.setForeground(new java.awt.Color(255, 51, 0));
        // Design-time text that setAmbienteLabelText replaces or hides.
        this.ambienteLabel.setText("Acessando ambiente de testes: orgaos vamp");

        GroupLayout jPanelCorpoLayout = new GroupLayout(this.jPanelCorpo);
        this.jPanelCorpo.setLayout(jPanelCorpoLayout);
        jPanelCorpoLayout.setHorizontalGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanelCorpoLayout.createSequentialGroup()
                                        .addComponent(tituloLabel, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)
                                        .addGap(180, 180, 180))
                                .addGroup(jPanelCorpoLayout.createSequentialGroup()
                                        .addComponent(this.jScrollAtendimentos, GroupLayout.PREFERRED_SIZE, 302, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(this.jBtnAjuda, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(this.jBtnExcluirAtendimento, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(this.jBtnDetalhes, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(this.jBtnIniciar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addComponent(descricaoLabel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                .addComponent(passo1Label, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(this.jPanelNovoAtendimento, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(this.selecioneUmAtendimentoLabel)
                                .addGroup(jPanelCorpoLayout.createSequentialGroup()
                                        .addComponent(versaoTituloLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.versaoLabel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.ambienteLabel, GroupLayout.PREFERRED_SIZE, 313, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        jPanelCorpoLayout.setVerticalGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelCorpoLayout.createSequentialGroup().addContainerGap()
                        .addComponent(tituloLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(descricaoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(passo1Label)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jPanelNovoAtendimento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(this.selecioneUmAtendimentoLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanelCorpoLayout.createSequentialGroup()
                                        .addComponent(this.jBtnIniciar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jBtnDetalhes)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.jBtnExcluirAtendimento)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 105, Short.MAX_VALUE)
                                        .addComponent(this.jBtnAjuda))
                                .addComponent(this.jScrollAtendimentos, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.versaoLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                                .addComponent(versaoTituloLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.ambienteLabel))
                        .addContainerGap()));

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.jPanelCorpo, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.jPanelCorpo, GroupLayout.DEFAULT_SIZE, 493, Short.MAX_VALUE));
        // pack sizes the frame from the layouts above, and a null relative component centres it on
        // the screen.
        this.pack();
        setLocationRelativeTo(null);
    }

    /**
     * Reloads the case list from configuration, replacing the model contents in the same order; an
     * empty list leaves the JList empty. It is called from setup and each time the frame goes from
     * hidden to visible.
     */
    public void refreshListaCasos() {

        List<String> listagem = configurador.getListaCasos();
        int i = 0;

        //Limpa o modelo para alterar
        listaCasosModel.clear();

        for (String caso : listagem) {
            // i follows the number of cases added so far, so each case is appended at the end.
            listaCasosModel.add(i, caso);
            i++;
        }

    }

    /**
     * Atualiza a lista de casos quando a janela passa a ficar visível.
     */
    @Override
    public void setVisible(boolean visivel) {
        // Only a change from hidden to visible reloads the list. The list is therefore current
        // each time the frame reappears after initFrmDadosAtendimento or
        // iniciarValidacaoActionPerformed hid it, while repeated setVisible(true) calls do no
        // reload.
        if (!isVisible() && visivel) {
            super.setVisible(visivel);
            refreshListaCasos();
        } else {
            super.setVisible(visivel);
        }
    }

    /**
     * Fetches the help frame from Spring only on the first click; later clicks show the same
     * instance again.
     */
    private void jBtnAjudaMouseReleased(java.awt.event.MouseEvent evt) {
        if (this.frmAjuda == null) {
            this.frmAjuda = app.getBean(frmAjuda.class);
        }

        this.frmAjuda.setVisible(true);
    }

    /**
     * Deletes the selected case after confirmation. apagar takes no argument, so the case is
     * passed through context, which is set back to null afterwards on success and failure alike. A
     * failed deletion leaves the list entry in place.
     */
    private void jBtnExcluirAtendimentoMouseReleased(java.awt.event.MouseEvent evt) {
        int iRet = JOptionPane.NO_OPTION;

        //Existe caso selecionado ?
        if (jListAtendimentos.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this, "Selecione um caso.");
        } else {
            iRet = JOptionPane.showConfirmDialog(this, "Tem certeza que deseja remover "
                    + "todos os dados deste caso.", "Exclusão de Caso", JOptionPane.YES_NO_OPTION);

            // The confirm dialog is modal, so the selection read below is still the one the user
            // confirmed, and its index is the entry removed from the model.
            if (iRet == JOptionPane.YES_OPTION) {

                //Seta o caso para poder apaga-lo
                context.setNumeroCaso(jListAtendimentos.getSelectedValue());

                //Apaga o caso
                if (controlador.apagar()) {
                    //Se apagou remove da lista tbm
                    listaCasosModel.remove(jListAtendimentos.getSelectedIndex());
                } else {
                    JOptionPane.showMessageDialog(this, "Erro ao tentar apagar o caso.\n"
                            + "Verifique se não há outra instância deste programa "
                            + "usando este caso.", "Mensagem", JOptionPane.ERROR_MESSAGE);
                }

                //Limpa o caso
                context.setNumeroCaso(null);
            }
        }
    }

    /**
     * Opens the selected case in frmDadosAtendimento as an existing case. A value without "-" is
     * ignored without a message, because initFrmDadosAtendimento splits on it. Any exception on
     * the way is logged and reported in a dialog rather than reaching the event thread.
     */
    private void verDetalhesActionPerformed() {
        String sCodID;
        try {
            if (this.jListAtendimentos.isSelectionEmpty()) {
                JOptionPane.showMessageDialog(this, "Selecione um caso.");
            } else {
                sCodID = this.jListAtendimentos.getSelectedValue();
                if (sCodID.indexOf("-") != -1) {
                    initFrmDadosAtendimento(sCodID, false);
                }
            }
        } catch (Exception e) {
            log.error("Ocorreu um erro interno ao tentar visualizar o atendimento.", e);
            JOptionPane.showMessageDialog(this, "Ocorreu um erro interno ao tentar visualizar o atendimento.\n"
                    + "Apague o atendimento e cadastre o novamente.", "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shared by the details path (novo false) and the register path (novo true). The computer name
     * is the code up to its second "-", so "AB-CD-123456-78" gives "AB-CD"; a code with no "-" at
     * all would throw on split("-")[1]. The case number is stored in context and the labels are
     * chosen; only then is this frame hidden and frmDadosAtendimento shown.
     */
    private void initFrmDadosAtendimento(String codigoAtendimento, boolean novo) {
        String nomeComputador;

        //Monta nome do Computador
        nomeComputador = codigoAtendimento.split("-")[0] + "-"
                + codigoAtendimento.split("-")[1];

        // The case's own computer, kept apart from the one chosen in the combo.
        Computador computador = controlador.getComputador(nomeComputador);

        //Guarda o número do caso
        context.setNumeroCaso(codigoAtendimento);

        frmDadosAtendimento frmAtendimento = app.getBean(frmDadosAtendimento.class);
        // A new case takes its labels from what this form shows for the current combo selection.
        // An existing case takes them from the computer looked up by name.
        if (novo) {
            frmAtendimento.setNomeIdentificador(jLblIdentificador.getText().trim());
            frmAtendimento.setNomeOrgao(jLblNomeOrgao.getText().trim());
        } else {
            frmAtendimento.setNomeIdentificador(computador.getLabelIdentificador());
            frmAtendimento.setNomeOrgao(computador.getNome_orgao());
        }

        // Runs after the case number has been placed in context above.
        frmAtendimento.preparaAlteracao(novo);

        setVisible(false);
        frmAtendimento.setVisible(true);
    }

    /**
     * Depends on the computer last selected in the combo, and is false while none has been set.
     */
    private boolean isEleitoral() {

        if (this.computador == null) {
            return false;
        } else {
            return this.context.isEleitoral(this.computador.getNome_computador());
        }

    }

    /**
     * Action para exibir o frmSelecionaDiretorio para validar.
     */
    private void iniciarValidacaoActionPerformed() {

        // Without a selection only a warning appears. Otherwise this frame is hidden, the case
        // goes into context, and frmSelecionaDiretorio receives this frame as a reference before
        // it is shown.
        if (jListAtendimentos.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this, "Selecione um caso.", "Mensagem", JOptionPane.WARNING_MESSAGE);
        } else {
            setVisible(false);
            String numCaso = jListAtendimentos.getSelectedValue();
            context.setNumeroCaso(numCaso);
            frmSelecionaDiretorio selecionaDiretorio = app.getBean(frmSelecionaDiretorio.class);
            selecionaDiretorio.setFrmIdentificaAtendimento(this);
            selecionaDiretorio.setVisible(true);
        }
    }

    private void jListAtendimentosMouseReleased(java.awt.event.MouseEvent evt) {
        // A double click on a case starts validation just as the button does; a single click only
        // selects it.
        if (evt.getClickCount() == 2) {
            iniciarValidacaoActionPerformed();
        }
    }

    /**
     * Checks the new-case inputs, builds the case code and opens frmDadosAtendimento, unless that
     * code is already listed.
     */
    private void cadastrarActionPerformed() {
        String codigoAtendimento;
        boolean bTemCaso = false;
        
        // An electoral computer takes a four-digit year and any other computer a six-digit case
        // number. isEleitoral reads the computer from the last combo selection.
        int len = isEleitoral()?4:6;

        // All three conditions must hold: a real computer (index 0 is blank), an identifier of
        // exactly len characters after trimming, and a two-character DV. For electoral computers
        // the DV field is hidden; the combo handler or jTxtCodIdentificadorLostFocus fills it.
        if (!((jCmbOrgao.getSelectedIndex() > 0) && (jTxtCodIdentificador.getText().trim().length() == len)
                && (jTxtDV.getText().trim().length() == 2))) {
            forceSelectFields();
        } else {

            // The check digit covers the name, the optional "00", the identifier and the DV joined
            // without separators. Computer "XYZ", number "123456" and DV "78" give "XYZ12345678";
            // an electoral year "1234" gives "XYZ001234" followed by its DV.
            if (!Util.valida_DV_Atendimento(jCmbOrgao.getSelectedItem().toString().trim() 
                    + (isEleitoral() ? "00" : "") 
                    + jTxtCodIdentificador.getText() + jTxtDV.getText())) {
                JOptionPane.showMessageDialog(this, "O dígito verificador está inválido.", "Erro", JOptionPane.ERROR_MESSAGE);
            } else {

                //Cria o codigo do caso
                codigoAtendimento = jCmbOrgao.getSelectedItem().toString() + "-"
                        + jTxtCodIdentificador.getText() + "-"
                        + jTxtDV.getText();

                // Electoral codes pad the four-digit year with "00", so "XYZ" with year "1234" and
                // DV "56" becomes "XYZ-001234-56". Its middle part has six digits, the same as the
                // regular form "XYZ-123456-78".
                if (isEleitoral()) {
                    //Cria novamente o codigo do caso sendo eleitoral
                    codigoAtendimento = jCmbOrgao.getSelectedItem().toString() + "-"
                            + "00" + jTxtCodIdentificador.getText() + "-"
                            + jTxtDV.getText();

                }

                //Busca na lista de casos o registro para saber se já existe, se sim exibir a mensagem.
                for (int i = 0; i < jListAtendimentos.getModel().getSize(); i++) {
                    // The comparison ignores case, so a listed "xyz-123456-78" counts as a
                    // duplicate of "XYZ-123456-78".
                    bTemCaso = codigoAtendimento.equalsIgnoreCase(jListAtendimentos.getModel().getElementAt(i));
                    if (bTemCaso) {
                        break;
                    }
                }
                if (bTemCaso) {
                    JOptionPane.showMessageDialog(this, "Já existe um caso cadastrado com este número.", "Mensagem", JOptionPane.WARNING_MESSAGE);
                } else {
                    initFrmDadosAtendimento(codigoAtendimento, true);
                }
            }
        }
    }

    /**
     * The single warning shown whenever any of the three inputs is missing or has the wrong
     * length.
     */
    private void forceSelectFields() {
        JOptionPane.showMessageDialog(this, "Informe o Computador de destino, o Numero do Caso e"
                + " o DV.", "Atenção", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Keeps computador and the input fields in step with the combo. The loop compares every
     * mapping entry with the selected index, and the matching entry loads its computer. For each
     * other entry the fields are reset: to a fixed, read-only "000001" and "88" when the last
     * combo item is chosen, otherwise to empty and editable.
     */
    private void jCmbOrgaoItemStateChanged(ItemEvent evt) {
        deParaCompOrgao objDeParaOrgao = null;

        //Ignora o evento de deseleção para não processar a troca 2 vezes
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        // Index 0 is the blank item that carregarCombo adds first.
        if (jCmbOrgao.getSelectedIndex() > 0) {
            for (int i = 0; i < CompOrgaoList.size(); i++) {
                objDeParaOrgao = CompOrgaoList.get(i);
                if (jCmbOrgao.getSelectedIndex() == objDeParaOrgao.getIndice()) {
                    //Objeto select do combo
                    computador = controlador.getComputador(objDeParaOrgao.getCodigo());
                } else {
                    // The last combo item has index CompOrgaoList.size(). With three computers,
                    // choosing index 3 fixes the fields and choosing 1 or 2 clears them. With a
                    // single computer the loop only meets the matching entry, so neither branch
                    // runs.
                    if (jCmbOrgao.getSelectedIndex() == CompOrgaoList.size()) {
                        jTxtCodIdentificador.setValue("000001");
                        jTxtDV.setText("88");
                        jTxtCodIdentificador.setEditable(false);
                        jTxtDV.setEditable(false);
                    } else {
                        jTxtCodIdentificador.setValue(null);
                        jTxtDV.setText("");
                        jTxtCodIdentificador.setEditable(true);
                        jTxtDV.setEditable(true);
                    }
                }
            }

            // The selected index lies between 1 and the number of computers, so it matches one
            // mapping entry and computador is set by this point. This call switches the identifier
            // field between year mode and case-number mode.
            if (context.isEleitoral(computador.getNome_computador())) {
                setComputadorEleitoral(computador);
            } else {
                setComputador(computador);
            }
            this.jLblNomeOrgao.setText(computador.getNome_orgao());
        } else {
            this.jLblNomeOrgao.setText("Selecione um Computador Destino.");
            this.jTxtCodIdentificador.setText("");
        }

        //Preenche o DV se for eleitoral.
        if (isEleitoral()) {
            // For electoral computers the DV is computed, not typed. It uses name + "00" + year,
            // the same prefix cadastrarActionPerformed validates, so "XYZ" and "1234" ask
            // get_DV_Atendimento for the DV of "XYZ001234".
            this.jTxtDV.setText(Util.get_DV_Atendimento(computador.getNome_computador() + "00"
                    + jTxtCodIdentificador.getText().trim()));
        }
    }

    /**
     * Year mode sets the label to "Ano:", a four-digit mask and a hidden DV, which is filled
     * automatically instead. Replacing the formatter factory changes what the field accepts from
     * then on.
     */
    private void setComputadorEleitoral(Computador computadorOrgao) {
        jLblIdentificador.setText("Ano:  ");

        try {
            jTxtCodIdentificador.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("####")));
        } catch (ParseException e) {
            log.error("Erro ao ler o campo \"Ano\".", e);
            log.info("Mensagem para o usuário: Formato Inválido. Use o formato: 0000");
            JOptionPane.showMessageDialog(this, "Formato Inválido. Use o formato: 0000");
        }
        jLblDV.setVisible(false);
        jTxtDV.setVisible(false);
    }

    /**
     * Case-number mode is the reverse of setComputadorEleitoral: it restores the six-digit mask
     * and shows the DV label and field again.
     */
    private void setComputador(Computador computadorOrgao) {
        jLblIdentificador.setText("Número do Caso:");

        try {
            jTxtCodIdentificador.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("######")));
        } catch (ParseException e) {
            JOptionPane.showMessageDialog(this, "Formato Inválido. Use o formato: 000000");
        }
        jLblDV.setVisible(true);
        jTxtDV.setVisible(true);
    }

    /**
     * Recomputes the hidden electoral DV each time the year field loses focus, so a year that is
     * typed and then left gets its DV before Cadastrar checks it.
     */
    private void jTxtCodIdentificadorLostFocus() {
        if (isEleitoral()) {

            this.jTxtDV.setText(Util.get_DV_Atendimento(computador.getNome_computador() + "00"
                    + this.jTxtCodIdentificador.getText().trim()));
        }
    }

    /**
     * Ao ganhar o foco o cursor se posiciona na primeira posição, evitando
     * deixar o cursor entre números.
     *
     */
    private void jTxtCodIdentificadorFocusGained() {
        // An untouched mask is all spaces, which trims to length 0. A partly typed value keeps the
        // caret where the user clicked.
        if (this.jTxtCodIdentificador.getText().trim().length() == 0) {
            this.jTxtCodIdentificador.setCaretPosition(0);
        }
    }

    private void jBtnGeraDVMouseReleased(java.awt.event.MouseEvent evt) {
        // Needs a real computer and six digits. Unlike the electoral path it adds no "00", so the
        // DV covers name + case number, for example "XYZ123456".
        if ((this.jCmbOrgao.getSelectedIndex() > 0)
                && (this.jTxtCodIdentificador.getText().trim().length() == 6)) {
            this.jTxtDV.setText(Util.get_DV_Atendimento(this.jCmbOrgao.getSelectedItem().toString().trim()
                    + this.jTxtCodIdentificador.getText()));
        }
    }
}
