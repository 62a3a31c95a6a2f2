/*
 * Swing panel that shows one supplier's quote for a requisition item and keeps it in the
 * RCMS_FORNECE_ITEM table. setChave fills the supplier name and phone from FORNECEDOR, then loads
 * the stored total and winner flag. setQuantidade should run before setChave so that the unit
 * value can be derived. Typing in either numeric field recomputes the other from quantidade, and
 * leaving a field calls salvar, which writes VALOR only when the total differs from vlAnterior.
 * Marking the radio calls setVencedor, which writes VENCEDOR and recolours the panel. Both paths
 * ask the antesAlterarValor callback to approve the amount when the panel is or becomes the
 * winner, and they roll the total back to vlAnterior on refusal.
 */
package comum.rcms;

import componente.Acesso;
import componente.Callback;
import componente.EddyNumericField;
import componente.Util;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The background is light red for a non-winner and light blue for the winner; the constructor and
 * setVencedor set it.
 */
public class FornecedorValor extends javax.swing.JPanel {
    private Acesso acesso;
    private int id_regrcms;
    private int id_rcms;
    /**
     * Supplier id set by setChave; it goes into every WHERE clause and INSERT built here.
     */
    private int chave;
    /**
     * Item quantity; zero makes calcularUnitario show 0 and makes calcularTotal use the unit value
     * itself as the total.
     */
    private double quantidade;

 /**
  * Parses the total field as typed, with a comma decimal separator, so this may differ from what
  * has been saved.
  */
 public double getValor(){
     return Util.parseBrStrToDouble( txtVlTotal.getText() );
 }


 /**
  * Only Enter moves focus onward; leaving a numeric field this way fires its focusLost handler,
  * which saves.
  */
 private void proximoFoco(char tecla) {
        if ( tecla == '\n' ) {
            ((Window) getTopLevelAncestor()).getFocusOwner().transferFocus();
        }
    }

    public FornecedorValor () { }

 /**
  * initComponents must run before rdoVencedor is added to the given group, so panels sharing that
  * group allow a single selected winner. The background then replaces the white set in
  * initComponents with the non-winner colour.
  */
 public FornecedorValor(Acesso acesso, int id_regrcms, int id_rcms, String id_orgao, int id_exercicio, ButtonGroup buttonGroupVencedor, boolean arredondarItens) {
   this.acesso = acesso;
   this.id_regrcms = id_regrcms;
   this.id_rcms = id_rcms;
   this.id_orgao = id_orgao;
   this.id_exercicio = id_exercicio;
   this.arredondarItens = arredondarItens;
   initComponents();
   buttonGroupVencedor.add(rdoVencedor);
   setBackground(new Color(255, 153, 153));
   setOpaque(true);
 }
 /**
  * Scrolls only when the holder given to setScroll is a JPanel; null and other containers are
  * ignored.
  */
 private void rolarTela () {
  if ( this.scroll == null ) return;
  if ( this.scroll instanceof JPanel ) ((JPanel)scroll).scrollRectToVisible (getPosicao());
 }
/**
 * Needs the panel to sit at least three containers deep. It starts from the third ancestor's
 * bounds and adds the x offsets of the two ancestors below it and of this panel. For example, a
 * start x of 0 plus offsets 10, 5 and 20 gives 35, which is under 50, so x becomes -300.
 */
private Rectangle getPosicao () {
  java.awt.Rectangle saida = this.getParent().getParent().getParent().getBounds();
  saida.x += this.getParent().getParent().getX();
  saida.x += this.getParent().getX();
  saida.x += this.getX();
  if ( saida.x < 50 ) saida.x = -300;
 return saida;
}

/**
 * A FORNECEDOR row must exist for the key, since get(0) is read without a size check; the phone
 * shows as "(DDD) number". The stored total is loaded only when exactly one item row matches;
 * otherwise the fields and vlAnterior keep their values.
 */
public void setChave(int chave) {
    this.chave = chave;
    String sql =    "SELECT NOME,FONE_DDD,FONE FROM FORNECEDOR WHERE ID_FORNECEDOR = "+chave + " AND ID_ORGAO = "+Util.quotarStr(id_orgao);
    txtFornecedor.setText( Util.extrairStr(((Object[]) acesso.getMatrizPura(sql).get(0))[0]) );
    txtFone.setText( "("+Util.extrairStr(((Object[]) acesso.getMatrizPura(sql).get(0))[1]).trim()+") " + Util.extrairStr(((Object[]) acesso.getMatrizPura(sql).get(0))[2]));
    sql =  "SELECT VALOR, VENCEDOR FROM RCMS_FORNECE_ITEM WHERE ID_EXERCICIO = "+id_exercicio+""
                            +" AND ID_ORGAO = "+Util.quotarStr(id_orgao)+""
                            +" AND ID_FORNECEDOR = "+chave+""
                            +" AND ID_REGRCMS = "+id_regrcms+""
                            +" AND ID_RCMS = "+id_rcms;
     Vector matriz = acesso.getMatrizPura(sql);
     if ( matriz.size() == 1 ) {
         Object[] linha = (Object[]) matriz.get(0);
         txtVlTotal.setText( Util.parseSqlToBrFloat(linha[0]) );
         String vencedor = Util.extrairStr(linha[1]);
         vlAnterior = Util.extrairDouble(linha[0]);
         // A row stored as 'S' goes through setVencedor(true), which runs the balance check and
         // writes VENCEDOR back. vlAnterior is loaded first, so a rejection keeps the stored total.
         if ( vencedor.length() != 0 )  setVencedor(vencedor.charAt(0)=='S');
     }

     // Runs whether or not a row was found, so quantidade must already be set for the unit value
     // to be right.
     calcularUnitario();
 }

