// Substituto do framework do fabricante (eddydata.sql.Conjunto): lista de valores escrita como "(a, b, c)" para IN.
package eddydata.sql;

import java.util.Vector;

public class Conjunto {

  private final Vector<String> elementos = new Vector<String>();

  public void addElemento(String e) {
    elementos.add(e);
  }

  public int size() {
    return elementos.size();
  }

  @Override
  public String toString() {
    return "(" + String.join(", ", elementos) + ")";
  }
}
