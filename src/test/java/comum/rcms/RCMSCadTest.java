/*
 * Drives the RCMS screen the way a user would. Each test opens it through Principal.abrirRcms,
 * then sets fields, picks combo entries by their CampoValor id and calls focus and button handlers
 * by name through chamar. It then checks fields, labels, open windows and database rows.
 * novaPreenchida builds the valid header that most tests start from, and adicionarFornecedor adds
 * a supplier row through the F5 handler. gravarRcms, gravarItem and gravarValor write requests,
 * items and winning prices straight into the database, so tests can open stored RCMS or push a
 * subelement toward its dispensa limit; RCMS 905 is deleted again afterwards.
 */
package comum.rcms;

import static comum.DialogosTeste.*;
import static comum.rcms.RcmsTeste.*;
import static org.junit.Assert.*;

import comum.Principal;
import componente.Acesso;
import componente.CampoValor;
import componente.Util;
import eddydata.modelo.janela.DlgLista;
import java.awt.Window;
import java.sql.Connection;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import org.junit.Test;

/** A tela da RCMS como o menu "RCMS" do inicio a abre. */
public class RCMSCadTest {

  /**
   * Scans the combo items, each a CampoValor, and selects the first whose id equals id through
   * setSelectedIndex, so the combo's selection listeners run; when none matches the test fails,
   * naming the combo and the missing id.
   */
  static void selecionar(RCMSCad r, String combo, String id) throws Exception {
    JComboBox c = get(r, combo);
    for (int i = 0; i < c.getItemCount(); i++) {
      if (((CampoValor) c.getItemAt(i)).getId().equals(id)) {
        chamar(c, "setSelectedIndex", i);
        return;
      }
    }
    fail(combo + " sem " + id);
  }

  /**
   * Only sets the text; no focus handler runs, so callers that need the lookup call the matching
   * FocusLost method themselves.
   */
  static void texto(RCMSCad r, String campo, String valor) throws Exception {
    chamar(get(r, campo), "setText", valor);
  }

  /** Cabecalho valido: ficha 1 pelo codigo, subelemento, destino 1 pelo codigo, prazo, requerente, dispensa, tipo ordinario. */
  static RCMSCad novaPreenchida() throws Exception {
    acesso();
    // The empty argument opens a new, unsaved RCMS, while tests that pass an id open a stored one.
    RCMSCad r = Principal.abrirRcms("");
    texto(r, "txtData", "15/02/2026");
    // Each code field is followed by its FocusLost handler, because setText alone fires no focus
    // event and so would not run the lookup that fills the dependent fields.
    chamar(r, "txtDataFocusLost", (Object) null);
    texto(r, "txtCodFicha", "1");
    chamar(r, "txtCodFichaFocusLost", (Object) null);
    // Combo values are chosen by CampoValor id rather than by index, so their order in the combo
    // does not matter.
    selecionar(r, "txtSubelemento", "2");
    texto(r, "txtCodDestino", "1");
    chamar(r, "txtCodDestinoFocusLost", (Object) null);
    selecionar(r, "txtPrazo", "1");
    selecionar(r, "txtModalidade", "5");
    selecionar(r, "txtTipo", "O");
    texto(r, "txtRequerente", "MARIA DAS DORES SILVA");
    return r;
  }

  static Fornecedor adicionarFornecedor(RCMSCad r, String cnpj) throws Exception {
    // F5 appends a supplier row to the fornecedores list, so the new row is the last one; its text
    // is set before buscar so the row holds the same value it searches for.
    chamar(r, "eventoF5");
    List<Fornecedor> fs = get(r, "fornecedores");
    Fornecedor f = fs.get(fs.size() - 1);
    f.txtCpfCnpj.setText(cnpj);
    chamar(f, "buscar", cnpj);
    return f;
  }

  @Test
  public void cabecalhoMostraSaldoDaFichaEDestino() throws Exception {
    RCMSCad r = novaPreenchida();
    // The ficha combo follows the code typed in txtCodFicha.
    assertEquals("1", ((CampoValor) ((JComboBox) get(r, "txtFicha")).getSelectedItem()).getId());
    // dotacao 10000 - empenhado 1500
    assertEquals(8500, Util.parseBrStrToDouble(((JTextField) get(r, "txtSaldoFicha")).getText()), 0.001);
    assertEquals("ALMOXARIFADO CENTRAL", ((JTextField) get(r, "txtDestino")).getText().trim());
    // With the code cleared, leaving the name field looks the destination up by the partial name
    // ALMOXARIFADO DA S and writes back code 2.
    texto(r, "txtCodDestino", "");
    texto(r, "txtDestino", "ALMOXARIFADO DA S");
    chamar(r, "txtDestinoFocusLost", (Object) null);
    assertEquals("2", ((JTextField) get(r, "txtCodDestino")).getText().trim());
  }

