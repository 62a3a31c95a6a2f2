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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Contract registration form built on ModeloCadastro. Dotation, sub-element and amendment
 * ("aditivo") grids all read through the shared connection in transacao.
 */
public class ContratoCad extends ModeloCadastro {

	private Acesso acesso;
	private componente.Callback callback;

	private boolean fornecedor_encontrado = false;
	private String id_orgao;	
	private Connection transacao;
	/**
	 * While true, atualizarDotacoes does nothing, and selecionarVariacao may restore the stored
	 * variation for an existing record.
	 */
	private boolean iniciando = true;
	private int idExercicio;
	/**
	 * Only when true does fechar close transacao; otherwise the connection is left for its owner
	 * to close.
	 */
	private boolean fecharTransacao = false;
        
        private EddyTableModel.Row linhaEdicao;
        private EddyTableModel eddyModelFichas;    

	/**
	 * Stays -1 until atualizarDotacoes reads a row; preencherTabelaSubElemento does nothing while
	 * it is not positive.
	 */
	private int ano = -1;
        private EddyTableModel eddyModelSubElemento;
        private JCheckBox chkEnviarEmail;
        private JCheckBox ckAtivo;
        private JScrollPane scrlAditivo;
        private JTable tblSubElemento;
    private EddyNumericField txtCodFornecedor;
        private JComboBox txtConta;
        private JComboBox txtContratacao;
    private JTextField txtFornecedor;
        private JComboBox txtModalidade;
    private EddyFormattedTextField txtNumero;
    private JTextField txtProcesso;
        private JComboBox txtTipo;
        private JComboBox txtTipoCredor;
        
