/*
 * Tests the rules that RCMSCad's salvar checks and the quota and balance figures from Funcao,
 * reaching private members through reflection. Most tests build a filled screen with
 * novaPreenchida, change fields with texto, selecionar or set, and seed rows with gravarTudo or
 * their own transaction. They then call salvar and compare its result with the dialog text read by
 * ultima. Calls go through chamar, which runs the method on the Swing event thread and waits for
 * the events that call posts.
 */
package comum.rcms;

import static comum.DialogosTeste.gravar;
import static comum.DialogosTeste.ultima;
import static comum.rcms.RCMSCadTest.*;
import static comum.rcms.RcmsTeste.*;
import static org.junit.Assert.*;

import comum.Funcao;
import componente.Acesso;
import componente.Util;
import java.sql.Connection;
import org.junit.Test;

/** Regras em que a tela da RCMS se apoia: as conferencias de salvar() e os saldos. */
public class RCMSRegrasTest {

  /**
   * The value of this first ultima() is dropped, so each test reads ultima() only after the save.
   * The result is cast to Boolean, so a salvar returning anything else fails with
   * ClassCastException.
   */
  static boolean salvar(RCMSCad r) throws Exception {
    ultima();
    return (Boolean) chamar(r, "salvar");
  }

  @Test
  public void salvarConfereOCabecalho() throws Exception {
    RCMSCad r = novaPreenchida();
    assertTrue(salvar(r));
    texto(r, "txtRequerente", "ANA");
    assertFalse(salvar(r));
    assertEquals("O requerente digitado deve ter mais caracteres!", ultima());
    texto(r, "txtRequerente", "ANA MARIA DE SOUZA");
    chamar(get(r, "txtSubelemento"), "setSelectedIndex", -1);
    assertFalse(salvar(r));
    assertEquals("É necessário selecionar uma subelemento para a requisição!", ultima());
    selecionar(r, "txtSubelemento", "2");
    // Modalidade 1 with no licitação typed is refused, while 5 gets past that check, since the
    // next refusal comes from the date.
    selecionar(r, "txtModalidade", "1");
    assertFalse(salvar(r));
    assertEquals("Digite uma licitação!", ultima());
    selecionar(r, "txtModalidade", "5");
    // Only the false result is asserted for the 2025 date, not which message is shown.
    texto(r, "txtData", "15/02/2025");
    assertFalse(salvar(r));
    texto(r, "txtData", "15/02/2026");
    texto(r, "txtContrato", "00012026");
    assertFalse(salvar(r));
    assertEquals("Contrato digitado não existe!", ultima());
  }

  @Test
  public void salvarRecusaFichaSemSaldo() throws Exception {
    RCMSCad r = novaPreenchida();
    adicionarFornecedor(r, "12345678000199");
    // 8500 de saldo na ficha 1
    gravarValor(r, 8600);
    // 8600 against the 8500 balance leaves the ficha 100 short.
    assertFalse(salvar(r));
    assertEquals("Saldo da ficha insuficiente! Outro usuário usou o saldo antes de você salvar a RCMS.", ultima());
    // acima de 80000 sem contrato, numa modalidade que nao e dispensa: o saldo ainda e conferido
    gravarValor(r, 90000);
    selecionar(r, "txtModalidade", "9");
    assertFalse(salvar(r));
    assertEquals("Saldo da ficha insuficiente! Outro usuário usou o saldo antes de você salvar a RCMS.", ultima());
  }