  @Test
  public void fichaTrazOConvenioVinculado() throws Exception {
    // ficha 6, de um recurso com convenio pela aplicacao (0008/2026), vinculada ao convenio 0009/2026
    gravarTudo("update or insert into CONTABIL_RECURSO (ID_RECURSO, NOME, IS_ATIVO, VINCULO_CONVENIO) values ('02200', 'CONVÊNIOS ESTADUAIS', 'S', 'S')",
        "update or insert into CONTABIL_FICHA_DESPESA (ID_EXERCICIO, ID_ORGAO, ID_FICHA, ID_REGDESPESA, ID_UNIDADE, ID_RECURSO, ID_APLICACAO,"
        + " IS_ATIVO, VL_ORCADA, CONVENIO) values (2026, '020000', 6, 1, '020101', '02200', '02200', 'S', 20000, 'S')",
        "update or insert into CONTABIL_CONVENIO (ID_CONVENIO, ID_ORGAO, VALOR, ID_APLICACAO) values ('00082026', '020000', 1000, '02200')",
        "update or insert into CONTABIL_CONVENIO (ID_CONVENIO, ID_ORGAO, VALOR) values ('00092026', '020000', 1000)",
        "update or insert into CONTABIL_CONVENIO_FICHA (ID_CONVENIO, ID_ORGAO, ID_EXERCICIO, ID_FICHA) values ('00092026', '020000', 2026, 6)");
    RCMSCad r = novaPreenchida();
    texto(r, "txtConvenio", "0007/2026");
    texto(r, "txtCodFicha", "6");
    chamar(r, "txtCodFichaFocusLost", (Object) null);
    // The typed 0007/2026 is replaced: the ficha's recurso links convenio 0008/2026 by aplicacao
    // and the ficha itself links 0009/2026, so the warning appears and the field ends with
    // 0009/2026.
    assertEquals("Recurso com mais de um convênio vinculado. Favor contactar o Setor de Convênios", ultima());
    assertEquals("0009/2026", ((JTextField) get(r, "txtConvenio")).getText());
  }

  @Test
  public void salvarEFecharPositivaEImprime() throws Exception {
    RCMSCad r = novaPreenchida();
    Fornecedor f = adicionarFornecedor(r, "12345678000199");
    assertEquals(1, f.getId_fornecedor());
    // A new RCMS carries a negative provisional id until it is saved; the save must replace it
    // with a positive one.
    int provisorio = r.getId_rcms();
    assertTrue(provisorio < 0);
    chamar(r, "btnSalvarActionPerformed", (Object) null);
    int id = r.getId_rcms();
    assertTrue(id > 0);
    Object[] l = linha("select EXCLUIDA, REQUERENTE from RCMS where ID_ORGAO = '020000' and ID_EXERCICIO = 2026 and ID_RCMS = ?", id);
    assertEquals("N", l[0]);
    assertEquals("MARIA DAS DORES SILVA", l[1]);
    assertNotNull(linha("select 1 from RCMS_FORNECEDOR where ID_FORNECEDOR = 1 and ID_RCMS = ?", id));
    // Printing is detected as a showing JDialog titled RCMS id/2026, e.g. RCMS 15/2026 for id 15.
    boolean impresso = false;
    for (Window w : Window.getWindows()) {
      impresso |= w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("RCMS " + id + "/2026");
    }
    assertTrue("documento da RCMS na tela", impresso);
  }

  @Test
  public void salvarENovoLimpaATela() throws Exception {
    RCMSCad r = novaPreenchida();
    // Save-and-new must keep the filled RCMS in the database and reset the screen to insertion
    // with empty fields.
    chamar(r, "btnIncluirActionPerformed", (Object) null);
    assertTrue(r.isInsercao());
    assertEquals("", ((JTextField) get(r, "txtRequerente")).getText());
    assertNotNull(linha("select 1 from RCMS where EXCLUIDA = 'N' and REQUERENTE = 'MARIA DAS DORES SILVA'"));
  }

