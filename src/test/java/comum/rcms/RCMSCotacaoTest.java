/*
 * Tests the quotation tab (F3) and the bid import tab (F4) of the RCMS screen, reusing
 * novaPreenchida, selecionar and adicionarFornecedor from RCMSCadTest. comDoisFornecedores and
 * comProcesso build an RCMS on a given ficha, item adds an item through the F2 tab and returns its
 * key, and valor finds one supplier's FornecedorValor row for that item. digitar types into a
 * price field and runs its key and focus handlers. The tests then compare the derived fields, the
 * winner radios, the message read by ultima() and the VALOR and VENCEDOR columns returned by
 * cotado.
 */
package comum.rcms;

import static comum.DialogosTeste.ultima;
import static comum.rcms.RCMSCadTest.*;
import static comum.rcms.RcmsTeste.*;
import static org.junit.Assert.*;

import componente.Util;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JTextField;
import org.junit.Test;

/** Abas de cotacao (F3) e de importacao da licitacao (F4) da tela da RCMS. */
public class RCMSCotacaoTest {

  /** Inclui um item pela aba de itens e devolve seu ID_REGRCMS. */
  static int item(RCMSCad r, String qtd, String material, String descricao) throws Exception {
    // If the tab is only browsing, a row is inserted first, and any open cell editor is cancelled
    // so it cannot overwrite the values put into the model. The last row gets the quantity, the
    // material code in column 1 and the description in column 3, and the key returned is the first
    // entry of the last chavesItens element.
    chamar(r, "eventoF2");
    RCMSItens it = r.itens;
    if (it.statusTabela == RCMSCad.StatusTabela.NAVEGACAO) {
      chamar(it, "inserirItem", false);
    }
    if (it.tblItem.isEditing()) {
      chamar(it.tblItem.getCellEditor(), "cancelCellEditing");
    }
    int n = it.getRowCount() - 1;
    it.eddyModel.setValueAt(qtd, n, 0);
    it.eddyModel.setValueAt(material, n, 1);
    it.eddyModel.setValueAt(descricao, n, 3);
    assertTrue((Boolean) chamar(it, "salvarItem"));
    return Integer.parseInt(it.chavesItens.get(it.chavesItens.size() - 1)[0]);
  }

  static FornecedorValor valor(RCMSCad r, int item, int fornecedor) throws Exception {
    // Takes the ItemFornecedor held by the cotacao tab for this item key, then the supplier inside
    // it.
    return valor(r.cotacao.itensFornecedores.get(item), fornecedor);
  }

  static FornecedorValor valor(ItemFornecedor item, int fornecedor) throws Exception {
    List<FornecedorValor> l = get(item, "fornecedores");
    // A linear search on the chave field; a missing supplier fails the test with its number.
    for (FornecedorValor f : l) {
      if ((Integer) get(f, "chave") == fornecedor) {
        return f;
      }
    }
    throw new AssertionError("fornecedor " + fornecedor);
  }

  static void digitar(FornecedorValor f, String campo, String v) throws Exception {
    chamar(get(f, campo), "setText", v);
    // setText fires no key or focus event, so both handlers are called in the order that typing
    // and then leaving the field would run them.
    chamar(f, campo + "KeyReleased", (Object) null);
    chamar(f, campo + "FocusLost", (Object) null);
  }

  static String texto(Object o, String campo) throws Exception {
    return ((JTextField) get(o, campo)).getText();
  }

  static Object[] cotado(RCMSCad r, int fornecedor) throws Exception {
    // Returns VALOR and VENCEDOR of the supplier's price row, or null when there is none.
    return linha("select VALOR, VENCEDOR from RCMS_FORNECE_ITEM where ID_EXERCICIO = 2026 and ID_FORNECEDOR = ? and ID_RCMS = ?", fornecedor, r.getId_rcms());
  }

  static RCMSCad comDoisFornecedores(String ficha) throws Exception {
    RCMSCad r = novaPreenchida();
    RCMSCadTest.texto(r, "txtCodFicha", ficha);
    chamar(r, "txtCodFichaFocusLost", (Object) null);
    // Subelement 2 is picked again after the new ficha is looked up.
    selecionar(r, "txtSubelemento", "2");
    adicionarFornecedor(r, "12345678000199");
    adicionarFornecedor(r, "98765432000111");
    return r;
  }

