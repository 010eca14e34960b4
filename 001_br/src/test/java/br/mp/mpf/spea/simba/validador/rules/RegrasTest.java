/*
 * Checks each content rule against the case tables filled by a full validation of known-good
 * files. Each test first asserts that a set of rules reports nothing. It then alters rows with
 * SQL, runs one rule alone and compares its single message. The erros helper resets the shared
 * error report before running a rule, so any message it returns belongs to that rule. SQL changes
 * pile up within a test, so each later assertion runs on data already changed by the earlier
 * steps.
 */
package br.mp.mpf.spea.simba.validador.rules;

import static org.junit.Assert.assertEquals;

import br.mp.mpf.spea.simba.validador.TesteBase;
import br.mp.mpf.spea.simba.validador.carga.ErrorReportCmd;

import java.io.File;
import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * As regras de conteúdo, por arquivo: com os dados bons carregados (por uma validação do Passo 2)
 * cada regra fica quieta; depois uma linha alterada por SQL quebra só aquela regra, que a reporta.
 */
public class RegrasTest extends TesteBase {

    /**
     * The case is registered with its start and end dates before its folder is validated, so the
     * validation has the case to load into.
     */
    private void carregar(String caso, String inicio, String fim, File pasta) throws Exception {
        cadastrar(caso, inicio, fim);
        validar(caso, pasta);
    }

    /** Os erros que a regra reporta sozinha. */
    private List<String> erros(Class<? extends AbstractRule> regra) {
        // Without this reset the list would also hold messages from the validation run or from the
        // rule checked just before.
        app.getBean(ErrorReportCmd.class).reset();
        app.getBean(regra).validar();
        return erros();
    }

    private void assertQuietas(List<Class<? extends AbstractRule>> regras) {
        for (Class<? extends AbstractRule> regra : regras) {
            // The rule's simple name is the assertion message, so a failure shows which rule
            // reported something.
            assertEquals(regra.getSimpleName(), Collections.emptyList(), erros(regra));
        }
    }

    private void assertErro(String esperado, Class<? extends AbstractRule> regra) {
        assertEquals(Collections.singletonList(esperado), erros(regra));
    }

    @Test
    public void titulares() throws Exception {
        carregar(CASO, "01/01/2020", "31/12/2020", arquivosBons(CASO));
        assertQuietas(Arrays.asList(ValidarDadosObrigatoriosTitularRule.class,
                ValidarDataAberturaRelacionamentoTitularidadeRule.class,
                ValidarDataEncerramentoRelacionamentoTitularidadeRule.class));

        sql("UPDATE PESSOA SET TELEFONE_PESSOA = NULL");
        assertErro("Arquivo TITULARES, linha 1: O titular de conta investigada deve ter os seguintes dados preenchidos:"
                + " TIPO_PESSOA, CPF_CNPJ, NOME_PESSOA, NOME_DOC_IDENTIFICACAO, NUMERO_DOC_IDENTIFICACAO,"
                + " ENDERECO_LOGRADOURO, CIDADE, UF, PAIS, CEP, TELEFONE_PESSOA",
                ValidarDadosObrigatoriosTitularRule.class);

        // Every account now opens on 2015-01-02, and per the expected message a relationship date
        // falls before it.
        sql("UPDATE CONTA SET DATA_ABERTURA_CONTA = ?", Date.valueOf("2015-01-02"));
        assertErro("Arquivo TITULARES, linha 1: A DATA_INICIO_RELACIONAMENTO ou DATA_FIM_RELACIONAMENTO está menor que"
                + " a DATA_ABERTURA_CONTA (2015-01-02", ValidarDataAberturaRelacionamentoTitularidadeRule.class);

        // The opening date stays moved, but only the closing-date rule runs here, now against a
        // close date of 2014-12-31.
        sql("UPDATE CONTA SET DATA_ENCERRAMENTO_CONTA = ?", Date.valueOf("2014-12-31"));
        assertErro("Arquivo TITULARES, linha 1: A DATA_INICIO_RELACIONAMENTO ou DATA_FIM_RELACIONAMENTO está maior que"
                + " a DATA_ENCERRAMENTO_CONTA (2014-12-31", ValidarDataEncerramentoRelacionamentoTitularidadeRule.class);
    }

