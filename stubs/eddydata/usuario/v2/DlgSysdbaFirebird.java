// Substituto do framework do fabricante (eddydata.usuario.v2.DlgSysdbaFirebird): pede a senha do SYSDBA.
package eddydata.usuario.v2;

import componente.Acesso;

import java.awt.Frame;
import java.sql.Connection;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Senha do SYSDBA: a da configuração (banco.sysdba.senha), quando houver; senão a digitada num
 * diálogo modal (null se cancelado).
 */
public class DlgSysdbaFirebird {

  public static String getSysdbaPassword(Acesso a, Connection c, Frame dono) {
    String senha = System.getProperty("banco.sysdba.senha");
    if (senha != null && senha.length() > 0)
      return senha;
    JPasswordField campo = new JPasswordField(20);
    if (JOptionPane.showConfirmDialog(dono, campo, "Senha do SYSDBA", JOptionPane.OK_CANCEL_OPTION)
        != JOptionPane.OK_OPTION)
      return null;
    return new String(campo.getPassword());
  }
}
