// Substituto do framework do fabricante (eddydata.sql.Funcao): funções SQL do servidor.
package eddydata.sql;

import componente.Acesso;

public class Funcao {

  public static java.util.Date getHorarioServidor(Acesso acesso) {
    return acesso.getHorarioServidor();
  }
}
