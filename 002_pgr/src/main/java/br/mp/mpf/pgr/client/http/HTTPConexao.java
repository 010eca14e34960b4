/*
 * Wraps a ConexaoHTTPDAO built from the configuration file and exposes the client's server calls:
 * a connectivity test, a version check that can download and install a new build, message
 * retrieval, file downloads, and generic get and post. setup runs once after injection and calls
 * fazConexao, which reads timeouts and proxy settings through getTimeout and getSenha and then
 * creates the DAO; resetConexao and retorno rebuild it. Every request method uses the conexao
 * field, so setup must have run first. testaConexao sets the conectando and senhaProxy state that
 * getSenha later reads to reuse a proxy password without prompting.
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.asspa.client.Arquivo;
import br.mp.mpf.asspa.client.ConexaoHTTPDAO;
import br.mp.mpf.asspa.client.Simetrica;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.to.msg;
import br.mp.mpf.pgr.client.to.msgs;
import br.mp.mpf.pgr.util.FileUtil;
import br.mp.mpf.pgr.util.ViewUtil;
import br.mp.mpf.pgr.util.progress.ProgressConsumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @param timeoutAcesso Timeout de acesso ao servidor. Default: 30 segundos.
 * @param timeoutLeitura Timeout de leitura do servidor. Default: 900 segundos.
 */
@Component
public class HTTPConexao {
	 
	private static final Logger log = LoggerFactory.getLogger(HTTPConexao.class);
	
	/**
	 * Proxy password supplied through retorno; getSenha returns it instead of prompting while
	 * conectando is true.
	 */
	private String senhaProxy = null;

	/**
	 * True after the last testaConexao got a response, false after it failed.
	 */
	private boolean conectando = false;
	private ConexaoHTTPDAO conexao;
	private Arquivo arquivoConfig = null;
	
	/**
	 * Minimum and default timeouts in milliseconds; getTimeout raises smaller configured values to
	 * these.
	 */
	public static int timeoutAcessoDefault = 30000;
	public static int timeoutLeituraDefault = 900000;
	
	@Inject
	private Configurador configurador;
	
	/**
	 * Runs after the container injects configurador, which fazConexao needs, so conexao exists
	 * before any request method is called.
	 */
	@PostConstruct
	public void setup(){
		fazConexao(true);
	}
	/**
	 * @param usarTimeOutLeitura: se false, o timeout de leitura é passado como 0.
	 */
	private void fazConexao(boolean usarTimeOutLeitura) {
		
		// Reloads the configuration file on every call, and the values written by getTimeout and
		// the proxy defaults go to this object.
		arquivoConfig = new Arquivo(configurador.getArquivoConfiguracoes());
		
		int timeOutAcesso = getTimeout(arquivoConfig, "TIMEOUTACESSO", timeoutAcessoDefault);
		int timeOutLeitura = getTimeout(arquivoConfig, "TIMEOUTLEITURA", timeoutLeituraDefault);
		
		// A zero read timeout is passed when usarTimeOutLeitura is false, as resetConexao(false)
		// requests.
		if(!usarTimeOutLeitura){
			timeOutLeitura = 0;
		}

		log.info("Verificando configurações de PROXY...");
		
		// A proxy is used only when USAPROXY is S or s; any other value or a missing key builds a
		// direct connection with the certificate file and the keystore password.
		if ( !"S".equalsIgnoreCase(arquivoConfig.getConfig("USAPROXY"))) {
			log.debug("Não usa proxy.");
			conexao = new ConexaoHTTPDAO(configurador.getArquivoCertSimba().getAbsolutePath(), configurador.getKeyStorePassword(), timeOutAcesso, timeOutLeitura);
			return;
		}
		
		log.info("Usando Proxy.");
		
		// Missing PROXY or PROXYPORT values default to "0", so parseInt below never receives null;
		// a non-numeric PROXYPORT still throws NumberFormatException.
		if(arquivoConfig.getConfig("PROXY")==null){
			arquivoConfig.setConfig("PROXY", "0");
		}
		if(arquivoConfig.getConfig("PROXYPORT")==null){
			arquivoConfig.setConfig("PROXYPORT", "0");
		}
		
		log.info("Servidor PROXY: {}", arquivoConfig.getConfig("PROXY"));
		log.info("Porta do PROXY: {}", arquivoConfig.getConfig("PROXYPORT"));
		
		if ( !"S".equalsIgnoreCase(arquivoConfig.getConfig("PROXYAUTH"))) {
			log.info("Proxy sem autenticação.");
			conexao = new ConexaoHTTPDAO(configurador.getArquivoCertSimba().getAbsolutePath(), configurador.getKeyStorePassword(),
					arquivoConfig.getConfig("PROXY"),
					Integer.parseInt(arquivoConfig.getConfig("PROXYPORT")),
					"http", timeOutAcesso, timeOutLeitura);
			return;
		}
		
		log.info("Proxy Autenticado");

		// In the authenticated branch the user comes from PROXYUSER and the password from
		// getSenha, which may show a dialog.
		String senha = getSenha();

		conexao = new ConexaoHTTPDAO(configurador.getArquivoCertSimba().getAbsolutePath(), configurador.getKeyStorePassword(),
				arquivoConfig.getConfig("PROXY"),
				Integer.parseInt(arquivoConfig.getConfig("PROXYPORT")),
				"http",
				arquivoConfig.getConfig("PROXYUSER"),
				senha, timeOutAcesso, timeOutLeitura);

	}

