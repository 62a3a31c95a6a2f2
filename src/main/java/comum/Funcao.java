package comum;

import componente.Acesso;
import componente.EddyListModel;
import componente.Util;
import comum.cadastro.ConvenioCad;
import eddydata.modelo.janela.DlgLista;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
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
   * lista (código - CPF/CNPJ, se houver - nome). Devolve {id, nome, CPF/CNPJ} ou null (nenhum ou lista cancelada).
   */
  public static String[] buscarFornecedor(Acesso acesso, String id_orgao, String nome, String titulo) {
    final Vector<String[]> lista = new Vector<String[]>();
    try {
      Connection c = acesso.novaConexao();
      try {
        PreparedStatement ps = c.prepareStatement("select ID_FORNECEDOR, NOME, CPF_CNPJ from FORNECEDOR where ID_ORGAO = ? and upper(NOME) like ? order by NOME");
        ps.setString(1, id_orgao);
        ps.setString(2, "%" + Util.extrairStr(nome).trim().toUpperCase() + "%");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          lista.add(new String[]{rs.getString(1), rs.getString(2), Util.extrairStr(rs.getString(3))});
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
      mdl.addElement(f[0] + " - " + (f[2].isEmpty() ? "" : f[2] + " - ") + f[1]);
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
   * contrato e aos seus aditivos, de todos os exercícios (o contrato passa null em id_exercicio e id_rcms).
   */
  public static double getVlRcmsAberto(Connection c, String id_orgao, Integer id_exercicio, Integer id_rcms, String id_contrato) {
    String sql = "select sum(RFI.VALOR) from RCMS_FORNECE_ITEM RFI\n"
            + "inner join RCMS R on R.ID_RCMS = RFI.ID_RCMS and R.ID_ORGAO = RFI.ID_ORGAO and R.ID_EXERCICIO = RFI.ID_EXERCICIO\n"
            + "where R.EXCLUIDA = 'N' and R.BAIXA = 'N' and RFI.VENCEDOR = 'S' and R.ID_ORGAO = ? and R.ID_CONTRATO like ?";
    try {
      PreparedStatement ps = c.prepareStatement(sql);
      ps.setString(1, id_orgao);
      ps.setString(2, id_contrato.trim() + "%");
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

  /** Primeira linha da consulta (parametros "?"), ou null. */
  private static Object[] rcmsLinha(Connection c, String sql, Object... p) {
    try {
      PreparedStatement ps = c.prepareStatement(sql);
      try {
        for (int i = 0; i < p.length; i++) {
          ps.setObject(i + 1, p[i]);
        }
        ResultSet rs = ps.executeQuery();
        if (!rs.next()) {
          return null;
        }
        Object[] l = new Object[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < l.length; i++) {
          l[i] = rs.getObject(i + 1);
        }
        return l;
      } finally {
        ps.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  private static double rcmsValor(Connection c, String sql, Object... p) {
    Object[] l = rcmsLinha(c, sql, p);
    return l == null || l[0] == null ? 0 : ((Number) l[0]).doubleValue();
  }

  // valor vencedor das RCMS em aberto da ficha (a RCMS atual conta mesmo ainda nao positivada)
  private static final String RCMS_ABERTO = "select sum(RFI.VALOR) from RCMS R join RCMS_FORNECE_ITEM RFI on RFI.ID_RCMS = R.ID_RCMS"
          + " and RFI.ID_EXERCICIO = R.ID_EXERCICIO and RFI.ID_ORGAO = R.ID_ORGAO where RFI.VENCEDOR = 'S' and R.BAIXA = 'N'"
          + " and (R.EXCLUIDA = 'N' or R.ID_RCMS = ?) and R.ID_ORGAO = ? and R.ID_EXERCICIO = ? and R.ID_FICHA = ?";
  private static final String EMPENHADO = "select sum(VALOR) from CONTABIL_EMPENHO where ID_ORGAO = ? and ID_EXERCICIO = ? and ID_FICHA = ?";

  /** {dotacao da ficha, valor utilizado ate a data: empenhos + RCMS em aberto (+ reservas, se validarReserva)} */
  public static double[] getOrcadaDespesaRcms(Acesso acesso, String id_orgao, int id_exercicio, int id_ficha, String data, Integer id_rcms, boolean validarReserva) {
    Connection c = acesso.getConexao();
    java.sql.Date dt = new java.sql.Date(Util.parseBrStrToDate(data).getTime());
    double orcada = rcmsValor(c, "select VL_ORCADA from CONTABIL_FICHA_DESPESA where ID_ORGAO = ? and ID_EXERCICIO = ? and ID_FICHA = ?", id_orgao, id_exercicio, id_ficha);
    double usado = rcmsValor(c, EMPENHADO + " and DATA <= ?", id_orgao, id_exercicio, id_ficha, dt)
            + rcmsValor(c, RCMS_ABERTO + " and R.DATA <= ?", id_rcms == null ? -1 : id_rcms, id_orgao, id_exercicio, id_ficha, dt);
    if (validarReserva) {
      usado += rcmsValor(c, "select sum(VALOR - coalesce(VL_EMPENHADO, 0)) from CONTABIL_RESERVA2_ITEM where ID_ORGAO = ? and ID_EXERCICIO = ? and ID_FICHA = ? and DATA <= ?",
              id_orgao, id_exercicio, id_ficha, dt);
    }
    return new double[]{orcada, usado};
  }

  /** {cota do mes (ou do ano, se cotaAnual), valor utilizado no mes (ou no ano)} */
  public static double[] getCotaRcms(Connection c, String id_orgao, int id_exercicio, int id_ficha, int mes, boolean cotaAnual, int id_rcms) {
    int de = cotaAnual ? 1 : mes, ate = cotaAnual ? 12 : mes;
    String meses = " and extract(month from %s) between ? and ?";
    double cota = rcmsValor(c, "select sum(VALOR) from CONTABIL_COTA where ID_ORGAO = ? and ID_EXERCICIO = ? and ID_FICHA = ? and MES between ? and ?",
            id_orgao, id_exercicio, id_ficha, de, ate);
    double usado = rcmsValor(c, EMPENHADO + String.format(meses, "DATA"), id_orgao, id_exercicio, id_ficha, de, ate)
            + rcmsValor(c, RCMS_ABERTO + String.format(meses, "R.DATA"), id_rcms, id_orgao, id_exercicio, id_ficha, de, ate);
    return new double[]{cota, usado};
  }

  /** AUTORIZADA quando autorizada ou ja com OF; EXCLUIDA quando excluida (a RCMS ainda com numero provisorio, negativo, nao conta). */
  public static StatusRCMS getStatusRCMS(Acesso acesso, String id_orgao, int id_exercicio, int id_rcms) {
    Object[] l = rcmsLinha(acesso.getConexao(), "select R.AUTORIZADO, R.EXCLUIDA, (select count(*) from RCMS_FORNECE_ITEM F where F.ID_RCMS = R.ID_RCMS"
            + " and F.ID_ORGAO = R.ID_ORGAO and F.ID_EXERCICIO = R.ID_EXERCICIO and F.ID_COMPRA is not null) from RCMS R"
            + " where R.ID_RCMS = ? and R.ID_ORGAO = ? and R.ID_EXERCICIO = ?", id_rcms, id_orgao, id_exercicio);
    if (l == null) {
      return null;
    } else if ("S".equals(l[0]) || ((Number) l[2]).intValue() > 0) {
      return StatusRCMS.AUTORIZADA;
    } else if ("S".equals(l[1]) && id_rcms > 0) {
      return StatusRCMS.EXCLUIDA;
    }
    return StatusRCMS.NAO_AUTORIZADA;
  }

  /** Total da RCMS: soma dos valores vencedores dos seus fornecedores. */
  public static double getCalculoTotalRcms(Connection c, int id_rcms, String id_orgao, int id_exercicio) {
    return rcmsValor(c, "select sum(I.VALOR) from RCMS_FORNECE_ITEM I join RCMS_FORNECEDOR F on F.ID_RCMS = I.ID_RCMS and F.ID_EXERCICIO = I.ID_EXERCICIO"
            + " and F.ID_ORGAO = I.ID_ORGAO and F.ID_FORNECEDOR = I.ID_FORNECEDOR where I.VENCEDOR = 'S' and I.ID_RCMS = ? and I.ID_ORGAO = ? and I.ID_EXERCICIO = ?",
            id_rcms, id_orgao, id_exercicio);
  }

  public static boolean isConvenioDaFicha(Connection c, String id_convenio, String id_orgao, int id_exercicio, int id_ficha) {
    return rcmsLinha(c, "select 1 from CONTABIL_CONVENIO_FICHA where ID_CONVENIO = ? and ID_ORGAO = ? and ID_EXERCICIO = ? and ID_FICHA = ?",
            id_convenio, id_orgao, id_exercicio, id_ficha) != null;
  }

  public static boolean modalidadeExigeLicitacao(Connection c, int id_modalidade) {
    return rcmsLinha(c, "select 1 from LICITACAO_MODALIDADE where ID_MODALIDADE = ? and EXIGE_LICITACAO = 'S'", id_modalidade) != null;
  }

  public static boolean modalidadeExigeContrato(Connection c, int id_modalidade) {
    return rcmsLinha(c, "select 1 from LICITACAO_MODALIDADE where ID_MODALIDADE = ? and EXIGE_CONTRATO = 'S'", id_modalidade) != null;
  }

  /** O contrato (com seus aditamentos) vale na data. */
  public static boolean isContratoNaoVencido(Acesso acesso, Date data, String id_contrato, String id_orgao) {
    Object[] l = rcmsLinha(acesso.getConexao(), "select max(DT_TERMINO) from CONTABIL_CONTRATO where ID_CONTRATO like ? and ID_ORGAO = ?",
            id_contrato.substring(0, Math.min(8, id_contrato.length())) + "%", id_orgao);
    return l != null && l[0] != null && !((Date) l[0]).before(data);
  }

  /** Com contrato, a modalidade da RCMS deve ser a do contrato (avisa o usuario quando nao for). */
  public static boolean isModalidadeCorreta(Acesso acesso, String elemento, String despesa, int id_modalidade, Integer id_fornecedorUnico,
          String id_convenio, String id_contrato, String id_orgao) {
    if (id_contrato == null || id_contrato.trim().isEmpty()) {
      return true;
    }
    Object[] l = rcmsLinha(acesso.getConexao(), "select ID_MODALIDADE from CONTABIL_CONTRATO where ID_CONTRATO = ? and ID_ORGAO = ?", id_contrato.trim(), id_orgao);
    if (l != null && l[0] != null && ((Number) l[0]).intValue() != id_modalidade) {
      Util.mensagemAlerta("A modalidade da RCMS deve ser a mesma do contrato!");
      return false;
    }
    return true;
  }

  // o grupo do material sem despesa definida aceita qualquer subelemento
  private static final String MATERIAL_DESPESA = "select G.ID_DESPESA from ESTOQUE_MATERIAL M join ESTOQUE_GRUPO G on G.ID_GRUPO = M.ID_GRUPO where M.ID_MATERIAL = ?";

  public static boolean isMaterialSubelemento(Acesso acesso, int id_estoque, String id_material, int id_regdespesa) {
    Object[] d = rcmsLinha(acesso.getConexao(), "select ID_DESPESA from CONTABIL_DESPESA where ID_REGDESPESA = ?", id_regdespesa);
    return isMaterialSubelemento2013(acesso.getConexao(), id_estoque, id_material, d == null ? "" : Util.extrairStr(d[0]));
  }

  public static boolean isMaterialSubelemento2013(Connection c, int id_estoque, String id_material, String id_despesa) {
    Object[] l = rcmsLinha(c, MATERIAL_DESPESA, id_material);
    return l != null && (l[0] == null || Util.extrairStr(l[0]).startsWith(id_despesa) || id_despesa.startsWith(Util.extrairStr(l[0])));
  }

  /** Abre o cadastro de um convenio novo; ao salvar, cb recebe a chave. */
  public static void cadastrarConvenio(Acesso acesso, String id_orgao, ConvenioCad.Callback cb, String id_aplicacao, int competencia, int id_exercicio) {
    ConvenioCad.abrir(new ConvenioCad(acesso, id_orgao, id_exercicio, id_aplicacao, cb));
  }

}
