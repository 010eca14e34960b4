/*
 * Substituto da biblioteca cliente do fabricante, escrito a partir dos chamadores: frmConexao guarda
 * a senha do proxy cifrada no arquivo de configurações e HTTPConexao a decifra (null quando ela não
 * decifra, e então a apaga e pede a senha ao usuário).
 */
package br.mp.mpf.asspa.client;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra simétrica simples: AES com a chave dada (16 caracteres), resultado em Base64.
 */
public class Simetrica {

	private static final String ALGORITMO = "AES/ECB/PKCS5Padding";

	private Simetrica() {
	}

	public static String encriptaSimples(String texto, String chave) {
		try {
			byte[] cifrado = cifra(Cipher.ENCRYPT_MODE, chave).doFinal(texto.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(cifrado);
		} catch (GeneralSecurityException e) {
			throw new InfraestruturaException("Erro ao cifrar texto.", e);
		}
	}

	/**
	 * O texto decifrado; null para qualquer entrada inválida.
	 */
	public static String decriptaSimples(String texto, String chave) {
		try {
			byte[] claro = cifra(Cipher.DECRYPT_MODE, chave).doFinal(Base64.getDecoder().decode(texto));
			return new String(claro, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cifra(int modo, String chave) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(modo, new SecretKeySpec(chave.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher;
	}
}
