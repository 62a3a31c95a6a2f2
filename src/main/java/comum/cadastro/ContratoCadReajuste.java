/*
 * Keeps the contract's rows as text in a DefaultTableModel: dates and values in Brazilian format,
 * plus a free reference. A model listener recomputes txtTotal from getTotal on every change, so
 * inserting, removing, editing, loading or clearing all refresh the sum. preencher replaces the
 * grid with the stored rows of one contract. salvar deletes that contract's stored rows and
 * inserts the grid's rows in one transaction. The table and value column come from the
 * constructor, so a subclass reuses the same panel for another table.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Util;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Aba "Reajuste" do contrato: linhas de CONTABIL_CONTRATO_REAJUSTE (data, valor, referência) numa
 * grade, com a soma em txtTotal. salvar grava as linhas depois que o contrato foi gravado.
 * Os componentes não têm nome, para o ModeloCadastro do contrato não os ligar a colunas.
 */
public class ContratoCadReajuste extends JPanel {

  private Acesso acesso;
  private String id_orgao;
  private String tabela;
  private String coluna;
  private DefaultTableModel modelo = new DefaultTableModel(new String[]{"Data", "Valor", "Referência"}, 0);
  private JTable tblValores = new JTable(modelo);
  JTextField txtTotal = new JTextField("0,00", 10);

  public ContratoCadReajuste(Acesso acesso, String id_orgao) {
    this(acesso, id_orgao, "CONTABIL_CONTRATO_REAJUSTE", "VL_REAJUSTE");
  }

  /**
   * tabela and coluna are pasted into the SQL of preencher and salvar; both constructors shown
   * pass fixed names.
   */
  ContratoCadReajuste(Acesso acesso, String id_orgao, String tabela, String coluna) {
    super(new BorderLayout());
    this.acesso = acesso;
    this.id_orgao = id_orgao;
    this.tabela = tabela;
    this.coluna = coluna;
    JButton btnInserir = new JButton("Inserir");
    JButton btnRemover = new JButton("Remover");
    btnInserir.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A new row starts dated today with an empty value, and editing opens on the value cell so
        // the user types it at once.
        modelo.addRow(new Object[]{Util.parseSqlToBrDate(new java.sql.Date(new Date().getTime())), "", ""});
        tblValores.editCellAt(modelo.getRowCount() - 1, 1);
      }
    });
    btnRemover.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (tblValores.getSelectedRow() != -1) {
          // Ends any edit in progress so its text reaches the model before the row indices shift.
          pararEdicao();
          modelo.removeRow(tblValores.getSelectedRow());
        }
      }
    });
    modelo.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        txtTotal.setText(Util.parseSqlToBrFloat(getTotal()));
      }
    });
    txtTotal.setEditable(false);
    JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.LEFT));
    pnlBaixo.add(btnInserir);
    pnlBaixo.add(btnRemover);
    pnlBaixo.add(new JLabel("Total:"));
    pnlBaixo.add(txtTotal);
    add(new JScrollPane(tblValores));
    add(pnlBaixo, BorderLayout.SOUTH);
  }

  /** Soma dos valores da grade (texto no formato brasileiro). */
  double getTotal() {
    double total = 0;
    for (int i = 0; i < modelo.getRowCount(); i++) {
      // An empty value counts as zero, so a freshly inserted row leaves the total unchanged.
      String valor = Util.extrairStr(modelo.getValueAt(i, 1)).trim();
      total += valor.isEmpty() ? 0 : Util.parseBrStrToDouble(valor);
    }
    return total;
  }

  private void pararEdicao() {
    if (tblValores.getCellEditor() != null) {
      tblValores.getCellEditor().stopCellEditing();
    }
  }

  public void limpar() {
    pararEdicao();
    modelo.setRowCount(0);
  }

  public void preencher(String id_contrato) {
    // Clearing first keeps rows of a previously shown contract out of the grid.
    limpar();
    try {
      Connection c = acesso.novaConexao();
      try {
        PreparedStatement ps = c.prepareStatement("select DATA, " + coluna + ", CONTRATO_REFERENCIA from " + tabela
                + " where ID_CONTRATO = ? and ID_ORGAO = ? order by DATA");
        ps.setString(1, id_contrato);
        ps.setString(2, id_orgao);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          modelo.addRow(new Object[]{Util.parseSqlToBrDate(rs.getDate(1)), Util.parseSqlToBrFloat(rs.getDouble(2)), rs.getString(3)});
        }
        ps.close();
      } finally {
        c.close();
      }
    } catch (SQLException e) {
      // On failure the error is shown and the grid keeps whatever rows were read before it.
      Util.erro("Falha ao carregar " + tabela + ".", e);
    }
  }

  /** Troca as linhas gravadas do contrato pelas da grade (as de valor vazio ficam de fora). */
  public void salvar(String id_contrato) {
    // Commits a value still being typed; otherwise it would not be saved.
    pararEdicao();
    Connection c = acesso.novaTransacao();
    try {
      // The delete and the inserts share one transaction, and the commit comes only after every
      // row was inserted.
      PreparedStatement ps = c.prepareStatement("delete from " + tabela + " where ID_CONTRATO = ? and ID_ORGAO = ?");
      ps.setString(1, id_contrato);
      ps.setString(2, id_orgao);
      ps.executeUpdate();
      ps.close();
      ps = c.prepareStatement("insert into " + tabela + " (ID_CONTRATO, ID_ORGAO, DATA, " + coluna + ", CONTRATO_REFERENCIA) values (?, ?, ?, ?, ?)");
      for (int i = 0; i < modelo.getRowCount(); i++) {
        String valor = Util.extrairStr(modelo.getValueAt(i, 1)).trim();
        // Rows without a value are skipped, so an inserted but unfilled row never reaches the
        // base.
        if (valor.isEmpty()) {
          continue;
        }
        // A date text that Util.isDate rejects is stored as null rather than aborting the save.
        Date data = Util.isDate(modelo.getValueAt(i, 0)) ? Util.parseBrStrToDate(Util.extrairStr(modelo.getValueAt(i, 0))) : null;
        ps.setString(1, id_contrato);
        ps.setString(2, id_orgao);
        ps.setDate(3, data == null ? null : new java.sql.Date(data.getTime()));
        ps.setDouble(4, Util.parseBrStrToDouble(valor));
        ps.setString(5, Util.extrairStr(modelo.getValueAt(i, 2)));
        ps.executeUpdate();
      }
      ps.close();
      c.commit();
    } catch (SQLException e) {
      Util.erro("Falha ao salvar " + tabela + ".", e);
    } finally {
      // Errors while closing are ignored.
      try {
        c.close();
      } catch (SQLException e) {
      }
    }
  }
}
