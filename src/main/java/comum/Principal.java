package comum;

import comum.basedados.AtualizadorBase;
import componente.Acesso;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Início do programa: lê backend.properties, cria a base quando ela ainda não existe, aplica as
 * atualizações pendentes e abre a janela principal. As telas são abertas pelo menu Cadastros.
 */
public class Principal extends JFrame {

  /** Acesso à base e contexto de trabalho (órgão, exercício, estoque, unidade e usuário). */
  public static Acesso acesso;
  public static String orgao, unidade, usuario;
  public static int exercicio, estoque;

  protected final JMenu mnuCadastros = new JMenu("Cadastros");

  public Principal() {
    super("Back end - órgão " + orgao + ", exercício " + exercicio);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    JMenuBar barra = new JMenuBar();
    barra.add(mnuCadastros);
    setJMenuBar(barra);
    javax.swing.JMenuItem mnuRcms = new javax.swing.JMenuItem("RCMS");
    mnuRcms.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        String n = javax.swing.JOptionPane.showInputDialog(Principal.this, "Número da RCMS (vazio para uma nova):");
        comum.rcms.RCMSCad r = n == null ? null : rcms(n);
        if (r != null)
          abrir("RCMS", r);
      }
    });
    mnuCadastros.add(mnuRcms);
    setSize(800, 600);
    setLocationRelativeTo(null);
  }

  /** Abre a tela numa janela própria, à frente da principal. */
  protected void abrir(String titulo, Component tela) {
    JDialog janela = new JDialog(this, titulo);
    janela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    janela.add(tela);
    janela.pack();
    janela.setLocationRelativeTo(this);
    janela.setVisible(true);
  }

  /**
   * A RCMS de número 'numero' (vazio: uma nova) com o órgão, exercício, estoque, unidade e usuário
   * da configuração; imprime a RCMS nova ao salvar. Null quando o número não existe.
   */
  public static comum.rcms.RCMSCad rcms(String numero) {
    String n = numero.trim();
    if (!n.isEmpty() && (!n.matches("\\d+") || Funcao.getStatusRCMS(acesso, orgao, exercicio, Integer.parseInt(n)) == null)) {
      componente.Util.mensagemAlerta("RCMS não encontrada!");
      return null;
    }
    String[] chave = n.isEmpty() ? null : new String[]{n, exercicio + "", componente.Util.quotarStr(orgao)};
    comum.rcms.RCMSCad r = new comum.rcms.RCMSCad(acesso, chave, orgao, exercicio, estoque, true, true, "", usuario, unidade,
        false, true, "", "", false, java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1, true, false, false,
        false, "", false, false, false, false, false, false, false, false, false);
    r.setVerificarSaldoContrato(true);
    r.setLimiteDispensaSubelemento(true);
    r.setPodeDesbloquear(true);
    return r;
  }

  /**
   * Lê backend.properties do diretório de trabalho para as propriedades do sistema, sem trocar as
   * já definidas (-Dchave=valor), e preenche o contexto.
   */
  public static void lerConfiguracao() throws Exception {
    Properties p = new Properties();
    InputStream in = new FileInputStream("backend.properties");
    try {
      p.load(in);
    } finally {
      in.close();
    }
    for (String chave : p.stringPropertyNames())
      if (System.getProperty(chave) == null)
        System.setProperty(chave, p.getProperty(chave));
    orgao = System.getProperty("orgao");
    exercicio = Integer.parseInt(System.getProperty("exercicio"));
    estoque = Integer.parseInt(System.getProperty("estoque"));
    unidade = System.getProperty("unidade");
    usuario = System.getProperty("usuario");
  }

  public static void main(String[] args) throws Exception {
    lerConfiguracao();
    acesso = new Acesso(System.getProperty("banco.url"), System.getProperty("banco.usuario"),
        System.getProperty("banco.senha"));
    AtualizadorBase.criarBase(acesso, false);
    int n = AtualizadorBase.atualizar(acesso);
    System.out.println(n + " atualizações aplicadas à base de dados.");
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        new Principal().setVisible(true);
      }
    });
  }
}