	/**
	 * Decrypts the stored PROXYPASS with the configured key; a null result means it could not be
	 * decrypted, so it is blanked in the config. An empty password then falls back to the user:
	 * while conectando is true it returns senhaProxy, otherwise it shows a modal dialog and
	 * returns whatever was typed, possibly empty.
	 */
	private String getSenha() {
		String senha = "";
		String proxyPassConfig = arquivoConfig.getConfig("PROXYPASS");
		
		if(proxyPassConfig!= null && proxyPassConfig.length()>0) {
			log.info("Decriptando senha de PROXYPASS.");
			senha = Simetrica.decriptaSimples(proxyPassConfig, configurador.getChaveSenhaProxy());
			if(senha == null) {
				log.info("Senha inválida. Apagada.");
				arquivoConfig.setConfig("PROXYPASS", "");
				senha = "";
			}
		}

		if(senha.equals("")) {
			log.info("Pedir senha do proxy ao usuário.");
			if (conectando) {
				senha = senhaProxy;
			} else {
				JPasswordField password = new JPasswordField(10);
				password.setEchoChar('*');
				JLabel rotulo = new JLabel(
						"Entre com a senha do proxy para o usuário "
								+ arquivoConfig.getConfig("PROXYUSER") + ":");
				JPanel entUsuario = new JPanel();
				entUsuario.add(rotulo);
				entUsuario.add(password);

				JOptionPane.showMessageDialog(null, entUsuario,
						"Autenticação de Proxy",
						JOptionPane.PLAIN_MESSAGE);
				senha = new String(password.getPassword());
			}
		}
		return senha;
	}
	
	/**
	 * Reads a millisecond timeout key, treating null or empty as the default and raising any
	 * smaller value to the default, and writes the chosen value back in both cases. Example:
	 * TIMEOUTLEITURA=60000 is below 900000, so 900000 is returned and stored, while 1200000 is
	 * kept. A non-numeric value makes Integer.parseInt throw.
	 */
	private int getTimeout(Arquivo arquivoConfig, String typeOfTimeout, int defaultTimeout) {
		int timeout;
		if (arquivoConfig.getConfig(typeOfTimeout) == null || arquivoConfig.getConfig(typeOfTimeout).equalsIgnoreCase("" )) {
			timeout = defaultTimeout;
			arquivoConfig.setConfig(typeOfTimeout, String.valueOf(timeout) );
		} else {
			timeout = Integer.parseInt(arquivoConfig.getConfig(typeOfTimeout));
			if (timeout < defaultTimeout){
				timeout = defaultTimeout;
				arquivoConfig.setConfig(typeOfTimeout, String.valueOf(timeout) );
			}
		}
		return timeout;
	}

	public void resetConexao(boolean usarTimeOutLeitura) {
		fazConexao(usarTimeOutLeitura);
	}

	/**
	 * Expects the user at index 0 and the password at index 1; it stores the user in the config
	 * and the password in senhaProxy, then rebuilds the connection with the read timeout.
	 */
	public void retorno(String[] dados) {
		arquivoConfig.setConfig("PROXYUSER", dados[0]);
		this.senhaProxy = dados[1];
		fazConexao(true);
	}

	/**
	 * Any non-null body from the test URL counts as success and sets conectando, so later rebuilds
	 * reuse senhaProxy; a failure clears both.
	 */
	public boolean testaConexao() {
		
		String url = configurador.getUrlVamp() + "?testaconexao";
		boolean conectou = false;
		if (conexao.get(url) != null) {
			conectou = true;
			conectando = true;
		} else {
			conectando = false;
			senhaProxy = null;
		}
		return conectou;
	}
	
	/**
	 * Checks the configured version and program code, with automatic update allowed.
	 */
	public boolean isAtual() {
		return isAtual(configurador.getVersao(), configurador.getCodigoPrograma(), true);
	}
	
	public boolean isAtual(String versaoLocal, String codigoPrograma, boolean forcaAtualizar) {
		
		String url = configurador.getUrlVamp() + "versao?versao=" + versaoLocal + "&codigo=" + codigoPrograma;

		String retornoServlet = conexao.get(url);

		if (retornoServlet == null || retornoServlet.indexOf("<rsp>") == -1) { //falha de conexao ou resposta sem situação, portanto, versao não é atual.
			return false;
		}

		// Takes the text between the first <rsp> and the following </rsp>; for
		// "...<rsp>ok</rsp>..." that is ok.
		String estadoVersao = retornoServlet.split("<rsp>")[1].split("</rsp>")[0];

		if (estadoVersao == null) {
			return false;
		} else if ("ok".equals(estadoVersao)){
			return true;
		} else if ("invalida".equals(estadoVersao)){
			return false;
		} else if ("desatualizada".equals(estadoVersao)){
			return true;
		} else if (estadoVersao.equals("atualizavel")){
			if (forcaAtualizar){
				getVersaoNova();
			}
			return false;
		}

		return false;
	}

