package comum.rcms;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;
import eddydata.sql.Conjunto;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class RCMSCad extends ModeloCadastro {

    Acesso acesso;
    private String[] chaveRcms;
    private List<Fornecedor> fornecedores = new LinkedList<Fornecedor>();
    String id_orgao;
    private String id_unidade;
    int id_exercicio;
    boolean usarFichaDespesa;
    private boolean bloqueado;
    private String id_usuario;
    private boolean administrador;
    private boolean dataServidor;
    private ArrayList<String> vplacas = new ArrayList<String>();
    RCMSCotacao cotacao;
    private boolean bloquearPrazo;
    private JCheckBox chkAdiantamento;
    private JCheckBox chkAutorizado;
    private JCheckBox chkCotacao;
    private JCheckBox chkReforco;
    private JCheckBox chkServico;
    public EddyFormattedTextField txtAta;
    private EddyFormattedTextField txtContrato;
    private EddyFormattedTextField txtConvenio;
    private EddyFormattedTextField txtData;
    private JComboBox txtFicha;
    public EddyFormattedTextField txtLicitacao;
    private JComboBox txtModalidade;
    private JTextField txtNumero;
    private JComboBox txtPrazo;
    public JTextField txtProcesso;

    protected CampoValor[] camposExtrasInserir() {
        CampoValor[] out = new CampoValor[9];
        out[0] = new CampoValor(id_orgao, "ID_ORGAO");
        out[1] = new CampoValor(id_exercicio + "", "ID_EXERCICIO");
        out[2] = new CampoValor(getIdEstoque() + "", "ID_ESTOQUE");
        // A new RCMS starts as EXCLUIDA = 'S' and not authorized. These flags are part of the
        // insert itself, not of camposExtrasSalvar.
        out[3] = new CampoValor("N", "BAIXA");
        out[4] = new CampoValor("S", "EXCLUIDA");
        out[5] = new CampoValor("N", "AUTORIZADO");
        String id_unidade;
        if (usarFichaDespesa) {
            String id_ficha = ((CampoValor) txtFicha.getSelectedItem()).getId();
            // The unit comes from the selected expense ficha when fichas are used, otherwise from
            // the field. The ficha id must be numeric, or parseInt throws.
            String sql = "SELECT ID_UNIDADE FROM CONTABIL_FICHA_DESPESA " +
                    "WHERE ID_FICHA = " + Integer.parseInt(id_ficha.trim()) + " AND ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " AND ID_EXERCICIO = " + id_exercicio;
            EddyDataSource.Query qry = acesso.newQuery(sql);
            qry.next();
            id_unidade = qry.getString(1);
        } else {
            id_unidade = this.id_unidade;
        }
        // An empty or null unit leaves slot 6 of the array null instead of writing ID_UNIDADE.
        if (id_unidade != null && id_unidade.length() != 0) {
            out[6] = new CampoValor(id_unidade, "ID_UNIDADE");
        } else {
            out[6] = null;
        }
        out[7] = new CampoValor(id_usuario, "USUARIO");
        // The new row gets a provisional negative key drawn from GEN_RCMS. For example, a
        // generator value of 57 is stored as ID_RCMS -57, so it cannot collide with the positive
        // numbers that aposInserir shows.
        int id_rcms_negativo = Acesso.generatorFirebird(acesso.getConexao(), "GEN_RCMS") * -1;
        setId_rcms(id_rcms_negativo);
        out[8] = new CampoValor(getId_rcms() + "", "ID_RCMS");
        return out;
    }

    protected void aposInserir() {
        // The displayed number is the next free key for this exercise and organ. A result of zero
        // or below becomes 1. chaveRcms still keeps the negative ID_RCMS set during insertion.
        int id_rcms = acesso.gerarChave("RCMS", "ID_RCMS", "ID_EXERCICIO = " + id_exercicio + " and "
                + "ID_ORGAO = " + Util.quotarStr(id_orgao));
        if (id_rcms <= 0) {
            id_rcms = 1;
        }
        txtNumero.setText(id_rcms + "");
        chaveRcms = new String[]{getId_rcms() + "", id_exercicio + "", Util.quotarStr(id_orgao)};
        super.setChaveValor(chaveRcms);
    }

    private boolean possuiTerceiroFornecedorVencedor() {
        // A record still being inserted has no links yet, so no query is run. The count covers any
        // linked supplier marked TERCEIRO_SETOR = 'S'.
        if (isInsercao()) {
            return false;
        }
        String sql = "select count(1) from RCMS_FORNECEDOR RF\n" +
                "inner join FORNECEDOR F on F.ID_FORNECEDOR = RF.ID_FORNECEDOR and " +
                "  F.ID_ORGAO = RF.ID_ORGAO\n" +
                "where RF.ID_RCMS = " + chaveRcms[0] +
                " and RF.ID_ORGAO = " + Util.quotarStr(id_orgao) + " and " +
                "F.TERCEIRO_SETOR = 'S' and RF.ID_EXERCICIO = " + id_exercicio;
        return acesso.getPrimeiroValorInt(acesso.getConexao(), sql) != 0;
    }

    private boolean isFornecedorAutarquia(int id_fornecedor) {
        // A null AUTARQUIA counts as 'N'.
        return acesso.getPrimeiroValorStr(acesso.getConexao(), "select coalesce(AUTARQUIA, 'N') from" +
                " FORNECEDOR where ID_FORNECEDOR = " + id_fornecedor + " and" +
                " ID_ORGAO = " + Util.quotarStr(id_orgao)).equals("S");
    }

    private boolean verificaAdiantamento() {
        for (Fornecedor f : fornecedores) {
            if (f.getId_fornecedor() != -1) {
                // A false return means the user accepted marking the request as an advance, and
                // the caller should stop. substring(4, 8) needs a subelement of at least 8
                // characters.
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

    private void salvarFornecedores() {
        // Existing links are removed before the loop re-inserts or updates. The loop must run
        // after this call.
        removerFornecedores();
        for (Fornecedor f : fornecedores) {
            if (f.getId_fornecedor() != -1 && !f.isSalvo()) {
                // An autarquia supplier requires element 91 in characters 2 to 4 of the expense
                // code, and element 91 requires an autarquia supplier. Either mismatch skips that
                // supplier with an alert and saves nothing for it.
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
                // A new supplier is inserted only once per RCMS. If the link already exists, the
                // unsaved entry is dropped from the list instead.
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
                    if (!f.isSalvo()) {
                        f.remover();
                    }
                }
            } else if (f.getId_fornecedor() != -1 && f.isSalvo() && f.isAlterado()) {
                int count = 0;
                // Counts the other entries in the list that carry the same supplier id. Any
                // duplicate cancels the change and restores the previous id.
                for (Fornecedor f__ : fornecedores) {
                    if (f__ != f && f__.getId_fornecedor() == f.getId_fornecedor()) {
                        count++;
                    }
                }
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
                    f.setId_fornecedor(f.getId_fornecedor_anterior());
                }
            } else if (f.getId_fornecedor() == -1 && f.isSalvo()) {
                Util.mensagemAlerta("Fornecedor inválido! Alteração cancelada.");
                f.setId_fornecedor(f.getId_fornecedor_anterior());
            }
        }
    }

    private boolean isConvenioExiste() {
        String id = Util.desmascarar(txtConvenio.getMask(), txtConvenio.getText());
        return acesso.nItens("CONTABIL_CONVENIO",
                "ID_CONVENIO = " + Util.quotarStr(id) + " AND ID_ORGAO = " + Util.quotarStr(id_orgao))
                != 0;
    }

    private boolean isDataCompraMenor() {
        String data1 = Util.parseSqlDate(txtData.getText());
        String sql = "SELECT DATA FROM COMPRA WHERE DATA >= " + data1 + " and ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " and ID_EXERCICIO = " + id_exercicio;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // Returns false as soon as any purchase in this exercise is dated on or after the RCMS
        // date, or when there is no purchase at all. It returns true, with an alert, only when the
        // RCMS date is after the latest one.
        if (qry.next()) {
            return false;
        }
        String sql_ult = "SELECT MAX(DATA) AS DATA FROM COMPRA where ID_ORGAO = " + Util.quotarStr(id_orgao) +
                " and ID_EXERCICIO = " + id_exercicio;
        EddyDataSource.Query qry_ult = acesso.newQuery(sql_ult);
        qry_ult.next();
        if (qry_ult.getObject("DATA") == null) {
            return false;
        }
        String dataTexto = Util.parseSqlToBrDate(qry_ult.getString("DATA"));
        Util.mensagemAlerta("Atenção! A data da RCMS maior que a data da última OF. \nData última OF.: " +
                dataTexto + "!");
        return true;
    }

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

    private boolean isAtaExiste() {
        // The ata id is unmasked with the fixed pattern "####/####", not with the field's mask.
        String id_ata = Util.desmascarar("####/####", txtAta.getText());
        String sql = "SELECT COUNT(ID_ATAREGISTRO) FROM LICITACAO_ATAREGISTRO WHERE ID_ATAREGISTRO = " +
                Util.quotarStr(id_ata) + " AND ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getInt(1) != 0;
        }
        return false;
    }

    private boolean isAtaVencida() {
        String idAtaDigitada = Util.desmascarar(txtAta.getMask(), txtAta.getText()).trim();
        String idProcesso = txtProcesso.getText().trim();
        String idLicitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        // The ata is treated as valid, returning true, when neither processo nor licitação is
        // filled or when no ata is typed. A typed ata without a processo fails.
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

    private boolean verificarAta() {
        String idAtaDigitada = Util.desmascarar(txtAta.getMask(), txtAta.getText()).trim();
        String idProcesso = txtProcesso.getText().trim();
        String idLicitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        // All three fields empty is accepted. Otherwise processo and licitação are required, and a
        // typed ata must be registered under that processo.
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

    private boolean verificarLicitacao() {
        String idAtaDigitada = Util.desmascarar(txtAta.getMask(), txtAta.getText()).trim();
        String idProcesso = txtProcesso.getText().trim();
        String idLicitacao = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        if (idProcesso.trim().length() == 0 && idLicitacao.trim().length() == 0 && idAtaDigitada.length() == 0){
            return true;
        }
        // Unlike verificarAta, a missing processo or licitação fails here without an alert.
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
        // A blocked prazo is written as null.
        out[4] = new CampoValor(bloquearPrazo ? null : txtPrazo.getSelectedItem().toString(),
                "PRAZO");
        // When editing and no CampoValor prazo is selected, ID_PRAZO is cleared with its own
        // statement. That statement runs immediately, outside the field list returned here.
        if (!(txtPrazo.getSelectedItem() instanceof CampoValor) && !isInsercao()) {
            String sql = "update RCMS set ID_PRAZO = null where ID_RCMS = " + getId_rcms() +
                    " and " + "ID_EXERCICIO = " + id_exercicio + " and ID_ORGAO = "
                    + Util.quotarStr(this.id_orgao);
            acesso.executarSQL(sql);
        }
        out[5] = new CampoValor(bloqueado ? "S" : "N", "BLOQUEADO");
        StringBuilder sb = new StringBuilder();
        // Plates are joined with a trailing separator, for example ["A", "B"] becomes "A;B;". An
        // empty list gives "".
        for (String placa : vplacas) {
            sb.append(placa).append(";");
        }
        out[6] = new CampoValor(sb.toString(), "PLACA_VEICULO");
        String cotacao = chkCotacao.isSelected() ? "S" : "N";
        out[7] = new CampoValor(cotacao, "COTACAO");
        return out;
    }

    private boolean isDataValida() {
        // Administrators skip the date check. For everyone else the year must match the server
        // year, and the month is enforced only when dataServidor is set.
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
            if (mesServ != mes && (!administrador && dataServidor)) {
                Util.mensagemAlerta("O mês deve ser obrigatoriamente " + Util.getNomeMes((byte)
                        mesServ) + ".");
                return false;
            }
            return true;
        }
        return true;
    }

    private boolean isFichaConvenio() {
        CampoValor cv = (CampoValor) txtFicha.getSelectedItem();
        int id_ficha = Integer.parseInt(cv.getId());
        String sql = "select CONVENIO from CONTABIL_FICHA_DESPESA where ID_FICHA = "
                + id_ficha + " and ID_ORGAO = " + Util.quotarStr(id_orgao) +
                " and ID_EXERCICIO = " + this.id_exercicio;
        String convenio = acesso.getPrimeiroValorStr(acesso.getConexao(), sql);
        // Only an explicit 'S' marks the ficha as a convênio. A null value gives false.
        return convenio != null && convenio.equals("S");
    }

    private boolean exigirModalidade() {
        CampoValor cv = (CampoValor) txtModalidade.getSelectedItem();
        // With no modality selected, or one without an id, licitação is not required.
        if (cv != null && cv.getId() != null) {
            int id_modalidade = Integer.parseInt(cv.getId());
            return Funcao.modalidadeExigeLicitacao(acesso.getConexao(), id_modalidade);
        }
        return false;
    }

    private boolean isModalidadeContrato() {
        Object modalidade = txtModalidade.getSelectedItem();
        if (modalidade != null) {
            CampoValor cv = (CampoValor) modalidade;
            int id_modalidade = Integer.parseInt(cv.getId());
            return Funcao.modalidadeExigeContrato(acesso.getConexao(), id_modalidade);
        }
        return false;
    }

    private boolean isLicitacaoExiste() {
        String id_processo = Util.desmascarar(txtLicitacao.getMask(), txtLicitacao.getText());
        String id_modalidade = ((CampoValor) txtModalidade.getSelectedItem()).getId();
        String sql = "select count(*) from LICITACAO_PROCESSO where ID_PROCESSO = " + Util.quotarStr(id_processo)
                + " and ID_MODALIDADE = " + id_modalidade + " and ID_ORGAO = " + Util.quotarStr(id_orgao);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // A count always returns one row, so next() is not checked here.
        qry.next();
        return qry.getInt(1) != 0;
    }

    private boolean fornecedoresSemFiliaisNaMesmaRcms() {
        try {
            boolean out = true;
            Connection c = acesso.getConexao();
            Conjunto conjunto = new Conjunto();
            for (Fornecedor f: fornecedores) {
                conjunto.addElemento(String.valueOf(f.getId_fornecedor()));
            }
            // With no suppliers there is nothing to compare, so the query is skipped.
            if (conjunto.size() == 0) {
                return true;
            }
            // Legal-entity suppliers are grouped by the first 8 characters of CPF_CNPJ. Two or
            // more suppliers sharing that prefix count as branches in the same RCMS, and the alert
            // is shown once per such group.
            String sql = "select count(1), substring(CPF_CNPJ from 1 for 8) as CNPJ from FORNECEDOR F\n" +
                    "where F.ID_TIPO = 1 /* pessoa jurídica */ and F.ID_ORGAO = " + Util.quotarStr(id_orgao) +
                    "and F.ID_FORNECEDOR in " + conjunto + "\n" +
                    "group by substring(CPF_CNPJ from 1 for 8)";
            ResultSet rs = c.createStatement().executeQuery(sql);
            while (rs.next()){
                if (rs.getInt(1) > 1){
                    Util.mensagemAlerta("Há filiais na mesma RCMS!");
                    out = false;
                }
            }
            // Closing the statement also closes this result set. Inconsistencies are reported only
            // after that.
            rs.getStatement().close();
            if (!out) {
                inconsistenciaFornecedores(c);
            }
            return out;
        } catch (SQLException ex) {
            Util.erro("Falha ao validar fornecedores.", ex);
            return false;
        }
    }


}