  @Test
  public void administradorAcimaDoConvenioPassaPelasDemaisConferencias() throws Exception {
    // The convenio is worth 100 and valid until 2099, so the 500 written below exceeds it by 400
    // on any run date.
    gravarTudo("update or insert into CONTABIL_CONVENIO (ID_CONVENIO, ID_ORGAO, VALOR, ATIVO, DT_VIGENCIA_FINAL)"
        + " values ('00052026', '020000', 100, 'S', '2099-12-31')");
    RCMSCad r = novaPreenchida();
    set(r, "administrador", true);
    adicionarFornecedor(r, "12345678000199");
    gravarValor(r, 500);
    texto(r, "txtConvenio", "0005/2026");
    texto(r, "txtProcesso", "9999/2026");
    assertFalse(salvar(r));
    assertEquals("O processo digitado é de Dispensa de Licitação e não pode ser usado diretamente.", ultima());
    texto(r, "txtProcesso", "");
    assertTrue(salvar(r));
    // The administrator's save succeeds although 500 is above the convenio's 100. Only the start
    // of the warning is fixed by the test.
    assertTrue(ultima().startsWith("O total requisitado ultrapassa o valor total do convênio."));
  }

  @Test
  public void reservaConfereOValorAdjudicado() throws Exception {
    // processo 5555/2026 na ficha 1: 1000 reservados, 500 adjudicados
    gravarTudo("update or insert into CONTABIL_RESERVA2 (ID_RESERVA, ID_EXERCICIO, ID_ORGAO, DT_ADJUDICA, VL_ADJUDICA, PROCESSO)"
        + " values (1, 2026, '020000', '2026-02-01', 500, '5555/2026')",
        "update or insert into CONTABIL_RESERVA2_ITEM (ID_RESERVA_ITEM, ID_RESERVA, ID_EXERCICIO, ID_ORGAO, ID_FICHA, DATA, VALOR,"
        + " VL_ADJUDICA, VL_EMPENHADO) values (1, 1, 2026, '020000', 1, '2026-02-01', 1000, 500, 0)");
    RCMSCad r = novaPreenchida();
    r.setValidarReserva(true);
    adicionarFornecedor(r, "12345678000199");
    // 700 is 200 above the 500 adjudicated but 300 below the 1000 reserved, so only the
    // adjudicated limit is broken.
    gravarValor(r, 700);
    texto(r, "txtProcesso", "5555/2026");
    // The handler is called directly with a null event because no real focus change happens here.
    // The next line then picks index 1 of comboReserva.
    chamar(r, "txtProcessoFocusLost", (Object) null);
    chamar(get(r, "comboReserva"), "setSelectedIndex", 1);
    assertFalse(salvar(r));
    assertEquals("Valor empenhado não pode ser maior que o valor adjudicado.", ultima());
  }

  @Test
  public void servicoRecusaMaterialEmQualquerItem() throws Exception {
    RCMSCad r = novaPreenchida();
    selecionar(r, "txtSubelemento", "4");
    adicionarFornecedor(r, "12345678000199");
    Connection c = acesso().novaTransacao();
    try {
      gravar(c, "insert into RCMS_ITEM (ID_REGRCMS, ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_ESTOQUE, ID_MATERIAL, QUANTIDADE, UNIDADE, DESCRICAO)"
          + " values (?, ?, 2026, '020000', 1, '', 1, '', 'LIMPEZA DA SALA')", Acesso.generatorFirebird(c, "GEN_RCMS_ITEM"), r.getId_rcms());
      gravarItem(c, Acesso.generatorFirebird(c, "GEN_RCMS_ITEM"), r.getId_rcms(), 10, null);
      // novaTransacao has auto-commit off, so without this commit other connections, including the
      // screen's, would not see the two items.
      c.commit();
    } finally {
      c.close();
    }
    assertFalse(salvar(r));
    assertEquals("Materiais não compativeis com o sub-elemento selecionado. Verifique!", ultima());
  }

