package br.mp.mpf.spea.simba.validador.util;

import br.mp.mpf.pgr.util.StringUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	/**
	 * Converte uma data dos arquivos do banco (ddMMyyyy) em java.sql.Date. Vazia dá null; fora do
	 * formato ou inexistente, como 31022020, dá ParseException.
	 */
	public static java.sql.Date getDate(String data) throws ParseException {
		if (StringUtil.isEmpty(data)) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		sdf.setLenient(false);
		Date date = data.trim().matches("\\d{8}") ? sdf.parse(data.trim(), new ParsePosition(0)) : null;
		if (date == null) {
			throw new ParseException(data, 0);
		}
		return new java.sql.Date(date.getTime());
	}
}
