package comum.rcms;

import componente.Acesso;
import componente.Callback;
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
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import relatorio.RptRCMS;

@SuppressWarnings("unchecked")
public class RCMSCad extends ModeloCadastro {

    Acesso acesso;

    private String[] chaveRcms; // 0-id; 1-exerc.; 2-orgao; 3-ficha despesa
    private List<Fornecedor> fornecedores = new LinkedList<Fornecedor>();
    /** Id do fornecedor que é para ser deletado */
    private Stack fornecedoresARemover = new Stack();
    /**
     * This stays null until the RCMS has been inserted.
     */
    private Integer id_rcms = null;
    String id_orgao;
    int id_exercicio;
    boolean usarFichaDespesa;
    boolean somenteLeitura;
    private String id_usuario;
    private String rodape;
    private String assinatura;
    private String cargo;
    private String mensagem;
    /**
     * Subelementos que são serviço
     */
    private Set<String> subelementoServico = new HashSet<String>();
    private boolean administrador;
    /**
     * Indica se o saldo do contrato deve ser verificado no ato do salvamento
     */
    Boolean verificarSaldoContrato;
    /** Se o RCMS seguirá as regras de limite de dispensa por subelemento */
    private boolean limiteDispensaSubelemento;
    /** Cotação da RCMS */
    RCMSCotacao cotacao;
    private boolean prazoPgto;
    private boolean validarAdiantamento;
    private boolean pesquisarFornecedor;
    private JButton btnAdicionarFornecedor;
    private JButton btnIncluir;
    private JButton btnSalvar;
    private JButton btnSalvarSomente;
    private JCheckBox chkAdiantamento;
    private JCheckBox chkAutorizado;
    private JCheckBox chkServico;
    private JTextField txtAplicacaoFicha;
    private EddyFormattedTextField txtCodSubelemento;
    private EddyFormattedTextField txtConvenio;
    private EddyFormattedTextField txtData;
    private JComboBox txtFicha;
    private JTextField txtRecurso;
    private EddyNumericField txtSaldoFicha;
    public JComboBox txtSubelemento;
    private JTextField txtUnidade;

    
    private boolean isFichaSemSaldo() {
        double vl;
        if (!isInsercao()) {
            Vector<Object[]> v = acesso.getVector("select DATA from RCMS where ID_RCMS = "
                    + chaveRcms[0] + " and ID_ORGAO = " + chaveRcms[2] + " and ID_EXERCICIO = "
                    + chaveRcms[1]);
            java.sql.Date dtAnterior = (java.sql.Date) v.get(0)[0];
            Date dt = Util.parseBrStrToDate(this.txtData.getText());
            // When an existing RCMS has its date moved earlier than the stored date, its own total
            // counts against the ficha balance. Otherwise only the balance shown is checked. This
            // assumes the stored row exists, because v.get(0) is read without a check.
            if (dt.getTime() < dtAnterior.getTime()) {
                vl = getVlRcms();
            } else {
                vl = 0;
            }
        } else {
            vl = 0;
        }
        return Util.parseBrStrToDouble(this.txtSaldoFicha.getText()) - vl < 0;
    }

    double getVlRcms() {
        return Funcao.getCalculoTotalRcms(acesso.getConexao(), getId_rcms(), id_orgao, id_exercicio);
    }

    private boolean isConvenioObrigatorio() {
        // A convenio is required when the ficha is flagged 'S' or a third party is a winning
        // supplier. With no ficha selected, only the third-party rule applies.
        boolean terceiro = possuiTerceiroFornecedorVencedor();
        CampoValor cv = (CampoValor) txtFicha.getSelectedItem();
        if (cv == null) {
            return terceiro;
        }
        String sql = "SELECT CONVENIO FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = " + cv.getId()
                + " AND ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND ID_EXERCICIO = " + id_exercicio;
        Vector v = acesso.getMatrizPura(sql);
        // This assumes the selected ficha exists for this órgão and exercise, because v.get(0) is
        // read without a check.
        String convenio = Util.extrairStr(((Object[]) v.get(0))[0]);
        return convenio.equals("S") || terceiro;
    }