    /**
     * Reloads the dotation grid from the process number and modalidade. Both grids are cleared
     * first, so they stay empty when no modalidade is selected or the query finds nothing. Errors
     * are only printed.
     */
    private void atualizarDotacoes() {
            if (!iniciando) {
              //verificar se a modalidade esta preenchida
                eddyModelFichas.clearRows();
                eddyModelSubElemento.clearRows();
                try {
                // The cast to CampoValor below needs a selected item, so without one no query is
                // made.
                if (txtModalidade.getSelectedItem() !=null){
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
                ps.setString(1, txtProcesso.getText());
                ps.setObject(2, ((CampoValor) txtModalidade.getSelectedItem()).getCampo());
                ps.setString(3, id_orgao);
                ResultSet qry = ps.executeQuery();
                System.out.println(sql);
                while (qry.next()) {
                    linhaEdicao = eddyModelFichas.addRow();
                    linhaEdicao.setRowEditable(true);
                    eddyModelAditivos.fireTableRowsUpdated(eddyModelAditivos.getRowCount() - 1, eddyModelAditivos.getRowCount() - 1);
                    linhaEdicao.setCellData(0, qry.getInt(1));
                    linhaEdicao.setCellData(1, qry.getString(2));
                    linhaEdicao.setCellData(2, qry.getString(3));

                    // Balance is taken as of today's date for the row's own exercise. For example,
                    // a result of {1000.0, 250.0} shows 750.0 in Brazilian number format.
                    double[] saldo_ficha = comum.Funcao.getOrcadaDespesaContabil(acesso, id_orgao, qry.getInt("ID_EXERCICIO"), qry.getInt(1), 999999999, Util.parseSqlDate(new Date()));
                    linhaEdicao.setCellData(3, Util.parseSqlToBrFloat(saldo_ficha[0] - saldo_ficha[1]));

                    // Overwritten on every row, so the exercise of the last row read is what
                    // preencherTabelaSubElemento filters by.
                    ano = qry.getInt(4);
                    eddyModelAditivos.fireTableDataChanged();
                }
                
                qry.getStatement().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                
            }
        }
    }
        
    /**
     * Two text columns; the widths array must have one entry per column or the loop overruns it.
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
     * Lists the sub-elements of one ficha for the current process, modalidade and exercise. When
     * ano is not positive the grid is not even cleared and keeps its previous rows.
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
                    // Bound with an explicit INTEGER type so a null id_ficha is sent as SQL NULL.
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
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
    
    }
    /**
     * Fills every combo; call it once, since each filler only appends items.
     */
    private void preencherCombos() {
        preencherContratacao();
        preencherTipoFornecedor();
        preencherModalidade();
        preencherConta();
        preencherPrazo();
    }

    private void preencherTipoFornecedor() {
        txtTipoCredor.addItem(new CampoValor("FORNECEDOR", "1"));
        txtTipoCredor.addItem(new CampoValor("CREDOR", "2"));
    }

    /**
     * Ids are not sequential (95 sits between 2 and 3, 96-99 at the end); selecionarVariacao maps
     * contract types by these id strings, so keep both in step.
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
     * Selects in txtConta the VAR event whose plan account matches the contract type. For an
     * existing record still initialising, a stored ID_FICHA_VARIACAO of 0 clears the selection and
     * stops here; any other stored value falls through to the lookup by type.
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

        // Nothing to map without a contract type; the current selection is kept.
        if (txtContratacao.getSelectedIndex() == -1) {
            return;
        }

        String tpContrato = ((CampoValor) txtContratacao.getSelectedItem()).getId();

        String sql;

        // Before 2013 the account is reached through the event item's debit account. From 2013 on
        // it is the event's own plan account, restricted to events flagged REQUER_CAD_CONTRATO =
        // 'S'.
        if (idExercicio < 2013) {

            // Types not listed here get no account of their own.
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

        try {
            // Runs on a fresh transaction, closed below, rather than on transacao. Only the first
            // row is used.
            Connection c = acesso.novaTransacao();
            ResultSet qry = c.createStatement().executeQuery(sql);

            if (qry.next()) {
                if (qry.getString(1) != null) {
                    Util.buscarItemCombo(qry.getString(1).trim(), txtConta);
                }
            } else {
                // No matching event clears the selection instead of keeping a stale one.
                txtConta.setSelectedIndex(-1);
            }

            qry.getStatement().close();
            c.close();
        } catch (Exception exception) {
            // Unlike the grid loaders, failures here propagate as unchecked exceptions.
            throw new RuntimeException(exception);
        }
    }

    /**
     * ID_ORGAO is added only on insert; it is part of the record key.
     */
    public CampoValor[] camposExtrasInserir() {
        CampoValor[] campos = new CampoValor[1];
        campos[0] = new CampoValor(id_orgao, "ID_ORGAO");

        return campos;
    }

    public CampoValor[] camposExtrasSalvar() {
        CampoValor[] campos = new CampoValor[3];
        // TIPO is stored as the combo index, not as an item id, so reordering txtTipo changes the
        // saved values.
        campos[0] = new CampoValor(txtTipo.getSelectedIndex() + "", "TIPO");
        // SITUACAO is "1" for active and "0" otherwise; ENVIAR_EMAIL is "S" or "N".
        campos[1] = new CampoValor(ckAtivo.isSelected() ? "1" : "0", "SITUACAO");
        campos[2] = new CampoValor(chkEnviarEmail.isSelected() ? "S" : "N", "ENVIAR_EMAIL");

        return campos;
    }

    @Override
    public void fechar() {
        // The callback runs after the form closes; the connection is closed last.
        super.fechar();

        if (callback != null) {
            callback.acao();
        }

        if (fecharTransacao) {
            try {
                // Close failures are ignored so fechar always finishes.
                transacao.close();
            } catch (SQLException ex) {
            }
        }
    }

    
    /**
     * Search by name; a null result clears code and name and marks the supplier as not found.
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
     * Returns "" and clears the found flag when the id has no supplier.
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
     * ID_ADITIVO is characters 9 to 16 of ID_CONTRATO, e.g. "ABCDEFGH12345678" gives "12345678".
     * This matches the 8-digit mask on edtContrato.
     */
    private String gridAditivo_sql = "SELECT substring(A.ID_CONTRATO from 9 for 8) as ID_ADITIVO, A.DT_INICIO, "
            + "\nA.DT_TERMINO, A.VALOR, A.FINALIDADE, A.VL_AJUSTE_QTD_ITEM, A.ID_ORGAO, A.ID_CONTRATO "
            + "\nFROM CONTABIL_CONTRATO A\n";
    /**
     * Columns that identify one amendment row in CONTABIL_CONTRATO.
     */
    private String[] chaveAditivo = new String[]{"ID_CONTRATO", "ID_ORGAO"};
    private EddyTableModel eddyModelAditivos;
    private JTable tblAditivo;
    private Vector chaveValorAditivo = new Vector();

    private final EddyFormattedTextField edtContrato = new EddyFormattedTextField();
    private final EddyFormattedTextField edtInicio = new EddyFormattedTextField();
    private final EddyFormattedTextField edtFinal = new EddyFormattedTextField();
    private final EddyNumericField edtValor = new EddyNumericField();
    private final EddyFormattedTextField edtFinalidade = new EddyFormattedTextField();
    private final EddyNumericField edtPercentual = new EddyNumericField();

    /**
     * -1 means no grid row is being edited.
     */
    private int posicaoEdicao = -1;

    /**
     * Grid mode: inserting a new amendment, altering one, or just browsing.
     */
    enum StatusGrid {

        INSERCAO, ALTERACAO, NAVEGACAO
    };
    private StatusGrid statusGrid;
    private EddyTableModel.Row linhaAntiga;

    /**
     * Builds the six-column amendment grid. Widths must stay one per column, and each column gets
     * its own editor. A new record starts with one amendment row already being inserted.
     */
    private void iniciarTabelaAditivo() {
        // Set before the table exists, so the grid always starts in browse mode.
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
        // The editors must be installed before instalarListenersEditores, which casts each one to
        // DefaultCellEditor.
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
        // Eight-digit amendment number and dd/mm/yyyy dates, stored as text (VARCHAR columns).
        edtContrato.setMask("########");
        edtInicio.setMask("##/##/####");
        edtFinal.setMask("##/##/####");

        // Editors share the table font so an edited cell looks the same as a rendered one.
        edtContrato.setFont(tblAditivo.getFont());
        edtInicio.setFont(tblAditivo.getFont());
        edtFinal.setFont(tblAditivo.getFont());
        edtValor.setFont(tblAditivo.getFont());
        edtFinalidade.setFont(tblAditivo.getFont());

        // Key handling for the grid goes through teclaPrecionada.
        tblAditivo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                teclaPrecionada(e);
            }
        });

        if (isInsercao()) {
            inserirAditivo();
        }
    }

    /**
     * Attaches listeners to the editors of columns 0 to 2; a ClassCastException follows if a
     * different editor type is set on them.
     */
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

    

}
