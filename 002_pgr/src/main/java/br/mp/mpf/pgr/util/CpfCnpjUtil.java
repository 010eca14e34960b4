/*
 * Validates CPF and CNPJ check digits through DigitoVerificador; the combined check picks the rule
 * from the length alone, 11 or 14, with null or any other length false, while the single-type
 * checks first widen the input with StringUtil.completarZerosEsquerda.
 */
package br.mp.mpf.pgr.util;

public class CpfCnpjUtil {
	
	public static boolean validarCpfCnpj(String cpfCnpj) {

		if (cpfCnpj == null) {
			return false;
		} else if (cpfCnpj.length() == 11) {
			return DigitoVerificador.validarDvCpf(cpfCnpj);
		} else if (cpfCnpj.length() == 14) {
			return DigitoVerificador.validarDvCnpj(cpfCnpj);
		}

		return false;
	}
	
	public static boolean validarCpf(String cpf) {
		return DigitoVerificador.validarDvCpf( StringUtil.completarZerosEsquerda(cpf, 11) );
	}

	public static boolean validarCnpj(String cnpj) {
		return DigitoVerificador.validarDvCnpj( StringUtil.completarZerosEsquerda(cnpj, 14) );
	}
}
