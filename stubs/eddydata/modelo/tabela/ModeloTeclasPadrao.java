// Substituto do framework do fabricante (eddydata.modelo.tabela.ModeloTeclasPadrao): incluir/remover linhas de uma JTable com DefaultTableModel.
package eddydata.modelo.tabela;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ModeloTeclasPadrao {

  private final JTable tbl;

  public ModeloTeclasPadrao(JTable tabela) {
    tbl = tabela;
    tabela.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_INSERT)
          invocarInserir();
        else if (e.getKeyCode() == KeyEvent.VK_DELETE && !tbl.isEditing())
          invocarRemover();
      }
    });
  }

  public boolean podeInserirNovaLinha(Vector ultimaLinha) {
    return true;
  }

  public boolean podeRemoverLinha(Vector selecao) {
    return true;
  }

  private DefaultTableModel modelo() {
    if (tbl.isEditing())
      tbl.getCellEditor().stopCellEditing();
    return (DefaultTableModel) tbl.getModel();
  }

  public void invocarInserir() {
    DefaultTableModel m = modelo();
    int n = m.getRowCount();
    if (n > 0 && !podeInserirNovaLinha((Vector) m.getDataVector().get(n - 1)))
      return;
    m.addRow(new Object[m.getColumnCount()]);
    tbl.setRowSelectionInterval(n, n);
    for (int c = 0; c < tbl.getColumnCount(); c++)
      if (tbl.isCellEditable(n, c)) {
        tbl.editCellAt(n, c);
        tbl.requestFocus();
        break;
      }
  }

  public void invocarRemover() {
    DefaultTableModel m = modelo();
    int s = tbl.getSelectedRow();
    if (s >= 0 && podeRemoverLinha((Vector) m.getDataVector().get(tbl.convertRowIndexToModel(s))))
      m.removeRow(tbl.convertRowIndexToModel(s));
  }
}
