// Substituto do framework do fabricante (componente.EddyNumericField): campo numérico pt-BR.
package componente;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.*;
import java.util.Locale;
import javax.swing.JTextField;
import javax.swing.text.*;

public class EddyNumericField extends JTextField {

  private static final Locale BR = new Locale("pt", "BR");
  private DecimalFormat formato = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(BR));
  private boolean inteiro, selecionarTudo = true;

  public EddyNumericField() {
    setHorizontalAlignment(RIGHT);
    ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
      @Override
      public void insertString(FilterBypass fb, int pos, String s, AttributeSet a) throws BadLocationException {
        replace(fb, pos, 0, s, a);
      }

      @Override
      public void replace(FilterBypass fb, int pos, int n, String s, AttributeSet a) throws BadLocationException {
        s = s == null ? "" : s;
        if (inteiro && s.indexOf(',') >= 0) // valor pt-BR colado num campo inteiro: fica a parte inteira
          s = String.valueOf((long) Util.tentarExtrairDouble(s));
        fb.replace(pos, n, s.replaceAll(inteiro ? "[^0-9-]" : "[^0-9,.-]", ""), a);
      }
    });
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        if (selecionarTudo)
          selectAll();
      }

      @Override
      public void focusLost(FocusEvent e) {
        try {
          if (getText().trim().length() > 0)
            setValue(getDoubleValue());
        } catch (ParseException ex) {
          setText("");
        }
      }
    });
  }

  public void setValue(double v) {
    setText(inteiro || formato == null ? String.valueOf((long) v) : formato.format(v));
  }

  public Double getDoubleValue() throws ParseException {
    String t = getText().trim();
    return t.length() == 0 ? 0d : NumberFormat.getInstance(BR).parse(t).doubleValue();
  }

  /** "" ou null: texto inteiro simples, sem separadores. */
  public void setDecimalFormat(String padrao) {
    formato = padrao == null || padrao.length() == 0 ? null : new DecimalFormat(padrao, new DecimalFormatSymbols(BR));
  }

  public void setMaximumFractionDigits(int n) {
    if (formato != null)
      formato.setMaximumFractionDigits(n);
  }

  public void setIntegerOnly(boolean b) {
    inteiro = b;
  }

  public void setSelectAllOnFocus(boolean b) {
    selecionarTudo = b;
  }
}
