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
