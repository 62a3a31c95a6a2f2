/*
 * Lays out one ItemFornecedor per requisition item in a vertical scroll list, with a read-only
 * total below. exibirItensFornecedores rebuilds that list only when atualizarCotacao() was called
 * or the item table's count no longer matches the map, and wires each item to the balance
 * providers and callbacks held by the RCMSCad. reprocessarVencedores and
 * processarServicoFornecedor build items that are never shown, only to re-judge or default the
 * winner of every item of the requisition.
 */
package comum.rcms;

import componente.Callback;
import componente.EddyDataSource;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class RCMSCotacao extends javax.swing.JPanel {

    /**
     * Owner form; supplies data access, ids, the item table, flags and balance providers.
     */
    private RCMSCad rcms;
    /**
     * Set by atualizarCotacao() or by a count mismatch; cleared just before a rebuild.
     */
    private boolean atualizarCotacao;
    private boolean arredondarItens;

    public RCMSCotacao(RCMSCad rcms, boolean arredondarItens) {
        this.rcms = rcms;
        initComponents();
        this.arredondarItens = arredondarItens;
    }
    /**
     * Items shown, keyed by ID_REGRCMS; its size is compared with the item table to detect
     * changes.
     */
    HashMap<Integer, ItemFornecedor> itensFornecedores = new java.util.HashMap<Integer, ItemFornecedor>();

    private void limparItensFornecedores() {
        pnlItemFornecedor.removeAll();
        itensFornecedores.clear();
    }

    /**
     * Builds an unshown ItemFornecedor per item of the requisition, ordered by id, only to run
     * julgarVencedor on its suppliers.
     */
    void reprocessarVencedores() {
        String sql = "SELECT IR.ID_REGRCMS"
                + " FROM RCMS_ITEM IR"
                + " WHERE IR.ID_RCMS = " + rcms.getId_rcms()
                + " AND IR.ID_EXERCICIO = " + rcms.id_exercicio
                + " AND IR.ID_ORGAO = " + Util.quotarStr(rcms.id_orgao)
                + " ORDER BY IR.ID_REGRCMS";

        EddyDataSource.Query qry = rcms.acesso.newQuery(sql);
        while (qry.next()) {
            ItemFornecedor f = new ItemFornecedor(rcms.acesso, rcms.getId_rcms(), rcms.id_orgao, rcms.id_exercicio, arredondarItens);
            f.setChave(qry.getInt(1));
            f.julgarVencedor();
        }
    }

    /**
     * Acts only when the requisition has fewer than two suppliers: each item is built unshown and
     * its first supplier is flagged as winner, since there is no price to compare.
     */
    void processarServicoFornecedor() {
        String sql = "SELECT COUNT(ID_FORNECEDOR)"
                + " FROM RCMS_FORNECEDOR WHERE ID_RCMS = " + rcms.getId_rcms()
                + " AND ID_EXERCICIO = " + rcms.id_exercicio
                + " AND ID_ORGAO = " + Util.quotarStr(rcms.id_orgao);
        Vector v = rcms.acesso.getMatrizPura(sql);
        Object[] l = (Object[]) v.get(0);

        if (Util.extrairInteiro(l[0]) < 2) {

            sql = "SELECT IR.ID_REGRCMS"
                    + " FROM RCMS_ITEM IR"
                    + " WHERE IR.ID_RCMS = " + rcms.getId_rcms()
                    + " AND IR.ID_EXERCICIO = " + rcms.id_exercicio
                    + " AND IR.ID_ORGAO = " + Util.quotarStr(rcms.id_orgao)
                    + " ORDER BY IR.ID_REGRCMS";
            v = rcms.acesso.getMatrizPura(sql);

            for (int i = 0; i < v.size(); i++) {
                l = (Object[]) v.get(i);

                ItemFornecedor f = new ItemFornecedor(rcms.acesso, rcms.getId_rcms(), rcms.id_orgao, rcms.id_exercicio, arredondarItens);

                f.setChave(Util.extrairInteiro(l[0]));
                f.setPrimeiroEvencedor();
            }
        }
    }

    /**
     * ordemItens holds ID_REGRCMS values and sets the display order.
     */
    void exibirItensFornecedores(java.util.ArrayList<Integer> ordemItens) {
        if (!atualizarCotacao) {
            // While the table is in INSERCAO status one row is left out of the count. Example: 4
            // table rows during insertion give 3, which matches a map of 3 items, so no rebuild
            // happens.
            int qtdItem = rcms.itens.tblItem.getRowCount();

            if (rcms.itens.statusTabela == RCMSCad.StatusTabela.INSERCAO) {
                qtdItem--;
            }

            if (qtdItem != itensFornecedores.size()) {
                atualizarCotacao = true;
            }

        }

        if (!atualizarCotacao) {
            return;
        }

        // Cleared before rebuilding so the next call skips unless something changes again.
        atualizarCotacao = false;

        String orderby = rcms.itemOrdenarNome ? "ORDER BY IR.DESCRICAO" : "ORDER BY IR.ID_REGRCMS";

        limparItensFornecedores();

        // With ficha use a value change recalculates the balance; otherwise it shows getVlRcms in
        // the total field.
        Callback aoAlterarValor;
        if (rcms.usarFichaDespesa) {
            aoAlterarValor = new Callback() {
                public void acao() {
                    rcms.calcularSaldo();
                }
            };
        } else {
            aoAlterarValor = new Callback() {
                public void acao() {
                    txtTotalGeral.setValue(rcms.getVlRcms());
                }
            };
        }

        boolean cor = false;
        ItemFornecedor f;
        // Progress dialog over the top-level frame; its maximum is the number of items.
        DlgProgresso dlg = new DlgProgresso((Frame) getTopLevelAncestor());
        ItemFornecedor primeiroItem = null;
        try {
            try {
                dlg.getLabel().setText("Processando cotações...");
                dlg.setMaxProgress(ordemItens.size());
                dlg.setVisible(true);

                dlg.update(dlg.getGraphics());
                for (int i = 0; i < ordemItens.size(); i++) {
                    dlg.setProgress(i);
                    Integer id_regrcms = ordemItens.get(i);
                    f = new ItemFornecedor(rcms.acesso, rcms.getId_rcms(), rcms.id_orgao, rcms.id_exercicio, arredondarItens);

                    if (primeiroItem == null) {
                        primeiroItem = f;
                    }

                    // Every second item gets a lighter gray than the 200 set in ItemFornecedor.
                    if (cor) {
                        f.pnlCorpo.setBackground(new Color(235, 235, 235));
                    }
                    cor = !cor;
                    itensFornecedores.put(id_regrcms, f);
                    // setChave comes before setScroll and setSomenteLeitura, since those reach
                    // only suppliers built by setChave; the balance providers may follow because
                    // the callbacks read them when they run.
                    f.setChave(id_regrcms);
                    pnlItemFornecedor.add(f);
                    f.setScroll(pnlItemFornecedor);
                    f.setObterSaldo(rcms.usarFichaDespesa ? rcms.obterSaldosFicha : null);
                    f.setObterSaldoContrato(rcms.verificarSaldoContrato ? rcms.obterSaldosContrato : null);
                    // The dispensa-limit provider and the block callback are both set or both
                    // null, as the validation callback requires.
                    f.setObterSaldoLimiteDispensa(rcms.usarFichaDespesa ? rcms.obterSaldosLimiteDispensa : null, rcms.usarFichaDespesa ? rcms.callbackBloquearRcms : null);
                    f.setAoAlterarValor(aoAlterarValor);
                    f.setSomenteLeitura(rcms.somenteLeitura);
                }
            } finally {
                // Disposed even when building an item fails; the failure is then reported by
                // Util.erro, and items added before it stay in the panel.
                dlg.dispose();
            }
        } catch (Exception ex) {
            Util.erro("Falha ao processar cotações.", ex);
        }

        // Runs even after a failure, and calcularSaldo below runs on every rebuild.
        if (primeiroItem != null) {
            primeiroItem.obterFocoNoPrimeiroFornecedor();
        }

        rcms.calcularSaldo();
    }

    /**
     * Forces the next exibirItensFornecedores call to rebuild.
     */
    void atualizarCotacao() {
        atualizarCotacao = true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        scrlItemFornecedor = new JScrollPane();
        pnlItemFornecedor = new JPanel();
        txtTotalGeral = new EddyNumericField();
        jLabel36 = new JLabel();

        setOpaque(false);

        pnlItemFornecedor.setBackground(new Color(250, 250, 250));
        // Items stack vertically inside the scroll pane.
        pnlItemFornecedor.setLayout(new BoxLayout(pnlItemFornecedor, BoxLayout.PAGE_AXIS));
        scrlItemFornecedor.setViewportView(pnlItemFornecedor);

        txtTotalGeral.setEditable(false);
        txtTotalGeral.setFocusable(false);
        txtTotalGeral.setFont(new Font("Dialog", 1, 11));
        txtTotalGeral.setName(""); // NOI18N

        jLabel36.setFont(new Font("Dialog", 1, 11));
        jLabel36.setText("Menor Preço Global:");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(166, Short.MAX_VALUE)
                .addComponent(jLabel36)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtTotalGeral, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(scrlItemFornecedor, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(scrlItemFornecedor, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txtTotalGeral, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel36))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel36;
    JPanel pnlItemFornecedor;
    private JScrollPane scrlItemFornecedor;
    /**
     * Read-only total; written by the aoAlterarValor callback when ficha is not used.
     */
    EddyNumericField txtTotalGeral;
    // End of variables declaration//GEN-END:variables

}