  @Test
  public void cotacaoMenorValorVenceEmpateDeixaEscolher() throws Exception {
    RCMSCad r = comDoisFornecedores("1");
    // Quantity 3 of material 001.0001 with an empty description, which the material fills.
    int it = item(r, "3", "001.0001", "");
    chamar(r, "eventoF3");
    FornecedorValor f1 = valor(r, it, 1), f2 = valor(r, it, 2);
    // 1,2345 × 3 = 3,7035 appears in the total and is saved at once as 3.7035.
    digitar(f1, "txtVlUnitario", "1,2345");
    assertEquals("3,7035", texto(f1, "txtVlTotal"));
    assertEquals(3.7035, Util.extrairDouble(cotado(r, 1)[0]), 0.00001);
    // Typing the total divides it back, 3,00 / 3 = 1,00; being below 3,7035, supplier 2 becomes
    // the winner and the general total shows 3,00.
    digitar(f2, "txtVlTotal", "3,00");
    assertEquals(1.0, Util.parseBrStrToDouble(texto(f2, "txtVlUnitario")), 0.00001);
    assertEquals("S", cotado(r, 2)[1]);
    assertEquals("N", cotado(r, 1)[1]);
    assertEquals(3.0, Util.parseBrStrToDouble(r.cotacao.txtTotalGeral.getText()), 0.001);
    // A supplier that is not tied at the lowest value cannot be chosen; once both reach 3,00, both
    // radios are enabled and a click moves the win to supplier 1.
    assertFalse(f1.rdoVencedor.isEnabled());
    digitar(f1, "txtVlTotal", "3,00");
    assertTrue(f1.rdoVencedor.isEnabled() && f2.rdoVencedor.isEnabled());
    chamar(f1.rdoVencedor, "doClick");
    assertEquals("S", cotado(r, 1)[1]);
    assertEquals("N", cotado(r, 2)[1]);
  }

  @Test
  public void arredondarItensTruncaOTotalEmCentavos() throws Exception {
    RCMSCad r = comDoisFornecedores("1");
    int it = item(r, "3", "001.0001", "");
    chamar(r, "aplicar");
    // aplicar saves the RCMS first; a separate ItemFornecedor is then built with the last flag
    // true and loaded for the item, and there 3 × 1,2345 = 3,7035 shows as 3,71.
    ItemFornecedor arredondado = new ItemFornecedor(acesso(), r.getId_rcms(), "020000", 2026, true);
    arredondado.setChave(it);
    List<FornecedorValor> l = get(arredondado, "fornecedores");
    digitar(l.get(0), "txtVlUnitario", "1,2345");
    assertEquals("3,71", texto(l.get(0), "txtVlTotal"));
  }

  @Test
  public void vencedorSemSaldoDaFichaOuDaCotaVolta() throws Exception {
    RCMSCad r = comDoisFornecedores("1");
    int it = item(r, "1", "001.0001", "");
    chamar(r, "eventoF3");
    // Either supplier may be the winner, so the test takes whichever reports isVencedor.
    FornecedorValor f = valor(r, it, 1).isVencedor() ? valor(r, it, 1) : valor(r, it, 2);
    // ultima() is read before typing, so the next read refers to this entry's message; 9.000,00
    // exceeds the 8.500 balance of ficha 1 and the value falls back to 0.
    ultima();
    digitar(f, "txtVlTotal", "9.000,00");
    assertEquals("Saldo insuficiente!", ultima());
    assertEquals(0, f.getValor(), 0.001);
    // ficha 2: cota de fevereiro 2000, 300 usados
    r = comDoisFornecedores("2");
    it = item(r, "1", "001.0001", "");
    chamar(r, "eventoF3");
    f = valor(r, it, 1).isVencedor() ? valor(r, it, 1) : valor(r, it, 2);
    // With 1.700 left on the quota, 1.800 is refused and reset to 0, while 1.700 fits exactly.
    digitar(f, "txtVlTotal", "1.800,00");
    assertEquals(0, f.getValor(), 0.001);
    digitar(f, "txtVlTotal", "1.700,00");
    assertEquals(1700, f.getValor(), 0.001);
  }

  @Test
  public void empateSemSaldoParaONovoVencedorMantemOAnterior() throws Exception {
    RCMSCad r = comDoisFornecedores("1");
    int it = item(r, "1", "001.0001", "");
    chamar(r, "eventoF3");
    FornecedorValor v = valor(r, it, 1).isVencedor() ? valor(r, it, 1) : valor(r, it, 2);
    FornecedorValor o = v == valor(r, it, 1) ? valor(r, it, 2) : valor(r, it, 1);
    // ficha 1: saldo de 8.500; com os 5.000 do vencedor sobram 3.500
    digitar(v, "txtVlTotal", "5.000,00");
    digitar(o, "txtVlTotal", "5.000,00");
    ultima();
    // Clicking the other supplier's radio is refused for lack of balance; both the screen and the
    // saved VENCEDOR columns keep the previous winner.
    chamar(o.rdoVencedor, "doClick");
    assertEquals("Saldo insuficiente!", ultima());
    assertFalse(o.isVencedor() || o.rdoVencedor.isSelected());
    assertTrue(v.isVencedor() && v.rdoVencedor.isSelected());
    assertEquals("S", cotado(r, (Integer) get(v, "chave"))[1]);
    assertEquals("N", cotado(r, (Integer) get(o, "chave"))[1]);
  }

