/*
 * A Swing form for editing an existing price-registration record (licitacao_ataregistro) and the
 * quantities of its items, working inside one database transaction that only Salvar & Fechar
 * commits. The constructor builds the widgets and then the item grid, and last sets the three-part
 * key (ata number, orgao, exercicio), which the inherited getValor() later returns by index. From
 * that key it fills the fields, looks up the supplier name and process object, and loads the item
 * rows. Each item edit goes through modeloTeclas and is written at once with an UPDATE in the
 * shared transaction. Salvar & Fechar renumbers the items if the ata number changed, then saves
 * the header and commits, while Cancelar rolls the whole transaction back. The list chaveItem
 * keeps each grid row's item id at the same index as the row, and the optional callback runs
 * whenever the form closes.
 */
package comum.licitacao;

import componente.Acesso;
import componente.Callback;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class AtaRegistroCad extends ModeloCadastro {

    /**
     * Never assigned or read in this class; the key of the record being edited comes from
     * super.getValor() instead.
     */
    private String id_ataregistro;
    /**
     * Optional hook run by fechar() after the form closes, so a caller can react (for example by
     * reloading a list); when null, closing does nothing extra.
     */
    private Callback callback;

    /** Creates new form AtaRegistroCad */
    public AtaRegistroCad(Acesso acesso, String[] valorChavePrimaria) {
        // The order of these steps matters: initComponents creates scrlItem, which iniciarTabela
        // needs for the grid, and iniciarTabela creates eddyModel, which iniciarCadastro fills
        // through preencherTabela.
        super(acesso);
        this.acesso = acesso;
        initComponents();
        iniciarTabela();
        iniciarCadastro(valorChavePrimaria);
    }

    /**
     * Registers the table and its key columns, then loads the record only when a key was passed.
     * The lookups run after preencherCampos because they read txtCodFornecedor and txtCodProcesso,
     * which must already hold the record's values.
     */
    private void iniciarCadastro(String[] valorChavePrimaria) {
        super.setTabela("licitacao_ataregistro");
        // The order in which the key fields are added sets the indexes used everywhere else:
        // getValor()[0] is the ata number, [1] the orgao and [2] the exercicio.
        super.getChavePrimaria().addCampo("id_ataregistro", Types.VARCHAR, null);
        super.getChavePrimaria().addCampo("id_orgao", Types.VARCHAR, null);
        super.getChavePrimaria().addCampo("id_exercicio", Types.INTEGER, null);
        super.setValor(valorChavePrimaria);
        super.addContainer(pnlCentro);
        // A null key leaves every field and the grid empty, and no query runs.
        if (valorChavePrimaria == null) {
            return;
        }
        super.preencherCampos(true);
        preencherFornecedor(txtCodFornecedor.getText());
        preencherProcesso(txtCodProcesso.getText());
        preencherTabela();
    }

    /**
     * Shows the process's object text in the read-only txtObjeto. The process id is quoted, while
     * the orgao and exercicio values are pasted in as getValor() returns them. When no row
     * matches, txtObjeto keeps its old text; any error is printed and ignored, so the form still
     * opens.
     */
    private void preencherProcesso(String id_processo) {
        String sql = "select p.objeto from licitacao_processo p where processo = \n " +
                Util.quotarStr(id_processo) +
                "\n and id_orgao=" + super.getValor()[1] +
                "\n and id_exercicio=" + super.getValor()[2];
        try {
            ResultSet rs = getTransacao().createStatement().executeQuery(sql);
            if (rs.next()) {
                txtObjeto.setText(rs.getString(1));
            }
            // Closing the Statement also closes its ResultSet under JDBC, so the rs.close() that
            // follows has nothing left to release.
            rs.getStatement().close();
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the supplier's name in txtFornecedor. The id goes into the SQL without quotes, as a
     * number, so an empty supplier code makes the query fail. That failure is only printed, and
     * the name field stays blank.
     */
    private void preencherFornecedor(String id_fornecedor) {
        String sql = "select f.nome from fornecedor f where id_fornecedor = " +
                id_fornecedor +
                " and id_orgao=" + super.getValor()[1];
        try {
            ResultSet rs = getTransacao().createStatement().executeQuery(sql);
            if (rs.next()) {
                txtFornecedor.setText(rs.getString("nome"));
            }
            rs.getStatement().close();
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rolls back the whole transaction, not just a savepoint, so item quantities already written
     * by salvarItem are discarded too, and then closes the form. A failed rollback is rethrown
     * unchecked, so in that case the form does not close.
     */
    private void cancelar() {
        try {
            getTransacao().rollback();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        fechar();
    }

    /**
     * Runs the inherited close first and then the callback, so the callback sees the form already
     * closed; the callback runs on both the save and the cancel path.
     */
    @Override
    public void fechar() {
        super.fechar();
        if (getCallback() != null) {
            getCallback().acao();
        }
    }

    /**
     * Loads the ata's items into the grid, ordered by material name and then by code. The Saldo
     * column is the item quantity minus the summed quantities of that material in purchases of the
     * same process that are not marked excluded and have a positive id. Only preencherTabela adds
     * to chaveItem, and it is called only once from iniciarCadastro, so row i of eddyModel and
     * chaveItem.get(i) stay paired.
     */
    private void preencherTabela() {
        eddyModel.clearRows();
        String sql = "select ARI.ID_MATERIAL, EM.NOME, ARI.QUANTIDADE, ARI.UNIDADE, (ARI.QUANTIDADE - \n"+
                " (SELECT SUM(CI.QUANTIDADE) FROM COMPRA_ITEM CI INNER JOIN COMPRA C ON "+
                "(CI.ID_COMPRA=C.ID_COMPRA AND CI.ID_ORGAO = C.ID_ORGAO AND CI.ID_EXERCICIO = C.ID_EXERCICIO AND CI.ID_MATERIAL = ARI.ID_MATERIAL)\n" +
                " WHERE C.ID_PROCESSO = AR.ID_PROCESSO"+
                " AND (C.EXCLUIDA IS NULL OR C.EXCLUIDA = 'N') AND C.ID_COMPRA>0)) AS SALDO, ARI.ID_ATAREGISTRO_ITEM \n"+
                " FROM LICITACAO_ATAREGISTRO_ITEM ARI\n" +
                " INNER JOIN LICITACAO_ATAREGISTRO AR ON (ARI.ID_ATAREGISTRO = AR.ID_ATAREGISTRO AND ARI.ID_ORGAO=AR.ID_ORGAO AND ARI.ID_EXERCICIO=AR.ID_EXERCICIO)\n" +
                " INNER JOIN ESTOQUE_MATERIAL EM ON ARI.ID_MATERIAL=EM.ID_MATERIAL\n" +
                " where ARI.ID_ORGAO = " + super.getValor()[1] +
                "\n AND ARI.ID_EXERCICIO=" + super.getValor()[2] +
                "\n AND ARI.ID_ATAREGISTRO=" + super.getValor()[0]+
                "\n ORDER BY EM.NOME, ARI.ID_MATERIAL";
        try {
            ResultSet rs = getTransacao().createStatement().executeQuery(sql);
            String current_material = "";
            while (rs.next()) {
                // Adding the row and its item id in the same loop step keeps the grid rows and
                // chaveItem at the same positions.
                EddyTableModel.Row r = eddyModel.addRow();
                
                if (rs.getObject(1) != null) {
                    // Material codes are shown with the mask ###.####; a null code shows as an
                    // empty cell rather than a masked blank.
                    current_material = Util.mascarar("###.####", rs.getString(1));
                } else {
                    current_material = "";
                }
                r.setCellData(0, current_material);
                r.setCellData(1, rs.getString(2));
                r.setCellData(2, Util.parseSqlToBrFloat(rs.getDouble(3)));
                r.setCellData(3, rs.getString(4));
                // The subquery's SUM is NULL when there are no matching purchases, so the balance
                // becomes NULL. The full quantity is shown instead: a quantity of 100 with no
                // purchases shows 100, while purchases of 30 and 20 give 50.
                if (rs.getObject(5) == null) {
                    r.setCellData(4, Util.parseSqlToBrFloat(rs.getDouble(3)));
                } else {
                    r.setCellData(4, Util.parseSqlToBrFloat(rs.getDouble(5)));
                }
                // Column 6 is the item's own id; salvarItem later finds it by row index to target
                // its UPDATE.
                chaveItem.add(rs.getInt(6));
            }
            rs.getStatement().close();
            // Only one full refresh is fired, after every row is added, instead of one per row.
            eddyModel.fireTableDataChanged();

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        pnlTopo = new JPanel();
        jLabel8 = new JLabel();
        jSeparator6 = new JSeparator();
        pnlCentro = new JPanel();
        scrlItem = new JScrollPane();
        txtObjeto = new JTextField();
        jLabel16 = new JLabel();
        txtData = new EddyFormattedTextField();
        jLabel17 = new JLabel();
        txtData1 = new EddyFormattedTextField();
        txtCodFornecedor = new EddyNumericField();
        txtFornecedor = new JTextField();
        txtAtaRegistro = new EddyFormattedTextField();
        jLabel18 = new JLabel();
        jLabel19 = new JLabel();
        jLabel20 = new JLabel();
        txtCodProcesso = new EddyFormattedTextField();
        lblAlterarContrato = new EddyLinkLabel();
        lblAlterar = new EddyLinkLabel();
        lblSalvar = new EddyLinkLabel();
        lblCancelar = new EddyLinkLabel();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();

        // When the form gains focus, the cursor moves to the ata number, the only key field the
        // user can change.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        // Three bands: a title bar at NORTH, the fields, grid and item actions at CENTER, and the
        // save and cancel buttons at SOUTH.
        setLayout(new BorderLayout());

        pnlTopo.setBackground(new Color(255, 255, 255));
        pnlTopo.setPreferredSize(new Dimension(100, 23));

        jLabel8.setFont(new Font("Bitstream Vera Sans", 1, 11));
        jLabel8.setText("Ata de Registro de Preços");

        jSeparator6.setBackground(new Color(238, 238, 238));
        jSeparator6.setForeground(new Color(0, 102, 0));

        GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 776, Short.MAX_VALUE)
            .add(pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addContainerGap(632, Short.MAX_VALUE))
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));

        scrlItem.setBackground(new Color(250, 250, 250));
        scrlItem.setName("");

        txtObjeto.setEditable(false);
        txtObjeto.setFont(new Font("Bitstream Vera Sans", 0, 12));
        txtObjeto.setDisabledTextColor(new Color(51, 51, 51));
        txtObjeto.setEnabled(false);
        txtObjeto.setName("");
        txtObjeto.setPreferredSize(new Dimension(128, 21));

        jLabel16.setFont(new Font("Dialog", 1, 11));
        jLabel16.setForeground(new Color(0, 51, 255));
        jLabel16.setText("Início:");

        txtData.setBackground(new Color(250, 250, 250));
        txtData.setForeground(new Color(0, 51, 255));
        txtData.setFont(new Font("Dialog", 1, 11));
        // Both date fields take the mask dd/mm/yyyy as ##/##/####; their names INICIO and TERMINO
        // set them apart from the unnamed display-only fields.
        txtData.setMask("##/##/####");
        txtData.setName("INICIO");

        jLabel17.setFont(new Font("Dialog", 1, 11));
        jLabel17.setForeground(new Color(0, 51, 255));
        jLabel17.setText("Término:");

        txtData1.setBackground(new Color(250, 250, 250));
        txtData1.setForeground(new Color(0, 51, 255));
        txtData1.setFont(new Font("Dialog", 1, 11));
        txtData1.setMask("##/##/####");
        txtData1.setName("TERMINO");

        // The supplier code and the process code are disabled, so the only header fields the user
        // edits are the ata number and the two dates; the supplier and process can't be changed
        // here.
        txtCodFornecedor.setBackground(new Color(240, 240, 240));
        txtCodFornecedor.setDecimalFormat("");
        txtCodFornecedor.setDisabledTextColor(new Color(51, 51, 51));
        txtCodFornecedor.setEnabled(false);
        txtCodFornecedor.setFont(new Font("Dialog", 1, 11));
        txtCodFornecedor.setIntegerOnly(true);
        txtCodFornecedor.setName("ID_FORNECEDOR");

        txtFornecedor.setBackground(new Color(240, 240, 240));
        txtFornecedor.setFont(new Font("Dialog", 0, 11));
        txtFornecedor.setDisabledTextColor(new Color(51, 51, 51));
        txtFornecedor.setEnabled(false);
        txtFornecedor.setName("");

        txtAtaRegistro.setFont(new Font("Bitstream Vera Sans", 0, 12));
        // The ata number is typed as ####/####; btnSalvarFecharActionPerformed removes this mask
        // before comparing it with the stored key.
        txtAtaRegistro.setMask("####/####");
        txtAtaRegistro.setName("ID_ATAREGISTRO");

        jLabel18.setFont(new Font("Dialog", 1, 11));
        jLabel18.setText("Nro Ata:");

        jLabel19.setFont(new Font("Dialog", 1, 11));
        jLabel19.setText("Fornecedor:");

        jLabel20.setFont(new Font("Dialog", 1, 11));
        jLabel20.setText("Processo:");

        txtCodProcesso.setBackground(new Color(240, 240, 240));
        txtCodProcesso.setDisabledTextColor(new Color(51, 51, 51));
        txtCodProcesso.setEnabled(false);
        txtCodProcesso.setFont(new Font("Bitstream Vera Sans", 0, 12));
        txtCodProcesso.setName("ID_PROCESSO");

        // No listener is attached to this label, so it only shows the F9 text.
        lblAlterarContrato.setBackground(new Color(255, 255, 255));
        lblAlterarContrato.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        lblAlterarContrato.setText("Detalhar Item - F9");
        lblAlterarContrato.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblAlterarContrato.setName("");
        lblAlterarContrato.setOpaque(false);

        lblAlterar.setBackground(new Color(255, 255, 255));
        lblAlterar.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        lblAlterar.setText("Alterar");
        lblAlterar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblAlterar.setName("");
        lblAlterar.setOpaque(false);
        // The Alterar, Salvar and Cancelar labels act on the selected grid row, not on the whole
        // record; the buttons at the bottom act on the record.
        lblAlterar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblAlterarMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new Color(255, 255, 255));
        lblSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
        lblSalvar.setText("Salvar");
        lblSalvar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblSalvar.setName("");
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblSalvarMouseClicked(evt);
            }
        });

        lblCancelar.setBackground(new Color(255, 255, 255));
        lblCancelar.setIcon(new ImageIcon(getClass().getResource("/img/cancelar_16.png"))); // NOI18N
        lblCancelar.setText("Cancelar");
        lblCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblCancelar.setName("");
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblCancelarMouseClicked(evt);
            }
        });

        GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, scrlItem, GroupLayout.DEFAULT_SIZE, 756, Short.MAX_VALUE)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jLabel20, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, jLabel18, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, jLabel19, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(txtCodProcesso, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, txtAtaRegistro, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, txtCodFornecedor, 0, 78, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtFornecedor, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
                            .add(txtObjeto, GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE)
                            .add(pnlCentroLayout.createSequentialGroup()
                                .add(jLabel16, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtData, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel17)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtData1, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))))
                    .add(GroupLayout.LEADING, pnlCentroLayout.createSequentialGroup()
                        .add(lblAlterarContrato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel18)
                    .add(txtAtaRegistro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel16)
                    .add(txtData, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel17)
                    .add(txtData1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel19)
                    .add(txtCodFornecedor, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(txtFornecedor, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtObjeto, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel20)
                        .add(txtCodProcesso, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(scrlItem, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblAlterarContrato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(lblAlterar, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        add(pnlCentro, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        jSeparator5.setBackground(new Color(238, 238, 238));
        jSeparator5.setForeground(new Color(0, 102, 0));

        btnSalvarFechar.setBackground(new Color(204, 204, 204));
        btnSalvarFechar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar");
        btnSalvarFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 776, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnSalvarFechar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(551, Short.MAX_VALUE))
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvarFechar)
                    .add(btnCancelar))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, BorderLayout.SOUTH);
    }

    /**
     * Focus handler registered in initComponents.
     */
    private void formFocusGained(FocusEvent evt) {
        txtAtaRegistro.requestFocus();
    }

    /**
     * Discards every change made in this form, including item quantities already saved.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
        cancelar();
    }

    /**
     * Saves the header and commits. When the ata number was changed, it first refuses a number
     * already used in the same orgao and exercicio, and then moves the items to the new number
     * before the header update from gerarSqlAlteracao runs. If the number is taken, it returns
     * before anything is written, and the form stays open. On any failure it rolls back to the
     * savepoint, reports the error and keeps the form open. result becomes true only after a
     * successful commit.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt) {
        Savepoint sav = null;
        try {
            sav = getTransacao().setSavepoint(); // desfaz só o que o Salvar gravou; os itens alterados ficam
            //Verifica se pode gravar, caso tenha sido alterado ata de registro de preço:
            String novaChave = Util.quotarStr(Util.desmascarar("####/####", txtAtaRegistro.getText()));
            // getValor()[0] is compared with the output of quotarStr, so a number left unchanged
            // matches only when the stored key value has the same quoted form; if it doesn't, the
            // duplicate check and item renumbering run as if the number had changed.
            if (!super.getValor()[0].equals(novaChave)) {
                String sql = "SELECT COUNT(*) FROM LICITACAO_ATAREGISTRO AR WHERE AR.ID_ATAREGISTRO=" + novaChave +
                        "\n AND AR.ID_ORGAO=" + super.getValor()[1] +
                        "\n AND AR.ID_EXERCICIO=" + super.getValor()[2];
                ResultSet rs = getTransacao().createStatement().executeQuery(sql);
                // Any existing row with that number, even just one, blocks the save.
                if (rs.next() && rs.getInt(1) > 0) {
                    Util.mensagemAlerta("Já existe uma ata cadastrada com esse número! Favor escolha outro.");
                    rs.getStatement().close();
                    rs.close();
                    return;
                }
                rs.getStatement().close();
                rs.close();

                // The items are moved to the new number before the header changes, while the old
                // number in getValor()[0] still finds them.
                sql = "UPDATE LICITACAO_ATAREGISTRO_ITEM SET ID_ATAREGISTRO=" + novaChave +
                        "\n WHERE ID_ORGAO=" + super.getValor()[1] +
                        " AND ID_EXERCICIO=" + super.getValor()[2] +
                        " AND ID_ATAREGISTRO=" + super.getValor()[0];
                Statement s = getTransacao().createStatement();
                s.executeUpdate(sql);
                s.close();
            }
            //Comita:
            String sql = super.gerarSqlAlteracao();
            Statement s = getTransacao().createStatement();
            s.executeUpdate(sql);
            s.close();
            getTransacao().commit();
            result = true;
            fechar();
        } catch (Exception e) {
            try {
                // Errors from this rollback are swallowed, so the message shown comes from the
                // original failure.
                getTransacao().rollback(sav);
            } catch (Exception ex) {
            }
            Util.erro("Falha ao salvar.", e);
        }
    }

    /**
     * Hands the click to modeloTeclas; its alterar override, set in iniciarTabela, returns
     * alterarItem().
     */
    private void lblAlterarMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarAlterar();
    }

    /**
     * Goes through modeloTeclas, whose salvar override returns salvarItem().
     */
    private void lblSalvarMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarSalvar();
    }

    /**
     * Goes through modeloTeclas, whose cancelar override returns cancelarItem(); this undoes only
     * the row being edited, not the record.
     */
    private void lblCancelarMouseClicked(MouseEvent evt) {
        modeloTeclas.invocarCancelar();
    }
    /**
     * Public flag for the caller: false until btnSalvarFecharActionPerformed commits, and never
     * set back afterwards.
     */
    public boolean result = false;
    /**
     * Kept because salvarItem runs its UPDATE through acesso.executarUpdate.
     */
    private Acesso acesso;
    private JTable tblItem;
    /**
     * The grid's five columns: code, material, quantity, unit and balance. Only the quantity
     * column (index 2) has an editor.
     */
    private EddyTableModel eddyModel;
    private ModeloTeclas modeloTeclas;
    /**
     * The row being edited while the table is in ALTERACAO mode; it is null when no edit is open.
     * salvarItem and cancelarItem set it back to null.
     */
    private EddyTableModel.Row linhaEdicao;
    /**
     * A copy of linhaEdicao's cell values taken when editing starts, used by desfazerEdicaoLinha
     * to undo typed changes.
     */
    private EddyTableModel.Row linhaAntiga;
    /**
     * Integer-only editor used for column 2, so quantities are whole numbers.
     */
    private EddyNumericField edtQuantidade;

    /**
     * Builds the grid, its five columns, the quantity editor and the keyboard and status handling.
     * Widths are set by a loop over every column, so tamanhoColunas must have an entry for each
     * column added here.
     */
    private void iniciarTabela() {
        tblItem = new JTable();
        eddyModel = new EddyTableModel();
        tblItem.setFont(new Font("Dialog", 0, 11));
        scrlItem.setViewportView(tblItem);

        edtQuantidade = new EddyNumericField();
        edtQuantidade.setIntegerOnly(true);
        edtQuantidade.setDecimalFormat(null);
        edtQuantidade.setFont(new Font("Dialog", 0, 11));

        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Cód. material");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Material");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Quantidade Inicial");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Unidade");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        // The model is set after four columns, and the fifth column, Saldo Atual, is added
        // afterwards; the loop below then reads the column count from the table's column model.
        tblItem.setModel(eddyModel);

        c = new EddyTableModel.Column();
        c.setColumn("Saldo Atual");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        // Only column 2, Quantidade Inicial, gets an editor; it is the only column salvarItem
        // reads.
        tblItem.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtQuantidade));

        int[] tamanhoColunas = new int[]{15, 220, 10, 5, 10};
        for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
            tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }

        // Links the generic table actions to this form. Save, cancel and alter map to the item
        // methods below, while insert and remove throw, so rows can't be added or removed here.
        modeloTeclas = new ModeloTeclas() {

            @Override
            public StatusTabela salvar() {
                return salvarItem();
            }

            @Override
            public StatusTabela cancelar() {
                return cancelarItem();
            }

            @Override
            public StatusTabela inserir() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public StatusTabela remover() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public StatusTabela alterar() {
                return alterarItem();
            }

            @Override
            public void setStatusTabela(StatusTabela statusTabela) {
                // The labels are updated only when the status really changes. Editing enables
                // Salvar and Cancelar and disables Alterar, and browsing does the opposite. Any
                // other status still passes through to the parent but leaves the labels as they
                // are.
                if (statusTabela != getStatusTabela()) {
                    switch (statusTabela) {
                        case INSERCAO:
                        case ALTERACAO:
                            lblAlterar.setEnabled(false);
                            lblCancelar.setEnabled(true);
                            lblSalvar.setEnabled(true);
                            break;
                        case NAVEGACAO:
                            lblAlterar.setEnabled(true);
                            lblCancelar.setEnabled(false);
                            lblSalvar.setEnabled(false);
                            break;
                    }
                    super.setStatusTabela(statusTabela);
                }
            }
        };
        modeloTeclas.instalar(tblItem);
    }

    /**
     * Opens the selected row for editing: it saves the cell values in linhaAntiga, marks the row
     * editable and gives it the edit color. With no row selected it shows an alert and returns the
     * current status, so the mode stays the same.
     */
    private StatusTabela alterarItem() {
        if (tblItem.getSelectedRow() != -1) {
            //Ativa linha para edição
            tblItem.setEditingRow(tblItem.getSelectedRow());
            linhaEdicao = eddyModel.getRow(tblItem.getEditingRow());

            //"Copia" a linha antiga para backup
            linhaAntiga = new EddyTableModel.Row(linhaEdicao.getCellCount());
            // Only the cell values are copied, into a new Row; linhaAntiga holds the same data
            // objects as linhaEdicao's cells.
            for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
            }

            //Coloca a cor da linha de edição
            linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
            int i = eddyModel.getRowIndex(linhaEdicao);
            linhaEdicao.setRowEditable(true);
            eddyModel.fireTableRowsUpdated(i, i);
            return StatusTabela.ALTERACAO;
        }
        Util.mensagemAlerta("Selecione um item!");
        return modeloTeclas.getStatusTabela();
    }

    /**
     * Writes linhaAntiga's values back into linhaEdicao; it needs alterarItem to have run first,
     * since linhaAntiga is null until then.
     */
    private void desfazerEdicaoLinha() {
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    /**
     * Ends an open edit without touching the database. In ALTERACAO mode it restores the old
     * values and clears the row's edit look; in any other mode it removes the row. It always
     * returns NAVEGACAO, even when no edit was open.
     */
    private StatusTabela cancelarItem() {
        if (linhaEdicao != null) {
            // An invalid cell makes JTable stop the active editor, which writes its value into the
            // model, before refusing to edit; the restore below then overwrites that value.
            tblItem.editCellAt(-1, -1);
            if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO) {
                int idx = eddyModel.getRowIndex(linhaEdicao);
                if (idx != -1) {
                    eddyModel.removeRow(idx);
                }
            } else {
                desfazerEdicaoLinha();
                eddyModel.fireTableDataChanged();
                linhaEdicao.setRowEditable(false);
                linhaEdicao.setRowBackground(null);
                linhaEdicao.setRowForeground(null);
                int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
                eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
            }
            linhaEdicao = null;
        }
        return StatusTabela.NAVEGACAO;
    }

    /**
     * The item id (ID_ATAREGISTRO_ITEM) for each grid row, at the same index as the row in
     * eddyModel; filled by preencherTabela and read by salvarItem.
     */
    private List<Integer> chaveItem = new ArrayList<Integer>();

    /**
     * Writes the edited quantity of the row straight to the database in the form's transaction.
     * The change is committed only by Salvar & Fechar, and Cancelar rolls it back. Exactly one row
     * must be affected; with zero or more than one, it shows an error and returns the current
     * status, so the row stays open for editing. On success it locks the row, clears its edit
     * color and returns to browsing.
     */
    private StatusTabela salvarItem() {
        try {
            // Commits the value still being typed into the model before it is read. The catch
            // covers the case where no editor is active and getCellEditor() returns null.
            tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }

        // Column 2 is the only editable cell. The row's position finds the item id in chaveItem,
        // which relies on the rows never being reordered or removed while in this mode.
        Integer quantidade = Util.extrairInteiro(linhaEdicao.getCell(2).getData());
        Integer idx_edicao = eddyModel.getRowIndex(linhaEdicao);
        Integer idAtaRegistroItem = chaveItem.get(idx_edicao);

        String sql = "UPDATE LICITACAO_ATAREGISTRO_ITEM SET QUANTIDADE=" + quantidade + " WHERE ID_ATAREGISTRO_ITEM = " + idAtaRegistroItem;
        System.out.println(sql);
        int itensAfetados = acesso.executarUpdate(getTransacao(), sql);
        // No row updated means no item has that id. More than one means the id is not unique. In
        // both cases linhaEdicao is kept, so the user can cancel or try again.
        if (itensAfetados == 0) {
            Util.mensagemErro("Nenhum item afetado.");
            return modeloTeclas.getStatusTabela();
        }
        if (itensAfetados > 1) {
            Util.mensagemErro("Múltiplos itens afetados.");
            return modeloTeclas.getStatusTabela();
        }
        EddyTableModel.Row r =  eddyModel.getRow(idx_edicao);
        r.setRowEditable(false);
        r.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
        linhaEdicao = null;
        return StatusTabela.NAVEGACAO;
    }
    private JButton btnCancelar;
    private JButton btnSalvarFechar;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel20;
    private JLabel jLabel8;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    /**
     * The three item-action labels are switched on and off by the setStatusTabela override in
     * iniciarTabela.
     */
    private EddyLinkLabel lblAlterar;
    public EddyLinkLabel lblAlterarContrato;
    public EddyLinkLabel lblCancelar;
    public EddyLinkLabel lblSalvar;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlTopo;
    private JScrollPane scrlItem;
    /**
     * The only editable key field; its text is compared with getValor()[0] when saving to detect a
     * renumbering.
     */
    private EddyFormattedTextField txtAtaRegistro;
    private EddyNumericField txtCodFornecedor;
    private EddyFormattedTextField txtCodProcesso;
    private EddyFormattedTextField txtData;
    private EddyFormattedTextField txtData1;
    private JTextField txtFornecedor;
    private JTextField txtObjeto;

    /**
     * @return the callback
     */
    public Callback getCallback() {
        return callback;
    }

    /**
     * @param callback the callback to set
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
