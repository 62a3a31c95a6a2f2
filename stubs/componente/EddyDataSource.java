// Substituto do framework do fabricante (componente.EddyDataSource): resultado de consulta em memória.
package componente;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;

public class EddyDataSource {

  /** Linhas de uma consulta, lidas de uma vez; o cursor começa antes da primeira. */
  public static class Query {

    private final List<Object[]> linhas = new ArrayList<Object[]>();
    private final List<String> colunas = new ArrayList<String>();
    private int atual = -1;

    Query(Acesso acesso, String sql) {
      Connection c = acesso.getConexao();
      try {
        Statement st = c.createStatement();
        try {
          ResultSet rs = st.executeQuery(sql);
          ResultSetMetaData md = rs.getMetaData();
          for (int i = 1; i <= md.getColumnCount(); i++)
            colunas.add(md.getColumnLabel(i).toUpperCase());
          while (rs.next()) {
            Object[] l = new Object[colunas.size()];
            for (int i = 0; i < l.length; i++)
              l[i] = Acesso.valor(rs, i + 1);
            linhas.add(l);
          }
          c.commit();
        } finally {
          st.close();
        }
      } catch (SQLException e) {
        throw new RuntimeException(e.getMessage() + "\n" + sql, e);
      }
    }

    public boolean next() {
      return ++atual < linhas.size();
    }

    public int getRowCount() {
      return linhas.size();
    }

    private Object getObject(int col) {
      return linhas.get(atual)[col - 1];
    }

    public Object getObject(String coluna) {
      int i = colunas.indexOf(coluna.toUpperCase());
      if (i < 0)
        throw new IllegalArgumentException("Coluna inexistente: " + coluna);
      return getObject(i + 1);
    }

    private static String texto(Object o) {
      if (o == null)
        return null;
      if (o instanceof java.math.BigDecimal)
        return ((java.math.BigDecimal) o).toPlainString();
      return o.toString();
    }

    private static int inteiro(Object o) {
      return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
    }

    public String getString(int col) {
      return texto(getObject(col));
    }

    public String getString(String coluna) {
      return texto(getObject(coluna));
    }

    public int getInt(int col) {
      return inteiro(getObject(col));
    }

    public int getInt(String coluna) {
      return inteiro(getObject(coluna));
    }

    public double getDouble(int col) {
      Object o = getObject(col);
      return o == null ? 0 : o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
    }

    public java.util.Date getDate(String coluna) {
      return (java.util.Date) getObject(coluna);
    }
  }
}
