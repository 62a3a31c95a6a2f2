/*
 * Checks the schema updater against the base that BancoTeste builds once per JVM. A fresh base
 * must reach step 72 with the expected columns, generator and rows, and with no CONTABIL_DIARIO
 * triggers. Three audit views must read account, organ and bank data from the entry's own
 * references. Deleting a contract model must keep the contract, a second run must apply nothing,
 * and a failing update must halt the run. All tests share that base, so the test that moves PASSO
 * sets it back to 72 in a finally block.
 */
package comum.basedados;

import static comum.DialogosTeste.gravar;
import static comum.DialogosTeste.linha;
import static comum.DialogosTeste.ultima;
import static org.junit.Assert.*;

import comum.BancoTeste;
import componente.Acesso;

import java.sql.Connection;
import org.junit.Test;

public class AtualizadorBaseTest {

  /**
   * Reads the first value of PASSO, the step the updater has reached.
   */
  private static int passo(Acesso a) {
    return a.getPrimeiroValorInt(a.getConexao(), "SELECT PASSO FROM ATUALIZACAO_BASE");
  }

  @Test
  public void baseNovaRecebeTodasAsAtualizacoes() throws Exception {
    Acesso a = BancoTeste.acesso();
    // 72 is the step a complete run leaves; novaExecucaoNaoAplicaNenhuma and the cleanup of the
    // failing-update test rely on the same number.
    assertEquals(72, passo(a));
    assertTrue(a.campoExiste("RCMS", "COTACAO"));
    assertTrue(a.campoExiste("AUDESP_CREDOR_FORNECEDOR", "CPF_CNPJ2"));
    assertFalse(a.campoExiste("AUDESP_CREDOR_FORNECEDOR", "ID"));
    assertEquals(Integer.valueOf(1), a.getPrimeiroValorInt(a.getConexao(),
        "SELECT COUNT(*) FROM RDB$GENERATORS WHERE RDB$GENERATOR_NAME = 'GEN_FROTA_DESPESA'"));
    assertEquals(Integer.valueOf(5), a.getPrimeiroValorInt(a.getConexao(), "SELECT COUNT(*) FROM CONTABIL_APLICACAO_FIXO"));
    // os gatilhos de CONTABIL_DIARIO foram removidos (atualização 42)
    assertEquals(Integer.valueOf(0), a.getPrimeiroValorInt(a.getConexao(),
        "SELECT COUNT(*) FROM RDB$TRIGGERS WHERE RDB$RELATION_NAME = 'CONTABIL_DIARIO'"));
  }

  @Test
  public void visoesAudespLeemAContaEOOrgaoDoLancamento() throws Exception {
    Acesso a = BancoTeste.acesso();
    Connection c = a.novaTransacao();
    gravar(c, "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA) VALUES (9601, '111', 'D')");
    gravar(c, "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NATUREZA) VALUES (9602, '211', 'C')");
    gravar(c, "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO) VALUES (9602, 9602, 2026, '020000')");
    gravar(c, "INSERT INTO CONTABIL_FICHA_DESPESA (ID_EXERCICIO, ID_ORGAO, ID_FICHA, ID_UNIDADE) VALUES (2026, '020000', 9602, '02')");
    // The same ficha number 9602 also exists in organ 010000, so a join that ignored the organ
    // would give two rows for entry 9602, which the count of 1 below rules out.
    gravar(c, "INSERT INTO CONTABIL_FICHA_DESPESA (ID_EXERCICIO, ID_ORGAO, ID_FICHA, ID_UNIDADE) VALUES (2026, '010000', 9602, '01')");
    gravar(c, "INSERT INTO CONTABIL_CONTA (ID_CONTA, ID_ORGAO, AGENCIA, NUMERO) VALUES (9603, '010000', '0001', '55501')");
    // 9601: contas de naturezas diferentes; 9602: ficha com o mesmo número em dois órgãos; 9603: conta do órgão 010000
    gravar(c, "INSERT INTO CONTABIL_DIARIO (ID_LANCTO, TIPO, MES, VALOR, ID_ORGAO, ID_EXERCICIO, ID_DEVEDORA, ID_CREDORA,"
        + " ID_FICHA, ID_EXERCICIO_FICHA, ID_REGEMPENHO, ID_CONTA) VALUES (9601, 'EMP', 3, 10, '020000', 2026, 9601, 9602, NULL, NULL, NULL, NULL)");
    gravar(c, "INSERT INTO CONTABIL_DIARIO (ID_LANCTO, TIPO, MES, VALOR, ID_ORGAO, ID_EXERCICIO, ID_DEVEDORA, ID_CREDORA,"
        + " ID_FICHA, ID_EXERCICIO_FICHA, ID_REGEMPENHO, ID_CONTA) VALUES (9602, 'EMP', 3, 10, '020000', 2026, 9601, 9602, 9602, 2026, 9602, NULL)");
    gravar(c, "INSERT INTO CONTABIL_DIARIO (ID_LANCTO, TIPO, MES, VALOR, ID_ORGAO, ID_EXERCICIO, ID_DEVEDORA, ID_CREDORA,"
        + " ID_FICHA, ID_EXERCICIO_FICHA, ID_REGEMPENHO, ID_CONTA) VALUES (9603, 'EMP', 3, 10, '010000', 2026, 9601, 9602, NULL, NULL, NULL, 9603)");
    c.commit();
    c.close();
    // Entry 9601 has a debit account of nature D and a credit account of nature C, so reading "C"
    // shows the view takes the credit side.
    assertEquals("C", linha(a, "SELECT NATUREZA_CREDITO FROM AUDESP_VENCIMENTO_EMPENHO WHERE ID_LANCTO = 9601")[0]);
    assertEquals(1, ((Number) linha(a, "SELECT COUNT(*) FROM AUDESP_CANCELAMENTO_RP WHERE ID_LANCTO = 9602")[0]).intValue());
    // Entry 9603 belongs to organ 010000 and points at account 9603, whose number 55501 the view
    // must return.
    assertEquals("55501", linha(a, "SELECT NUMERO FROM AUDESP_DOMICILIO_BANCARIO WHERE ID_LANCTO = 9603")[0]);
  }

