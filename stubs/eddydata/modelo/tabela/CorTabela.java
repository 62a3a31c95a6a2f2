// Substituto do framework do fabricante (eddydata.modelo.tabela.CorTabela): cores das linhas em edição.
package eddydata.modelo.tabela;

import java.awt.Color;

public class CorTabela {

  public static final Color CorAlteracao = new Color(0, 0, 204);
  public static final Color CorInsercao = new Color(0, 128, 0);
}
