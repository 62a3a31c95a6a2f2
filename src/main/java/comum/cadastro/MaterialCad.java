/*
 * Swing form that creates and edits stock materials in ESTOQUE_MATERIAL, along with the per-stock
 * balance rows in ESTOQUE_SALDO that hold minimum, maximum and average stock and a shelf location.
 * The ModeloCadastro base handles the material row, and this class overrides its hooks: salvar
 * validates, camposExtrasInserir and camposExtrasSalvar supply columns not typed in fields, and
 * the antes/apos methods run around insert and alter. The two save buttons call aplicar and then
 * write the ESTOQUE_SALDO row for the current stock (id_estoque) with a separate UPDATE. On insert
 * the code is generated from the group's ID_REAL, and aposInserir creates a balance row for each
 * stock linked to that group. On edit the constructor loads the record, then locks fields when the
 * material has movements or is referenced by RCMS or purchase items. id_material and id_grupo are
 * shared state: getMaterial, camposExtrasInserir and aposInserir set them, and the SQL in the
 * other methods reads them.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * The super call binds the base to table ESTOQUE_MATERIAL with ID_MATERIAL as its only key column.
 * chave_valor carries the key of the record to edit, and isInsercao picks between the
 * constructor's insert and edit paths.
 */
public class MaterialCad extends ModeloCadastro {

    private boolean iniciando = true;
    private Acesso acesso;
    /**
     * Key values of the record being edited. Element 0 is concatenated directly into SQL by
     * selecionarChecks and compared with the quoted code in isUnico.
     */
    private String[] chave_valor;
    private boolean _novoRegistro;
    private Callback callback;
    private FichaDespesa principal;
    private boolean mudando_valor = false;
    /**
     * Stock (almoxarifado) the form works on. It filters the group list and selects which
     * ESTOQUE_SALDO row is loaded and updated. The value -1 makes salvar refuse to save.
     */
    private int id_estoque;
    /**
     * ESTOQUE_GRUPO.ID_GRUPO of the selected group. getMaterial sets it on load and aposInserir
     * sets it after an insert, and it is used to read the group's EXIGE_INCORPORACAO flag.
     */
    private int id_grupo;
    /**
     * Material code as it is pasted into SQL text. getMaterial stores it after Util.desmascarar
     * and Util.quotarStr. camposExtrasInserir stores the bare seven digits it builds, such as
     * 0120042, which aposInserir binds as a parameter or quotes itself.
     */
    private String id_material;
    /**
     * Logged-in user name. SUPERVISOR and MANUTENCAO keep the name editable on moved materials,
     * and the value is saved as USUARIO_CAD.
     */
    private String usuario;
    private boolean administrador = false;
    /**
     * When true, the Exige Incorporação checkbox follows the group's EXIGE_INCORPORACAO flag
     * instead of the user. It is disabled on insert, forced and disabled on edit when the group
     * row is found, and applied in aposInserir.
     */
    private boolean exige_incorp_grupo = false;
    /**
     * When true, preencherGrupo only offers groups whose ID_GRUPOAUDESP is 8.
     */
    private boolean patrimonio;