    /**
     * Exibe os itens da ficha em seus respectivos campos.
     */
    private void exibirItensFicha() {

        // These fields are cleared first, so no stale values remain when no ficha is selected or
        // the query returns no row.
        txtRecurso.setText(null);
        txtUnidade.setText(null);
        txtAplicacaoFicha.setText(null);

        if (txtFicha.getSelectedItem() != null) {
            String id_ficha = ((CampoValor) txtFicha.getSelectedItem()).getId();
            String sql = "SELECT FD.ID_RECURSO, R.NOME, FD.ID_UNIDADE || ' - ' || U.NOME AS UNIDADE, "
                    + " FD.ID_APLICACAO || ' ' || AP.NOME FROM CONTABIL_FICHA_DESPESA FD"
                    + "\nINNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FD.ID_RECURSO"
                    + "\nINNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FD.ID_UNIDADE AND U.ID_ORGAO = FD.ID_ORGAO AND U.ID_EXERCICIO = FD.ID_EXERCICIO"
                    + "\nINNER JOIN CONTABIL_RECURSO AP ON AP.ID_RECURSO = FD.ID_APLICACAO"
                    + "\nWHERE FD.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND FD.ID_EXERCICIO = " + id_exercicio
                    + " AND FD.ID_FICHA = " + id_ficha;
            Vector v = acesso.getMatrizPura(sql);
            if (v.isEmpty()) {
                return;
            }
            Object[] l = (Object[]) v.get(0);
            txtRecurso.setText(Util.extrairStr(l[0]) + " " + Util.extrairStr(l[1]));
            txtUnidade.setText(Util.mascarar("##.##.##*", Util.extrairStr(l[2])));
            txtAplicacaoFicha.setText(Util.extrairStr(l[3]));
            calcularSaldo();
            // atualiza convenio
            sql = "select ID_CONVENIO from CONTABIL_CONVENIO_FICHA where ID_FICHA = " + id_ficha + " and ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " and ID_EXERCICIO = " + id_exercicio;
            String id_convenio = acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
            // The convenio field is cleared only when the ficha has no linked convenio.
            if (id_convenio == null) {
                txtConvenio.setText("");
            }
            isRecursoConvenio(true, true);
            aposPreencherConvenio();
        }
    }

