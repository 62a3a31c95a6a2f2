package comum.cadastro;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import java.awt.Font;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Contract form over CONTABIL_CONTRATO, keyed by ID_CONTRATO and ID_ORGAO.
 */
public class ContratoCad extends ModeloCadastro {

    private EddyTableModel eddyModelAditivos;
    private Vector chaveValorAditivo = new Vector();
    /**
     * -1 means no additive row is being edited.
     */
    private int posicaoEdicao = -1;
    private StatusGrid statusGrid;

    enum StatusGrid {

        INSERCAO,
        ALTERACAO,
        NAVEGACAO
    };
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
    private boolean fornecedor_encontrado = false;
    private String id_orgao;
    private Callback callbackNovoRegistro;
    private Connection transacao;
    public boolean result = false;
    public String id_contrato_result = "";
    private boolean save_transaction = true;
    private Savepoint sav;
    private boolean iniciando = true;
    private boolean licitacao = false;
    private String dt_aditivo;
    private String usuario;
    private ContratoCadReajuste reajuste;
    private ContratoCadEstorno estorno;
    private int idExercicio;
    private boolean fecharTransacao = false;
    private boolean validarDtHomologa;
    private boolean preencherEmailProcesso = false;
    private EddyTableModel.Row linhaEdicao;

    /**
     * Opens a new contract pre-filled from a process. contract_type must be a valid index in
     * txtContratacao. The supplier name is looked up from id_fornecedor.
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
     * Items read as "NN - name" with the id padded to two digits, so id 3 gives "03 - ...". The
     * selection is cleared to -1 so the user must choose, and salvar rejects -1.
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

    private void preencherPrazo() {
        try {
            // Terms are listed per órgão, unlike modalities.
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
     * New-record form with no key and no transaction, so it opens and owns its own connection.
     */
    public ContratoCad(Acesso acesso, String id_orgao, Callback callbackNovoRegistro, boolean licitacao, String usuario, int idExercicio, boolean validarDtHomologa) {
        this(acesso, null, id_orgao, null, null, licitacao, usuario, idExercicio, validarDtHomologa);
        this.callbackNovoRegistro = callbackNovoRegistro;
    }

    public void exibirArquivos() {
        tbAbas.setSelectedIndex(1);
    }

