/*
 * Items tab of an RCMS. Table rows line up with chavesItens, one ID_REGRCMS per saved row, and
 * preencherTabelaItem rebuilds both from RCMS_ITEM. At most one row, linhaEditada, is editable;
 * inserirItem and alterarItem set it along with the INSERCAO or ALTERACAO status. salvarItem
 * validates that row, writes it in its own transaction, then reloads the whole table and refreshes
 * the quotation panel. Cancel only reloads, which discards unsaved edits. removerItem deletes the
 * item's quotation rows and then the item.
 */
package comum.rcms;

import componente.Acesso;
import componente.Util;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Aba "F2 - Itens" da RCMS: os itens (RCMS_ITEM) numa tabela; uma linha por vez e incluida ou
 * alterada e depois salva; a linha selecionada pode ser removida.
 */
public class RCMSItens extends JPanel {

  private RCMSCad rcms;
  private Acesso acesso;
  private boolean verificarItensLicitacao;
  /**
   * -1 when no row is editable; isCellEditable compares against this field.
   */
  private int linhaEditada = -1;
  RCMSCad.StatusTabela statusTabela = RCMSCad.StatusTabela.NAVEGACAO;
  /** Uma chave por linha salva: [0] = ID_REGRCMS */
  List<String[]> chavesItens = new ArrayList<String[]>();
  DefaultTableModel eddyModel = new DefaultTableModel(new String[]{"Quantidade", "Código", "Unidade", "Descrição"}, 0) {
    @Override
    public boolean isCellEditable(int row, int col) {
      // Only the edited row can change, and never its unit column, which salvarItem takes from the
      // material record.
      return row == linhaEditada && col != 2;
    }
  };
  JTable tblItem = new JTable(eddyModel);
  JButton btnIncluir = new JButton("Incluir");
  JButton btnAlterar = new JButton("Alterar");
  JButton btnSalvar = new JButton("Salvar item");
  JButton btnCancelar = new JButton("Cancelar");
  JButton btnRemover = new JButton("Remover");
  /**
   * pt-BR symbols with up to four decimals: 2.5 shows as "2,5" and 3.0 as "3".
   */
  private static final DecimalFormat QTD = new DecimalFormat("0.####", new DecimalFormatSymbols(new Locale("pt", "BR")));

