/*
 * One supplier line of an RCMS form. When the CPF/CNPJ field loses focus, buscar takes the digits
 * typed there and looks up FORNECEDOR by document or by number, applying any legal-person or
 * natural-person restriction. mostrar then stores the id and document and shows the result. The
 * owner sets id_fornecedor_anterior and salvo to record what is already persisted, and isAlterado
 * compares the current id with the previous one. Removing asks for confirmation, reports the
 * previous id to aposRemoverFisicamente when the line was saved, then detaches the panel and calls
 * aposRemover.
 */
package comum.rcms;

import componente.Acesso;
import componente.Util;
import comum.Funcao;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Uma linha de fornecedor da RCMS: CPF/CNPJ (ou codigo), nome, busca por nome e remocao.
 */
public class Fornecedor extends JPanel {

  public interface Callback {

    void acao(int id_fornecedor);
  }

  private Acesso acesso;
  private String id_orgao;
  private int id_rcms;
  private int id_exercicio;
  /**
   * -1 means no supplier is selected; mostrar(-1, ...) returns the line to this state.
   */
  private int id_fornecedor = -1;
  private int id_fornecedor_anterior = -1;
  private String cnpjCpf = "";
  private boolean salvo;
  private boolean somentePessoaJuridica;
  private boolean somentePessoaFisica;
  private boolean somenteLeitura;
  private componente.Callback aposRemover;
  private Callback aposRemoverFisicamente;
  JTextField txtCpfCnpj = new JTextField(14);
  JTextField txtNome = new JTextField(40);
  JButton btnBuscar = new JButton("Buscar");
  JButton btnRemover = new JButton("Remover");

