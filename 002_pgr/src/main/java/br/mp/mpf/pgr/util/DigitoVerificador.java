package br.mp.mpf.pgr.util;

/**
 * Dígitos verificadores de CPF e CNPJ (módulo 11, regras públicas da Receita Federal).
 */
public class DigitoVerificador {

	/**
	 * 11 dígitos; pesos 2 a 11 da direita para a esquerda.
	 */
	public static boolean validarDvCpf(String cpf) {
		return validar(cpf, 11, 11);
	}

	/**
	 * 14 dígitos; pesos 2 a 9 da direita para a esquerda, recomeçando em 2.
	 */
	public static boolean validarDvCnpj(String cnpj) {
		return validar(cnpj, 14, 9);
	}

	/**
	 * Falso para null, tamanho errado, caracteres que não são dígitos e um único dígito repetido.
	 */
	private static boolean validar(String numero, int tamanho, int pesoMaximo) {
		if (numero == null || numero.length() != tamanho || !numero.matches("\\d+")) {
			return false;
		}
		if (numero.replace(numero.substring(0, 1), "").isEmpty()) {
			return false;
		}
		return calcularDv(numero, tamanho - 2, pesoMaximo) == numero.charAt(tamanho - 2) - '0'
				&& calcularDv(numero, tamanho - 1, pesoMaximo) == numero.charAt(tamanho - 1) - '0';
	}

	/**
	 * O dígito dos quantidade primeiros algarismos: resto da soma ponderada por 11; resto 0 ou 1 dá 0.
	 */
	private static int calcularDv(String numero, int quantidade, int pesoMaximo) {
		int soma = 0;
		int peso = 2;
		for (int i = quantidade - 1; i >= 0; i--) {
			soma += (numero.charAt(i) - '0') * peso;
			peso = peso == pesoMaximo ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
