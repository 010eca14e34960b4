package br.mp.mpf.spea.simba.validador.rules;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Verifica se a DATA_LANCAMENTO está no período (01/01/xx)<=DATA_LANCAMENTO<=(31/12/xx),
 * sendo que xx é o ano eleitoral que corresponde aos dois útimos dígitos do NUMERO_CASO
 */
@Component
public class ValidarExtratoForaAnoEleitoralRule extends AbstractExtratoRule {

	@Inject
	private Context context;
	
	/**
	 * Recupera, em caso eleitoral, os lançamentos com data anterior ao início
	 * ou posterior ao fim do ano do caso.
	 */
	@Override
	public void validar() {
		// Non-electoral cases return without running any query.
		if (! context.isEleitoral()) {
			return;//Se não for eleitoral não precisa validar
		}
		
		// The case number needs at least three dash-separated parts, and the third part needs at
		// least three characters, with digits from its third character on. Otherwise an unchecked
		// exception escapes here instead of an InfraestruturaException.
		String[] split = context.getNumeroCaso().split("-");
		String anoCasoEleitoral = split[2].substring(2);
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based: 0 is January and 11 is December. The two bounds are
		// therefore the first and the last second of that year.
		calendar.set(Integer.valueOf(anoCasoEleitoral), 0,1,0,0,0);
		Date dataInicio = new Date(calendar.getTime().getTime());
		calendar.set(Integer.valueOf(anoCasoEleitoral), 11,31,23,59,59);
		Date dataFim = new Date(calendar.getTime().getTime());
		
		// Both comparisons are strict, so an entry equal to a bound passes.
		String sql = " "
				+ "  SELECT E.LINHA_ARQUIVO, "
				+ "        E.DATA_LANCAMENTO "
				+ "FROM EXTRATO E "
				+ " WHERE "
				+ "   E.DATA_LANCAMENTO < ? OR"
				+ "         E.DATA_LANCAMENTO > ? ";

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			Connection cn = sharedConnection.get();
			PreparedStatement ps = cn.prepareStatement(sql);
			ps.setDate(1, dataInicio);
			ps.setDate(2, dataFim);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				int linhaArquivo = rs.getInt("LINHA_ARQUIVO");
				Date dataLancamento = rs.getDate("DATA_LANCAMENTO");
				
				StringBuilder msg = new StringBuilder();
				msg.append("Lançamento em ");
				msg.append(sdf.format(dataLancamento));
				msg.append(" fora do ano eleitoral (");
				msg.append(anoCasoEleitoral);
				msg.append(").");
				errorReportCmd.report(new ErroValidacao(linhaArquivo, nomeArquivo, msg.toString()));
			}
			rs.close();
			ps.close();
		} catch (SQLException e) {
			throw new InfraestruturaException(e);
		}
	}

}
