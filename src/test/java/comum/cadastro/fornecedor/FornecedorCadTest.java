/*
 * Tests the supplier form opened from the main window: saving and reloading a supplier, editing
 * its penalty grid, exporting and importing the XLS form, and rejecting incomplete penalties or a
 * file that is not XLS. Each test gets a fresh Acesso and Principal in abrir, and fechar disposes
 * every window afterwards. Stored values are checked straight in the database through valor and
 * penalidades, keyed by the id that getChaveValor returns after the first save. Buttons that open
 * a file chooser are driven by escolher, which clicks on the Swing thread while the test thread
 * looks for the chooser and answers it.
 */
package comum.cadastro.fornecedor;

import static comum.DialogosTeste.*;
import static org.junit.Assert.*;

import comum.BancoTeste;
import comum.Principal;
import componente.Acesso;
import componente.Util;

import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Cadastro de fornecedor aberto pelo menu da janela principal, com penalidades e formulário XLS. */
public class FornecedorCadTest {

  /**
   * Recreated before each test, so no test reuses another's connection or main window.
   */
  private Acesso a;
  private Principal principal;

  @Before
  public void abrir() throws Exception {
    a = BancoTeste.acesso();
    principal = new Principal();
  }

  /** Fecha as janelas na thread do Swing (fora dela, a do dono comum dos diálogos pode travar o dispose). */
  @After
  public void fechar() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        for (Window w : Window.getWindows())
          w.dispose();
      }
    });
  }

  /**
   * Link labels act through mouse listeners, and each one is called with a null event, so a
   * listener that reads the event would throw.
   */
  private static void clicar(FornecedorCad cad, String link) {
    for (MouseListener l : achar(cad, JLabel.class, link).getMouseListeners())
      l.mouseClicked(null);
  }

  /** Clica no botão e responde ao seletor de arquivo que ele abre com o arquivo f. */
  private static void escolher(FornecedorCad cad, String botao, final File f) throws Exception {
    final AbstractButton b = achar(cad, AbstractButton.class, botao);
    final CountDownLatch fim = new CountDownLatch(1);
    // If the chooser opens as a modal dialog, the click does not return until the dialog is
    // answered. So the click runs on the Swing thread through invokeLater while this thread looks
    // for the dialog, and the latch signals when doClick has returned.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        b.doClick();
        fim.countDown();
      }
    });
    JFileChooser fc = null;
    // Polls up to 100 times, 100 ms apart (about 10 seconds), for a showing window other than the
    // form's own that contains a JFileChooser. If none appears, fc stays null and the
    // invokeAndWait step below fails.
    for (int i = 0; fc == null && i < 100; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows())
        if (fc == null && w.isShowing() && w != SwingUtilities.getWindowAncestor(cad))
          fc = achar(w, JFileChooser.class, null);
    }
    final JFileChooser ch = fc;
    // The file is selected and approved on the Swing thread, which closes the chooser as if the
    // user had confirmed it.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ch.setSelectedFile(f);
        ch.approveSelection();
      }
    });
    // Waits until the click handler has finished with the file, so the assertions after escolher
    // see its effect.
    fim.await();
  }

  /**
   * The column name is concatenated into the SQL while the id is bound as a parameter. Only rows
   * with ID_ORGAO '020000' are read, and the first column of the first row is returned.
   */
  private Object valor(String coluna, String id) throws Exception {
    return linha(a, "select " + coluna + " from FORNECEDOR where ID_ORGAO = '020000' and ID_FORNECEDOR = ?", id)[0];
  }

  private int penalidades(String id) throws Exception {
    // The count is read as a Number and converted with intValue, so the assertions work whatever
    // numeric type the driver returns.
    return ((Number) linha(a, "select count(*) from FORNECEDOR_PENALIDADE where ID_FORNECEDOR = ?", id)[0]).intValue();
  }

  @Test
  public void fornecedorIncluidoEAlteradoPeloMenu() throws Exception {
    FornecedorCad cad = principal.abrirFornecedor("");
    cad.txtNome.setText("Papelaria Central Ltda");
    // Index 1 of txtTipo is stored as ID_TIPO 2 and is selected again when the supplier is
    // reloaded.
    cad.txtTipo.setSelectedIndex(1);
    Util.selecionarItemCombo("SP", cad.txtUF);
    cad.btnSalvar.doClick();
    // Element 1 of the key holds the new supplier's id once the first save has run.
    String id = cad.getChaveValor()[1];
    assertEquals("Papelaria Central Ltda", valor("NOME", id));
    assertEquals(2, ((Number) valor("ID_TIPO", id)).intValue());
    assertEquals("SP", valor("UF", id));

    cad = principal.abrirFornecedor(id);
    assertEquals("Papelaria Central Ltda", cad.txtNome.getText());
    assertEquals(1, cad.txtTipo.getSelectedIndex());
    cad.txtFone.setText("1932345678");
    cad.btnSalvar.doClick();
    assertEquals("1932345678", valor("FONE", id));
    // An unknown id opens no form, returns null and shows the not-found message.
    assertNull(principal.abrirFornecedor("99999"));
    assertEquals("Fornecedor 99999 não encontrado!", ultima());
  }

  @Test
  public void penalidadesGravadasComOFornecedor() throws Exception {
    FornecedorCad cad = principal.abrirFornecedor("");
    cad.txtNome.setText("Gráfica Modelo");
    cad.btnSalvar.doClick();
    String id = cad.getChaveValor()[1];
    JTable t = achar(cad, JTable.class, null);
    // Column 1 takes the reason and column 2 a dd/MM/yyyy due date. A row must have both before
    // Inserir adds another one.
    t.setValueAt("Atraso na entrega", 0, 1);
    t.setValueAt("31/12/2026", 0, 2);
    clicar(cad, "Inserir");
    t.setValueAt("Multa", 1, 1);
    t.setValueAt("30/06/2027", 1, 2);
    // Column 3 is a boolean, stored as 'S' in BLOQUEIO_EMPENHO, as checked below.
    t.setValueAt(true, 1, 3);
    cad.btnSalvar.doClick();
    assertEquals(2, penalidades(id));
    assertEquals("S", a.getVector("select BLOQUEIO_EMPENHO from FORNECEDOR_PENALIDADE where MOTIVO = 'Multa'").get(0)[0]);

    t.setRowSelectionInterval(1, 1); // a Multa, de id maior
    opcao = 1; // Não
    try {
      clicar(cad, "Remover");
    } finally {
      // Restored in finally so that later confirmations get the default answer 0 (Yes) even if the
      // click throws.
      opcao = 0;
    }
    // Declining the confirmation keeps both rows, and the second click removes one. The database
    // count changes only on the next save.
    assertEquals(2, t.getRowCount());
    clicar(cad, "Remover");
    assertEquals(1, t.getRowCount());
    cad.btnSalvar.doClick();
    assertEquals(1, penalidades(id));
    // a nova recebe o id da removida e fica na gravação seguinte
    clicar(cad, "Inserir");
    t.setValueAt("Advertência", 1, 1);
    t.setValueAt("31/01/2027", 1, 2);
    cad.btnSalvar.doClick();
    assertEquals(2, penalidades(id));

    // Opened directly with the last argument true: the Inserir and Remover links are hidden, yet
    // the grid still lists both saved penalties.
    cad = new FornecedorCad(a, "020000", Integer.valueOf(id), true);
    assertFalse(achar(cad, JLabel.class, "Inserir").isVisible());
    assertFalse(achar(cad, JLabel.class, "Remover").isVisible());
    assertEquals(2, achar(cad, JTable.class, null).getRowCount());
  }

  @Test
  public void formularioXlsExportadoPreenchidoEImportado() throws Exception {
    FornecedorCad cad = principal.abrirFornecedor("");
    File f = File.createTempFile("fornecedor", ".xls");
    escolher(cad, "Exportar formulário XLS", f);
    HSSFWorkbook w = new HSSFWorkbook(new FileInputStream(f));
    HSSFSheet s = w.getSheetAt(0);
    // The exported sheet has a header in row 1 and labels in column 0. Values go in column 1 from
    // row 6 down, one per row, in the order of the colunas array below.
    assertEquals("ÓRGÃO 020000", s.getRow(1).getCell(0).getStringCellValue());
    assertEquals("CPF/CNPJ:", s.getRow(7).getCell(0).getStringCellValue());
    // Doubles are written as numeric cells. Type 1 imports as "Física" and is stored as ID_TIPO 2,
    // the numeric phone comes back without a decimal part, 2500.5 is stored as "2500.50", and the
    // empty FAX string ends up null.
    Object[] v = {1d, "12345678909", "Maria da Silva", "Maria Doces", 1933334444d, "", "Rua das Flores", "Centro", "Campinas",
      120d, 13010000d, "SP", 2500.5d, "123", "ISENTO", "maria@exemplo.com", "www.exemplo.com", "Fornecimento de doces"};
    for (int i = 0; i < v.length; i++)
      if (v[i] instanceof Double)
        s.getRow(6 + i).getCell(1).setCellValue((Double) v[i]);
      else
        s.getRow(6 + i).getCell(1).setCellValue((String) v[i]);
    // The filled workbook is written over the same file before it is imported.
    FileOutputStream out = new FileOutputStream(f);
    w.write(out);
    out.close();

    escolher(cad, "Importar formulário XLS", f);
    assertEquals("Física", cad.txtTipo.getSelectedItem().toString());
    cad.btnSalvar.doClick();
    String id = cad.getChaveValor()[1];
    String[] esperado = {"2", "12345678909", "Maria da Silva", "Maria Doces", "1933334444", null, "Rua das Flores", "Centro", "Campinas",
      "120", "13010000", "SP", "2500.50", "123", "ISENTO", "maria@exemplo.com", "www.exemplo.com", "Fornecimento de doces"};
    String[] colunas = {"ID_TIPO", "CPF_CNPJ", "NOME", "FANTASIA", "FONE", "FAX", "ENDERECO", "BAIRRO", "CIDADE", "NUMERO", "CEP", "UF",
      "SALARIO", "INSC_MUNICIPAL", "INSC_ESTADUAL", "EMAIL", "URL", "HISTORICO"};
    for (int i = 0; i < colunas.length; i++) {
      Object o = valor(colunas[i], id);
      // The column name is the assertion message, so a failure names the column that differs.
      assertEquals(colunas[i], esperado[i], o == null ? null : o.toString());
    }
  }

  @Test
  public void penalidadeSemMotivoOuVencimentoNaoEntra() throws Exception {
    FornecedorCad cad = principal.abrirFornecedor("");
    cad.txtNome.setText("Comercial Sem Data");
    cad.btnSalvar.doClick();
    String id = cad.getChaveValor()[1];
    JTable t = achar(cad, JTable.class, null);
    clicar(cad, "Inserir");
    // Inserir on a row without a reason is refused first; with a reason but no date it is refused
    // for the date, and the grid keeps its single row.
    assertEquals("É necessário digitar uma descrição para a penalidade!", ultima());
    t.setValueAt("Atraso", 0, 1);
    clicar(cad, "Inserir");
    assertEquals("É necessário digitar uma data de vencimento para a penalidade!", ultima());
    assertEquals(1, t.getRowCount());
    // gravada sem vencimento, a penalidade desfaz também a alteração do fornecedor
    cad.txtCidade.setText("Campinas");
    cad.btnSalvar.doClick();
    assertTrue(ultima().contains("Digite uma data de vencimento para a penalidade 'Atraso'."));
    // The city change was not kept and no penalty row exists, so the supplier update and the
    // penalties fail together in the same save.
    assertNull(valor("CIDADE", id));
    assertEquals(0, penalidades(id));
  }

  @Test
  public void arquivoQueNaoEXlsFalhaAoImportar() throws Exception {
    FornecedorCad cad = principal.abrirFornecedor("");
    File f = File.createTempFile("fornecedor", ".xls");
    FileOutputStream out = new FileOutputStream(f);
    // Plain text saved under an .xls name, which the workbook reader cannot parse.
    out.write("Nome;CPF\nMaria;123\n".getBytes());
    out.close();
    escolher(cad, "Importar formulário XLS", f);
    assertTrue(ultima().startsWith("Falha ao importar formulário."));
    // A failed import leaves the form's fields as they were.
    assertEquals("", cad.txtNome.getText());
  }
}
