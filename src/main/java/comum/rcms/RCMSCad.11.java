package comum.rcms;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;
import java.awt.event.ItemEvent;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Registration form for an RCMS. The body, items, quotation and expense tabs share the RCMS key,
 * the item table and the supplier panels kept in these fields.
 */
public class RCMSCad extends ModeloCadastro {

	Acesso acesso;
	private String[] chaveRcms;
	private boolean mudando_valor;
	private List<Fornecedor> fornecedores = new LinkedList<Fornecedor>();
	String id_orgao;
	int id_exercicio;
	boolean usarFichaDespesa;
	private boolean salvarImprimir;
	private boolean administrador;
	private boolean iniciando = true;
	private boolean inserindo;
	RCMSItens itens;
	private String ult_processo;
	RCMSCotacao cotacao;
	private boolean naoVerificarAta;
	private boolean bloquearPrazo;
	
	enum StatusTabela {
		INSERCAO,
		ALTERACAO,
		NAVEGACAO
	}
	
	private String ult_data= null;
	/**
	 * The balance is recalculated only when the date text differs from the last one handled. The
	 * first focus loss always recalculates because ult_data starts null.
	 */
	private void txtDataFocusLost(java.awt.event.FocusEvent evt) {
		if((ult_data == null) || (!ult_data.equals(txtData.getText()))){
			ult_data = txtData.getText();
			calcularSaldo();
		}
	}
	
	
	/** CODIGO DE SALVAR ITENS ANTES DE MUDAR DE TAB **/
	private void pnlItensComponentShown(java.awt.event.ComponentEvent evt) {
			
		// The RCMS header must be saved before the items tab is usable. During startup the save is
		// skipped. If the save fails, the user is sent back to the first tab.
		if (iniciando || salvarRCMS()) {
			if(itens.statusTabela != StatusTabela.NAVEGACAO){
				itens.definirCamposEditaveis();
			}
			// An empty item table gets one new row so the user can start typing right away.
			if(itens.eddyModel.getRowCount() == 0){
				itens.inserirItem(true);
			}
		}else{
			tabPrincipal.setSelectedIndex(0);
		}
	}

	private String ult_destino_str = "";
	private void txtDestinoFocusLost(java.awt.event.FocusEvent evt) {
		
		// The lookup runs again whenever the text changes, and on every focus loss while the field
		// is empty.
		if(txtDestino.getText().length() == 0 || !(txtDestino.getText().equals(ult_destino_str))){
			ult_destino_str  = txtDestino.getText();
			buscarDestino(txtDestino.getText());
		
		}
		
	}
	
	private int ult_destino = -1;
	private void txtCodDestinoFocusLost(java.awt.event.FocusEvent evt) {
		// The code is parsed as a double and truncated to int, so "12" becomes 12. ult_destino
		// starts at -1, so the first focus loss always looks the code up.
		int destino_ = (int) Util.tentarExtrairDouble(txtCodDestino.getText());
		if(ult_destino!= destino_){
			ult_destino = destino_;
			String destino = buscarDestino(destino_);
			if(destino != null){
				txtDestino.setText(destino);
				// Recording the name here stops txtDestinoFocusLost from searching again for the
				// same text.
				ult_destino_str = destino;
			}else{
				// An unknown code clears both the code and the name.
				txtCodDestino.setText("");
				txtDestino.setText("");
			}
		}
	}
	
	
	private int ult_ficha= -1;
	
