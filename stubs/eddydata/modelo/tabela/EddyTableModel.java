// Substituto do framework do fabricante (eddydata.modelo.tabela.EddyTableModel): modelo de tabela por linhas e células.
package eddydata.modelo.tabela;

import java.awt.Color;
import java.sql.Types;
import java.util.Vector;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class EddyTableModel extends AbstractTableModel {

  public static class Column {
    String titulo;
    int alinhamento = SwingConstants.LEFT, tipo = Types.VARCHAR;

    public void setColumn(String titulo) {
      this.titulo = titulo;
    }

    public void setAlign(int alinhamento) {
      this.alinhamento = alinhamento;
    }

    public void setDataType(int tipo) {
      this.tipo = tipo;
    }
  }

  public static class Cell {
    private Object dado;

    public Object getData() {
      return dado;
    }

    public void setData(Object dado) {
      this.dado = dado;
    }
  }

  public static class Row {
    private final Cell[] celulas;
    private boolean editavel;
    Color frente, fundo;

    public Row(int n) {
      celulas = new Cell[n];
      for (int i = 0; i < n; i++)
        celulas[i] = new Cell();
    }

    public int getCellCount() {
      return celulas.length;
    }

    public Cell getCell(int i) {
      return celulas[i];
    }

    public void setCellData(int i, Object dado) {
      celulas[i].setData(dado);
    }

    public void setRowEditable(boolean b) {
      editavel = b;
    }

    public void setRowForeground(Color c) {
      frente = c;
    }

    public void setRowBackground(Color c) {
      fundo = c;
    }
  }

  /** Transforma o valor exibido de uma célula. */
  public interface ExternalFilter {
    Object filter(EddyTableModel modelo, Object valor, int linha, int coluna);
  }

  private final Vector<Column> colunas = new Vector<Column>();
  private final Vector<Row> linhas = new Vector<Row>();

  public void addColumn(Column c) {
    colunas.add(c);
    fireTableStructureChanged();
  }

  Column getColumn(int i) {
    return colunas.get(i);
  }

  public Row addRow() {
    return addRow(true);
  }

  public Row addRow(boolean avisar) {
    Row r = new Row(colunas.size());
    linhas.add(r);
    if (avisar)
      fireTableRowsInserted(linhas.size() - 1, linhas.size() - 1);
    return r;
  }

  public void addRow(int i, Row r) {
    linhas.add(i, r);
    fireTableRowsInserted(i, i);
  }

  public void clearRows() {
    clearRows(true);
  }

  public void clearRows(boolean avisar) {
    linhas.clear();
    if (avisar)
      fireTableDataChanged();
  }

  public Row getRow(int i) {
    return linhas.get(i);
  }

  public int getRowIndex(Row r) {
    return linhas.indexOf(r);
  }

  public Cell getCellAt(int linha, int coluna) {
    return linhas.get(linha).getCell(coluna);
  }

  public void removeRow(int i) {
    linhas.remove(i);
    fireTableRowsDeleted(i, i);
  }

  @Override
  public int getRowCount() {
    return linhas.size();
  }

  @Override
  public int getColumnCount() {
    return colunas.size();
  }

  @Override
  public String getColumnName(int c) {
    return colunas.get(c).titulo;
  }

  @Override
  public Object getValueAt(int linha, int coluna) {
    Row r = linhas.get(linha);
    return coluna < r.getCellCount() ? r.getCell(coluna).getData() : null;
  }

  @Override
  public void setValueAt(Object valor, int linha, int coluna) {
    linhas.get(linha).setCellData(coluna, valor);
    fireTableCellUpdated(linha, coluna);
  }

  @Override
  public boolean isCellEditable(int linha, int coluna) {
    return linhas.get(linha).editavel;
  }
}
