// Substituto do framework do fabricante (eddydata.modelo.abstrato.ModeloAbstratoBusca): lista com filtro, ordem e ações de cadastro.
package eddydata.modelo.abstrato;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.*;
import java.awt.event.*;
import java.math.BigDecimal;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.*;

public abstract class ModeloAbstratoBusca extends JPanel {

  protected EddyLinkLabel lblIncluir;
  protected JPanel pnlMenuPrincipal;

  private final Acesso acesso;
  private final List<EddyTableModel.ExternalFilter> filtros = new ArrayList<EddyTableModel.ExternalFilter>();
  private final EddyTableModel modelo = new EddyTableModel() {
    @Override
    public Object getValueAt(int lin, int col) {
      Object v = super.getValueAt(lin, col);
      for (EddyTableModel.ExternalFilter f : filtros)
        v = f.filter(this, v, lin, col);
      return v;
    }
  };
  private final JTable grade = new JTable(modelo);
  private final JScrollPane scrGrade = new JScrollPane(grade);
  private final JComboBox cbFiltro = new JComboBox(), cbOrdem = new JComboBox();
  private final JTextField txtFiltro = new JTextField(15);
  private final Vector chaves = new Vector();
  private Connection transacao;
  private final ActionListener buscar = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      preencherGrid();
    }
  };

  public ModeloAbstratoBusca(Acesso acesso, String titulo) {
    this.acesso = acesso;
    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    setBackground(Color.WHITE);
    JLabel lblTitulo = new JLabel(titulo);
    lblTitulo.setFont(lblTitulo.getFont().deriveFont(Font.BOLD));
    pnlMenuPrincipal = new JPanel(new FlowLayout(FlowLayout.LEFT));
    pnlMenuPrincipal.setOpaque(false);
    lblIncluir = link("Incluir", new Runnable() {
      public void run() {
        inserir();
      }
    });
    link("Alterar", new Runnable() {
      public void run() {
        alterar();
      }
    });
    link("Remover", new Runnable() {
      public void run() {
        String[] chave = getChaveSelecao();
        if (chave == null)
          Util.mensagemInformacao("Selecione um item!");
        else if (remover(chave))
          preencherGrid();
      }
    });
    link("Fechar", new Runnable() {
      public void run() {
        aoFechar();
      }
    });
    pnlMenuPrincipal.add(new JLabel("   Filtrar por:"));
    pnlMenuPrincipal.add(cbFiltro);
    pnlMenuPrincipal.add(txtFiltro);
    pnlMenuPrincipal.add(new JLabel(" Ordenar por:"));
    pnlMenuPrincipal.add(cbOrdem);
    JButton btnBuscar = new JButton("Buscar");
    pnlMenuPrincipal.add(btnBuscar);
    btnBuscar.addActionListener(buscar);
    txtFiltro.addActionListener(buscar);
    JPanel topo = new JPanel(new BorderLayout());
    topo.setOpaque(false);
    topo.add(lblTitulo, BorderLayout.NORTH);
    topo.add(pnlMenuPrincipal, BorderLayout.CENTER);
    topo.setMaximumSize(new Dimension(Short.MAX_VALUE, topo.getPreferredSize().height));
    add(topo);
    add(scrGrade);
    grade.setDefaultRenderer(Object.class, new EddyTableCellRenderer());
    grade.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    grade.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2)
          alterar();
      }
    });
  }

  private EddyLinkLabel link(String texto, final Runnable acao) {
    EddyLinkLabel l = new EddyLinkLabel();
    l.setText(texto + "  ");
    l.setForeground(new Color(0, 51, 153));
    l.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        acao.run();
      }
    });
    pnlMenuPrincipal.add(l);
    return l;
  }

  // ---- ganchos ----

  protected abstract String condicoesSqlGrid();

  protected abstract void inserir();

  protected abstract void alterar();

  protected abstract void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave);

  protected abstract String getTabela();

  protected abstract String[] getGridColunas();

  protected abstract String getGridSql();

  protected abstract int[] getGridColunasTamanho();

  protected abstract String[] getFiltrarNomes();

  protected abstract String[] getFiltrarCampos();

  protected int[] getFiltrarTipo() {
    return null;
  }

  protected abstract String[] getOrdenarNomes();

  protected abstract String[] getOrdenarCampos();

  protected abstract String[] getChavePrimaria();

  protected abstract boolean remover(String[] chave);

  protected abstract void aoFechar();

  // ---- lista ----

  public void addExternalFilter(EddyTableModel.ExternalFilter f) {
    filtros.add(f);
  }

  public void exibirGrid(boolean b) {
    scrGrade.setVisible(b);
    revalidate();
    repaint();
  }

  public Connection getTransacao() {
    try {
      if (transacao == null || transacao.isClosed())
        transacao = acesso.novaTransacao();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return transacao;
  }

  /** Chave da linha selecionada (literais SQL), ou null. */
  public String[] getChaveSelecao() {
    int i = grade.getSelectedRow();
    return i < 0 ? null : (String[]) chaves.get(grade.convertRowIndexToModel(i));
  }

  /** getGridSql() + condicoesSqlGrid() + o filtro digitado, na ordem escolhida. */
  public void preencherGrid() {
    if (modelo.getColumnCount() == 0) {
      for (String s : getGridColunas()) {
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn(s);
        modelo.addColumn(c);
      }
      int[] t = getGridColunasTamanho();
      for (int i = 0; t != null && i < t.length && i < grade.getColumnCount(); i++)
        grade.getColumnModel().getColumn(i).setPreferredWidth(t[i]);
      for (String s : getFiltrarNomes())
        cbFiltro.addItem(s);
      for (String s : getOrdenarNomes())
        cbOrdem.addItem(s);
      cbOrdem.addActionListener(buscar);
    }
    String sql = getGridSql(), onde = condicoesSqlGrid(), f = txtFiltro.getText().trim();
    List<Object> p = new ArrayList<Object>();
    if (f.length() > 0 && cbFiltro.getSelectedIndex() >= 0) {
      String campo = getFiltrarCampos()[cbFiltro.getSelectedIndex()], cond;
      java.util.Date d = Util.parseBrStrToDate(f);
      if (d != null) {
        cond = campo + " = ?";
        p.add(new java.sql.Date(d.getTime()));
      } else {
        String txt = "UPPER(CAST(" + campo + " AS VARCHAR(500))) LIKE ?";
        cond = "(" + txt + " OR " + txt + ")";
        p.add("%" + f.toUpperCase() + "%");
        p.add("%" + Util.desmascarar("./-", f).toUpperCase() + "%");
      }
      onde = onde == null || onde.trim().length() == 0 ? cond : "(" + onde + ") AND " + cond;
    }
    if (onde != null && onde.trim().length() > 0)
      sql += (sql.toUpperCase().contains(" WHERE ") ? " AND " : " WHERE ") + onde;
    if (cbOrdem.getSelectedIndex() >= 0)
      sql += " ORDER BY " + getOrdenarCampos()[cbOrdem.getSelectedIndex()];
    preencher(acesso, modelo, sql, p, getChavePrimaria(), chaves);
  }

  /**
   * Preenche as primeiras getColumnCount() colunas do modelo com os valores do banco e, para cada
   * linha, guarda em chaveValor os valores das colunas chave como literais SQL.
   */
  public static void preencherGrid(Acesso acesso, EddyTableModel modelo, String sql, String[] chave, Vector chaveValor) {
    preencher(acesso, modelo, sql, new ArrayList<Object>(), chave, chaveValor);
  }

  private static void preencher(Acesso acesso, EddyTableModel modelo, String sql, List<Object> p, String[] chave,
      Vector chaveValor) {
    modelo.clearRows(false);
    chaveValor.clear();
    try {
      PreparedStatement ps = acesso.getConexao().prepareStatement(sql);
      try {
        for (int i = 0; i < p.size(); i++)
          ps.setObject(i + 1, p.get(i));
        ResultSet rs = ps.executeQuery();
        ResultSetMetaData md = rs.getMetaData();
        int[] col = new int[chave.length];
        for (int k = 0; k < chave.length; k++)
          for (int i = md.getColumnCount(); i >= 1; i--)
            if (md.getColumnLabel(i).equalsIgnoreCase(chave[k]))
              col[k] = i;
        while (rs.next()) {
          EddyTableModel.Row r = modelo.addRow(false);
          for (int i = 0; i < modelo.getColumnCount() && i < md.getColumnCount(); i++)
            r.setCellData(i, rs.getObject(i + 1));
          String[] k = new String[chave.length];
          for (int j = 0; j < k.length; j++) {
            Object o = col[j] == 0 ? null : rs.getObject(col[j]);
            k[j] = o instanceof String ? Util.quotarStr(((String) o).trim()) : o instanceof java.util.Date
                ? Util.parseSqlDate((java.util.Date) o) : o instanceof BigDecimal ? ((BigDecimal) o).toPlainString()
                : String.valueOf(o);
          }
          chaveValor.add(k);
        }
      } finally {
        ps.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e.getMessage() + "\n" + sql, e);
    }
    modelo.fireTableDataChanged();
  }
}
