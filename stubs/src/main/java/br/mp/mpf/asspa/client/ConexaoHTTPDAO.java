/*
 * Substituto da biblioteca cliente do fabricante, escrito a partir dos chamadores: HTTPConexao cria a
 * conexão (direta, por proxy, ou por proxy com usuário e senha; keystore dos certificados e tempos
 * limite) e faz por ela os GET ao servidor de atualização (testaconexao, versao, orgaos, mensagens),
 * os downloads (certificados, imagens, versão nova) e o POST dos arquivos a um computador;
 * frmConexao resolve o endereço do proxy digitado.
 */
package br.mp.mpf.asspa.client;

import br.mp.mpf.pgr.util.progress.ProgressConsumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acesso HTTP(S) por HttpURLConnection.
 */
public class ConexaoHTTPDAO {

	private static final Logger log = LoggerFactory.getLogger(ConexaoHTTPDAO.class);

	private static final Pattern NOME_ARQUIVO = Pattern.compile("filename=\"?([^\";]+)\"?");

	private final Proxy proxy;
	private final String autenticacaoProxy;
	private final SSLSocketFactory fabricaSsl;
	private final int timeoutAcesso;
	private final int timeoutLeitura;

	/**
	 * Conexão direta.
	 */
	public ConexaoHTTPDAO(String keystore, String senhaKeystore, int timeoutAcesso, int timeoutLeitura) {
		this(keystore, senhaKeystore, null, 0, null, null, null, timeoutAcesso, timeoutLeitura);
	}

	/**
	 * Conexão por proxy sem autenticação (tipoProxy "http" ou "socks").
	 */
	public ConexaoHTTPDAO(String keystore, String senhaKeystore, String proxy, int portaProxy, String tipoProxy,
			int timeoutAcesso, int timeoutLeitura) {
		this(keystore, senhaKeystore, proxy, portaProxy, tipoProxy, null, null, timeoutAcesso, timeoutLeitura);
	}

	/**
	 * Conexão por proxy com autenticação Basic (cabeçalho Proxy-Authorization).
	 */
	public ConexaoHTTPDAO(String keystore, String senhaKeystore, String proxy, int portaProxy, String tipoProxy,
			String usuarioProxy, String senhaProxy, int timeoutAcesso, int timeoutLeitura) {
		if (proxy == null || proxy.trim().isEmpty()) {
			this.proxy = Proxy.NO_PROXY;
		} else {
			Proxy.Type tipo = "socks".equalsIgnoreCase(tipoProxy) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
			this.proxy = new Proxy(tipo, InetSocketAddress.createUnresolved(proxy.trim(), portaProxy));
		}
		if (usuarioProxy != null && this.proxy.type() == Proxy.Type.HTTP) {
			String credenciais = usuarioProxy + ":" + (senhaProxy == null ? "" : senhaProxy);
			this.autenticacaoProxy = "Basic " + Base64.getEncoder().encodeToString(credenciais.getBytes(StandardCharsets.UTF_8));
		} else {
			this.autenticacaoProxy = null;
		}
		this.fabricaSsl = carregarKeystore(keystore, senhaKeystore);
		this.timeoutAcesso = timeoutAcesso;
		this.timeoutLeitura = timeoutLeitura;
	}

	/**
	 * O keystore, quando existe e tem certificados, é o trust store das URLs https; senão fica o padrão.
	 */
	private static SSLSocketFactory carregarKeystore(String keystore, String senha) {
		if (keystore == null || !new File(keystore).isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(keystore)) {
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(in, senha == null ? null : senha.toCharArray());
			if (ks.size() == 0) {
				return null;
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext contexto = SSLContext.getInstance("TLS");
			contexto.init(null, tmf.getTrustManagers(), null);
			return contexto.getSocketFactory();
		} catch (Exception e) {
			log.warn("Keystore {} não carregado; usando os certificados padrão.", keystore, e);
			return null;
		}
	}

	private HttpURLConnection abrir(String url) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection(proxy);
		if (fabricaSsl != null && conexao instanceof HttpsURLConnection) {
			((HttpsURLConnection) conexao).setSSLSocketFactory(fabricaSsl);
		}
		if (autenticacaoProxy != null) {
			conexao.setRequestProperty("Proxy-Authorization", autenticacaoProxy);
		}
		conexao.setConnectTimeout(timeoutAcesso);
		conexao.setReadTimeout(timeoutLeitura);
		return conexao;
	}

