package comum;

import comum.basedados.AtualizadorBase;
import componente.Acesso;

/**
 * Base de testes: na primeira chamada (uma vez por JVM) recria a base de banco.teste.url (padrão:
 * backend_teste.fdb ao lado da base da configuração) com schema.sql e todas as atualizações, e
 * liga o vigia que responde os diálogos (DialogosTeste). Também preenche o contexto de Principal.
 */
public class BancoTeste {

  private static Acesso acesso;

  public static synchronized Acesso acesso() throws Exception {
    if (acesso == null) {
      DialogosTeste.iniciar();
      Principal.lerConfiguracao();
      String url = System.getProperty("banco.teste.url",
          System.getProperty("banco.url").replaceAll("[^/]*\\.fdb", "backend_teste.fdb"));
      Acesso a = new Acesso(url, System.getProperty("banco.usuario"), System.getProperty("banco.senha"));
      AtualizadorBase.criarBase(a, true);
      AtualizadorBase.atualizar(a);
      acesso = Principal.acesso = a;
    }
    return acesso;
  }
}
