package comum.rcms;

import static comum.DialogosTeste.ultima;
import static comum.rcms.RCMSCadTest.*;
import static comum.rcms.RcmsTeste.*;
import static org.junit.Assert.*;

import comum.Funcao;
import componente.Util;
import org.junit.Test;

/** Regras em que a tela da RCMS se apoia: as conferencias de salvar() e os saldos. */
public class RCMSRegrasTest {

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
    selecionar(r, "txtModalidade", "1");
    assertFalse(salvar(r));
    assertEquals("Digite uma licitação!", ultima());
    selecionar(r, "txtModalidade", "5");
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
    assertFalse(salvar(r));
    assertEquals("Saldo da ficha insuficiente! Outro usuário usou o saldo antes de você salvar a RCMS.", ultima());
  }

  @Test
  public void cotaAnualERcmsExcluidaDaPropria() throws Exception {
    // ficha 2: cota de 1000 em janeiro e 2000 em fevereiro; empenho de 300 em fevereiro
    assertArrayEquals(new double[]{3000, 300}, Funcao.getCotaRcms(acesso().getConexao(), "020000", 2026, 2, 1, true, -1), 0.001);
    // ficha 3 (empenho de 1000): a RCMS em aberto conta; a excluida so conta quando e a propria
    gravarRcms(910, "N", "N", 3, null, 100);
    gravarRcms(911, "N", "S", 3, null, 40);
    try {
      assertEquals(1100, Funcao.getOrcadaDespesaRcms(acesso(), "020000", 2026, 3, "28/02/2026", -1, false)[1], 0.001);
      assertEquals(1140, Funcao.getOrcadaDespesaRcms(acesso(), "020000", 2026, 3, "28/02/2026", 911, false)[1], 0.001);
    } finally {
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
