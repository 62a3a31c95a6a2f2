// Substituto do framework do fabricante (eddydata.modelo.tabela.ModeloTeclas): teclado e estados da edição de uma JTable.
package eddydata.modelo.tabela;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public abstract class ModeloTeclas {

  private StatusTabela status;

  public abstract StatusTabela inserir();

  public abstract StatusTabela alterar();

  public abstract StatusTabela remover();

  public abstract StatusTabela salvar();

  public abstract StatusTabela cancelar();

  public void setStatusTabela(StatusTabela s) {
    status = s;
  }

  public StatusTabela getStatusTabela() {
    return status;
  }

  public void invocarInserir() {
    setStatusTabela(inserir());
  }

  public void invocarAlterar() {
    setStatusTabela(alterar());
  }

  public void invocarRemover() {
    setStatusTabela(remover());
  }

  public void invocarSalvar() {
    setStatusTabela(salvar());
  }

  public void invocarCancelar() {
    setStatusTabela(cancelar());
  }

  /**
   * Navegando: Insert inclui, Enter/F2 altera, Delete remove. Editando: Enter, seta acima/abaixo
   * salvam e Esc cancela. Também escuta os editores já postos nas colunas.
   */
  public void instalar(JTable tabela) {
    KeyAdapter k = new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        int c = e.getKeyCode();
        if (status == StatusTabela.NAVEGACAO) {
          if (c == KeyEvent.VK_INSERT)
            invocarInserir();
          else if (c == KeyEvent.VK_ENTER || c == KeyEvent.VK_F2)
            invocarAlterar();
          else if (c == KeyEvent.VK_DELETE)
            invocarRemover();
          else
            return;
        } else if (c == KeyEvent.VK_ENTER || c == KeyEvent.VK_UP || c == KeyEvent.VK_DOWN)
          invocarSalvar();
        else if (c == KeyEvent.VK_ESCAPE)
          invocarCancelar();
        else
          return;
        e.consume();
      }
    };
    tabela.addKeyListener(k);
    for (int i = 0; i < tabela.getColumnModel().getColumnCount(); i++) {
      TableCellEditor ed = tabela.getColumnModel().getColumn(i).getCellEditor();
      if (ed instanceof DefaultCellEditor)
        ((DefaultCellEditor) ed).getComponent().addKeyListener(k);
    }
    setStatusTabela(StatusTabela.NAVEGACAO);
  }
}
