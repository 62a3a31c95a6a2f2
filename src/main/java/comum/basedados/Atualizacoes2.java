/*
 * Regrants USUARIO_SISTEMA all rights on each user table and view and usage of each generator,
 * through one Firebird EXECUTE BLOCK committed as a single transaction.
 */
package comum.basedados;

import componente.Acesso;

import java.sql.Connection;
import java.sql.SQLException;

public class Atualizacoes2 {

  /** Reconcede a USUARIO_SISTEMA todos os direitos sobre cada tabela e visão e o uso de cada gerador. */
  public static void atualizarPermissoes(Acesso a) throws SQLException {
    Connection c = a.novaTransacao();
    try {
      // A null or zero RDB$SYSTEM_FLAG keeps only user objects; each name is trimmed and
      // double-quoted to build its dynamic GRANT.
      c.createStatement().execute("EXECUTE BLOCK AS DECLARE n VARCHAR(63); BEGIN\n"
          + " FOR SELECT TRIM(RDB$RELATION_NAME) FROM RDB$RELATIONS WHERE COALESCE(RDB$SYSTEM_FLAG, 0) = 0 INTO :n DO\n"
          + "  EXECUTE STATEMENT 'GRANT ALL ON \"' || n || '\" TO \"USUARIO_SISTEMA\"';\n"
          + " FOR SELECT TRIM(RDB$GENERATOR_NAME) FROM RDB$GENERATORS WHERE COALESCE(RDB$SYSTEM_FLAG, 0) = 0 INTO :n DO\n"
          + "  EXECUTE STATEMENT 'GRANT USAGE ON GENERATOR \"' || n || '\" TO \"USUARIO_SISTEMA\"';\n"
          + "END");
      c.commit();
    } finally {
      c.close();
    }
  }
}
