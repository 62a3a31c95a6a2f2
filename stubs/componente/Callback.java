// Substituto do framework do fornecedor (componente.Callback): ação chamada de volta.
package componente;

public abstract class Callback {

  public abstract void acao();
}
