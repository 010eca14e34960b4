/*
 * Substituto da biblioteca cliente do fabricante, escrito a partir dos chamadores: Configurador e
 * HTTPConexao leem e gravam o arquivo de configurações (linhas CHAVE=valor) e o versao.txt dos zips
 * baixados; ControladorValidador escreve o arquivo INVESTIGADO, calcula hashes, gera o zip de envio
 * e o seu .hash; frmTrataEnvio lê a linha do .hash; Controlador instala os certificados no keystore
 * e descompacta as imagens; a atualização do programa descompacta a versão nova.
 */
package br.mp.mpf.asspa.client;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operações sobre um arquivo (ou pasta) do disco.
 */
public class Arquivo {

	private static final Logger log = LoggerFactory.getLogger(Arquivo.class);

	private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

	private final File arquivo;
	private BufferedReader leitor;

	public Arquivo(File arquivo) {
		this.arquivo = arquivo;
	}

	/**
	 * Valor da linha CHAVE=valor; null quando a chave ou o arquivo não existem.
	 */
	public String getConfig(String chave) {
		if (!arquivo.isFile()) {
			return null;
		}
		try {
			for (String linha : Files.readAllLines(arquivo.toPath(), LATIN1)) {
				int igual = linha.indexOf('=');
				if (igual > 0 && linha.substring(0, igual).trim().equals(chave)) {
					return linha.substring(igual + 1);
				}
			}
		} catch (IOException e) {
			log.error("Erro ao ler configuração {} de {}", chave, arquivo, e);
		}
		return null;
	}

	/**
	 * Troca a linha da chave (ou acrescenta uma), mantendo as demais.
	 */
	public boolean setConfig(String chave, String valor) {
		try {
			List<String> linhas = arquivo.isFile() ? new ArrayList<>(Files.readAllLines(arquivo.toPath(), LATIN1)) : new ArrayList<>();
			String nova = chave + "=" + (valor == null ? "" : valor);
			boolean trocou = false;
			for (int i = 0; i < linhas.size(); i++) {
				int igual = linhas.get(i).indexOf('=');
				if (igual > 0 && linhas.get(i).substring(0, igual).trim().equals(chave)) {
					linhas.set(i, nova);
					trocou = true;
				}
			}
			if (!trocou) {
				linhas.add(nova);
			}
			Files.write(arquivo.toPath(), linhas, LATIN1);
			return true;
		} catch (IOException e) {
			log.error("Erro ao gravar configuração {} em {}", chave, arquivo, e);
			return false;
		}
	}

	/**
	 * Acrescenta uma linha com os campos unidos pelo separador.
	 */
	public void escreve(String[] campos, String separador) throws IOException {
		StringBuilder linha = new StringBuilder();
		for (int i = 0; i < campos.length; i++) {
			if (i > 0) {
				linha.append(separador);
			}
			linha.append(campos[i] == null ? "" : campos[i]);
		}
		linha.append("\r\n");
		try (OutputStream out = new FileOutputStream(arquivo, true)) {
			out.write(linha.toString().getBytes(LATIN1));
		}
	}

	/**
	 * Próxima linha do arquivo; null no fim. O leitor fica aberto até fecha().
	 */
	public String getLinha() throws IOException {
		if (leitor == null) {
			leitor = Files.newBufferedReader(arquivo.toPath(), LATIN1);
		}
		return leitor.readLine();
	}

	public void fecha() {
		if (leitor != null) {
			try {
				leitor.close();
			} catch (IOException e) {
				log.warn("Erro ao fechar {}", arquivo, e);
			}
			leitor = null;
		}
	}

	/**
	 * SHA-256 do conteúdo, em hexadecimal minúsculo; null em caso de erro.
	 */
	public String obterHashArquivo() {
		try (InputStream in = new FileInputStream(arquivo)) {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			int lidos;
			while ((lidos = in.read(buffer)) != -1) {
				md.update(buffer, 0, lidos);
			}
			return HexFormat.of().formatHex(md.digest());
		} catch (Exception e) {
			log.error("Erro ao calcular hash de {}", arquivo, e);
			return null;
		}
	}

	/**
	 * Grava <esta pasta>/<subpasta>/<nomeArquivo>.hash com o hash do arquivo.
	 */
	public boolean criarArquivoHash(String subpasta, String nomeArquivo) {
		File alvo = new File(new File(arquivo, subpasta), nomeArquivo);
		String hash = new Arquivo(alvo).obterHashArquivo();
		if (hash == null) {
			return false;
		}
		try {
			Files.writeString(new File(alvo.getParentFile(), nomeArquivo + ".hash").toPath(), hash, LATIN1);
			return true;
		} catch (IOException e) {
			log.error("Erro ao gravar hash de {}", alvo, e);
			return false;
		}
	}

