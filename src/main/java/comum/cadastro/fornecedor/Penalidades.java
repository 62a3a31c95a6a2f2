/*
 * Shows, edits and saves the penalties of one supplier within one organ, in a table backed by
 * FORNECEDOR_PENALIDADE. Setting the supplier id loads the rows through preencherTabela on a
 * connection the panel opens itself. Edits go through ModeloTeclasPadrao, which checks each new
 * line and records confirmed removals in removidos. salvar then inserts, updates and deletes on a
 * connection the caller owns. The expected order is: construct, setId_fornecedor, let the user
 * edit, then salvar.
 */
package comum.cadastro.fornecedor;

import componente.Acesso;
import componente.Util;

import eddydata.modelo.tabela.ModeloTeclasPadrao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class Penalidades extends javax.swing.JPanel {

    /**
     * Only preencherTabela uses this, to open its own connection; salvar writes through the
     * connection passed in.
     */
    private Acesso acesso;
    /**
     * Fixed at construction; it filters the load query, is written on every insert and update, and
     * narrows every delete.
     */
    private String id_orgao;
    /**
     * Null means no supplier is loaded, and while it is null salvar writes nothing.
     */
    private Integer id_fornecedor;
    private ModeloTeclasPadrao modeloTeclas;
    /**
     * Holds the ids of stored rows that the user confirmed removing; podeRemoverLinha fills it,
     * each load clears it, and salvar's delete loop reads it.
     */
    private ArrayList<Integer> removidos = new ArrayList();

    Integer getId_fornecedor() {
        return id_fornecedor;
    }

    /**
     * Assigning an id immediately reloads the table; an SQL failure is shown through Util.erro
     * instead of being thrown. If the query fails before the model is cleared, the previous rows
     * stay visible.
     */
    void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
        try {
            preencherTabela();
        } catch (SQLException ex) {
            Util.erro("Falha ao preencher penalidades.", ex);
        }
    }

    /**
     * Leaves one empty row so the table still has a line to type into, and nulls the id so a later
     * salvar does nothing.
     */
    public void limpar() {
        DefaultTableModel mdl = (DefaultTableModel) tblPenalidades.getModel();
        mdl.getDataVector().removeAllElements();
        mdl.addRow(new Vector());
        id_fornecedor = null;
    }

    /**
     * Runs on the caller's connection and neither commits nor closes it, so the caller decides the
     * transaction boundary.
     */
    public void salvar(Connection c) throws SQLException {
        if (id_fornecedor != null) {
            DefaultTableModel mdl = (DefaultTableModel) tblPenalidades.getModel();
            for (int i = 0; i < mdl.getRowCount(); i++) {
                Vector row = (Vector) mdl.getDataVector().get(i);
                // A row whose Motivo gives an empty string from Util.extrairStr is skipped
                // entirely, date checks included.
                if (Util.extrairStr((String) row.get(1)).length() > 0) {
                    String sql = null;
                    // A null Id means the row was never stored, since the Id column cannot be
                    // edited and only preencherTabela fills it. A new id is computed inside the
                    // insert as max+1, so the first penalty in an empty table gets id 1.
                    if (row.get(0) == null) {
                        // inserir penalidade
                        sql = "insert into FORNECEDOR_PENALIDADE (MOTIVO, DT_VENCIMENTO, ID_FORNECEDOR, ID_ORGAO, BLOQUEIO_EMPENHO, BLOQUEIO_PAGAMENTO, ID_PENALIDADE)"
                                + " values (?, ?, ?, ?, ?, ?, (select coalesce(max(ID_PENALIDADE), 0) + 1 from FORNECEDOR_PENALIDADE))";
                    } else {
                        // atualizar penalidades
                        int id_penalidade = (Integer) row.get(0);
                        // The update is keyed on the penalty id alone and also rewrites the
                        // supplier and organ columns with the current values.
                        sql = "update FORNECEDOR_PENALIDADE set MOTIVO = ?, DT_VENCIMENTO = ?, "
                                + "ID_FORNECEDOR = ?, ID_ORGAO = ?, BLOQUEIO_EMPENHO = ?, BLOQUEIO_PAGAMENTO = ? where "
                                + "ID_PENALIDADE = " + id_penalidade;
                    }

                    // Both statements list their six placeholders in the same order, so the
                    // bindings below serve an insert and an update alike.
                    PreparedStatement ps = c.prepareStatement(sql);
                    ps.setString(1, (String) row.get(1));
                    Date dtVencimento;
                    // Any parse failure, such as an empty or malformed date, closes the statement
                    // and is rethrown as IllegalArgumentException naming the Motivo. Rows already
                    // written earlier in this loop stay on the connection for the caller to commit
                    // or roll back.
                    try {
                        dtVencimento = new Date(Util.parseBrStrToDate((String) row.get(2)).getTime());
                    } catch (Exception ex) {
                        ps.close();
                        throw new IllegalArgumentException("Digite uma data de vencimento para a penalidade '" + (String) row.get(1) + "'.");
                    }
                    ps.setDate(2, dtVencimento);
                    ps.setInt(3, id_fornecedor);
                    ps.setString(4, id_orgao);
                    // A checkbox cell that was never touched holds null and counts as false, so it
                    // is stored as "N".
                    Boolean bloqueioEmp = (row.get(3) != null) && ((Boolean) row.get(3));
                    ps.setString(5, bloqueioEmp ? "S" : "N");
                    Boolean bloqueioPag = (row.get(4) != null) && (Boolean) row.get(4);
                    ps.setString(6, bloqueioPag ? "S" : "N");
                    // The finally block closes the statement even when executeUpdate throws.
                    try {
                        ps.executeUpdate();
                    } finally {
                        ps.close();
                    }
                }
            }
            // Deletions run after all inserts and updates. Each delete is also bound to this
            // supplier and organ, so an id from another supplier matches nothing.
            for (int id_penalidade : removidos) {
                String sql = "delete from FORNECEDOR_PENALIDADE where ID_PENALIDADE = "
                        + id_penalidade + " and " + "ID_FORNECEDOR = " + id_fornecedor + " and "
                        + "ID_ORGAO = " + Util.quotarStr(id_orgao);
                Statement s = c.createStatement();
                try {
                    s.executeUpdate(sql);
                } finally {
                    s.close();
                }
            }
        }
    }

    /**
     * Opens its own transaction connection from acesso and closes it in finally, whatever happens
     * while reading.
     */
    private void preencherTabela() throws SQLException {
        Connection c = acesso.novaTransacao();
        try {
            String sql = "select ID_PENALIDADE, MOTIVO, DT_VENCIMENTO,BLOQUEIO_EMPENHO, BLOQUEIO_PAGAMENTO from FORNECEDOR_PENALIDADE\n"
                    + "where ID_FORNECEDOR = " + id_fornecedor + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
            ResultSet rs = c.createStatement().executeQuery(sql);

            DefaultTableModel mdl = (DefaultTableModel) tblPenalidades.getModel();
            // Both the rows and the pending removals are dropped before reading, so removals
            // picked for a previous supplier are never applied to this one.
            mdl.getDataVector().clear();
            removidos.clear();
            while (rs.next()) {
                // The capacity of 3 is only a starting size; the vector grows to the five values
                // added, in column order: id, motivo, date text, empenho flag and pagamento flag.
                Vector v = new Vector(3);
                v.add(rs.getInt(1));
                v.add(rs.getString(2));
                // The date is turned into text because column 2 is a String column edited with the
                // ##/##/#### mask; salvar parses it back with parseBrStrToDate.
                v.add(Util.parseSqlToBrDate(rs.getDate(3)));
                // Only "S" becomes true; any other value is shown as an unticked box.
                v.add(Util.extrairStr(rs.getString(4)).equals("S") ? true : false);
                v.add(Util.extrairStr(rs.getString(5)).equals("S") ? true : false);
                mdl.addRow(v);
            }
            // An empty result still gets one blank row, so the user has a line to start typing in.
            if (mdl.getRowCount() == 0) {
                mdl.addRow(new Vector());
            }
        } finally {
            c.close();
        }
    }

    /**
     * Creates new form Penalidades
     *
     * @param acesso
     */
    public Penalidades(Acesso acesso, String id_orgao, boolean consulta) {
        // Must run first, because the following lines use the table and the two link labels it
        // creates.
        initComponents();

        // Query mode only hides the insert and remove links; the cell editability set in the table
        // model does not change.
        if (consulta) {
            lblInserir.setVisible(false);
            lblRemover.setVisible(false);
        }
        this.acesso = acesso;
        this.id_orgao = id_orgao;
        tblPenalidades.setFont(new java.awt.Font("Dialog", 0, 13));
        // Puts the same day/month/year mask on the Vencimento column that preencherTabela writes
        // and salvar parses.
        Util.addOnColumnEddyFormattedEditor("##/##/####", tblPenalidades.getFont(), tblPenalidades.getColumnModel().getColumn(2));
        tblPenalidades.setRowHeight(25);
        // ModeloTeclasPadrao calls these overrides as guards before adding or removing a line, for
        // both key presses and link clicks.
        modeloTeclas = new ModeloTeclasPadrao(tblPenalidades) {

            @Override
            public boolean podeInserirNovaLinha(Vector ultimaLinha) {
                // A new line is allowed only when the last row has a non-blank Motivo and a valid
                // date, so unfinished rows do not pile up at the end.
                if (ultimaLinha.get(1) == null || ultimaLinha.get(1).toString().trim().isEmpty()) {
                    Util.mensagemAlerta("É necessário digitar uma descrição para a penalidade!");
                    return false;
                } else if (!Util.isDate(ultimaLinha.get(2))) {
                    Util.mensagemAlerta("É necessário digitar uma data de vencimento para a penalidade!");
                    return false;
                }
                return true;
            }

            @Override
            public boolean podeRemoverLinha(Vector selecao) {
                // Only confirmed rows that already have an id are queued for deletion; an unsaved
                // row simply leaves the table.
                boolean r = Util.confirmado("Deseja remover a penalidade selecionada?");
                if (r) {
                    if (selecao.get(0) != null) {
                        removidos.add((Integer) selecao.get(0));
                    }
                }
                return r;
            }
        };
    }


    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane2 = new javax.swing.JScrollPane();
        tblPenalidades = new javax.swing.JTable();
        lblInserir = new componente.EddyLinkLabel();
        lblRemover = new componente.EddyLinkLabel();

        setBackground(new java.awt.Color(255, 255, 255));

        tblPenalidades.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        tblPenalidades.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null}
            },
            new String [] {
                "Id.", "Motivo", "Vencimento", "Bloq. Empenho", "Bloq. Pagamento"
            }
        ) {
            // Vencimento is declared as String, so dates stay as text; the Boolean columns are
            // drawn by JTable as checkboxes.
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.Boolean.class, java.lang.Boolean.class
            };
            // The Id column is read-only, which keeps a null Id the reliable sign of a row that
            // has not been saved.
            boolean[] canEdit = new boolean [] {
                false, true, true, true, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tblPenalidades.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        tblPenalidades.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(tblPenalidades);
        tblPenalidades.getColumnModel().getColumn(0).setResizable(false);
        tblPenalidades.getColumnModel().getColumn(0).setPreferredWidth(100);
        tblPenalidades.getColumnModel().getColumn(1).setResizable(false);
        tblPenalidades.getColumnModel().getColumn(1).setPreferredWidth(300);
        tblPenalidades.getColumnModel().getColumn(2).setResizable(false);
        tblPenalidades.getColumnModel().getColumn(2).setPreferredWidth(150);
        tblPenalidades.getColumnModel().getColumn(3).setPreferredWidth(100);
        tblPenalidades.getColumnModel().getColumn(4).setPreferredWidth(100);

        lblInserir.setBackground(new java.awt.Color(255, 255, 255));
        lblInserir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/incluir_16.png"))); // NOI18N
        lblInserir.setText("Inserir");
        lblInserir.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblInserir.setName(""); // NOI18N
        lblInserir.setOpaque(false);
        lblInserir.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblInserirMouseClicked(evt);
            }
        });

        lblRemover.setBackground(new java.awt.Color(255, 255, 255));
        lblRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/excluir_16.png"))); // NOI18N
        lblRemover.setText("Remover");
        lblRemover.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblRemover.setName(""); // NOI18N
        lblRemover.setOpaque(false);
        lblRemover.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblRemoverMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblInserir, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblRemover, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblInserir, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblRemover, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(5, 5, 5)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 550, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(33, 33, 33))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Both links go through modeloTeclas, so a mouse click passes the same guards as the keyboard.
     */
    private void lblInserirMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblInserirMouseClicked
        modeloTeclas.invocarInserir();
    }//GEN-LAST:event_lblInserirMouseClicked

    private void lblRemoverMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblRemoverMouseClicked
        modeloTeclas.invocarRemover();
    }//GEN-LAST:event_lblRemoverMouseClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane2;
    public componente.EddyLinkLabel lblInserir;
    public componente.EddyLinkLabel lblRemover;
    private javax.swing.JTable tblPenalidades;
    // End of variables declaration//GEN-END:variables
}
