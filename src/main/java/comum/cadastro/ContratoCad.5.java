package comum.cadastro;

import componente.Acesso;
import componente.CampoValor;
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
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

/**
 * Contract registration form. Every query and the e-mail save run on the shared connection in
 * transacao, and salvarEmailContrato commits it.
 */
public class ContratoCad extends ModeloCadastro {

    private Connection transacao;
    private String id_orgao;
    /**
     * When true, the e-mails registered for the bidding process are merged into the e-mail tab,
     * with no repeated addresses.
     */
    private boolean preencherEmailProcesso = false;
    /**
     * SELECIONA NA TABELA CONTABIL_CONTRATO A SOMA DO VALOR DO CONTRATO. RETORNA O VALOR
     * @return O VALOR DO CONTRATO + OS VALORES REAJUSTADOS ATÉ O MOMENTO.
     */
    private double getVlContrato() {
        // Sums CONTABIL_CONTRATO.VALOR and CONTABIL_CONTRATO_REAJUSTE.VL_REAJUSTE for the same
        // contract prefix and organ. For example, contract rows of 1000 and 250 plus an adjustment
        // of 100 give 1350. SUM over no rows is SQL NULL and getDouble reads it as 0, so a
        // contract with no rows yields 0. On SQLException an error is shown and 0 is returned too,
        // so the caller cannot tell a failure from an empty contract.
        try{
            double total = 0;
            // Only the first 8 characters of ID_CONTRATO are compared. Every row whose leading 8
            // characters equal the unmasked number is summed.
            String sql = "select sum(c.VALOR) \n" +
                        "from CONTABIL_CONTRATO c \n" +
                        "where substring(c.ID_CONTRATO from 1 for 8) = ?\n" +
                        "and c.ID_ORGAO=?";
            PreparedStatement ps = this.transacao.prepareStatement(sql);
            ps.setString(1, Util.desmascarar(txtNumero.getMask(), txtNumero.getText()));
            ps.setString(2, this.id_orgao);
            ResultSet qry = ps.executeQuery();
            // An aggregate without GROUP BY always returns exactly one row, so next() is not
            // checked.
            qry.next();
            double vlContrato = qry.getDouble(1);
            qry.getStatement().close();
            sql = "select sum(VL_REAJUSTE) \n" +
                    "from CONTABIL_CONTRATO_REAJUSTE \n" +
                    "where ID_ORGAO = ?\n" +
                    "and substring(ID_CONTRATO from 1 for 8) = ?";
            // Parameter order is the reverse of the first query: ID_ORGAO comes first here.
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
    private EddyTableModel mdlEmail;
    private EddyTableModel.Row linhaEdicaoEmail;
    private EddyTableModel.Row linhaAntigaEmail;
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
            // The open cell editor is stopped first so the text being typed reaches the model
            // before salvarEmail validates it.
            if(tblEmail.getCellEditor()!=null) tblEmail.getCellEditor().stopCellEditing();
            return salvarEmail();
        }

        @Override
        public void setStatusTabela(StatusTabela statusTabela) {
            // Acts only on a real change of state. Insertion and alteration allow only cancel and
            // save, and navigation allows only insert, alter and remove.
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
    public JButton btnIncluir;
    private JButton btnRepor;
    private JButton btnSalvarFechar;
    private JCheckBox chkEnviarEmail;
    private JCheckBox ckAtivo;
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
    private JLabel lbNumProcesso;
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
    private JPanel pnlCorpo;
    private JPanel pnlCorpo1;
    private JPanel pnlCorpo2;
    private JScrollPane scrlAditivo;
    private JScrollPane scrlPagto;
    private JTabbedPane tbAbas;
    private JTable tblEmail;
    private JTable tblFichaDespesa;
    private JTable tblItemContrato;
    private JTable tblSubElemento;
    private EddyNumericField txtCodFornecedor;
    private JComboBox txtConta;
    private JComboBox txtContratacao;
    private EddyFormattedTextField txtData;
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtDtFinalCaucao;
    private EddyFormattedTextField txtDtFinalCronograma;
    private EddyFormattedTextField txtDtInicialCaucao;
    private EddyFormattedTextField txtDtInicialCronograma;
    private JTextField txtEditor;
    private EddyFormattedTextField txtFianca;
    private JTextField txtFornecedor;
    private JTextField txtFornecedor1;
    private EddyFormattedTextField txtLicitacao;
    private JComboBox txtModalidade;
    private EddyFormattedTextField txtNumero;
    private JTextArea txtObjeto;
    private JComboBox txtPrazo;
    private JTextField txtPrazoPagto;
    private JTextField txtProcesso;
    private EddyNumericField txtSaldoContrato;
    private JComboBox txtTipo;
    private JComboBox txtTipoCredor;
    private EddyNumericField txtValor;
    private EddyNumericField txtValor1;
    private EddyNumericField txtValor3;
    private EddyNumericField txtValorContrato;
    private EddyNumericField txtValorEmpenhado;
    private EddyNumericField txtValorPago;
    private EddyNumericField txtValorRestante;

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
        // tamanhoColunas needs one width per model column. A column added without a width here
        // throws ArrayIndexOutOfBoundsException.
        for (int i=0; i< tblEmail.getColumnModel().getColumnCount(); i++){
            tblEmail.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblEmail.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        //editores
        edtNome.setFont(tblEmail.getFont());
        edtEmail.setFont(tblEmail.getFont());
        tblEmail.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtNome));
        tblEmail.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtNome));
        //settar teclas
        modeloTeclasEmail.instalar(tblEmail);
    }

    private StatusTabela cancelarEmail(){
        // editCellAt with an invalid cell stops any active editor before returning false, so
        // editing ends before the row is removed or restored.
        tblEmail.editCellAt(-1, -1);
        int posEdicao = mdlEmail.getRowIndex(linhaEdicaoEmail);
        // Any state other than ALTERACAO is handled as an insertion, and the edited row is
        // discarded.
        if (modeloTeclasEmail.getStatusTabela() != StatusTabela.ALTERACAO ) {
            //inserção
            mdlEmail.removeRow(posEdicao);
         } else {
            //alteração
            EddyTableModel.Row row = mdlEmail.getRow(posEdicao);
            //para serem preservados os objetos é copiado o conteúdo das células
            for (int i = 0; i < linhaAntigaEmail.getCellCount(); i++) {
                // Data is copied back into the existing row, not swapped for linhaAntigaEmail, so
                // the row and cell objects already held by the model stay the same.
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

    private StatusTabela inserirEmail(){
        //adicionar
        linhaEdicaoEmail = mdlEmail.addRow();
        // The index is looked up after addRow because the new row's position is only known once it
        // is in the model.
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

    private StatusTabela alterarEmail(){
        //verificar se há linha selecionada
        if (tblEmail.getSelectedRow() != -1) {
            //pegar linha
            int posEdicao;
            linhaEdicaoEmail = mdlEmail.getRow(posEdicao = tblEmail.getSelectedRow());
            // Snapshot of the cell data, used by cancelarEmail to restore the row.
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
            // Returns the current state, so no transition happens.
            return modeloTeclasEmail.getStatusTabela();
        }
    }

    private StatusTabela salvarEmail(){
        // Returning ALTERACAO keeps the row in editing state until a name and a valid e-mail are
        // typed.
        if(linhaEdicaoEmail.getCell(0).getData().toString().equals("") || linhaEdicaoEmail.getCell(0).getData()==null){
            Util.mensagemAlerta("Digite um nome!");
            return StatusTabela.ALTERACAO;
        }else{
            if(linhaEdicaoEmail.getCell(1).getData().toString().equals("") || !validaEmail(linhaEdicaoEmail.getCell(1).getData().toString())){
                Util.mensagemAlerta("Digite um e-mail válido!");
                return StatusTabela.ALTERACAO;
            }
        }

        // getCellEditor is null when no cell is being edited. The exception is swallowed so the
        // save goes on.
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

    private void reordenarEmail() {
        // Removes every row and re-adds each at its old index, then fires one full refresh.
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
            // Editing is stopped before the row is removed. Unlike cancelarEmail, no blank row is
            // added back, so the table can end up empty.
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
        try{
            // The contract id is unmasked with a fixed "####/####" mask, not txtNumero.getMask().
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
        // Runs even when the contract query failed, and appends the process e-mails after the
        // contract ones.
        preencherEmailProcesso();
    }

    public boolean isPreencherEmailProcesso() {
        return preencherEmailProcesso;
    }

    /**
     * Setting true merges the process e-mails at once. Setting false removes nothing already in
     * the table.
     */
    public void setPreencherEmailProcesso(boolean preencherEmailProcesso) {
        this.preencherEmailProcesso = preencherEmailProcesso;
        if(preencherEmailProcesso){
            preencherEmailProcesso();
        }
    }

    public void selecionaModalidade(int modalidade){
        // The modality combo is filled first. The selection then only takes effect if the combo
        // holds an item equal to this CampoValor.
        preencherModalidade();
        CampoValor v = new CampoValor();
        v.setCampo(String.valueOf(modalidade));
        txtModalidade.setSelectedItem(v);
    }

    public void incluirLicitacao(String licitacao){
        txtLicitacao.setText(licitacao);
    }

    private void preencherEmailProcesso(){
        try{
            // With no modality selected, null is bound, and ID_MODALIDADE = NULL matches no row,
            // so no e-mail is added.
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
                // An e-mail is skipped if an identical string is already in column 1 (a
                // case-sensitive comparison).
                for(int i = 0; i < mdlEmail.getRowCount();i ++){
                    if(mdlEmail.getRow(i).getCell(1).getData().equals(rs.getString(2))){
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
            // One refresh covers the rows added here and those added by preencherEmail.
            mdlEmail.fireTableDataChanged();
        } catch (SQLException ex) {
            Util.erro("Falha ao preencher emails.", ex);
        }
    }

    /**
     * Replaces the contract's e-mails: all stored rows are deleted, then every table row with a
     * name is inserted. The commit also makes permanent any other pending work on transacao. An
     * SQLException is rethrown unchecked to the caller.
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
                    // Each inserted row takes a new value from the Firebird generator, so ID_EMAIL
                    // is never reused across saves.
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
        // Returns false only when the process row exists and DT_HOMOLOGACAO is null. When no row
        // is found, or the query fails, it returns true. Only the first row returned is checked.
        try {
            String sql = "SELECT P.DT_HOMOLOGACAO\n" +
                        "FROM LICITACAO_PROCESSO P\n" +
                        "WHERE P.ID_PROCESSO = ?\n" +
                        "AND P.PROCESSO = ?";

            PreparedStatement ps = this.transacao.prepareStatement(sql);
            ps.setString(1, Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText()));
            ps.setString(2, txtProcesso.getText());
            ResultSet rs = ps.executeQuery();
            if(rs.next()){
                if(rs.getDate("DT_HOMOLOGACAO")!=null){
                    return true;
                }
            }else{
                return true;
            }
            return false;
        } catch (SQLException ex) {
            Util.erro("Falha ao verificar data de homologação", ex);
        }
        return true;
    }


}
