package comum.cadastro;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.licitacao.DlgNomeContrato;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableModel;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Savepoint;
import java.util.Hashtable;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Cadastro do contrato
 */
public class ContratoCad extends ModeloCadastro
{
    private componente.Callback callback;
    private boolean fornecedor_encontrado = false;
    private String id_orgao;
    private Connection transacao;
    public boolean result=false;
    public String id_contrato_result="";
    /**
     * True sends saves through aplicar(). False writes and commits directly on transacao.
     */
    private boolean save_transaction = true;
    private Savepoint sav;
    private boolean iniciando = true;
    private int idExercicio;
    private boolean validarDtHomologa;
    private EddyTableModel eddyModelFichas;

    private DocumentoAtual contratoAtual = new DocumentoAtual();
    private EddyTableModel eddyModelContrato;
    /**
     * Keys are table row indexes and values are id_arquivo. It must be rebuilt whenever the file
     * table is refilled.
     */
    private Hashtable htContrato = new Hashtable<>();
    /**
     * This flag is set by the lock check when another session already has the file open.
     */
    boolean somente_leitura = false;
    private JPanel pnlCorpo;
    private JTabbedPane tbAbas;
    private JTable tblFichaDespesa;
    private JTable tblItemContrato;
    private EddyNumericField txtCodFornecedor;
    private EddyFormattedTextField txtData;
    private JTextField txtEditor;
    private JTextField txtFornecedor;
    private EddyFormattedTextField txtLicitacao;
    private JComboBox txtModalidade;
    private EddyFormattedTextField txtNumero;

