/*
 * Builds a Swing window where the user chooses a direct connection or a proxy (address, port, HTTP
 * or SOCKS, optional user and password) for the validator's internet access. Radio buttons and the
 * checkbox call small handlers that enable or disable the dependent controls, so only the inputs
 * that apply can be edited. The Salvar button writes the choices through the injected Configurador
 * and then asks the injected ControladorValidador to test the connection. On success the window is
 * disposed and Main.start() runs; on failure an error dialog is shown and the window stays open.
 * The prototype scope makes Spring create a new instance on each request.
 */
package telas;

import br.mp.mpf.asspa.client.ConexaoHTTPDAO;
import br.mp.mpf.asspa.client.Simetrica;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.util.ViewUtil;
import br.mp.mpf.spea.simba.validador.ControladorValidador;
import br.mp.mpf.spea.simba.validador.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.inject.Inject;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Tela para configurar o acesso à internet (proxy) usado pelo validador.
 */
@Component
@Scope("prototype")
public class frmConexao extends JFrame {
    private static final long serialVersionUID = 6379777113280707648L;
    private final static Logger log = LoggerFactory.getLogger(frmConexao.class);
    /**
     * Filled by Spring field injection after the constructor returns, so it is still null inside
     * initComponents; it is read only from the Salvar handler and salvaConfig.
     */
    @Inject
    private Configurador configurador;
    /**
     * Injected the same way; used only when Salvar is pressed, to reset and then test the
     * connection.
     */
    @Inject
    private ControladorValidador controlador;


    /** Creates new form frmConexao */
    public frmConexao() {
        // Builds the whole component tree; the frame is packed and centered here but not made
        // visible.
        initComponents();
    }

