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
 * Prototype scope gives each lookup a new frame with its own file list and worker state.
 */
@Component
@Scope("prototype")
public class frmTrataEnvio extends javax.swing.JFrame {

	private static final long serialVersionUID = 1902376867844955154L;
	private static final Logger log = LoggerFactory.getLogger(frmTrataEnvio.class);
	
	private List<String> arquivos = new ArrayList<String>();
	private frmSelecionaDiretorio frmSelecionaDiretorio;

	@Inject
	private Context context;

	@Inject
	private ControladorValidador controlador;

	@Inject
	private Configurador configurador;
	
	/** Creates new form frmTrataEnvio */
	public frmTrataEnvio() {
		// The components must exist before setup() runs, because setup() writes to these labels.
		initComponents();
	}

	/**
	 * This runs after injection. The context field is still null in the constructor, so the case
	 * number can only be filled in here.
	 */
	@PostConstruct
	public void setup() {
		jLblCaso.setText(context.getNumeroCaso());
		jLblCodigoHASH.setText("");
		jLblDetalhes.setText("");
		jLblLocalArquivoEnvio.setText("");
		// These three labels stay hidden. They only serve as icon sources for the step indicators
		// jLabel_f0 and jLabel_f1.
		jLbl_OK.setVisible(false);
		jLbl_erro.setVisible(false);
		jLbl_wait.setVisible(false);

		zeraIcones();
	}

	public void setFrmSelecionaDiretorio(
			frmSelecionaDiretorio frmSelecionaDiretorio) {
		this.frmSelecionaDiretorio = frmSelecionaDiretorio;
	}

