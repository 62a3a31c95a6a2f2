// Substituto do framework do fabricante (eddydata.modelo.ModeloCadastro): formulário de cadastro ligado a uma tabela.
package eddydata.modelo;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import javax.swing.text.JTextComponent;

/**
 * Os componentes com nome (setName("COLUNA")) sob as raízes (setRoot/addContainer) são lidos da
 * coluna de mesmo nome e gravados nela. As chaves são literais SQL ('texto', números puros).
 */
public abstract class ModeloCadastro extends JPanel {

  public static enum TipoOperacao {
    insercao, alteracao
  }

  /** Colunas da chave primária (API com setTabela). */
  public class ChavePrimaria {
    public void addCampo(String nome, int tipoSql, Object valor) {
      chave.add(nome);
    }
  }

  private final Acesso acesso;
  private String tabela;
  private final List<String> chave = new ArrayList<String>();
  private String[] chaveValor;
  private final List<Container> raizes = new ArrayList<Container>();
  private final ChavePrimaria chavePrimaria = new ChavePrimaria();
  private Connection transacao;
  private String ultimaMsgErro;
  private static final Object SEM_VALOR = new Object();

  public ModeloCadastro(Acesso acesso) {
    this.acesso = acesso;
    for (int i = 1; i <= 5; i++) {
      final int f = i;
      getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i - 1, 0), "F" + i);
      getActionMap().put("F" + i, new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          switch (f) {
            case 1: eventoF1(); break;
            case 2: eventoF2(); break;
            case 3: eventoF3(); break;
            case 4: eventoF4(); break;
            default: eventoF5();
          }
        }
      });
    }
  }

  public ModeloCadastro(Acesso acesso, String tabela, String[] chavePrimaria, String[] chaveValor) {
    this(acesso);
    this.tabela = tabela;
    chave.addAll(Arrays.asList(chavePrimaria));
    this.chaveValor = chaveValor;
  }

  // ---- ganchos ----

  protected boolean salvar() {
    return true;
  }

  protected CampoValor[] camposExtrasInserir() {
    return null;
  }

  protected CampoValor[] camposExtrasSalvar() {
    return null;
  }

  protected void antesInserir() {
  }

  protected void antesAlterar() {
  }

  protected void aposInserir() {
  }

  protected void aposAlterar() {
  }

  protected void eventoF1() {
  }

  protected void eventoF2() {
  }

  protected void eventoF3() {
  }

  protected void eventoF4() {
  }

  protected void eventoF5() {
  }

  // ---- estado ----

  public void setRoot(Container c) {
    raizes.clear();
    raizes.add(c);
  }

  public void addContainer(Container c) {
    raizes.add(c);
  }

  public void setTabela(String tabela) {
    this.tabela = tabela;
  }

  public ChavePrimaria getChavePrimaria() {
    return chavePrimaria;
  }

  public boolean isInsercao() {
    return chaveValor == null;
  }

  public void setChaveValor(String[] v) {
    chaveValor = v;
  }

  public String[] getChaveValor() {
    return chaveValor;
  }

  public void setValor(String[] v) {
    setChaveValor(v);
  }

  public String[] getValor() {
    return getChaveValor();
  }

  public String getUltimaMsgErro() {
    return ultimaMsgErro;
  }

  /** Transação própria do formulário (aberta na primeira chamada). */
  public Connection getTransacao() {
    try {
      if (transacao == null || transacao.isClosed())
        transacao = acesso.novaTransacao();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return transacao;
  }

  // ---- leitura ----

  public void inserirValoresCampos() {
    List<Object> p = new ArrayList<Object>();
    String sql = "SELECT * FROM " + tabela + " WHERE " + ondeChave(p);
    try {
      PreparedStatement ps = getTransacao().prepareStatement(sql);
      try {
        for (int i = 0; i < p.size(); i++)
          ps.setObject(i + 1, p.get(i));
        ResultSet rs = ps.executeQuery();
        if (!rs.next())
          return;
        ResultSetMetaData md = rs.getMetaData();
        Map<String, Object> linha = new HashMap<String, Object>();
        for (int i = 1; i <= md.getColumnCount(); i++)
          linha.put(md.getColumnName(i).trim().toUpperCase(), rs.getObject(i));
        for (Component c : camposLigados())
          if (linha.containsKey(c.getName().toUpperCase()))
            mostrar(c, linha.get(c.getName().toUpperCase()));
      } finally {
        ps.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e.getMessage() + "\n" + sql, e);
    }
  }

  public void preencherCampos(boolean b) {
    inserirValoresCampos();
  }

  private void mostrar(Component c, Object v) {
    if (c instanceof JComboBox) {
      JComboBox cb = (JComboBox) c;
      // seleciona direto o item (sem passar por -1): quem ouve o combo vê só o valor lido
      int sel = -1;
      for (int i = 0; v != null && i < cb.getItemCount(); i++)
        if (cb.getItemAt(i) instanceof CampoValor && Util.extrairStr(v).equals(((CampoValor) cb.getItemAt(i)).getId()))
          sel = i;
      cb.setSelectedIndex(sel);
    } else if (c instanceof EddyNumericField && v != null)
      ((EddyNumericField) c).setValue(Util.extrairDouble(v));
    else if (c instanceof EddyFormattedTextField && v instanceof java.util.Date)
      ((EddyFormattedTextField) c).setValue(v);
    else
      ((JTextComponent) c).setText(v instanceof java.util.Date ? Util.parseSqlToBrDate(v) : Util.extrairStr(v).trim());
  }

  // ---- gravação ----

  /** Valida (salvar), grava (INSERT ou UPDATE) na transação do formulário e confirma. */
  public boolean aplicar() {
    ultimaMsgErro = null;
    if (!salvar())
      return false;
    boolean ins = isInsercao();
    if (ins)
      antesInserir();
    else
      antesAlterar();
    List<Object> p = new ArrayList<Object>();
    String sql = montarSql(ins, p);
    Connection c = getTransacao();
    try {
      PreparedStatement ps = c.prepareStatement(sql);
      try {
        for (int i = 0; i < p.size(); i++)
          ps.setObject(i + 1, p.get(i));
        ps.executeUpdate();
        c.commit();
      } finally {
        ps.close();
      }
    } catch (SQLException e) {
      try {
        c.rollback();
      } catch (SQLException e2) {
      }
      ultimaMsgErro = e.getMessage();
      return false;
    }
    if (ins)
      aposInserir();
    else
      aposAlterar();
    return true;
  }

  public String getSqlInsercao() {
    return montarSql(true, null);
  }

  public String getSqlAlteracao() {
    return montarSql(false, null);
  }

  /** UPDATE dos campos ligados, onde a chave é a de getValor() (a antiga). */
  public String gerarSqlAlteracao() throws Exception {
    return montarSql(false, null);
  }

  /** Fecha a transação; se o formulário ocupa sozinho uma janela, fecha a janela. */
  public void fechar() {
    try {
      if (transacao != null && !transacao.isClosed()) {
        transacao.rollback();
        transacao.close();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    Window w = SwingUtilities.getWindowAncestor(this);
    if (w instanceof RootPaneContainer && (((RootPaneContainer) w).getContentPane() == this
        || ((RootPaneContainer) w).getContentPane() == getParent()))
      w.dispose();
  }

  /** Com p == null os valores vão como literais no texto; senão como parâmetros "?". */
  private String montarSql(boolean ins, List<Object> p) {
    Map<String, Object> v = new LinkedHashMap<String, Object>();
    for (Component c : camposLigados()) {
      Object o = valorCampo(c);
      if (o != SEM_VALOR)
        v.put(c.getName().toUpperCase(), o);
    }
    for (CampoValor[] extras : new CampoValor[][] {ins ? camposExtrasInserir() : null, camposExtrasSalvar()})
      for (int i = 0; extras != null && i < extras.length; i++)
        if (extras[i] != null)
          v.put(extras[i].getCampo().toUpperCase(), extras[i].getValor());
    StringBuilder a = new StringBuilder(), b = new StringBuilder();
    for (Map.Entry<String, Object> e : v.entrySet()) {
      String val = p == null ? literal(e.getValue()) : "?";
      if (p != null)
        p.add(e.getValue());
      a.append(a.length() > 0 ? ", " : "").append(e.getKey()).append(ins ? "" : " = " + val);
      b.append(b.length() > 0 ? ", " : "").append(val);
    }
    if (ins)
      return "INSERT INTO " + tabela + " (" + a + ") VALUES (" + b + ")";
    return "UPDATE " + tabela + " SET " + a + " WHERE " + ondeChave(p);
  }

  private String ondeChave(List<Object> p) {
    StringBuilder w = new StringBuilder();
    for (int i = 0; i < chave.size() && chaveValor != null && i < chaveValor.length; i++) {
      w.append(i > 0 ? " AND " : "").append(chave.get(i)).append(" = ");
      if (p == null)
        w.append(chaveValor[i]);
      else {
        w.append('?');
        String s = chaveValor[i].trim();
        p.add(s.startsWith("'") ? s.substring(1, s.length() - 1).replace("''", "'") : s);
      }
    }
    return w.length() == 0 ? "1 = 0" : w.toString();
  }

  private static String literal(Object o) {
    if (o == null)
      return "null";
    if (o instanceof java.util.Date)
      return Util.parseSqlDate((java.util.Date) o);
    if (o instanceof Number)
      return o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : o.toString();
    return Util.quotarStr(o.toString());
  }

  private List<Component> camposLigados() {
    List<Component> l = new ArrayList<Component>();
    for (Container r : raizes)
      juntar(r, l);
    return l;
  }

  private static void juntar(Container c, List<Component> l) {
    for (Component f : c.getComponents()) {
      boolean ligado = f.getName() != null && f.getName().trim().length() > 0 && (f instanceof JTextComponent
          || f instanceof JComboBox);
      if (ligado)
        l.add(f);
      else if (f instanceof Container)
        juntar((Container) f, l);
    }
  }

  private static Object valorCampo(Component c) {
    if (c instanceof JComboBox) {
      Object o = ((JComboBox) c).getSelectedItem();
      return o instanceof CampoValor ? ((CampoValor) o).getId() : o == null ? null : SEM_VALOR;
    }
    String t = ((JTextComponent) c).getText();
    if (c instanceof EddyNumericField) {
      try {
        double d = ((EddyNumericField) c).getDoubleValue();
        return t.trim().length() == 0 ? null : d == Math.rint(d) ? (Object) (long) d : (Object) d;
      } catch (java.text.ParseException e) {
        return null;
      }
    }
    if (c instanceof EddyFormattedTextField && ((EddyFormattedTextField) c).getMask() != null) {
      String m = ((EddyFormattedTextField) c).getMask();
      if (m.equals("##/##/####")) {
        java.util.Date d = Util.parseBrStrToDate(t);
        return d == null ? null : new java.sql.Date(d.getTime());
      }
      t = Util.desmascarar(m, t).trim();
    }
    return t.trim().length() == 0 ? null : t;
  }
}
