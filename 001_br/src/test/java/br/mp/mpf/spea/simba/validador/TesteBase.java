package br.mp.mpf.spea.simba.validador;

import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.pgr.client.jdbc.ConnectionManager;
import br.mp.mpf.spea.simba.validador.carga.ErrorReportCmd;
import br.mp.mpf.spea.simba.validador.jdbc.SharedConnection;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import servidor.ServidorVamp;
import telas.frmDadosAtendimento;
import telas.frmSelecionaDiretorio;

/**
 * Base dos testes do validador. A cada teste: dadosValidador novo em target/ (os testes rodam em
 * target/teste), o servidor de atualização substituto numa cópia de stubs/servidor sem mensagens,
 * numa porta livre de 127.0.0.1 (propriedade url.vamp), o contexto Spring do programa e um vigia
 * que fecha cada diálogo (JOptionPane) que aparece, respondendo Sim/OK, e guarda o seu texto.
 */
public abstract class TesteBase {

    protected static final String CASO = "100-PGR-000123-10";
    protected static final String CASO_ELEITORAL = "001-MPE-002024-05";

    /** stubs/servidor visto de 001_br/target/teste. */
    private static final File DADOS_SERVIDOR = new File("../../../stubs/servidor");
    private static final String LATIN1 = "ISO-8859-1";

    protected final File dadosValidador = new File("../dadosValidador");
    protected final File dadosServidor = new File("../servidor-teste");
    private final File pastaArquivos = new File("../arquivos-teste");

    /** Os textos dos diálogos fechados pelo vigia, na ordem em que apareceram. */
    protected final List<String> dialogos = new CopyOnWriteArrayList<>();
    protected ClassPathXmlApplicationContext app;
    private HttpServer servidor;
    private Thread vigia;

    protected interface Acao {
        void executar() throws Exception;
    }

