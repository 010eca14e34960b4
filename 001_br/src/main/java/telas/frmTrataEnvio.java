/*
 * Builds and runs the third step of a bank-data validator wizard, where one button generates the
 * send file and then its hash. Spring creates a new frame for each lookup, fills the injected
 * context, validator controller and configurator, and then calls setup. Clicking Gerar disables
 * both buttons, resets the screen and starts a SwingWorker. That worker calls the controller's two
 * generation steps in order, sets each step's status icon, shows the output folder and reads the
 * hash file's contents. Voltar returns to the frame given through setFrmSelecionaDiretorio, and
 * both Fechar and the window's close box ask for confirmation before ending the JVM.
 */
package telas;

import br.mp.mpf.asspa.client.Arquivo;
import br.mp.mpf.asspa.client.Util;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.spea.simba.validador.ControladorValidador;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each Spring lookup its own frame, so every frame has its own worker state,
 * file list and previous-step link.
 */
@Component
@Scope("prototype")
public class frmTrataEnvio extends javax.swing.JFrame {

	private static final long serialVersionUID = 1902376867844955154L;
	private static final Logger log = LoggerFactory.getLogger(frmTrataEnvio.class);
	
	/**
	 * Gets the absolute paths of the zip and then the hash file appended after each run that gets
	 * through both generation steps; nothing in this class ever removes entries.
	 */
	private List<String> arquivos = new ArrayList<String>();
	/**
	 * Holds the previous step's frame, which Voltar shows again; it stays null until
	 * setFrmSelecionaDiretorio is called.
	 */
	private frmSelecionaDiretorio frmSelecionaDiretorio;

	@Inject
	private Context context;

	@Inject
	private ControladorValidador controlador;

	@Inject
	private Configurador configurador;
	
	/** Creates new form frmTrataEnvio */
	public frmTrataEnvio() {
		// Runs before Spring injects the fields, so the components exist here but context is still
		// null; anything that reads the context belongs in setup.
		initComponents();
	}

	@PostConstruct
	public void setup() {
		// Overwrites the text that initComponents put into these four components with the real
		// case number and empty values.
		jLblCaso.setText(context.getNumeroCaso());
		jLblCodigoHASH.setText("");
		jTxtDetalhes.setText("");
		jLblLocalArquivoEnvio.setText("");
		// These three labels stay hidden. They only serve as icon sources for the step indicators
		// jLblStatusArquivo and jLblStatusHash.
		jLbl_OK.setVisible(false);
		jLbl_erro.setVisible(false);
		jLbl_wait.setVisible(false);

		// Both step indicators start on the wait icon, replacing the OK icon that initComponents
		// gave them.
		zeraIcones();
	}

	public void setFrmSelecionaDiretorio(
			frmSelecionaDiretorio frmSelecionaDiretorio) {
		this.frmSelecionaDiretorio = frmSelecionaDiretorio;
	}