    /**
     * The order of calls matters. initComponents must create the widgets before setRoot and the
     * combos use them. The group combo is filled before the record is loaded into the fields. The
     * grid must exist before preencherGridEstoque fills it.
     */
    public MaterialCad(Acesso acesso, String[] chave_valor, int estoque, boolean administrador, boolean patrimonio, String usuario, boolean exige_incorp_grupo) {
        super(acesso, "ESTOQUE_MATERIAL", new String[]{"ID_MATERIAL"}, chave_valor);
        initComponents();
        requestFocus();
        this.acesso = acesso;
        this.chave_valor = chave_valor;
        this.id_estoque = estoque;
        this.administrador = administrador;
        this.exige_incorp_grupo = exige_incorp_grupo;
        this.patrimonio = patrimonio;
        this.usuario = usuario;
        // setRoot hands the base the main panel. Util.limparCampos clears the same panel here and
        // in novoRegistro.
        setRoot(this.pnlCorpo);
        preencherCombos();
        iniciarTabelaEstoque();

        // Insert path. It clears every field, then enables the code field without making it
        // editable, since the code is generated on save. The registration date is stamped from the
        // server clock and locked.
        if (isInsercao()) {
            Util.limparCampos(this.pnlCorpo);
            iniciando = false;
            this.txtCodigo.setEnabled(true);
            txtDataCadastro.setValue(acesso.getHorarioServidor());
            txtDataCadastro.setEnabled(false);
            // In group-driven mode the user cannot set the flag on a new material; aposInserir
            // sets it from the group once the row exists.
            if (exige_incorp_grupo) {
                cbIncorpora.setEnabled(false);
            }
        } else {
            ResultSet rs = null;
            Statement st = null;
            try {

                // The code field carries the ID_MATERIAL name only while loading and after saves.
                // antesInserir and antesAlterar blank it.
                txtCodigo.setName("ID_MATERIAL");                
                inserirValoresCampos();
                iniciando = false;
                // getMaterial must run after the load, because it reads id_material and id_grupo
                // back out of the filled fields, and every query below depends on them.
                getMaterial();
                preencherGridEstoque();
                txtGrupo.setEnabled(false);
                // A material with movements loses its editable code. Its name also locks unless
                // the user is SUPERVISOR or MANUTENCAO. Name and description are trimmed here, so
                // trailing spaces in the stored values disappear before any later save.
                if (materialmovimentado(id_material)) {                    
                    txtCodigo.setEditable(false);
                    if (!usuario.equals("SUPERVISOR")) {
                        if (!usuario.equals("MANUTENCAO")) {
                            txtNome.setEditable(false);
                        }
                    }
                    txtGrupo.setEnabled(false);                    
                    txtDescricao.setText(txtDescricao.getText().trim());
                    txtNome.setText(this.txtNome.getText().trim());
                }
                // Loads the balance row for this material in the current stock, joined with the
                // material's current cost and cost date. If ESTOQUE_SALDO has no row for the pair,
                // these fields keep whatever the load left. Quantities are formatted with the #.##
                // pattern.
                String sql = " select s.estoque_minimo, s.estoque_maximo, s.estoque_medio, s.sala, s.armario, s.prateleira, " + 
                             " m.VL_CUSTO_ATUAL, m.dt_custo_atual " + 
                             " from estoque_saldo s " + 
                             " inner join estoque_material m on m.id_material = s.id_material " + 
                             " where s.id_material=" + id_material + 
                             " and s.id_estoque=" + id_estoque;
                // This statement runs on the connection returned by acesso.getConexao. Both it and
                // its result set are closed in the finally block below.
                st = acesso.getConexao().createStatement();
                rs = st.executeQuery(sql);
                if (rs.next()) {
                    txtEstMinimo.setText(Util.formatarDecimal("#.##", rs.getDouble(1)));
                    txtEstMaximo.setText(Util.formatarDecimal("#.##", rs.getDouble(2)));
                    txtEstMedio.setText(Util.formatarDecimal("#.##", rs.getDouble(3)));
                    txtSala.setText(rs.getString(4));
                    txtArmario.setText(rs.getString(5));
                    txtPrateleira.setText(rs.getString(6));
                    txtCustoAtual.setText(rs.getString(7));
                    txtDtCustoAtual.setText(rs.getString(8));            
                }
                // selecionarChecks sets Inativo and Exige Incorporação from the stored row. The
                // group block that follows can then override the second one.
                selecionarChecks();
                // When the group row is found, its flag wins over the material's own value and the
                // box is locked. If the group row is missing, the stored value stays and stays
                // editable.
                if(exige_incorp_grupo){
                    String sql_grupo = " SELECT EXIGE_INCORPORACAO FROM ESTOQUE_GRUPO WHERE ID_GRUPO = " + id_grupo;
                    EddyDataSource.Query qry_grupo = acesso.newQuery(sql_grupo);
                    if(qry_grupo.next()){
                        // Only the exact value S checks the box; any other value, such as N,
                        // unchecks it.
                        if(qry_grupo.getString(1).equals("S")){
                            cbIncorpora.setSelected(true);
                        }else{
                            cbIncorpora.setSelected(false);
                        }
                        cbIncorpora.setEnabled(false);
                    }
                }                
            } catch (Exception ex) {
                Util.erro("Falha ao Iniciar cadastro!", ex);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (st != null) {
                        st.close();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(MaterialCad.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // This runs even when loading failed. A material referenced by RCMS_ITEM, or by a
            // purchase that is not excluded, keeps its name read-only on top of the other locks.
            if (verificaSomenteLeitura()) {
                txtNome.setEditable(false);
                Util.mensagemAlerta("Material em uso na RCMS ou Compra. Alteração não permitida!");
            }
        }
    }

    /**
     * Returns true when no other material uses the typed code. The field text goes through
     * Util.desmascarar and Util.quotarStr. In edit mode, a code equal to chave_valor[0] is the
     * record's own and is accepted without a query. Otherwise the COUNT(*) on ESTOQUE_MATERIAL
     * must be 0. The count is the first cell of the first row returned by getMatrizPura.
     */
    public boolean isUnico() {
        String id = txtCodigo.getText();
        id = Util.desmascarar("###.####", id);
        id = Util.quotarStr(id);
        if (!isInsercao() && (id.equals(chave_valor[0]))) {
            return true;
        }
        String sql = "SELECT COUNT(*) AS QTDE FROM ESTOQUE_MATERIAL WHERE ID_MATERIAL = " + id;
        Vector v = acesso.getMatrizPura(sql);
        return (Util.extrairInteiro(((Object[]) v.get(0))[0]) == 0) ? true : false;
    }

    /**
     * Copies the loaded code and group into id_material and id_grupo. The group id is the
     * CampoValor id of the selected item, which preencherGrupo fills with ESTOQUE_GRUPO.ID_GRUPO.
     * With nothing selected, getSelectedItem returns null and the getId call throws.
     */
    public void getMaterial() {
        id_material = txtCodigo.getText();
        id_material = Util.desmascarar("###.####", id_material);
        id_material = Util.quotarStr(id_material);
        id_grupo = Integer.parseInt(((CampoValor) txtGrupo.getSelectedItem()).getId());
    }

    /**
     * The callback, if one was set, runs before the base closes the form.
     */
    @Override
    public void fechar() {
        if (callback != null) {
            callback.acao();
        }
        super.fechar();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Resets the form for another entry after Salvar & Novo. setChaveValor(null) clears the key
     * held by the base.
     */
    private void novoRegistro() {
        Util.limparCampos(pnlCorpo);
        // A material opened for editing may have left these locked; the new record needs them.
        txtGrupo.setEnabled(true);
        txtNome.setEditable(true);
        txtNome.requestFocus();
        super.setChaveValor(null);
    }

    /**
     * Counts the ESTOQUE_MOVIMENTO_ITEM rows for the material; chave must already be an SQL
     * literal, as getMaterial builds it. The result is read by the label COUNT, which relies on
     * the database naming the unaliased aggregate that way. When any movement exists, it warns the
     * user and returns true.
     */
    private boolean materialmovimentado(String chave) {
        String sql = "SELECT COUNT(ID_MOVIMENTO) FROM ESTOQUE_MOVIMENTO_ITEM WHERE  ID_MATERIAL = " + chave;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        if (qry.getInt("COUNT") > 0) {
            JOptionPane.showMessageDialog(null, "Este material já foi movimentado! Apenas ''UNIDADE, ESTOQUE MÁXIMO E MÍNIMO'' disponíveis.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return true;
        }        
        return false;
    }

    /**
     * Fills the group combo with the groups linked to the current stock through
     * ESTOQUE_GRUPO_ALMOXARIFADO, ordered by ID_REAL. Because only linked groups are offered, the
     * stock loop in aposInserir normally includes id_estoque, so the save buttons' UPDATE finds a
     * row for it.
     */
    private void preencherGrupo() {
        String sql = "";
        if (!patrimonio) {
            sql = "SELECT G.ID_REAL, G.NOME, G.ID_GRUPO FROM ESTOQUE_GRUPO G\n"
                    + " INNER JOIN ESTOQUE_GRUPO_ALMOXARIFADO A ON A.ID_GRUPO = G.ID_GRUPO\n"
                    + " WHERE A.ID_ESTOQUE = " + id_estoque + " ORDER BY G.ID_REAL";
        } else {
            // Same query, narrowed to groups whose ID_GRUPOAUDESP is 8.
            sql = "SELECT G.ID_REAL, G.NOME, G.ID_GRUPO FROM ESTOQUE_GRUPO G\n"
                    + " INNER JOIN ESTOQUE_GRUPO_ALMOXARIFADO A ON A.ID_GRUPO = G.ID_GRUPO\n"
                    + " WHERE A.ID_ESTOQUE = " + id_estoque
                    + " AND G.ID_GRUPOAUDESP IN (8) "
                    + " ORDER BY G.ID_REAL";
        }

        // Each row is (ID_REAL, NOME, ID_GRUPO). The label is ID_REAL formatted with pattern 00, a
        // dash, and the name, and the id is ID_GRUPO. For example, the row (5, Limpeza, 37)
        // becomes the label 05 - Limpeza with id 37.
        Vector matriz = acesso.getMatrizPura(sql);
        for (int i = 0; i < matriz.size(); i++) {
            Object[] lin = (Object[]) matriz.get(i);
            txtGrupo.addItem(new CampoValor(Util.formatar("00", lin[0]) + " - " + lin[1], lin[2].toString()));
        }
    }
    /**
     * Base query for the stock grid. It ends inside the JOIN, so preencherGridEstoque appends its
     * material filter with AND. That filter becomes part of the ON condition, and for an inner
     * join it drops the same rows a WHERE would.
     */
    private String gridEstoque_sql = "select S.ID_ESTOQUE, E.NOME, S.ID_MATERIAL from ESTOQUE_SALDO S\n"
            + "inner join ESTOQUE E ON E.ID_ESTOQUE = S.ID_ESTOQUE\n";
    /**
     * Key columns of a grid row, passed to ModeloAbstratoBusca.preencherGrid together with
     * chaveValorEstoque.
     */
    private String[] chaveEstoque = {"ID_ESTOQUE", "ID_MATERIAL"};
    private EddyTableModel eddyModel;
    private JTable tblEstoque;
    private Vector chaveValorEstoque = new Vector();
    /**
     * Editor for the grid's code column. instalarListenersEditores matches its value against
     * comboEstoque, the editor of the name column.
     */
    private final EddyNumericField txtCodEstoque = new EddyNumericField();
    private final JComboBox comboEstoque = new JComboBox();
    /**
     * Grid row most recently edited in the code column, set by the editor listener; -1 until the
     * first edit.
     */
    private int posicaoEdicao = -1;
    private StatusGrid statusGrid;
    private EddyTableModel.Row linhaAntiga;

    enum StatusGrid {

        INSERCAO, ALTERACAO, NAVEGACAO
    }

    /**
     * Builds the two-column stock grid (Código, Almoxarifado), its renderers and its editors.
     * tamanhoColunas holds one width per column, so a new column here needs a width added as well.
     */
    private void iniciarTabelaEstoque() {
        // tabela
        tblEstoque = new JTable();
        tblEstoque.setFont(new java.awt.Font("Dialog", 0, 11));
        scrlEstoque.setViewportView(tblEstoque);
        // A fresh EddyTableModel is created here; preencherGridEstoque later fills this same
        // instance.
        eddyModel = new EddyTableModel();
        // coluna 1
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Código");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);
        // coluna 2
        c = new EddyTableModel.Column();
        c.setColumn("Almoxarifado");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        // seta model
        tblEstoque.setModel(eddyModel);
        // tamanho colunas
        final int tamanhoColunas[] = {35, 480};
        for (int i = 0; i < tblEstoque.getColumnModel().getColumnCount(); i++) {
            tblEstoque.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblEstoque.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

        // editores
        txtCodEstoque.setSelectAllOnFocus(false);
        // Column 0 is edited through the numeric field and column 1 through the stock combo. The
        // listener installed next reads the column 0 editor back by casting it to
        // DefaultCellEditor.
        tblEstoque.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(txtCodEstoque));
        tblEstoque.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(comboEstoque));
        // Listeners go in after the editors exist. comboEstoque is filled so that a typed code has
        // entries to match.
        instalarListenersEditores();
        preencherCombosEstoque();
        txtCodEstoque.setIntegerOnly(true);
    }

    /**
     * When editing of a code cell stops, the typed number is formatted as three digits, so 7
     * becomes 007. Util.buscarItemCombo then looks for it in comboEstoque, whose labels start with
     * the same three digits (007 - ...). The label the combo then shows as selected is written
     * into column 1 of the edited row, and that cell is repainted.
     */
    private void instalarListenersEditores() {
        // cod
        final DefaultCellEditor ed0 = (DefaultCellEditor) tblEstoque.getColumnModel().getColumn(0).getCellEditor();
        ed0.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                // mudando_valor is true only while this handler rewrites the row.
                mudando_valor = true;
                // The table's selected row is taken as the row whose cell was being edited.
                posicaoEdicao = tblEstoque.getSelectedRow();
                String val = ed0.getCellEditorValue().toString();
                // Non-integer input leaves the name cell untouched.
                if (Util.isInteger(val)) {
                    val = Util.formatar("000", Integer.parseInt(val));
                    Util.buscarItemCombo(val, comboEstoque);
                    val = "";
                    // With no selection in the combo, the name cell is set to an empty string.
                    if (comboEstoque.getSelectedItem() != null) {
                        val = comboEstoque.getSelectedItem().toString();
                        if (val == null) {
                            val = "";
                        }
                    }
                    eddyModel.getRow(posicaoEdicao).getCell(1).setData(val);
                    eddyModel.fireTableCellUpdated(posicaoEdicao, 1);
                }
                mudando_valor = false;
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
    }

    /**
     * Lists every ESTOQUE row by id as a label formatted 000 - name, with ID_ESTOQUE as the id.
     * removeAllItems runs first, so repeated calls do not duplicate entries.
     */
    private void preencherEstoque() {
        comboEstoque.removeAllItems();
        String sql = "SELECT E.ID_ESTOQUE, E.NOME FROM ESTOQUE E ORDER BY E.ID_ESTOQUE";
        Vector v = acesso.getMatrizPura(sql);
        for (int i = 0; i < v.size(); i++) {
            Object[] lin = (Object[]) v.get(i);
            CampoValor cv = new CampoValor(Util.formatar("000", lin[0]) + " - " + lin[1], lin[0].toString());
            comboEstoque.addItem(cv);
        }
    }

    private void preencherCombosEstoque() {
        preencherEstoque();
    }

    /**
     * Shows the stocks that have an ESTOQUE_SALDO row for the material; id_material is already an
     * SQL literal from getMaterial. The query runs once to test for rows and again inside
     * preencherGrid.
     */
    private void preencherGridEstoque() {
        String sql = this.gridEstoque_sql + " AND S.ID_MATERIAL = " + id_material;
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        // With no rows, both the grid and chaveValorEstoque are left as they were. Otherwise a new
        // vector is created for this fill.
        if (qry.size() > 0) {
            chaveValorEstoque = new Vector();
            ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chaveEstoque, chaveValorEstoque);
        }
                        
    }

    /**
     * Builds the widgets and their GroupLayout panels. These are a header bar, the scrollable
     * pnlCorpo holding the material fields, the stock grid and three stock panels (limits,
     * location, cost), and the bottom button bar.
     */
    private void initComponents() {
        pnlTopo = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jSeparator6 = new javax.swing.JSeparator();
        pnlBaixo = new javax.swing.JPanel();
        jSeparator5 = new javax.swing.JSeparator();
        btnSalvar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnSalvar1 = new javax.swing.JButton();
        labAjuda1 = new EddyLinkLabel();
        sclDados = new javax.swing.JScrollPane();
        pnlCorpo = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        txtCodigo = new EddyFormattedTextField();
        jLabel7 = new javax.swing.JLabel();
        txtNome = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        txtGrupo = new javax.swing.JComboBox<CampoValor>();
        txtUnd = new javax.swing.JTextField();
        scrlEstoque = new javax.swing.JScrollPane();
        jLabel30 = new javax.swing.JLabel();
        cbInativo = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtDescricao = new javax.swing.JTextArea();
        jLabel11 = new javax.swing.JLabel();
        cbIncorpora = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        txtEstMinimo = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        txtEstMaximo = new javax.swing.JTextField();
        txtEstMedio = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        txtSala = new javax.swing.JTextField();
        jLabel14 = new javax.swing.JLabel();
        txtArmario = new javax.swing.JTextField();
        jLabel15 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        txtPrateleira = new javax.swing.JTextField();
        jPanel4 = new javax.swing.JPanel();
        txtCustoAtual = new javax.swing.JTextField();
        jLabel16 = new javax.swing.JLabel();
        txtDtCustoAtual = new javax.swing.JTextField();
        jLabel17 = new javax.swing.JLabel();
        txtDataCadastro = new EddyFormattedTextField();
        jLabel18 = new javax.swing.JLabel();

        // Whenever the form itself gains focus, focus is passed on to the name field.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        pnlTopo.setBackground(new java.awt.Color(255, 255, 255));
        pnlTopo.setPreferredSize(new java.awt.Dimension(100, 23));

        jLabel8.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel8.setForeground(new java.awt.Color(0, 102, 153));
        jLabel8.setText("Dados do Material");

        jSeparator6.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator6.setForeground(new java.awt.Color(0, 102, 153));

        org.jdesktop.layout.GroupLayout pnlTopoLayout = new org.jdesktop.layout.GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 658, Short.MAX_VALUE)
            .add(pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addContainerGap())
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo, java.awt.BorderLayout.NORTH);

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator5.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator5.setForeground(new java.awt.Color(0, 102, 153));

        btnSalvar.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvar.setFont(new java.awt.Font("Dialog", 0, 12));
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.setToolTipText("Salvar & Fechar - F6");
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.setToolTipText("Cancelar - F5");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnSalvar1.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvar1.setFont(new java.awt.Font("Dialog", 0, 12));
        btnSalvar1.setMnemonic('F');
        btnSalvar1.setText("Salvar & Novo");
        btnSalvar1.setToolTipText("Salvar & Fechar - F6");
        btnSalvar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvar1ActionPerformed(evt);
            }
        });

        labAjuda1.setBackground(new java.awt.Color(255, 255, 255));
        labAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png"))); // NOI18N
        labAjuda1.setText("Ajuda");
        labAjuda1.setFont(new java.awt.Font("Dialog", 0, 11));
        labAjuda1.setName("");
        labAjuda1.setOpaque(false);
        labAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labAjuda1MouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 658, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnSalvar1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnSalvar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(309, Short.MAX_VALUE))
            .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup()
                    .addContainerGap(600, Short.MAX_VALUE)
                    .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()))
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnSalvar1)
                    .add(btnSalvar)
                    .add(btnCancelar))
                .addContainerGap(14, Short.MAX_VALUE))
            .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlBaixoLayout.createSequentialGroup()
                    .add(14, 14, 14)
                    .add(labAjuda1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(17, Short.MAX_VALUE)))
        );

        add(pnlBaixo, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));

        jLabel6.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel6.setText("Código:");

        // The code field starts disabled and read-only. The insert path enables it but never makes
        // it editable, because camposExtrasInserir generates the code. The ###.#### mask yields 8
        // characters, which salvar checks.
        txtCodigo.setEditable(false);
        txtCodigo.setEnabled(false);
        txtCodigo.setFont(new java.awt.Font("Dialog", 1, 11));
        txtCodigo.setMask("###.####");
        txtCodigo.setName(""); // NOI18N
        txtCodigo.setPreferredSize(new java.awt.Dimension(0, 21));

        jLabel7.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel7.setText("Nome:");

        txtNome.setFont(new java.awt.Font("Dialog", 1, 11));
        // These field names match ESTOQUE_MATERIAL columns: NOME here, and ID_GRUPO, UNIDADE,
        // DESCRICAO and DATA_CAD below. The stock panel fields have empty names and are written by
        // the separate ESTOQUE_SALDO statements instead.
        txtNome.setName("NOME"); // NOI18N

        jLabel9.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel9.setText("Unidade:");

        jLabel10.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel10.setText("Grupo:");

        txtGrupo.setBackground(new java.awt.Color(250, 250, 250));
        txtGrupo.setFont(new java.awt.Font("Dialog", 0, 11));
        txtGrupo.setName("ID_GRUPO"); // NOI18N
        txtGrupo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtGrupoActionPerformed(evt);
            }
        });
        txtGrupo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtGrupoFocusLost(evt);
            }
        });

        txtUnd.setFont(new java.awt.Font("Dialog", 0, 11));
        txtUnd.setName("UNIDADE"); // NOI18N
        txtUnd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtUndActionPerformed(evt);
            }
        });
        txtUnd.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtUndFocusLost(evt);
            }
        });

        jLabel30.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel30.setForeground(new java.awt.Color(204, 0, 0));
        jLabel30.setText("Almoxarifados:");

        cbInativo.setBackground(new java.awt.Color(255, 255, 255));
        cbInativo.setFont(new java.awt.Font("Dialog", 1, 11));
        cbInativo.setText("Inativo");

        txtDescricao.setColumns(20);
        txtDescricao.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));
        txtDescricao.setRows(5);
        txtDescricao.setName("DESCRICAO");
        jScrollPane1.setViewportView(txtDescricao);

        jLabel11.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel11.setText("Descrição:");

        // The checkbox has no column name. Its state reaches the table only through
        // camposExtrasSalvar and, for group-driven inserts, aposInserir.
        cbIncorpora.setBackground(new java.awt.Color(255, 255, 255));
        cbIncorpora.setFont(new java.awt.Font("Dialog", 1, 11));
        cbIncorpora.setText("Exige Incorporação");

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jLabel4.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel4.setText("Estoque Mínino:");

        txtEstMinimo.setFont(new java.awt.Font("Dialog", 1, 11));
        txtEstMinimo.setName(""); // NOI18N
        txtEstMinimo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtEstMinimoActionPerformed(evt);
            }
        });
        txtEstMinimo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtEstMinimoFocusLost(evt);
            }
        });

        jLabel5.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel5.setText("Estoque Máximo:");

        txtEstMaximo.setFont(new java.awt.Font("Dialog", 1, 11));
        txtEstMaximo.setName(""); // NOI18N
        txtEstMaximo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtEstMaximoActionPerformed(evt);
            }
        });
        txtEstMaximo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtEstMaximoFocusLost(evt);
            }
        });

        // The average is read-only and cannot take focus. It comes from the focus-lost handlers of
        // minimum and maximum, or from ESTOQUE_SALDO on load.
        txtEstMedio.setEditable(false);
        txtEstMedio.setFont(new java.awt.Font("Dialog", 1, 11));
        txtEstMedio.setFocusable(false);
        txtEstMedio.setName(""); // NOI18N
        txtEstMedio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtEstMedioActionPerformed(evt);
            }
        });

        jLabel12.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel12.setText("Estoque Médio:");

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(txtEstMinimo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE))
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel5)
                    .add(jLabel12))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(txtEstMedio, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)
                    .add(txtEstMaximo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtEstMinimo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(txtEstMaximo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtEstMedio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel12)))
        );

        jPanel2Layout.linkSize(new java.awt.Component[] {jLabel12, jLabel5}, org.jdesktop.layout.GroupLayout.VERTICAL);

        jPanel2Layout.linkSize(new java.awt.Component[] {txtEstMaximo, txtEstMedio, txtEstMinimo}, org.jdesktop.layout.GroupLayout.VERTICAL);

        txtSala.setFont(new java.awt.Font("Dialog", 1, 11));
        txtSala.setName(""); // NOI18N
        txtSala.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtSalaActionPerformed(evt);
            }
        });

        jLabel14.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel14.setText("Sala:");

        txtArmario.setFont(new java.awt.Font("Dialog", 1, 11));
        txtArmario.setName(""); // NOI18N
        txtArmario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtArmarioActionPerformed(evt);
            }
        });

        jLabel15.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel15.setText("Armário:");

        jLabel13.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel13.setText("Prateleira:");

        txtPrateleira.setFont(new java.awt.Font("Dialog", 1, 11));
        txtPrateleira.setName(""); // NOI18N
        txtPrateleira.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtPrateleiraActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabel13)
                    .add(jLabel15)
                    .add(jLabel14))
                .add(4, 4, 4)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(txtPrateleira, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                    .add(txtArmario, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                    .add(txtSala, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtSala, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel14))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel15)
                    .add(txtArmario, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel13)
                    .add(txtPrateleira, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );

        // Cost and last entry date are display-only and are filled from ESTOQUE_MATERIAL during
        // load.
        txtCustoAtual.setEditable(false);
        txtCustoAtual.setFont(new java.awt.Font("Dialog", 1, 11));
        txtCustoAtual.setFocusable(false);
        txtCustoAtual.setName(""); // NOI18N
        txtCustoAtual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCustoAtualActionPerformed(evt);
            }
        });

        jLabel16.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel16.setText("Custo Atual:");

        txtDtCustoAtual.setEditable(false);
        txtDtCustoAtual.setFont(new java.awt.Font("Dialog", 1, 11));
        txtDtCustoAtual.setFocusable(false);
        txtDtCustoAtual.setName(""); // NOI18N
        txtDtCustoAtual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDtCustoAtualActionPerformed(evt);
            }
        });

        jLabel17.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel17.setText("Última Entrada:");

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabel17)
                    .add(jLabel16))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(txtDtCustoAtual, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE)
                    .add(txtCustoAtual, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE)))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtCustoAtual, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel16))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel17)
                    .add(txtDtCustoAtual, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(15, Short.MAX_VALUE))
        );

        txtDataCadastro.setFont(new java.awt.Font("Dialog", 1, 11));
        // Date mask for the registration date. On insert the value comes from the server clock and
        // the field is disabled.
        txtDataCadastro.setMask("##/##/####");
        txtDataCadastro.setName("DATA_CAD");
        txtDataCadastro.setRequestFocusEnabled(false);
        txtDataCadastro.setSelectionColor(new java.awt.Color(0, 0, 0));

        jLabel18.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel18.setText("Data Cadastro:");

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(25, 25, 25)
                        .add(jLabel7)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtNome, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(8, 8, 8)
                        .add(jLabel11)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(27, 27, 27)
                        .add(jLabel10)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtGrupo, 0, 619, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(scrlEstoque, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 673, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(jLabel30))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(18, 18, 18)
                                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(jLabel9)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(txtUnd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 51, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                    .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(jLabel6)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(txtCodigo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 78, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                        .add(cbIncorpora)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                        .add(cbInativo)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                        .add(jLabel18)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(txtDataCadastro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))))
                        .add(0, 163, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(12, 12, 12)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtCodigo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbIncorpora)
                    .add(cbInativo)
                    .add(jLabel6)
                    .add(txtDataCadastro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel18))
                .add(3, 3, 3)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtNome, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel7))
                .add(7, 7, 7)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 79, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel11))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtUnd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel9))
                .add(8, 8, 8)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtGrupo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel10))
                .add(15, 15, 15)
                .add(jLabel30)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(scrlEstoque, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 71, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pnlCorpo sits inside a scroll pane, so the tall body of fields can scroll while the
        // header and the button bar stay fixed.
        sclDados.setViewportView(pnlCorpo);

        add(sclDados, java.awt.BorderLayout.CENTER);
    }

    /**
     * Units are limited to 3 characters. A longer entry is rejected when focus leaves and the
     * field is emptied: CAIXA becomes empty, while CX stays. salvar then refuses the empty unit.
     */
    private void txtUndFocusLost(java.awt.event.FocusEvent evt) {
        if (txtUnd.getText().length() > 3) {
            Util.mensagemAlerta("Permitido apenas 3 digitos!");
            txtUnd.setText("");
        }
    }

    private void txtUndActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void formFocusGained(java.awt.event.FocusEvent evt) {
        txtNome.requestFocus();
    }

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        fechar();
    }

    /**
     * Salvar & Fechar. It validates the two stock limits, saves the material through aplicar,
     * updates this stock's ESTOQUE_SALDO row, and closes. Validation only checks that each text
     * parses as a Double. An empty text is replaced by 0 first, so an empty minimum saves as 0.
     */
    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {
        _novoRegistro = false;
        try {
            if (txtEstMinimo.getText().length() > 0) {
                new Double(txtEstMinimo.getText());                
            } else {                
                txtEstMinimo.setText("0");
            }
        } catch (Exception e) {
            Util.mensagemErro("Estoque Mínimo Inválido!");
        return;
        }
        try {
            if (txtEstMaximo.getText().length() > 0) {
                new Double(txtEstMaximo.getText());
            } else {
                txtEstMaximo.setText("0");
            }                
        } catch (Exception e) {
            Util.mensagemErro("Estoque Máximo Inválido!");
            return;
        }                
        // The average is zeroed only when both texts are exactly 0, for example after both were
        // left empty. Texts such as 0.0 or 00 do not match.
        if (txtEstMaximo.getText().equals("0") && txtEstMinimo.getText().equals("0")) {
            txtEstMedio.setText("0");
        }
        // aplicar has already retried and reported any runtime failure. When it returns false, the
        // form stays open, and any message recorded by the base is shown.
        if (aplicar()) {
            PreparedStatement s = null;
            try{
                // The UPDATE targets the row for this material and id_estoque; on a new material,
                // aposInserir has just created it. All three numbers are parsed again. An empty or
                // non-numeric average lands in the catch with the message Falha ao autalizar
                // saldo!, and the form still closes.
                String sql = " update estoque_saldo set " + 
                             " estoque_minimo = ?," +
                             " estoque_maximo = ?," +
                             " estoque_medio = ?," + 
                             " sala = ?," +
                             " armario = ?," + 
                             " prateleira = ?" + 
                             " WHERE ID_MATERIAL = " + id_material +
                             " AND ID_ESTOQUE = " + id_estoque;   
                Connection c = acesso.getConexao();
                s = c.prepareStatement(sql);
                s.setDouble(1, new Double(txtEstMinimo.getText()));
                s.setDouble(2, new Double(txtEstMaximo.getText()));
                s.setDouble(3, new Double(txtEstMedio.getText()));
                s.setString(4, txtSala.getText());
                s.setString(5, txtArmario.getText());
                s.setString(6, txtPrateleira.getText());
                s.executeUpdate();   
                // Commits on the connection from acesso.getConexao, separately from the material
                // save done by aplicar.
                c.commit();
            }catch(Exception e){
                Util.erro("Falha ao autalizar saldo!", e);
            } finally {
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(MaterialCad.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    private void txtEstMinimoActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void txtEstMaximoActionPerformed(java.awt.event.ActionEvent evt) {

    }

    /**
     * Salvar & Novo. It runs the same validation and balance update as Salvar & Fechar but ends
     * with novoRegistro instead of closing, so the two handlers must be changed together.
     */
    private void btnSalvar1ActionPerformed(java.awt.event.ActionEvent evt) {
        _novoRegistro = true;
        try {
            if (txtEstMinimo.getText().length() > 0) {
                new Double(txtEstMinimo.getText());                
            } else {                
                txtEstMinimo.setText("0");
            }
        } catch (Exception e) {
            Util.mensagemErro("Estoque Mínimo Inválido!");
        return;
        }
        try {
            if (txtEstMaximo.getText().length() > 0) {
                new Double(txtEstMaximo.getText());
            } else {
                txtEstMaximo.setText("0");
            }                
        } catch (Exception e) {
            Util.mensagemErro("Estoque Máximo Inválido!");
            return;
        }                
        if (txtEstMaximo.getText().equals("0") && txtEstMinimo.getText().equals("0")) {
            txtEstMedio.setText("0");
        }        
        // Success leads to novoRegistro. A failed balance update is reported in the catch but
        // still clears the form.
        if (aplicar()) {
            PreparedStatement s = null;
            try {           
                           
                String sql = "update estoque_saldo set " + 
                             " estoque_minimo=?,"
                        + " estoque_maximo=?,"
                        + " estoque_medio=?,"
                        + " sala=?,"
                        + " armario=?,"
                        + " prateleira=?" 
                        + " WHERE ID_MATERIAL=" + id_material + " AND ID_ESTOQUE=" + id_estoque;   
                Connection c = acesso.getConexao();
                s = c.prepareStatement(sql);
                s.setDouble(1, new Double(txtEstMinimo.getText()));
                s.setDouble(2, new Double(txtEstMaximo.getText()));
                s.setDouble(3, new Double(txtEstMedio.getText()));
                s.setString(4, txtSala.getText());
                s.setString(5, txtArmario.getText());
                s.setString(6, txtPrateleira.getText());
                s.executeUpdate();   
                c.commit();
            } catch (Exception e) {
                Util.erro("Falha ao autalizar saldo!", e);
            } finally {
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(MaterialCad.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            novoRegistro();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }

    private void labAjuda1MouseClicked(java.awt.event.MouseEvent evt) {

        Util.abrirURL("http://www2.ajuda.example/helpwiki/index.php/Comum/Cadastro de Materiais");
    }

    /**
     * The average is (minimum + maximum) / 2, recomputed only when both are above zero. Minimum 10
     * and maximum 30 give 20. Values of 0 and 30 leave the previous average in place.
     */
    private void txtEstMinimoFocusLost(java.awt.event.FocusEvent evt) {
        double estMinimo = 0;
        estMinimo = Util.extrairDouble(txtEstMinimo.getText());
        double estMaximo = 0;
        estMaximo = Util.extrairDouble(txtEstMaximo.getText());
        if(estMaximo > 0 && estMinimo > 0){
            double estMedio = (estMinimo + estMaximo)/2;
            txtEstMedio.setText(Util.extrairStr(estMedio));            
        }
    }

    /**
     * Same rule as the minimum's handler, so leaving either field refreshes the average.
     */
    private void txtEstMaximoFocusLost(java.awt.event.FocusEvent evt) {
        double estMinimo = 0;
        estMinimo = Util.extrairDouble(txtEstMinimo.getText());
        double estMaximo = 0;
        estMaximo = Util.extrairDouble(txtEstMaximo.getText());
        if(estMaximo > 0 && estMinimo > 0){
            double estMedio = (estMinimo + estMaximo)/2;            
            txtEstMedio.setText(Util.extrairStr(estMedio));            
        }
    }

    private void txtDtCustoAtualActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void txtCustoAtualActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void txtPrateleiraActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void txtArmarioActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void txtSalaActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void txtEstMedioActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void txtGrupoActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void txtGrupoFocusLost(java.awt.event.FocusEvent evt) {
        
    }

    /**
     * Blanks the code field's name before the base inserts. On insert the ID_MATERIAL value comes
     * from camposExtrasInserir, and aposInserir restores the name.
     */
    protected void antesInserir() {
        txtCodigo.setName(null);
    }

    /**
     * Once the material row exists, creates its balance rows in one transaction from
     * acesso.novaTransacao, with one ESTOQUE_SALDO row per stock linked to the selected group. It
     * also copies NOME into DESCRICAO when the description was left empty. In group-driven mode it
     * sets EXIGE_INCORPORACAO to S when the group requires it.
     */
    protected void aposInserir() {
        txtCodigo.setName("ID_MATERIAL");
        Connection conn = null;
        // id_grupo is refreshed from the combo, because the load-time getMaterial does not run on
        // the insert path.
        id_grupo = Integer.parseInt(((CampoValor) txtGrupo.getSelectedItem()).getId());
        String sql = "select distinct G.ID_ESTOQUE from ESTOQUE_GRUPO_ALMOXARIFADO G\n"
                + "where G.ID_GRUPO = " + id_grupo;
        conn = acesso.novaTransacao();
        try {
            ResultSet qry = conn.createStatement().executeQuery(sql);
            while (qry.next()) {
                // The form values are the same on every pass, so each linked stock gets identical
                // limits and location, such as minimum 5 and maximum 15 in all of them.
                double estMinimo = Util.extrairDouble(txtEstMinimo.getText());
                double estMaximo = Util.extrairDouble(txtEstMaximo.getText());
                double estMedio = Util.extrairDouble(txtEstMedio.getText());
                String sala = txtSala.getText();
                String armario = txtArmario.getText();
                String prateleira = txtPrateleira.getText();
                sql = "INSERT INTO ESTOQUE_SALDO (ID_ESTOQUE, ID_MATERIAL, "
                        + "ESTOQUE_MINIMO, ESTOQUE_MAXIMO, ESTOQUE_MEDIO, "
                        + "SALA, ARMARIO, PRATELEIRA) "
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setInt(1, qry.getInt(1));
                // On this path id_material holds the bare code set by camposExtrasInserir, bound
                // as a string parameter.
                ps.setString(2, id_material);
                ps.setDouble(3, estMinimo);
                ps.setDouble(4, estMaximo);
                ps.setDouble(5, estMedio);
                ps.setString(6, sala);
                ps.setString(7, armario);
                ps.setString(8, prateleira);
                ps.executeUpdate();   
            }
            // Closing the statement also closes the result set it produced.
            qry.getStatement().close();
            if (txtDescricao.getText().length() == 0) {
                // Quoted here because id_material holds the unquoted code on this path. The copy
                // happens in the database, from the NOME just saved.
                String sql2 = "UPDATE ESTOQUE_MATERIAL SET DESCRICAO = NOME WHERE ID_MATERIAL = " + Util.quotarStr(id_material);
                PreparedStatement update = conn.prepareStatement(sql2);
                update.executeUpdate();
            }
            if(exige_incorp_grupo){
                String sql_grupo = " SELECT EXIGE_INCORPORACAO FROM ESTOQUE_GRUPO WHERE ID_GRUPO = " + id_grupo;
                // The group flag is read through acesso.newQuery, outside this transaction. The
                // update itself uses conn, so it commits together with the balance rows.
                EddyDataSource.Query qry_grupo = acesso.newQuery(sql_grupo);
                if(qry_grupo.next()){
                    if(qry_grupo.getString(1).equals("S")){
                        String sql3 = "UPDATE ESTOQUE_MATERIAL SET EXIGE_INCORPORACAO = 'S' WHERE ID_MATERIAL = " + Util.quotarStr(id_material);
                        PreparedStatement update = conn.prepareStatement(sql3);
                        update.executeUpdate();
                    }
                }
            }
            // Everything commits together. An SQLException shows Falha ao registrar saldos.
            // without committing, and the finally block closes the connection either way.
            conn.commit();
        } catch (SQLException ex) {
            Util.erro("Falha ao registrar saldos.", ex);
        } finally {
            try {
                conn.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Alter uses the same name blanking as insert.
     */
    protected void antesAlterar() {
        antesInserir();
    }

    /**
     * Restores the name removed by antesAlterar. Unlike aposInserir it touches no balance rows;
     * the save buttons update the current stock's row instead.
     */
    protected void aposAlterar() {
        txtCodigo.setName("ID_MATERIAL");
    }

    /**
     * Extra columns saved with the material. Each CampoValor pairs a value with its
     * ESTOQUE_MATERIAL column. INATIVO and EXIGE_INCORPORACAO are S or N from the checkboxes, and
     * USUARIO_CAD is the current user. A disabled checkbox still contributes the state it shows.
     */
    protected CampoValor[] camposExtrasSalvar() {
        CampoValor[] out = null;
        out = new CampoValor[3];
        String incorpora = (cbIncorpora.isSelected()) ? "S" : "N";
        String inativo = (cbInativo.isSelected()) ? "S" : "N";
        out[0] = new CampoValor(inativo, "INATIVO");
        out[1] = new CampoValor(usuario, "USUARIO_CAD");
        out[2] = new CampoValor(incorpora, "EXIGE_INCORPORACAO");        
        return out;
    }
    
    /**
     * Wraps the base save in up to three attempts. After a RuntimeException it waits 1.5 s and
     * tries again; the wait also follows the third failure, so the worst case adds 4.5 s before
     * Falha ao salvar. is shown and false is returned. A false result from the base is not retried
     * and is returned as is.
     */
    @Override
    public boolean aplicar() {
        RuntimeException e = null;
        boolean b = false;
        // ate tres tentativas, aguardando entre elas
        for (int i = 0; i <= 2; i++) {
            try {
                // A RuntimeException thrown here, including the group-full error from
                // camposExtrasInserir, goes through the same three attempts.
                b = super.aplicar();
                e = null;
                break;
            } catch (RuntimeException ex) {
                e = ex;
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ex1) {
                }
            }
        }
        if (e != null) {
            Util.erro("Falha ao salvar.", e);
            return false;
        } else {
            return b;
        }
    }

    /**
     * Builds the new code from the group's ID_REAL as three digits, followed by the next
     * four-digit sequence within that prefix. The MAX query reads characters 4 to 7 of every code
     * whose first three characters equal ID_REAL.
     */
    protected CampoValor[] camposExtrasInserir() {

        CampoValor[] cv = new CampoValor[1];
        // This local id_grupo shadows the field; aposInserir sets the field after the insert.
        int id_grupo = Util.extrairInteiro(((CampoValor) txtGrupo.getSelectedItem()).getId());
        String sql = "SELECT ID_REAL FROM ESTOQUE_GRUPO WHERE ID_GRUPO = " + id_grupo;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        int id_real = qry.getInt(1);
        sql = "SELECT MAX(CAST(SUBSTRING(ID_MATERIAL FROM 4 FOR 4) AS INTEGER)) FROM "
                + "ESTOQUE_MATERIAL WHERE "
                + "CAST(SUBSTRING(ID_MATERIAL FROM 1 FOR 3) AS INTEGER) = " + id_real;
        Vector tb = acesso.getMatrizPura(sql);
        // Sequence 9999 is the last that fits in four digits, so the group is full and the insert
        // is refused with a RuntimeException.
        if (Util.extrairInteiro(((Object[]) tb.get(0))[0]) == 9999) {
            throw new RuntimeException("O limite de materiais do grupo foi atingido! É necessário criar um novo grupo.");
        } else {
            // For example, ID_REAL 12 with highest existing code 0120041 gives 41 + 1 = 42. The
            // code is then 012 + 0042 = 0120042; it is kept in id_material and returned as the
            // ID_MATERIAL column value.
            int codigo = Util.extrairInteiro(((Object[]) tb.get(0))[0]) + 1;
            id_material = Util.formatar("000", id_real) + Util.formatar("0000", codigo);
            cv[0] = new CampoValor(id_material, "ID_MATERIAL");
            return cv;
        }
    }

    /**
     * Sets both checkboxes from the stored INATIVO and EXIGE_INCORPORACAO values, where S means
     * checked. It expects the row to exist and both columns to hold text.
     */
    private void selecionarChecks() {
        String sql = "SELECT INATIVO, EXIGE_INCORPORACAO FROM ESTOQUE_MATERIAL\n"
                + "WHERE ID_MATERIAL = " + chave_valor[0];
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        boolean inativo = qry.getString(1).equals("S") ? true : false;
        boolean incorpora = qry.getString(2).equals("S") ? true : false;
        cbIncorpora.setSelected(incorpora);
        cbInativo.setSelected(inativo);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one message: code length,
     * uniqueness, name, unit, group, then a stock being set. The length test wants 8 characters,
     * the seven digits plus the dot of the ###.#### mask, as in 012.0042.
     */
    protected boolean salvar() {
        boolean out = true;
        if(txtCodigo.getText().length() != 8) {
            JOptionPane.showMessageDialog(this, "O código deve ter 7 dígitos!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isUnico()) {
            JOptionPane.showMessageDialog(this, "O código do material já está cadastrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;            
        } else if(txtNome.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar uma descrição!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if(txtUnd.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "É necessário digitar uma unidade!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if(txtGrupo.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "É necessário selecionar um grupo!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (id_estoque == -1) {
            Util.mensagemAlerta("O usuário não está vinculado a nenhum estoque!");
            out = false;
        }
        return out;
    }

    private void preencherCombos() {
        preencherGrupo();
    }

    /**
     * True when the material appears in any RCMS_ITEM row, or in an item of a purchase with
     * EXCLUIDA = N. Each query asks for at most one row, so only existence is tested. A query
     * error is shown and the method answers false.
     */
    private boolean verificaSomenteLeitura() {

        ResultSet rs = null;
        Statement s = null;
        try {
            // verifica se o material foi utilizado na RCMS
            String sql = "SELECT FIRST 1(MM.id_regrcms) FROM RCMS_ITEM MM WHERE MM.ID_MATERIAL = " + id_material;
            s = acesso.getConexao().createStatement();
            rs = s.executeQuery(sql);
            if (rs.next()) {
                return true;
            }
            sql = "SELECT FIRST 1(i.ID_ITEMCOMPRA) FROM COMPRA_ITEM i \n"
                    + "INNER JOIN COMPRA C ON C.ID_COMPRA = I.ID_COMPRA\n"
                    + "WHERE i.ID_MATERIAL = " + id_material
                    + "\nAND C.EXCLUIDA = 'N'";

            // The first statement is closed before reuse, which also closes its result set. rs is
            // then reassigned to the purchase query.
            s.close();
            s = acesso.getConexao().createStatement();
            rs = s.executeQuery(sql);
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (SQLException ex) {
            Util.erro("Falha ao verificar Itens!", ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(MaterialCad.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return false;
    }

    private void setSomenteLeitura() {

        btnSalvar.setEnabled(false);
        btnSalvar1.setEnabled(false);
    }

    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnSalvar;
    private javax.swing.JButton btnSalvar1;
    public EddyLinkLabel labAjuda1;
    private javax.swing.JCheckBox cbInativo;
    private javax.swing.JCheckBox cbIncorpora;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel30;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator6;
    private javax.swing.JPanel pnlBaixo;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JPanel pnlTopo;
    private javax.swing.JScrollPane sclDados;
    private javax.swing.JScrollPane scrlEstoque;
    private javax.swing.JTextField txtArmario;
    private EddyFormattedTextField txtCodigo;
    private javax.swing.JTextField txtCustoAtual;
    private EddyFormattedTextField txtDataCadastro;
    private javax.swing.JTextArea txtDescricao;
    private javax.swing.JTextField txtDtCustoAtual;
    private javax.swing.JTextField txtEstMaximo;
    private javax.swing.JTextField txtEstMedio;
    private javax.swing.JTextField txtEstMinimo;
    private javax.swing.JComboBox<CampoValor> txtGrupo;
    private javax.swing.JTextField txtNome;
    private javax.swing.JTextField txtPrateleira;
    private javax.swing.JTextField txtSala;
    private javax.swing.JTextField txtUnd;
}