  public RCMSItens(RCMSCad rcms) {
    super(new BorderLayout());
    this.rcms = rcms;
    this.acesso = rcms.acesso;
    tblItem.getColumnModel().getColumn(3).setPreferredWidth(500);
    add(new JScrollPane(tblItem), BorderLayout.CENTER);
    JPanel botoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JButton[] b = {btnIncluir, btnAlterar, btnSalvar, btnCancelar, btnRemover};
    ActionListener ouvinte = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == btnIncluir) {
          inserirItem(true);
        } else if (o == btnAlterar) {
          alterarItem();
        } else if (o == btnSalvar) {
          salvarItem();
        } else if (o == btnCancelar) {
          // Cancel reloads from the database, dropping any unsaved row or edit.
          preencherTabelaItem();
        } else {
          removerItem();
        }
      }
    };
    for (JButton bt : b) {
      bt.addActionListener(ouvinte);
      botoes.add(bt);
    }
    add(botoes, BorderLayout.SOUTH);
    alterarStatusTabela(RCMSCad.StatusTabela.NAVEGACAO);
  }

  public void setVerificarItensLicitacao(boolean b) {
    verificarItensLicitacao = b;
  }

  public int getRowCount() {
    return eddyModel.getRowCount();
  }

  /** Ids (ID_REGRCMS) dos itens salvos, na ordem da tabela. */
  public ArrayList<Integer> getOrdemItens() {
    ArrayList<Integer> out = new ArrayList<Integer>();
    for (String[] c : chavesItens) {
      out.add(Integer.parseInt(c[0]));
    }
    return out;
  }

  public void limpar() {
    if (tblItem.isEditing()) {
      tblItem.getCellEditor().cancelCellEditing();
    }
    eddyModel.setRowCount(0);
    chavesItens.clear();
    alterarStatusTabela(RCMSCad.StatusTabela.NAVEGACAO);
  }

  public void preencherTabelaItem() {
    limpar();
    try {
      PreparedStatement ps = acesso.getConexao().prepareStatement("select ID_REGRCMS, QUANTIDADE, ID_MATERIAL, UNIDADE, DESCRICAO from RCMS_ITEM"
              + " where ID_RCMS = ? and ID_EXERCICIO = ? and ID_ORGAO = ? order by " + (rcms.itemOrdenarNome ? "DESCRICAO" : "ID_REGRCMS"));
      try {
        ps.setInt(1, rcms.getId_rcms());
        ps.setInt(2, rcms.id_exercicio);
        ps.setString(3, rcms.id_orgao);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          String mat = Util.extrairStr(rs.getString(3));
          // A material code is shown with the "###.####" mask; an empty code stays empty.
          eddyModel.addRow(new Object[]{QTD.format(rs.getDouble(2)), mat.isEmpty() ? "" : Util.mascarar("###.####", mat),
            Util.extrairStr(rs.getString(4)), Util.extrairStr(rs.getString(5))});
          chavesItens.add(new String[]{rs.getString(1)});
        }
      } finally {
        ps.close();
      }
    } catch (Exception e) {
      Util.erro("Falha ao ler os itens.", e);
    }
  }

  public void alterarStatusTabela(RCMSCad.StatusTabela s) {
    statusTabela = s;
    if (s == RCMSCad.StatusTabela.NAVEGACAO) {
      linhaEditada = -1;
    }
    // Incluir stays enabled during editing because inserirItem saves the open row first. Cancel
    // depends only on the status, not on read-only mode.
    boolean navegando = s == RCMSCad.StatusTabela.NAVEGACAO, edita = !rcms.somenteLeitura;
    btnIncluir.setEnabled(edita);
    btnAlterar.setEnabled(edita && navegando);
    btnRemover.setEnabled(edita && navegando);
    btnSalvar.setEnabled(edita && !navegando);
    btnCancelar.setEnabled(!navegando);
  }

  /** Poe a linha em edicao, no codigo do material. */
  public void definirCamposEditaveis() {
    if (linhaEditada >= 0) {
      tblItem.setRowSelectionInterval(linhaEditada, linhaEditada);
      tblItem.editCellAt(linhaEditada, 1);
      tblItem.requestFocusInWindow();
    }
  }

  /** Acrescenta uma linha em branco (salvando antes a linha em edicao). */
  public void inserirItem(boolean foco) {
    // The open row is saved first, so only one row is ever in edit. If that save fails, no new row
    // is added.
    if (statusTabela != RCMSCad.StatusTabela.NAVEGACAO && !salvarItem()) {
      return;
    }
    eddyModel.addRow(new Object[]{"1", "", "", ""});
    linhaEditada = eddyModel.getRowCount() - 1;
    alterarStatusTabela(RCMSCad.StatusTabela.INSERCAO);
    if (foco) {
      definirCamposEditaveis();
    }
  }

  void alterarItem() {
    int i = tblItem.getSelectedRow();
    // The upper bound excludes an unsaved blank row, which has no key yet.
    if (i < 0 || i >= chavesItens.size()) {
      Util.mensagemAlerta("Selecione o item a alterar!");
      return;
    }
    linhaEditada = i;
    alterarStatusTabela(RCMSCad.StatusTabela.ALTERACAO);
    definirCamposEditaveis();
  }

  private static double quantidade(String s) {
    s = s.trim();
    // With a comma present, dots are read as thousands separators: "1.234,5" becomes 1234.5.
    // Without a comma, "1.5" is 1.5. Unparsable text gives 0, which salvarItem rejects.
    if (s.contains(",")) {
      s = s.replace(".", "").replace(",", ".");
    }
    try {
      return Double.parseDouble(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** Grava a linha em edicao: material cadastrado (ou, sem codigo, um servico descrito) e quantidade positiva. */
  public boolean salvarItem() {
    // With nothing in edit there is nothing to save, so callers can go on.
    if (statusTabela == RCMSCad.StatusTabela.NAVEGACAO || linhaEditada < 0) {
      return true;
    }
    if (tblItem.isEditing()) {
      // Commits a cell editor that is still open into the model before the values are read.
      tblItem.getCellEditor().stopCellEditing();
    }
    int i = linhaEditada;
    double qtd = quantidade(Util.extrairStr(eddyModel.getValueAt(i, 0)));
    String mat = Util.extrairStr(eddyModel.getValueAt(i, 1)).replaceAll("\\D", "");
    String desc = Util.extrairStr(eddyModel.getValueAt(i, 3)).trim(), unid = "";
    if (qtd <= 0) {
      Util.mensagemAlerta("Informe a quantidade do item!");
      return false;
    } else if (rcms.getId_rcms() == -1) {
      Util.mensagemAlerta("Salve a RCMS antes dos itens!");
      return false;
    }
    Connection c = acesso.novaTransacao();
    try {
      // With a code, the material must exist; its unit is used, and its name fills an empty
      // description. With no code, the row is a described service with an empty unit.
      if (!mat.isEmpty()) {
        PreparedStatement ps = c.prepareStatement("select NOME, UNIDADE from ESTOQUE_MATERIAL where ID_MATERIAL = ?");
        ps.setString(1, mat);
        ResultSet rs = ps.executeQuery();
        if (!rs.next()) {
          Util.mensagemAlerta("Material não cadastrado!");
          // Returning here skips the commit; the finally block still closes the connection.
          return false;
        }
        unid = Util.extrairStr(rs.getString(2));
        if (desc.isEmpty()) {
          desc = rs.getString(1);
        }
      } else if (desc.isEmpty()) {
        Util.mensagemAlerta("Informe o material ou a descrição do serviço!");
        return false;
      }
      PreparedStatement ps;
      if (statusTabela == RCMSCad.StatusTabela.INSERCAO) {
        ps = c.prepareStatement("insert into RCMS_ITEM (QUANTIDADE, UNIDADE, DESCRICAO, ID_MATERIAL, ID_ESTOQUE, ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_REGRCMS)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ps.setInt(5, rcms.getIdEstoque());
        ps.setInt(6, rcms.getId_rcms());
        ps.setInt(7, rcms.id_exercicio);
        ps.setString(8, rcms.id_orgao);
        // The new ID_REGRCMS comes from the GEN_RCMS_ITEM generator, read on the same connection.
        ps.setInt(9, Acesso.generatorFirebird(c, "GEN_RCMS_ITEM"));
      } else {
        ps = c.prepareStatement("update RCMS_ITEM set QUANTIDADE = ?, UNIDADE = ?, DESCRICAO = ?, ID_MATERIAL = ? where ID_REGRCMS = ?");
        // The update key is the saved id at the edited index; parameters 1 to 4 are set below for
        // both branches.
        ps.setInt(5, Integer.parseInt(chavesItens.get(i)[0]));
      }
      ps.setDouble(1, qtd);
      ps.setString(2, unid);
      ps.setString(3, desc);
      ps.setString(4, mat);
      ps.executeUpdate();
      c.commit();
    } catch (Exception e) {
      Util.erro("Falha ao salvar o item.", e);
      return false;
    } finally {
      try {
        c.close();
      } catch (Exception e) {
      }
    }
    // Reached only after a commit: reloading puts the table back in navigation mode, and the
    // quotations are refreshed to match.
    preencherTabelaItem();
    rcms.cotacao.atualizarCotacao();
    return true;
  }

  /** Remove o item selecionado e suas cotacoes. */
  void removerItem() {
    int i = tblItem.getSelectedRow();
    if (i < 0 || i >= chavesItens.size() || !Util.confirmado("Deseja remover o item selecionado?")) {
      return;
    }
    Connection c = acesso.novaTransacao();
    try {
      // Quotation rows are deleted before the item itself, in one transaction that commits only if
      // both deletes succeed.
      for (String t : new String[]{"RCMS_FORNECE_ITEM", "RCMS_ITEM"}) {
        PreparedStatement ps = c.prepareStatement("delete from " + t + " where ID_REGRCMS = ?");
        ps.setInt(1, Integer.parseInt(chavesItens.get(i)[0]));
        ps.executeUpdate();
      }
      c.commit();
    } catch (Exception e) {
      Util.erro("Falha ao remover o item.", e);
    } finally {
      try {
        c.close();
      } catch (Exception e) {
      }
    }
    // The table is reloaded even after a failed delete, and the balance is recalculated along with
    // the quotations.
    preencherTabelaItem();
    rcms.cotacao.atualizarCotacao();
    rcms.calcularSaldo();
  }
}
