/*
 * Runs step 2 of a validation flow in a Swing window: the user picks a folder, and the frame
 * checks that it is not the application's data folder or inside it. It then starts a SwingWorker
 * that finds the case's five .txt files, hashes and copies them, loads them (format check) and
 * validates their content one by one. Each file has a format cell and a content cell whose icon
 * shows its state. The nested worker implements View and ErrorReportCmd.MessageConsumer, so the
 * controller, loader and error collector report back through it. The cell icons are read back
 * later to build the HTML inconsistency report. Continuar opens the next frame, and Voltar or
 * closing the window returns to the frame set through setFrmIdentificaAtendimento.
 */
package telas;

import br.gov.mpf.pgr.asspa.velocity.ProcessTemplate;
import br.mp.mpf.asspa.client.Arquivo;
import br.mp.mpf.asspa.client.Util;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.pgr.util.Config;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.pgr.util.ViewUtil;
import br.mp.mpf.spea.simba.validador.ControladorValidador;
import br.mp.mpf.spea.simba.validador.carga.Carregar;
import br.mp.mpf.spea.simba.validador.carga.ErrorReportCmd;
import br.mp.mpf.spea.simba.validador.carga.GetAtendimentoCmd;
import br.mp.mpf.spea.simba.validador.cmd.CopiarArquivoParaPastaTxtCmd;
import br.mp.mpf.spea.simba.validador.cmd.GerarHashArquivosCmd;
import br.mp.mpf.spea.simba.validador.desempenho.Desempenho;
import br.mp.mpf.spea.simba.validador.domain.Arquivos;
import br.mp.mpf.spea.simba.validador.domain.Atendimento;
import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;

import com.google.common.base.Stopwatch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;
import javax.swing.text.DefaultCaret;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

/**
 * Prototype scope makes each getBean call build a new frame, which Voltar disposes when it leaves.
 */
@Component
@Scope("prototype")
public class frmSelecionaDiretorio extends JFrame {
	private static final long serialVersionUID = -734921883510133245L;

	private static final Logger log = LoggerFactory.getLogger(frmSelecionaDiretorio.class);

	/**
	 * Shared performance counters: the worker publishes this same object, Carregar receives it
	 * through setDesempenho, and process() reads its fields to fill the performance panel.
	 */
	private Desempenho desempenho = new Desempenho();

	/**
	 * Stores the last chosen folder under the key "pasta.validacao", so the file chooser can start
	 * near it next time.
	 */
	private Config config = new Config();

	/**
	 * Must be set through setFrmIdentificaAtendimento before the user presses Voltar or closes the
	 * window, because both paths call setVisible on it.
	 */
	private frmIdentificaAtendimento frmIdentificaAtendimento;

	@Inject
	private ApplicationContext app;

	@Inject
	private Context context;

	@Inject
	private ControladorValidador controlador;

	@Inject
	private Configurador configurador;

	private JButton selecionarPastaButton;
	private JButton continuarButton;
	private JButton verRelatorioButton;
	private JButton voltarButton;
	private JLabel contaLabel;
	private JLabel titularesLabel;
	private JLabel extratoLabel;
	private JLabel origemDestinoLabel;
	private JLabel formatoLabel;
	private JLabel oficioJudicialLabel;
	private JLabel conteudoLabel;
	private JLabel passo2Label;
	private JLabel descricaoLabel;
	private JLabel agenciaLabel;
	private JLabel agenciaConteudoLabel;
	private JLabel contaConteudoLabel;
	private JLabel titularesConteudoLabel;
	private JLabel extratoConteudoLabel;
	private JLabel origemDestinoConteudoLabel;
	private JLabel agenciaFormatoLabel;
	private JLabel contaFormatoLabel;
	private JLabel titularesFormatoLabel;
	private JLabel extratoFormatoLabel;
	private JLabel origemDestinoFormatoLabel;
	private JLabel casoLabel;
	private JLabel mensagensSistemaLabel;
	private JTextArea detalhesTextArea;
	private JLabel okLabel;
	private JLabel erroLabel;
	private JLabel waitLabel;
	private JLabel processingLabel;
	private JPanel corpoPanel = new JPanel();
	private JScrollPane detalhesScrollPane;
	private JTextField pathPastaTextField;
	private SpringLayout sl_corpoPanel;
	private JPanel desempenhoPanel;
	private JLabel linhaAtualLbl;
	private JLabel totalDeLinhasLbl;
	private JLabel desempenhoLbl;
	private JLabel linhasPorSegundoLbl;
	private JPanel arquivosPanel;
	private JLabel progressoLabel;
	private JLabel progressoTituloLabel;