  @Test
  public void cancelarPerguntaSeRemoveARcmsNova() throws Exception {
    RCMSCad r = novaPreenchida();
    adicionarFornecedor(r, "98765432000111");
    int id = r.getId_rcms();
    chamar(r, "btnCancelarActionPerformed", (Object) null);
    // With opcao left at 0, the answer removes the new RCMS, so no row remains for its id.
    assertEquals("Deseja remover a RCMS ao cancelar?", ultima());
    assertNull(linha("select 1 from RCMS where ID_EXERCICIO = 2026 and ID_RCMS = ?", id));
    r = novaPreenchida();
    adicionarFornecedor(r, "98765432000111");
    // Answering 1 keeps the RCMS; the finally block puts opcao back to 0, even if the cancel
    // throws, so later tests get the removing answer again.
    opcao = 1; // Não
    try {
      chamar(r, "btnCancelarActionPerformed", (Object) null);
    } finally {
      opcao = 0;
    }
    assertTrue(r.getId_rcms() > 0);
    assertNotNull(linha("select 1 from RCMS where EXCLUIDA = 'N' and ID_EXERCICIO = 2026 and ID_RCMS = ?", r.getId_rcms()));
  }

  @Test
  public void fornecedorAdicionarRemover() throws Exception {
    RCMSCad r = novaPreenchida();
    // Searching by 1 finds supplier 1, whose stored CNPJ is 12345678000199.
    Fornecedor f = adicionarFornecedor(r, "1");
    assertEquals("12345678000199", f.getCnpjCpf());
    chamar(r, "aplicar");
    assertTrue(f.isSalvo());
    // pessoa fisica nao serve para o elemento 30
    Fornecedor pf = adicionarFornecedor(r, "12345678901");
    // An id of -1 shows that no supplier was accepted for that row.
    assertEquals(-1, pf.getId_fornecedor());
    // Removing through the row's button and then running aplicar deletes supplier 1's
    // RCMS_FORNECEDOR row.
    chamar(f.btnRemover, "doClick");
    chamar(r, "aplicar");
    assertNull(linha("select 1 from RCMS_FORNECEDOR where ID_FORNECEDOR = 1 and ID_EXERCICIO = 2026 and ID_RCMS = ?", r.getId_rcms()));
  }

