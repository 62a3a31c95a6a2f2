package comum;

import componente.Acesso;
import componente.EddyListModel;
import componente.Util;
import eddydata.modelo.janela.DlgLista;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Rotinas de consulta comuns às telas (contrato, RCMS), calculadas sobre a base de dados.
 */
public class Funcao {

  public enum StatusRCMS {AUTORIZADA, EXCLUIDA, NAO_AUTORIZADA}

  // ---- Contrato ----

  /**
   * Mês encerrado na contabilidade do órgão: há linha em CONTABIL_ENCERRAMENTO para o ano e o mês.
   * A conexão é do chamador.
   */
  public static boolean mesEncerradoContabil(Connection c, String id_orgao, int ano, int mes) {
    try {
      PreparedStatement ps = c.prepareStatement("select count(*) from CONTABIL_ENCERRAMENTO where ID_ORGAO = ? and ID_EXERCICIO = ? and MES = ?");
      ps.setString(1, id_orgao);
      ps.setInt(2, ano);
      ps.setInt(3, mes);
      ResultSet rs = ps.executeQuery();
      rs.next();
      boolean encerrado = rs.getInt(1) > 0;
      ps.close();
      return encerrado;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * {orçado, empenhado} da ficha de despesa: a dotação de CONTABIL_FICHA_DESPESA e a soma dos
   * empenhos (anulações entram negativas) até a data (literal SQL de Util.parseSqlDate), sem o
   * empenho id_regempenho (999999999 para nenhum).
   */
  public static double[] getOrcadaDespesaContabil(Acesso acesso, String id_orgao, int id_exercicio, int id_ficha, int id_regempenho, String data) {
    double[] saida = new double[2];
    String[] sql = {"select VL_ORCADA from CONTABIL_FICHA_DESPESA where ID_ORGAO = ? and ID_EXERCICIO = ? and ID_FICHA = ?",
      "select sum(VALOR) from CONTABIL_EMPENHO where ID_ORGAO = ? and ID_EXERCICIO = ? and ID_FICHA = ? and DATA <= ? and ID_REGEMPENHO <> ?"};
    try {
      Connection c = acesso.novaConexao();
      try {
        for (int i = 0; i < 2; i++) {
          PreparedStatement ps = c.prepareStatement(sql[i]);
          ps.setString(1, id_orgao);
          ps.setInt(2, id_exercicio);
          ps.setInt(3, id_ficha);
          if (i == 1) {
            ps.setDate(4, java.sql.Date.valueOf(data.replace("'", "").trim()));
            ps.setInt(5, id_regempenho);
          }
          ResultSet rs = ps.executeQuery();
          saida[i] = rs.next() ? rs.getDouble(1) : 0;
          ps.close();
        }
      } finally {
        c.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return saida;
  }

  /**
   * Procura fornecedores do órgão cujo nome contém nome; com mais de um, o usuário escolhe numa
   * lista. Devolve {id, nome} ou null (nenhum ou lista cancelada).
   */
  public static String[] buscarFornecedor(Acesso acesso, String id_orgao, String nome, String titulo) {
    final Vector<String[]> lista = new Vector<String[]>();
    try {
      Connection c = acesso.novaConexao();
      try {
        PreparedStatement ps = c.prepareStatement("select ID_FORNECEDOR, NOME from FORNECEDOR where ID_ORGAO = ? and upper(NOME) like ? order by NOME");
        ps.setString(1, id_orgao);
        ps.setString(2, "%" + Util.extrairStr(nome).trim().toUpperCase() + "%");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          lista.add(new String[]{rs.getString(1), rs.getString(2)});
        }
        ps.close();
      } finally {
        c.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    if (lista.size() <= 1) {
      return lista.isEmpty() ? null : lista.get(0);
    }
    EddyListModel mdl = new EddyListModel();
    for (String[] f : lista) {
      mdl.addElement(f[1]);
    }
    final String[][] saida = new String[1][];
    new DlgLista((java.awt.Frame) null, true, mdl, new DlgLista.Callback() {
      public void acao(int indice) {
        saida[0] = indice == -1 ? null : lista.get(indice);
      }
    }, titulo).setVisible(true);
    return saida[0];
  }

  /** Nome do fornecedor do órgão, ou null se o código não existe. */
  public static String buscarNomeFornecedor(Acesso acesso, String id_orgao, int id_fornecedor) {
    try {
      Connection c = acesso.novaConexao();
      try {
        PreparedStatement ps = c.prepareStatement("select NOME from FORNECEDOR where ID_ORGAO = ? and ID_FORNECEDOR = ?");
        ps.setString(1, id_orgao);
        ps.setInt(2, id_fornecedor);
        ResultSet rs = ps.executeQuery();
        String nome = rs.next() ? rs.getString(1) : null;
        ps.close();
        return nome;
      } finally {
        c.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Valor das RCMS em aberto (não excluídas nem baixadas; itens do fornecedor vencedor) ligadas ao
   * contrato e aos seus aditivos; id_exercicio e id_rcms (RCMS a desconsiderar) são opcionais.
   */
  public static double getVlRcmsAberto(Connection c, String id_orgao, Integer id_exercicio, Integer id_rcms, String id_contrato) {
    String sql = "select sum(RFI.VALOR) from RCMS_FORNECE_ITEM RFI\n"
            + "inner join RCMS R on R.ID_RCMS = RFI.ID_RCMS and R.ID_ORGAO = RFI.ID_ORGAO and R.ID_EXERCICIO = RFI.ID_EXERCICIO\n"
            + "where R.EXCLUIDA = 'N' and R.BAIXA = 'N' and RFI.VENCEDOR = 'S' and R.ID_ORGAO = ? and R.ID_CONTRATO like ?"
            + "\nand (cast(? as integer) is null or R.ID_EXERCICIO = ?) and (cast(? as integer) is null or R.ID_RCMS <> ?)";
    try {
      PreparedStatement ps = c.prepareStatement(sql);
      ps.setString(1, id_orgao);
      ps.setString(2, id_contrato.trim() + "%");
      for (int i = 0; i < 2; i++) {
        ps.setObject(3 + 2 * i, i == 0 ? id_exercicio : id_rcms, Types.INTEGER);
        ps.setObject(4 + 2 * i, i == 0 ? id_exercicio : id_rcms, Types.INTEGER);
      }
      ResultSet rs = ps.executeQuery();
      rs.next();
      double valor = rs.getDouble(1);
      ps.close();
      return valor;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  // ---- RCMS ----



}
