package comum.rcms;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import javax.swing.JComboBox;

public class RCMSCad extends ModeloCadastro {

    private EddyFormattedTextField txtContrato;
    private EddyFormattedTextField txtConvenio;
    private EddyFormattedTextField txtData;
    private JComboBox txtFicha;
    public JComboBox txtSubelemento;

    Acesso acesso;

    private String[] chaveRcms;
    private boolean mudando_valor;
    // Fornecedores da RCMS
    private List<Fornecedor> fornecedores = new LinkedList<Fornecedor>();
    private Stack fornecedoresARemover = new Stack();
    private Callback callback;

    private Integer id_rcms = null;
    String id_orgao;
    private String id_unidade;
    int id_exercicio;
    private int id_estoque;
    boolean usarFichaDespesa;
    private boolean salvarImprimir;
    private boolean bloqueado;
    private boolean podeDesbloquear;
    boolean somenteLeitura;
    private String id_usuario;
    private String rodape;
    private String assinatura;
    private String cargo;
    private String mensagem;
    private Set<String> subelementoServico = new HashSet<String>();
    private boolean administrador;
    private boolean bloquearRcmsDataOf;
    private boolean verificarDadosProcesso;
    private boolean usandoFichaDespesa = false;
    private boolean cotaMensal;
    private boolean cotaAnual;
    private boolean iniciando = true;
    boolean exibirSaldo = true;
    private boolean inserindo;
    private int competencia;
    private boolean exibirFichaGastoFixo;
    private boolean bloquearRcmsAoImprimir;
    boolean itemOrdenarNome;
    private boolean dataServidor;
    private boolean inserirPlaca;

    private boolean buscandoSubelemento = false;
    private boolean verificarLicitaContrato;
    Boolean verificarSaldoContrato;
    private boolean verificarItensLicitacao;
    private boolean limiteDispensaSubelemento;
    private RCMSImportarLicitacao importarLicitacao;
    RCMSItens itens;
    private String ult_processo;

    private boolean edicaoSomente;
    private String ult_convenio = "";
    private ArrayList<String> vplacas = new ArrayList<String>();
    RCMSCotacao cotacao;
    private Boolean naoVerificardDataContrato;

    private boolean prazoPgto;
    private boolean arredondarItens;
    private boolean iniciado = false;
    private boolean naoVerificarAta;
    private boolean bloquearPrazo;
    private boolean validarAdiantamento;
    private boolean pesquisarFornecedor;
    private boolean validarFinalidadeFundeb;
    private boolean validarReserva;
    private boolean habilitarImportLicitacao;

    // Retorna o saldo da ficha e o saldo da cota
    ItemFornecedor.ObterSaldos obterSaldosFicha = new ItemFornecedor.ObterSaldos() {

        @Override
        public double[] obter() {
            double[] saida = new double[2];

            int id_ficha = Integer.parseInt(((CampoValor) txtFicha.getSelectedItem()).getId());
            double[] total = Funcao.getOrcadaDespesaRcms(acesso, id_orgao, id_exercicio,
                    id_ficha, txtData.getText(), getId_rcms(), validarReserva);

            // saldo
            saida[0] = Util.truncarValor((total[0] - total[1]) + 0.005, 2); // saldo da ficha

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
            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();
            if (qry.getString(1).equals("S") && !subelemento_gastofixo) { // Se a ficha estiver marcada para controlar cota

                if (cotaMensal || cotaAnual) {
                    total = Funcao.getCotaRcms(acesso.getConexao(), id_orgao, id_exercicio,
                            id_ficha, Util.getMes(Util.parseBrStrToDate(txtData.getText())), cotaAnual, getId_rcms());
                } else {
                    total = Funcao.getOrcadaDespesaRcms(acesso, id_orgao, id_exercicio,
                            id_ficha, txtData.getText(), getId_rcms(), validarReserva);
                }

            } else {
                total = new double[]{Double.MAX_VALUE, 0.0};
            }
            saida[1] = total[0] - total[1]; // saldo da cota

            return saida;
        }
    };
    // Retorna o valor do contrato e o valor já comprometido (empenhado + RCMS em aberto)
    ItemFornecedor.ObterSaldos obterSaldosContrato = new ItemFornecedor.ObterSaldos() {

        @Override
        public double[] obter() {
            double[] saida = new double[2];

            if (verificarSaldoContrato) {
                String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
                if (id_contrato.trim().length() == 0) {
                    return new double[]{Double.MAX_VALUE, 0.0};
                }

                double vl_empenhado = 0, vl_rcms_aberto = 0, vl_contrato = 0;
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

                saida = new double[]{vl_contrato, vl_empenhado + vl_rcms_aberto};

            } else {
                saida = new double[]{Double.MAX_VALUE, 0.0};
            }

            return saida;
        }
    };
    // Retorna o valor do convênio e o valor já comprometido (empenhado + RCMS em aberto)
    ItemFornecedor.ObterSaldos obterSaldosConvenio = new ItemFornecedor.ObterSaldos() {

        @Override
        public double[] obter() {
            double[] saida = new double[2];

            if (verificarSaldoContrato) {
                String idConvenio = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText());
                if (idConvenio.trim().length() == 0) {
                    return new double[]{Double.MAX_VALUE, 0.0};
                }

                double vlEmpenhado = 0, vlRcmsAberto = 0, vlConvenio = 0;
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
}
