/*
 * Builds a window once, in the constructor, with a title, a read-only scrollable HTML help text
 * and a Fechar button. Spring creates it as a singleton @Component, so the same frame and its
 * components live as long as the Spring context holds it. Showing it again displays the content
 * already built, without rebuilding anything.
 */
package telas;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.springframework.stereotype.Component;

/**
 * Ajuda sobre os três passos. frmIdentificaAtendimento reaproveita a mesma janela, então fechar só
 * a esconde.
 */
@Component
public class frmAjuda extends JFrame {

    private static final long serialVersionUID = -2716094503392551187L;

    /**
     * Swing's JEditorPane renders only a limited subset of HTML and CSS; the style block sets only
     * margins, and the font is set inline on the body. Angle brackets in the text must be written
     * as &lt; and &gt;, as around caso, or the pane would read them as a tag and hide the word.
     */
    private static final String TEXTO = "<html><head><style>h3 { margin-bottom: 0 } p { margin-top: 4px }</style>"
            + "</head>"
            + "<body style='font-family: Tahoma; font-size: 11pt'>"
            + "<p>O validador confere os arquivos de dados bancários de um atendimento de afastamento de "
            + "sigilo bancário e gera o arquivo de envio, em três passos.</p>"
            + "<h3>Passo 1 - Identificação do atendimento</h3>"
            + "<p>Para cadastrar um atendimento, escolha o Computador Destino, informe o Número do Caso (o ano, "
            + "nos computadores eleitorais) e o dígito verificador (DV) que constam do ofício e clique em "
            + "Cadastrar. Na tela seguinte, preencha os dados do banco, do funcionário responsável e da ordem "
            + "judicial (ofício, processo, tribunal, vara, magistrado e período do afastamento), inclua as "
            + "pessoas investigadas e clique em Gravar: o atendimento passa a aparecer na lista.</p>"
            + "<p>Ver Detalhes abre os dados de um atendimento da lista para conferência ou correção; "
            + "Excluir apaga o atendimento e todos os seus dados.</p>"
            + "<h3>Passo 2 - Validação dos arquivos</h3>"
            + "<p>Selecione um atendimento da lista e clique em Iniciar Validação. Depois clique em Selecionar "
            + "Pasta e escolha a pasta com os cinco arquivos do caso, onde &lt;caso&gt; é o número do "
            + "atendimento:</p>"
            + "<ul><li>&lt;caso&gt;_AGENCIAS.txt</li><li>&lt;caso&gt;_CONTAS.txt</li>"
            + "<li>&lt;caso&gt;_TITULARES.txt</li><li>&lt;caso&gt;_EXTRATO.txt</li>"
            + "<li>&lt;caso&gt;_ORIGEM_DESTINO.txt</li></ul>"
            + "<p>O validador confere o formato de cada arquivo (colunas, números, datas e campos obrigatórios) "
            + "e o seu conteúdo. Havendo inconsistências, elas ficam num relatório, aberto pelo botão Ver "
            + "relatório, com o arquivo e a linha de cada uma: corrija os arquivos e valide de novo. Sem "
            + "inconsistências, o botão Continuar é habilitado e leva ao Passo 3.</p>"
            + "<h3>Passo 3 - Geração do arquivo de envio</h3>"
            + "<p>Clique em Gerar. O validador confere se os arquivos validados não foram alterados, gera o "
            + "arquivo de envio (.zip) e o seu código hash (.hash) e mostra a pasta onde eles estão. Não abra "
            + "nem altere os arquivos gerados.</p>"
            + "</body></html>";

    public frmAjuda() {
        initComponents();
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle("Validador Bancário - Ajuda");

        JLabel tituloLabel = new JLabel("Ajuda");
        // Style 1 is Font.BOLD; the color is given as RGB components.
        tituloLabel.setFont(new Font("Tahoma", 1, 18));
        tituloLabel.setForeground(new Color(102, 102, 0));

        // The text/html content type makes the pane parse TEXTO as HTML, and setEditable(false)
        // keeps the user from changing it. Moving the caret to 0 makes the scroll pane open at the
        // top of the text.
        JEditorPane textoEditorPane = new JEditorPane("text/html", TEXTO);
        textoEditorPane.setEditable(false);
        textoEditorPane.setCaretPosition(0);
        JScrollPane textoScrollPane = new JScrollPane(textoEditorPane);

        JButton fecharButton = new JButton("Fechar");
        fecharButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides the frame rather than disposing it, matching HIDE_ON_CLOSE, so the frame
                // can be shown again as it was.
                setVisible(false);
            }
        });

        JPanel corpoPanel = new JPanel();
        corpoPanel.setBackground(Color.WHITE);
        GroupLayout layout = new GroupLayout(corpoPanel);
        corpoPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The parallel group aligns to TRAILING, which puts the Fechar button at the right edge;
        // the title overrides this with LEADING to stay at the left. The scroll pane prefers 560
        // pixels of width and can grow to Short.MAX_VALUE, so it absorbs any extra width when the
        // window is resized.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(tituloLabel, GroupLayout.Alignment.LEADING)
                .addComponent(textoScrollPane, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                .addComponent(fecharButton));
        // Components are stacked top to bottom. Only the scroll pane, which prefers 420 pixels of
        // height and has the same unbounded maximum, takes extra height.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(tituloLabel)
                .addComponent(textoScrollPane, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                .addComponent(fecharButton));

        getContentPane().add(corpoPanel, java.awt.BorderLayout.CENTER);
        // pack() must come first: it sets the frame size from the preferred sizes, and
        // setLocationRelativeTo(null) then centers that size on the screen. Centering before
        // packing would place a frame of zero size.
        pack();
        setLocationRelativeTo(null);
    }
}
