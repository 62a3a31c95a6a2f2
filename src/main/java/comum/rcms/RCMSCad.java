/*
 * Builds and validates one RCMS purchase requisition: the RCMS row, the suppliers linked to it in
 * RCMS_FORNECEDOR and, through the RCMSItens, RCMSCotacao and RCMSImportarLicitacao panels, its
 * items, quotation and imported bid. The constructor builds the Swing components on a worker
 * thread behind a modal progress dialog. It then either starts a blank record or loads the stored
 * one and computes the budget balances. A new requisition is first written with a negative key and
 * EXCLUIDA = 'S' so items and suppliers can hang off it, and positivarIdRcms gives it a positive
 * key on the final save. salvar is the validation chain, stopping at the first failed check, and
 * four ObterSaldos objects supply {limit, committed} pairs for ficha, contract, convênio and
 * dispensation limit.
 */
package comum.rcms;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyListModel;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;
import comum.cadastro.ConvenioCad;
import comum.cadastro.Despesa;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.janela.DlgLista;
import eddydata.modelo.janela.DlgProgresso;
import eddydata.sql.Conjunto;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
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
import javax.swing.SwingConstants;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptRCMS;

/**
 * Form for one RCMS record. It has a hidden warning bar on top, a bottom strip with the save
 * buttons and the dotação/cota balances, and four tabs in the center. It extends ModeloCadastro.
 *
 * Registration form for an RCMS. The body, items, quotation and expense tabs share the RCMS key,
 * the item table and the supplier panels kept in these fields.
 */
@SuppressWarnings("unchecked")
public class RCMSCad extends ModeloCadastro {

    /* Atributos de Formulário */
    Acesso acesso;

    /**
     * Key of the loaded record as {ID_RCMS, ID_EXERCICIO, ID_ORGAO}. Queries paste elements 0 to 2
     * into SQL unchanged, so element 2 must already be a quoted literal, as aposInserir builds it
     * with Util.quotarStr. setChaveValor parses element 0 as the integer number of the
     * requisition, so it must hold digits only.
     */
    private String[] chaveRcms; // 0-id; 1-exerc.; 2-orgao; 3-ficha despesa
    /**
     * True while txtCodFichaFocusLost moves the ficha combo itself. The combo's own action handler
     * then skips reloading details, subelements and convênio and skips updating ult_ficha, because
     * the focus handler does all of that once afterwards.
     */
    private boolean mudando_valor = false;
    // Fornecedores da RCMS
    private List<Fornecedor> fornecedores = new LinkedList<>();
    /** Id do fornecedor que é para ser deletado */
    private Stack fornecedoresARemover = new Stack();
    /**
     * Run after fechar closes the form, so the opener can refresh its list; when null nothing
     * extra happens on close.
     */
    private Callback callback;
    /**
     * Number of the requisition in use. It is null before the first insert, and getId_rcms then
     * answers -1. It is negative while a new requisition is only the draft row written with
     * camposExtrasInserir, and it holds the positive generator value after positivarIdRcms.
     */
    private Integer id_rcms = null;
    
    String id_orgao;                        // ------|
    private String id_unidade;                          // -- Informações sobre usuário
    int id_exercicio;                       // ------|
    /**
     * Stock used for new records and as the filter for destino lookups by name or code. For stored
     * records getIdEstoque prefers the stock already recorded on the items.
     */
    private int id_estoque;
    boolean usarFichaDespesa;               // Define se usará ou não o campo de ficha de despesa (nos casos em que ele não apareceria)
    /**
     * When true, the first save of a new record prints it through imprimirRcms right after its key
     * becomes positive, in both Salvar & Novo and Salvar & Fechar.
     */
    private boolean salvarImprimir;
    /**
     * Mirrors the BLOQUEADO column. setBloqueado changes it, verificarLimiteDispensa decides it on
     * save, and camposExtrasSalvar writes it back as 'S' or 'N'.
     */
    private boolean bloqueado;
    /**
     * Whether this user may lift a block. The unblock button appears only when this flag and
     * bloqueado are both true.
     */
    private boolean podeDesbloquear;
    /**
     * Copied into every new Fornecedor panel. setSomenteLeitura keeps it false for administrators,
     * whatever the status of the requisition.
     */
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
    /**
     * Administrators see every ficha, skip the date rules of isDataValida and stay editable after
     * printing. They keep the ficha fields enabled when items exist, and an exceeded convênio
     * balance only warns them instead of refusing the save.
     */
    private boolean administrador;
    /**
     * Enables isDataCompraMenor in salvar, which refuses an RCMS dated after the latest purchase
     * order (COMPRA) of the orgao and year.
     */
    private boolean bloquearRcmsDataOf;
    /**
     * When true, salvar also runs verificarAta, verificarLicitacao and isAtaVencida, but only for
     * modalidades whose name is not "DISPENSA DE LICITAÇÃO".
     */
    private boolean verificarDadosProcesso;
    /**
     * Set on load to whether the stored record has a ficha chosen. setModoEdicaoSomente copies it
     * into usarFichaDespesa, so edit-only mode follows the record and not the caller's flag.
     */
    private boolean usandoFichaDespesa = false;
    /**
     * With cotaMensal or cotaAnual set, the cota comes from Funcao.getCotaRcms for the month of
     * the RCMS date. With neither set, the cota pair is the ficha budget itself, so cota and
     * dotação show the same figures.
     */
    private boolean cotaMensal;
    private boolean cotaAnual;

   /**
    * True until the loading thread in the constructor finishes. While it is true, calcularSaldo
    * does nothing, buscarDestino(int) drops the stock filter so a stored destino still resolves,
    * and the items and import tab handlers skip their save steps.
    */
   private boolean iniciando = true;
    boolean exibirSaldo = true;
    /**
     * True for a requisition started in this form: set by novoRegistro and copied from isInsercao
     * after loading. It decides whether a save renumbers the key and whether Cancelar offers to
     * delete the draft. It also decides whether the contract and convênio balances add this RCMS's
     * own winning items, which the open-RCMS queries miss while the draft is still excluded.
     */
    private boolean inserindo;
    /**
     * Passed to Funcao.cadastrarConvenio when the user registers a convênio from this form.
     */
    private int competencia;
    /**
     * When false and the user is tied to a unit, fichas flagged GASTO_FIXO = 'S' are left out of
     * the ficha combo; administrators without a unit always see them.
     */
    private boolean exibirFichaGastoFixo = false;
    /**
     * When true, atualizarMensagem makes a printed RCMS read-only for anyone who is not an
     * administrator, with a notice, whatever its authorization status.
     */
    private boolean bloquearRcmsAoImprimir;
    boolean itemOrdenarNome;
    /**
     * Takes the date from the server clock: the date field becomes read-only, setData uses
     * CURRENT_TIMESTAMP and isDataValida also demands the server's current month.
     */
    private boolean dataServidor;
    /**
     * Shows the vehicle label and combo and makes verificarFrota enforce the plate rules; when
     * false the vehicle fields are hidden and verificarFrota passes at once.
     */
    private boolean inserirPlaca;

    /**
     * Raised while txtCodSubelementoKeyReleased selects a combo entry from the typed code.
     * txtSubelementoActionPerformed then leaves the code field alone, so it does not rewrite the
     * text the user is still typing.
     */
    private boolean buscandoSubelemento = false;
    /**
     * Turns on the checks that the supplier belongs to the typed contract or bid, and the rule
     * that a licitação with a registered contract also needs the contract number typed.
     */
    private boolean verificarLicitaContrato;
    /**
     * Indica se o saldo do contrato deve ser verificado no ato do salvamento
     */
    Boolean verificarSaldoContrato;
   /**
    * Passed to RCMSItens. It also enables verificarItensProcesso and verificarItensAtaRegistro;
    * with it off both pass at once.
    */
   private boolean verificarItensLicitacao;
    /** Se o RCMS seguirá as regras de limite de dispensa por subelemento */
    private boolean limiteDispensaSubelemento;
    /**
     * Panel of the fourth tab, built by iniciarTabLicitacao while initComponents runs.
     */
    private RCMSImportarLicitacao importarLicitacao;
    /**
     * Item table panel, created by the loading thread. Many checks read its eddyModel, where
     * column 0 holds the quantity, column 1 the material code and column 3 the description.
     */
    RCMSItens itens;
    /**
     * Processo as loaded, or as set by the unblock button. isProcessoDispensa does not refuse the
     * dispensation processo while the field still holds exactly this value.
     */
    private String ult_processo;

    /**
     * Edit-only mode, set by setModoEdicaoSomente. While it is true, inconsistencia leaves the
     * purchase authorization untouched.
     */
    private boolean edicaoSomente;
    /**
     * Unmasked convênio as loaded, empty for new records. salvar re-checks that the convênio is
     * active and in force only when the field differs from this value.
     */
    private String ult_convenio = "";
    /**
     * Plates parsed by verificarFrota from the vehicle field and joined with ';' by
     * camposExtrasSalvar into PLACA_VEICULO; for example ["ABC1234", "XYZ9876"] is stored as
     * "ABC1234;XYZ9876;".
     */
    private ArrayList<String> vplacas = new ArrayList<String>();
    /** Cotação da RCMS */
    RCMSCotacao cotacao;
    private Boolean naoVerificardDataContrato;

    /**
     * Passed to the RptRCMS report when the requisition is printed.
     */
    private boolean prazoPgto;
    /**
     * Passed to RCMSCotacao when the loading thread creates it.
     */
    private boolean arredondarItens;
    /**
     * Set once the modal loading dialog returns. Until then txtFichaActionPerformed skips the
     * convênio lookup, so loading a record does not overwrite the convênio stored with it.
     */
    private boolean iniciado = false;
    /**
     * When true, txtAtaFocusLost copies the ata's prazo without first checking that the ata
     * exists.
     */
    private boolean naoVerificarAta;
    /**
     * When true, the prazo combo is never filled and PRAZO is saved as null. The checks comparing
     * the chosen prazo with a contract or ata only report nothing; the code field is still
     * overwritten.
     */
    private boolean bloquearPrazo;
    /**
     * Enables the advance-payment rules: subelement filtering by ID_VPDADIANTA, forcing modalidade
     * 9 and the physical or legal person checks on suppliers.
     */
    private boolean validarAdiantamento;
    /**
     * Passed to each new Fornecedor panel through setPesquisaFornecedor.
     */
    private boolean pesquisarFornecedor;
    /**
     * When true, salvar demands a Fundeb finalidade whenever verificaFundeb finds that the ficha's
     * application belongs to one of its prefixes.
     */
    private boolean validarFinalidadeFundeb;
    /**
     * Passed to Funcao.getOrcadaDespesaRcms in every balance lookup. It also makes the reserva
     * combo fill when processo or ficha change and be checked by validaReserva on save.
     */
    private boolean validarReserva;
    private boolean habilitarImportLicitacao;

