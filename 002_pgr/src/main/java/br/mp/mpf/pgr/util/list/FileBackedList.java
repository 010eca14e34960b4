package br.mp.mpf.pgr.util.list;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Lista guardada num arquivo temporário, para muitos itens sem ocupar memória (os erros da validação).
 * Os itens são lidos em sequência, do início: next() num cursor próprio e iterator() numa leitura nova.
 */
public class FileBackedList<T extends Serializable> implements Iterable<T> {

	private File arquivo;
	private ObjectOutputStream saida;
	private int tamanho = 0;

	private ObjectInputStream leituraNext;
	private int lidosNext = 0;

	public FileBackedList() {
		try {
			arquivo = File.createTempFile("lista", ".tmp");
			arquivo.deleteOnExit();
			saida = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(arquivo)));
		} catch (IOException e) {
			throw new InfraestruturaException("Erro ao criar o arquivo temporário da lista.", e);
		}
	}

	/**
	 * O reset() depois de cada item faz o stream esquecer os objetos já gravados, e a memória fica estável.
	 */
	public void add(T item) {
		try {
			saida.writeObject(item);
			saida.reset();
			tamanho++;
		} catch (IOException e) {
			throw new InfraestruturaException("Erro ao gravar item da lista.", e);
		}
	}

	public int size() {
		return tamanho;
	}

	/**
	 * O próximo item desde o início da lista; null depois do último.
	 */
	public T next() {
		if (lidosNext >= tamanho) {
			return null;
		}
		if (leituraNext == null) {
			leituraNext = abrirLeitura();
		}
		lidosNext++;
		return ler(leituraNext);
	}

	/**
	 * Uma leitura nova desde o início, dos itens que a lista tem agora.
	 */
	public Iterator<T> iterator() {
		final int total = tamanho;
		final ObjectInputStream leitura = total > 0 ? abrirLeitura() : null;
		return new Iterator<T>() {
			private int lidos = 0;

			public boolean hasNext() {
				return lidos < total;
			}

			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				T item = ler(leitura);
				lidos++;
				if (lidos == total) {
					fechar(leitura);
				}
				return item;
			}
		};
	}

	/**
	 * Fecha os arquivos abertos e apaga o arquivo temporário.
	 */
	public void close() {
		fechar(saida);
		fechar(leituraNext);
		leituraNext = null;
		arquivo.delete();
	}

	private ObjectInputStream abrirLeitura() {
		try {
			saida.flush();
			return new ObjectInputStream(new BufferedInputStream(new FileInputStream(arquivo)));
		} catch (IOException e) {
			throw new InfraestruturaException("Erro ao ler o arquivo temporário da lista.", e);
		}
	}

	@SuppressWarnings("unchecked")
	private T ler(ObjectInputStream leitura) {
		try {
			saida.flush();
			return (T) leitura.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new InfraestruturaException("Erro ao ler item da lista.", e);
		}
	}

	private void fechar(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nada a fazer: o arquivo é temporário
			}
		}
	}
}
