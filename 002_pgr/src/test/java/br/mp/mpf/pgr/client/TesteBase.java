package br.mp.mpf.pgr.client;

import br.mp.mpf.pgr.client.http.HTTPConexao;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import servidor.ServidorVamp;

/**
 * Base dos testes: a cada teste, dadosValidador novo em target/, uma cópia dos dados do servidor Vamp
 * substituto (que o teste pode alterar) e o servidor ligado nela numa porta livre de 127.0.0.1.
 * Os testes rodam em target/teste (pom raiz).
 */
public abstract class TesteBase {

    /** Dados do servidor substituto no repositório: <repo>/stubs/servidor visto de 002_pgr/target/teste. */
    private static final File DADOS_ORIGINAIS = new File("../../../stubs/servidor");

    /** Cópia alterável, em target/. */
    protected final File dadosServidor = new File("../servidor-teste");

    protected ConfiguradorTeste configurador;
    private HttpServer servidor;
    private AnnotationConfigApplicationContext spring;

    @Before
    public void prepararAmbiente() throws IOException {
        FileUtils.deleteDirectory(new File("../dadosValidador"));
        FileUtils.deleteDirectory(dadosServidor);
        FileUtils.copyDirectory(DADOS_ORIGINAIS, dadosServidor);
        servidor = ServidorVamp.iniciar(0, dadosServidor);
        configurador = new ConfiguradorTeste("http://127.0.0.1:" + servidor.getAddress().getPort() + "/vamp/");
    }

    @After
    public void encerrarAmbiente() {
        if (spring != null) {
            spring.close();
        }
        servidor.stop(0);
    }

    /**
     * Liga os beans como o programa: Context, Controlador e HTTPConexao com o Configurador do teste.
     */
    protected void iniciarContexto() {
        spring = new AnnotationConfigApplicationContext();
        spring.getBeanFactory().registerSingleton("configurador", configurador);
        spring.register(Context.class, Controlador.class, HTTPConexao.class);
        spring.refresh();
    }

    protected <T> T bean(Class<T> classe) {
        return spring.getBean(classe);
    }

    /**
     * Configurador do validador, com o servidor Vamp substituto.
     */
    public static class ConfiguradorTeste extends Configurador {

        private String urlVamp;

        public ConfiguradorTeste(String urlVamp) {
            this.urlVamp = urlVamp;
        }

        @Override
        public String getVersao() {
            return "4.2.5";
        }

        @Override
        public String getCodigoPrograma() {
            return "VBMPF";
        }

        @Override
        public String getNomePrograma() {
            return "Validador";
        }

        @Override
        public void setPastaDadosValidador(File pastaDadosValidador) {
        }

        @Override
        public String getUrlVamp() {
            return urlVamp;
        }

        public void setUrlVamp(String urlVamp) {
            this.urlVamp = urlVamp;
        }
    }

}