    /**
     * With chave_valor null the form starts empty for insertion; otherwise it loads that contract
     * and its tabs.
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

        // With no connection passed in, this form opens its own transaction and marks it for
        // closing. With one passed in, it shares the caller's and save_transaction goes false, so
        // the connection stays owned by the caller.
        if (transacao == null) {
            this.transacao = acesso.novaTransacao();
            fecharTransacao = true;
        } else {
            this.transacao = transacao;
            save_transaction = false;

        }
        // Must run before any component is touched below.
        initComponents();

        chkEnviarEmail.setSelected(true);

        reajuste = new ContratoCadReajuste(acesso, id_orgao);
        estorno = new ContratoCadEstorno(acesso, id_orgao);
        tbAbas.addTab("Reajuste", reajuste);
        tbAbas.addTab("Estorno", estorno);
        // The Reajuste and Estorno tabs are added before tbAbas becomes the root.
        setRoot(tbAbas);
        txtConta.setName("ID_FICHA_VARIACAO");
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
            // Reajuste and Estorno are keyed by the unmasked contract number.
            String id_contrato = Util.desmascarar(txtNumero.getMask(), txtNumero.getText());
            estorno.preencher(id_contrato);
            reajuste.preencher(id_contrato);
            preencherGridAtidivo();

            atualizarDotacoes();
            preencherEmail();

            // Assumes the record exists, since row 0 is read without a check. TIPO is stored as
            // text holding the combo index. A null SITUACAO or 1 means active. A null ENVIAR_EMAIL
            // or "S" means checked.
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
            // When the signing month is closed in accounting, the fields that affect accounting
            // become read-only for everyone except SUPERVISOR. txtData must already hold a
            // parseable date here.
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

            selecionarVariacao();
        }
        txtCodFornecedorKeyReleased(null);

        lbNumProcesso.setText(txtProcesso.getText());
        // Stays true for the whole construction and turns false only after all fields are loaded.
        iniciando = false;
    }

    public void setCallback(final componente.Callback callback) {
        this.callback = callback;
    }

    /**
     * When editing, keeping the record's own number (quotes stripped, trimmed) is not a duplicate.
     * Otherwise any row with the same trimmed number in this órgão counts. key must be non-null
     * whenever insercao is false.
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
     * Clears the key so the next save is an insertion, and resets every tab, grid and edit
     * position.
     */
    private void novoRegistro() {
        setChaveValor(null);
        Util.limparCampos(pnlCorpo);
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
     * Leaves the additive grid in navigation with no row under edit.
     */
    private void limparGrid() {
        eddyModelAditivos.clearRows(true);
        chaveValorAditivo.removeAllElements();
        inserirAditivo();
        posicaoEdicao = -1;
        alterarStatusGrid(StatusGrid.NAVEGACAO);

    }

    /**
     * Opens a new connection on every call.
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
     * Only validates; nothing is written. The checks run in order and stop at the first failing
     * branch, which shows its own message. A later check therefore may assume the earlier ones
     * passed, so reordering them changes which inputs get through.
     */
    public boolean salvar() {
        boolean out = true;

        // Null when no modality is selected; the modality checks below are skipped in that case.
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
                && !buscarLicitacao() && licitacao) {
            out = false;
        } else if (id_modalidade != null
                && (id_modalidade != 9 && id_modalidade != 5)
                && !buscarProponente()) {
            out = true; //sem validação de fornecedor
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
     * Returns false only when no process matches number, órgão and modality. A SQL failure is just
     * printed and the method still returns true. The modality id goes into the SQL unquoted, as a
     * number.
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
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Looks for the supplier code among the proponents of the same process, órgão and modality. It
     * follows the same rules as buscarLicitacao: false only on no row, true on a SQL error.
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
     * Unlike isContratoCadastrado, this matches the unmasked number exactly, without trimming the
     * stored column.
     */
    private boolean isContratoExiste() {
        String id = Util.desmascarar(txtNumero.getMask(), txtNumero.getText());
        String sql = "select COUNT(*) from CONTABIL_CONTRATO where ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND ID_CONTRATO = " + Util.quotarStr(id);

        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        return qry.getInt(1) != 0;
    }

    private void preencherConta() {
        String where_sql;
        // From exercise 2013 on, only plan accounts starting 81230 qualify; before that, only
        // 19971 or 19972.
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
            // Uses a separate connection opened and closed here, not the form's transaction.
            Connection c = acesso.novaTransacao();
            ResultSet qry = c.createStatement().executeQuery(sql);
            // The blank first item is what salvar treats as no account at index 0.
            txtConta.addItem(new CampoValor("", (String) null));
            while (qry.next()) {
                txtConta.addItem(new CampoValor(Util.formatar("000", qry.getInt(1)) + " " + qry.getString(2), qry.getString(1)));
            }
            qry.getStatement().close();
            c.close();
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        } finally {
            // Runs even on failure, so the combo never starts with an account preselected. Query
            // errors are rethrown unchecked.
            txtConta.setSelectedIndex(-1);
        }
    }

    public static abstract class Callback {

        public abstract void acao(final String value);
    }
    private int ano = -1;

    private EddyTableModel eddyModelSubElemento;
    private EddyTableModel eddyModelFichas;

    private void iniciarTabelaFicha() {
        eddyModelFichas = new EddyTableModel();
        tblFichaDespesa.setFont(new Font("Dialog", 0, 11));

        EddyTableModel.Column c = new EddyTableModel.Column();

        c.setColumn("Ficha");

        c.setAlign(2);
        c.setDataType(Types.VARCHAR);

        eddyModelFichas.addColumn(c);

        c = new EddyTableModel.Column();

        c.setColumn("Descrição");

        c.setAlign(2);
        c.setDataType(Types.VARCHAR);

        eddyModelFichas.addColumn(c);

        c = new EddyTableModel.Column();

        c.setColumn("Recurso");

        c.setAlign(2);
        c.setDataType(Types.VARCHAR);

        eddyModelFichas.addColumn(c);

        c = new EddyTableModel.Column();

        c.setColumn("Saldo");

        c.setAlign(2);
        c.setDataType(Types.VARCHAR);

        eddyModelFichas.addColumn(c);

        tblFichaDespesa.setModel(eddyModelFichas);

        // One width per column. This array must keep the same length as the four columns added
        // above, or the loop goes out of bounds.
        int tamanhoColunas[] = {40, 110, 110, 40};

        for (int i = 0; i < tblFichaDespesa.getColumnModel().getColumnCount(); i++) {

            tblFichaDespesa.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());

            //Setando o tamanho para cada coluna
            tblFichaDespesa.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

    }
}
