package comum.cadastro;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableModel;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ContratoCad extends ModeloCadastro {

    private Acesso acesso;
    private String id_orgao;
    private Callback callbackNovoRegistro;
    private String dt_aditivo;
    private ContratoCadEstorno estorno;
    private ContratoCadReajuste reajuste;

    /**
     * Variaveis Referente a Grid
     */
    private String[] chaveAditivo = {"ID_CONTRATO", "ID_ORGAO"};
    private EddyTableModel eddyModelAditivos;
    private JTable tblAditivo;
    private Vector chaveValorAditivo = new Vector();
    private final EddyFormattedTextField edtContrato = new EddyFormattedTextField();
    private final EddyFormattedTextField edtInicio = new EddyFormattedTextField();
    private final EddyFormattedTextField edtFinal = new EddyFormattedTextField();
    private final EddyNumericField edtValor = new EddyNumericField();
    private final EddyFormattedTextField edtFinalidade = new EddyFormattedTextField();
    private int posicaoEdicao = -1;

    enum StatusGrid {

        INSERCAO, ALTERACAO, NAVEGACAO
    };
    private StatusGrid statusGrid;
    private EddyTableModel.Row linhaAntiga;

    private EddyNumericField txtCodFornecedor;
    private JComboBox txtContratacao;
    private EddyFormattedTextField txtLicitacao;
    private JComboBox txtModalidade;
    private EddyFormattedTextField txtNumero;
    private JTextArea txtObjeto;
    private JTextField txtProcesso;
    private JComboBox txtTipoCredor;

    private void preencherGridAtidivo() {
        String sql = gridAditivo_sql + "WHERE A.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND A.ID_PARENTE = " + Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));

        chaveValorAditivo = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModelAditivos, sql, chaveAditivo, chaveValorAditivo);
        aposPreencherGrid();

        if (eddyModelAditivos.getRowCount() == 0) {
            inserirAditivo();
        }
    }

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

    private void removerAditivo() {
        if (statusGrid != StatusGrid.INSERCAO && statusGrid != StatusGrid.ALTERACAO) {
            EddyTableModel.Row row = eddyModelAditivos.getRow(tblAditivo.getSelectedRow());
            Date dt_inicio;
            try {
                dt_inicio = Util.parseBrStrToDate(Util.extrairStr(row.getCell(1).getData()));
            } catch (Exception ex) {
                dt_inicio = null;
            }

            String[] chave = (String[]) chaveValorAditivo.get(posicaoEdicao = tblAditivo.getSelectedRow());

            if (mesEncerrado(dt_inicio)) {
                Util.mensagemAlerta("Mês encerrado!");
                return;
            }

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
            }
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
    }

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

    private boolean permitirCadastroAditivo() {
        if (isInsercao()) {
            if (salvar()) {
                String sql = getSqlInsercao();
                acesso.executarSQL(sql);
                String id_contrato = Util.desmascarar(txtNumero.getMask(), txtNumero.getText());

                setChaveValor(new String[]{Util.quotarStr(id_contrato)});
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

    private void salvarAditivo() {
        if (statusGrid != StatusGrid.NAVEGACAO) {

            if (!permitirCadastroAditivo()) {
                return;
            }

            try {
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

            String id_contratacao = txtContratacao.getSelectedItem() == null ? "null" : ((CampoValor) txtContratacao.getSelectedItem()).getId();
            String id_identifica = txtTipoCredor.getSelectedItem() == null ? "null" : ((CampoValor) txtTipoCredor.getSelectedItem()).getId();
            String id_modalidade = txtModalidade.getSelectedItem() == null ? "null" : ((CampoValor) txtModalidade.getSelectedItem()).getId();
            String id_fornecedor = txtCodFornecedor.getText().length() > 0 ? txtCodFornecedor.getText() : "null";
            String id_licitacao;
            id_licitacao = Util.desmascarar("####/####", txtLicitacao.getText()).trim().length() > 0 ? Util.desmascarar("####/####", txtLicitacao.getText()) : null;
            if (statusGrid == StatusGrid.INSERCAO) {
                try {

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
                    chaveValorAditivo.add(posicaoEdicao, chave);

                } catch (Exception e) {
                    e.printStackTrace();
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

                    chave[0] = Util.quotarStr(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()) + id_aditivo);
                    chaveValorAditivo.set(posicaoEdicao, chave);
                    System.out.println("SQL para alterar aditivo: " + sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!acesso.executarSQL(sql)) {
                Util.erro("Falha ao salvar aditivo.", acesso.getUltimaMensagem());
            }

            row.setRowEditable(false);
            row.setRowBackground(null);
            row.setRowForeground(null);
            eddyModelAditivos.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
            alterarStatusGrid(StatusGrid.NAVEGACAO);

        }
    }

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

    protected void aposInserir() {
        if (callbackNovoRegistro != null) {
            callbackNovoRegistro.acao(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));
        }
    }

    protected void antesAlterar() {
        if (!edtContrato.getText().trim().isEmpty()) {
            salvarAditivo();
        }
    }

    protected void antesInserir() {
        antesAlterar();
    }

    @Override
    public boolean aplicar() {
        boolean b = super.aplicar();
        if (b) {
            estorno.salvar(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));
            reajuste.salvar(Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));
        }
        return b;
    }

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

    private DocumentoAtual contratoAtual = new DocumentoAtual();
    private EddyTableModel eddyModelContrato;
    private Hashtable htContrato = new Hashtable();
    boolean somente_leitura = false;

}