  @Test
  public void vencedorGravadoSemSaldoAoLerMantemOValor() throws Exception {
    RCMSCad r = comDoisFornecedores("1");
    int it = item(r, "1", "001.0001", "");
    chamar(r, "eventoF3");
    FornecedorValor v = valor(r, it, 1).isVencedor() ? valor(r, it, 1) : valor(r, it, 2);
    int fornecedor = get(v, "chave");
    digitar(v, "txtVlTotal", "5.000,00");
    // lido de novo com saldo de 1.000: os 5.000 gravados nao cabem
    ItemFornecedor lido = new ItemFornecedor(acesso(), r.getId_rcms(), "020000", 2026, false);
    lido.setObterSaldo(new ItemFornecedor.ObterSaldos() {
      public double[] obter() {
        return new double[]{1000, 1000};
      }
    });
    chamar(lido, "setChave", it);
    ultima();
    v = valor(lido, fornecedor);
    // Reading keeps the saved 5.000 but does not mark it as winner, and leaving the field does not
    // overwrite the stored 5000.
    assertEquals(5000, v.getValor(), 0.001);
    assertFalse(v.isVencedor() || v.rdoVencedor.isSelected());
    chamar(v, "txtVlTotalFocusLost", (Object) null);
    assertEquals(5000, Util.extrairDouble(cotado(r, fornecedor)[0]), 0.001);
  }

  @Test
  public void contratoTrazOFornecedorELimitaOVencedor() throws Exception {
    RCMSCad r = novaPreenchida();
    RCMSCadTest.texto(r, "txtContrato", "00022026");
    // With contract 00022026 typed, F5 adds the contract's supplier 1, and the contract balances
    // come back as 1000 and 0.
    chamar(r, "eventoF5");
    assertNotNull(linha("select 1 from RCMS_FORNECEDOR where ID_FORNECEDOR = 1 and ID_EXERCICIO = 2026 and ID_RCMS = ?", r.getId_rcms()));
    assertArrayEquals(new double[]{1000, 0}, r.retornaSaldosContrato(), 0.001);
    int it = item(r, "1", "001.0001", "");
    chamar(r, "eventoF3");
    FornecedorValor f = valor(r, it, 1);
    ultima();
    // 1.200 exceeds the contract balance of 1000 and is reset to 0; 900 fits and is saved.
    digitar(f, "txtVlTotal", "1.200,00");
    assertEquals("Saldo do contrato insuficiente!", ultima());
    assertEquals(0, f.getValor(), 0.001);
    digitar(f, "txtVlTotal", "900,00");
    assertEquals(900, Util.extrairDouble(cotado(r, 1)[0]), 0.001);
  }

  @Test
  public void vencedorAcimaDoLimiteDeDispensaBloqueia() throws Exception {
    RCMSCad r = comDoisFornecedores("4");
    int it = item(r, "1", "001.0001", "");
    chamar(r, "eventoF3");
    FornecedorValor f = valor(r, it, 1).isVencedor() ? valor(r, it, 1) : valor(r, it, 2);
    // On ficha 4, a winning total of 18.000 blocks the RCMS, and the header label mentions the
    // dispensa limit.
    digitar(f, "txtVlTotal", "18.000,00");
    assertEquals("S", linha("select BLOQUEADO from RCMS where ID_EXERCICIO = 2026 and ID_RCMS = ?", r.getId_rcms())[0]);
    assertTrue(((JLabel) get(r, "lblMensagemRcms")).getText().contains("limite de dispensa"));
  }

  @Test
  public void removerFornecedorVencedorJulgaDeNovo() throws Exception {
    RCMSCad r = comDoisFornecedores("1");
    int it = item(r, "2", "001.0001", "");
    chamar(r, "eventoF3");
    digitar(valor(r, it, 1), "txtVlTotal", "10,00");
    digitar(valor(r, it, 2), "txtVlTotal", "8,00");
    assertEquals("S", cotado(r, 2)[1]);
    // F1 returns to the supplier list; the loop runs over an array copy because the remove button
    // can change the list.
    chamar(r, "eventoF1");
    List<Fornecedor> fs = get(r, "fornecedores");
    for (Fornecedor f : fs.toArray(new Fornecedor[0])) {
      if (f.getId_fornecedor() == 2) {
        chamar(f.btnRemover, "doClick");
      }
    }
    chamar(r, "aplicar");
    // aplicar deletes supplier 2's price row and the item is judged again: supplier 1's 10,00 wins
    // and becomes the RCMS value.
    assertNull(cotado(r, 2));
    assertEquals("S", cotado(r, 1)[1]);
    assertEquals(10, r.getVlRcms(), 0.001);
  }

