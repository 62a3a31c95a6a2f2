/*
 * Shows one requisition item with its quoted suppliers and keeps one supplier flagged as winner.
 * setChave reads the item row, stores its quantity and then builds a FornecedorValor panel per
 * supplier of the requisition, all sharing one ButtonGroup and three callbacks created here.
 * Before a supplier value changes, the validation callback checks the balance providers; after it
 * changes, julgarVencedor picks the lowest non-zero value and the outer aoAlterarValor listener is
 * told. setScroll and setSomenteLeitura reach only suppliers already built, so they must follow
 * setChave.
 */
package comum.rcms;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXPanel;

public class ItemFornecedor extends javax.swing.JPanel {

    /**
     * Item id (ID_REGRCMS), set by setChave and passed to each supplier panel as its item key.
     */
    private int chave;
    private int id_rcms;
    private Acesso acesso;

    /**
     * @return the obterSaldoContrato
     */
    ObterSaldos getObterSaldoContrato() {
        return obterSaldoContrato;
    }

    /**
     * @param obterSaldoContrato the obterSaldoContrato to set
     */
    void setObterSaldoContrato(ObterSaldos obterSaldoContrato) {
        this.obterSaldoContrato = obterSaldoContrato;
    }

    /**
     * @return the obterSaldoLimiteDispensa
     */
    ObterSaldos getObterSaldoLimiteDispensa() {
        return obterSaldoLimiteDispensa;
    }

    /**
     * @param obterSaldoLimiteDispensa the obterSaldoLimiteDispensa to set
     */
    void setObterSaldoLimiteDispensa(ObterSaldos obterSaldoLimiteDispensa, RCMSCad.CallbackBloquearRcms callbackBloquearRcms) {
        this.obterSaldoLimiteDispensa = obterSaldoLimiteDispensa;
        this.callbackBloquearRcms = callbackBloquearRcms;
    }

    /**
     * Set together with obterSaldoLimiteDispensa; the validation callback calls it whenever that
     * provider is non-null, so it must not be null then.
     */
    private RCMSCad.CallbackBloquearRcms callbackBloquearRcms;

    /**
     * Supplies two balances read on every validation: for the ficha provider both entries must
     * cover the new value, while for the contract and dispensa-limit providers the second entry is
     * subtracted from the first to get what is left.
     */
    public abstract static class ObterSaldos {

        public abstract double[] obter();
    }

    /**
     * One panel per RCMS_FORNECEDOR row, in query order; index 0 is the default winner and the
     * first candidate in julgarVencedor.
     */
    private ArrayList<FornecedorValor> fornecedores = new ArrayList<FornecedorValor>();
    private java.awt.Container scroll;
    /**
     * Item quantity read in setChave and handed to every supplier panel built afterwards.
     */
    private double quantidade;
    private int id_exercicio;
    private String id_orgao;
    private ObterSaldos obterSaldo;
    private ObterSaldos obterSaldoContrato;
    private ObterSaldos obterSaldoLimiteDispensa;
    private Callback aoAlterarValor;
    /**
     * Shared by all supplier panels of this item so that their winner radios exclude one another.
     */
    private ButtonGroup groupVencedor = new ButtonGroup();
    private boolean arredondarItens;

    public ItemFornecedor(Acesso acesso, int id_rcms, String id_orgao, int id_exercicio, boolean arredondarItens) {
        initComponents();
        this.acesso = acesso;
        this.id_rcms = id_rcms;
        this.id_orgao = id_orgao;
        this.id_exercicio = id_exercicio;
        this.arredondarItens = arredondarItens;
    }

    private void setQuantidade(String s) {
        lblQuantidade.setText(s);
    }

    private void setMaterial(String s) {
        lblMaterial.setText(s);
    }

    private void setUnidade(String s) {
        lblUnidade.setText(s);
    }

    private void setDescricao(String s) {
        txtDescricao.setText(s);
    }