  @Test
  public void ataVigenteConferidaEmTodosOsItens() throws Exception {
    // ata vigente de outro processo com saldo de 100 canetas
    gravarTudo("update or insert into LICITACAO_ATAREGISTRO (ID_ATAREGISTRO, ID_ORGAO, ID_EXERCICIO, ID_PROCESSO, ID_FORNECEDOR, INICIO, TERMINO)"
        + " values ('00032026', '020000', 2026, '4321/2026', 1, '2026-01-01', '2099-12-31')",
        "update or insert into LICITACAO_ATAREGISTRO_ITEM (ID_ATAREGISTRO_ITEM, ID_ATAREGISTRO, ID_ORGAO, ID_EXERCICIO, ID_MATERIAL, QUANTIDADE)"
        + " values (1, '00032026', '020000', 2026, '0010002', 100)");
    RCMSCad r = novaPreenchida();
    set(r, "verificarItensLicitacao", true);
    adicionarFornecedor(r, "12345678000199");
    Connection c = acesso().novaTransacao();
    try {
      // papel (sem ata) e depois caneta, os dois da licitacao do processo 1234/2026
      gravarItem(c, Acesso.generatorFirebird(c, "GEN_RCMS_ITEM"), r.getId_rcms(), 10, null);
      gravar(c, "insert into RCMS_ITEM (ID_REGRCMS, ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_ESTOQUE, ID_MATERIAL, QUANTIDADE, UNIDADE, DESCRICAO)"
          + " values (?, ?, 2026, '020000', 1, '0010002', 5, 'UN', 'CANETA')", Acesso.generatorFirebird(c, "GEN_RCMS_ITEM"), r.getId_rcms());
      c.commit();
    } finally {
      c.close();
    }
    chamar(r.itens, "preencherTabelaItem");
    texto(r, "txtProcesso", "1234/2026");
    assertFalse(salvar(r));
    // 001.0002 is how the message prints the pen's code 0010002. Because the pen is the second
    // item, the check must look past the first one.
    assertTrue(ultima().startsWith("Impossível Salvar! Existe uma Ata de Registro vinculada ao Item: \n001.0002"));
  }

  /**
   * Expects the January 1000 and February 2000 quotas summed to 3000, next to the 300 used.
   */
  @Test
  public void cotaAnualERcmsExcluidaDaPropria() throws Exception {
    // ficha 2: cota de 1000 em janeiro e 2000 em fevereiro; empenho de 300 em fevereiro
    assertArrayEquals(new double[]{3000, 300}, Funcao.getCotaRcms(acesso().getConexao(), "020000", 2026, 2, 1, true, -1), 0.001);
    // ficha 3 (empenho de 1000): a RCMS em aberto conta; a excluida so conta quando e a propria
    gravarRcms(910, "N", "N", 3, null, 100);
    gravarRcms(911, "N", "S", 3, null, 40);
    try {
      // 1100 is the 1000 committed plus open RCMS 910's 100. Excluded RCMS 911's 40 is left out
      // when -1 is passed.
      assertEquals(1100, Funcao.getOrcadaDespesaRcms(acesso(), "020000", 2026, 3, "28/02/2026", -1, false)[1], 0.001);
      // Naming 911 as the RCMS being edited brings its 40 back: 1000 + 100 + 40 = 1140.
      assertEquals(1140, Funcao.getOrcadaDespesaRcms(acesso(), "020000", 2026, 3, "28/02/2026", 911, false)[1], 0.001);
    } finally {
      // Deleted in finally so the extra 140 does not stay on ficha 3 when an assert fails.
      apagarRcms(910);
      apagarRcms(911);
    }
  }

  @Test
  public void cotaAparecenaTelaParaFichaQueControla() throws Exception {
    RCMSCad r = novaPreenchida();
    texto(r, "txtCodFicha", "2");
    chamar(r, "txtCodFichaFocusLost", (Object) null);
    selecionar(r, "txtSubelemento", "2");
    // fevereiro: cota 2000, usados 300
    assertEquals(1700, Util.parseBrStrToDouble(((javax.swing.JTextField) get(r, "txtSaldoCota")).getText()), 0.001);
    assertEquals(49700, Util.parseBrStrToDouble(((javax.swing.JTextField) get(r, "txtSaldoFicha")).getText()), 0.001);
  }
}
