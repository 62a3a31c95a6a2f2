/*
 * Drives the material registration form end to end against a test database and checks the stored
 * rows with SQL through valor. Class setup seeds stock location 93, group 931 linked to locations
 * 1 and 93, and material 9310004 with a balance in location 1. Each test fetches the form's
 * widgets by field name through campo, types values, and fires perderFoco so field validation and
 * derived values run before saving. Messages the form shows are read back as text through ultima.
 */
package comum.cadastro;

import static comum.DialogosTeste.*;
import static org.junit.Assert.*;

import comum.BancoTeste;
import comum.Principal;
import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.Util;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

public class MaterialCadTest {

  /**
   * Shared by the setup and all tests; valor queries through its current connection.
   */
  private static Acesso acesso;

  /**
   * Runs once before the tests, and all inserts go in one transaction committed together. Material
   * 9310004 is the only seeded code in group 931, so incluirMaterialPeloMenu expects the next
   * code, 9310005.
   */
  @BeforeClass
  public static void preparar() throws Exception {
    acesso = BancoTeste.acesso();
    Connection c = acesso.novaTransacao();
    gravar(c, "INSERT INTO ESTOQUE (ID_ESTOQUE, NOME) VALUES (93, 'ALMOXARIFADO DA ESCOLA')");
    gravar(c, "INSERT INTO ESTOQUE_GRUPO (ID_GRUPO, ID_REAL, NOME) VALUES (931, 931, 'MATERIAL ESCOLAR')");
    // Linking group 931 to both locations is what gives a new material of that group a balance row
    // in 1 and in 93, as the LIST check "1,93" expects.
    gravar(c, "INSERT INTO ESTOQUE_GRUPO_ALMOXARIFADO (ID_GRUPO, ID_ESTOQUE) VALUES (931, 1)");
    gravar(c, "INSERT INTO ESTOQUE_GRUPO_ALMOXARIFADO (ID_GRUPO, ID_ESTOQUE) VALUES (931, 93)");
    gravar(c, "INSERT INTO ESTOQUE_MATERIAL (ID_MATERIAL, NOME, DESCRICAO, UNIDADE, ID_GRUPO) VALUES"
        + " ('9310004', 'REGUA', 'REGUA', 'UN', 931)");
    // Minimum 2 is read back into txtEstMinimo by the edit test, where maximum 6 becomes 10 and
    // the average stays (2+10)/2 = 6.
    gravar(c, "INSERT INTO ESTOQUE_SALDO (ID_ESTOQUE, ID_MATERIAL, ESTOQUE_MINIMO, ESTOQUE_MAXIMO, ESTOQUE_MEDIO)"
        + " VALUES (1, '9310004', 2, 6, 4)");
    c.commit();
    c.close();
  }

  /**
   * Returns the first column of the first row as a string, so queries joining columns with '|'
   * check several values in one assertion.
   */
  private static String valor(String sql) {
    return acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
  }

  /**
   * Calls each registered listener directly with a synthetic FOCUS_LOST event, so the field's exit
   * logic runs without the field ever holding focus.
   */
  private static void perderFoco(JTextField t) {
    for (FocusListener l : t.getFocusListeners())
      l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
  }

  @Test
  public void incluirMaterialPeloMenu() throws Exception {
    // An empty code opens the form in insert mode.
    MaterialCad cad = new Principal().abrirMaterial("");
    assertTrue(cad.isInsercao());
    JTextField min = campo(cad, "txtEstMinimo"), max = campo(cad, "txtEstMaximo");
    ((JTextField) campo(cad, "txtNome")).setText("COMPASSO");
    ((JTextField) campo(cad, "txtUnd")).setText("UN");
    Util.selecionarItemCombo("931", (JComboBox) campo(cad, "txtGrupo"));
    min.setText("4");
    perderFoco(min);
    max.setText("8");
    perderFoco(max);
    // The average is derived from minimum and maximum: (4+8)/2 = 6, shown as "6.0".
    assertEquals("6.0", ((JTextField) campo(cad, "txtEstMedio")).getText());
    ((JButton) campo(cad, "btnSalvar")).doClick();

    // código = ID_REAL do grupo + próxima sequência; descrição vazia recebe o nome
    assertEquals("COMPASSO|COMPASSO|UN|931|N|ADMIN", valor("SELECT NOME || '|' || DESCRICAO || '|' || UNIDADE || '|'"
        + " || ID_GRUPO || '|' || INATIVO || '|' || USUARIO_CAD FROM ESTOQUE_MATERIAL WHERE ID_MATERIAL = '9310005'"));
    assertNotNull(valor("SELECT DATA_CAD FROM ESTOQUE_MATERIAL WHERE ID_MATERIAL = '9310005'"));
    // LIST joins the ids in the inner query's order, so "1,93" means a balance row was made for
    // each location linked to group 931.
    assertEquals("1,93", valor("SELECT LIST(ID_ESTOQUE) FROM (SELECT ID_ESTOQUE FROM ESTOQUE_SALDO"
        + " WHERE ID_MATERIAL = '9310005' ORDER BY ID_ESTOQUE)"));
    // Only location 1's balance carries the minimum, maximum and average typed into the form.
    assertEquals("4|8|6", valor("SELECT CAST(ESTOQUE_MINIMO AS INTEGER) || '|' || CAST(ESTOQUE_MAXIMO AS INTEGER)"
        + " || '|' || CAST(ESTOQUE_MEDIO AS INTEGER) FROM ESTOQUE_SALDO WHERE ID_ESTOQUE = 1 AND ID_MATERIAL = '9310005'"));
    assertFalse(SwingUtilities.getWindowAncestor(cad).isDisplayable()); // Salvar & Fechar fechou a janela
  }