    /**
     * The query must return a row, since get(0) on an empty result throws. Neither the supplier
     * list nor the grid is cleared here, so a second call would add a second set of supplier
     * panels.
     */
    public void setChave(int chave) {
        this.chave = chave;

        String sql = "SELECT ID_MATERIAL, DESCRICAO, QUANTIDADE, UNIDADE FROM RCMS_ITEM WHERE ID_REGRCMS = " + chave;

        Object[] l = (Object[]) acesso.getMatrizPura(sql).get(0);

        setMaterial(Util.mascarar("###.####", Util.extrairStr(l[0])));
        setDescricao(Util.extrairStr(l[1]).trim());
        // Stored before exibirFornecedores runs, because each new supplier panel receives this
        // quantity.
        quantidade = Util.extrairDouble(l[2]);
        setQuantidade(Util.formatarDecimal("#,####0.0000", quantidade));
        setUnidade(Util.extrairStr(l[3]));

        exibirFornecedores();
    }

    public int getChave() {
        return chave;
    }

    /**
     * Starts from the first supplier and keeps the lowest non-zero value. For values 0, 12.5, 10
     * the candidate moves to the second because menorValor is 0, then to the third because 10 <
     * 12.5. Only a strictly smaller value replaces the candidate, so on a tie the earlier supplier
     * wins; if every value is 0 the first supplier wins.
     */
    public void julgarVencedor() {

        if (!fornecedores.isEmpty()) {
            double menorValor = fornecedores.get(0).getValor();
            FornecedorValor vencedor = fornecedores.get(0), f;
            FornecedorValor vencedorAnterior = vencedor.isVencedor() ? vencedor : null;
            for (int i = 1; i < fornecedores.size(); i++) {
                f = fornecedores.get(i);
                // If several suppliers are flagged, the last one in the list is remembered as the
                // previous winner.
                if (f.isVencedor()) {
                    vencedorAnterior = f;
                }
                if (f.getValor() != 0 && (f.getValor() < menorValor || menorValor == 0)) {
                    menorValor = f.getValor();
                    vencedor = f;
                }
            }
            verificarEmpate(vencedor);

            // Flags change only when the winner changed, so re-judging an unchanged set leaves
            // every panel as it was.
            if (vencedorAnterior != vencedor) {
                if (vencedorAnterior != null) {
                    vencedorAnterior.setVencedor(false);
                }
                vencedor.setVencedor(true);
            }

        }
    }

    /**
     * Enables each supplier's winner radio only when its value equals the winner's exactly, so a
     * manual pick is possible only among tied lowest values. With values 10, 10 and 12 and the
     * first as winner, the first two radios are enabled and the third is disabled.
     */
    private void verificarEmpate(FornecedorValor vencedor) {
        if (vencedor != null) {
            FornecedorValor f;
            boolean empate;
            int vencedorCount = 0;
            for (int i = 0; i < fornecedores.size(); i++) {
                f = fornecedores.get(i);
                empate = f.getValor() == vencedor.getValor();
                if (empate) {
                    vencedorCount++;
                }
                f.rdoVencedor.setEnabled(empate);
            }
        }
    }

    /**
     * Flags the first supplier without comparing values; RCMSCotacao calls it when the requisition
     * has fewer than two suppliers.
     */
    public void setPrimeiroEvencedor() {
        if (fornecedores.size() > 0) {
            fornecedores.get(0).setVencedor(true);
        }
    }