    /**
     * Creates each control, registers the action listeners, sets the initial state and lays
     * everything out. Initially "Sem Proxy", "Sem Autenticação" and HTTP are selected, and every
     * proxy, authentication and password input starts disabled, so a fresh window offers only the
     * two proxy choices and Salvar.
     */
    private void initComponents() {
        corpoPanel = new JPanel();
        proxyButtonGroup = new ButtonGroup();
        httpSocksButtonGroup = new ButtonGroup();
        autenticacaoButtonGroup = new ButtonGroup();
        proxyTextField = new JTextField();
        semProxyRadioButton = new JRadioButton();
        semProxyRadioButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                semProxyActionPerformed();
            }
        });
        comProxyRadioButton = new JRadioButton();
        comProxyRadioButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                comProxyActionPerformed();
            }
        });
        portaLabel = new JLabel();
        portaTextField = new JTextField();
        portaTextField.setEnabled(false);
        semAutenticacaoRadioButton = new JRadioButton();
        semAutenticacaoRadioButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                semAutenticacaoActionPerformed();
            }
        });
        comAutenticacaoRadioButton = new JRadioButton();
        comAutenticacaoRadioButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                comAutenticacaoActionPerformed();
            }
        });
        httpRadioButton = new JRadioButton();
        socksRadioButton = new JRadioButton();
        usuarioLabel = new JLabel();
        usuarioTextField = new JTextField();
        senhaLabel = new JLabel();
        senhaPasswordField = new JPasswordField();
        salvarButton = new JButton();
        salvarButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                salvarActionPerformed();
            }
        });
        textoLabel = new JLabel();
        salvarSenhaCheckBox = new JCheckBox();
        salvarSenhaCheckBox.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                salvarSenhaActionPerformed();
            }
        });
        alertaSenhaLabel = new javax.swing.JLabel();

        // Closing this window from the title bar ends the whole application, not only this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Configurar acesso");

        proxyTextField.setEnabled(false);

        proxyButtonGroup.add(semProxyRadioButton);
        semProxyRadioButton.setSelected(true);
        semProxyRadioButton.setText("Sem Proxy (Conexão Direta)");
 

        proxyButtonGroup.add(comProxyRadioButton);
        comProxyRadioButton.setText("Proxy:");
       

        portaLabel.setText("Porta:");
        portaLabel.setEnabled(false);

        // Default port shown once the proxy option is turned on; salvaConfig stores the field text
        // as typed, with no numeric check.
        portaTextField.setText("3128");

        autenticacaoButtonGroup.add(semAutenticacaoRadioButton);
        semAutenticacaoRadioButton.setSelected(true);
        semAutenticacaoRadioButton.setText("Sem Autenticação");
        semAutenticacaoRadioButton.setEnabled(false);

        autenticacaoButtonGroup.add(comAutenticacaoRadioButton);
        comAutenticacaoRadioButton.setText("Proxy Autenticado");
        comAutenticacaoRadioButton.setEnabled(false);

        httpSocksButtonGroup.add(httpRadioButton);
        httpRadioButton.setSelected(true);
        httpRadioButton.setText("HTTP");
        httpRadioButton.setEnabled(false);

        httpSocksButtonGroup.add(socksRadioButton);
        socksRadioButton.setText("Socks");
        socksRadioButton.setEnabled(false);

        usuarioLabel.setText("Usuário:");
        usuarioLabel.setEnabled(false);

        usuarioTextField.setEnabled(false);

        senhaLabel.setText("Senha:");
        senhaLabel.setEnabled(false);

        senhaPasswordField.setEnabled(false);

        salvarButton.setText("Salvar");

        textoLabel.setText("<html>Para utilizar o validador, é necessário que este computador acesse a internet para verificação de versão e de certificados. <br><br><b>Configuração de acesso à internet:</b></html>");

        salvarSenhaCheckBox.setText("Salvar");
        salvarSenhaCheckBox.setEnabled(false);

        alertaSenhaLabel.setForeground(new java.awt.Color(255, 0, 51));
        alertaSenhaLabel.setText("A senha não pode ter acentos.");

        // Constraints chain the controls top to bottom: textoLabel 11 px below the panel top, then
        // the two proxy radios, the address and port row, the HTTP/Socks row, the two
        // authentication radios, user, password with its checkbox, the accent warning and finally
        // Salvar. For example usuarioTextField ends 250 px from the panel's west edge, and
        // senhaPasswordField is aligned to the same west and east edges.
        SpringLayout springLayout = new SpringLayout();
        springLayout.putConstraint(SpringLayout.EAST, usuarioTextField, 250, SpringLayout.WEST, corpoPanel);
        springLayout.putConstraint(SpringLayout.NORTH, salvarSenhaCheckBox, -1, SpringLayout.NORTH, senhaPasswordField);
        springLayout.putConstraint(SpringLayout.WEST, salvarSenhaCheckBox, 10, SpringLayout.EAST, senhaPasswordField);
        springLayout.putConstraint(SpringLayout.EAST, senhaPasswordField, 0, SpringLayout.EAST, usuarioTextField);
        springLayout.putConstraint(SpringLayout.WEST, usuarioTextField, 5, SpringLayout.EAST, usuarioLabel);
        springLayout.putConstraint(SpringLayout.NORTH, senhaLabel, 2, SpringLayout.NORTH, senhaPasswordField);
        springLayout.putConstraint(SpringLayout.WEST, senhaLabel, 0, SpringLayout.WEST, usuarioLabel);
        springLayout.putConstraint(SpringLayout.NORTH, comAutenticacaoRadioButton, 2, SpringLayout.SOUTH, semAutenticacaoRadioButton);
        springLayout.putConstraint(SpringLayout.NORTH, semAutenticacaoRadioButton, 5, SpringLayout.SOUTH, httpRadioButton);
        springLayout.putConstraint(SpringLayout.NORTH, usuarioLabel, 10, SpringLayout.SOUTH, comAutenticacaoRadioButton);
        springLayout.putConstraint(SpringLayout.NORTH, usuarioTextField, -2, SpringLayout.NORTH, usuarioLabel);
        springLayout.putConstraint(SpringLayout.NORTH, senhaPasswordField, 5, SpringLayout.SOUTH, usuarioTextField);
        springLayout.putConstraint(SpringLayout.WEST, senhaPasswordField, 0, SpringLayout.WEST, usuarioTextField);
        springLayout.putConstraint(SpringLayout.NORTH, alertaSenhaLabel, 5, SpringLayout.SOUTH, senhaPasswordField);
        springLayout.putConstraint(SpringLayout.WEST, alertaSenhaLabel, 0, SpringLayout.WEST, senhaPasswordField);
        springLayout.putConstraint(SpringLayout.NORTH, salvarButton, 10, SpringLayout.SOUTH, alertaSenhaLabel);
        springLayout.putConstraint(SpringLayout.WEST, portaLabel, 3, SpringLayout.WEST, httpRadioButton);
        springLayout.putConstraint(SpringLayout.EAST, httpRadioButton, -5, SpringLayout.WEST, socksRadioButton);
        springLayout.putConstraint(SpringLayout.WEST, portaTextField, 5, SpringLayout.EAST, portaLabel);
        // The port field and the Socks button are pinned 10 px in from the panel's right edge, and
        // proxyTextField stretches to 10 px left of portaLabel, so the address field takes
        // whatever width remains.
        springLayout.putConstraint(SpringLayout.EAST, portaTextField, -10, SpringLayout.EAST, corpoPanel);
        springLayout.putConstraint(SpringLayout.NORTH, httpRadioButton, 0, SpringLayout.NORTH, socksRadioButton);
        springLayout.putConstraint(SpringLayout.NORTH, socksRadioButton, 5, SpringLayout.SOUTH, portaTextField);
        springLayout.putConstraint(SpringLayout.EAST, socksRadioButton, -10, SpringLayout.EAST, corpoPanel);
        springLayout.putConstraint(SpringLayout.EAST, proxyTextField, -10, SpringLayout.WEST, portaLabel);
        springLayout.putConstraint(SpringLayout.NORTH, portaLabel, 5, SpringLayout.NORTH, comProxyRadioButton);
        springLayout.putConstraint(SpringLayout.NORTH, proxyTextField, 2, SpringLayout.NORTH, comProxyRadioButton);
        springLayout.putConstraint(SpringLayout.NORTH, portaTextField, 0, SpringLayout.NORTH, proxyTextField);
        springLayout.putConstraint(SpringLayout.WEST, proxyTextField, 5, SpringLayout.EAST, comProxyRadioButton);
        springLayout.putConstraint(SpringLayout.NORTH, comProxyRadioButton, 2, SpringLayout.SOUTH, semProxyRadioButton);
        springLayout.putConstraint(SpringLayout.NORTH, semProxyRadioButton, 10, SpringLayout.SOUTH, textoLabel);
        springLayout.putConstraint(SpringLayout.EAST, textoLabel, -10, SpringLayout.EAST, corpoPanel);
        springLayout.putConstraint(SpringLayout.WEST, salvarButton, 10, SpringLayout.WEST, corpoPanel);
        springLayout.putConstraint(SpringLayout.WEST, usuarioLabel, 31, SpringLayout.WEST, corpoPanel);
        springLayout.putConstraint(SpringLayout.WEST, comAutenticacaoRadioButton, 10, SpringLayout.WEST, corpoPanel);
        springLayout.putConstraint(SpringLayout.WEST, semAutenticacaoRadioButton, 10, SpringLayout.WEST, corpoPanel);
        springLayout.putConstraint(SpringLayout.WEST, comProxyRadioButton, 10, SpringLayout.WEST, corpoPanel);
        springLayout.putConstraint(SpringLayout.WEST, semProxyRadioButton, 10, SpringLayout.WEST, corpoPanel);
        springLayout.putConstraint(SpringLayout.NORTH, textoLabel, 11, SpringLayout.NORTH, corpoPanel);
        springLayout.putConstraint(SpringLayout.WEST, textoLabel, 10, SpringLayout.WEST, corpoPanel);
        corpoPanel.setLayout(springLayout);
        corpoPanel.add(textoLabel);
        corpoPanel.add(semProxyRadioButton);
        corpoPanel.add(comProxyRadioButton);
        corpoPanel.add(proxyTextField);
        corpoPanel.add(portaLabel);
        corpoPanel.add(portaTextField);
        corpoPanel.add(httpRadioButton);
        corpoPanel.add(socksRadioButton);
        corpoPanel.add(semAutenticacaoRadioButton);
        corpoPanel.add(comAutenticacaoRadioButton);
        corpoPanel.add(usuarioLabel);
        corpoPanel.add(usuarioTextField);
        corpoPanel.add(senhaLabel);
        corpoPanel.add(senhaPasswordField);
        corpoPanel.add(salvarSenhaCheckBox);
        corpoPanel.add(alertaSenhaLabel);
        corpoPanel.add(salvarButton);

        getContentPane().add(corpoPanel, java.awt.BorderLayout.CENTER);
        // pack() sizes the frame to this 380x360 preferred size; setLocationRelativeTo(null) then
        // centers it on the screen.
        setPreferredSize(new java.awt.Dimension(380, 360));
        pack();
        setLocationRelativeTo(null);
    }

   

    private void comProxyActionPerformed() {
        exibeProxy(true);
    }

    /**
     * Enables or disables the proxy controls together. The user and password controls are touched
     * only when "Proxy Autenticado" is selected, so leaving proxy mode with authentication chosen
     * also disables them, and returning to proxy mode re-enables them through exibeAutentica.
     */
    private void exibeProxy(boolean mostra) {
        proxyTextField.setEnabled(mostra);
        portaLabel.setEnabled(mostra);
        portaTextField.setEnabled(mostra);
        httpRadioButton.setEnabled(mostra);
        socksRadioButton.setEnabled(mostra);
        semAutenticacaoRadioButton.setEnabled(mostra);
        comAutenticacaoRadioButton.setEnabled(mostra);
        if (comAutenticacaoRadioButton.isSelected()) {
            exibeAutentica(mostra);
        }
    }

    /**
     * Toggles the user-name controls and the save-password checkbox. Whatever mostra is, the
     * checkbox ends unticked and the password field disabled; the field is enabled again only when
     * the user ticks the checkbox. setSelected does not fire an ActionEvent, so
     * salvarSenhaActionPerformed is not called from here.
     */
    private void exibeAutentica(boolean mostra) {
        usuarioLabel.setEnabled(mostra);
        senhaLabel.setEnabled(mostra);
        usuarioTextField.setEnabled(mostra);
        salvarSenhaCheckBox.setEnabled(mostra);
        if (salvarSenhaCheckBox.isSelected()) {
            salvarSenhaCheckBox.setSelected(false);
        }
        senhaPasswordField.setEnabled(false);
    }

    private void semProxyActionPerformed() {
        exibeProxy(false);
    }

    private void comAutenticacaoActionPerformed() {
        // The isEnabled check means the handler does nothing while the authentication radios are
        // disabled, for example after "Sem Proxy" was chosen.
        if (comAutenticacaoRadioButton.isEnabled()) {
            exibeAutentica(true);
        }
    }

    private void semAutenticacaoActionPerformed() {
        if (semAutenticacaoRadioButton.isEnabled()) {
            exibeAutentica(false);
        }
    }

    /**
     * Order is save, then test, then start the main flow. A false result from salvaConfig (proxy
     * address rejected) stops here after salvaConfig has shown its own error dialog, with nothing
     * written.
     */
    private void salvarActionPerformed() {
        log.info("Salvando configuração de proxy...");
        if (!salvaConfig()) {
            return;
        }
        log.info("Configuração de proxy salva com sucesso.");
        log.info("USAPROXY: {}", configurador.getConfig("USAPROXY"));
        log.info("PROXY: {}", configurador.getConfig("PROXY"));
        log.info("PROXYPORT: {}", configurador.getConfig("PROXYPORT"));
        log.info("PROXYTYPE: {}", configurador.getConfig("PROXYTYPE"));
        log.info("PROXYAUTH: {}", configurador.getConfig("PROXYAUTH"));
        log.info("PROXYUSER: {}", configurador.getConfig("PROXYUSER"));
        // Same condition salvaConfig uses to decide whether the password was stored.
        log.info("Salva senha: {}", salvarSenhaCheckBox.isEnabled() && salvarSenhaCheckBox.isSelected());
        // Only the password length is logged, never its content.
        log.info("PROXYPASS: tamanho de {} caracteres", senhaPasswordField.getPassword().length);
        boolean testaConexao = false;
        try {
            // resetConexao runs before testaConexao, after the new settings were written. An
            // exception from either call is logged and handled like a failed test, because
            // testaConexao then stays false.
            controlador.resetConexao();
            testaConexao = controlador.testaConexao();
        } catch (Exception e) {
            log.error("Erro ao testar conexão.", e);
        }
        if (!testaConexao) {
            String msg = "Impossível conectar ao servidor de versão. Verifique sua configuração de rede, conexão com a internet ou configuração de proxy."
                    + " Caso o problema persista, consulte o suporte de informática do seu setor e, por fim, o suporte do órgão requisitante do afastamento.";
            // After the dialog, apagarConfigRede is called and the method returns, leaving this
            // window open so the user can change the values and press Salvar again.
            ViewUtil.showErrorDialog(msg);
            // força nova configuração
            configurador.apagarConfigRede();
            return;
        }
        // Only after a successful test is the frame hidden and disposed, before Main.start() is
        // called.
        setVisible(false);
        dispose();
        Main.start();
    }

    /**
     * Ticking or unticking both clear the password text; ticking enables the field so a password
     * can be typed, unticking disables it. While the checkbox is disabled the guard skips
     * everything.
     */
    private void salvarSenhaActionPerformed() {
        if (salvarSenhaCheckBox.isEnabled()) {
            if (salvarSenhaCheckBox.isSelected()) {
                senhaPasswordField.setText("");
                senhaPasswordField.setEnabled(true);
            } else {
                senhaPasswordField.setText("");
                senhaPasswordField.setEnabled(false);
            }
        }
    }

    /**
     * false quando o endereço do proxy é inválido: a configuração não foi salva.
     */
    private boolean salvaConfig() {
        // With a direct connection only USAPROXY is written, as "N"; any PROXY, PROXYPORT,
        // PROXYTYPE, PROXYAUTH, PROXYUSER and PROXYPASS values saved earlier are left as they
        // were.
        if (semProxyRadioButton.isSelected()) {
            configurador.setConfig("USAPROXY", "N");
        } else {
            String proxy = proxyTextField.getText();
            try {
                // The typed address is replaced by what ConexaoHTTPDAO.resolver returns before
                // being stored. Any exception here shows the dialog and returns false before any
                // setConfig call, so a rejected address writes nothing.
                proxy = ConexaoHTTPDAO.resolver(proxy);
            } catch (Exception e) {
                ViewUtil.showErrorDialog("Endereço de proxy inválido.");
                return false;
            }
            configurador.setConfig("USAPROXY", "S");
            configurador.setConfig("PROXY", proxy);
            // Port text goes in unchecked, e.g. "3128" by default or whatever the user typed.
            configurador.setConfig("PROXYPORT", portaTextField.getText());
            // SOCKS only when that radio is chosen; otherwise HTTP, which is also the initial
            // selection.
            if (socksRadioButton.isSelected()) {
                configurador.setConfig("PROXYTYPE", "SOCKS");
            } else {
                configurador.setConfig("PROXYTYPE", "HTTP");
            }
            if (comAutenticacaoRadioButton.isSelected()) {
                configurador.setConfig("PROXYAUTH", "S");
                configurador.setConfig("PROXYUSER", usuarioTextField.getText());
                // The password is stored only when the checkbox is both enabled and ticked,
                // encrypted with Simetrica.encriptaSimples and the key from
                // configurador.getChaveSenhaProxy(); otherwise PROXYPASS is overwritten with an
                // empty string, so a password stored earlier is dropped.
                if (salvarSenhaCheckBox.isEnabled() && salvarSenhaCheckBox.isSelected()) {
                    String senha = new String(senhaPasswordField.getPassword());
                    configurador.setConfig("PROXYPASS", Simetrica.encriptaSimples(senha, configurador.getChaveSenhaProxy()));
                } else {
                    configurador.setConfig("PROXYPASS", "");
                }
            } else {
                // Without authentication only PROXYAUTH is written; PROXYUSER and PROXYPASS keep
                // their earlier values.
                configurador.setConfig("PROXYAUTH", "N");
            }
        }
        return true;
    }

    // Variables declaration - do not modify
    private JLabel alertaSenhaLabel;
    /**
     * Holds every control under the SpringLayout built in initComponents and fills the center of
     * the content pane.
     */
    private JPanel corpoPanel;
    /**
     * Each ButtonGroup keeps exactly one button of its pair selected: with or without
     * authentication here, HTTP or Socks next, and with or without proxy in proxyButtonGroup.
     */
    private ButtonGroup autenticacaoButtonGroup;
    private ButtonGroup httpSocksButtonGroup;
    private JButton salvarButton;
    private JCheckBox salvarSenhaCheckBox;
    private JLabel portaLabel;
    private JLabel usuarioLabel;
    private JLabel senhaLabel;
    private JLabel textoLabel;
    private JPasswordField senhaPasswordField;
    private JRadioButton comAutenticacaoRadioButton;
    private JRadioButton comProxyRadioButton;
    private JRadioButton httpRadioButton;
    private JRadioButton semAutenticacaoRadioButton;
    private JRadioButton semProxyRadioButton;
    private JRadioButton socksRadioButton;
    private JTextField portaTextField;
    private JTextField proxyTextField;
    private JTextField usuarioTextField;
    private ButtonGroup proxyButtonGroup;
    // End of variables declaration
}