  @Test
  public void excluirModeloDeContratoMantemOContrato() throws Exception {
    Acesso a = BancoTeste.acesso();
    Connection c = a.novaTransacao();
    gravar(c, "INSERT INTO LICITACAO_CONTRATO_MODELO (ID_ORGAO, DESCRICAO, ID_MODELO_CONTRATO) VALUES ('020000', 'MODELO', 9601)");
    gravar(c, "INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, ID_MODELO_CONTRATO) VALUES ('96012026', '020000', 9601)");
    c.commit();
    gravar(c, "DELETE FROM LICITACAO_CONTRATO_MODELO WHERE ID_MODELO_CONTRATO = 9601");
    c.commit();
    c.close();
    Object[] contrato = linha(a, "SELECT ID_MODELO_CONTRATO FROM CONTABIL_CONTRATO WHERE ID_CONTRATO = '96012026'");
    assertNotNull(contrato);
    // The contract row survives the model's deletion, and its model reference is now null.
    assertNull(contrato[0]);
  }

  @Test
  public void novaExecucaoNaoAplicaNenhuma() throws Exception {
    Acesso a = BancoTeste.acesso();
    // Clears messages left by earlier tests so the null check below sees only what this run
    // reports.
    ultima();
    assertEquals(0, AtualizadorBase.atualizar(a));
    assertNull(ultima());
    assertEquals(72, passo(a));
  }

  @Test
  public void atualizacaoQueFalhaParaAExecucao() throws Exception {
    Acesso a = BancoTeste.acesso();
    final boolean[] rodou = new boolean[3];
    // Only indices 72 to 74 are filled, the entries past the step the base stands at: 72 succeeds,
    // 73 throws, and 74 must not run.
    Atualizacao[] lista = new Atualizacao[75];
    lista[72] = new Atualizacao() {
      protected void atualizar() {
        rodou[0] = true;
      }
    };
    lista[73] = new Atualizacao() {
      protected void atualizar() throws Exception {
        rodou[1] = true;
        throw new Exception("falha de teste");
      }
    };
    lista[74] = new Atualizacao() {
      protected void atualizar() {
        rodou[2] = true;
      }
    };
    try {
      // The return value counts the applied updates, here one, the entry at index 72.
      assertEquals(1, AtualizadorBase.atualizar(a, lista));
      assertTrue(rodou[0] && rodou[1] && !rodou[2]);
      // PASSO moves from 72 to 73 for the single applied entry and stays there; the message
      // reported for the failing entry at index 73 must contain 74.
      assertEquals(73, passo(a));
      assertTrue(ultima().contains("74"));
    } finally {
      Connection c = a.novaConexao();
      // Puts the step back so the other tests, which expect 72, pass whatever order the tests run
      // in.
      c.createStatement().executeUpdate("UPDATE ATUALIZACAO_BASE SET PASSO = 72");
      c.close();
    }
  }
}