    private void jPanel2ComponentShown(ComponentEvent evt) {
        // This text is the number field with nothing typed into its mask. Without a number, the
        // files tab sends the user back to the first tab.
        if(txtNumero.getText().equals("    /    ")){
            Util.mensagemInformacao("Favor informe o código do contrato antes de editar os arquivos!");
            tbAbas.setSelectedIndex(0);
        }
        else{
            // The file list is refilled every time the tab is shown.
            preencherTabelaContrato();
            try{
                // o caminho do editor externo fica guardado em ./data.ini
                java.io.File f = new java.io.File("./data.ini");
                if(f.exists()){
                    java.io.FileReader arquivo = new java.io.FileReader(f);
                    java.io.BufferedReader ler = new java.io.BufferedReader(arquivo);
                    boolean end = false;
                    StringBuffer temp = new StringBuffer();
                    // All lines of data.ini are joined without separators, so only a one-line path
                    // is usable.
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
                    // If data.ini is missing, an empty one is created and the editor field is left
                    // as it was.
                    f.createNewFile();
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }//GEN-LAST:event_jPanel2ComponentShown

    private void txtFornecedorFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtFornecedorFocusLost
        buscarFornecedor(txtFornecedor.getText());
    }//GEN-LAST:event_txtFornecedorFocusLost

    private void txtCodFornecedorKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtCodFornecedorKeyReleased
        // The supplier is looked up on every key release. A code that is not an integer clears the
        // name.
        if(Util.isInteger(txtCodFornecedor.getText()))
            txtFornecedor.setText(buscarFornecedor(Integer.parseInt(txtCodFornecedor.getText())));
        else
            txtFornecedor.setText("");
    }//GEN-LAST:event_txtCodFornecedorKeyReleased

    private void txtCodFornecedorFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtCodFornecedorFocusLost
        // Unless fornecedor_encontrado is set, leaving the code field clears both the code and the
        // name.
        if(!fornecedor_encontrado){
            txtCodFornecedor.setText("");
            txtFornecedor.setText("");
        }
    }//GEN-LAST:event_txtCodFornecedorFocusLost

    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        // Focus on the form always goes to the contract number first.
        txtNumero.requestFocus();
    }//GEN-LAST:event_formFocusGained

    private void btnIncluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
        if(aplicar()){
            salvarEmailContrato();
            novoRegistro();
        }else{
            // A failure is reported only when the base class recorded a message. Otherwise nothing
            // is shown.
            if(getUltimaMsgErro()!=null)
                Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnIncluirActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // When a savepoint is set, cancel rolls back to it and returns through the callback
        // instead of closing. If the rollback fails, the error is only printed and the callback
        // still runs.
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

    private void btnSalvarFecharActionPerformed(ActionEvent evt)
    {
        // Dots are stripped from the supplier code before saving.
        txtCodFornecedor.setText( txtCodFornecedor.getText().replace(".","") );
        // When save_transaction is false, the record is written directly on transacao. It is first
        // checked against id_contrato and id_orgao. A duplicate only shows a message and writes
        // nothing.
        if(!save_transaction){
            try{
                String sql = "select id_contrato from contabil_contrato where id_contrato="+Util.quotarStr(Util.desmascarar("####/####",txtNumero.getText()))+" and id_orgao = "+Util.quotarStr(id_orgao);
                java.sql.ResultSet qry = transacao.createStatement().executeQuery(sql);
                if(!qry.next()){
                    if(salvar()){
                        qry.getStatement().close();
                        qry.close();
                        // The insert or update SQL is taken from the base class only after
                        // salvar() succeeds.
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
                        // The caller reads result and id_contrato_result. id_contrato_result holds
                        // the number without its mask.
                        id_contrato_result=Util.desmascarar("####/####",txtNumero.getText());
                        callback.acao();
                    }
                }
                else{
                    qry.getStatement().close();
                    qry.close();
                    Util.mensagemErro("Contrato já cadastrado!");
                }
            }catch(java.sql.SQLException ex){
                Util.erro("Falha ao salvar.", ex);
            }
        }else{
            // In the normal path the e-mails are saved only after aplicar() succeeds. The form is
            // then reset and closed.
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
        // Keeps the focused field visible inside pnlCorpo.
        pnlCorpo.scrollRectToVisible(txtModalidade.getBounds());
    }//GEN-LAST:event_txtModalidadeFocusGained

    private void txtModalidadeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_txtModalidadeItemStateChanged
        atualizarDotacoes();
    }//GEN-LAST:event_txtModalidadeItemStateChanged

    private void txtContratacaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtContratacaoActionPerformed
        // The iniciando flag stops selecionarVariacao from running while the form is still being
        // filled.
        if(!iniciando)
            selecionarVariacao();
    }//GEN-LAST:event_txtContratacaoActionPerformed

    private void tblFichaDespesaKeyReleased(KeyEvent evt) {//GEN-FIRST:event_tblFichaDespesaKeyReleased
        try{
            // Only arrow keys change the row here, so only they refresh the sub-elements. Column 0
            // holds the ficha id. Any exception is ignored, leaving the sub-element table as it
            // was.
            if(evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_UP)
            {
                int id_ficha = new Integer(eddyModelFichas.getCellAt(tblFichaDespesa.getSelectedRow(),0).getData().toString() );
                preencherTabelaSubElemento(id_ficha);
            }
        }
        catch(Exception e){}
    }//GEN-LAST:event_tblFichaDespesaKeyReleased

    private void tblFichaDespesaMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tblFichaDespesaMouseClicked
        try{
            // A click reloads the sub-elements for the ficha in column 0 of the selected row.
            int id_ficha = new Integer(eddyModelFichas.getCellAt(tblFichaDespesa.getSelectedRow(),0).getData().toString() );
            preencherTabelaSubElemento(id_ficha);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }//GEN-LAST:event_tblFichaDespesaMouseClicked

    private void jPanel5ComponentShown(ComponentEvent evt) {//GEN-FIRST:event_jPanel5ComponentShown
        atualizarDotacoes();
    }//GEN-LAST:event_jPanel5ComponentShown

    private void jPanel6ComponentShown(ComponentEvent evt) {//GEN-FIRST:event_jPanel6ComponentShown
        // The payment tab gets the number stripped with the field's own mask.
        preencherTabelaPagto( Util.desmascarar( txtNumero.getMask() , txtNumero.getText()) );
    }//GEN-LAST:event_jPanel6ComponentShown

    private void txtLicitacaoFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtLicitacaoFocusLost
        // When validarDtHomologa is set, a licitação without a homologation date is rejected and
        // the field is cleared.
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

    private void lblDesbloquearMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblDesbloquearMouseClicked
        String[] opcoes = {"Sim","Nao"};
        // showOptionDialog returns the index of the chosen option, so 0 means "Sim". Closing the
        // dialog returns -1, which counts as a refusal.
        int resposta = javax.swing.JOptionPane.showOptionDialog(
                this,
                "Deseja desbloquear o contrato selecionado? PERIGO DE PERDA DE DADOS!" ,
                "CONFIRMAÇÃO DE DESBLOQUEIO",
                javax.swing.JOptionPane.YES_NO_OPTION ,
                javax.swing.JOptionPane.QUESTION_MESSAGE ,
                null,opcoes,opcoes[0]);
        if(resposta==0){
            // htContrato maps a table row index to its id_arquivo. Setting aberto back to 0
            // releases a lock that was left set, and the change is committed right away.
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

    private void lblInserirContratoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblInserirContratoMouseClicked
        String editor_externo="";
        // An external editor path is required before any file can be created or opened.
        if(txtEditor.getText().equals("")){
            Util.mensagemErro("Digite o caminho do programa de edição de textos!");
            return;
        }
        else{
            editor_externo = txtEditor.getText();
        }
        contratoAtual.contrato_novo=true;
        // The description is taken from dlg.resultado after setVisible returns.
        DlgNomeContrato dlg = new DlgNomeContrato("contrato");
        dlg.setVisible(true);
        try{
            contratoAtual.descricao=dlg.resultado;
            // File.createTempFile needs a prefix of at least three characters. A shorter or null
            // description throws, and the exception is only printed, so the editor never opens.
            contratoAtual.arquivo = java.io.File.createTempFile(contratoAtual.descricao,".rtf");
            java.io.FileOutputStream fos = new java.io.FileOutputStream(contratoAtual.arquivo);
            // cabeçalho de um documento RTF vazio
            String header_rtf_file = "{\\rtf1\\ansi\\deff0\\adeflang1025{\\fonttbl{\\f0\\froman\\fprq2\\fcharset0 Nimbus Roman No9 L{\\*\\falt Times New Roman};}{\\f1\\froman\\fprq2\\fcharset0 Nimbus Roman No9 L{\\*\\falt Times New Roman};}{\\f2\\fswiss\\fprq2\\fcharset0 Nimbus Sans L{\\*\\falt Arial};}{\\f3\\fnil\\fprq2\\fcharset0 Nimbus Sans L{\\*\\falt Arial};}{\\f4\\fnil\\fprq2\\fcharset0 Lucidasans;}{\\f5\\fnil\\fprq0\\fcharset0 Lucidasans;}}{\\colortbl;\\red0\\green0\\blue0;\\red128\\green128\\blue128;}{\\stylesheet{\\s1\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af4\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046\\snext1 Normal;}{\\s2\\sb240\\sa120\\keepn\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\afs28\\lang255\\ltrch\\dbch\\langfe255\\hich\\f2\\fs28\\lang1046\\loch\\f2\\fs28\\lang1046\\sbasedon1\\snext3 Heading;}{\\s3\\sa120\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af4\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046\\sbasedon1\\snext3 Body Text;}{\\s4\\sa120\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af5\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046\\sbasedon3\\snext4 List;}{\\s5\\sb120\\sa120\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af5\\afs24\\lang255\\ai\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\i\\loch\\f0\\fs24\\lang1046\\i\\sbasedon1\\snext5 caption;}{\\s6\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af5\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046\\sbasedon1\\snext6 Index;}}{\\info{\\creatim\\yr2007\\mo12\\dy12\\hr11\\min0}{\\revtim\\yr0\\mo0\\dy0\\hr0\\min0}{\\printim\\yr0\\mo0\\dy0\\hr0\\min0}{\\comment StarWriter}{\\vern6800}}\\deftab709{\\*\\pgdsctbl{\\pgdsc0\\pgdscuse195\\pgwsxn11905\\pghsxn16837\\marglsxn1134\\margrsxn1134\\margtsxn1134\\margbsxn1134\\pgdscnxt0 Standard;}}\\paperh16837\\paperw11905\\margl1134\\margr1134\\margt1134\\margb1134\\sectd\\sbknone\\pgwsxn11905\\pghsxn16837\\marglsxn1134\\margrsxn1134\\margtsxn1134\\margbsxn1134\\ftnbj\\ftnstart1\\ftnrstcont\\ftnnar\\aenddoc\\aftnrstcont\\aftnstart1\\aftnnrlc\\pard\\plain \\ltrpar\\s1\\cf0{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}\\rtlch\\af4\\afs24\\lang255\\ltrch\\dbch\\af3\\langfe255\\hich\\f0\\fs24\\lang1046\\loch\\f0\\fs24\\lang1046 \\par }";
            fos.write(header_rtf_file.getBytes());
            fos.close();
            String[] comando = new String[2];
            comando[0]= editor_externo;
            comando[1]= contratoAtual.arquivo.getAbsolutePath();
            // The array form of exec passes the file path as a single argument, so spaces in it
            // are not split. waitFor keeps this handler here until the editor exits, and only then
            // does salvarArquivo run.
            Process p = Runtime.getRuntime().exec(comando);
            p.waitFor();
            salvarArquivo();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }//GEN-LAST:event_lblInserirContratoMouseClicked

    private void lblAlterarContratoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblAlterarContratoMouseClicked
        try
        {
            // Pending work on transacao is committed before the lock check. A failure is only
            // printed.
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
        // Both the lock and the file belong to the selected row, so a selection is required.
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
                // The lock is committed at once so that other sessions see aberto=1 while this
                // editor is open.
                transacao.commit();
                somente_leitura=false;
            }
            qry.getStatement().close();
            qry.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        DlgNomeContrato dlg = new DlgNomeContrato( (String)eddyModelContrato.getValueAt(tblItemContrato.getSelectedRow(),0) );
        dlg.setVisible(true);
        try{
            contratoAtual.descricao=dlg.resultado;
            // The temp file is named after the name in column 0 of the row, while descricao still
            // comes from the dialog.
            contratoAtual.arquivo = java.io.File.createTempFile( (String)eddyModelContrato.getValueAt(tblItemContrato.getSelectedRow(),0) ,".rtf");
            java.io.FileOutputStream fos = new java.io.FileOutputStream(contratoAtual.arquivo);
            sql="select arquivo, aberto from CONTABIL_CONTRATO_ARQUIVO where ID_ARQUIVO="+contratoAtual.id_arquivo;
            java.sql.ResultSet qry = transacao.createStatement().executeQuery(sql);
            qry.next();
            // The stored bytes are written unchanged to the temp file before the editor opens it.
            fos.write( qry.getBytes(1) );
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
    }//GEN-LAST:event_lblAlterarContratoMouseClicked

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
            // Any failure here is reported as the contract still having aditivos.
            String sql = "delete from CONTABIL_CONTRATO_ARQUIVO where ID_ARQUIVO="+htContrato.get(tblItemContrato.getSelectedRow());
            try{
                java.sql.Statement s = transacao.createStatement();
                s.executeUpdate(sql);
                s.close();
                preencherTabelaContrato();
            }catch(Exception e){
                Util.mensagemAlerta("Favor, apague primeiramente os aditivos");
            }
        }
    }//GEN-LAST:event_lblRemoverContratoMouseClicked

    private void txtDataFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtDataFocusLost
        // The year is read from characters 6 to 9 of the date text, so "15/03/2024" gives "2024".
        // A year other than idExercicio only warns and keeps the date as typed.
        if(!txtData.getText().substring(6,10).equals(""+idExercicio)){
            Util.mensagemAlerta("Verifique a data de assinatura!");
        }
    }//GEN-LAST:event_txtDataFocusLost

    private void jPanel1ComponentShown(ComponentEvent evt) {//GEN-FIRST:event_jPanel1ComponentShown
        calcularSaldoContrato();
    }//GEN-LAST:event_jPanel1ComponentShown

    private void lblRemoverEmailMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblRemoverEmailMouseClicked
        // The e-mail buttons only delegate to modeloTeclasEmail.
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
}
