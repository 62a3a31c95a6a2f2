package comum.rcms;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;
import eddydata.sql.Conjunto;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RCMSCad extends ModeloCadastro {

    Acesso acesso;
    /**
     * Suppliers of this RCMS, read by the penalty, contract and modality checks.
     */
    private List<Fornecedor> fornecedores = new LinkedList<>();
    private Integer id_rcms = null;
    String id_orgao;
    private String id_unidade;
    int id_exercicio;
    boolean usarFichaDespesa;
    private boolean administrador;
    private boolean bloquearRcmsDataOf;
    private boolean verificarDadosProcesso;
    private boolean verificarLicitaContrato;
    Boolean verificarSaldoContrato;
    private boolean edicaoSomente;
    /**
     * The convenio already validated; the active and vigente checks are skipped while the typed
     * convenio still equals it.
     */
    private String ult_convenio = "";
    private boolean bloquearPrazo;
    private boolean validarAdiantamento;
    private boolean validarFinalidadeFundeb;
    private boolean validarReserva;
    private JCheckBox chkAdiantamento;
    private JCheckBox chkAutorizado;
    private JComboBox comboFinalidade;
    private EddyNumericField txtCodDestino;
    private EddyNumericField txtCodFicha;
    private EddyFormattedTextField txtContrato;
    private EddyFormattedTextField txtConvenio;
    private EddyFormattedTextField txtData;
    private JComboBox txtFicha;
    public EddyFormattedTextField txtLicitacao;
    private JComboBox txtModalidade;
    private JComboBox txtPlaca;
    private JComboBox txtPrazo;
    public JTextField txtProcesso;
    private JTextField txtRequerente;
    public JComboBox txtSubelemento;
    private JComboBox txtTipo;

    /**
     * Shows the penalties of the listed suppliers that block commitment on the RCMS date, and
     * revokes purchase authorization if there are any.
     */
    private boolean algumFornecedorPenalizado() {
        try {
            Connection c = acesso.getConexao();
            Conjunto conjunto = new Conjunto();
            boolean out = false;
            for (Fornecedor f : fornecedores) {
                conjunto.addElemento(String.valueOf(f.getId_fornecedor()));
            }
            // With no suppliers there is nothing to look up, so the query is skipped.
            if (conjunto.size() == 0) {
                return false;
            }
            // Only penalties that block commitment and fall due on or after the RCMS date are
            // counted.
            String sql = "select P.MOTIVO, F.NOME, F.ID_FORNECEDOR from FORNECEDOR F\n"
                    + "inner join FORNECEDOR_PENALIDADE P on P.ID_FORNECEDOR = F.ID_FORNECEDOR and \tP.ID_ORGAO = F.ID_ORGAO\n"
                    + "where F.ID_FORNECEDOR in " + conjunto
                    + " and P.DT_VENCIMENTO >= " + Util.parseSqlDate(txtData.getText())
                    + " and F.ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " and P.BLOQUEIO_EMPENHO = 'S'\n"
                    + "order by 3, 2";
            StringBuilder sb = new StringBuilder();
            Integer last = null;
            // Rows are ordered by supplier id, so each supplier's penalties arrive together. The
            // loop relies on this to print one header per supplier. For example, supplier 7 with
            // two penalties gives "* 7 - NAME:" followed by two "    - motive" lines.
            ResultSet rs = c.createStatement().executeQuery(sql);
            while (rs.next()) {
                int id = rs.getInt(3);
                String nome = rs.getString(2);
                String motivo = rs.getString(1);
                if (last == null || !last.equals(id)) {
                    sb.append("* ").append(id).append(" - ").append(nome).append(":\n");
                    last = id;
                }
                sb.append("    - ").append(motivo).append("\n");
            }
            rs.getStatement().close();
            if (sb.length() != 0) {
                out = true;
                Util.mensagemAlerta("O(s) fornecedor(es) abaixo está(ão) penalizado(s):\n\n" + sb);
            }
            if (out) {
                inconsistenciaFornecedores(c);
            }
            return out;
        } catch (SQLException ex) {
            Util.erro("Falha ao validar penalidades dos fornecedores.", ex);
            return false;
        }
    }

    private void inconsistencia(Connection c) throws SQLException {
        // In edit-only mode nothing is written and the checkbox is left as it is.
        if (edicaoSomente) {
            return;
        }
        if (!isInsercao()) {
            // Revoking purchase authorization is written and committed at once, before the save
            // finishes, so it stays in effect even though salvar() then returns false.
            String sql = "update RCMS set AUTORIZADO_COMPRA = 'N' where ID_RCMS = " + id_rcms + " and ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
            Statement s = c.createStatement();
            try {
                s.executeUpdate(sql);
                c.commit();
            } finally {
                s.close();
            }
        }
        // For a new RCMS nothing exists in the database yet, so only the checkbox is cleared.
        chkAutorizado.setSelected(false);
    }

    /**
     * Clears purchase authorization and then explains to the user why.
     */
    private void inconsistenciaFornecedores(Connection c) throws SQLException {
        inconsistencia(c);
        Util.mensagemAlerta("A RCMS não será autorizada para compra enquanto houver inconsistência(s) no(s) fornecedore(s).");
    }

    private void preencherVeiculos() {
        // The unit filter applies only when id_unidade is set; otherwise all vehicles of the organ
        // are listed.
        String sql = "select V.PLACA, V.NOME from FROTA_VEICULO V\n"
                + "inner join FROTA_VEICULO_SETOR S on S.ID_VEICULO_SETOR = V.ID_SETOR\n"
                + "left join CONTABIL_UNIDADE U on U.ID_UNIDADE_FROTA = S.ID_UNIDADE\n"
                + "where V.ID_ORGAO = " + Util.quotarStr(id_orgao);
        if (id_unidade != null && !id_unidade.isEmpty()) {
            sql += " and U.ID_UNIDADE = " + Util.quotarStr(id_unidade);
        }
        sql += "\norder by V.PLACA";

        Vector<Object[]> v = acesso.getVector(sql);
        txtPlaca.removeAllItems();
        // A blank first item lets no vehicle be selected.
        txtPlaca.addItem("");

        for (Object[] row : v) {
            // Items read "PLACA - NOME".
            txtPlaca.addItem(row[0] + " - " + row[1]);
        }
    }

    @Override
    protected boolean salvar() {

        // Balances are recalculated first so the balance and contract checks below see current
        // values.
        calcularSaldo();

        boolean out = true;
        boolean convenioObrigatorio = false;
        boolean contratoDigitado = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim().length() != 0;
        String convenio = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim();
        String contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim();
        String id_contrato_licitacao = buscarContratoLicitacao();
        // Only the first failing check in this chain is reported, so the order of the branches
        // sets which message the user sees.
        if (!Util.isDate(txtData.getText())) {
            JOptionPane.showMessageDialog(this, "É necessário digitar uma data válida!", "Atenção", JOptionPane.WARNING_MESSAGE);
            out = false;
        } else if (!isDataValida()) {
            out = false;
        } else if (bloquearRcmsDataOf && isDataCompraMenor()) {
            out = false;
        } else if (txtModalidade.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Selecione uma modalidade!");
            out = false;
        } else {
            boolean exigeModalidade;
            // The assignment runs only in this branch; the later branches reuse exigeModalidade.
            if ((exigeModalidade = exigirModalidade()) && Util.desmascarar("/", txtLicitacao.getText()).trim().length() == 0) {
                Util.mensagemAlerta("Digite uma licitação!");
                out = false;
            } else if (usarFichaDespesa && exigeModalidade && !isLicitacaoExiste()) {
                Util.mensagemAlerta("A licitação digitada não está cadastrada!");
                out = false;
            } else if (exigeModalidade && txtProcesso.getText().trim().length() == 0) {
                Util.mensagemAlerta("Digite um processo!");
                out = false;
            } else if (txtProcesso.getText().trim().length() != 0 && !((CampoValor) txtModalidade.getSelectedItem()).getId().equals("5") && verificaProcesso()) {
                Util.mensagemAlerta("Processo inválido!");
                return false;
            } else if (usarFichaDespesa && txtFicha.getSelectedIndex() == -1) {
                JOptionPane.showMessageDialog(this, "É necessário selecionar uma ficha de despesa para a requisição!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else if (usarFichaDespesa && txtSubelemento.getSelectedIndex() == -1) {
                JOptionPane.showMessageDialog(this, "É necessário selecionar uma subelemento para a requisição!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else if (!usarFichaDespesa && convenio.length() != 0 && !isConvenioExiste()) {
                JOptionPane.showMessageDialog(this, "Convênio digitado não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else if (usarFichaDespesa && convenio.isEmpty() && isFichaConvenio()) {
                Util.mensagemAlerta("Ficha de convênio sem vínculo no cadastro! Contate o setor de convênios.");
                out = false;
            } else if (!convenio.isEmpty() && !ult_convenio.equals(convenio) && !isConvenioAtivo()) {
                Util.mensagemAlerta("O convênio da ficha não está ativo. Contate o setor de convênios.");
                out = false;
            } else if (!convenio.isEmpty() && !ult_convenio.equals(convenio) && !convenioVigente()) {
                Util.mensagemAlerta("O convênio da ficha não está vigente. Contate o setor de convênios.");
                out = false;
            } else if (contratoDigitado && !isContratoExiste()) {
                JOptionPane.showMessageDialog(this, "Contrato digitado não existe!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else if (verificarSaldoContrato && contratoDigitado && !Funcao.isContratoNaoVencido(acesso, Util.parseBrStrToDate(txtData.getText()), Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim(), id_orgao)) {
                JOptionPane.showMessageDialog(this, "Contrato digitado está vencido! Verifique se não há aditamentos!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else if (txtTipo.getSelectedIndex() == -1) {
                Util.mensagemAlerta("É necessário selecionar um tipo para a RCMS!");
                out = false;
            } else if (txtRequerente.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, "É necessário digitar o requerente para a requisição!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else if (txtRequerente.getText().length() < 10) {
                JOptionPane.showMessageDialog(this, "O requerente digitado deve ter mais caracteres!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else if (!bloquearPrazo && (txtPrazo.getSelectedItem() == null || !(txtPrazo.getSelectedItem() instanceof CampoValor) && txtPrazo.getSelectedItem().toString().length() == 0)) {
                JOptionPane.showMessageDialog(this, "É necessário digitar um prazo para a requisição!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else if (txtCodDestino.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, "É necessário selecionar um destino para a requisição!", "Atenção", JOptionPane.WARNING_MESSAGE);
                out = false;
            } else if (getIdEstoque() == -1) {
                Util.mensagemAlerta("O usuário não está vinculado a um estoque.");
                out = false;

            } else if (usarFichaDespesa && (convenioObrigatorio = isConvenioObrigatorio()) && convenio.length() == 0) {
                Util.mensagemAlerta("Recurso da ficha exige cadastro de convênio ou fornecedor de terceiro setor. Contate a divisão de orçamento.");
                out = false;
            } else if (usarFichaDespesa && convenioObrigatorio && !isConvenioDaFicha()) {
                Util.mensagemAlerta("O convênio digitado não pertence a ficha selecionada!");
                out = false;
            } else if (isModalidadeContrato() && contrato.length() == 0) {
                Util.mensagemAlerta("A modalidade selecionada exige contrato!");
                out = false;
            } else if (usarFichaDespesa && !contratoDigitado && isFichaExigeContrato()) {
                Util.mensagemAlerta("A ficha selecionada exige um contrato!");
                out = false;
            } else if (!fornecedoresValidosFicha()) {
                out = false;
            } else if (verificarDadosProcesso && !((CampoValor) txtModalidade.getSelectedItem()).getValor().equals("DISPENSA DE LICITAÇÃO") && (!verificarAta() || !verificarLicitacao() || !isAtaVencida())) {
                out = false;
            } else if (contratoDigitado && !fornecedoresContratoValido(contrato)) {
                out = false;
            } else if (contratoDigitado && !verificarPrazoContrato(contrato)) {
                out = false;
            } else if (!fornecedoresSemFiliaisNaMesmaRcms()) {
                out = false;
            } else if (getVlRcms() >= 80000 && contrato.length() == 0 && usarFichaDespesa && (getSubelemento().substring(4, 6).equals("30") || getSubelemento().substring(4, 6).equals("32") || getSubelemento().substring(4, 6).equals("35") || getSubelemento().substring(4, 6).equals("36") || getSubelemento().substring(4, 6).equals("37") || getSubelemento().substring(4, 6).equals("38") || getSubelemento().substring(4, 6).equals("39") || getSubelemento().substring(4, 6).equals("49") || getSubelemento().substring(4, 6).equals("51") || getSubelemento().substring(4, 6).equals("52"))) {
                // The id is parsed as a number, so a non-numeric modality id throws
                // NumberFormatException.
                if (new Integer(((CampoValor) txtModalidade.getSelectedItem()).getId()) == 5 || new Integer(((CampoValor) txtModalidade.getSelectedItem()).getId()) == 6) {
                    Util.mensagemAlerta("O valor da RCMS exige um contrato.");
                    out = false;
                }
            } else if (contrato.length() == 0 && usarFichaDespesa && (getSubelemento().equals("33903910") || getSubelemento().equals("33903969") || getSubelemento().equals("33903616") || getSubelemento().equals("33903615"))) {
                if (!Util.confirmado("Número do contrato não digitado. Confirma?")) {
                    out = false;
                }
            } else if (usarFichaDespesa && isFichaSemSaldo()) {
                // Besides warning the user, this clears purchase authorization through
                // inconsistencia(), which commits.
                try {
                    inconsistencia(acesso.getConexao());
                    Util.mensagemAlerta("Saldo da ficha insuficiente! Outro usuário usou o saldo antes de você salvar a RCMS.");
                    out = false;
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }

            } else if (!isInsercao() && !todosMateriaisPertencemAoSubelemento()) {
                out = false;
            } else if (usarFichaDespesa && !fornecedores.isEmpty() && !Funcao.isModalidadeCorreta(acesso, getElementoDaFicha(), getDespesaDaFicha(), Integer.parseInt(((CampoValor) txtModalidade.getSelectedItem()).getId()), getFornecedorSeForUnico(), Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()), Util.desmascarar(txtContrato.getMask(), txtContrato.getText()), id_orgao)) {
                out = false;
            } else if (!isInsercao() && !isFornecedorPertenceContratoLicitacao()) {
                out = false;
            } else if (!isInsercao() && !isFornecedorPertenceContratoDispensa()) {
                out = false;
            } else if (verificarSaldoContrato && !saldoContrato()) {
                Util.mensagemAlerta("O total requisitado ultrapassa o valor total do contrato.\nVerifique com a divisão de compras se existe aditivo para o contrato!");
                out = false;
            } else if (verificarSaldoContrato && !saldoConvenio()) {
                Util.mensagemAlerta("O total requisitado ultrapassa o valor total do convênio.\nVerifique com a Divisão de Gestão Orçamentária se existem aditamentos para o convênio");
                // Administrators see the warning but out stays true.
                if (!administrador) {
                    out = false;
                }
            } else if (usarFichaDespesa && !tipoContratoDespesa()) {
                Util.mensagemAlerta("A ficha informada não é compatível com a contratação informada no contrato.\nVerifique na divisão de compras se a contratação informada é válida.");
                out = false;
            } else if (verificarLicitaContrato && !id_contrato_licitacao.isEmpty()) {
                Util.mensagemAlerta("Foi informado o número da licitação, mas não o número do contrato. Contrato: " + Util.mascarar("####/####-########", id_contrato_licitacao));
                out = false;
            } else if (!verificarItensProcesso()) {
                out = false;
            } else if (algumFornecedorPenalizado()) {
                out = false;
            } else if (isProcessoDispensa()) {
                Util.mensagemAlerta("O processo digitado é de Dispensa de Licitação e não pode ser usado diretamente.");
                out = false;
            } else if (!verificarFrota()) {
                out = false;
            } else if (usarFichaDespesa && !isFornecedorFichaGastoFixo()) {
                Util.mensagemAlerta("A ficha exige que o fornecedor esteja marcado como gasto fixo");
                out = false;
            } else if (!txtCodFicha.getText().equals("") && isFichaTerceiroSetor() && !isFornecedorTerceiroSetor()) {
                Util.mensagemAlerta("Essa ficha precisa de um fornecedor do terceiro setor!");
                out = false;
            } else if (usarFichaDespesa && !isRecursoConvenio(false, true) && aposPreencherConvenio()) {
                out = false;
            } else if (getSubelemento() != null && (getSubelemento().equals("33903969002") && (txtPlaca.getSelectedItem() == null || txtPlaca.getSelectedItem() == ""))) {
                Util.mensagemAlerta("É necessário selecionar um veículo");
                out = false;
            } else if (validarFinalidadeFundeb && comboFinalidade.getSelectedIndex() == -1 && verificaFundeb()) {
                Util.mensagemAlerta("Selecione uma finalidade Fundeb!");
                out = false;
            } else if (validarReserva && mensagemReserva() && !validaReserva()) {
                out = false;
            }
        }

        // Runs only if every earlier check passed; a true result from isFichaAtiva() rejects the
        // save.
        if (usarFichaDespesa && out && isFichaAtiva()) {
            Util.mensagemAlerta("A ficha não está ativa, contate a divisão de orçamento");
            out = false;
        }

        if (usarFichaDespesa && out && isRecursoAtivo()) {
            Util.mensagemAlerta("O Recurso da ficha não está ativo, contate a divisão de orçamento");
            out = false;
        }

        // Limit and advance-payment checks run only after every other check has passed.
        if (out) {
            verificarLimiteDispensa();
            if (usarFichaDespesa) {
                if (validarAdiantamento && !verificaAdiantamento()) {
                    // Returns at once; verificaAdiantamento() is left to report its own reason.
                    return false;
                } else if (validarAdiantamento && chkAdiantamento.isSelected() && !fornecedores.isEmpty() && !isPessoaFisica(false)) {
                    Util.mensagemAlerta("Foi selecionado fornecedor Pessoa Juridica e marcada a opção de adiantamento,\nde acordo com a Lei de Adiantamentos, somente poderá ser concedido adiantamento a Pessoa\nFísica, favor verificar.");
                    out = false;
                } else if (validarAdiantamento && isDespesaVpd() && !fornecedores.isEmpty() && !isPessoaFisica(false)) {
                    Util.mensagemAlerta("Foi selecionado fornecedor Pessoa Juridica e o subelemento selecionado é de uso exclusivo para adiantamento,\nde acordo com a Lei de Adiantamentos, somente poderá ser concedido adiantamento a Pessoa\nFísica, favor verificar.");
                    out = false;
                } else if (validarAdiantamento && isAdiantamentoInvalido()) {
                    out = false;
                }
            }
        }

        return out;
    }

    private boolean verificaProcesso() {
        String sql = "SELECT COUNT(*) \n"
                + "FROM LICITACAO_PROCESSO LP\n"
                + "WHERE LP.PROCESSO = " + Util.quotarStr(txtProcesso.getText());
        // COUNT(*) always returns exactly one row, so index 0 is present.
        Vector v = acesso.getMatrizPura(sql);
        Object l[] = (Object[]) v.get(0);
        Integer count = (Integer) l[0];
        // Returns true, meaning the process is invalid, only when the process is absent from
        // LICITACAO_PROCESSO and the contract's contratacao is not 4, 97 or 98.
        if (count > 0) {
            return false;
        }
        if (verificaContrato()) {
            return false;
        }
        return true;
    }

    private boolean verificaContrato() {
        boolean retorno = false;
        String sql = "SELECT C.ID_CONTRATACAO FROM CONTABIL_CONTRATO C\n"
                + " WHERE C.ID_CONTRATO = " + Util.quotarStr(txtContrato.getText().replaceAll("[^,0-9]", ""));
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // If several rows match, only the last one decides. With no row the result is false.
        while (qry.next()) {
            retorno = qry.getString(1).equals("4")
                    || qry.getString(1).equals("97")
                    || qry.getString(1).equals("98");
        }
        return retorno;
    }

}
