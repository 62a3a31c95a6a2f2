// Substituto do framework do fabricante (componente.EddyFormattedTextField): campo de texto com máscara.
package componente;

import java.text.SimpleDateFormat;
import javax.swing.JTextField;
import javax.swing.text.*;

/**
 * Com máscara, o texto mostra sempre os literais dela e espaços nas posições vazias ('#' aceita
 * dígitos): vazio, "##/##/####" lê "  /  /    ".
 */
public class EddyFormattedTextField extends JTextField {

  private String mask;

  public EddyFormattedTextField() {
    ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
      @Override
      public void insertString(FilterBypass fb, int pos, String s, AttributeSet a) throws BadLocationException {
        replace(fb, pos, 0, s, a);
      }

      @Override
      public void remove(FilterBypass fb, int pos, int n) throws BadLocationException {
        replace(fb, pos, n, "", null);
      }

      @Override
      public void replace(FilterBypass fb, int pos, int n, String s, AttributeSet a) throws BadLocationException {
        s = s == null ? "" : s;
        if (mask == null) {
          fb.replace(pos, n, s, a);
          return;
        }
        Document d = fb.getDocument();
        String atual = d.getText(0, d.getLength());
        String antes = atual.substring(0, pos) + s;
        String novo = antes + atual.substring(Math.min(atual.length(), pos + n));
        fb.replace(0, d.getLength(), formatar(extrair(novo)), a);
        int k = extrair(antes).length(), cursor = 0;
        for (int i = 0; i < mask.length() && k > 0; i++)
          if (mask.charAt(i) == '#') {
            k--;
            cursor = i + 1;
          }
        setCaretPosition(Math.min(cursor, mask.length()));
      }
    });
  }

  private String extrair(String s) {
    StringBuilder sb = new StringBuilder();
    for (char ch : s.toCharArray())
      if (Character.isDigit(ch))
        sb.append(ch);
    return sb.toString();
  }

  private String formatar(String bruto) {
    StringBuilder sb = new StringBuilder();
    int v = 0;
    for (char m : mask.toCharArray())
      sb.append(m != '#' ? m : v < bruto.length() ? bruto.charAt(v++) : ' ');
    return sb.toString();
  }

  public void setMask(String mask) {
    String texto = getText();
    this.mask = null;
    setText(mask == null ? texto : "");
    this.mask = mask;
    if (mask != null) // um documento vazio não passa pelo filtro: o espaço faz mostrar a máscara
      setText(texto.length() == 0 ? " " : texto);
  }

  public String getMask() {
    return mask;
  }

  public void setValue(Object valor) {
    setText(valor instanceof java.util.Date ? new SimpleDateFormat("dd/MM/yyyy").format(valor)
        : valor == null ? "" : valor.toString());
  }
}