    @Before
    public void prepararAmbiente() throws IOException {
        for (File pasta : new File[] { dadosValidador, dadosServidor, pastaArquivos }) {
            FileUtils.deleteDirectory(pasta);
        }
        FileUtils.copyDirectory(DADOS_SERVIDOR, dadosServidor);
        FileUtils.write(new File(dadosServidor, "mensagens.txt"), "", StandardCharsets.UTF_8);
        servidor = ServidorVamp.iniciar(0, dadosServidor);
        System.setProperty("url.vamp", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/vamp/");
        vigia = new Thread(this::vigiarDialogos, "vigia-dialogos");
        vigia.setDaemon(true);
        vigia.start();
        app = new ClassPathXmlApplicationContext("spring-test.xml");
    }

    @After
    public void encerrarAmbiente() throws Exception {
        app.getBean(ConnectionManager.class).desconectar();
        naEdt(() -> {
            for (Window janela : Window.getWindows()) {
                janela.dispose();
            }
        });
        app.close();
        servidor.stop(0);
        vigia.interrupt();
    }

    private void vigiarDialogos() {
        Set<JOptionPane> vistos = Collections.newSetFromMap(new IdentityHashMap<>());
        while (!Thread.currentThread().isInterrupted()) {
            for (Window janela : Window.getWindows()) {
                JOptionPane painel = janela instanceof JDialog && janela.isShowing()
                        ? procurar((Container) janela, JOptionPane.class, p -> true) : null;
                if (painel != null) {
                    if (vistos.add(painel)) {
                        dialogos.add(String.valueOf(painel.getMessage()));
                    }
                    SwingUtilities.invokeLater(() -> {
                        painel.setValue(JOptionPane.YES_OPTION);
                        janela.setVisible(false);
                    });
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Executa a ação na fila de eventos e espera o seu fim. */
    protected static void naEdt(Acao acao) throws Exception {
        Exception[] erro = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                acao.executar();
            } catch (Exception e) {
                erro[0] = e;
            }
        });
        if (erro[0] != null) {
            throw erro[0];
        }
    }

    protected static void aguardar(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 60000;
        while (!condicao.getAsBoolean()) {
            Assert.assertTrue("Tempo esgotado.", System.currentTimeMillis() < limite);
            Thread.sleep(50);
        }
    }

    /** Um campo privado da janela (os componentes que ela não expõe). */
    @SuppressWarnings("unchecked")
    protected static <T> T campo(Object alvo, String nome) {
        try {
            Field campo = alvo.getClass().getDeclaredField(nome);
            campo.setAccessible(true);
            return (T) campo.get(alvo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <T> T procurar(Container raiz, Class<T> tipo, Predicate<T> condicao) {
        for (Component componente : raiz.getComponents()) {
            if (tipo.isInstance(componente) && condicao.test(tipo.cast(componente))) {
                return tipo.cast(componente);
            }
            if (componente instanceof Container) {
                T achado = procurar((Container) componente, tipo, condicao);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    protected static JButton botao(Container janela, String texto) {
        return procurar(janela, JButton.class, b -> texto.equals(b.getText()));
    }

    /** A janela visível desse tipo, ou null. */
    protected static <T extends Window> T janela(Class<T> tipo) {
        for (Window janela : Window.getWindows()) {
            if (tipo.isInstance(janela) && janela.isVisible()) {
                return tipo.cast(janela);
            }
        }
        return null;
    }

    /** Os botões com MouseListener respondem ao botão do mouse solto sobre eles. */
    protected static void soltarMouse(Component componente) {
        componente.dispatchEvent(new MouseEvent(componente, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                1, 1, 1, false, MouseEvent.BUTTON1));
    }

    /** O formulário do atendimento de um caso novo, como o Passo 1 o abre. */
    protected frmDadosAtendimento novoFormulario(String caso) {
        app.getBean(Context.class).setNumeroCaso(caso);
        frmDadosAtendimento formulario = app.getBean(frmDadosAtendimento.class);
        formulario.preparaAlteracao(true);
        formulario.setVisible(true);
        return formulario;
    }

    /** Preenche o formulário com as duas pessoas investigadas (CPF e CNPJ), afastadas de inicio a fim. */
    protected static void preencher(frmDadosAtendimento formulario, String inicio, String fim) {
        String[] valores = { "1", "Banco Teste", "", "Fulano Responsável", "", "", "", "OF-1/2020", "10/01/2020",
                "PROC-1", "", "", "", "", inicio, fim };
        JTextField[] campos = campo(formulario, "campos");
        for (int i = 0; i < campos.length; i++) {
            campos[i].setText(valores[i]);
        }
        DefaultTableModel pessoas = campo(formulario, "investigadosModel");
        pessoas.addRow(new String[] { "1", "52998224725", "FULANO DE TAL", "", "", "", "", inicio, fim });
        pessoas.addRow(new String[] { "2", "11222333000181", "EMPRESA TESTE", "", "", "", "", inicio, fim });
    }

    /** Cadastra o caso pelo formulário do atendimento (Gravar). */
    protected void cadastrar(String caso, String inicio, String fim) throws Exception {
        naEdt(() -> {
            frmDadosAtendimento formulario = novoFormulario(caso);
            preencher(formulario, inicio, fim);
            botao(formulario, "Gravar").doClick();
        });
        Assert.assertTrue(dialogos.toString(), new File(dadosValidador, caso).isDirectory());
    }

    /**
     * Abre o Passo 2 do caso e valida a pasta como a janela faz depois de escolhida a pasta; espera o
     * fim da tarefa de fundo (inclusive o seu done()).
     */
    protected frmSelecionaDiretorio validar(String caso, File pasta) throws Exception {
        List<frmSelecionaDiretorio> passo2 = new ArrayList<>();
        naEdt(() -> {
            app.getBean(Context.class).setNumeroCaso(caso);
            passo2.add(app.getBean(frmSelecionaDiretorio.class));
            passo2.get(0).setVisible(true);
        });
        return validar(passo2.get(0), pasta);
    }

    /** Valida a pasta na janela do Passo 2 já aberta, como quem escolhe outra pasta. */
    protected frmSelecionaDiretorio validar(frmSelecionaDiretorio passo2, File pasta) throws Exception {
        naEdt(() -> {
            Method iniciar = frmSelecionaDiretorio.class.getDeclaredMethod("iniciarValidacao", File.class);
            iniciar.setAccessible(true);
            iniciar.invoke(passo2, pasta);
        });
        ControladorValidador controlador = app.getBean(ControladorValidador.class);
        aguardar(() -> controlador.getTarefaBackground().getState() == SwingWorker.StateValue.DONE);
        // o done() da tarefa, que fecha a conexão, vem pela fila de eventos depois do estado DONE
        ConnectionManager conexao = app.getBean(ConnectionManager.class);
        boolean[] fechada = { false };
        aguardar(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> fechada[0] = !conexao.isOpened());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return fechada[0];
        });
        String mensagens = TesteBase.<JTextArea>campo(passo2, "detalhesTextArea").getText();
        Assert.assertTrue(mensagens, mensagens.endsWith("Fim da verificação.\n"));
        return passo2;
    }

    /** Os cinco arquivos bons, com os nomes do caso, numa pasta do caso. */
    protected File arquivosBons(String caso) throws Exception {
        File pasta = new File(pastaArquivos, caso);
        for (File bom : new File(TesteBase.class.getResource("/arquivos/bons").toURI()).listFiles()) {
            FileUtils.copyFile(bom, new File(pasta, bom.getName().replace(CASO, caso)));
        }
        return pasta;
    }

    /** Os arquivos bons do caso eleitoral: os lançamentos em 2024. */
    protected File arquivosEleitorais() throws Exception {
        File pasta = arquivosBons(CASO_ELEITORAL);
        trocarCampo(pasta, "EXTRATO", 1, 5, "15032024");
        trocarCampo(pasta, "EXTRATO", 2, 5, "20042024");
        return pasta;
    }

    protected static File arquivo(File pasta, String tipo) {
        return new File(pasta, pasta.getName() + "_" + tipo + ".txt");
    }

    protected static String linha(File pasta, String tipo, int numero) throws IOException {
        return FileUtils.readLines(arquivo(pasta, tipo), LATIN1).get(numero - 1);
    }

    /** Troca a linha (a partir de 1) do arquivo; um número além do fim acrescenta a linha. */
    protected static void trocarLinha(File pasta, String tipo, int numero, String linha) throws IOException {
        List<String> linhas = FileUtils.readLines(arquivo(pasta, tipo), LATIN1);
        if (numero > linhas.size()) {
            linhas.add(linha);
        } else {
            linhas.set(numero - 1, linha);
        }
        FileUtils.writeLines(arquivo(pasta, tipo), LATIN1, linhas, "\n");
    }

    /** A linha com o campo (a partir de 0) trocado. */
    protected static String comCampo(String linha, int campo, String valor) {
        String[] campos = linha.split("\t", -1);
        campos[campo] = valor;
        return String.join("\t", campos);
    }

    protected static void trocarCampo(File pasta, String tipo, int numero, int campo, String valor) throws IOException {
        trocarLinha(pasta, tipo, numero, comCampo(linha(pasta, tipo, numero), campo, valor));
    }

    /** Os erros reportados até aqui, como a tela os mostra ("Arquivo X, linha n: mensagem"). */
    protected List<String> erros() {
        List<String> erros = new ArrayList<>();
        app.getBean(ErrorReportCmd.class).iterator().forEachRemaining(e -> erros.add(e.getPrettyMessage()));
        return erros;
    }

    /** Um comando no banco do caso atual, pela conexão que o programa compartilha. */
    protected void sql(String comando, Object... valores) throws SQLException {
        try (PreparedStatement ps = preparar(comando, valores)) {
            ps.executeUpdate();
        }
    }

    /** A primeira coluna da primeira linha da consulta, ou null. */
    protected String valor(String consulta, Object... valores) throws SQLException {
        try (PreparedStatement ps = preparar(consulta, valores); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private PreparedStatement preparar(String sql, Object... valores) throws SQLException {
        PreparedStatement ps = app.getBean(SharedConnection.class).get().prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            ps.setObject(i + 1, valores[i]);
        }
        return ps;
    }
}
