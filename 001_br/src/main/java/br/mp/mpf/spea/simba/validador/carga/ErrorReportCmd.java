/*
 * Collects validation errors in a FileBackedList and sends each error's pretty message to the info
 * log and, when one is set, to a MessageConsumer. close releases the list and leaves the field
 * null, so reset, which closes the list and creates a fresh one, is needed before reporting again.
 */
package br.mp.mpf.spea.simba.validador.carga;

import br.mp.mpf.pgr.util.list.FileBackedList;
import br.mp.mpf.spea.simba.validador.exception.ErroValidacao;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Cadastra o erro na lista e também reporta lo como um info no log.
 * 
 * 
 */
@Component
public class ErrorReportCmd {

  private static final Logger log = LoggerFactory.getLogger(ErrorReportCmd.class);

  // interface para reportar mensagens ao usuário (interface gráfica).
  public interface MessageConsumer {
    void message(String mensagem);
  }

  /**
   * Optional; report skips it while it is null.
   */
  private MessageConsumer messageConsumer;

  // The error list
  private FileBackedList<ErroValidacao> errosValidacao = new FileBackedList<ErroValidacao>();

  public void report(ErroValidacao erroValidacao) {
    errosValidacao.add(erroValidacao);
    String prettyMessage = erroValidacao.getPrettyMessage();
    log.info(prettyMessage);
    if (messageConsumer != null) {
      messageConsumer.message(prettyMessage);
    }
  }

  /**
   * True once at least one error has been reported since the list was last created.
   */
  public boolean hasErros() {
    return errosValidacao.size() > 0;
  }

  public void close() {
    if (errosValidacao != null) {
      errosValidacao.close();
    }
    errosValidacao = null;
  }

  public void reset() {
    close();
    errosValidacao = new FileBackedList<ErroValidacao>();
  }

  public ErroValidacao getNext() {
    return errosValidacao.next();
  }

  public Iterator<ErroValidacao> iterator() {
    return errosValidacao.iterator();
  }

  public MessageConsumer getMessageConsumer() {
    return messageConsumer;
  }

  public void setMessageConsumer(MessageConsumer messageConsumer) {
    this.messageConsumer = messageConsumer;
  }

}