	/**
	 * O corpo (UTF-8) de uma resposta 200; null em qualquer falha.
	 */
	public String get(String url) {
		HttpURLConnection conexao = null;
		try {
			conexao = abrir(url);
			int codigo = conexao.getResponseCode();
			if (codigo != HttpURLConnection.HTTP_OK) {
				log.error("GET {} respondeu {}", url, codigo);
				return null;
			}
			try (InputStream in = conexao.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			log.error("Erro no GET {}", url, e);
			return null;
		} finally {
			if (conexao != null) {
				conexao.disconnect();
			}
		}
	}

	public boolean download(String url, File pasta) {
		return downloadFile(url, pasta) != null;
	}

	/**
	 * Grava o corpo em pasta com o nome do Content-Disposition (ou o último trecho da URL).
	 */
	public File downloadFile(String url, File pasta) {
		HttpURLConnection conexao = null;
		try {
			conexao = abrir(url);
			int codigo = conexao.getResponseCode();
			if (codigo != HttpURLConnection.HTTP_OK) {
				log.error("Download {} respondeu {}", url, codigo);
				return null;
			}
			String nome = null;
			String disposicao = conexao.getHeaderField("Content-Disposition");
			Matcher m = disposicao == null ? null : NOME_ARQUIVO.matcher(disposicao);
			if (m != null && m.find()) {
				nome = m.group(1).trim();
			} else {
				String caminho = conexao.getURL().getPath();
				nome = caminho.substring(caminho.lastIndexOf('/') + 1);
			}
			nome = new File(nome).getName();
			if (nome.isEmpty()) {
				nome = "download";
			}
			pasta.mkdirs();
			File destino = new File(pasta, nome);
			try (InputStream in = conexao.getInputStream()) {
				Files.copy(in, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			log.debug("Baixado {} em {}", url, destino);
			return destino;
		} catch (Exception e) {
			log.error("Erro no download {}", url, e);
			return null;
		} finally {
			if (conexao != null) {
				conexao.disconnect();
			}
		}
	}

	public String post(String url, List<String[]> parametros, List<String> arquivos)
			throws MalformedURLException, FileNotFoundException, IOException {
		return post(url, parametros, arquivos, null);
	}

	/**
	 * POST multipart/form-data: cada parâmetro {nome, valor} é um campo; cada arquivo vai numa parte
	 * "arquivo" com o seu nome. Devolve o corpo da resposta.
	 */
	public String post(String url, List<String[]> parametros, List<String> arquivos, ProgressConsumer progressConsumer)
			throws MalformedURLException, FileNotFoundException, IOException {
		String limite = "----limite" + UUID.randomUUID().toString().replace("-", "");
		// partes: cabeçalho (bytes) seguido do arquivo (ou null para campo) e do fim de linha
		List<byte[]> cabecalhos = new ArrayList<>();
		List<File> conteudos = new ArrayList<>();
		if (parametros != null) {
			for (String[] p : parametros) {
				cabecalhos.add(("--" + limite + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
						+ (p[1] == null ? "" : p[1]) + "\r\n").getBytes(StandardCharsets.UTF_8));
				conteudos.add(null);
			}
		}
		if (arquivos != null) {
			for (String caminho : arquivos) {
				File arquivo = new File(caminho);
				if (!arquivo.isFile()) {
					throw new FileNotFoundException(caminho);
				}
				cabecalhos.add(("--" + limite + "\r\nContent-Disposition: form-data; name=\"arquivo\"; filename=\""
						+ arquivo.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				conteudos.add(arquivo);
			}
		}
		byte[] fim = ("--" + limite + "--\r\n").getBytes(StandardCharsets.UTF_8);
		long total = fim.length;
		for (int i = 0; i < cabecalhos.size(); i++) {
			total += cabecalhos.get(i).length + (conteudos.get(i) == null ? 0 : conteudos.get(i).length() + 2);
		}

		HttpURLConnection conexao = abrir(url);
		try {
			conexao.setDoOutput(true);
			conexao.setRequestMethod("POST");
			conexao.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
			conexao.setFixedLengthStreamingMode(total);
			long enviados = 0;
			try (OutputStream out = conexao.getOutputStream()) {
				for (int i = 0; i < cabecalhos.size(); i++) {
					out.write(cabecalhos.get(i));
					enviados = avisar(progressConsumer, enviados + cabecalhos.get(i).length, total);
					if (conteudos.get(i) != null) {
						try (InputStream in = new FileInputStream(conteudos.get(i))) {
							byte[] buffer = new byte[8192];
							int lidos;
							while ((lidos = in.read(buffer)) != -1) {
								out.write(buffer, 0, lidos);
								enviados = avisar(progressConsumer, enviados + lidos, total);
							}
						}
						out.write("\r\n".getBytes(StandardCharsets.UTF_8));
						enviados = avisar(progressConsumer, enviados + 2, total);
					}
				}
				out.write(fim);
				avisar(progressConsumer, enviados + fim.length, total);
			}
			try (InputStream in = conexao.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			conexao.disconnect();
		}
	}

	private static long avisar(ProgressConsumer progressConsumer, long enviados, long total) {
		if (progressConsumer != null) {
			progressConsumer.progress(enviados, total);
		}
		return enviados;
	}

	public static String resolver(String host) throws UnknownHostException {
		return InetAddress.getByName(host).getHostAddress();
	}
}
