package comum.cadastro;

import componente.Acesso;

/**
 * Aba "Estorno" do contrato: como a de reajuste, sobre CONTABIL_CONTRATO_ESTORNO (VL_ESTORNO).
 */
public class ContratoCadEstorno extends ContratoCadReajuste {

  public ContratoCadEstorno(Acesso acesso, String id_orgao) {
    super(acesso, id_orgao, "CONTABIL_CONTRATO_ESTORNO", "VL_ESTORNO");
  }

  /** Total estornado na grade, ainda não gravado inclusive (salvar compara com o valor do contrato). */
  public double getTotalEstornado() {
    return getTotal();
  }
}