 /**
  * Example: a total of 150 with quantidade 3 gives a unit value of 50.
  */
 private void calcularUnitario () {
  // o total está fixo e o unitario é calculado
  if ( quantidade != 0 ) {
   double val = Util.parseBrStrToDouble( txtVlTotal.getText() );
   txtVlUnitario.setValue( val / quantidade );
  }else {
   txtVlUnitario.setValue ( 0.0 );
  }
 }
 /**
  * Adds 0.0099 before cutting to 2 decimals when arredondarItens is set, or 0.00009 before cutting
  * to 4. At 2 decimals, a product such as 3.7035 is passed to truncarValor as 3.7134.
  */
 private void calcularTotal () {
  if ( quantidade != 0 ) {
      if ( arredondarItens ) {
        txtVlTotal.setText(Util.parseSqlToBrFloat( Util.truncarValor((Util.parseBrStrToDouble( txtVlUnitario.getText() ) * quantidade )+0.0099,2)));
      } else {
        txtVlTotal.setText(Util.parseSqlToBrFloat( Util.truncarValor((Util.parseBrStrToDouble( txtVlUnitario.getText() ) * quantidade )+0.00009,4)));
      }
  }else {
      if ( arredondarItens ) {
          txtVlTotal.setText(Util.parseSqlToBrFloat(Util.truncarValor((Util.parseBrStrToDouble(txtVlUnitario.getText()))+0.0099,2)));
      } else {
          txtVlTotal.setText(Util.parseSqlToBrFloat(Util.truncarValor((Util.parseBrStrToDouble(txtVlUnitario.getText()))+0.00009,4)));
      }
  }
 }

    public Container getScroll() {
        return scroll;
    }

    /**
     * Holder that rolarTela scrolls to bring this panel into view.
     */
    public void setScroll(Container scroll) {
        this.scroll = scroll;
    }

    /**
     * Exact double comparison against the total last loaded or accepted.
     */
    private boolean vlAlterado () {
        if ( getValor() != vlAnterior ) return true;
        return false;
    }

