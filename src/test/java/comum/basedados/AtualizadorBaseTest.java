package comum.basedados;

import static comum.DialogosTeste.ultima;
import static org.junit.Assert.*;

import comum.BancoTeste;
import componente.Acesso;

import java.sql.Connection;
import org.junit.Test;

public class AtualizadorBaseTest {

  private static int passo(Acesso a) {
    return a.getPrimeiroValorInt(a.getConexao(), "SELECT PASSO FROM ATUALIZACAO_BASE");
  }

  @Test
  public void baseNovaRecebeTodasAsAtualizacoes() throws Exception {
    Acesso a = BancoTeste.acesso();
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
  public void novaExecucaoNaoAplicaNenhuma() throws Exception {
    Acesso a = BancoTeste.acesso();
    ultima();
    assertEquals(0, AtualizadorBase.atualizar(a));
    assertNull(ultima());
    assertEquals(72, passo(a));
  }

  @Test
  public void atualizacaoQueFalhaParaAExecucao() throws Exception {
    Acesso a = BancoTeste.acesso();
    final boolean[] rodou = new boolean[3];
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
      assertEquals(1, AtualizadorBase.atualizar(a, lista));
      assertTrue(rodou[0] && rodou[1] && !rodou[2]);
      assertEquals(73, passo(a));
      assertTrue(ultima().contains("74"));
    } finally {
      Connection c = a.novaConexao();
      c.createStatement().executeUpdate("UPDATE ATUALIZACAO_BASE SET PASSO = 72");
      c.close();
    }
  }
}
