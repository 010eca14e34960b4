/*
 * Holds, as static arrays and SQL strings, the names and column layouts that the loaders and the
 * database class share. The first name list maps each received file to its slot n in the
 * ATENDIMENTO columns HASH_ARQUIVO_n and LINHAS_ARQUIVO_n. The second list gives each database
 * table a position, and the table-clearing step receives that position as its argument. The field
 * matrix uses the same positions. The remaining methods return the CREATE TABLE statements in
 * HSQLDB syntax.
 */
package DAO;

/**
 * Nomes dos arquivos e das tabelas do banco de cada caso, e o SQL que cria as tabelas.
 * <p>
 * Tabelas A: os arquivos do banco. O índice é o n de HASH_ARQUIVO_n e LINHAS_ARQUIVO_n e o código
 * de validarConteudo; o índice 0 não é arquivo recebido.
 * Tabelas B: as tabelas do banco, na ordem de apagaDadosTabela.
 */
public class Mapa {

    /**
     * Position matters: "CONTAS" is at 2, so its row count goes to LINHAS_ARQUIVO_2. A name that
     * is not in the list, or "ATENDIMENTO" at 0, gets no count written. Reordering this array
     * sends counts to other columns.
     */
    private static final String[] NOMES_TABELAS_A = { "ATENDIMENTO", "AGENCIAS", "CONTAS", "TITULARES", "EXTRATO",
            "ORIGEM_DESTINO" };

    /**
     * Carregar walks this array and passes the index of each of its six load tables to
     * apagaDadosTabela. Inserting a name here shifts the index of every later table, including
     * INVESTIGADO at 7.
     */
    private static final String[] NOMES_TABELAS_B = { "SISTEMA", "ATENDIMENTO", "AGENCIA", "CONTA", "EXTRATO",
            "PESSOA", "TITULARIDADE", "INVESTIGADO", "ORIGEM_DESTINO" };

    /**
     * Só os campos de INVESTIGADO são lidos por índice: a chave e os nove valores que o cadastro
     * grava e o arquivo de envio exporta, terminando nas datas do afastamento.
     */
    private static final String[][] CAMPOS_TABELAS_B = new String[NOMES_TABELAS_B.length][];

    static {
        // Only row 7, INVESTIGADO, is filled; the other eight rows stay null. Its order follows
        // the columns of the INVESTIGADO CREATE statement.
        CAMPOS_TABELAS_B[7] = new String[] { "CODIGO_INVESTIGADO", "TIPO_PESSOA", "CPF_CNPJ_PESSOA", "NOME_PESSOA",
                "NOME_DOC_IDENTIFICACAO", "NUMERO_DOC_IDENTIFICACAO", "NOME_MAE", "NOME_PAI",
                "DATA_INICIO_AFASTAMENTO", "DATA_FIM_AFASTAMENTO" };
    }

    /**
     * Returns the array itself, not a copy, so a caller that writes into it changes the names
     * every other caller sees.
     */
    public static String[] getNomesTabelasA() {
        return NOMES_TABELAS_A;
    }

    public static String[] getNomesTabelasB() {
        return NOMES_TABELAS_B;
    }

    public static String[][] getCamposTabelasB() {
        return CAMPOS_TABELAS_B;
    }

    public static String getSqlCriaTabelaSistema() {
        return "CREATE TABLE SISTEMA (VERSAO VARCHAR(20))";
    }

