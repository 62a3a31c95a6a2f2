/*
 * Drives the contract form as a user would and checks what reaches the base. Each test opens
 * ContratoCad through Principal.contrato, reaches private widgets with campo, and fires their
 * listeners directly through clicar, sair and tecla, so the form's handlers run synchronously on
 * the test thread. Dialogs are answered in two ways: JOptionPane messages by the DialogosTeste
 * watcher, read back with ultima, and other OK dialogs by the responder thread kept in
 * respondendo. Rows are prepared and checked with sql and valor on fresh connections. Tests first
 * delete what they are about to insert so that runs can repeat on the same base.
 */
package comum.cadastro;

import static comum.DialogosTeste.*;
import static org.junit.Assert.*;

import comum.BancoTeste;
import comum.Principal;
import componente.Acesso;
import componente.CampoValor;
import eddydata.modelo.tabela.EddyTableModel;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.*;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import javax.swing.*;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Contrato aberto como o menu Cadastros > Contrato o abre (Principal.contrato). */
public class ContratoCadTest {

  /**
   * Shared access to the base, set once in dados before any test and used by sql and valor.
   */
  static Acesso a;

  /**
   * The "update or insert ... matching" statements make the fixture idempotent, so a rerun on the
   * same base neither fails on duplicate keys nor doubles rows. It provides suppliers 40001 and
   * 40002, whose names share "CONTRATADA", modalities 1 and 5, deadline 1, and an event that ties
   * ficha 401 of exercise 2026 to account 40001.
   */
  @BeforeClass
  public static void dados() throws Exception {
    a = BancoTeste.acesso();
    sql("update or insert into FORNECEDOR (ID_ORGAO, ID_FORNECEDOR, NOME) values ('020000', 40001, 'CONTRATADA ALFA LTDA') matching (ID_ORGAO, ID_FORNECEDOR)");
    sql("update or insert into FORNECEDOR (ID_ORGAO, ID_FORNECEDOR, NOME) values ('020000', 40002, 'CONTRATADA BETA SA') matching (ID_ORGAO, ID_FORNECEDOR)");
    sql("update or insert into LICITACAO_MODALIDADE (ID_MODALIDADE, NOME) values (1, 'CONVITE') matching (ID_MODALIDADE)");
    sql("update or insert into LICITACAO_MODALIDADE (ID_MODALIDADE, NOME) values (5, 'DISPENSA DE LICITAÇÃO') matching (ID_MODALIDADE)");
    sql("update or insert into CONTABIL_CONTRATO_PRAZO (ID_PRAZO, ID_ORGAO, DESCRICAO) values (1, '020000', '12 MESES') matching (ID_PRAZO, ID_ORGAO)");
    sql("update or insert into CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO) values (40001, '812300401') matching (ID_REGPLANO)");
    sql("update or insert into CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_FICHA, ID_EXERCICIO, NOME, ID_REGPLANO, REQUER_CAD_CONTRATO)"
        + " values (40001, 'VAR', 401, 2026, 'CONTRATO DE MATERIAL', 40001, 'S') matching (ID_EVENTO, TIPO_EVENTO)");
  }

  /**
   * Every statement gets its own connection, closed in the finally even when the statement throws,
   * so a failed fixture step leaves no connection open.
   */
  static void sql(String s, Object... p) throws Exception {
    Connection c = a.novaConexao();
    try {
      gravar(c, s, p);
    } finally {
      c.close();
    }
  }

  /**
   * Returns null both when no row comes back and when the first column is null, so assertNull
   * cannot tell those two cases apart.
   */
  static Object valor(String s, Object... p) throws Exception {
    Object[] l = linha(a, s, p);
    return l == null ? null : l[0];
  }

  /** Contrato gravado direto na base (número sem barra). */
  static void contrato(String id, String data, double valor, String processo, int modalidade, String licitacao) throws Exception {
    // Removing the contract and its aditivos first, the rows whose ID_PARENTE is this id, lets
    // each test start from the same single row.
    sql("delete from CONTABIL_CONTRATO where ID_ORGAO = '020000' and (ID_CONTRATO = ? or ID_PARENTE = ?)", id, id);
    // The date must be in yyyy-mm-dd form for Date.valueOf, which throws IllegalArgumentException
    // otherwise; supplier 40001, deadline 1 and ficha 401 come from the dados fixture.
    sql("insert into CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, DT_INICIO, DT_TERMINO, VALOR, ID_CONTRATACAO, ID_IDENTIFICA, ID_FORNECEDOR,"
        + " ID_PROCESSO, ID_MODALIDADE, ID_LICITACAO, ID_PRAZO, OBJETO, ID_FICHA_VARIACAO, TIPO, SITUACAO, ENVIAR_EMAIL)"
        + " values (?, '020000', ?, '2026-12-31', ?, 1, 1, 40001, ?, ?, ?, 1, 'OBJETO', 401, '0', 1, 'S')", id, java.sql.Date.valueOf(data), valor, processo, modalidade, licitacao);
  }

