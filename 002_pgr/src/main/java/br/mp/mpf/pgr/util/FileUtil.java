/*
 * Resolves "." to its canonical path, turning the checked IOException into the unchecked
 * `InfraestruturaException`.
 */
package br.mp.mpf.pgr.util;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/**
	 * A pasta de trabalho em forma canônica.
	 */
	public static File getCurrentDir() {
		try {
			return new File(".").getCanonicalFile();
		} catch (IOException e) {
			throw new InfraestruturaException(e);
		}
	}
}
