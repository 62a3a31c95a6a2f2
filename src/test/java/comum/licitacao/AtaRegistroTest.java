/*
 * Tests the registration ata list and its edit form against seeded data: seven atas of process
 * 9301/2026 for exercise 2026, each with two items (LAPIS and BORRACHA, quantity 40). Setup also
 * creates ATA_REGISTRO_USO with a foreign key to LICITACAO_ATAREGISTRO and points it at atas
 * 93062026 and 93072026. Tests open the list through Principal, or build AtaRegistroCad directly
 * with a quoted key, and edit item quantities through the form's ModeloTeclas as the screen does.
 * Results are checked in the database with valor and in the list grid with linhaDe. Confirmation
 * answers are switched through DialogosTeste.opcao, and the last message is read with ultima.
 */
package comum.licitacao;

import static comum.DialogosTeste.*;
import static org.junit.Assert.*;

import comum.BancoTeste;
import comum.DialogosTeste;
import comum.Principal;
import componente.Acesso;
import componente.Callback;
import componente.EddyFormattedTextField;
import eddydata.modelo.tabela.ModeloTeclas;

import java.sql.Connection;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

public class AtaRegistroTest {

  /**
   * Shared by the setup and all tests; valor queries through its current connection.
   */
  private static Acesso acesso;

  @BeforeClass
  public static void preparar() throws Exception {
    acesso = BancoTeste.acesso();
    Connection c = acesso.novaConexao();
    // uma tabela que aponta para a ata (chave estrangeira): ata em uso não é excluída nem renumerada
    gravar(c, "CREATE TABLE ATA_REGISTRO_USO (ID_ATAREGISTRO VARCHAR(10), ID_ORGAO VARCHAR(8), ID_EXERCICIO INTEGER,"
        + " FOREIGN KEY (ID_ATAREGISTRO, ID_ORGAO, ID_EXERCICIO) REFERENCES LICITACAO_ATAREGISTRO)");
    c.close();
    c = acesso.novaTransacao();
    gravar(c, "INSERT INTO FORNECEDOR (ID_ORGAO, ID_FORNECEDOR, NOME) VALUES ('020000', 9301, 'ALFA PAPELARIA')");
    gravar(c, "INSERT INTO FORNECEDOR (ID_ORGAO, ID_FORNECEDOR, NOME) VALUES ('020000', 9302, 'BETA LIMPEZA')");
    gravar(c, "INSERT INTO LICITACAO_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, OBJETO)"
        + " VALUES ('93012026', 1, 2026, '020000', '9301/2026', 'MATERIAL ESCOLAR')");
    gravar(c, "INSERT INTO ESTOQUE_MATERIAL (ID_MATERIAL, NOME, UNIDADE) VALUES ('9300001', 'LAPIS', 'UN')");
    gravar(c, "INSERT INTO ESTOQUE_MATERIAL (ID_MATERIAL, NOME, UNIDADE) VALUES ('9300002', 'BORRACHA', 'UN')");
    // Each pair is an ata id and its supplier id. An id is the number followed by the year, so
    // "93012026" appears as "9301/2026" in the grid. Number 9304 is left free, so the list test
    // can renumber 9301 to 9304.
    String[][] atas = {{"93012026", "9301"}, {"93022026", "9302"}, {"93032026", "9302"}, {"93052026", "9302"},
        {"93062026", "9301"}, {"93072026", "9301"}, {"93082026", "9301"}};
    // Pre-increment numbers the fourteen items from 93011 to 93024, two per ata.
    int item = 93010;
    for (String[] a : atas) {
      gravar(c, "INSERT INTO LICITACAO_ATAREGISTRO (ID_ATAREGISTRO, ID_ORGAO, ID_EXERCICIO, ID_PROCESSO, ID_FORNECEDOR,"
          + " INICIO, TERMINO) VALUES (?, '020000', 2026, '9301/2026', ?, '2026-01-10', '2026-12-31')", a[0], a[1]);
      for (String m : new String[] {"9300001", "9300002"})
        gravar(c, "INSERT INTO LICITACAO_ATAREGISTRO_ITEM (ID_ATAREGISTRO_ITEM, ID_ATAREGISTRO, ID_ORGAO, ID_EXERCICIO,"
            + " ID_MATERIAL, QUANTIDADE, UNIDADE) VALUES (?, ?, '020000', 2026, ?, 40, 'UN')", ++item, a[0], m);
    }
    // Only these two atas are referenced, so removing 93082026 still succeeds while removing
    // 93062026 does not.
    for (String a : new String[] {"93062026", "93072026"})
      gravar(c, "INSERT INTO ATA_REGISTRO_USO VALUES (?, '020000', 2026)", a);
    c.commit();
    c.close();
  }

