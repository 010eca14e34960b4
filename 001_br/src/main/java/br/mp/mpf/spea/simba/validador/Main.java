/*
 * Starts the desktop validator: it sets the system look and feel, installs a global handler for
 * uncaught exceptions, loads the Spring context from spring-test.xml and applies the -t/-d flags
 * to the Configurador. The startup checks then run on a separate thread named "start" while the
 * entry window is on screen. The static app and frmEntrada fields are shared between main and that
 * thread. start() ends by opening the connection form, opening the atendimento form, or closing
 * the program through exit().
 */
package br.mp.mpf.spea.simba.validador;

import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.util.ViewUtil;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import telas.frmConexao;
import telas.frmEntrada;
import telas.frmIdentificaAtendimento;

public class Main {

	private static final Logger log = LoggerFactory.getLogger(Main.class);

	private static ConfigurableApplicationContext app;
	
	private static frmEntrada frmEntrada;

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// A NegocioException only shows an info dialog and the program keeps running; any
				// other throwable is logged, reported, and ends the process with status 1.
				if(e instanceof NegocioException ) {
					log.warn(e.getMessage());
					ViewUtil.showInfoDialog(e.getMessage());  
					return; 
				}
				
				try {
					log.error("Erro interno do sistema.", e);
				} catch (Exception e1) {
					e.printStackTrace();
					e1.printStackTrace();
				}
				ViewUtil.showErrorDialog("Ocorreu um erro interno do sistema e o mesmo será fechado.");
				System.exit(1);
			}
		});

		app = new ClassPathXmlApplicationContext("spring-test.xml");
		Configurador configurador = app.getBean(Configurador.class);
		
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				String argumento = args[i].trim();
				// Matching uses startsWith, so "-teste" also counts; because of the else-if, an
				// argument counts for at most one of the two flags, but separate arguments can set
				// both.
				if(argumento.startsWith("-t")) {
					configurador.setAmbienteTeste(true);
				} else if(argumento.startsWith("-d")) {
					configurador.setAmbienteDesenv(true);
				}
			}
		}
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});
		thread.setName("start");
		
		// The entry window is created before the thread starts, because start() and exit() read
		// frmEntrada.
		frmEntrada = new frmEntrada();

		thread.start();		
	}

	public static void start() {
		try {
			Configurador configurador = app.getBean(Configurador.class);
			log.debug("Versão do {}: {}"  , configurador.getNomePrograma(), configurador.getVersao());
	
			configurador.criarPastaDadosValidadorConf();
			log.debug("Utilizando pasta dadosValidador: {}", configurador.getPastaDadosValidador());
			configurador.checkEscreveLogSim();
			
			ControladorValidador controlador = app.getBean(ControladorValidador.class);
	
			String versaoArquivoCertificados = configurador.getVersaoArquivoCertificados();
			// Certificates are installed only when no certificate file version is recorded yet.
			if (versaoArquivoCertificados == null) {
				controlador.instalarCertificadosVamp();
			}
	
			boolean testaConexao = false;
			try {
				testaConexao = controlador.testaConexao();
			} catch (Exception e) {
				log.error("Erro ao testar conexão.", e);
			}
	
			// If the connection test fails or throws, the connection form replaces the entry
			// window, and the certificate update and version check are skipped.
			if(!testaConexao) {
				frmConexao frmConexao = app.getBean(frmConexao.class);
				frmConexao.setVisible(true);
				frmEntrada.setVisible(false);
				frmEntrada.dispose();
				return;
			}

			controlador.atualizarCertificados();
	
			if (!controlador.isVersaoAtual()) {
				StringBuilder msg = new StringBuilder();
				msg.append("A versão (");
				msg.append(configurador.getVersao());
				msg.append(") de seu validador não é a atual.<br>Baixe a versão mais nova em <a href='");
				msg.append(configurador.getSiteVersao());
				msg.append("'>");
				msg.append(configurador.getSiteVersao());
				msg.append("</a>");
				log.error(msg.toString());
				// exit() ends the process, so an outdated validator never reaches the atendimento
				// form.
				exit(msg.toString());
			}
	
			frmIdentificaAtendimento frmIdentificaAtendimento = app.getBean(frmIdentificaAtendimento.class);
			frmIdentificaAtendimento.setVisible(true);
			frmEntrada.setVisible(false);
			frmEntrada.dispose();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			exit("Ocorreu um erro interno do sistema e o mesmo será fechado.");
		}
	}
	
	private static void exit(String msg) {
		frmEntrada.setVisible(false);
		ViewUtil.showErrorDialog(msg);
		System.exit(1);		
	}
}
