/*
 * Substituto da biblioteca cliente do fabricante, escrito a partir do chamador: frmSelecionaDiretorio
 * gera o relatório HTML de inconsistências passando um mapa de valores, o caminho do template no
 * classpath, o Writer de saída e a codificação do template.
 */
package br.gov.mpf.pgr.asspa.velocity;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Processa um template Velocity do classpath.
 */
public class ProcessTemplate {

	public ProcessTemplate() {
	}

	public void process(Map<String, Object> mapa, String template, Writer writer, String encoding) throws IOException {
		try {
			VelocityEngine motor = new VelocityEngine();
			motor.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
			motor.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
			motor.init();
			Template t = motor.getTemplate(template, encoding);
			t.merge(new VelocityContext(mapa), writer);
			writer.flush();
		} catch (VelocityException e) {
			throw new IOException("Erro ao processar o template " + template, e);
		}
	}
}
