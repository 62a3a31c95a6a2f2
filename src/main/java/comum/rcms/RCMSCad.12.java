package comum.rcms;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RCMSCad extends ModeloCadastro {

    Acesso acesso;
    private boolean mudando_valor = false;
    private List<Fornecedor> fornecedores = new LinkedList<>();
    String id_orgao;
    int id_exercicio;
    boolean usarFichaDespesa;
    private boolean verificarDadosProcesso;
    private boolean buscandoSubelemento = false;
    private boolean iniciado = false;

    private boolean validarAdiantamento;
    private boolean pesquisarFornecedor;
    private boolean validarFinalidadeFundeb;
    private boolean validarReserva;

    private int ult_ficha = -1;
    private JCheckBox chkAdiantamento;
    private JCheckBox chkServico;
    private JComboBox comboFinalidade;
    private JComboBox comboReserva;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel lblPeriodo;
    private JTabbedPane tabPrincipal;
    private EddyNumericField txtCodFicha;
    
    private EddyFormattedTextField txtCodSubelemento;
    private JTextField txtDestino;
    private JComboBox txtFicha;
    private JComboBox txtModalidade;
    private JTextField txtObservacao;
    public JTextField txtProcesso;
    public JComboBox txtSubelemento;
    
    private void txtSubelementoActionPerformed(ActionEvent evt) {
        // This is skipped when the combo was moved from the code field, so the typed code is kept;
        // the balance is still recalculated below.
        if (!buscandoSubelemento) {
            if (txtSubelemento.getSelectedItem() == null) {
                txtCodSubelemento.setText("");
            } else {
                String id_regdespesa = ((CampoValor) txtSubelemento.getSelectedItem()).getId();
                String sql = "SELECT ID_DESPESA FROM CONTABIL_DESPESA WHERE ID_REGDESPESA = " + id_regdespesa;
                // Expects at least one CONTABIL_DESPESA row for the selected item; an empty result
                // makes get(0) throw.
                String codSubelemento = Util.extrairStr(((Object[]) acesso.getMatrizPura(sql).get(0))[0]);
                txtCodSubelemento.setText(codSubelemento);
                if (codSubelemento.equals("33903209001") && txtDestino.getText().equals("AÇÕES JUDICIAIS")) {
                    txtObservacao.setText("Estes medicamentos serão destinados a Ações Judiciais, e a empresa fornecedora deverá conceder o desconto CAP, conforme Resoluções da CMED-ANVISA");
                }
            }
        }
        calcularSaldo();
    }

    private void txtCodSubelementoKeyReleased(KeyEvent evt) {
        // The flag stays set while buscarItemCombo changes the subelement combo, so its action
        // handler skips the lookup that would overwrite the code being typed; finally clears it
        // even if the search throws.
        buscandoSubelemento = true;
        try {
            // Removing and reapplying the mask makes the search text match the masked form the
            // combo items use.
            String busca = Util.desmascarar(txtCodSubelemento.getMask(), txtCodSubelemento.getText()).trim();
            busca = Util.mascarar(txtCodSubelemento.getMask(), busca);
            Util.buscarItemCombo(busca, txtSubelemento);
        } finally {
            buscandoSubelemento = false;
        }
    }

    private void txtCodSubelementoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtRecursoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtUnidadeKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtFichaKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void txtFichaActionPerformed(ActionEvent evt) {
        if (txtFicha.getSelectedItem() != null) {
            if (!mudando_valor) {
                String ficha = ((CampoValor) txtFicha.getSelectedItem()).getId();
                int ficha_ = Integer.parseInt(ficha);
                // ult_ficha starts at -1, so the first selection always loads. Picking the same
                // ficha again skips reloading items, subelements and the tab state, but balance,
                // Fundeb and reserva below still run.
                if (ficha_ != ult_ficha) {
                    ult_ficha = ficha_;

                    txtCodFicha.setText(ficha);
                    exibirItensFicha();
                    preencherSubelemento();
                    String modalidadeElemento = getModalidadeElementoDaFicha(ficha_);
                    // The modality code needs at least four characters. Tab 3 is enabled only for
                    // prefix 90 or 91 followed by 30, 32 or 52, e.g. "9030", and only with
                    // usarFichaDespesa; otherwise a valid code leaves the tab as it was.
                    if (!modalidadeElemento.substring(0, 2).equals("90") && !modalidadeElemento.substring(0, 2).equals("91")) {
                        tabPrincipal.setEnabledAt(3, false);
                    } else if (!modalidadeElemento.substring(2, 4).equals("30") && !modalidadeElemento.substring(2, 4).equals("32") && !modalidadeElemento.substring(2, 4).equals("52")) {
                        tabPrincipal.setEnabledAt(3, false);
                    } else if (usarFichaDespesa) {
                        tabPrincipal.setEnabledAt(3, true);
                    }
                    // The convênio check runs only after the form has finished starting up.
                    if (iniciado) {
                        isRecursoConvenio(true, true);
                        aposPreencherConvenio();
                    }
                }
            }
            calcularSaldo();
            if (verificaFundeb()) {
                jLabel26.setVisible(true);
                comboFinalidade.setVisible(true);
            } else {
                jLabel26.setVisible(false);
                comboFinalidade.setVisible(false);
            }
            preencherReserva(false);
        } else {
            if (usarFichaDespesa) {
                tabPrincipal.setEnabledAt(3, false);
            }
            txtSubelemento.removeAllItems();
            txtCodFicha.setText("");
        }
    }

    private void txtSubelementoFocusLost(FocusEvent evt) {
        // Only warns; the selected subelement is kept.
        if (validarAdiantamento) {
            if (chkAdiantamento.isSelected()) {
                Object subelemento;
                subelemento = txtSubelemento.getSelectedItem();
                if (subelemento != null && !isDespesaVpd()) {
                    Util.mensagemAlerta("O subelemento selecionado não é de uso exclusivo para adiantamento, por favor verifique");
                }
            }
        }
    }

    private void chkAdiantamentoMouseReleased(MouseEvent evt) {
        setAdiantamento(true);
    }

    private void txtPeriodoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void chkServicoActionPerformed(ActionEvent evt) {
        if (chkServico.isSelected()) {
            lblPeriodo.setText("Prazo de execução:");
        } else {
            lblPeriodo.setText("Período de consumo:");
        }
    }

    private void chkCotacaoKeyPressed(KeyEvent evt) {
    }

    private void txtProcessoFocusLost(FocusEvent evt) {
        preencherReserva(false);
    }

    public void setVerificarDadosProcesso(boolean verificarDadosProcesso) {
        this.verificarDadosProcesso = verificarDadosProcesso;
    }

    public void setValidarAdiantamento(boolean validarAdiantamento) {
        this.validarAdiantamento = validarAdiantamento;
        // In edit mode the stored suppliers are kept, and the field values are reloaded after
        // setAdiantamento has rebuilt the modality and subelement state.
        if (Alteracao()) {
            setAdiantamento(false);
            super.inserirValoresCampos();
        }
    }

    public void setPesquisaFornecedor(boolean pesquisa) {
        this.pesquisarFornecedor = pesquisa;
    }

    public void setValidarFinalidadeFundeb(boolean validarFinalidadeFundeb) {
        this.validarFinalidadeFundeb = validarFinalidadeFundeb;
    }

    public void setValidarReserva(boolean validarReserva) {
        this.validarReserva = validarReserva;
        // The reserva combo is only ever shown here, never hidden.
        if (validarReserva) {
            jLabel27.setVisible(true);
            comboReserva.setVisible(true);
        }
        if (!isInsercao()) {
            calcularSaldo();
        }
    }

    // Confere a reserva selecionada: data de adjudicação, valor adjudicado e saldo para empenho
    private boolean validaReserva() {
        boolean out = true;
        Connection c = acesso.novaConexao();
        try {
            // Index 0 is the blank entry added by preencherReserva, so -1 and 0 both mean no
            // reserva and the result stays true.
            if (comboReserva.getSelectedIndex() != -1 && comboReserva.getSelectedIndex() != 0) {
                String sql = "select R.DT_ADJUDICA, R.VL_ADJUDICA, I.VALOR, I.VL_EMPENHADO, I.VL_ADJUDICA\n"
                        + " from CONTABIL_RESERVA2 R\n"
                        + " inner join CONTABIL_RESERVA2_ITEM I on I.ID_RESERVA = R.ID_RESERVA\n"
                        + " where I.ID_RESERVA_ITEM = " + Integer.parseInt(((CampoValor) comboReserva.getSelectedItem()).getId());
                Vector v = acesso.getMatrizPura(sql);
                for (Object v1 : v) {
                    Object[] lin = (Object[]) v1;
                    // Each failed check resets the combo to blank and sets the result false; one
                    // row can raise more than one alert.
                    if (lin[0] == null || lin[0].toString().trim().isEmpty()) {
                        Util.mensagemAlerta("Data de adjudicação não esta preenchida. Favor verificar");
                        comboReserva.setSelectedIndex(0);
                        out = false;
                    }
                    if (lin[4] == null || Util.extrairDouble(lin[4]) <= 0) {
                        Util.mensagemAlerta("Valor adjudica da ficha não esta preenchido. Favor verificar");
                        comboReserva.setSelectedIndex(0);
                        out = false;
                    } else if (Util.extrairDouble(lin[3]) + getVlRcms() > Util.extrairDouble(lin[2])) {
                        Util.mensagemAlerta("Valor empenhado não pode ser maior que o valor adjudicado.");
                        comboReserva.setSelectedIndex(0);
                        out = false;
                    }
                }
            }
        } catch (Exception ex) {
            Util.erro("Falha ao validar Reserva!", ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
        return out;
    }

    private void preencherReserva(boolean alteracao) {
        // Passing alteracao as true rebuilds the list even when reserva validation is off.
        if (!validarReserva && !alteracao) {
            return;
        }

        // The list always starts with a blank entry, even when processo or ficha is missing.
        comboReserva.removeAllItems();
        comboReserva.addItem(new CampoValor());
        if (!txtProcesso.getText().trim().isEmpty() && txtFicha.getSelectedIndex() != -1) {
            String sql = "select I.ID_RESERVA_ITEM, I.DATA, I.VALOR\n"
                    + " from CONTABIL_RESERVA2 R\n"
                    + " inner join CONTABIL_RESERVA2_ITEM I on I.ID_RESERVA = R.ID_RESERVA\n"
                    + " where R.ID_EXERCICIO = " + id_exercicio + "\n"
                    + " and R.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                    + " and R.PROCESSO = " + Util.quotarStr(txtProcesso.getText()) + "\n"
                    + " and I.ID_FICHA = " + Integer.parseInt(((CampoValor) txtFicha.getSelectedItem()).getId());
            Vector v = acesso.getMatrizPura(sql);
            for (Object v1 : v) {
                Object[] lin = (Object[]) v1;
                comboReserva.addItem(new CampoValor(Util.parseSqlToBrDate(lin[1].toString()) + " - " + Util.parseSqlToBrFloat(lin[2].toString()), lin[0].toString()));
            }
            // A count of 2 means exactly one reserva was found, and it is preselected only when
            // inserting.
            if (comboReserva.getItemCount() == 2 && isInsercao()) {
                comboReserva.setSelectedIndex(1);
            }
            if (v.size() > 0 && isInsercao()) {
                Util.mensagemInformacao("Foi encontrado reserva para esse processo e ficha, \n"
                        + "selecione a reserva ou deixe em branco caso essa RCMS não seja referente a reserva");
            }
        }
    }

    private boolean mensagemReserva() {
        // Warns when nothing is chosen or a single reserva is left blank. It always returns true,
        // so it never blocks.
        if ((comboReserva.getItemCount() > 0 && comboReserva.getSelectedIndex() == -1) || (comboReserva.getItemCount() == 2 && comboReserva.getSelectedIndex() == 0)) {
            Util.mensagemInformacao("Foi encontrado reserva para esse processo e ficha, \n"
                    + "selecione a reserva ou deixe em branco caso essa RCMS não seja referente a reserva");
        }
        return true;
    }

    /**
     * A user click passes true to clear the suppliers; setup passes false so loaded suppliers
     * stay.
     */
    private void setAdiantamento(boolean limparFornecedor) {
        if (validarAdiantamento) {
            if (chkAdiantamento.isSelected()) {
                txtModalidade.setSelectedItem(new CampoValor("OUTROS NÃO APLICÁVEL", "9"));
                txtModalidade.setEnabled(false);
                preencherSubelemento();
                if (limparFornecedor) {
                    fornecedores.clear();
                    removerFornecedores();
                    limparFornecedores();
                }
            } else {
                txtModalidade.setEnabled(true);
                preencherSubelemento();
            }
        }
    }

    public void setHabilitarImportLicitacao(boolean habilitarImportLicitacao) {
        if (habilitarImportLicitacao) {
            tabPrincipal.setEnabledAt(3, true);
        }
    }
}
