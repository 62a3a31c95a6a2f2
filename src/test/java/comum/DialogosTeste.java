package comum;

import componente.Acesso;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Apoio aos testes de tela: responde os JOptionPane que as telas abrem (direto ou por Util),
 * guardando a mensagem e escolhendo a opção de índice {@link #opcao}; lê campos privados; grava e lê linhas.
 */
public class DialogosTeste {

  public static final List<String> mensagens = new Vector<String>();
  /** Índice da opção; sem opções próprias, 0 = Sim/OK e 1 = Não. */
  public static int opcao = 0;
  private static Thread vigia;
  private static final java.util.Set<JOptionPane> vistos = new java.util.HashSet<JOptionPane>();

  public static synchronized void iniciar() {
    if (vigia != null)
      return;
    vigia = new Thread() {
      @Override
      public void run() {
        while (true)
          try {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
              public void run() {
                for (Window w : Window.getWindows())
                  if (w.isShowing())
                    for (JOptionPane p : opcoes(w, new Vector<JOptionPane>())) {
                      // só na segunda vista: antes disso o diálogo ainda pode zerar o valor (componentShown)
                      if (vistos.add(p))
                        continue;
                      mensagens.add(String.valueOf(p.getMessage()));
                      p.setValue(p.getOptions() != null ? p.getOptions()[opcao] : Integer.valueOf(opcao));
                    }
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
    };
    vigia.setDaemon(true);
    vigia.start();
  }

  /** A última mensagem respondida (null se nenhuma); as guardadas são esquecidas. */
  public static String ultima() {
    synchronized (mensagens) {
      String m = mensagens.isEmpty() ? null : mensagens.get(mensagens.size() - 1);
      mensagens.clear();
      return m;
    }
  }

  private static List<JOptionPane> opcoes(Container c, List<JOptionPane> l) {
    for (Component f : c.getComponents())
      if (f instanceof JOptionPane)
        l.add((JOptionPane) f);
      else if (f instanceof Container)
        opcoes((Container) f, l);
    return l;
  }

  @SuppressWarnings("unchecked")
  public static <T> T campo(Object o, String nome) throws Exception {
    for (Class<?> c = o.getClass();; c = c.getSuperclass())
      try {
        Field f = c.getDeclaredField(nome);
        f.setAccessible(true);
        return (T) f.get(o);
      } catch (NoSuchFieldException e) {
        if (c.getSuperclass() == Object.class)
          throw e;
      }
  }

  /** O primeiro componente do tipo sob c; com texto, o rótulo ou botão de texto igual. */
  public static <T extends Component> T achar(Container c, Class<T> tipo, String texto) {
    for (Component f : c.getComponents()) {
      if (tipo.isInstance(f) && (texto == null || texto.equals(f instanceof JLabel ? ((JLabel) f).getText() : ((AbstractButton) f).getText())))
        return tipo.cast(f);
      T t = f instanceof Container ? achar((Container) f, tipo, texto) : null;
      if (t != null)
        return t;
    }
    return null;
  }

  private static PreparedStatement preparar(Connection c, String sql, Object... valores) throws Exception {
    PreparedStatement ps = c.prepareStatement(sql);
    for (int i = 0; i < valores.length; i++)
      ps.setObject(i + 1, valores[i]);
    return ps;
  }

  public static void gravar(Connection c, String sql, Object... valores) throws Exception {
    PreparedStatement ps = preparar(c, sql, valores);
    try {
      ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  /** Primeira linha da consulta, ou null. */
  public static Object[] linha(Acesso a, String sql, Object... valores) throws Exception {
    Connection c = a.novaConexao();
    try {
      ResultSet rs = preparar(c, sql, valores).executeQuery();
      Object[] l = rs.next() ? new Object[rs.getMetaData().getColumnCount()] : null;
      for (int i = 0; l != null && i < l.length; i++)
        l[i] = rs.getObject(i + 1);
      return l;
    } finally {
      c.close();
    }
  }
}
