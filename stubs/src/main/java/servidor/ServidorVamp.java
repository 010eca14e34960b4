/*
 * Substituto do servidor de atualização (a URL de Configurador.getUrlVamp()), escrito a partir dos
 * chamadores: HTTPConexao testa a conexão (?testaconexao), pergunta a situação de uma versão
 * (versao), busca as mensagens (mensagens) e baixa zips (download); Controlador lê a lista de
 * computadores (orgaos); HTTPConexao.post envia campos e arquivos à URL de um computador.
 * As respostas saem da pasta de dados, relida a cada pedido.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServidorVamp {

	private static final String[] TAGS = { "codigo_comp", "nome_comp", "codigo_orgao", "nome_orgao", "sigla_orgao",
			"alias", "url", "telefone_suporte", "email_suporte", "site_orgao", "orgao_independente", "setor_resp",
			"sigla_setor_resp" };

	/**
	 * Uso: ServidorVamp [porta] [pasta de dados]. Padrão: 8089 e stubs/servidor.
	 */
	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File pasta = new File(args.length > 1 ? args[1] : "stubs/servidor");
		HttpServer servidor = iniciar(porta, pasta);
		System.out.println("Servidor de atualização em http://127.0.0.1:" + servidor.getAddress().getPort()
				+ "/vamp/ com os dados de " + pasta.getAbsolutePath());
	}

	/**
	 * Sobe o servidor em 127.0.0.1 (porta 0 = uma porta livre) e o devolve já atendendo.
	 */
	public static HttpServer iniciar(int porta, File pastaDados) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		servidor.createContext("/", troca -> {
			try {
				atender(troca, pastaDados, servidor.getAddress().getPort());
			} catch (Exception e) {
				e.printStackTrace();
				responder(troca, 500, "text/plain", ("erro: " + e).getBytes(StandardCharsets.UTF_8));
			} finally {
				troca.close();
			}
		});
		servidor.start();
		return servidor;
	}

	private static void atender(HttpExchange troca, File pasta, int porta) throws IOException {
		String caminho = troca.getRequestURI().getPath();
		String consulta = troca.getRequestURI().getRawQuery();
		System.out.println(troca.getRequestMethod() + " " + caminho + (consulta == null ? "" : "?" + consulta));
		Map<String, String> params = parametros(consulta);
		String tipo = troca.getRequestHeaders().getFirst("Content-Type");

		if ("POST".equals(troca.getRequestMethod()) && tipo != null && tipo.startsWith("multipart/form-data")) {
			texto(troca, 200, receberMultipart(troca.getRequestBody().readAllBytes(), tipo));
		} else if (caminho.equals("/vamp/") && params.containsKey("testaconexao")) {
			texto(troca, 200, "ok");
		} else if (caminho.equals("/vamp/versao")) {
			String codigo = params.getOrDefault("codigo", "");
			String atual = versoes(pasta).getProperty(codigo);
			String situacao = atual != null && atual.equals(params.get("versao")) ? "ok"
					: new File(pasta, "downloads/" + codigo).isDirectory() ? "atualizavel" : "invalida";
			texto(troca, 200, "<rsp>" + situacao + "</rsp>");
		} else if (caminho.equals("/vamp/orgaos")) {
			String arquivo = "1".equals(params.get("T")) ? "computadores-teste.txt" : "computadores.txt";
			StringBuilder resposta = new StringBuilder();
			for (String linha : linhas(new File(pasta, arquivo))) {
				String[] campos = linha.split("\t", -1);
				resposta.append("<computador>");
				for (int i = 0; i < campos.length && i < TAGS.length; i++) {
					String valor = TAGS[i].equals("url") && campos[i].startsWith("/") ? "http://127.0.0.1:" + porta + campos[i] : campos[i];
					resposta.append('<').append(TAGS[i]).append('>').append(valor).append("</").append(TAGS[i]).append('>');
				}
				resposta.append("</computador>\n");
			}
			texto(troca, 200, resposta.toString());
		} else if (caminho.equals("/vamp/mensagens")) {
			List<String> mensagens = linhas(new File(pasta, "mensagens.txt"));
			StringBuilder resposta = new StringBuilder("<rsp>" + (mensagens.isEmpty() ? "N" : "S") + "</rsp>");
			for (String linha : mensagens) {
				String[] partes = linha.split("\t", 2);
				resposta.append("<mensagem><msgid>").append(partes[0]).append("</msgid><msg>")
						.append(partes.length > 1 ? partes[1] : "").append("</msg></mensagem>");
			}
			texto(troca, 200, resposta.toString());
		} else if (caminho.equals("/vamp/download")) {
			String codigo = params.getOrDefault("codigo", "");
			File dados = new File(pasta, "downloads/" + codigo);
			if (codigo.isEmpty() || !dados.isDirectory()) {
				texto(troca, 404, "código desconhecido: " + codigo);
				return;
			}
			troca.getResponseHeaders().set("Content-Disposition",
					"attachment; filename=\"" + codigo.toLowerCase() + ".zip\"");
			responder(troca, 200, "application/zip", zip(dados, versoes(pasta).getProperty(codigo, "")));
		} else {
			texto(troca, 404, "não encontrado: " + caminho);
		}
	}

	/** Os campos e arquivos que chegaram, uma linha para cada. */
	private static String receberMultipart(byte[] corpo, String tipo) {
		String limite = "--" + tipo.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		// ISO-8859-1 mantém um caractere por byte: as posições valem para os bytes
		String bruto = new String(corpo, StandardCharsets.ISO_8859_1);
		StringBuilder resposta = new StringBuilder();
		for (String parte : bruto.split(Pattern.quote(limite))) {
			int fimCabecalho = parte.indexOf("\r\n\r\n");
			if (fimCabecalho < 0) {
				continue; // preâmbulo ou "--" final
			}
			String cabecalho = parte.substring(0, fimCabecalho);
			String conteudo = parte.substring(fimCabecalho + 4, Math.max(fimCabecalho + 4, parte.length() - 2));
			String arquivo = atributo(cabecalho, "filename");
			if (arquivo != null) {
				resposta.append("arquivo ").append(arquivo).append(' ').append(conteudo.length()).append('\n');
			} else {
				resposta.append("campo ").append(atributo(cabecalho, "name")).append('=').append(utf8(conteudo)).append('\n');
			}
		}
		return resposta.toString();
	}

	/** O valor de nome="..." no cabeçalho da parte, ou null. */
	private static String atributo(String cabecalho, String nome) {
		Matcher m = Pattern.compile("[;\\s]" + nome + "=\"([^\"]*)\"").matcher(cabecalho);
		return m.find() ? utf8(m.group(1)) : null;
	}

	/** Volta aos bytes (um por caractere) e os lê como UTF-8. */
	private static String utf8(String bruto) {
		return new String(bruto.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/** Os arquivos da pasta (com subpastas) e um versao.txt com a versão atual. */
	private static byte[] zip(File dados, String versao) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> arquivos = Files.walk(dados.toPath())) {
			for (Path p : arquivos.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				zip.putNextEntry(new ZipEntry(dados.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
				Files.copy(p, zip);
				zip.closeEntry();
			}
			zip.putNextEntry(new ZipEntry("versao.txt"));
			zip.write(("versao=" + versao + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static Properties versoes(File pasta) throws IOException {
		Properties p = new Properties();
		File arquivo = new File(pasta, "versoes.properties");
		if (arquivo.isFile()) {
			try (InputStream in = new FileInputStream(arquivo)) {
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** As linhas do arquivo, sem as vazias e os comentários (#); nenhuma quando ele não existe. */
	private static List<String> linhas(File arquivo) throws IOException {
		if (!arquivo.isFile()) {
			return List.of();
		}
		return Files.readAllLines(arquivo.toPath(), StandardCharsets.UTF_8).stream()
				.filter(l -> !l.trim().isEmpty() && !l.startsWith("#")).collect(Collectors.toList());
	}

	private static Map<String, String> parametros(String consulta) {
		Map<String, String> params = new HashMap<>();
		if (consulta != null) {
			for (String par : consulta.split("&")) {
				int igual = par.indexOf('=');
				String chave = igual < 0 ? par : par.substring(0, igual);
				String valor = igual < 0 ? "" : par.substring(igual + 1);
				params.put(URLDecoder.decode(chave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void texto(HttpExchange troca, int codigo, String texto) throws IOException {
		responder(troca, codigo, "text/plain; charset=UTF-8", texto.getBytes(StandardCharsets.UTF_8));
	}

	private static void responder(HttpExchange troca, int codigo, String tipo, byte[] corpo) throws IOException {
		troca.getResponseHeaders().set("Content-Type", tipo);
		troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(corpo);
		}
	}
}