  public Fornecedor(Acesso acesso, String id_orgao, int id_rcms, int id_exercicio) {
    super(new FlowLayout(FlowLayout.LEFT, 4, 2));
    this.acesso = acesso;
    this.id_orgao = id_orgao;
    this.id_rcms = id_rcms;
    this.id_exercicio = id_exercicio;
    txtNome.setEditable(false);
    btnBuscar.setVisible(false);
    add(new JLabel("CPF/CNPJ ou código:"));
    add(txtCpfCnpj);
    add(txtNome);
    add(btnBuscar);
    add(btnRemover);
    // Caps the height at the preferred height, so a parent layout that honours maximum size does
    // not stretch the line vertically.
    setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));
    txtCpfCnpj.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        // Non-digits are removed: "123.456.789-01" becomes "12345678901", eleven digits, which is
        // looked up as a document.
        buscar(txtCpfCnpj.getText().replaceAll("\\D", ""));
      }
    });
    ActionListener pesquisar = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The search dialog starts from the text in the name field; the first returned value goes
        // to buscar, where its length decides between document and code.
        String[] f = Funcao.buscarFornecedor(Fornecedor.this.acesso, Fornecedor.this.id_orgao, txtNome.getText(), "Pesquisar Fornecedor");
        if (f != null) {
          buscar(f[0]);
        }
      }
    };
    btnBuscar.addActionListener(pesquisar);
    txtNome.addActionListener(pesquisar);
    btnRemover.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!somenteLeitura && Util.confirmado("Deseja remover o fornecedor?")) {
          // The previously saved id goes to the owner only for a line marked salvo; the panel is
          // then removed from the screen either way.
          if (salvo && aposRemoverFisicamente != null) {
            aposRemoverFisicamente.acao(id_fornecedor_anterior);
          }
          remover();
        }
      }
    });
  }

  /** Procura o fornecedor pelo CPF/CNPJ (11 ou 14 digitos) ou, com menos digitos, pelo codigo. */
  void buscar(String chave) {
    // An empty key clears the line without querying.
    if (chave.isEmpty()) {
      mostrar(-1, "", "");
      return;
    }
    try {
      PreparedStatement ps = acesso.getConexao().prepareStatement("select ID_FORNECEDOR, NOME, CPF_CNPJ from FORNECEDOR where ID_ORGAO = ? and "
              + (chave.length() >= 11 ? "CPF_CNPJ = ?" : "ID_FORNECEDOR = ?"));
      try {
        ps.setString(1, id_orgao);
        ps.setObject(2, chave.length() >= 11 ? chave : (Object) Integer.valueOf(chave));
        ResultSet rs = ps.executeQuery();
        if (!rs.next()) {
          Util.mensagemAlerta("Fornecedor não encontrado!");
          mostrar(-1, "", "");
          return;
        }
        // The stored document is reduced to digits: 14 means a legal person and 11 a natural
        // person, and the restriction flags are checked against these lengths.
        String doc = Util.extrairStr(rs.getString(3)).replaceAll("\\D", "");
        if (somentePessoaJuridica && doc.length() != 14) {
          Util.mensagemAlerta("Para esta despesa o fornecedor deve ser pessoa jurídica!");
          mostrar(-1, "", "");
        } else if (somentePessoaFisica && doc.length() != 11) {
          Util.mensagemAlerta("Para esta despesa o fornecedor deve ser pessoa física!");
          mostrar(-1, "", "");
        } else {
          mostrar(rs.getInt(1), rs.getString(2), doc);
        }
      } finally {
        // The statement is closed even on the early return for a supplier that was not found.
        ps.close();
      }
    } catch (Exception e) {
      Util.erro("Falha ao buscar o fornecedor.", e);
    }
  }

  private void mostrar(int id, String nome, String doc) {
    id_fornecedor = id;
    cnpjCpf = doc;
    txtCpfCnpj.setText(doc);
    // The name shows as number, dash, name, for example "57 - name"; an empty line shows nothing.
    txtNome.setText(id == -1 ? "" : id + " - " + nome);
  }

  public int getId_fornecedor() {
    return id_fornecedor;
  }

  public void setId_fornecedor(int id_fornecedor) {
    // Loading by id briefly lifts both person-type restrictions, so a stored supplier is always
    // shown; the flags are restored afterwards.
    boolean pj = somentePessoaJuridica, pf = somentePessoaFisica;
    somentePessoaJuridica = somentePessoaFisica = false;
    buscar(id_fornecedor == -1 ? "" : id_fornecedor + "");
    somentePessoaJuridica = pj;
    somentePessoaFisica = pf;
  }

  public int getId_fornecedor_anterior() {
    return id_fornecedor_anterior;
  }

  public void setId_fornecedor_anterior(int id_fornecedor_anterior) {
    this.id_fornecedor_anterior = id_fornecedor_anterior;
  }

  public boolean isSalvo() {
    return salvo;
  }

  public void setSalvo(boolean salvo) {
    this.salvo = salvo;
  }

  public boolean isAlterado() {
    // True when the current id differs from the one last recorded; two -1 values count as
    // unchanged.
    return id_fornecedor != id_fornecedor_anterior;
  }

  /** Tira a linha da tela (sem apagar do banco) e avisa o callback. */
  public void remover() {
    // Only the panel is removed; no SQL runs here.
    java.awt.Container pai = getParent();
    if (pai != null) {
      pai.remove(this);
      pai.revalidate();
      pai.repaint();
    }
    if (aposRemover != null) {
      aposRemover.acao();
    }
  }

  public String getCnpjCpf() {
    return cnpjCpf;
  }

  public void setSomentePessoaJuridica(boolean b) {
    somentePessoaJuridica = b;
  }

  public void setSomentePessoaFisica(boolean b) {
    somentePessoaFisica = b;
  }

  public void setAposRemover(componente.Callback aposRemover) {
    this.aposRemover = aposRemover;
  }

  public void setAposRemoverFisicamente(Callback aposRemoverFisicamente) {
    this.aposRemoverFisicamente = aposRemoverFisicamente;
  }

  public void setSomenteLeitura(boolean b) {
    // The remove listener also checks somenteLeitura, besides the button being disabled here.
    somenteLeitura = b;
    txtCpfCnpj.setEditable(!b);
    btnBuscar.setEnabled(!b);
    btnRemover.setEnabled(!b);
  }

  public void setPesquisaFornecedor(boolean b) {
    // The name field becomes editable only for searching, and Enter in it starts the search.
    txtNome.setEditable(b);
    btnBuscar.setVisible(b);
  }

  public void obterFocoNoCPFCNPJ() {
    txtCpfCnpj.requestFocus();
  }
}
