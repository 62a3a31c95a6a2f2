package comum.rcms;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;
import comum.cadastro.ConvenioCad;
import comum.cadastro.Despesa;

import eddydata.modelo.ModeloCadastro;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RCMSCad extends ModeloCadastro {
    Acesso acesso;  
    private String[] chaveRcms;		
    private List<Fornecedor> fornecedores = new LinkedList<Fornecedor>();
    private Callback callback;
    
    String id_orgao;                        // ------|
    private String id_unidade;                          // -- Informações sobre usuário
    int id_exercicio;                       // ------|
    boolean usarFichaDespesa;               // Define se usará ou não o campo de ficha de despesa (nos casos em que ele não apareceria)
    private boolean bloqueado;
    private boolean podeDesbloquear;
    private Set<String> subelementoServico = new HashSet<String>();
    private boolean administrador;
    private boolean usandoFichaDespesa = false;
    private boolean cotaMensal;
    private boolean cotaAnual;
    private boolean iniciando = true;
    private boolean inserindo;
    
    private int competencia;
    private boolean exibirFichaGastoFixo = false;
    private boolean bloquearRcmsAoImprimir;
    private boolean dataServidor;
    
    RCMSItens itens;
    private String ult_processo;
    private boolean edicaoSomente;
    private String ult_convenio = "";
    private ArrayList<String> vplacas = new ArrayList<String>();
    RCMSCotacao cotacao;
    private boolean bloquearPrazo;
    private boolean validarAdiantamento;
    private boolean validarReserva;
    
    enum StatusTabela {INSERCAO, ALTERACAO, NAVEGACAO};

    private String ult_data = null;

    private String ult_destino_str = "";

    private int ult_destino = -1;

    private int ult_ficha = -1;
    
    private JButton btnCancelar;
    private JButton btnDesbloquear;
    private JButton btnIncluir;
    private JButton btnSalvar;
    private JButton btnSalvarSomente;
    private JCheckBox chkAdiantamento;
    private JCheckBox chkAutorizado;
    private JLabel lblCota1;
    private JLabel lblCota2;
    private JPanel pnlCorpo;
    private JPanel pnlFornecedores;
    private JTabbedPane tabPrincipal;
    private EddyNumericField txtCodFicha;
    private EddyFormattedTextField txtConvenio;
    EddyNumericField txtCota;
    private EddyFormattedTextField txtData;
    private JComboBox txtFicha;
    private JComboBox txtModalidade;
    private JLabel txtMsg;
    private EddyNumericField txtOrcada;
    private JComboBox txtPrazo;

    private EddyNumericField txtSaldoCota;
    private EddyNumericField txtSaldoFicha;
    public JComboBox txtSubelemento;
    private JComboBox txtTipo;
    
    /**
     * The flag is set in memory first. With update true, BLOQUEADO is also written to the RCMS
     * row; with update false, only the screen changes.
     */
    private void setBloqueado(boolean b, boolean update) {
        bloqueado = b;
        
        if(b) {
            bloqueado = b;
           
            // The unlock button is shown only to users with podeDesbloquear, and unlocking always
            // hides it.
            if(this.podeDesbloquear)
                btnDesbloquear.setVisible(true);

            if(update) {
                exibirMensagemRcms("Valor total supera o limite de dispensa, mas, no entanto, a RCMS será salva e bloqueada para análise da Divisão de Compras");
                
                String sql = "update RCMS set BLOQUEADO = 'S' where ID_RCMS = " + getId_rcms() + " and " +
                             "ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
                
                // On a failed write the in-memory flag keeps the new value, and only an error is
                // shown.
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

    private void preencherCombos() {
        preencherModalidade();
        preencherFichaDespesa();
        preencherTipo();
        preencherFinadidadeFundebObn();
        
        // Prazos are loaded only when bloquearPrazo is false.
        if(!bloquearPrazo)
            preencherPrazo();
        
        // Any exception from preencherVeiculos is discarded, so the other combos stay filled.
        try { 
            preencherVeiculos(); 
        } catch(Exception e) {}
    }

    public boolean possuiItens() {
      // A record still being inserted never has items.
      if (isInsercao()) {
        return false;
      }                               
      // The key parts are used in this order (ID_RCMS, ID_EXERCICIO, ID_ORGAO) and go into the SQL
      // as they stand, without quoting.
      String c = "ID_RCMS = " + this.chaveRcms[0] + 
                 " AND " +
                 "ID_EXERCICIO = " + this.chaveRcms[1] +
                 " AND " +
                 "ID_ORGAO = " + this.chaveRcms[2];
      return this.acesso.nItens("RCMS_ITEM", c) != 0;
    }

    /**
     * Returns null when no ficha is selected or the ficha has no row.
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

    private void novoConvenio() {
        ConvenioCad.Callback callback = new ConvenioCad.Callback() {
            @Override
            public void acao(String[] chaveNovoRegistro) {
                // A null key leaves the convênio field untouched. Otherwise the field gets the new
                // key without its mask characters.
                if(chaveNovoRegistro != null)
                    txtConvenio.setText(Util.desmascarar("'/", chaveNovoRegistro[0]));
            }
        };

        Funcao.cadastrarConvenio(acesso, id_orgao, callback, getIdAplicacao(), competencia, id_exercicio);
    }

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

        // Each mode switch restores usarFichaDespesa from usandoFichaDespesa.
        usarFichaDespesa = usandoFichaDespesa;
        showFichaDespesa(usarFichaDespesa);
    }
    
    private boolean isRcmsImpressa() {
        String sql = "select IMPRESSO from RCMS where ID_RCMS = " + getId_rcms() + " and ID_EXERCICIO = " +
                id_exercicio + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
        Vector<Object[]> v = acesso.getVector(sql);
        
        // The RCMS row must exist, since an empty result makes get(0) throw. Any value other than
        // "S" counts as not printed.
        return Util.extrairStr(v.get(0)[0]).equals("S");
    }

    private void atualizarMensagem() {
        Funcao.StatusRCMS s = Funcao.getStatusRCMS(acesso, id_orgao, id_exercicio, getId_rcms());
        String msg = null;
        
        // A status outside the three cases leaves msg null, which clears the label.
        switch(s) {
            case AUTORIZADA:
                String sql = "SELECT ID_COMPRA FROM RCMS_FORNECE_ITEM WHERE VENCEDOR = 'S'" +
                        "AND ID_RCMS = " + chaveRcms[0] + " AND ID_EXERCICIO = " + chaveRcms[1] + " AND ID_ORGAO = " +
                        chaveRcms[2] + "\nGROUP BY ID_COMPRA" + "\nORDER BY ID_COMPRA";
                
                Vector v = acesso.getMatrizPura(sql);
                String ofs = null;
                
                // Rows with a null ID_COMPRA are skipped, and the others are joined with ", ".
                // Winning purchases 12 and 15 give "RCMS AUTORIZADA. OF(s): 12, 15".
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
        
        // This runs after the status switch, so a printed RCMS stays read-only even when awaiting
        // authorization. Administrators are exempt.
        if(bloquearRcmsAoImprimir && isRcmsImpressa() && !administrador) {
            Util.mensagemInformacao("A RCMS foi impressa e não será possível alterá-la!");
            setSomenteLeitura(true);
        }
    }

    private void setData() {
        if(dataServidor) {
            // Uses the database clock when dataServidor is set, and otherwise the latest RCMS date
            // of the órgão and exercício.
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

            if(v.size() > 0) {
                Object[] lin = (Object[])v.get(0);

                txtData.setText(Util.parseSqlToBrDate(lin[0]));
            } else
                txtData.setText("01/01/" + id_exercicio);
        }
    }

    void calcularSaldo() {
        // Nothing is recalculated while iniciando is true.
        if(iniciando) return;
        
        // Without a valid date, all four balance fields are zeroed and nothing is queried.
        if(!Util.isDate(txtData.getText())) {
            txtOrcada.setValue(0L);
            txtCota.setValue(0L);
            txtSaldoCota.setValue(0L);
            txtSaldoFicha.setValue(0L);
            
            return;
        }
        
        // The cotação grand total is refreshed before the ficha check, so it updates even when no
        // ficha is selected.
        double vlTotalGeral = getVlRcms();
        cotacao.txtTotalGeral.setValue(vlTotalGeral);
        
        if(txtFicha.getSelectedItem() == null || txtData.getText().equals("  /  /    "))
            return;

        double total[] = new double[2];
        int id_ficha = Integer.parseInt(((CampoValor)txtFicha.getSelectedItem()).getId());
        total = Funcao.getOrcadaDespesaRcms(acesso, id_orgao, id_exercicio, id_ficha, txtData.getText(), new Integer(getId_rcms()),
                validarReserva);
        txtOrcada.setValue(total[0]);

        // total[0] is the amount budgeted and total[1] the amount already used, so 10000 budgeted
        // and 2500 used leave a balance of 7500.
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
        
        // Quota applies only when the ficha has CONTROLAR_COTA = 'S' and the subelement is not a
        // fixed-expense one. Otherwise total still holds the dotação figures from above, so the
        // hidden quota fields get the same values as the orçada and ficha balance.
        if(qry.getString(1).equals("S") && !subelemento_gastofixo) {
            if(!lblCota1.isVisible()) {
                lblCota1.setVisible(true);
                lblCota2.setVisible(true);
                txtCota.setVisible(true);
                txtSaldoCota.setVisible(true);
            }
            
            // Monthly or annual quotas take the month from txtData. With neither flag set, the
            // quota is the dotação itself.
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
        
        txtCota.setValue(total[0]);
        
        double saldoCota = total[0] - total[1];

        txtSaldoCota.setValue(saldoCota);
        txtSaldoFicha.setValue(saldoDotacao);
    }

    private void limparFornecedores() {
        // Both the list and the panel are emptied.
        while(!fornecedores.isEmpty()) {
            Fornecedor f = fornecedores.get(0);
            fornecedores.remove(f);
        }
        
        pnlFornecedores.removeAll();
    }

    @Override
    public void fechar() {
        super.fechar();
        
        if(callback != null)
            callback.acao();
    }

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
        
        // New RCMS start with autorizado checked.
        chkAutorizado.setSelected(true);

        itens.alterarStatusTabela(StatusTabela.NAVEGACAO);

        // -1 and "" mean no previous value has been remembered.
        ult_destino_str = "";
        ult_destino = -1;
        ult_ficha = -1;
        ult_data = null;
        ult_processo = null;
        ult_convenio = "";
        
        setData();

        // Set directly instead of through setBloqueado, so the database and the unlock button are
        // left as they are.
        bloqueado = false; // Deixa-o false por padrão.
        
        txtPrazo.setEditable(false);
        
        limparMensagemRcms();
        
        vplacas.clear();
    }
    
    private void preencherModalidade() {
        String sql = "SELECT ID_MODALIDADE, NOME FROM LICITACAO_MODALIDADE";
        Vector v = acesso.getMatrizPura(sql);
        
        for(int i=0; i<v.size(); i++) {
            Object[] l = (Object[])v.get(i);
            
            txtModalidade.addItem(new CampoValor(Util.extrairStr(l[1]), Util.extrairStr(l[0])));
        }
    }

    private boolean isConvenioDaFicha() {
        String id_convenio = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText());
        CampoValor cv = (CampoValor)txtFicha.getSelectedItem();
        // A ficha must be selected, and the convênio id is compared without its mask.
        int id_ficha = new Integer(cv.getId());
        
        return Funcao.isConvenioDaFicha(acesso.getConexao(), id_convenio, id_orgao, id_exercicio, id_ficha);
    }
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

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
            // A loaded fornecedor counts as saved, with its previous id equal to the current one.
            f.setSalvo(true);
            f.setId_fornecedor_anterior(id_fornecedor);
        }
    }

    private void preencherTipo() {
        // Stored codes are O, E and G.
        txtTipo.addItem(new CampoValor("ORDINÁRIO", "O"));
        txtTipo.addItem(new CampoValor("ESTIMATIVA", "E"));
        txtTipo.addItem(new CampoValor("GLOBAL", "G"));
    }

    private void preencherPrazo() {
        String sql = "select ID_PRAZO, DESCRICAO from CONTABIL_CONTRATO_PRAZO where ID_ORGAO = " + Util.quotarStr(id_orgao);
        Vector<Object[]> v = acesso.getVector(sql);

        for(Object[] o : v) {
            int id_prazo = Util.extrairInteiro(o[0]);
            String descricao = Util.extrairStr(o[1]);
            // The label is "id - descricao" and the value is the id alone.
            CampoValor cv = new CampoValor(id_prazo + " - " + descricao, String.valueOf(id_prazo));

            txtPrazo.addItem(cv);
        }
    }

    private void preencherFichaDespesa() {
        String sql = "SELECT FD.ID_FICHA, D.ID_DESPESA, D.NOME, GASTO_FIXO FROM CONTABIL_FICHA_DESPESA FD\n" +
            "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
            "INNER JOIN CONTABIL_UNIDADE E ON E.ID_UNIDADE = FD.ID_UNIDADE AND E.ID_EXERCICIO = FD.ID_EXERCICIO\n" +
            "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = E.ID_PARENTE AND U.ID_EXERCICIO = E.ID_EXERCICIO\n" +
            "WHERE FD.ID_ORGAO = " + (Util.quotarStr(id_orgao))
            + " AND FD.ID_EXERCICIO = " + id_exercicio;

        // Non-administrators with a unit see only fichas under that parent unit. Whenever a unit
        // is set, fixed-expense fichas are hidden unless exibirFichaGastoFixo is on, even for
        // administrators.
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

            // Ficha 7 with despesa 12345678 shows as "007 - 1.2.34.56.78 " followed by the name,
            // and its value is "7".
            txtFicha.addItem(
                    new CampoValor(
                        Util.formatarDecimal("000", lin[0]) + " - " + Util.mascarar("0.0.00.00.00", lin[1].toString()) + " " + lin[2],
                        lin[0].toString()
                    )
            );
        }
    }

    private void preencherSubelemento() {
        txtSubelemento.removeAllItems();

        if(txtFicha.getSelectedItem() != null) {
            String id_ficha = ((CampoValor)txtFicha.getSelectedItem()).getId();
            String sql = "SELECT E.ID_REGDESPESA FROM CONTABIL_FICHA_DESPESA FD\n" +
                    "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA\n" +
                    "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
                    "WHERE FD.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND FD.ID_EXERCICIO = " + id_exercicio +
                    " AND FD.ID_FICHA = " + id_ficha;

            // The selected ficha must have a parent despesa, or get(0) throws.
            String id_regdespesa = Util.extrairStr(((Object[])acesso.getMatrizPura(sql).get(0))[0]);

            // Before 2013, subelements are the level-5 children of the parent despesa. From 2013
            // on, they are the level-6 grandchildren.
            if(id_exercicio < 2013)
                sql = "SELECT ID_REGDESPESA, ID_DESPESA || ' - ' || NOME AS SUBELEMENTO, MATERIAL, " +
                "ID_DESPESA FROM CONTABIL_DESPESA WHERE ID_PARENTE = " + id_regdespesa + " AND NIVEL = 5" +
                " AND ATIVO = 'S' ORDER BY ID_DESPESA";
            else {
                CampoValor cv = (CampoValor)txtModalidade.getSelectedItem();
                String whereExtra = "";

                // The adiantamento filter applies only when validarAdiantamento is set. Checked
                // with modalidade "9" keeps only subelements with ID_VPDADIANTA, unchecked keeps
                // only those without it, and checked with any other modalidade adds no filter. A
                // modalidade must be selected when the box is checked.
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

                // Subelements whose MATERIAL is not 'S' are recorded as service codes. The set is
                // rebuilt on every refill.
                if(!Util.extrairStr(l[2]).equals("S"))
                    subelementoServico.add(Util.extrairStr(l[3]));
            }

            // After a refill, no subelement is left selected.
            txtSubelemento.setSelectedIndex(-1);
        }
    }
}