    /**
     * Salva o RCMS caso esteja a inseri-lo. Caso contrário, não faz nada.
     */
    private synchronized boolean salvarRCMS() {
        // Only an insertion is saved here. When editing, this returns true without writing
        // anything.
        if (isInsercao()) {
            if (salvar()) {
                if (aplicar()) {
                    return true;
                } else {
                    // If salvar() succeeds but aplicar() fails, the form is closed before the
                    // error is shown.
                    fechar();
                    Util.erro("Falha ao inserir RCMS.", getUltimaMsgErro());
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    private Fornecedor adicionarFornecedor() {
        // The RCMS must be saved first, so the new supplier is created with a real id_rcms instead
        // of -1.
        if (!salvarRCMS()) {
            return null;
        }
        // cria o fornecedor
        final Fornecedor f = new Fornecedor(acesso, id_orgao, getId_rcms(), id_exercicio);
        // With an advance, or without a ficha, the legal-entity restriction is lifted. When
        // advances are validated, an advance accepts only natural persons.
        if (chkAdiantamento.isSelected() || !usarFichaDespesa) {
            f.setSomentePessoaJuridica(false);
            if (validarAdiantamento && chkAdiantamento.isSelected()) {
                f.setSomentePessoaFisica(true);
            }
        } else {

            String elementoStr = getElementoDaFicha();
            if (elementoStr != null) {
                int elemento = Integer.parseInt(elementoStr);
                // Elements 30, 39 and 52 accept only legal entities, and 36 accepts only natural
                // persons. Any other element sets no restriction.
                if ((elemento == 30 || elemento == 39 || elemento == 52)) {
                    f.setSomentePessoaJuridica(true);
                } else if ((elemento == 36)) {
                    f.setSomentePessoaFisica(true);
                }
            }
        }

        // cria o Callback de exclusão física de fornecedor
        Fornecedor.Callback aposRemoverFisicamente = new Fornecedor.Callback() {
            // Physical deletions are only queued here. The rows are deleted later, in
            // removerFornecedores().
            public void acao(int id_fornecedor) {
                fornecedoresARemover.push(id_fornecedor);
            }
        };
        // cria o Callback de exclusão de fornecedor
        Callback aposRemover = new Callback() {
            public void acao() {
                // This only drops the supplier from the in-memory list. Database rows are not
                // touched.
                fornecedores.remove(f);
            }
        };
        // configura o Callback no Fornecedor
        f.setAposRemover(aposRemover);
        f.setAposRemoverFisicamente(aposRemoverFisicamente);
        f.setSomenteLeitura(somenteLeitura);
        // verifica se está pesquisando fornecedor
        f.setPesquisaFornecedor(pesquisarFornecedor);
        // add o fornecedor
        fornecedores.add(f);
        // coloca o foco no campo CPF/CNPJ
        if (this.getParent() != null) {
            f.obterFocoNoCPFCNPJ();
        }
        return f;
    }

    /**
     * Remove os fornecedores marcados para exclusão
     */
    private void removerFornecedores() {
        // verificar se vai remover algum fornecedor
        boolean reprocessarVencedor = !fornecedoresARemover.isEmpty();
        // remove os fornecedores marcados
        while (!fornecedoresARemover.isEmpty()) {
            int id_fornecedor = Util.extrairInteiro(fornecedoresARemover.pop());
            String sql = "DELETE FROM RCMS_FORNECEDOR WHERE ID_FORNECEDOR = " + id_fornecedor
                    + " AND ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " AND ID_RCMS = " + getId_rcms();
            // A failed DELETE is reported but does not stop the loop. The quotation is still
            // refreshed and the remaining ids are still processed.
            if (!acesso.executarSQL(sql)) {
                Util.erro("Falha ao remover fornecedor.", acesso.getUltimaMensagem());
            }
            cotacao.atualizarCotacao();
        }
        if (reprocessarVencedor) {
            cotacao.reprocessarVencedores();
        }
    }

    /**
     * Verifica se não foi inserido nenhum fornecedor no RCMS em questão
     * @return T=não foi adicionado fornecedor algum; F=há fornecedor(es) vinculado(s)
     */
    private boolean semFornecedor() {
        String c = "ID_RCMS = " + getId_rcms() + " AND ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND ID_EXERCICIO = " + id_exercicio;
        // This is true only when no supplier row exists for this RCMS key.
        return acesso.nItens("RCMS_FORNECEDOR", c) == 0;
    }

    public int getId_rcms() {
        // An unsaved RCMS yields -1, so queries built with it match no rows.
        return id_rcms == null ? -1 : id_rcms;
    }

    public void setId_rcms(Integer id_rcms) {
        this.id_rcms = id_rcms;
    }

    private boolean fornecedoresContratoValido(String id_contrato) {
        // An unsaved RCMS, or one with no suppliers, passes without any query.
        if (id_rcms == null || fornecedores.isEmpty()) {
            return true;
        }
        try {
            Connection c = acesso.getConexao();
            boolean out = true;
            Conjunto conj = new Conjunto();
            for (Fornecedor f : fornecedores) {
                conj.addElemento(f.getId_fornecedor() + "");
            }
            // obtém fornecedores válidos
            String sql = "select F.ID_FORNECEDOR, F.ID_TIPO from FORNECEDOR F\n"
                    + "where F.ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " and F.ID_FORNECEDOR in " + conj;
            Set<Integer> forn = new HashSet<Integer>();
            Set<Integer> tipos = new HashSet<Integer>();
            ResultSet rs = c.createStatement().executeQuery(sql);
            try {
                while (rs.next()) {
                    forn.add(rs.getInt(1));
                    tipos.add(rs.getInt(2));
                }
            } finally {
                rs.getStatement().close();
            }
            // obtém os fornecedores dos contratos
            sql = "select F.ID_FORNECEDOR from CONTABIL_CONTRATO C\n"
                    + "inner join FORNECEDOR F on F.ID_FORNECEDOR = C.ID_FORNECEDOR and F.ID_ORGAo = C.ID_ORGAO\n"
                    + "where C.ID_ORGAO = " + Util.quotarStr(id_orgao) + " and "
                    + "C.ID_CONTRATO = " + Util.quotarStr(id_contrato);
            rs = c.createStatement().executeQuery(sql);
            try {
                // Only the first row is compared, so a contract is matched against a single
                // supplier id.
                if (rs.next()) {
                    if (!forn.contains(rs.getInt(1))) {
                        Util.mensagemAlerta("O fornecedor infomado nesta RCMS não é o mesmo informado no contrato!");
                        out = false;
                    }
                } else {
                    Util.mensagemAlerta("O contrato selecionado não está vinculado a nenhum fornecedor!");
                    out = false;
                }
            } finally {
                rs.getStatement().close();
            }
            // verifica se o tipo do fornecedor condiz com o da ficha
            String elementoStr = getElementoDaFicha();
            if (elementoStr != null) {
                int elemento = Integer.parseInt(elementoStr);
                // In this check an advance lifts the legal-entity rule for elements 30, 39 and 52.
                if ((elemento == 30 || elemento == 39 || elemento == 52) && !chkAdiantamento.isSelected()) {
                    // apenas juridica
                    if (tipos.contains(2)) { // um físico encontrado
                        Util.mensagemAlerta("A ficha de despesa da RCMS só permite fornecedores de Pessoa Jurídica!");
                        out = false;
                    }
                } else if (elemento == 36) {
                    // somente física
                    if (tipos.contains(1)) { // um jurídico encontrado
                        Util.mensagemAlerta("A ficha de despesa da RCMS só permite fornecedores de Pessoa Física!");
                        out = false;
                    }
                }
            }
            if (!out) { // inconsistencia encontrada
                inconsistenciaFornecedores(c);
            }
            return out;
        } catch (SQLException ex) {
            Util.erro("Falha ao validar fornecedor do contrato.", ex);
            return false;
        }
    }

    /**
     * Verifica se os tipos dos fornecedores da RCMS condizem com o elemento da ficha de despesa
     */
    private boolean fornecedoresValidosFicha() {
        // An RCMS without a ficha, unsaved, or with no suppliers passes without any query.
        if (!usarFichaDespesa || id_rcms == null || fornecedores.isEmpty()) {
            return true;
        }
        try {
            Connection c = acesso.getConexao();
            boolean out = true;
            String elementoStr = getElementoDaFicha();
            // Here 0 is only a placeholder. The checks below are skipped when the ficha has no
            // element.
            int elemento = elementoStr != null ? Integer.parseInt(elementoStr) : 0;
            for (Fornecedor f : fornecedores) {
                String sql = "select f.ID_TIPO, f.NOME from FORNECEDOR F\n"
                        + "where F.ID_ORGAO = " + Util.quotarStr(id_orgao)
                        + "\nand F.ID_FORNECEDOR = " + f.getId_fornecedor();
                ResultSet rs = c.createStatement().executeQuery(sql);
                // Every supplier is checked, so all mismatches are alerted before returning false.
                if (rs.next() && elementoStr != null) {
                    // This check covers only elements 39 and 52. An advance lifts only the
                    // natural-person case.
                    if (elemento == 39 || elemento == 52) {
                        // apenas juridica
                        if (rs.getInt(1) == 2 && !chkAdiantamento.isSelected()) { // um físico encontrado
                            Util.mensagemAlerta("A Ficha de Despesa é de Pessoa Jurídica/Bem Permanente e o fornecedor '"
                                    + rs.getString(2) + "' dever ser também pessoa jurídica.");
                            out = false;
                        }
                    } else if (elemento == 36) {
                        // somente física
                        if (rs.getInt(1) == 1) { // um jurídico encontrado
                            Util.mensagemAlerta("A Ficha de Despesa é de pessoa física e o fornecedor '"
                                    + rs.getString(2) + "' dever ser também pessoa física.");
                            out = false;
                        }
                    }
                }

                rs.getStatement().close();
            }
            if (!out) { // inconsistencia encontrada
                inconsistenciaFornecedores(c);
            }
            return out;
        } catch (SQLException ex) {
            Util.erro("Falha ao validar fornecedores.", ex);
            return false;
        }
    }

    /**
     * Seta se o saldo do contrato será verificado ao salvar a RCMS
     */
    public void setVerificarSaldoContrato(Boolean verificarSaldoContrato) {
        this.verificarSaldoContrato = verificarSaldoContrato;
    }

    /**
     * Indica se a RCMS segue o limite de dispensa por subelemento.
     *
     * @return T=possui limite; F=não possui limite
     */
    public boolean isLimiteDispensaSubelemento() {
        return limiteDispensaSubelemento;
    }

    public void setLimiteDispensaSubelemento(boolean limiteDispensaSubelemento) {
        this.limiteDispensaSubelemento = limiteDispensaSubelemento;
    }

    /**
     * Obtém o id do único fornecedor vinculado a esse RCMS.
     * @return Id do fornecedor (unico) ou null, caso não haja exatamente um fornecedor
     */
    private Integer getFornecedorSeForUnico() {
        // Zero or several suppliers both yield null.
        if (fornecedores.size() == 1) {
            return fornecedores.get(0).getId_fornecedor();
        } else {
            return null;
        }
    }

    static interface CallbackBloquearRcms {

        void bloquearRcms(boolean bloquear, boolean limparFornecedores);
    }

    static enum StatusTabela {

        INSERCAO, ALTERACAO, NAVEGACAO
    }

    private boolean todosMateriaisPertencemAoSubelemento() {
        // determina se se o subelemento selecionado é compativel com os produtos selecionados no item
        if (usarFichaDespesa && !isServico()) {
            String sql = "select ID_MATERIAL from RCMS_ITEM where ID_RCMS = " + getId_rcms()
                    + " and ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
            Vector<Object[]> v = acesso.getVector(sql);
            boolean saida = true;
            // This needs a selected subelement. With none selected, the cast gives null and
            // getId() throws.
            int id_regdespesa = Integer.parseInt(((CampoValor) txtSubelemento.getSelectedItem()).getId());
            StringBuffer sb = new StringBuffer();
            int count = 0;
            for (Object[] lin : v) {
                String id_material = Util.extrairStr(lin[0]);
                boolean dosubelemento;
                // Before 2013 the material is matched by the subelement register id. From 2013 it
                // is matched by the first 8 digits of the unmasked subelement code, read through a
                // new transaction.
                if (id_exercicio < 2013) {
                    dosubelemento = Funcao.isMaterialSubelemento(acesso, getIdEstoque(), id_material, id_regdespesa);
                } else {
                    String id_despesa = Util.desmascarar(".", txtCodSubelemento.getText()).substring(0, 8);
                    dosubelemento = Funcao.isMaterialSubelemento2013(
                            acesso.novaTransacao(), getIdEstoque(), id_material, id_despesa);
                }
                saida &= dosubelemento;
                if (!dosubelemento) { // formata o código
                    String extra;
                    // A line break is added after every 12th offending code, so long lists wrap in
                    // the alert.
                    if (++count == 12) {
                        count = 0;
                        extra = "\n";
                    } else {
                        extra = "";
                    }
                    String cod_material = id_material;
                    // An empty material id is a service line, so it is shown as "Serviço" instead
                    // of being masked.
                    if (cod_material.length() == 0) {
                        cod_material = "Serviço";
                    } else {
                        cod_material = Util.mascarar("###.####", id_material);
                    }
                    if (sb.length() == 0) {
                        sb.append(cod_material).append(extra);
                    } else {
                        sb.append("; ").append(cod_material).append(extra);
                    }
                }
            }
            if (!saida) {
                String msg = "O(s) material(is) abaixo não pertence(m) ao sub-elemento selecionado:\n" + sb;
                Util.mensagemAlerta(msg);
            }
            return saida;
        } else if (usarFichaDespesa && isServico()) {
            String sql = "select ID_MATERIAL from RCMS_ITEM where ID_RCMS = " + getId_rcms()
                    + " and ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
            EddyDataSource.Query qry = acesso.newQuery(sql);
            // Only the first item row is checked. A service RCMS fails if that row has a material
            // id.
            if (qry.next()) {
                if (!qry.getString(1).equals("")) {
                    Util.mensagemAlerta("Materiais não compativeis com o sub-elemento selecionado. Verifique!");
                    return false;
                }
                return true;
            }
            return true;

        }
        return true;
    }

    boolean isServico() {
        if (usarFichaDespesa) {
            // With a ficha, service status comes from the selected subelement. Without one, it
            // comes from the checkbox.
            return subelementoServico.contains(getSubelemento());
        } else {
            return chkServico.isSelected();
        }
    }

    int getIdSubelemento() {
        CampoValor cv = (CampoValor) txtSubelemento.getSelectedItem();
        if (cv == null) {
            // With no subelement selected, this returns 0.
            return 0;
        } else {
            return Integer.parseInt(cv.getId());
        }
    }

    /**
     * Faz a impressão da RCMS.
     */
    private void imprimirRcms() {
        // LEFT JOINs keep an RCMS without items printable. DISTINCT collapses item rows repeated
        // by the RCMS_FORNECE_ITEM join.
        String sql = "SELECT DISTINCT R.ID_RCMS, R.DATA, R.PRAZO, R.ID_FICHA, NULL AS NULO, R.ID_MODALIDADE, D.ID_DESPESA, D.NOME, S.ID_DESPESA, S.NOME,\n"
                + "NULL as ID_APLICACAO, R.OBSERVACAO, R.ID_DESTINO, R.REQUERENTE, R.ID_ESTOQUE, U.ID_UNIDADE, U.NOME, E.ID_UNIDADE, E.NOME, \n"
                + "IR.QUANTIDADE, IR.UNIDADE, IR.ID_MATERIAL, IR.DESCRICAO, "
                + "IR.ID_REGRCMS, R.ID_ORGAO, R.ID_EXERCICIO, R.ID_PROCESSO, R.ID_LICITACAO, R.ATA_REGISTRO, R.USUARIO, R.BLOQUEADO, "
                + "R.PLACA_VEICULO, R.ID_CONTRATO, EM.DESCRICAO, R.TIPO_RCMS\n"
                + "FROM RCMS R\nLEFT JOIN RCMS_ITEM IR ON IR.ID_RCMS = R.ID_RCMS AND IR.ID_ORGAO = R.ID_ORGAO AND IR.ID_EXERCICIO = R.ID_EXERCICIO"
                + "\nLEFT JOIN RCMS_FORNECE_ITEM FR ON FR.ID_REGRCMS = IR.ID_REGRCMS"
                + "\nLEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = R.ID_FICHA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO"
                + "\nLEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
                + "\nLEFT JOIN CONTABIL_DESPESA S ON S.ID_REGDESPESA = R.ID_SUBELEMENTO"
                + "\nLEFT JOIN CONTABIL_UNIDADE E ON E.ID_UNIDADE = FH.ID_UNIDADE AND E.ID_EXERCICIO = FH.ID_EXERCICIO"
                + "\nLEFT JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = E.ID_PARENTE AND U.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "LEFT JOIN ESTOQUE_MATERIAL EM ON IR.ID_MATERIAL = EM.ID_MATERIAL\n";

        sql += "\nWHERE R.ID_RCMS = " + getId_rcms() + " AND R.ID_EXERCICIO = " + id_exercicio
                + " AND R.ID_ORGAO = " + Util.quotarStr(id_orgao);
        // This keeps the items in register order in the report.
        sql += "\nORDER BY IR.ID_REGRCMS";
        RptRCMS rpt = new RptRCMS(acesso, false, sql, id_exercicio, id_orgao, rodape, id_usuario, usarFichaDespesa, assinatura, cargo, mensagem, prazoPgto, false);
        rpt.emitirRelatorio();
    }

    @Override
    public synchronized boolean aplicar() {
        // chamada forçada ao focus lost para atualizar o contrato e a ata antes de salvar
        txtContratoFocusLost(null);
        txtAtaFocusLost(null);
        if (super.aplicar()) {
            // Suppliers are saved only after the RCMS itself is saved.
            salvarFornecedores();
            if (isServico()) {
                cotacao.processarServicoFornecedor();
            }
            // An unauthorized RCMS is still saved and still returns true. The message is
            // informational only.
            if (!chkAutorizado.isSelected()) {
                Util.mensagemInformacao("A RCMS não foi autorizada para compra, ou seja, ela não será visualizada no setor de compras para\nimportação.");
            }
            return true;
        } else {
            return false;
        }
    }

    public void setSomenteLeitura(boolean somenteLeitura) {
        boolean b;
        // An administrator always gets an editable form, whatever the argument says.
        if (administrador) {
            b = true;
            this.somenteLeitura = false;
        } else {
            this.somenteLeitura = somenteLeitura;
            b = !somenteLeitura;
        }
        btnAdicionarFornecedor.setEnabled(b);
        btnIncluir.setEnabled(b);
        btnSalvar.setEnabled(b);
        btnSalvarSomente.setEnabled(b);
    }
}
