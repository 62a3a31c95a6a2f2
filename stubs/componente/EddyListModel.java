// Substituto do framework do fabricante (componente.EddyListModel): modelo de lista.
package componente;

import javax.swing.DefaultListModel;

public class EddyListModel extends DefaultListModel {
}
