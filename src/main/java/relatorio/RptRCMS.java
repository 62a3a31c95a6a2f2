/*
 * Turns the rows of a given query into an HTML requisition document, shows it in a dialog and,
 * once a print completes, flags the requisition in the RCMS table. montar runs the query through
 * Acesso. It builds the header from the first row, adds one table line for each row that carries
 * an item, and stores that row's id in id_rcms. emitirRelatorio calls montar first, because both
 * the dialog title and the print handler's UPDATE read id_rcms.
 */
package relatorio;

import componente.Acesso;
import componente.Util;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Documento da RCMS: montado com as linhas da consulta recebida (uma por item) e mostrado ao
 * usuario, que pode imprimi-lo. Impresso, a RCMS fica marcada como IMPRESSO = 'S'.
 */
public class RptRCMS {

  private Acesso acesso;
  private String sql;
  private int id_exercicio;
  private String id_orgao;
  private String rodape;
  private String id_usuario;
  private boolean usarFichaDespesa;
  private String assinatura;
  private String cargo;
  private String mensagem;
  /**
   * Filled by montar from column 0 of the first row; stays null until montar finds a row.
   */
  private Object id_rcms;
  JEditorPane documento;
  JDialog janela;

  public RptRCMS(Acesso acesso, boolean visualizar, String sql, int id_exercicio, String id_orgao, String rodape, String id_usuario,
          boolean usarFichaDespesa, String assinatura, String cargo, String mensagem, boolean prazoPgto, boolean segundaVia) {
    this.acesso = acesso;
    this.sql = sql;
    this.id_exercicio = id_exercicio;
    this.id_orgao = id_orgao;
    this.rodape = rodape;
    this.id_usuario = id_usuario;
    this.usarFichaDespesa = usarFichaDespesa;
    this.assinatura = assinatura;
    this.cargo = cargo;
    this.mensagem = mensagem;
  }

  /**
   * Escapes & before < so the & inside a produced &lt; is not escaped a second time: "A<B & C"
   * becomes "A&lt;B &amp; C". Every text taken from the query or from the constructor passes
   * through here before reaching the HTML.
   */
  private static String t(Object o) {
    return Util.extrairStr(o).replace("&", "&amp;").replace("<", "&lt;");
  }

  /** O HTML do documento; null quando a consulta nao traz a RCMS. */
  String montar() {
    Vector<Object[]> v = acesso.getVector(sql);
    // An empty result yields null, which emitirRelatorio turns into an alert instead of opening
    // the dialog.
    if (v.isEmpty()) {
      return null;
    }
    Object[] r = v.get(0);
    id_rcms = r[0];
    StringBuilder sb = new StringBuilder("<html><body style='font-family:sans-serif;font-size:10px'>");
    sb.append("<h2>REQUISIÇÃO DE COMPRA DE MATERIAIS E SERVIÇOS Nº ").append(t(r[0])).append("/").append(id_exercicio).append("</h2>");
    if ("S".equals(r[30])) {
      sb.append("<p><b>RCMS BLOQUEADA PARA ANÁLISE</b></p>");
    }
    sb.append("<p>Data: ").append(Util.parseSqlToBrDate(r[1])).append(" &nbsp; Tipo: ").append(t(r[34]))
            .append(" &nbsp; Modalidade: ").append(t(r[5])).append("<br>");
    if (usarFichaDespesa) {
      sb.append("Ficha: ").append(t(r[3])).append(" - ").append(t(r[6])).append(" ").append(t(r[7])).append("<br>Subelemento: ")
              .append(t(r[8])).append(" ").append(t(r[9])).append("<br>Unidade: ").append(t(r[17])).append(" ").append(t(r[18]))
              .append(" (").append(t(r[15])).append(" ").append(t(r[16])).append(")<br>");
    }
    sb.append("Processo: ").append(t(r[26])).append(" &nbsp; Licitação: ").append(t(r[27])).append(" &nbsp; Ata: ").append(t(r[28]))
            .append(" &nbsp; Contrato: ").append(t(r[32])).append("<br>Prazo: ").append(t(r[2])).append(" &nbsp; Destino: ").append(t(r[12]))
            .append(" &nbsp; Veículo(s): ").append(t(r[31])).append("<br>Requerente: ").append(t(r[13])).append("<br>Observação: ")
            .append(t(r[11])).append("</p><table border='1' cellspacing='0' width='100%'><tr><th>Item</th><th>Quantidade</th><th>Unid.</th><th>Código</th><th>Descrição</th></tr>");
    int n = 0;
    // Rows whose column 23 is null add no table line and do not advance n, so item numbers stay
    // contiguous: with column 23 set, null, set, the lines are numbered 1 and 2. The first row is
    // read here too, not only for the header.
    for (Object[] l : v) {
      if (l[23] != null) {
        // Column 22 is the description unless it is empty, in which case column 33 is shown.
        String desc = Util.extrairStr(l[22]).isEmpty() ? t(l[33]) : t(l[22]);
        sb.append("<tr><td>").append(++n).append("</td><td align='right'>").append(Util.parseSqlToBrFloat(l[19]))
                .append("</td><td>").append(t(l[20])).append("</td><td>").append(t(l[21])).append("</td><td>").append(desc).append("</td></tr>");
      }
    }
    // The footer names the user from column 29 of the first row, falling back to id_usuario when
    // that column is null.
    sb.append("</table><p>").append(t(mensagem)).append("</p><p><br>_______________________________<br>").append(t(assinatura)).append("<br>")
            .append(t(cargo)).append("</p><p style='font-size:8px'>").append(t(rodape)).append(" - Usuário: ").append(t(r[29] == null ? id_usuario : r[29]))
            .append("</p></body></html>");
    return sb.toString();
  }

  public void emitirRelatorio() {
    String html = montar();
    if (html == null) {
      Util.mensagemAlerta("RCMS não encontrada para impressão!");
      return;
    }
    documento = new JEditorPane("text/html", html);
    documento.setEditable(false);
    janela = new JDialog((java.awt.Frame) null, "RCMS " + id_rcms + "/" + id_exercicio);
    janela.add(new JScrollPane(documento));
    JButton btnImprimir = new JButton("Imprimir");
    btnImprimir.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // JEditorPane.print returns false when the user cancels the print dialog, so only a
          // completed print reaches the UPDATE.
          if (documento.print()) {
            // The flag is written in its own transaction and committed explicitly; the finally
            // closes the connection even when the statement fails, and any exception ends in
            // Util.erro without a commit.
            java.sql.Connection c = acesso.novaTransacao();
            try {
              PreparedStatement ps = c.prepareStatement("update RCMS set IMPRESSO = 'S' where ID_RCMS = ? and ID_EXERCICIO = ? and ID_ORGAO = ?");
              ps.setObject(1, id_rcms);
              ps.setInt(2, id_exercicio);
              ps.setString(3, id_orgao);
              ps.executeUpdate();
              c.commit();
            } finally {
              c.close();
            }
          }
        } catch (Exception ex) {
          Util.erro("Falha ao imprimir a RCMS.", ex);
        }
      }
    });
    janela.add(btnImprimir, BorderLayout.SOUTH);
    janela.setSize(800, 600);
    janela.setLocationRelativeTo(null);
    janela.setVisible(true);
  }
}
