/*
 * Swing form that creates and edits contract rows of CONTABIL_CONTRATO for one órgão, with tabs
 * for aditivos, attached documents, dotações, payments, balance and guarantees, notification
 * e-mails, reajuste and estorno. The ModeloCadastro base maps each named field to the column of
 * the same name. salvar only validates, and the camposExtras methods add TIPO, SITUACAO,
 * ENVIAR_EMAIL and ID_ORGAO. Aditivos are further CONTABIL_CONTRATO rows whose ID_CONTRATO is the
 * contract number plus a suffix and whose ID_PARENTE is that number; the grid handlers write them
 * directly. Most queries share the Connection transacao, which this class opens and closes itself
 * only when the caller supplies none.
 */
package comum.cadastro;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import comum.licitacao.DlgNomeContrato;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The iniciando flag stays true for the whole constructor, so the contratação and modalidade
 * change handlers do nothing while the combos are filled. Most lookups run on transacao; the
 * account lookups and the balance thread take their own connections from acesso.
 */
public class ContratoCad extends ModeloCadastro {

    /**
     * Variaveis Referente a Grid
     */
    private EddyTableModel eddyModelAditivos;
    /**
     * Row keys of the aditivo grid, kept index-aligned with eddyModelAditivos. Element i is a
     * String[] holding the already quoted ID_CONTRATO and ID_ORGAO of row i, so it can be
     * concatenated straight into the WHERE of an UPDATE or DELETE. A blank insertion row has no
     * element until salvarAditivo adds one.
     */
    private Vector chaveValorAditivo = new Vector();
    /**
     * Index of the aditivo row being inserted or edited, or -1 when there is none. inserirAditivo,
     * alterarAditivo and removerAditivo set it; save, cancel and remove read it.
     */
    private int posicaoEdicao = -1;
    /**
     * Mode of the aditivo grid. teclaPrecionada picks insert, save, cancel, remove or edit from
     * it, and salvarAditivo branches on INSERCAO versus ALTERACAO.
     */
    private StatusGrid statusGrid;
    private EddyTableModel mdlEmail;
    private JCheckBox chkEnviarEmail;
    private JCheckBox ckAtivo;
    private JLabel lbNumProcesso;
    private JPanel pnlCorpo;
    private JTabbedPane tbAbas;
    private JTable tblFichaDespesa;
    private EddyNumericField txtCodFornecedor;
    private JComboBox txtConta;
    private JComboBox txtContratacao;
    private EddyFormattedTextField txtData;
    private EddyFormattedTextField txtData1;
    private JTextField txtFornecedor;
    private EddyFormattedTextField txtLicitacao;
    private JComboBox txtModalidade;
    private EddyFormattedTextField txtNumero;
    private JTextArea txtObjeto;
    private JComboBox txtPrazo;
    private JTextField txtProcesso;
    private JComboBox txtTipo;
    private JComboBox txtTipoCredor;
    private EddyNumericField txtValor;
    private Acesso acesso;
    private String[] chave_valor;
    private componente.Callback callback;
    /**
     * Set by both buscarFornecedor overloads. salvar refuses to save while it is false, and
     * leaving the code field while it is false blanks both the code and the name.
     */
    private boolean fornecedor_encontrado = false;
    private String id_orgao;
    private Callback callbackNovoRegistro;
    /**
     * Connection used by most queries and by the direct saves. It is either the caller's
     * connection or one opened in the constructor and closed in fechar.
     */
    private Connection transacao;
    /**
     * Set to true, together with id_contrato_result, only by the Salvar & Fechar path, which is
     * taken when the caller supplied the transaction.
     */
    public boolean result = false;
    public String id_contrato_result = "";
    /**
     * Savepoint from the caller. When it is present, Cancelar rolls transacao back to it instead
     * of just closing the form.
     */
    private Savepoint sav;
    /**
     * When true, salvar also requires that the licitação exists and that the supplier is one of
     * its proponents, unless the modality is 5 or 9.
     */
    private boolean licitacao = false;
    /**
     * Start date text of the aditivo row when editing began. salvarAditivo checks its month too,
     * so an edit cannot move a row out of a closed month any more than into one.
     */
    private String dt_aditivo;
    private String usuario;
    private ContratoCadReajuste reajuste;
    private ContratoCadEstorno estorno;
    private int idExercicio;
    /**
     * When true, leaving the licitação field clears it if the matching process has no homologation
     * date.
     */
    private boolean validarDtHomologa;
    /**
     * Last row that atualizarDotacoes added to the dotação grid.
     */
    private EddyTableModel.Row linhaEdicao;

    /**
     * Opens a new contract prefilled from a purchasing process. contract_type is a position in the
     * contratação combo, not its id: 2 selects the third item, whose id is 95. The delegated
     * constructor has already set iniciando to false, so this selection fires selecionarVariacao
     * and picks the account. Tipo de credor position 0 is FORNECEDOR, and buscarFornecedor sets
     * fornecedor_encontrado so that salvar accepts the supplier.
     */
    public ContratoCad(Acesso acesso, String[] chave_valor, String id_orgao, String id_processo, int id_fornecedor, double total_value, String objeto, Connection transacao, Savepoint sav, int contract_type, boolean licitacao, String usuario, int idExercicio, boolean validarDtHomologa) {
        this(acesso, chave_valor, id_orgao, transacao, sav, licitacao, usuario, idExercicio, validarDtHomologa);
        txtProcesso.setText(id_processo);
        txtTipoCredor.setSelectedIndex(0);
        txtCodFornecedor.setValue(id_fornecedor);
        txtFornecedor.setText(buscarFornecedor(id_fornecedor));
        txtValor.setValue(total_value);
        txtObjeto.setText(objeto);
        txtContratacao.setSelectedIndex(contract_type);
        this.licitacao = licitacao;
        this.usuario = usuario;
        this.idExercicio = idExercicio;
    }

    /**
     * Lists every modality as its id padded to two digits, a dash and the name; for example, id 5
     * shows as "05 - " followed by the name. The raw id is kept as the item's campo. Nothing stays
     * selected, so salvar forces a choice. On a failure the error is shown and the items added so
     * far remain.
     */
    private void preencherModalidade() {
        try {
            String sql = "SELECT ID_MODALIDADE, NOME FROM LICITACAO_MODALIDADE";
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            while (rs.next()) {
                CampoValor v = new CampoValor();
                v.setValor(Util.formatar("00", rs.getInt(1)) + " - " + rs.getString(2));
                v.setCampo(rs.getString(1));
                txtModalidade.addItem(v);
            }
            rs.getStatement().close();
            txtModalidade.setSelectedIndex(-1);
        } catch (Exception e) {
            Util.erro("Falha ao preencher modalidades.", e);
        }
    }

    /**
     * Same layout as the modalities, limited to the prazos registered for this órgão. The padding
     * keeps ids up to 99 at two digits, so 7 becomes "07".
     */
    private void preencherPrazo() {
        try {
            String sql = "SELECT ID_PRAZO, DESCRICAO FROM CONTABIL_CONTRATO_PRAZO WHERE ID_ORGAO = " + Util.quotarStr(id_orgao);
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            while (rs.next()) {
                CampoValor v = new CampoValor();
                v.setValor(Util.formatar("00", rs.getInt(1)) + " - " + rs.getString(2));
                v.setCampo(rs.getString(1));
                txtPrazo.addItem(v);
            }
            rs.getStatement().close();
            txtPrazo.setSelectedIndex(-1);
        } catch (Exception e) {
            Util.erro("Falha ao preencher prazos.", e);
        }
    }

    /**
     * Opens an empty form for a new contract, with its own transaction. Through aposInserir,
     * callbackNovoRegistro receives the unmasked number once the contract is inserted.
     */
    public ContratoCad(Acesso acesso, String id_orgao, Callback callbackNovoRegistro, boolean licitacao, String usuario, int idExercicio, boolean validarDtHomologa) {
        this(acesso, null, id_orgao, null, null, licitacao, usuario, idExercicio, validarDtHomologa);
        this.callbackNovoRegistro = callbackNovoRegistro;
    }

    /**
     * Tab 1 is Arquivos. Showing it fires jPanel2ComponentShown, which loads the document list.
     */
    public void exibirArquivos() {
        tbAbas.setSelectedIndex(1);
    }

    /**
     * Builds the form and then branches. A new contract gets cleared fields and one blank aditivo
     * row. An existing contract loads its values, aditivos, e-mails, reajustes and estornos, and
     * has some fields locked when its month is closed. The supplier lookup and the process label
     * run last in both cases.
     */
    public ContratoCad(Acesso acesso, String[] chave_valor, String id_orgao, Connection transacao, Savepoint sav, final boolean licitacao, String usuario, int idExercicio, boolean validarDtHomologa) {
        super(acesso, "CONTABIL_CONTRATO", new String[]{"ID_CONTRATO", "ID_ORGAO"}, chave_valor);
        this.acesso = acesso;
        this.chave_valor = chave_valor;
        this.id_orgao = id_orgao;
        this.sav = sav;
        this.licitacao = licitacao;
        this.usuario = usuario;
        this.idExercicio = idExercicio;
        this.validarDtHomologa = validarDtHomologa;

        // Without a caller transaction, opens one and flags it for closing in fechar. With one,
        // save_transaction is set to false, so Salvar & Fechar writes with plain SQL and commits
        // on that shared connection instead of going through aplicar.
        if (transacao == null) {
            this.transacao = acesso.novaTransacao();
            fecharTransacao = true;
        } else {
            this.transacao = transacao;
            save_transaction = false;

        }
        // initComponents creates every field, so it must run before any line below touches them.
        initComponents();

        chkEnviarEmail.setSelected(true);

        // The reajuste and estorno panels become tabs 6 and 7, after the six tabs built in
        // initComponents. salvar reads the estorno total, and aplicar saves both panels.
        reajuste = new ContratoCadReajuste(acesso, id_orgao);
        estorno = new ContratoCadEstorno(acesso, id_orgao);
        tbAbas.addTab("Reajuste", reajuste);
        tbAbas.addTab("Estorno", estorno);
        setRoot(tbAbas);
        // txtConta gets its column name here rather than in initComponents with the others. The
        // base then stores the chosen ficha in ID_FICHA_VARIACAO.
        txtConta.setName("ID_FICHA_VARIACAO");
        // The combos are filled before the grids. iniciarTabelaAditivo adds the blank insertion
        // row in insert mode, and iniciarEmail installs the key model on the e-mail table.
        preencherCombos();
        iniciarTabelaAditivo();
        iniciarTabelaContrato();
        iniciarTabelaPagto();
        iniciarTabelaFicha();

        iniciarTabelaSubElemento();
        iniciarEmail();

        if (isInsercao()) {
            Util.limparCampos(pnlCorpo);
        } else {
            inserirValoresCampos();
            // The unmasked number, for example "0001/0002" as "00010002", keys the estorno,
            // reajuste, aditivo and e-mail lookups below.
            String id_contrato = Util.desmascarar(txtNumero.getMask(), txtNumero.getText());
            estorno.preencher(id_contrato);
            reajuste.preencher(id_contrato);
            preencherGridAtidivo();

            atualizarDotacoes();
            preencherEmail();

            // TIPO, SITUACAO and ENVIAR_EMAIL have no named field, so they are read back here in
            // the form camposExtrasSalvar writes them. TIPO is the combo position, so "1" selects
            // ATA DE REGISTRO DE PREÇOS. SITUACAO is 1 or 0 and ENVIAR_EMAIL is S or N; a null
            // SITUACAO counts as active and a null ENVIAR_EMAIL as send.
            String sql = "select TIPO, SITUACAO, ENVIAR_EMAIL from CONTABIL_CONTRATO where ID_CONTRATO = " + Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText())) + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
            Vector<Object[]> v = acesso.getVector(sql);

            if (v.get(0)[0] != null) {
                txtTipo.setSelectedIndex(Integer.parseInt((String) v.get(0)[0]));
            }

            Integer situacao = (Integer) v.get(0)[1];
            ckAtivo.setSelected(situacao == null || situacao == 1);

            String enviarEmail = (String) v.get(0)[2];
            chkEnviarEmail.setSelected(enviarEmail == null || enviarEmail.equals("S"));

            // BLOQUEAR UPDATE SE MES ENCERRADO (EXCETO PARA USUARIOS DE SUPERVISAO)
            int ano_dt = Util.getAno(Util.extrairDate(txtData.getText()));
            int mes_dt = Util.getMes(Util.extrairDate(txtData.getText()));
            if (comum.Funcao.mesEncerradoContabil(acesso.novaConexao(), id_orgao, ano_dt, mes_dt) && !usuario.equals("SUPERVISOR")) {
                txtData.setEditable(false);
                txtData1.setEditable(false);
                txtValor.setEditable(false);
                txtContratacao.setEnabled(false);
                txtTipoCredor.setEnabled(false);
                txtConta.setEnabled(false);
                txtCodFornecedor.setEditable(false);
                txtFornecedor.setEditable(false);
                txtNumero.setEditable(false);
                txtPrazo.setEnabled(false);
                txtTipo.setEnabled(false);
            }

