// Substituto do framework do fabricante (componente.Acesso): acesso JDBC ao Firebird pelo Jaybird.
package componente;

import java.math.BigDecimal;
import java.sql.*;
import java.util.Vector;

public class Acesso implements Cloneable {

  private String url;
  private String usuario;
  private String senha;
  private Connection conexao;
  private String ultimoErro;

  public Acesso(String url, String usuario, String senha) {
    this.url = url;
    this.usuario = usuario;
    this.senha = senha;
  }

  public String getUrl() {
    return url;
  }

  public void setUsuario(String usuario) {
    this.usuario = usuario;
  }

  public void setSenha(String senha) {
    this.senha = senha;
  }

  private Connection conectar(boolean autoCommit) {
    try {
      java.util.Properties p = new java.util.Properties();
      p.setProperty("user", usuario);
      p.setProperty("password", senha);
      p.setProperty("charSet", "UTF-8");
      Connection c = DriverManager.getConnection(url, p);
      c.setAutoCommit(autoCommit);
      return c;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /** Conexão nova, sem auto-commit: quem chama faz commit, rollback e close. */
  public Connection novaTransacao() {
    return conectar(false);
  }

  public Connection novaConexao() {
    return conectar(true);
  }

  /** Conexão compartilhada (sem auto-commit); reaberta quando alguém a fechou. */
  public synchronized Connection getConexao() {
    try {
      if (conexao == null || conexao.isClosed())
        conexao = conectar(false);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return conexao;
  }

  public Statement createStatement() throws SQLException {
    return getConexao().createStatement();
  }

  /** Converte o valor JDBC: BIGINT (COUNT) que cabe em int vira Integer. */
  static Object valor(ResultSet rs, int i) throws SQLException {
    Object o = rs.getObject(i);
    if (o instanceof Long && (Long) o <= Integer.MAX_VALUE && (Long) o >= Integer.MIN_VALUE)
      return ((Long) o).intValue();
    if (o instanceof Short)
      return ((Short) o).intValue();
    if (o instanceof Clob)
      return ((Clob) o).getSubString(1, (int) ((Clob) o).length());
    return o;
  }

  public EddyDataSource.Query newQuery(String sql) {
    return new EddyDataSource.Query(this, sql);
  }

  public Vector<Object[]> getVector(String sql) {
    Vector<Object[]> v = new Vector<Object[]>();
    getMatrizPura(sql, v);
    return v;
  }

  public Vector getMatrizPura(String sql) {
    return getVector(sql);
  }

  public void getMatrizPura(String sql, Vector destino) {
    Connection c = getConexao();
    try {
      Statement st = c.createStatement();
      try {
        ResultSet rs = st.executeQuery(sql);
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
          Object[] linha = new Object[n];
          for (int i = 0; i < n; i++)
            linha[i] = valor(rs, i + 1);
          destino.add(linha);
        }
        c.commit();
      } finally {
        st.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e.getMessage() + "\n" + sql, e);
    }
  }

  /** Executa e grava; em caso de falha devolve false e guarda a mensagem. */
  public boolean executarSQL(String sql) {
    try {
      Connection c = novaConexao();
      try {
        Statement st = c.createStatement();
        st.executeUpdate(sql);
        st.close();
        return true;
      } finally {
        c.close();
      }
    } catch (Exception e) {
      ultimoErro = e.getMessage();
      return false;
    }
  }

  public String getUltimaMensagem() {
    return ultimoErro;
  }

  public int executarUpdate(Connection c, String sql) {
    try {
      Statement st = c.createStatement();
      try {
        return st.executeUpdate(sql);
      } finally {
        st.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e.getMessage() + "\n" + sql, e);
    }
  }

  public void executarSQLbd(String sql) throws SQLException {
    Connection c = novaConexao();
    try {
      Statement st = c.createStatement();
      st.execute(sql);
      st.close();
    } finally {
      c.close();
    }
  }

  private Object primeiroValor(Connection c, String sql) {
    try {
      Statement st = c.createStatement();
      try {
        ResultSet rs = st.executeQuery(sql);
        return rs.next() ? valor(rs, 1) : null;
      } finally {
        st.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e.getMessage() + "\n" + sql, e);
    }
  }

  public String getPrimeiroValorStr(Connection c, String sql) {
    Object o = primeiroValor(c, sql);
    return o == null ? null : o.toString();
  }

  public Integer getPrimeiroValorInt(Connection c, String sql) {
    Object o = primeiroValor(c, sql);
    return o == null ? null : ((Number) o).intValue();
  }

  public double getPrimeiroValorDbl(Connection c, String sql) {
    Object o = primeiroValor(c, sql);
    return o == null ? 0 : ((Number) o).doubleValue();
  }

  public int nItens(String tabela, String where) {
    Object o = primeiroValor(getConexao(), "SELECT COUNT(*) FROM " + tabela
        + (where == null || where.trim().length() == 0 ? "" : " WHERE " + where));
    return ((Number) o).intValue();
  }

  public int gerarChave(String tabela, String campo, String where) {
    Object o = primeiroValor(getConexao(), "SELECT MAX(" + campo + ") FROM " + tabela
        + (where == null || where.trim().length() == 0 ? "" : " WHERE " + where));
    return o == null ? 1 : ((Number) o).intValue() + 1;
  }

  public static int generatorFirebird(Connection c, String generator) {
    try {
      Statement st = c.createStatement();
      try {
        ResultSet rs = st.executeQuery("SELECT GEN_ID(" + generator + ", 1) FROM RDB$DATABASE");
        rs.next();
        return rs.getInt(1);
      } finally {
        st.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public java.util.Date getHorarioServidor() {
    return (java.util.Date) primeiroValor(getConexao(), "SELECT CURRENT_TIMESTAMP FROM RDB$DATABASE");
  }

  private boolean existe(String sql, String... valores) {
    try {
      Connection c = novaConexao();
      try {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < valores.length; i++)
          ps.setString(i + 1, valores[i].trim().toUpperCase());
        ResultSet rs = ps.executeQuery();
        boolean achou = rs.next();
        ps.close();
        return achou;
      } finally {
        c.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean campoExiste(String tabela, String campo) {
    return existe("SELECT 1 FROM RDB$RELATION_FIELDS WHERE TRIM(RDB$RELATION_NAME) = ? AND TRIM(RDB$FIELD_NAME) = ?",
        tabela, campo);
  }

  public boolean tabelaExiste(String tabela) {
    return existe("SELECT 1 FROM RDB$RELATIONS WHERE TRIM(RDB$RELATION_NAME) = ?", tabela);
  }

  @Override
  public Acesso clone() {
    try {
      Acesso a = (Acesso) super.clone();
      a.conexao = null;
      return a;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
