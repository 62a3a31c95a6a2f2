// Substituto do framework do fabricante (componente.CampoValor): par valor exibido / campo (id).
package componente;

public class CampoValor {

  private String valor;
  private String campo;

  public CampoValor() {
  }

  public CampoValor(String valor, String campo) {
    this.valor = valor;
    this.campo = campo;
  }

  public String getValor() {
    return valor;
  }

  public void setValor(String valor) {
    this.valor = valor;
  }

  public String getCampo() {
    return campo;
  }

  public void setCampo(String campo) {
    this.campo = campo;
  }

  public String getId() {
    return campo;
  }

  @Override
  public String toString() {
    return valor == null ? "" : valor;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CampoValor && java.util.Objects.equals(campo, ((CampoValor) o).campo);
  }

  @Override
  public int hashCode() {
    return campo == null ? 0 : campo.hashCode();
  }
}