  @Test
  public void alterarMaterialPeloMenuESalvarENovo() throws Exception {
    // The code is passed formatted as "931.0004" while the stored id is "9310004".
    MaterialCad cad = new Principal().abrirMaterial("931.0004");
    assertFalse(cad.isInsercao());
    JTextField nome = campo(cad, "txtNome"), max = campo(cad, "txtEstMaximo");
    assertEquals("931.0004", ((EddyFormattedTextField) campo(cad, "txtCodigo")).getText());
    assertEquals("REGUA", nome.getText());
    assertEquals("2", ((JTextField) campo(cad, "txtEstMinimo")).getText());
    // código do almoxarifado digitado na grade traz o nome (a grade só lista: a linha é liberada aqui)
    JTable grade = campo(cad, "tblEstoque");
    ((EddyTableModel) campo(cad, "eddyModel")).getRow(0).setRowEditable(true);
    grade.setRowSelectionInterval(0, 0);
    // Typing 93 into column 0 and stopping the edit makes the grid fill column 1 with the
    // zero-padded code and the location name.
    assertTrue(grade.editCellAt(0, 0));
    ((JTextField) grade.getEditorComponent()).setText("93");
    grade.getCellEditor().stopCellEditing();
    assertEquals("093 - ALMOXARIFADO DA ESCOLA", grade.getValueAt(0, 1));
    nome.setText("REGUA 30 CM");
    max.setText("10");
    // Maximum 10 with the stored minimum 2 gives average (2+10)/2 = 6, checked after saving.
    perderFoco(max);
    ((JButton) campo(cad, "btnSalvar1")).doClick();

    assertEquals("REGUA 30 CM|ADMIN", valor("SELECT NOME || '|' || USUARIO_CAD FROM ESTOQUE_MATERIAL"
        + " WHERE ID_MATERIAL = '9310004'"));
    assertEquals("10|6", valor("SELECT CAST(ESTOQUE_MAXIMO AS INTEGER) || '|' || CAST(ESTOQUE_MEDIO AS INTEGER)"
        + " FROM ESTOQUE_SALDO WHERE ID_ESTOQUE = 1 AND ID_MATERIAL = '9310004'"));
    // After saving through btnSalvar1 the form stays open in insert mode, with the name cleared
    // and the group combo enabled again, so the test disposes its window itself.
    assertTrue(cad.isInsercao());
    assertEquals("", nome.getText());
    assertTrue(((JComboBox) campo(cad, "txtGrupo")).isEnabled());
    SwingUtilities.getWindowAncestor(cad).dispose();
  }

  @Test
  public void validacoesImpedemGravarECancelarFecha() throws Exception {
    // Built directly rather than through the menu, so closing is observed through the callback set
    // below instead of through a window.
    MaterialCad cad = new MaterialCad(acesso, null, 1, false, false, "ADMIN", false);
    JTextField nome = campo(cad, "txtNome"), und = campo(cad, "txtUnd"), min = campo(cad, "txtEstMinimo"),
        max = campo(cad, "txtEstMaximo");
    JButton salvar = campo(cad, "btnSalvar");
    Util.selecionarItemCombo("931", (JComboBox) campo(cad, "txtGrupo"));
    und.setText("UNID");
    // A unit longer than 3 characters is rejected on focus loss and the field is emptied.
    perderFoco(und);
    assertEquals("Permitido apenas 3 digitos!", ultima());
    assertEquals("", und.getText());

    und.setText("UN");
    // aplicar returns false and shows a message. Each later case first fills in the field the
    // earlier one complained about: description, then unit, then duplicate code.
    assertFalse(cad.aplicar());
    assertEquals("É necessário digitar uma descrição!", ultima());
    ((JButton) campo(cad, "btnSalvar1")).doClick(); // Salvar & Novo que não gravou não limpa o formulário
    assertEquals("É necessário digitar uma descrição!", ultima());
    assertEquals("UN", und.getText());
    nome.setText("ESQUADRO");
    // A single space counts as no unit.
    und.setText(" ");
    assertFalse(cad.aplicar());
    assertEquals("É necessário digitar uma unidade!", ultima());
    und.setText("UN");
    EddyFormattedTextField codigo = campo(cad, "txtCodigo");
    // The seeded code 9310004 triggers the duplicate-code check.
    codigo.setText("9310004");
    assertFalse(cad.aplicar());
    assertEquals("O código do material já está cadastrado!", ultima());
    codigo.setText("");

    // The stock fields are checked on the save click; "abc" and then "3,5" are both rejected, so a
    // comma decimal is not accepted.
    min.setText("abc");
    salvar.doClick();
    assertEquals("Estoque Mínimo Inválido!", ultima());
    min.setText("1");
    max.setText("3,5");
    salvar.doClick();
    assertEquals("Estoque Máximo Inválido!", ultima());
    // None of the rejected attempts wrote a row.
    assertEquals("0", valor("SELECT COUNT(*) FROM ESTOQUE_MATERIAL WHERE NOME = 'ESQUADRO'"));

    // A one-element array lets the anonymous callback set a flag that the test can read.
    final boolean[] fechou = {false};
    cad.setCallback(new componente.Callback() {
      public void acao() {
        fechou[0] = true;
      }
    });
    ((JButton) campo(cad, "btnCancelar")).doClick();
    assertTrue(fechou[0]);
    // Cancelling runs the callback and still leaves no row for the unsaved material.
    assertEquals("0", valor("SELECT COUNT(*) FROM ESTOQUE_MATERIAL WHERE NOME = 'ESQUADRO'"));
  }
}
