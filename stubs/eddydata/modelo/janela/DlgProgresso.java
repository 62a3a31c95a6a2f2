// Substituto do framework do fabricante (eddydata.modelo.janela.DlgProgresso): diálogo com texto e barra de progresso.
package eddydata.modelo.janela;

import java.awt.BorderLayout;
import java.awt.Frame;
import javax.swing.*;

public class DlgProgresso extends JDialog {

  private final JLabel rotulo = new JLabel(" ");
  private final JProgressBar barra = new JProgressBar();

  public DlgProgresso(Frame dono) {
    this(dono, false);
  }

  public DlgProgresso(Frame dono, boolean modal) {
    super(dono, "Aguarde", modal);
    JPanel p = new JPanel(new BorderLayout(5, 5));
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    p.add(rotulo, BorderLayout.NORTH);
    p.add(barra, BorderLayout.CENTER);
    setContentPane(p);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setSize(350, 100);
    setLocationRelativeTo(dono);
  }

  public JLabel getLabel() {
    return rotulo;
  }

  public void setIndeterminado(boolean b) {
    barra.setIndeterminate(b);
  }

  public void setMaxProgress(int n) {
    barra.setMaximum(n);
  }

  public void setProgress(int n) {
    barra.setValue(n);
  }
}
