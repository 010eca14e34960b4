/*
 * Interface do próprio projeto (não é substituto): fica no módulo stubs só porque o
 * ConexaoHTTPDAO.post, que faz parte do substituto da biblioteca do fabricante, a recebe, e o
 * módulo 002_pgr depende deste (e não o contrário).
 */
package br.mp.mpf.pgr.util.progress;

/**
 * Recebe o andamento de um envio (HTTPConexao.post): bytes já enviados do total.
 */
public interface ProgressConsumer {

	void progress(long enviados, long total);
}
