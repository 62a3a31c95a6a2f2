/*
 * Edits one supplier row of FORNECEDOR, keyed by organ and supplier number, on top of
 * ModeloCadastro. Each input is named after its column and the panel is handed to setRoot; gravar
 * then takes the insert or update SQL from the base class. When saving a new supplier, gravar
 * first takes the organ's highest number plus one. It then runs the supplier statement and the
 * penalties with the same connection and commits once. After success, carregado stores the key,
 * shows the number and enables the penalties tab. The constructor either starts a blank record or
 * loads an existing one.
 */
package comum.cadastro.fornecedor;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Cadastro de fornecedor (tabela FORNECEDOR, chave ID_ORGAO + ID_FORNECEDOR) com a aba de
 * penalidades, gravadas na mesma transação, e o formulário XLS (FormularioXls).
 */
public class FornecedorCad extends ModeloCadastro {

  /**
   * Fills the state combo in this order; a new record starts with no state selected.
   */
  private static final String[] UFS = {"AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA", "PB",
    "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO"};

  private Acesso acesso;
  private String id_orgao;
  /**
   * Null while a new supplier has not been saved yet; gravar fills it before the insert SQL is
   * built.
   */
  private Integer id_fornecedor;
  private Penalidades penalidades;
  private JTabbedPane tabs = new JTabbedPane();
  private JLabel lblCodigo = new JLabel();
  JButton btnSalvar = new JButton("Salvar");
  // Índice 0 = Jurídica (ID_TIPO 1), 1 = Física (ID_TIPO 2), como FormularioXls.importarXls supõe.
  JComboBox txtTipo = new JComboBox(new Object[]{new CampoValor("Jurídica", "1"), new CampoValor("Física", "2")});
  JComboBox txtUF = new JComboBox();
  JTextField txtCPFCNPJ = new JTextField(), txtNome = new JTextField(), txtFantasia = new JTextField(), txtFone = new JTextField(),
    txtFax = new JTextField(), txtEndereco = new JTextField(), txtBairro = new JTextField(), txtCidade = new JTextField(),
    txtNumero = new JTextField(), txtCEP = new JTextField(), txtInscMunicipal = new JTextField(),
    txtInscEstadual = new JTextField(), txtEmail = new JTextField(), txtUrl = new JTextField();
  EddyNumericField txtSalario = new EddyNumericField();
  JTextArea txtHistorico1 = new JTextArea(3, 30);

  /**
   * id_fornecedor null abre o formulário vazio para inclusão. consulta esconde as ações de
   * gravação e as de penalidade.
   */
  public FornecedorCad(Acesso acesso, String id_orgao, Integer id_fornecedor, boolean consulta) {
    // Key columns and their values: the organ goes through Util.quotarStr and the number is plain
    // text. With no supplier number, null values are passed.
    super(acesso, "FORNECEDOR", new String[]{"ID_ORGAO", "ID_FORNECEDOR"},
      id_fornecedor == null ? null : new String[]{Util.quotarStr(id_orgao), id_fornecedor.toString()});
    this.acesso = acesso;
    this.id_orgao = id_orgao;
    penalidades = new Penalidades(acesso, id_orgao, consulta);
    initComponents();
    btnSalvar.setVisible(!consulta);
    if (id_fornecedor == null) {
      novoRegistro();
    } else {
      // The fields are filled first; carregado then records the key, sets the code label and
      // points the penalties panel at this supplier.
      inserirValoresCampos();
      carregado(id_fornecedor);
    }
  }