  /**
   * Compares against the formatted number in column 0 and returns -1 when it is absent, which the
   * tests use to assert that an ata left the grid.
   */
  private static int linhaDe(JTable grade, String numero) {
    for (int i = 0; i < grade.getRowCount(); i++)
      if (numero.equals(grade.getValueAt(i, 0)))
        return i;
    return -1;
  }

  private static String valor(String sql) {
    return acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
  }

  /** Edita o item (Alterar, digita a quantidade, Salvar), como na tela. */
  private static void alterarQuantidade(AtaRegistroCad cad, int linha, String quantidade) throws Exception {
    JTable itens = campo(cad, "tblItem");
    itens.setRowSelectionInterval(linha, linha);
    ModeloTeclas teclas = campo(cad, "modeloTeclas");
    // Puts the selected row into edit mode before its quantity cell in column 2 is opened;
    // invocarSalvar then commits the typed value.
    teclas.invocarAlterar();
    assertTrue(itens.editCellAt(linha, 2));
    ((JTextField) itens.getEditorComponent()).setText(quantidade);
    teclas.invocarSalvar();
  }

  @Test
  public void listarEAlterarAtaPeloMenu() throws Exception {
    AtaRegistro lista = new Principal().abrirAtas();
    JTable grade = campo(lista, "grade");
    int i = linhaDe(grade, "9301/2026");
    grade.setRowSelectionInterval(i, i);
    lista.alterar();
    // alterar opens the edit form inside the list, where achar finds it.
    AtaRegistroCad cad = achar(lista, AtaRegistroCad.class, null);
    EddyFormattedTextField numero = campo(cad, "txtAtaRegistro"), termino = campo(cad, "txtData1");
    assertEquals("9301/2026", numero.getText());
    assertEquals("ALFA PAPELARIA", ((JTextField) campo(cad, "txtFornecedor")).getText());
    assertEquals("MATERIAL ESCOLAR", ((JTextField) campo(cad, "txtObjeto")).getText());
    // The number is typed without the slash, and the grid later shows it as 9304/2026.
    numero.setText("93042026");
    termino.setText("30/11/2026");
    alterarQuantidade(cad, 0, "55"); // BORRACHA, a primeira pelo nome
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();

    // Save and close detaches the form from the list, and the grid is refreshed with the new
    // number in place of the old one.
    assertNull(cad.getParent());
    assertTrue(linhaDe(grade, "9304/2026") >= 0);
    assertEquals(-1, linhaDe(grade, "9301/2026"));
    // The typed date 30/11/2026 is stored as 2026-11-30. The two items moved to the new id, with
    // BORRACHA at 55.
    assertEquals("2026-11-30", valor("SELECT TERMINO FROM LICITACAO_ATAREGISTRO WHERE ID_ATAREGISTRO = '93042026'"));
    assertEquals("55", valor("SELECT CAST(QUANTIDADE AS INTEGER) FROM LICITACAO_ATAREGISTRO_ITEM"
        + " WHERE ID_ATAREGISTRO = '93042026' AND ID_MATERIAL = '9300002'"));
    assertEquals("2", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO_ITEM WHERE ID_ATAREGISTRO = '93042026'"));
    lista.aoFechar();
    assertFalse(SwingUtilities.getWindowAncestor(lista).isDisplayable());
  }

  @Test
  public void excluirAtaComItensSoAposConfirmar() throws Exception {
    AtaRegistro lista = new Principal().abrirAtas();
    JTable grade = campo(lista, "grade");
    int i = linhaDe(grade, "9303/2026");
    grade.setRowSelectionInterval(i, i);
    // The key is read once, so both removal calls target the same ata.
    String[] chave = lista.getChaveSelecao();
    DialogosTeste.opcao = 1; // Não
    try {
      lista.remover(chave);
    } finally {
      DialogosTeste.opcao = 0; // Sim
    }
    assertEquals("1", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO WHERE ID_ATAREGISTRO = '93032026'"));
    lista.remover(chave);
    assertEquals("0", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO WHERE ID_ATAREGISTRO = '93032026'"));
    // Once the removal is confirmed, the ata and its items are both deleted, and the grid drops
    // the row.
    assertEquals("0", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO_ITEM WHERE ID_ATAREGISTRO = '93032026'"));
    assertEquals(-1, linhaDe(grade, "9303/2026"));
    lista.aoFechar();
  }

  @Test
  public void numeroDeAtaEmUsoNaoGravaECancelarDesfazOItem() throws Exception {
    // Key values are passed already quoted as SQL literals: the strings in quotes, the exercise
    // bare.
    AtaRegistroCad cad = new AtaRegistroCad(acesso, new String[] {"'93022026'", "'020000'", "2026"});
    final boolean[] fechou = {false};
    cad.setCallback(new Callback() {
      public void acao() {
        fechou[0] = true;
      }
    });
    alterarQuantidade(cad, 1, "7"); // LAPIS
    ((EddyFormattedTextField) campo(cad, "txtAtaRegistro")).setText("9305/2026");
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    assertEquals("Já existe uma ata cadastrada com esse número! Favor escolha outro.", ultima());
    // The save is refused because 9305/2026 already exists. The callback has not run and result is
    // still false, so the form stays open.
    assertFalse(fechou[0] || cad.result);

    ((JButton) campo(cad, "btnCancelar")).doClick();
    assertTrue(fechou[0]);
    // Cancelling after the failed save runs the callback and discards the quantity edit: LAPIS is
    // still 40, and ata 93052026 still has both items.
    assertEquals("2", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO_ITEM WHERE ID_ATAREGISTRO = '93022026'"));
    assertEquals("40", valor("SELECT CAST(QUANTIDADE AS INTEGER) FROM LICITACAO_ATAREGISTRO_ITEM"
        + " WHERE ID_ATAREGISTRO = '93022026' AND ID_MATERIAL = '9300001'"));
    assertEquals("2", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO_ITEM WHERE ID_ATAREGISTRO = '93052026'"));
  }

  @Test
  public void excluirAtaEmUsoAvisaENaoApagaOsItens() throws Exception {
    AtaRegistro lista = new Principal().abrirAtas();
    JTable grade = campo(lista, "grade");
    int i = linhaDe(grade, "9306/2026");
    grade.setRowSelectionInterval(i, i);
    ultima();
    lista.remover(lista.getChaveSelecao());
    // String.valueOf turns a null message into "null", so a missing message fails the assertion
    // instead of throwing. The referenced ata cannot be removed and a failure message is shown.
    assertTrue(String.valueOf(ultima()).startsWith("Falha ao excluir a ata de registro."));
    i = linhaDe(grade, "9308/2026");
    grade.setRowSelectionInterval(i, i);
    lista.remover(lista.getChaveSelecao());
    // The unreferenced ata 93082026 is removed, while 93062026 keeps its row and both items.
    assertEquals("0", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO WHERE ID_ATAREGISTRO = '93082026'"));
    assertEquals("1", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO WHERE ID_ATAREGISTRO = '93062026'"));
    assertEquals("2", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO_ITEM WHERE ID_ATAREGISTRO = '93062026'"));
    lista.aoFechar();
  }

  @Test
  public void renumerarAtaEmUsoAvisaEMantemOsItens() throws Exception {
    AtaRegistroCad cad = new AtaRegistroCad(acesso, new String[] {"'93072026'", "'020000'", "2026"});
    final boolean[] fechou = {false};
    cad.setCallback(new Callback() {
      public void acao() {
        fechou[0] = true;
      }
    });
    alterarQuantidade(cad, 1, "9"); // LAPIS
    EddyFormattedTextField numero = campo(cad, "txtAtaRegistro");
    numero.setText("9309/2026");
    ultima();
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    // Renumbering a referenced ata fails with the save-failure message, and the form stays open.
    assertTrue(String.valueOf(ultima()).startsWith("Falha ao salvar."));
    assertFalse(fechou[0] || cad.result);

    numero.setText("9307/2026"); // volta ao número de antes e salva
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    // Saving under the unchanged number succeeds: the callback runs, both items remain, and LAPIS
    // keeps the edited quantity 9.
    assertTrue(fechou[0]);
    assertEquals("2", valor("SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO_ITEM WHERE ID_ATAREGISTRO = '93072026'"));
    assertEquals("9", valor("SELECT CAST(QUANTIDADE AS INTEGER) FROM LICITACAO_ATAREGISTRO_ITEM"
        + " WHERE ID_ATAREGISTRO = '93072026' AND ID_MATERIAL = '9300001'"));
  }
}