  /**
   * The listeners are called directly instead of through the event queue, so the handlers finish
   * before clicar returns; the event reports a single click at point 0,0.
   */
  static void clicar(Component c) {
    for (MouseListener l : c.getMouseListeners())
      l.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
  }

  /**
   * Calls focusLost on every focus listener so the field's leave-field handling runs without
   * moving real focus.
   */
  static void sair(Component c) {
    for (FocusListener l : c.getFocusListeners())
      l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
  }

  /**
   * The same KEY_PRESSED event goes to keyPressed and then to keyReleased; no KEY_TYPED is sent
   * and the char is undefined, so handlers can react only to the key code.
   */
  static void tecla(Component c, int codigo) {
    KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, codigo, KeyEvent.CHAR_UNDEFINED);
    for (KeyListener l : c.getKeyListeners()) {
      l.keyPressed(e);
      l.keyReleased(e);
    }
  }

  /** Mostra a aba e espera os eventos dela (componentShown) rodarem. */
  static void aba(ContratoCad cad, int i) throws Exception {
    ((JTabbedPane) campo(cad, "tbAbas")).setSelectedIndex(i);
    // invokeAndWait on an empty task returns only after the event thread has run everything queued
    // before it, including the events that setSelectedIndex triggered.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
  }

  /**
   * Holds the current responder; responder and pararResponder interrupt the previous one through
   * this field, so an older one cannot press a later dialog.
   */
  static Thread respondendo;

  /** Nenhum responder sobrevive ao teste (apertaria o botão de um diálogo de outra tela). */
  @After
  public void pararResponder() {
    // The interrupt makes the thread's sleep throw, and the thread returns.
    if (respondendo != null)
      respondendo.interrupt();
  }

  /**
   * Responde ao próximo diálogo da tela que não é um JOptionPane (esses o vigia de DialogosTeste
   * responde): põe texto no campo (se dado) e aperta OK. O anterior, se ainda espera, para.
   */
  static void responder(final String texto) {
    if (respondendo != null)
      respondendo.interrupt();
    Thread t = respondendo = new Thread() {
      public void run() {
        Window visto = null; // responde só na segunda vista, com o diálogo já na tela
        // 200 rounds of 50 ms give the dialog about ten seconds to appear; after that the thread
        // ends without pressing anything.
        for (int n = 0; n < 200; n++) {
          for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && achar((JDialog) w, JOptionPane.class, null) == null) {
              final JButton b = achar((JDialog) w, JButton.class, "OK");
              // The first sighting only records the window, and the press happens on a later round
              // at least 50 ms on; a different dialog replaces the recorded one and restarts the
              // wait.
              if (b != null && w != visto) {
                visto = w;
              } else if (b != null) {
                // The text goes into the first JTextField found in the dialog.
                if (texto != null)
                  achar((JDialog) w, JTextField.class, null).setText(texto);
                // The click is posted to the event thread because this runs on a background
                // thread; the return ends the responder after one answer.
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    b.doClick();
                  }
                });
                return;
              }
            }
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            // An interrupt during the sleep ends the thread quietly.
            return;
          }
        }
      }
    };
    // Daemon, so a responder still waiting does not keep the JVM alive after the tests.
    t.setDaemon(true);
    t.start();
  }

  static void selecionar(JComboBox cb, String id) {
    // The combo selects the item equal to a CampoValor built with only the id and a null text.
    cb.setSelectedItem(new CampoValor(null, id));
  }

  static void preencher(ContratoCad cad, String numero) throws Exception {
    // Default supplier 40001, named CONTRATADA ALFA LTDA in the fixture.
    preencher(cad, numero, "40001");
  }

  /** Preenche um contrato novo como o usuário: fornecedor pelo código (sem ele, se null), contratação -> conta. */
  static void preencher(ContratoCad cad, String numero, String fornecedor) throws Exception {
    ((JTextField) campo(cad, "txtNumero")).setText(numero);
    ((JTextField) campo(cad, "txtData")).setText("10/02/2026");
    ((JTextField) campo(cad, "txtData1")).setText("31/12/2026");
    ((JTextField) campo(cad, "txtValor")).setText("1.000,00");
    ((JComboBox) campo(cad, "txtTipo")).setSelectedIndex(0);
    ((JComboBox) campo(cad, "txtTipoCredor")).setSelectedIndex(0);
    JTextField cod = campo(cad, "txtCodFornecedor");
    // With null, the code field is left untouched, which lets a test reach the missing-supplier
    // check.
    if (fornecedor != null) {
      cod.setText(fornecedor);
      // The simulated key press fires the field's key listener, which the first test relies on to
      // fill txtFornecedor with the supplier's name.
      tecla(cod, KeyEvent.VK_1);
    }
    selecionar((JComboBox) campo(cad, "txtContratacao"), "1");
    // Modality 5 is chosen so the save does not ask for a licitação; the rules test shows modality
    // 1 requiring one.
    selecionar((JComboBox) campo(cad, "txtModalidade"), "5");
    ((JComboBox) campo(cad, "txtPrazo")).setSelectedIndex(0);
    ((JTextArea) campo(cad, "txtObjeto")).setText("AQUISIÇÃO DE MATERIAL");
  }

  static JDialog janela(ContratoCad cad) {
    // The panel goes into a dialog that is never shown; tests read isDisplayable on it after
    // Salvar e Fechar or Cancelar.
    JDialog j = new JDialog();
    j.add(cad);
    return j;
  }

  @Test
  public void salvarENovoSalvarEFecharECancelar() throws Exception {
    // Removes both numbers so the saves below do not clash with rows from a previous run.
    sql("delete from CONTABIL_CONTRATO where ID_CONTRATO in ('20264001', '20264002')");
    ContratoCad cad = Principal.contrato("");
    preencher(cad, "2026/4001");
    assertEquals("CONTRATADA ALFA LTDA", ((JTextField) campo(cad, "txtFornecedor")).getText());
    // Choosing contratação 1 has put ficha 401 into the account combo.
    assertEquals("401", ((CampoValor) ((JComboBox) campo(cad, "txtConta")).getSelectedItem()).getId());
    ((JButton) campo(cad, "btnIncluir")).doClick();
    // The number typed as 2026/4001 is stored without the slash, as 20264001, with the values
    // given by preencher and the fixture.
    assertEquals(1000.0, ((Number) valor("select VALOR from CONTABIL_CONTRATO where ID_CONTRATO = '20264001' and ID_FORNECEDOR = 40001"
        + " and ID_FICHA_VARIACAO = 401 and TIPO = '0' and SITUACAO = 1 and ENVIAR_EMAIL = 'S'")).doubleValue(), 0);
    // Salvar e Novo leaves the form empty, with the number field back to its bare mask.
    assertEquals("    /    ", ((JTextField) campo(cad, "txtNumero")).getText());

    preencher(cad, "2026/4002");
    JDialog j = janela(cad);
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    assertNotNull(valor("select 1 from CONTABIL_CONTRATO where ID_CONTRATO = '20264002'"));
    // Salvar e Fechar writes the row and disposes the enclosing window.
    assertFalse(j.isDisplayable());

    cad = Principal.contrato("2026/4002");
    assertEquals("1.000,00", ((JTextField) campo(cad, "txtValor")).getText());
    ((JTextField) campo(cad, "txtValor")).setText("9,00");
    j = janela(cad);
    ((JButton) campo(cad, "btnCancelar")).doClick();
    assertFalse(j.isDisplayable());
    // Cancelar closes without writing, so the base keeps 1000 and not the 9,00 typed.
    assertEquals(1000.0, ((Number) valor("select VALOR from CONTABIL_CONTRATO where ID_CONTRATO = '20264002'")).doubleValue(), 0);
  }

  @Test
  public void fornecedorDepoisDoSalvarENovoEDataIncompleta() throws Exception {
    sql("delete from CONTABIL_CONTRATO where ID_CONTRATO in ('20264006', '20264007')");
    ContratoCad cad = Principal.contrato("");
    preencher(cad, "2026/4006");
    ((JButton) campo(cad, "btnIncluir")).doClick();
    // Salvar e Novo has emptied the supplier and preencher is given none, so the save stops at the
    // supplier check.
    preencher(cad, "2026/4007", null);
    JDialog j = janela(cad);
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    assertEquals("Selecione um fornecedor para o contrato!", ultima());
    preencher(cad, "2026/4007");
    ((JTextField) campo(cad, "txtData")).setText("10/04/202");
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    assertEquals("Informe a data de início do contrato!", ultima());
    // A blocked save keeps the window open and writes nothing.
    assertTrue(j.isDisplayable());
    assertNull(valor("select 1 from CONTABIL_CONTRATO where ID_CONTRATO = '20264007'"));
  }

  @Test
  public void regrasDoSalvarFornecedorPorNomeEHomologacao() throws Exception {
    ContratoCad cad = Principal.contrato("");
    preencher(cad, "");
    assertFalse(cad.salvar());
    assertEquals("Digite o contrato!", ultima());
    preencher(cad, "2026/4003");
    ((JTextField) campo(cad, "txtData")).setText("10/02/2025");
    assertFalse(cad.salvar());
    assertTrue(ultima().contains("deve ser 2026"));
    preencher(cad, "2026/4003");
    selecionar((JComboBox) campo(cad, "txtModalidade"), "1");
    assertFalse(cad.salvar());
    assertEquals("Digite a licitação!", ultima());
    preencher(cad, "2026/4003");
    ContratoCadEstorno estorno = campo(cad, "estorno");
    ((javax.swing.table.DefaultTableModel) campo(estorno, "modelo")).addRow(new Object[]{"10/02/2026", "2.000,00", ""});
    assertEquals(2000.0, estorno.getTotalEstornado(), 0);
    assertFalse(cad.salvar());
    assertTrue(ultima().contains("estornado"));
    selecionar((JComboBox) campo(cad, "txtModalidade"), "1"); // processo sem este fornecedor: as regras seguintes valem
    ((JTextField) campo(cad, "txtLicitacao")).setText("0041/2026");
    assertFalse(cad.salvar());
    // Giving modality 1 its licitação does not lift the estorno rule; the same message comes back.
    assertTrue(ultima().contains("estornado"));

    JTextField nome = campo(cad, "txtFornecedor");
    // Leaving the name field searches suppliers by the typed fragment; "beta" matches only 40002,
    // which is filled in at once.
    nome.setText("beta");
    sair(nome);
    assertEquals("40002", ((JTextField) campo(cad, "txtCodFornecedor")).getText());
    // "contratada" matches both suppliers and opens a chooser that is not a JOptionPane; the
    // responder presses OK on it, which leaves 40001 in the code field.
    responder(null);
    nome.setText("contratada");
    sair(nome);
    assertEquals("40001", ((JTextField) campo(cad, "txtCodFornecedor")).getText());
    nome.setText("inexistente");
    sair(nome);
    // A fragment with no match clears the code.
    assertEquals("", ((JTextField) campo(cad, "txtCodFornecedor")).getText());

    sql("update or insert into LICITACAO_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, DT_HOMOLOGACAO)"
        + " values ('00402026', 1, 2026, '020000', 'P-4040', null) matching (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO)");
    // The parameter is read when the form opens, so it is set before Principal.contrato and reset
    // in the finally; the form opened here keeps the check while later tests do not see it.
    sql("update or insert into CONTABIL_PARAMETRO (ID_ORGAO, VALIDAR_DT_HOMOLOGA) values ('020000', 'S') matching (ID_ORGAO)");
    try {
      cad = Principal.contrato("");
    } finally {
      sql("update CONTABIL_PARAMETRO set VALIDAR_DT_HOMOLOGA = null where ID_ORGAO = '020000'");
    }
    janela(cad).pack(); // a ordem do Tab segue a posição: Processo acima da licitação
    JTextField lic = campo(cad, "txtLicitacao");
    assertTrue(((JTextField) campo(cad, "txtProcesso")).getY() < lic.getY());
    ((JTextField) campo(cad, "txtProcesso")).setText("P-4040");
    lic.setText("0040/2026");
    sair(lic);
    // Process 0040/2026 has no homologation date, so leaving the field clears the licitação back
    // to its mask.
    assertEquals("    /    ", lic.getText());
    sql("update LICITACAO_PROCESSO set DT_HOMOLOGACAO = '2026-01-20' where ID_PROCESSO = '00402026'");
    lic.setText("0040/2026");
    sair(lic);
    // Once the process has a homologation date, the same licitação is kept.
    assertEquals("0040/2026", lic.getText());
  }

  @Test
  public void mesEncerradoBloqueiaOContrato() throws Exception {
    contrato("20264004", "2026-01-15", 100, "P-4004", 5, null);
    // Closing month 1 of 2026 covers the contract dated in that month, so its fields open
    // read-only.
    sql("update or insert into CONTABIL_ENCERRAMENTO (ID_ORGAO, ID_EXERCICIO, MES) values ('020000', 2026, 1) matching (ID_ORGAO, ID_EXERCICIO, MES)");
    try {
      ContratoCad cad = Principal.contrato("2026/4004");
      assertFalse(((JTextField) campo(cad, "txtData")).isEditable());
      assertFalse(((JTextField) campo(cad, "txtValor")).isEditable());
      assertFalse(((JComboBox) campo(cad, "txtContratacao")).isEnabled());
      cad = Principal.contrato("");
      preencher(cad, "2026/4005");
      ((JTextField) campo(cad, "txtData")).setText("20/01/2026");
      assertFalse(cad.salvar());
      // A new contract dated in the closed month is refused on save.
      assertTrue(ultima().contains("encerrado"));
    } finally {
      sql("delete from CONTABIL_ENCERRAMENTO where ID_ORGAO = '020000'");
    }
    // With the closing removed in the finally, the same contract opens editable again.
    assertTrue(((JTextField) campo(Principal.contrato("2026/4004"), "txtData")).isEditable());
  }

  @Test
  public void aditivos() throws Exception {
    contrato("20264020", "2026-02-01", 1000, "P-4020", 5, null);
    ContratoCad cad = Principal.contrato("2026/4020");
    JTable tbl = campo(cad, "tblAditivo");
    EddyTableModel mdl = campo(cad, "eddyModelAditivos");
    // The aditivo grid opens with one row ready for input even though the contract has no aditivo
    // yet.
    assertEquals(1, mdl.getRowCount());
    Object[] linha = {"1", "01/03/2026", "31/12/2026", "500,00", "PRORROGAÇÃO", "0"};
    for (int i = 0; i < linha.length; i++)
      mdl.setValueAt(linha[i], 0, i);
    String longa = "X".repeat(201); // maior que FINALIDADE: a base recusa e a linha segue em edição
    mdl.setValueAt(longa, 0, 4);
    // Moving down commits the row; the base refuses the 201-character text and the failure message
    // comes back through the watcher.
    tecla(tbl, KeyEvent.VK_DOWN);
    assertTrue(ultima().contains("Falha ao salvar aditivo"));
    mdl.setValueAt("PRORROGAÇÃO", 0, 4);
    tecla(tbl, KeyEvent.VK_DOWN);
    // The aditivo is stored as a contract of its own, the parent number with 1 appended, pointing
    // back through ID_PARENTE with value 500.
    assertEquals("20264020", valor("select ID_PARENTE from CONTABIL_CONTRATO where ID_CONTRATO = '202640201' and VALOR = 500"));

    tbl.setRowSelectionInterval(0, 0);
    // A on a selected row puts it into alteration; moving down commits the new value 600.
    tecla(tbl, KeyEvent.VK_A);
    mdl.setValueAt("600,00", 0, 3);
    tecla(tbl, KeyEvent.VK_DOWN);
    assertEquals(600.0, ((Number) valor("select VALOR from CONTABIL_CONTRATO where ID_CONTRATO = '202640201'")).doubleValue(), 0);

    tecla(tbl, KeyEvent.VK_A);
    mdl.setValueAt("2", 0, 0);
    mdl.setValueAt(longa, 0, 4);
    tecla(tbl, KeyEvent.VK_DOWN);
    assertTrue(ultima().contains("Falha ao salvar aditivo"));
    // Escape after a failed commit drops the pending edits, so the number is 1 again instead of 2.
    tecla(tbl, KeyEvent.VK_ESCAPE);
    assertEquals("1", mdl.getValueAt(0, 0));
    tbl.setRowSelectionInterval(0, 0);

    tecla(tbl, KeyEvent.VK_A);
    mdl.setValueAt("1,00", 0, 3);
    tecla(tbl, KeyEvent.VK_ESCAPE);
    // Escape also undoes an edit that was never committed.
    assertEquals("600,00", mdl.getValueAt(0, 3));

    // An empenho pointing at the aditivo makes the form refuse the removal with a message naming
    // the empenho, and the row stays.
    sql("insert into CONTABIL_EMPENHO (ID_REGEMPENHO, ID_ORGAO, ID_CONTRATO) values (40020, '020000', '202640201')");
    tbl.setRowSelectionInterval(0, 0);
    tecla(tbl, KeyEvent.VK_DELETE);
    assertTrue(ultima().contains("empenho"));
    assertNotNull(valor("select 1 from CONTABIL_CONTRATO where ID_CONTRATO = '202640201'"));
    sql("delete from CONTABIL_EMPENHO where ID_REGEMPENHO = 40020");
    // A trigger that raises an exception for this one contract makes the base itself refuse the
    // DELETE; the finally drops both so that later steps and tests are unaffected.
    sql("create or alter exception E_TESTE_ADITIVO 'aditivo em uso'");
    sql("create or alter trigger TESTE_ADITIVO for CONTABIL_CONTRATO before delete as begin"
        + " if (old.ID_CONTRATO = '202640201') then exception E_TESTE_ADITIVO; end");
    try { // a base recusa o DELETE: a linha fica na grade
      tbl.setRowSelectionInterval(0, 0);
      tecla(tbl, KeyEvent.VK_DELETE);
      assertTrue(ultima().contains("Falha ao remover aditivo"));
      assertEquals(1, mdl.getRowCount());
    } finally {
      sql("drop trigger TESTE_ADITIVO");
      sql("drop exception E_TESTE_ADITIVO");
    }
    tbl.setRowSelectionInterval(0, 0);
    tecla(tbl, KeyEvent.VK_DELETE);
    // With nothing blocking, Delete removes the row from both the base and the grid.
    assertNull(valor("select 1 from CONTABIL_CONTRATO where ID_CONTRATO = '202640201'"));
    assertEquals(0, mdl.getRowCount());

    // contrato novo gravado pelo primeiro aditivo: o mesmo número em outro órgão não muda no Salvar
    sql("delete from CONTABIL_CONTRATO where ID_CONTRATO starting with '20264021'");
    // This row has the same number in organ 030000 and value 7; it must come out of the save below
    // unchanged.
    sql("insert into CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, VALOR) values ('20264021', '030000', 7)");
    cad = Principal.contrato("");
    preencher(cad, "2026/4021");
    tbl = campo(cad, "tblAditivo");
    mdl = campo(cad, "eddyModelAditivos");
    for (int i = 0; i < linha.length; i++)
      mdl.setValueAt(linha[i], 0, i);
    // The aditivo row is committed before the contract itself has been saved.
    tecla(tbl, KeyEvent.VK_DOWN);
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    assertNotNull(valor("select 1 from CONTABIL_CONTRATO where ID_CONTRATO = '20264021' and ID_ORGAO = '020000' and VALOR = 1000"));
    // The other organ's row keeps its value 7 after Salvar e Fechar.
    assertEquals(7.0, ((Number) valor("select VALOR from CONTABIL_CONTRATO where ID_CONTRATO = '20264021' and ID_ORGAO = '030000'")).doubleValue(), 0);
  }

  @Test
  public void documentosPeloEditorExterno() throws Exception {
    contrato("20264010", "2026-02-01", 1000, "P-4010", 5, null);
    sql("delete from CONTABIL_CONTRATO_ARQUIVO where ID_CONTRATO = '20264010'");
    File ini = new File("./data.ini");
    // data.ini is deleted in the finally only when it did not exist before the test.
    boolean haviaIni = ini.exists();
    // The temporary script plays the external editor: it overwrites the file it receives with RTF
    // text holding "editado" and the file's name. It needs /bin/sh.
    File editor = File.createTempFile("editor", ".sh");
    FileWriter w = new FileWriter(editor);
    w.write("#!/bin/sh\nprintf '{\\\\rtf1 editado %s}' \"$(basename $1)\" > \"$1\"\n");
    w.close();
    editor.setExecutable(true);
    try {
      ContratoCad cad = Principal.contrato("2026/4010");
      aba(cad, 1);
      JTextField txtEditor = campo(cad, "txtEditor");
      txtEditor.setText(editor.getPath());
      // Leaving the field stores the path, which the form opened again below shows once more.
      sair(txtEditor);
      // The responder is started before the click, waits for the name dialog, and answers it with
      // "minuta".
      responder("minuta");
      clicar((Component) campo(cad, "lblInserirContrato"));
      String sqlDoc = "select DESCRICAO || ABERTO from CONTABIL_CONTRATO_ARQUIVO where ID_CONTRATO = '20264010'";
      // DESCRICAO followed by ABERTO: "minuta0" is the given name with ABERTO back at 0 once the
      // editor has returned.
      assertEquals("minuta0", valor(sqlDoc));
      // The stored bytes are what the script wrote, so the file went through the editor before
      // being saved.
      assertTrue(new String((byte[]) valor("select ARQUIVO from CONTABIL_CONTRATO_ARQUIVO where ID_CONTRATO = '20264010'")).contains("editado"));

      cad = Principal.contrato("2026/4010");
      aba(cad, 1);
      assertEquals(editor.getPath(), ((JTextField) campo(cad, "txtEditor")).getText());
      JTable tbl = campo(cad, "tblItemContrato");
      tbl.setRowSelectionInterval(0, 0);
      responder("minuta final");
      clicar((Component) campo(cad, "lblAlterarContrato"));
      assertEquals("minuta final0", valor(sqlDoc));

      // With ABERTO set to 1, alteration offers the document read-only and keeps the old name.
      sql("update CONTABIL_CONTRATO_ARQUIVO set ABERTO = 1 where ID_CONTRATO = '20264010'");
      tbl.setRowSelectionInterval(0, 0);
      responder("outro nome");
      clicar((Component) campo(cad, "lblAlterarContrato"));
      assertTrue(ultima().contains("SOMENTE LEITURA"));
      assertEquals("minuta final1", valor(sqlDoc));
      tbl.setRowSelectionInterval(0, 0);
      clicar((Component) campo(cad, "lblDesbloquear"));
      // Desbloquear sets ABERTO back to 0.
      assertEquals("minuta final0", valor(sqlDoc));

      tbl.setRowSelectionInterval(0, 0);
      clicar((Component) campo(cad, "lblRemoverContrato"));
      assertEquals(0, tbl.getRowCount());
      ((JButton) campo(cad, "btnCancelar")).doClick();
      // After the document is removed and Cancelar is pressed, the base holds no document row for
      // this contract.
      assertNull(valor(sqlDoc));
    } finally {
      editor.delete();
      if (!haviaIni)
        ini.delete();
    }
  }

  @Test
  public void emails() throws Exception {
    contrato("20264050", "2026-02-01", 1000, "P-4050", 5, null);
    sql("delete from CONTABIL_CONTRATO_EMAIL where ID_CONTRATO = '20264050'");
    ContratoCad cad = Principal.contrato("2026/4050");
    JTable tbl = campo(cad, "tblEmail");
    EddyTableModel mdl = campo(cad, "mdlEmail");
    // Inserir adds a grid row that the test fills cell by cell, and Salvar confirms it.
    clicar((Component) campo(cad, "lblInserirEmail"));
    mdl.setValueAt("FISCAL", 0, 0);
    mdl.setValueAt("fiscal@orgao.gov.br", 0, 1);
    clicar((Component) campo(cad, "lblSalvarEmail"));
    clicar((Component) campo(cad, "lblInserirEmail"));
    mdl.setValueAt("GESTOR", 1, 0);
    mdl.setValueAt("gestor@orgao.gov.br", 1, 1);
    clicar((Component) campo(cad, "lblSalvarEmail"));
    tbl.setRowSelectionInterval(0, 0);
    clicar((Component) campo(cad, "lblAlterarEmail"));
    mdl.setValueAt("invalido", 0, 1);
    clicar((Component) campo(cad, "lblSalvarEmail"));
    // An address without a valid form is refused on save with this message.
    assertEquals("Digite um e-mail válido!", ultima());
    clicar((Component) campo(cad, "lblCancelarEmail"));
    // Cancelar restores the address that was there before the alteration.
    assertEquals("fiscal@orgao.gov.br", mdl.getValueAt(0, 1));
    tbl.setRowSelectionInterval(1, 1);
    clicar((Component) campo(cad, "lblRemoverEmail"));
    assertEquals(1, mdl.getRowCount());
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    // Only the remaining row reaches the base, on Salvar e Fechar.
    assertEquals("FISCAL fiscal@orgao.gov.br", valor("select NOME || ' ' || EMAIL from CONTABIL_CONTRATO_EMAIL where ID_CONTRATO = '20264050'"));

    cad = Principal.contrato("2026/4050");
    ((JTable) campo(cad, "tblEmail")).setRowSelectionInterval(0, 0);
    clicar((Component) campo(cad, "lblRemoverEmail"));
    clicar((Component) campo(cad, "lblInserirEmail"));
    clicar((Component) campo(cad, "lblCancelarEmail"));
    // One grid row is left after remove, insert and cancel, yet the save below writes no e-mail,
    // so that row is not stored.
    assertEquals(1, ((EddyTableModel) campo(cad, "mdlEmail")).getRowCount());
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    assertNull(valor("select 1 from CONTABIL_CONTRATO_EMAIL where ID_CONTRATO = '20264050'"));

    // linha em branco do cancelar e depois os e-mails do processo juntados
    contrato("20264051", "2026-02-01", 1000, "P-4051", 5, "00512026");
    sql("update or insert into LICITACAO_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO)"
        + " values ('00512026', 5, 2026, '020000', 'P-4051') matching (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO)");
    sql("delete from LICITACAO_PROCESSO_EMAIL where ID_PROCESSO = '00512026'");
    cad = Principal.contrato("2026/4051");
    clicar((Component) campo(cad, "lblInserirEmail"));
    clicar((Component) campo(cad, "lblCancelarEmail"));
    sql("insert into LICITACAO_PROCESSO_EMAIL (ID_EMAIL, ID_PROCESSO, ID_ORGAO, NOME, EMAIL, ID_MODALIDADE, ID_EXERCICIO)"
        + " values (40051, '00512026', '020000', 'COMPRAS', 'compras@orgao.gov.br', 5, 2026)");
    cad.setPreencherEmailProcesso(true);
    // The grid's first row is the one left by the cancel, so the process e-mail is appended at
    // index 1.
    assertEquals("compras@orgao.gov.br", ((EddyTableModel) campo(cad, "mdlEmail")).getValueAt(1, 1));
  }

  @Test
  public void garantiasGravadas() throws Exception {
    contrato("20264060", "2026-02-01", 10000, "P-4060", 5, null);
    // Names and texts pair by index; each field is set, saved, and read back after the form is
    // reopened.
    String[] nomes = {"txtPrazoPagto", "txtDtInicialCaucao", "txtDtFinalCaucao", "txtValor1", "txtDtInicialCronograma", "txtDtFinalCronograma", "txtValor3", "txtFianca", "txtFornecedor1"};
    String[] textos = {"30", "01/02/2026", "31/12/2026", "5.000,00", "01/03/2026", "30/06/2026", "2.000,00", "FIANÇA BANCÁRIA", "BANCO GAMA"};
    ContratoCad cad = Principal.contrato("2026/4060");
    for (int i = 0; i < nomes.length; i++)
      ((JTextField) campo(cad, nomes[i])).setText(textos[i]);
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    cad = Principal.contrato("2026/4060");
    for (int i = 0; i < nomes.length; i++)
      assertEquals(textos[i], ((JTextField) campo(cad, nomes[i])).getText());
    // The same values are checked in the base after parsing: 30 days, 5.000,00 as 5000 and
    // 2.000,00 as 2000, with the guarantor's name in FIADOR.
    assertEquals("BANCO GAMA", valor("select FIADOR from CONTABIL_CONTRATO where ID_CONTRATO = '20264060' and PREV_PGTO = 30"
        + " and DT_TERMINO_CAUCAO = '2026-12-31' and VL_CAUCAO = 5000 and VL_CRONOGRAMA = 2000"));
  }

  @Test
  public void reajusteEstornoDotacoesPagamentosESaldo() throws Exception {
    // A contract of 10.000,00 under modality 1 with licitação 00302026, whose process is
    // homologated and tied below to ficha 4030 with a budget of 10.000,00.
    contrato("20264030", "2026-02-01", 10000, "P-4030", 1, "00302026");
    sql("update or insert into LICITACAO_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, DT_HOMOLOGACAO)"
        + " values ('00302026', 1, 2026, '020000', 'P-4030', '2026-01-10') matching (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO)");
    sql("update or insert into CONTABIL_RECURSO (ID_RECURSO, NOME) values ('04030', 'TESOURO') matching (ID_RECURSO)");
    sql("update or insert into CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, NOME) values (40030, '33903000', 'MATERIAL DE CONSUMO') matching (ID_REGDESPESA)");
    sql("update or insert into CONTABIL_FICHA_DESPESA (ID_EXERCICIO, ID_ORGAO, ID_FICHA, ID_REGDESPESA, ID_APLICACAO, VL_ORCADA)"
        + " values (2026, '020000', 4030, 40030, '04030', 10000) matching (ID_EXERCICIO, ID_ORGAO, ID_FICHA)");
    sql("delete from LICITACAO_PROCESSO_FICHA where ID_FICHA = 4030");
    sql("insert into LICITACAO_PROCESSO_FICHA (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_FICHA) values ('00302026', 1, 2026, '020000', 4030)");
    sql("delete from LICITACAO_PROCESSO_SUB where ID_PROCESSO_FICHA = 4030");
    sql("insert into LICITACAO_PROCESSO_SUB (ID_PROCESSO_FICHA, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_DESPESA, DESCRICAO)"
        + " values (4030, '00302026', 1, 2026, '020000', '33903001', 'COMBUSTÍVEIS')");
    sql("delete from CONTABIL_PAGAMENTO where ID_PAGTO = 40030");
    sql("delete from CONTABIL_EMPENHO where ID_REGEMPENHO = 40030");
    // One empenho of 2.500,00 on ficha 4030 for this contract, with a payment of 1.000,00 against
    // it.
    sql("insert into CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, NUMERO, DATA, VALOR, TIPO_DESPESA, ID_CONTRATO, ID_FICHA)"
        + " values (40030, 4030, 2026, '020000', 0, '2026-02-05', 2500, 'EMO', '20264030', 4030)");
    sql("insert into CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, DATA, VALOR, ANULACAO) values (40030, 40030, '2026-03-01', 1000, 'N')");
    sql("delete from CONTABIL_CONTRATO_REAJUSTE where ID_CONTRATO = '20264030'");
    sql("delete from CONTABIL_CONTRATO_ESTORNO where ID_CONTRATO = '20264030'");

    ContratoCad cad = Principal.contrato("2026/4030");
    ((javax.swing.table.DefaultTableModel) campo(campo(cad, "reajuste"), "modelo")).addRow(new Object[]{"01/04/2026", "500,00", "RA 1"});
    ((javax.swing.table.DefaultTableModel) campo(campo(cad, "estorno"), "modelo")).addRow(new Object[]{"02/04/2026", "200,00", "ES 1"});
    ((JButton) campo(cad, "btnSalvarFechar")).doClick();
    assertEquals("RA 1", valor("select CONTRATO_REFERENCIA from CONTABIL_CONTRATO_REAJUSTE where ID_CONTRATO = '20264030' and VL_REAJUSTE = 500 and DATA = '2026-04-01'"));

    cad = Principal.contrato("2026/4030");
    ContratoCadReajuste reajuste = campo(cad, "reajuste");
    ContratoCadEstorno estorno = campo(cad, "estorno");
    assertEquals("500,00", reajuste.txtTotal.getText());
    assertEquals("200,00", estorno.txtTotal.getText());

    aba(cad, 2);
    EddyTableModel fichas = campo(cad, "eddyModelFichas");
    assertEquals(1, fichas.getRowCount());
    // 7.500,00 equals the ficha's budget of 10.000,00 less the 2.500,00 empenho.
    assertEquals("7.500,00", fichas.getValueAt(0, 3));
    JTable tblFicha = campo(cad, "tblFichaDespesa");
    tblFicha.setRowSelectionInterval(0, 0);
    // Clicking the selected ficha loads its sub-elements.
    clicar(tblFicha);
    assertEquals("33903001", ((EddyTableModel) campo(cad, "eddyModelSubElemento")).getValueAt(0, 0));

    aba(cad, 3);
    assertEquals("2.500,00", ((EddyTableModel) campo(cad, "eddyModelPagto")).getValueAt(0, 2));
    // 10.000,00 plus the 500,00 reajuste minus the 200,00 estorno gives 10.300,00; the remaining
    // 9.300,00 is that less the 1.000,00 paid.
    assertEquals("10.300,00", ((JTextField) campo(cad, "txtValorContrato")).getText());
    assertEquals("9.300,00", ((JTextField) campo(cad, "txtValorRestante")).getText());

    aba(cad, 4);
    JTextField saldo = campo(cad, "txtSaldoContrato");
    // The balance appears some time after the tab change, so the test polls up to 100 times 50 ms,
    // five seconds, while the field is blank.
    for (int i = 0; i < 100 && saldo.getText().trim().isEmpty(); i++)
      Thread.sleep(50);
    // 7.800,00 is 10.300,00 less the 2.500,00 empenho.
    assertEquals("7.800,00", saldo.getText());
  }
}
