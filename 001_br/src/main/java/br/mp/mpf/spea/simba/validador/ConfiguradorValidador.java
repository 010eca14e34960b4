package br.mp.mpf.spea.simba.validador;

import br.mp.mpf.pgr.client.Configurador;

import java.io.File;

public class ConfiguradorValidador extends Configurador {
    
	@Override
	public String getVersao() {
		return "4.2.5";
	}
	
    // String que identifica o validador no sistema.
 	@Override
 	public String getCodigoPrograma() {
 		return "VBMPF";
 	}
 
 	// Nome do validador.
     @Override
     public String getNomePrograma() {
         return "Validador";
     }

   
	public void setPastaDadosValidador(File pastaDadosValidador) {}

	// Endereço do servidor de versões: a propriedade url.vamp (java -Durl.vamp=...) quando dada,
	// senão o do Configurador.
	@Override
	public String getUrlVamp() {
		return System.getProperty("url.vamp", super.getUrlVamp());
	}
}