 private void salvar() {
    // Returns early when the total is unchanged, so tabbing from one value field to the other
    // writes at most once per change.
    if ( !vlAlterado() ) return;
    double val = getValor();
    boolean verificarSaldo = true;
    // The balance check runs only while the radio is selected and a validator is set. The
    // validator receives the difference: 150 typed over a stored 100 passes 50.
    if ( ! rdoVencedor.isSelected() ) verificarSaldo = false;
    if ( verificarSaldo ) if ( getAntesAlterarValor() != null ) {
        CallbackValidarRetorno ret = getAntesAlterarValor().acao(val-vlAnterior);
        if ( ! ret.comSaldo ) {
            // On refusal the total goes back to vlAnterior, the unit field is recomputed from it,
            // and nothing is written.
            this.txtVlTotal.setValue(vlAnterior);
            txtVlTotalKeyReleased(null);
            JOptionPane.showMessageDialog(null, ret.mensagem,"Atenção",JOptionPane.WARNING_MESSAGE);
            return;
            }
        }

   String sql;
   String where = "ID_EXERCICIO = "+id_exercicio
                  +" AND ID_ORGAO = "+Util.quotarStr(id_orgao)
                  +" AND ID_FORNECEDOR = "+chave
                  +" AND ID_REGRCMS = "+id_regrcms
                  +" AND ID_RCMS = "+id_rcms;
   String valor = Util.brToJavaFloat( txtVlTotal.getText() );
   // Chooses UPDATE when a row exists for this key set; otherwise it INSERTs a new row with
   // VENCEDOR 'N'.
   if ( acesso.nItens("RCMS_FORNECE_ITEM", where ) != 0 ) {
    sql = "UPDATE RCMS_FORNECE_ITEM SET VALOR = "+ valor +" WHERE "+where;
   } else {
    sql = "INSERT INTO RCMS_FORNECE_ITEM (ID_EXERCICIO, ID_ORGAO, ID_FORNECEDOR, ID_REGRCMS, ID_RCMS, VALOR, VENCEDOR)"
          +" VALUES ("+id_exercicio
          +", "+Util.quotarStr(id_orgao)
          +", "+chave
          +", "+id_regrcms
          +", "+id_rcms
          +", "+valor
          +", 'N')";
   }
   // Moved before the write runs and kept whatever its result, so the same value is not sent again
   // on the next focus loss.
   vlAnterior = getValor();
   if (!acesso.executarSQL(sql)) Util.erro("Falha ao salvar item do fornecedor.", acesso.getUltimaMensagem());
   // aoAlterarValor runs after every attempted write, including a failed one.
   if ( aoAlterarValor != null ) aoAlterarValor.acao();
 }

    public double getQuantidade() {
        return quantidade;
    }

