/*
 * Runs two of the load commands directly against a case folder of good files, after rewriting
 * chosen lines of one file, and compares the format errors they report. Each error message names
 * its file and line. Setup registers the case, copies the good files and resets the shared error
 * report, in that order, before each test. The account test also reads the line count stored in
 * ATENDIMENTO after the load.
 */
package br.mp.mpf.spea.simba.validador.carga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.spea.simba.validador.TesteBase;
import br.mp.mpf.spea.simba.validador.domain.NomeArquivo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * As conferências de formato das cargas, chamadas como Carregar as chama: uma linha ruim de cada
 * tipo depois de uma linha boa; cada erro vem com a sua linha.
 */
public class CarregarArquivoTest extends TesteBase {

    private File pasta;

    @Before
    public void prepararCaso() throws Exception {
        cadastrar(CASO, "01/01/2020", "31/12/2020");
        pasta = arquivosBons(CASO);
        // The reset comes after registration and copying, so the error list compared later holds
        // only what this test's own loads report.
        app.getBean(ErrorReportCmd.class).reset();
    }

    private void carregar(AbstractCarregarArquivoCmd<?> carga, String tipo) throws Exception {
        carga.carregar(arquivo(pasta, tipo), NomeArquivo.valueOf(tipo));
    }

    @Test
    public void contas() throws Exception {
        trocarLinha(pasta, "CONTAS", 2, "1\t1234\t55556\t1\t01012015");
        trocarLinha(pasta, "CONTAS", 3, "1\tX234\t55557\t1\t01012015\t");
        trocarLinha(pasta, "CONTAS", 4, "1\t1234\t55558\t1\t31022020\t");
        trocarLinha(pasta, "CONTAS", 5, "1\t1234\t\t1\t01012015\t");
        trocarLinha(pasta, "CONTAS", 6, "1\t1234\t55559\t5\t01012015\t");
        // Agencies are loaded before accounts, and only CONTAS was altered, so every expected
        // message comes from the accounts load.
        carregar(app.getBean(CarregarArquivoAgenciaCmd.class), "AGENCIAS");
        carregar(app.getBean(CarregarArquivoContaCmd.class), "CONTAS");
        List<String> erros = erros();
        // a data: o começo da mensagem é do programa, o resto vem da conversão
        String data = erros.remove(2);
        assertTrue(data, data.startsWith("Arquivo CONTAS, linha 4: Data inválida (formato ddMMyyyy)")
                && data.contains("31022020"));
        assertEquals(Arrays.asList(
                "Arquivo CONTAS, linha 2: Quantidade de colunas inválida: esperadas 6, encontradas 5.",
                "Arquivo CONTAS, linha 3: O campo NUMERO_AGENCIA deve ser numérico e está 'X234'.",
                "Arquivo CONTAS, linha 5: Um dos campos obrigatórios (NUMERO_CONTA, TIPO_CONTA, DATA_ABERTURA_CONTA)"
                        + " não está preenchido.",
                "Arquivo CONTAS, linha 6: TIPO_CONTA inválido. Valores possíveis: 1, 2, 3 ou 4."), erros);
        assertEquals("6", valor("SELECT LINHAS_ARQUIVO_2 FROM ATENDIMENTO"));
    }

    @Test
    public void titulares() throws Exception {
        String boa = linha(pasta, "TITULARES", 1);
        trocarLinha(pasta, "TITULARES", 2, comCampo(boa, 6, "3"));
        trocarLinha(pasta, "TITULARES", 3, comCampo(boa, 7, "52998224700"));
        CarregarTabelaPessoaCmd pessoas = app.getBean(CarregarTabelaPessoaCmd.class);
        // The holder load gets the investigated-person table before it runs.
        pessoas.setInvestigados(app.getBean(GetInvestigadosHashTableCmd.class).get());
        carregar(pessoas, "TITULARES");
        assertEquals(Arrays.asList("Arquivo TITULARES, linha 2: Tipo de pessoa inválido. Valores possíveis: 1 e 2.",
                "Arquivo TITULARES, linha 3: O CPF_CNPJ_PESSOA: 52998224700 é inválido."), erros());
    }
}
