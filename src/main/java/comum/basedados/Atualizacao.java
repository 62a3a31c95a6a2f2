package comum.basedados;

/**
 * Uma atualização da estrutura da base. Os conjuntos (Atualizacoes6) guardam as suas em ordem e
 * AtualizadorBase aplica cada uma uma única vez.
 */
public abstract class Atualizacao {

  protected abstract void atualizar() throws Exception;
}