	/**
	 * Builds and lays out every component. The injected fields are still null at this point, so
	 * anything that needs the context waits for setup().
	 */
	public frmSelecionaDiretorio() {
		this.passo2Label = new JLabel();
		this.descricaoLabel = new JLabel();
		this.selecionarPastaButton = new JButton();
		this.selecionarPastaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selecionarPastaActionPerformed();
			}
		});

		this.selecionarPastaButton.setText("Selecionar Pasta");
		this.oficioJudicialLabel = new JLabel();
		this.voltarButton = new JButton();
		this.mensagensSistemaLabel = new JLabel();
		this.pathPastaTextField = new JTextField();
		this.continuarButton = new JButton();
		this.continuarButton.setEnabled(false);
		this.verRelatorioButton = new JButton();
		this.detalhesTextArea = new JTextArea();
		this.detalhesTextArea.setFont(new java.awt.Font("Arial", 0, 12));
		this.detalhesTextArea.setEditable(false);

		// ALWAYS_UPDATE moves the caret on every append, so the message area keeps scrolling to
		// the newest line while the worker writes to it.
		DefaultCaret caret = (DefaultCaret) detalhesTextArea.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		this.detalhesScrollPane = new JScrollPane();
		detalhesScrollPane.setViewportView(detalhesTextArea);

		// EXIT_ON_CLOSE is only the starting value; onWindowClosing switches it before the frame
		// acts on it.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Validador Bancário - Passo 2");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				onWindowClosing(evt);
			}
		});

		this.casoLabel = new JLabel();
		casoLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
		casoLabel.setForeground(new Color(102, 102, 0));
		this.corpoPanel.setBackground(new java.awt.Color(255, 255, 255));
		corpoPanel.setForeground(new Color(102, 102, 0));
		this.passo2Label.setFont(new java.awt.Font("Tahoma", 1, 18));
		this.passo2Label.setForeground(new java.awt.Color(102, 102, 0));
		this.passo2Label.setText("Passo 2 - Seleção de diretório de arquivos ");
		this.descricaoLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.descricaoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.descricaoLabel.setText("<html>Neste passo voc&ecirc; dever&aacute; informar a localiza&ccedil;&atilde;o dos arquivos a serem validados.<br>Os arquivos ser&atilde;o validados quanto ao formato e conte&uacute;do.</html>");
		this.descricaoLabel.setVerticalAlignment(SwingConstants.TOP);
		this.descricaoLabel.setVerticalTextPosition(SwingConstants.TOP);
		this.oficioJudicialLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.oficioJudicialLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.oficioJudicialLabel.setText("Ofício");
		this.oficioJudicialLabel.setVerticalAlignment(SwingConstants.TOP);
		this.oficioJudicialLabel.setVerticalTextPosition(SwingConstants.TOP);
		this.voltarButton.setText("<< Voltar");
		this.voltarButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				voltarButtonMouseReleased();
			}
		});
		this.mensagensSistemaLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
		this.mensagensSistemaLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.mensagensSistemaLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.mensagensSistemaLabel.setText("Mensagens do Sistema");
		this.mensagensSistemaLabel.setVerticalAlignment(SwingConstants.TOP);
		this.mensagensSistemaLabel.setVerticalTextPosition(SwingConstants.TOP);

		this.continuarButton.setText("Continuar >>");
		this.continuarButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				continuarButtonMouseReleased(evt);
			}
		});

		this.verRelatorioButton.setText("Ver relatório");
		this.verRelatorioButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				verRelatorioButtonMouseReleased(evt);
			}
		});

		// The spring chain hangs most widgets from passo2Label's west and east edges. The message
		// scroll pane stretches between mensagensSistemaLabel and the bottom button row, so it
		// absorbs any change in window height.
		sl_corpoPanel = new SpringLayout();
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, passo2Label, 10, SpringLayout.NORTH, corpoPanel);
		sl_corpoPanel.putConstraint(SpringLayout.EAST, passo2Label, -10, SpringLayout.EAST, corpoPanel);
		sl_corpoPanel.putConstraint(SpringLayout.EAST, selecionarPastaButton, 0, SpringLayout.EAST, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, passo2Label, 10, SpringLayout.WEST, corpoPanel);
		sl_corpoPanel.putConstraint(SpringLayout.SOUTH, detalhesScrollPane, -20, SpringLayout.NORTH, voltarButton);
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, continuarButton, 0, SpringLayout.NORTH, verRelatorioButton);
		// All three bottom buttons share voltarButton's top edge, and voltarButton is pinned 10 px
		// above the panel bottom.
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, verRelatorioButton, 0, SpringLayout.NORTH, voltarButton);
		sl_corpoPanel.putConstraint(SpringLayout.SOUTH, voltarButton, -10, SpringLayout.SOUTH, corpoPanel);
		sl_corpoPanel.putConstraint(SpringLayout.EAST, verRelatorioButton, -10, SpringLayout.WEST, continuarButton);
		sl_corpoPanel.putConstraint(SpringLayout.EAST, continuarButton, 0, SpringLayout.EAST, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, voltarButton, 0, SpringLayout.WEST, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, detalhesScrollPane, 5, SpringLayout.SOUTH, mensagensSistemaLabel);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, detalhesScrollPane, 0, SpringLayout.WEST, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.EAST, detalhesScrollPane, 0, SpringLayout.EAST, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, mensagensSistemaLabel, 0, SpringLayout.WEST, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, selecionarPastaButton, 8, SpringLayout.SOUTH, descricaoLabel);
		sl_corpoPanel.putConstraint(SpringLayout.EAST, pathPastaTextField, -10, SpringLayout.WEST, selecionarPastaButton);
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, descricaoLabel, 10, SpringLayout.SOUTH, casoLabel);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, descricaoLabel, 0, SpringLayout.WEST, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, pathPastaTextField, 10, SpringLayout.SOUTH, descricaoLabel);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, pathPastaTextField, 0, SpringLayout.WEST, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, casoLabel, 10, SpringLayout.SOUTH, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, casoLabel, 0, SpringLayout.WEST, passo2Label);
		corpoPanel.setLayout(sl_corpoPanel);
		this.corpoPanel.add(this.passo2Label);
		this.corpoPanel.add(this.casoLabel);
		this.corpoPanel.add(this.descricaoLabel);
		this.corpoPanel.add(pathPastaTextField);
		this.corpoPanel.add(this.selecionarPastaButton);

		arquivosPanel = new JPanel();
		sl_corpoPanel.putConstraint(SpringLayout.WEST, arquivosPanel, 0, SpringLayout.WEST, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, arquivosPanel, 15, SpringLayout.SOUTH, pathPastaTextField);
		arquivosPanel.setBackground(Color.WHITE);
		corpoPanel.add(arquivosPanel);
		GridBagLayout gbl_arquivosPanel = new GridBagLayout();
		// Column 0 holds the file names, column 1 the format cells and column 2 the content cells;
		// row 0 is the header and rows 1 to 5 are the five files.
		gbl_arquivosPanel.columnWidths = new int[] { 0, 100, 100 };
		gbl_arquivosPanel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_arquivosPanel.columnWeights = new double[] { 0.0, 0.0, 0.0 };
		gbl_arquivosPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		arquivosPanel.setLayout(gbl_arquivosPanel);
		this.formatoLabel = new JLabel();
		GridBagConstraints gbc_formatoLabel = new GridBagConstraints();
		gbc_formatoLabel.insets = new Insets(5, 0, 5, 5);
		gbc_formatoLabel.gridx = 1;
		gbc_formatoLabel.gridy = 0;
		arquivosPanel.add(formatoLabel, gbc_formatoLabel);
		this.formatoLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.formatoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.formatoLabel.setText("Formato");
		this.formatoLabel.setVerticalAlignment(SwingConstants.TOP);
		this.formatoLabel.setVerticalTextPosition(SwingConstants.TOP);
		this.conteudoLabel = new JLabel();
		GridBagConstraints gbc_conteudoLabel = new GridBagConstraints();
		gbc_conteudoLabel.insets = new Insets(5, 0, 5, 5);
		gbc_conteudoLabel.gridx = 2;
		gbc_conteudoLabel.gridy = 0;
		arquivosPanel.add(conteudoLabel, gbc_conteudoLabel);
		this.conteudoLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.conteudoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.conteudoLabel.setText("Conteúdo");
		this.conteudoLabel.setVerticalAlignment(SwingConstants.TOP);
		this.conteudoLabel.setVerticalTextPosition(SwingConstants.TOP);
		this.agenciaLabel = new JLabel();
		agenciaLabel.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_agenciaLabel = new GridBagConstraints();
		gbc_agenciaLabel.anchor = GridBagConstraints.WEST;
		gbc_agenciaLabel.insets = new Insets(0, 0, 5, 5);
		gbc_agenciaLabel.gridx = 0;
		gbc_agenciaLabel.gridy = 1;
		arquivosPanel.add(agenciaLabel, gbc_agenciaLabel);
		this.agenciaLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.agenciaLabel.setText("Agência");
		this.agenciaLabel.setVerticalAlignment(SwingConstants.TOP);
		this.agenciaLabel.setVerticalTextPosition(SwingConstants.TOP);
		this.agenciaFormatoLabel = new JLabel();
		GridBagConstraints gbc_agenciaFormatoLabel = new GridBagConstraints();
		gbc_agenciaFormatoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_agenciaFormatoLabel.gridx = 1;
		gbc_agenciaFormatoLabel.gridy = 1;
		arquivosPanel.add(agenciaFormatoLabel, gbc_agenciaFormatoLabel);
		// Each status cell gets an initial icon here, but zeraIcones at the end of the constructor
		// resets all of them to the wait icon.
		this.agenciaFormatoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.agenciaConteudoLabel = new JLabel();
		GridBagConstraints gbc_agenciaConteudoLabel = new GridBagConstraints();
		gbc_agenciaConteudoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_agenciaConteudoLabel.gridx = 2;
		gbc_agenciaConteudoLabel.gridy = 1;
		arquivosPanel.add(agenciaConteudoLabel, gbc_agenciaConteudoLabel);
		this.agenciaConteudoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.contaLabel = new JLabel();
		GridBagConstraints gbc_contaLabel = new GridBagConstraints();
		gbc_contaLabel.anchor = GridBagConstraints.WEST;
		gbc_contaLabel.insets = new Insets(0, 0, 5, 5);
		gbc_contaLabel.gridx = 0;
		gbc_contaLabel.gridy = 2;
		arquivosPanel.add(contaLabel, gbc_contaLabel);
		this.contaLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.contaLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.contaLabel.setText("Conta");
		this.contaLabel.setVerticalAlignment(SwingConstants.TOP);
		this.contaLabel.setVerticalTextPosition(SwingConstants.TOP);
		this.contaFormatoLabel = new JLabel();
		GridBagConstraints gbc_contaFormatoLabel = new GridBagConstraints();
		gbc_contaFormatoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_contaFormatoLabel.gridx = 1;
		gbc_contaFormatoLabel.gridy = 2;
		arquivosPanel.add(contaFormatoLabel, gbc_contaFormatoLabel);
		this.contaFormatoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.contaConteudoLabel = new JLabel();
		GridBagConstraints gbc_contaConteudoLabel = new GridBagConstraints();
		gbc_contaConteudoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_contaConteudoLabel.gridx = 2;
		gbc_contaConteudoLabel.gridy = 2;
		arquivosPanel.add(contaConteudoLabel, gbc_contaConteudoLabel);
		this.contaConteudoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.titularesLabel = new JLabel();
		GridBagConstraints gbc_titularesLabel = new GridBagConstraints();
		gbc_titularesLabel.anchor = GridBagConstraints.WEST;
		gbc_titularesLabel.insets = new Insets(0, 0, 5, 5);
		gbc_titularesLabel.gridx = 0;
		gbc_titularesLabel.gridy = 3;
		arquivosPanel.add(titularesLabel, gbc_titularesLabel);
		desempenhoLbl = new JLabel("Desempenho");
		desempenhoLbl.setForeground(new Color(102, 102, 0));
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, desempenhoLbl, 0, SpringLayout.NORTH, arquivosPanel);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, desempenhoLbl, 10, SpringLayout.EAST, arquivosPanel);
		sl_corpoPanel.putConstraint(SpringLayout.EAST, desempenhoLbl, 0, SpringLayout.EAST, passo2Label);
		desempenhoLbl.setHorizontalAlignment(SwingConstants.CENTER);
		corpoPanel.add(desempenhoLbl);

		desempenhoPanel = new JPanel();
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, desempenhoPanel, 5, SpringLayout.SOUTH, desempenhoLbl);
		// The performance panel's bottom is tied to 56 px above the message area, so its height
		// follows the window rather than its preferred size.
		sl_corpoPanel.putConstraint(SpringLayout.SOUTH, desempenhoPanel, -56, SpringLayout.NORTH, detalhesScrollPane);
		sl_corpoPanel.putConstraint(SpringLayout.EAST, desempenhoPanel, 0, SpringLayout.EAST, passo2Label);
		desempenhoPanel.setMaximumSize(new Dimension(250, 400));
		sl_corpoPanel.putConstraint(SpringLayout.WEST, desempenhoPanel, 10, SpringLayout.EAST, arquivosPanel);
		corpoPanel.add(desempenhoPanel);
		desempenhoPanel.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		desempenhoPanel.setBackground(new Color(255, 255, 240));
		desempenhoPanel.setPreferredSize(new Dimension(150, 200));

		JLabel totalDeLinhasTituloLbl = new JLabel("Total de linhas:");
		totalDeLinhasTituloLbl.setBounds(0, 0, 0, 0);
		// These initial texts are only seen until initDesempenho, which resets them to zero or
		// hides the panel.
		this.totalDeLinhasLbl = new JLabel("2350");
		totalDeLinhasLbl.setBounds(0, 0, 0, 0);
		JLabel linhaAtualTituloLbl = new JLabel("Linha atual:");
		linhaAtualTituloLbl.setBounds(0, 0, 0, 0);
		this.linhaAtualLbl = new JLabel("1000");
		linhaAtualLbl.setBounds(0, 0, 0, 0);
		JLabel linhasPorSegundoTituloLbl = new JLabel("Desempenho:");
		linhasPorSegundoTituloLbl.setBounds(0, 0, 0, 0);
		this.linhasPorSegundoLbl = new JLabel("2500 l/s");
		linhasPorSegundoLbl.setBounds(0, 0, 0, 0);

		SpringLayout sl_desempenhoPanel = new SpringLayout();
		sl_desempenhoPanel.putConstraint(SpringLayout.NORTH, linhasPorSegundoLbl, 0, SpringLayout.NORTH, linhasPorSegundoTituloLbl);
		// Every value label starts 5 px right of the "Total de linhas:" title, which keeps the
		// three values aligned in one column.
		sl_desempenhoPanel.putConstraint(SpringLayout.WEST, linhasPorSegundoLbl, 5, SpringLayout.EAST, totalDeLinhasTituloLbl);
		sl_desempenhoPanel.putConstraint(SpringLayout.EAST, linhasPorSegundoLbl, -5, SpringLayout.EAST, desempenhoPanel);
		sl_desempenhoPanel.putConstraint(SpringLayout.NORTH, linhasPorSegundoTituloLbl, 5, SpringLayout.SOUTH, linhaAtualTituloLbl);
		sl_desempenhoPanel.putConstraint(SpringLayout.WEST, linhasPorSegundoTituloLbl, 0, SpringLayout.WEST, totalDeLinhasTituloLbl);
		sl_desempenhoPanel.putConstraint(SpringLayout.NORTH, linhaAtualLbl, 0, SpringLayout.NORTH, linhaAtualTituloLbl);
		sl_desempenhoPanel.putConstraint(SpringLayout.EAST, totalDeLinhasLbl, -5, SpringLayout.EAST, desempenhoPanel);
		sl_desempenhoPanel.putConstraint(SpringLayout.WEST, linhaAtualLbl, 5, SpringLayout.EAST, totalDeLinhasTituloLbl);
		sl_desempenhoPanel.putConstraint(SpringLayout.EAST, linhaAtualLbl, -5, SpringLayout.EAST, desempenhoPanel);
		sl_desempenhoPanel.putConstraint(SpringLayout.NORTH, linhaAtualTituloLbl, 5, SpringLayout.SOUTH, totalDeLinhasTituloLbl);
		sl_desempenhoPanel.putConstraint(SpringLayout.WEST, linhaAtualTituloLbl, 0, SpringLayout.WEST, totalDeLinhasTituloLbl);
		sl_desempenhoPanel.putConstraint(SpringLayout.WEST, totalDeLinhasTituloLbl, 5, SpringLayout.WEST, desempenhoPanel);
		sl_desempenhoPanel.putConstraint(SpringLayout.NORTH, totalDeLinhasLbl, 0, SpringLayout.NORTH, totalDeLinhasTituloLbl);
		sl_desempenhoPanel.putConstraint(SpringLayout.NORTH, totalDeLinhasTituloLbl, 5, SpringLayout.NORTH, desempenhoPanel);
		sl_desempenhoPanel.putConstraint(SpringLayout.WEST, totalDeLinhasLbl, 5, SpringLayout.EAST, totalDeLinhasTituloLbl);
		desempenhoPanel.setLayout(sl_desempenhoPanel);
		desempenhoPanel.add(totalDeLinhasTituloLbl);
		desempenhoPanel.add(totalDeLinhasLbl);
		desempenhoPanel.add(linhaAtualTituloLbl);
		desempenhoPanel.add(linhaAtualLbl);
		desempenhoPanel.add(linhasPorSegundoTituloLbl);
		desempenhoPanel.add(linhasPorSegundoLbl);

		this.titularesLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.titularesLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.titularesLabel.setText("Cadastro de Titulares");
		this.titularesLabel.setVerticalAlignment(SwingConstants.TOP);
		this.titularesLabel.setVerticalTextPosition(SwingConstants.TOP);
		this.titularesFormatoLabel = new JLabel();
		GridBagConstraints gbc_titularesFormatoLabel = new GridBagConstraints();
		gbc_titularesFormatoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_titularesFormatoLabel.gridx = 1;
		gbc_titularesFormatoLabel.gridy = 3;
		arquivosPanel.add(titularesFormatoLabel, gbc_titularesFormatoLabel);
		this.titularesFormatoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.titularesConteudoLabel = new JLabel();
		GridBagConstraints gbc_titularesConteudoLabel = new GridBagConstraints();
		gbc_titularesConteudoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_titularesConteudoLabel.gridx = 2;
		gbc_titularesConteudoLabel.gridy = 3;
		arquivosPanel.add(titularesConteudoLabel, gbc_titularesConteudoLabel);
		this.titularesConteudoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.extratoLabel = new JLabel();
		GridBagConstraints gbc_extratoLabel = new GridBagConstraints();
		gbc_extratoLabel.anchor = GridBagConstraints.WEST;
		gbc_extratoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_extratoLabel.gridx = 0;
		gbc_extratoLabel.gridy = 4;
		arquivosPanel.add(extratoLabel, gbc_extratoLabel);
		this.extratoLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.extratoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.extratoLabel.setText("Extrato");
		this.extratoLabel.setVerticalAlignment(SwingConstants.TOP);
		this.extratoLabel.setVerticalTextPosition(SwingConstants.TOP);
		this.extratoFormatoLabel = new JLabel();
		GridBagConstraints gbc_extratoFormatoLabel = new GridBagConstraints();
		gbc_extratoFormatoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_extratoFormatoLabel.gridx = 1;
		gbc_extratoFormatoLabel.gridy = 4;
		arquivosPanel.add(extratoFormatoLabel, gbc_extratoFormatoLabel);
		this.extratoFormatoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.extratoConteudoLabel = new JLabel();
		GridBagConstraints gbc_extratoConteudoLabel = new GridBagConstraints();
		gbc_extratoConteudoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_extratoConteudoLabel.gridx = 2;
		gbc_extratoConteudoLabel.gridy = 4;
		arquivosPanel.add(extratoConteudoLabel, gbc_extratoConteudoLabel);
		this.extratoConteudoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.origemDestinoLabel = new JLabel();
		GridBagConstraints gbc_origemDestinoLabel = new GridBagConstraints();
		gbc_origemDestinoLabel.anchor = GridBagConstraints.WEST;
		gbc_origemDestinoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_origemDestinoLabel.gridx = 0;
		gbc_origemDestinoLabel.gridy = 5;
		arquivosPanel.add(origemDestinoLabel, gbc_origemDestinoLabel);
		this.origemDestinoLabel.setForeground(new java.awt.Color(102, 102, 0));
		this.origemDestinoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.origemDestinoLabel.setText("Origem Destino");
		this.origemDestinoLabel.setVerticalAlignment(SwingConstants.TOP);
		this.origemDestinoLabel.setVerticalTextPosition(SwingConstants.TOP);
		this.origemDestinoFormatoLabel = new JLabel();
		GridBagConstraints gbc_origemDestinoFormatoLabel = new GridBagConstraints();
		gbc_origemDestinoFormatoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_origemDestinoFormatoLabel.gridx = 1;
		gbc_origemDestinoFormatoLabel.gridy = 5;
		arquivosPanel.add(origemDestinoFormatoLabel, gbc_origemDestinoFormatoLabel);
		this.origemDestinoFormatoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.origemDestinoConteudoLabel = new JLabel();
		GridBagConstraints gbc_origemDestinoConteudoLabel = new GridBagConstraints();
		gbc_origemDestinoConteudoLabel.insets = new Insets(0, 0, 5, 5);
		gbc_origemDestinoConteudoLabel.gridx = 2;
		gbc_origemDestinoConteudoLabel.gridy = 5;
		arquivosPanel.add(origemDestinoConteudoLabel, gbc_origemDestinoConteudoLabel);
		this.origemDestinoConteudoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_erro.jpg")));
		GridBagConstraints gbc_oficioJudicialLabel = new GridBagConstraints();
		gbc_oficioJudicialLabel.anchor = GridBagConstraints.WEST;
		gbc_oficioJudicialLabel.insets = new Insets(0, 0, 0, 5);
		gbc_oficioJudicialLabel.gridx = 0;
		gbc_oficioJudicialLabel.gridy = 6;
		GridBagConstraints gbc_oficioJudicialFormatoLabel = new GridBagConstraints();
		gbc_oficioJudicialFormatoLabel.insets = new Insets(0, 0, 0, 5);
		gbc_oficioJudicialFormatoLabel.gridx = 1;
		gbc_oficioJudicialFormatoLabel.gridy = 6;
		this.corpoPanel.add(this.mensagensSistemaLabel);
		this.corpoPanel.add(this.detalhesScrollPane);
		this.corpoPanel.add(this.voltarButton);
		this.corpoPanel.add(this.verRelatorioButton);
		this.corpoPanel.add(this.continuarButton);
		// The four hidden labels below are never shown. They only hold the ok, error, wait and
		// processing icons. The status cells reuse these exact icon objects, and
		// putDadoFormatoConteudo tells states apart by comparing against them.
		this.okLabel = new JLabel();
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, okLabel, 6, SpringLayout.SOUTH, passo2Label);
		sl_corpoPanel.putConstraint(SpringLayout.EAST, okLabel, -100, SpringLayout.EAST, passo2Label);
		corpoPanel.add(okLabel);
		this.okLabel.setVisible(false);
		this.okLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		this.erroLabel = new JLabel();
		sl_corpoPanel.putConstraint(SpringLayout.WEST, erroLabel, 6, SpringLayout.EAST, okLabel);
		sl_corpoPanel.putConstraint(SpringLayout.SOUTH, erroLabel, 0, SpringLayout.SOUTH, okLabel);
		this.corpoPanel.add(erroLabel);
		this.erroLabel.setVisible(false);
		this.erroLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_erro.jpg")));
		this.waitLabel = new JLabel();
		sl_corpoPanel.putConstraint(SpringLayout.WEST, waitLabel, 6, SpringLayout.EAST, erroLabel);
		sl_corpoPanel.putConstraint(SpringLayout.SOUTH, waitLabel, 0, SpringLayout.SOUTH, okLabel);
		this.corpoPanel.add(waitLabel);
		this.waitLabel.setVisible(false);
		this.waitLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_wait.jpg")));
		this.processingLabel = new JLabel();
		sl_corpoPanel.putConstraint(SpringLayout.WEST, processingLabel, 6, SpringLayout.EAST, waitLabel);
		sl_corpoPanel.putConstraint(SpringLayout.SOUTH, processingLabel, 0, SpringLayout.SOUTH, okLabel);
		this.corpoPanel.add(processingLabel);
		this.processingLabel.setVisible(false);
		this.processingLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/processing.gif")));
		this.progressoTituloLabel = new JLabel("Progresso:");
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, mensagensSistemaLabel, 10, SpringLayout.SOUTH, progressoTituloLabel);
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, progressoTituloLabel, 10, SpringLayout.SOUTH, arquivosPanel);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, progressoTituloLabel, 0, SpringLayout.WEST, passo2Label);
		this.progressoTituloLabel.setForeground(new java.awt.Color(102, 102, 0));
		corpoPanel.add(progressoTituloLabel);
		this.progressoLabel = new JLabel("-");
		sl_corpoPanel.putConstraint(SpringLayout.NORTH, progressoLabel, 0, SpringLayout.NORTH, progressoTituloLabel);
		sl_corpoPanel.putConstraint(SpringLayout.WEST, progressoLabel, 10, SpringLayout.EAST, progressoTituloLabel);
		progressoLabel.setForeground(new java.awt.Color(102, 102, 0));
		corpoPanel.add(progressoLabel);

		// Must run after waitLabel exists, since every cell takes its icon from it.
		zeraIcones();

		setName("passo2");
		getContentPane().add(this.corpoPanel, BorderLayout.CENTER);
		// pack() sizes the frame from this preferred size, and setLocationRelativeTo(null) then
		// centres it on the screen.
		setPreferredSize(new java.awt.Dimension(600, 700));
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Callbacks through which validation code reports its progress back to the window.
	 * TarefaBackground is the implementation passed to the controller.
	 */
	public static interface View {
		void setNomeArquivo(String nome);

		void progress();

		void setFormatoValido(NomeArquivo nomeArquivo, boolean valido);

		void setConteudoValido(NomeArquivo nomeArquivo, boolean valido);

		void total(NomeArquivo nomeArquivo, int total);

		/**
		 * Moves the progress counter forward by one; total() must come first to set the
		 * denominator and restart the count.
		 */
		void increment(NomeArquivo nomeArquivo);

		void startLoad(NomeArquivo nomeArquivo);

		void startValidation(NomeArquivo nomeArquivo);

		void addMessage(String msg);
	}

	/**
	 * Runs after injection, when context is available: it configures the performance panel and
	 * shows the case number.
	 */
	@PostConstruct
	public void setup() {
		initDesempenho();
		this.casoLabel.setText(context.getNumeroCaso());
	}

	public void setFrmIdentificaAtendimento(frmIdentificaAtendimento frmIdentificaAtendimento) {
		this.frmIdentificaAtendimento = frmIdentificaAtendimento;
	}

	/**
	 * Only an electoral context keeps the performance panel and the progress counter; otherwise
	 * those four widgets are hidden and process() updates labels nobody sees.
	 */
	private void initDesempenho() {
		if (!context.isEleitoral()) {
			desempenhoPanel.setVisible(false);
			desempenhoLbl.setVisible(false);
			progressoTituloLabel.setVisible(false);
			progressoLabel.setVisible(false);
		} else {
			totalDeLinhasLbl.setText("0");
			linhaAtualLbl.setText("0");
			linhasPorSegundoLbl.setText("0 l/s");
		}
	}

	/**
	 * One report row: the file and its format and content states as "ok", "erro" or "wait", built
	 * by putDadoFormatoConteudo. Being an inner class, it needs an enclosing frame instance, which
	 * the worker provides.
	 */
	public class DadoFormatoConteudo {
		public NomeArquivo nomeArquivo;
		public String formato;
		public String conteudo;

		public NomeArquivo getNomeArquivo() {
			return nomeArquivo;
		}

		public void setNomeArquivo(NomeArquivo nomeArquivo) {
			this.nomeArquivo = nomeArquivo;
		}

		public String getFormato() {
			return formato;
		}

		public void setFormato(String formato) {
			this.formato = formato;
		}

		public String getConteudo() {
			return conteudo;
		}

		public void setConteudo(String conteudo) {
			this.conteudo = conteudo;
		}

	}

	/**
	 * Removes relatorio.html from the case folder (see getPastaCaso) before a new run, so an old
	 * report cannot be mistaken for the current one.
	 */
	public void excluiRelatorio() {
		Arquivo.apaga(new File(context.getPastaCaso(), "relatorio.html"));
	}

	/**
	 * Puts every format and content cell back to the wait icon. putDadoFormatoConteudo reports any
	 * cell still on this icon as "wait". "Continuar" waits for the new run to pass.
	 */
	public void zeraIcones() {
		verRelatorioButton.setEnabled(false);
		continuarButton.setEnabled(false);
		agenciaFormatoLabel.setIcon(this.waitLabel.getIcon());
		contaFormatoLabel.setIcon(this.waitLabel.getIcon());
		titularesFormatoLabel.setIcon(this.waitLabel.getIcon());
		extratoFormatoLabel.setIcon(this.waitLabel.getIcon());
		origemDestinoFormatoLabel.setIcon(this.waitLabel.getIcon());
		agenciaConteudoLabel.setIcon(this.waitLabel.getIcon());
		contaConteudoLabel.setIcon(this.waitLabel.getIcon());
		titularesConteudoLabel.setIcon(this.waitLabel.getIcon());
		extratoConteudoLabel.setIcon(this.waitLabel.getIcon());
		origemDestinoConteudoLabel.setIcon(this.waitLabel.getIcon());
	}

	private void onWindowClosing(java.awt.event.WindowEvent evt) {
		// The frame only applies its close operation after the listeners run, so switching to
		// DO_NOTHING here stops the exit; closing then acts like Voltar.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		voltarButtonMouseReleased();
	}

	private void verRelatorioButtonMouseReleased(java.awt.event.MouseEvent evt) {
		// The guard ensures a mouse release on the disabled button does nothing; it is only
		// enabled after finishWithError has written a report.
		if (!verRelatorioButton.isEnabled()) {
			return;
		}
		try {
			// The report is handed to cmd.exe so Windows opens it with the program tied to .html
			// files. A failure to start the command is only logged.
			String command = "cmd.exe /C \"" + new File(context.getPastaCaso(), "relatorio.html").getAbsolutePath() + "\"";
			log.debug("Executando o comando: {}", command);
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			log.error("Erro ao abrir relatório.", e);
		}
	}

	private void continuarButtonMouseReleased(java.awt.event.MouseEvent evt) {
		// Same enabled guard as above: Continuar is only enabled after a run that passed both
		// checks.
		if (continuarButton.isEnabled()) {
			// This frame is hidden, not disposed, and passed to the next frame so that frame can
			// refer back to it.
			this.setVisible(false);
			frmTrataEnvio envio = app.getBean(frmTrataEnvio.class);
			envio.setFrmSelecionaDiretorio(this);
			envio.setVisible(true);
		}
	}

	private void voltarButtonMouseReleased() {
		// Disposes this prototype instance; a later visit to step 2 gets a new frame from the
		// container.
		this.setVisible(false);
		this.dispose();
		frmIdentificaAtendimento.setVisible(true);
	}

	private void selecionarPastaActionPerformed() {
		if (!selecionarPastaButton.isEnabled()) {
			return;
		}

		JFileChooser fc = new JFileChooser();
		// configura para permitir somente diretorios
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// titulo da janela
		fc.setDialogTitle("Selecione diretório para validação");

		String propertyPastaValidacao = "pasta.validacao";
		// The chooser opens at the parent of the stored folder, so that folder shows up as an
		// entry to pick. A root path has no parent and is opened itself; a missing, empty or
		// deleted path leaves the chooser at its default directory.
		String pathPastaValidacaoInicial = config.get(propertyPastaValidacao);
		if (!StringUtil.isEmpty(pathPastaValidacaoInicial)) {
			File pastaValidacaoInicial = new File(pathPastaValidacaoInicial);
			if (pastaValidacaoInicial.exists()) {
				if (pastaValidacaoInicial.getParentFile() == null) {
					fc.setCurrentDirectory(pastaValidacaoInicial);
				} else {
					fc.setCurrentDirectory(pastaValidacaoInicial.getParentFile());
				}
			}
		}

		// mostra a janela
		if (fc.showDialog(null, "Selecionar Pasta") != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File pastaArquivosValidacao = fc.getSelectedFile().getAbsoluteFile();

		// salva path para proximas execucoes
		try {
			// The path is saved before the data-folder check below, so a rejected folder is still
			// remembered. If the canonical path cannot be read, only a warning is logged and the
			// old value stays.
			config.set(propertyPastaValidacao, pastaArquivosValidacao.getCanonicalPath());
		} catch (IOException e) {
			log.warn("Erro ao obter canonical path de: {}", pastaArquivosValidacao.getAbsolutePath());
		}

		// Antes de iniciar a validacao, verificar se o pasta escolhida nao é a
		// pasta dadosValidador ou subpasta dela.
		if (!verificarPathPastaDadosValidador(pastaArquivosValidacao, configurador.getPastaDadosValidador())) {
			StringBuilder msg = new StringBuilder();
			msg.append("Não é possível utilizar a pasta dadosValidador no processo de validação. ");
			msg.append("Essa pasta é de uso interno da aplicação.");
			log.error(msg.toString());
			JOptionPane.showMessageDialog(frmSelecionaDiretorio.this, msg.toString(), "Aviso", JOptionPane.ERROR_MESSAGE);
			return;
		}

		pathPastaTextField.setText(pastaArquivosValidacao.getAbsolutePath());
		iniciarValidacao(pastaArquivosValidacao.getAbsoluteFile());
	}

	/**
	 * Walks from the chosen folder up through its parents and returns false as soon as one has the
	 * same absolute path string as the data folder. Example: data folder C:\v\dadosValidador and
	 * choice C:\v\dadosValidador\x fail after one step up. C:\v passes, because only ancestors are
	 * checked, not children.
	 */
	private boolean verificarPathPastaDadosValidador(File pastaArquivosValidacao, File dadosValidadorFile) {
		// A pasta selecionada não pode ser a pasta dadosValidador, nem
		// subpasta dela
		while (pastaArquivosValidacao != null) {
			if (pastaArquivosValidacao.getAbsolutePath().equals(dadosValidadorFile.getAbsolutePath())) {
				return false;
			}
			pastaArquivosValidacao = pastaArquivosValidacao.getParentFile();
		}
		return true;
	}

	/**
	 * Voltar and Selecionar Pasta stay disabled until the worker finishes. A new worker is needed
	 * for each run, because a SwingWorker executes only once. It is stored in desempenho before
	 * execute so the validation code can reach it, and startTime is set just before it starts.
	 */
	private void iniciarValidacao(File pastaArquivosValidacao) {
		log.debug("Iniciando validação da pasta: {}", pastaArquivosValidacao.getAbsolutePath());

		// disable do voltar e seleciona pasta
		voltarButton.setEnabled(false);
		selecionarPastaButton.setEnabled(false);

		TarefaBackground tarefaBackground = new TarefaBackground();
		this.desempenho.tarefaBackground = tarefaBackground;
		tarefaBackground.setPastaArquivosValidacao(pastaArquivosValidacao);
		this.desempenho.startTime = System.currentTimeMillis();
		tarefaBackground.execute();
	}

	/**
	 * Runs one validation on a background thread and acts as the View and message consumer for it.
	 * It holds the per-file maps from each file to its format and content cells, plus the progress
	 * counters.
	 */
	public class TarefaBackground extends SwingWorker<Void, Desempenho> implements View, ErrorReportCmd.MessageConsumer {

		private File pastaArquivosValidacao;

		/**
		 * Progress shown as "current / total": total(…, 3) shows "1 / 3", and two increment calls
		 * then show "3 / 3".
		 */
		private int atualValidacaoConteudo = 0;
		private int totalValidacaoConteudo = 0;

		private String nomeArquivo;
		/**
		 * Only files with an entry here have cells; setters, startLoad and startValidation ignore
		 * any other NomeArquivo value.
		 */
		private Map<NomeArquivo, JLabel> formatoLabels = new HashMap<NomeArquivo, JLabel>();
		private Map<NomeArquivo, JLabel> conteudoLabels = new HashMap<NomeArquivo, JLabel>();
		private ErrorReportCmd errorReportCmd;
		private GetAtendimentoCmd getAtendimentoCmd;
		private Atendimento atendimento;
		private Carregar carregar;

		private NumberFormat numberFormat = NumberFormat.getNumberInstance();

		/**
		 * Runs on the event dispatch thread when iniciarValidacao is called. If any lookup fails,
		 * the controller is disconnected and the error goes on to the caller, so no validation
		 * runs with the remaining fields null.
		 */
		public TarefaBackground() {
			try {
				controlador.setTarefaBackground(this);
				errorReportCmd = app.getBean(ErrorReportCmd.class);
				errorReportCmd.setMessageConsumer(this);

				getAtendimentoCmd = app.getBean(GetAtendimentoCmd.class);
				atendimento = getAtendimentoCmd.get(context.getNumeroCaso());

				carregar = app.getBean(Carregar.class);

				carregar.setDesempenho(desempenho);

				formatoLabels.put(NomeArquivo.AGENCIAS, agenciaFormatoLabel);
				formatoLabels.put(NomeArquivo.CONTAS, contaFormatoLabel);
				formatoLabels.put(NomeArquivo.TITULARES, titularesFormatoLabel);
				formatoLabels.put(NomeArquivo.EXTRATO, extratoFormatoLabel);
				formatoLabels.put(NomeArquivo.ORIGEM_DESTINO, origemDestinoFormatoLabel);

				conteudoLabels.put(NomeArquivo.AGENCIAS, agenciaConteudoLabel);
				conteudoLabels.put(NomeArquivo.CONTAS, contaConteudoLabel);
				conteudoLabels.put(NomeArquivo.TITULARES, titularesConteudoLabel);
				conteudoLabels.put(NomeArquivo.EXTRATO, extratoConteudoLabel);
				conteudoLabels.put(NomeArquivo.ORIGEM_DESTINO, origemDestinoConteudoLabel);
			} catch (Exception e) {
				// falha na inicializacao: desconecta o controlador e repassa o erro
				controlador.desconectar();
				throw e;
			}
		}

		/**
		 * Lets code outside the worker push a progress update. process() ignores the published
		 * values and reads the shared desempenho, so the argument only acts as a trigger.
		 */
		public void doPublish(Desempenho desempenho) {
			publish(desempenho);
		}

		@Override
		public void setNomeArquivo(String nome) {
			this.nomeArquivo = nome;
		}

		@Override
		public void progress() {
			// Publishes the shared object again. SwingWorker may merge several publishes into one
			// process call, which only ever shows the latest counters.
			publish(desempenho);
		}

		@Override
		public void setFormatoValido(NomeArquivo nomeArquivo, boolean valido) {
			if (formatoLabels.containsKey(nomeArquivo)) {
				JLabel label = formatoLabels.get(nomeArquivo);
				label.setIcon(valido ? okLabel.getIcon() : erroLabel.getIcon());
			}
		}

		@Override
		public void setConteudoValido(NomeArquivo nomeArquivo, boolean valido) {
			if (conteudoLabels.containsKey(nomeArquivo)) {
				JLabel label = conteudoLabels.get(nomeArquivo);
				label.setIcon(valido ? okLabel.getIcon() : erroLabel.getIcon());
			}
		}

		@Override
		public void startLoad(NomeArquivo nomeArquivo) {
			// Marks the format cell as in progress; setFormatoValido later replaces it with ok or
			// error.
			if (formatoLabels.containsKey(nomeArquivo)) {
				JLabel label = formatoLabels.get(nomeArquivo);
				label.setIcon(processingLabel.getIcon());
			}

		}

		@Override
		public void startValidation(NomeArquivo nomeArquivo) {
			// Marks the content cell as in progress until setConteudoValido replaces it.
			if (conteudoLabels.containsKey(nomeArquivo)) {
				JLabel label = conteudoLabels.get(nomeArquivo);
				label.setIcon(processingLabel.getIcon());
			}
		}

		@Override
		public void total(NomeArquivo nomeArquivo, int total) {
			// Each call restarts the count at 1 for a new file, replacing the previous file's
			// total.
			this.totalValidacaoConteudo = total;
			this.atualValidacaoConteudo = 1;
			progressoLabel.setText(atualValidacaoConteudo + " / " + totalValidacaoConteudo);
		}

		@Override
		public void increment(NomeArquivo nomeArquivo) {
			this.atualValidacaoConteudo++;
			progressoLabel.setText(atualValidacaoConteudo + " / " + totalValidacaoConteudo);
		}

		@Override
		public void addMessage(String msg) {
			detalhesTextArea.append(msg + "\n");
		}

		@Override
		public void message(String msg) {
			addMessage(msg);
		}

		@Override
		protected Void doInBackground() {
			Stopwatch stopwatch = Stopwatch.createStarted();
			try {
				detalhesTextArea.setText("");
				zeraIcones();

				// Excluir arquivo relatorio.html caso exista
				excluiRelatorio();

				// The controller reports missing files itself through this View; a false result
				// ends the run with only the final message.
				if (!controlador.verExistenciaArquivos(pastaArquivosValidacao, context.getNumeroCaso(), this)) {
					return null;
				}

				String horaInicioMsg = "Hora início validação: " + Util.getDataAtual("dd/MM/yyyy HH:mm:ss");
				log.info(horaInicioMsg);
				addMessage(horaInicioMsg);

				// check sistema banco
				if (!controlador.checkVersaoSistemaBanco()) {
					StringBuilder msg = new StringBuilder();
					msg.append("A versão do sistema (");
					msg.append(configurador.getVersao());
					msg.append(") é diferente da versão do cadastro de atendimento (");
					msg.append(controlador.getVersaoSistemaBanco());
					msg.append(
							"). Para solucionar este problema, clique no botão Voltar, selecione o caso, clique em Ver Detalhes e grave o caso novamente.");
					String msgString = msg.toString();
					log.info(msgString);
					ViewUtil.showWarnDialog(msgString);
					return null;
				}

				// gerar hash dos arquivos
				Arquivos arquivos = getArquivoBean();

				GerarHashArquivosCmd gerarHashArquivosCmd = app.getBean(GerarHashArquivosCmd.class);
				gerarHashArquivosCmd.gerar(controlador, arquivos);

				// Faz uma copia do arquivo para a pasta Txt
				CopiarArquivoParaPastaTxtCmd copiarArquivoParaPastaTxtCmd = app.getBean(CopiarArquivoParaPastaTxtCmd.class);
				copiarArquivoParaPastaTxtCmd.copiar(context.getNumeroCaso(), arquivos);

				// Loading is the format check: problems are collected in errorReportCmd and cell
				// icons are set through the View callbacks.
				carregar.carregar(atendimento, arquivos);

				// validacao formato
				if (errorReportCmd.hasErros()) {
					finishWithError();
					return null;
				}

				// validar o conteudo
				for (int i = 0; i < NomeArquivo.values().length; i++) {
					NomeArquivo nomeArquivo = NomeArquivo.values()[i];
					boolean valido = controlador.validarConteudo(i, desempenho.tarefaBackground);
					setConteudoValido(nomeArquivo, valido);
					if (!valido) {
						addMessage("Arquivo " + nomeArquivo + ": conteúdo não passou na validação.");
						break;
					} else {
						addMessage("Arquivo " + nomeArquivo + ": conteúdo validado com êxito.");
					}
				}
				// validacao conteudo
				if (errorReportCmd.hasErros()) {
					finishWithError();
					return null;
				}

				// Continuar is enabled only when both checks passed and the case number differs
				// from this fixed value.
				if (!"999-OUTROS-000001-88".equals(context.getNumeroCaso())) {
					continuarButton.setEnabled(true);
				}

			} catch (Exception e) {
				log.error("Erro durante a validação.", e);
				addMessage("Ocorreu um erro do sistema durante a validação. Verifique o log do sistema ou contate o órgão responsável pelo caso.");
			} finally {
				addMessage("Fim da verificação.");
				errorReportCmd.reset();
				// reabilitar os botoes
				voltarButton.setEnabled(true);
				selecionarPastaButton.setEnabled(true);

			}

			// Reached only when the try block finishes or an exception is caught; the early
			// returns skip the timing output.
			stopwatch.stop();
			System.out.println("Tempo carga = " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " milisegundos");
			return null;
		}

		/**
		 * Deletes the case's envio folder, then writes the report. A false return from
		 * gerarRelatorio is turned into an IOException, so both kinds of failure share one message
		 * and leave Ver relatório disabled.
		 */
		protected void finishWithError() {
			try {
				// excluir a pasta envio
				File pastaEnvio = new File(getPastaCaso(), "envio");
				Arquivo.apaga(pastaEnvio);

				// gerar relatorio
				if (!gerarRelatorio(errorReportCmd)) {
					throw new IOException("Relatório não gravado.");
				}
				addMessage("Relatório de inconsistências gerado.");
				verRelatorioButton.setEnabled(true);
			} catch (Exception e) {
				log.error("Erro ao gerar relatório.", e);
				addMessage("Erro ao gerar relatório. Verifique se o arquivo não está aberto. Caminho: " + new File(context.getPastaCaso(), "relatorio.html").getAbsolutePath());
				verRelatorioButton.setEnabled(false);
			}
		}

		/**
		 * Only .txt files directly inside the chosen folder are listed (any case of suffix, no
		 * subfolders). A file is matched by upper-casing its name and comparing it with the case
		 * number plus a fixed suffix. Example: case 123 and file 123_contas.txt give
		 * "123_CONTAS.TXT", which fills the contas slot. A file that is not found leaves its slot
		 * unset.
		 */
		protected Arquivos getArquivoBean() {

			Arquivos arquivos = new Arquivos();

			IOFileFilter filter = new SuffixFileFilter(".txt", IOCase.INSENSITIVE);
			Collection<File> files = FileUtils.listFiles(pastaArquivosValidacao, filter, FalseFileFilter.INSTANCE);
			for (File arquivo : files) {

				if (arquivo.getName().toUpperCase().equals(context.getNumeroCaso() + "_AGENCIAS" + ".TXT")) {
					arquivos.setAgencias(arquivo);
					log.debug("Arquivo AGENCIAS utilizado: {}", arquivo.getAbsolutePath());
					continue;
				}
				if (arquivo.getName().toUpperCase().equals(context.getNumeroCaso() + "_CONTAS" + ".TXT")) {
					arquivos.setContas(arquivo);
					log.debug("Arquivo CONTAS utilizado: {}", arquivo.getAbsolutePath());
					continue;
				}
				if (arquivo.getName().toUpperCase().equals(context.getNumeroCaso() + "_TITULARES" + ".TXT")) {
					arquivos.setTitulares(arquivo);
					log.debug("Arquivo TITULARES utilizado: {}", arquivo.getAbsolutePath());
					continue;
				}
				if (arquivo.getName().toUpperCase().equals(context.getNumeroCaso() + "_EXTRATO" + ".TXT")) {
					arquivos.setExtrato(arquivo);
					log.debug("Arquivo EXTRATO utilizado: {}", arquivo.getAbsolutePath());
					continue;
				}
				if (arquivo.getName().toUpperCase().equals(context.getNumeroCaso() + "_ORIGEM_DESTINO" + ".TXT")) {
					arquivos.setOrigemDestino(arquivo);
					log.debug("Arquivo ORIGEM_DESTINO utilizado: {}", arquivo.getAbsolutePath());
				}
			}

			return arquivos;
		}

		@Override
		protected void process(List<Desempenho> desempenhos) {
			totalDeLinhasLbl.setText(String.valueOf(desempenho.totalLinha));
			linhaAtualLbl.setText(String.valueOf(desempenho.linhaAtual));
			linhasPorSegundoLbl.setText(numberFormat.format(desempenho.linhasPorSegundo) + " l/s");
		}

		@Override
		public void done() {
			voltarButton.setEnabled(true);
			selecionarPastaButton.setEnabled(true);
			controlador.desconectar();
		}

		/**
		 * Points to the same relatorio.html that getPastaCaso and excluiRelatorio use, deleting
		 * any existing copy first; the result of that delete is not checked.
		 */
		private File getReportFile() {
			File pastaDadosValidador = configurador.getPastaDadosValidador();
			File pastaCaso = new File(pastaDadosValidador, Util.tiraBarra(context.getNumeroCaso()));
			File arquivo = new File(pastaCaso, "relatorio.html");
			if (arquivo.exists()) {
				arquivo.delete();
			}
			return arquivo;
		}

		/**
		 * Fetches the case record again and builds the template model: case and bank data,
		 * responsible employee contact, issue date, embedded images, per-file states and the error
		 * iterator. It returns true only when the template is written without an IOException.
		 */
		private boolean gerarRelatorio(ErrorReportCmd errorReportCmd) {
			GetAtendimentoCmd getAtendimentoCmd = app.getBean(GetAtendimentoCmd.class);
			Atendimento atendimento = getAtendimentoCmd.get(context.getNumeroCaso());

			Map<String, Object> map = new HashMap<String, Object>();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			map.put("numeroCaso", atendimento.getNumeroCaso());
			map.put("dataEmissao", sdf.format(new Date()));
			map.put("numeroBanco", atendimento.getNumeroBanco());
			map.put("nomeBanco", atendimento.getNomeBanco());
			map.put("nomeFuncionario", atendimento.getNomeFuncionarioResponsavel());
			map.put("telefoneFuncionario", atendimento.getTelefoneFuncionarioResponsavel());
			map.put("emailFuncionario", atendimento.getEmailFuncionarioResponsavel());
			// The images are embedded as Base64 strings, so the report needs no separate image
			// files next to it.
			putImages(map);
			File pastaConfig = new File(configurador.getPastaDadosValidador(), "conf");
			File pastaImagens = new File(pastaConfig, "imagens");
			// The logo comes from conf/imagens under the data folder, chosen by Util.getBrasao for
			// this computer's number; its extension goes to the template as extensaoLogo.
			File brasaoFile = Util.getBrasao(pastaImagens.getAbsolutePath(), context.getNumeroComputador());
			putImage(map, "logoBase64", brasaoFile);
			map.put("extensaoLogo", FilenameUtils.getExtension(brasaoFile.getName()));

			putDadoFormatoConteudo(map);

			// An iterator can be walked once, so the template gets a single pass over the
			// collected errors.
			map.put("erros", this.errorReportCmd.iterator());

			ProcessTemplate processTemplate = new ProcessTemplate();
			// getReportFile deletes the old file before the writer opens it; a failure while
			// writing is logged and makes the method return false.
			try (FileWriter fileWriter = new FileWriter(getReportFile())) {
				processTemplate.process(map, "templates/relatorio-inconsistencias.html", fileWriter, "ISO-8859-1");
				return true;
			} catch (IOException e) {
				log.error("Erro ao gerar relatório de inconsistência", e);
			}

			return false;
		}

		private void putImages(Map<String, Object> map) {
			putImage(map, "imageOk", "telas/recursos/check_OK.jpg");
			putImage(map, "imageErro", "telas/recursos/check_erro.jpg");
			putImage(map, "imageWait", "telas/recursos/check_wait.jpg");
		}

		private void putImage(Map<String, Object> map, String name, String path) {
			// Reads a classpath resource into Base64; on an IOException the key is left out of the
			// map and the error is only logged.
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
				byte[] byteArray = StreamUtils.copyToByteArray(in);
				String image = Base64.encodeBase64String(byteArray);
				map.put(name, image);
			} catch (IOException e) {
				log.error("Erro ao localizar image: " + path, e);
			}
		}

		private void putImage(Map<String, Object> map, String name, File arquivo) {
			// Same as the classpath version, but reads from a file on disk.
			try {
				byte[] byteArray = FileUtils.readFileToByteArray(arquivo);
				String image = Base64.encodeBase64String(byteArray);
				map.put(name, image);
			} catch (IOException e) {
				log.error("Erro ao localizar image: " + arquivo.getAbsolutePath(), e);
			}
		}

		/**
		 * Turns each file's two cell icons into text by comparing them with the ok and error icon
		 * objects; any other icon, wait or processing, becomes "wait". Example: a run stopped by a
		 * CONTAS content error leaves TITULARES, EXTRATO and ORIGEM_DESTINO content as "wait".
		 * Rows follow enum order.
		 */
		private void putDadoFormatoConteudo(Map<String, Object> map) {
			List<DadoFormatoConteudo> dados = new ArrayList<DadoFormatoConteudo>(5);
			for (NomeArquivo nomeArquivo : NomeArquivo.values()) {
				if (formatoLabels.containsKey(nomeArquivo)) {
					DadoFormatoConteudo dadoFormatoConteudo = new DadoFormatoConteudo();
					dadoFormatoConteudo.nomeArquivo = nomeArquivo;
					if (formatoLabels.get(nomeArquivo).getIcon().equals(okLabel.getIcon())) {
						dadoFormatoConteudo.formato = "ok";
					} else if (formatoLabels.get(nomeArquivo).getIcon().equals(erroLabel.getIcon())) {
						dadoFormatoConteudo.formato = "erro";
					} else {
						dadoFormatoConteudo.formato = "wait";
					}

					// conteudoLabels has the same keys as formatoLabels, so this lookup is covered
					// by the formatoLabels check above.
					if (conteudoLabels.get(nomeArquivo).getIcon().equals(okLabel.getIcon())) {
						dadoFormatoConteudo.conteudo = "ok";
					} else if (conteudoLabels.get(nomeArquivo).getIcon().equals(erroLabel.getIcon())) {
						dadoFormatoConteudo.conteudo = "erro";
					} else {
						dadoFormatoConteudo.conteudo = "wait";
					}

					dados.add(dadoFormatoConteudo);
				}
			}
			map.put("arquivos", dados);
		}

		/**
		 * Returns the frame's shared performance object, not a per-worker copy.
		 */
		public Desempenho getDesempenho() {
			return desempenho;
		}

		public File getPastaArquivosValidacao() {
			return pastaArquivosValidacao;
		}

		public void setPastaArquivosValidacao(File pastaArquivosValidacao) {
			this.pastaArquivosValidacao = pastaArquivosValidacao;
		}
	}

	/**
	 * The case folder sits under the data folder and is named from the case number after
	 * Util.tiraBarra; getReportFile builds the same path.
	 */
	public File getPastaCaso() {
		File pastaDadosValidador = configurador.getPastaDadosValidador();
		return new File(pastaDadosValidador, Util.tiraBarra(context.getNumeroCaso()));
	}

}
