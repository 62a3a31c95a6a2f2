// Substituto do framework do fabricante (componente.Callback): ação chamada de volta.
package componente;

public abstract class Callback {

  public abstract void acao();
}