  @Test
  public void pesquisarFornecedoresMostraCodigoECnpj() throws Exception {
    final javax.swing.JButton b = get(novaPreenchida(), "btnPesquisar");
    // The click is queued on the event thread, leaving the test thread free to poll every 100 ms,
    // up to 300 times, for the DlgLista it opens.
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
    DlgLista d = null;
    for (int i = 0; i < 300 && d == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof DlgLista)
          d = (DlgLista) w;
    }
    // Entries are joined with "; " so the check can match one whole entry in the form code - CNPJ
    // - name.
    ListModel m = achar(d, JList.class, null).getModel();
    String linhas = "";
    for (int i = 0; i < m.getSize(); i++)
      linhas += m.getElementAt(i) + "; ";
    // The list is disposed before the assertion, so a failure does not leave the dialog open.
    chamar(d, "dispose");
    assertTrue(linhas, linhas.contains("2 - 98765432000111 - COMERCIAL XYZ LTDA; "));
  }

  @Test
  public void itensIncluirAlterarRemover() throws Exception {
    RCMSCad r = novaPreenchida();
    chamar(r, "eventoF2");
    RCMSItens it = r.itens;
    assertEquals(RCMSCad.StatusTabela.INSERCAO, it.statusTabela);
    // F2 leaves the item tab in insertion with a cell editor active; cancelling it keeps the
    // values put into the model next from being replaced by the editor's value.
    chamar(it.tblItem.getCellEditor(), "cancelCellEditing");
    // Column 0 is the quantity and column 1 the material code; saving fills the description in
    // column 3 from the material.
    it.eddyModel.setValueAt("10", 0, 0);
    it.eddyModel.setValueAt("001.0001", 0, 1);
    assertTrue((Boolean) chamar(it, "salvarItem"));
    assertEquals("PAPEL A4 RESMA 500 FOLHAS", it.eddyModel.getValueAt(0, 3));
    it.tblItem.setRowSelectionInterval(0, 0);
    chamar(it, "alterarItem");
    chamar(it.tblItem.getCellEditor(), "cancelCellEditing");
    // The quantity uses a decimal comma: 2,5 is stored as 2.5.
    it.eddyModel.setValueAt("2,5", 0, 0);
    assertTrue((Boolean) chamar(it, "salvarItem"));
    assertEquals(2.5, Util.extrairDouble(linha("select QUANTIDADE from RCMS_ITEM where ID_REGRCMS = ?", it.chavesItens.get(0)[0])[0]), 0.0001);
    // inserirItem adds row 1 for a code with no material, so salvarItem returns false and shows
    // the warning.
    chamar(it, "inserirItem", false);
    it.eddyModel.setValueAt("1", 1, 0);
    it.eddyModel.setValueAt("999.9999", 1, 1);
    assertFalse((Boolean) chamar(it, "salvarItem"));
    assertEquals("Material não cadastrado!", ultima());
    // Reloading the table drops the unsaved row, leaving only the saved item to remove, so the
    // count falls to 0.
    chamar(it, "preencherTabelaItem");
    it.tblItem.setRowSelectionInterval(0, 0);
    chamar(it, "removerItem");
    assertEquals(0, it.getRowCount());
  }

  /** RCMS gravada direto na base, com um item e o valor vencedor dado. */
  static void gravarRcms(int id, String autorizado, String excluida, int ficha, Integer compra, double valor) throws Exception {
    // Writes the header and its item in one transaction, commits only after both, and closes the
    // connection even on failure. The item reuses the RCMS id as its ID_REGRCMS, and a non-null
    // compra is the order number that the status line later shows.
    Connection c = acesso().novaTransacao();
    try {
      // Every stored RCMS gets subelement 2, modalidade 5 and tipo O, the same values
      // novaPreenchida picks, so it counts against the same dispensa limit.
      gravar(c, "insert into RCMS (ID_RCMS, ID_EXERCICIO, ID_ORGAO, DATA, ID_FICHA, ID_SUBELEMENTO, ID_MODALIDADE, ID_DESTINO, ID_ESTOQUE,"
          + " ID_UNIDADE, REQUERENTE, TIPO_RCMS, ID_PRAZO, BAIXA, EXCLUIDA, AUTORIZADO, COTACAO, BLOQUEADO) values (?, 2026, '020000',"
          + " '2026-01-05', ?, 2, 5, 1, 1, '020100', 'REQUERENTE ANTERIOR', 'O', 1, 'N', ?, ?, 'N', 'N')", id, ficha, excluida, autorizado);
      gravarItem(c, id, id, valor, compra);
      c.commit();
    } finally {
      c.close();
    }
  }

  /** Um item de papel da RCMS, vencido pelo fornecedor 1 (com a sua linha na RCMS) com o valor dado. */
  static void gravarItem(Connection c, int item, int rcms, double valor, Integer compra) throws Exception {
    // RCMS_FORNECEDOR uses update or insert, so several items of one RCMS share a single supplier
    // row; the item and price rows are plain inserts and need a new item id each time.
    gravar(c, "insert into RCMS_ITEM (ID_REGRCMS, ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_ESTOQUE, ID_MATERIAL, QUANTIDADE, UNIDADE, DESCRICAO)"
        + " values (?, ?, 2026, '020000', 1, '0010001', 1, 'RES', 'PAPEL')", item, rcms);
    gravar(c, "update or insert into RCMS_FORNECEDOR (ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_FORNECEDOR, VENCEDOR)"
        + " values (?, 2026, '020000', 1, 'S')", rcms);
    gravar(c, "insert into RCMS_FORNECE_ITEM (ID_REGRCMS, ID_FORNECEDOR, ID_RCMS, ID_EXERCICIO, ID_ORGAO, VALOR, VENCEDOR, ID_COMPRA)"
        + " values (?, 1, ?, 2026, '020000', ?, 'S', ?)", item, rcms, valor, compra);
  }

  static void apagarRcms(int id) throws Exception {
    // Only the RCMS row is deleted; it is called from finally, so the 17000 of RCMS 905 does not
    // stay in the base for later tests.
    Connection c = acesso().novaConexao();
    try {
      gravar(c, "delete from RCMS where ID_EXERCICIO = 2026 and ID_RCMS = ?", id);
    } finally {
      c.close();
    }
  }

  @Test
  public void linhaDeSituacao() throws Exception {
    // Arguments are id, autorizado, excluida, ficha, compra and value: 901 is authorized with
    // order 12, 902 is deleted, and 903 is neither.
    gravarRcms(901, "S", "N", 1, 12, 10);
    gravarRcms(902, "N", "S", 1, null, 10);
    gravarRcms(903, "N", "N", 1, null, 10);
    RCMSCad r = Principal.abrirRcms("901");
    assertEquals("RCMS AUTORIZADA. OF(s): 12", ((JLabel) get(r, "txtMsg")).getText());
    // An authorized RCMS no longer accepts new suppliers.
    assertFalse(((javax.swing.JButton) get(r, "btnAdicionarFornecedor")).isEnabled());
    assertEquals("RCMS EXCLUÍDA", ((JLabel) get(Principal.abrirRcms("902"), "txtMsg")).getText());
    r = Principal.abrirRcms("903");
    assertEquals("RCMS AGUARDANDO AUTORIZAÇÃO", ((JLabel) get(r, "txtMsg")).getText());
    assertEquals("REQUERENTE ANTERIOR", ((JTextField) get(r, "txtRequerente")).getText());
  }

  @Test
  public void salvarSomenteGravaARcmsAberta() throws Exception {
    gravarRcms(904, "N", "N", 1, null, 10);
    RCMSCad r = Principal.abrirRcms("904");
    // Edit-only mode is set before the requester changes; the save-only handler then writes it to
    // the stored RCMS 904.
    r.setModoEdicaoSomente(true);
    texto(r, "txtRequerente", "JOSE CARLOS PEREIRA");
    chamar(r, "btnSalvarSomenteActionPerformed", (Object) null);
    assertEquals("JOSE CARLOS PEREIRA", linha("select REQUERENTE from RCMS where ID_EXERCICIO = 2026 and ID_RCMS = 904")[0]);
  }

  @Test
  public void bloqueiaAcimaDoLimiteDeDispensaEDesbloqueia() throws Exception {
    // outra RCMS de dispensa do mesmo subelemento ja usa 17000 dos 17600 do limite
    gravarRcms(905, "N", "N", 2, null, 17000);
    try {
      RCMSCad r = novaPreenchida();
      adicionarFornecedor(r, "12345678000199");
      // The new RCMS adds 700 to the 17000 already used: 17700 exceeds the 17600 limit, so the
      // save marks it BLOQUEADO S.
      gravarValor(r, 700);
      chamar(r, "btnSalvarSomenteActionPerformed", (Object) null);
      assertEquals("S", linha("select BLOQUEADO from RCMS where ID_EXERCICIO = 2026 and ID_RCMS = ?", r.getId_rcms())[0]);
      assertTrue(((JLabel) get(r, "lblMensagemRcms")).getText().contains("limite de dispensa"));
      assertTrue(((javax.swing.JButton) get(r, "btnDesbloquear")).isVisible());
      chamar(r, "btnDesbloquearActionPerformed", (Object) null);
      Object[] l = linha("select BLOQUEADO, ID_PROCESSO from RCMS where ID_EXERCICIO = 2026 and ID_RCMS = ?", r.getId_rcms());
      assertEquals("N", l[0]);
      assertEquals("9999/2026", l[1]);
    } finally {
      apagarRcms(905);
    }
  }

  /** Um item de papel com o valor vencedor do primeiro fornecedor. */
  static void gravarValor(RCMSCad r, double valor) throws Exception {
    // The item id comes from generator GEN_RCMS_ITEM; the item has no purchase order and supplier
    // 1 wins it.
    Connection c = acesso().novaTransacao();
    try {
      gravarItem(c, Acesso.generatorFirebird(c, "GEN_RCMS_ITEM"), r.getId_rcms(), valor, null);
      c.commit();
    } finally {
      c.close();
    }
  }

  @Test
  public void novoConvenioPelaRcms() throws Exception {
    final RCMSCad r = novaPreenchida();
    // The handler runs on its own thread and wraps any checked exception in RuntimeException,
    // because run cannot throw it and the test thread must stay free to find the dialog the
    // handler opens.
    Thread t = new Thread() {
      @Override
      public void run() {
        try {
          chamar(r, "jButton1ActionPerformed", (Object) null);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    t.start();
    comum.cadastro.ConvenioCad cad = null;
    // Polls every 100 ms, up to 100 times, and takes the dialog's first content component as the
    // ConvenioCad.
    for (int i = 0; i < 100 && cad == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof JDialog && "Novo convênio".equals(((JDialog) w).getTitle())) {
          cad = (comum.cadastro.ConvenioCad) ((JDialog) w).getContentPane().getComponent(0);
        }
      }
    }
    // The new agreement form comes prefilled with aplicacao 01100.
    assertEquals("01100", ((JTextField) get(cad, "txtAplicacao")).getText());
    chamar(get(cad, "txtConvenio"), "setText", "00072026");
    chamar(get(cad, "txtValor"), "setText", "50.000,00");
    chamar(get(cad, "txtVigencia"), "setText", "31/12/2026");
    chamar(get(cad, "btnSalvar"), "doClick");
    // After saving, the thread gets up to 5 s to finish before the RCMS field is read; 00072026
    // comes back formatted as 0007/2026.
    t.join(5000);
    assertEquals("0007/2026", ((JTextField) get(r, "txtConvenio")).getText());
    assertEquals(50000, Util.extrairDouble(linha("select VALOR from CONTABIL_CONVENIO where ID_CONVENIO = '00072026'")[0]), 0.001);
  }
}