            // This runs while iniciando is still true, so selecionarVariacao first checks the
            // stored ID_FICHA_VARIACAO.
            selecionarVariacao();
        }
        // Passing null works because the handler never reads the event. It resolves the name and
        // fornecedor_encontrado for the loaded code, or blanks the name.
        txtCodFornecedorKeyReleased(null);

        lbNumProcesso.setText(txtProcesso.getText());
        // From here on, contratação and modalidade changes trigger selecionarVariacao and
        // atualizarDotacoes.
        iniciando = false;
    }

    public void setCallback(final componente.Callback callback) {
        this.callback = callback;
    }

    /**
     * Tells whether another contract or aditivo in this órgão already uses id_contrato. When
     * editing, an id equal to the current key (key[0] with quotes and spaces removed) is not a
     * clash, so a record can be saved under its own number. The count compares against the trimmed
     * ID_CONTRATO, so stored padding does not hide a duplicate. For a new aditivo, key is null and
     * insercao is true, so the key branch is skipped.
     */
    private boolean isContratoCadastrado(String id_contrato, String[] key, boolean insercao) {
        if (!insercao) {
            if (Util.quotarStr(id_contrato).equals(Util.quotarStr(key[0].replaceAll("'", "").trim()))) {
                return false;
            }
        }
        String sql = "select count(*) from CONTABIL_CONTRATO where trim(ID_CONTRATO) = " + Util.quotarStr(id_contrato) + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
        Vector<Object[]> v = acesso.getVector(sql);
        return ((Integer) v.get(0)[0] == 0 ? false : true);
    }

    /**
     * Resets the form to insert mode after Salvar & Novo. It clears the key and both field panels,
     * clears reajuste and estorno, makes the number editable again, removes the e-mails and puts
     * the aditivo grid back to one blank row.
     */
    private void novoRegistro() {
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
        Util.limparCampos(jPanel1);
        fornecedor_encontrado = false;
        estorno.limpar();
        reajuste.limpar();
        txtNumero.setEditable(true);
        txtNumero.setFocusable(true);
        txtNumero.requestFocus();
        statusGrid = StatusGrid.NAVEGACAO;
        posicaoEdicao = -1;
        mdlEmail.clearRows();
        limparGrid();
    }

    /**
     * Empties the rows and the keys together so they stay index-aligned, then adds the blank
     * insertion row. The final reset to NAVEGACAO overrides the INSERCAO mode that inserirAditivo
     * sets.
     */
    private void limparGrid() {
        eddyModelAditivos.clearRows(true);
        chaveValorAditivo.removeAllElements();
        inserirAditivo();
        posicaoEdicao = -1;
        alterarStatusGrid(StatusGrid.NAVEGACAO);

    }

    /**
     * True when the accounting month of dt is closed for this órgão. Each call takes a new
     * connection from acesso.
     */
    private boolean mesEncerrado(Date dt) {
        int ano_dt = Util.getAno(dt);
        int mes_dt = Util.getMes(dt);
        if (comum.Funcao.mesEncerradoContabil(acesso.novaConexao(), id_orgao, ano_dt, mes_dt)) {
            return true;
        }
        return false;
    }

    /**
     * Validation only. The checks run in this order, and the first failure shows its message and
     * ends the chain, so a later check never sees a form that failed an earlier one. Modalities 5
     * and 9 need no licitação number. Conta position 0 is the blank item preencherConta adds, so 0
     * and -1 both mean no account, except for two named users. The year check compares the last
     * four characters of the dd/mm/yyyy text with idExercicio, and only when the form was opened
     * without a key.
     */
    public boolean salvar() {
        boolean out = true;

        // Parsed once and reused by several checks below; null when no modality is selected.
        Integer id_modalidade = (txtModalidade.getSelectedItem() == null ? null : Util.extrairInteiro(((CampoValor) txtModalidade.getSelectedItem()).getId()));

        if (Util.desmascarar("####/####", txtNumero.getText()).trim().equals("")) {
            Util.mensagemAlerta("Digite o contrato!");
            out = false;
        } else if (Util.desmascarar(txtData.getMask(), txtData.getText()).trim().isEmpty()) {
            Util.mensagemAlerta("Digite a data de assinatura do contrato!");
            out = false;
        } else if (isInsercao() && mesEncerrado(Util.extrairDate(txtData.getText()))) {
            Util.mensagemAlerta("Mês da data de assinatura do contrato já está encerrado na contabilidade!");
            out = false;
        } else if (id_modalidade != null
                && Util.desmascarar("####/####", txtLicitacao.getText()).trim().equals("")
                && (id_modalidade != 9 && id_modalidade != 5)) {
            Util.mensagemAlerta("Digite a licitação!");
            out = false;
        } else if (isContratoCadastrado(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()).trim(), getChaveValor(), isInsercao())) {
            JOptionPane.showMessageDialog(this, "Já existe um contrato/aditivo com o número digitado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!Util.isDate(txtData.getText())) {
            JOptionPane.showMessageDialog(this, "Informe a data de início do contrato!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (txtValor.getText().equals("")) {
            Util.mensagemAlerta("Digite um valor para o contrato!");
            out = false;
        } else if (txtContratacao.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione um tipo de contratação!");
            out = false;
        } else if (txtModalidade.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione a modalidade para a licitação!");
            out = false;
        } else if ((txtConta.getSelectedIndex() == -1 || txtConta.getSelectedIndex() == 0) && !usuario.equals("SUPERVISOR") && !usuario.equals("EDDYDATA")) {
            Util.mensagemAlerta("Conta contábil não informada! Verifique junto a contabilidade.");
            out = false;
        } else if (txtPrazo.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione um prazo para o contrato!");
            out = false;
        } else if (!fornecedor_encontrado) {
            Util.mensagemAlerta("Selecione um fornecedor para o contrato!");
            out = false;
        } else if (txtTipoCredor.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione um tipo de credor!");
            out = false;
        } else if (txtTipo.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Informe o tipo do contrato!");
            out = false;
        } else if (isInsercao() && isContratoExiste()) {
            Util.mensagemAlerta("Esse contrato já foi cadastrado!");
            out = false;
        } else if (id_modalidade != null
                && (id_modalidade != 9 && id_modalidade != 5)
                && licitacao && !buscarLicitacao()) {
            out = false;
        } else if (id_modalidade != null
                && (id_modalidade != 9 && id_modalidade != 5)
                && licitacao && !buscarProponente()) {
            out = false;
        } else if (getVlContrato() < estorno.getTotalEstornado()) {
            Util.mensagemAlerta("O total estornado é maior que o valor do contrato!");
            out = false;
        } else if (!txtData.getText().substring(6, 10).equals("" + idExercicio) && chave_valor == null) {
            Util.mensagemAlerta("Verifique o ano da data de assinatura, ela deve ser " + idExercicio + "!");
            out = false;
        } else if (txtObjeto.getText().equals("")) {
            Util.mensagemAlerta("Digite uma descrição no objeto !");
            out = false;
        }
        return out;

    }

    /**
     * Returns false when no process matches number, órgão and modality, or when the lookup fails
     * (the error is shown). The modality id goes into the SQL unquoted, as a number.
     */
    private boolean buscarLicitacao() {
        try {
            String id_modalidade = ((CampoValor) txtModalidade.getSelectedItem()).getId();
            String sql = "select ID_PROCESSO \n"
                    + "from LICITACAO_PROCESSO \n"
                    + "where ID_PROCESSO = " + Util.quotarStr(Util.desmascarar("####/####", txtLicitacao.getText())) + "\n"
                    + "and ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                    + "and ID_MODALIDADE = " + id_modalidade;

            ResultSet qry = transacao.createStatement().executeQuery(sql);
            // Both branches close the statement before returning, so the shared transaction does
            // not keep it open.
            if (!qry.next()) {
                qry.getStatement().close();
                qry.close();
                Util.mensagemErro("Licitação não está cadastrada!");
                return false;
            } else {
                qry.getStatement().close();
                qry.close();
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar licitação.", ex);
            return false;
        }
        return true;
    }

    /**
     * Looks for the supplier code among the proponents of the same process, órgão and modality:
     * false only on no row, true on a SQL error.
     */
    private boolean buscarProponente() {
        try {
            String id_modalidade = ((CampoValor) txtModalidade.getSelectedItem()).getId();
            String sql = "select ID_FORNECEDOR \n"
                    + "from LICITACAO_PROPONENTE \n"
                    + "where ID_PROCESSO = " + Util.quotarStr(Util.desmascarar("####/####", txtLicitacao.getText())) + "\n"
                    + "and ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                    + "and ID_MODALIDADE = " + id_modalidade + "\n"
                    + "and ID_FORNECEDOR = " + Util.extrairInteiro(txtCodFornecedor.getText());

            ResultSet qry = transacao.createStatement().executeQuery(sql);
            if (!qry.next()) {
                qry.getStatement().close();
                qry.close();
                Util.mensagemErro("Fornecedor não pertence a Licitação indicadada,\n"
                        + "favor verificar se a licitação está correta!");
                return false;
            } else {
                qry.getStatement().close();
                qry.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Exact match on the unmasked number. Unlike isContratoCadastrado, it neither trims
     * ID_CONTRATO nor excuses the current key, which is why salvar calls it only on insertion.
     */
    private boolean isContratoExiste() {
        String id = Util.desmascarar(txtNumero.getMask(), txtNumero.getText());
        String sql = "select COUNT(*) from CONTABIL_CONTRATO where ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND ID_CONTRATO = " + Util.quotarStr(id);

        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        return qry.getInt(1) != 0;
    }

    /**
     * Fills the account combo with the variation events of the exercise that require a contract,
     * filtered by a plan prefix chosen by whether the exercise is before 2013. The blank first
     * item lets position 0 stand for no account. The query runs on a separate connection closed in
     * finally, and any failure becomes a RuntimeException, which aborts the constructor.
     */
    private void preencherConta() {
        String where_sql;
        if (idExercicio >= 2013) {
            where_sql = "and substring(P.ID_PLANO from 1 for 5) in ('81230') ORDER BY 2";
        } else {
            where_sql = "and substring(P.ID_PLANO from 1 for 5) in ('19971', '19972') ORDER BY 2";
        }

        String sql = "select F.ID_FICHA, F.NOME \n"
                + "from CONTABIL_EVENTO F\n"
                + "inner join CONTABIL_PLANO_CONTA P on p.ID_REGPLANO = f.ID_REGPLANO\n"
                + "where F.ID_EXERCICIO = "
                + idExercicio
                + " and F.TIPO_EVENTO = 'VAR' "
                + "\nand F.REQUER_CAD_CONTRATO = 'S' "
                + where_sql;

        txtConta.removeAllItems();
        try {
            Connection c = acesso.novaTransacao();
            try {
            ResultSet qry = c.createStatement().executeQuery(sql);
            txtConta.addItem(new CampoValor("", (String) null));
            while (qry.next()) {
                // The label is the ficha padded to three digits followed by its name, so ficha 7
                // starts with "007". The second argument keeps the raw ficha for matching.
                txtConta.addItem(new CampoValor(Util.formatar("000", qry.getInt(1)) + " " + qry.getString(2), qry.getString(1)));
            }
            qry.getStatement().close();
            } finally {
                c.close();
            }
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        } finally {
            // No account is preselected, even after an error; selecionarVariacao chooses one
            // later.
            txtConta.setSelectedIndex(-1);
        }
    }

    /**
     * Receives the number of a newly inserted contract; see aposInserir.
     */
    public static abstract class Callback {

        public abstract void acao(final String value);
    }

    private EddyTableModel eddyModelSubElemento;
    private EddyTableModel eddyModelFichas;

    /**
     * Four text columns: ficha, descrição, recurso and saldo. The width array is indexed by
     * column, so it must keep one entry per column.
     */
    private void iniciarTabelaFicha() {
        eddyModelFichas = new EddyTableModel();
        tblFichaDespesa.setFont(new Font("Dialog", 0, 11));

        EddyTableModel.Column c = new EddyTableModel.Column();

        c.setColumn("Ficha");

        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);

        eddyModelFichas.addColumn(c);

        c = new EddyTableModel.Column();

        c.setColumn("Descrição");

        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);

        eddyModelFichas.addColumn(c);

        c = new EddyTableModel.Column();

        c.setColumn("Recurso");

        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);

        eddyModelFichas.addColumn(c);

        c = new EddyTableModel.Column();

        c.setColumn("Saldo");

        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);

        eddyModelFichas.addColumn(c);

        tblFichaDespesa.setModel(eddyModelFichas);

        int tamanhoColunas[] = {40, 110, 110, 40};

        for (int i = 0; i < tblFichaDespesa.getColumnModel().getColumnCount(); i++) {

            tblFichaDespesa.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());

            //Setando o tamanho para cada coluna
            tblFichaDespesa.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

    }
	/**
	 * True until the constructor finishes. It guards atualizarDotacoes, the contratação handler
	 * and the first branch of selecionarVariacao.
	 */
	private boolean iniciando = true;
	/**
	 * Set when the constructor opened transacao itself; fechar closes the connection only then.
	 */
	private boolean fecharTransacao = false;    

	/**
	 * Exercise of the last dotação row loaded. preencherTabelaSubElemento does nothing until it is
	 * positive.
	 */
	private int ano = -1;
        private JScrollPane scrlAditivo;
        private JTable tblSubElemento;
        
    /**
     * Reloads the dotation grid from the process number and modalidade. Both grids are cleared
     * first, so they stay empty when no modalidade is selected or the query finds nothing. Errors
     * are shown.
     */
    private void atualizarDotacoes() {
            if (!iniciando) {
              //verificar se a modalidade esta preenchida
                eddyModelFichas.clearRows();
                eddyModelSubElemento.clearRows();
                try {
                if (txtModalidade.getSelectedItem() !=null){
                // Rows come from the process fichas joined to their despesa and recurso, and to
                // the contracts of the same process and modality. DISTINCT drops the repeats that
                // this last join can create.
                String sql = " SELECT distinct PF.ID_FICHA, CD.NOME, FD.ID_APLICACAO||' - '||CR.NOME AS RECURSO, PF.ID_EXERCICIO"
                 + " FROM LICITACAO_PROCESSO_FICHA PF  "
                 + " left join CONTABIL_FICHA_DESPESA FD On (FD.ID_FICHA=PF.ID_FICHA and fd.ID_ORGAO=pf.ID_ORGAO and fd.ID_EXERCICIO = pf.ID_EXERCICIO)  "
                 + " LEFT JOIN CONTABIL_DESPESA CD ON FD.ID_REGDESPESA=CD.ID_REGDESPESA "
                 + " INNER JOIN CONTABIL_RECURSO CR ON CR.ID_RECURSO = FD.ID_APLICACAO "
                 + " INNER JOIN LICITACAO_PROCESSO LP ON (PF.ID_PROCESSO=LP.ID_PROCESSO AND PF.ID_MODALIDADE=LP.ID_MODALIDADE AND PF.ID_EXERCICIO=LP.ID_EXERCICIO AND PF.ID_ORGAO=LP.ID_ORGAO)"
                 + " INNER JOIN CONTABIL_CONTRATO CC ON (CC.ID_PROCESSO=LP.PROCESSO AND PF.ID_ORGAO = CC.ID_ORGAO AND CC.ID_MODALIDADE=PF.ID_MODALIDADE)"
                 + " WHERE LP.PROCESSO = ?"
                 + " AND LP.ID_MODALIDADE=?"
                 + " AND LP.ID_ORGAO=?";
            
                PreparedStatement ps = transacao.prepareStatement(sql);
                try {
                ps.setString(1, txtProcesso.getText());
                ps.setObject(2, ((CampoValor) txtModalidade.getSelectedItem()).getCampo());
                ps.setString(3, id_orgao);
                ResultSet qry = ps.executeQuery();
                System.out.println(sql);
                while (qry.next()) {
                    linhaEdicao = eddyModelFichas.addRow();
                    linhaEdicao.setRowEditable(true);
                    eddyModelFichas.fireTableRowsUpdated(eddyModelFichas.getRowCount() - 1, eddyModelFichas.getRowCount() - 1);
                    linhaEdicao.setCellData(0, qry.getInt(1));
                    linhaEdicao.setCellData(1, qry.getString(2));
                    linhaEdicao.setCellData(2, qry.getString(3));

                    // The saldo column is the first returned value minus the second; for example,
                    // 1000.00 and 250.00 leave 750.
                    double[] saldo_ficha = comum.Funcao.getOrcadaDespesaContabil(acesso, id_orgao, qry.getInt("ID_EXERCICIO"), qry.getInt(1), 999999999, Util.parseSqlDate(new Date()));
                    linhaEdicao.setCellData(3, Util.parseSqlToBrFloat(saldo_ficha[0] - saldo_ficha[1]));

                    // ano ends up as the exercise of the last row, which then filters the
                    // sub-elements.
                    ano = qry.getInt(4);
                    eddyModelFichas.fireTableDataChanged();
                }
                
                qry.getStatement().close();
                } finally {
                    ps.close();
                }
                }
            } catch (Exception e) {
                Util.erro("Falha ao atualizar dotações.", e);
                
            }
        }
    }
        
    /**
     * Two columns, número and descrição, filled by preencherTabelaSubElemento for the chosen
     * ficha.
     */
    private void iniciarTabelaSubElemento() {
        eddyModelSubElemento = new EddyTableModel();
        tblSubElemento.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Número");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelSubElemento.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelSubElemento.addColumn(c);
        tblSubElemento.setModel(eddyModelSubElemento);
        int[] tamanhoColunas = {40, 160};
        for (int i = 0; i < tblSubElemento.getColumnModel().getColumnCount(); i++) {
            tblSubElemento.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblSubElemento.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

    
}
    /**
     * Lists the sub-elements of one ficha for the current process, modality, órgão and exercise
     * ano. The grid is cleared first, and errors are only printed.
     */
    private void preencherTabelaSubElemento(Integer id_ficha){
        if (ano > 0) {
                try {
                    eddyModelSubElemento.clearRows();
            
                    String sql = "select id_despesa, descricao from licitacao_processo_sub LPS" +
               " INNER JOIN LICITACAO_PROCESSO LP ON (LPS.ID_PROCESSO = LP.ID_PROCESSO " +
               " AND LPS.ID_MODALIDADE=LP.ID_MODALIDADE AND LPS.ID_ORGAO=LP.ID_ORGAO AND LPS.ID_EXERCICIO=LP.ID_EXERCICIO)"+
               " where LPS.id_processo_ficha=? and LP.id_orgao=?" +
               " and LP.processo=? and LP.id_modalidade=?" +
               " and LP.id_exercicio=?";

                    PreparedStatement ps = transacao.prepareStatement(sql);
                    try {
                    ps.setObject(1, id_ficha, Types.INTEGER);
                    ps.setString(2, id_orgao);
                    ps.setString(3, txtProcesso.getText());
                    ps.setObject(4, ((CampoValor) txtModalidade.getSelectedItem()).getCampo());
                    ps.setInt(5, ano);
                    ResultSet qry = ps.executeQuery();
                    while (qry.next()) {
                        EddyTableModel.Row linha = eddyModelSubElemento.addRow();
                        
                        linha.setCellData(0, qry.getString(1));
                        linha.setCellData(1, qry.getString(2));
                    }  
                
                    qry.getStatement().close();
                    qry.close();
                    } finally {
                        ps.close();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
    
    }
    /**
     * Contratação is filled first. Each addItem runs while iniciando is true, so the contratação
     * handler does not pick an account yet.
     */
    private void preencherCombos() {
        preencherContratacao();
        preencherTipoFornecedor();
        preencherModalidade();
        preencherConta();
        preencherPrazo();
    }

    /**
     * Positions 0 and 1 carry ids 1 and 2; the prefill constructor selects position 0.
     */
    private void preencherTipoFornecedor() {
        txtTipoCredor.addItem(new CampoValor("FORNECEDOR", "1"));
        txtTipoCredor.addItem(new CampoValor("CREDOR", "2"));
    }

    /**
     * Positions and ids differ: position 2 carries id 95, and the list ends with 99, 98, 97 and
     * 96. The id feeds selecionarVariacao, the aditivo SQL and aposAlterar, while the prefill
     * constructor selects by position.
     */
    private void preencherContratacao() {
        txtContratacao.addItem(new CampoValor("FORNECIMENTO DE MATERIAL", "1"));
        txtContratacao.addItem(new CampoValor("FORNECIMENTO DE SERVIÇOS", "2"));
        txtContratacao.addItem(new CampoValor("FORNECIMENTO DE SERVIÇOS TERCEIRIZADOS", "95"));
        txtContratacao.addItem(new CampoValor("OBRAS", "3"));
        txtContratacao.addItem(new CampoValor("LOCACAO", "4"));
        txtContratacao.addItem(new CampoValor("SERVICOS DE UTILIDADE PUBLICA", "5"));
        txtContratacao.addItem(new CampoValor("CONTRATO DE GESTAO", "6"));
        txtContratacao.addItem(new CampoValor("TERMO DE PARCERIA", "7"));
        txtContratacao.addItem(new CampoValor("PARCERIA PUBLICO PRIVADA", "8"));
        txtContratacao.addItem(new CampoValor("OPERACOES DE CREDITO", "9"));
        txtContratacao.addItem(new CampoValor("CONSORCIOS", "10"));
        txtContratacao.addItem(new CampoValor("PERMISSAO/CONCESSAO", "11"));
        txtContratacao.addItem(new CampoValor("OUTROS", "99"));
        txtContratacao.addItem(new CampoValor("OUTROS - EMPRÉSTIMOS", "98"));
        txtContratacao.addItem(new CampoValor("OUTROS - PARCELAMENTOS", "97"));
        txtContratacao.addItem(new CampoValor("OUTROS - SEGUROS", "96"));
    }

    /**
     * Selects the variation account that matches the contratação type. While the constructor loads
     * an existing contract, a stored ID_FICHA_VARIACAO read as 0 leaves the combo empty and stops.
     * Otherwise the account is derived from the type rather than read back. Types with no entry
     * below (5, 8, 9, 10, 11 and 99) set no account code.
     */
    private void selecionarVariacao() {
        if (!isInsercao() && iniciando) {
            String id = Util.desmascarar(txtNumero.getMask(), txtNumero.getText());

            String sql = "select ID_FICHA_VARIACAO \n"
                    + "from CONTABIL_CONTRATO \n"
                    + "where ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                    + "AND ID_CONTRATO = " + Util.quotarStr(id);

            EddyDataSource.Query qry = acesso.newQuery(sql);

            qry.next();

            if (qry.getInt(1) == 0) {
                txtConta.setSelectedIndex(-1);
                return;
            }
        }

        String idConta = "";

        if (txtContratacao.getSelectedIndex() == -1) {
            return;
        }

        String tpContrato = ((CampoValor) txtContratacao.getSelectedItem()).getId();

        String sql;

        // Before 2013, the account is matched on the debit side of the event items. From 2013 on,
        // it is matched on the event's own plan account, among events flagged as requiring a
        // contract.
        if (idExercicio < 2013) {

            if (tpContrato.equals("1")) {
                idConta = "199720400";
            } else if (tpContrato.equals("2") || tpContrato.equals("3") || tpContrato.equals("95")) {
                idConta = "199720200";
            } else if (tpContrato.equals("4")) {
                idConta = "199720300";
            } else if (tpContrato.equals("6")) {
                idConta = "199722000";
            } else if (tpContrato.equals("7")) {
                idConta = "199723000";
            } else if (tpContrato.equals("96")) {
                idConta = "199720100";
            } else if (tpContrato.equals("97") || tpContrato.equals("98")) {
                idConta = "199710500";
            }

            sql = "select F.ID_FICHA, F.NOME \n"
                    + "from CONTABIL_EVENTO F\n"
                    + "inner join CONTABIL_EVENTO_ITEM i on i.ID_EVENTO = f.ID_EVENTO and i.TIPO_EVENTO = f.TIPO_EVENTO\n"
                    + "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = i.ID_DEBITO\n"
                    + "where F.ID_EXERCICIO = " + idExercicio + " and F.TIPO_EVENTO = 'VAR' "
                    + "\nand pd.ID_PLANO = " + Util.quotarStr(idConta);
        } else {
            if (tpContrato.equals("1")) {
                idConta = "812300401";
            } else if (tpContrato.equals("2") || tpContrato.equals("3") || tpContrato.equals("95")) {
                idConta = "812300201";
            } else if (tpContrato.equals("4")) {
                idConta = "812300301";
            } else if (tpContrato.equals("6")) {
                idConta = "812300601";
            } else if (tpContrato.equals("7")) {
                idConta = "812300701";
            } else if (tpContrato.equals("96")) {
                idConta = "812300101";
            } else if (tpContrato.equals("97")) {
                idConta = "812309901";
            } else if (tpContrato.equals("98")) {
                idConta = "812300501";
            }

            sql = "select F.ID_FICHA, F.NOME \n"
                    + "from CONTABIL_EVENTO F\n"
                    + "inner join CONTABIL_PLANO_CONTA P on p.ID_REGPLANO = f.ID_REGPLANO\n"
                    + "where F.ID_EXERCICIO = " + idExercicio + " and F.TIPO_EVENTO = 'VAR' "
                    + "\nand F.REQUER_CAD_CONTRATO = 'S'"
                    + "\nand p.ID_PLANO = " + Util.quotarStr(idConta);
        }

        // Only the first matching event is used. The query runs on a separate connection closed in
        // finally, and errors become a RuntimeException.
        try {
            Connection c = acesso.novaTransacao();
            try {
            ResultSet qry = c.createStatement().executeQuery(sql);

            if (qry.next()) {
                if (qry.getString(1) != null) {
                    Util.buscarItemCombo(qry.getString(1).trim(), txtConta);
                }
            } else {
                txtConta.setSelectedIndex(-1);
            }

            qry.getStatement().close();
            } finally {
                c.close();
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * ID_ORGAO has no field, so the base gets it here on insert; as part of the key it never
     * changes afterwards.
     */
    public CampoValor[] camposExtrasInserir() {
        CampoValor[] campos = new CampoValor[1];
        campos[0] = new CampoValor(id_orgao, "ID_ORGAO");

        return campos;
    }

    /**
     * Written on every save; the constructor reads the same three columns back.
     */
    public CampoValor[] camposExtrasSalvar() {
        CampoValor[] campos = new CampoValor[3];
        campos[0] = new CampoValor(txtTipo.getSelectedIndex() + "", "TIPO");
        campos[1] = new CampoValor(ckAtivo.isSelected() ? "1" : "0", "SITUACAO");
        campos[2] = new CampoValor(chkEnviarEmail.isSelected() ? "S" : "N", "ENVIAR_EMAIL");

        return campos;
    }

    /**
     * Runs the base close, then notifies the callback, then closes transacao only if this form
     * opened it.
     */
    @Override
    public void fechar() {
        super.fechar();

        if (callback != null) {
            callback.acao();
        }

        if (fecharTransacao) {
            try {
                transacao.close();
            } catch (SQLException ex) {
            }
        }
    }

    
    /**
     * Opens the similar-supplier search for a typed name. A pick fills the code and name and marks
     * the supplier as found; no pick clears both.
     */
    private void buscarFornecedor(String nome) {
        String[] fornecedor = comum.Funcao.buscarFornecedor(acesso, id_orgao, nome, "Fornecedores similares");
        if (fornecedor != null) {
            fornecedor_encontrado = true;
            txtCodFornecedor.setText(fornecedor[0]);
            txtFornecedor.setText(fornecedor[1]);
        } else {
            fornecedor_encontrado = false;
            txtCodFornecedor.setText("");
            txtFornecedor.setText("");
        }
    }

    /**
     * Returns the name for a supplier code, or an empty string when there is none, and sets
     * fornecedor_encontrado accordingly.
     */
    private String buscarFornecedor(int id_fornecedor) {
        String saida = comum.Funcao.buscarNomeFornecedor(acesso, id_orgao, id_fornecedor);

        if (saida != null) {
            fornecedor_encontrado = true;
            return saida;
        } else {
            fornecedor_encontrado = false;
            return "";
        }
    }

    /**
     * Column 0 is the suffix after the 8-character contract number, so ID_CONTRATO "00010002001"
     * shows as "001". The next five columns feed the other grid columns in order. ID_ORGAO and
     * ID_CONTRATO form the row key named by chaveAditivo.
     */
    private String gridAditivo_sql = "SELECT substring(A.ID_CONTRATO from 9 for 8) as ID_ADITIVO, A.DT_INICIO, "
            + "\nA.DT_TERMINO, A.VALOR, A.FINALIDADE, A.VL_AJUSTE_QTD_ITEM, A.ID_ORGAO, A.ID_CONTRATO "
            + "\nFROM CONTABIL_CONTRATO A\n";
    private String[] chaveAditivo = new String[]{"ID_CONTRATO", "ID_ORGAO"};
    private JTable tblAditivo;

    /**
     * Single editor components shared by every row of the aditivo grid; alterarAditivo preloads
     * them from the selected row.
     */
    private final EddyFormattedTextField edtContrato = new EddyFormattedTextField();
    private final EddyFormattedTextField edtInicio = new EddyFormattedTextField();
    private final EddyFormattedTextField edtFinal = new EddyFormattedTextField();
    private final EddyNumericField edtValor = new EddyNumericField();
    private final EddyFormattedTextField edtFinalidade = new EddyFormattedTextField();
    private final EddyNumericField edtPercentual = new EddyNumericField();

    /**
     * INSERCAO while a new row is pending, ALTERACAO while an existing row is edited, NAVEGACAO
     * otherwise.
     */
    enum StatusGrid {

        INSERCAO, ALTERACAO, NAVEGACAO
    };
    /**
     * Copy of the row's cell values taken when editing starts; cancel and remove copy them back.
     */
    private EddyTableModel.Row linhaAntiga;

    /**
     * Builds the six-column aditivo grid, attaches the shared editors and masks, and routes keys
     * to teclaPrecionada. The mode can be set before the table exists because alterarStatusGrid
     * only stores it.
     */
    private void iniciarTabelaAditivo() {
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        tblAditivo = new JTable();
        tblAditivo.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        scrlAditivo.setViewportView(tblAditivo);

        eddyModelAditivos = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Aditivo N.");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelAditivos.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Data Início");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelAditivos.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Data Término");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelAditivos.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.NUMERIC);
        eddyModelAditivos.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Finalidade");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelAditivos.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Percentual de reajuste");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.DOUBLE);
        eddyModelAditivos.addColumn(c);

        tblAditivo.setModel(eddyModelAditivos);
        int[] tamanhoColunas = {60, 110, 110, 80, 250, 100};
        for (int i = 0; i < tblAditivo.getColumnModel().getColumnCount(); i++) {
            tblAditivo.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblAditivo.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        tblAditivo.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtContrato));
        tblAditivo.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtInicio));
        tblAditivo.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtFinal));
        tblAditivo.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtValor));
        tblAditivo.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(edtFinalidade));
        tblAditivo.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtPercentual));

        instalarListenersEditores();

        edtContrato.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                edtContrato.selectAll();
            }
        });
        edtContrato.setMask("########");
        edtInicio.setMask("##/##/####");
        edtFinal.setMask("##/##/####");

        edtContrato.setFont(tblAditivo.getFont());
        edtInicio.setFont(tblAditivo.getFont());
        edtFinal.setFont(tblAditivo.getFont());
        edtValor.setFont(tblAditivo.getFont());
        edtFinalidade.setFont(tblAditivo.getFont());

        tblAditivo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                teclaPrecionada(e);
            }
        });

        // A new contract starts with a blank aditivo row; an existing one gets it from
        // preencherGridAtidivo when it has no aditivos.
        if (isInsercao()) {
            inserirAditivo();
        }
    }

    private void instalarListenersEditores() {
        DefaultCellEditor ed0 = (DefaultCellEditor) tblAditivo.getColumnModel().getColumn(0).getCellEditor();
        ed0.addCellEditorListener(new javax.swing.event.CellEditorListener() {
            @Override
            public void editingStopped(javax.swing.event.ChangeEvent e) {
            }

            @Override
            public void editingCanceled(javax.swing.event.ChangeEvent e) {
            }
        });

        DefaultCellEditor ed1 = (DefaultCellEditor) tblAditivo.getColumnModel().getColumn(1).getCellEditor();
        ed1.addCellEditorListener(new javax.swing.event.CellEditorListener() {
            @Override
            public void editingStopped(javax.swing.event.ChangeEvent e) {
            }

            @Override
            public void editingCanceled(javax.swing.event.ChangeEvent e) {
            }
        });

        DefaultCellEditor ed2 = (DefaultCellEditor) tblAditivo.getColumnModel().getColumn(2).getCellEditor();
        ed2.addCellEditorListener(new javax.swing.event.CellEditorListener() {
            @Override
            public void editingStopped(javax.swing.event.ChangeEvent e) {
            }

            @Override
            public void editingCanceled(javax.swing.event.ChangeEvent e) {
            }
        });
    }

    /**
     * Loads the aditivos whose ID_PARENTE is the current number. It replaces the key vector with
     * one filled alongside the rows, formats the dates and values, and leaves a blank row when
     * there are none.
     */
    private void preencherGridAtidivo() {
        String sql = gridAditivo_sql + "WHERE A.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND A.ID_PARENTE = " + Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));

        chaveValorAditivo = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModelAditivos, sql, chaveAditivo, chaveValorAditivo);
        aposPreencherGrid();

        if (eddyModelAditivos.getRowCount() == 0) {
            inserirAditivo();
        }
    }

    /**
     * Turns the SQL dates in columns 1 and 2 and the numbers in columns 3 and 5 into the display
     * text that salvarAditivo parses back. Column 4 stays as loaded.
     */
    private void aposPreencherGrid() {
        for (int i = 0; i < eddyModelAditivos.getRowCount(); i++) {
            eddyModelAditivos.setValueAt(Util.parseSqlToBrDate(eddyModelAditivos.getValueAt(i, 1)), i, 1);
            eddyModelAditivos.setValueAt(Util.parseSqlToBrDate(eddyModelAditivos.getValueAt(i, 2)), i, 2);
            eddyModelAditivos.setValueAt(Util.parseSqlToBrFloat(eddyModelAditivos.getValueAt(i, 3)), i, 3);
            eddyModelAditivos.setValueAt(Util.parseSqlToBrFloat(eddyModelAditivos.getValueAt(i, 5)), i, 5);
            eddyModelAditivos.fireTableCellUpdated(i, 1);
            eddyModelAditivos.fireTableCellUpdated(i, 2);
            eddyModelAditivos.fireTableCellUpdated(i, 3);
            eddyModelAditivos.fireTableCellUpdated(i, 5);
        }
    }

    /**
     * In navigation mode, deletes the selected aditivo from the database and then drops its key
     * and row. Before that it checks the month of the row's start date, asks
     * Contrato.podeRemoverComMensagem and asks for confirmation. A start date that cannot be
     * parsed becomes null before the month check. In insert or edit mode it only discards the
     * pending row or restores the snapshot.
     */
    private void removerAditivo() {
        if (statusGrid != StatusGrid.INSERCAO && statusGrid != StatusGrid.ALTERACAO) {
            if (tblAditivo.getSelectedRow() == -1) {
                JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
                return;
            }
            EddyTableModel.Row row = eddyModelAditivos.getRow(tblAditivo.getSelectedRow());
            Date dt_inicio;
            try {
                dt_inicio = Util.parseBrStrToDate(Util.extrairStr(row.getCell(1).getData()));
            } catch (Exception ex) {
                dt_inicio = null;
            }

            // The assignment inside the call makes the selected row posicaoEdicao, which the
            // removal below uses.
            String[] chave = (String[]) chaveValorAditivo.get(posicaoEdicao = tblAditivo.getSelectedRow());

            if (mesEncerrado(dt_inicio)) {
                Util.mensagemAlerta("Mês encerrado!");
                return;
            }

            // chave[0] is stored quoted, so the quotes are stripped for this check but kept for
            // the DELETE.
            if (!Contrato.podeRemoverComMensagem(acesso, Util.desmascarar("'", chave[0]), id_orgao)) {
                return;
            }

            String[] opcoes = {"Sim", "Não"};

            if (JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?",
                    "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) != JOptionPane.YES_OPTION) {
                return;
            }

            String sql = "DELETE FROM CONTABIL_CONTRATO WHERE ID_CONTRATO = " + chave[0] + " AND ID_ORGAO = " + chave[1];
            System.out.println("SQL para remover aditivo: " + sql);

            if (acesso.executarSQL(sql)) {
                chaveValorAditivo.remove(posicaoEdicao);
            } else {
                Util.erro("Falha ao remover aditivo.", acesso.getUltimaMensagem());
                return;
            }
        }

        // Ending any cell edit first stops the editor from writing into a row that is about to go.
        tblAditivo.editCellAt(-1, -1);

        // After a database delete the status is still NAVEGACAO, so this branch removes the row.
        if (statusGrid != StatusGrid.ALTERACAO) {
            eddyModelAditivos.removeRow(posicaoEdicao);
        } else {
            EddyTableModel.Row row = eddyModelAditivos.getRow(posicaoEdicao);

            for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }
            eddyModelAditivos.fireTableDataChanged();
            row.setRowEditable(false);
            row.setRowBackground(null);
            row.setRowForeground(null);
            eddyModelAditivos.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }
        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    /**
     * Starts editing the selected aditivo. It snapshots the cells for cancel, preloads the shared
     * editors, colours the row and remembers its start date for the closed-month check in
     * salvarAditivo.
     */
    private void alterarAditivo() {
        if (tblAditivo.getSelectedRow() != -1) {
            EddyTableModel.Row row = eddyModelAditivos.getRow(posicaoEdicao = tblAditivo.getSelectedRow());
            linhaAntiga = new EddyTableModel.Row(row.getCellCount());

            for (int i = 0; i < row.getCellCount(); i++) {
                linhaAntiga.setCellData(i, row.getCell(i).getData());
            }

            edtContrato.setText(Util.extrairStr(eddyModelAditivos.getValueAt(posicaoEdicao, 0)));
            edtInicio.setText(Util.extrairStr(eddyModelAditivos.getValueAt(posicaoEdicao, 1)));
            edtFinal.setText(Util.extrairStr(eddyModelAditivos.getValueAt(posicaoEdicao, 2)));
            edtValor.setText(Util.extrairStr(eddyModelAditivos.getValueAt(posicaoEdicao, 3)));
            edtFinalidade.setText(Util.extrairStr(eddyModelAditivos.getValueAt(posicaoEdicao, 4)));
            row.setRowEditable(true);
            row.setRowForeground(CorTabela.CorAlteracao);
            tblAditivo.setEditingRow(posicaoEdicao);
            eddyModelAditivos.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
            dt_aditivo = Util.extrairStr(eddyModelAditivos.getValueAt(posicaoEdicao, 1));
            alterarStatusGrid(StatusGrid.ALTERACAO);
            tblAditivo.requestFocus();
        } else {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void alterarStatusGrid(StatusGrid statusGrid) {
        this.statusGrid = statusGrid;

        switch (statusGrid) {
            default:
        }

    }

    /**
     * Leaves insert or edit mode: a pending new row is removed, and an edited row gets its
     * snapshot back. An empty grid gets a fresh blank row, which puts the grid straight back into
     * INSERCAO.
     */
    private void cancelarAditivo() {
        if (posicaoEdicao == -1) {
            return;
        }

        tblAditivo.editCellAt(-1, -1);

        if (statusGrid != StatusGrid.ALTERACAO) {
            eddyModelAditivos.removeRow(posicaoEdicao);
        } else {
            EddyTableModel.Row row = eddyModelAditivos.getRow(posicaoEdicao);
            for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }
            eddyModelAditivos.fireTableDataChanged();
            row.setRowEditable(false);
            row.setRowBackground(null);
            row.setRowForeground(null);
            eddyModelAditivos.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        posicaoEdicao = -1;
        if (eddyModelAditivos.getRowCount() == 0) {
            inserirAditivo();
        }
    }

    /**
     * Aditivos point to their contract through ID_PARENTE, so on a new contract the form is
     * validated and inserted first. On success the key becomes the inserted number and the number
     * field is locked, so later aditivos keep a valid parent. For an existing contract it always
     * allows.
     */
    private boolean permitirCadastroAditivo() {
        if (isInsercao()) {
            if (salvar()) {
                String sql = getSqlInsercao();
                if (!acesso.executarSQL(sql)) {
                    Util.erro("Falha ao salvar.", acesso.getUltimaMensagem());
                    return false;
                }
                String id_contrato = Util.desmascarar(txtNumero.getMask(), txtNumero.getText());

                setChaveValor(new String[]{Util.quotarStr(id_contrato), Util.quotarStr(id_orgao)});
                txtNumero.setEditable(false);
                txtNumero.setFocusable(false);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Appends a blank editable row and makes it the edit target, cancelling any insert or edit in
     * progress first. The row gets no key until salvarAditivo stores it.
     */
    private void inserirAditivo() {

        if (statusGrid != StatusGrid.NAVEGACAO) {
            cancelarAditivo();
        }

        EddyTableModel.Row row = eddyModelAditivos.addRow();
        posicaoEdicao = eddyModelAditivos.getRowCount() - 1;
        eddyModelAditivos.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);
        row.setRowEditable(true);
        row.setRowForeground(CorTabela.CorInsercao);
        tblAditivo.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
        tblAditivo.setEditingRow(posicaoEdicao);
        alterarStatusGrid(StatusGrid.INSERCAO);
        edtContrato.requestFocus();
        tblAditivo.requestFocus();

    }

    /**
     * Writes the pending aditivo row, inserting a new CONTABIL_CONTRATO row or updating the
     * existing one. Its id is the unmasked contract number plus the typed suffix, so 00010002 and
     * 001 give 00010002001. The checks run in order, and each failure keeps the row in edit: a
     * suffix is present and has at most 3 characters, the id is unused, the start month is open,
     * for an edit the old start month is open too, and an end date is given.
     */
    private void salvarAditivo() {
        if (statusGrid != StatusGrid.NAVEGACAO) {

            if (!permitirCadastroAditivo()) {
                return;
            }

            try {
                // Commits a value still being typed in a cell. When no editor is active the call
                // fails and is ignored.
                tblAditivo.getCellEditor().stopCellEditing();
            } catch (Exception e) {
            }

            EddyTableModel.Row row = eddyModelAditivos.getRow(posicaoEdicao);

            String id_aditivo = Util.extrairStr(row.getCell(0).getData()).trim();
            Date dt_inicio;
            try {
                dt_inicio = Util.parseBrStrToDate(Util.extrairStr(row.getCell(1).getData()));
            } catch (Exception ex) {
                dt_inicio = null;
            }
            Date dt_final;
            try {
                dt_final = Util.parseBrStrToDate(Util.extrairStr(row.getCell(2).getData()));
            } catch (Exception ex) {
                dt_final = null;
            }
            String valor = Util.extrairStr(row.getCell(3).getData());
            String percentual = Util.extrairStr(row.getCell(5).getData());
            String finalidade = Util.extrairStr(row.getCell(4).getData());

            if (id_aditivo.length() == 0) {
                JOptionPane.showMessageDialog(this, "Digite o número do aditivo.", "Atenção", JOptionPane.WARNING_MESSAGE);
                return;
            }

            if (id_aditivo.length() > 3) {
                Util.mensagemAlerta("Número do aditivo inválido! Formato do aditivo: ###");
                return;
            }

            // For an edit, the row's own key is passed, so keeping the same suffix is not treated
            // as a clash.
            if (isContratoCadastrado(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()) + id_aditivo.trim(), statusGrid != StatusGrid.INSERCAO ? (String[]) chaveValorAditivo.get(posicaoEdicao) : null,
                    statusGrid == StatusGrid.INSERCAO)) {
                Util.mensagemAlerta("Já existe um contrato/aditivo com esse código!");
                return;
            }

            if (mesEncerrado(dt_inicio)) {
                Util.mensagemAlerta("Mês encerrado!");
                return;
            }

            if (statusGrid == StatusGrid.ALTERACAO && mesEncerrado(Util.extrairDate(dt_aditivo))) {
                Util.mensagemAlerta("Mês encerrado!");
                return;
            }

            if (dt_final == null) {
                JOptionPane.showMessageDialog(this, "Informe a data de término do aditivo", "Atenção", JOptionPane.WARNING_MESSAGE);
                return;
            }

            if (id_aditivo.length() > 8) {
                Util.mensagemAlerta("O código do aditivo deve ter no máximo 8 dígitos!");
                return;
            }
            String sql = null;
            // Key before this save, put back when the database refuses it (null on insertion).
            String[] chaveAntiga = statusGrid == StatusGrid.ALTERACAO ? ((String[]) chaveValorAditivo.get(posicaoEdicao)).clone() : null;

            // The classification fields are copied from the contract form, and an empty selection
            // is sent as the SQL literal null.
            String id_contratacao = txtContratacao.getSelectedItem() == null ? "null" : ((CampoValor) txtContratacao.getSelectedItem()).getId();
            String id_identifica = txtTipoCredor.getSelectedItem() == null ? "null" : ((CampoValor) txtTipoCredor.getSelectedItem()).getId();
            String id_modalidade = txtModalidade.getSelectedItem() == null ? "null" : ((CampoValor) txtModalidade.getSelectedItem()).getId();
            String id_fornecedor = txtCodFornecedor.getText().length() > 0 ? txtCodFornecedor.getText() : "null";
            String id_licitacao;
            id_licitacao = Util.desmascarar("####/####", txtLicitacao.getText()).trim().length() > 0 ? Util.desmascarar("####/####", txtLicitacao.getText()) : null;
            if (statusGrid == StatusGrid.INSERCAO) {
                try {

                    // The new row inherits contratação, credor type, supplier, process, objeto,
                    // modality and licitação from the contract, with ID_PARENTE set to the
                    // contract number.
                    sql = "INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_PARENTE, ID_ORGAO, DT_INICIO, DT_TERMINO, ID_CONTRATACAO, ID_IDENTIFICA, ID_FORNECEDOR, ID_PROCESSO, OBJETO, VALOR, FINALIDADE, ID_MODALIDADE, ID_LICITACAO, VL_AJUSTE_QTD_ITEM) VALUES ("
                            + Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()) + id_aditivo) + ", "
                            + Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText())) + ", "
                            + Util.quotarStr(id_orgao) + ", "
                            + Util.parseSqlDate(dt_inicio) + ", "
                            + Util.parseSqlDate(dt_final) + ", "
                            + id_contratacao + ", "
                            + id_identifica + ", "
                            + id_fornecedor + ", "
                            + Util.quotarStr(txtProcesso.getText()) + ", "
                            + Util.quotarStr(txtObjeto.getText()) + ", "
                            + Util.parseSqlFloat(valor) + ", "
                            + Util.quotarStr(finalidade) + ", "
                            + id_modalidade + ", "
                            + Util.parseSqlStr(id_licitacao) + ", "
                            + Util.parseSqlFloat(percentual) + ")";

                    String[] chave = new String[chaveAditivo.length];
                    chave[0] = Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()) + id_aditivo);
                    chave[1] = Util.quotarStr(id_orgao);
                    // The key is placed at the row's index before the INSERT runs; if the database
                    // refuses the row, the key is removed again below.
                    chaveValorAditivo.add(posicaoEdicao, chave);

                } catch (Exception e) {
                    Util.erro("Falha ao salvar aditivo.", e);
                    return;
                }

            } else if (statusGrid == StatusGrid.ALTERACAO) {
                try {
                    String[] chave = (String[]) chaveValorAditivo.get(posicaoEdicao);
                    sql = "UPDATE CONTABIL_CONTRATO SET ID_CONTRATO = "
                            + Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()) + id_aditivo) + ", "
                            + "DT_INICIO = " + Util.parseSqlDate(dt_inicio) + ", "
                            + "DT_TERMINO = " + Util.parseSqlDate(dt_final) + ", "
                            + "VALOR = " + Util.parseSqlFloat(valor) + ", "
                            + "VL_AJUSTE_QTD_ITEM = " + Util.parseSqlFloat(percentual) + ", "
                            + "FINALIDADE = " + Util.quotarStr(finalidade) + ", "
                            + "ID_MODALIDADE = " + id_modalidade + ", "
                            + "ID_CONTRATACAO = " + id_contratacao + ", "
                            + "ID_LICITACAO = " + Util.quotarStr(id_licitacao) + " "
                            + "WHERE ID_CONTRATO = " + chave[0] + " and ID_ORGAO = " + chave[1];

                    // The key array is changed in place to the new id, which is why chaveAntiga
                    // holds a clone for the failure path.
                    chave[0] = Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()) + id_aditivo);
                    chaveValorAditivo.set(posicaoEdicao, chave);
                    System.out.println("SQL para alterar aditivo: " + sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the key vector goes back to its state before the save, and the row stays
            // in edit mode so it can be corrected or cancelled.
            if (!acesso.executarSQL(sql)) {
                Util.erro("Falha ao salvar aditivo.", acesso.getUltimaMensagem());
                if (chaveAntiga == null) {
                    chaveValorAditivo.remove(posicaoEdicao);
                } else {
                    chaveValorAditivo.set(posicaoEdicao, chaveAntiga);
                }
                return;
            }

            // On success the grid leaves edit mode and the row gets its normal colours back.
            row.setRowEditable(false);
            row.setRowBackground(null);
            row.setRowForeground(null);
            eddyModelAditivos.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
            alterarStatusGrid(StatusGrid.NAVEGACAO);

        }
    }

    /**
     * Keyboard control of the aditivo grid. Down on the last row in navigation adds a row; Up or
     * Down on the row being edited saves it; Esc cancels; Delete removes the selection. Any other
     * key except Tab and the arrows starts editing the selected row. The branches are tested in
     * that order, so the first match wins.
     */
    private void teclaPrecionada(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DOWN && eddyModelAditivos.getRowCount() == tblAditivo.getSelectedRow() + 1 && statusGrid == StatusGrid.NAVEGACAO) {
            inserirAditivo();

        } else if ((evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_UP) && (statusGrid == StatusGrid.INSERCAO || statusGrid == StatusGrid.ALTERACAO) && posicaoEdicao == tblAditivo.getSelectedRow()) {
            salvarAditivo();

        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE && statusGrid != StatusGrid.NAVEGACAO) {
            cancelarAditivo();

        } else if (statusGrid == StatusGrid.NAVEGACAO && evt.getKeyCode() == KeyEvent.VK_DELETE && eddyModelAditivos.getRowCount() > 0) {
            removerAditivo();

        } else if (statusGrid == StatusGrid.NAVEGACAO && eddyModelAditivos.getRowCount() > 0 && evt.getKeyCode() != KeyEvent.VK_TAB && evt.getKeyCode() != KeyEvent.VK_UP && evt.getKeyCode() != KeyEvent.VK_DOWN && evt.getKeyCode() != KeyEvent.VK_ESCAPE && evt.getKeyCode() != KeyEvent.VK_LEFT && evt.getKeyCode() != KeyEvent.VK_RIGHT) {
            alterarAditivo();

        }
    }

    /**
     * Hands the new contract number to the caller that opened an empty form.
     */
    protected void aposInserir() {
        if (callbackNovoRegistro != null) {
            callbackNovoRegistro.acao(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));
        }
    }

    /**
     * A pending aditivo row whose suffix editor holds text is saved before the contract itself.
     */
    protected void antesAlterar() {
        if (!edtContrato.getText().trim().isEmpty()) {
            salvarAditivo();
        }
    }

    /**
     * Inserting runs the same pending-aditivo save as altering.
     */
    protected void antesInserir() {
        antesAlterar();
    }

    /**
     * Estorno and reajuste are saved only after the contract row succeeds, keyed by its unmasked
     * number.
     */
    @Override
    public boolean aplicar() {
        boolean b = super.aplicar();
        if (b) {
            estorno.salvar(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));
            reajuste.salvar(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));
        }
        return b;
    }

    /**
     * Copies the contract's supplier and contratação to all its aditivos, so they follow edits
     * made on the main form.
     */
    protected void aposAlterar() {
        String id_fornecedor = txtCodFornecedor.getText().length() > 0 ? txtCodFornecedor.getText() : "null";

        String sql = "update CONTABIL_CONTRATO "
                + "set ID_FORNECEDOR = " + id_fornecedor + ", ID_CONTRATACAO = " + ((CampoValor) txtContratacao.getSelectedItem()).getId()
                + " where ID_PARENTE = " + Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText())) + " and ID_ORGAO = " + Util.quotarStr(id_orgao);

        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao atualizar aditivos.", acesso.getUltimaMensagem());
        }
    }

    /**
     * Documentos
     */
    public class DocumentoAtual {
        public int id_arquivo;
        public String descricao;
        public File arquivo;
        public byte[] bytearray;
        public boolean contrato_novo;
        public boolean somente_leitura;
    }
    private EddyTableModel eddyModelContrato;

    // Variáveis
    private DocumentoAtual contratoAtual = new DocumentoAtual();

    // Componentes
    public JButton btnIncluir;
    private JScrollPane scrlPagto;
    private JTable tblItemContrato;
    private JTextField txtEditor;
    /**
     * Read-only totals, filled by calcularSaldoContrato and preencherTabelaPagto.
     */
    private EddyNumericField txtSaldoContrato;
    private EddyNumericField txtValorContrato;
    private EddyNumericField txtValorEmpenhado;
    private EddyNumericField txtValorPago;
    private EddyNumericField txtValorRestante;

    /**
     * Document list showing the description and the last modification date; htContrato maps each
     * row to its id_arquivo.
     */
    private void iniciarTabelaContrato(){
        eddyModelContrato = new EddyTableModel();
        tblItemContrato.setFont(new java.awt.Font("Dialog", 0, 11));
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelContrato.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Última Modificação");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelContrato.addColumn(c);
        tblItemContrato.setModel(eddyModelContrato);
        int[] tamanhoColunas = { 300, 40 };
        for (int i = 0; i < tblItemContrato.getColumnModel().getColumnCount(); i++) {
            tblItemContrato.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblItemContrato.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }

    /**
     * Reloads this contract's documents, matching the number either as typed or with the slash and
     * spaces removed. Rows and htContrato entries are added in the same order, so row i maps to
     * key i.
     */
    private void preencherTabelaContrato(){
        htContrato.clear();
        eddyModelContrato.clearRows();
        EddyTableModel.Row linhaAtual;
        String sql = "select id_arquivo, descricao, ultima_modificacao, arquivo from CONTABIL_CONTRATO_ARQUIVO " +
        "where (id_contrato="+Util.quotarStr(txtNumero.getText())+" or id_contrato = "+Util.quotarStr(Util.desmascarar("/ ", txtNumero.getText())) +
        ") and id_orgao = "+Util.quotarStr(id_orgao);
        try {
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            try {
            int i = 0;
            while(qry.next()) {
                linhaAtual = eddyModelContrato.addRow();
                linhaAtual.setCellData(0, qry.getString(2));
                linhaAtual.setCellData(1, Util.parseSqlToBrDate(qry.getDate(3)));
                htContrato.put(i++, qry.getInt(1));
            }
            } finally {
                qry.getStatement().close();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole temp file into bytearray, sized from the file length, then writes it. A new
     * document gets id max+1 and an insert; an existing one gets an update unless it was opened
     * read-only. Both writes set aberto to 0, which releases the edit lock, commit on transacao
     * and reload the list. somente_leitura is reset at the end for the next opening.
     */
    private void salvarArquivo(){
        // preenche o atributo bytearray do contratoAtual com o conteudo do arquivo
        byte[] bytearray = new byte[(int)contratoAtual.arquivo.length()]; //cria o array de bytes
        try {
            FileInputStream fis = new FileInputStream(contratoAtual.arquivo);
            try {
            int count, i = 0;
            byte[] buffer = new byte[4096];

            while((count = fis.read(buffer)) != -1) {

                for(int j = 0; j < count; j++) {
                    bytearray[i++] = buffer[j]; //copia o conteudo do arquivo para o array
                }
            }
            contratoAtual.bytearray = bytearray; //preenche o atributo bytearray com o array de dados do arquivo
            } finally {
                fis.close();
            }
        }
        catch(Exception e) {
            // Nothing is written when the file cannot be read whole.
            Util.erro("Falha ao ler o arquivo do contrato.", e);
            this.somente_leitura = false;
            return;
        }
        if(contratoAtual.contrato_novo) {
            // Se não possuir um ID ainda
            try {
                // The new id is one above the highest in the whole table, so 41 when the largest
                // is 40, or 1 when the table is empty.
                String sql = "select coalesce(max(id_arquivo),0)+1 from CONTABIL_CONTRATO_ARQUIVO";
                ResultSet qry = transacao.createStatement().executeQuery(sql);
                qry.next();
                contratoAtual.id_arquivo = qry.getInt(1);
                qry.getStatement().close();
                qry.close();
                // insere o registro do contrato
                sql = "insert into CONTABIL_CONTRATO_ARQUIVO (id_arquivo, descricao, ultima_modificacao, arquivo, aberto, id_contrato, id_orgao) values (?, ?, ?, ?, ?, ?, ?)";
                java.util.Date d = new java.util.Date();
                java.sql.Date sql_date = new java.sql.Date(d.getTime());
                PreparedStatement ps = transacao.prepareStatement(sql);
                ps.setInt(1, contratoAtual.id_arquivo);
                ps.setString(2, contratoAtual.descricao);
                ps.setDate(3, sql_date);
                ps.setBytes(4, contratoAtual.bytearray);
                ps.setInt(5, 0);
                ps.setString(6, Util.desmascarar("/ ", txtNumero.getText()));
                ps.setString(7, id_orgao);
                ps.executeUpdate();
                ps.close();
                transacao.commit();
                preencherTabelaContrato();
            }
            catch(Exception e) {
                Util.erro("Falha ao salvar o arquivo do contrato.", e);
            }
        }
        // Se não for uma abertura somente para leitura
        else if(!somente_leitura){
            // atualiza o registro do contrato
            try {
                // id_orgao is not rewritten; only the description, date, content, lock and
                // contract number change.
                String sql = "update CONTABIL_CONTRATO_ARQUIVO set descricao=?, ultima_modificacao=?, arquivo=?, aberto=?, id_contrato=? where id_arquivo = "+contratoAtual.id_arquivo;
                java.util.Date d = new java.util.Date();
                java.sql.Date sql_date = new java.sql.Date(d.getTime());
                PreparedStatement ps = transacao.prepareStatement(sql);
                ps.setString(1, contratoAtual.descricao);
                ps.setDate(2, sql_date);
                ps.setBytes(3, contratoAtual.bytearray);
                ps.setInt(4, 0);
                ps.setString(5, Util.desmascarar("/ ", txtNumero.getText()));
                ps.executeUpdate();
                ps.close();
                transacao.commit();
                preencherTabelaContrato();
            }
            catch(Exception e) {
                Util.erro("Falha ao salvar o arquivo do contrato.", e);
            }
        }
        this.somente_leitura = false;
    }

    /**
     * Computes the contract balance in a background thread on its own connection. It sums VALOR
     * for the ids starting with the number (the contract and its aditivos), adds the reajuste
     * total, and subtracts the estorno total, the getVlRcmsAberto value and the empenho values.
     * For example, 10000 + 500 - 200 - 1000 - 3000 gives 6300. Only the final setValue runs on the
     * event thread. Nothing runs for a new contract.
     */
    private void calcularSaldoContrato(){
        if(!this.isInsercao()){
            Thread thread = new Thread(){
                @Override
                public void run(){
                    try{
                        Connection c = acesso.novaTransacao();
                        try{
                            // Obtendo número do contrato atual.
                            String id_contrato = Util.desmascarar(txtNumero.getMask(), txtNumero.getText()).trim();
                            String sql = "select coalesce(sum(VALOR), 0) from CONTABIL_CONTRATO where ID_CONTRATO like " + Util.quotarStr(id_contrato + "%") + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                            double vl_contrato = acesso.getPrimeiroValorDbl(c, sql);
                            
                            // Ajustando com aditivos de reajuste e estorno.
                            vl_contrato += Util.parseBrStrToDouble(reajuste.txtTotal.getText());
                            vl_contrato -= Util.parseBrStrToDouble(estorno.txtTotal.getText());
                            
                            double vl_rcms_aberto = comum.Funcao.getVlRcmsAberto(c, id_orgao, null, null, id_contrato);
                            
                            // Procura por empenhos relacionados
                            sql = "select distinct\n" +
                                "	E.ID_EMPENHO || '/' || E.ID_EXERCICIO as NUM_EMPENHO,\n" +
                                "	E.DATA,\n" +
                                "    E.VALOR + coalesce((select SUM(E__.VALOR) from CONTABIL_EMPENHO E__ where E__.ID_EMPENHO = E.ID_EMPENHO and E__.NUMERO = E.NUMERO\n" +
                                "    	and E__.ID_ORGAO = E.ID_ORGAO and E__.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                                "        and (E.TIPO_DESPESA = 'EMO' and E__.TIPO_DESPESA = 'EOA')), 0) +\n" +
                                "        coalesce((" +
                                "              select sum(V.VALOR)\n" +
                                "             from CONTABIL_VARIACAO V\n" +
                                "             LEFT JOIN CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n" +
                                "             LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n" +
                                "             LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n" +
                                "             LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n" +
                                "             where ((PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') )" +
                                "             or (PD.id_plano in ( '195920000', '195910000') or  PC.id_plano in ( '195920000', '195910000') ))\n" +
                                "             AND V.ID_EMPENHO = E.ID_EMPENHO \n" +
                                "             and V.ANO = E.ID_EXERCICIO and V.ID_ORGAO = E.ID_ORGAO\n" +
                                "), 0) as VL_EMPENHO\n" +
                                "from CONTABIL_CONTRATO C\n" +
                                "left join CONTABIL_EMPENHO E on substring(E.ID_CONTRATO from 1 for 8) = substring(C.ID_CONTRATO from 1 for 8) and\n" +
                                "	E.ID_ORGAO = C.ID_ORGAO and E.TIPO_DESPESA in ('EMO')\n" +
                                "where C.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" + 
                                " and C.ID_CONTRATO like " + Util.quotarStr(Util.desmascarar("'", id_contrato) + "%") + "\n" +
                                "order by 1, 2";
                            // A failed empenho query shows an error and counts as 0 empenhado.
                            double sumEmp = 0;
                            try {
                                ResultSet qry = c.createStatement().executeQuery(sql);
                                while(qry.next()){
                                    sumEmp += qry.getDouble(3);
                                }
                            }
                            catch(Exception ex) {
                                Util.erro("Falha ao calcular saldo do contrato. Erro: "+ex.getMessage(), "ERRO");
                            }
                            final double saldo = vl_contrato - vl_rcms_aberto - sumEmp;
                            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    txtSaldoContrato.setValue(saldo);
                                }
                            });
                        }
                        finally{
                            c.close();
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }
    
    /**
     * Stores the external editor path in ./data.ini in the working directory, which
     * jPanel2ComponentShown reads back. An empty path leaves the file as it is.
     */
    private void salvarEditorExterno(){
        if(!txtEditor.getText().equals("")){
            File f = new File("./data.ini");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(txtEditor.getText().getBytes());
                fos.close();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setBtnIncluir(boolean state) {
        this.btnIncluir.setEnabled(state);
    }

    // GRID RELACIONADO AO PAGAMENTO DOS CONTRATOS --------------------------------------------------
    private String gridPagto_sql = "SELECT substring(A.ID_CONTRATO from 9 for 8) as ID_ADITIVO, A.DT_INICIO, A.DT_TERMINO, A.VALOR, A.ID_ORGAO, A.ID_CONTRATO FROM CONTABIL_CONTRATO A\n";
    private EddyTableModel eddyModelPagto;
    private JTable tblPagto;
    private final EddyFormattedTextField edtPagtoEmpenho = new EddyFormattedTextField();
    private final EddyFormattedTextField edtPagtoData = new EddyFormattedTextField();
    private final EddyNumericField edtPagtoValor = new EddyNumericField();
    private StatusGrid statusGridPagto;
    
    /**
     * Five display-only columns: empenho, its date, committed value, last payment date and amount
     * paid.
     */
    private void iniciarTabelaPagto(){
        tblPagto = new JTable();
        tblPagto.setFont(new java.awt.Font("Dialog", 0, 11));
        scrlPagto.setViewportView(tblPagto);
        eddyModelPagto = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Empenho N.");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 0
        
        c = new EddyTableModel.Column();
        c.setColumn("Data Empenho");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 1
        
        c = new EddyTableModel.Column();
        c.setColumn("Valor Empenhado");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 2
        
        c = new EddyTableModel.Column();
        c.setColumn("Data Pagto");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 3
        
        c = new EddyTableModel.Column();
        c.setColumn("Valor Pago");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 4
        
        tblPagto.setModel(eddyModelPagto);
        
        int[] tamanhoColunas = { 110, 110, 110, 110, 110 };

        for (int i = 0; i < tblPagto.getColumnModel().getColumnCount(); i++) {
            tblPagto.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPagto.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }
    
    /**
     * Lists each empenho tied to the contract or its aditivos through the first 8 characters of
     * ID_CONTRATO, with its value, last payment date and amount paid, and totals them. The
     * contract value is getVlContrato minus the estornos, and restante is that value minus the
     * amount paid. For example, 10000 with 500 estornado and 4000 paid shows 9500 and 5500. Query
     * errors are printed, and the totals show whatever was summed before the error.
     */
    private void preencherTabelaPagto(String id_contrato){
        eddyModelPagto.clearRows();
        EddyTableModel.Row linhaAtual;      
        
        // Procura por empenhos relacionados
        String sql =  "select distinct\n" +
                        "	E.ID_EMPENHO || '/' || E.ID_EXERCICIO as NUM_EMPENHO,\n" +
                        "	E.DATA,\n" +
                        "    E.VALOR + coalesce((select SUM(E__.VALOR) from CONTABIL_EMPENHO E__ where E__.ID_EMPENHO = E.ID_EMPENHO and E__.NUMERO = E.NUMERO\n" +
                        "    	and E__.ID_ORGAO = E.ID_ORGAO and E__.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                        "        and (E.TIPO_DESPESA IN ('EMO', 'EME') and E__.TIPO_DESPESA IN ('EOA', 'EEA'))), 0) +\n" +
                        "        coalesce((\n" +
                        "             select sum(V.VALOR)\n" +
                        "             from CONTABIL_VARIACAO V\n" +
                        "             LEFT JOIN CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n" +
                        "             LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n" +
                        "             LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n" +
                        "             LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n" +
                        "             where (PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') )\n" +
                        "             AND V.ID_EMPENHO = E.ID_EMPENHO \n" +
                        "             and V.ANO = E.ID_EXERCICIO and V.ID_ORGAO = E.ID_ORGAO\n" +
                        "         ), 0) as VL_EMPENHO,\n" +
                        "(select first 1 P.DATA from CONTABIL_PAGAMENTO P\n" +
                        "	inner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                        "	where \n" +
                        "    	(E.TIPO_DESPESA IN ('EMO', 'EME') and E__.TIPO_DESPESA  IN ('EMO', 'SEO', 'EMR', 'SER', 'EME', 'SEE', 'SEA', 'EEA'))\n" +
                        "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n" +
                        "    E__.ID_EMPENHO = E.ID_EMPENHO and P.ANULACAO = 'N' order by P.ID_PAGTO desc) as DT_PAGTO,\n" +
                        "	(select coalesce(sum(P.VALOR), 0) from CONTABIL_PAGAMENTO P\n" +
                        "	inner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                        "	where \n" +
                        "    	(E.TIPO_DESPESA IN ('EMO') and E__.TIPO_DESPESA IN ('EMO', 'SEO', 'EMR', 'SER', 'SEA', 'EEA'))\n" +
                        "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n" +
                        "    E__.ID_EMPENHO = E.ID_EMPENHO and E__.ID_CONTRATO is not null) +     \n" +    
                        "    (select coalesce(sum(P.VALOR), 0) from CONTABIL_PAGAMENTO P \n" +
                        "    inner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                        "    where \n" +
                        "    (E.TIPO_DESPESA IN ('EME') and E__.TIPO_DESPESA IN ('EME', 'SEE'))\n" +
                        "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n" +
                        "    E__.ID_EMPENHO = E.ID_EMPENHO and E__.ID_CONTRATO is not null) as VL_PAGO \n" +
                        "from CONTABIL_CONTRATO C\n" +
                        "left join CONTABIL_EMPENHO E on substring(E.ID_CONTRATO from 1 for 8) = substring(C.ID_CONTRATO from 1 for 8) and\n" +
                        "	E.ID_ORGAO = C.ID_ORGAO and E.TIPO_DESPESA IN ('EMO', 'EME')\n" +
                        "where C.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
                        " and C.ID_CONTRATO like " + Util.quotarStr(Util.desmascarar("'", id_contrato) + "%") + "\n" +
                        "order by 1, 2";
        double sumPago = 0, sumEmp = 0, sumContrato = 0;
        try {
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            while(qry.next()){
                linhaAtual = eddyModelPagto.addRow();
                linhaAtual.setCellData(0, qry.getString(1));
                linhaAtual.setCellData(1, Util.parseSqlToBrDate(qry.getDate(2)));
                linhaAtual.setCellData(2, Util.parseSqlToBrFloat(qry.getDouble(3)));
                linhaAtual.setCellData(3, Util.parseSqlToBrDate(qry.getDate(4)));
                linhaAtual.setCellData(4, Util.parseSqlToBrFloat(qry.getDouble(5)));
                sumPago += qry.getDouble(5);
                sumEmp += qry.getDouble(3);
            }
            qry.getStatement().close();
            // Sumário
            sumContrato = getVlContrato();
            sql = "select sum(e.VL_ESTORNO) from CONTABIL_CONTRATO_ESTORNO e where e.ID_CONTRATO = " + Util.quotarStr(id_contrato) + " and e.ID_ORGAO = " + Util.quotarStr(id_orgao);
            qry = transacao.createStatement().executeQuery(sql);
            qry.next();
            double vlEstorno = qry.getDouble(1);
            qry.getStatement().close();
            sumContrato -= vlEstorno;
        }
        catch (Exception e) { e.printStackTrace(); }
        
        this.txtValorContrato.setText(Util.parseSqlToBrFloat(sumContrato));
        this.txtValorPago.setText(Util.parseSqlToBrFloat(sumPago));
        this.txtValorEmpenhado.setText(Util.parseSqlToBrFloat(sumEmp));
        this.txtValorRestante.setText(Util.parseSqlToBrFloat(sumContrato - sumPago));
    }
    /**
     * When set, the e-mail tab also receives the recipients of the linked licitação process.
     */
    private boolean preencherEmailProcesso = false;
    /**
     * SELECIONA NA TABELA CONTABIL_CONTRATO A SOMA DO VALOR DO CONTRATO. RETORNA O VALOR
     * @return O VALOR DO CONTRATO + OS VALORES REAJUSTADOS ATÉ O MOMENTO.
     */
    private double getVlContrato() {
        try{
            double total = 0;
            // Grouping by the first 8 characters takes in the contract and all its aditivos: 8000
            // plus an aditivo of 2000 plus a reajuste of 300 gives 10300. SUM over no rows is
            // NULL, which getDouble reads as 0.
            String sql = "select sum(c.VALOR) \n" +
                        "from CONTABIL_CONTRATO c \n" +
                        "where substring(c.ID_CONTRATO from 1 for 8) = ?\n" +
                        "and c.ID_ORGAO=?";
            PreparedStatement ps = this.transacao.prepareStatement(sql);
            ps.setString(1, Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));
            ps.setString(2, this.id_orgao);
            ResultSet qry = ps.executeQuery();
            qry.next();
            double vlContrato = qry.getDouble(1);
            qry.getStatement().close();
            sql = "select sum(VL_REAJUSTE) \n" +
                    "from CONTABIL_CONTRATO_REAJUSTE \n" +
                    "where ID_ORGAO = ?\n" +
                    "and substring(ID_CONTRATO from 1 for 8) = ?";
            ps = this.transacao.prepareStatement(sql);
            ps.setString(1, this.id_orgao);
            ps.setString(2, Util.desmascarar(txtNumero.getMask(),txtNumero.getText()));
            qry = ps.executeQuery();
            qry.next();
            double vlReajuste = qry.getDouble(1);
            qry.getStatement().close();

            total = vlContrato + vlReajuste;

            return total;
        }catch(SQLException ex){
            Util.erro("Falha ao obter valor do contrato.", ex);
            return 0d;
        }
    }
     /**
     * Abas de E-mail.
     */
    private JTextField edtEmail= new JTextField();
    private JTextField edtNome = new JTextField();
    /**
     * Row being edited in the e-mail grid, and below it a snapshot of that row's cells for cancel.
     */
    private EddyTableModel.Row linhaEdicaoEmail;
    private EddyTableModel.Row linhaAntigaEmail;
    /**
     * Key model for the e-mail grid. Each operation returns the next StatusTabela. setStatusTabela
     * enables Inserir, Alterar and Remover only in navigation, and Salvar and Cancelar only while
     * inserting or editing. Saving first stops any open cell editor so the typed value reaches the
     * row.
     */
    private ModeloTeclas modeloTeclasEmail = new ModeloTeclas() {

        @Override
        public StatusTabela alterar() {
            return alterarEmail();
        }

        @Override
        public StatusTabela cancelar() {
            return cancelarEmail();
        }

        @Override
        public StatusTabela inserir() {
            return inserirEmail();
        }

        @Override
        public StatusTabela remover() {
            return removerEmail();
        }

        @Override
        public StatusTabela salvar() {
            if(tblEmail.getCellEditor()!=null) tblEmail.getCellEditor().stopCellEditing();
            return salvarEmail();
        }

        @Override
        public void setStatusTabela(StatusTabela statusTabela) {
            // Only a real change of state touches the labels and the stored state.
            if (statusTabela != getStatusTabela()) {
                switch (statusTabela) {
                    case INSERCAO:
                    case ALTERACAO:
                        lblInserirEmail.setEnabled(false);
                        lblAlterarEmail.setEnabled(false);
                        lblRemoverEmail.setEnabled(false);

                        lblCancelarEmail.setEnabled(true);
                        lblSalvarEmail.setEnabled(true);
                        break;
                    case NAVEGACAO:
                        lblInserirEmail.setEnabled(true);
                        lblAlterarEmail.setEnabled(true);
                        lblRemoverEmail.setEnabled(true);

                        lblCancelarEmail.setEnabled(false);
                        lblSalvarEmail.setEnabled(false);
                        break;
                }

                super.setStatusTabela(statusTabela);
            }
        }
    };
    private JButton btnCancelar;
    private JButton btnRepor;
    private JButton btnSalvarFechar;
    private JLabel jLabel1;
    private JLabel jLabel15;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel33;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JLabel jLabel36;
    private JLabel jLabel37;
    private JLabel jLabel38;
    private JLabel jLabel39;
    private JLabel jLabel40;
    private JLabel jLabel41;
    private JLabel jLabel42;
    private JLabel jLabel43;
    private JLabel jLabel44;
    private JLabel jLabel45;
    private JLabel jLabel46;
    private JLabel jLabel47;
    private JLabel jLabel48;
    private JLabel jLabel57;
    private JLabel jLabel58;
    private JLabel jLabel59;
    private JLabel jLabel60;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel11;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane6;
    private JScrollPane jScrollPane8;
    private JSeparator jSeparator1;
    private JSeparator jSeparator5;
    private JLabel jlabel2;
    public EddyLinkLabel labAjuda2;
    private JLabel labTitulo1;
    public EddyLinkLabel lblAlterarContrato;
    public EddyLinkLabel lblAlterarEmail;
    public EddyLinkLabel lblCancelarEmail;
    public EddyLinkLabel lblDesbloquear;
    public EddyLinkLabel lblInserirContrato;
    public EddyLinkLabel lblInserirEmail;
    public EddyLinkLabel lblRemoverContrato;
    public EddyLinkLabel lblRemoverEmail;
    public EddyLinkLabel lblSalvarEmail;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCentro1;
    private JPanel pnlCentro2;
    private JPanel pnlCorpo1;
    private JPanel pnlCorpo2;
    private JTable tblEmail;
    private EddyFormattedTextField txtDtFinalCaucao;
    private EddyFormattedTextField txtDtFinalCronograma;
    private EddyFormattedTextField txtDtInicialCaucao;
    private EddyFormattedTextField txtDtInicialCronograma;
    private EddyFormattedTextField txtFianca;
    private JTextField txtFornecedor1;
    private JTextField txtPrazoPagto;
    private EddyNumericField txtValor1;
    private EddyNumericField txtValor3;

    /**
     * Aba de E-mail.
     */
    private void iniciarEmail(){
        //model
        mdlEmail = new EddyTableModel();
        //nome
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Nome");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        mdlEmail.addColumn(c);
        //e-mail
        c = new EddyTableModel.Column();
        c.setColumn("E-mail");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        mdlEmail.addColumn(c);
        //settar tabela
        tblEmail.setModel(mdlEmail);
        //tamanho da coluna
        int[] tamanhoColunas = {500, 400};
        for (int i=0; i< tblEmail.getColumnModel().getColumnCount(); i++){
            tblEmail.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblEmail.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        //editores
        edtNome.setFont(tblEmail.getFont());
        edtEmail.setFont(tblEmail.getFont());
        tblEmail.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtNome));
        tblEmail.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtEmail));
        //settar teclas
        modeloTeclasEmail.instalar(tblEmail);
    }

    /**
     * Discards the pending e-mail row or restores the snapshot, and keeps at least one row so the
     * grid never ends up empty.
     */
    private StatusTabela cancelarEmail(){
        tblEmail.editCellAt(-1, -1);
        int posEdicao = mdlEmail.getRowIndex(linhaEdicaoEmail);
        if (modeloTeclasEmail.getStatusTabela() != StatusTabela.ALTERACAO ) {
            //inserção
            mdlEmail.removeRow(posEdicao);
         } else {
            //alteração
            EddyTableModel.Row row = mdlEmail.getRow(posEdicao);
            //para serem preservados os objetos é copiado o conteúdo das células
            for (int i = 0; i < linhaAntigaEmail.getCellCount(); i++) {
                row.setCellData(i, linhaAntigaEmail.getCell(i).getData());
            }
            mdlEmail.fireTableDataChanged();
            row.setRowEditable(false);
            row.setRowForeground(null);
            mdlEmail.fireTableRowsUpdated(posEdicao, posEdicao);
        }
        //verificar se deve haver pelo menos 1 linha
        if (mdlEmail.getRowCount() == 0){
            mdlEmail.addRow();
        }
        return StatusTabela.NAVEGACAO;
    }

    /**
     * Appends a blank editable row, selects it for typing and returns INSERCAO.
     */
    private StatusTabela inserirEmail(){
        //adicionar
        linhaEdicaoEmail = mdlEmail.addRow();
        int posEdicao = mdlEmail.getRowIndex(linhaEdicaoEmail);
        mdlEmail.fireTableRowsInserted(posEdicao, posEdicao);
        //modificar
        linhaEdicaoEmail.setRowEditable(true);
        linhaEdicaoEmail.setRowForeground(CorTabela.CorInsercao);
        tblEmail.setRowSelectionInterval(posEdicao, posEdicao);
        //iniciar
        tblEmail.setEditingRow(posEdicao);
        return StatusTabela.INSERCAO;
    }

    /**
     * Snapshots the selected row before editing. With no selection it warns and keeps the current
     * state.
     */
    private StatusTabela alterarEmail(){
        //verificar se há linha selecionada
        if (tblEmail.getSelectedRow() != -1) {
            //pegar linha
            int posEdicao;
            linhaEdicaoEmail = mdlEmail.getRow(posEdicao = tblEmail.getSelectedRow());
            linhaAntigaEmail = new EddyTableModel.Row(linhaEdicaoEmail.getCellCount());
            //copiar conteúdo para preservar os objetos das celulas
            for (int i = 0; i < linhaEdicaoEmail.getCellCount(); i++) {
                linhaAntigaEmail.setCellData(i, linhaEdicaoEmail.getCell(i).getData());
            }
            //modificar
            linhaEdicaoEmail.setRowEditable(true);
            linhaEdicaoEmail.setRowForeground(CorTabela.CorAlteracao);
             //iniciar
            tblEmail.setEditingRow(posEdicao);
            return StatusTabela.ALTERACAO;
        } else {
            JOptionPane.showMessageDialog(this, "Selecione um item!",
                                          "Atenção", JOptionPane.WARNING_MESSAGE);
            return modeloTeclasEmail.getStatusTabela();
        }
    }

    /**
     * Requires a name and a valid address. On failure it returns ALTERACAO so the row stays open;
     * on success the row is locked and the grid redrawn.
     */
    private StatusTabela salvarEmail(){
        if(linhaEdicaoEmail.getCell(0).getData()==null || linhaEdicaoEmail.getCell(0).getData().toString().equals("")){
            Util.mensagemAlerta("Digite um nome!");
            return StatusTabela.ALTERACAO;
        }else{
            if(linhaEdicaoEmail.getCell(1).getData()==null || linhaEdicaoEmail.getCell(1).getData().toString().equals("") || !validaEmail(linhaEdicaoEmail.getCell(1).getData().toString())){
                Util.mensagemAlerta("Digite um e-mail válido!");
                return StatusTabela.ALTERACAO;
            }
        }

        try {
            tblEmail.getCellEditor().stopCellEditing();
        } catch (Exception ex) {
        }
        linhaEdicaoEmail.setRowEditable(false);
        linhaEdicaoEmail.setRowForeground(null);
        int posEdicao = mdlEmail.getRowIndex(linhaEdicaoEmail);
        mdlEmail.fireTableRowsUpdated(posEdicao, posEdicao);
        reordenarEmail();
        return StatusTabela.NAVEGACAO;
    }
    
    public boolean validaEmail(String email)  {
        Pattern p = Pattern.compile( "^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$");
        Matcher m = p.matcher(email);
        if (m.find())
           return true;
        return false;
    }

    /**
     * Re-adds every row at its own index and fires one full change, so the view rebuilds from the
     * current rows in the same order.
     */
    private void reordenarEmail() {
        ArrayList<EddyTableModel.Row> ordernar = new ArrayList<EddyTableModel.Row>(mdlEmail.getRowCount());
        for (int i = 0; i < mdlEmail.getRowCount(); i++) {
            ordernar.add(mdlEmail.getRow(i));
        }
        mdlEmail.clearRows(false);
        for (int i = 0; i < ordernar.size(); i++) {
            mdlEmail.addRow(i, ordernar.get(i));
        }
        mdlEmail.fireTableDataChanged();
    }

    /**
     * Removes the selected row after confirmation. A refusal, or no selection, keeps the current
     * state.
     */
    private StatusTabela removerEmail(){
        //validar
        if (tblEmail.getSelectedRow() == -1) {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclasEmail.getStatusTabela();
        }
        //mensagem de confirmação
        String[] opcoes = {"Sim", "Não"};
        if (JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?",
                                         "Confirmação", JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE, null, opcoes,
                                         opcoes[0]) == JOptionPane.YES_OPTION) {
            tblEmail.editCellAt(-1, -1);
            mdlEmail.removeRow(tblEmail.getSelectedRow());
            return StatusTabela.NAVEGACAO;
        } else {
            return modeloTeclasEmail.getStatusTabela();
        }
    }
    /**
     * Preenche os email quando entra no cadastro.
     */
    private void preencherEmail(){        
        // Loads the contract's stored recipients, then merges in those of the licitação process.
        try{
            String id_contrato = Util.desmascarar("####/####", txtNumero.getText());
            ResultSet rs;
            String sql = "select ce.NOME, ce.EMAIL\n" +
                "from CONTABIL_CONTRATO_EMAIL ce\n" +
                "inner join CONTABIL_CONTRATO c on ce.ID_CONTRATO = c.ID_CONTRATO and ce.ID_ORGAO = c.ID_ORGAO\n" +
                "where \n"+"c.ID_CONTRATO = ? and c.ID_ORGAO = ?";
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setString(1, id_contrato);
            ps.setString(2, id_orgao);
            rs = ps.executeQuery();
            java.util.List<String> listEmail = new ArrayList<String>();
            while (rs.next()) {
                EddyTableModel.Row r = mdlEmail.addRow(false);
                r.setCellData(0, rs.getString(1));
                r.setCellData(1, rs.getString(2));

                listEmail.add(rs.getString(2));
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            Util.erro("Falha ao preencher emails.", ex);
        }
        preencherEmailProcesso();
    }

    public boolean isPreencherEmailProcesso() {
        return preencherEmailProcesso;
    }

    /**
     * Setting it to true also merges the process recipients at once.
     */
    public void setPreencherEmailProcesso(boolean preencherEmailProcesso) {
        this.preencherEmailProcesso = preencherEmailProcesso;
        if(preencherEmailProcesso){
            preencherEmailProcesso();
        }
    }

    /**
     * Refills the modalities and selects one through a CampoValor that carries only the id.
     */
    public void selecionaModalidade(int modalidade){
        preencherModalidade();
        CampoValor v = new CampoValor();
        v.setCampo(String.valueOf(modalidade));
        txtModalidade.setSelectedItem(v);
    }

    public void incluirLicitacao(String licitacao){
        txtLicitacao.setText(licitacao);
    }

    /**
     * Adds each process recipient whose address is not already in the grid, compared as exact
     * strings, so repeated calls add no copies.
     */
    private void preencherEmailProcesso(){
        try{
            String id_modalidade = txtModalidade.getSelectedItem()==null?null:((CampoValor)txtModalidade.getSelectedItem()).getId();
            String processoLicitacao = Util.desmascarar("####/####", txtLicitacao.getText());
            ResultSet rs;
            String sql = "select distinct ce.NOME, ce.EMAIL\n" +
                "from LICITACAO_PROCESSO_EMAIL ce\n" +
                "inner join LICITACAO_PROCESSO lp on ce.ID_PROCESSO = lp.ID_PROCESSO and ce.ID_ORGAO = lp.ID_ORGAO and ce.ID_EXERCICIO = lp.ID_EXERCICIO\n" +
                "where \n"+
                "lp.ID_PROCESSO = ?"
                +"\n and lp.ID_MODALIDADE = ?"
                +"\n and lp.ID_ORGAO = ?";
            PreparedStatement ps = transacao.prepareStatement(sql);
            ps.setString(1, processoLicitacao);
            ps.setString(2, id_modalidade);
            ps.setString(3, id_orgao);
            rs = ps.executeQuery();
            while (rs.next()) {
                boolean existeEmail = false;
                for(int i = 0; i < mdlEmail.getRowCount();i ++){
                    if(rs.getString(2).equals(mdlEmail.getRow(i).getCell(1).getData())){
                        existeEmail = true;
                        break;
                    }
                }
                if(!existeEmail){
                EddyTableModel.Row r = mdlEmail.addRow(false);
                r.setCellData(0, rs.getString(1));
                r.setCellData(1, rs.getString(2));
                }
            }
            rs.getStatement().close();
            mdlEmail.fireTableDataChanged();
        } catch (SQLException ex) {
            Util.erro("Falha ao preencher emails.", ex);
        }
    }

    /**
     * Replaces the stored recipients: it deletes all of them for this contract, inserts each row
     * that has a name under a new generator id, then commits. A SQL error is rethrown unchecked.
     */
    private void salvarEmailContrato(){
        try {
            String id_contrato = Util.desmascarar("####/####", txtNumero.getText());
            String sql = "delete from CONTABIL_CONTRATO_EMAIL where ID_CONTRATO = ?\n" +
                 "and ID_ORGAO = ?";
            PreparedStatement s = transacao.prepareStatement(sql);
            s.setString(1, id_contrato);
            s.setString(2, id_orgao);
            s.executeUpdate();
            s.close();
            sql = "insert into CONTABIL_CONTRATO_EMAIL (ID_EMAIL, ID_CONTRATO, ID_ORGAO, \n" +
                    "NOME, EMAIL) values (?, ?, ?, ?, ?)";
            s = transacao.prepareStatement(sql);
            for (int i = 0; i < mdlEmail.getRowCount(); i++) {
                String vNome = (String) mdlEmail.getCellAt(i, 0).getData();
                String vEmail = (String) mdlEmail.getCellAt(i, 1).getData();
                if (vNome != null) {
                    int id_email = Acesso.generatorFirebird(transacao, "GEN_CONTABIL_CONTRATO_EMAIL");
                    s.setInt(1, id_email);
                    s.setString(2, id_contrato);
                    s.setString(3, id_orgao);
                    s.setString(4, vNome);
                    s.setString(5, vEmail);
                    s.executeUpdate();
                }
            }
            s.close();
            transacao.commit();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
    /**
     * VERIFICA SE A DATA DE HOMOLOGAÇÃO ESTÁ PREECHIDA E RETORNA VERDADEIRO.
     * CASO CONTRÁRIO RETORNA FALSO.
     * @return VERDADEIRO OU FALSO
     */
    private boolean verificaDtHomologa(){
        try {
            String sql = "SELECT P.DT_HOMOLOGACAO\n" +
                        "FROM LICITACAO_PROCESSO P\n" +
                        "WHERE P.ID_PROCESSO = ?\n" +
                        "AND P.PROCESSO = ?";

            PreparedStatement ps = this.transacao.prepareStatement(sql);
            try {
            ps.setString(1, Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText()));
            ps.setString(2, txtProcesso.getText());
            ResultSet rs = ps.executeQuery();
            // Also true when no matching process exists and when the query fails; only a found
            // process with a null date gives false.
            if(rs.next()){
                if(rs.getDate("DT_HOMOLOGACAO")!=null){
                    return true;
                }
            }else{
                return true;
            }
            return false;
            } finally {
                ps.close();
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao verificar data de homologação", ex);
        }
        return true;
    }
    /**
     * False when the caller supplied transacao; Salvar & Fechar then writes directly instead of
     * calling aplicar.
     */
    private boolean save_transaction = true;
    /**
     * Maps the row index of the document list to its id_arquivo.
     */
    private Hashtable htContrato = new Hashtable<>();
    /**
     * True while the open document is locked by another user; salvarArquivo then skips the update.
     */
    boolean somente_leitura = false;

    /**
     * Blocks the documents tab while the number is blank, meaning only the mask's slash and
     * spaces. Otherwise it loads the list and the editor path from ./data.ini, creating the file
     * if it is missing.
     */
    private void jPanel2ComponentShown(ComponentEvent evt) {
        if(txtNumero.getText().equals("    /    ")){
            Util.mensagemInformacao("Favor informe o código do contrato antes de editar os arquivos!");
            tbAbas.setSelectedIndex(0);
        }
        else{
            preencherTabelaContrato();
            try{
                // o caminho do editor externo fica guardado em ./data.ini
                java.io.File f = new java.io.File("./data.ini");
                if(f.exists()){
                    java.io.FileReader arquivo = new java.io.FileReader(f);
                    java.io.BufferedReader ler = new java.io.BufferedReader(arquivo);
                    boolean end = false;
                    StringBuffer temp = new StringBuffer();
                    while(!end){
                        String line = ler.readLine();
                        if (line==null)
                            end = true;
                        else
                            temp.append(line);
                    }
                    txtEditor.setText(temp.toString());
                    ler.close();
                    arquivo.close();
                }
                else{
                    f.createNewFile();
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }//GEN-LAST:event_jPanel2ComponentShown

    /**
     * Leaving the name field runs the similar-supplier search on what was typed.
     */
    private void txtFornecedorFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtFornecedorFocusLost
        buscarFornecedor(txtFornecedor.getText());
    }//GEN-LAST:event_txtFornecedorFocusLost

    /**
     * Called on each key release and once by the constructor with null. Text that is not an
     * integer clears the name.
     */
    private void txtCodFornecedorKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtCodFornecedorKeyReleased
        if(Util.isInteger(txtCodFornecedor.getText()))
            txtFornecedor.setText(buscarFornecedor(Integer.parseInt(txtCodFornecedor.getText())));
        else
            txtFornecedor.setText("");
    }//GEN-LAST:event_txtCodFornecedorKeyReleased

    /**
     * Leaving the code with no supplier found clears both the code and the name.
     */
    private void txtCodFornecedorFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtCodFornecedorFocusLost
        if(!fornecedor_encontrado){
            txtCodFornecedor.setText("");
            txtFornecedor.setText("");
        }
    }//GEN-LAST:event_txtCodFornecedorFocusLost

    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txtNumero.requestFocus();
    }//GEN-LAST:event_formFocusGained

    /**
     * Salvar & Novo: after a successful save it stores the e-mails and resets the form for the
     * next contract. On failure it shows the base's last error, if there is one.
     */
    private void btnIncluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
        if(aplicar()){
            salvarEmailContrato();
            novoRegistro();
        }else{
            if(getUltimaMsgErro()!=null)
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnIncluirActionPerformed

    /**
     * With a caller savepoint, rolls back to it and hands control to the callback without closing;
     * otherwise it closes the form.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        if(sav!=null){
            try{
                transacao.rollback(sav);
            }
            catch(java.sql.SQLException ex){
                ex.printStackTrace();
            }
            callback.acao();
        }else{
            fechar();
        }
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Strips dots from the supplier code before any save. With a caller transaction, it builds the
     * base insert or update SQL only when the number is not yet stored, then commits, records the
     * result and calls the callback. Otherwise it uses aplicar, stores the e-mails and closes.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt)
    {
        txtCodFornecedor.setText( txtCodFornecedor.getText().replace(".","") );
        if(!save_transaction){
            try{
                String sql = "select id_contrato from contabil_contrato where id_contrato="+Util.quotarStr(Util.desmascarar("####/####",txtNumero.getText()))+" and id_orgao = "+Util.quotarStr(id_orgao);
                java.sql.ResultSet qry = transacao.createStatement().executeQuery(sql);
                try{
                if(!qry.next()){
                    if(salvar()){
                        qry.getStatement().close();
                        qry.close();
                        if(isInsercao())
                            sql = super.getSqlInsercao();
                        else
                            sql = super.getSqlAlteracao();
                        System.out.println(sql);
                        java.sql.Statement s = transacao.createStatement();
                        s.executeUpdate(sql);
                        s.close();
                        transacao.commit();
                        result=true;
                        id_contrato_result=Util.desmascarar("####/####",txtNumero.getText());
                        callback.acao();
                    }
                }
                else{
                    qry.getStatement().close();
                    qry.close();
                    Util.mensagemErro("Contrato já cadastrado!");
                }
                }finally{
                    qry.getStatement().close();
                }
            }catch(java.sql.SQLException ex){
                Util.erro("Falha ao salvar.", ex);
            }
        }else{
            if(aplicar())
            {
                salvarEmailContrato();
                novoRegistro();
                fechar();
            }else{
                if(getUltimaMsgErro()!=null)
                    Util.erro("Falha ao salvar.", getUltimaMsgErro());
            }
        }
    }

    private void jPanel2ComponentHidden(ComponentEvent evt) {//GEN-FIRST:event_jPanel2ComponentHidden
    }//GEN-LAST:event_jPanel2ComponentHidden

    private void txtEditorFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtEditorFocusLost
        salvarEditorExterno();
    }//GEN-LAST:event_txtEditorFocusLost

    private void labAjuda2MouseClicked(MouseEvent evt) {//GEN-FIRST:event_labAjuda2MouseClicked
        Util.abrirURL("http://www2.ajuda.example/helpwiki/index.php/Comum/Cadastro de Contratos");
    }//GEN-LAST:event_labAjuda2MouseClicked

    private void txtFornecedor1FocusLost(FocusEvent evt) {//GEN-FIRST:event_txtFornecedor1FocusLost
    }//GEN-LAST:event_txtFornecedor1FocusLost

    private void txtModalidadeFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtModalidadeFocusGained
        pnlCorpo.scrollRectToVisible(txtModalidade.getBounds());
    }//GEN-LAST:event_txtModalidadeFocusGained

    /**
     * Fires for both the deselected and the selected item, so the dotações reload twice on each
     * change.
     */
    private void txtModalidadeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_txtModalidadeItemStateChanged
        atualizarDotacoes();
    }//GEN-LAST:event_txtModalidadeItemStateChanged

    /**
     * After construction, each contratação change reselects the variation account.
     */
    private void txtContratacaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtContratacaoActionPerformed
        if(!iniciando)
            selecionarVariacao();
    }//GEN-LAST:event_txtContratacaoActionPerformed

    /**
     * The arrow key has already moved the selection, so the sub-elements of the new row are
     * loaded. A missing or non-numeric ficha is ignored.
     */
    private void tblFichaDespesaKeyReleased(KeyEvent evt) {//GEN-FIRST:event_tblFichaDespesaKeyReleased
        try{
            if(evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_UP)
            {
                int id_ficha = new Integer(eddyModelFichas.getCellAt(tblFichaDespesa.getSelectedRow(),0).getData().toString() );
                preencherTabelaSubElemento(id_ficha);
            }
        }
        catch(Exception e){}
    }//GEN-LAST:event_tblFichaDespesaKeyReleased

    /**
     * Loads the sub-elements of the clicked ficha.
     */
    private void tblFichaDespesaMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tblFichaDespesaMouseClicked
        try{
            int id_ficha = new Integer(eddyModelFichas.getCellAt(tblFichaDespesa.getSelectedRow(),0).getData().toString() );
            preencherTabelaSubElemento(id_ficha);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }//GEN-LAST:event_tblFichaDespesaMouseClicked

    /**
     * Showing the dotações tab reloads the fichas.
     */
    private void jPanel5ComponentShown(ComponentEvent evt) {//GEN-FIRST:event_jPanel5ComponentShown
        atualizarDotacoes();
    }//GEN-LAST:event_jPanel5ComponentShown

    /**
     * Showing the payments tab reloads the empenhos and totals.
     */
    private void jPanel6ComponentShown(ComponentEvent evt) {//GEN-FIRST:event_jPanel6ComponentShown
        preencherTabelaPagto( Util.desmascarar( txtNumero.getMask() , txtNumero.getText()) );
    }//GEN-LAST:event_jPanel6ComponentShown

    /**
     * Clears the licitação number when homologation checking is on and the process has no
     * homologation date.
     */
    private void txtLicitacaoFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtLicitacaoFocusLost
        if(validarDtHomologa)
        {
            if(!verificaDtHomologa())
            {
                Util.mensagemAlerta("Data de homologação da licitação não está preenchida favor verificar!");
                txtLicitacao.setText("");
            }
        }
    }//GEN-LAST:event_txtLicitacaoFocusLost

    private void txtLicitacaoFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtLicitacaoFocusGained
        pnlCorpo.scrollRectToVisible(txtLicitacao.getBounds());
    }//GEN-LAST:event_txtLicitacaoFocusGained

    private void txtLicitacaoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtLicitacaoKeyPressed
    }//GEN-LAST:event_txtLicitacaoKeyPressed

    /**
     * After confirmation, sets aberto to 0 for the selected document so it can be edited again,
     * and commits.
     */
    private void lblDesbloquearMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblDesbloquearMouseClicked
        if(tblItemContrato.getSelectedRow()==-1){
            Util.mensagemAlerta("Selecione um contrato!");
            return;
        }
        String[] opcoes = {"Sim","Nao"};
        int resposta = javax.swing.JOptionPane.showOptionDialog(
                this,
                "Deseja desbloquear o contrato selecionado? PERIGO DE PERDA DE DADOS!" ,
                "CONFIRMAÇÃO DE DESBLOQUEIO",
                javax.swing.JOptionPane.YES_NO_OPTION ,
                javax.swing.JOptionPane.QUESTION_MESSAGE ,
                null,opcoes,opcoes[0]);
        if(resposta==0){
            String sql="update contabil_contrato_arquivo set aberto=0 where id_arquivo="+(Integer)htContrato.get(tblItemContrato.getSelectedRow());
            try{
                java.sql.Statement s = transacao.createStatement();
                s.executeUpdate(sql);
                s.close();
                transacao.commit();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }//GEN-LAST:event_lblDesbloquearMouseClicked

    /**
     * Creates a new document. It asks for a description, writes a blank RTF file to a temp path,
     * runs the editor on it and waits for it to exit, then salvarArquivo stores the result as a
     * new row. An empty editor path stops it.
     */
    private void lblInserirContratoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblInserirContratoMouseClicked
        String editor_externo="";
        if(txtEditor.getText().equals("")){
            Util.mensagemErro("Digite o caminho do programa de edição de textos!");
            return;
        }
        else{
            editor_externo = txtEditor.getText();
        }
        contratoAtual.contrato_novo=true;
        DlgNomeContrato dlg = new DlgNomeContrato("contrato");
        dlg.setVisible(true);
        try{
            contratoAtual.descricao=dlg.resultado;
            contratoAtual.arquivo = java.io.File.createTempFile(contratoAtual.descricao,".rtf");
            java.io.FileOutputStream fos = new java.io.FileOutputStream(contratoAtual.arquivo);
            // cabeçalho de um documento RTF vazio
            String header_rtf_file = "{\\rtf1\\ansi\\deff0\\adeflang1025{\\fonttbl{\\f0\\froman\\fprq2\\fcharset0 Nimbus Roman No9 L{\\*\\falt Times New Roman};}{\\f1\\froman\\fprq2\\fcharset0 Nimbus Roman No9 L{\\*\\falt Times New Roman};}{\\f2\\fswiss\\fprq2\\fcharset0 Nimbus Sans L{\\*\\falt Arial};}{\\f3\\fnil\\fprq2\\fcharset0 Nimbus Sans L{\\*\\falt Arial};}{\\f4\\fnil\\fprq2\\fcharset0 Lucidasans;}{\\f5\\fnil\\fprq0\\fcharset0 Lucidasans;}}{\\colortbl;\\red0\\green0\\blue0;\\red128\\green128\\blue128;}{\\stylesheet{\\s1\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af4\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046\\snext1 Normal;}{\\s2\\sb240\\sa120\\keepn\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\afs28\\lang255\\ltrch\\dbch\\langfe255\\hich\\f2\\fs28\\lang1046\\loch\\f2\\fs28\\lang1046\\sbasedon1\\snext3 Heading;}{\\s3\\sa120\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af4\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046\\sbasedon1\\snext3 Body Text;}{\\s4\\sa120\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af5\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046\\sbasedon3\\snext4 List;}{\\s5\\sb120\\sa120\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af5\\afs24\\lang255\\ai\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\i\\loch\\f0\\fs24\\lang1046\\i\\sbasedon1\\snext5 caption;}{\\s6\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af5\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046\\sbasedon1\\snext6 Index;}}{\\info{\\creatim\\yr2007\\mo12\\dy12\\hr11\\min0}{\\revtim\\yr0\\mo0\\dy0\\hr0\\min0}{\\printim\\yr0\\mo0\\dy0\\hr0\\min0}{\\comment StarWriter}{\\vern6800}}\\deftab709{\\*\\pgdsctbl{\\pgdsc0\\pgdscuse195\\pgwsxn11905\\pghsxn16837\\marglsxn1134\\margrsxn1134\\margtsxn1134\\margbsxn1134\\pgdscnxt0 Standard;}}\\paperh16837\\paperw11905\\margl1134\\margr1134\\margt1134\\margb1134\\sectd\\sbknone\\pgwsxn11905\\pghsxn16837\\marglsxn1134\\margrsxn1134\\margtsxn1134\\margbsxn1134\\ftnbj\\ftnstart1\\ftnrstcont\\ftnnar\\aenddoc\\aftnrstcont\\aftnstart1\\aftnnrlc\\pard\\plain \\ltrpar\\s1\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af4\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046 \\par }";
            fos.write(header_rtf_file.getBytes());
            fos.close();
            String[] comando = new String[2];
            comando[0]= editor_externo;
            comando[1]= contratoAtual.arquivo.getAbsolutePath();
            Process p = Runtime.getRuntime().exec(comando);
            p.waitFor();
            salvarArquivo();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }//GEN-LAST:event_lblInserirContratoMouseClicked

    /**
     * Edits the selected document. It commits pending work and locks the row by setting aberto to
     * 1, unless another user holds it, in which case the document opens read-only. It then writes
     * the stored bytes to a temp file, runs the editor, waits for it, and saves back through
     * salvarArquivo.
     */
    private void lblAlterarContratoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblAlterarContratoMouseClicked
        try
        {
            transacao.commit();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        String editor_externo="";
        if(txtEditor.getText().equals("")){
            Util.mensagemErro("Digite o caminho do programa de edição de textos!");
            return;
        }
        else{
            editor_externo = txtEditor.getText();
        }
        if(tblItemContrato.getSelectedRow()==-1){
            Util.mensagemAlerta("Selecione um contrato!");
            return;
        }
        contratoAtual.contrato_novo = false;
        contratoAtual.id_arquivo = (Integer)htContrato.get(tblItemContrato.getSelectedRow());
        String sql="select aberto from CONTABIL_CONTRATO_ARQUIVO where ID_ARQUIVO="+contratoAtual.id_arquivo;
        try{
            // arquivo já aberto por outro usuário é editado somente para leitura; senão marca como aberto
            java.sql.ResultSet qry = transacao.createStatement().executeQuery(sql);
            qry.next();
            if(qry.getInt(1)!=0){
                Util.mensagemInformacao("Arquivo está sendo editado por outro usuário. Abertura em modo SOMENTE LEITURA!");
                somente_leitura=true;
            }
            else{
                sql="update contabil_contrato_arquivo set aberto=1 where id_arquivo="+contratoAtual.id_arquivo;
                java.sql.Statement s = transacao.createStatement();
                s.executeUpdate(sql);
                s.close();
                transacao.commit();
                somente_leitura=false;
            }
            qry.getStatement().close();
            qry.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // The dialog starts with the current description, and its answer becomes the description
        // saved with the edit.
        DlgNomeContrato dlg = new DlgNomeContrato( (String)eddyModelContrato.getValueAt(tblItemContrato.getSelectedRow(),0) );
        dlg.setVisible(true);
        try{
            contratoAtual.descricao=dlg.resultado;
            contratoAtual.arquivo = java.io.File.createTempFile( (String)eddyModelContrato.getValueAt(tblItemContrato.getSelectedRow(),0) ,".rtf");
            java.io.FileOutputStream fos = new java.io.FileOutputStream(contratoAtual.arquivo);
            sql="select arquivo, aberto from CONTABIL_CONTRATO_ARQUIVO where ID_ARQUIVO="+contratoAtual.id_arquivo;
            java.sql.ResultSet qry = transacao.createStatement().executeQuery(sql);
            try {
            qry.next();
            fos.write( qry.getBytes(1) );
            } finally {
                qry.getStatement().close();
            }
            fos.close();
            String[] comando = new String[2];
            comando[0]= editor_externo;
            comando[1]= contratoAtual.arquivo.getAbsolutePath();
            Process p = Runtime.getRuntime().exec(comando);
            p.waitFor();
            salvarArquivo();
        }
        catch(Exception e){
            Util.erro("Falha ao abrir o arquivo do contrato.", e);
            // Releases the lock taken above, which salvarArquivo would have cleared.
            if(!somente_leitura)
                acesso.executarSQL("update contabil_contrato_arquivo set aberto=0 where id_arquivo="+contratoAtual.id_arquivo);
        }
    }//GEN-LAST:event_lblAlterarContratoMouseClicked

    /**
     * Deletes the selected document after confirmation and reloads the list. Any error is reported
     * as needing the aditivos removed first.
     */
    private void lblRemoverContratoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblRemoverContratoMouseClicked
        if(tblItemContrato.getSelectedRow()==-1){
            Util.mensagemAlerta("Selecione um contrato!");
            return;
        }
        String[] opcoes = {"Sim","Nao"};
        int resposta = javax.swing.JOptionPane.showOptionDialog(
                this,
                "Deseja realmente apagar o contrato selecionado?" ,
                "Confirmação de Exclusão",
                javax.swing.JOptionPane.YES_NO_OPTION ,
                javax.swing.JOptionPane.QUESTION_MESSAGE ,
                null,opcoes,opcoes[0]);
        if(resposta==0){
            String sql = "delete from CONTABIL_CONTRATO_ARQUIVO where ID_ARQUIVO="+htContrato.get(tblItemContrato.getSelectedRow());
            try{
                java.sql.Statement s = transacao.createStatement();
                s.executeUpdate(sql);
                s.close();
                transacao.commit();
                preencherTabelaContrato();
            }catch(Exception e){
                Util.mensagemAlerta("Favor, apague primeiramente os aditivos");
            }
        }
    }//GEN-LAST:event_lblRemoverContratoMouseClicked

    /**
     * Only warns when the year in the date differs from the exercise; salvar enforces the rule for
     * new contracts.
     */
    private void txtDataFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtDataFocusLost
        if(!txtData.getText().substring(6,10).equals(""+idExercicio)){
            Util.mensagemAlerta("Verifique a data de assinatura!");
        }
    }//GEN-LAST:event_txtDataFocusLost

    /**
     * Showing the balance tab starts the background balance calculation.
     */
    private void jPanel1ComponentShown(ComponentEvent evt) {//GEN-FIRST:event_jPanel1ComponentShown
        calcularSaldoContrato();
    }//GEN-LAST:event_jPanel1ComponentShown

    /**
     * Each e-mail link delegates to the key model, which also updates the link states.
     */
    private void lblRemoverEmailMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblRemoverEmailMouseClicked
        modeloTeclasEmail.invocarRemover();
    }//GEN-LAST:event_lblRemoverEmailMouseClicked

    private void lblCancelarEmailMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblCancelarEmailMouseClicked
        modeloTeclasEmail.invocarCancelar();
    }//GEN-LAST:event_lblCancelarEmailMouseClicked

    private void lblSalvarEmailMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblSalvarEmailMouseClicked
        modeloTeclasEmail.invocarSalvar();
    }//GEN-LAST:event_lblSalvarEmailMouseClicked

    private void lblAlterarEmailMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblAlterarEmailMouseClicked
        modeloTeclasEmail.invocarAlterar();
    }//GEN-LAST:event_lblAlterarEmailMouseClicked

    private void lblInserirEmailMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblInserirEmailMouseClicked
        modeloTeclasEmail.invocarInserir();
    }//GEN-LAST:event_lblInserirEmailMouseClicked

    /**
     * Monta a tela: título, abas (0 contrato, 1 arquivos, 2 dotações, 3 pagamentos, 4 saldo e
     * garantias, 5 e-mails) e botões. ckAtivo e chkEnviarEmail ficam fora de pnlCorpo, que
     * limparCampos esvazia a cada novo registro.
     */
    private void initComponents() {
        btnCancelar = new JButton("Cancelar");
        btnIncluir = new JButton("Salvar & Novo");
        btnRepor = new JButton("Repor");
        btnSalvarFechar = new JButton("Salvar & Fechar");
        chkEnviarEmail = new JCheckBox("Enviar e-mail de aviso");
        ckAtivo = new JCheckBox("Ativo", true);
        jLabel1 = new JLabel("Número:");
        jLabel8 = new JLabel("Tipo:");
        jLabel15 = new JLabel("Assinatura:");
        jLabel25 = new JLabel("Término:");
        jLabel26 = new JLabel("Valor:");
        jLabel27 = new JLabel("Tipo de credor:");
        jLabel28 = new JLabel("Fornecedor:");
        jLabel29 = new JLabel("Contratação:");
        jLabel30 = new JLabel("Conta contábil:");
        jLabel31 = new JLabel("Modalidade:");
        jLabel32 = new JLabel("Licitação:");
        jLabel33 = new JLabel("Processo:");
        jLabel34 = new JLabel("Prazo:");
        jLabel35 = new JLabel("Objeto:");
        jLabel36 = new JLabel("Aditivos:");
        jLabel37 = new JLabel("Editor externo:");
        jLabel38 = new JLabel("Fichas:");
        jLabel39 = new JLabel("Sub-elementos:");
        jLabel40 = new JLabel("Contrato:");
        jLabel41 = new JLabel("Empenhado:");
        jLabel42 = new JLabel("Pago:");
        jLabel43 = new JLabel("Restante:");
        jLabel44 = new JLabel("Saldo:");
        jLabel45 = new JLabel("Prazo pagto:");
        jLabel46 = new JLabel("Caução:");
        jLabel47 = new JLabel("até");
        jLabel48 = new JLabel("Cronograma:");
        jLabel57 = new JLabel("Valor:");
        jLabel58 = new JLabel("até");
        jLabel59 = new JLabel("Valor:");
        jLabel60 = new JLabel("Fiança:");
        jlabel2 = new JLabel("Fiador:");
        labTitulo1 = new JLabel("Cadastro de Contratos");
        lbNumProcesso = new JLabel();
        labAjuda2 = new EddyLinkLabel();
        lblAlterarContrato = new EddyLinkLabel();
        lblAlterarEmail = new EddyLinkLabel();
        lblCancelarEmail = new EddyLinkLabel();
        lblDesbloquear = new EddyLinkLabel();
        lblInserirContrato = new EddyLinkLabel();
        lblInserirEmail = new EddyLinkLabel();
        lblRemoverContrato = new EddyLinkLabel();
        lblRemoverEmail = new EddyLinkLabel();
        lblSalvarEmail = new EddyLinkLabel();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel(new BorderLayout());
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        jPanel8 = new JPanel();
        jPanel9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel11 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlBaixo = new JPanel(new BorderLayout());
        pnlCentro = new JPanel(new BorderLayout());
        pnlCentro1 = new JPanel(new BorderLayout());
        pnlCorpo = new JPanel();
        tbAbas = new JTabbedPane();
        tblEmail = new JTable();
        tblFichaDespesa = new JTable();
        tblItemContrato = new JTable();
        tblSubElemento = new JTable();
        jSeparator1 = new JSeparator();
        jSeparator5 = new JSeparator();
        txtCodFornecedor = new EddyNumericField();
        txtConta = new JComboBox();
        txtContratacao = new JComboBox();
        txtModalidade = new JComboBox();
        txtPrazo = new JComboBox();
        // The position is what camposExtrasSalvar stores as TIPO: 0 CONTRATO, 1 ATA DE REGISTRO DE
        // PREÇOS, 2 OUTROS.
        txtTipo = new JComboBox(new String[]{"CONTRATO", "ATA DE REGISTRO DE PREÇOS", "OUTROS"});
        txtTipoCredor = new JComboBox();
        txtData = new EddyFormattedTextField();
        txtData1 = new EddyFormattedTextField();
        txtDtFinalCaucao = new EddyFormattedTextField();
        txtDtFinalCronograma = new EddyFormattedTextField();
        txtDtInicialCaucao = new EddyFormattedTextField();
        txtDtInicialCronograma = new EddyFormattedTextField();
        txtFianca = new EddyFormattedTextField();
        txtLicitacao = new EddyFormattedTextField();
        txtNumero = new EddyFormattedTextField();
        txtSaldoContrato = new EddyNumericField();
        txtValor = new EddyNumericField();
        txtValor1 = new EddyNumericField();
        txtValor3 = new EddyNumericField();
        txtValorContrato = new EddyNumericField();
        txtValorEmpenhado = new EddyNumericField();
        txtValorPago = new EddyNumericField();
        txtValorRestante = new EddyNumericField();
        txtEditor = new JTextField();
        txtFornecedor = new JTextField();
        txtFornecedor1 = new JTextField();
        txtPrazoPagto = new JTextField();
        txtProcesso = new JTextField();
        txtObjeto = new JTextArea(3, 40);
        jScrollPane1 = new JScrollPane(pnlCorpo);
        jScrollPane2 = new JScrollPane(txtObjeto);
        jScrollPane3 = new JScrollPane(tblItemContrato);
        jScrollPane6 = new JScrollPane(tblFichaDespesa);
        jScrollPane8 = new JScrollPane(tblSubElemento);
        scrlAditivo = new JScrollPane();
        scrlPagto = new JScrollPane();

        labAjuda2.setText("Ajuda");
        lblInserirContrato.setText("Novo documento");
        lblAlterarContrato.setText("Editar");
        lblRemoverContrato.setText("Remover");
        lblDesbloquear.setText("Desbloquear");
        lblInserirEmail.setText("Inserir");
        lblAlterarEmail.setText("Alterar");
        lblRemoverEmail.setText("Remover");
        lblSalvarEmail.setText("Salvar");
        lblCancelarEmail.setText("Cancelar");
        labTitulo1.setFont(new Font("Dialog", 1, 11));
        txtNumero.setMask("####/####");
        txtLicitacao.setMask("####/####");
        for (EddyFormattedTextField d : new EddyFormattedTextField[]{txtData, txtData1, txtDtInicialCaucao, txtDtFinalCaucao, txtDtInicialCronograma, txtDtFinalCronograma}) {
            d.setMask("##/##/####");
        }
        // The supplier code accepts whole numbers only.
        txtCodFornecedor.setDecimalFormat("");
        txtCodFornecedor.setIntegerOnly(true);
        for (EddyNumericField n : new EddyNumericField[]{txtSaldoContrato, txtValorContrato, txtValorEmpenhado, txtValorPago, txtValorRestante}) {
            n.setEditable(false);
        }
        txtObjeto.setLineWrap(true);
        // Repor stays hidden.
        btnRepor.setVisible(false);
        scrlAditivo.setPreferredSize(new Dimension(600, 110));
        // Colunas de CONTABIL_CONTRATO ligadas pelo ModeloCadastro (txtConta recebe o nome no construtor).
        txtNumero.setName("ID_CONTRATO");
        txtData.setName("DT_INICIO");
        txtData1.setName("DT_TERMINO");
        txtValor.setName("VALOR");
        txtObjeto.setName("OBJETO");
        txtProcesso.setName("ID_PROCESSO");
        txtCodFornecedor.setName("ID_FORNECEDOR");
        txtContratacao.setName("ID_CONTRATACAO");
        txtTipoCredor.setName("ID_IDENTIFICA");
        txtModalidade.setName("ID_MODALIDADE");
        txtLicitacao.setName("ID_LICITACAO");
        txtPrazo.setName("ID_PRAZO");
        txtPrazoPagto.setName("PREV_PGTO");
        txtDtInicialCaucao.setName("DT_INICIO_CAUCAO");
        txtDtFinalCaucao.setName("DT_TERMINO_CAUCAO");
        txtValor1.setName("VL_CAUCAO");
        txtDtInicialCronograma.setName("DT_INICIO_CRONOGRAMA");
        txtDtFinalCronograma.setName("DT_TERMINO_CRONOGRAMA");
        txtValor3.setName("VL_CRONOGRAMA");
        txtFianca.setName("FIANCA");
        txtFornecedor1.setName("FIADOR");

        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        jPanel2.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                jPanel2ComponentShown(evt);
            }
            public void componentHidden(ComponentEvent evt) {
                jPanel2ComponentHidden(evt);
            }
        });
        jPanel5.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                jPanel5ComponentShown(evt);
            }
        });
        jPanel6.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                jPanel6ComponentShown(evt);
            }
        });
        jPanel1.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                jPanel1ComponentShown(evt);
            }
        });
        txtFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtFornecedorFocusLost(evt);
            }
        });
        txtFornecedor1.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtFornecedor1FocusLost(evt);
            }
        });
        txtCodFornecedor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodFornecedorFocusLost(evt);
            }
        });
        txtCodFornecedor.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtCodFornecedorKeyReleased(evt);
            }
        });
        txtEditor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtEditorFocusLost(evt);
            }
        });
        txtData.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDataFocusLost(evt);
            }
        });
        txtModalidade.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtModalidadeFocusGained(evt);
            }
        });
        txtModalidade.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                txtModalidadeItemStateChanged(evt);
            }
        });
        txtContratacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtContratacaoActionPerformed(evt);
            }
        });
        txtLicitacao.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtLicitacaoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtLicitacaoFocusLost(evt);
            }
        });
        txtLicitacao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtLicitacaoKeyPressed(evt);
            }
        });
        tblFichaDespesa.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                tblFichaDespesaKeyReleased(evt);
            }
        });
        tblFichaDespesa.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tblFichaDespesaMouseClicked(evt);
            }
        });
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });
        btnSalvarFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        labAjuda2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labAjuda2MouseClicked(evt);
            }
        });
        lblInserirContrato.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblInserirContratoMouseClicked(evt);
            }
        });
        lblAlterarContrato.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblAlterarContratoMouseClicked(evt);
            }
        });
        lblRemoverContrato.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblRemoverContratoMouseClicked(evt);
            }
        });
        lblDesbloquear.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblDesbloquearMouseClicked(evt);
            }
        });
        lblInserirEmail.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblInserirEmailMouseClicked(evt);
            }
        });
        lblAlterarEmail.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblAlterarEmailMouseClicked(evt);
            }
        });
        lblRemoverEmail.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblRemoverEmailMouseClicked(evt);
            }
        });
        lblSalvarEmail.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblSalvarEmailMouseClicked(evt);
            }
        });
        lblCancelarEmail.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblCancelarEmailMouseClicked(evt);
            }
        });

        // Width codes for dispor: r fixes labels at 115, p keeps the preferred size, g fills the
        // rest, and d fixes date fields at 90.
        Integer r = 115, p = -1, g = 0, d = 90;
        dispor(pnlCorpo,
                new Object[]{jLabel1, r, txtNumero, d, jLabel8, p, txtTipo, g},
                new Object[]{jLabel15, r, txtData, d, jLabel25, p, txtData1, d, jLabel26, p, txtValor, 120},
                new Object[]{jLabel27, r, txtTipoCredor, g},
                new Object[]{jLabel28, r, txtCodFornecedor, 70, txtFornecedor, g},
                new Object[]{jLabel29, r, txtContratacao, g},
                new Object[]{jLabel30, r, txtConta, g},
                new Object[]{jLabel33, r, txtProcesso, 120, lbNumProcesso, g},
                new Object[]{jLabel31, r, txtModalidade, g, jLabel32, p, txtLicitacao, d},
                new Object[]{jLabel34, r, txtPrazo, g},
                new Object[]{jLabel35, r, jScrollPane2, g},
                new Object[]{jLabel36, r, scrlAditivo, g});
        dispor(jPanel2, new Object[]{jLabel37, r, txtEditor, g}, new Object[]{jScrollPane3, g}, new Object[]{jPanel9, g});
        dispor(jPanel5, new Object[]{jLabel38, g}, new Object[]{jScrollPane6, g}, new Object[]{jLabel39, g}, new Object[]{jScrollPane8, g});
        dispor(jPanel6, new Object[]{scrlPagto, g},
                new Object[]{jLabel40, p, txtValorContrato, 110, jLabel41, p, txtValorEmpenhado, 110, jLabel42, p, txtValorPago, 110, jLabel43, p, txtValorRestante, 110});
        dispor(jPanel1,
                new Object[]{jLabel44, r, txtSaldoContrato, 120},
                new Object[]{jLabel45, r, txtPrazoPagto, 120},
                new Object[]{jLabel46, r, txtDtInicialCaucao, d, jLabel47, p, txtDtFinalCaucao, d, jLabel57, p, txtValor1, 120},
                new Object[]{jLabel48, r, txtDtInicialCronograma, d, jLabel58, p, txtDtFinalCronograma, d, jLabel59, p, txtValor3, 120},
                new Object[]{jLabel60, r, txtFianca, 120, jlabel2, p, txtFornecedor1, g});
        dispor(jPanel7, new Object[]{new JScrollPane(tblEmail), g}, new Object[]{jPanel11, g});
        for (Component c : new Component[]{lblInserirContrato, lblAlterarContrato, lblRemoverContrato, lblDesbloquear}) {
            jPanel9.add(c);
        }
        for (Component c : new Component[]{lblInserirEmail, lblAlterarEmail, lblRemoverEmail, lblSalvarEmail, lblCancelarEmail}) {
            jPanel11.add(c);
        }
        pnlCentro1.add(jScrollPane1);
        tbAbas.addTab("Contrato", pnlCentro1);
        tbAbas.addTab("Arquivos", jPanel2);
        tbAbas.addTab("Dotações", jPanel5);
        tbAbas.addTab("Pagamentos", jPanel6);
        tbAbas.addTab("Saldo e garantias", jPanel1);
        tbAbas.addTab("E-mails", jPanel7);
        pnlCentro.add(tbAbas);
        jPanel4.add(labTitulo1, BorderLayout.WEST);
        jPanel4.add(labAjuda2, BorderLayout.EAST);
        jPanel4.add(jSeparator1, BorderLayout.SOUTH);
        dispor(jPanel8, new Object[]{ckAtivo, p, chkEnviarEmail, p, new JLabel(), g, btnRepor, p, btnIncluir, p, btnSalvarFechar, p, btnCancelar, p});
        pnlBaixo.add(jSeparator5, BorderLayout.NORTH);
        pnlBaixo.add(jPanel8);
        setLayout(new BorderLayout());
        add(jPanel4, BorderLayout.NORTH);
        add(pnlCentro);
        add(pnlBaixo, BorderLayout.SOUTH);
    }

    /**
     * Dispõe as linhas em p com o GroupLayout: cada linha alterna componente e largura (-1 a
     * preferida, 0 o que sobrar, maior que 0 fixa); as grades (JScrollPane) crescem na vertical.
     */
    private static void dispor(JPanel p, Object[]... linhas) {
        GroupLayout l = new GroupLayout(p);
        p.setLayout(l);
        GroupLayout.ParallelGroup h = l.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.SequentialGroup v = l.createSequentialGroup().addContainerGap();
        // Each row becomes one horizontal sequence between container gaps and one centred vertical
        // band. The bands stack top to bottom with related gaps between them.
        for (Object[] linha : linhas) {
            GroupLayout.SequentialGroup sh = l.createSequentialGroup().addContainerGap();
            GroupLayout.ParallelGroup pv = l.createParallelGroup(GroupLayout.CENTER);
            for (int i = 0; i < linha.length; i += 2) {
                Component c = (Component) linha[i];
                int w = (Integer) linha[i + 1];
                if (i > 0) {
                    sh.addPreferredGap(LayoutStyle.RELATED);
                }
                // A positive width fixes the minimum, preferred and maximum sizes, such as 90 for
                // a date field. A width of 0 lets the component grow to Short.MAX_VALUE, and -1
                // holds it at its preferred size.
                if (w > 0) {
                    sh.add(c, w, w, w);
                } else {
                    sh.add(c, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, w == 0 ? Short.MAX_VALUE : GroupLayout.PREFERRED_SIZE);
                }
                // Only scroll panes stretch vertically, so the grids take the free height.
                pv.add(c, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, c instanceof JScrollPane ? Short.MAX_VALUE : GroupLayout.PREFERRED_SIZE);
            }
            h.add(sh.addContainerGap());
            v.add(pv).addPreferredGap(LayoutStyle.RELATED);
        }
        l.setHorizontalGroup(h);
        l.setVerticalGroup(v.addContainerGap());
    }
}
