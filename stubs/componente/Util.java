// Substituto do framework do fabricante (componente.Util): rotinas de texto, número, data, SQL e diálogos.
package componente;

import java.awt.*;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Statement;
import java.text.*;
import java.util.*;
import java.util.Date;
import javax.swing.*;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public final class Util {

  private static final Locale BR = new Locale("pt", "BR");
  private static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho",
      "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

  private Util() {
  }

  // ---- diálogos ----

  private static void mensagem(String msg, String titulo, int tipo) {
    JOptionPane.showMessageDialog(null, msg, titulo, tipo);
  }

  public static void mensagemAlerta(String msg) {
    mensagem(msg, "Atenção", JOptionPane.WARNING_MESSAGE);
  }

  public static void mensagemErro(String msg) {
    mensagem(msg, "Erro", JOptionPane.ERROR_MESSAGE);
  }

  public static void mensagemInformacao(String msg) {
    mensagem(msg, "Informação", JOptionPane.INFORMATION_MESSAGE);
  }

  public static void erro(String msg, Throwable t) {
    t.printStackTrace();
    erro(msg, String.valueOf(t.getMessage()));
  }

  public static void erro(String msg, String detalhe) {
    mensagem(msg + (detalhe == null ? "" : "\n" + detalhe), "Erro", JOptionPane.ERROR_MESSAGE);
  }

  public static boolean confirmado(String pergunta) {
    return JOptionPane.showConfirmDialog(null, pergunta, "Confirmação", JOptionPane.YES_NO_OPTION)
        == JOptionPane.YES_OPTION;
  }

  public static void abrirURL(String url) {
    try {
      Desktop.getDesktop().browse(new java.net.URI(url.replace(" ", "%20")));
    } catch (Exception e) {
      erro("Falha ao abrir " + url, e);
    }
  }

  // ---- SQL ----

  public static String quotarStr(Object s) {
    return s == null ? "null" : "'" + s.toString().replace("'", "''") + "'";
  }

  public static String parseSqlStr(String s) {
    return s == null || s.length() == 0 ? "null" : quotarStr(s);
  }

  public static String parseSqlFloat(String br) {
    return br == null || br.trim().length() == 0 ? "null" : brToJavaFloat(br);
  }

  public static String parseSqlDate(Date d) {
    return d == null ? "null" : "'" + new SimpleDateFormat("yyyy-MM-dd").format(d) + "'";
  }

  public static String parseSqlDate(String br) {
    return parseSqlDate(parseBrStrToDate(br));
  }

  // ---- números ----

  public static String parseSqlToBrFloat(Object n) {
    double d = n == null ? 0 : n instanceof Number ? ((Number) n).doubleValue() : extrairDouble(n);
    return new DecimalFormat("#,##0.00##", new DecimalFormatSymbols(BR)).format(d);
  }

  public static double parseBrStrToDouble(String s) {
    return s == null || s.trim().length() == 0 ? 0 : Double.parseDouble(brToJavaFloat(s));
  }

  public static String brToJavaFloat(String s) {
    s = s == null ? "" : s.trim().replace(".", "").replace(",", ".");
    return s.length() == 0 ? "0" : s;
  }

  public static double tentarExtrairDouble(String s) {
    try {
      return parseBrStrToDouble(s);
    } catch (Exception e) {
      return 0;
    }
  }

  public static double extrairDouble(Object o) {
    if (o == null)
      return 0;
    if (o instanceof Number)
      return ((Number) o).doubleValue();
    String s = o.toString().trim();
    if (s.length() == 0)
      return 0;
    try {
      return Double.parseDouble(s);
    } catch (NumberFormatException e) {
      return tentarExtrairDouble(s);
    }
  }

  public static int extrairInteiro(Object o) {
    if (o instanceof Number)
      return ((Number) o).intValue();
    try {
      return o == null ? 0 : (int) Double.parseDouble(o.toString().trim());
    } catch (NumberFormatException e) {
      return (int) tentarExtrairDouble(o.toString()); // texto pt-BR ("10,00")
    }
  }

  public static String extrairStr(Object o) {
    if (o == null)
      return "";
    return o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : o.toString();
  }

  public static double truncarValor(double v, int casas) {
    return BigDecimal.valueOf(v).setScale(casas, RoundingMode.DOWN).doubleValue();
  }

  public static String formatar(String padrao, Object n) {
    return new DecimalFormat(padrao).format(n instanceof Number ? n : extrairDouble(n));
  }

  public static String formatarDecimal(String padrao, Object n) {
    return new DecimalFormat(padrao, new DecimalFormatSymbols(Locale.US))
        .format(n instanceof Number ? n : extrairDouble(n));
  }

  public static boolean isInteger(String s) {
    try {
      Integer.parseInt(s.trim());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  // ---- datas ----

  public static Date parseBrStrToDate(String s) {
    if (s == null || !s.trim().matches("\\d{2}/\\d{2}/\\d{4}"))
      return null;
    SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
    f.setLenient(false);
    try {
      return f.parse(s.trim());
    } catch (ParseException e) {
      return null;
    }
  }

  public static Date extrairDate(String s) {
    return parseBrStrToDate(s);
  }

  public static boolean isDate(Object s) {
    return s != null && parseBrStrToDate(s.toString()) != null;
  }

  public static String brToJavaDate(String s) {
    Date d = parseBrStrToDate(s);
    return d == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(d);
  }

  public static String parseSqlToBrDate(Object o) {
    if (o == null)
      return "";
    if (o instanceof Date)
      return new SimpleDateFormat("dd/MM/yyyy").format((Date) o);
    String s = o.toString().trim();
    if (s.matches("\\d{4}-\\d{2}-\\d{2}.*"))
      return s.substring(8, 10) + "/" + s.substring(5, 7) + "/" + s.substring(0, 4);
    return s;
  }

  private static Calendar calendario(Date d) {
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    return c;
  }

  /** Sem data (null), 0. */
  public static int getAno(Date d) {
    return d == null ? 0 : calendario(d).get(Calendar.YEAR);
  }

  public static int getMes(Date d) {
    return d == null ? 0 : calendario(d).get(Calendar.MONTH) + 1;
  }

  public static String getNomeMes(byte mes) {
    return MESES[mes - 1];
  }

  // ---- máscaras ----

  /** Tira do texto os caracteres da máscara ('#' à parte). */
  public static String desmascarar(String mascara, String texto) {
    if (texto == null)
      return "";
    if (mascara == null)
      return texto;
    StringBuilder sb = new StringBuilder();
    for (char ch : texto.toCharArray())
      if (ch == '#' || mascara.indexOf(ch) < 0)
        sb.append(ch);
    return sb.toString();
  }

  /** Aplica a máscara ('#' e '0' marcam posições; '*' no fim acrescenta o resto) sem completar o valor. */
  public static String mascarar(String mascara, String valor) {
    if (mascara == null || valor == null)
      return valor;
    StringBuilder sb = new StringBuilder();
    int v = 0;
    for (int i = 0; i < mascara.length() && v < valor.length(); i++) {
      char m = mascara.charAt(i);
      if (m == '*') {
        sb.append(valor.substring(v));
        v = valor.length();
      } else if (m == '#' || m == '0')
        sb.append(valor.charAt(v++));
      else
        sb.append(m);
    }
    return sb.toString();
  }

  // ---- componentes ----

  public static void limparCampos(Container c) {
    for (Component comp : c.getComponents()) {
      if (comp instanceof JTextComponent)
        ((JTextComponent) comp).setText("");
      else if (comp instanceof JComboBox)
        ((JComboBox) comp).setSelectedIndex(-1);
      else if (comp instanceof JToggleButton)
        ((JToggleButton) comp).setSelected(false);
      else if (comp instanceof Container)
        limparCampos((Container) comp);
    }
  }

  /** Seleciona o primeiro item de id igual ao texto ou cuja descrição comece por ele. */
  public static void buscarItemCombo(String s, JComboBox combo) {
    for (int i = 0; i < combo.getItemCount(); i++) {
      Object item = combo.getItemAt(i);
      if ((item instanceof CampoValor && s.equals(((CampoValor) item).getId()))
          || (item != null && s.length() > 0 && item.toString().startsWith(s))) {
        combo.setSelectedIndex(i);
        return;
      }
    }
    combo.setSelectedIndex(-1);
  }

  public static void selecionarItemCombo(String s, JComboBox combo) {
    for (int i = 0; i < combo.getItemCount(); i++) {
      Object item = combo.getItemAt(i);
      if (item instanceof CampoValor ? Objects.equals(s, ((CampoValor) item).getId()) : Objects.equals(s, item)) {
        combo.setSelectedIndex(i);
        return;
      }
    }
    combo.setSelectedIndex(-1);
  }

  public static void addOnColumnEddyFormattedEditor(String mascara, Font fonte, TableColumn coluna) {
    EddyFormattedTextField txt = new EddyFormattedTextField();
    txt.setMask(mascara);
    txt.setFont(fonte);
    coluna.setCellEditor(new DefaultCellEditor(txt));
  }

  /** Editor de valores pt-BR cujo valor editado é um Double. */
  public static void addOnColumnEddyDoubleEditor(Font fonte, TableColumn coluna) {
    final JTextField txt = new JTextField();
    txt.setFont(fonte);
    txt.setHorizontalAlignment(JTextField.RIGHT);
    coluna.setCellEditor(new DefaultCellEditor(txt) {
      @Override
      public Component getTableCellEditorComponent(JTable t, Object valor, boolean sel, int lin, int col) {
        super.getTableCellEditorComponent(t, valor, sel, lin, col);
        txt.setText(valor == null ? "" : parseSqlToBrFloat(valor));
        return txt;
      }

      @Override
      public Object getCellEditorValue() {
        return tentarExtrairDouble(txt.getText());
      }
    });
  }

  // ---- recursos e scripts ----

  public static String lerTxt(String recurso, Class<?> c) throws Exception {
    InputStream in = c.getResourceAsStream(recurso);
    if (in == null)
      throw new FileNotFoundException(recurso);
    try {
      return new String(in.readAllBytes(), "UTF-8");
    } finally {
      in.close();
    }
  }

  /** Executa um script de vários comandos (terminados em ';' ou no terminador de SET TERM) e grava. */
  public static void executarSQLbdLote(Acesso acesso, String script, boolean ignorarErros) throws Exception {
    Connection c = acesso.novaTransacao();
    try {
      Statement st = c.createStatement();
      String term = ";";
      StringBuilder cmd = new StringBuilder();
      for (String linha : script.split("\r?\n")) {
        String l = linha.trim();
        if (cmd.length() == 0 && (l.length() == 0 || l.startsWith("--")))
          continue;
        if (l.toUpperCase().startsWith("SET TERM ")) {
          term = l.substring(9).trim().split("\\s+")[0];
          continue;
        }
        cmd.append(linha).append('\n');
        if (l.endsWith(term)) {
          String sql = cmd.toString().trim();
          sql = sql.substring(0, sql.length() - term.length());
          cmd.setLength(0);
          try {
            st.execute(sql);
          } catch (Exception e) {
            if (!ignorarErros)
              throw e;
          }
        }
      }
      if (cmd.toString().trim().length() > 0)
        st.execute(cmd.toString());
      c.commit();
      st.close();
    } finally {
      c.close();
    }
  }
}
