package br.mp.mpf.pgr.util;

public class StringUtil {

	/**
	 * true para null ou texto só com espaços.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Completa com '0' à esquerda até tamanho; null continua null e textos maiores não mudam.
	 */
	public static String completarZerosEsquerda(String s, int tamanho) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < tamanho; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	/**
	 * Tira os '0' do início; null continua null.
	 */
	public static String removerZerosEsquerda(String s) {
		if (s == null) {
			return null;
		}
		int i = 0;
		while (i < s.length() && s.charAt(i) == '0') {
			i++;
		}
		return s.substring(i);
	}
}