    /**
     * Recomputes neither field; call it before setChave or before the user types.
     */
    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }


    public boolean isVencedor() {
        return vencedor;
    }

    /**
     * The radio follows the argument even when the stored state already matches. The check, the
     * write and the recolour run only when the state changes. Becoming the winner passes the whole
     * total, not a difference, to the validator.
     */
    public void setVencedor(boolean vencedor) {
        rdoVencedor.setSelected(vencedor);
        if (this.vencedor != vencedor) {
            String strVencedor = vencedor ? "S" : "N";
            if (vencedor)
                if (getAntesAlterarValor() != null) {
                    CallbackValidarRetorno ret = getAntesAlterarValor().acao(getValor());
                    if (!ret.comSaldo) {
                        this.txtVlTotal.setValue(vlAnterior);
                        txtVlTotalKeyReleased(null);
                        strVencedor = "N";
                        JOptionPane.showMessageDialog(null, ret.mensagem,
                                "Atenção", JOptionPane.WARNING_MESSAGE);
                        // When there is no balance, the row is written as 'N' and the panel keeps
                        // the non-winner colour. The group ignores setSelected(false), so the
                        // radio is cleared through it.
                        vencedor = false;
                        ((javax.swing.DefaultButtonModel) rdoVencedor.getModel()).getGroup().clearSelection();
                    }
                }
            setOpaque(true);
            String where = "ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = "
                    + Util.quotarStr(id_orgao) + " AND ID_FORNECEDOR = " + chave + " AND ID_REGRCMS = " + id_regrcms + " AND ID_RCMS = " + id_rcms;
            String sql;
            // When no row exists yet, the INSERT stores the current total along with the flag.
            if (acesso.nItens("RCMS_FORNECE_ITEM", where) != 0) {
                sql = "UPDATE RCMS_FORNECE_ITEM SET VENCEDOR = '" + strVencedor + "' WHERE " + where;
            } else {
                String valor = Util.brToJavaFloat(txtVlTotal.getText());
                sql = "INSERT INTO RCMS_FORNECE_ITEM (ID_EXERCICIO, ID_ORGAO, ID_FORNECEDOR, ID_REGRCMS, ID_RCMS, VALOR, VENCEDOR)"
                        + " VALUES (" + id_exercicio
                        + ", " + Util.quotarStr(id_orgao)
                        + ", " + chave
                        + ", " + id_regrcms
                        + ", " + id_rcms
                        + ", " + valor
                        + ", '" + strVencedor + "')";
            }
            if (!acesso.executarSQL(sql)) {
                Util.erro("Falha ao atualizar item.", acesso.getUltimaMensagem());
            }
            // Stores the possibly downgraded value, so the flag and colour match what was written.
            this.vencedor = vencedor;
            if (vencedor) {
                setBackground(new Color(153, 204, 255));
            } else {
                setBackground(new Color(255, 153, 153));
            }
        }
    }

    public Callback getAoAlterarValor() {
        return aoAlterarValor;
    }

    public void setAoAlterarValor(Callback aoAlterarValor) {
        this.aoAlterarValor = aoAlterarValor;
    }

    /**
     * true makes both value fields read-only and disables the radio. false reopens the fields and
     * leaves the radio's enabled state as it is.
     */
    public void setSomenteLeitura (boolean b ) {
        boolean sl = ! b;
        txtVlTotal.setEditable(sl);
        txtVlUnitario.setEditable(sl);
        if ( ! sl ) rdoVencedor.setEnabled(sl);
    }

    public CallbackValidar getAntesAlterarValor() {
        return antesAlterarValor;
    }

    public void setAntesAlterarValor(CallbackValidar antesAlterarValor) {
        this.antesAlterarValor = antesAlterarValor;
    }

    public void obterFocoNoValorUnitario () { txtVlUnitario.requestFocus(); }


    /**
     * Total last loaded by setChave or accepted by salvar; it drives change detection, the
     * difference sent to the validator, and rollback.
     */
    private double vlAnterior = 0;
    private String id_orgao;
    private int id_exercicio;

    /**
     * Must be set before the user can select the radio, since rdoVencedorActionPerformed calls it
     * without a null check.
     */
    private CallbackVencedor callbackVencedor;

  public CallbackVencedor getCallbackVencedor() {
    return callbackVencedor;
  }

  public void setCallbackVencedor(CallbackVencedor callbackVencedor) {
    this.callbackVencedor = callbackVencedor;
  }

  /**
   * Called after a winner is picked through the radio, not when code calls setVencedor.
   */
  public static interface CallbackVencedor {
   public void vencedorEscolhidoManualmente(FornecedorValor fornecedor);
  }

 /**
  * Receives the amount to approve: a difference from salvar, or the whole total from setVencedor.
  */
 public static interface CallbackValidar {
  public CallbackValidarRetorno acao(double val);
 }
 /**
  * comSaldo false makes the panel roll back and show mensagem in a warning dialog.
  */
 public static class CallbackValidarRetorno {
  public boolean comSaldo ;
  public String mensagem;
 }
 /**
  * Persisted winner state; it can differ from the radio selection, which setVencedor changes
  * first.
  */
 private boolean vencedor = false;
 private Container scroll;
 private Callback aoAlterarValor;
    private CallbackValidar antesAlterarValor;
 /**
  * This method is called from within the constructor to
  * initialize the form.
  */
 @SuppressWarnings("unchecked")
