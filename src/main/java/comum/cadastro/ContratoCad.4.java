package comum.cadastro;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ContratoCad extends ModeloCadastro {
    enum StatusGrid {INSERCAO, ALTERACAO, NAVEGACAO}

    private Acesso acesso;
    private String id_orgao;
    private Connection transacao;

    private ContratoCadReajuste reajuste;
    private ContratoCadEstorno estorno;

    // Variáveis
    private DocumentoAtual contratoAtual = new DocumentoAtual();
    private EddyTableModel eddyModelContrato;
    private Hashtable htContrato = new Hashtable();
    boolean somente_leitura = false;

    // Componentes
    public JButton btnIncluir;
    private JScrollPane scrlPagto;
    private JTable tblItemContrato;
    private JTextField txtEditor;
    private EddyFormattedTextField txtNumero;
    private EddyNumericField txtSaldoContrato;
    private EddyNumericField txtValorContrato;
    private EddyNumericField txtValorEmpenhado;
    private EddyNumericField txtValorPago;
    private EddyNumericField txtValorRestante;

    /**
     * A two-column grid (description, last modification) whose row order matches the keys in
     * htContrato.
     */
    private void iniciarTabelaContrato(){
        eddyModelContrato = new EddyTableModel();
        tblItemContrato.setFont(new java.awt.Font("Dialog", 0, 11));
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelContrato.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Última Modificação");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelContrato.addColumn(c);
        tblItemContrato.setModel(eddyModelContrato);
        // There must be one width per column, two here; a shorter array makes the loop throw.
        int[] tamanhoColunas = { 300, 40 };
        for (int i = 0; i < tblItemContrato.getColumnModel().getColumnCount(); i++) {
            tblItemContrato.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblItemContrato.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }

    private void preencherTabelaContrato(){
        htContrato.clear();
        eddyModelContrato.clearRows();
        EddyTableModel.Row linhaAtual;
        // The contract id is matched both as typed, with its mask, and with "/" and spaces
        // removed, because inserts store the unmasked form. Results are limited to the current
        // organ.
        String sql = "select id_arquivo, descricao, ultima_modificacao, arquivo from CONTABIL_CONTRATO_ARQUIVO " +
        "where (id_contrato="+Util.quotarStr(txtNumero.getText())+" or id_contrato = "+Util.quotarStr(Util.desmascarar("/ ", txtNumero.getText())) +
        ") and id_orgao = "+Util.quotarStr(id_orgao);
        try {
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            int i = 0;
            while(qry.next()) {
                linhaAtual = eddyModelContrato.addRow();
                linhaAtual.setCellData(0, qry.getString(2));
                linhaAtual.setCellData(1, Util.parseSqlToBrDate(qry.getDate(3)));
                // Maps the grid row index to id_arquivo. Keys start at 0 in result order and
                // restart after each clear above, so row i of the grid always corresponds to key
                // i.
                htContrato.put(i++, qry.getInt(1));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void salvarArquivo(){
        // preenche o atributo bytearray do contratoAtual com o conteudo do arquivo
        byte[] bytearray = new byte[(int)contratoAtual.arquivo.length()]; //cria o array de bytes
        try {
            FileInputStream fis = new FileInputStream(contratoAtual.arquivo);
            int count, i = 0;
            byte[] buffer = new byte[4096];

            // read returns -1 at end of file. Each chunk of up to count bytes is appended at
            // position i.
            while((count = fis.read(buffer)) != -1) {

                for(int j = 0; j < count; j++) {
                    bytearray[i++] = buffer[j]; //copia o conteudo do arquivo para o array
                }
            }
            contratoAtual.bytearray = bytearray; //preenche o atributo bytearray com o array de dados do arquivo
            fis.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // A new record is inserted. An existing one is updated only when it was not opened
        // read-only; otherwise nothing is written.
        if(contratoAtual.contrato_novo) {
            // Se não possuir um ID ainda
            try {
                // The next id is the highest id_arquivo in the whole table plus one, across all
                // contracts and organs. On an empty table, coalesce makes it 1.
                String sql = "select coalesce(max(id_arquivo),0)+1 from CONTABIL_CONTRATO_ARQUIVO";
                ResultSet qry = transacao.createStatement().executeQuery(sql);
                qry.next();
                contratoAtual.id_arquivo = qry.getInt(1);
                qry.getStatement().close();
                qry.close();
                // insere o registro do contrato
                sql = "insert into CONTABIL_CONTRATO_ARQUIVO (id_arquivo, descricao, ultima_modificacao, arquivo, aberto, id_contrato, id_orgao) values (?, ?, ?, ?, ?, ?, ?)";
                java.util.Date d = new java.util.Date();
                java.sql.Date sql_date = new java.sql.Date(d.getTime());
                PreparedStatement ps = transacao.prepareStatement(sql);
                ps.setInt(1, contratoAtual.id_arquivo);
                ps.setString(2, contratoAtual.descricao);
                ps.setDate(3, sql_date);
                ps.setBytes(4, contratoAtual.bytearray);
                ps.setInt(5, 0);
                // Stores the unmasked contract number, which preencherTabelaContrato matches with
                // its second condition.
                ps.setString(6, Util.desmascarar("/ ", txtNumero.getText()));
                ps.setString(7, id_orgao);
                ps.executeUpdate();
                ps.close();
                // Commit comes before the refill, so the grid shows the saved row with today's
                // date.
                transacao.commit();
                preencherTabelaContrato();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Se não for uma abertura somente para leitura
        else if(!somente_leitura){
            // atualiza o registro do contrato
            try {
                // Only id_arquivo selects the row. id_orgao is left as it was.
                String sql = "update CONTABIL_CONTRATO_ARQUIVO set descricao=?, ultima_modificacao=?, arquivo=?, aberto=?, id_contrato=? where id_arquivo = "+contratoAtual.id_arquivo;
                java.util.Date d = new java.util.Date();
                java.sql.Date sql_date = new java.sql.Date(d.getTime());
                PreparedStatement ps = transacao.prepareStatement(sql);
                ps.setString(1, contratoAtual.descricao);
                ps.setDate(2, sql_date);
                ps.setBytes(3, contratoAtual.bytearray);
                ps.setInt(4, 0);
                ps.setString(5, Util.desmascarar("/ ", txtNumero.getText()));
                ps.executeUpdate();
                ps.close();
                transacao.commit();
                preencherTabelaContrato();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        // The read-only flag is cleared after every call, so it affects only one save.
        this.somente_leitura = false;
    }

    private void calcularSaldoContrato(){
        // Skipped in insert mode. The work runs off the calling thread; connection c is closed in
        // finally even when a query fails.
        if(!this.isInsercao()){
            Thread thread = new Thread(){
                @Override
                public void run(){
                    try{
                        Connection c = acesso.novaTransacao();
                        try{
                            // Obtendo número do contrato atual.
                            String id_contrato = Util.desmascarar(txtNumero.getMask(), txtNumero.getText()).trim();
                            // The prefix match sums the base contract and every row whose id
                            // starts with it. With id 12345678, both 12345678 and 1234567800000001
                            // are counted.
                            String sql = "select coalesce(sum(VALOR), 0) from CONTABIL_CONTRATO where ID_CONTRATO like " + Util.quotarStr(id_contrato + "%") + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                            double vl_contrato = acesso.getPrimeiroValorDbl(c, sql);
                            
                            // Ajustando com aditivos de reajuste e estorno.
                            vl_contrato += Util.parseBrStrToDouble(reajuste.txtTotal.getText());
                            vl_contrato -= Util.parseBrStrToDouble(estorno.txtTotal.getText());
                            
                            double vl_rcms_aberto = comum.Funcao.getVlRcmsAberto(transacao, id_orgao, null, null, id_contrato);
                            
                            // Procura por empenhos relacionados
                            sql = "select distinct\n" +
                                "	E.ID_EMPENHO || '/' || E.ID_EXERCICIO as NUM_EMPENHO,\n" +
                                "	E.DATA,\n" +
                                "    E.VALOR + coalesce((select SUM(E__.VALOR) from CONTABIL_EMPENHO E__ where E__.ID_EMPENHO = E.ID_EMPENHO and E__.NUMERO = E.NUMERO\n" +
                                "    	and E__.ID_ORGAO = E.ID_ORGAO and E__.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                                "        and (E.TIPO_DESPESA = 'EMO' and E__.TIPO_DESPESA = 'EOA')), 0) +\n" +
                                "        coalesce((" +
                                "              select sum(V.VALOR)\n" +
                                "             from CONTABIL_VARIACAO V\n" +
                                "             LEFT JOIN CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n" +
                                "             LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n" +
                                "             LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n" +
                                "             LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n" +
                                "             where ((PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') )" +
                                "             or (PD.id_plano in ( '195920000', '195910000') or  PC.id_plano in ( '195920000', '195910000') ))\n" +
                                "             AND V.ID_EMPENHO = E.ID_EMPENHO \n" +
                                "             and V.ANO = E.ID_EXERCICIO and V.ID_ORGAO = E.ID_ORGAO\n" +
                                "), 0) as VL_EMPENHO\n" +
                                "from CONTABIL_CONTRATO C\n" +
                                "left join CONTABIL_EMPENHO E on substring(E.ID_CONTRATO from 1 for 8) = substring(C.ID_CONTRATO from 1 for 8) and\n" +
                                "	E.ID_ORGAO = C.ID_ORGAO and E.TIPO_DESPESA in ('EMO')\n" +
                                "where C.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" + 
                                " and C.ID_CONTRATO like " + Util.quotarStr(Util.desmascarar("'", id_contrato) + "%") + "\n" +
                                "order by 1, 2";
                            // Adds column 3 (VL_EMPENHO) of every distinct row.
                            double sumEmp = 0;
                            try {
                                ResultSet qry = transacao.createStatement().executeQuery(sql);
                                while(qry.next()){
                                    sumEmp += qry.getDouble(3);
                                }
                            }
                            catch(Exception ex) {
                                // On failure the error is shown but the saldo is still set, using
                                // whatever was summed before the failure.
                                Util.erro("Falha ao calcular saldo do contrato. Erro: "+ex.getMessage(), "ERRO");
                            }
                            // Example: contract 10000 + reajuste 500 - estorno 200 = 10300. With
                            // 1000 in open RCMS and 4000 in empenhos, the saldo is 5300.
                            txtSaldoContrato.setValue(vl_contrato - vl_rcms_aberto - sumEmp);
                        }
                        finally{
                            c.close();
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }
    
    private void salvarEditorExterno(){
        if(!txtEditor.getText().equals("")){
            // The path is relative to the working directory, and the file is overwritten on every
            // call. Empty editor text leaves any existing file untouched.
            File f = new File("./data.ini");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(txtEditor.getText().getBytes());
                fos.close();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setBtnIncluir(boolean state) {
        this.btnIncluir.setEnabled(state);
    }

    // GRID RELACIONADO AO PAGAMENTO DOS CONTRATOS --------------------------------------------------
    private String gridPagto_sql = "SELECT substring(A.ID_CONTRATO from 9 for 8) as ID_ADITIVO, A.DT_INICIO, A.DT_TERMINO, A.VALOR, A.ID_ORGAO, A.ID_CONTRATO FROM CONTABIL_CONTRATO A\n";
    private EddyTableModel eddyModelPagto;
    private JTable tblPagto;
    private final EddyFormattedTextField edtPagtoEmpenho = new EddyFormattedTextField();
    private final EddyFormattedTextField edtPagtoData = new EddyFormattedTextField();
    private final EddyNumericField edtPagtoValor = new EddyNumericField();
    private StatusGrid statusGridPagto;
    private EddyTableModel mdlEmail;
    
    private void iniciarTabelaPagto(){
        tblPagto = new JTable();
        tblPagto.setFont(new java.awt.Font("Dialog", 0, 11));
        scrlPagto.setViewportView(tblPagto);
        eddyModelPagto = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Empenho N.");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 0
        
        c = new EddyTableModel.Column();
        c.setColumn("Data Empenho");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 1
        
        c = new EddyTableModel.Column();
        c.setColumn("Valor Empenhado");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 2
        
        c = new EddyTableModel.Column();
        c.setColumn("Data Pagto");
        c.setAlign(SwingConstants.CENTER);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 3
        
        c = new EddyTableModel.Column();
        c.setColumn("Valor Pago");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(Types.VARCHAR);
        eddyModelPagto.addColumn(c); // Coluna 4
        
        tblPagto.setModel(eddyModelPagto);
        
        // There must be one width per column, five here; a shorter array makes the loop throw
        // ArrayIndexOutOfBoundsException.
        int[] tamanhoColunas = { 110, 110, 110, 110, 110 };

        for (int i = 0; i < tblPagto.getColumnModel().getColumnCount(); i++) {
            tblPagto.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPagto.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }
    
    private void preencherTabelaPagto(String id_contrato){
        eddyModelPagto.clearRows();
        EddyTableModel.Row linhaAtual;      
        
        // Procura por empenhos relacionados
        String sql =  "select distinct\n" +
                        "	E.ID_EMPENHO || '/' || E.ID_EXERCICIO as NUM_EMPENHO,\n" +
                        "	E.DATA,\n" +
                        "    E.VALOR + coalesce((select SUM(E__.VALOR) from CONTABIL_EMPENHO E__ where E__.ID_EMPENHO = E.ID_EMPENHO and E__.NUMERO = E.NUMERO\n" +
                        "    	and E__.ID_ORGAO = E.ID_ORGAO and E__.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                        "        and (E.TIPO_DESPESA IN ('EMO', 'EME') and E__.TIPO_DESPESA IN ('EOA', 'EEA'))), 0) +\n" +
                        "        coalesce((\n" +
                        "             select sum(V.VALOR)\n" +
                        "             from CONTABIL_VARIACAO V\n" +
                        "             LEFT JOIN CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO\n" +
                        "             LEFT JOIN CONTABIL_EVENTO_ITEM EI on EI.ID_EVENTO = ev.ID_EVENTO and EI.TIPO_EVENTO = ev.TIPO_EVENTO\n" +
                        "             LEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = EI.ID_DEBITO\n" +
                        "             LEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = EI.ID_CREDITO\n" +
                        "             where (PD.id_plano in ( '632910100', '631990000') or  PC.id_plano in ( '632910100', '631990000') )\n" +
                        "             AND V.ID_EMPENHO = E.ID_EMPENHO \n" +
                        "             and V.ANO = E.ID_EXERCICIO and V.ID_ORGAO = E.ID_ORGAO\n" +
                        "         ), 0) as VL_EMPENHO,\n" +
                        "(select first 1 P.DATA from CONTABIL_PAGAMENTO P\n" +
                        "	inner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                        "	where \n" +
                        "    	(E.TIPO_DESPESA IN ('EMO', 'EME') and E__.TIPO_DESPESA  IN ('EMO', 'SEO', 'EMR', 'SER', 'EME', 'SEE', 'SEA', 'EEA'))\n" +
                        "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n" +
                        "    E__.ID_EMPENHO = E.ID_EMPENHO and P.ANULACAO = 'N' order by P.ID_PAGTO desc) as DT_PAGTO,\n" +
                        "	(select coalesce(sum(P.VALOR), 0) from CONTABIL_PAGAMENTO P\n" +
                        "	inner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                        "	where \n" +
                        "    	(E.TIPO_DESPESA IN ('EMO') and E__.TIPO_DESPESA IN ('EMO', 'SEO', 'EMR', 'SER', 'SEA', 'EEA'))\n" +
                        "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n" +
                        "    E__.ID_EMPENHO = E.ID_EMPENHO and E__.ID_CONTRATO is not null) +     \n" +    
                        "    (select coalesce(sum(P.VALOR), 0) from CONTABIL_PAGAMENTO P \n" +
                        "    inner join CONTABIL_EMPENHO E__ on E__.ID_REGEMPENHO = P.ID_REGEMPENHO\n" +
                        "    where \n" +
                        "    (E.TIPO_DESPESA IN ('EME') and E__.TIPO_DESPESA IN ('EME', 'SEE'))\n" +
                        "    and E__.ID_EXERCICIO = E.ID_EXERCICIO and E__.ID_ORGAO = E.ID_ORGAO and \n" +
                        "    E__.ID_EMPENHO = E.ID_EMPENHO and E__.ID_CONTRATO is not null) as VL_PAGO \n" +
                        "from CONTABIL_CONTRATO C\n" +
                        "left join CONTABIL_EMPENHO E on substring(E.ID_CONTRATO from 1 for 8) = substring(C.ID_CONTRATO from 1 for 8) and\n" +
                        "	E.ID_ORGAO = C.ID_ORGAO and E.TIPO_DESPESA IN ('EMO', 'EME')\n" +
                        "where C.ID_ORGAO = " + Util.quotarStr(id_orgao) + "\n" +
                        " and C.ID_CONTRATO like " + Util.quotarStr(Util.desmascarar("'", id_contrato) + "%") + "\n" +
                        "order by 1, 2";
        double sumPago = 0, sumEmp = 0, sumContrato = 0;
        try {
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            while(qry.next()){
                linhaAtual = eddyModelPagto.addRow();
                linhaAtual.setCellData(0, qry.getString(1));
                linhaAtual.setCellData(1, Util.parseSqlToBrDate(qry.getDate(2)));
                linhaAtual.setCellData(2, Util.parseSqlToBrFloat(qry.getDouble(3)));
                linhaAtual.setCellData(3, Util.parseSqlToBrDate(qry.getDate(4)));
                linhaAtual.setCellData(4, Util.parseSqlToBrFloat(qry.getDouble(5)));
                // The totals come only from the rows shown in the grid, so they match what the
                // user sees.
                sumPago += qry.getDouble(5);
                sumEmp += qry.getDouble(3);
            }
            qry.getStatement().close();
            // Sumário
            sumContrato = getVlContrato();
            sql = "select sum(e.VL_ESTORNO) from CONTABIL_CONTRATO_ESTORNO e where e.ID_CONTRATO = " + Util.quotarStr(id_contrato) + " and e.ID_ORGAO = " + Util.quotarStr(id_orgao);
            qry = transacao.createStatement().executeQuery(sql);
            qry.next();
            double vlEstorno = qry.getDouble(1);
            qry.getStatement().close();
            sumContrato -= vlEstorno;
        }
        catch (Exception e) { e.printStackTrace(); }
        
        // These run even after an exception, showing whatever totals were reached. Restante is
        // contract minus paid: for example, 10300 - 4000 = 6300.
        this.txtValorContrato.setText(Util.parseSqlToBrFloat(sumContrato));
        this.txtValorPago.setText(Util.parseSqlToBrFloat(sumPago));
        this.txtValorEmpenhado.setText(Util.parseSqlToBrFloat(sumEmp));
        this.txtValorRestante.setText(Util.parseSqlToBrFloat(sumContrato - sumPago));
    }
}
