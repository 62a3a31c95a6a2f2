// Substituto do framework do fabricante (eddydata.modelo.tabela.StatusTabela): estado da edição de uma tabela.
package eddydata.modelo.tabela;

public enum StatusTabela {
  INSERCAO, ALTERACAO, NAVEGACAO
}
