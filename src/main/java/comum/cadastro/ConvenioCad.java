/*
 * Registers a new agreement for one organ and exercise from a small label-and-field form. salvar
 * validates the number and end date, rejects a number the organ already has, and inserts the
 * agreement. In the same transaction it links the agreement to the organ's expense cards of that
 * exercise whose application matches and whose CONVENIO flag is 'S'. Only after a commit does the
 * callback receive the key and the enclosing window close. abrir shows the panel in a modal
 * dialog, so the call blocks until fechar disposes the window.
 */
package comum.cadastro;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Cadastro de um convenio novo (CONTABIL_CONVENIO), ligado as fichas de convenio da sua aplicacao.
 */
public class ConvenioCad extends JPanel {

  /**
   * Receives a one-element array holding the new agreement's key.
   */
  public interface Callback {

    void acao(String[] chaveNovoRegistro);
  }

  private Acesso acesso;
  private String id_orgao;
  private int id_exercicio;
  private Callback callback;
  EddyFormattedTextField txtConvenio = new EddyFormattedTextField();
  EddyNumericField txtValor = new EddyNumericField();
  EddyNumericField txtContrapartida = new EddyNumericField();
  EddyFormattedTextField txtVigencia = new EddyFormattedTextField();
  JTextField txtAplicacao = new JTextField();
  JButton btnSalvar = new JButton("Salvar");
  JButton btnCancelar = new JButton("Cancelar");

  public ConvenioCad(Acesso acesso, String id_orgao, int id_exercicio, String id_aplicacao, Callback callback) {
    // Zero rows and two columns: components fill rows left to right in add order, so each label
    // sits beside its field and the two buttons share the last row.
    super(new GridLayout(0, 2, 4, 4));
    this.acesso = acesso;
    this.id_orgao = id_orgao;
    this.id_exercicio = id_exercicio;
    this.callback = callback;
    txtConvenio.setMask("####/####");
    txtVigencia.setMask("##/##/####");
    // A null application is shown as empty. The trimmed text of this field is used in both
    // inserts, so the user may change it before saving.
    txtAplicacao.setText(id_aplicacao == null ? "" : id_aplicacao);
    String[] rotulos = {"Convênio:", "Valor:", "Contrapartida:", "Vigência final:", "Aplicação:"};
    javax.swing.JComponent[] campos = {txtConvenio, txtValor, txtContrapartida, txtVigencia, txtAplicacao};
    for (int i = 0; i < campos.length; i++) {
      add(new JLabel(rotulos[i]));
      add(campos[i]);
    }
    add(btnSalvar);
    add(btnCancelar);
    btnSalvar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The window closes only when salvar returns true, so after a validation or database
        // failure the typed data stays on screen.
        if (salvar()) {
          fechar();
        }
      }
    });
    btnCancelar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fechar();
      }
    });
  }

  /** Grava o convenio e o liga as fichas de convenio do exercicio com a mesma aplicacao; avisa o callback com a chave. */
  boolean salvar() {
    // The unmasked number must have exactly eight characters, the digit positions of the mask, so
    // a partly filled field is rejected.
    String id = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim();
    if (id.length() != 8) {
      Util.mensagemAlerta("Informe o número do convênio!");
      return false;
    } else if (!Util.isDate(txtVigencia.getText())) {
      Util.mensagemAlerta("Data de vigência inválida!");
      return false;
    }
    // One transaction covers the duplicate check and both inserts; commit comes only after the
    // card links, so a failure there also discards the agreement row.
    Connection c = acesso.novaTransacao();
    try {
      PreparedStatement ps = c.prepareStatement("select 1 from CONTABIL_CONVENIO where ID_CONVENIO = ? and ID_ORGAO = ?");
      ps.setString(1, id);
      ps.setString(2, id_orgao);
      // Returning here writes nothing; the finally block still closes the connection.
      if (ps.executeQuery().next()) {
        Util.mensagemAlerta("Convênio já cadastrado!");
        return false;
      }
      ps = c.prepareStatement("insert into CONTABIL_CONVENIO (ID_CONVENIO, ID_ORGAO, VALOR, VALOR_CONTRA, ID_APLICACAO, ATIVO, DT_VIGENCIA_FINAL)"
              + " values (?, ?, ?, ?, ?, 'S', ?)");
      ps.setString(1, id);
      ps.setString(2, id_orgao);
      ps.setDouble(3, Util.parseBrStrToDouble(txtValor.getText()));
      ps.setDouble(4, Util.parseBrStrToDouble(txtContrapartida.getText()));
      ps.setString(5, txtAplicacao.getText().trim());
      ps.setDate(6, new java.sql.Date(Util.parseBrStrToDate(txtVigencia.getText()).getTime()));
      ps.executeUpdate();
      // The insert-select copies one link per matching card. If no card matches, the agreement is
      // still saved, with no links.
      ps = c.prepareStatement("insert into CONTABIL_CONVENIO_FICHA (ID_CONVENIO, ID_ORGAO, ID_EXERCICIO, ID_FICHA) select ?, ID_ORGAO, ID_EXERCICIO, ID_FICHA"
              + " from CONTABIL_FICHA_DESPESA where ID_ORGAO = ? and ID_EXERCICIO = ? and ID_APLICACAO = ? and CONVENIO = 'S'");
      ps.setString(1, id);
      ps.setString(2, id_orgao);
      ps.setInt(3, id_exercicio);
      ps.setString(4, txtAplicacao.getText().trim());
      ps.executeUpdate();
      c.commit();
    } catch (Exception e) {
      try {
        // A failure during rollback is ignored so that the original exception is the one reported.
        c.rollback();
      } catch (Exception ex) {
      }
      Util.erro("Falha ao salvar o convênio.", e);
      return false;
    } finally {
      try {
        c.close();
      } catch (Exception ex) {
      }
    }
    if (callback != null) {
      // The callback receives the typed text, mask characters included, passed through
      // Util.quotarStr. It runs only after a commit, when the connection is already closed.
      callback.acao(new String[]{Util.quotarStr(txtConvenio.getText())});
    }
    return true;
  }

  private void fechar() {
    // When the panel is not inside a window, nothing is closed.
    java.awt.Window w = SwingUtilities.getWindowAncestor(this);
    if (w != null) {
      w.dispose();
    }
  }

  /** Mostra o cadastro numa janela modal. */
  public static void abrir(ConvenioCad cad) {
    // A null owner with modal set to true: setVisible blocks the caller until the dialog is
    // disposed.
    JDialog dlg = new JDialog((java.awt.Frame) null, "Novo convênio", true);
    dlg.add(cad);
    dlg.pack();
    dlg.setLocationRelativeTo(null);
    dlg.setVisible(true);
  }
}