    /**
     * The three callbacks below read this object's fields when they run, not when they are
     * created, so balance providers set after setChave still take effect.
     */
    private void exibirFornecedores() {
        // Runs after a supplier value changes: re-judges the winner first, then notifies the outer
        // listener.
        Callback callback = new Callback() {
            public void acao() {
                julgarVencedor();

                if (getAoAlterarValor() != null) {
                    getAoAlterarValor().acao();
                }
            }
        };

        // Runs before a supplier value change with the new value vl; a null provider counts as
        // enough balance. With ficha balances {100, 80} and vl 90, 100-90 is 10 but 80-90 is -10,
        // so the ficha check fails. If the contract check also fails, its message replaces the
        // ficha one.
        FornecedorValor.CallbackValidar callbackValidar = new FornecedorValor.CallbackValidar() {
            public FornecedorValor.CallbackValidarRetorno acao(double vl) {
                FornecedorValor.CallbackValidarRetorno ret = new FornecedorValor.CallbackValidarRetorno();
                boolean saldoFicha, saldoContrato;
                if (obterSaldo == null) {
                    saldoFicha = true;
                } else {
                    double[] saldos = obterSaldo.obter();
                    saldoFicha = saldos[0] - vl >= 0 && saldos[1] - vl >= 0;
                    if (!saldoFicha) {
                        ret.mensagem = "Saldo insuficiente!";
                    }
                }

                if (obterSaldoContrato == null) {
                    saldoContrato = true;
                } else {
                    double[] saldos = obterSaldoContrato.obter();
                    saldoContrato = saldos[0] - saldos[1] - vl >= 0;
                    if (!saldoContrato) {
                        ret.mensagem = "Saldo do contrato insuficiente!";
                    }
                }

                // This check does not affect comSaldo; it only asks the requisition to block or
                // unblock. For {1000, 950} and vl 60, 1000-950-60 is -10, so bloquearRcms(true,
                // true) is called.
                if (obterSaldoLimiteDispensa != null) {
                    double[] saldos = obterSaldoLimiteDispensa.obter();
                    boolean saldoLimiteDispensa = saldos[0] - saldos[1] - vl >= 0;
                    callbackBloquearRcms.bloquearRcms(!saldoLimiteDispensa, true);
                }

                ret.comSaldo = saldoFicha && saldoContrato;

                return ret;
            }
        };

        // A manual pick clears every other supplier's flag; the picked supplier handles its own.
        // When the pick is rejected for lack of balance, the current winner keeps its flag and
        // gets its radio back.
        FornecedorValor.CallbackVencedor callbackVencedor = new FornecedorValor.CallbackVencedor() {
            @Override
            public void vencedorEscolhidoManualmente(FornecedorValor novoVencedor) {
                FornecedorValor f;
                for (int i = 0; i < fornecedores.size(); i++) {
                    f = fornecedores.get(i);
                    if (f != novoVencedor) {
                        f.setVencedor(f.isVencedor() && !novoVencedor.isVencedor());
                    }
                }
            }

        };

        // Suppliers are selected by requisition, not by item, so every item of the same RCMS lists
        // the same suppliers.
        String sql = "SELECT ID_FORNECEDOR"
                + " FROM RCMS_FORNECEDOR"
                + " WHERE ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND ID_EXERCICIO = " + id_exercicio
                + " AND ID_RCMS = " + id_rcms;

        Vector v = acesso.getMatrizPura(sql);
        FornecedorValor f, vencedor = null;
        for (int i = 0; i < v.size(); i++) {
            Object[] l = (Object[]) v.get(i);
            // Every panel gets the same ButtonGroup and callbacks, all set before setChave passes
            // the supplier id.
            f = new FornecedorValor(acesso, chave, id_rcms, id_orgao, id_exercicio, groupVencedor, arredondarItens);
            f.setAoAlterarValor(callback);
            f.setAntesAlterarValor(callbackValidar);
            f.setQuantidade(quantidade);
            f.setCallbackVencedor(callbackVencedor);
            f.setChave(Util.extrairInteiro(l[0]));
            // If several loaded panels are flagged, the last one is kept as vencedor.
            if (f.isVencedor()) {
                vencedor = f;
            }
            pnlFornecedores.add(f);
            fornecedores.add(f);
        }

        // With no stored winner the first supplier is flagged without comparing values; otherwise
        // only radio enablement is refreshed, and the stored winner is kept even if another value
        // is now lower.
        if (vencedor == null) {
            if (!fornecedores.isEmpty()) {
                fornecedores.get(0).setVencedor(true);
            }
        } else {
            verificarEmpate(vencedor);
        }
        GridLayout layout = (GridLayout) pnlFornecedores.getLayout();
        // Rows for the two-column grid, rounded up: 5 suppliers give 3 rows, 4 give 2.
        int linhas = fornecedores.size() % 2 == 0 ? fornecedores.size() / 2 : (fornecedores.size() / 2) + 1;
        layout.setRows(linhas);

        update(getGraphics());
    }

    public java.awt.Container getScroll() {
        return scroll;
    }

