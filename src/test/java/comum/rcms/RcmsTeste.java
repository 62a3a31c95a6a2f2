package comum.rcms;

import comum.BancoTeste;
import comum.DialogosTeste;
import componente.Acesso;
import componente.Util;
import java.lang.reflect.Method;
import java.sql.Connection;
import javax.swing.SwingUtilities;

/** Base e acesso as partes privadas da tela da RCMS nos testes. */
public class RcmsTeste {

  private static boolean pronto;

  static synchronized Acesso acesso() throws Exception {
    if (!pronto) {
      pronto = true;
      Acesso a = BancoTeste.acesso();
      if (a.nItens("FORNECEDOR", "ID_FORNECEDOR = 1") == 0) {
        Util.executarSQLbdLote(a, Util.lerTxt("/comum/rcms/dados_rcms.sql", RcmsTeste.class), false);
      }
    }
    return BancoTeste.acesso();
  }

  static <T> T get(Object o, String nome) throws Exception {
    return DialogosTeste.campo(o, nome);
  }

  /** Executa os comandos numa transacao e a confirma. */
  static void gravarTudo(String... sqls) throws Exception {
    Connection c = acesso().novaTransacao();
    try {
      for (String sql : sqls)
        DialogosTeste.gravar(c, sql);
      c.commit();
    } finally {
      c.close();
    }
  }

  /** Troca o campo privado da tela (opcoes que a abertura pelo menu nao liga). */
  static void set(Object o, String nome, Object valor) throws Exception {
    java.lang.reflect.Field f = o.getClass().getDeclaredField(nome);
    f.setAccessible(true);
    f.set(o, valor);
  }

  /** Chama o metodo (privado ou nao) de mesmo nome e numero de argumentos, na thread do Swing. */
  static Object chamar(final Object o, String nome, final Object... args) throws Exception {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      for (final Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(nome) && m.getParameterTypes().length == args.length) {
          m.setAccessible(true);
          final Object[] r = new Object[2];
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              try {
                r[0] = m.invoke(o, args);
              } catch (Exception e) {
                r[1] = e;
              }
            }
          });
          // eventos postos pela chamada (componentShown etc.)
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
          });
          if (r[1] != null) {
            throw (Exception) r[1];
          }
          return r[0];
        }
      }
    }
    throw new NoSuchMethodException(nome);
  }

  static Object[] linha(String sql, Object... valores) throws Exception {
    return DialogosTeste.linha(acesso(), sql, valores);
  }
}