	/**
	 * Warns the user, downloads the program package into FileUtil.getCurrentDir and then calls
	 * System.exit: -3 when the download returns null, otherwise 0, after unpacking and deleting
	 * the file when its extension is zip.
	 */
	protected void getVersaoNova() {
		
		StringBuilder msg = new StringBuilder();
		msg.append("A versão deste ");
		msg.append(configurador.getNomePrograma());
		msg.append(" não é atual. ");

		msg.append("Será instalada uma versão mais nova e o programa fechará em seguida. ");
		msg.append("Após isso, abra o programa novamente e ele funcionará na nova versão. ");
		msg.append("Caso isso não ocorra, verifique se possui permissão na pasta onde ele está instalado.");

		ViewUtil.showWarnDialog(msg.toString());
		
		String url = configurador.getUrlVamp() + "download?codigo=" + configurador.getCodigoPrograma();
		
		File currentDir = FileUtil.getCurrentDir();
		
		File arquivo = conexao.downloadFile(url, currentDir);
		
		if(arquivo==null){
			msg = new StringBuilder();
			msg.append("Ocorreu um erro ao baixar a versão mais nova deste ");
			msg.append(configurador.getNomePrograma());
			msg.append(". Contate a SPEA/PGR para ajuda. Se necessário, envie o log do sistema.");
			ViewUtil.showWarnDialog(msg.toString());
			System.exit(-3);
		}
		
		log.debug("Arquivo instalação: {}", arquivo.getAbsolutePath());
		
		String extension = FilenameUtils.getExtension(arquivo.getName());
 
		//caso file possa ser zip, tentar descompactar...
		if ("zip".equals(extension)) {
			unzipNovaVersao(arquivo);
			arquivo.delete();
		}
		
		System.exit(0);
	}

	/**
	 * Unpacks into the canonical working directory; failures are only logged, and getVersaoNova
	 * exits afterwards either way.
	 */
	protected void unzipNovaVersao(File novaVersaoZip) {
		try {
			File currentDir = new File(".").getCanonicalFile();
			Arquivo arquivo = new Arquivo(novaVersaoZip);
			if (arquivo.unZipArquivos(currentDir)) {
				log.debug("Versão atualizada com sucesso.");
			} else {
				log.debug("Erro ao atualizar versão. Verifique log anterior.");
			}
		} catch (IOException e) {
			log.error("Erro ao atualizar versão.", e);
		}
	}

	/**
	 * IMAGENS is the fixed download code for the image package; the result is whatever the DAO
	 * download reports.
	 */
	public boolean getArquivoImagens(File pastaDestino) {
		
		String url = configurador.getUrlVamp() + "download?codigo=IMAGENS";
		
		return getArquivo(pastaDestino, url);
	}

	public boolean getArquivo(File pastaDestino, String url) {

		return conexao.download(url, pastaDestino);
	}

	/**
	 * Expects <rsp>S</rsp> followed by blocks that each start with <mensagem> and hold
	 * <msg>text</msg> and <msgid>number</msgid>; no response, no <rsp>, or a flag other than S
	 * yields an empty msgs.
	 */
	public msgs getMensagens() {
		
		msgs mensagensBean = new msgs();

		String url = configurador.getUrlVamp() + "mensagens?codigo=" + configurador.getCodigoPrograma();

		String resposta = conexao.get(url);

		if (resposta == null || resposta.indexOf("<rsp>") == -1) {
			return mensagensBean;
		} 

		String possuiMensagens = resposta.split("<rsp>")[1].split("</rsp>")[0];

		if (!"S".equalsIgnoreCase(possuiMensagens)){
			return mensagensBean;
		}

		String[] mensagens = resposta.split("<mensagem>");

		// Starts at 1 because index 0 holds the text before the first <mensagem>; a block lacking
		// <msg> or <msgid>, or with a non-numeric id, throws and the whole call fails.
		for (int i = 1; i < mensagens.length; i++) {

			String mensagem = mensagens[i].split("<msg>")[1].split("</msg>")[0];
			int id = Integer.parseInt(mensagens[i].split("<msgid>")[1].split("</msgid>")[0]);

			mensagensBean.addMsg(new msg(id, mensagem));
		}

		return mensagensBean;
	}
	
	/**
	 * Pass-throughs to the current DAO, so a resetConexao or retorno between calls changes which
	 * connection they use.
	 */
	public String get(String url) {
		return conexao.get(url);
	}
	
	public String post(String url, List<String[]> parametros, List<String> arquivos) throws MalformedURLException, FileNotFoundException, IOException {
		return conexao.post(url, parametros, arquivos);
	}
	public String post(String url, List<String[]> parametros, List<String> arquivos, ProgressConsumer progressConsumer) throws MalformedURLException, FileNotFoundException, IOException {
		return conexao.post(url, parametros, arquivos, progressConsumer);
	}
	
}
