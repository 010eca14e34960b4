/*
 * Tests HTTPConexao against the server reached through the URLs in configurador. It checks three
 * things: how isAtual reads the version answer, how getMensagens turns a messages file into HTML,
 * and how post sends form fields and a file while reporting progress. Before each test, iniciar
 * starts the context and takes a new HTTPConexao from it. Some tests pick their case by changing
 * the server URL or by writing files in dadosServidor.
 */
package br.mp.mpf.pgr.client.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.pgr.client.Controlador;
import br.mp.mpf.pgr.client.TesteBase;
import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.client.to.msgs;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * Chamadas ao servidor Vamp substituto: versões, mensagens e envio de arquivos.
 */
public class HTTPConexaoTest extends TesteBase {

	private HTTPConexao http;

	@Before
	public void iniciar() {
		iniciarContexto();
		http = bean(HTTPConexao.class);
	}

	@Test
	public void isAtualConformeRespostaDoServidor() throws IOException {
		assertTrue(http.isAtual("4.2.5", "VBMPF", false));
		assertFalse(http.isAtual("1", "SEM-DOWNLOAD", false)); // <rsp>invalida</rsp>

		// uma resposta 200 sem <rsp> (aqui a do teste de conexão, "ok")
		configurador.setUrlVamp(configurador.getUrlVamp() + "?testaconexao&");
		assertFalse(http.isAtual("4.2.5", "VBMPF", false));

		int portaFechada;
		// Binding to port 0 takes a free port from the system. Leaving the try block closes the
		// socket, so nothing listens on that port and the connection is refused. isAtual must then
		// answer false rather than throw.
		try (ServerSocket socket = new ServerSocket(0)) {
			portaFechada = socket.getLocalPort();
		}
		configurador.setUrlVamp("http://127.0.0.1:" + portaFechada + "/vamp/");
		assertFalse(http.isAtual("4.2.5", "VBMPF", false));
	}

	@Test
	public void getMensagensComESemMensagens() throws IOException {
		File arquivoMensagens = new File(dadosServidor, "mensagens.txt");
		// Each line is a number, a tab and the message text. Java's "." does not match line
		// breaks, so the check below also needs both texts on one line of the HTML.
		FileUtils.writeStringToFile(arquivoMensagens, "1\tPrimeira mensagem\n2\tSegunda mensagem\n", StandardCharsets.UTF_8);
		msgs mensagens = http.getMensagens();
		assertTrue(mensagens.isPossuiMensagens());
		assertTrue(mensagens.getAsHTML().matches(".*Primeira mensagem.*Segunda mensagem.*"));

		// An empty file must give no messages.
		FileUtils.writeStringToFile(arquivoMensagens, "", StandardCharsets.UTF_8);
		assertFalse(http.getMensagens().isPossuiMensagens());
	}

	@Test
	public void postEntregaCamposEArquivoComProgresso() throws IOException {
		File arquivo = new File(configurador.getPastaDadosValidador(), "envio.zip");
		FileUtils.writeByteArrayToFile(arquivo, new byte[5000]);
		// The first computer supplies the upload URL.
		Computador computador = bean(Controlador.class).getComputadores().getComputadores().get(0);
		// Slot 0 holds the last sent count and slot 1 the total. An array is used because the
		// lambda can only capture effectively final locals.
		final long[] progresso = new long[2];

		String resposta = http.post(configurador.getUrlRasb(computador),
				Collections.singletonList(new String[] {"caso", "100-PGR-000123-45"}),
				Arrays.asList(arquivo.getAbsolutePath()),
				(enviados, total) -> {
					progresso[0] = enviados;
					progresso[1] = total;
				});

		// The server's answer must echo the field name and value, and the file name with its
		// 5000-byte size.
		assertTrue(resposta, resposta.contains("campo caso=100-PGR-000123-45"));
		assertTrue(resposta, resposta.contains("arquivo envio.zip 5000"));
		// The total also counts the multipart headers, so it exceeds the 5000 file bytes. The last
		// callback must report all of it as sent.
		assertTrue(progresso[1] >= 5000);
		assertEquals(progresso[1], progresso[0]);
	}

}
