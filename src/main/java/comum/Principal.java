package comum;

import comum.basedados.AtualizadorBase;
import comum.cadastro.fornecedor.FornecedorCad;
import comum.cadastro.ContratoCad;
import comum.cadastro.MaterialCad;
import comum.licitacao.AtaRegistro;
import componente.Acesso;
import componente.Callback;
import componente.Util;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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
    JMenuItem mnuFornecedor = new JMenuItem("Fornecedor");
    mnuFornecedor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String cod = JOptionPane.showInputDialog(Principal.this, "Código do fornecedor (vazio para um novo):");
        if (cod != null)
          abrirFornecedor(cod);
      }
    });
    mnuCadastros.add(mnuFornecedor);
    setJMenuBar(barra);
    JMenuItem mnuAtas = new JMenuItem("Atas de Registro de Preços");
    mnuAtas.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        abrirAtas();
      }
    });
    mnuCadastros.add(mnuAtas);
    JMenuItem mnuMaterial = new JMenuItem("Material");
    mnuMaterial.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String codigo = JOptionPane.showInputDialog(Principal.this, "Código do material (vazio para um novo):");
        if (codigo != null)
          abrirMaterial(codigo);
      }
    });
    mnuCadastros.add(mnuMaterial);
    JMenuItem mnuContrato = new JMenuItem("Contrato");
    mnuContrato.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String numero = JOptionPane.showInputDialog(Principal.this, "Número do contrato (vazio para um novo):");
        ContratoCad tela = numero == null ? null : contrato(numero);
        if (tela != null)
          abrir("Contrato", tela);
      }
    });
    mnuCadastros.add(mnuContrato);
    JMenuItem mnuRcms = new JMenuItem("RCMS");
    mnuRcms.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String n = JOptionPane.showInputDialog(Principal.this, "Número da RCMS (vazio para uma nova):");
        if (n != null)
          abrirRcms(n);
      }
    });
    mnuCadastros.add(mnuRcms);
    setSize(800, 600);
    setLocationRelativeTo(null);
  }

  /** Abre a tela numa janela própria (um Frame: telas e diálogos delas pedem um Frame por dono). */
  static void abrir(String titulo, Component tela) {
    JFrame janela = new JFrame(titulo);
    janela.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    janela.add(tela);
    janela.pack();
    Rectangle area = janela.getGraphicsConfiguration().getBounds();
    janela.setSize(Math.min(janela.getWidth(), area.width), Math.min(janela.getHeight(), area.height));
    janela.setLocationRelativeTo(null);
    janela.setVisible(true);
  }

  /** Abre o cadastro do fornecedor de código cod no órgão, ou um novo com cod vazio. */
  public FornecedorCad abrirFornecedor(String cod) {
    Integer id = null;
    if (cod.trim().length() > 0) {
      id = Util.isInteger(cod.trim()) ? Integer.valueOf(cod.trim()) : -1;
      if (Funcao.buscarNomeFornecedor(acesso, orgao, id) == null) {
        Util.mensagemAlerta("Fornecedor " + cod.trim() + " não encontrado!");
        return null;
      }
    }
    FornecedorCad cad = new FornecedorCad(acesso, orgao, id, false);
    abrir("Fornecedor", cad);
    return cad;
  }

  /** Lista das atas de registro de preços do órgão e do exercício, de todos os processos. */
  public AtaRegistro abrirAtas() {
    final AtaRegistro[] tela = new AtaRegistro[1];
    tela[0] = new AtaRegistro(acesso, new Callback() {
      public void acao() {
        SwingUtilities.getWindowAncestor(tela[0]).dispose();
      }
    }, usuario, null, false, null, exercicio, orgao);
    abrir("Atas de Registro de Preços", tela[0]);
    return tela[0];
  }

  /** Material do código (###.#### ou só os dígitos), ou um novo com o código vazio, no estoque do usuário. */
  public MaterialCad abrirMaterial(String codigo) {
    String id = Util.desmascarar("###.####", codigo).trim();
    try {
      PreparedStatement ps = acesso.getConexao().prepareStatement(
          "SELECT 1 FROM ESTOQUE_MATERIAL WHERE ID_MATERIAL = ?");
      try {
        ps.setString(1, id);
        if (id.length() > 0 && !ps.executeQuery().next()) {
          Util.mensagemAlerta("Material não encontrado: " + codigo);
          return null;
        }
      } finally {
        ps.close();
      }
    } catch (Exception e) {
      Util.erro("Falha ao buscar o material.", e);
      return null;
    }
    MaterialCad tela = new MaterialCad(acesso, id.length() == 0 ? null : new String[] {Util.quotarStr(id)}, estoque,
        false, false, usuario, false);
    abrir("Material", tela);
    return tela;
  }

  /**
   * Tela de contrato do número dado (com ou sem a barra), ou vazia para um novo quando o número
   * está em branco; null, com aviso, se o número não está cadastrado no órgão. A data de
   * homologação da licitação é exigida se CONTABIL_PARAMETRO.VALIDAR_DT_HOMOLOGA = 'S'.
   */
  public static ContratoCad contrato(String numero) {
    String id = numero.replace("/", "").trim();
    boolean validarDtHomologa;
    try {
      Connection c = acesso.novaConexao();
      try {
        PreparedStatement ps = c.prepareStatement("select count(*), (select max(VALIDAR_DT_HOMOLOGA) from CONTABIL_PARAMETRO"
            + " where ID_ORGAO = ?) from CONTABIL_CONTRATO where ID_CONTRATO = ? and ID_ORGAO = ?");
        ps.setString(1, orgao);
        ps.setString(2, id);
        ps.setString(3, orgao);
        ResultSet rs = ps.executeQuery();
        rs.next();
        if (id.length() > 0 && rs.getInt(1) == 0) {
          Util.mensagemAlerta("Contrato " + numero + " não cadastrado!");
          return null;
        }
        validarDtHomologa = "S".equals(rs.getString(2));
      } finally {
        c.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    String[] chave = id.length() == 0 ? null : new String[]{Util.quotarStr(id), Util.quotarStr(orgao)};
    return new ContratoCad(acesso, chave, orgao, null, null, false, usuario, exercicio, validarDtHomologa);
  }

  /**
   * A RCMS de número 'numero' (vazio: uma nova) com o órgão, exercício, estoque, unidade e usuário
   * da configuração; imprime a RCMS nova ao salvar. Null quando o número não existe.
   */
  public static comum.rcms.RCMSCad rcms(String numero) {
    String n = numero.trim();
    if (!n.isEmpty() && (!n.matches("\\d+") || Funcao.getStatusRCMS(acesso, orgao, exercicio, Integer.parseInt(n)) == null)) {
      Util.mensagemAlerta("RCMS não encontrada!");
      return null;
    }
    String[] chave = n.isEmpty() ? null : new String[]{n, exercicio + "", Util.quotarStr(orgao)};
    comum.rcms.RCMSCad r = new comum.rcms.RCMSCad(acesso, chave, orgao, exercicio, estoque, true, true, "", usuario, unidade,
        false, true, "", "", false, java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1, true, false, false,
        false, "", false, false, false, false, false, false, false, false, false);
    r.setVerificarSaldoContrato(true);
    r.setLimiteDispensaSubelemento(true);
    r.setPodeDesbloquear(true);
    return r;
  }

  /** Mostra a RCMS numa janela própria. */
  public static comum.rcms.RCMSCad abrirRcms(String numero) {
    comum.rcms.RCMSCad r = rcms(numero);
    if (r != null) {
      abrir("RCMS", r);
      // a faixa de baixo (saldos, Ajuda) tem largura preferida 0: a janela empacotada a cortava
      java.awt.Window w = javax.swing.SwingUtilities.getWindowAncestor(r);
      w.setSize(Math.max(w.getWidth(), 870), w.getHeight());
    }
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
