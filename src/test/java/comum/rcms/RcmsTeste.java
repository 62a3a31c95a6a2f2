package comum.rcms;

import comum.BancoTeste;
import comum.Principal;
import componente.Acesso;
import componente.Util;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Base e acesso as partes privadas da tela da RCMS nos testes. */
public class RcmsTeste {

  /** Mensagens das caixas de dialogo que a tela abre por conta propria (fechadas sozinhas). */
  static final List<String> dialogos = new ArrayList<String>();

  private static boolean pronto;

  static synchronized Acesso acesso() throws Exception {
    if (!pronto) {
      pronto = true;
      Acesso a = BancoTeste.acesso();
      if (a.nItens("FORNECEDOR", "ID_FORNECEDOR = 1") == 0) {
        Util.executarSQLbdLote(a, Util.lerTxt("/comum/rcms/dados_rcms.sql", RcmsTeste.class), false);
      }
      Thread t = new Thread() {
        @Override
        public void run() {
          while (true) {
            for (Window w : Window.getWindows()) {
              try {
              if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
                      && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                synchronized (dialogos) {
                  dialogos.add(String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()));
                }
                w.dispose();
              }
              } catch (RuntimeException e) {
                // janela fechada enquanto era lida
              }
            }
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              return;
            }
          }
        }
      };
      t.setDaemon(true);
      t.start();
    }
    Util.respostaConfirmacao = true;
    Util.ultimaMensagem = null;
    return Principal.acesso;
  }

  static Field campo(Class<?> c, String nome) throws Exception {
    for (; c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(nome);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
      }
    }
    throw new NoSuchFieldException(nome);
  }

  @SuppressWarnings("unchecked")
  static <T> T get(Object o, String nome) throws Exception {
    return (T) campo(o.getClass(), nome).get(o);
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

  static Object[] linha(String sql) throws Exception {
    java.util.Vector<Object[]> v = acesso().getVector(sql);
    return v.isEmpty() ? null : v.get(0);
  }

  static void sql(String sql) throws Exception {
    if (!acesso().executarSQL(sql)) {
      throw new IllegalStateException(acesso().getUltimaMensagem());
    }
  }
}
