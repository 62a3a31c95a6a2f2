// Substituto do framework do fabricante (eddydata.modelo.tabela.EddyTableCellRenderer): aplica cores da linha, alinhamento e datas dd/MM/yyyy.
package eddydata.modelo.tabela;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EddyTableCellRenderer extends DefaultTableCellRenderer {

  @Override
  public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean foco, int lin, int col) {
    if (v instanceof java.util.Date)
      v = new SimpleDateFormat("dd/MM/yyyy").format(v);
    else if (v instanceof BigDecimal)
      v = ((BigDecimal) v).toPlainString();
    super.getTableCellRendererComponent(t, v, sel, foco, lin, col);
    setForeground(sel ? t.getSelectionForeground() : t.getForeground());
    setBackground(sel ? t.getSelectionBackground() : t.getBackground());
    setHorizontalAlignment(LEFT);
    if (t.getModel() instanceof EddyTableModel) {
      EddyTableModel m = (EddyTableModel) t.getModel();
      setHorizontalAlignment(m.getColumn(t.convertColumnIndexToModel(col)).alinhamento);
      EddyTableModel.Row r = m.getRow(t.convertRowIndexToModel(lin));
      if (!sel && r.frente != null)
        setForeground(r.frente);
      if (!sel && r.fundo != null)
        setBackground(r.fundo);
    }
    return this;
  }
}
