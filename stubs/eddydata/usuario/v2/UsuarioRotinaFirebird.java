// Substituto do framework do fabricante (eddydata.usuario.v2.UsuarioRotinaFirebird): gatilhos de auditoria.
package eddydata.usuario.v2;

import componente.Acesso;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/** Gatilhos que registram em USUARIO_ROTINA quem incluiu (I), alterou (A) ou excluiu (E) linhas de uma tabela, e quando. */
public class UsuarioRotinaFirebird {

  private static String nome(String tabela) {
    String n = "UR_" + tabela.trim().toUpperCase();
    return n.length() > 31 ? n.substring(0, 31) : n;
  }

  /** (Re)cria o gatilho de auditoria da tabela (e a tabela USUARIO_ROTINA, se faltar). */
  public static void criarTriggersUsuarioRotina(Acesso a, String tabela) throws Exception {
    Connection c = a.novaTransacao();
    try {
      if (!a.tabelaExiste("USUARIO_ROTINA")) {
        c.createStatement().execute("CREATE TABLE USUARIO_ROTINA (TABELA VARCHAR(31), OPERACAO CHAR(1), "
            + "USUARIO VARCHAR(63), DATA TIMESTAMP)");
        c.commit();
      }
      c.createStatement().execute("CREATE OR ALTER TRIGGER " + nome(tabela) + " FOR " + tabela
          + " AFTER INSERT OR UPDATE OR DELETE AS BEGIN INSERT INTO USUARIO_ROTINA VALUES ('" + tabela.trim().toUpperCase()
          + "', CASE WHEN INSERTING THEN 'I' WHEN UPDATING THEN 'A' ELSE 'E' END, CURRENT_USER, CURRENT_TIMESTAMP); END");
      c.commit();
    } finally {
      c.close();
    }
  }

  /** Apaga os gatilhos (não de sistema) da tabela. */
  public static void removerTriggers(Acesso a, String tabela) throws Exception {
    Connection c = a.novaTransacao();
    try {
      PreparedStatement ps = c.prepareStatement("SELECT TRIM(RDB$TRIGGER_NAME) FROM RDB$TRIGGERS "
          + "WHERE RDB$RELATION_NAME = ? AND COALESCE(RDB$SYSTEM_FLAG, 0) = 0");
      ps.setString(1, tabela.trim().toUpperCase());
      ResultSet rs = ps.executeQuery();
      Vector<String> nomes = new Vector<String>();
      while (rs.next())
        nomes.add(rs.getString(1));
      for (String n : nomes)
        c.createStatement().execute("DROP TRIGGER " + n);
      c.commit();
    } finally {
      c.close();
    }
  }
}