    public static String getSqlCriaTabelaAtendimento() {
        // IDENTITY makes HSQLDB generate CODIGO_CHAVE_ATENDIMENTO. The n = 1 to 5 of
        // HASH_ARQUIVO_n and LINHAS_ARQUIVO_n match positions 1 to 5 of the file-name array. A
        // sixth file needs both a name there and new columns here; otherwise the UPDATE built from
        // its position names a column that does not exist.
        return "CREATE TABLE ATENDIMENTO ("
                + "CODIGO_CHAVE_ATENDIMENTO INTEGER IDENTITY, "
                + "NUMERO_CASO VARCHAR(50) NOT NULL, "
                + "NUMERO_BANCO INTEGER, "
                + "NOME_BANCO VARCHAR(100), "
                + "NOME_BANCO_ATENDIMENTO VARCHAR(100), "
                + "DATA_GERACAO_ARQUIVO DATE, "
                + "NOME_FUNC_RESPONSAVEL VARCHAR(100), "
                + "TELEFONE_FUNC_RESPONSAVEL VARCHAR(30), "
                + "EMAIL_FUNC_RESPONSAVEL VARCHAR(100), "
                + "NUMERO_CORREIO_BACEN VARCHAR(50), "
                + "NUMERO_OFICIO VARCHAR(50), "
                + "DATA_OFICIO DATE, "
                + "NUMERO_PROCESSO VARCHAR(50), "
                + "NOME_TRIBUNAL VARCHAR(100), "
                + "NUMERO_VARA VARCHAR(50), "
                + "NOME_MAGISTRADO VARCHAR(100), "
                + "CARGO_MAGISTRADO VARCHAR(100), "
                + "DATA_INICIO_AFASTAMENTO DATE, "
                + "DATA_FIM_AFASTAMENTO DATE, "
                + "HASH_ARQUIVO_1 VARCHAR(64), HASH_ARQUIVO_2 VARCHAR(64), HASH_ARQUIVO_3 VARCHAR(64), "
                + "HASH_ARQUIVO_4 VARCHAR(64), HASH_ARQUIVO_5 VARCHAR(64), "
                + "LINHAS_ARQUIVO_1 INTEGER, LINHAS_ARQUIVO_2 INTEGER, LINHAS_ARQUIVO_3 INTEGER, "
                + "LINHAS_ARQUIVO_4 INTEGER, LINHAS_ARQUIVO_5 INTEGER, "
                + "DESCRICAO_CONTEUDO VARCHAR(1000), "
                + "VERSAO_VALIDADOR VARCHAR(20))";
    }

    public static String getSqlCriaTabelaInvestigado() {
        // The nine columns after the key match row 7 of the field matrix, in order. TIPO_PESSOA,
        // CPF_CNPJ_PESSOA and NOME_PESSOA are NOT NULL, so the database rejects a record without
        // them.
        return "CREATE TABLE INVESTIGADO ("
                + "CODIGO_INVESTIGADO INTEGER IDENTITY, "
                + "TIPO_PESSOA INTEGER NOT NULL, "
                + "CPF_CNPJ_PESSOA VARCHAR(14) NOT NULL, "
                + "NOME_PESSOA VARCHAR(100) NOT NULL, "
                + "NOME_DOC_IDENTIFICACAO VARCHAR(50), "
                + "NUMERO_DOC_IDENTIFICACAO VARCHAR(50), "
                + "NOME_MAE VARCHAR(100), "
                + "NOME_PAI VARCHAR(100), "
                + "DATA_INICIO_AFASTAMENTO DATE, "
                + "DATA_FIM_AFASTAMENTO DATE)";
    }

    public static String getSqlCriaTabelaAgencia() {
        // CACHED tables keep their rows on disk rather than all in memory, unlike the plain CREATE
        // TABLE used for the small tables. No unique constraint covers the bank and branch pair,
        // so a repeated line adds a second row.
        return "CREATE CACHED TABLE AGENCIA ("
                + "CODIGO_CHAVE_AGENCIA INTEGER IDENTITY, "
                + "NUMERO_BANCO INTEGER NOT NULL, "
                + "NUMERO_AGENCIA INTEGER NOT NULL, "
                + "LINHA_ARQUIVO INTEGER)";
    }

    public static String getSqlCriaTabelaConta() {
        // CODIGO_CHAVE_AGENCIA holds the generated branch key found by lookup during the load. No
        // foreign key is declared, so only the loader's check keeps the link.
        return "CREATE CACHED TABLE CONTA ("
                + "CODIGO_CHAVE_CONTA INTEGER IDENTITY, "
                + "CODIGO_CHAVE_AGENCIA INTEGER NOT NULL, "
                + "NUMERO_CONTA VARCHAR(20), "
                + "TIPO_CONTA INTEGER, "
                + "DATA_ABERTURA_CONTA DATE, "
                + "DATA_ENCERRAMENTO_CONTA DATE, "
                + "LINHA_ARQUIVO INTEGER)";
    }