	/**
	 * The wait icon is copied from jLbl_wait, so this must run after initComponents has created
	 * that label.
	 */
	private void zeraIcones() {

		jLabel_f0.setIcon(jLbl_wait.getIcon());
		jLabel_f1.setIcon(jLbl_wait.getIcon());
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")

	private void initComponents() {

		jPanel1 = new javax.swing.JPanel();
		jLabel3 = new javax.swing.JLabel();
		jLabel4 = new javax.swing.JLabel();
		jLabel5 = new javax.swing.JLabel();
		jLabel6 = new javax.swing.JLabel();
		jBtnGerar = new javax.swing.JButton();
		jLabel8 = new javax.swing.JLabel();
		jLabel_f0 = new javax.swing.JLabel();
		jLabel_f1 = new javax.swing.JLabel();
		jLabel18 = new javax.swing.JLabel();
		jBtnVoltar = new javax.swing.JButton();
		jBtnFechar = new javax.swing.JButton();
		jLblMensagem = new javax.swing.JLabel();
		jLblCaso = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jLblDetalhes = new javax.swing.JTextArea();
		jLbl_OK = new javax.swing.JLabel();
		jLbl_wait = new javax.swing.JLabel();
		jLbl_erro = new javax.swing.JLabel();
		jLblLocalArquivoEnvio = new javax.swing.JLabel();
		jLabel20 = new javax.swing.JLabel();
		jLblCodigoHASH = new javax.swing.JLabel();
		jLabel7 = new javax.swing.JLabel();

		// Exit on close stays in effect only until the user first declines the confirmation in
		// confirmaFecharPrograma.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Validador Banc\u00e1rio - Passo 3");
		addWindowListener(new java.awt.event.WindowAdapter() {

			public void windowClosing(java.awt.event.WindowEvent evt) {
				confirmaFecharPrograma();
			}
		});

		jPanel1.setBackground(new java.awt.Color(255, 255, 255));
		jPanel1.setAutoscrolls(true);
		jLabel3.setFont(new java.awt.Font("Tahoma", 1, 18));
		jLabel3.setForeground(new java.awt.Color(102, 102, 0));
		jLabel3.setText("Passo 3 - Gerar arquivo para envio");
		jLabel4.setForeground(new java.awt.Color(154, 104, 153));
		jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel4.setText("<html>Este programa visa auxiliar as institui\u00e7\u00f5es banc\u00e1rias no preenchimento dos arquivos de dados de quebras de sigilo banc\u00e1rio.</html");
		jLabel4.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel4.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jLabel5.setForeground(new java.awt.Color(102, 102, 0));
		jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel5.setText("<html>Neste passo o programa ir\u00e1 gerar arquivo(s) para envio pelo programa Transmissor</html>");
		jLabel5.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel5.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jLabel6.setForeground(new java.awt.Color(102, 102, 0));
		jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel6.setText("Gerar arquivo de envio");
		jLabel6.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel6.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jBtnGerar.setText("Gerar");
		jBtnGerar.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				jBtnGerarMouseReleased(evt);
			}
		});
		jLabel8.setForeground(new java.awt.Color(102, 102, 0));
		jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel8.setText("Gerar hash");
		jLabel8.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel8.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jLabel_f0.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		jLabel_f1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		jLabel18.setForeground(new java.awt.Color(102, 102, 0));
		jLabel18.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel18.setText("Localiza\u00e7\u00e3o da pasta dadosValidador a ser informada ao Transmissor:");
		jLabel18.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel18.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jBtnVoltar.setText("<< Voltar");
		jBtnVoltar.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				jBtnVoltarMouseReleased(evt);
			}
		});
		jBtnFechar.setText("Fechar");
		jBtnFechar.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseReleased(java.awt.event.MouseEvent evt) {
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
		jLblDetalhes.setColumns(20);
		jLblDetalhes.setEditable(false);
		jLblDetalhes.setRows(10);
		jScrollPane1.setViewportView(jLblDetalhes);
		jLbl_OK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_OK.jpg")));
		jLbl_wait.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_wait.jpg")));
		jLbl_erro.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/check_erro.jpg")));
		jLblLocalArquivoEnvio.setFont(new java.awt.Font("Tahoma", 1, 14));
		jLblLocalArquivoEnvio.setForeground(new java.awt.Color(102, 102, 0));
		jLblLocalArquivoEnvio.setText("C:\\WorkNetBean\\dadosPapaDados\\000.001-2007\\Envio");
		jLblLocalArquivoEnvio.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel20.setForeground(new java.awt.Color(102, 102, 0));
		jLabel20.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel20.setText("C\u00f3digo HASH");
		jLabel20.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel20.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		jLblCodigoHASH.setFont(new java.awt.Font("Tahoma", 1, 14));
		jLblCodigoHASH.setForeground(new java.awt.Color(102, 102, 0));
		jLblCodigoHASH.setText("123XPTO987AAB4CC7739GGH0789KCX");
		jLabel7.setForeground(java.awt.Color.red);
		jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel7.setText("<html>Aten\u00e7\u00e3o: N\u00e3o abra ou altere os arquivos gerados, pois isso caraterizar\u00e1 <br> uma altera\u00e7\u00e3o indevida e, assim, os dados n\u00e3o ser\u00e3o aceitos.</html>");
		jLabel7.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel7.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
    jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    .addGroup(jPanel1Layout.createSequentialGroup()
        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 390, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 399, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBtnGerar, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 476, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                        .addGap(22, 22, 22)
                        .addComponent(jLabel_f0))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addGap(83, 83, 83)
                        .addComponent(jLabel_f1))
                    .addComponent(jLblCaso, GroupLayout.PREFERRED_SIZE, 313, GroupLayout.PREFERRED_SIZE)))
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLblCodigoHASH, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel20, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLblLocalArquivoEnvio, GroupLayout.PREFERRED_SIZE, 476, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel18, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                        .addGap(19, 19, 19))))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(32, 32, 32)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLblMensagem, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                            .addComponent(jBtnVoltar, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                            .addGap(57, 57, 57)
                            .addComponent(jLbl_OK)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jLbl_erro)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jLbl_wait)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jBtnFechar, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 463, GroupLayout.PREFERRED_SIZE)))))
        .addContainerGap())
);
		jPanel1Layout.setVerticalGroup(
    jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    .addGroup(jPanel1Layout.createSequentialGroup()
        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addGap(12, 12, 12)
                .addComponent(jLblCaso)))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addGap(14, 14, 14)
        .addComponent(jBtnGerar)
        .addGap(1, 1, 1)
        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
            .addComponent(jLabel6, GroupLayout.Alignment.TRAILING)
            .addComponent(jLabel_f0, GroupLayout.Alignment.TRAILING))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel8, GroupLayout.Alignment.TRAILING)
            .addComponent(jLabel_f1, GroupLayout.Alignment.TRAILING))
        .addGap(11, 11, 11)
        .addComponent(jLabel18)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLblLocalArquivoEnvio, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLabel20)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLblCodigoHASH)
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(jLblMensagem)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jBtnVoltar)
            .addComponent(jLbl_wait)
            .addComponent(jLbl_erro)
            .addComponent(jLbl_OK)
            .addComponent(jBtnFechar))
        .addGap(154, 154, 154))
);
		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// This centers a 543x568 window using integer division. On a 1366x768 screen, x =
		// (1366-543)/2 = 411 and y = (768-568)/2 = 100.
		setBounds((screenSize.width - 543) / 2, (screenSize.height - 568) / 2, 543, 568);
	}


	/**
	 * Answering Yes ends the JVM. Answering No switches the frame to DO_NOTHING_ON_CLOSE. JFrame
	 * applies its default close operation after the windowClosing listeners run, so without this
	 * switch a No on the first close would still exit under the initial EXIT_ON_CLOSE.
	 */
	private void confirmaFecharPrograma() {

		int intOpcao = JOptionPane.showConfirmDialog(this,
				"Fechar Programa?", "Validador Bancário",
				JOptionPane.YES_NO_OPTION);
		if (intOpcao == JOptionPane.YES_OPTION) {
			System.exit(0);
		} else {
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
		if (jBtnGerar.isEnabled()) {
			abre();
		}
	}

	/** Limpa a tela e inicia a geração do arquivo de envio em segundo plano.
	 */
	private void abre() {
		
		// The buttons stay disabled while the worker runs, so a second generation cannot start
		// until done() re-enables them.
		jBtnGerar.setEnabled(false);
		jBtnVoltar.setEnabled(false);

		jLblDetalhes.setText("");
		jLblLocalArquivoEnvio.setText("");
		jLblCodigoHASH.setText("");
		// Both step icons go back to the wait icon, so results from a previous run are not shown
		// while the new one runs.
		zeraIcones();

		TarefaBackground t = new TarefaBackground();
		t.execute();
	}

	/**
	 * Carries no data. It is used only as a signal through publish.
	 */
	private static class Mensagem {
		
	}
	
	/**
	 * The file generation runs off the event thread; its label and icon changes are handed to the
	 * event thread with invokeLater. Mensagem is the type of the values passed to publish.
	 */
	private class TarefaBackground extends SwingWorker<Void, Mensagem> {

        /**
         * This value stays "-" unless the hash file is read successfully.
         */
        private String hashArquivo = "-";
        
		@Override
		protected Void doInBackground() {

			// On failure, step 1 shows the error icon and the send folder is deleted. The method
			// returns before the hash step, so step 2 keeps the wait icon and done() shows the
			// default "-" as the hash.
			if (!controlador.gerarArquivoEnvio()) {
				SwingUtilities.invokeLater(() -> {
					zeraIcones();
					jLabel_f0.setIcon(jLbl_erro.getIcon());
				});

				//Em caso de erro, limpa a pasta
				Arquivo.apaga(context.getPastaEnvio().getAbsolutePath());
				return null;
			}

			// split takes a regular expression, so a Windows backslash separator must be passed as
			// the escaped pattern "\\\\"; a lone backslash would not compile as a pattern. Other
			// separators such as "/" are used as is.
			String sPastaValidador[] = System.getProperty("user.dir")
					.split(File.separator.equalsIgnoreCase("\\") ? "\\\\" : File.separator);

			String sPastaProgramas = "";
			// The last path segment is dropped, which leaves the parent of the working directory
			// with a trailing separator. For "C:\app\validador" the parts are "C:", "app" and
			// "validador", giving "C:\app\". For "/home/x" the parts are "", "home" and "x",
			// giving "/home/". With a single segment the result is empty.
			for (int i = 0; i < sPastaValidador.length - 1; i++) {
				sPastaProgramas += sPastaValidador[i] + File.separator;
			}

			// The label shows the "dadosValidador" folder next to the working directory, e.g.
			// "C:\app\dadosValidador".
			String localArquivoEnvio = "<html>"+ sPastaProgramas + "dadosValidador</html>";
			SwingUtilities.invokeLater(() -> jLblLocalArquivoEnvio.setText(localArquivoEnvio));
			log.info("Aquivo de envio gerado com êxito.");
			SwingUtilities.invokeLater(() -> jLabel_f0.setIcon(jLbl_OK.getIcon()));

			// A hash failure leaves the generated zip and the send folder in place. Only step 2
			// shows the error, and the hash text stays "-".
			if (!controlador.gerarHashArquivoZIP()) {
				SwingUtilities.invokeLater(() -> jLabel_f1.setIcon(jLbl_erro.getIcon()));
				return null;
			}
			
			log.info("Aquivo de HASH gerado com êxito.");
			SwingUtilities.invokeLater(() -> jLabel_f1.setIcon(jLbl_OK.getIcon()));

			// The hash file name is the zip name plus ".hash". Both names come from the case
			// number passed through Util.tiraBarra.
			File arquivoHash = new File(context.getPastaEnvio(),
					Util.tiraBarra(context.getNumeroCaso()) + ".zip.hash");

			File arquivoZip = new File(context.getPastaEnvio(),
					Util.tiraBarra(context.getNumeroCaso()) + ".zip");

			// Each successful run appends the zip and hash paths. Nothing in this class clears the
			// list, so generating again on the same frame adds them a second time.
			arquivos.add(arquivoZip.getAbsolutePath());
			arquivos.add(arquivoHash.getAbsolutePath());

			// If the hash file cannot be read, the error is logged and the run continues. The
			// label then shows "-" while both step icons show success.
			try {
				hashArquivo = new Arquivo(arquivoHash).getLinha();
			} catch (IOException e) {
			    log.error("Erro ao ler arquivo hash do atendimento: " + arquivoHash.getAbsolutePath(), e);
			}
			
			// The case configuration is saved only after both the zip and its hash were generated.
			configurador.setConfig(context.getNumeroCaso(), configurador.getVersao());

			publish(new frmTrataEnvio.Mensagem());
			
			return null;
		}

		@Override
		protected void process(List<Mensagem> mensagens) {

		}

		/**
		 * This runs after doInBackground returns on every path, including the early failure
		 * returns. It re-enables the buttons that abre() disabled.
		 */
		@Override
		public void done() {

			jBtnGerar.setEnabled(true);
			jBtnVoltar.setEnabled(true);
			
			jLblCodigoHASH.setText(hashArquivo);
		}
	}

	private javax.swing.JButton jBtnFechar;
	private javax.swing.JButton jBtnGerar;
	private javax.swing.JButton jBtnVoltar;
	private javax.swing.JLabel jLabel18;
	private javax.swing.JLabel jLabel20;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabel_f0;
	private javax.swing.JLabel jLabel_f1;
	private javax.swing.JLabel jLblCaso;
	private javax.swing.JLabel jLblCodigoHASH;
	private javax.swing.JTextArea jLblDetalhes;
	private javax.swing.JLabel jLblLocalArquivoEnvio;
	private javax.swing.JLabel jLblMensagem;
	private javax.swing.JLabel jLbl_OK;
	private javax.swing.JLabel jLbl_erro;
	private javax.swing.JLabel jLbl_wait;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JScrollPane jScrollPane1;

}
