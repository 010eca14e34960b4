package br.mp.mpf.spea.simba.validador.util;

import br.mp.mpf.pgr.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Util {

	/**
	 * Converte uma data dos arquivos do banco (ddMMyyyy) em java.sql.Date. Vazia dá null; fora do
	 * formato ou inexistente, como 31022020, dá ParseException.
	 */
	public static java.sql.Date getDate(String data) throws ParseException {
		if (StringUtil.isEmpty(data)) {
			return null;
		}
		if (!data.trim().matches("\\d{8}")) {
			throw new ParseException("Data inválida: " + data, 0);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		sdf.setLenient(false);
		return new java.sql.Date(sdf.parse(data.trim()).getTime());
	}
}