    // Retorna o saldo da ficha e o saldo da cota
    ItemFornecedor.ObterSaldos obterSaldosFicha = new ItemFornecedor.ObterSaldos() {

        // Returns {saldo da ficha, saldo da cota}. Both start from Funcao.getOrcadaDespesaRcms for
        // the selected ficha up to the RCMS date, given this RCMS's id. The cota part is then
        // replaced by cota figures or by an unlimited pair as decided below. A ficha must be
        // selected, since its id is parsed without a null check.
        @Override
        public double[] obter() {
            double[] saida = new double[2];

            int id_ficha = Integer.parseInt(((CampoValor) txtFicha.getSelectedItem()).getId());
            // total[0] is the budget and total[1] the amount committed. The ficha balance is their
            // difference rounded half up to cents by adding 0.005 before truncating to two places,
            // for example 1000.00 − 250.004 = 749.996 → 750.001 → 750.00.
            double[] total = Funcao.getOrcadaDespesaRcms(acesso, id_orgao, id_exercicio,
                    id_ficha, txtData.getText(), getId_rcms(), validarReserva);

            // saldo
            saida[0] = Util.truncarValor((total[0] - total[1]) + 0.005, 2); // saldo da ficha

            // Subelements on a fixed list of fifteen ID_DESPESA codes count as gasto fixo and are
            // exempt from cota control. calcularSaldo holds the same list, so both must change
            // together. With no subelement selected the exemption does not apply.
            boolean subelemento_gastofixo = false;
            Object subelemento = txtSubelemento.getSelectedItem();
            if (subelemento != null) {
                String sql = "select ID_DESPESA from CONTABIL_DESPESA where ID_REGDESPESA = " + ((CampoValor) subelemento).getId();
                EddyDataSource.Query qry = acesso.newQuery(sql);
                qry.next();
                String sub = qry.getString(1);
                if (sub.equals("33903001") || sub.equals("33903607") || sub.equals("33903615")
                        || sub.equals("33903910") || sub.equals("33903911") || sub.equals("33903941") || sub.equals("33903943")
                        || sub.equals("33903944") || sub.equals("33903947") || sub.equals("33903953") || sub.equals("33903958")
                        || sub.equals("33903969") || sub.equals("33903972") || sub.equals("33903981") || sub.equals("33903990")) {
                    subelemento_gastofixo = true;
                }
            }

            // Controlar cota
            String sql = "SELECT CONTROLAR_COTA FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = "
                    + id_ficha + " AND ID_EXERCICIO = " + id_exercicio
                    + " AND ID_ORGAO = " + Util.quotarStr(id_orgao);
            // Reads the ficha's CONTROLAR_COTA flag; only 'S' turns cota control on, and the ficha
            // row is expected to exist.
            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();
            if (qry.getString(1).equals("S") && !subelemento_gastofixo) { // Se a ficha estiver marcada para controlar cota

                // Monthly or yearly cota comes from Funcao.getCotaRcms for the month of the RCMS
                // date, with cotaAnual passed along. Without either option the cota falls back to
                // the ficha budget, so both balances match.
                if (cotaMensal || cotaAnual) {
                    total = Funcao.getCotaRcms(acesso.getConexao(), id_orgao, id_exercicio,
                            id_ficha, Util.getMes(Util.parseBrStrToDate(txtData.getText())), cotaAnual, getId_rcms());
                } else {
                    total = Funcao.getOrcadaDespesaRcms(acesso, id_orgao, id_exercicio,
                            id_ficha, txtData.getText(), getId_rcms(), validarReserva);
                }

            } else {
                // Without cota control, {Double.MAX_VALUE, 0} makes the cota balance as large as a
                // double allows, so it can't be the smaller of the two balances.
                total = new double[]{Double.MAX_VALUE, 0.0};
            }
            // Unlike the ficha balance, the cota balance is returned without rounding.
            saida[1] = total[0] - total[1]; // saldo da cota

            return saida;
        }
    };
    // Retorna o valor do contrato e o valor já comprometido (empenhado + RCMS em aberto)
    ItemFornecedor.ObterSaldos obterSaldosContrato = new ItemFornecedor.ObterSaldos() {

        // Returns {contract value, amount already committed}, and saldoContrato fails when the
        // second exceeds the first. The contract is matched by the first eight characters of its
        // unmasked id, so the original contract and every aditivo sharing that prefix are summed
        // together.
        @Override
        public double[] obter() {
            double[] saida = new double[2];

            // With the check off, or with no contract typed, the answer is the unlimited pair
            // {Double.MAX_VALUE, 0}. The flag is a Boolean and is unboxed here, so
            // setVerificarSaldoContrato must have been called first.
            if (verificarSaldoContrato) {
                String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
                if (id_contrato.trim().length() == 0) {
                    return new double[]{Double.MAX_VALUE, 0.0};
                }

                double vl_empenhado = 0, vl_rcms_aberto = 0, vl_contrato = 0;
                // Sums, for each distinct 'EMO' empenho of the matching contracts, its value plus
                // its 'EOA' complements and the variation amounts posted to the listed accounts.
                // The inner select keeps one row per empenho number and date before the outer sum.
                String sql = "select sum(VL_EMPENHO) as VL_EMPENHO from (select distinct\n"
                        + "\tE.ID_EMPENHO || '/' || E.ID_EXERCICIO as NUM_EMPENHO,\n"
                        + "\tE.DATA,\n"
                        + "    E.VALOR + coalesce((select SUM(E__.VALOR) from CONTABIL_EMPENHO E__ where E__.ID_EMPENHO = E.ID_EMPENHO and E__.NUMERO = E.NUMERO\n"
                        + "    \tand E__.ID_ORGAO = E.ID_ORGAO and E__.ID_EXERCICIO = E.ID_EXERCICIO\n"
                        + "        and (E.TIPO_DESPESA = 'EMO' and E__.TIPO_DESPESA = 'EOA')), 0) +\n"
                        + "        coalesce((             select sum(V.VALOR)\n"
                        + "             from CONTABIL_VARIACAO V\n"
                        + "             LEFT JOIN CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"
                        + "             LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n"
                        + "             LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n"
                        + "             LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n"
                        + "             where ((PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') ) "
                        + "            or (PD.id_plano in ( '195920000', '195910000') or  PC.id_plano in ( '195920000', '195910000') ))\n"
                        + "             AND V.ID_EMPENHO = E.ID_EMPENHO \n"
                        + "             and V.ANO = E.ID_EXERCICIO and V.ID_ORGAO = E.ID_ORGAO\n"
                        + "             ), 0) as VL_EMPENHO,\n"
                        + "(select first 1 P.DATA from CONTABIL_PAGAMENTO P\n"
                        + "\tinner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                        + "\twhere \n"
                        + "    \t(E.TIPO_DESPESA = 'EMO' and E__.TIPO_DESPESA in ('EMO', 'SEO', 'EMR', 'SER'))\n"
                        + "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n"
                        + "    E__.ID_EMPENHO = E.ID_EMPENHO and P.ANULACAO = 'N' order by P.ID_PAGTO desc) as DT_PAGTO,\n"
                        + "\t(select sum(P.VALOR) from CONTABIL_PAGAMENTO P\n"
                        + "\tinner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                        + "\twhere \n"
                        + "    \t(E.TIPO_DESPESA = 'EMO' and E__.TIPO_DESPESA in ('EMO', 'SEO', 'EMR', 'SER'))\n"
                        + "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n"
                        + "    E__.ID_EMPENHO = E.ID_EMPENHO) as VL_PAGO     \n"
                        + "from CONTABIL_CONTRATO C\n"
                        + "left join CONTABIL_EMPENHO E on substring(E.ID_CONTRATO from 1 for 8) = substring(C.ID_CONTRATO from 1 for 8) and\n"
                        + "\tE.ID_ORGAO = C.ID_ORGAO and E.TIPO_DESPESA in ('EMO')\n"
                        + "where C.ID_ORGAO = " + Util.quotarStr(id_orgao) + " and C.ID_CONTRATO like " + Util.quotarStr(id_contrato.trim() + "%") + " order by 1, 2)";
                EddyDataSource.Query qry = acesso.newQuery(sql);
                qry.next();
                vl_empenhado = qry.getDouble(1);

                // Contract value is the sum of VALOR over the prefix group, minus estornos and
                // plus reajustes. For example 100000 plus a 20000 aditivo, minus 5000 estorno,
                // plus 2000 reajuste gives 117000.
                sql = "select sum(VALOR) from CONTABIL_CONTRATO\n"
                        + "where (ID_CONTRATO like " + Util.quotarStr(id_contrato.substring(0, 8) + "%") + "\n"
                        + ") and ID_ORGAO = " + Util.quotarStr(id_orgao);
                qry = acesso.newQuery(sql);
                qry.next();
                vl_contrato = qry.getDouble(1);

                sql = "select sum(VL_ESTORNO) from CONTABIL_CONTRATO_ESTORNO where ID_CONTRATO like " + Util.quotarStr(id_contrato.substring(0, 8) + "%")
                        + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                qry = acesso.newQuery(sql);
                qry.next();
                vl_contrato -= qry.getDouble(1);

                sql = "select sum(VL_REAJUSTE) from CONTABIL_CONTRATO_REAJUSTE where ID_CONTRATO like " + Util.quotarStr(id_contrato.substring(0, 8) + "%")
                        + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                qry = acesso.newQuery(sql);
                qry.next();
                vl_contrato += qry.getDouble(1);

                // A new requisition is still stored with EXCLUIDA = 'S' (see camposExtrasInserir),
                // so the open-RCMS query below skips it. This query adds its own winning item
                // values by id so they count against the contract.
                if (inserindo) {
                    sql = "select sum(RFI.VALOR) \n"
                            + "from RCMS_FORNECE_ITEM RFI\n"
                            + "inner join RCMS R on R.ID_RCMS = RFI.ID_RCMS and R.ID_ORGAO = RFI.ID_ORGAO and R.ID_EXERCICIO = RFI.ID_EXERCICIO\n"
                            + "where RFI.VENCEDOR = 'S' and RFI.ID_RCMS = " + getId_rcms() + "\n"
                            + "and RFI.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                            + "and RFI.ID_EXERCICIO = " + id_exercicio;

                    qry = acesso.newQuery(sql);
                    if (qry.next()) {
                        vl_rcms_aberto += qry.getDouble(1);
                    }
                }

                // Other open requisitions on the same contract prefix: not excluded, BAIXA = 'N',
                // winning items only, in this orgao and exercise.
                sql = "select sum(RFI.VALOR) \n"
                        + "from RCMS_FORNECE_ITEM RFI\n"
                        + "inner join RCMS R on R.ID_RCMS = RFI.ID_RCMS and R.ID_ORGAO = RFI.ID_ORGAO and R.ID_EXERCICIO = RFI.ID_EXERCICIO\n"
                        + "where R.EXCLUIDA = 'N' and r.BAIXA = 'N' and RFI.VENCEDOR = 'S' \n"
                        + "and R.ID_CONTRATO like " + Util.quotarStr(id_contrato.substring(0, 8) + "%") + "\n"
                        + "and RFI.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                        + "and RFI.ID_EXERCICIO = " + id_exercicio;

                qry = acesso.newQuery(sql);
                if (qry.next()) {
                    vl_rcms_aberto += qry.getDouble(1);
                }

                // For example contract 117000, empenhado 90000 and open RCMS 25000 give {117000,
                // 115000}, which passes; another 3000 requested would make 118000 and fail.
                saida = new double[]{vl_contrato, vl_empenhado + vl_rcms_aberto};

            } else {
                saida = new double[]{Double.MAX_VALUE, 0.0};
            }

            return saida;
        }
    };
    // Retorna o valor do convênio e o valor já comprometido (empenhado + RCMS em aberto)
    ItemFornecedor.ObterSaldos obterSaldosConvenio = new ItemFornecedor.ObterSaldos() {

        // Same scheme as the contract pair, for the typed convênio matched by exact id. It runs
        // only while verificarSaldoContrato is on, the same flag that guards the contract check.
        @Override
        public double[] obter() {
            double[] saida = new double[2];

            if (verificarSaldoContrato) {
                String idConvenio = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText());
                if (idConvenio.trim().length() == 0) {
                    return new double[]{Double.MAX_VALUE, 0.0};
                }

                double vlEmpenhado = 0, vlRcmsAberto = 0, vlConvenio = 0;
                // Empenhos linked to the convênio through ID_CONVENIO, summed with the same EOA
                // and variation additions as for contracts.
                String sql = "select sum(VL_EMPENHO) as VL_EMPENHO from (select distinct\n"
                        + "\tE.ID_EMPENHO || '/' || E.ID_EXERCICIO as NUM_EMPENHO,\n"
                        + "\tE.DATA,\n"
                        + "    E.VALOR + coalesce((select SUM(E__.VALOR) from CONTABIL_EMPENHO E__ where E__.ID_EMPENHO = E.ID_EMPENHO and E__.NUMERO = E.NUMERO\n"
                        + "    \tand E__.ID_ORGAO = E.ID_ORGAO and E__.ID_EXERCICIO = E.ID_EXERCICIO\n"
                        + "        and (E.TIPO_DESPESA = 'EMO' and E__.TIPO_DESPESA = 'EOA')), 0) +\n"
                        + "        coalesce((             select sum(V.VALOR)\n"
                        + "             from CONTABIL_VARIACAO V\n"
                        + "             LEFT JOIN CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n"
                        + "             LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n"
                        + "             LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n"
                        + "             LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n"
                        + "             where ((PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') ) "
                        + "            or (PD.id_plano in ( '195920000', '195910000') or  PC.id_plano in ( '195920000', '195910000') ))\n"
                        + "             AND V.ID_EMPENHO = E.ID_EMPENHO \n"
                        + "             and V.ANO = E.ID_EXERCICIO and V.ID_ORGAO = E.ID_ORGAO\n"
                        + "             ), 0) as VL_EMPENHO,\n"
                        + "(select first 1 P.DATA from CONTABIL_PAGAMENTO P\n"
                        + "\tinner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                        + "\twhere \n"
                        + "    \t(E.TIPO_DESPESA = 'EMO' and E__.TIPO_DESPESA in ('EMO', 'SEO', 'EMR', 'SER'))\n"
                        + "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n"
                        + "    E__.ID_EMPENHO = E.ID_EMPENHO and P.ANULACAO = 'N' order by P.ID_PAGTO desc) as DT_PAGTO,\n"
                        + "\t(select sum(P.VALOR) from CONTABIL_PAGAMENTO P\n"
                        + "\tinner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                        + "\twhere \n"
                        + "    \t(E.TIPO_DESPESA = 'EMO' and E__.TIPO_DESPESA in ('EMO', 'SEO', 'EMR', 'SER'))\n"
                        + "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n"
                        + "    E__.ID_EMPENHO = E.ID_EMPENHO) as VL_PAGO     \n"
                        + "from CONTABIL_CONVENIO C\n"
                        + "left join CONTABIL_EMPENHO E on E.ID_CONVENIO  = C.ID_CONVENIO and\n"
                        + "\tE.ID_ORGAO = C.ID_ORGAO and E.TIPO_DESPESA in ('EMO')\n"
                        + "where C.ID_ORGAO = " + Util.quotarStr(id_orgao) + " and C.ID_CONVENIO = " + Util.quotarStr(idConvenio) + " order by 1, 2)";
                EddyDataSource.Query qry = acesso.newQuery(sql);
                qry.next();
                vlEmpenhado = qry.getDouble(1);

                // Convênio value is contrapartida plus transfer over all aditivos, plus VALOR and
                // VALOR_CONTRA of the convênio row. For example VALOR 50000, VALOR_CONTRA 10000
                // and one aditivo worth 5000 give 65000.
                sql = "select sum(c.VL_CONTRAPARTIDA)+ sum(C.VL_TRANSF) \n"
                        + "from CONTABIL_CONVENIO_ADIT c\n"
                        + "where (ID_CONVENIO = " + Util.quotarStr(idConvenio) + "\n"
                        + ") and ID_ORGAO = " + Util.quotarStr(id_orgao);
                qry = acesso.newQuery(sql);
                qry.next();
                vlConvenio = qry.getDouble(1);

                sql = "select COALESCE(VALOR, 0), COALESCE(VALOR_CONTRA, 0), COALESCE(VALOR_CONVENENTE, 0) \n"
                        + "from CONTABIL_CONVENIO where ID_CONVENIO = " + Util.quotarStr(idConvenio)
                        + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                qry = acesso.newQuery(sql);
                qry.next();
                vlConvenio += qry.getDouble(1);
                vlConvenio += qry.getDouble(2);

                // Same inclusion of the still-excluded draft as in the contract pair.
                if (inserindo) {
                    sql = "select sum(RFI.VALOR) \n"
                            + "from RCMS_FORNECE_ITEM RFI\n"
                            + "inner join RCMS R on R.ID_RCMS = RFI.ID_RCMS and R.ID_ORGAO = RFI.ID_ORGAO and R.ID_EXERCICIO = RFI.ID_EXERCICIO\n"
                            + "where RFI.VENCEDOR = 'S' and RFI.ID_RCMS = " + getId_rcms() + "\n"
                            + "and RFI.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                            + "and RFI.ID_EXERCICIO = " + id_exercicio;

                    qry = acesso.newQuery(sql);
                    if (qry.next()) {
                        vlRcmsAberto += qry.getDouble(1);
                    }
                }

                sql = "select sum(RFI.VALOR) \n"
                        + "from RCMS_FORNECE_ITEM RFI\n"
                        + "inner join RCMS R on R.ID_RCMS = RFI.ID_RCMS and R.ID_ORGAO = RFI.ID_ORGAO and R.ID_EXERCICIO = RFI.ID_EXERCICIO\n"
                        + "where R.EXCLUIDA = 'N' and r.BAIXA = 'N' and RFI.VENCEDOR = 'S' \n"
                        + "and R.ID_CONVENIO = " + Util.quotarStr(idConvenio) + "\n"
                        + "and RFI.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n"
                        + "and RFI.ID_EXERCICIO = " + id_exercicio;

                qry = acesso.newQuery(sql);
                if (qry.next()) {
                    vlRcmsAberto += qry.getDouble(1);
                }

                saida = new double[]{vlConvenio, vlEmpenhado + vlRcmsAberto};

            } else {
                saida = new double[]{Double.MAX_VALUE, 0.0};
            }

            return saida;
        }
    };

  /**
   * Lets panels outside this class block or unblock the RCMS; callbackBloquearRcms below forwards
   * each call to setBloqueado.
   */
  interface CallbackBloquearRcms {

    public void bloquearRcms(boolean bloquear, boolean update);
  }
  /**
   * Ficha last loaded into subelement and convênio fields. -1 means none, so the first ficha
   * chosen always triggers a load. Both ficha handlers compare against it to avoid reloading an
   * unchanged ficha.
   */
  private int ult_ficha = -1;

  // Retorna {limite de dispensa, valor ja comprometido}; sem limite quando a regra nao se aplica
  ItemFornecedor.ObterSaldos obterSaldosLimiteDispensa = new ItemFornecedor.ObterSaldos() {
    // Six-digit prefixes of subelement codes to which the dispensation limit applies; compared
    // with the first six characters of getSubelemento.
    private HashSet<String> subs = new HashSet<>(Arrays.asList(new String[]{"339030", "339130", "339032", "339036",
      "339039", "339139", "449052", "449152"}));

    // Returns {dispensation limit, amount already requisitioned}, and verificarLimiteDispensa
    // blocks the RCMS when the second exceeds the first. Every case where the rule does not apply
    // answers the unlimited pair {Double.MAX_VALUE, 0}.
    @Override
    public double[] obter() {
      String id_processo = txtProcesso.getText().trim();
      boolean adiantamento = chkAdiantamento.isSelected();
      String destino = txtDestino.getText().toUpperCase();
      // Judicial-action destinos are exempt. The test upper-cases the destino and replaces Ç, Õ
      // and Ã, so "Ações Judiciais" becomes "ACOES JUDICIAIS" and matches. && binds tighter than
      // ||, giving (JUDICIAIS and ACOES) or (JUDICIAL and ACAO).
      boolean acoesJudiciais = destino.indexOf("JUDICIAIS") != -1
        && destino.replaceAll("\u00c7", "C").replaceAll("\u00d5", "O").indexOf("ACOES") != -1
        || destino.indexOf("JUDICIAL") != -1
        && destino.replaceAll("\u00c7", "C").replaceAll("\u00c3", "A").indexOf("ACAO") != -1;
      // The limit applies only in ficha mode, with limiteDispensaSubelemento on, no processo
      // typed, no advance payment and no judicial destino.
      if(usarFichaDespesa && limiteDispensaSubelemento && id_processo.isEmpty()
        && !adiantamento && !acoesJudiciais) {
        int id_modalidade = Integer.parseInt(((CampoValor) txtModalidade.getSelectedItem()).getId());
        // Only modalidade ids 5 and 6 are limited; any other id is unlimited. A modalidade must be
        // selected, since its id is parsed directly.
        switch(id_modalidade) {
          case 5:
          case 6: {
            // A subelement must be selected, since both its code and its record id are read here
            // without a null check.
            String subelemento = getSubelemento().substring(0, 6);
            String id_subelemento = ((CampoValor) txtSubelemento.getSelectedItem()).getId();
            if(subs.contains(subelemento)) {
              // Total of winning item values for requisitions with the same subelement, exercise
              // and orgao, dated on or before this one, with modalidade 5, 6 or 9, and with no
              // processo or the dispensation processo from RCMS_PARAMETRO. Excluded requisitions
              // count only when they are this one, which takes in the current draft.
              String sql_id_processo_disp = "(select first 1 ID_PROCESSO_DISP from RCMS_PARAMETRO where ID_ORGAO = "
                + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio + ")";
              String sql_rcms = new StringBuilder()
                .append("select SUM(RFI.VALOR) from RCMS R\nleft join RCMS_FORNECE_ITEM RFI on RFI.ID_RCMS = R.ID_RCMS and RFI.ID_EXERCICIO = R.ID_EXERCICIO and RFI.ID_ORGAO = R.ID_ORGAO\nwhere RFI.VENCEDOR = 'S' and R.ID_SUBELEMENTO = ")
                .append(id_subelemento).append(" and R.ID_EXERCICIO = ").append(id_exercicio)
                .append(" and R.ID_ORGAO = ").append(Util.quotarStr(id_orgao))
                .append(" and (R.EXCLUIDA = 'N' or R.ID_RCMS = ").append(getId_rcms()).append(") and ")
                .append("R.DATA <= ").append(Util.parseSqlDate(txtData.getText())).append(" and ")
                .append("R.ID_MODALIDADE in (5, 6, 9) and (R.ID_PROCESSO = ").append(sql_id_processo_disp)
                .append(" or R.ID_PROCESSO is null or trim(R.ID_PROCESSO) = '')").toString();
              String sql_limite_dispensa = "select first 1 LIMITE_DISPENSA from RCMS_PARAMETRO where ID_ORGAO = "
                + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
              // Both subqueries are read in one round trip by selecting them from the one-row
              // table RDB$DATABASE; both results are then cut to two decimals.
              String sql = new StringBuilder().append("select (").append(sql_rcms).append(") as VL_RCMS_ABERTO, ")
                .append("(").append(sql_limite_dispensa).append(") as LIMITE_DISPENSA from ").append("RDB$DATABASE")
                .toString();
              Vector<Object[]> v = acesso.getVector(sql);
              double vl_rcms = Util.extrairDouble(v.get(0)[0]);
              double vl_limite_dispensa = Util.extrairDouble(v.get(0)[1]);
              return new double[]{Util.truncarValor(vl_limite_dispensa, 2), Util.truncarValor(vl_rcms, 2)};
            }
            return new double[]{Double.MAX_VALUE, 0.0};
          }
          default:
            return new double[]{Double.MAX_VALUE, 0.0};
        }
      }
      return new double[]{Double.MAX_VALUE, 0.0};
    }
  };

  /**
   * Forwards to setBloqueado; update true also writes BLOQUEADO to the database.
   */
  CallbackBloquearRcms callbackBloquearRcms = new CallbackBloquearRcms() {
    @Override
    public void bloquearRcms(boolean b, boolean update) {
      setBloqueado(b, update);
    }
  };

  /**
   * Shorter form. It passes exibirFichaGastoFixo true, itemOrdenarNome false and dataServidor
   * false, and hands its saldoSub argument to the cotaMensal parameter.
   */
  public RCMSCad(Acesso acesso, String[] chave, String id_orgao, int id_exercicio, int id_estoque, boolean usarFichaDespesa, boolean salvarImprimir, String rodape, String id_usuario, String id_unidade, boolean administrador, boolean saldoSub, String assinatura, String cargo, boolean cotaAnual, int competencia, boolean bloquearRcmsAoImprimir, String mensagem, boolean bloquearRcmsDataOF, boolean inserirPlaca, boolean verificarLicitaContrato, boolean verificarItensLicitacao, boolean naoVerificardDataContrato, boolean prazoPgto, boolean arredondarItens, boolean naoVerificarAta, boolean bloquearPrazo) {
    this(acesso, chave, id_orgao, id_exercicio, id_estoque, usarFichaDespesa, salvarImprimir, rodape, id_usuario, id_unidade, administrador, saldoSub, assinatura, cargo, cotaAnual, competencia, true, bloquearRcmsAoImprimir, false, false, mensagem, bloquearRcmsDataOF, inserirPlaca, verificarLicitaContrato, verificarItensLicitacao, naoVerificardDataContrato, prazoPgto, arredondarItens, naoVerificarAta, bloquearPrazo);
  }

  public RCMSCad(Acesso acesso, String[] chave, String id_orgao, int id_exercicio, int id_estoque, boolean usarFichaDespesa, boolean salvarImprimir, String rodape, String id_usuario, String id_unidade, boolean administrador, boolean cotaMensal, String assinatura, String cargo, boolean cotaAnual, int competencia, boolean exibirFichaGastoFixo, boolean bloquearRcmsAoImprimir, boolean itemOrdenarNome, boolean dataServidor, String mensagem, boolean bloquearRcmsDataOf, boolean inserirPlaca, boolean verificarLicitaContrato, boolean verificarItensLicitacao, boolean naoVerificardDataContrato, boolean prazoPgto, boolean arredondarItens, boolean naoVerificarAta, boolean bloquearPrazo) {
    // Binds the superclass to table RCMS with key columns ID_RCMS, ID_EXERCICIO and ID_ORGAO.
    super(acesso, "RCMS", new String[]{"ID_RCMS", "ID_EXERCICIO", "ID_ORGAO"}, null);

    this.acesso = acesso;
    this.chaveRcms = chave;
    this.id_orgao = id_orgao;
    this.id_exercicio = id_exercicio;
    this.id_estoque = id_estoque;
    this.id_unidade = id_unidade;
    this.usarFichaDespesa = usarFichaDespesa;
    this.salvarImprimir = salvarImprimir;
    this.administrador = administrador;
    this.cotaMensal = cotaMensal;
    this.rodape = rodape;
    this.assinatura = assinatura;
    this.cargo = cargo;
    this.mensagem = mensagem;
    this.id_usuario = id_usuario;
    this.cotaAnual = cotaAnual;
    this.competencia = competencia;
    this.exibirFichaGastoFixo = exibirFichaGastoFixo;
    this.bloquearRcmsAoImprimir = bloquearRcmsAoImprimir;
    this.bloquearRcmsDataOf = bloquearRcmsDataOf;
    this.itemOrdenarNome = itemOrdenarNome;
    this.dataServidor = dataServidor;
    this.inserirPlaca = inserirPlaca;
    this.verificarLicitaContrato = verificarLicitaContrato;
    this.verificarItensLicitacao = verificarItensLicitacao;
    this.naoVerificardDataContrato = naoVerificardDataContrato;
    this.prazoPgto = prazoPgto;
    this.arredondarItens = arredondarItens;
    this.naoVerificarAta = naoVerificarAta;
    this.bloquearPrazo = bloquearPrazo;

    // Final copies so the anonymous thread below can read the arguments.
    final String[] chave_ = chave;
    final boolean usarFichaDespesa_ = usarFichaDespesa;

    // The dialog is modal, so the call that shows it blocks the constructor until the dialog is
    // disposed. The overridden setVisible starts the loading thread first. That thread disposes
    // the dialog in finally, so the constructor resumes only after loading ends, whether loading
    // succeeded or threw.
    DlgProgresso dlg = new DlgProgresso((Frame) getTopLevelAncestor(), true) {
      @Override
      public void setVisible(boolean b) {
        if(b) {
          new Thread() {
            @Override
            public void run() {
              try {
                // initComponents also builds the bid import tab, which takes obterSaldosFicha;
                // field initializers have already run, so that object exists.
                initComponents();
                // Subelement codes from 2013 on have a sixth, three-digit level, and the mask
                // matches the level-5 or level-6 entries loaded by preencherSubelemento.
                if(id_exercicio < 2013) {
                  txtCodSubelemento.setMask("#.#.##.##.##");
                } else {
                  txtCodSubelemento.setMask("#.#.##.##.##.###");
                }
                // In ficha mode the fourth tab starts disabled and the ficha handlers decide
                // later. The convênio comes from the ficha instead of being typed.
                if(usarFichaDespesa_) {
                  tabPrincipal.setEnabledAt(3, false);
                  txtConvenio.setEditable(false);
                }
                if(dataServidor) {
                  txtData.setEditable(false);
                }
                // For a stored record this also sets id_rcms and the status message; for a new one
                // chave_ is null and id_rcms stays null.
                setChaveValor(chave_);
                btnSalvarSomente.setVisible(false);
                setRoot(pnlCorpo);
                preencherCombos();

                if(inserirPlaca) {
                  lbPlaca.setVisible(true);
                  txtPlaca.setVisible(true);
                } else {
                  lbPlaca.setVisible(false);
                  txtPlaca.setVisible(false);
                }

                // The items and quotation panels receive this form and read its fields, so they
                // are built only after the combos are filled.
                itens = new RCMSItens(RCMSCad.this);
                itens.setVerificarItensLicitacao(verificarItensLicitacao);
                pnlItens.add(itens, "Center");

                cotacao = new RCMSCotacao(RCMSCad.this, arredondarItens);
                pnlCotacao.add(cotacao, "Center");

                if(isInsercao()) {
                  novoRegistro();
                  setData();
                } else {
                  // The stored contract id is written with the mask removed and then typed back
                  // with the mask restored, so the raw database value ends up shown in masked
                  // form.
                  String maskContrato = txtContrato.getMask();
                  txtContrato.setMask(null);
                  inserirValoresCampos();
                  String id_contrato = txtContrato.getText().trim();
                  txtContrato.setText("");
                  txtContrato.setMask(maskContrato);
                  txtContrato.setText(id_contrato);
                  usandoFichaDespesa = txtFicha.getSelectedIndex() != -1;
                  // Items, suppliers and quotation are loaded only for a stored record, in this
                  // order, since the quotation uses both items and suppliers.
                  itens.preencherTabelaItem();
                  exibirFornecedores();
                  cotacao.atualizarCotacao();
                  txtNumero.setText(chave_[0]);

                  // Updates the period label to match the loaded Serviço flag.
                  chkServicoActionPerformed(null);
                }
                // iniciando is cleared only here, so the calcularSaldo call that follows computes
                // the first balances of the record.
                inserindo = isInsercao();
                iniciando = false;

                chkServico.setVisible(!usarFichaDespesa_);

                if(!isInsercao()) {
                  calcularSaldo();
                }

                showFichaDespesa(usarFichaDespesa_);
              } finally {
                // Hiding and reshowing the form makes Swing lay out and paint the components added
                // by the worker thread.
                RCMSCad.this.setVisible(false);
                RCMSCad.this.setVisible(true);
                dispose();
              }
            }
          }.start();
        }
        super.setVisible(b);
      }
    };
    dlg.getLabel().setText("Obtendo informações...");
    dlg.setIndeterminado(true);
    dlg.setVisible(true);

    // Runs only after loading, because the modal dialog blocks until then. The reserva field stays
    // hidden until setValidarReserva(true).
    iniciado = true;
    jLabel27.setVisible(false);
    comboReserva.setVisible(false);
  }

  /**
   * Enter moves focus to the next component; most key handlers below call this with the typed
   * character.
   */
  private void proximoFoco(char tecla) {
    if(tecla == '\n') {
      Component c = ((Window) getTopLevelAncestor()).getFocusOwner();
      c.transferFocus();
    }
  }

  protected void eventoF1() {
    tabPrincipal.setSelectedIndex(0);
  }

  protected void eventoF2() {
    tabPrincipal.setSelectedIndex(1);
  }

  protected void eventoF3() {
    tabPrincipal.setSelectedIndex(2);
  }

  /**
   * F4 does nothing while the bid import tab is disabled.
   */
  protected void eventoF4() {
    if(tabPrincipal.isEnabledAt(3)) {
      tabPrincipal.setSelectedIndex(3);
    }
  }

  /**
   * F5 adds a supplier only from the first tab, and only while the button is shown and enabled.
   */
  protected void eventoF5() {
    if(btnAdicionarFornecedor.isVisible() && btnAdicionarFornecedor.isEnabled() && tabPrincipal.getSelectedIndex() == 0) {
      btnAdicionarFornecedorActionPerformed(null);
    }
  }

  public void setExibirSaldo(boolean exibirSaldo) {
    this.exibirSaldo = exibirSaldo;
  }
  private String cache_estoque = null;

  /**
   * Stock of the requisition, cached as text after the first call. A new record uses the caller's
   * id_estoque. A stored one uses the first non-null ID_ESTOQUE on its items and falls back to
   * id_estoque when no item has one. salvar refuses -1.
   */
  int getIdEstoque() {
    if(cache_estoque != null) {
      return Integer.parseInt(cache_estoque);
    }

    if(isInsercao()) {
      cache_estoque = id_estoque + "";
      return id_estoque;
    } else {
      String sql = "SELECT FIRST 1 ID_ESTOQUE FROM RCMS_ITEM WHERE ID_RCMS = " + chaveRcms[0] + " AND ID_EXERCICIO = " + chaveRcms[1] + " AND ID_ORGAO = " + chaveRcms[2] + " AND ID_ESTOQUE IS NOT NULL";
      EddyDataSource.Query qry = acesso.newQuery(sql);
      if(qry.next()) {
        cache_estoque = qry.getInt(1) + "";
        return qry.getInt(1);
      } else {
        cache_estoque = id_estoque + "";
        return id_estoque;
      }
    }
  }

  @Override
  public void setChaveValor(String[] chave) {
    super.setChaveValor(chave);
    if(chave != null) {
      setId_rcms(Integer.parseInt(chave[0]));
      atualizarMensagem();
    } else {
      setId_rcms(null);
    }

  }

  /**
   * Shows or hides the ficha panels and the balance strip together.
   */
  private void showFichaDespesa(boolean b) {
    jPanel1.setVisible(b);
    pnlDespesa.setVisible(b);
    pnlLabelDespesa.setVisible(b);
    pnlSaldo.setVisible(b);
  }

  @Override
  public void inserirValoresCampos() {
    super.inserirValoresCampos();
    String sql = "SELECT ID_SUBELEMENTO, REFORCO, AUTORIZADO_COMPRA, AUTORIZADO, ADIANTAMENTO, SERVICO, PRAZO, BLOQUEADO, PLACA_VEICULO, DATA_AUTORIZACAO, COTACAO, ID_RESERVA_ITEM  FROM RCMS WHERE ID_RCMS = " + chaveRcms[0] + " AND ID_EXERCICIO = " + chaveRcms[1] + " AND ID_ORGAO = " + chaveRcms[2];
    EddyDataSource.Query qry = acesso.newQuery(sql);
    qry.next();

    Util.selecionarItemCombo(qry.getString(1), txtSubelemento);
    if(Util.isInteger(txtCodFicha.getText())) {
      ult_ficha = Integer.parseInt(txtCodFicha.getText());
    }
    ult_processo = txtProcesso.getText();
    // Resolves the destino name for the loaded code; iniciando is still true, so the stock filter
    // is not applied.
    txtCodDestinoFocusLost(null);
    // Remembered so salvar re-checks the convênio only after the user changes it.
    ult_convenio = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim();

    chkReforco.setSelected(qry.getString(2).equals("S"));
    // AUTORIZADO_COMPRA ticks the box for any value except 'N'. Once AUTORIZADO is 'S' the box is
    // locked and its text shows the authorization date.
    chkAutorizado.setSelected(!qry.getString(3).equals("N"));
    chkAutorizado.setEnabled(!qry.getString(4).equals("S"));
    chkAdiantamento.setSelected(qry.getString(5).equals("S"));
    chkServico.setSelected(qry.getString(6).equals("S"));
    chkCotacao.setSelected(qry.getString(11).equals("S"));

    if(qry.getString(4).equals("S")){
      String dataTexto = Util.parseSqlToBrDate(qry.getString(10));
      chkAutorizado.setText("Autorizado para compra em " + dataTexto);
    }

    String prazo = qry.getString(7);
    // A stored prazo that is not among the combo entries is shown as free text by making the combo
    // editable.
    if(txtPrazo.getSelectedIndex() == -1) {
      // para caso o prazo antigo não esteja cadastrado
      txtPrazo.setEditable(true);
      txtPrazo.setSelectedItem(prazo);
    }

    // true fills the reserva list even when validarReserva is off, so the stored reserva can be
    // selected.
    preencherReserva(true);

    // Selects the reserva entry whose key equals the stored ID_RESERVA_ITEM; the value built here
    // carries only that key.
    CampoValor cv = new CampoValor();
    cv.setCampo(Util.extrairStr(qry.getInt("ID_RESERVA_ITEM")));
    comboReserva.setSelectedItem(cv);
    comboReserva.getItemCount();

    // update false only shows the block banner and button; the column is not rewritten.
    setBloqueado(Util.extrairStr(qry.getString(8)).equals("S"), false);

    // PLACA_VEICULO holds plates separated by ';'. Each non-blank plate is looked up for its
    // vehicle name and shown as "PLATE - NAME", for example "ABC1234;XYZ9876;" becomes "ABC1234 -
    // TRUCK; XYZ9876 - VAN". The delete below strips the final "; ".
    String veiculos = qry.getString(9);
    String[] placas = veiculos.split(";");
    StringBuilder sb = new StringBuilder();
    // A failed lookup stops the loop with an error message, leaving only the plates read so far.
    try {
      for(String placa: placas) {
        if(!placa.toString().trim().isEmpty()) {
          sql = "select NOME from FROTA_VEICULO where PLACA = " + Util.quotarStr(placa) + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
          sb.append(placa).append(" - ").append(acesso.getPrimeiroValorStr(acesso.getConexao(), sql)).append("; ");
        }
      }
      if(sb.length() != 0) {
        sb.delete(sb.length() - 2, sb.length());
      }
    } catch(Exception ex) {
      Util.erro("Falha ao buscar os veículos da RCMS.", ex);
    }

    txtPlaca.setSelectedItem(sb.toString());
  }

  /**
   * Shows the unblock button at once when the record is already blocked. Hiding it is left to
   * setBloqueado(false, ...).
   */
  public void setPodeDesbloquear(boolean b) {
    podeDesbloquear = b;
    if(bloqueado && b) {
      btnDesbloquear.setVisible(true);
    }
  }

    /**
     * Edit state of the item table in RCMSItens. Anything other than NAVEGACAO means an item is
     * being edited, so the save and tab handlers call itens.salvarItem first.
     */
    static enum StatusTabela {

        INSERCAO, ALTERACAO, NAVEGACAO
    }

    /**
     * Date for which calcularSaldo last ran on focus loss; null forces the next run.
     */
    private String ult_data = null;

    /**
     * Last destino text looked up by name. An empty field is always looked up again.
     */
    private String ult_destino_str = "";

    /**
     * Last destino code looked up. -1 means none, so the first code typed always triggers a
     * lookup.
     */
    private int ult_destino = -1;
    
    /**
     * Sets the block state. Blocking shows the unblock button to users allowed to use it and shows
     * a banner; with update it also writes BLOQUEADO = 'S'. Unblocking hides button and banner
     * and, with update, writes 'N'. A failed write only shows an error and leaves the field
     * changed.
     */
    private void setBloqueado(boolean b, boolean update) {
        bloqueado = b;
        
        if(b) {
            bloqueado = b;
           
            if(this.podeDesbloquear)
                btnDesbloquear.setVisible(true);

            if(update) {
                exibirMensagemRcms("Valor total supera o limite de dispensa, mas, no entanto, a RCMS será salva e bloqueada para análise da Divisão de Compras");
                
                String sql = "update RCMS set BLOQUEADO = 'S' where ID_RCMS = " + getId_rcms() + " and " +
                             "ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
                
                if(!acesso.executarSQL(sql))
                    Util.erro("Falha ao bloquear RCMS.", acesso.getUltimaMensagem());
            } else
                exibirMensagemRcms("Valor total supera o limite de dispensa. A RCMS está bloqueada para análise da Divisão de Compras");
        } else {
            btnDesbloquear.setVisible(false);
            
            limparMensagemRcms();
                
            if(update) {
                String sql = "update RCMS set BLOQUEADO = 'N' where ID_RCMS = " + getId_rcms() + " and " +
                             "ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;

                if(!acesso.executarSQL(sql))
                    Util.erro("Falha ao desbloquear RCMS.", acesso.getUltimaMensagem());
            }
        }
    }

    /**
     * Fills the static combos once during loading. The prazo list is skipped when prazo is locked,
     * and a failure while listing vehicles leaves that combo empty with no message.
     */
    private void preencherCombos() {
        preencherModalidade();
        preencherFichaDespesa();
        preencherTipo();
        preencherFinadidadeFundebObn();
        
        if(!bloquearPrazo)
            preencherPrazo();
        
        try { 
            preencherVeiculos(); 
        } catch(Exception e) {}
    }

    /**
     * True only for a stored record that already has rows in RCMS_ITEM.
     */
    public boolean possuiItens() {
      if (isInsercao()) {
        return false;
      }                               
      String c = "ID_RCMS = " + this.chaveRcms[0] + 
                 " AND " +
                 "ID_EXERCICIO = " + this.chaveRcms[1] +
                 " AND " +
                 "ID_ORGAO = " + this.chaveRcms[2];
      return this.acesso.nItens("RCMS_ITEM", c) != 0;
    }

    /**
     * Application (ID_APLICACAO) of the selected ficha, or null when no ficha is selected or no
     * row matches. novoConvenio passes it to the convênio registration.
     */
    private String getIdAplicacao() {
        CampoValor cv = (CampoValor)txtFicha.getSelectedItem();
        if(cv == null)
            return null;
        
        String id_ficha = cv.getId();
        String sql = "SELECT ID_APLICACAO FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = " + id_ficha + " AND ID_ORGAO = " +
                Util.quotarStr(id_orgao) + "AND ID_EXERCICIO = " + id_exercicio;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        
        if(qry.next())
            return qry.getString(1);
        
        return null;
    }

    /**
     * Opens the convênio registration. When a new convênio is saved, its key is written into the
     * convênio field with the characters "'" and "/" removed.
     */
    private void novoConvenio() {
        ConvenioCad.Callback callback = new ConvenioCad.Callback() {
            @Override
            public void acao(String[] chaveNovoRegistro) {
                if(chaveNovoRegistro != null)
                    txtConvenio.setText(Util.desmascarar("'/", chaveNovoRegistro[0]));
            }
        };

        Funcao.cadastrarConvenio(acesso, id_orgao, callback, getIdAplicacao(), competencia, id_exercicio);
    }

    /**
     * Edit-only mode swaps the three save buttons for the single Salvar button. It also makes
     * ficha mode follow whether the stored record has a ficha.
     */
    public void setModoEdicaoSomente(boolean b) {
        edicaoSomente = b;

        if(b) {
            btnIncluir.setVisible(false);
            btnSalvar.setVisible(false);
            btnCancelar.setVisible(false);
            
            btnSalvarSomente.setVisible(true);
        } else {
            btnIncluir.setVisible(true);
            btnSalvar.setVisible(true);
            btnCancelar.setVisible(true);
            
            btnSalvarSomente.setVisible(false);
        }

        usarFichaDespesa = usandoFichaDespesa;
        showFichaDespesa(usarFichaDespesa);
    }
    
    /**
     * Reads IMPRESSO for this RCMS; the row must exist, since the first row is read directly.
     */
    private boolean isRcmsImpressa() {
        String sql = "select IMPRESSO from RCMS where ID_RCMS = " + getId_rcms() + " and ID_EXERCICIO = " +
                id_exercicio + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
        Vector<Object[]> v = acesso.getVector(sql);
        
        return Util.extrairStr(v.get(0)[0]).equals("S");
    }

    /**
     * Shows the RCMS status and sets the read-only state. Authorized and excluded requisitions
     * become read-only and one awaiting authorization becomes editable. Any other status clears
     * the message and leaves read-only as it was.
     */
    private void atualizarMensagem() {
        Funcao.StatusRCMS s = Funcao.getStatusRCMS(acesso, id_orgao, id_exercicio, getId_rcms());
        String msg = null;
        
        switch(s) {
            case AUTORIZADA:
                // Purchase orders (ID_COMPRA) holding any winning item, each listed once and in
                // order. Null ids are skipped, so rows 15, null and 17 give "RCMS AUTORIZADA.
                // OF(s): 15, 17".
                String sql = "SELECT ID_COMPRA FROM RCMS_FORNECE_ITEM WHERE VENCEDOR = 'S'" +
                        "AND ID_RCMS = " + chaveRcms[0] + " AND ID_EXERCICIO = " + chaveRcms[1] + " AND ID_ORGAO = " +
                        chaveRcms[2] + "\nGROUP BY ID_COMPRA" + "\nORDER BY ID_COMPRA";
                
                Vector v = acesso.getMatrizPura(sql);
                String ofs = null;
                
                for(int i=0; i<v.size(); i++) {
                    Object[] l = (Object[])v.get(i);
                    
                    if(ofs == null) {
                        if(l[0] != null)
                            ofs = l[0].toString();
                    } else {
                        if(l[0] != null)
                            ofs += ", " + l[0].toString();
                    }
                }
                
                if(ofs != null)
                    msg = "RCMS AUTORIZADA. OF(s): " + ofs;
                else
                    msg = "RCMS AUTORIZADA";

                setSomenteLeitura(true);
                
                break;
            case EXCLUIDA:
                msg = "RCMS EXCLUÍDA";
                setSomenteLeitura(true);
                break;
            case NAO_AUTORIZADA:
                msg = "RCMS AGUARDANDO AUTORIZAÇÃO";
                setSomenteLeitura(false);
                break;
            default:
                break;
        }
        
        txtMsg.setText(msg);
        
        // With bloquearRcmsAoImprimir, printed requisitions lock for non-administrators even while
        // they still await authorization.
        if(bloquearRcmsAoImprimir && isRcmsImpressa() && !administrador) {
            Util.mensagemInformacao("A RCMS foi impressa e não será possível alterá-la!");
            setSomenteLeitura(true);
        }
    }

    /**
     * Default date for a new record: the server's current date when dataServidor is set, otherwise
     * the latest RCMS date of this orgao and year.
     */
    private void setData() {
        if(dataServidor) {
            String sql = "SELECT CURRENT_TIMESTAMP AS AGORA FROM RDB$DATABASE";
            Vector v = new Vector();
            acesso.getMatrizPura(sql, v);
            Object[] lin = (Object[])v.get(0);

            txtData.setText(Util.parseSqlToBrDate(lin[0]));
        } else {
            String sql = "SELECT MAX(DATA) FROM RCMS WHERE ID_ORGAO = " + Util.quotarStr(id_orgao) + " " +
                    "AND ID_EXERCICIO = " + id_exercicio;
            Vector v = new Vector();
            acesso.getMatrizPura(sql, v);

            // MAX over no rows gives one NULL row: the first RCMS of the year gets 01/01.
            if(v.size() > 0 && ((Object[])v.get(0))[0] != null) {
                Object[] lin = (Object[])v.get(0);

                txtData.setText(Util.parseSqlToBrDate(lin[0]));
            } else
                txtData.setText("01/01/" + id_exercicio);
        }
    }

    /**
     * Refreshes the balance strip and the quotation total. An invalid date zeroes all four fields,
     * while no ficha or an empty date leaves them as they were. Dotação is the ficha budget. The
     * cota fields show cota figures when cota control applies, by the same rule as
     * obterSaldosFicha, and are hidden otherwise.
     */
    void calcularSaldo() {
        // Skipped during loading, since the combos and panels it reads may not exist yet.
        if(iniciando) return;
        
        if(!Util.isDate(txtData.getText())) {
            txtOrcada.setValue(0L);
            txtCota.setValue(0L);
            txtSaldoCota.setValue(0L);
            txtSaldoFicha.setValue(0L);
            
            return;
        }
        
        // The total is computed from the database by Funcao.getCalculoTotalRcms for this RCMS id,
        // and the quotation tab shows it.
        double vlTotalGeral = getVlRcms();
        cotacao.txtTotalGeral.setValue(vlTotalGeral);
        
        if(txtFicha.getSelectedItem() == null || txtData.getText().equals("  /  /    "))
            return;

        double total[] = new double[2];
        int id_ficha = Integer.parseInt(((CampoValor)txtFicha.getSelectedItem()).getId());
        // total[0] is the budget and total[1] what is already committed. Their difference is the
        // dotação balance shown as "Saldo dotação", here without rounding.
        total = Funcao.getOrcadaDespesaRcms(acesso, id_orgao, id_exercicio, id_ficha, txtData.getText(), new Integer(getId_rcms()),
                validarReserva);
        txtOrcada.setValue(total[0]);

        double saldoDotacao = total[0] - total[1];
        
        Object subelemento = txtSubelemento.getSelectedItem();
        boolean subelemento_gastofixo;
        
        if(subelemento != null) {
            String sql = "select ID_DESPESA from CONTABIL_DESPESA where ID_REGDESPESA = " + ((CampoValor)subelemento).getId();
            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();
            String sub = qry.getString(1);

            // Subelementos de gasto fixo não controlam cota
            if(sub.equals("33903001") || sub.equals("33903607") || sub.equals("33903615") ||
                    sub.equals("33903910") || sub.equals("33903911") || sub.equals("33903941") ||
                    sub.equals("33903943") || sub.equals("33903944") || sub.equals("33903947") ||
                    sub.equals("33903953") || sub.equals("33903958") || sub.equals("33903969") ||
                    sub.equals("33903972") || sub.equals("33903981") || sub.equals("33903990"))
                subelemento_gastofixo = true;
            else
                subelemento_gastofixo = false;
        } else
            subelemento_gastofixo = false;
        
        String sql = "SELECT CONTROLAR_COTA FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = " + id_ficha + " AND ID_EXERCICIO = "
                + id_exercicio + " AND ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        
        // Cota applies when the ficha has CONTROLAR_COTA = 'S' and the subelement is not on the
        // gasto fixo list. The labels change visibility only when their state actually changes.
        if(qry.getString(1).equals("S") && !subelemento_gastofixo) {
            if(!lblCota1.isVisible()) {
                lblCota1.setVisible(true);
                lblCota2.setVisible(true);
                txtCota.setVisible(true);
                txtSaldoCota.setVisible(true);
            }
            
            if(cotaMensal || cotaAnual)
                total = Funcao.getCotaRcms(this.acesso.getConexao(), this.id_orgao, this.id_exercicio, id_ficha,
                        Util.getMes(Util.parseBrStrToDate(txtData.getText())), this.cotaAnual, getId_rcms());
            else
                total = Funcao.getOrcadaDespesaRcms(acesso, id_orgao, id_exercicio, id_ficha, txtData.getText(), new Integer(getId_rcms()),
                        validarReserva);
        } else {
            if(lblCota1.isVisible()) {
                lblCota1.setVisible(false);
                lblCota2.setVisible(false);
                txtCota.setVisible(false);
                txtSaldoCota.setVisible(false);
            }           
        }
        
        // Without cota control, total still holds the budget pair, so the hidden cota fields
        // repeat the dotação: a budget of 50000 with 12000 committed gives cota 50000 and both
        // balances 38000.
        txtCota.setValue(total[0]);
        
        double saldoCota = total[0] - total[1];

        txtSaldoCota.setValue(saldoCota);
        txtSaldoFicha.setValue(saldoDotacao);
    }

    /**
     * Empties only the in-memory supplier list and the supplier panel; database links and queued
     * removals are untouched.
     */
    private void limparFornecedores() {
        while(!fornecedores.isEmpty()) {
            Fornecedor f = fornecedores.get(0);
            fornecedores.remove(f);
        }
        
        pnlFornecedores.removeAll();
    }

    /**
     * Runs the superclass close first and then the callback, when one was set.
     */
    @Override
    public void fechar() {
        super.fechar();
        
        if(callback != null)
            callback.acao();
    }

    /**
     * Resets the form for a new requisition: clears key, suppliers, fields and items, re-enables
     * ficha and subelement, authorizes by default and resets every ult_* value so the first
     * entries trigger their lookups.
     */
    private void novoRegistro() {
        inserindo = true;
        
        setChaveValor(null);

        // Muda a aba atual para a primeira
        tabPrincipal.setSelectedIndex(0);

        // Limpar lista de fornecedores
        limparFornecedores();
        
        // Limpa todos os campos
        Util.limparCampos(pnlCorpo);
        
        // Ativa o campo da data
        txtData.requestFocus();
        
        // Ativa os elementos de ficha e subelemento
        txtFicha.setEnabled(true);
        txtSubelemento.setEnabled(true);
        
        // Ativa o campo para digitar o ID da ficha
        txtCodFicha.setEditable(true);
        
        // Ativa o campo da data
        txtData.requestFocus();
        
        itens.limpar();
        
        // New requisitions start authorized for purchase; inconsistencia can untick the box during
        // a save.
        chkAutorizado.setSelected(true);

        itens.alterarStatusTabela(StatusTabela.NAVEGACAO);

        ult_destino_str = "";
        ult_destino = -1;
        ult_ficha = -1;
        ult_data = null;
        ult_processo = null;
        ult_convenio = "";
        
        // Restores a default date, since limparCampos emptied the field.
        setData();

        bloqueado = false; // Deixa-o false por padrão.
        
        // For a new record the prazo can only be picked from the list; inserirValoresCampos makes
        // it editable for old free-text values.
        txtPrazo.setEditable(false);
        
        limparMensagemRcms();
        
        vplacas.clear();
    }
    
    /**
     * Entries show the name and carry the modalidade id, which the checks read through getId.
     */
    private void preencherModalidade() {
        String sql = "SELECT ID_MODALIDADE, NOME FROM LICITACAO_MODALIDADE";
        Vector v = acesso.getMatrizPura(sql);
        
        for(int i=0; i<v.size(); i++) {
            Object[] l = (Object[])v.get(i);
            
            txtModalidade.addItem(new CampoValor(Util.extrairStr(l[1]), Util.extrairStr(l[0])));
        }
    }

    /**
     * Whether the typed convênio belongs to the selected ficha; a ficha must be selected, since
     * its id is parsed directly.
     */
    private boolean isConvenioDaFicha() {
        String id_convenio = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText());
        CampoValor cv = (CampoValor)txtFicha.getSelectedItem();
        int id_ficha = new Integer(cv.getId());
        
        return Funcao.isConvenioDaFicha(acesso.getConexao(), id_convenio, id_orgao, id_exercicio, id_ficha);
    }
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Adds one panel per supplier linked in RCMS_FORNECEDOR. Each is marked saved with its
     * previous id equal to the current one, so salvarFornecedores treats it as unchanged until the
     * user edits it.
     */
    private void exibirFornecedores() {
        String sql = "SELECT ID_FORNECEDOR FROM RCMS_FORNECEDOR WHERE ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND ID_EXERCICIO = " + id_exercicio + " AND ID_RCMS = " + chaveRcms[0];
        Vector v = acesso.getMatrizPura(sql);
        
        for(int i=0; i<v.size(); i++) {
            int id_fornecedor = Util.extrairInteiro(
                    ((Object[])acesso.getMatrizPura(sql).get(i))[0]
            );
            Fornecedor f = adicionarFornecedor();
            f.setId_fornecedor(id_fornecedor);
            pnlFornecedores.add(f);
            f.setVisible(true);
            f.setSalvo(true);
            f.setId_fornecedor_anterior(id_fornecedor);
        }
    }

    /**
     * Fixed RCMS types stored in TIPO_RCMS as 'O', 'E' and 'G'.
     */
    private void preencherTipo() {
        txtTipo.addItem(new CampoValor("ORDINÁRIO", "O"));
        txtTipo.addItem(new CampoValor("ESTIMATIVA", "E"));
        txtTipo.addItem(new CampoValor("GLOBAL", "G"));
    }

    /**
     * Entries read "id - description", for example "3 - 30 DIAS", and carry the prazo id, which
     * txtCodPrazo mirrors.
     */
    private void preencherPrazo() {
        String sql = "select ID_PRAZO, DESCRICAO from CONTABIL_CONTRATO_PRAZO where ID_ORGAO = " + Util.quotarStr(id_orgao);
        Vector<Object[]> v = acesso.getVector(sql);

        for(Object[] o : v) {
            int id_prazo = Util.extrairInteiro(o[0]);
            String descricao = Util.extrairStr(o[1]);
            CampoValor cv = new CampoValor(id_prazo + " - " + descricao, String.valueOf(id_prazo));

            txtPrazo.addItem(cv);
        }
    }

    /**
     * Lists the orgao's fichas for the year. Non-administrators with a unit see only fichas whose
     * unit's parent is that unit. Users with a unit skip gasto fixo fichas unless
     * exibirFichaGastoFixo is set. Labels read like "007 - 3.3.90.30.00 NAME", and
     * txtCodFichaFocusLost searches them by the zero-padded code.
     */
    private void preencherFichaDespesa() {
        String sql = "SELECT FD.ID_FICHA, D.ID_DESPESA, D.NOME, GASTO_FIXO FROM CONTABIL_FICHA_DESPESA FD\n" +
            "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
            "INNER JOIN CONTABIL_UNIDADE E ON E.ID_UNIDADE = FD.ID_UNIDADE AND E.ID_EXERCICIO = FD.ID_EXERCICIO\n" +
            "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = E.ID_PARENTE AND U.ID_EXERCICIO = E.ID_EXERCICIO\n" +
            "WHERE FD.ID_ORGAO = " + (Util.quotarStr(id_orgao))
            + " AND FD.ID_EXERCICIO = " + id_exercicio;

        boolean usandoUnidade = id_unidade != null && id_unidade.length() != 0;

        if (!administrador && usandoUnidade) {
            sql += " AND U.ID_UNIDADE = " + Util.quotarStr(id_unidade);
        }

        sql += "\nORDER BY FD.ID_FICHA";

System.out.println(sql);

        Vector v = acesso.getMatrizPura(sql);

        for(int i=0; i<v.size(); i++) {
            Object[] lin = (Object[])v.get(i);

            if(usandoUnidade && Util.extrairStr(lin[3]).equals("S")  && !exibirFichaGastoFixo)
                continue;

            txtFicha.addItem(
                    new CampoValor(
                        Util.formatarDecimal("000", lin[0]) + " - " + Util.mascarar("0.0.00.00.00", lin[1].toString()) + " " + lin[2],
                        lin[0].toString()
                    )
            );
        }
    }

    /**
     * Reloads the subelements of the selected ficha. It finds the parent of the ficha's expense,
     * then lists its active level-5 children before 2013, or from 2013 the active level-6 children
     * of its children. Codes whose MATERIAL is not 'S' go into subelementoServico. The selection
     * is cleared so the user must choose.
     */
    private void preencherSubelemento() {
        txtSubelemento.removeAllItems();

        if(txtFicha.getSelectedItem() != null) {
            String id_ficha = ((CampoValor)txtFicha.getSelectedItem()).getId();
            String sql = "SELECT E.ID_REGDESPESA FROM CONTABIL_FICHA_DESPESA FD\n" +
                    "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
                    "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
                    "WHERE FD.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND FD.ID_EXERCICIO = " + id_exercicio +
                    " AND FD.ID_FICHA = " + id_ficha;

            String id_regdespesa = Util.extrairStr(((Object[])acesso.getMatrizPura(sql).get(0))[0]);

            if(id_exercicio < 2013)
                sql = "SELECT ID_REGDESPESA, ID_DESPESA || ' - ' || NOME AS SUBELEMENTO, MATERIAL, " +
                "ID_DESPESA FROM CONTABIL_DESPESA WHERE ID_PARENTE = " + id_regdespesa + " AND NIVEL = 5" +
                " AND ATIVO = 'S' ORDER BY ID_DESPESA";
            else {
                CampoValor cv = (CampoValor)txtModalidade.getSelectedItem();
                String whereExtra = "";

                // With advance validation on, advances of modalidade 9 list only subelements with
                // ID_VPDADIANTA, and non-advances list only those without it. An advance under
                // another modalidade is not filtered. A modalidade must be selected when the
                // advance box is ticked.
                if(validarAdiantamento && chkAdiantamento.isSelected() && cv.getId().equals("9"))
                    whereExtra = "\nAND DE.ID_VPDADIANTA IS NOT NULL";
                else if(validarAdiantamento && !chkAdiantamento.isSelected())
                    whereExtra = "\nAND DE.ID_VPDADIANTA IS NULL";

                sql = "SELECT de.ID_REGDESPESA, de.ID_DESPESA || ' - ' || de.NOME AS SUBELEMENTO, de.MATERIAL,"
                        + " de.ID_DESPESA \n" +
                    "FROM CONTABIL_DESPESA d\n" +
                    "INNER JOIN CONTABIL_DESPESA de ON de.ID_PARENTE = d.ID_REGDESPESA\n" +
                    "WHERE d.ID_PARENTE = " + id_regdespesa + "\n" +
                    "AND de.NIVEL = 6 AND de.ATIVO = 'S' " + whereExtra +"\n" +
                    "ORDER BY de.ID_DESPESA";
            }

            Vector v = acesso.getMatrizPura(sql);
            subelementoServico.clear();

            for(int i=0; i<v.size(); i++) {
                Object[] l = (Object[])v.get(i);

                if(id_exercicio < 2013)
                    txtSubelemento.addItem(
                        new CampoValor(Util.mascarar(Despesa.mascara + '*', Util.extrairStr(l[1])),
                        Util.extrairStr(l[0]))
                    );
                else
                    txtSubelemento.addItem(
                        new CampoValor(Util.mascarar("#.#.##.##.##.###*", Util.extrairStr(l[1])),
                        Util.extrairStr(l[0]))
                    );

                if(!Util.extrairStr(l[2]).equals("S"))
                    subelementoServico.add(Util.extrairStr(l[3]));
            }

            txtSubelemento.setSelectedIndex(-1);
        }
    }

    /**
     * Extra columns for the first insert. The row is created with EXCLUIDA = 'S' and AUTORIZADO =
     * 'N' and a negative key from GEN_RCMS, so generator value 532 becomes -532; it stays a draft
     * until positivarIdRcms. The unit is the ficha's in ficha mode, else the user's, and is left
     * null when neither is known.
     */
    protected CampoValor[] camposExtrasInserir() {
        CampoValor[] out = new CampoValor[9];
        out[0] = new CampoValor(id_orgao, "ID_ORGAO");
        out[1] = new CampoValor(id_exercicio + "", "ID_EXERCICIO");
        out[2] = new CampoValor(getIdEstoque() + "", "ID_ESTOQUE");
        out[3] = new CampoValor("N", "BAIXA");
        out[4] = new CampoValor("S", "EXCLUIDA");
        out[5] = new CampoValor("N", "AUTORIZADO");
        String id_unidade;
        if (usarFichaDespesa) {
            String id_ficha = ((CampoValor) txtFicha.getSelectedItem()).getId();
            String sql = "SELECT ID_UNIDADE FROM CONTABIL_FICHA_DESPESA " +
                    "WHERE ID_FICHA = " + Integer.parseInt(id_ficha.trim()) + " AND ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " AND ID_EXERCICIO = " + id_exercicio;
            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();
            id_unidade = qry.getString(1);
        } else {
            id_unidade = this.id_unidade;
        }
        if (id_unidade != null && id_unidade.length() != 0) {
            out[6] = new CampoValor(id_unidade, "ID_UNIDADE");
        } else {
            out[6] = null;
        }
        out[7] = new CampoValor(id_usuario, "USUARIO");
        int id_rcms_negativo = Acesso.generatorFirebird(acesso.getConexao(), "GEN_RCMS") * -1;
        setId_rcms(id_rcms_negativo);
        out[8] = new CampoValor(getId_rcms() + "", "ID_RCMS");
        return out;
    }

    /**
     * After the insert, shows a candidate number in the Número field and sets the superclass key
     * to the still negative id, with the orgao stored quoted. The superclass setter is called
     * directly, so id_rcms and the status message stay as they are.
     */
    protected void aposInserir() {
        int id_rcms = acesso.gerarChave("RCMS", "ID_RCMS", "ID_EXERCICIO = " + id_exercicio + " and "
                + "ID_ORGAO = " + Util.quotarStr(id_orgao));
        // An empty table gives 0 or less, so numbering starts at 1.
        if (id_rcms <= 0) {
            id_rcms = 1;
        }
        txtNumero.setText(id_rcms + "");
        chaveRcms = new String[]{getId_rcms() + "", id_exercicio + "", Util.quotarStr(id_orgao)};
        super.setChaveValor(chaveRcms);
    }

    /**
     * Used by isConvenioObrigatorio: a winning third-sector supplier makes a convênio mandatory.
     */
    private boolean possuiTerceiroFornecedorVencedor() {
        // A record still being inserted has no links yet, so no query is run. The count covers any
        // linked supplier marked TERCEIRO_SETOR = 'S' that wins some item.
        if (isInsercao()) {
            return false;
        }
        String sql = "select count(1) from RCMS_FORNECEDOR RF\n" +
                "inner join FORNECEDOR F on F.ID_FORNECEDOR = RF.ID_FORNECEDOR and " +
                "  F.ID_ORGAO = RF.ID_ORGAO\n" +
                "where RF.ID_RCMS = " + chaveRcms[0] +
                " and RF.ID_ORGAO = " + Util.quotarStr(id_orgao) + " and " +
                "F.TERCEIRO_SETOR = 'S' and RF.ID_EXERCICIO = " + id_exercicio +
                " and exists (select 1 from RCMS_FORNECE_ITEM RFI where RFI.ID_RCMS = RF.ID_RCMS and RFI.ID_EXERCICIO = RF.ID_EXERCICIO" +
                " and RFI.ID_ORGAO = RF.ID_ORGAO and RFI.ID_FORNECEDOR = RF.ID_FORNECEDOR and RFI.VENCEDOR = 'S')";
        return acesso.getPrimeiroValorInt(acesso.getConexao(), sql) != 0;
    }

    /**
     * AUTARQUIA null counts as 'N'; the supplier row is expected to exist in this orgao.
     */
    private boolean isFornecedorAutarquia(int id_fornecedor) {
        return acesso.getPrimeiroValorStr(acesso.getConexao(), "select coalesce(AUTARQUIA, 'N') from" +
                " FORNECEDOR where ID_FORNECEDOR = " + id_fornecedor + " and" +
                " ID_ORGAO = " + Util.quotarStr(id_orgao)).equals("S");
    }

    /**
     * Offers to mark the requisition as an advance. If the first supplier is a physical person and
     * the ficha's element is 14 or 33, or the subelement's fifth to eighth characters are "3699",
     * or a physical-person servant meets element 48, and the user confirms, the box is ticked.
     * Returning false then stops the save so the user reviews the form. A declined prompt is asked
     * again for each further supplier with an id.
     */
    private boolean verificaAdiantamento() {
        for (Fornecedor f : fornecedores) {
            if (f.getId_fornecedor() != -1) {
                if (isPessoaFisica(false) && !chkAdiantamento.isSelected() &&
                        (getElementoDaFicha().equals("14") || getElementoDaFicha().equals("33") ||
                                getSubelemento().substring(4, 8).equals("3699")) &&
                        Util.confirmado("Esta requisição é um adiantamento? ")) {
                    chkAdiantamento.setSelected(true);
                    setAdiantamento(false);
                    return false;
                }
                if (isPessoaFisica(true) && !chkAdiantamento.isSelected() && getElementoDaFicha().equals("48") &&
                        Util.confirmado("Esta requisição é um adiantamento? ")) {
                    chkAdiantamento.setSelected(true);
                    setAdiantamento(false);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes supplier panels to RCMS_FORNECEDOR after the queued removals. New panels are inserted
     * unless the autarquia rule fails or the link already exists; a duplicate panel is removed.
     * Edited panels are updated unless another panel has that id, in which case the edit is
     * reverted. A saved panel cleared to -1 returns to its previous id.
     */
    private void salvarFornecedores() {
        removerFornecedores();
        for (Fornecedor f : fornecedores) {
            if (f.getId_fornecedor() != -1 && !f.isSalvo()) {
                // Autarquia rule: a supplier flagged AUTARQUIA needs a ficha expense whose third
                // and fourth characters are "91", as in "33913900", and a "91" expense needs such
                // a supplier. A mismatch skips the panel, which stays unsaved and is tried again
                // next time.
                if (isFornecedorAutarquia(f.getId_fornecedor()) && getDespesaDaFicha() != null &&
                        !getDespesaDaFicha().substring(2, 4).equals("91")) {
                    Util.mensagemAlerta("O fornecedor " + f.getId_fornecedor() + " esta marcado como 'Despesas " +
                            "com elemento 91' no seu cadastro e o elemento tem que ser 91!");
                    continue;
                } else if (getDespesaDaFicha() != null && getDespesaDaFicha() != null
                        && getDespesaDaFicha().substring(2, 4).equals("91") && !isFornecedorAutarquia(f
                        .getId_fornecedor())) {
                    Util.mensagemAlerta("O fornecedor " + f.getId_fornecedor() + " NÃO esta marcado como 'Despesas" +
                            " com elemento 91' no seu cadastro!");
                    continue;
                }
                String c = "ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = " + Util.quotarStr(id_orgao) +
                        " AND ID_FORNECEDOR = " + f.getId_fornecedor() + " AND ID_RCMS = " + getId_rcms();
                // Inserted only when no link exists yet; new links start with VENCEDOR = 'N' and
                // the quotation decides winners later.
                if (acesso.nItens("RCMS_FORNECEDOR", c) == 0) {
                    String sql = "INSERT INTO RCMS_FORNECEDOR (ID_EXERCICIO, ID_ORGAO," +
                            "ID_RCMS, ID_FORNECEDOR, VENCEDOR) VALUES (" + id_exercicio + ", " +
                            Util.quotarStr(id_orgao) + ", " + chaveRcms[0] +
                            ", " + f.getId_fornecedor() + ", 'N')";
                    if (!acesso.executarSQL(sql)) {
                        Util.erro("Falha ao inserir fornecedor.", acesso.getUltimaMensagem());
                    }
                    cotacao.atualizarCotacao();
                    f.setSalvo(true);
                    f.setId_fornecedor_anterior(f.getId_fornecedor());
                } else {
                    // A new panel whose supplier is already linked is a duplicate, so the panel
                    // removes itself.
                    if (!f.isSalvo()) {
                        f.remover();
                    }
                }
            } else if (f.getId_fornecedor() != -1 && f.isSalvo() && f.isAlterado()) {
                int count = 0;
                for (Fornecedor f__ : fornecedores) {
                    if (f__ != f && f__.getId_fornecedor() == f.getId_fornecedor()) {
                        count++;
                    }
                }
                // Only when no other panel holds the new id is the existing link moved from the
                // previous id to the new one.
                if (count == 0) {
                    String sql = "UPDATE RCMS_FORNECEDOR SET ID_EXERCICIO = " + id_exercicio +
                            ", ID_ORGAO " + "= " + Util.quotarStr(id_orgao) + ", ID_RCMS = " +
                            chaveRcms[0] + ", ID_FORNECEDOR = " + f.getId_fornecedor() +
                            " WHERE " + "ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = " +
                            Util.quotarStr(id_orgao) + " AND ID_FORNECEDOR = " + f.getId_fornecedor_anterior() +
                            " AND ID_RCMS = " + getId_rcms();
                    if (!acesso.executarSQL(sql)) {
                        Util.erro("Falha ao alterar fornecedor.", acesso.getUltimaMensagem());
                    }
                    cotacao.atualizarCotacao();
                    f.setId_fornecedor_anterior(f.getId_fornecedor());
                } else {
                    Util.mensagemAlerta("Esse fornecedor já está cadastrado na RCMS! Alteração cancelada.");
                    // The panel goes back to the id it had when last saved.
                    f.setId_fornecedor(f.getId_fornecedor_anterior());
                }
            } else if (f.getId_fornecedor() == -1 && f.isSalvo()) {
                Util.mensagemAlerta("Fornecedor inválido! Alteração cancelada.");
                f.setId_fornecedor(f.getId_fornecedor_anterior());
            }
        }
    }

    /**
     * Whether the typed convênio exists in this orgao.
     */
    private boolean isConvenioExiste() {
        String id = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText());
        return acesso.nItens("CONTABIL_CONVENIO",
                "ID_CONVENIO = " + Util.quotarStr(id) + " AND ID_ORGAO = " + Util.quotarStr(id_orgao))
                != 0;
    }

    /**
     * True, with an alert, when the RCMS date is later than every purchase order of the year.
     * False when some order is on or after that date, or when there are none. With the last order
     * on 10/05, an RCMS dated 10/05 passes and one dated 12/05 is refused.
     */
    private boolean isDataCompraMenor() {
        String data1 = Util.parseSqlDate(txtData.getText());
        String sql = "SELECT DATA FROM COMPRA WHERE DATA >= " + data1 + " and ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " and ID_EXERCICIO = " + id_exercicio;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return false;
        }
        String sql_ult = "SELECT MAX(DATA) AS DATA FROM COMPRA where ID_ORGAO = " + Util.quotarStr(id_orgao) +
                " and ID_EXERCICIO = " + id_exercicio;
        EddyDataSource.Query qry_ult = acesso.newQuery(sql_ult);
        qry_ult.next();
        // No purchase orders this year: nothing to compare against, so the date is accepted.
        if (qry_ult.getObject("DATA") == null) {
            return false;
        }
        String dataTexto = Util.parseSqlToBrDate(qry_ult.getString("DATA"));
        Util.mensagemAlerta("Atenção! A data da RCMS maior que a data da última OF. \nData última OF.: " +
                dataTexto + "!");
        return true;
    }

    /**
     * Exact match on the unmasked contract id, unlike the eight-character prefix match of the
     * balance checks.
     */
    private boolean isContratoExiste() {
        String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
        String sql = "SELECT COUNT(ID_CONTRATO) FROM CONTABIL_CONTRATO WHERE ID_CONTRATO = "
                + Util.quotarStr(id_contrato) + " AND ID_ORGAO = "
                + Util.quotarStr(id_orgao);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getInt(1) != 0;
        }
        return false;
    }

    /**
     * Looks the ata up by its id with the "####/####" mask removed.
     */
    private boolean isAtaExiste() {
        String id_ata = Util.desmascarar("####/####", txtAta.getText());
        String sql = "SELECT COUNT(ID_ATAREGISTRO) FROM LICITACAO_ATAREGISTRO WHERE ID_ATAREGISTRO = " +
                Util.quotarStr(id_ata) + " AND ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getInt(1) != 0;
        }
        return false;
    }

    /**
     * True means the check passes. Nothing is checked when processo and licitação are both empty
     * or no ata is typed. Otherwise the ata must belong to the processo and end today or later. A
     * missing processo alerts and fails.
     */
    private boolean isAtaVencida() {
        String idAtaDigitada = Util.desmascarar(txtAta.getMask(), txtAta.getText()).trim();
        String idProcesso = txtProcesso.getText().trim();
        String idLicitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        if (idProcesso.trim().length() == 0 && idLicitacao.trim().length() == 0){
            return true;
        }
        if (idAtaDigitada.length() == 0){
            return true;
        }
        if (idProcesso.trim().length() == 0) {
            Util.mensagemAlerta("Digite um processo!");
            return false;
        }
        SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy");
        String sql = "select ID_ATAREGISTRO \n" +
                "from LICITACAO_ATAREGISTRO \n" +
                "where ID_PROCESSO = " + Util.quotarStr(idProcesso) +
                "\nand ID_ORGAO = " + Util.quotarStr(id_orgao) +
                "\nand ID_ATAREGISTRO = " + Util.quotarStr(idAtaDigitada) +
                "\nand TERMINO >= " + Util.quotarStr(Util.brToJavaDate(sd.format(new Date())));
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return true;
        }
        Util.mensagemAlerta("ATA Vencida!");
        return false;
    }

    /**
     * Passes when processo, licitação and ata are all empty. Otherwise processo and licitação are
     * required, and a typed ata must belong to the processo.
     */
    private boolean verificarAta() {
        String idAtaDigitada = Util.desmascarar(txtAta.getMask(), txtAta.getText()).trim();
        String idProcesso = txtProcesso.getText().trim();
        String idLicitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        if (idProcesso.trim().length() == 0 && idLicitacao.trim().length() == 0 && idAtaDigitada.length() == 0){
            return true;
        }
        if (idProcesso.trim().length() == 0) {
            Util.mensagemAlerta("Digite um processo!");
            return false;
        }
        if (idLicitacao.trim().length() == 0) {
            Util.mensagemAlerta("Digite uma licitação!");
            return false;
        }
        if (idAtaDigitada.trim().length() != 0) {
            String sql = "select ID_ATAREGISTRO \n" +
                    "from LICITACAO_ATAREGISTRO \n" +
                    "where ID_PROCESSO = " + Util.quotarStr(idProcesso) +
                    "\nand ID_ORGAO = " + Util.quotarStr(id_orgao) +
                    "\nand ID_ATAREGISTRO = " + Util.quotarStr(idAtaDigitada);
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (qry.next()) {
                return true;
            }
            Util.mensagemAlerta("O processo da ata não é o mesmo do processo selecionado!");
            return false;
        }
        return true;
    }

    /**
     * Passes when processo, licitação and ata are all empty. Otherwise the licitação id must be a
     * process of this processo number. Its silent failures on a missing processo or licitação are
     * covered by verificarAta, which runs first in salvar and alerts on the same gaps.
     */
    private boolean verificarLicitacao() {
        String idAtaDigitada = Util.desmascarar(txtAta.getMask(), txtAta.getText()).trim();
        String idProcesso = txtProcesso.getText().trim();
        String idLicitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        if (idProcesso.trim().length() == 0 && idLicitacao.trim().length() == 0 && idAtaDigitada.length() == 0){
            return true;
        }
        if (idProcesso.trim().length() == 0) {
            return false;
        }
        if (idLicitacao.trim().length() == 0) {
            return false;
        }
        String sql = "select ID_PROCESSO \n" +
                "from LICITACAO_PROCESSO \n" +
                "where PROCESSO = " + Util.quotarStr(idProcesso) +
                "\nand ID_ORGAO = " + Util.quotarStr(id_orgao) +
                "\nand ID_PROCESSO = " + Util.quotarStr(idLicitacao);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return true;
        }
        Util.mensagemAlerta("A licitação não pertence ao processo informado!");
        return false;
    }

    /**
     * Extra columns written on every save: the four flags as 'S' or 'N', the prazo text, the block
     * state, the joined plates and the cotação flag.
     */
    protected CampoValor[] camposExtrasSalvar() {
        CampoValor[] out = new CampoValor[8];
        String reforco = chkReforco.isSelected() ? "S" : "N";
        out[0] = new CampoValor(reforco, "REFORCO");
        String autorizado = chkAutorizado.isSelected() ? "S" : "N";
        out[1] = new CampoValor(autorizado, "AUTORIZADO_COMPRA");
        String adianta = chkAdiantamento.isSelected() ? "S" : "N";
        out[2] = new CampoValor(adianta, "ADIANTAMENTO");
        String servico = chkServico.isSelected() ? "S" : "N";
        out[3] = new CampoValor(servico, "SERVICO");
        // PRAZO holds the combo text. With free text on a stored record, ID_PRAZO is cleared at
        // once by a separate UPDATE.
        out[4] = new CampoValor(bloquearPrazo ? null : txtPrazo.getSelectedItem().toString(),
                "PRAZO");
        if (!(txtPrazo.getSelectedItem() instanceof CampoValor) && !isInsercao()) {
            String sql = "update RCMS set ID_PRAZO = null where ID_RCMS = " + getId_rcms() +
                    " and " + "ID_EXERCICIO = " + id_exercicio + " and ID_ORGAO = "
                    + Util.quotarStr(this.id_orgao);
            acesso.executarSQL(sql);
        }
        out[5] = new CampoValor(bloqueado ? "S" : "N", "BLOQUEADO");
        StringBuilder sb = new StringBuilder();
        for (String placa : vplacas) {
            sb.append(placa).append(";");
        }
        out[6] = new CampoValor(sb.toString(), "PLACA_VEICULO");
        String cotacao = chkCotacao.isSelected() ? "S" : "N";
        out[7] = new CampoValor(cotacao, "COTACAO");
        return out;
    }

    /**
     * Non-administrators must date the RCMS in the server's current year, and with dataServidor
     * also in its current month. With a server date of 15/03/2024, 28/02/2024 passes unless
     * dataServidor is set, and 28/02/2023 always fails.
     */
    private boolean isDataValida() {
        if (!administrador) {
            Date horarioServidor = eddydata.sql.Funcao.getHorarioServidor(acesso);
            Date data = Util.parseBrStrToDate(txtData.getText());
            int anoServ = Util.getAno(horarioServidor);
            int ano = Util.getAno(data);
            int mesServ = Util.getMes(horarioServidor);
            int mes = Util.getMes(data);
            if (anoServ != ano) {
                Util.mensagemAlerta("O ano deve ser obrigatoriamente " + anoServ + ".");
                return false;
            }
            // The administrador test repeats the outer one; the month rule depends only on
            // dataServidor here.
            if (mesServ != mes && (!administrador && dataServidor)) {
                Util.mensagemAlerta("O mês deve ser obrigatoriamente " + Util.getNomeMes((byte)
                        mesServ) + ".");
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Whether the selected ficha is flagged CONVENIO = 'S'; a ficha must be selected.
     */
    private boolean isFichaConvenio() {
        CampoValor cv = (CampoValor) txtFicha.getSelectedItem();
        int id_ficha = Integer.parseInt(cv.getId());
        String sql = "select CONVENIO from CONTABIL_FICHA_DESPESA where ID_FICHA = "
                + id_ficha + " and ID_ORGAO = " + Util.quotarStr(id_orgao) +
                " and ID_EXERCICIO = " + this.id_exercicio;
        String convenio = acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
        return convenio != null && convenio.equals("S");
    }

    /**
     * Asks Funcao whether the selected modalidade requires a licitação; false when none is
     * selected.
     */
    private boolean exigirModalidade() {
        CampoValor cv = (CampoValor) txtModalidade.getSelectedItem();
        if (cv != null && cv.getId() != null) {
            int id_modalidade = Integer.parseInt(cv.getId());
            return Funcao.modalidadeExigeLicitacao(acesso.getConexao(), id_modalidade);
        }
        return false;
    }

    /**
     * Asks Funcao whether the selected modalidade requires a contract; false when none is
     * selected.
     */
    private boolean isModalidadeContrato() {
        Object modalidade = txtModalidade.getSelectedItem();
        if (modalidade != null) {
            CampoValor cv = (CampoValor) modalidade;
            int id_modalidade = Integer.parseInt(cv.getId());
            return Funcao.modalidadeExigeContrato(acesso.getConexao(), id_modalidade);
        }
        return false;
    }

    /**
     * Whether a process with the typed licitação id and the selected modalidade exists in this
     * orgao.
     */
    private boolean isLicitacaoExiste() {
        String id_processo = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        String id_modalidade = ((CampoValor) txtModalidade.getSelectedItem()).getId();
        String sql = "select count(*) from LICITACAO_PROCESSO where ID_PROCESSO = " + Util.quotarStr(id_processo)
                + " and ID_MODALIDADE = " + id_modalidade + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        return qry.getInt(1) != 0;
    }

    /**
     * Refuses two branches of one company. Legal-entity suppliers (ID_TIPO 1) are grouped by the
     * first eight characters of CPF_CNPJ, the CNPJ root, and any group of two or more fails, as
     * with two CNPJs that differ only after their eighth digit. A failure also un-authorizes the
     * RCMS; a database error returns false.
     */
    private boolean fornecedoresSemFiliaisNaMesmaRcms() {
        try {
            boolean out = true;
            Connection c = acesso.getConexao();
            Conjunto conjunto = new Conjunto();
            for (Fornecedor f: fornecedores) {
                conjunto.addElemento(String.valueOf(f.getId_fornecedor()));
            }
            if (conjunto.size() == 0) {
                return true;
            }
            String sql = "select count(1), substring(CPF_CNPJ from 1 for 8) as CNPJ from FORNECEDOR F\n" +
                    "where F.ID_TIPO = 1 /* pessoa jurídica */ and F.ID_ORGAO = " + Util.quotarStr(id_orgao) +
                    "and F.ID_FORNECEDOR in " + conjunto + "\n" +
                    "group by substring(CPF_CNPJ from 1 for 8)";
            Statement st = c.createStatement();
            try {
                ResultSet rs = st.executeQuery(sql);
                while (rs.next()){
                    if (rs.getInt(1) > 1){
                        Util.mensagemAlerta("Há filiais na mesma RCMS!");
                        out = false;
                    }
                }
            } finally {
                st.close();
            }
            if (!out) {
                inconsistenciaFornecedores(c);
            }
            return out;
        } catch (SQLException ex) {
            Util.erro("Falha ao validar fornecedores.", ex);
            return false;
        }
    }

    /**
     * True when some supplier has a penalty that blocks empenho and has not expired by the RCMS
     * date. Rows come ordered by supplier, so the message prints one header per supplier with its
     * reasons beneath. A hit un-authorizes the RCMS; a database error also returns true, which
     * refuses the save.
     */
    private boolean algumFornecedorPenalizado() {
        try {
            Connection c = acesso.getConexao();
            Conjunto conjunto = new Conjunto();
            boolean out = false;
            for (Fornecedor f : fornecedores) {
                conjunto.addElemento(String.valueOf(f.getId_fornecedor()));
            }
            if (conjunto.size() == 0) {
                return false;
            }
            String sql = "select P.MOTIVO, F.NOME, F.ID_FORNECEDOR from FORNECEDOR F\n"
                    + "inner join FORNECEDOR_PENALIDADE P on P.ID_FORNECEDOR = F.ID_FORNECEDOR and \tP.ID_ORGAO = F.ID_ORGAO\n"
                    + "where F.ID_FORNECEDOR in " + conjunto
                    + " and P.DT_VENCIMENTO >= " + Util.parseSqlDate(txtData.getText())
                    + " and F.ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " and P.BLOQUEIO_EMPENHO = 'S'\n"
                    + "order by 3, 2";
            StringBuilder sb = new StringBuilder();
            Integer last = null;
            Statement st = c.createStatement();
            try {
                ResultSet rs = st.executeQuery(sql);
                while (rs.next()) {
                    int id = rs.getInt(3);
                    String nome = rs.getString(2);
                    String motivo = rs.getString(1);
                    // A new header line starts whenever the supplier id changes from the previous
                    // row.
                    if (last == null || !last.equals(id)) {
                        sb.append("* ").append(id).append(" - ").append(nome).append(":\n");
                        last = id;
                    }
                    sb.append("    - ").append(motivo).append("\n");
                }
            } finally {
                st.close();
            }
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
            return true;
        }
    }

    /**
     * Marks the requisition as not authorized for purchase. A stored record gets AUTORIZADO_COMPRA
     * = 'N' committed at once, and the box is unticked so the next save writes 'N' too. Edit-only
     * mode skips both.
     */
    private void inconsistencia(Connection c) throws SQLException {
        if (edicaoSomente) {
            return;
        }
        if (!isInsercao()) {
            String sql = "update RCMS set AUTORIZADO_COMPRA = 'N' where ID_RCMS = " + id_rcms + " and ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
            Statement s = c.createStatement();
            try {
                s.executeUpdate(sql);
                c.commit();
            } finally {
                s.close();
            }
        }
        chkAutorizado.setSelected(false);
    }

    private void inconsistenciaFornecedores(Connection c) throws SQLException {
        inconsistencia(c);
        Util.mensagemAlerta("A RCMS não será autorizada para compra enquanto houver inconsistência(s) no(s) fornecedore(s).");
    }

    /**
     * Fills the vehicle combo with a blank first entry and "PLATE - NAME" entries, restricted to
     * the user's unit when there is one. verificarFrota later keeps only the text before the '-'.
     */
    private void preencherVeiculos() {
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
        txtPlaca.addItem("");

        for (Object[] row : v) {
            txtPlaca.addItem(row[0] + " - " + row[1]);
        }
    }

    /**
     * Validation chain run before writing. The else-if branches stop at the first failure with
     * their own message, so their order decides which message the user sees, and the checks after
     * the chain run only if it passed. Some checks have effects in the database: inconsistencia
     * may clear the authorization, and verificarLimiteDispensa may block the record.
     */
    @Override
    protected boolean salvar() {

        // Refreshes the balances first, because isFichaSemSaldo reads the ficha balance as
        // displayed.
        calcularSaldo();

        boolean out = true;
        boolean convenioObrigatorio = false;
        boolean contratoDigitado = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim().length() != 0;
        String convenio = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim();
        String contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim();
        // Looked up before the chain, for the licitação-without-contract check further down.
        String id_contrato_licitacao = buscarContratoLicitacao();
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
            // The assignment keeps the answer for the next two branches, which run only when this
            // one passed.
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
            } else if (getVlRcms() >= 80000 && contrato.length() == 0 && usarFichaDespesa && (getSubelemento().substring(4, 6).equals("30") || getSubelemento().substring(4, 6).equals("32") || getSubelemento().substring(4, 6).equals("35") || getSubelemento().substring(4, 6).equals("36") || getSubelemento().substring(4, 6).equals("37") || getSubelemento().substring(4, 6).equals("38") || getSubelemento().substring(4, 6).equals("39") || getSubelemento().substring(4, 6).equals("49") || getSubelemento().substring(4, 6).equals("51") || getSubelemento().substring(4, 6).equals("52"))
                    && (new Integer(((CampoValor) txtModalidade.getSelectedItem()).getId()) == 5 || new Integer(((CampoValor) txtModalidade.getSelectedItem()).getId()) == 6)) {
                Util.mensagemAlerta("O valor da RCMS exige um contrato.");
                out = false;
            } else if (contrato.length() == 0 && usarFichaDespesa && (getSubelemento().equals("33903910") || getSubelemento().equals("33903969") || getSubelemento().equals("33903616") || getSubelemento().equals("33903615"))
                    && !Util.confirmado("Número do contrato não digitado. Confirma?")) {
                out = false;
            } else if (usarFichaDespesa && isFichaSemSaldo()) {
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
            } else if (verificarSaldoContrato && !administrador && !saldoConvenio()) {
                Util.mensagemAlerta("O total requisitado ultrapassa o valor total do convênio.\nVerifique com a Divisão de Gestão Orçamentária se existem aditamentos para o convênio");
                out = false;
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
                // Refuses when isRecursoConvenio fails (it alerts itself) and
                // aposPreencherConvenio then passes. aposPreencherConvenio runs only after the
                // first check failed.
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

        // Administrators over the convênio balance are only warned, after the checks above.
        if (out && verificarSaldoContrato && administrador && !saldoConvenio()) {
            Util.mensagemAlerta("O total requisitado ultrapassa o valor total do convênio.\nVerifique com a Divisão de Gestão Orçamentária se existem aditamentos para o convênio");
        }

        // Runs only if every earlier check passed; a true result from isFichaInativa() rejects the
        // save.
        if (usarFichaDespesa && out && isFichaInativa()) {
            Util.mensagemAlerta("A ficha não está ativa, contate a divisão de orçamento");
            out = false;
        }

        // Same rule for the ficha's recurso; a lookup failure also refuses.
        if (usarFichaDespesa && out && isRecursoInativo()) {
            Util.mensagemAlerta("O Recurso da ficha não está ativo, contate a divisão de orçamento");
            out = false;
        }

        if (out) {
            // Runs only after every check passed, and may block the RCMS in the database before
            // the advance checks below, whose failure does not undo the block.
            verificarLimiteDispensa();
            if (usarFichaDespesa) {
                // Returns false straight away: the user has just accepted marking an advance and
                // must review the form.
                if (validarAdiantamento && !verificaAdiantamento()) {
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

    /**
     * True means the processo is invalid: no LICITACAO_PROCESSO row has that number, in any orgao,
     * and verificaContrato does not exempt the contract type. The count is read as an Integer.
     */
    private boolean verificaProcesso() {
        String sql = "SELECT COUNT(*) \n"
                + "FROM LICITACAO_PROCESSO LP\n"
                + "WHERE LP.PROCESSO = " + Util.quotarStr(txtProcesso.getText());
        Vector v = acesso.getMatrizPura(sql);
        Object l[] = (Object[]) v.get(0);
        Integer count = (Integer) l[0];
        if (count > 0) {
            return false;
        }
        if (verificaContrato()) {
            return false;
        }
        return true;
    }

    /**
     * True when the contract's ID_CONTRATACAO is 4, 97 or 98. The id is built by keeping only
     * digits and commas from the field text, and with several rows the last one decides.
     */
    private boolean verificaContrato() {
        boolean retorno = false;
        String sql = "SELECT C.ID_CONTRATACAO FROM CONTABIL_CONTRATO C\n"
                + " WHERE C.ID_CONTRATO = " + Util.quotarStr(txtContrato.getText().replaceAll("[^,0-9]", ""));
        EddyDataSource.Query qry = acesso.newQuery(sql);
        while (qry.next()) {
            retorno = qry.getString(1).equals("4")
                    || qry.getString(1).equals("97")
                    || qry.getString(1).equals("98");
        }
        return retorno;
    }

    /* Métodos */
    private boolean verificarFrota() {
        // Plate rules. Without the vehicle field or ficha mode nothing is checked. Subelements
        // outside the vehicle list (six eight-digit codes, plus five eleven-digit codes from 2013)
        // accept a vehicle only when the field is blank or the subelement is 33903969002. Listed
        // ones require a vehicle. Each plate must exist in the orgao and, for users with a unit,
        // belong to it; any exception is shown and fails.
        try{
            String veiculo = (String) txtPlaca.getSelectedItem();
            if (!inserirPlaca) return true;
            if (!usarFichaDespesa)return true;
            // Lista de elementos/desdobramentos que requerem preenchimento do veículo
            String sub = getSubelemento();
            if ((!sub.equals("33903039") &&
                    !sub.equals("33903620") &&
                    !sub.equals("33903919") &&
                    !sub.equals("33913039") &&
                    !sub.equals("33913919") &&
                    !sub.equals("33913620"))){
                if(!(id_exercicio >= 2013
                        && (sub.equals("33903039001")
                        ||sub.equals("33903620001")
                        ||sub.equals("33903919001")
                        ||sub.equals("33913039001")
                        ||sub.equals("33913620001")))){
                    if (veiculo == null || sub.equals("33903969002") || veiculo.trim().isEmpty()) return true;
                    Util.mensagemAlerta("Não é possível inserir o veículo! Verifique o Subelemento.");
                    return false;
                }
            }
            if (veiculo == null || veiculo.trim().isEmpty()){
                Util.mensagemAlerta("É necessário informar a placa do veículo!");
                return false;
            }
            String placa;
            // "ABC1234 - TRUCK; XYZ9876 - VAN" yields the plates "ABC1234" and "XYZ9876", which
            // also replace vplacas for camposExtrasSalvar.
            String[] placas = veiculo.split(";");
            vplacas.clear();
            for (String placa1 : placas) {
                placa = placa1.split("-")[0].trim();
                vplacas.add(placa);
            }
            for (String placa2 : vplacas) {
                // Dashes, spaces, slashes, backslashes and dots are removed from the plate, and
                // the comparison is made in upper case.
                String sql = "select count(*) from FROTA_VEICULO where upper(PLACA) = " + Util.quotarStr(Util.desmascarar("- /\\.", placa2)).toUpperCase() + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                if (acesso.getPrimeiroValorInt(acesso.getConexao(), sql) == 0) {
                    Util.mensagemAlerta("O veículo digitado (" + placa2 + ") não está cadastrado no setor de Frotas!");
                    return false;
                }
                if (id_unidade!=null && !id_unidade.isEmpty()) {
                    sql = "select count(*) from FROTA_VEICULO V\n"
                            + "inner join FROTA_VEICULO_SETOR S on S.ID_VEICULO_SETOR = V.ID_SETOR\n"
                            + "left join CONTABIL_UNIDADE U on U.ID_UNIDADE_FROTA = S.ID_UNIDADE\n"
                            + "where V.ID_ORGAO = " + Util.quotarStr(id_orgao) + " and upper(V.PLACA) = " + Util.quotarStr(Util.desmascarar("- /\\.", placa2)).toUpperCase() + " and U.ID_UNIDADE = " + Util.quotarStr(id_unidade);
                    if (acesso.getPrimeiroValorInt(acesso.getConexao(), sql) == 0) {
                        Util.mensagemAlerta("O veículo (" + placa2 + ") não pertence à Unidade Administrativa do usuário!");
                        return false;
                    }
                }
            }
        }catch(Exception ex){
            Util.erro("Falha ao verificar frota.", ex);
            return false;
        }
        return true;
    }

    /**
     * The contract, cut to its first eight characters, must have a prazo. A free-text prazo is not
     * compared, and a listed prazo must equal the contract's unless prazo is locked.
     */
    private boolean verificarPrazoContrato(String id_contrato) {
        if (id_contrato.length() > 8) {
            id_contrato = id_contrato.substring(0,8);
        }
        String sql = "select ID_PRAZO from CONTABIL_CONTRATO where ID_ORGAO = " + Util.quotarStr(id_orgao) + " and substring(ID_CONTRATO from 1 for 8) = " + Util.quotarStr(id_contrato) + " and ID_PRAZO IS NOT NULL";
        String id_prazo = acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
        if (id_prazo == null) {
            Util.mensagemAlerta("O contrato digitado não possui prazo em seu cadastro! Contate o setor de compras.");
            return false;
        }
        if (!(txtPrazo.getSelectedItem() instanceof CampoValor)) {
            return true;
        }
        CampoValor cv = (CampoValor) txtPrazo.getSelectedItem();
        if (!bloquearPrazo && !cv.getId().equals(String.valueOf(id_prazo))) {
            Util.mensagemAlerta("O prazo selecionado é diferente do prazo do contrato!");
            return false;
        }
        return true;
    }
    
    /**
     * True refuses the processo because it equals the dispensation processo from RCMS_PARAMETRO.
     * An empty field, or one unchanged from ult_processo, is never refused, which keeps a processo
     * set by the unblock button.
     */
    private boolean isProcessoDispensa(){
        String processo__ = txtProcesso.getText().trim();
        
        if(processo__.isEmpty())
            return false;
        
        // Não verifica novamente quando o processo informado não foi alterado.
        if(ult_processo != null && processo__.equals(ult_processo))
            return false;
        
        String sql = "select ID_PROCESSO_DISP from RCMS_PARAMETRO where ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
        String processo = acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
        
        if(processo != null && processo.equals(processo__))
            return true;
            
        return false;
    }

    /**
     * True refuses the save: no row, IS_ATIVO = 'N' or a query error. Null or any other value
     * counts as active.
     */
    private boolean isRecursoInativo(){
        CampoValor fichaSelecionada = (CampoValor)txtFicha.getSelectedItem();
        String idFicha = fichaSelecionada.getId();
        String  sql = "SELECT R.IS_ATIVO \n"+
                "from CONTABIL_FICHA_DESPESA FD\n"+
                "INNER JOIN CONTABIL_RECURSO R ON FD.ID_APLICACAO = R.ID_RECURSO \n"+
                "where FD.ID_FICHA = " + idFicha +"\n"+
                "and FD.ID_EXERCICIO = " + id_exercicio +"\n"+
                "and FD.ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query qry;
        try
        {
            qry = acesso.newQuery(sql);

            if (!qry.next()) 
                return true;

            if (qry.getString(1) == null || !qry.getString(1).equals("N")){
                return false;
            }

            return true;
        }catch(Exception ex){
            Util.erro("Falha ao salvar: ", ex);
            return true;
        }
    }

    /**
     * Same rule as isRecursoInativo, applied to the ficha's own IS_ATIVO.
     */
    private boolean isFichaInativa(){
        CampoValor fichaSelecionada = (CampoValor)txtFicha.getSelectedItem();
        String idFicha = fichaSelecionada.getId();
        String  sql = "SELECT FD.IS_ATIVO \n"+
                "from CONTABIL_FICHA_DESPESA FD\n"+
                "where FD.ID_FICHA = " + idFicha+"\n"+
                "and FD.ID_EXERCICIO = " + id_exercicio+"\n"+
                "and FD.ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query qry;
        try
        {
            qry = acesso.newQuery(sql);

            if (!qry.next()) 
                return true;

            if (qry.getString(1) == null || !qry.getString(1).equals("N")){
                return false;
            }

            return true;
        }catch(Exception ex){
            Util.erro("Falha ao salvar: ", ex);
            return true;
        }
    }
    
    /**
     * Checks that the ficha's recurso and convênio agree. Convênio ids come from three sources
     * joined by UNION: active convênios whose application or counterpart recurso is the ficha's
     * linked recurso, and explicit ficha links. More than one id alerts and fails. With
     * preencherConvenio the first id found fills the field. Errors fail.
     */
    private boolean isRecursoConvenio(boolean preencherConvenio, boolean emitirAlerta){
        CampoValor fichaSelecionada = (CampoValor)txtFicha.getSelectedItem();
        String idFicha = fichaSelecionada.getId();
        
        /*Indica se o recurso da ficha possui vínculo com convênio*/
        boolean recursoVinculoConv = false;
        
        String sql = "SELECT R.VINCULO_CONVENIO \n"+
                "from CONTABIL_FICHA_DESPESA FD\n"+
                "INNER JOIN CONTABIL_RECURSO R ON FD.ID_APLICACAO = R.ID_RECURSO \n"+
                "where FD.ID_FICHA = " + idFicha +"\n"+
                "and FD.ID_EXERCICIO = " + id_exercicio +"\n"+
                "and FD.ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query qry;
        try
        {
            qry = acesso.newQuery(sql);

            if (qry.next()){
                if(qry.getString(1).equals("S"))
                    recursoVinculoConv = true;
            } 

            sql = "SELECT C.ID_CONVENIO \n"+
                    "from CONTABIL_FICHA_DESPESA FD\n"+
                    "INNER JOIN CONTABIL_CONVENIO C ON C.ID_APLICACAO = FD.ID_APLICACAO \n"+
                    "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO =  FD.ID_APLICACAO\n"+
                    "where FD.ID_FICHA = " + idFicha +"\n"+
                    "and FD.ID_EXERCICIO = " + id_exercicio +"\n"+
                    "and FD.ID_ORGAO = " + Util.quotarStr(id_orgao) +"\n"+
                    "AND C.ATIVO = 'S' " +"\n" +
                    "AND R.VINCULO_CONVENIO = 'S'"+"\n" +
                    "UNION "+"\n" +
                    "SELECT C.ID_CONVENIO "+"\n" +
                    "from CONTABIL_FICHA_DESPESA FD"+"\n" +
                    "INNER JOIN CONTABIL_CONVENIO C ON C.ID_RECURSO_CONTRA = FD.ID_APLICACAO "+"\n" +
                    "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO =  FD.ID_APLICACAO"+"\n" +
                    "where FD.ID_FICHA = " + idFicha +"\n"+
                    "and FD.ID_EXERCICIO = " + id_exercicio +"\n"+
                    "and FD.ID_ORGAO = " + Util.quotarStr(id_orgao) +"\n"+
                    "AND C.ATIVO = 'S' " +"\n" +
                    "AND R.VINCULO_CONVENIO = 'S'"+"\n" +
                    "UNION "+"\n" +
                    "select ID_CONVENIO "+"\n" +
                    "from CONTABIL_CONVENIO_FICHA "+"\n" +
                    "where ID_FICHA = " + idFicha + " and ID_ORGAO = " + Util.quotarStr(id_orgao) +"\n"+
                    "and ID_EXERCICIO = " + id_exercicio;
            Vector matriz = acesso.getMatrizPura(sql);           
            // UNION drops duplicates, so two rows mean two distinct convênio ids.
            if(matriz.size() > 1){
                Util.mensagemAlerta("Recurso com mais de um convênio vinculado. Favor contactar o Setor de Convênios");
                return false;
            }

            qry = acesso.newQuery(sql);

            if (qry.next()){
                if (qry.getString(1) != null){
                    if(preencherConvenio){
                        txtConvenio.setText(qry.getString(1));                    
                    }                    
                    return true;
                }
                else{
                    // No convênio found while one is typed: with emitirAlerta and a recurso
                    // flagged VINCULO_CONVENIO = 'S' this alerts and fails, otherwise it passes.
                    if ((!Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim().isEmpty())){
                        if(emitirAlerta && recursoVinculoConv){
                            Util.mensagemAlerta("Não foi encontrado nenhum convênio com a aplicação da ficha");
                            return false;
                        }
                    }
                    return true;
                }
            }else{
                if (!Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim().isEmpty()){
                    if(emitirAlerta && recursoVinculoConv){
                        Util.mensagemAlerta("Não foi encontrado nenhum convênio com a aplicação da ficha");
                        return false;
                    }
                }
            }
            return true;
        }catch(Exception ex){
            Util.erro("Falha ao salvar: ", ex);
            return false;
        }
    } 
    
    /**
     * Checks the typed convênio against the ficha's CONVENIO flag: a convênio ficha needs one, and
     * any other ficha must have none. A missing ficha row passes and errors fail. exibirItensFicha
     * and txtFichaActionPerformed ignore the result and rely on its alert.
     */
    private boolean aposPreencherConvenio(){
        CampoValor fichaSelecionada = (CampoValor)txtFicha.getSelectedItem();
        String idFicha = fichaSelecionada.getId();
        
        try
        {
            String  sql = "SELECT FD.CONVENIO \n"+
                    "from CONTABIL_FICHA_DESPESA FD\n"+
                    "where FD.ID_FICHA = " + idFicha+"\n"+
                    "and FD.ID_EXERCICIO = " + id_exercicio+"\n"+
                    "and FD.ID_ORGAO = " + Util.quotarStr(id_orgao);

            EddyDataSource.Query qry = acesso.newQuery(sql);
            
            if(!qry.next())return true;
            if (qry.getString(1).equals("S")){
                if(Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim().isEmpty()){
                    Util.mensagemAlerta("Ficha de convênio, porém não foi econtrado nenhum convênio vinculado a essa ficha. Favor contactar o Setor de Convênios");
                    return false;
                }
                return true;
            }else{
                if(Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim().isEmpty()){
                    return true;
                }else{
                    Util.mensagemAlerta("O convênio possui vínculo com a ficha, porém a ficha não é ficha de convênio. Favor contactar o Setor de Convênios");
                    return false;
                }
            }
        }catch(Exception ex){
            Util.erro("Falha ao salvar: ", ex);
            return false;
        }
    }    
    
    // Verifica se o fornecedor é gasto fixo e a ficha exige que o fornecedor seja gasto fixo
    private boolean isFornecedorFichaGastoFixo(){
        // Only fichas with GASTO_FIXO = 'S' are checked. Then any supplier whose GASTO_FIXO is 'N'
        // fails, while null or a missing supplier row passes. The ficha is found by the code field
        // text, quoted.
        String sql = "select GASTO_FIXO\n" +
                "from CONTABIL_FICHA_DESPESA f\n" +
                "where f.ID_EXERCICIO = " + id_exercicio + "\nand f.ID_ORGAO = " + Util.quotarStr(id_orgao) +
                "\nand f.ID_FICHA = " + Util.quotarStr(txtCodFicha.getText());
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(qry.next()){
            if(qry.getString(1).equals("S")){//Ficha exige que fornecedor seja gasto fixo
                for(int i = 0;i < fornecedores.size();i++){
                    Fornecedor objF = fornecedores.get(i);
                    
                    sql = "select GASTO_FIXO\n" +
                            "from fornecedor f\n" +
                            "where f.ID_ORGAO = " + Util.quotarStr(id_orgao) +
                            "\nand f.ID_FORNECEDOR = " + Util.quotarStr(objF.getId_fornecedor());
                    qry = acesso.newQuery(sql);
                    if(qry.next()){ // Se qualquer um dos fornecedores retornar gasto fixo = N, retorna false
                        if(qry.getString(1) != null && qry.getString(1).equals("N")){
                            return false;
                        }                 
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Whether the ficha in the code field is flagged TERCEIRO_SETOR = 'S'; a missing row gives
     * false.
     */
    private boolean isFichaTerceiroSetor(){ 
        String sql = "select TERCEIRO_SETOR\n" +
                "from CONTABIL_FICHA_DESPESA f\n" +
                "where f.ID_EXERCICIO = " + id_exercicio + "\nand f.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\nand f.ID_FICHA = " + Util.quotarStr(txtCodFicha.getText());
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(qry.next()){
            if(qry.getString(1).equals("S")){
                return true;
            }
        }
        return false;
    }

    private boolean isFornecedorTerceiroSetor(){
        // Every supplier that has a row must be flagged 'S'; an empty list passes.
        for(int i = 0;i < fornecedores.size();i++){
            Fornecedor objF = fornecedores.get(i);

            String sql = "select TERCEIRO_SETOR\n" +
                    "from fornecedor f\n" +
                    "where f.ID_ORGAO = " + Util.quotarStr(id_orgao) +
                    "\nand f.ID_FORNECEDOR = " + Util.quotarStr(objF.getId_fornecedor());
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if(qry.next()){ 
                if(!qry.getString(1).equals("S") || qry.getString(1).equals("")){
                    return false;
                }                 
            }
        }
        return true;
    }
    
    // Verifica se o fornecedor é pessoa física
    private boolean isPessoaFisica(boolean servidor){
        
        // Verifica apenas o primeiro fornecedor
        Fornecedor objF = fornecedores.get(0);
        // ID_TIPO 2 is the physical-person type, as in the supplier type checks elsewhere;
        // servidor true also requires SERVIDOR = 'S'. The supplier list must not be empty.
        String and = "";
        if(servidor){
            and = "\nand f.SERVIDOR = 'S'";
        }
        String sql = "select count(1) \n" +
                "from fornecedor f\n" +
                "where f.ID_ORGAO = " + Util.quotarStr(id_orgao) +
                "\nand f.ID_FORNECEDOR = " + Util.quotarStr(objF.getId_fornecedor()) +
                and +
                "\nand ID_TIPO = 2";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if(qry.next()){
            if(qry.getInt(1) > 0){
                return true;
            }                 
        }        
        return false;
    }
    
    /**
     * Whether the selected subelement has an ID_VPDADIANTA link, which these checks treat as
     * reserved for advances; no subelement gives false.
     */
    private boolean isDespesaVpd() {
        Object subelemento = txtSubelemento.getSelectedItem();
        if (subelemento == null) return false;
        String sql = "select count(1)\n" +
                "from CONTABIL_DESPESA d\n" +
                "where d.ID_REGDESPESA = " + ((CampoValor)subelemento).getId()+"\n" +
                "AND D.ID_VPDADIANTA IS NOT NULL";
        if (acesso.getPrimeiroValorInt(acesso.getConexao(), sql) > 0) return true;
        return false;
    }
    
    /**
     * Blocks or unblocks from the dispensation pair, which is ok while limit minus committed is
     * zero or more. Limit 17600 with 18000.50 committed gives −400.50, so the RCMS is blocked and
     * BLOQUEADO = 'S' written; a later save that fits writes 'N'. When the rule does not apply the
     * pair is unlimited and the record is unblocked.
     */
    private void verificarLimiteDispensa(){
        double[] s = obterSaldosLimiteDispensa.obter();
        boolean ok = s[0] - s[1] >= 0;
        setBloqueado(!ok, true);
        if (!ok) Util.mensagemAlerta("Valor total supera o limite de dispensa, mas, no entanto, a RCMS será salva e bloqueada para análise da Divisão de Compras.");
    }
    
    /**
     * Fichas whose expense starts with one of three six-digit prefixes, or equals one of three
     * full codes, require a contract.
     */
    private boolean isFichaExigeContrato(){
        String id_ficha = ((CampoValor)txtFicha.getSelectedItem()).getId();
        String sql = "select D.ID_DESPESA from CONTABIL_FICHA_DESPESA FD\n" +
                "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FD.ID_REGDESPESA\n"+
                "where fd.ID_FICHA = " + id_ficha + " and fd.ID_ORGAO = " + Util.quotarStr(id_orgao) + " and fd.ID_EXERCICIO = " + id_exercicio;
        String despesa = Util.extrairStr(acesso.getPrimeiroValorStr(acesso.getConexao(), sql));
        String despesa_contrato = despesa;
        if (despesa.length() > 6)
            despesa = despesa.substring(0,6);

        if(despesa.equals("469071") || despesa.equals("469073") || despesa.equals("459066") || despesa_contrato.equals("33903910") || despesa_contrato.equals("33903969") || despesa_contrato.equals("33903615")){
            return true;
        }else{
            return false;
        }  
    }
    
    /**
     * Checks that the contract's contratação type suits the subelement. No contract, or an unknown
     * contract, passes, and type 99 accepts any subelement. Otherwise the subelement's element
     * (fifth and sixth digits), four-digit code (fifth to eighth) and six-digit prefix pick the
     * allowed types. "33903001", element 30, passes with type 1 but fails with type 2, since
     * element 30 is in no other branch.
     */
    private boolean tipoContratoDespesa(){
        String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
        boolean out = true;
        boolean isMaterial = false;
        if (id_contrato.trim().length() == 0) return true;
        
        String sql = "select ID_CONTRATACAO \n" +
                "from CONTABIL_CONTRATO \n" +
                "where ID_CONTRATO = " + Util.quotarStr(id_contrato) +"\n" +
                "and ID_ORGAO = " + Util.quotarStr(id_orgao);
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if(qry.next()){
                int id_contratacao = qry.getInt(1);
                
                if(id_contratacao == 99) return true; // Contratação 99 não possui restrições para a despesa
                
                sql = "SELECT MATERIAL \n"+
                    "FROM CONTABIL_DESPESA \n"+
                    "WHERE ID_EXERCICIO = " + id_exercicio + "\n"+
                    "AND ID_DESPESA = " + Util.quotarStr(Util.desmascarar(txtCodSubelemento.getMask(), txtCodSubelemento.getText()));

                qry = acesso.newQuery(sql);

                if(qry.next()){
                    if(qry.getString(1).equals("S")){
                        isMaterial = true;
                    }
                }
                
                String id_elemento = Util.desmascarar(txtCodSubelemento.getMask(), txtCodSubelemento.getText()).substring(4, 6);
                String cod_despesa = Util.desmascarar(txtCodSubelemento.getMask(), txtCodSubelemento.getText()).substring(4, 8);
                String cod_despesa_init = Util.desmascarar(txtCodSubelemento.getMask(), txtCodSubelemento.getText()).substring(0,6);
                
                if((id_elemento.equals("30") || id_elemento.equals("52") || (id_elemento.equals("32") && !(isServico()) && isMaterial))&& id_contratacao == 1)
                        out = true;
                else if((id_elemento.equals("31") || (id_elemento.equals("32") && (!isMaterial) && isServico()) ||
                        (id_elemento.equals("35")) || (id_elemento.equals("36") && !cod_despesa.equals("3610")) ||
                        id_elemento.equals("49") || (id_elemento.equals("39") && !(cod_despesa.equals("3910") || cod_despesa.equals("3911") || cod_despesa.equals("3912") ||
                        cod_despesa.equals("3914") || cod_despesa.equals("3969"))) || (cod_despesa_init.equals("449151"))) && (id_contratacao == 2 || id_contratacao == 6))
                        out = true;
                else if((id_elemento.equals("32") && isMaterial))
                        out = true;
                else if((cod_despesa.equals("3610") || cod_despesa.equals("3910") || cod_despesa.equals("3911") ||
                        cod_despesa.equals("3912") || cod_despesa.equals("3914") || cod_despesa.equals("3615") ||
                        cod_despesa.equals("3616") || id_elemento.equals("37")) && id_contratacao == 4)
                        out = true;
                else if((cod_despesa.equals("5191") || cod_despesa.equals("5192") || cod_despesa.equals("5193") || cod_despesa.equals("5199")) && id_contratacao == 3)
                        out = true;
                else if((id_elemento.equals("21") || id_elemento.equals("71") || id_elemento.equals("72") || id_elemento.equals("73") || id_elemento.equals("74") || id_elemento.equals("75") || id_elemento.equals("77")) && (id_contratacao == 97))
                        out = true;
                else if((cod_despesa.equals("3969") && id_contratacao ==96))
                        out = true;
                else if((id_elemento.equals("66") && id_contratacao ==98))
                        out = true;
                else if((id_elemento.equals("34") && id_contratacao ==95))
                        out = true;
                else if((id_elemento.equals("92") && (id_contratacao == 1 || id_contratacao == 2 || id_contratacao == 3 || id_contratacao == 4 || id_contratacao == 95)))
                        out = true;
                else out = false;
            }else{
                return true;
            }
        return out;
    }

    
    /**
     * True when the shown ficha balance cannot cover the RCMS. For a stored record moved to an
     * earlier date, its value is taken off again: balance 1000 with an RCMS of 1200 moved back a
     * day gives −200 and fails. Otherwise only a negative shown balance fails.
     */
    private boolean isFichaSemSaldo() {
        double vl;
        if (!isInsercao()) {
            Vector<Object[]> v = acesso.getVector("select DATA from RCMS where ID_RCMS = "
                    + chaveRcms[0] + " and ID_ORGAO = " + chaveRcms[2] + " and ID_EXERCICIO = "
                    + chaveRcms[1]);
            java.sql.Date dtAnterior = (java.sql.Date) v.get(0)[0];
            Date dt = Util.parseBrStrToDate(this.txtData.getText());
            // A later or equal date keeps the RCMS inside the balance already shown, so nothing
            // more is subtracted.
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

    /**
     * Total of the RCMS, computed in the database by Funcao.getCalculoTotalRcms for the current
     * id.
     */
    double getVlRcms() {
        return Funcao.getCalculoTotalRcms(acesso.getConexao(), getId_rcms(), id_orgao, id_exercicio);
    }

    /**
     * A convênio is required when the ficha is flagged CONVENIO = 'S' or a third-sector supplier
     * wins some item; without a ficha only the second counts. The ficha row must exist.
     */
    private boolean isConvenioObrigatorio() {
        boolean terceiro = possuiTerceiroFornecedorVencedor();
        CampoValor cv = (CampoValor) txtFicha.getSelectedItem();
        if (cv == null) {
            return terceiro;
        }
        String sql = "SELECT CONVENIO FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = " + cv.getId()
                + " AND ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND ID_EXERCICIO = " + id_exercicio;
        Vector v = acesso.getMatrizPura(sql);
        String convenio = Util.extrairStr(((Object[]) v.get(0))[0]);
        return convenio.equals("S") || terceiro;
    }

    /**
     * Exibe os itens da ficha em seus respectivos campos.
     */
    private void exibirItensFicha() {

        // Clears the ficha details, then fills recurso, unit and application, recalculates
        // balances and sets the convênio to the ficha's linked one or empty. isRecursoConvenio may
        // then replace it. A missing ficha row leaves the details empty and skips the rest.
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
            // Unit shown masked as "##.##.##" followed by its name.
            txtUnidade.setText(Util.mascarar("##.##.##*", Util.extrairStr(l[2])));
            txtAplicacaoFicha.setText(Util.extrairStr(l[3]));
            calcularSaldo();
            // atualiza convenio
            sql = "select ID_CONVENIO from CONTABIL_CONVENIO_FICHA where ID_FICHA = " + id_ficha + " and ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " and ID_EXERCICIO = " + id_exercicio;
            String id_convenio = acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
            // The convenio field takes the ficha's linked convenio, or is cleared when it has none.
            if (id_convenio == null) {
                txtConvenio.setText("");
            } else {
                txtConvenio.setText(id_convenio);
            }
            isRecursoConvenio(true, true);
            aposPreencherConvenio();
        }
    }

    /**
     * Salva o RCMS caso esteja a inseri-lo. Caso contrário, não faz nada.
     */
    private synchronized boolean salvarRCMS() {
        // Synchronized, so only one caller at a time runs the insert. On a failed insert the form
        // closes with the error; on a failed validation it returns false and stays open. Used
        // before actions that need a stored row: adding suppliers, the items tab and the import
        // tab.
        if (isInsercao()) {
            if (salvar()) {
                if (aplicar()) {
                    return true;
                } else {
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

    /**
     * New supplier panel for this RCMS. The record is inserted first when needed, and null means
     * that failed. Advances and non-ficha requisitions accept both person types, physical only
     * when advances are validated. Otherwise elements 30, 39 and 52 take legal entities only and
     * 36 physical persons only. The caller adds the panel to the screen.
     */
    private Fornecedor adicionarFornecedor() {
        if (!salvarRCMS()) {
            return null;
        }
        // cria o fornecedor
        final Fornecedor f = new Fornecedor(acesso, id_orgao, getId_rcms(), id_exercicio);
        if (chkAdiantamento.isSelected() || !usarFichaDespesa) {
            f.setSomentePessoaJuridica(false);
            if (validarAdiantamento && chkAdiantamento.isSelected()) {
                f.setSomentePessoaFisica(true);
            }
        } else {

            String elementoStr = getElementoDaFicha();
            if (elementoStr != null) {
                int elemento = Integer.parseInt(elementoStr);
                if ((elemento == 30 || elemento == 39 || elemento == 52)) {
                    f.setSomentePessoaJuridica(true);
                } else if ((elemento == 36)) {
                    f.setSomentePessoaFisica(true);
                }
            }
        }

        // cria o Callback de exclusão física de fornecedor
        Fornecedor.Callback aposRemoverFisicamente = new Fornecedor.Callback() {
            // Physical removal only queues the id; removerFornecedores deletes the link on the
            // next supplier save.
            public void acao(int id_fornecedor) {
                fornecedoresARemover.push(id_fornecedor);
            }
        };
        // cria o Callback de exclusão de fornecedor
        Callback aposRemover = new Callback() {
            // Removal drops the panel from the list that every supplier check reads.
            public void acao() {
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
            // Each queued id is deleted and the quotation refreshed; winners are reprocessed once,
            // after all deletions.
            int id_fornecedor = Util.extrairInteiro(fornecedoresARemover.pop());
            String sql = "DELETE FROM RCMS_FORNECEDOR WHERE ID_FORNECEDOR = " + id_fornecedor
                    + " AND ID_EXERCICIO = " + id_exercicio + " AND ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " AND ID_RCMS = " + getId_rcms();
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
        // True when no RCMS_FORNECEDOR row links to this RCMS; the quotation tab requires at least
        // one.
        String c = "ID_RCMS = " + getId_rcms() + " AND ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND ID_EXERCICIO = " + id_exercicio;
        return acesso.nItens("RCMS_FORNECEDOR", c) == 0;
    }

    /**
     * -1 stands for "no number yet" and is what SQL built before the first insert receives.
     */
    public int getId_rcms() {
        return id_rcms == null ? -1 : id_rcms;
    }

    public void setId_rcms(Integer id_rcms) {
        this.id_rcms = id_rcms;
    }

    /**
     * Checks suppliers against the contract: the supplier of the contract's first row must be
     * among the panels, and person types must fit the element as in adicionarFornecedor. Skipped
     * before the first insert or with no suppliers. Failures un-authorize the RCMS, and database
     * errors fail.
     */
    private boolean fornecedoresContratoValido(String id_contrato) {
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
                // Elements 30, 39 and 52 refuse physical persons unless the requisition is an
                // advance; 36 refuses legal entities.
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
        // Checks each supplier's person type against the ficha's element: 39 and 52 need legal
        // entities unless it is an advance, and 36 needs physical persons. Unlike
        // fornecedoresContratoValido, element 30 is not checked here. Failures un-authorize the
        // RCMS.
        if (!usarFichaDespesa || id_rcms == null || fornecedores.isEmpty()) {
            return true;
        }
        try {
            Connection c = acesso.getConexao();
            boolean out = true;
            String elementoStr = getElementoDaFicha();
            int elemento = elementoStr != null ? Integer.parseInt(elementoStr) : 0;
            for (Fornecedor f : fornecedores) {
                String sql = "select f.ID_TIPO, f.NOME from FORNECEDOR F\n"
                        + "where F.ID_ORGAO = " + Util.quotarStr(id_orgao)
                        + "\nand F.ID_FORNECEDOR = " + f.getId_fornecedor();
                ResultSet rs = c.createStatement().executeQuery(sql);
                if (rs.next() && elementoStr != null) {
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
        // Must be called before any save or contract balance lookup, since the Boolean is unboxed
        // there and null would throw.
        this.verificarSaldoContrato = verificarSaldoContrato;
    }

    /**
     * Indica se a RCMS segue o limite de dispensa por subelemento.
     *
     * @return T=possui limite; F=não possui limite
     */
    public boolean isLimiteDispensaSubelemento() {
        // Read by obterSaldosLimiteDispensa, which ignores the limit while this is false.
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
        // Passed to Funcao.isModalidadeCorreta in salvar.
        if (fornecedores.size() == 1) {
            return fornecedores.get(0).getId_fornecedor();
        } else {
            return null;
        }
    }

    /**
     * Checks that item materials fit the subelement. For goods each material must belong to it:
     * before 2013 by subelement record, later by the first eight digits of its code. Failures are
     * listed with a line break after every twelve codes. For services any item with a material
     * fails. Outside ficha mode everything passes.
     */
    private boolean todosMateriaisPertencemAoSubelemento() {
        // determina se se o subelemento selecionado é compativel com os produtos selecionados no item
        if (usarFichaDespesa && !isServico()) {
            String sql = "select ID_MATERIAL from RCMS_ITEM where ID_RCMS = " + getId_rcms()
                    + " and ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
            Vector<Object[]> v = acesso.getVector(sql);
            boolean saida = true;
            int id_regdespesa = Integer.parseInt(((CampoValor) txtSubelemento.getSelectedItem()).getId());
            StringBuffer sb = new StringBuffer();
            int count = 0;
            for (Object[] lin : v) {
                String id_material = Util.extrairStr(lin[0]);
                boolean dosubelemento;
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
                    if (++count == 12) {
                        count = 0;
                        extra = "\n";
                    } else {
                        extra = "";
                    }
                    String cod_material = id_material;
                    // An item without material is listed as "Serviço"; others are masked as
                    // "###.####".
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
            // A service RCMS fails if any item row has a material id.
            while (qry.next()) {
                if (!qry.getString(1).equals("")) {
                    Util.mensagemAlerta("Materiais não compativeis com o sub-elemento selecionado. Verifique!");
                    return false;
                }
            }
            return true;

        }
        return true;
    }

    /**
     * In ficha mode the subelement decides, through the set that preencherSubelemento fills;
     * otherwise the Serviço box decides.
     */
    boolean isServico() {
        if (usarFichaDespesa) {
            return subelementoServico.contains(getSubelemento());
        } else {
            return chkServico.isSelected();
        }
    }

    /**
     * 0 when no subelement is selected.
     */
    int getIdSubelemento() {
        CampoValor cv = (CampoValor) txtSubelemento.getSelectedItem();
        if (cv == null) {
            return 0;
        } else {
            return Integer.parseInt(cv.getId());
        }
    }

    /**
     * Faz a impressão da RCMS.
     */
    private void imprimirRcms() {
        // Report query: one row per RCMS item with ficha, subelement, unit and material names,
        // ordered by item id; left joins keep an RCMS that has no items.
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
        sql += "\nORDER BY IR.ID_REGRCMS";
        RptRCMS rpt = new RptRCMS(acesso, false, sql, id_exercicio, id_orgao, rodape, id_usuario, usarFichaDespesa, assinatura, cargo, mensagem, prazoPgto, false);
        rpt.emitirRelatorio();
    }

    /**
     * Runs the contract and ata focus handlers before writing, so prazo, processo, modalidade and
     * supplier follow the typed contract or ata. After the superclass write succeeds it saves
     * suppliers, lets the quotation process service requisitions and warns when the RCMS is not
     * authorized for purchase.
     */
    @Override
    public synchronized boolean aplicar() {
        // chamada forçada ao focus lost para atualizar o contrato e a ata antes de salvar
        txtContratoFocusLost(null);
        txtAtaFocusLost(null);
        if (super.aplicar()) {
            salvarFornecedores();
            if (isServico()) {
                cotacao.processarServicoFornecedor();
            }
            if (!chkAutorizado.isSelected()) {
                Util.mensagemInformacao("A RCMS não foi autorizada para compra, ou seja, ela não será visualizada no setor de compras para\nimportação.");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the add-supplier and save buttons follow this state; administrators are always
     * editable.
     */
    public void setSomenteLeitura(boolean somenteLeitura) {
        boolean b;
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

        /**
         * Element of the ficha's expense: characters 5–6 of ID_DESPESA, with SQL positions counted
         * from 1, so "33903000" gives "30". Null with no ficha or no row.
         */
        private String getElementoDaFicha()
    {
        if (txtFicha.getSelectedItem() == null)
        {
            return null;
        }

        String id_ficha = ((CampoValor) txtFicha.getSelectedItem()).getId();
        String sql = "SELECT SUBSTRING(D.ID_DESPESA FROM 5 FOR 2) AS COD_DESPESA FROM CONTABIL_FICHA_DESPESA FD\n" +
                    "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
                    "WHERE FD.ID_FICHA = " + id_ficha + " AND FD.ID_ORGAO = " + Util.quotarStr(id_orgao) + "AND FD.ID_EXERCICIO = " + id_exercicio;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next())
        {
            return qry.getString(1);
        }
        return null;
    }


      /**
       * Full ID_DESPESA of the ficha's expense, or null with no ficha or no row.
       */
      private String getDespesaDaFicha()
    {
        if (txtFicha.getSelectedItem() == null)
        {
            return null;
        }

        String id_ficha = ((CampoValor) txtFicha.getSelectedItem()).getId();
        String sql = "SELECT D.ID_DESPESA AS COD_DESPESA FROM CONTABIL_FICHA_DESPESA FD\n" +
                    "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
                    "WHERE FD.ID_FICHA = " + id_ficha + " AND FD.ID_ORGAO = " + Util.quotarStr(id_orgao) + "AND FD.ID_EXERCICIO = " + id_exercicio;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next())
        {
            return qry.getString(1);
        }
        return null;
    }
    
    /**
     * Characters 3–6 of the ficha's expense, so "33903000" gives "9030". The ficha handlers take
     * "90" or "91" from the first two and "30", "32" or "52" from the last two to decide on the
     * bid import tab.
     */
    private String getModalidadeElementoDaFicha(int id_ficha)
    {
        String sql = "SELECT SUBSTRING(D.ID_DESPESA FROM 3 FOR 4) AS COD_DESPESA FROM CONTABIL_FICHA_DESPESA FD\n" +
                    "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
                    "WHERE FD.ID_FICHA = " + id_ficha + " AND FD.ID_ORGAO = " + Util.quotarStr(id_orgao) + "AND FD.ID_EXERCICIO = " + id_exercicio;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next())
        {
            return qry.getString(1);
        }
        return null;
    }    
    
    /**
     * Only for element 39 with advance validation. An advance needs every supplier's CPF/CNPJ to
     * have 11 digits; a non-advance needs 14. A ficha must be selected, since its element is
     * parsed directly.
     */
    private boolean isAdiantamentoInvalido(){        
         int elemento =  Integer.parseInt(getElementoDaFicha());
         if (validarAdiantamento && chkAdiantamento.isSelected() && elemento == 39)
        {
           for (Fornecedor f : fornecedores)
           {
              if (f.getCnpjCpf().length() != 11)
              {
                 Util.mensagemAlerta("Fornecedor não é pessoa física!");
                 return true;
              }
           }
            
        }
        else if (validarAdiantamento && !chkAdiantamento.isSelected() && elemento == 39)
        {
           for (Fornecedor f : fornecedores)
           {
              if (f.getCnpjCpf().length() != 14)
              {
                 Util.mensagemAlerta("Fornecedor não é pessoa jurídica!");
                 return true;
              }
           }
        }
         return false;
    }

    /**
     * ID_DESPESA of the selected subelement, or null. Several checks take fixed substrings of it
     * and expect it to be long enough.
     */
    private String getSubelemento()
    {
        CampoValor cv = (CampoValor) txtSubelemento.getSelectedItem();
        if (cv == null)
        {
            return null;
        }
        String sql = "SELECT ID_DESPESA FROM CONTABIL_DESPESA WHERE ID_REGDESPESA = " + cv.getId();
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next())
        {
            return qry.getString(1);
        }
        return null;
    }

    @Override
    public void antesInserir()
    {        
        // The contract field is tied to ID_CONTRATO only while it has text. The prazo chosen from
        // the list is also copied into every purchase order (COMPRA) of this RCMS.
        String id_contrato = txtContrato.getText();
        if (id_contrato.length() != 0)
        {
            txtContrato.setName("ID_CONTRATO");
        }
        else
        {
            txtContrato.setName(null);
        }
                
        // prazo de entrega
        if (txtPrazo.getSelectedItem() instanceof CampoValor)
        {
            CampoValor cv = (CampoValor) txtPrazo.getSelectedItem();
            String sql = "update COMPRA set ID_PRAZO = " + cv.getId() +" where ID_RCMS = " + getId_rcms() +" and ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
            acesso.executarSQL(sql);
        }
    }

    @Override
    public void antesAlterar()
    {
        // Same steps before an update.
        antesInserir();
    }

   
    /**
     * Before saving a stored RCMS, clears the processo field when it holds the dispensation
     * processo from RCMS_PARAMETRO.
     */
    private void validarDesbloqueio()
    {
        String sql = "select ID_PROCESSO_DISP from RCMS_PARAMETRO where ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
        String processo_ = acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
        if (processo_.equals(txtProcesso.getText().trim()))
        {
            txtProcesso.setText("");
        }
    }


        /**
         * Name of a destino served by the user's stock. While loading, the stock filter is dropped
         * so a stored destino always resolves. Null when none is found.
         */
        private String buscarDestino(int id_destino)
    {
        String sql = " " +
                "SELECT D.NOME " +
                "FROM ESTOQUE_DESTINO D  " +
                "INNER JOIN ESTOQUE_DESTINO_ALMOXARIFADO DA ON DA.ID_DESTINO = D.ID_DESTINO  " +
                "WHERE " + (iniciando ? "" : "DA.ID_ESTOQUE = " + id_estoque + " AND ") + "D.ID_DESTINO = " + id_destino;
        Vector v = acesso.getMatrizPura(sql);
        if (v.isEmpty())
        {
            return null;
        }
        else
        {
            return Util.extrairStr(((Object[]) v.get(0))[0]);
        }
    }

    /**
     * Finds destinos of the stock whose name starts with the text, ignoring case. One match is
     * returned directly. Several open a modal list and return the chosen {id, name}. No match or a
     * cancelled list return null.
     */
    public String[] buscarDestino_(String nome)
    {
        String sql = " " +
                "SELECT D.ID_DESTINO, D.NOME " +
                "FROM ESTOQUE_DESTINO D  " +
                "INNER JOIN ESTOQUE_DESTINO_ALMOXARIFADO DA ON DA.ID_DESTINO = D.ID_DESTINO  " +
                "WHERE DA.ID_ESTOQUE = " + id_estoque + " AND UPPER(D.NOME) LIKE " + Util.quotarStr(nome.toUpperCase() + '%');
        sql += " ORDER BY D.NOME";


        final Vector matriz = acesso.getMatrizPura(sql);
        if (matriz.size() > 1)
        {
            EddyListModel mdl = new EddyListModel();
            for (int i = 0; i < matriz.size(); i++)
            {
                mdl.addElement(((Object[]) matriz.get(i))[1].toString());
            }

            
            
            final String[] saida = new String[2];
            DlgLista.Callback callback = new DlgLista.Callback()
            {

                public void acao(int indice)
                {
                    if (indice == -1)
                    {
                        saida[0] = null;
                        saida[1] = null;
                    }
                    else
                    {
                        Object[] lin = (Object[]) matriz.get(indice);
                        saida[0] = lin[0].toString();
                        saida[1] = lin[1].toString();
                    }
                    txtDestino.requestFocus();
                }
            };
            DlgLista lista = new DlgLista((Frame) getTopLevelAncestor(), true, mdl, callback, "Destinos similares");
            lista.setVisible(true);
            if (saida[0] == null && saida[1] == null)
            {
                return null;
            }
            else
            {
                return saida;
            }
        }
        else if (matriz.size() == 1)
        {
            Object[] lin = (Object[]) matriz.get(0);
            return new String[]{
                        Util.extrairStr(lin[0]),
                        Util.extrairStr(lin[1])
                    };
        }
        else
        {
            return null;
        }
    }

    /**
     * Fills code and name from the search, or clears both when nothing was chosen; ult_destino is
     * updated so the code handler does not search again.
     */
    private void buscarDestino(String nome)
    {
        String[] destino = buscarDestino_(nome);
        if (destino != null)
        {
            txtCodDestino.setText(destino[0]);
            ult_destino = Integer.parseInt(destino[0]);
            txtDestino.setText(destino[1]);
        }
        else
        {
            txtCodDestino.setText("");
            txtDestino.setText("");
        }
    }
    
    // obtém nova chave do gerador e reativa a RCMS com ela
    private void positivarIdRcms()
    {
        // Per-orgao, per-year generator, so orgao "01" in 2024 uses GEN_RCMS_01_2024; values below
        // 1 become 1.
        String gen = "GEN_RCMS_" + id_orgao + "_" + id_exercicio;
        int novaChave = Acesso.generatorFirebird(acesso.getConexao(), gen);
        if (novaChave <= 0)
        {
            novaChave = 1;
        }

        if (novaChave <= 0)
        {
            novaChave = 1;
        }

        // Renumbers the draft and clears EXCLUIDA in one UPDATE, making it a live requisition;
        // id_rcms takes the new number only when the update succeeds.
        String sql = "update RCMS set EXCLUIDA = 'N', ID_RCMS = " + novaChave + " where ID_RCMS = " + chaveRcms[0] + " and ID_ORGAO = " + chaveRcms[2] + " and ID_EXERCICIO = " + chaveRcms[1];
        if (!acesso.executarSQL(sql))
        {
            Util.erro("Falha ao salvar nova identificação da RCMS.", acesso.getUltimaMensagem());
        }
        else
        {
            setId_rcms(null);
            setId_rcms(novaChave);
        }
    }
    

    private boolean isFornecedorPertenceContratoLicitacao()
    {
        // With a modalidade other than 5 and 9 and a contract typed, the contract (first eight
        // characters, same licitação, orgao and modalidade) must exist and its supplier must be
        // one of the panels. Otherwise the RCMS is un-authorized and refused.
        if (!verificarLicitaContrato)
            return true;
        String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
        String id_licitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        String id_modalidade = ((CampoValor) txtModalidade.getSelectedItem()).getId();

        if (id_contrato.trim().length() != 0 && !id_modalidade.equals("5") && !id_modalidade.equals("9")) // diferente de dispensa
        {
            Integer id_fornecedor = null;
            if (id_contrato.trim().length() > 8)
            {
                id_contrato = id_contrato.substring(0, 8);
            }
            String sql = 
                    "select ID_FORNECEDOR \n" +
                    "from CONTABIL_CONTRATO \n" +
                    "where ID_CONTRATO = " + Util.quotarStr(id_contrato) + "\n" +
                    "and ID_LICITACAO = " + Util.quotarStr(id_licitacao) + "\n" +
                    "and ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
                    "and ID_MODALIDADE = " + id_modalidade ;
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (qry.next())
            {
                id_fornecedor = qry.getInt(1);
                boolean out = false;
                for (Fornecedor f : fornecedores)
                {
                    if (id_fornecedor == f.getId_fornecedor())
                    {
                        out = true;
                        break;
                    }
                }
                if (!out)
                {
                    Util.mensagemAlerta("O fornecedor informado para a RCMS não pertence ao contrato/licitação!");
                    try
                    {
                        inconsistencia(acesso.getConexao());
                    } catch (SQLException ex)
                    {
                        Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                return out;
            }
            else
            {
                Util.mensagemAlerta("Fornecedor digitado não pertence a licitação/contrato!");
                try
                {
                    inconsistencia(acesso.getConexao());
                } catch (SQLException ex)
                {
                    Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
                }
                return false;
            }
            
        }
        else
        {
            return true;
        }
        
    }


    /** Validar fornecedores para licitações do tipo dispensa
     */
    private boolean isFornecedorPertenceContratoDispensa()
    {
        // For modalidade 5 with a contract, the contract row with that id and processo must exist,
        // and its supplier must be among the suppliers stored for this RCMS. Failures un-authorize
        // it.
        if (!verificarLicitaContrato)
            return true;
        boolean out = true;
        String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
        String id_processo = txtProcesso.getText();
        String id_modalidade = ((CampoValor) txtModalidade.getSelectedItem()).getId();

        if (id_contrato.trim().length() > 0 && id_modalidade.equals("5"))
        {
            Integer id_fornecedor = null;
            String sql =
                    "select ID_FORNECEDOR \n" +
                    "from CONTABIL_CONTRATO \n" +
                    "where ID_CONTRATO = " + Util.quotarStr(id_contrato) + "\n" +
                    "and ID_PROCESSO = " + Util.quotarStr(id_processo) + "\n" +
                    "and ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
                    "and ID_MODALIDADE = " + id_modalidade;
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (qry.next())
            {
                // buscar fornecedor do contrato
                id_fornecedor = qry.getInt(1);

                // percorre fornecedores da rcms e compara com do contrato
                sql = 
                        "select ID_FORNECEDOR \n" +
                        "from RCMS_FORNECEDOR \n" +
                        "where ID_RCMS = " + getId_rcms() + "\n" +
                        "and ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
                        "and ID_EXERCICIO = " + id_exercicio;
                qry = acesso.newQuery(sql);
                out = false;
                while (qry.next())
                {
                    if (id_fornecedor == qry.getInt(1))
                    {
                        out = true;
                        break;
                    }
                }
                if (!out)
                {
                    Util.mensagemAlerta("O fornecedor informado para a RCMS não pertence ao contrato/licitação!");
                    try
                    {
                        inconsistencia(acesso.getConexao());
                    } catch (SQLException ex)
                    {
                        Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                return out;
            }
            else
            {
                Util.mensagemAlerta("Fornecedor digitado não pertence a licitação/contrato ou número do processo não foi encontrado no contrato!");
                try
                {
                    inconsistencia(acesso.getConexao());
                } catch (SQLException ex)
                {
                    Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
                }
                return false;
            }
        }
        else
        {
            return out;
        }
    }
    
    private String buscarContratoLicitacao()
    {
        // Contract id registered for the typed licitação and modalidade when no contract is typed,
        // else empty.
        String out = "";
        String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
        String id_licitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        String id_modalidade = (txtModalidade.getSelectedItem() != null ? ((CampoValor)txtModalidade.getSelectedItem()).getId() : "");

        if (id_licitacao.trim().length() != 0 && id_contrato.trim().length() <= 0 && !id_modalidade.isEmpty())
        {
            
            String sql =
                    "select ID_CONTRATO \n" +
                    "from CONTABIL_CONTRATO \n" +
                    "where ID_LICITACAO = " + Util.quotarStr(id_licitacao) + "\n" +
                    "and ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
                    "and ID_MODALIDADE = " + id_modalidade;
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (qry.next())
            {
                // buscar nº contrato
                out = qry.getString(1);
            }
        }
        return out;
    }
   
    private boolean saldoContrato(){
        // {117000, 118000} fails because the committed amount exceeds the value; equal values
        // pass.
        double[] saldo = obterSaldosContrato.obter();
        if(saldo[1] > saldo[0]){
           return false;
        }else{
           return true;
        }
    }

    private boolean saldoConvenio(){
        double[] saldo = obterSaldosConvenio.obter();
        if(saldo[1] > saldo[0]){
           return false;
        }else{
           return true;
        }
    }

    
    /**
     * Public access to the contract pair for other panels.
     */
    public double[] retornaSaldosContrato(){        
        return obterSaldosContrato.obter();
    }
    
    
    /**
     * When a contract is typed and found (first eight characters, same licitação or none), imports
     * its supplier. It makes sure the record exists, clears the purchase authorization, links the
     * supplier if missing and reloads the panels. True tells the caller to skip the manual add,
     * and is also returned when the insert failed; false means no contract applies.
     */
    private boolean isInsereContratoFornecedor()
    {
        String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText()).trim();
        String id_licitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText()).trim();


        if (id_contrato.trim().length() == 0)
        {
            return false;
        }
        else
        {
            if (id_contrato.trim().length() > 8)
            {
                id_contrato = id_contrato.substring(0, 8);
            }
            String sql =
                    "select ID_FORNECEDOR \n" +
                    "from CONTABIL_CONTRATO \n" +
                    "where ID_CONTRATO = " + Util.quotarStr(id_contrato) + "\n" +
                    "and ID_LICITACAO " + (id_licitacao.isEmpty() ? "is null" : "= " + Util.quotarStr(id_licitacao)) + "\n" +
                    "and ID_ORGAO = " + Util.quotarStr(id_orgao);


            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (qry.next())
            {
                if (qry.getString("ID_FORNECEDOR") == null || qry.getString("ID_FORNECEDOR").trim().length() == 0)
                {
                    Util.mensagemAlerta("O contrato selecionado não está vinculado a nenhum fornecedor!");
                    return false;
                }
                else
                {
                    if (!salvarRCMS())
                    {
                        return true;
                    }

                    sql = "update RCMS set AUTORIZADO_COMPRA = 'N' where ID_RCMS = " + id_rcms + " and ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
                    if (!acesso.executarSQL(sql))
                    {
                        Util.erro("Falha ao atualizar RCMS.", acesso.getUltimaMensagem());
                    }
                    String sqlCount = "ID_RCMS = " + getId_rcms() + " AND ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND ID_EXERCICIO = " + id_exercicio + " AND ID_FORNECEDOR = " + qry.getString("ID_FORNECEDOR");
                    if (acesso.nItens("RCMS_FORNECEDOR", sqlCount) == 0)
                    {
                        sql = "INSERT INTO RCMS_FORNECEDOR (ID_EXERCICIO, ID_ORGAO,ID_RCMS, ID_FORNECEDOR, VENCEDOR) VALUES (" +
                                id_exercicio + ", " + Util.quotarStr(id_orgao) + ", " + id_rcms + ", " + qry.getString("ID_FORNECEDOR") + ", 'N')";
                        if (!acesso.executarSQL(sql))
                        {
                            Util.erro("Falha ao inserir fornecedor.", acesso.getUltimaMensagem());
                        }
                    }
                    exibirFornecedores();
                    pnlFornecedores.setVisible(false);
                    pnlFornecedores.setVisible(true);
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Same import for a typed ata. An empty processo is filled from the ata when one processo
     * matches. Several matches give false, and the manual add proceeds.
     */
    private boolean isInsereAtaFornecedor()
    {
        String id_ata = Util.desmascarar(txtAta.getMask(), txtAta.getText()).trim();
        String id_processo = txtProcesso.getText().trim();

        if (id_ata.trim().length() == 0)
        {
            return false;
        }
        else
        {
            if (id_processo.length() == 0)
            {
                String sql = "SELECT ID_PROCESSO FROM LICITACAO_ATAREGISTRO WHERE ID_ATAREGISTRO = " + Util.quotarStr(id_ata) + "\n" +
                             "and ID_ORGAO = " + Util.quotarStr(id_orgao);

                EddyDataSource.Query qry = acesso.newQuery(sql);
                
                if (qry.getRowCount() > 1)
                {
                    return false;
                }
                if (qry.next())
                {
                    txtProcesso.setText(qry.getString(1));
                    id_processo = qry.getString(1);
                }
            }

            String sql =
                    "select ID_FORNECEDOR \n" +
                    "from LICITACAO_ATAREGISTRO \n" +
                    "where ID_ATAREGISTRO = " + Util.quotarStr(id_ata) + "\n" +
                    "and ID_PROCESSO " + (id_processo.isEmpty() ? "is null" : "= " + Util.quotarStr(id_processo)) + "\n" +
                    "and ID_ORGAO = " + Util.quotarStr(id_orgao);

            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (qry.next())
            {
                if (qry.getString("ID_FORNECEDOR") == null || qry.getString("ID_FORNECEDOR").trim().length() == 0)
                {
                    Util.mensagemAlerta("A ata selecionada não está vinculada a nenhum fornecedor!");
                    return false;
                }
                else
                {
                    if (!salvarRCMS())
                    {
                        return true;
                    }
                    String sqlCount = "ID_RCMS = " + getId_rcms() + " AND ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND ID_EXERCICIO = " + id_exercicio + " AND ID_FORNECEDOR = " + qry.getString("ID_FORNECEDOR");
                    if (acesso.nItens("RCMS_FORNECEDOR", sqlCount) == 0)
                    {
                        sql = "INSERT INTO RCMS_FORNECEDOR (ID_EXERCICIO, ID_ORGAO,ID_RCMS, ID_FORNECEDOR, VENCEDOR) VALUES (" +
                                id_exercicio + ", " + Util.quotarStr(id_orgao) + ", " + id_rcms + ", " + qry.getString("ID_FORNECEDOR") + ", 'N')";
                        if (!acesso.executarSQL(sql))
                        {
                            Util.erro("Falha ao inserir fornecedor.", acesso.getUltimaMensagem());
                        }
                    }
                    exibirFornecedores();
                    pnlFornecedores.setVisible(false);
                    pnlFornecedores.setVisible(true);
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
    }

   /**
    * Checks RCMS items against the typed processo, also trying it with a slash before the last
    * four characters, as in "12342024" and "1234/2024". The dispensation processo goes straight to
    * the ata check, and an unknown processo fails unless the contract type excuses it. A processo
    * without items, or with items lacking material, passes. Otherwise each item's material must be
    * in the processo and within the remaining ata quantity, and then the ata check runs.
    */
   private boolean verificarItensProcesso() {
      if (!this.verificarItensLicitacao) {
         return true;
      } else {
         String processo = this.txtProcesso.getText().trim();
         String processo2 = processo;

         if ((processo.length() >= 4)) {
            processo2 = processo.substring(0, processo.length() - 4)
                  + "/" + processo.substring(processo.length() - 4);
         }

         String sql = "select ID_PROCESSO_DISP from RCMS_PARAMETRO where ID_ORGAO = "
               + Util.quotarStr(this.id_orgao) + " and ID_EXERCICIO = " + this.id_exercicio;
         String id_processo_disp = this.acesso.getPrimeiroValorStr(this.acesso.getConexao(), sql);
         if (id_processo_disp != null && (id_processo_disp.equals(processo) || id_processo_disp.equals(processo2))) {
            return this.verificarItensAtaRegistro();
         } else {
            sql = "SELECT COUNT(*) FROM LICITACAO_PROCESSO WHERE PROCESSO="
                  + Util.quotarStr(processo) + " OR PROCESSO=" + Util.quotarStr(processo2);
            Vector matriz = this.acesso.getMatrizPura(sql);
            Object[] linha = (Object[]) matriz.get(0);
            Integer count = (Integer) linha[0];

            if ((this.txtProcesso.getText().trim().length() > 0)
                  && (count == 0) && (!verificaContrato())) {
               Util.mensagemAlerta("Processo não encontrado!");

               try {
                  inconsistencia(this.acesso.getConexao());
               } catch (SQLException ex) {
                  Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
               }

               return false;
            }

            if (count > 0) {
               sql = "SELECT COUNT(*) FROM LICITACAO_PROCESSO_ITEM LPI INNER JOIN LICITACAO_PROCESSO LP\n"
                     + " ON (LPI.ID_PROCESSO=LP.ID_PROCESSO AND LPI.ID_MODALIDADE=LP.ID_MODALIDADE "
                     + "AND LPI.ID_ORGAO=LP.ID_ORGAO AND LPI.ID_EXERCICIO=LP.ID_EXERCICIO)\n"
                     + " WHERE LP.PROCESSO=" + Util.quotarStr(processo) + " OR LP.PROCESSO = "
                     + Util.quotarStr(processo2);
               matriz = this.acesso.getMatrizPura(sql);
               linha = (Object[]) matriz.get(0);
               Integer count3 = (Integer) linha[0];

               // The processo exists but lists no items, so there is nothing to compare.
               if (count3 == 0) {
                  return true;
               } else {
                  sql = "SELECT COUNT(*) FROM LICITACAO_PROCESSO_ITEM LPI INNER JOIN LICITACAO_PROCESSO LP\n"
                        + " ON (LPI.ID_PROCESSO=LP.ID_PROCESSO AND LPI.ID_MODALIDADE=LP.ID_MODALIDADE "
                        + "AND LPI.ID_ORGAO=LP.ID_ORGAO AND LPI.ID_EXERCICIO=LP.ID_EXERCICIO)\n"
                        + " WHERE LP.PROCESSO=" + Util.quotarStr(processo)
                        + " AND (LPI.ID_MATERIAL IS NULL OR LPI.ID_MATERIAL = '')";
                  matriz = this.acesso.getMatrizPura(sql);
                  linha = (Object[]) matriz.get(0);
                  Integer count2 = (Integer) linha[0];

                  // Only the exact processo text is checked here, not the slash variant used for
                  // the item count.
                  if (count2 > 0) {
                     return true;
                  } else {
                     sql = "SELECT ID_MATERIAL FROM LICITACAO_PROCESSO_ITEM LPI INNER JOIN LICITACAO_PROCESSO LP ON\n"
                           + " (LPI.ID_PROCESSO=LP.ID_PROCESSO AND LPI.ID_MODALIDADE=LP.ID_MODALIDADE "
                           + "AND LPI.ID_ORGAO=LP.ID_ORGAO AND LPI.ID_EXERCICIO=LP.ID_EXERCICIO)\n"
                           + " where LP.PROCESSO=" + Util.quotarStr(processo);
                     matriz = this.acesso.getMatrizPura(sql);
                     HashMap<String, Integer> hashAux = new HashMap<>();
                     for (int i = 0; i < matriz.size(); i++) {
                        linha = (Object[]) matriz.get(i);
                        if (linha[0] == null) {
                           Util.mensagemAlerta("O processo informado não possui itens cadastrados!");

                           try {
                              inconsistencia(this.acesso.getConexao());
                           } catch (SQLException ex) {
                              Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
                           }

                           return false;
                        }
                        hashAux.put(linha[0].toString(), 0);
                     }

                     for (int i = 0; i < this.itens.getRowCount(); i++) {
                        if (this.itens.eddyModel.getValueAt(i, 1) != null) {
                           String material = Util.desmascarar(".", (String) this.itens.eddyModel.getValueAt(i, 1));
                           // A material outside the processo clears the processo field as well as
                           // refusing.
                           if (hashAux.get(material) == null) {
                              Util.mensagemAlerta("Material "
                                    + this.itens.eddyModel.getValueAt(i, 1).toString().trim()
                                    + ": "
                                    + this.itens.eddyModel.getValueAt(i, 3).toString().trim()
                                    + "\n não está contido no processo em questão! Campo processo será limpo.");

                              this.txtProcesso.setText("");

                              try {
                                 inconsistencia(this.acesso.getConexao());
                              } catch (SQLException ex) {
                                 Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
                              }

                              return false;
                           }
                           // Remaining ata quantity is the registered quantity minus non-excluded
                           // purchases of that material in the processo. With no purchases the
                           // subtraction is null and the full quantity is used: 100 registered and
                           // 70 bought leave 30, so an item of 40 fails.
                           sql = "SELECT (ARI.QUANTIDADE - \n (SELECT SUM(CI.QUANTIDADE) FROM COMPRA_ITEM CI INNER JOIN COMPRA C "
                                 + "ON (CI.ID_COMPRA=C.ID_COMPRA AND CI.ID_ORGAO = C.ID_ORGAO AND CI.ID_EXERCICIO = C.ID_EXERCICIO AND CI.ID_MATERIAL = ARI.ID_MATERIAL)\n"
                                 + " WHERE C.ID_PROCESSO = AR.ID_PROCESSO "
                                 + "AND (C.EXCLUIDA IS NULL OR C.EXCLUIDA = 'N'))) AS SALDO, ARI.QUANTIDADE \n FROM LICITACAO_ATAREGISTRO_ITEM ARI\n"
                                 + " INNER JOIN LICITACAO_ATAREGISTRO AR ON (ARI.ID_ATAREGISTRO=AR.ID_ATAREGISTRO "
                                 + "AND ARI.ID_ORGAO=AR.ID_ORGAO AND ARI.ID_EXERCICIO=AR.ID_EXERCICIO)"
                                 + "\n WHERE AR.ID_PROCESSO="
                                 + Util.quotarStr(processo)
                                 + " AND ARI.ID_MATERIAL="
                                 + Util.quotarStr(Util.desmascarar(".", Util.extrairStr(this.itens.eddyModel.getValueAt(i, 1))));
                           try {
                              matriz = this.acesso.getMatrizPura(sql);

                              if (matriz != null && matriz.size() > 0) {
                                 linha = (Object[]) matriz.get(0);
                                 double saldo = linha[0] != null ? Util.extrairDouble(linha[0]) : Util.extrairDouble(linha[1]);

                                 if (linha != null
                                       && saldo < Util.extrairDouble(this.itens.eddyModel.getValueAt(i, 0).toString()
                                             .replace(",", "."))) {
                                    Util.mensagemAlerta("Impossível Salvar! Não há saldo disponível nesse processo "
                                          + "para requisição do material \n"
                                          + this.itens.eddyModel.getValueAt(i, 1).toString().trim()
                                          + " - "
                                          + this.itens.eddyModel.getValueAt(i, 3).toString().trim()
                                          + " \nQtd Disponível: " + Util.extrairDouble(saldo));

                                    return false;
                                 }
                              }
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                        }
                     }

                     if (!this.verificarItensAtaRegistro()) {
                        return false;
                     }
                     return true;
                  }
               }
            } else {
               return true;
            }
         }
      }
   }

   /**
    * Only when no ata is typed. If an ata still in force holds a material of the items with more
    * left than the item asks, the save is refused and the ata named; an ata with 50 left refuses
    * an item of 10. Query errors pass.
    */
   private boolean verificarItensAtaRegistro() {
      if (!this.verificarItensLicitacao) {
         return true;
      } else if (this.txtAta.getText().equals("    /    ")) {

         for (int i = 0; i < this.itens.getRowCount(); i++) {
            if (this.itens.eddyModel.getValueAt(i, 1) != null) {

               Date d = new Date();
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
               String sql = "SELECT (ARI.QUANTIDADE - \n (SELECT SUM(CI.QUANTIDADE) FROM COMPRA_ITEM CI INNER JOIN COMPRA C "
                     + "ON (CI.ID_COMPRA=C.ID_COMPRA AND CI.ID_ORGAO = C.ID_ORGAO AND CI.ID_EXERCICIO = C.ID_EXERCICIO AND CI.ID_MATERIAL = ARI.ID_MATERIAL)\n"
                     + " WHERE C.ID_PROCESSO = AR.ID_PROCESSO "
                     + "AND (C.EXCLUIDA IS NULL OR C.EXCLUIDA = 'N'))) AS SALDO, ARI.QUANTIDADE, AR.ID_ATAREGISTRO \n FROM LICITACAO_ATAREGISTRO_ITEM ARI\n"
                     + " INNER JOIN LICITACAO_ATAREGISTRO AR ON (ARI.ID_ATAREGISTRO=AR.ID_ATAREGISTRO "
                     + "AND ARI.ID_ORGAO=AR.ID_ORGAO AND ARI.ID_EXERCICIO=AR.ID_EXERCICIO)"
                     + "\n WHERE AR.TERMINO >='" + sdf.format(d) + "'"
                     + " AND ARI.ID_MATERIAL="
                     + Util.quotarStr(Util.desmascarar(".", Util.extrairStr(this.itens.eddyModel.getValueAt(i, 1))))
                     + " ORDER BY AR.INICIO DESC";

               try {
                  Vector matriz = this.acesso.getMatrizPura(sql);
                  if (matriz != null && matriz.size() > 0) {

                     for (int iAux = 0; iAux < matriz.size(); iAux++) {
                        Object[] linha = (Object[]) matriz.get(iAux);
                        double saldo = linha[0] != null ? Util.extrairDouble(linha[0]) : Util.extrairDouble(linha[1]);

                        if (linha != null
                              && linha[2] != null
                              && saldo > Util.extrairDouble(this.itens.eddyModel.getValueAt(i, 0).toString()
                                    .replace(",", "."))
                              && (this.txtAta.getText().equals("    /    ") || !linha[2].toString()
                                          .equalsIgnoreCase(this.txtAta.getText().replace("/", "")))) {
                           Util.mensagemAlerta("Impossível Salvar! Existe uma Ata de Registro vinculada ao Item: \n"
                                 + this.itens.eddyModel.getValueAt(i, 1).toString().trim()
                                 + " - "
                                 + this.itens.eddyModel.getValueAt(i, 3).toString().trim()
                                 + " \nQtd Disponível: "
                                 + Util.extrairDouble(saldo)
                                 + " \nAta: "
                                 + Util.mascarar("####/####", linha[2].toString()));

                           return false;
                        }
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  return true;
               }

            }
         }
         return true;

      } else {
         return true;
      }

   }

   /**
    * 'S' in ATIVO means active; the convênio row is expected to exist.
    */
   private boolean isConvenioAtivo() {
      String id = Util.desmascarar(this.txtConvenio.getMask(), this.txtConvenio.getText());

      String sql = "SELECT ATIVO \nFROM CONTABIL_CONVENIO WHERE ID_CONVENIO = "
            + Util.quotarStr(id) + "\nAND ID_ORGAO = " + Util.quotarStr(this.id_orgao);

      EddyDataSource.Query qry = this.acesso.newQuery(sql);
      qry.next();

      if (qry.getString("ATIVO").equals("S")) {
         return true;
      } else {
         return false;
      }

   }

   /**
    * In force when the final date has not passed, or has passed but the prorrogação date, or else
    * the latest aditivo end date, has not. Ended 31/12/2023 and prorrogada to 30/06/2024 is in
    * force when checked on 10/03/2024. A null final date is reported as an error and fails.
    */
   private boolean convenioVigente() {
      String id = Util.desmascarar(this.txtConvenio.getMask(), this.txtConvenio.getText());

      String sql = "SELECT DT_VIGENCIA_FINAL, DT_PRORROGA_FINAL \nFROM CONTABIL_CONVENIO"
            + " \nWHERE ID_CONVENIO = " + Util.quotarStr(id) + "\nAND ID_ORGAO = " + Util.quotarStr(this.id_orgao);
      EddyDataSource.Query qry = this.acesso.newQuery(sql);
      qry.next();
      if (qry.getDate("DT_VIGENCIA_FINAL") != null) {
         if (qry.getDate("DT_VIGENCIA_FINAL").before(new Date())) {
            if ((qry.getDate("DT_PRORROGA_FINAL") != null)
                  && (!qry.getDate("DT_PRORROGA_FINAL").before(new Date()))) {
               return true;
            }
            sql = "SELECT MAX (DT_PRAZO_FINAL)  as DT_PRAZO_FINAL \nFROM CONTABIL_CONVENIO_ADIT "
                  + "\nWHERE ID_CONVENIO = " + Util.quotarStr(id) + "\nAND ID_ORGAO = " + Util.quotarStr(this.id_orgao);

            qry = this.acesso.newQuery(sql);

            if ((qry.next())
                  && (qry.getDate("DT_PRAZO_FINAL") != null)
                  && (!qry.getDate("DT_PRAZO_FINAL").before(new Date()))) {
               return true;
            } else {
               return false;
            }
         }
         return true;
      } else {
         Util.erro("Falha ao verificar a vigencia do convênio", new Exception());
         return false;
      }

   }

   /**
    * After an import the items and quotation reload and the items tab is shown. The callback runs
    * only after an import, by which time itens and cotacao exist.
    */
   private void iniciarTabLicitacao() {
      this.importarLicitacao = new RCMSImportarLicitacao(this.acesso,
            this.id_orgao,
            this.id_exercicio,
            this.usarFichaDespesa,
            this.obterSaldosFicha,
            new Callback() {
               @Override
               public void acao() {
                  itens.preencherTabelaItem();
                  cotacao.atualizarCotacao();

                  tabPrincipal.setSelectedIndex(1);
               }
            },
            this);

      this.pnlImportarLicitacao.add(this.importarLicitacao, "Center");
   }

   /**
    * Top banner, shown while a message is set.
    */
   private void exibirMensagemRcms(String mensagem) {
      this.lblMensagemRcms.setText(mensagem);
      this.jPanel3.setVisible(true);
   }

   private void limparMensagemRcms() {
      this.jPanel3.setVisible(false);
      this.lblMensagemRcms.setText("");
   }

   /**
    * Prepares the bid import tab. After loading, the record must be stored; then the whole salvar
    * chain must pass and a processo must exist, as typed or with a slash before the last four
    * characters. Otherwise the banner explains and the panel is cleared and disabled.
    */
   private void exibirImportarLicitacao() {
      if (!this.iniciando) {
         if (!salvarRCMS()) {
            this.tabPrincipal.setSelectedIndex(0);
            return;
         }
      }

      if (!salvar()) {
         this.jPanel2.setVisible(true);
         this.lblMensagemImportarLicitacao.setText("Há inconsistência na RCMS!");
         this.importarLicitacao.clearAndDisable();
         return;
      }

      if (this.txtProcesso.getText().trim().isEmpty()) {
         this.jPanel2.setVisible(true);
         this.lblMensagemImportarLicitacao.setText("Nenhuma licitação/processo digitado!");
         this.importarLicitacao.clearAndDisable();
         return;
      }

      String contrato = Util.desmascarar(this.txtContrato.getMask(),
            this.txtContrato.getText()).trim();
      if (contrato.isEmpty()) {
         contrato = null;
      }

      String processo = this.txtProcesso.getText();
      String processo2 = processo;
      if (processo.length() >= 4) {
         processo2 = processo.substring(0, processo.length() - 4)
               + "/" + processo.substring(processo.length() - 4);
      }

      String sql = "select count(1) from LICITACAO_PROCESSO where PROCESSO = "
            + Util.quotarStr(processo) + " or PROCESSO = " + Util.quotarStr(processo2);
      // Processo found: the import panel is loaded for this RCMS, stock, processo and contract
      // (null when empty).
      if (this.acesso.getPrimeiroValorInt(this.acesso.getConexao(), sql) == 0) {
         this.jPanel2.setVisible(true);
         this.lblMensagemImportarLicitacao.setText("O processo digitado não existe!");
         this.importarLicitacao.clearAndDisable();
      } else {
         this.jPanel2.setVisible(false);
         this.lblMensagemImportarLicitacao.setText("");

         Integer id_ficha;
         if (!this.usarFichaDespesa) {
            id_ficha = null;
         } else {
            id_ficha = new Integer(((CampoValor) this.txtFicha.getSelectedItem()).getId());
         }
         this.importarLicitacao.setProcesso(getId_rcms(),
               this.id_estoque,
               processo,
               contrato);
      }

   }

   public String getOrgao() {
      return this.id_orgao;
   }

   public int getExercicio() {
      return this.id_exercicio;
   }

   /**
    * Requires a ficha to be selected.
    */
   public int getFicha() {
      return Integer.parseInt(((CampoValor) this.txtFicha.getSelectedItem()).getId());
   }

   public String getData() {
      return this.txtData.getText();
   }

   /**
    * 0 when the field text cannot be parsed.
    */
   public Double getSaldoFicha() {
      try {
         return this.txtSaldoFicha.getDoubleValue();
      } catch (ParseException ex) {
         return new Double(0.0D);
      }
   }

   /**
    * True for a stored record.
    */
   public boolean Alteracao() {
      return !isInsercao();
   }

   /**
    * Entries read "CODE - ABBREVIATION" and carry ID_FINALIDADE.
    */
   private void preencherFinadidadeFundebObn() {
      String sql = "SELECT ID_FINALIDADE, CODIGO, ABREV FROM CONTABIL_FINALIDADE_OBN FD";

      Vector matriz = this.acesso.getMatrizPura(sql);

      for (Object obj : matriz) {
         Object[] lin = (Object[]) obj;

         this.comboFinalidade.addItem(new CampoValor(lin[1].toString() + " - " + lin[2].toString(), lin[0].toString()));
      }
   }

   /**
    * Whether the ficha's application starts with one of twelve fixed prefixes. No ficha or no row
    * gives false, and errors give true, so the finalidade stays required.
    */
   private boolean verificaFundeb() {
      if (this.txtFicha.getSelectedIndex() == -1) {
         return false;
      }

      Connection c = this.acesso.getConexao();
      try {
         String sql = "select ID_APLICACAO\nfrom CONTABIL_FICHA_DESPESA d\n"
               + "where d.ID_EXERCICIO = " + this.id_exercicio + "\nAND d.ID_ORGAO = " + Util.quotarStr(this.id_orgao)
               + "\n" + "and d.ID_FICHA = " + new Integer(((CampoValor) this.txtFicha.getSelectedItem()).getId());

         ResultSet rs = c.createStatement().executeQuery(sql);

         if (rs.next()) {
            String recurso = rs.getString("ID_APLICACAO");

            if ((recurso.startsWith("02260")) || (recurso.startsWith("02261")) || (recurso.startsWith("02262"))
                  || (recurso.startsWith("02263")) || (recurso.startsWith("02264")) || (recurso.startsWith("02265"))
                  || (recurso.startsWith("05260")) || (recurso.startsWith("05261")) || (recurso.startsWith("05262"))
                  || (recurso.startsWith("05263")) || (recurso.startsWith("05264")) || (recurso.startsWith("05265"))) {
               return true;
            }

            return false;
         }

         return false;
      } catch (NumberFormatException ex) {
         Util.erro("Falha ao validar Fundeb!", ex);
         return true;
      } catch (SQLException ex) {
         Util.erro("Falha ao validar Fundeb!", ex);
         return true;
      } finally {
         try {
            c.close();
         } catch (SQLException ex) {
            Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
   }

    /**
     * Builds all components. The banner goes on top, the button and balance strip at the bottom
     * and four tabs in the centre, whose indexes 0–3 the F-keys and the ficha handlers use.
     */
    private void initComponents() {

        jPanel3 = new JPanel();
        jLabel5 = new JLabel();
        lblMensagemRcms = new JLabel();
        pnlBaixo3 = new JPanel();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        jLabel6 = new JLabel();
        txtMsg = new JLabel();
        pnlSaldo = new JPanel();
        jLabel34 = new JLabel();
        jLabel35 = new JLabel();
        txtOrcada = new EddyNumericField();
        txtSaldoFicha = new EddyNumericField();
        lblCota1 = new JLabel();
        lblCota2 = new JLabel();
        txtCota = new EddyNumericField();
        txtSaldoCota = new EddyNumericField();
        lblAjuda1 = new EddyLinkLabel();
        tabPrincipal = new JTabbedPane();
        pnlCorpo = new JPanel();
        jPanel4 = new JPanel();
        btnAdicionarFornecedor = new JButton();
        jButton1 = new JButton();
        btnPesquisar = new JButton();
        btnSalvarSomente = new JButton();
        btnDesbloquear = new JButton();
        pnlCabecalho = new JPanel();
        jPanel1 = new JPanel();
        pnlLabelDespesa = new JPanel();
        jLabel18 = new JLabel();
        jLabel20 = new JLabel();
        jLabel21 = new JLabel();
        pnlDespesa = new JPanel();
        txtFicha = new JComboBox();
        txtUnidade = new JTextField();
        txtRecurso = new JTextField();
        txtCodSubelemento = new EddyFormattedTextField();
        txtSubelemento = new JComboBox();
        jLabel22 = new JLabel();
        jLabel24 = new JLabel();
        txtAplicacaoFicha = new JTextField();
        txtCodFicha = new EddyNumericField();
        jLabel26 = new JLabel();
        comboFinalidade = new JComboBox();
        jLabel27 = new JLabel();
        comboReserva = new JComboBox();
        jSeparator6 = new JSeparator();
        lblNumero = new JLabel();
        txtNumero = new JTextField();
        chkAutorizado = new JCheckBox();
        jLabel2 = new JLabel();
        txtData = new EddyFormattedTextField();
        jLabel25 = new JLabel();
        txtCodDestino = new EddyNumericField();
        txtDestino = new JTextField();
        jLabel13 = new JLabel();
        txtCodPrazo = new JTextField();
        jLabel23 = new JLabel();
        txtTipo = new JComboBox();
        jLabel4 = new JLabel();
        txtModalidade = new JComboBox();
        jLabel17 = new JLabel();
        txtRequerente = new JTextField();
        jLabel8 = new JLabel();
        txtLicitacao = new EddyFormattedTextField();
        jLabel7 = new JLabel();
        jLabel19 = new JLabel();
        txtConvenio = new EddyFormattedTextField();
        jLabel9 = new JLabel();
        txtContrato = new EddyFormattedTextField();
        chkAdiantamento = new JCheckBox();
        chkReforco = new JCheckBox();
        chkServico = new JCheckBox();
        lbPlaca = new JLabel();
        jLabel10 = new JLabel();
        txtAta = new EddyFormattedTextField();
        txtPrazo = new JComboBox();
        txtProcesso = new JTextField();
        txtPlaca = new JComboBox();
        jLabel16 = new JLabel();
        txtObservacao = new JTextField();
        lblPeriodo = new JLabel();
        txtPeriodo = new JTextField();
        chkCotacao = new JCheckBox();
        scrlFornecedores = new JScrollPane();
        pnlFornecedores = new JPanel();
        pnlItens = new JPanel();
        pnlCotacao = new JPanel();
        pnlImportarLicitacao = new JPanel();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        lblMensagemImportarLicitacao = new JLabel();

        // Focus on the form goes to the date field.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        // Hidden until exibirMensagemRcms shows a message.
        jPanel3.setVisible(false);

        jLabel5.setFont(new java.awt.Font("Dialog", 0, 10)); // NOI18N
        jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atencao_16.png")));

        lblMensagemRcms.setText("Mensagem de atenção");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                    .add(jLabel5)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblMensagemRcms)
                    .addContainerGap(758, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, lblMensagemRcms, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
                .add(jLabel5, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
        );

        add(jPanel3, BorderLayout.NORTH);

        // Fixed height for the bottom strip.
        pnlBaixo3.setPreferredSize(new Dimension(0, 80));

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/dialogo_24.png")));

        txtMsg.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtMsg.setHorizontalAlignment(SwingConstants.LEFT);
        // Placeholder; atualizarMensagem replaces it for stored records.
        txtMsg.setText("RCMS NÃO FOI AUTORIZADA");

        pnlSaldo.setOpaque(false);

        jLabel34.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel34.setForeground(new Color(204, 0, 0));
        jLabel34.setText("Saldo dotação:");

        jLabel35.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel35.setForeground(new Color(0, 0, 255));
        jLabel35.setText("Dotação:");

        txtOrcada.setEditable(false);
        txtOrcada.setFocusable(false);
        txtOrcada.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N

        txtSaldoFicha.setEditable(false);
        txtSaldoFicha.setForeground(new Color(204, 0, 0));
        txtSaldoFicha.setFocusable(false);
        txtSaldoFicha.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtSaldoFicha.setName(""); // NOI18N

        lblCota1.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        lblCota1.setForeground(new Color(204, 0, 0));
        lblCota1.setText("Saldo cota:");

        lblCota2.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        lblCota2.setForeground(Color.blue);
        lblCota2.setText("Cota:");

        txtCota.setEditable(false);
        txtCota.setForeground(new Color(0, 0, 255));
        txtCota.setFocusable(false);
        txtCota.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtCota.setName(""); // NOI18N

        txtSaldoCota.setEditable(false);
        txtSaldoCota.setForeground(new Color(204, 0, 0));
        txtSaldoCota.setFocusable(false);
        txtSaldoCota.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtSaldoCota.setName(""); // NOI18N

        GroupLayout pnlSaldoLayout = new GroupLayout(pnlSaldo);
        pnlSaldo.setLayout(pnlSaldoLayout);
        pnlSaldoLayout.setHorizontalGroup(
            pnlSaldoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlSaldoLayout.createSequentialGroup()
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(jLabel34)
                        .add(jLabel35))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(txtOrcada, 0, 1, Short.MAX_VALUE)
                        .add(txtSaldoFicha, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(lblCota1)
                        .add(lblCota2))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(txtCota, 0, 1, Short.MAX_VALUE)
                        .add(txtSaldoCota, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)))
        );
        pnlSaldoLayout.setVerticalGroup(
            pnlSaldoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlSaldoLayout.createSequentialGroup()
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel34)
                        .add(txtSaldoFicha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(lblCota1)
                        .add(txtSaldoCota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(txtOrcada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(txtCota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel35, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                        .add(lblCota2)))
        );

        lblAjuda1.setBackground(new Color(255, 255, 255));
        lblAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png")));
        lblAjuda1.setText("Ajuda");
        lblAjuda1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblAjuda1.setName(""); // NOI18N
        lblAjuda1.setOpaque(false);
        lblAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblAjuda1MouseClicked(evt);
            }
        });

        GroupLayout pnlBaixo3Layout = new GroupLayout(pnlBaixo3);
        pnlBaixo3.setLayout(pnlBaixo3Layout);
        pnlBaixo3Layout.setHorizontalGroup(
            pnlBaixo3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixo3Layout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlBaixo3Layout.createSequentialGroup()
                            .add(btnIncluir)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(btnSalvar)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                        .add(pnlBaixo3Layout.createSequentialGroup()
                            .add(jLabel6)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtMsg)))
                    .addPreferredGap(LayoutStyle.RELATED, 207, Short.MAX_VALUE)
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(pnlSaldo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );
        pnlBaixo3Layout.setVerticalGroup(
            pnlBaixo3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixo3Layout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlBaixo3Layout.createSequentialGroup()
                    .add(pnlSaldo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(pnlBaixo3Layout.createSequentialGroup()
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                    .add(8, 8, 8)
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(txtMsg)
                    .add(jLabel6)))
                    )
                    .addContainerGap())
        );

        add(pnlBaixo3, BorderLayout.PAGE_END);

        tabPrincipal.setBackground(new Color(204, 204, 204));
        tabPrincipal.setVerifyInputWhenFocusTarget(false);

        pnlCorpo.setBackground(new Color(250, 250, 250));
        pnlCorpo.setPreferredSize(new Dimension(746, 366));
        // Showing the first tab re-applies the ficha locks and the processo check; hiding it saves
        // supplier changes.
        pnlCorpo.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent evt) {
                pnlCorpoComponentHidden(evt);
            }
            public void componentShown(ComponentEvent evt) {
                pnlCorpoComponentShown(evt);
            }
        });

        jPanel4.setOpaque(false);

        btnAdicionarFornecedor.setBackground(new Color(254, 254, 254));
        btnAdicionarFornecedor.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnAdicionarFornecedor.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/adicionar_16.png")));
        btnAdicionarFornecedor.setMnemonic('A');
        btnAdicionarFornecedor.setText("F5 - Adicionar fornecedor");
        btnAdicionarFornecedor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAdicionarFornecedorActionPerformed(evt);
            }
        });
        btnAdicionarFornecedor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btnAdicionarFornecedorKeyPressed(evt);
            }
        });

        jButton1.setBackground(new Color(254, 254, 254));
        jButton1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/mao_16.png")));
        jButton1.setText("Adicionar convênio");
        jButton1.setToolTipText("");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jButton1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jButton1KeyPressed(evt);
            }
        });

        btnPesquisar.setBackground(new Color(254, 254, 254));
        btnPesquisar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnPesquisar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/busca_fornecedor_16.png")));
        btnPesquisar.setMnemonic('P');
        btnPesquisar.setText("Pesquisar fornecedores");
        btnPesquisar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPesquisarActionPerformed(evt);
            }
        });
        btnPesquisar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btnPesquisarKeyPressed(evt);
            }
        });

        btnSalvarSomente.setBackground(new Color(254, 254, 254));
        btnSalvarSomente.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnSalvarSomente.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/salvar_16.png")));
        btnSalvarSomente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarSomenteActionPerformed(evt);
            }
        });

        btnDesbloquear.setBackground(new Color(254, 254, 254));
        btnDesbloquear.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnDesbloquear.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/cadeado4_16.png")));
        btnDesbloquear.setText("Desbloquear RCMS");
        // Hidden until the record is blocked and the user may unblock it.
        btnDesbloquear.setVisible(false);
        btnDesbloquear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDesbloquearActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createSequentialGroup()
                    .add(btnAdicionarFornecedor)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(btnPesquisar)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jButton1)
                    .addPreferredGap(LayoutStyle.RELATED, 114, Short.MAX_VALUE)
                    .add(btnSalvarSomente, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(btnDesbloquear))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnAdicionarFornecedor)
                    .add(btnPesquisar)
                    .add(jButton1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnDesbloquear, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnSalvarSomente, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
        );

        pnlCabecalho.setOpaque(false);

        jPanel1.setOpaque(false);

        pnlLabelDespesa.setBackground(new Color(250, 250, 250));
        pnlLabelDespesa.setOpaque(false);

        jLabel18.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel18.setForeground(new Color(255, 0, 0));
        jLabel18.setText("Ficha Número:");
        jLabel18.setVerticalTextPosition(SwingConstants.BOTTOM);

        jLabel20.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel20.setText("Desdobramento:");
        jLabel20.setVerticalTextPosition(SwingConstants.BOTTOM);

        jLabel21.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel21.setText("Recurso:");
        jLabel21.setVerticalTextPosition(SwingConstants.BOTTOM);

        GroupLayout pnlLabelDespesaLayout = new GroupLayout(pnlLabelDespesa);
        pnlLabelDespesa.setLayout(pnlLabelDespesaLayout);
        pnlLabelDespesaLayout.setHorizontalGroup(
            pnlLabelDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel18)
                .add(jLabel20, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                .add(jLabel21, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
        );
        pnlLabelDespesaLayout.setVerticalGroup(
            pnlLabelDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlLabelDespesaLayout.createSequentialGroup()
                    .add(jLabel18, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(jLabel20, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jLabel21, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        pnlDespesa.setBackground(new Color(255, 255, 255));
        pnlDespesa.setOpaque(false);

        txtFicha.setBackground(new Color(251, 251, 251));
        txtFicha.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtFicha.setForeground(new Color(255, 0, 0));
        txtFicha.setName("ID_FICHA"); // NOI18N
        txtFicha.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtFichaActionPerformed(evt);
            }
        });
        txtFicha.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtFichaKeyPressed(evt);
            }
        });

        txtUnidade.setEditable(false);
        txtUnidade.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtUnidade.setDisabledTextColor(new Color(255, 255, 255));
        txtUnidade.setFocusable(false);
        txtUnidade.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtUnidadeKeyPressed(evt);
            }
        });

        txtRecurso.setEditable(false);
        txtRecurso.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtRecurso.setDisabledTextColor(new Color(255, 255, 255));
        txtRecurso.setFocusable(false);
        txtRecurso.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtRecursoKeyPressed(evt);
            }
        });

        txtCodSubelemento.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Replaced in the constructor by the mask for the exercise.
        txtCodSubelemento.setMask("#.#.##.##.##");
        txtCodSubelemento.setName(""); // NOI18N
        txtCodSubelemento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCodSubelementoKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtCodSubelementoKeyReleased(evt);
            }
        });

        txtSubelemento.setBackground(new Color(251, 251, 251));
        txtSubelemento.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtSubelemento.setName("ID_SUBELEMENTO"); // NOI18N
        txtSubelemento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtSubelementoActionPerformed(evt);
            }
        });
        txtSubelemento.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtSubelementoFocusLost(evt);
            }
        });
        txtSubelemento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtSubelementoKeyPressed(evt);
            }
        });

        jLabel22.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel22.setText("Unidade:");

        jLabel24.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel24.setText("Aplic.:");

        txtAplicacaoFicha.setEditable(false);
        txtAplicacaoFicha.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtAplicacaoFicha.setDisabledTextColor(new Color(255, 255, 255));
        txtAplicacaoFicha.setFocusable(false);
        txtAplicacaoFicha.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtAplicacaoFichaKeyPressed(evt);
            }
        });

        txtCodFicha.setForeground(new Color(255, 0, 0));
        txtCodFicha.setDecimalFormat("");
        txtCodFicha.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        // Integer only; txtCodFichaFocusLost ignores any other text.
        txtCodFicha.setIntegerOnly(true);
        txtCodFicha.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodFichaFocusLost(evt);
            }
        });
        txtCodFicha.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCodFichaKeyPressed(evt);
            }
        });

        jLabel26.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel26.setText("Finalidade FUNDEB:");

        comboFinalidade.setBackground(new Color(251, 251, 251));
        comboFinalidade.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        comboFinalidade.setName("ID_FINALIDADE"); // NOI18N

        jLabel27.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel27.setText("Reserva:");

        comboReserva.setBackground(new Color(251, 251, 251));
        comboReserva.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        comboReserva.setName("ID_RESERVA_ITEM"); // NOI18N

        GroupLayout pnlDespesaLayout = new GroupLayout(pnlDespesa);
        pnlDespesa.setLayout(pnlDespesaLayout);
        pnlDespesaLayout.setHorizontalGroup(
            pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlDespesaLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlDespesaLayout.createSequentialGroup()
                            .add(txtRecurso, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabel24)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtAplicacaoFicha, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabel22)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtUnidade, GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE))
                        .add(GroupLayout.TRAILING, pnlDespesaLayout.createSequentialGroup()
                            .add(txtCodFicha, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtFicha, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabel26)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(comboFinalidade, GroupLayout.PREFERRED_SIZE, 216, GroupLayout.PREFERRED_SIZE))
                        .add(GroupLayout.TRAILING, pnlDespesaLayout.createSequentialGroup()
                            .add(txtCodSubelemento, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtSubelemento, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabel27)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(comboReserva, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE))))
        );
        pnlDespesaLayout.setVerticalGroup(
            pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlDespesaLayout.createSequentialGroup()
                    .add(pnlDespesaLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(txtFicha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(txtCodFicha, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel26)
                        .add(comboFinalidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(pnlDespesaLayout.createSequentialGroup()
                            .add(1, 1, 1)
                            .add(txtCodSubelemento, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .add(GroupLayout.TRAILING, pnlDespesaLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(txtSubelemento)
                            .add(jLabel27)
                            .add(comboReserva, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(pnlDespesaLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel24)
                            .add(jLabel22)
                            .add(txtUnidade, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .add(txtRecurso, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .add(txtAplicacaoFicha, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(12, Short.MAX_VALUE))
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                    .add(pnlLabelDespesa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlDespesa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                    .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlLabelDespesa, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .add(pnlDespesa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        lblNumero.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        lblNumero.setText("Número:");

        txtNumero.setEditable(false);
        txtNumero.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtNumero.setDisabledTextColor(new Color(255, 255, 255));
        txtNumero.setFocusable(false);
        txtNumero.setName(""); // NOI18N

        chkAutorizado.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        chkAutorizado.setText("Autorizado para compra");
        chkAutorizado.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkAutorizado.setOpaque(false);
        chkAutorizado.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkAutorizadoKeyPressed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel2.setText("Data:");

        txtData.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        // setData and the date checks use this dd/mm/yyyy form; "  /  /    " is its empty text.
        txtData.setMask("##/##/####");
        txtData.setName("DATA"); // NOI18N
        txtData.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDataFocusLost(evt);
            }
        });
        txtData.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
        });

        jLabel25.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel25.setText("Destino:");

        txtCodDestino.setDecimalFormat("");
        txtCodDestino.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtCodDestino.setIntegerOnly(true);
        txtCodDestino.setName("ID_DESTINO"); // NOI18N
        txtCodDestino.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodDestinoFocusLost(evt);
            }
        });
        txtCodDestino.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCodDestinoKeyPressed(evt);
            }
        });

        txtDestino.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtDestino.setName(""); // NOI18N
        txtDestino.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDestinoFocusLost(evt);
            }
        });
        txtDestino.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDestinoKeyPressed(evt);
            }
        });

        jLabel13.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel13.setText("Prazo:");

        txtCodPrazo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtCodPrazo.setName(""); // NOI18N
        txtCodPrazo.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodPrazoFocusLost(evt);
            }
        });
        txtCodPrazo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCodPrazoKeyPressed(evt);
            }
        });

        jLabel23.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel23.setText("Tipo:");

        txtTipo.setBackground(new Color(250, 250, 250));
        txtTipo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtTipo.setName("TIPO_RCMS"); // NOI18N
        txtTipo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtTipoKeyPressed(evt);
            }
        });

        jLabel4.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel4.setText("Modalidade:");

        txtModalidade.setBackground(new Color(251, 251, 251));
        txtModalidade.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtModalidade.setName("ID_MODALIDADE"); // NOI18N
        txtModalidade.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtModalidadeKeyPressed(evt);
            }
        });

        jLabel17.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel17.setText("Requerente:");

        txtRequerente.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtRequerente.setName("REQUERENTE"); // NOI18N
        txtRequerente.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtRequerenteKeyPressed(evt);
            }
        });

        jLabel8.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel8.setText("Processo:");

        txtLicitacao.setBackground(new Color(250, 250, 250));
        txtLicitacao.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtLicitacao.setMask("####/####");
        txtLicitacao.setName("ID_LICITACAO"); // NOI18N
        txtLicitacao.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtLicitacaoFocusGained(evt);
            }
        });
        txtLicitacao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtLicitacaoKeyPressed(evt);
            }
        });

        jLabel7.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel7.setText("Licitação:");

        jLabel19.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel19.setText("Convênio:");

        txtConvenio.setBackground(new Color(250, 250, 250));
        txtConvenio.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtConvenio.setMask("####/####");
        txtConvenio.setName("ID_CONVENIO"); // NOI18N
        txtConvenio.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtConvenioKeyPressed(evt);
            }
        });

        jLabel9.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel9.setText("Contrato:");

        txtContrato.setBackground(new Color(250, 250, 250));
        txtContrato.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // The first eight unmasked characters identify the contract group in several lookups.
        txtContrato.setMask("####/####-########");
        txtContrato.setName("ID_CONTRATO"); // NOI18N
        txtContrato.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtContratoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtContratoFocusLost(evt);
            }
        });
        txtContrato.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtContratoKeyPressed(evt);
            }
        });

        chkAdiantamento.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkAdiantamento.setText("Adiantamento");
        chkAdiantamento.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkAdiantamento.setOpaque(false);
        chkAdiantamento.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                chkAdiantamentoMouseReleased(evt);
            }
        });
        chkAdiantamento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkAdiantamentoKeyPressed(evt);
            }
        });

        chkReforco.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkReforco.setText("Reforço de empenho");
        chkReforco.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkReforco.setOpaque(false);
        chkReforco.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkReforcoKeyPressed(evt);
            }
        });

        chkServico.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkServico.setText("Serviço");
        chkServico.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkServico.setOpaque(false);
        chkServico.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkServicoActionPerformed(evt);
            }
        });
        chkServico.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkServicoKeyPressed(evt);
            }
        });

        lbPlaca.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lbPlaca.setText("Veículo:");

        jLabel10.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel10.setText("Ata Registro:");

        txtAta.setBackground(new Color(250, 250, 250));
        txtAta.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtAta.setMask("####/####");
        txtAta.setName("ATA_REGISTRO"); // NOI18N
        txtAta.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtAtaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtAtaFocusLost(evt);
            }
        });
        txtAta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtAtaKeyPressed(evt);
            }
        });

        txtPrazo.setBackground(new Color(250, 250, 250));
        txtPrazo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtPrazo.setName("ID_PRAZO"); // NOI18N
        // Keeps txtCodPrazo in step with the chosen prazo.
        txtPrazo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtPrazoActionPerformed(evt);
            }
        });

        txtProcesso.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtProcesso.setName("ID_PROCESSO"); // NOI18N
        txtProcesso.setPreferredSize(new Dimension(128, 21));
        txtProcesso.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtProcessoFocusLost(evt);
            }
        });

        // Editable, so several plates can be typed separated by ';'.
        txtPlaca.setEditable(true);
        txtPlaca.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtPlaca.setName(""); // NOI18N
        txtPlaca.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                txtPlacaItemStateChanged(evt);
            }
        });
        txtPlaca.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtPlacaKeyPressed(evt);
            }
        });

        jLabel16.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel16.setText("Observação:");

        txtObservacao.setBackground(new Color(251, 251, 251));
        txtObservacao.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtObservacao.setName("OBSERVACAO"); // NOI18N

        lblPeriodo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblPeriodo.setText("Período:");

        txtPeriodo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtPeriodo.setName("PERIODO"); // NOI18N
        txtPeriodo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtPeriodoKeyPressed(evt);
            }
        });

        chkCotacao.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        chkCotacao.setText("Em Cotação");
        chkCotacao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkCotacao.setOpaque(false);
        chkCotacao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkCotacaoKeyPressed(evt);
            }
        });

        GroupLayout pnlCabecalhoLayout = new GroupLayout(pnlCabecalho);
        pnlCabecalho.setLayout(pnlCabecalhoLayout);
        // Every component in this horizontal group must also appear in the vertical group below,
        // and the reverse. GroupLayout throws IllegalStateException at layout time if a component
        // is attached on only one axis. Rows here pair with the vertical rows through their
        // components, not their position.
        pnlCabecalhoLayout.setHorizontalGroup(
            pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jSeparator6)
                .add(pnlCabecalhoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlCabecalhoLayout.createSequentialGroup()
                            .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(lblNumero)
                                .add(jLabel13)
                                .add(jLabel17)
                                .add(jLabel19))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(pnlCabecalhoLayout.createSequentialGroup()
                                    .add(txtConvenio, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel23)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtTipo, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(lbPlaca)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtPlaca, 0, 247, Short.MAX_VALUE)
                                    .addPreferredGap(LayoutStyle.UNRELATED)
                                    .add(chkAdiantamento)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(chkReforco)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(chkServico))
                                .add(pnlCabecalhoLayout.createSequentialGroup()
                                    .add(txtRequerente)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel7)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtLicitacao, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel8)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtProcesso, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel10)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtAta, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))
                                .add(pnlCabecalhoLayout.createSequentialGroup()
                                    .add(txtNumero, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel2)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtData, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(lblPeriodo)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtPeriodo, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel25)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtCodDestino, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtDestino))
                                .add(GroupLayout.TRAILING, pnlCabecalhoLayout.createSequentialGroup()
                                    .add(txtCodPrazo, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtPrazo, GroupLayout.PREFERRED_SIZE, 309, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel9)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtContrato, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel4)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtModalidade, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .add(GroupLayout.TRAILING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, pnlCabecalhoLayout.createSequentialGroup()
                            .add(jLabel16)
                            .add(46, 46, 46)
                            .add(txtObservacao))
                        .add(pnlCabecalhoLayout.createSequentialGroup()
                            .add(chkAutorizado, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE)
                            .add(18, 18, 18)
                            .add(chkCotacao, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                            .add(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        pnlCabecalhoLayout.setVerticalGroup(
            pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCabecalhoLayout.createSequentialGroup()
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(chkAutorizado)
                        .add(chkCotacao))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(lblNumero)
                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel2)
                        .add(txtData, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel25)
                        .add(txtCodDestino, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(txtDestino, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(lblPeriodo)
                        .add(txtPeriodo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .add(10, 10, 10)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel9)
                    .add(txtContrato, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4)
                    .add(txtModalidade, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel13)
                    .add(txtCodPrazo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(txtPrazo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel17)
                        .add(txtRequerente, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(txtAta, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel10, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel8)
                        .add(txtLicitacao, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel7)
                        .add(txtProcesso, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel23)
                            .add(txtTipo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                        .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel19)
                            .add(txtConvenio, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .add(chkReforco)
                            .add(chkServico)
                            .add(chkAdiantamento)
                            .add(lbPlaca)
                            .add(txtPlaca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jSeparator6, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(jLabel16, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .add(pnlCabecalhoLayout.createSequentialGroup()
                            .add(3, 3, 3)
                            .add(txtObservacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Supplier panels stack vertically inside the scroll pane.
        pnlFornecedores.setLayout(new BoxLayout(pnlFornecedores, BoxLayout.PAGE_AXIS));
        scrlFornecedores.setViewportView(pnlFornecedores);

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCabecalho, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlCorpoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(scrlFornecedores))
                    .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlCabecalho, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(scrlFornecedores, GroupLayout.DEFAULT_SIZE, 29, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        // Tab index 0; F1 and the supplier button depend on it.
        tabPrincipal.addTab("F1 - RCMS", pnlCorpo);

        pnlItens.setBackground(new Color(250, 250, 250));
        pnlItens.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                pnlItensComponentShown(evt);
            }
        });
        pnlItens.setLayout(new BorderLayout());
        // Tab index 1; showing it first makes sure the RCMS is stored.
        tabPrincipal.addTab("F2 - Itens", pnlItens);

        pnlCotacao.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                pnlCotacaoComponentShown(evt);
            }
        });
        pnlCotacao.setLayout(new BorderLayout());
        // Tab index 2; showing it needs a stored RCMS with suppliers.
        tabPrincipal.addTab("F3 - Cotação", pnlCotacao);

        pnlImportarLicitacao.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                pnlImportarLicitacaoComponentShown(evt);
            }
        });
        pnlImportarLicitacao.setLayout(new BorderLayout());

        jPanel2.setVisible(false);

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 10)); // NOI18N
        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atencao_16.png")));

        lblMensagemImportarLicitacao.setFont(new java.awt.Font("Dialog", 1, 10)); // NOI18N
        lblMensagemImportarLicitacao.setText("Mensagem de atenção");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                    .add(jLabel3)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblMensagemImportarLicitacao)
                    .addContainerGap(750, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel3)
                .add(GroupLayout.TRAILING, lblMensagemImportarLicitacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pnlImportarLicitacao.add(jPanel2, BorderLayout.NORTH);

        // Built before its tab is added; index 3 is the tab that ficha rules enable and disable.
        iniciarTabLicitacao();
        tabPrincipal.addTab("F4 - Importar Licitação", pnlImportarLicitacao);

        add(tabPrincipal, BorderLayout.CENTER);
    }

    // Variables declaration - do not modify                     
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
    // End of variables declaration
	private void txtDataFocusLost(java.awt.event.FocusEvent evt) {
		// Recalculates only when the date text changed since the last run.
		if((ult_data == null) || (!ult_data.equals(txtData.getText()))){
			ult_data = txtData.getText();
			calcularSaldo();
		}
	}
	
	
	/** CODIGO DE SALVAR ITENS ANTES DE MUDAR DE TAB **/
	private void pnlItensComponentShown(java.awt.event.ComponentEvent evt) {
			
		// The RCMS must be stored before items are edited. An empty table gets a blank item to
		// edit, and a failed save sends the user back to the first tab.
		if (iniciando || salvarRCMS()) {
			if(itens.statusTabela != StatusTabela.NAVEGACAO){
				itens.definirCamposEditaveis();
			}
			if(itens.eddyModel.getRowCount() == 0){
				itens.inserirItem(true);
			}
		}else{
			tabPrincipal.setSelectedIndex(0);
		}
	}
	private void txtDestinoFocusLost(java.awt.event.FocusEvent evt) {
		
		// An empty name always searches again, which clears both fields.
		if(txtDestino.getText().length() == 0 || !(txtDestino.getText().equals(ult_destino_str))){
			ult_destino_str  = txtDestino.getText();
			buscarDestino(txtDestino.getText());
		
		}
		
	}
	private void txtCodDestinoFocusLost(java.awt.event.FocusEvent evt) {
		// The code is parsed leniently as a number and truncated, so "12" gives 12; an unknown
		// code clears both fields.
		int destino_ = (int) Util.tentarExtrairDouble(txtCodDestino.getText());
		if(ult_destino!= destino_){
			ult_destino = destino_;
			String destino = buscarDestino(destino_);
			if(destino != null){
				txtDestino.setText(destino);
				ult_destino_str = destino;
			}else{
				txtCodDestino.setText("");
				txtDestino.setText("");
			}
		}
	}
	
	private boolean stateChangeLocked = false; // Evita tratar de novo a mudança de item feita pelo próprio tratador
    
    //PREENCHE PRAZO, PROCESSO, LICITACAO, MODALIDADE E FORNECEDOR A PARTIR DO CONTRATO INFORMADO
    
    private void txtContratoFocusLost(java.awt.event.FocusEvent evt) {        
        // Runs on focus loss and on every aplicar. For a known contract (first eight characters,
        // with a prazo) it copies prazo, processo, licitação and modalidade, and locks modalidade.
        // It also puts a read-only panel for the contract's supplier into the supplier area and
        // list. A differing prazo is reported unless prazo is locked.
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
                	
                	
                	txtCodPrazoFocusLost(null);
                    Util.selecionarItemCombo(rs.getString(2), txtModalidade);
                    txtModalidade.setEnabled(false);
                    
                    pnlFornecedores.removeAll();
                    Fornecedor f = new Fornecedor(acesso, id_orgao, getId_rcms(), id_exercicio);
                    f.setId_fornecedor(rs.getInt(3));
                    f.setSomenteLeitura(true);
                    pnlFornecedores.add(f);
                    f.setVisible(false);
                    f.setVisible(true);
                    
                    fornecedores.add(f);   
                }
                
                rs.getStatement().close();
            } catch (Exception e) {
    			Util.erro("Falha ao preencher modalidade e fornecedor", e);
            }
        }
    }//GEN-LAST:event_txtContratoFocusLost

    private void txtContratoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtContratoFocusGained
	}//GEN-LAST:event_txtContratoFocusGained

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Registers a convênio and writes it into the field.
        novoConvenio();	
    }//GEN-LAST:event_jButton1ActionPerformed

    private void btnPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPesquisarActionPerformed
        Funcao.buscarFornecedor(acesso, id_orgao, "", "Pesquisar Fornecedor");
    }//GEN-LAST:event_btnPesquisarActionPerformed

    private void txtLicitacaoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtLicitacaoFocusGained
        pnlCorpo.scrollRectToVisible(txtLicitacao.getBounds());
    }//GEN-LAST:event_txtLicitacaoFocusGained

    private void btnSalvarSomenteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarSomenteActionPerformed
        // Shows an error only when the superclass left a message; a failed validation has already
        // alerted.
        if (!aplicar() && getUltimaMsgErro() != null) {
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
    }//GEN-LAST:event_btnSalvarSomenteActionPerformed

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txtData.requestFocus();
    }//GEN-LAST:event_formFocusGained

    
    //ADICIONA FORNECEDORES
    
    private void btnAdicionarFornecedorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAdicionarFornecedorActionPerformed
        
        // A supplier from a typed contract or ata is imported instead of adding a blank panel, and
        // users of stored records are told which.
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
        
    	// Non-administrators can change ficha and subelement only while there are no items, or the
    	// only item is being inserted, since item materials are checked against the subelement. A
    	// processo that fails verificarItensProcesso is cleared.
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
        if (!iniciando && !verificarItensProcesso()) {
            txtProcesso.setText("");
        }
    }//GEN-LAST:event_pnlCorpoComponentShown

    private void pnlCorpoComponentHidden(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_pnlCorpoComponentHidden
        // Supplier edits are written when the user leaves the first tab of a stored RCMS.
        if (!isInsercao()) {
            salvarFornecedores();
        }

    }//GEN-LAST:event_pnlCorpoComponentHidden

    private void pnlCotacaoComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_pnlCotacaoComponentShown
        // The quotation tab needs a stored RCMS with linked suppliers; otherwise the user is sent
        // back with a warning. A pending item is saved first, then the view scrolls to the item
        // selected in the items tab.
        if (!isInsercao() && !semFornecedor()) {
            if (!iniciando && !isInsercao() && itens.statusTabela != StatusTabela.NAVEGACAO) {
                itens.salvarItem();//salva o item antes de carregar os itens na cotacao
            }
            cotacao.exibirItensFornecedores(itens.getOrdemItens());
            int idxSelecao = itens.tblItem.getSelectedRow();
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

    private void btnIncluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
        // Sequence shared with btnSalvar. Stored records drop a dispensation processo, a pending
        // item is saved, and the form writes. A new record then gets its positive key, and is
        // printed when asked, before the form resets for another RCMS.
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

        // A draft already inserted with a negative key is either deleted or, if the user keeps it,
        // renumbered into a live requisition.
        if (inserindo && !isInsercao()) {

            if (Util.confirmado("Deseja remover a RCMS ao cancelar?")) {
                String sql = "DELETE FROM RCMS WHERE ID_RCMS = " + chaveRcms[0] + " AND ID_EXERCICIO = " + chaveRcms[1]
                        + " AND ID_ORGAO = " + chaveRcms[2];
                acesso.executarSQL(sql);
            } else {
                positivarIdRcms();
            }
        }

        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed

        // Same sequence as btnIncluir, closing the form at the end.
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
    	// Free text in the prazo combo clears the code field.
    	if(txtPrazo.getSelectedItem()!=null && txtPrazo.getSelectedItem() instanceof CampoValor){
    		CampoValor cv = (CampoValor)txtPrazo.getSelectedItem();
    		txtCodPrazo.setText(cv.getId());
    	}else{
    		txtCodPrazo.setText("");
    	}
    }//GEN-LAST:event_txtPrazoActionPerformed

    private void txtCodPrazoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodPrazoFocusLost
    	// Selects the prazo entry matching the typed code.
    	Util.buscarItemCombo(txtCodPrazo.getText(), txtPrazo);
    }//GEN-LAST:event_txtCodPrazoFocusLost

    private void btnDesbloquearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDesbloquearActionPerformed
        // Unblocks and stores the dispensation processo in both field and record. ult_processo
        // takes it, so isProcessoDispensa accepts it.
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
        // When the selection changes, picks the first entry containing the typed text, ignoring
        // case, so "abc" selects "ABC1234 - TRUCK". The flag ignores the event that
        // setSelectedIndex itself raises.
        if(!stateChangeLocked){
            stateChangeLocked = true;
            try {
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
    	
    	// The ata's first eight characters identify it. Its prazo, when set, replaces the chosen
    	// one, with a notice on a difference unless prazo is locked.
    	String id_ata = Util.desmascarar("####/####", txtAta.getText());
    	
        if (id_ata.trim().length() == 0) {
            return;
        }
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
        // Searches the ficha combo by the code zero-padded to three digits, so "7" becomes "007"
        // as in the combo labels. For a new ficha it reloads details and subelements with
        // mudando_valor raised, then may enable the bid import tab. Fundeb visibility is refreshed
        // on every call.
        if(!Util.isInteger(txtCodFicha.getText()))
            return;
        int id_ficha = Integer.parseInt(txtCodFicha.getText());
                
        if (id_ficha != ult_ficha) {
            mudando_valor = true;
            if (txtCodFicha.getText().length() != 0) {
                String val = Util.formatar("000", Integer.parseInt(txtCodFicha.getText()));
                Util.buscarItemCombo(val, txtFicha);
            } else {
                txtFicha.setSelectedIndex(-1);
            }
            exibirItensFicha();
            preencherSubelemento();

            mudando_valor = false;
            ult_ficha = id_ficha;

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
    
    private void txtSubelementoActionPerformed(ActionEvent evt) {
        // Fills the code field from the chosen subelement unless the code field is driving the
        // choice. A fixed observation is written for subelement 33903209001 when the destino is
        // exactly "AÇÕES JUDICIAIS". Balances are recalculated either way.
        if (!buscandoSubelemento) {
            if (txtSubelemento.getSelectedItem() == null) {
                txtCodSubelemento.setText("");
            } else {
                String id_regdespesa = ((CampoValor) txtSubelemento.getSelectedItem()).getId();
                String sql = "SELECT ID_DESPESA FROM CONTABIL_DESPESA WHERE ID_REGDESPESA = " + id_regdespesa;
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
        // Re-masks the typed digits and selects the matching entry while the flag is raised.
        buscandoSubelemento = true;
        try {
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
        // For a ficha picked in the combo it records the ficha, copies the code, reloads details
        // and subelements and sets the bid import tab from getModalidadeElementoDaFicha. The
        // convênio checks wait until loading has ended. Balances, the Fundeb field and the reserva
        // list are refreshed each time, and no selection clears code and subelements.
        if (txtFicha.getSelectedItem() != null) {
            if (!mudando_valor) {
                String ficha = ((CampoValor) txtFicha.getSelectedItem()).getId();
                int ficha_ = Integer.parseInt(ficha);
                if (ficha_ != ult_ficha) {
                    ult_ficha = ficha_;

                    txtCodFicha.setText(ficha);
                    exibirItensFicha();
                    preencherSubelemento();
                    String modalidadeElemento = getModalidadeElementoDaFicha(ficha_);
                    // The tab is disabled unless the first pair is "90" or "91" and the second
                    // "30", "32" or "52"; even then it is enabled only in ficha mode.
                    if (!modalidadeElemento.substring(0, 2).equals("90") && !modalidadeElemento.substring(0, 2).equals("91")) {
                        tabPrincipal.setEnabledAt(3, false);
                    } else if (!modalidadeElemento.substring(2, 4).equals("30") && !modalidadeElemento.substring(2, 4).equals("32") && !modalidadeElemento.substring(2, 4).equals("52")) {
                        tabPrincipal.setEnabledAt(3, false);
                    } else if (usarFichaDespesa) {
                        tabPrincipal.setEnabledAt(3, true);
                    }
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
        // Warns, without blocking, when an advance uses a subelement not reserved for advances.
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
        // A click on the advance box applies the advance rules and drops current suppliers.
        setAdiantamento(true);
    }

    private void txtPeriodoKeyPressed(KeyEvent evt) {
        proximoFoco(evt.getKeyChar());
    }

    private void chkServicoActionPerformed(ActionEvent evt) {
        // The period label reads as execution time for services and as consumption period for
        // goods.
        if (chkServico.isSelected()) {
            lblPeriodo.setText("Prazo de execução:");
        } else {
            lblPeriodo.setText("Período de consumo:");
        }
    }

    private void chkCotacaoKeyPressed(KeyEvent evt) {
    }

    private void txtProcessoFocusLost(FocusEvent evt) {
        // The reserva list depends on the processo, so it is rebuilt when the processo field loses
        // focus.
        preencherReserva(false);
    }

    public void setVerificarDadosProcesso(boolean verificarDadosProcesso) {
        this.verificarDadosProcesso = verificarDadosProcesso;
    }

    public void setValidarAdiantamento(boolean validarAdiantamento) {
        // For a stored record, re-applies the advance rules and reloads the fields, since
        // refilling the subelement list clears its selection.
        this.validarAdiantamento = validarAdiantamento;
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
        // Shows the reserva field and, for stored records, recalculates the balances under the new
        // flag.
        this.validarReserva = validarReserva;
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
        // Checks the selected reserva; index 0 is the blank entry and passes. The reserva needs an
        // adjudication date and value, and empenhado plus this RCMS may not exceed that value:
        // 10000 adjudicated, 8000 empenhado and 2500 requested gives 10500 and fails. Any failure
        // resets the choice to blank.
        boolean out = true;
        Connection c = acesso.novaConexao();
        try {
            if (comboReserva.getSelectedIndex() != -1 && comboReserva.getSelectedIndex() != 0) {
                String sql = "select R.DT_ADJUDICA, R.VL_ADJUDICA, I.VALOR, I.VL_EMPENHADO, I.VL_ADJUDICA\n"
                        + " from CONTABIL_RESERVA2 R\n"
                        + " inner join CONTABIL_RESERVA2_ITEM I on I.ID_RESERVA = R.ID_RESERVA\n"
                        + " where I.ID_RESERVA_ITEM = " + Integer.parseInt(((CampoValor) comboReserva.getSelectedItem()).getId());
                Vector v = acesso.getMatrizPura(sql);
                for (Object v1 : v) {
                    Object[] lin = (Object[]) v1;
                    if (lin[0] == null || lin[0].toString().trim().isEmpty()) {
                        Util.mensagemAlerta("Data de adjudicação não esta preenchida. Favor verificar");
                        comboReserva.setSelectedIndex(0);
                        out = false;
                    }
                    if (lin[4] == null || Util.extrairDouble(lin[4]) <= 0) {
                        Util.mensagemAlerta("Valor adjudica da ficha não esta preenchido. Favor verificar");
                        comboReserva.setSelectedIndex(0);
                        out = false;
                    } else if (Util.extrairDouble(lin[3]) + getVlRcms() > Util.extrairDouble(lin[4])) {
                        Util.mensagemAlerta("Valor empenhado não pode ser maior que o valor adjudicado.");
                        comboReserva.setSelectedIndex(0);
                        out = false;
                    }
                }
            }
        } catch (Exception ex) {
            Util.erro("Falha ao validar Reserva!", ex);
            out = false;
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
            }
        }
        return out;
    }

    private void preencherReserva(boolean alteracao) {
        // Runs when reserves are validated, or always with alteracao true during loading. The list
        // starts with a blank entry, then the processo's reserves for the ficha as "date - value".
        // A new RCMS with exactly one reserve gets it pre-selected and is told reserves exist.
        if (!validarReserva && !alteracao) {
            return;
        }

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
        // Always true; it only informs when reserves exist but none is chosen, for example blank
        // plus one reserve with the blank selected.
        if ((comboReserva.getItemCount() > 0 && comboReserva.getSelectedIndex() == -1) || (comboReserva.getItemCount() == 2 && comboReserva.getSelectedIndex() == 0)) {
            Util.mensagemInformacao("Foi encontrado reserva para esse processo e ficha, \n"
                    + "selecione a reserva ou deixe em branco caso essa RCMS não seja referente a reserva");
        }
        return true;
    }

    private void setAdiantamento(boolean limparFornecedor) {
        // With advances validated, ticking forces modalidade 9 ("OUTROS NÃO APLICÁVEL"), locks it
        // and reloads subelements under the advance filter, optionally dropping suppliers.
        // Unticking unlocks modalidade and reloads.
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
        // Only enables the import tab; false leaves it as the ficha rules set it.
        if (habilitarImportLicitacao) {
            tabPrincipal.setEnabledAt(3, true);
        }
    }
}
