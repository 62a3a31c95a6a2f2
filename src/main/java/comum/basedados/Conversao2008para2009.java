package comum.basedados;

import componente.Acesso;

public class Conversao2008para2009 {

  /** As conexões novas de a passam a entrar como SYSDBA, com a senha dada. */
  public static void logarSysdba(Acesso a, String senhaSysdba) {
    a.setUsuario("SYSDBA");
    a.setSenha(senhaSysdba);
  }
}