private void initComponents() {

  jLabel1 = new JLabel();
  jLabel2 = new JLabel();
  txtVlUnitario = new EddyNumericField();
  txtVlTotal = new EddyNumericField();
  jLabel3 = new JLabel();
  txtFornecedor = new JTextField();
  rdoVencedor = new JRadioButton();
  jLabel4 = new JLabel();
  txtFone = new JTextField();

  setBackground(new Color(255, 255, 255));

  jLabel1.setFont(new Font("Dialog", 1, 11)); // NOI18N
  jLabel1.setText("Fornecedor:");

  jLabel2.setFont(new Font("Dialog", 0, 11)); // NOI18N
  jLabel2.setText("Vl. unitário:");

  // Both numeric fields display four decimals; the initial text uses the comma separator that
  // getValor parses.
  txtVlUnitario.setText("0,00");
  txtVlUnitario.setDecimalFormat("#,##0.0000");
  txtVlUnitario.setMaximumFractionDigits(4);
  txtVlUnitario.setPreferredSize(new Dimension(105, 19));
  txtVlUnitario.addFocusListener(new FocusAdapter() {
   public void focusGained(FocusEvent evt) {
    txtVlUnitarioFocusGained(evt);
   }
   public void focusLost(FocusEvent evt) {
    txtVlUnitarioFocusLost(evt);
   }
  });
  // Key release keeps the total in step with the unit value, and Enter on key press moves focus.
  txtVlUnitario.addKeyListener(new KeyAdapter() {
   public void keyPressed(KeyEvent evt) {
    txtVlUnitarioKeyPressed(evt);
   }
   public void keyReleased(KeyEvent evt) {
    txtVlUnitarioKeyReleased(evt);
   }
  });

  txtVlTotal.setText("0,00");
  txtVlTotal.setDecimalFormat("#,##0.0000");
  txtVlTotal.setMaximumFractionDigits(4);
  // Leaving the total saves it; entering it scrolls the panel into view.
  txtVlTotal.addFocusListener(new FocusAdapter() {
   public void focusGained(FocusEvent evt) {
    txtVlTotalFocusGained(evt);
   }
   public void focusLost(FocusEvent evt) {
    txtVlTotalFocusLost(evt);
   }
  });
  txtVlTotal.addKeyListener(new KeyAdapter() {
   public void keyPressed(KeyEvent evt) {
    txtVlTotalKeyPressed(evt);
   }
   public void keyReleased(KeyEvent evt) {
    txtVlTotalKeyReleased(evt);
   }
  });

  jLabel3.setFont(new Font("Dialog", 0, 11)); // NOI18N
  jLabel3.setText("Vl. total:");

  txtFornecedor.setEditable(false);
  txtFornecedor.setFont(new Font("Dialog", 0, 11)); // NOI18N
  txtFornecedor.setForeground(new Color(204, 0, 51));
  txtFornecedor.setBorder(null);
  txtFornecedor.setFocusable(false);
  txtFornecedor.setOpaque(false);

  rdoVencedor.setFont(new Font("Dialog", 1, 11)); // NOI18N
  rdoVencedor.setText("Vencedor");
  // Starts disabled, and no code in this class enables it; setSomenteLeitura can only disable it
  // again.
  rdoVencedor.setEnabled(false);
  rdoVencedor.setOpaque(false);
  rdoVencedor.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    rdoVencedorActionPerformed(evt);
   }
  });
  rdoVencedor.addKeyListener(new KeyAdapter() {
   public void keyPressed(KeyEvent evt) {
    rdoVencedorKeyPressed(evt);
   }
  });

  jLabel4.setFont(new Font("Dialog", 1, 11)); // NOI18N
  jLabel4.setText("Fone:");

  txtFone.setEditable(false);
  txtFone.setFont(new Font("Dialog", 0, 11)); // NOI18N
  txtFone.setForeground(new Color(204, 0, 51));
  txtFone.setBorder(null);
  txtFone.setFocusable(false);
  txtFone.setName("");
  txtFone.setOpaque(false);

  // Name and phone rows sit on top, the unit and total fields side by side below them, and the
  // radio at the bottom right.
  GroupLayout layout = new GroupLayout(this);
  setLayout(layout);
  layout.setHorizontalGroup(
   layout.createParallelGroup(GroupLayout.LEADING)
   .add(layout.createSequentialGroup()
    .addContainerGap()
    .add(layout.createParallelGroup(GroupLayout.LEADING)
     .add(layout.createSequentialGroup()
      .add(layout.createParallelGroup(GroupLayout.LEADING)
       .add(GroupLayout.TRAILING, layout.createSequentialGroup()
        .add(layout.createParallelGroup(GroupLayout.LEADING)
         .add(txtVlUnitario, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
         .add(jLabel2))
        .addPreferredGap(LayoutStyle.RELATED, 96, Short.MAX_VALUE)
        .add(layout.createParallelGroup(GroupLayout.LEADING)
         .add(jLabel3)
         .add(txtVlTotal, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)))
       .add(layout.createSequentialGroup()
        .add(layout.createParallelGroup(GroupLayout.TRAILING)
         .add(jLabel4)
         .add(jLabel1))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.LEADING)
         .add(txtFornecedor, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)
         .add(txtFone))))
      .addContainerGap())
     .add(GroupLayout.TRAILING, rdoVencedor))
   )
  );
  layout.setVerticalGroup(
   layout.createParallelGroup(GroupLayout.LEADING)
   .add(layout.createSequentialGroup()
    .addContainerGap()
    .add(layout.createParallelGroup(GroupLayout.BASELINE)
     .add(jLabel1)
     .add(txtFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    .addPreferredGap(LayoutStyle.RELATED)
    .add(layout.createParallelGroup(GroupLayout.BASELINE)
     .add(jLabel4)
     .add(txtFone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    .add(7, 7, 7)
    .add(layout.createParallelGroup(GroupLayout.LEADING)
     .add(layout.createSequentialGroup()
      .add(jLabel3)
      .addPreferredGap(LayoutStyle.RELATED)
      .add(txtVlTotal, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
     .add(layout.createSequentialGroup()
      .add(jLabel2)
      .addPreferredGap(LayoutStyle.RELATED)
      .add(txtVlUnitario, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
    .addPreferredGap(LayoutStyle.RELATED, 31, Short.MAX_VALUE)
    .add(rdoVencedor))
  );
 }

 /**
  * Also called with null by salvar and setVencedor to resync the unit value after a rollback.
  */
 private void txtVlTotalKeyReleased(KeyEvent evt){
  calcularUnitario();
 }

 private void txtVlTotalFocusLost(FocusEvent evt) {
  salvar();
 }

 private void txtVlTotalFocusGained(FocusEvent evt) {
  rolarTela();
 }

 /**
  * Rewrites the total text, which is what salvar later reads and stores.
  */
 private void txtVlUnitarioKeyReleased(KeyEvent evt) {
  calcularTotal();
 }

 private void txtVlUnitarioFocusLost(FocusEvent evt) {
  salvar();
 }

 private void txtVlUnitarioFocusGained(FocusEvent evt) {
  rolarTela();
 }

 private void txtVlUnitarioKeyPressed(KeyEvent evt) { proximoFoco(evt.getKeyChar()); }

 private void txtVlTotalKeyPressed(KeyEvent evt) { proximoFoco(evt.getKeyChar()); }

 /**
  * Acts only on selection. The callback runs after setVencedor returns, whether or not the balance
  * check cleared the group.
  */
 private void rdoVencedorActionPerformed(ActionEvent evt) {
  if ( rdoVencedor.isSelected() ) {
   setVencedor(true);
   callbackVencedor.vencedorEscolhidoManualmente(this);
  }

 }

 private void rdoVencedorKeyPressed(KeyEvent evt) { proximoFoco(evt.getKeyChar()); }

 // Variables declaration - do not modify
 private boolean arredondarItens;
 private JLabel jLabel1;
 private JLabel jLabel2;
 private JLabel jLabel3;
 private JLabel jLabel4;
 /**
  * Package-visible radio that the constructor adds to the caller's group.
  */
 JRadioButton rdoVencedor;
 private JTextField txtFone;
 private JTextField txtFornecedor;
 private EddyNumericField txtVlTotal;
 private EddyNumericField txtVlUnitario;
 // End of variables declaration

}
