package comum.basedados;

import componente.Acesso;
import componente.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.firebirdsql.management.FBManager;

/**
 * Cria a base a partir de schema.sql e aplica, na ordem, as atualizações de Atualizacoes6 que ela
 * ainda não recebeu. ATUALIZACAO_BASE.PASSO guarda quantas já foram aplicadas.
 */
public class AtualizadorBase {

  /**
   * Cria a base de a (com o SYSDBA da configuração, banco.sysdba.senha) e sua estrutura inicial
   * (schema.sql).
   * Sem recriar, uma base que já existe fica como está e o retorno é false.
   */
  public static boolean criarBase(Acesso a, boolean recriar) throws Exception {
    Matcher m = Pattern.compile("jdbc:firebirdsql://([^:/]+)(?::(\\d+))?/([^?]+).*").matcher(a.getUrl());
    if (!m.matches())
      throw new IllegalArgumentException("URL da base não reconhecida: " + a.getUrl());
    String senha = System.getProperty("banco.sysdba.senha");
    FBManager fb = new FBManager();
    fb.setServer(m.group(1));
    if (m.group(2) != null)
      fb.setPort(Integer.parseInt(m.group(2)));
    fb.start();
    try {
      if (!recriar && fb.isDatabaseExists(m.group(3), "SYSDBA", senha))
        return false;
      fb.setForceCreate(recriar);
      fb.setDefaultCharacterSet("UTF8");
      fb.createDatabase(m.group(3), "SYSDBA", senha);
    } finally {
      fb.stop();
    }
    // cada trecho entre linhas COMMIT; é gravado antes do seguinte (INSERT só vê tabelas já gravadas)
    for (String trecho : Util.lerTxt("/comum/basedados/sql/schema.sql", AtualizadorBase.class).split("(?m)^COMMIT;\\s*$"))
      Util.executarSQLbdLote(a, trecho, false);
    return true;
  }

  /** Aplica as atualizações pendentes de Atualizacoes6; devolve quantas aplicou. */
  public static int atualizar(Acesso a) throws Exception {
    return atualizar(a, new Atualizacoes6(a).atualizacoes);
  }

  /**
   * Aplica as atualizações de índice PASSO em diante, gravando PASSO após cada uma. A primeira que
   * falha é informada (Util.erro) e encerra a execução; PASSO fica na última que deu certo.
   */
  static int atualizar(Acesso a, Atualizacao[] atualizacoes) throws Exception {
    int aplicadas = 0;
    Connection c = a.novaTransacao();
    try {
      ResultSet rs = c.createStatement().executeQuery("SELECT PASSO FROM ATUALIZACAO_BASE");
      rs.next();
      int passo = rs.getInt(1);
      c.commit();
      PreparedStatement ps = c.prepareStatement("UPDATE ATUALIZACAO_BASE SET PASSO = ?");
      for (; passo < atualizacoes.length; passo++) {
        try {
          atualizacoes[passo].atualizar();
        } catch (Exception e) {
          Util.erro("A atualização " + (passo + 1) + " da base de dados falhou; as seguintes não foram aplicadas.", e);
          break;
        }
        ps.setInt(1, passo + 1);
        ps.executeUpdate();
        c.commit();
        aplicadas++;
      }
    } finally {
      c.close();
    }
    return aplicadas;
  }
}
