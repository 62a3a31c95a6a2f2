package comum.rcms;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.janela.DlgProgresso;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RCMSCad extends ModeloCadastro {
  Acesso acesso;
  private String[] chaveRcms;
  String id_orgao;
  private String id_unidade;
  int id_exercicio;
  private int id_estoque;
  boolean usarFichaDespesa;
  private boolean salvarImprimir;
  private boolean bloqueado;
  private boolean podeDesbloquear;
  private String id_usuario;
  private String rodape;
  private String assinatura;
  private String cargo;
  private String mensagem;
  private boolean administrador;
  private boolean bloquearRcmsDataOf;
  private boolean usandoFichaDespesa = false;
  private boolean cotaMensal;
  private boolean cotaAnual;
  private boolean iniciando = true;
  boolean exibirSaldo = true;
  private boolean inserindo;
  private int competencia;
  private boolean exibirFichaGastoFixo;
  private boolean bloquearRcmsAoImprimir;
  boolean itemOrdenarNome;
  private boolean dataServidor;
  private boolean inserirPlaca;
  private boolean verificarLicitaContrato;
  private boolean verificarItensLicitacao;
  private boolean limiteDispensaSubelemento;
  RCMSItens itens;
  private String ult_processo;
  private String ult_convenio = "";
  RCMSCotacao cotacao;
  private Boolean naoVerificardDataContrato;
  private boolean arredondarItens;
  private boolean iniciado = false;
  private boolean naoVerificarAta;
  private boolean bloquearPrazo;

  interface CallbackBloquearRcms {

    public void bloquearRcms(boolean bloquear, boolean update);
  }
  private int ult_ficha = -1;
  private JButton btnAdicionarFornecedor;
  private JButton btnDesbloquear;
  private JButton btnSalvarSomente;
  private JCheckBox chkAdiantamento;
  private JCheckBox chkAutorizado;
  private JCheckBox chkCotacao;
  private JCheckBox chkReforco;
  private JCheckBox chkServico;
  private JComboBox comboReserva;
  private JLabel jLabel27;
  private JPanel jPanel1;
  private JLabel lbPlaca;
  private JPanel pnlCorpo;
  private JPanel pnlCotacao;
  private JPanel pnlDespesa;
  private JPanel pnlImportarLicitacao;
  private JPanel pnlItens;
  private JPanel pnlLabelDespesa;
  private JPanel pnlSaldo;
  private JTabbedPane tabPrincipal;
  private EddyNumericField txtCodFicha;
  private EddyFormattedTextField txtCodSubelemento;
  private EddyFormattedTextField txtContrato;
  private EddyFormattedTextField txtConvenio;
  private EddyFormattedTextField txtData;
  private JTextField txtDestino;
  private JComboBox txtFicha;
  private JComboBox txtModalidade;
  private JTextField txtNumero;
  private JComboBox txtPlaca;
  private JComboBox txtPrazo;
  public JTextField txtProcesso;
  public JComboBox txtSubelemento;

  // Retorna {limite de dispensa, valor ja comprometido}; sem limite quando a regra nao se aplica
  ItemFornecedor.ObterSaldos obterSaldosLimiteDispensa = new ItemFornecedor.ObterSaldos() {
    private HashSet<String> subs = new HashSet<>(Arrays.asList(new String[]{"339030", "339130", "339032", "339036",
      "339039", "339139", "449052", "449152"}));

    @Override
    public double[] obter() {
      String id_processo = RCMSCad.this.txtProcesso.getText().trim();
      boolean adiantamento = RCMSCad.this.chkAdiantamento.isSelected();
      String destino = RCMSCad.this.txtDestino.getText().toUpperCase();
      // Because && binds tighter than ||, this is (JUDICIAIS and ACOES) or (JUDICIAL and ACAO).
      // Accents are replaced only for the ACOES/ACAO check, after upper-casing.
      boolean acoesJudiciais = destino.indexOf("JUDICIAIS") != -1
        && destino.replaceAll("\u00c7", "C").replaceAll("\u00d5", "O").indexOf("ACOES") != -1
        || destino.indexOf("JUDICIAL") != -1
        && destino.replaceAll("\u00c7", "C").replaceAll("\u00c3", "A").indexOf("ACAO") != -1;
      // The dispensa limit applies only with expense records in use, the per-subelement limit on,
      // no process number, no advance, and a destination that does not name judicial actions.
      if(RCMSCad.this.usarFichaDespesa && RCMSCad.this.limiteDispensaSubelemento && id_processo.isEmpty()
        && !adiantamento && !acoesJudiciais) {
        // A modality must be selected, or this throws. Its id must parse as an integer.
        int id_modalidade = Integer.parseInt(((CampoValor) RCMSCad.this.txtModalidade.getSelectedItem()).getId());
        switch(id_modalidade) {
          // Only modalities 5 and 6 are limited, but the committed total below also counts
          // modality 9.
          case 5:
          case 6: {
            // The subelement code must have at least six characters. Only its first six are
            // compared against the set.
            String subelemento = RCMSCad.this.getSubelemento().substring(0, 6);
            String id_subelemento = ((CampoValor) RCMSCad.this.txtSubelemento.getSelectedItem()).getId();
            if(subs.contains(subelemento)) {
              // This gives the dispensa process of the organ and exercise. RCMS records under that
              // process or under no process count toward the total.
              String sql_id_processo_disp = "(select first 1 ID_PROCESSO_DISP from RCMS_PARAMETRO where ID_ORGAO = "
                + Util.quotarStr(RCMSCad.this.id_orgao) + " and ID_EXERCICIO = " + RCMSCad.this.id_exercicio + ")";
              // This sums the winning supplier item values up to the form's date. The current RCMS
              // is counted even if it is marked excluded.
              String sql_rcms = new StringBuilder()
                .append("select SUM(RFI.VALOR) from RCMS R\nleft join RCMS_FORNECE_ITEM RFI on RFI.ID_RCMS = R.ID_RCMS and RFI.ID_EXERCICIO = R.ID_EXERCICIO and RFI.ID_ORGAO = R.ID_ORGAO\nwhere RFI.VENCEDOR = 'S' and R.ID_SUBELEMENTO = ")
                .append(id_subelemento).append(" and R.ID_EXERCICIO = ").append(RCMSCad.this.id_exercicio)
                .append(" and R.ID_ORGAO = ").append(Util.quotarStr(RCMSCad.this.id_orgao))
                .append(" and (R.EXCLUIDA = 'N' or R.ID_RCMS = ").append(RCMSCad.this.getId_rcms()).append(") and ")
                .append("R.DATA <= ").append(Util.parseSqlDate(RCMSCad.this.txtData.getText())).append(" and ")
                .append("R.ID_MODALIDADE in (5, 6, 9) and (R.ID_PROCESSO = ").append(sql_id_processo_disp)
                .append(" or R.ID_PROCESSO is null or trim(R.ID_PROCESSO) = '')").toString();
              String sql_limite_dispensa = "select first 1 LIMITE_DISPENSA from RCMS_PARAMETRO where ID_ORGAO = "
                + Util.quotarStr(RCMSCad.this.id_orgao) + " and ID_EXERCICIO = " + RCMSCad.this.id_exercicio;
              // Both values are read in one single-row select against RDB$DATABASE, so v always
              // has one row.
              String sql = new StringBuilder().append("select (").append(sql_rcms).append(") as VL_RCMS_ABERTO, ")
                .append("(").append(sql_limite_dispensa).append(") as LIMITE_DISPENSA from ").append("RDB$DATABASE")
                .toString();
              Vector<Object[]> v = RCMSCad.this.acesso.getVector(sql);
              double vl_rcms = Util.extrairDouble(v.get(0)[0]);
              double vl_limite_dispensa = Util.extrairDouble(v.get(0)[1]);
              // The order is limit first, committed second. Both are truncated to two decimals,
              // e.g. 17600.999 becomes 17600.99.
              return new double[]{Util.truncarValor(vl_limite_dispensa, 2), Util.truncarValor(vl_rcms, 2)};
            }
            // Double.MAX_VALUE with 0.0 committed means no limit applies.
            return new double[]{Double.MAX_VALUE, 0.0};
          }
          default:
            return new double[]{Double.MAX_VALUE, 0.0};
        }
      }
      return new double[]{Double.MAX_VALUE, 0.0};
    }
  };

  /**
   * This lets child panels lock or unlock the form through setBloqueado.
   */
  CallbackBloquearRcms callbackBloquearRcms = new CallbackBloquearRcms() {
    @Override
    public void bloquearRcms(boolean b, boolean update) {
      RCMSCad.this.setBloqueado(b, update);
    }
  };

  public RCMSCad(Acesso acesso, String[] chave, String id_orgao, int id_exercicio, int id_estoque, boolean usarFichaDespesa, boolean salvarImprimir, String rodape, String id_usuario, String id_unidade, boolean administrador, boolean saldoSub, String assinatura, String cargo, boolean cotaAnual, int competencia, boolean bloquearRcmsAoImprimir, String mensagem, boolean bloquearRcmsDataOF, boolean inserirPlaca, boolean verificarLicitaContrato, boolean verificarItensLicitacao, boolean naoVerificardDataContrato, boolean prazoPgto, boolean arredondarItens, boolean naoVerificarAta, boolean bloquearPrazo) {
    // Delegates with exibirFichaGastoFixo true and itemOrdenarNome and dataServidor false.
    // saldoSub fills the cotaMensal slot.
    this(acesso, chave, id_orgao, id_exercicio, id_estoque, usarFichaDespesa, salvarImprimir, rodape, id_usuario, id_unidade, administrador, saldoSub, assinatura, cargo, cotaAnual, competencia, true, bloquearRcmsAoImprimir, false, false, mensagem, bloquearRcmsDataOF, inserirPlaca, verificarLicitaContrato, verificarItensLicitacao, naoVerificardDataContrato, prazoPgto, arredondarItens, naoVerificarAta, bloquearPrazo);
  }

  public RCMSCad(Acesso acesso, String[] chave, String id_orgao, int id_exercicio, int id_estoque, boolean usarFichaDespesa, boolean salvarImprimir, String rodape, String id_usuario, String id_unidade, boolean administrador, boolean cotaMensal, String assinatura, String cargo, boolean cotaAnual, int competencia, boolean exibirFichaGastoFixo, boolean bloquearRcmsAoImprimir, boolean itemOrdenarNome, boolean dataServidor, String mensagem, boolean bloquearRcmsDataOf, boolean inserirPlaca, boolean verificarLicitaContrato, boolean verificarItensLicitacao, boolean naoVerificardDataContrato, boolean prazoPgto, boolean arredondarItens, boolean naoVerificarAta, boolean bloquearPrazo) {
    // Key order ID_RCMS, ID_EXERCICIO, ID_ORGAO matches chaveRcms[0..2] in the SQL below.
    super(acesso, "RCMS", new String[]{"ID_RCMS", "ID_EXERCICIO", "ID_ORGAO"}, null);

    this.acesso = acesso;
    this.chaveRcms = chave;
    this.id_orgao = id_orgao;
    this.id_exercicio = id_exercicio;
    this.id_estoque = id_estoque;
    this.id_unidade = id_unidade;
    this.usarFichaDespesa = usarFichaDespesa;
    this.salvarImprimir = salvarImprimir;
    this.administrador = administrador;
    this.cotaMensal = cotaMensal;
    this.rodape = rodape;
    this.assinatura = assinatura;
    this.cargo = cargo;
    this.mensagem = mensagem;
    this.id_usuario = id_usuario;
    this.cotaAnual = cotaAnual;
    this.competencia = competencia;
    this.exibirFichaGastoFixo = exibirFichaGastoFixo;
    this.bloquearRcmsAoImprimir = bloquearRcmsAoImprimir;
    this.bloquearRcmsDataOf = bloquearRcmsDataOf;
    this.itemOrdenarNome = itemOrdenarNome;
    this.dataServidor = dataServidor;
    this.inserirPlaca = inserirPlaca;
    this.verificarLicitaContrato = verificarLicitaContrato;
    this.verificarItensLicitacao = verificarItensLicitacao;
    this.naoVerificardDataContrato = naoVerificardDataContrato;
    this.arredondarItens = arredondarItens;
    this.naoVerificarAta = naoVerificarAta;
    this.bloquearPrazo = bloquearPrazo;

    final String[] chave_ = chave;
    final boolean usarFichaDespesa_ = usarFichaDespesa;

    // The worker thread must start before super.setVisible, because the modal dialog blocks there
    // until dispose. The constructor therefore resumes only after loading ends.
    DlgProgresso dlg = new DlgProgresso((Frame) getTopLevelAncestor(), true) {
      @Override
      public void setVisible(boolean b) {
        if(b) {
          new Thread() {
            @Override
            public void run() {
              try {
                initComponents();
                // Exercises before 2013 use the shorter subelement code mask.
                if(id_exercicio < 2013) {
                  txtCodSubelemento.setMask("#.#.##.##.##");
                } else {
                  txtCodSubelemento.setMask("#.#.##.##.##.###");
                }
                if(usarFichaDespesa_) {
                  // The fourth tab is disabled when expense records are used.
                  tabPrincipal.setEnabledAt(3, false);
                  txtConvenio.setEditable(false);
                }
                if(dataServidor) {
                  txtData.setEditable(false);
                }
                setChaveValor(chave_);
                btnSalvarSomente.setVisible(false);
                setRoot(pnlCorpo);
                preencherCombos();

                if(inserirPlaca) {
                  lbPlaca.setVisible(true);
                  txtPlaca.setVisible(true);
                } else {
                  lbPlaca.setVisible(false);
                  txtPlaca.setVisible(false);
                }

                itens = new RCMSItens(RCMSCad.this);
                itens.setVerificarItensLicitacao(verificarItensLicitacao);
                pnlItens.add(itens, "Center");

                cotacao = new RCMSCotacao(RCMSCad.this, arredondarItens);
                pnlCotacao.add(cotacao, "Center");

                if(isInsercao()) {
                  novoRegistro();
                  setData();
                } else {
                  // The mask is removed so the stored contract value loads raw. It is then
                  // reapplied and the text set again so it shows formatted.
                  String maskContrato = txtContrato.getMask();
                  txtContrato.setMask(null);
                  inserirValoresCampos();
                  String id_contrato = txtContrato.getText().trim();
                  txtContrato.setText("");
                  txtContrato.setMask(maskContrato);
                  txtContrato.setText(id_contrato);
                  // An existing record counts as using an expense record only if one was loaded
                  // into the combo.
                  usandoFichaDespesa = txtFicha.getSelectedIndex() != -1;
                  itens.preencherTabelaItem();
                  exibirFornecedores();
                  cotacao.atualizarCotacao();
                  txtNumero.setText(chave_[0]);

                  chkServicoActionPerformed(null);
                }
                // These flags change only after all fields are loaded, so handlers fired during
                // loading still see iniciando true.
                inserindo = isInsercao();
                iniciando = false;

                chkServico.setVisible(!usarFichaDespesa_);

                // The balance is computed only for existing records.
                if(!isInsercao()) {
                  calcularSaldo();
                }

                showFichaDespesa(usarFichaDespesa_);
              } finally {
                // This runs even if loading throws. Toggling visibility refreshes the panel, and
                // dispose releases the blocked constructor.
                RCMSCad.this.setVisible(false);
                RCMSCad.this.setVisible(true);
                dispose();
              }
            }
          }.start();
        }
        super.setVisible(b);
      }
    };
    dlg.getLabel().setText("Obtendo informações...");
    dlg.setIndeterminado(true);
    dlg.setVisible(true);

    // This is reached only after the progress dialog is disposed.
    iniciado = true;
    jLabel27.setVisible(false);
    comboReserva.setVisible(false);
  }

  private void proximoFoco(char tecla) {
    // Enter moves focus to the next component. Other keys are ignored.
    if(tecla == '\n') {
      Component c = ((Window) getTopLevelAncestor()).getFocusOwner();
      c.transferFocus();
    }
  }

  protected void eventoF1() {
    tabPrincipal.setSelectedIndex(0);
  }

  protected void eventoF2() {
    tabPrincipal.setSelectedIndex(1);
  }

  protected void eventoF3() {
    tabPrincipal.setSelectedIndex(2);
  }

  protected void eventoF4() {
    if(pnlImportarLicitacao.isVisible()) {
      tabPrincipal.setSelectedIndex(3);
    }
  }

  protected void eventoF5() {
    // F5 works only on the first tab, and only while the button is shown and enabled.
    if(btnAdicionarFornecedor.isVisible() && btnAdicionarFornecedor.isEnabled() && tabPrincipal.getSelectedIndex() == 0) {
      btnAdicionarFornecedorActionPerformed(null);
    }
  }

  public void setExibirSaldo(boolean exibirSaldo) {
    this.exibirSaldo = exibirSaldo;
  }
  /**
   * Null means the stock is not resolved yet. Once set, it is reused for the life of the form.
   */
  private String cache_estoque = null;

  int getIdEstoque() {
    if(cache_estoque != null) {
      return Integer.parseInt(cache_estoque);
    }

    if(isInsercao()) {
      cache_estoque = id_estoque + "";
      return id_estoque;
    } else {
      // An existing RCMS takes the stock of its first item that has one. Otherwise it falls back
      // to the stock given to the constructor.
      String sql = "SELECT FIRST 1 ID_ESTOQUE FROM RCMS_ITEM WHERE ID_RCMS = " + chaveRcms[0] + " AND ID_EXERCICIO = " + chaveRcms[1] + " AND ID_ORGAO = " + chaveRcms[2] + " AND ID_ESTOQUE IS NOT NULL";
      EddyDataSource.Query qry = acesso.newQuery(sql);
      if(qry.next()) {
        cache_estoque = qry.getInt(1) + "";
        return qry.getInt(1);
      } else {
        cache_estoque = id_estoque + "";
        return id_estoque;
      }
    }
  }

  @Override
  public void setChaveValor(String[] chave) {
    super.setChaveValor(chave);
    // chave[0] must parse as an integer. A null key clears the id.
    if(chave != null) {
      setId_rcms(Integer.parseInt(chave[0]));
      atualizarMensagem();
    } else {
      setId_rcms(null);
    }

  }

  private void showFichaDespesa(boolean b) {
    jPanel1.setVisible(b);
    pnlDespesa.setVisible(b);
    pnlLabelDespesa.setVisible(b);
    pnlSaldo.setVisible(b);
  }

  @Override
  public void inserirValoresCampos() {
    super.inserirValoresCampos();
    // Columns are read by position below, so keep this order.
    String sql = "SELECT ID_SUBELEMENTO, REFORCO, AUTORIZADO_COMPRA, AUTORIZADO, ADIANTAMENTO, SERVICO, PRAZO, BLOQUEADO, PLACA_VEICULO, DATA_AUTORIZACAO, COTACAO, ID_RESERVA_ITEM  FROM RCMS WHERE ID_RCMS = " + chaveRcms[0] + " AND ID_EXERCICIO = " + chaveRcms[1] + " AND ID_ORGAO = " + chaveRcms[2];
    EddyDataSource.Query qry = acesso.newQuery(sql);
    // The row is assumed to exist. Its result is not checked.
    qry.next();

    Util.selecionarItemCombo(qry.getString(1), txtSubelemento);
    if(Util.isInteger(txtCodFicha.getText())) {
      ult_ficha = Integer.parseInt(txtCodFicha.getText());
    }
    ult_processo = txtProcesso.getText();
    txtCodDestinoFocusLost(null);
    ult_convenio = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim();

    chkReforco.setSelected(qry.getString(2).equals("S"));
    // Any value other than 'N' leaves the box checked.
    chkAutorizado.setSelected(!qry.getString(3).equals("N"));
    // Once AUTORIZADO is 'S', the box is locked and shows the authorization date.
    chkAutorizado.setEnabled(!qry.getString(4).equals("S"));
    chkAdiantamento.setSelected(qry.getString(5).equals("S"));
    chkServico.setSelected(qry.getString(6).equals("S"));
    chkCotacao.setSelected(qry.getString(11).equals("S"));

    if(qry.getString(4).equals("S")){
      String dataTexto = Util.parseSqlToBrDate(qry.getString(10));
      chkAutorizado.setText("Autorizado para compra em " + dataTexto);
    }

    String prazo = qry.getString(7);
    if(txtPrazo.getSelectedIndex() == -1) {
      // para caso o prazo antigo não esteja cadastrado
      txtPrazo.setEditable(true);
      txtPrazo.setSelectedItem(prazo);
    }

    preencherReserva(true);

    CampoValor cv = new CampoValor();
    cv.setCampo(Util.extrairStr(qry.getInt("ID_RESERVA_ITEM")));
    comboReserva.setSelectedItem(cv);
    comboReserva.getItemCount();

    // false keeps setBloqueado from writing back while loading.
    setBloqueado(Util.extrairStr(qry.getString(8)).equals("S"), false);

    String veiculos = qry.getString(9);
    // Plates are stored separated by ';'. For example, "ABC1;XYZ2" becomes "ABC1 - name1; XYZ2 -
    // name2", and the trailing "; " is cut.
    String[] placas = veiculos.split(";");
    StringBuilder sb = new StringBuilder();
    // A failed lookup stops the loop silently, leaving only the plates read so far.
    try {
      for(String placa: placas) {
        if(!placa.toString().trim().isEmpty()) {
          sql = "select NOME from FROTA_VEICULO where PLACA = " + Util.quotarStr(placa) + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
          sb.append(placa).append(" - ").append(acesso.getPrimeiroValorStr(acesso.getConexao(), sql)).append("; ");
        }
      }
      if(sb.length() != 0) {
        sb.delete(sb.length() - 2, sb.length());
      }
    } catch(Exception ex) {
    }

    txtPlaca.setSelectedItem(sb.toString());
  }

  public void setPodeDesbloquear(boolean b) {
    podeDesbloquear = b;
    // The button is only ever shown here, never hidden.
    if(bloqueado && b) {
      btnDesbloquear.setVisible(true);
    }
  }

}
