package br.mp.mpf.spea.simba.validador.cmd;

import br.mp.mpf.spea.simba.validador.ControladorValidador;
import br.mp.mpf.spea.simba.validador.domain.Arquivos;

import java.io.File;

import org.springframework.stereotype.Component;

/**
 * Grava o hash de cada arquivo escolhido em HASH_ARQUIVO_n; o Passo 3 confere as cópias da pasta
 * arqtxt com esses hashes.
 */
@Component
public class GerarHashArquivosCmd {

	public void gerar(ControladorValidador controlador, Arquivos arquivos) {
		File[] lista = arquivos.getArquivos();
		for (int codigoArquivo = 1; codigoArquivo < lista.length; codigoArquivo++) {
			controlador.gravarHashArquivo(codigoArquivo, controlador.gerarHashArquivo(lista[codigoArquivo]));
		}
	}
}