    /**
     * Stored and pushed to the suppliers built so far; panels are built only in setChave, so this
     * must follow it.
     */
    public void setScroll(java.awt.Container scroll) {
        this.scroll = scroll;
        FornecedorValor f;
        for (int i = 0; i < fornecedores.size(); i++) {
            f = fornecedores.get(i);
            f.setScroll(scroll);
        }
    }

    /**
     * Not stored: only suppliers already loaded are switched, so call after setChave.
     */
    public void setSomenteLeitura(boolean b) {
        FornecedorValor f;
        for (int i = 0; i < fornecedores.size(); i++) {
            f = fornecedores.get(i);
            f.setSomenteLeitura(b);
        }
    }

    /**
     * @return the obterSaldo
     */
    public ObterSaldos getObterSaldo() {
        return obterSaldo;
    }

    /**
     * @param obterSaldo the obterSaldo to set
     */
    public void setObterSaldo(ObterSaldos obterSaldo) {
        this.obterSaldo = obterSaldo;
    }

    /**
     * @return the aoAlterarValor
     */
    public Callback getAoAlterarValor() {
        return aoAlterarValor;
    }

    /**
     * @param aoAlterarValor the aoAlterarValor to set
     */
    public void setAoAlterarValor(Callback aoAlterarValor) {
        this.aoAlterarValor = aoAlterarValor;
    }

    /**
     * Does nothing when the item has no suppliers.
     */
    public void obterFocoNoPrimeiroFornecedor() {
        if (!fornecedores.isEmpty()) {
            fornecedores.get(0).obterFocoNoValorUnitario();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        pnlCorpo = new JXPanel();
        jLabel1 = new JLabel();
        lblMaterial = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        lblQuantidade = new JLabel();
        lblUnidade = new JLabel();
        jLabel5 = new JLabel();
        pnlFornecedores = new JPanel();
        txtDescricao = new JTextField();

        setOpaque(false);

        pnlCorpo.setBackground(new Color(200, 200, 200));
        pnlCorpo.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        pnlCorpo.setFont(new Font("Dialog", 0, 11));
        pnlCorpo.setInheritAlpha(false);

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setText("Material:");

        lblMaterial.setFont(new Font("Dialog", 0, 11));
        lblMaterial.setText("<material item>");

        jLabel3.setFont(new Font("Dialog", 1, 11));
        jLabel3.setText("Descrição:");

        jLabel4.setFont(new Font("Dialog", 1, 11));
        jLabel4.setText("Quantidade:");

        lblQuantidade.setFont(new Font("Dialog", 0, 11));
        lblQuantidade.setText("<quantidade item>");

        lblUnidade.setFont(new Font("Dialog", 0, 11));
        lblUnidade.setText("<unidade item>");

        jLabel5.setFont(new Font("Dialog", 1, 11));
        jLabel5.setText("Unidade:");

        pnlFornecedores.setOpaque(false);
        // Two columns with a variable row count; exibirFornecedores sets the rows from the number
        // of suppliers.
        pnlFornecedores.setLayout(new GridLayout(0, 2, 5, 5));

        txtDescricao.setEditable(false);
        txtDescricao.setFont(new Font("Dialog", 1, 11));
        txtDescricao.setForeground(new Color(0, 51, 255));
        txtDescricao.setText("<descrição>");
        txtDescricao.setBorder(null);
        txtDescricao.setFocusable(false);
        txtDescricao.setOpaque(false);

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlFornecedores, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel3)
                            .add(jLabel1))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(lblMaterial, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel4))
                            .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                .add(txtDescricao, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel5)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(lblUnidade)
                            .add(lblQuantidade))))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblQuantidade)
                    .add(jLabel4)
                    .add(jLabel1)
                    .add(lblMaterial))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(lblUnidade)
                    .add(jLabel5)
                    .add(txtDescricao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlFornecedores, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel lblMaterial;
    private JLabel lblQuantidade;
    private JLabel lblUnidade;
    /**
     * Public so RCMSCotacao can alternate the background of successive items.
     */
    public JXPanel pnlCorpo;
    private JPanel pnlFornecedores;
    private JTextField txtDescricao;
    // End of variables declaration//GEN-END:variables

}