	private void zeraIcones() {

		// Copies the icon from the hidden wait label instead of loading the image again, so
		// initComponents must have run first.
		jLblStatusArquivo.setIcon(jLbl_wait.getIcon());
		jLblStatusHash.setIcon(jLbl_wait.getIcon());
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")

	private void initComponents() {

		jPanelCorpo = new javax.swing.JPanel();
		jLblPasso3 = new javax.swing.JLabel();
		jLblDescricao = new javax.swing.JLabel();
		jLblInstrucao = new javax.swing.JLabel();
		jLblGerarArquivo = new javax.swing.JLabel();
		jBtnGerar = new javax.swing.JButton();
		jLblGerarHash = new javax.swing.JLabel();
		jLblStatusArquivo = new javax.swing.JLabel();
		jLblStatusHash = new javax.swing.JLabel();
		jLblLocalizacao = new javax.swing.JLabel();
		jBtnVoltar = new javax.swing.JButton();
		jBtnFechar = new javax.swing.JButton();
		jLblMensagem = new javax.swing.JLabel();
		jLblCaso = new javax.swing.JLabel();
		jScrollDetalhes = new javax.swing.JScrollPane();
		jTxtDetalhes = new javax.swing.JTextArea();
		jLbl_OK = new javax.swing.JLabel();
		jLbl_wait = new javax.swing.JLabel();
		jLbl_erro = new javax.swing.JLabel();
		jLblLocalArquivoEnvio = new javax.swing.JLabel();
		jLblTituloHash = new javax.swing.JLabel();
		jLblCodigoHASH = new javax.swing.JLabel();
		jLblAtencao = new javax.swing.JLabel();

		// Exiting is combined with the windowClosing listener below; listeners run before JFrame
		// applies this default operation, which lets the listener switch the operation off when
		// the user declines.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Validador Banc\u00e1rio - Passo 3");
		addWindowListener(new java.awt.event.WindowAdapter() {

			public void windowClosing(java.awt.event.WindowEvent evt) {
				confirmaFecharPrograma();
			}
		});

		jPanelCorpo.setBackground(new java.awt.Color(255, 255, 255));
		jPanelCorpo.setAutoscrolls(true);
		jLblPasso3.setFont(new java.awt.Font("Tahoma", 1, 18));
		jLblPasso3.setForeground(new java.awt.Color(102, 102, 0));
		jLblPasso3.setText("Passo 3 - Gerar arquivo para envio");
		jLblDescricao.setForeground(new java.awt.Color(154, 104, 153));
		jLblDescricao.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLblDescricao.setText("<html>Este programa visa auxiliar as institui\u00e7\u00f5es banc\u00e1rias no preenchimento dos arquivos de dados de quebras de sigilo banc\u00e1rio.</html");
		jLblDescricao.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLblDescricao.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jLblInstrucao.setForeground(new java.awt.Color(102, 102, 0));
		jLblInstrucao.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLblInstrucao.setText("<html>Neste passo o programa ir\u00e1 gerar arquivo(s) para envio pelo programa Transmissor</html>");
		jLblInstrucao.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLblInstrucao.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jLblGerarArquivo.setForeground(new java.awt.Color(102, 102, 0));
		jLblGerarArquivo.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLblGerarArquivo.setText("Gerar arquivo de envio");
		jLblGerarArquivo.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLblGerarArquivo.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jBtnGerar.setText("Gerar");
		// Listens for mouse releases rather than button actions, so a disabled button still
		// reaches the handler and the handler must check isEnabled itself; keyboard activation of
		// the button does not reach this listener.
		jBtnGerar.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				jBtnGerarMouseReleased(evt);
			}
		});
		jLblGerarHash.setForeground(new java.awt.Color(102, 102, 0));
		jLblGerarHash.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLblGerarHash.setText("Gerar hash");
		jLblGerarHash.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLblGerarHash.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		// Both step indicators get the OK image here only until setup calls zeraIcones.
		jLblStatusArquivo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		jLblStatusHash.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		jLblLocalizacao.setForeground(new java.awt.Color(102, 102, 0));
		jLblLocalizacao.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLblLocalizacao.setText("Localiza\u00e7\u00e3o da pasta dadosValidador a ser informada ao Transmissor:");
		jLblLocalizacao.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLblLocalizacao.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jBtnVoltar.setText("<< Voltar");
		jBtnVoltar.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				jBtnVoltarMouseReleased(evt);
			}
		});
		jBtnFechar.setText("Fechar");
		jBtnFechar.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				// Fechar goes through the same confirmation as closing the window.
				confirmaFecharPrograma();
			}
		});
		jLblMensagem.setForeground(new java.awt.Color(102, 102, 0));
		jLblMensagem.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLblMensagem.setText("Mensagens do Sistema");
		jLblMensagem.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLblMensagem.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jLblCaso.setFont(new java.awt.Font("Tahoma", 1, 14));
		jLblCaso.setForeground(new java.awt.Color(102, 102, 0));
		jLblCaso.setText("COMPUTADOR-001082");
		jTxtDetalhes.setColumns(20);
		jTxtDetalhes.setEditable(false);
		jTxtDetalhes.setRows(10);
		jScrollDetalhes.setViewportView(jTxtDetalhes);
		// These three labels are loaded from classpath resources and then kept hidden by setup;
		// their icons are the only part the status updates use.
		jLbl_OK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		jLbl_wait.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_wait.jpg")));
		jLbl_erro.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_erro.jpg")));
		jLblLocalArquivoEnvio.setFont(new java.awt.Font("Tahoma", 1, 14));
		jLblLocalArquivoEnvio.setForeground(new java.awt.Color(102, 102, 0));
		jLblLocalArquivoEnvio.setText("C:\\WorkNetBean\\dadosPapaDados\\000.001-2007\\Envio");
		jLblLocalArquivoEnvio.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLblTituloHash.setForeground(new java.awt.Color(102, 102, 0));
		jLblTituloHash.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLblTituloHash.setText("C\u00f3digo HASH");
		jLblTituloHash.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLblTituloHash.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jLblCodigoHASH.setFont(new java.awt.Font("Tahoma", 1, 14));
		jLblCodigoHASH.setForeground(new java.awt.Color(102, 102, 0));
		jLblCodigoHASH.setText("123XPTO987AAB4CC7739GGH0789KCX");
		jLblAtencao.setForeground(java.awt.Color.red);
		jLblAtencao.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLblAtencao.setText("<html>Aten\u00e7\u00e3o: N\u00e3o abra ou altere os arquivos gerados, pois isso caraterizar\u00e1 <br> uma altera\u00e7\u00e3o indevida e, assim, os dados n\u00e3o ser\u00e3o aceitos.</html>");
		jLblAtencao.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLblAtencao.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		// Horizontal layout: description, title block, step rows and buttons are stacked in
		// parallel groups with fixed preferred widths, e.g. the details area is 463 wide and the
		// path label 476.
		GroupLayout jPanelCorpoLayout = new GroupLayout(jPanelCorpo);
		jPanelCorpo.setLayout(jPanelCorpoLayout);
		jPanelCorpoLayout.setHorizontalGroup(
    jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    .addGroup(jPanelCorpoLayout.createSequentialGroup()
        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLblDescricao, GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLblPasso3, GroupLayout.PREFERRED_SIZE, 390, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLblInstrucao, GroupLayout.PREFERRED_SIZE, 399, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBtnGerar, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLblAtencao, GroupLayout.PREFERRED_SIZE, 476, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelCorpoLayout.createSequentialGroup()
                        .addComponent(jLblGerarArquivo, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                        .addGap(22, 22, 22)
                        .addComponent(jLblStatusArquivo))
                    .addGroup(jPanelCorpoLayout.createSequentialGroup()
                        .addComponent(jLblGerarHash, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addGap(83, 83, 83)
                        .addComponent(jLblStatusHash))
                    .addComponent(jLblCaso, GroupLayout.PREFERRED_SIZE, 313, GroupLayout.PREFERRED_SIZE)))
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelCorpoLayout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLblCodigoHASH, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelCorpoLayout.createSequentialGroup()
                        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLblTituloHash, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLblLocalArquivoEnvio, GroupLayout.PREFERRED_SIZE, 476, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLblLocalizacao, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                        .addGap(19, 19, 19))))
            .addGroup(jPanelCorpoLayout.createSequentialGroup()
                .addGap(32, 32, 32)
                .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLblMensagem, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addGroup(GroupLayout.Alignment.LEADING, jPanelCorpoLayout.createSequentialGroup()
                            .addComponent(jBtnVoltar, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                            .addGap(57, 57, 57)
                            .addComponent(jLbl_OK)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jLbl_erro)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jLbl_wait)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jBtnFechar, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jScrollDetalhes, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 463, GroupLayout.PREFERRED_SIZE)))))
        .addContainerGap())
);
		// Vertical layout puts the components top to bottom in reading order, with the bottom row
		// of buttons and hidden icon labels aligned together and a 154-pixel gap below them.
		jPanelCorpoLayout.setVerticalGroup(
    jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    .addGroup(jPanelCorpoLayout.createSequentialGroup()
        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLblDescricao, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
            .addGroup(jPanelCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLblPasso3)
                .addGap(12, 12, 12)
                .addComponent(jLblCaso)))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLblInstrucao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLblAtencao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addGap(14, 14, 14)
        .addComponent(jBtnGerar)
        .addGap(1, 1, 1)
        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
            .addComponent(jLblGerarArquivo, GroupLayout.Alignment.TRAILING)
            .addComponent(jLblStatusArquivo, GroupLayout.Alignment.TRAILING))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLblGerarHash, GroupLayout.Alignment.TRAILING)
            .addComponent(jLblStatusHash, GroupLayout.Alignment.TRAILING))
        .addGap(11, 11, 11)
        .addComponent(jLblLocalizacao)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLblLocalArquivoEnvio, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLblTituloHash)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLblCodigoHASH)
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(jLblMensagem)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jScrollDetalhes, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(jPanelCorpoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jBtnVoltar)
            .addComponent(jLbl_wait)
            .addComponent(jLbl_erro)
            .addComponent(jLbl_OK)
            .addComponent(jBtnFechar))
        .addGap(154, 154, 154))
);
		getContentPane().add(jPanelCorpo, java.awt.BorderLayout.CENTER);

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a 543x568 window on the screen, e.g. on 1920x1080 the top-left corner lands at
		// (688, 256).
		setBounds((screenSize.width - 543) / 2, (screenSize.height - 568) / 2, 543, 568);
	}


	private void confirmaFecharPrograma() {

		// Only an explicit Yes returns YES_OPTION; No or dismissing the dialog takes the else
		// branch.
		int intOpcao = JOptionPane.showConfirmDialog(this,
				"Fechar Programa?", "Validador Bancário",
				JOptionPane.YES_NO_OPTION);
		if (intOpcao == JOptionPane.YES_OPTION) {
			// Ends the whole JVM at once, including a generation worker that may still be running.
			System.exit(0);
		} else {
			// Called from windowClosing, this switch happens before JFrame looks at the close
			// operation, so declining keeps the window open instead of exiting.
			setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		}
	}

	/**
	 * setFrmSelecionaDiretorio must have been called before this runs. This frame is disposed and
	 * the previous step's frame is shown again. A mouse listener also fires on a disabled button,
	 * so nothing happens while a generation runs.
	 */
	private void jBtnVoltarMouseReleased(java.awt.event.MouseEvent evt) {
		if (!jBtnVoltar.isEnabled()) {
			return;
		}
		setVisible(false);
		dispose();
		frmSelecionaDiretorio.setVisible(true);
	}

	private void jBtnGerarMouseReleased(java.awt.event.MouseEvent evt) {
		// The guard matters because the mouse listener fires even on a disabled button; without it
		// a click during generation would start a second worker on the same folder.
		if (jBtnGerar.isEnabled()) {
			abre();
		}
	}

	/** Limpa a tela e inicia a geração do arquivo de envio em segundo plano.
	 */
	private void abre() {
		
		// Both buttons stay disabled until the worker's done re-enables them, which blocks a new
		// generation and a return to the previous step in the meantime.
		jBtnGerar.setEnabled(false);
		jBtnVoltar.setEnabled(false);

		jTxtDetalhes.setText("");
		jLblLocalArquivoEnvio.setText("");
		jLblCodigoHASH.setText("");
		zeraIcones();

		// A SwingWorker runs only once, so each click needs a fresh instance.
		TarefaBackground t = new TarefaBackground();
		t.execute();
	}

	private static class Mensagem {
		
	}
	
	/**
	 * The file generation runs off the event thread; its label and icon changes are handed to the
	 * event thread with invokeLater. Mensagem is the type of the values passed to publish.
	 */
	private class TarefaBackground extends SwingWorker<Void, Mensagem> {

        /**
         * Stays "-" unless the hash file is read successfully, so the hash label shows "-" after
         * any failed step or read error.
         */
        private String hashArquivo = "-";
        
		@Override
		protected Void doInBackground() {

			// On failure the icons are reset, the file step is marked with the error icon, and the
			// send folder is passed to Arquivo.apaga before returning; done still runs and
			// re-enables the buttons.
			if (!controlador.gerarArquivoEnvio()) {
				SwingUtilities.invokeLater(() -> {
					zeraIcones();
					jLblStatusArquivo.setIcon(jLbl_erro.getIcon());
				});

				//Em caso de erro, limpa a pasta
				Arquivo.apaga(context.getPastaEnvio().getAbsolutePath());
				return null;
			}

			// On Windows the separator is a backslash, which is special in a regex, so it is
			// escaped as "\\\\" before it is used as the split pattern.
			String sPastaValidador[] = System.getProperty("user.dir")
					.split(File.separator.equalsIgnoreCase("\\") ? "\\\\" : File.separator);

			String sPastaProgramas = "";
			// Drops the last segment of the working directory and keeps a trailing separator,
			// giving its parent, e.g. "C:\Prog\Validador" becomes "C:\Prog\" and "/home/u/app"
			// becomes "/home/u/".
			for (int i = 0; i < sPastaValidador.length - 1; i++) {
				sPastaProgramas += sPastaValidador[i] + File.separator;
			}

			// Wrapped in html so the label can break a long path over several lines; with the
			// example above it shows C:\Prog\dadosValidador.
			String localArquivoEnvio = "<html>"+ sPastaProgramas + "dadosValidador</html>";
			SwingUtilities.invokeLater(() -> jLblLocalArquivoEnvio.setText(localArquivoEnvio));
			log.info("Aquivo de envio gerado com êxito.");
			// The file step is marked OK only after the path has been queued for display; both
			// updates go to the event thread in that order.
			SwingUtilities.invokeLater(() -> jLblStatusArquivo.setIcon(jLbl_OK.getIcon()));

			// A hash failure marks only the hash step as an error, leaving the file step OK;
			// unlike the first failure, the send folder is not passed to Arquivo.apaga.
			if (!controlador.gerarHashArquivoZIP()) {
				SwingUtilities.invokeLater(() -> jLblStatusHash.setIcon(jLbl_erro.getIcon()));
				return null;
			}
			
			log.info("Aquivo de HASH gerado com êxito.");
			SwingUtilities.invokeLater(() -> jLblStatusHash.setIcon(jLbl_OK.getIcon()));

			// Both names are built from the case number after Util.tiraBarra, in the context's
			// send folder, e.g. base B gives B.zip and B.zip.hash.
			File arquivoHash = new File(context.getPastaEnvio(),
					Util.tiraBarra(context.getNumeroCaso()) + ".zip.hash");

			File arquivoZip = new File(context.getPastaEnvio(),
					Util.tiraBarra(context.getNumeroCaso()) + ".zip");

			arquivos.add(arquivoZip.getAbsolutePath());
			arquivos.add(arquivoHash.getAbsolutePath());

			try {
				// Only the hash file's contents as returned by getLinha are shown; if reading
				// fails the error is logged and the label keeps "-".
				hashArquivo = new Arquivo(arquivoHash).getLinha();
			} catch (IOException e) {
			    log.error("Erro ao ler arquivo hash do atendimento: " + arquivoHash.getAbsolutePath(), e);
			}
			
			// Reached only after both generation steps succeed, so the configurator records the
			// case number with its current version only for a full run.
			configurador.setConfig(context.getNumeroCaso(), configurador.getVersao());

			publish(new Mensagem());
			
			return null;
		}

		@Override
		protected void process(List<Mensagem> mensagens) {

		}

		@Override
		public void done() {

			// Runs on the event thread after doInBackground returns on any path, so the buttons
			// come back whether the run succeeded or stopped early.
			jBtnGerar.setEnabled(true);
			jBtnVoltar.setEnabled(true);
			
			// Reading hashArquivo here, after the background work has finished, is what shows the
			// hash from the completed run.
			jLblCodigoHASH.setText(hashArquivo);
		}
	}

	private javax.swing.JButton jBtnFechar;
	private javax.swing.JButton jBtnGerar;
	private javax.swing.JButton jBtnVoltar;
	private javax.swing.JLabel jLblLocalizacao;
	private javax.swing.JLabel jLblTituloHash;
	private javax.swing.JLabel jLblPasso3;
	private javax.swing.JLabel jLblDescricao;
	private javax.swing.JLabel jLblInstrucao;
	private javax.swing.JLabel jLblGerarArquivo;
	private javax.swing.JLabel jLblAtencao;
	private javax.swing.JLabel jLblGerarHash;
	private javax.swing.JLabel jLblStatusArquivo;
	private javax.swing.JLabel jLblStatusHash;
	private javax.swing.JLabel jLblCaso;
	private javax.swing.JLabel jLblCodigoHASH;
	private javax.swing.JTextArea jTxtDetalhes;
	private javax.swing.JLabel jLblLocalArquivoEnvio;
	private javax.swing.JLabel jLblMensagem;
	private javax.swing.JLabel jLbl_OK;
	private javax.swing.JLabel jLbl_erro;
	private javax.swing.JLabel jLbl_wait;
	private javax.swing.JPanel jPanelCorpo;
	private javax.swing.JScrollPane jScrollDetalhes;

}
