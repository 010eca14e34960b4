package br.mp.mpf.spea.simba.validador;

import DAO.BancoHSQLDB;
import DAO.Mapa;

import br.mp.mpf.asspa.client.Arquivo;
import br.mp.mpf.asspa.client.Util;
import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.pgr.client.Controlador;
import br.mp.mpf.pgr.client.http.HTTPConexao;
import br.mp.mpf.pgr.client.jdbc.ConnectionProvider;
import br.mp.mpf.spea.simba.validador.validacao.ValidarAtendimento;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import telas.frmSelecionaDiretorio;

@Component
public class ControladorValidador extends Controlador {
	private static final Logger log = LoggerFactory.getLogger(ControladorValidador.class);

	private frmSelecionaDiretorio.TarefaBackground tarefaBackground;

	@Inject
	private ValidarAtendimento validarAtendimento;

	@Inject
	private HTTPConexao httpConexao;

	@Inject
	private Context context;
	
	@Inject
	private ConnectionProvider connectionProvider;
	
	@Inject
	private BancoHSQLDB banco;
	
	@Inject
	private Configurador configurador;

	public boolean criarHSQLDBAtendimento() {
		boolean ok = false;
		// parte de conectar ao banco
        try {
            Connection cn = connectionProvider.get();
            cn.close();
            ok = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
		
		return ok;
	}
	
	private boolean findFile(Collection<File> files, String nomeArquivo) {
		for(File file: files) {
			if(file.getName().toUpperCase().equals(nomeArquivo.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	public boolean verExistenciaArquivos(File pastaArquivosValidacao, String numCaso, frmSelecionaDiretorio.View view) {
		log.debug("Listando arquivos da pasta de validação...");
		File[] listFiles = pastaArquivosValidacao.listFiles();
		for (File file : listFiles) {
			if (!file.isDirectory()) {
				log.debug("Arquivo: {}", file.getAbsolutePath());
			}
		}
		Collection<File> files = FileUtils.listFiles(pastaArquivosValidacao, new SuffixFileFilter(".txt", IOCase.INSENSITIVE), FalseFileFilter.INSTANCE);
		
		String[] nomesTabelasA = Mapa.getNomesTabelasA();
		boolean retorno = true;
		for (int i = 1; i < nomesTabelasA.length; i++) {

			String tipoArquivo = nomesTabelasA[i];
			String nomeArquivo = numCaso + "_" + tipoArquivo + ".txt";
			File arquivo = new File(pastaArquivosValidacao, nomeArquivo);
			if (!arquivo.exists() && !findFile(files, nomeArquivo)) {
				String msg = "Arquivo esperado (" + nomeArquivo + ") não encontrado.";
				log.error(msg);
				view.addMessage(msg);
				retorno = false;
			}
		}
		return retorno;
	}
	
	/**
	 * Retorna true se as versões estiverem iguais
	 * @return
	 */
	public boolean checkVersaoSistemaBanco() {
		String versaoSistemaBanco = getVersaoSistemaBanco();
		return configurador.getVersao().equals(versaoSistemaBanco);
	}

	public String getVersaoSistemaBanco() {
		return banco.getVersaoSistema();
	}

	public boolean validarConteudo(int codigoArquivoA, frmSelecionaDiretorio.View view) {
		switch (codigoArquivoA) {
		case 1: {// Agencia
			return validarAtendimento.validarArquivoAgencia(view);
		}
		case 2: {// Conta
			return validarAtendimento.validarArquivoConta(view);
		}
		case 3: {// Titularidade
			return validarAtendimento.validarArquivoTitularidade(view);
		}
		case 4: {// Extrato
			return validarAtendimento.validarArquivoExtrato(view);
		}
		case 5: {// Extrato Origem e Destino
			return validarAtendimento.validarArquivoOrigemDestino(view);
		}
		default: {
			return true;
		}
		}
	}
	
	
	/**
	 * Checa se esta na versao atual.
	 * 
	 * @return
	 */
	public boolean isVersaoAtual() {
		log.info("Verificando versão do sistema.");
		return httpConexao.isAtual(configurador.getVersao(), configurador.getCodigoPrograma(), true);
	}

	/**
	 * Apaga o diretorio e seus conteudos
	 * @return 
	 */
	public boolean apagar() {
		log.info("Apagando a pasta {}", context.getPastaCaso());
		return Arquivo.apaga(context.getPastaCaso());
	}

	// grava Hash do arquivo gerado
	public void gravarHashArquivo(int codArquivo, String sHash) {
		banco.gravarHashArquivo(codArquivo, sHash);
	}

	// Funcao principal da geracao do arquivo de envio.
	// Nela serão executados todos os passos para gerar o arquivo de
	// envio para o SPEA/MPF.
	public boolean gerarArquivoEnvio() {
		boolean bRet = false;
		// etapa 1: confere hash dos arquivos gerados pelo validador
		// para ver se houve modificação
		if (confereHashArquivos() && gerarArquivoAtendimento()
				&& gerarArquivoInvestigado()) {
			Arquivo obj = new Arquivo(context.getPastaArqTxt());
			// zipa os arquivos na pasta de envio
			String nomeArqZip = Util.tiraBarra(context.getNumeroCaso()) + ".zip";
			bRet = obj.zipArquivos(context.getPastaEnvio().getAbsolutePath(),
					nomeArqZip);
		}
		return bRet;
	}

	// conferir hash dos arquivos gerados pelo validador
	private boolean confereHashArquivos() {
		String sCampos[] = { "HASH_ARQUIVO_1", "HASH_ARQUIVO_2",
				"HASH_ARQUIVO_3", "HASH_ARQUIVO_4", "HASH_ARQUIVO_5" };
		String sRet[][] = getAtendimento(sCampos);
		if (sRet == null) {
			return false;
		}
		for (int codArquivoA = 1; codArquivoA <= 5; codArquivoA++) {
			File pastaArqTxt = context.getPastaArqTxt();
			File arquivo = new File(pastaArqTxt, context.getNumeroCaso() + "_" + Mapa.getNomesTabelasA()[codArquivoA]+ ".txt");
			String hashArquivo = gerarHashArquivo(arquivo);
			if (!sRet[codArquivoA - 1][1].equalsIgnoreCase(hashArquivo)) {
				// mensagem de erro
				log.error("O arquivo {} não está íntegro, favor reiniciar validação.", arquivo.getAbsolutePath());
				return false;
			}
		}
		return true;
	}	

	// gerar um arquivo .txt com os dados do atendimento
	// para o MPF receber no Spea
	// o arquivo terá um campo por linha:
	// NOME_CAMPO <tab> valor
	public boolean gerarArquivoAtendimento() {
		boolean bRet = false;
		String sCampos[] = { "NUMERO_CASO", "NUMERO_BANCO", "NOME_BANCO",
				"NOME_BANCO_ATENDIMENTO", "DATA_GERACAO_ARQUIVO",
				"NOME_FUNC_RESPONSAVEL", "TELEFONE_FUNC_RESPONSAVEL",
				"EMAIL_FUNC_RESPONSAVEL", "NUMERO_CORREIO_BACEN",
				"NUMERO_OFICIO", "DATA_OFICIO", "NUMERO_PROCESSO",
				"NOME_TRIBUNAL", "NUMERO_VARA", "NOME_MAGISTRADO",
				"CARGO_MAGISTRADO", "DATA_INICIO_AFASTAMENTO",
				"DATA_FIM_AFASTAMENTO", "HASH_ARQUIVO_1", "HASH_ARQUIVO_2",
				"HASH_ARQUIVO_3", "HASH_ARQUIVO_4", "HASH_ARQUIVO_5",
				"LINHAS_ARQUIVO_1", "LINHAS_ARQUIVO_2", "LINHAS_ARQUIVO_3",
				"LINHAS_ARQUIVO_4", "LINHAS_ARQUIVO_5", "DESCRICAO_CONTEUDO",
				"VERSAO_VALIDADOR" };
		// pega as informacoes do Atendimento no banco
		String sRet[][] = getAtendimento(sCampos);

		if (sRet != null) {
			try {
				gerarArquivoTabular(sRet);
				bRet = true;
			} catch (Exception e) {
				log.error("Erro ao gerar arquivo tabular de atendimento. Caso: " + context.getNumeroCaso(), e);
				bRet = false;
			}
		} else {
			log.error("Erro ao gerar arquivo tabular de atendimento. Caso: " + context.getNumeroCaso());
			bRet = false;
		}
		return bRet;
	}

	private void gerarArquivoTabular(String[][] valores) {
		File arqtxt = context.getPastaArqTxt();
		if(!arqtxt.exists()) {
			arqtxt.mkdirs();
		}
		
		File arquivoAtendimento = new File(arqtxt, context.getNumeroCaso() + "_ATENDIMENTO.txt");
		if(arquivoAtendimento.exists() && !arquivoAtendimento.delete()) {
			throw new NegocioException("Erro ao apagar aquivo de atendimento da pasta de envio.");
		}

		try {
			arquivoAtendimento.createNewFile();
			
			BufferedWriter out = null;
			try {
				OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(arquivoAtendimento));
				out = new BufferedWriter(new OutputStreamWriter(outputStream, "ISO-8859-1")); 
				for (int i = 0; i < valores.length; i++) {
			    	String[] chaveValor = valores[i];
					out.write(chaveValor[0] + "\t" + chaveValor[1] + "\r\n");		    	
			    }
			} finally {
				if(out != null) {
					out.close();
				}
			}
		} catch (IOException e) {
			throw new InfraestruturaException("Erro ao gerar o arquivo de atendimento.", e);
		}
	}

	// gerar um arquivo .txt com os dados dos investigados
	// para o MPF receber no Spea
	public boolean gerarArquivoInvestigado() {
		boolean bRet = false;
		ArrayList<String[]> sRetInv = getInvestigado();

		if (sRetInv != null && !sRetInv.isEmpty()) {
			try {
				File arquivoInvestigado = new File(context.getPastaArqTxt(), context.getNumeroCaso() + "_INVESTIGADO.txt");
				// se existir apaga o arquivo
				if (arquivoInvestigado.exists()) {
					arquivoInvestigado.delete();
				} else
					arquivoInvestigado.createNewFile();
				Arquivo arq = new Arquivo(arquivoInvestigado);

				for (int i = 0; i < sRetInv.size(); i++) {
					String sCamposInv[] = sRetInv.get(i);
					// conversao das data_dia e data_nasc para data_for_do_banco
					sCamposInv[7] = Util.dataParaForaDoBanco(
							sCamposInv[7], "dmy");
					sCamposInv[8] = Util.dataParaForaDoBanco(
							sCamposInv[8], "dmy");
					arq.escreve(sCamposInv, "\t");
				}
				bRet = true;
			} catch (IOException e) {
				// mensagem de erro
				log
						.error("Erro ao gerar arquivo de investigado", e);
			}
		}
		return bRet;
	}

	// permite o usuário gerar um arquivo de hash para certificar que nenhum
	// arquivo será
	// alterado depois de findo o processo. Este arquivo seria um lacre
	public boolean gerarHashArquivoZIP() {
		Arquivo obj = new Arquivo(context.getPastaCaso());

		String nomeArqZip = Util.tiraBarra(context.getNumeroCaso()) + ".zip";
		return obj.criarArquivoHash("envio", nomeArqZip);
	}

	// gerar o hash de um arquivo
	public String gerarHashArquivo(File arquivo) {
		return new Arquivo(arquivo).obterHashArquivo();
	}

	// Este metodo preenche uma linha na tabela Atendimento com os dados dos
	// campos.
	public boolean preencheAtendimento(ArrayList<String> camposForm, ArrayList<String> dadosForm) {
		String SQL = "INSERT INTO ATENDIMENTO (";
		SQL += Util.arrayParaCSV(camposForm);
		SQL +=", VERSAO_VALIDADOR ) VALUES (";
		SQL += Util.arrayParaCSV(dadosForm);
		SQL +=", '" + configurador.getVersao() + "')";
		
		return banco.executaUpdate(SQL);
	}

	// Recupera dados da tabela Atendimento para um array de String, uma
	// linha para cada campo do array sCampos, com o nome da coluna e o
	// valor do caso atual.
	public String[][] getAtendimento(String sCampos[]) {

		String strSQL = "SELECT ";
		boolean primeiro = true;
		for (int j = 0; j < sCampos.length; j++) {
			if (!primeiro)
				strSQL += ", ";
			primeiro = false;
			strSQL += sCampos[j];
		}
		strSQL += " FROM ATENDIMENTO WHERE NUMERO_CASO = '"
				+ context.getNumeroCaso() + "'";

		String sRet[][] = new String[sCampos.length][2];
		ResultSet result = null;

		try {
			result = banco.executaQuery(strSQL);
			if (result.next()) {
				for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
					sRet[i - 1][0] = result.getMetaData().getColumnName(i);
					String valor = result.getString(i);
					sRet[i - 1][1] = (valor == null) ? "" : valor;
				}
			} else {
				// Tratar o caso em que não tem registro de Atendimento no
				// atual caso
				log.error("Dados do caso não encontrados. Favor excluir e cadastrar novamente.");
				sRet = null;
			}
			banco.desconectar();
		} catch (SQLException e) {
			log.error("Erro ao recuperar atendimento", e);
			banco.desconectar();
			sRet = null;
		}

		return sRet;
	}

	// Este metodo preenche uma linha na tabela INVESTIGADO com os dados dos
	// campos.
	public boolean preencheInvestigado(ArrayList<String> camposForm, ArrayList<String> dadosForm) {

		// substitui os nomes dos campos pelos nomes das colunas da tabela
		for (int i = 0; i < camposForm.size(); i++) {
			camposForm.set(i, Mapa.getCamposTabelasB()[7][i + 1]);
		}
		String SQL = "INSERT INTO INVESTIGADO (";
		SQL += Util.arrayParaCSV(camposForm);
		SQL += ") VALUES (";
		SQL += Util.arrayParaCSV(dadosForm);		
		SQL += ")";

		boolean bRet = banco.executaUpdate(SQL);

		if (!bRet) {
			banco.desconectar();
		}

		return bRet;
	}

	// Este metodo chama o getInvestigado(string[] sCampos) passando os nomes do
	// campos da tabela INVESTIGADO, no array e recupera todos os dados da
	// tabela.
	public ArrayList<String[]> getInvestigado() {
		String sCampos[] = {Mapa.getCamposTabelasB()[7][1],
							Mapa.getCamposTabelasB()[7][2],
							Mapa.getCamposTabelasB()[7][3],
							Mapa.getCamposTabelasB()[7][4],
							Mapa.getCamposTabelasB()[7][5],
							Mapa.getCamposTabelasB()[7][6],
							Mapa.getCamposTabelasB()[7][7],
							Mapa.getCamposTabelasB()[7][8],
							Mapa.getCamposTabelasB()[7][9] };
		return getInvestigado(sCampos);
	}

	public frmSelecionaDiretorio.TarefaBackground getTarefaBackground() {
		return tarefaBackground;
	}

	public void setTarefaBackground(frmSelecionaDiretorio.TarefaBackground tarefaBackground) {
		this.tarefaBackground = tarefaBackground;
	}

	public void desconectar() {
		banco.desconectar();
	}

	public ArrayList<String[]> getInvestigado(String[] sCampos) {

		ArrayList<String[]> sLinhas = new ArrayList<String[]>();
		String strSQL = "SELECT ";
		boolean primeiro = true;
		for (int j = 0; j < sCampos.length; j++) {
			if (!primeiro)
				strSQL += ", ";
			primeiro = false;
			strSQL += sCampos[j];
		}
		strSQL += " FROM INVESTIGADO";

		ResultSet result = null;

		try {
			result = banco.executaQuery(strSQL);
			while (result.next()) {
				String[] strColunas = new String[sCampos.length];
				// recuperar o conteudo das colunas
				for (int i = 1; i <= sCampos.length; i++) {
					strColunas[i - 1] = result.getString(i);
				}

				sLinhas.add(strColunas);
			}
			
			banco.desconectar();
			return sLinhas;
		} catch (SQLException e) {
			log.error("Erro ao recuperar investigados", e);
			banco.desconectar();
			return null;
		}
	}
}
