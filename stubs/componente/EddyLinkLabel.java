// Substituto do framework do fabricante (componente.EddyLinkLabel): rótulo clicável como um link.
package componente;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import javax.swing.JLabel;

public class EddyLinkLabel extends JLabel {

  public EddyLinkLabel() {
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  /** Desabilitado, não repassa cliques. */
  @Override
  protected void processMouseEvent(MouseEvent e) {
    if (isEnabled() || e.getID() != MouseEvent.MOUSE_CLICKED)
      super.processMouseEvent(e);
  }
}
