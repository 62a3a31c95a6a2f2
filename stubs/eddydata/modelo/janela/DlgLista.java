// Substituto do framework do fabricante (eddydata.modelo.janela.DlgLista): diálogo que escolhe um item de uma lista.
package eddydata.modelo.janela;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.*;
import javax.swing.*;

public class DlgLista extends JDialog {

  /** Recebe o índice escolhido, ou -1 se cancelado. */
  public interface Callback {
    void acao(int indice);
  }

  private final JList lista;
  private final Callback cb;
  private int escolha = -1;

  public DlgLista(Frame dono, boolean modal, ListModel modelo, Callback callback, String titulo) {
    super(dono, titulo, modal);
    cb = callback;
    lista = new JList(modelo);
    lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    if (modelo.getSize() > 0)
      lista.setSelectedIndex(0);
    JButton ok = new JButton("OK"), cancelar = new JButton("Cancelar");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        concluir(lista.getSelectedIndex());
      }
    });
    cancelar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        concluir(-1);
      }
    });
    lista.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2)
          concluir(lista.getSelectedIndex());
      }
    });
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        concluir(-1);
      }
    });
    JPanel botoes = new JPanel();
    botoes.add(ok);
    botoes.add(cancelar);
    getContentPane().add(new JScrollPane(lista), BorderLayout.CENTER);
    getContentPane().add(botoes, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(ok);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setSize(400, 300);
    setLocationRelativeTo(dono);
  }

  private void concluir(int i) {
    escolha = i;
    dispose();
    cb.acao(escolha);
  }
}
