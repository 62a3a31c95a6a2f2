package comum.rcms;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/* Atributos de Formulário */
public class RCMSCad extends ModeloCadastro{
    Acesso acesso;
    private List<Fornecedor> fornecedores = new LinkedList<Fornecedor>();
    String id_orgao;
    private String id_unidade;
    int id_exercicio;
    boolean usarFichaDespesa;
    private boolean inserirPlaca;
    private String ult_processo;
    private ArrayList<String> vplacas = new ArrayList<String>();
    private boolean bloquearPrazo;
    private EddyNumericField txtCodFicha;
    private EddyFormattedTextField txtCodSubelemento;
    private EddyFormattedTextField txtContrato;
    private EddyFormattedTextField txtConvenio;
    private JComboBox txtFicha;
    private JComboBox txtPlaca;
    private JComboBox txtPrazo;
    public JTextField txtProcesso;
    public JComboBox txtSubelemento;

    /* Métodos */
    private boolean verificarFrota() {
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
            String[] placas = veiculo.split(";");
            vplacas.clear();
            for (String placa1 : placas) {
                placa = placa1.split("-")[0].trim();
                vplacas.add(placa);
            }
            for (String placa2 : vplacas) {
                String sql = "select count(*) from FROTA_VEICULO where upper(PLACA) = " + Util.quotarStr(Util.desmascarar("- /\\.", placa2)).toUpperCase() + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
                if (acesso.getPrimeiroValorInt(acesso.getConexao(), sql) == 0) {
                    Util.mensagemAlerta("O veículo digitado (" + placa2 + ") não está cadastrado no setor de Frotas!");
                    return false;
                }
                if (id_unidade!=null && !id_unidade.isEmpty()) {
                    sql = "select count(*) from FROTA_VEICULO V\n"
                            + "inner join FROTA_VEICULO_SETOR S on S.ID_VEICULO_SETOR = V.ID_SETOR\n"
                            + "left join CONTABIL_UNIDADE U on U.ID_UNIDADE_FROTA = S.ID_UNIDADE\n"
                            + "where V.ID_ORGAO = " + Util.quotarStr(id_orgao) + " and V.PLACA = " + Util.quotarStr(placa2) + " and U.ID_UNIDADE = " + Util.quotarStr(id_unidade);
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

    private boolean isRecursoAtivo(){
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

    private boolean isFichaAtiva(){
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
                    if ((!Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText()).trim().isEmpty())){
                        if(emitirAlerta && recursoVinculoConv){
                            Util.mensagemAlerta("Não foi encontrado nenhum convênio com a aplicação da ficha");
                            return false;
                        }
                    }
                    return true;
                }
            }else{
                if (!txtConvenio.getText().trim().isEmpty()){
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
    
    private void verificarLimiteDispensa(){
        double[] s = obterSaldosLimiteDispensa.obter();
        boolean ok = s[0] - s[1] >= 0;
        setBloqueado(!ok, true);
        if (!ok) Util.mensagemAlerta("Valor total supera o limite de dispensa, mas, no entanto, a RCMS será salva e bloqueada para análise da Divisão de Compras.");
    }
    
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
}