  private void initComponents() {
    for (String uf : UFS) {
      txtUF.addItem(new CampoValor(uf, uf));
    }
    JPanel pnlCorpo = new JPanel(new GridBagLayout());
    Object[][] campos = {{"Código:", lblCodigo, null}, {"Tipo de Pessoa:", txtTipo, "ID_TIPO"}, {"CPF/CNPJ:", txtCPFCNPJ, "CPF_CNPJ"},
      {"Nome/Razão Social:", txtNome, "NOME"}, {"Fantasia:", txtFantasia, "FANTASIA"}, {"Telefone:", txtFone, "FONE"},
      {"Fax:", txtFax, "FAX"}, {"Endereço:", txtEndereco, "ENDERECO"}, {"Número:", txtNumero, "NUMERO"}, {"Bairro:", txtBairro, "BAIRRO"},
      {"Cidade:", txtCidade, "CIDADE"}, {"UF:", txtUF, "UF"}, {"CEP:", txtCEP, "CEP"}, {"Salário/Renda:", txtSalario, "SALARIO"},
      {"Inscrição Municipal:", txtInscMunicipal, "INSC_MUNICIPAL"}, {"Inscrição Estadual:", txtInscEstadual, "INSC_ESTADUAL"},
      {"E-mail:", txtEmail, "EMAIL"}, {"Homepage:", txtUrl, "URL"}, {"Finalidade:", txtHistorico1, "HISTORICO"}};
    GridBagConstraints g = new GridBagConstraints();
    g.insets = new Insets(2, 6, 2, 6);
    g.fill = GridBagConstraints.HORIZONTAL;
    // Row i holds the label in column 0 with no extra width and the field in column 1 with weight
    // 1, so fields take up the free horizontal space.
    for (int i = 0; i < campos.length; i++) {
      JComponent campo = (JComponent) campos[i][1];
      // The column name becomes the component name; the code label gets null because it is not a
      // column.
      campo.setName((String) campos[i][2]);
      g.gridy = i;
      g.gridx = 0;
      g.weightx = 0;
      pnlCorpo.add(new JLabel((String) campos[i][0]), g);
      g.gridx = 1;
      g.weightx = 1;
      // The text area is wrapped in a scroll pane, but the column name stays on the area itself.
      pnlCorpo.add(campo == txtHistorico1 ? new JScrollPane(campo) : campo, g);
    }
    // After the loop gridy is the last field row. The next row gets an empty panel with weighty 1,
    // which keeps the fields packed at the top.
    g.gridy++;
    g.weighty = 1;
    pnlCorpo.add(new JPanel(), g);
    setRoot(pnlCorpo);
    tabs.addTab("Dados", pnlCorpo);
    // The penalties tab is index 1; novoRegistro and carregado switch it off and on.
    tabs.addTab("Penalidades", penalidades);

    JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton btnExportar = new JButton("Exportar formulário XLS"), btnImportar = new JButton("Importar formulário XLS"),
      btnFechar = new JButton("Fechar");
    btnExportar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        FormularioXls.exportarEstrutura(SwingUtilities.getWindowAncestor(FornecedorCad.this), acesso, id_orgao);
      }
    });
    btnImportar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The import receives this form as a target, along with the window that owns it.
        FormularioXls.importarXls(SwingUtilities.getWindowAncestor(FornecedorCad.this), acesso, id_orgao, FornecedorCad.this);
      }
    });
    btnSalvar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        gravar();
      }
    });
    btnFechar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fechar();
      }
    });
    pnlBotoes.add(btnExportar);
    pnlBotoes.add(btnImportar);
    pnlBotoes.add(btnSalvar);
    pnlBotoes.add(btnFechar);
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
    add(pnlBotoes, BorderLayout.SOUTH);
  }

  /** Formulário vazio para um novo fornecedor; as penalidades só abrem depois da primeira gravação. */
  private void novoRegistro() {
    setChaveValor(null);
    id_fornecedor = null;
    lblCodigo.setText("(novo)");
    txtUF.setSelectedIndex(-1);
    penalidades.limpar();
    // Penalties need a supplier number, so the tab stays off until a save calls carregado.
    tabs.setEnabledAt(1, false);
  }

  private void carregado(int id) {
    id_fornecedor = id;
    setChaveValor(new String[]{Util.quotarStr(id_orgao), id + ""});
    lblCodigo.setText(id + "");
    penalidades.setId_fornecedor(id);
    tabs.setEnabledAt(1, true);
  }

  @Override
  protected boolean salvar() {
    // Only the name is required; this method validates and writes nothing.
    if (txtNome.getText().trim().isEmpty()) {
      Util.mensagemAlerta("Digite o nome do fornecedor!");
      return false;
    }
    return true;
  }

  @Override
  protected CampoValor[] camposExtrasInserir() {
    // Extra key columns for the insert. gravar assigns id_fornecedor before getSqlInsercao runs,
    // so the new number is used.
    return new CampoValor[]{new CampoValor(id_orgao, "ID_ORGAO"), new CampoValor(id_fornecedor + "", "ID_FORNECEDOR")};
  }

  /**
   * Grava o fornecedor e as penalidades numa só transação; em qualquer falha nada fica gravado.
   * Devolve true quando gravou.
   */
  boolean gravar() {
    if (!salvar()) {
      return false;
    }
    // The mode and the current id are captured before any change, so a failure can restore the id.
    boolean novo = isInsercao();
    Integer id = id_fornecedor;
    Connection c = getTransacao();
    try {
      try {
        if (novo) {
          // The next number is counted per organ, and an empty organ gives 1. For example, if the
          // highest existing number is 41, the new supplier gets 42. The read runs on the same
          // transaction as the insert.
          PreparedStatement ps = c.prepareStatement("select coalesce(max(ID_FORNECEDOR), 0) + 1 from FORNECEDOR where ID_ORGAO = ?");
          ps.setString(1, id_orgao);
          ResultSet rs = ps.executeQuery();
          rs.next();
          id_fornecedor = rs.getInt(1);
          ps.close();
        }
        Statement s = c.createStatement();
        s.executeUpdate(novo ? getSqlInsercao() : getSqlAlteracao());
        s.close();
        // Penalties are written on the same connection before commit, so a failure there also
        // undoes the supplier insert or update.
        penalidades.salvar(c);
        c.commit();
      } catch (Exception e) {
        // The inner catch rolls back and rethrows; the outer one restores the earlier id, so a
        // failed first save leaves the form still in new-record mode.
        c.rollback();
        throw e;
      }
    } catch (Exception e) {
      id_fornecedor = id;
      Util.erro("Falha ao salvar.", e);
      return false;
    }
    // Reached only after a commit.
    carregado(id_fornecedor);
    return true;
  }
}
