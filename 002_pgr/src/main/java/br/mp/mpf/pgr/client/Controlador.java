/*
 * Spring bean that drives updates from the server through HTTPConexao and reads and writes local
 * state through Configurador. The certificate refresh downloads a zip, installs it into the
 * keystore, records its version and then ends the process. The image refresh compares the stored
 * "versao_imagens" value with the server, replaces the images folder, unzips the new archive and
 * stores the new version. The computer list is fetched from the server as tag-delimited text,
 * parsed by hand and cached after the first successful fetch, with a fixed entry 999 added after
 * the server's entries.
 */
package br.mp.mpf.pgr.client;

import br.mp.mpf.asspa.client.Arquivo;
import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.client.http.HTTPConexao;
import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.client.to.Computadores;
import br.mp.mpf.pgr.client.to.msgs;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.pgr.util.ViewUtil;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Controlador {

    private static final Logger log = LoggerFactory.getLogger(Controlador.class);

    private Computadores comps;
    @Inject
    private HTTPConexao httpConexao;
    @Inject
    private Configurador configurador;

    public void exibeMensagens() {
        msgs m = httpConexao.getMensagens();
        // A dialog appears only when the server reports that there are messages.
        if (m.isPossuiMensagens()) {
            ViewUtil.showInfoDialog(m.getAsHTML());
        }
    }

    public void atualizarCertificados() {
        try {

            String versaoCertificado = configurador.getVersaoArquivoCertificados();

            boolean isCertificadosAtuais;

            // doAtualizarCertificados ends the process, so the isAtual check below runs only for a
            // non-empty stored version.
            if (StringUtil.isEmpty(versaoCertificado)) {
                doAtualizarCertificados();
            }

            isCertificadosAtuais = httpConexao.isAtual(versaoCertificado, "CERTIFICADOS", false);

            if (!isCertificadosAtuais) {
                doAtualizarCertificados();
            }

        } catch (Exception e) {
            log.error("Erro ao atualizar certificados.", e);
            ViewUtil.showErrorDialog("Ocorreu um erro ao atualizar os certificados do sistema.");
            System.exit(-1);
        }
    }

    /**
     * The download must come first, because instalarCertificadosOrgaos reads "certificados.zip"
     * from the downloads folder. The process then exits with status 0, so the new certificates are
     * loaded only when the program starts again.
     */
    protected void doAtualizarCertificados() {
        baixarCertificados();
        instalarCertificadosVamp();
        instalarCertificadosOrgaos();
        ViewUtil.showInfoDialog("O programa precisa ser fechado por motivo de atualização dos certificados.");
        System.exit(0);
    }

    protected void baixarCertificados() {
        log.debug("Fazendo download do arquivo de certificados...");
        // A false result from the download becomes an exception, which atualizarCertificados turns
        // into an exit with status -1.
        boolean ok = httpConexao.getArquivo(configurador.getPastaDownloads(), configurador.getUrlVamp() + "download?codigo=CERTIFICADOS");
        if (!ok) {
            throw new InfraestruturaException("Erro ao baixar certificados. Consulte erros anteriores.");
        }
    }

    public void instalarCertificadosVamp() {
        log.debug("Instalando certificados Vamp.");
        Arquivo arquivo = new Arquivo(configurador.getPastaDadosValidador());
        arquivo.colocaCertificados(configurador.getPastaCerts(), configurador.getArquivoCertSimba(), configurador.getKeyStorePassword());
    }

    protected void instalarCertificadosOrgaos() {
        log.debug("Instalando certificados dos computadores.");
        Arquivo arq = new Arquivo(new File(configurador.getPastaDownloads(), "certificados.zip"));
        String novaVersao = arq.instalarNovosCertificados(configurador.getPastaConf().getAbsolutePath(), configurador.getArquivoCertSimba().getAbsolutePath(), configurador.getKeyStorePassword());
        // The archive is closed before the version is recorded, whatever that version is.
        arq.fecha();
        // CERTVER is updated only when the install returns a version; otherwise it keeps its old
        // value and the next run checks again.
        if (!StringUtil.isEmpty(novaVersao)) {
            log.debug("Arquivo de certificados versão {} instalado.", novaVersao);
            configurador.setConfig("CERTVER", novaVersao);
        }
    }

    public void verificaImagens() {
        // "0" is sent to the server whenever no image version is stored yet.
        String versaoImagens = "0";
        String configVersaoImagens = configurador.getConfig("versao_imagens");
        if (!StringUtil.isEmpty(configVersaoImagens)) {
            versaoImagens = configVersaoImagens;
        }
        if (!httpConexao.isAtual(versaoImagens, "IMAGENS", false)) {
            log.info("Arquivo de imagens desatualizado versão: " + versaoImagens);
            File pastaImagens = configurador.getPastaImagens();
            // getPastaImagens creates the folder itself, so it normally exists here and is deleted
            // before being recreated.
            if (pastaImagens.exists()) {   // apaga imagens antigas
                log.info("Apagando a pasta atual...");
                try {
                    FileUtils.deleteDirectory(pastaImagens);
                } catch (IOException e) {
                    log.error("Erro ao excluir pasta: " + pastaImagens.getAbsolutePath(), e);
                }
            }
            log.info("Criando pasta para salvar arquivos: " + pastaImagens.getAbsolutePath());
            // cria nova PastaImagens
            if (pastaImagens.mkdirs()) {
                // Without the archive there is nothing to unpack and the stored version stays,
                // so the next check downloads it again.
                if (!httpConexao.getArquivoImagens(pastaImagens)) {
                    return;
                }
                Arquivo arqZip = new Arquivo(new File(pastaImagens, "imagens.zip"));
                arqZip.unZipArquivos(pastaImagens);
                Arquivo arqVersao = new Arquivo(new File(pastaImagens, "versao.txt"));
                // The new version is read from the "versao" key in versao.txt, which comes out of
                // the unzipped archive.
                versaoImagens = arqVersao.getConfig("versao");
                configurador.setConfig("versao_imagens", versaoImagens);
            } else {
                String msg = "Erro ao tentar criar pasta para salvar arquivo de imagens. Destino: " + pastaImagens.getAbsolutePath();
                log.error(msg);
                ViewUtil.showErrorDialog(msg);
            }
        } else {
            log.info("Versão atual de imagens OK.");
        }
    }

    public boolean testaConexao() {
        return httpConexao.testaConexao();
    }

    public void resetConexao() {
        httpConexao.resetConexao(true);
    }

    /**
     * Only a non-null result is cached, so a failed fetch is retried on the next call. Until then
     * the list is empty, and every lookup finds no computer.
     */
    public Computadores getComputadores() {
        if (comps == null) {
            comps = doGetComputadores();
        }
        return comps == null ? new Computadores() : comps;
    }

    protected Computadores doGetComputadores() {
        StringBuilder url = new StringBuilder();
        url.append(configurador.getUrlVamp());
        url.append("orgaos?codprog=");
        url.append(configurador.getCodigoPrograma());
        // In the test environment "&T=1" is added to the query.
        url.append(configurador.isAmbienteTeste() ? "&T=1" : "");
        try {
            String resposta = httpConexao.get(url.toString());

            // An empty response gives null, which getComputadores does not cache.
            if (StringUtil.isEmpty(resposta)) {
                return null;
            }

            Computadores comps = new Computadores();
            // Element 0 holds the text before the first "<computador>" tag and is skipped, which
            // is why the loop starts at 1.
            String[] computadores = resposta.split("<computador>");

            for (int i = 1; i < computadores.length; i++) {
                // utilizando parser em string gravada
                String codigo_comp = computadores[i].split("<codigo_comp>")[1].split("</codigo_comp>")[0]; //aqui sim trabalha-se com index maior que zero
                String nome_comp = computadores[i].split("<nome_comp>")[1].split("</nome_comp>")[0];
                String codigo_orgao = computadores[i].split("<codigo_orgao>")[1].split("</codigo_orgao>")[0];
                String nome_orgao = computadores[i].split("<nome_orgao>")[1].split("</nome_orgao>")[0];
                String sigla_orgao = computadores[i].split("<sigla_orgao>")[1].split("</sigla_orgao>")[0];
                String aliasIdentificador = computadores[i].split("<alias>")[1].split("</alias>")[0];
                String urlComputador = computadores[i].split("<url>")[1].split("</url>")[0];
                String telefone_suporte = computadores[i].split("<telefone_suporte>")[1].split("</telefone_suporte>")[0];
                String email_suporte = computadores[i].split("<email_suporte>")[1].split("</email_suporte>")[0];
                String site_orgao = computadores[i].split("<site_orgao>")[1].split("</site_orgao>")[0];
                String orgao_independente = computadores[i].split("<orgao_independente>")[1].split("</orgao_independente>")[0];
                String setor_resp = computadores[i].split("<setor_resp>")[1].split("</setor_resp>")[0];
                String sigla_setor_resp = computadores[i].split("<sigla_setor_resp>")[1].split("</sigla_setor_resp>")[0];

                // parseInt throws on a code that is not numeric, and that fails the whole list,
                // not just this entry. The alias is passed before the computer name, in the order
                // addComputador expects.
                comps.addComputador(
                        Integer.parseInt(codigo_comp),
                        Integer.parseInt(codigo_orgao),
                        aliasIdentificador,
                        nome_comp,
                        nome_orgao,
                        sigla_orgao,
                        urlComputador,
                        telefone_suporte,
                        email_suporte,
                        site_orgao,
                        orgao_independente,
                        setor_resp,
                        sigla_setor_resp
                );
            }

            //adiciona comp 999 (Outros tipos)
            comps.addComputador(999, 0, "Número do Caso", "999-OUTROS", "Outros", "", "", "", "", "", "", "", "");

            return comps;
        } catch (Exception e) {
            log.error("Erro ao recuperar lista de computadores.", e);
        }

        return null;

    }

    public Computador getComputador(int codigoComputador) {
        return getComputadores().getComputador(codigoComputador);
    }

    public Computador getComputador(String nomeComputador) {
        return getComputadores().getComputador(nomeComputador);
    }

}