    @Test
    public void extrato() throws Exception {
        carregar(CASO, "01/01/2020", "31/12/2020", arquivosBons(CASO));
        // os limites valem: lançamentos no início do afastamento e no fim dele
        sql("UPDATE EXTRATO SET DATA_LANCAMENTO = ? WHERE LINHA_ARQUIVO = 1", Date.valueOf("2020-01-01"));
        sql("UPDATE EXTRATO SET DATA_LANCAMENTO = ? WHERE LINHA_ARQUIVO = 2", Date.valueOf("2020-12-31"));
        assertQuietas(Arrays.asList(ValidarExtratoForaPeriodoContaAbertaRule.class,
                ValidarExtratoForaPeriodoAfastamentoRule.class, ValidarExtratoSemOrigemDestinoRule.class,
                ValidarExtratoForaAnoEleitoralRule.class));

        sql("UPDATE EXTRATO SET DATA_LANCAMENTO = ? WHERE LINHA_ARQUIVO = 1", Date.valueOf("2021-01-01"));
        assertErro("Arquivo EXTRATO, linha 1: Lançamento em 01/01/2021 fora do período de afastamento (01/01/2020 a"
                + " 31/12/2020) do investigado: CPF_CNPJ (52998224725)", ValidarExtratoForaPeriodoAfastamentoRule.class);

        // encerrada no dia do lançamento da linha 2, que continua valendo
        sql("UPDATE CONTA SET DATA_ENCERRAMENTO_CONTA = ?", Date.valueOf("2020-12-31"));
        assertErro("Arquivo EXTRATO, linha 1: A DATA_LANCAMENTO (01/01/2021) está fora do período de"
                + " DATA_ABERTURA_CONTA (01/01/2015).", ValidarExtratoForaPeriodoContaAbertaRule.class);

        sql("DELETE FROM ORIGEM_DESTINO WHERE CODIGO_CHAVE_EXTRATO = 2");
        assertErro("Arquivo EXTRATO, linha 2: Lançamento em EXTRATO sem correspondente em ORIGEM_DESTINO."
                + " CODIGO_CHAVE_EXTRATO: 2", ValidarExtratoSemOrigemDestinoRule.class);

        // sem o fim do afastamento só o início vale, e a mensagem deixa o fim em branco
        sql("UPDATE INVESTIGADO SET DATA_FIM_AFASTAMENTO = NULL");
        // 2019-12-31 is one day before the period start of 01/01/2020, so it is still reported
        // with no end date set.
        sql("UPDATE EXTRATO SET DATA_LANCAMENTO = ? WHERE LINHA_ARQUIVO = 1", Date.valueOf("2019-12-31"));
        assertErro("Arquivo EXTRATO, linha 1: Lançamento em 31/12/2019 fora do período de afastamento (01/01/2020 a"
                + " ) do investigado: CPF_CNPJ (52998224725)", ValidarExtratoForaPeriodoAfastamentoRule.class);
    }

    @Test
    public void extratoEleitoral() throws Exception {
        carregar(CASO_ELEITORAL, "01/01/2024", "31/12/2024", arquivosEleitorais());
        // The election case spans 2024. Dates on its first and last day check that both ends count
        // as inside the year.
        sql("UPDATE EXTRATO SET DATA_LANCAMENTO = ? WHERE LINHA_ARQUIVO = 1", Date.valueOf("2024-01-01"));
        sql("UPDATE EXTRATO SET DATA_LANCAMENTO = ? WHERE LINHA_ARQUIVO = 2", Date.valueOf("2024-12-31"));
        assertQuietas(Collections.singletonList(ValidarExtratoForaAnoEleitoralRule.class));

        sql("UPDATE EXTRATO SET DATA_LANCAMENTO = ? WHERE LINHA_ARQUIVO = 2", Date.valueOf("2025-01-01"));
        assertErro("Arquivo EXTRATO, linha 2: Lançamento em 01/01/2025 fora do ano eleitoral (2024).",
                ValidarExtratoForaAnoEleitoralRule.class);
    }

    @Test
    public void origemDestino() throws Exception {
        carregar(CASO, "01/01/2020", "31/12/2020", arquivosBons(CASO));
        assertQuietas(Arrays.asList(ValidarCpfCnpjTransferenciaTedDocOrigemDestinoRule.class,
                ValidarDepositoDinheiroChequeEleitoralRule.class));

        sql("UPDATE ORIGEM_DESTINO SET CPF_CNPJ_PESSOA_OD = ? WHERE LINHA_ARQUIVO = 2", "52998224700");
        assertErro("Arquivo ORIGEM_DESTINO, linha 2: O campo CPF_CNPJ_PESSOA_OD com o valor 52998224700 é inválido"
                + " para TIPO_PESSOA_OD = 1 (Pessoa Física).", ValidarCpfCnpjTransferenciaTedDocOrigemDestinoRule.class);

        // o limite vale: 10.000 já exige o depositante
        sql("UPDATE EXTRATO SET VALOR_LANCAMENTO = 10000 WHERE CODIGO_CHAVE_EXTRATO = 1");
        assertErro("Arquivo ORIGEM_DESTINO, linha 1: É OBRIGATÓRIA a identicação do depositante/favorecido de"
                + " depósito em cheque e/ou dinheiro no campo CPF_CNPJ_OD.",
                ValidarDepositoDinheiroChequeEleitoralRule.class);
    }
}
