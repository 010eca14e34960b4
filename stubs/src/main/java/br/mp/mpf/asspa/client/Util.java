/*
 * Substituto da biblioteca cliente do fabricante, escrito a partir dos chamadores:
 * frmIdentificaAtendimento calcula e confere o dígito verificador do número do caso (inclusive o
 * "999-OUTROS" + "000001" + "88" que ele mesmo preenche); ControladorValidador monta SQL com
 * arrayParaCSV e formata as datas do INVESTIGADO; as telas tiram as barras do número do caso, pegam
 * a data atual e o brasão do órgão entre as imagens baixadas.
 */
package br.mp.mpf.asspa.client;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Util {

	private Util() {
	}

	/**
	 * O texto sem "/" e "\" (o número do caso vira nome de arquivo).
	 */
	public static String tiraBarra(String s) {
		return s == null ? null : s.replace("/", "").replace("\\", "");
	}

	public static String arrayParaCSV(List<String> lista) {
		return String.join(", ", lista);
	}

	/**
	 * Data do banco ("yyyy-MM-dd", talvez com hora) no formato pedido: "dmy" dá "dd/MM/yyyy".
	 * Vazia ou nula dá ""; outro formato ou data fora do padrão voltam como vieram.
	 */
	public static String dataParaForaDoBanco(String data, String formato) {
		if (data == null || data.trim().isEmpty()) {
			return "";
		}
		if (!"dmy".equals(formato) || !data.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return data;
		}
		return data.substring(8, 10) + "/" + data.substring(5, 7) + "/" + data.substring(0, 4);
	}

	public static String getDataAtual(String formato) {
		return new SimpleDateFormat(formato).format(new Date());
	}

	/**
	 * Os dois últimos caracteres são o dígito verificador do resto.
	 */
	public static boolean valida_DV_Atendimento(String numeroComDv) {
		if (numeroComDv == null || numeroComDv.length() < 3) {
			return false;
		}
		int fim = numeroComDv.length() - 2;
		return get_DV_Atendimento(numeroComDv.substring(0, fim)).equals(numeroComDv.substring(fim));
	}

	/**
	 * Soma dos códigos dos caracteres, módulo 101 e depois 100: sempre dois dígitos.
	 */
	public static String get_DV_Atendimento(String numero) {
		int soma = 0;
		for (char c : numero.toCharArray()) {
			soma += c;
		}
		return String.format("%02d", soma % 101 % 100);
	}

	/**
	 * O brasão do órgão: o arquivo cujo nome sem extensão é o número do computador; senão o brasao.*
	 * genérico; senão brasao.png da pasta (nunca null).
	 */
	public static File getBrasao(String pastaImagens, String numeroComputador) {
		File[] imagens = new File(pastaImagens).listFiles(File::isFile);
		if (imagens != null) {
			for (String procurado : new String[] { numeroComputador, "brasao" }) {
				for (File imagem : imagens) {
					String nome = imagem.getName();
					int ponto = nome.lastIndexOf('.');
					if ((ponto < 0 ? nome : nome.substring(0, ponto)).equals(procurado)) {
						return imagem;
					}
				}
			}
		}
		return new File(pastaImagens, "brasao.png");
	}
}