	/**
	 * Set while this form fills in or changes other fields itself.
	 */
	private boolean stateChangeLocked = false; // Evita tratar de novo a mudança de item feita pelo próprio tratador
	private JButton btnAdicionarFornecedor;
	private JButton btnCancelar;
	private JButton btnDesbloquear;
	private JButton btnIncluir;
	private JButton btnPesquisar;
	private JButton btnSalvar;
	private JButton btnSalvarSomente;
	private JCheckBox chkAdiantamento;
	private JCheckBox chkAutorizado;
	private JCheckBox chkCotacao;
	private JCheckBox chkReforco;
	private JCheckBox chkServico;
	private JComboBox comboFinalidade;
	private JComboBox comboReserva;
	private JButton jButton1;
	private JLabel jLabel10;
	private JLabel jLabel13;
	private JLabel jLabel16;
	private JLabel jLabel17;
	private JLabel jLabel18;
	private JLabel jLabel19;
	private JLabel jLabel2;
	private JLabel jLabel20;
	private JLabel jLabel21;
	private JLabel jLabel22;
	private JLabel jLabel23;
	private JLabel jLabel24;
	private JLabel jLabel25;
	private JLabel jLabel26;
	private JLabel jLabel27;
	private JLabel jLabel3;
	private JLabel jLabel34;
	private JLabel jLabel35;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JSeparator jSeparator6;
	private JLabel lbPlaca;
	public EddyLinkLabel lblAjuda1;
	private JLabel lblCota1;
	private JLabel lblCota2;
	private JLabel lblMensagemImportarLicitacao;
	private JLabel lblMensagemRcms;
	private JLabel lblNumero;
	private JLabel lblPeriodo;
	private JPanel pnlBaixo3;
	private JPanel pnlCabecalho;
	private JPanel pnlCorpo;
	private JPanel pnlCotacao;
	private JPanel pnlDespesa;
	private JPanel pnlFornecedores;
	private JPanel pnlImportarLicitacao;
	private JPanel pnlItens;
	private JPanel pnlLabelDespesa;
	private JPanel pnlSaldo;
	private JScrollPane scrlFornecedores;
	private JTabbedPane tabPrincipal;
	private JTextField txtAplicacaoFicha;
	public EddyFormattedTextField txtAta;
	private EddyNumericField txtCodDestino;
	private EddyNumericField txtCodFicha;
	private JTextField txtCodPrazo;
	private EddyFormattedTextField txtCodSubelemento;
	private EddyFormattedTextField txtContrato;
	private EddyFormattedTextField txtConvenio;
	EddyNumericField txtCota;
	private EddyFormattedTextField txtData;
	private JTextField txtDestino;
	private JComboBox txtFicha;
	public EddyFormattedTextField txtLicitacao;
	private JComboBox txtModalidade;
	private JLabel txtMsg;
	private JTextField txtNumero;
	private JTextField txtObservacao;
	private EddyNumericField txtOrcada;
	private JTextField txtPeriodo;
	private JComboBox txtPlaca;
	private JComboBox txtPrazo;
	public JTextField txtProcesso;
	private JTextField txtRecurso;
	private JTextField txtRequerente;
	private EddyNumericField txtSaldoCota;
	private EddyNumericField txtSaldoFicha;
	public JComboBox txtSubelemento;
	private JComboBox txtTipo;
	private JTextField txtUnidade;
    
    //PREENCHE PRAZO, PROCESSO, LICITACAO, MODALIDADE E FORNECEDOR A PARTIR DO CONTRATO INFORMADO
    
    private void txtContratoFocusLost(java.awt.event.FocusEvent evt) {        
        // Only the first 8 characters of the unmasked contract id are used. A shorter id fails in
        // substring and ends in the error message below.
        String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
        if (id_contrato.trim().length() == 0) {
            return;
        }
        if (!isContratoExiste()) {
            Util.mensagemAlerta("Contrato não existe!");
        } else {
            try {
                String sql = "select ID_PRAZO, ID_MODALIDADE, ID_FORNECEDOR, ID_PROCESSO, ID_LICITACAO \n"
                        + "from CONTABIL_CONTRATO where ID_CONTRATO = "
                        + Util.quotarStr(id_contrato.substring(0, 8))
                        + " and ID_ORGAO = " + Util.quotarStr(id_orgao)
                        + " and ID_PRAZO is not null";
                ResultSet rs = acesso.createStatement().executeQuery(sql);
                
                while (rs.next()) {
                	
                	Integer id_prazo = rs.getInt(1);
                	// bloquearPrazo only silences the warning. The contract's term still
                	// overwrites the field below.
                	if(!bloquearPrazo) {
	                    if (txtCodPrazo.getText() != null
	                            && !txtCodPrazo.getText().equals(id_prazo + "")) {
	                        Util.mensagemAlerta("Atenção! O prazo escolhido é "
	                                + "diferente do prazo cadastrado para o referido contrato. "
	                                + "Informação alterada!");
	                    }
                	}
                	
                	txtCodPrazo.setText(String.valueOf(id_prazo));
                	txtProcesso.setText(rs.getString("ID_PROCESSO")!= null ? rs.getString("ID_PROCESSO"): "");
                	txtLicitacao.setText(rs.getString("ID_LICITACAO")!= null ? rs.getString("ID_LICITACAO"): "");
                	
                	
                	// Moves the term combo to the code just written. The handler ignores its
                	// event, so null is accepted.
                	txtCodPrazoFocusLost(null);
                    Util.selecionarItemCombo(rs.getString(2), txtModalidade);
                    // Modality is locked to the contract's value once the contract is imported.
                    txtModalidade.setEnabled(false);
                    
                    // The panel is cleared so only the contract's supplier is shown. That supplier
                    // is read-only.
                    pnlFornecedores.removeAll();
                    Fornecedor f = new Fornecedor(acesso, id_orgao, getId_rcms(), id_exercicio);
                    f.setId_fornecedor(rs.getInt(3));
                    f.setSomenteLeitura(true);
                    pnlFornecedores.add(f);
                    // Hiding and showing the new panel makes the container lay out and repaint
                    // with the added child.
                    f.setVisible(false);
                    f.setVisible(true);
                    
                    fornecedores.add(f);   
                }
                
                // Closes the statement behind the result set. The connection from acesso is left
                // open.
                rs.getStatement().close();
            } catch (Exception e) {
    			Util.erro("Falha ao preencher modalidade e fornecedor", e);
            }
        }
    }//GEN-LAST:event_txtContratoFocusLost