    public static String getSqlCriaTabelaExtrato() {
        // The extract key is a BIGINT read from the file, not generated. A key repeated in the
        // file breaks the primary key, and the loader reports that line. DECIMAL(17,2) holds up to
        // 15 digits before the point and 2 after, e.g. 1500.50.
        return "CREATE CACHED TABLE EXTRATO ("
                + "CODIGO_CHAVE_EXTRATO BIGINT PRIMARY KEY, "
                + "CODIGO_CHAVE_CONTA INTEGER NOT NULL, "
                + "DATA_LANCAMENTO DATE, "
                + "TIPO_LANCAMENTO INTEGER NOT NULL, "
                + "VALOR_LANCAMENTO DECIMAL(17,2) NOT NULL, "
                + "LINHA_ARQUIVO INTEGER)";
    }

    public static String getSqlCriaTabelaPessoa() {
        // CODIGO_INVESTIGADO is nullable, so a person row can have no investigated link.
        return "CREATE CACHED TABLE PESSOA ("
                + "CODIGO_CHAVE_PESSOA INTEGER IDENTITY, "
                + "CODIGO_INVESTIGADO INTEGER, "
                + "TIPO_PESSOA INTEGER, "
                + "CPF_CNPJ_PESSOA VARCHAR(14), "
                + "NOME_PESSOA VARCHAR(100), "
                + "NOME_DOC_IDENTIFICACAO VARCHAR(50), "
                + "NUMERO_DOC_IDENTIFICACAO VARCHAR(50), "
                + "ENDERECO_LOGRADOURO VARCHAR(200), "
                + "ENDERECO_CIDADE VARCHAR(100), "
                + "ENDERECO_UF VARCHAR(2), "
                + "ENDERECO_PAIS VARCHAR(50), "
                + "ENDERECO_CEP VARCHAR(8), "
                + "TELEFONE_PESSOA VARCHAR(30), "
                + "VALOR_RENDA DOUBLE, "
                + "DATA_ATUALIZACAO_RENDA DATE, "
                + "LINHA_ARQUIVO INTEGER)";
    }

    public static String getSqlCriaTabelaTitularidade() {
        // Links a person to an account by their generated keys; both are NOT NULL.
        return "CREATE CACHED TABLE TITULARIDADE ("
                + "CODIGO_CHAVE_TITULARIDADE INTEGER IDENTITY, "
                + "CODIGO_CHAVE_PESSOA INTEGER NOT NULL, "
                + "CODIGO_CHAVE_CONTA INTEGER NOT NULL, "
                + "TIPO_TITULAR VARCHAR(1), "
                + "PESSOA_INVESTIGADA INTEGER, "
                + "DATA_INICIO_RELACIONAMENTO DATE, "
                + "DATA_FIM_RELACIONAMENTO DATE, "
                + "LINHA_ARQUIVO INTEGER)";
    }

    public static String getSqlCriaTabelaOrigemDestino() {
        // CODIGO_CHAVE_OD is also a primary key read from the file. CODIGO_CHAVE_EXTRATO refers to
        // an extract by value, with no declared foreign key.
        return "CREATE CACHED TABLE ORIGEM_DESTINO ("
                + "CODIGO_CHAVE_OD BIGINT PRIMARY KEY, "
                + "CODIGO_CHAVE_EXTRATO BIGINT NOT NULL, "
                + "VALOR_OPERACAO BIGINT, "
                + "NUMERO_DOCUMENTO VARCHAR(50), "
                + "NUMERO_BANCO_OD INTEGER, "
                + "NUMERO_AGENCIA_OD INTEGER, "
                + "NUMERO_CONTA_OD VARCHAR(20), "
                + "TIPO_CONTA_OD INTEGER, "
                + "TIPO_PESSOA_OD INTEGER, "
                + "CPF_CNPJ_PESSOA_OD VARCHAR(14), "
                + "NOME_PESSOA_OD VARCHAR(100), "
                + "NOME_DOC_IDENTIFICACAO_OD VARCHAR(50), "
                + "NUMERO_DOC_IDENTIFICACAO_OD VARCHAR(50), "
                + "CODIGO_DE_BARRAS VARCHAR(100), "
                + "NOME_ENDOSSANTE_CHEQUE VARCHAR(100), "
                + "DOC_ENDOSSANTE_CHEQUE VARCHAR(50), "
                + "SITUACAO_IDENTIFICACAO INTEGER, "
                + "OBSERVACAO_OD VARCHAR(250), "
                + "LINHA_ARQUIVO INTEGER)";
    }
}
