/*
 * Works out the program's data folders and keeps its settings file. The base folder is
 * "dadosValidador", placed beside the working directory, with "conf" under it and "imagens",
 * "downloads" and "certs" under "conf". Each folder getter chains through getPastaDadosValidador,
 * so every call re-checks that the base and "conf" folders exist and creates any that are missing.
 * Settings are key/value pairs read and written through Arquivo on the "configuracoes" file, which
 * gets default values when it is first created. Two environment flags pick the server URL and the
 * banner text, and subclasses supply the program's version, code and name.
 */
package br.mp.mpf.pgr.client;

import br.mp.mpf.asspa.client.Arquivo;
import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.util.Config;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Configurador {

    private static final Logger log = LoggerFactory.getLogger(Configurador.class);

    /**
     * Both flags start false, which selects the production URL in getUrlVamp and makes
     * getTextoAmbiente return null.
     */
    private boolean ambienteTeste = false;
    private boolean ambienteDesenv = false;

    public abstract String getVersao();

    public abstract String getCodigoPrograma();

    public abstract String getNomePrograma();

    public abstract void setPastaDadosValidador(File pastaDadosValidador);

    public String getSiteVersao() {
        return "https://servidor.example";
    }

    public String getUrlVamp() {
        // Only ambienteDesenv changes the host here; ambienteTeste does not affect the URL.
        if (!ambienteDesenv) {
            return "https://servidor.example/vamp/";
        } else {
            return "https://desenvolvimento.example/vamp/";
        }
    }

    public String getUrlRasb(Computador computador) {
        // Takes the address from the given computer and appends "/", whatever the environment
        // flags are set to.
        return computador.getUrl_computador() + "/";
    }

    /**
     * Resolves ".." from the canonical working directory and creates "dadosValidador/conf" in one
     * mkdirs call. A false result from mkdirs is an error only if the folder is still absent
     * afterwards, so a folder that already exists passes.
     */
    public void criarPastaDadosValidadorConf() {
        try {
            File pastaAtual = new File(".");
            pastaAtual = pastaAtual.getCanonicalFile();
            File pastaMae = pastaAtual.getParentFile();
            File pastaDadosValidador = new File(pastaMae, "dadosValidador");
            File pastaConfig = new File(pastaDadosValidador, "conf");
            boolean criado = false;
            try {
                // mkdirs returns false both on failure and when the folder already exists, which
                // is why the exists() check follows.
                criado = pastaConfig.mkdirs();
                if (!criado && !pastaConfig.exists()) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Erro ao tentar criar arquivos de configuração do programa. ");
                    msg.append("Verifique suas permissões de acesso à pasta do programa.");
                    throw new NegocioException(msg.toString());
                }
            } catch (SecurityException e) {
                StringBuilder msg = new StringBuilder();
                msg.append("Erro ao tentar criar arquivos de configuração do programa. ");
                msg.append("Verifique suas permissões de acesso à pasta do programa.");
                throw new NegocioException(msg.toString(), e);
            }
        } catch (IOException e) {
            // getCanonicalFile can throw IOException; it is wrapped as an infrastructure error,
            // while permission problems are reported as business errors.
            throw new InfraestruturaException(e);
        }
    }

    /**
     * Example: with the working directory at /opt/app/bin, the result is /opt/app/dadosValidador.
     * This must match the path built in criarPastaDadosValidadorConf, which runs first on every
     * call.
     */
    public File getPastaDadosValidador() {
        try {
            criarPastaDadosValidadorConf(); //garante
            File pastaAtual = new File(".");
            pastaAtual = pastaAtual.getCanonicalFile();
            File pastaMae = pastaAtual.getParentFile();
            File pastaDadosValidador = new File(pastaMae, "dadosValidador");
            return pastaDadosValidador;
        } catch (IOException e) {
            throw new InfraestruturaException(e);
        }
    }

    public File getPastaConf() {
        File pastaDadosValidador = getPastaDadosValidador();
        File pastaConf = new File(pastaDadosValidador, "conf");
        if (!pastaConf.exists()) {
            pastaConf.mkdirs();
        }
        return pastaConf;
    }

    public File getPastaImagens() {
        File pastaConf = getPastaConf();
        File pastaImagens = new File(pastaConf, "imagens");
        if (!pastaImagens.exists()) {
            pastaImagens.mkdirs();
        }
        return pastaImagens;
    }

    public File getPastaDownloads() {
        File pastaConf = getPastaConf();
        File pastaDownloads = new File(pastaConf, "downloads");
        if (!pastaDownloads.exists()) {
            pastaDownloads.mkdirs();
        }
        return pastaDownloads;
    }

    public File getPastaCerts() {
        File pastaConf = getPastaConf();
        File pastaCerts = new File(pastaConf, "certs");
        if (!pastaCerts.exists()) {
            pastaCerts.mkdirs();
        }
        return pastaCerts;
    }

    /**
     * Default values are written only when the file is created here. An existing file keeps its
     * stored values, including any missing keys.
     */
    public File getArquivoConfiguracoes() {
        File arquivoConfiguracoes = new File(getPastaConf(), "configuracoes");
        if (!arquivoConfiguracoes.exists()) {
            try {
                // The file must exist before Arquivo writes the defaults; each setConfig writes a
                // single key.
                arquivoConfiguracoes.createNewFile();
                Arquivo arquivo = new Arquivo(arquivoConfiguracoes);
                // seta valores default
                arquivo.setConfig("ESCREVELOG", "S");
                arquivo.setConfig("USAPROXY", "N");
                arquivo.setConfig("PROXY", "");
                arquivo.setConfig("PROXYPORT", "");
                arquivo.setConfig("PROXYTYPE", "");
                arquivo.setConfig("PROXYAUTH", "");
                arquivo.setConfig("PROXYUSER", "");
                arquivo.setConfig("PROXYPASS", "");
            } catch (IOException e) {
                throw new InfraestruturaException("Erro ao criar arquivo de configurações.", e);
            }
        }
        return arquivoConfiguracoes;
    }

    /**
     * Forces logging on, and writes only when the stored value is not exactly "S", including when
     * it is null.
     */
    public void checkEscreveLogSim() {
        String escreveLog = getConfig("ESCREVELOG");
        if (!"S".equals(escreveLog)) {
            setConfig("ESCREVELOG", "S");
        }
    }

    public File getArquivoCertSimba() {
        return new File(getPastaCerts(), "certSimba");
    }

    /**
     * Returns null when the key is not stored, or when the file was missing at this point and had
     * to be created empty.
     */
    public String getConfig(String configName) {
        String configData = null;
        File arquivoConfiguracoes = getArquivoConfiguracoes();
        if (!arquivoConfiguracoes.exists()) {
            try {
                arquivoConfiguracoes.createNewFile();
            } catch (IOException e) {
                log.error("Erro ao criar arquivo de configuração.", e);
            }
        } else {
            configData = new Arquivo(arquivoConfiguracoes).getConfig(configName);
        }
        return configData;
    }

    public boolean setConfig(String configName, String configData) {
        File arquivoConfiguracoes = getArquivoConfiguracoes();
        if (!arquivoConfiguracoes.exists()) {
            try {
                arquivoConfiguracoes.createNewFile();
            } catch (IOException e) {
                log.error("Erro ao criar arquivo de configuração.", e);
            }
        }
        // The result is whatever Arquivo.setConfig reports for the write.
        return new Arquivo(arquivoConfiguracoes).setConfig(configName, configData);
    }

    public List<String> getListaCasos() {
        // Passes the base data folder, whose subfolders are named after case numbers (see
        // Context.setNumeroCaso).
        return Arquivo.listar(getPastaDadosValidador().getAbsolutePath(), true);
    }

    /**
     * Resets the proxy keys to the same values that getArquivoConfiguracoes seeds, and leaves
     * ESCREVELOG and all other keys unchanged.
     */
    public void apagarConfigRede() {
        Arquivo confArq = new Arquivo(getArquivoConfiguracoes());
        confArq.setConfig("USAPROXY", "N");
        confArq.setConfig("PROXY", "");
        confArq.setConfig("PROXYPORT", "");
        confArq.setConfig("PROXYTYPE", "");
        confArq.setConfig("PROXYAUTH", "");
        confArq.setConfig("PROXYUSER", "");
        confArq.setConfig("PROXYPASS", "");
    }

    /**
     * Key of the proxy password cipher. It is drawn at random the first time and kept in the
     * user's preferences, apart from the program and from the settings file.
     */
    public String getChaveSenhaProxy() {
        Config preferencias = new Config();
        String chave = preferencias.get("CHAVE_SENHA_PROXY");
        if (chave == null) {
            byte[] sorteio = new byte[12];
            new SecureRandom().nextBytes(sorteio);
            // 12 bytes give 16 Base64 characters, the key length of the cipher.
            chave = Base64.getEncoder().encodeToString(sorteio);
            preferencias.set("CHAVE_SENHA_PROXY", chave);
        }
        return chave;
    }

    public String getKeyStorePassword() {
        return "KEYSTORE_PASSWORD";
    }

    public String getVersaoArquivoCertificados() {
        // Returns null until Controlador stores a version under CERTVER after installing
        // certificates.
        return getConfig("CERTVER");
    }

    public boolean isAmbienteTeste() {
        return ambienteTeste;
    }

    public void setAmbienteTeste(boolean ambienteTeste) {
        this.ambienteTeste = ambienteTeste;
    }

    public boolean isAmbienteDesenv() {
        return ambienteDesenv;
    }

    public void setAmbienteDesenv(boolean ambienteDesenv) {
        this.ambienteDesenv = ambienteDesenv;
    }

    /**
     * Returns null when neither flag is set, so callers get no banner text in production.
     */
    public String getTextoAmbiente() {
        if (isAmbienteDesenv() && isAmbienteTeste()) {
            return "Acessando ambiente de testes: DESENV/TESTE";
        } else if (isAmbienteDesenv()) {
            return "Acessando ambiente de testes: DESENV";
        } else if (isAmbienteTeste()) {
            return "Acessando ambiente de testes: TESTE";
        }
        return null;
    }

}