  @Test
  public void servicoComUmFornecedorOPrimeiroVence() throws Exception {
    RCMSCad r = novaPreenchida();
    // Subelement 4 with an item that has only a description counts as a service; with one
    // supplier, aplicar makes it the winner without any price typed.
    selecionar(r, "txtSubelemento", "4");
    adicionarFornecedor(r, "12345678000199");
    item(r, "1", "", "LIMPEZA DE CAIXA D'ÁGUA");
    assertTrue(r.isServico());
    chamar(r, "aplicar");
    assertEquals("S", cotado(r, 1)[1]);
  }

  static RCMSImportarLicitacao importacao(RCMSCad r) throws Exception {
    return get(r, "importarLicitacao");
  }

  static RCMSCad comProcesso(String ficha, String processo) throws Exception {
    RCMSCad r = novaPreenchida();
    RCMSCadTest.texto(r, "txtCodFicha", ficha);
    chamar(r, "txtCodFichaFocusLost", (Object) null);
    selecionar(r, "txtSubelemento", "2");
    // The process text is set before F4 opens the import tab, which reads it.
    RCMSCadTest.texto(r, "txtProcesso", processo);
    chamar(r, "eventoF4");
    return r;
  }

  @Test
  public void importarTudoDaLicitacao() throws Exception {
    RCMSCad r = comProcesso("1", "1234/2026");
    // The bid brings two rows, and column 1 holds the quantity to import.
    javax.swing.table.DefaultTableModel m = get(importacao(r), "mdl");
    assertEquals(2, m.getRowCount());
    // quantidade baixada antes: importar tudo volta ao saldo
    chamar(m, "setValueAt", 10.0, 0, 1);
    // After the import succeeds, the screen moves to tab 1 with both items and two supplier rows.
    chamar(get(importacao(r), "jRadioButton1"), "doClick");
    chamar(importacao(r), "lblImportarMouseClicked", (Object) null);
    assertEquals("Importação realizada com sucesso!", ultima());
    assertEquals(2075, r.getVlRcms(), 0.001);
    assertEquals(2, r.itens.getRowCount());
    assertEquals(1, ((javax.swing.JTabbedPane) get(r, "tabPrincipal")).getSelectedIndex());
    assertEquals(2, Util.extrairInteiro(linha("select count(*) from RCMS_FORNECEDOR where ID_EXERCICIO = 2026 and ID_RCMS = ?", r.getId_rcms())[0]));
  }

  @Test
  public void importacaoQueFalhaNaoGravaNada() throws Exception {
    RCMSCad r = comProcesso("1", "1234/2026");
    javax.swing.table.DefaultTableModel m = get(importacao(r), "mdl");
    // Both quantities set to 101 exceed the available balance, so nothing reaches RCMS_FORNECEDOR.
    chamar(m, "setValueAt", 101.0, 0, 1);
    chamar(m, "setValueAt", 101.0, 1, 1);
    chamar(importacao(r), "lblImportarMouseClicked", (Object) null);
    assertEquals("A quantidade é maior que o saldo disponível!", ultima());
    assertNull(linha("select 1 from RCMS_FORNECEDOR where ID_EXERCICIO = 2026 and ID_RCMS = ?", r.getId_rcms()));
    // ficha 5: dotacao de 1000, menor que os 2000 do papel
    r = comProcesso("5", "1234/2026");
    // Importing the loaded quantities fails on the dotação and leaves no item.
    chamar(importacao(r), "lblImportarMouseClicked", (Object) null);
    assertEquals("Dotação insuficiente para a importação!", ultima());
    assertNull(linha("select 1 from RCMS_ITEM where ID_EXERCICIO = 2026 and ID_RCMS = ?", r.getId_rcms()));
  }

  @Test
  public void abaDeImportacaoDizPorQueEstaVazia() throws Exception {
    RCMSCad r = comProcesso("1", "");
    // The label explains an empty table: either no process was typed or the process was not found.
    assertEquals("Nenhuma licitação/processo digitado!", ((JLabel) get(r, "lblMensagemImportarLicitacao")).getText());
    r = comProcesso("1", "5555/2026");
    assertEquals("O processo digitado não existe!", ((JLabel) get(r, "lblMensagemImportarLicitacao")).getText());
    // com contrato, so os itens vencidos pelo fornecedor do contrato
    chamar(importacao(r), "setProcesso", r.getId_rcms(), 1, "1234/2026", "00022026");
    javax.swing.table.DefaultTableModel m = get(importacao(r), "mdl");
    assertEquals(1, m.getRowCount());
    assertEquals("CANETA AZUL PONTA MÉDIA", m.getValueAt(0, 4));
  }
}
