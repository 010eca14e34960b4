package br.mp.mpf.spea.simba.validador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.asspa.client.Simetrica;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import telas.frmConexao;
import telas.frmIdentificaAtendimento;

/**
 * A partida do programa (Main) contra o servidor substituto, numa segunda execução: CERTVER já
 * gravado pela primeira (a que instala os certificados termina com System.exit).
 */
public class MainTest extends TesteBase {

    /** A porta fechada do proxy gravado por abrirConfigurarAcesso. */
    private int portaFechada;

    @Test
    public void partidaAbreOPasso1() throws Exception {
        FileUtils.write(new File(dadosServidor, "mensagens.txt"), "7\tMensagem do servidor de teste\n",
                StandardCharsets.UTF_8);
        File conf = new File(dadosValidador, "conf");
        partir("CERTVER=1\n", () -> {
            frmIdentificaAtendimento passo1 = janela(frmIdentificaAtendimento.class);
            return passo1 != null && TesteBase.<JComboBox<?>>campo(passo1, "jCmbOrgao").getItemCount() == 4;
        });
        frmIdentificaAtendimento passo1 = janela(frmIdentificaAtendimento.class);
        assertEquals("passo1", passo1.getName());
        JComboBox<?> combo = campo(passo1, "jCmbOrgao");
        assertEquals("100-PGR", combo.getItemAt(1));
        assertEquals("001-MPE", combo.getItemAt(2));
        assertEquals("999-OUTROS", combo.getItemAt(3));
        assertEquals(1, dialogos.size());
        assertTrue(dialogos.get(0), dialogos.get(0).contains("Mensagem do servidor de teste"));
        assertTrue(new File(conf, "imagens/100-PGR.png").isFile());
        assertTrue(FileUtils.readLines(new File(conf, "configuracoes"), StandardCharsets.ISO_8859_1)
                .contains("versao_imagens=1"));
    }

    /**
     * Sem acesso ao servidor (o proxy gravado não atende) a partida abre "Configurar acesso"; Salvar
     * com esse proxy avisa e mantém a janela; Salvar sem proxy grava a conexão direta e abre o Passo 1.
     */
    @Test
    public void configurarAcessoGravaConexaoDireta() throws Exception {
        frmConexao conexao = abrirConfigurarAcesso();
        naEdt(() -> {
            TesteBase.<JRadioButton>campo(conexao, "comProxyRadioButton").doClick();
            TesteBase.<JTextField>campo(conexao, "proxyTextField").setText("127.0.0.1");
            TesteBase.<JTextField>campo(conexao, "portaTextField").setText(String.valueOf(portaFechada));
            botao(conexao, "Salvar").doClick();
        });
        assertEquals(1, dialogos.size());
        assertTrue(dialogos.get(0), dialogos.get(0).contains("Impossível conectar ao servidor de versão."));
        assertTrue(conexao.isVisible());

        naEdt(() -> {
            TesteBase.<JRadioButton>campo(conexao, "semProxyRadioButton").doClick();
            botao(conexao, "Salvar").doClick();
        });
        assertFalse(conexao.isVisible());
        assertNotNull(janela(frmIdentificaAtendimento.class));
        assertTrue(configuracoes().toString(), configuracoes().contains("USAPROXY=N"));
    }

    /**
     * Proxy autenticado com a senha salva (o servidor substituto atende como proxy de si mesmo): a
     * senha fica cifrada com a chave das preferências do usuário e a conexão refeita a usa sem pedi-la.
     */
    @Test
    public void configurarAcessoGuardaSenhaDoProxyCifrada() throws Exception {
        frmConexao conexao = abrirConfigurarAcesso();
        naEdt(() -> {
            TesteBase.<JRadioButton>campo(conexao, "comProxyRadioButton").doClick();
            TesteBase.<JTextField>campo(conexao, "proxyTextField").setText("127.0.0.1");
            TesteBase.<JTextField>campo(conexao, "portaTextField")
                    .setText(System.getProperty("url.vamp").replaceAll(".*:(\\d+)/.*", "$1"));
            TesteBase.<JRadioButton>campo(conexao, "comAutenticacaoRadioButton").doClick();
            TesteBase.<JTextField>campo(conexao, "usuarioTextField").setText("usuario");
            TesteBase.<JCheckBox>campo(conexao, "salvarSenhaCheckBox").doClick();
            TesteBase.<JTextField>campo(conexao, "senhaPasswordField").setText("segredo");
            botao(conexao, "Salvar").doClick();
        });
        assertEquals(Collections.emptyList(), dialogos);
        assertNotNull(janela(frmIdentificaAtendimento.class));
        String senha = configuracoes().stream().filter(l -> l.startsWith("PROXYPASS=")).findFirst().get();
        assertFalse(senha, senha.equals("PROXYPASS=") || senha.contains("segredo"));
        assertEquals("segredo", Simetrica.decriptaSimples(senha.substring("PROXYPASS=".length()),
                new ConfiguradorValidador().getChaveSenhaProxy()));
    }

    /** A partida com um proxy gravado numa porta fechada abre "Configurar acesso". */
    private frmConexao abrirConfigurarAcesso() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            portaFechada = socket.getLocalPort();
        }
        partir("CERTVER=1\nUSAPROXY=S\nPROXY=127.0.0.1\nPROXYPORT=" + portaFechada + "\nPROXYTYPE=HTTP\nPROXYAUTH=N\n",
                () -> janela(frmConexao.class) != null);
        return janela(frmConexao.class);
    }

    private List<String> configuracoes() throws IOException {
        return FileUtils.readLines(new File(dadosValidador, "conf/configuracoes"), StandardCharsets.ISO_8859_1);
    }

    /** Grava as configurações, chama Main.main e espera a condição (a partida segue em outra thread). */
    private void partir(String configuracoes, BooleanSupplier condicao) throws Exception {
        FileUtils.write(new File(dadosValidador, "conf/configuracoes"), configuracoes, StandardCharsets.ISO_8859_1);
        Thread.UncaughtExceptionHandler tratador = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Main.main(new String[0]);
            aguardar(condicao);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(tratador);
        }
    }
}
