/*
 * Modal dialog asking for a document name. OK, or Enter in the field, copies the text into
 * resultado and closes the dialog; Cancel or closing the window leaves resultado null. Because the
 * dialog is modal, the caller reads resultado after setVisible(true) returns.
 */
package comum.licitacao;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Diálogo modal que pede o nome de um documento do contrato; resultado fica null se cancelado.
 */
public class DlgNomeContrato extends JDialog {

  public String resultado;
  private JTextField txtNome = new JTextField(25);

  public DlgNomeContrato(String nomeInicial) {
    setTitle("Nome do documento");
    setModal(true);
    txtNome.setText(nomeInicial);
    JButton btnOk = new JButton("OK");
    JButton btnCancelar = new JButton("Cancelar");
    // One listener serves the OK button and Enter in the text field.
    ActionListener ok = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The text is stored as typed, so an empty field gives an empty string, not the null that
        // means cancel.
        resultado = txtNome.getText();
        dispose();
      }
    };
    btnOk.addActionListener(ok);
    txtNome.addActionListener(ok);
    btnCancelar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    getContentPane().setLayout(new FlowLayout());
    getContentPane().add(new JLabel("Nome:"));
    getContentPane().add(txtNome);
    getContentPane().add(btnOk);
    getContentPane().add(btnCancelar);
    pack();
    setLocationRelativeTo(null);
  }
}
