package br.mp.mpf.pgr.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preferências do usuário guardadas entre execuções (como a última pasta escolhida no Passo 2).
 */
public class Config {

	private static final Logger log = LoggerFactory.getLogger(Config.class);

	private final Preferences preferencias = Preferences.userNodeForPackage(Config.class);

	/**
	 * null quando a chave nunca foi gravada.
	 */
	public String get(String chave) {
		return preferencias.get(chave, null);
	}

	public void set(String chave, String valor) {
		preferencias.put(chave, valor);
		try {
			preferencias.flush();
		} catch (BackingStoreException e) {
			log.error("Erro ao gravar a preferência " + chave + ".", e);
		}
	}
}