	/**
	 * Compacta os arquivos (não as subpastas) desta pasta em <pastaDestino>/<nomeZip>.
	 */
	public boolean zipArquivos(String pastaDestino, String nomeZip) {
		File[] arquivos = arquivo.listFiles(File::isFile);
		if (arquivos == null) {
			log.error("Pasta não encontrada: {}", arquivo);
			return false;
		}
		Arrays.sort(arquivos);
		File destino = new File(pastaDestino);
		destino.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(destino, nomeZip)))) {
			for (File f : arquivos) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				Files.copy(f.toPath(), zip);
				zip.closeEntry();
			}
			return true;
		} catch (IOException e) {
			log.error("Erro ao compactar {} em {}", arquivo, pastaDestino, e);
			return false;
		}
	}

	/**
	 * Extrai todas as entradas deste zip em pastaDestino.
	 */
	public boolean unZipArquivos(File pastaDestino) {
		try (ZipFile zip = new ZipFile(arquivo)) {
			Enumeration<? extends ZipEntry> entradas = zip.entries();
			while (entradas.hasMoreElements()) {
				ZipEntry entrada = entradas.nextElement();
				File saida = new File(pastaDestino, entrada.getName());
				if (entrada.isDirectory()) {
					saida.mkdirs();
					continue;
				}
				saida.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entrada)) {
					Files.copy(in, saida.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (IOException e) {
			log.error("Erro ao descompactar {} em {}", arquivo, pastaDestino, e);
			return false;
		}
	}

	/**
	 * Põe no keystore (JKS) cada certificado (*.cer, *.crt, *.pem) de pastaCerts, com o nome do
	 * arquivo como alias.
	 */
	public void colocaCertificados(File pastaCerts, File keystore, String senha) {
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			if (keystore.isFile() && keystore.length() > 0) {
				try (InputStream in = new FileInputStream(keystore)) {
					ks.load(in, senha.toCharArray());
				}
			} else {
				ks.load(null, null);
			}
			File[] certs = pastaCerts.listFiles((pasta, nome) -> nome.toLowerCase().matches(".*\\.(cer|crt|pem)"));
			if (certs != null) {
				Arrays.sort(certs);
				CertificateFactory fabrica = CertificateFactory.getInstance("X.509");
				for (File cert : certs) {
					try (InputStream in = new FileInputStream(cert)) {
						ks.setCertificateEntry(cert.getName(), fabrica.generateCertificate(in));
					}
					log.debug("Certificado {} colocado no keystore.", cert.getName());
				}
			}
			try (OutputStream out = new FileOutputStream(keystore)) {
				ks.store(out, senha.toCharArray());
			}
		} catch (Exception e) {
			throw new InfraestruturaException("Erro ao colocar certificados no keystore " + keystore, e);
		}
	}

	/**
	 * Este arquivo é o certificados.zip baixado: extrai os certificados em <pastaConf>/certs, põe-nos
	 * no keystore e devolve a versão do zip (versao.txt); null quando algo falha.
	 */
	public String instalarNovosCertificados(String pastaConf, String keystore, String senha) {
		File pastaCerts = new File(pastaConf, "certs");
		pastaCerts.mkdirs();
		String versao = null;
		try (ZipFile zip = new ZipFile(arquivo)) {
			Enumeration<? extends ZipEntry> entradas = zip.entries();
			while (entradas.hasMoreElements()) {
				ZipEntry entrada = entradas.nextElement();
				String nome = new File(entrada.getName()).getName();
				try (InputStream in = zip.getInputStream(entrada)) {
					if (nome.equals("versao.txt")) {
						Properties p = new Properties();
						p.load(in);
						versao = p.getProperty("versao");
					} else if (!entrada.isDirectory() && nome.toLowerCase().matches(".*\\.(cer|crt|pem)")) {
						Files.copy(in, new File(pastaCerts, nome).toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			colocaCertificados(pastaCerts, new File(keystore), senha);
			return versao;
		} catch (Exception e) {
			log.error("Erro ao instalar certificados de {}", arquivo, e);
			return null;
		}
	}

	/**
	 * Apaga o arquivo ou a pasta com todo o conteúdo; true quando ele não existe mais.
	 */
	public static boolean apaga(File arquivo) {
		if (arquivo == null) {
			return false;
		}
		FileUtils.deleteQuietly(arquivo);
		return !arquivo.exists();
	}

	public static boolean apaga(String caminho) {
		return caminho != null && apaga(new File(caminho));
	}

	/**
	 * Nomes das entradas da pasta, em ordem; com somentePastas, só as subpastas e nunca "conf".
	 */
	public static List<String> listar(String pasta, boolean somentePastas) {
		List<String> nomes = new ArrayList<>();
		File[] entradas = new File(pasta).listFiles();
		if (entradas == null) {
			return nomes;
		}
		for (File f : entradas) {
			if (!somentePastas || (f.isDirectory() && !f.getName().equals("conf"))) {
				nomes.add(f.getName());
			}
		}
		nomes.sort(null);
		return nomes;
	}
}
