package br.mp.mpf.spea.simba.validador.cmd;

import DAO.Mapa;

import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.spea.simba.validador.domain.Arquivos;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Component;

/**
 * Copia, byte a byte, cada arquivo escolhido para a pasta arqtxt do caso como
 * &lt;caso&gt;_&lt;TIPO&gt;.txt, de onde o Passo 3 gera o arquivo de envio.
 */
@Component
public class CopiarArquivoParaPastaTxtCmd {

	@Inject
	private Context context;

	public void copiar(String numeroCaso, Arquivos arquivos) throws IOException {
		File[] lista = arquivos.getArquivos();
		for (int codigoArquivo = 1; codigoArquivo < lista.length; codigoArquivo++) {
			File destino = new File(context.getPastaArqTxt(), numeroCaso + "_" + Mapa.getNomesTabelasA()[codigoArquivo] + ".txt");
			FileUtils.copyFile(lista[codigoArquivo], destino);
		}
	}
}