    private void txtContratoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtContratoFocusGained
	}//GEN-LAST:event_txtContratoFocusGained

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        novoConvenio();	
    }//GEN-LAST:event_jButton1ActionPerformed

    private void btnPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPesquisarActionPerformed
        Funcao.buscarFornecedor(acesso, id_orgao, "", "Pesquisar Fornecedor");
    }//GEN-LAST:event_btnPesquisarActionPerformed

    private void txtLicitacaoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtLicitacaoFocusGained
        pnlCorpo.scrollRectToVisible(txtLicitacao.getBounds());
    }//GEN-LAST:event_txtLicitacaoFocusGained

    private void btnSalvarSomenteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarSomenteActionPerformed
        // Saves without closing the form. A failure with no stored message is silent.
        if (!aplicar() && getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnSalvarSomenteActionPerformed

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txtData.requestFocus();
    }//GEN-LAST:event_formFocusGained

    
    //ADICIONA FORNECEDORES
    
    private void btnAdicionarFornecedorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAdicionarFornecedorActionPerformed
        
        // When a contract or ata supplies the supplier, manual adding is refused. The notice
        // appears only for a record that is already stored.
        if (isInsereContratoFornecedor() || isInsereAtaFornecedor()) {
            
            if (!isInsercao()) {
                if (Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim().length() > 0) {
                    Util.mensagemInformacao("A RCMS está vinculada a um contrato. O fornecedor foi importado automaticamente.");
                } else if (Util.desmascarar(txtAta.getMask(), txtAta.getText()).trim().length() > 0) {
                    Util.mensagemInformacao("A RCMS está vinculada a uma ata. O fornecedor foi importado automaticamente.");
                    
                }
            }

        } else {

            Fornecedor f = adicionarFornecedor();
            // A null supplier means none was added, so nothing goes on the panel.
            if (f == null) {
                return;
            }
            
            pnlFornecedores.add(f);
            f.setVisible(false);
            f.setVisible(true);
            f.obterFocoNoCPFCNPJ();
        }
    }//GEN-LAST:event_btnAdicionarFornecedorActionPerformed

    private void pnlCorpoComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_pnlCorpoComponentShown
        
    	// Non-administrators may change the ficha and subelement only while there are no items, or
    	// while there is a single item still being inserted.
    	if (!administrador) {
            if (itens == null || itens.tblItem == null) {
                return;
            }
            int nLinha = itens.getRowCount();
            boolean habilitar =
                    (((nLinha == 1) && (itens.statusTabela == StatusTabela.INSERCAO)) || (nLinha == 0));

            txtFicha.setEnabled(habilitar);
            txtSubelemento.setEnabled(habilitar);
            txtCodFicha.setEditable(habilitar);
        }
        // The process number is cleared when the items fail verificarItensProcesso. This check is
        // skipped during startup.
        if (!iniciando && !verificarItensProcesso()) {
            txtProcesso.setText("");
        }
    }//GEN-LAST:event_pnlCorpoComponentShown

    private void pnlCorpoComponentHidden(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_pnlCorpoComponentHidden
        // Suppliers are persisted on leaving the body tab, but only for an RCMS already stored.
        if (!isInsercao()) {
            salvarFornecedores();
        }

    }//GEN-LAST:event_pnlCorpoComponentHidden

    private void pnlCotacaoComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_pnlCotacaoComponentShown
        // The quotation tab needs a stored RCMS and at least one supplier. Otherwise the user is
        // sent back to the first tab.
        if (!isInsercao() && !semFornecedor()) {
            if (!iniciando && !isInsercao() && itens.statusTabela != StatusTabela.NAVEGACAO) {
                itens.salvarItem();//salva o item antes de carregar os itens na cotacao
            }
            cotacao.exibirItensFornecedores(itens.getOrdemItens());
            int idxSelecao = itens.tblItem.getSelectedRow();
            // The selected row is checked against chavesItens. Column 0 of its key is the id used
            // to find the item's quotation panel.
            if (idxSelecao != -1 && itens.chavesItens.size() > idxSelecao) {
                int id_regrcms = Integer.parseInt(itens.chavesItens.get(idxSelecao)[0]);
                ItemFornecedor item = cotacao.itensFornecedores.get(id_regrcms);
                cotacao.pnlItemFornecedor.scrollRectToVisible(item.getBounds());
                item.obterFocoNoPrimeiroFornecedor();
            }
        } else {
            tabPrincipal.setSelectedIndex(0);
            JOptionPane.showMessageDialog(this, "Adicione algum fornecedor antes de prosseguir.", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
    }//GEN-LAST:event_pnlCotacaoComponentShown

    /**
     * Order matters here. Check the unlock on edits, then flush the pending item edit, then save.
     * The id is made positive, and the RCMS optionally printed, only after a successful save of a
     * new record. After that the form moves on to a new record.
     */
    private void btnIncluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
        if (Alteracao()) {
            validarDesbloqueio();
        }
        if (itens.statusTabela != StatusTabela.NAVEGACAO) {
            itens.salvarItem();
        }
        if (aplicar()) {
            if (inserindo) {
                positivarIdRcms();
                if (salvarImprimir) {
                    imprimirRcms();
                }
            }
            novoRegistro();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnIncluirActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed

        // For an RCMS stored during this insertion, the user either deletes it or keeps it through
        // positivarIdRcms. chaveRcms holds the id, the exercise and the organ, in that order.
        if (inserindo && !isInsercao()) {

            if (Util.confirmado("Deseja remover a RCMS ao cancelar?")) {
                String sql = "DELETE FROM RCMS WHERE ID_RCMS = " + chaveRcms[0] + " AND ID_EXERCICIO = " + chaveRcms[1]
                        + " AND ID_ORGAO = " + Util.quotarStr(chaveRcms[2]);
                acesso.executarSQL(sql);
            } else {
                positivarIdRcms();
            }
        }

        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Same sequence as btnIncluir, but the form closes after a successful save.
     */
    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed

        if (Alteracao()) {
            validarDesbloqueio();
        }
        if (itens.statusTabela != StatusTabela.NAVEGACAO) {
            itens.salvarItem();
        }
        if (aplicar()) {
            if (inserindo) {
                positivarIdRcms();
                if (salvarImprimir) {
                    imprimirRcms();
                }
            }
            fechar();
        } else if (getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }

    }//GEN-LAST:event_btnSalvarActionPerformed

    private void chkAutorizadoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_chkAutorizadoKeyPressed
    	// Each KeyPressed handler passes the typed character to proximoFoco to move along the
    	// field order.
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_chkAutorizadoKeyPressed

    private void txtDataKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDataKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDataKeyPressed

    private void txtCodDestinoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodDestinoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtCodDestinoKeyPressed

    private void txtDestinoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDestinoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDestinoKeyPressed

    private void txtCodPrazoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodPrazoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtCodPrazoKeyPressed

    private void txtTipoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtTipoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtTipoKeyPressed

    private void txtModalidadeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtModalidadeKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtModalidadeKeyPressed

    private void txtRequerenteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtRequerenteKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtRequerenteKeyPressed

    private void txtLicitacaoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtLicitacaoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtLicitacaoKeyPressed

    private void txtConvenioKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtConvenioKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtConvenioKeyPressed

    private void txtContratoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtContratoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtContratoKeyPressed

    private void chkAdiantamentoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_chkAdiantamentoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_chkAdiantamentoKeyPressed

    private void chkReforcoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_chkReforcoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_chkReforcoKeyPressed

    private void chkServicoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_chkServicoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_chkServicoKeyPressed

    private void btnAdicionarFornecedorKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnAdicionarFornecedorKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_btnAdicionarFornecedorKeyPressed

    private void btnPesquisarKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnPesquisarKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_btnPesquisarKeyPressed

    private void jButton1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jButton1KeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_jButton1KeyPressed

    private void txtAtaFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtAtaFocusGained
        pnlCorpo.scrollRectToVisible(txtAta.getBounds());
    }//GEN-LAST:event_txtAtaFocusGained

    private void txtAtaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtAtaKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtAtaKeyPressed

    private void lblAjuda1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblAjuda1MouseClicked
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/Comum/Cadastro de Requisições");
    }//GEN-LAST:event_lblAjuda1MouseClicked

    private void pnlImportarLicitacaoComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_pnlImportarLicitacaoComponentShown
        exibirImportarLicitacao();
    }//GEN-LAST:event_pnlImportarLicitacaoComponentShown

    private void txtPrazoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPrazoActionPerformed
    	// Only a CampoValor selection gives a term code. Any other selection clears the code.
    	if(txtPrazo.getSelectedItem()!=null && txtPrazo.getSelectedItem() instanceof CampoValor){
    		CampoValor cv = (CampoValor)txtPrazo.getSelectedItem();
    		txtCodPrazo.setText(cv.getId());
    	}else{
    		txtCodPrazo.setText("");
    	}
    }//GEN-LAST:event_txtPrazoActionPerformed

    private void txtCodPrazoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodPrazoFocusLost
    	Util.buscarItemCombo(txtCodPrazo.getText(), txtPrazo);
    }//GEN-LAST:event_txtCodPrazoFocusLost

    private void btnDesbloquearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDesbloquearActionPerformed
        // Unlocking takes the process number from the RCMS_PARAMETRO row for this organ and
        // exercise. It stores the number in the field and in ult_processo, then writes it straight
        // to the RCMS row.
        setBloqueado(false, true);
        String sql = "select ID_PROCESSO_DISP from RCMS_PARAMETRO where ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " and ID_EXERCICIO = " + id_exercicio;
        String id_processo = acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
        txtProcesso.setText(id_processo);
        ult_processo = id_processo;
        sql = "update RCMS set ID_PROCESSO = " + Util.quotarStr(id_processo)
                + " where ID_RCMS = " + getId_rcms()
                + " and " + "ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " and ID_EXERCICIO = " + id_exercicio;
        if (!acesso.executarSQL(sql)) {
            Util.erro("Falha ao atualizar RCMS desbloqueada.", acesso.getUltimaMensagem());
        }
    }//GEN-LAST:event_btnDesbloquearActionPerformed

    private void txtPlacaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPlacaKeyPressed
    }//GEN-LAST:event_txtPlacaKeyPressed

    private void txtPlacaItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_txtPlacaItemStateChanged
        // setSelectedIndex fires further item events. The lock stops this handler from reacting to
        // its own change, and finally releases the lock even after an exception.
        if(!stateChangeLocked){
            stateChangeLocked = true;
            try {
                // When an entry is deselected, the combo jumps to the first entry that contains
                // the selected text, ignoring case. For example "abc" matches "XABC1". The model
                // must be a DefaultComboBoxModel holding Strings.
                if(evt.getStateChange() == ItemEvent.DESELECTED){
                    String value = (String)txtPlaca.getSelectedItem();
                    if(value != null){
                        DefaultComboBoxModel mdl = (DefaultComboBoxModel) txtPlaca.getModel();
                        for(int i=0; i<txtPlaca.getItemCount(); i++){
                            String value__ = ((String)mdl.getElementAt(i)).toUpperCase();
                            if(value__.indexOf(value.toUpperCase())!=-1){
                                txtPlaca.setSelectedIndex(i);
                                break;
                            }
                        }
                    }
                }
            } finally {
                stateChangeLocked = false;
            }
        }
    }//GEN-LAST:event_txtPlacaItemStateChanged
    
    /** CODIGO DE SELECIONAR PRAZO DA ATA **/
    private void txtAtaFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtAtaFocusLost
    	
    	// The ata number is unmasked with a fixed "####/####" mask, and its first 8 characters are
    	// the key.
    	String id_ata = Util.desmascarar("####/####", txtAta.getText());
    	
        if (id_ata.trim().length() == 0) {
            return;
        }
        // naoVerificarAta skips the existence check. If the ata has no term, the current term is
        // kept.
        if(naoVerificarAta || isAtaExiste()){
        	String sql = "select ID_PRAZO from LICITACAO_ATAREGISTRO where ID_ATAREGISTRO = "
                    + Util.quotarStr(id_ata.substring(0, 8))
                    + " and ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " and ID_PRAZO is not null";
        	Integer id_prazo = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
        	
        	if (id_prazo != null){
        		if(!bloquearPrazo){
	        		if (txtCodPrazo.getText() != null && !txtCodPrazo.getText().equals(id_prazo + "")){
	                     Util.mensagemAlerta("Atenção! O prazo escolhido é diferente do prazo cadastrado para a referida ata. Informação alterada!");
	                }
        		}
        		txtCodPrazo.setText(String.valueOf(id_prazo));
                txtCodPrazoFocusLost(null);
    		}
        }else{
            Util.mensagemAlerta("Ata não existe!");
        }
    }//GEN-LAST:event_txtAtaFocusLost

    /** CODIGO PARA SELECIONAR COD FICHA **/
    
    private void txtCodFichaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodFichaKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtCodFichaKeyPressed
    
    //Usuario digita o codigo da ficha e pega os dados referentes a ele
    private void txtCodFichaFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodFichaFocusLost
        // Non-numeric text is ignored, so the previously chosen ficha stays in effect.
        if(!Util.isInteger(txtCodFicha.getText()))
            return;
        int id_ficha = Integer.parseInt(txtCodFicha.getText());
                
        if (id_ficha != ult_ficha) {
            // mudando_valor stays true while the ficha combo, its items and the subelement are
            // refilled.
            mudando_valor = true;
            if (txtCodFicha.getText().length() != 0) {
                // The code is padded to three digits to match the combo entries, for example 7
                // becomes "007".
                String val = Util.formatar("000", Integer.parseInt(txtCodFicha.getText()));
                Util.buscarItemCombo(val, txtFicha);
            } else {
                txtFicha.setSelectedIndex(-1);
            }
            exibirItensFicha();
            preencherSubelemento();

            mudando_valor = false;
            ult_ficha = id_ficha;

            // Characters 0-1 are the modality and characters 2-3 the element, so "9030" enables
            // tab 3. The string needs at least 4 characters. This handler never disables the tab.
            String modalidadeElemento = getModalidadeElementoDaFicha(id_ficha);
            //habilita a aba de despesa para modalidades 90/91 com elementos 30, 32 ou 52
            if ((modalidadeElemento.substring(0, 2).equals("90")
                    || modalidadeElemento.substring(0, 2).equals("91"))
                    && 
                	(modalidadeElemento.substring(2, 4).equals("30")
                    || modalidadeElemento.substring(2, 4).equals("32")
                    || modalidadeElemento.substring(2, 4).equals("52"))
                    && usarFichaDespesa
                )             
                {
                tabPrincipal.setEnabledAt(3, true);
            }
        }
        
        // The FUNDEB purpose field is re-evaluated on every focus loss, even when the ficha did
        // not change.
        if (verificaFundeb()) {
            jLabel26.setVisible(true);
            comboFinalidade.setVisible(true);
        } else {
            jLabel26.setVisible(false);
            comboFinalidade.setVisible(false);
        }
    }//GEN-LAST:event_txtCodFichaFocusLost

    private void txtAplicacaoFichaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtAplicacaoFichaKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtAplicacaoFichaKeyPressed

    private void txtSubelementoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtSubelementoKeyPressed
    	proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtSubelementoKeyPressed
}
