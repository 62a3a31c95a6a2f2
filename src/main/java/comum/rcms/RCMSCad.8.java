package comum.rcms;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyListModel;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.janela.DlgLista;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RCMSCad extends ModeloCadastro {

    Acesso acesso;
    private String[] chaveRcms;
    private List<Fornecedor> fornecedores = new LinkedList<Fornecedor>();
    private Callback callback;
        private Integer id_rcms = null;
    String id_orgao;
    int id_exercicio;
    private int id_estoque;
    private boolean iniciando = true;
    private boolean verificarLicitaContrato;
    private boolean validarAdiantamento;

        private int ult_destino = -1;
    private JCheckBox chkAdiantamento;
    private JPanel pnlFornecedores;
    public EddyFormattedTextField txtAta;
    private EddyNumericField txtCodDestino;
    private EddyFormattedTextField txtContrato;
    private JTextField txtDestino;
    private JComboBox txtFicha;
    public EddyFormattedTextField txtLicitacao;
    private JComboBox txtModalidade;
    private JComboBox txtPrazo;
    public JTextField txtProcesso;
    public JComboBox txtSubelemento;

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
    
    private boolean isAdiantamentoInvalido(){        
         int elementoStr =  Integer.parseInt(getElementoDaFicha());
         if (validarAdiantamento && chkAdiantamento.isSelected() && elementoStr == 39)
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
        else if (validarAdiantamento && !chkAdiantamento.isSelected() && elementoStr == 39)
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
        antesInserir();
    }

   
    private void validarDesbloqueio()
    {
        String sql = "select ID_PROCESSO_DISP from RCMS_PARAMETRO where ID_ORGAO = " + Util.quotarStr(id_orgao) + " and ID_EXERCICIO = " + id_exercicio;
        String processo_ = acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
        if (processo_.equals(txtProcesso.getText().trim()))
        {
            txtProcesso.setText("");
        }
    }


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
        String out = "";
        String id_contrato = Util.desmascarar(txtContrato.getMask(), txtContrato.getText());
        String id_licitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        String id_modalidade = (txtModalidade.getSelectedItem() != null ? ((CampoValor)txtModalidade.getSelectedItem()).getId() : "");

        if (id_licitacao.trim().length() != 0 && id_contrato.trim().length() <= 0)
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

    
    public double[] retornaSaldosContrato(){        
        return obterSaldosContrato.obter();
    }
    
    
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

}
