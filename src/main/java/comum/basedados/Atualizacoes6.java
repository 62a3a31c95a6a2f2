/*
 * Upgrades a Firebird accounting database through an ordered array of Atualizacao steps that the
 * constructor builds. Each step's atualizar opens its own transaction from the shared Acesso. It
 * usually checks the catalog with campoExiste or tabelaExiste, runs DDL or data SQL, commits after
 * the statements, and closes the connection in a finally block. After a schema change, most steps
 * call atualizarPermissoes and then UsuarioRotinaFirebird.criarTriggersUsuarioRotina for the table
 * they touched. Many steps drop and recreate an AUDESP_* view over CONTABIL_DIARIO and grant
 * rights on it, and several later steps reference tables or columns that earlier entries of the
 * same array create.
 */
package comum.basedados;

import componente.Acesso;
import componente.Util;

import eddydata.usuario.v2.DlgSysdbaFirebird;
import eddydata.usuario.v2.UsuarioRotinaFirebird;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Keeps no state besides the step array. Every anonymous step closes over the single Acesso passed
 * to the constructor, so all steps work against the same database and share its permission and
 * trigger helpers.
 */
public class Atualizacoes6 {
  
  /**
   * Filled once by the constructor with the steps in declaration order. Nothing in this class
   * iterates it, so the code that reads this package-private field decides whether and in what
   * order the steps run.
   */
  Atualizacao[] atualizacoes;
  
  /**
   * Forwards to Atualizacoes2.atualizarPermissoes with the same Acesso and adds nothing of its
   * own. Any SQLException thrown there propagates unchanged into the step that called it, and that
   * step's finally block still closes its connection.
   */
  static void atualizarPermissoes(Acesso a) throws SQLException {
    Atualizacoes2.atualizarPermissoes(a);
  }
  
  /**
   * Only builds the step objects; no SQL runs until some caller invokes a step's atualizar. The
   * parameter is final because every anonymous class below captures it.
   */
  public Atualizacoes6(final Acesso a) {
    atualizacoes = new Atualizacao[] {

      new Atualizacao() {
        // Adds CONTABIL_EVENTO.REQUER_FICHA_DESPESA only when campoExiste reports it missing. When
        // the column is already present, the step just opens and closes a transaction, so running
        // it again leaves the database unchanged.
        protected void atualizar() throws Exception {
          // Each step takes a fresh transaction and owns it. The matching finally is the only
          // place that closes it, on the normal path and when a statement throws alike.
          Connection c = a.novaTransacao();
          try {
            if (!a.campoExiste("CONTABIL_EVENTO", "REQUER_FICHA_DESPESA")) {
              String sql = "ALTER TABLE CONTABIL_EVENTO ADD REQUER_FICHA_DESPESA CHAR(1)" + ";";
              c.createStatement().executeUpdate(sql);
              // The ALTER is committed before the helpers run, and those helpers receive the
              // Acesso rather than c.
              c.commit();
              atualizarPermissoes(a);
              // Rebuilds the user-routine triggers for CONTABIL_EVENTO after its column list
              // changed. Nearly every column addition below ends with the same call for its own
              // table.
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_EVENTO");
            }
          } finally {
            // No commit happens here. A statement that failed before its commit is left
            // uncommitted when the connection is closed.
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          // Adds CONTABIL_VARIACAO.ID_FICHA_DESPESA as a nullable INTEGER, so every existing
          // variation row starts with NULL in it.
          Connection c = a.novaTransacao();
          try {
            if (!a.campoExiste("CONTABIL_VARIACAO", "ID_FICHA_DESPESA")) {
              String sql = "ALTER TABLE CONTABIL_VARIACAO ADD ID_FICHA_DESPESA INTEGER" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_VARIACAO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          // Recreates AUDESP_DOTACAO_UTILIZADA on every run with no catalog check. The DROP
          // expects the view to exist; if executeUpdate throws, the CREATE and the grants are
          // skipped and the exception leaves the step.
          Connection c = a.novaTransacao();
          try {
            String sql = "DROP VIEW AUDESP_DOTACAO_UTILIZADA"
              + ";";
            c.createStatement().executeUpdate(sql);
            // The drop is committed on its own before CREATE VIEW reuses the same name.
            c.commit();
            
            // One row per CONTABIL_DIARIO entry whose TIPO is not 'GEN'. Every join is a left
            // join, so an entry without a ficha, account, unit or empenho still appears, with NULL
            // in the columns that join would supply. A NULL or empty account NATUREZA becomes 'D',
            // and entries of type 'ABE' report MES 0 whatever their stored month.
            sql = "CREATE VIEW AUDESP_DOTACAO_UTILIZADA(\n" + 
                "  NATUREZA_DEBITO,\n" + 
                "  NATUREZA_CREDITO,\n" + 
                "  ID_REGPLANO_DEBITO,\n" + 
                "  ID_PLANO_DEBITO,\n" + 
                "  ID_PLANO_CREDITO,\n" + 
                "  ID_TRIBUNAL,\n" + 
                "  ID_RECURSO,\n" + 
                "  ID_APLICACAO,\n" + 
                "  SUBFUNCAO,\n" + 
                "  FUNCAO,\n" + 
                "  UE,\n" + 
                "  UO,\n" + 
                "  ID_DESPESA,\n" + 
                "  ID_PROGRAMA,\n" + 
                "  ID_ORGAO,\n" + 
                "  ID_PROJETO,\n" + 
                "  ID_EXERCICIO,\n" + 
                "  VALOR,\n" + 
                "  MES,\n" + 
                "  TIPO,\n" + 
                "  ID_LANCTO)\n" + 
                "AS\n" + 
                "select\n" + 
                "case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO,\n" + 
                "case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO,\n" + 
                "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
                "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
                "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
                "O.ID_TRIBUNAL,\n" + 
                "substring(D.ID_RECURSO from 1 for 2) as ID_RECURSO,\n" + 
                "substring(D.ID_APLICACAO from 3 for 3) || substring(D.ID_APLICACAO from 6 for 4) as ID_APLICACAO,\n" + 
                "SF.ID_FUNCAO as SUBFUNCAO,\n" + 
                "F.ID_FUNCAO as FUNCAO,\n" + 
                "coalesce(UE.ID_TRIBUNAL, 0) as UE,\n" + 
                "coalesce(UO.ID_TRIBUNAL, 0) as UO,\n" + 
                "case substring(DP.ID_DESPESA from 1 for 6) when '339032' then '33903200'\n" + 
                "else coalesce(substring(DP.ID_DESPESA from 1 for 8), d.ID_DESPESA) end as ID_DESPESA,\n" + 
                "FD.ID_PROGRAMA,\n" + 
                "D.ID_ORGAO,\n" + 
                "FD.ID_PROJETO,\n" + 
                "D.ID_EXERCICIO,\n" + 
                "D.VALOR,\n" + 
                "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
                "D.TIPO,\n" + 
                "D.ID_LANCTO        \n" + 
                "from CONTABIL_DIARIO D\n" + 
                "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and \n" + 
                "FD.ID_ORGAO = D.ID_ORGAO and FD.ID_EXERCICIO = D.ID_EXERCICIO_FICHA\n" + 
                "left join CONTABIL_FUNCAO SF on SF.ID_REGFUNCAO = FD.ID_REGFUNCAO\n" + 
                "left join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = SF.ID_PARENTE\n" + 
                "left join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
                "left join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" +
                "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and \n" + 
                "UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" + 
                "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and \n" + 
                "UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" +
                "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" +
                "left join CONTABIL_DESPESA DP on DP.ID_REGDESPESA = E.ID_SUBELEMENTO\n" +
                "where D.TIPO <> 'GEN';"
              ;
            
            // Runs the CREATE. ID_APLICACAO is characters 3-5 joined to characters 6-9, so
            // '011100025' gives '110' || '0025' = '1100025'. ID_DESPESA turns any expense code
            // starting with '339032' into '33903200', otherwise it keeps the first eight
            // characters of the empenho's sub-element code. When there is no such element, it
            // falls back to D.ID_DESPESA. For example, '3390301000' becomes '33903010'.
            c.createStatement().executeUpdate(sql);
            c.commit();
            // Dropping the view discarded its earlier privileges, so each recreation grants
            // DELETE, INSERT, REFERENCES, SELECT and UPDATE again to USUARIO_SISTEMA and then to
            // PUBLIC, both WITH GRANT OPTION. Each grant is committed separately.
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_DOTACAO_UTILIZADA TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_DOTACAO_UTILIZADA TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            // Runs last, after the view and both grants are committed. No trigger rebuild follows,
            // because the recreated object is a view.
            atualizarPermissoes(a);
          }
          finally { c.close(); }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (!a.tabelaExiste("ESTOQUE_DISSOLUCAO")) {
              // The table gets a primary key and five foreign keys, so ESTOQUE_MATERIAL,
              // ESTOQUE_DESTINO, FORNECEDOR and ESTOQUE must already exist. The supplier key is
              // the pair (ID_ORGAO, ID_FORNECEDOR), and a row whose ID_FORNECEDOR is NULL is not
              // checked against FORNECEDOR.
              String sql = "CREATE TABLE ESTOQUE_DISSOLUCAO (\n" +
                "ID_DISSOLUCAO INTEGER,\n" +
                "ID_MATERIAL_DISSOLVER VARCHAR(20),\n" +
                "QTD_DISSOLVER INTEGER,\n" +
                "UNIDADE_DISSOLVER VARCHAR(3),\n" +
                "ID_MATERIAL_DISSOLVIDO VARCHAR(20),\n" +
                "QTD_DISSOLVIDO INTEGER,\n" +
                "UNIDADE_DISSOLVIDO VARCHAR(3),\n" +
                "OBSERVACAO VARCHAR(500),\n" +
                "USUARIO VARCHAR(200),\n" +
                "DATA DATE,\n" +
                "ID_ORGAO VARCHAR(8),\n" +
                "ID_EXERCICIO INTEGER,\n" +
                "ID_ESTOQUE INTEGER,\n" +
                "ID_DESTINO INTEGER,\n" +
                "ID_FORNECEDOR INTEGER,\n" +
                " CONSTRAINT PK_ESTOQUE_DISSOLUCAO PRIMARY KEY(ID_DISSOLUCAO),\n\n" +
                " CONSTRAINT FK_ESTOQUE_DISSOLUCAO_ANTES FOREIGN KEY (ID_MATERIAL_DISSOLVER) REFERENCES ESTOQUE_MATERIAL(ID_MATERIAL),\n\n" +
                " CONSTRAINT FK_ESTOQUE_DISSOLUCAO_DEPOIS FOREIGN KEY (ID_MATERIAL_DISSOLVIDO) REFERENCES ESTOQUE_MATERIAL(ID_MATERIAL),\n\n" +
                " CONSTRAINT FK_ESTOQUE_DISSOLUCAO_DESTINO FOREIGN KEY (ID_DESTINO) REFERENCES ESTOQUE_DESTINO(ID_DESTINO),\n\n" +
                " CONSTRAINT FK_ESTOQUE_DISSOLUCAO_FORNEC FOREIGN KEY (ID_ORGAO, ID_FORNECEDOR) REFERENCES FORNECEDOR(ID_ORGAO, ID_FORNECEDOR),\n\n" +
                " CONSTRAINT FK_ESTOQUE_DISSOLUCAO_ESTOQUE FOREIGN KEY (ID_ESTOQUE) REFERENCES ESTOQUE(ID_ESTOQUE));";
              // If any referenced table or column is missing, this statement throws and nothing
              // from this step is committed.
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "ESTOQUE_DISSOLUCAO");
            }
            // The generator statement sits outside the table check and is committed on its own,
            // after the table block.
            String sql = "CREATE GENERATOR GEN_ESTOQUE_DISSOLUCAO;";
            c.createStatement().executeUpdate(sql);
            c.commit();
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Drops the FK_CONTABIL_LIQUIDACAO_PLANO constraint when CONTABIL_LIQUIDACAO lacks
            // ID_APLICACAO13. The permission and trigger refresh follow, because the table's
            // definition changed.
            if (!a.campoExiste("CONTABIL_LIQUIDACAO", "ID_APLICACAO13")) {
              String sql = "ALTER TABLE CONTABIL_LIQUIDACAO DROP CONSTRAINT FK_CONTABIL_LIQUIDACAO_PLANO;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_LIQUIDACAO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Three independent checks, two on RCMS_PARAMETRO and one on RCMS. Each missing column
            // is added, committed and followed by its own refresh, so a database that already has
            // some of them receives only the missing ones.
            if (!a.campoExiste("RCMS_PARAMETRO", "FINALIZAR_RCMS")) {
              String sql = "ALTER TABLE RCMS_PARAMETRO ADD FINALIZAR_RCMS CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS_PARAMETRO");
            }

            if (!a.campoExiste("RCMS_PARAMETRO", "PESQUISA_FORNECEDOR")) {
              String sql = "ALTER TABLE RCMS_PARAMETRO ADD PESQUISA_FORNECEDOR CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              // When both RCMS_PARAMETRO columns were missing, this trigger rebuild runs a second
              // time for the same table in one pass.
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS_PARAMETRO");
            }
            
            // The RCMS table is checked by itself, so FINALIZADA is added even when both parameter
            // columns already existed.
            if (!a.campoExiste("RCMS", "FINALIZADA")) {
              String sql = "ALTER TABLE RCMS ADD FINALIZADA CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS");
            }
            
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // The table check comes first, so on a database without PATRIMONIO_SETOR the step
            // alters nothing and only opens and closes a transaction.
            if (a.tabelaExiste("PATRIMONIO_SETOR") && !a.campoExiste("PATRIMONIO_SETOR", "EMAIL")) {
              String sql = "ALTER TABLE PATRIMONIO_SETOR ADD EMAIL VARCHAR(100);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "PATRIMONIO_SETOR");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Same unchecked drop-and-recreate pattern as the dotacao view: the view must exist
            // when the step runs, or the DROP throws and the new definition is never created.
            String sql = "DROP VIEW AUDESP_EMISSAO_EMPENHO"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            
            // Unlike the dotacao view, PD and PC are inner joins here, so diary entries whose
            // debit or credit account has no CONTABIL_PLANO_CONTA row drop out. TIPO is 'A' only
            // when the empenho's ID_APLICACAO equals '04'. A diary entry without an empenho gets
            // 'N', because the NULL comparison is not true.
            sql = "CREATE VIEW AUDESP_EMISSAO_EMPENHO(\n" + 
                "  NATUREZA_DEBITO,\n" + 
                "  NATUREZA_CREDITO,\n" + 
                "  ID_REGPLANO_DEBITO,\n" + 
                "  ID_REGPLANO_CREDITO,\n" + 
                "  ID_PLANO_DEBITO,\n" + 
                "  ID_PLANO_CREDITO,\n" + 
                "  ID_TRIBUNAL,\n" + 
                "  ID_RECURSO,\n" + 
                "  ID_APLICACAO,\n" + 
                "  SUBFUNCAO,\n" + 
                "  FUNCAO,\n" + 
                "  UE,\n" + 
                "  UO,\n" + 
                "  ID_DESPESA,\n" + 
                "  ID_REGSUBFUNC,\n" + 
                "  ID_REGFUNCAO,\n" + 
                "  ID_REGDESPESA,\n" + 
                "  ID_PROGRAMA,\n" + 
                "  ID_PROJETO,\n" + 
                "  TIPO,\n" + 
                "  ID_FORNECEDOR,\n" + 
                "  ID_TIPO,\n" + 
                "  ID_LICITACAO,\n" + 
                "  ID_MODALIDADE,\n" + 
                "  DATA,\n" + 
                "  ID_REGEMPENHO,\n" + 
                "  ID_EXERCICIO_EMPENHO,\n" + 
                "  TIPO_EMPENHO,\n" + 
                "  CPF_CNPJ,\n" + 
                "  ID_ORGAO,\n" + 
                "  ID_EMPENHO,\n" + 
                "  ID_EXERCICIO,\n" + 
                "  MES,\n" + 
                "  VALOR)\n" + 
                "AS\n" + 
                "select\n" + 
                "case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO,\n" + 
                "case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO,\n" + 
                "PD.ID_REGPLANO AS ID_REGPLANO_DEBITO,\n" + 
                "PC.ID_REGPLANO AS ID_REGPLANO_CREDITO,\n" + 
                "PD.ID_PLANO AS ID_PLANO_DEBITO,\n" + 
                "PC.ID_PLANO AS ID_PLANO_CREDITO,\n" + 
                "O.ID_TRIBUNAL,\n" + 
                "substring(D.ID_RECURSO from 1 for 2) as ID_RECURSO,\n" + 
                "substring(D.ID_APLICACAO from 3 for 3) || substring(D.ID_APLICACAO from 6 for 4) as ID_APLICACAO,\n" + 
                "SF.ID_FUNCAO as SUBFUNCAO,\n" + 
                "F.ID_FUNCAO as FUNCAO,\n" + 
                "UE.ID_TRIBUNAL as UE,\n" + 
                "UO.ID_TRIBUNAL as UO,\n" + 
                "case substring(DP.ID_DESPESA from 1 for 6) when '339032' then '33903200' else DP.ID_DESPESA end as ID_DESPESA,\n" + 
                "FD.ID_REGFUNCAO as ID_REGSUBFUNC,\n" + 
                "F.ID_REGFUNCAO,\n" + 
                "FD.ID_REGDESPESA,\n" + 
                "FD.ID_PROGRAMA,\n" + 
                "FD.ID_PROJETO,\n" + 
                "case when E.ID_APLICACAO = '04' then 'A' else 'N' end as TIPO,\n" + 
                "E.ID_FORNECEDOR,\n" + 
                "FO.ID_TIPO,\n" + 
                "coalesce(E.ID_LICITACAO, EMO.ID_LICITACAO) as ID_LICITACAO,\n" + 
                "coalesce(E.ID_MODALIDADE, EMO.ID_MODALIDADE) as ID_MODALIDADE,\n" + 
                "E.DATA,\n" + 
                "E.ID_REGEMPENHO,\n" + 
                "E.ID_EXERCICIO AS ID_EXERCICIO_EMPENHO,\n" + 
                "E.TIPO_EMPENHO,\n" + 
                "FO.CPF_CNPJ,\n" + 
                "D.ID_ORGAO,\n" + 
                "E.ID_EMPENHO,\n" + 
                "D.ID_EXERCICIO,\n" + 
                "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
                "D.VALOR\n" + 
                "from CONTABIL_DIARIO D\n" + 
                "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = D.ID_ORGAO and FD.ID_EXERCICIO = D.ID_EXERCICIO_FICHA\n" + 
                "left join CONTABIL_FUNCAO SF on SF.ID_REGFUNCAO = FD.ID_REGFUNCAO\n" + 
                "left join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = SF.ID_PARENTE\n" + 
                "inner join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
                "inner join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
                "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" + 
                "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and UO.ID_EXERCICIO = FD.ID_EXERCICIO\n" + 
                "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" + 
                "left join CONTABIL_EMPENHO EMO on EMO.ID_EMPENHO = E.ID_EMPENHO and EMO.NUMERO = 0 and EMO.ID_ORGAO = E.ID_ORGAO and EMO.ID_EXERCICIO = E.ID_EXERCICIO and EMO.TIPO_DESPESA = ('EM' || substring(E.TIPO_DESPESA from 3 for 1))\n" + 
                "left join CONTABIL_DESPESA DP on DP.ID_REGDESPESA = E.ID_SUBELEMENTO\n" + 
                "left join FORNECEDOR FO on FO.ID_FORNECEDOR = E.ID_FORNECEDOR and E.ID_ORGAO = FO.ID_ORGAO\n" + 
                "where D.TIPO <> 'GEN';"
              ;
            
            // EMO finds the empenho with the same number, orgao and exercise, NUMERO 0, and
            // TIPO_DESPESA 'EM' plus the third character of E's type; 'EOA' looks for 'EMA'.
            // ID_LICITACAO and ID_MODALIDADE take EMO's values when E has none. ID_DESPESA keeps
            // the full expense code unless it starts with '339032'.
            c.createStatement().executeUpdate(sql);
            c.commit();
            // Grants are repeated after every recreation because the dropped view lost its
            // privileges. Each of the two grants is committed before the next statement.
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_EMISSAO_EMPENHO TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_EMISSAO_EMPENHO TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            atualizarPermissoes(a);
          }
          finally { c.close(); }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Both conditions together make the step do nothing on databases without
            // CONTABIL_PREVISAO_TRANSFERE and on ones that already have MES_REFERENCIA.
            if (a.tabelaExiste("CONTABIL_PREVISAO_TRANSFERE") && !a.campoExiste("CONTABIL_PREVISAO_TRANSFERE", "MES_REFERENCIA")) {
              String sql = "ALTER TABLE CONTABIL_PREVISAO_TRANSFERE ADD MES_REFERENCIA INTEGER" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();

              // Seeds MES_REFERENCIA from MES for every existing row. This runs only in the pass
              // that added the column, so values edited later are not overwritten on a rerun. The
              // ALTER was committed first, so the UPDATE runs against the committed column.
              sql = "update CONTABIL_PREVISAO_TRANSFERE set MES_REFERENCIA = MES";
              c.createStatement().executeUpdate(sql);
              c.commit();

              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_PREVISAO_TRANSFERE");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // MEMBRO_04 and MEMBRO_05 are checked separately. A database that has MEMBRO_04 but
            // not MEMBRO_05 receives only MEMBRO_05, each as a nullable VARCHAR(80).
            if (!a.campoExiste("LICITACAO_COMISSAO", "MEMBRO_04")) {
              String sql = "ALTER TABLE LICITACAO_COMISSAO ADD MEMBRO_04 VARCHAR(80)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "LICITACAO_COMISSAO");
            }
            if (!a.campoExiste("LICITACAO_COMISSAO", "MEMBRO_05")) {
              String sql = "ALTER TABLE LICITACAO_COMISSAO ADD MEMBRO_05 VARCHAR(80)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "LICITACAO_COMISSAO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // CONTABIL_EVENTO and CONTABIL_VARIACAO are handled independently. Each table whose
            // column was missing gets its own permission refresh and trigger rebuild.
            if (!a.campoExiste("CONTABIL_EVENTO", "REQUER_PROCESSO")) {
              String sql = "ALTER TABLE CONTABIL_EVENTO ADD REQUER_PROCESSO CHAR(1)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_EVENTO");
            }
            
            if (!a.campoExiste("CONTABIL_VARIACAO", "ID_PROCESSO")) {
              // ID_PROCESSO is a VARCHAR(20), while the ficha link added to the same table earlier
              // is an INTEGER.
              String sql = "ALTER TABLE CONTABIL_VARIACAO ADD ID_PROCESSO VARCHAR(20)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_VARIACAO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          // a.clone() yields a second Acesso that is logged in further down with the sysdba
          // password. The original a still performs the column check, the permission refresh and
          // the trigger rebuild.
          Acesso aSysdba = a.clone();
          Connection c = a.novaTransacao();
          String sysdbaPassword;
          try {
            // The password comes from DlgSysdbaFirebird with a null owner Frame, using a's
            // connection c. That connection is closed right after the call, whether the call
            // returns or throws.
            sysdbaPassword = DlgSysdbaFirebird.getSysdbaPassword(a, c, (Frame) null);
          } finally {
            c.close();
          }

          // Logs the clone in as sysdba before any DDL runs. If the login throws, the ALTER is
          // never attempted and USUARIO stays unchanged.
          Conversao2008para2009.logarSysdba(aSysdba, sysdbaPassword);
          
          // c is reassigned to a transaction of the sysdba clone, so the ALTER TABLE USUARIO runs
          // under that login. The finally below closes this second connection, not the one already
          // closed above.
          c = aSysdba.novaTransacao();
          try {
            // The existence check still goes through a, not through the sysdba clone.
            if (!a.campoExiste("USUARIO", "EMAIL")) {
              String sql = "ALTER TABLE USUARIO ADD EMAIL VARCHAR(70)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "USUARIO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // COMPRA_PARAMETRO and RCMS each receive a CHAR(1) column under their own check. One
            // can be added without the other.
            if (!a.campoExiste("COMPRA_PARAMETRO", "LISTAGEM_RCMS")) {
              String sql = "ALTER TABLE COMPRA_PARAMETRO ADD LISTAGEM_RCMS CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "COMPRA_PARAMETRO");
            }
            
            if (!a.campoExiste("RCMS", "COTACAO")) {
              String sql = "ALTER TABLE RCMS ADD COTACAO CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS");
            }
            
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // The view must already exist when this step runs; a missing view makes the DROP
            // throw, and the step ends before the CREATE.
            String sql = "DROP VIEW AUDESP_DEVOLUCAO_ADIANTAMENTO"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            
            // PD and PC are inner joins, so only entries whose debit and credit accounts exist
            // appear. FD is reached through the empenho's ficha, orgao and exercise rather than
            // the diary's, so UE and UO describe the empenho's budget unit. The CREATE text
            // carries no trailing ';'.
            sql = "CREATE VIEW AUDESP_DEVOLUCAO_ADIANTAMENTO(\n" + 
                "    ID_PLANO_DEBITO,\n" + 
                "    ID_PLANO_CREDITO,\n" + 
                "    ID_REGPLANO_DEBITO,\n" + 
                "    ID_REGPLANO_CREDITO,\n" + 
                "    ID_EMPENHO,\n" + 
                "    DATA,\n" + 
                "    UE,\n" + 
                "    UO,\n" + 
                "    ID_TIPO,\n" + 
                "    CPF_CNPJ,\n" + 
                "    MES,\n" + 
                "    VALOR,\n" + 
                "    ID_EXERCICIO,\n" + 
                "    ID_TRIBUNAL,\n" + 
                "    NATUREZA_DEBITO,\n" + 
                "    NATUREZA_CREDITO,\n" + 
                "    ID_ORGAO,\n" + 
                "    ID_EXERCICIO_EMP)\n" + 
                "AS\n" + 
                "select\n" + 
                "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
                "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
                "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
                "PC.ID_REGPLANO as ID_REGPLANO_CREDITO,\n" + 
                "E.ID_EMPENHO,\n" + 
                "coalesce(V.DATA, (select first 1 PG.DATA from CONTABIL_PAGAMENTO PG where PG.ID_REGEMPENHO = D.ID_REGEMPENHO and PG.ANULACAO = 'S' and ((EXTRACT(month from PG.DATA) <= D.MES and pg.ID_EXERCICIO = d.ID_EXERCICIO) or pg.ID_EXERCICIO < d.ID_EXERCICIO)), d.data) as DATA,\n" + 
                "UE.ID_TRIBUNAL as UE,\n" + 
                "UO.ID_TRIBUNAL as UO,\n" + 
                "FO.ID_TIPO,\n" + 
                "FO.CPF_CNPJ,\n" + 
                "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
                "D.VALOR,\n" + 
                "D.ID_EXERCICIO,\n" + 
                "O.ID_TRIBUNAL,\n" + 
                "case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO,\n" + 
                "case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO,\n" + 
                "D.ID_ORGAO,\n" + 
                "E.ID_EXERCICIO as ID_EXERCICIO_EMP\n" + 
                "from CONTABIL_DIARIO D\n" + 
                "inner join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
                "inner join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
                "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" + 
                "left join CONTABIL_VARIACAO V on V.ID_VARIACAO = D.ID_LANCTO and D.TIPO = 'VAR'\n" + 
                "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = E.ID_FICHA and FD.ID_ORGAO = E.ID_ORGAO and FD.ID_EXERCICIO = E.ID_EXERCICIO\n" + 
                "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" + 
                "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" + 
                "left join FORNECEDOR FO on FO.ID_FORNECEDOR = E.ID_FORNECEDOR and E.ID_ORGAO = FO.ID_ORGAO\n" + 
                "where D.TIPO <> 'GEN'"
              ;
            
            // DATA is the variation's date when there is one. Otherwise it is the date of an
            // annulled payment ('S') of the same empenho, taken from a month up to D.MES in the
            // diary's exercise or from any earlier exercise. Otherwise it is the diary date. With
            // D.MES 4, payments in months 1-4 of that exercise qualify and one in month 6 does
            // not.
            c.createStatement().executeUpdate(sql);
            c.commit();
            // Both grants are re-issued because dropping the view removed the earlier privileges
            // on it.
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_DEVOLUCAO_ADIANTAMENTO TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_DEVOLUCAO_ADIANTAMENTO TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            atualizarPermissoes(a);
          }
          finally { c.close(); }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            String sql = "DROP VIEW AUDESP_CANCELAMENTO_RP"
              + ";";
            // The existing view is dropped and that drop is committed before the CREATE below
            // reuses the name.
            c.createStatement().executeUpdate(sql);
            c.commit();
            
            // The DATA column has no alias in the select list; it gets its name only from its
            // position in the column header, as the coalesce of the variation date and the diary
            // date.
            sql = "CREATE VIEW AUDESP_CANCELAMENTO_RP(\n" + 
                "    ID_PLANO_DEBITO,\n" + 
                "    ID_PLANO_CREDITO,\n" + 
                "    ID_REGPLANO_DEBITO,\n" + 
                "    ID_REGPLANO_CREDITO,\n" + 
                "    ID_REGEMPENHO,\n" + 
                "    ID_EMPENHO,\n" + 
                "    ID_EXERCICIO_EMP,\n" + 
                "    DATA,\n" + 
                "    UE,\n" + 
                "    UO,\n" + 
                "    MES,\n" + 
                "    VALOR,\n" + 
                "    ID_TRIBUNAL,\n" + 
                "    NATUREZA_DEBITO,\n" + 
                "    NATUREZA_CREDITO,\n" + 
                "    ID_ORGAO,\n" + 
                "    ID_EXERCICIO,\n" + 
                "    ID_LANCTO,\n" + 
                "    TIPO)\n" + 
                "AS\n" + 
                "select\n" + 
                "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
                "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
                "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
                "PC.ID_REGPLANO as ID_REGPLANO_CREDITO,\n" + 
                "E.ID_REGEMPENHO,\n" + 
                "E.ID_EMPENHO,\n" + 
                "E.ID_EXERCICIO,\n" + 
                "coalesce(V.DATA, d.data),\n" + 
                "UE.ID_TRIBUNAL as UE,\n" + 
                "UO.ID_TRIBUNAL as UO,\n" + 
                "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
                "D.VALOR,\n" + 
                "O.ID_TRIBUNAL,\n" + 
                "case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO,\n" + 
                "case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO,\n" + 
                "D.ID_ORGAO,\n" + 
                "D.ID_EXERCICIO,\n" + 
                "D.ID_LANCTO,\n" + 
                "D.TIPO\n" + 
                "from CONTABIL_DIARIO D\n" + 
                "inner join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
                "inner join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
                "left join CONTABIL_VARIACAO V on V.ID_VARIACAO = D.ID_LANCTO and D.TIPO = 'VAR'\n" + 
                "left join CONTABIL_EMPENHO E on (E.ID_EMPENHO = V.ID_EMPENHO and E.ID_EXERCICIO = V.ANO AND E.ID_ORGAO = V.ID_ORGAO AND E.TIPO_DESPESA = 'EMR' or e.id_regempenho = d.id_regempenho)\n" + 
                "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = e.ID_ORGAO and FD.ID_EXERCICIO = e.ID_EXERCICIO\n" + 
                "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" + 
                "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" + 
                "where D.TIPO <> 'GEN'"
              ;
            
            // The empenho join reads as (number, exercise, orgao match the variation AND
            // TIPO_DESPESA = 'EMR') OR same ID_REGEMPENHO, because AND binds tighter than OR. A
            // diary entry can therefore appear once for each empenho that satisfies either branch.
            // FD joins on the diary's ficha but with the empenho's orgao and exercise.
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_CANCELAMENTO_RP TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_CANCELAMENTO_RP TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            atualizarPermissoes(a);
          }
          finally { c.close(); }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // EMAIL_ENVIADO3 and EMAIL_ENVIADO4 are added under separate checks, so a database
            // that has only the first gets just the second.
            if (!a.campoExiste("CONTABIL_CONTRATO", "EMAIL_ENVIADO3")) {
              String sql = "ALTER TABLE CONTABIL_CONTRATO ADD EMAIL_ENVIADO3 CHAR(1)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_CONTRATO");
            }
            
            if (!a.campoExiste("CONTABIL_CONTRATO", "EMAIL_ENVIADO4")) {
              String sql = "ALTER TABLE CONTABIL_CONTRATO ADD EMAIL_ENVIADO4 CHAR(1)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_CONTRATO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // The table check precedes the column check, so databases without CONTABIL_DESPESA are
            // left untouched.
            if (a.tabelaExiste("CONTABIL_DESPESA") && !a.campoExiste("CONTABIL_DESPESA", "ID_CONTRAPARTIDA_RESTO")) {
              String sql = "ALTER TABLE CONTABIL_DESPESA ADD ID_CONTRAPARTIDA_RESTO INTEGER" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              // Copies ID_CONTRAPARTIDA into the new column for every existing expense row. This
              // runs only in the pass that added the column, after the ALTER was committed.
              sql = "UPDATE CONTABIL_DESPESA SET ID_CONTRAPARTIDA_RESTO = ID_CONTRAPARTIDA";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_DESPESA");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (a.tabelaExiste("CONTABIL_EVENTO") && !a.campoExiste("CONTABIL_EVENTO", "ATIVO")) {
              String sql = "ALTER TABLE CONTABIL_EVENTO ADD ATIVO CHAR(1)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              // Every event row that exists when the column is added becomes active ('S'). Rows
              // inserted later get whatever the application writes, since the column has no
              // default.
              sql = "UPDATE CONTABIL_EVENTO SET ATIVO = 'S'";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_EVENTO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Everything inside this block runs only when CONTABIL_APLICACAO_FIXO is absent. The
            // permission refresh and trigger rebuild after it run on every pass.
            if (!a.tabelaExiste("CONTABIL_APLICACAO_FIXO")) {
              String sql = "CREATE TABLE CONTABIL_APLICACAO_FIXO (\n" +
                "  ID_FIXO INTEGER NOT NULL,\n" +
                "  NOME_FIXO VARCHAR(255),\n" +
                "  FIXO INTEGER,\n" +
                "  CONSTRAINT PK_CONTABIL_APLICACAO_FIXO PRIMARY KEY (ID_FIXO))";
              
              // No commit follows the CREATE TABLE. The table and the generator below are
              // committed together, so if the generator statement fails, neither is committed.
              c.createStatement().executeUpdate(sql);
              
              sql = "CREATE GENERATOR GEN_CONTABIL_APLICACAO_FIXO;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              // After this statement, the next GEN_ID(GEN_CONTABIL_APLICACAO_FIXO, 1) returns 50.
              // The SET runs only after the table and generator are committed.
              sql = "SET GENERATOR GEN_CONTABIL_APLICACAO_FIXO TO 49";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              // Loads an SQL script stored as a classpath resource beside this class and runs it
              // as a batch through the Acesso, not through c. The CREATE TABLE above is already
              // committed when the batch starts.
              sql = Util.lerTxt("/comum/basedados/sql/contabil_aplicacao_fixo.sql", getClass());
              Util.executarSQLbdLote(a, sql, false);
            }
            // Runs even when the table already existed, so repeated passes refresh permissions and
            // triggers for CONTABIL_APLICACAO_FIXO each time.
            atualizarPermissoes(a);
            UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_APLICACAO_FIXO");
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (a.tabelaExiste("PATRIMONIO_TOMBAMENTO") && !a.campoExiste("PATRIMONIO_TOMBAMENTO", "ID_EXERCICIOEMP")) {
              String sql = "ALTER TABLE PATRIMONIO_TOMBAMENTO ADD ID_EXERCICIOEMP INTEGER" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();

              // Fills ID_EXERCICIOEMP with the year of DT_AQUISICAO for existing rows. A row
              // acquired in some year gets that year's number, and a row with NULL DT_AQUISICAO
              // keeps NULL.
              sql = "UPDATE PATRIMONIO_TOMBAMENTO SET ID_EXERCICIOEMP = EXTRACT(YEAR FROM DT_AQUISICAO)";
              c.createStatement().executeUpdate(sql);
              c.commit();

              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "PATRIMONIO_TOMBAMENTO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds DESCLASSIFICAR_ITEM as a nullable INTEGER only when LICITACAO_CONFIGURACAO
            // exists and lacks it.
            if (a.tabelaExiste("LICITACAO_CONFIGURACAO") && !a.campoExiste("LICITACAO_CONFIGURACAO", "DESCLASSIFICAR_ITEM")) {
              String sql = "ALTER TABLE LICITACAO_CONFIGURACAO ADD DESCLASSIFICAR_ITEM INTEGER" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "LICITACAO_CONFIGURACAO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (a.tabelaExiste("CONTABIL_PLANO_CONTA") && !a.campoExiste("CONTABIL_PLANO_CONTA", "SUPERAVIT")) {
              String sql = "ALTER TABLE CONTABIL_PLANO_CONTA ADD SUPERAVIT CHAR(1)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              // Only accounts whose ID_PLANO appears in this literal list receive 'F'. Every other
              // account, including ones created later, keeps SUPERAVIT NULL. The list is matched
              // by exact string equality on ID_PLANO.
              sql = "UPDATE CONTABIL_PLANO_CONTA SET SUPERAVIT = 'F' where ID_PLANO in ('111110100','111110200','111110401','111110402','111110409','111110601','111110602','111110603','111110604','111122001','113210100','113210200','113210300','113210400','113210500','113210600','113210700','113210800','113210900','113211000','113211100','113211200','113211300','113211400','113219900','113510400','113510500','113810300','113810400','113810500','113810600','113810700','113810800','113811200','113812500','113812600','113820000','113830000','113840000','113850000','114110901','114110902','114110903','114110904','114110905','114110906','114110907','114110908','114110909','114111001',\n" + 
                "'114111002','114111003','114111004','114111005','114111006','114111101','114111201','114111301','114111401','119210000','121210201','121210202','121210203','121210204','121210205','121210206','121210299','211110101','211110105','211110106','211110201','211110202','211110301','211110302','211110303','211110304','211110305','211210100','211210200','211210301','211210302','211210303','211210304','211210305','211310100','211310200','211410101','211410102','211410103','211410104','211410300','211410401','211410402','211410403','211410500','211410600','211410700','211410801','211410802',\n" + 
                "'211410900','211411000','211411900','211419800','211420101','211420102','211420103','211420104','211420300','211420401','211420402','211420403','211420500','211420600','211420900','211421900','211429800','211430101','211430102','211430103','211430104','211430300','211430401','211430402','211430403','211430500','211430600','211430900','211431000','211431900','211439800','211440000','211450000','212110102','212110103','212110202','212110203','212130102','212130103','212130202','212130203','212140102','212140103','212140202','212140203','212150102','212150103','212150202',\n" + 
                "'212150203','212210102','212210103','212210202','212210203','212310200','212310300','212330200','212330300','212340200','212340300','212350200','212350300','212410200','212410300','212510200','212510300','212530200','212530300','212540200','212540300','212550200','212550300','212610200','212610300','213110102','213110200','213110301','213110302','213110303','213110304','213110305','213110502','213110503','213110601','213110602','213110603','213110604','213210102','213210200','214110100','214110200','214110300','214110400','214110500','214110600','214110700',\n" + 
                "'214110800','214110900','214111000','214111100','214111200','214111300','214210101','214210102','214210200','214210300','214210400','214210500','214210600','214210700','214210800','214219900','214310100','214310200','214310300','214310400','214310500','214310700','214310800','214319900','218110000','218310000','218410000','218510000','218810101','218810102','218810103','218810104','218810105','218810106','218810107','218810108','218810109','218810110','218810111','218810112','218810113','218810114','218810115','218810116','218810117','218810199',\n" + 
                "'218810200','218810301','218810302','218810401','218810402','218810403','218810406','218810499','218819900','218820100','218820200','218820300','218820400','218910101','218910102','218910103','218910200','218910300','218910401','218910402','218910499','218910501','218910502','218910600','218910701','218910702','218910801','218910802','218910900','218911000','218911101','218911102','218911201','218919901','218919902','218919903','218919904','218919905','218919906','218919907','218920501','218920502','218920600','218920700','218929901',\n" + 
                "'218929902','218930000')";

              // The UPDATE runs in the same pass as the ALTER, after the ALTER's commit, so the
              // marking is applied once, when the column is created.
              c.createStatement().executeUpdate(sql);
              c.commit();

              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_PLANO_CONTA");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            String sql = "DROP VIEW AUDESP_VENCIMENTO_EMPENHO"
              + ";";
            // The DROP is not committed separately; it and the CREATE below share c's transaction
            // until the commit after the CREATE.
            c.createStatement().executeUpdate(sql);
            
            // All joins are left joins, including both account joins. An entry with no debit or
            // credit account stays in the view, and its NATUREZA falls to 'D' because
            // coalesce(NULL, '') is ''. Only 'VAR' entries join a variation, and only 'ABE'
            // entries join an opening record.
            sql = "CREATE VIEW AUDESP_VENCIMENTO_EMPENHO(\n" + 
                "  NATUREZA_DEBITO,\n" + 
                "  NATUREZA_CREDITO,\n" + 
                "  ID_REGPLANO_DEBITO,\n" + 
                "  ID_PLANO_DEBITO,\n" + 
                "  ID_REGPLANO_CREDITO,\n" + 
                "  ID_PLANO_CREDITO,\n" + 
                "  ID_TRIBUNAL,\n" + 
                "  ID_ORGAO,\n" + 
                "  ID_EMPENHO,\n" + 
                "  ID_EXERCICIO_EMPENHO,\n" + 
                "  VENCIMENTO,\n" + 
                "  UE,\n" + 
                "  UO,\n" + 
                "  ID_EXERCICIO,\n" + 
                "  MES,\n" + 
                "  VALOR,\n" + 
                "  ID_LANCTO,\n" + 
                "  TIPO)\n" + 
                "AS\n" + 
                "select \n" + 
                "case coalesce(PD.NATUREZA , '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO,\n" + 
                "case coalesce(PC.NATUREZA , '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO,\n" + 
                "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
                "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
                "PC.ID_REGPLANO as ID_REGPLANO_CREDITO,\n" + 
                "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
                "O.ID_TRIBUNAL,\n" + 
                "D.ID_ORGAO,\n" + 
                "E.ID_EMPENHO,\n" + 
                "E.ID_EXERCICIO as ID_EXERCICIO_EMPENHO,\n" + 
                "coalesce(AB.DATA_PAGTO, coalesce(V.VENCIMENTO, (select V2.VENCIMENTO from CONTABIL_VARIACAO V2 where D.TIPO = 'ABE' and V2.ID_VARIACAO = D.ID_LANCTO and ((EXTRACT(month from V2.DATA) <= D.MES and EXTRACT(year from V2.DATA) = d.ID_EXERCICIO) or EXTRACT(year from V2.DATA) < d.ID_EXERCICIO))), \n" + 
                "coalesce((select first 1 L.VENCIMENTO from CONTABIL_LIQUIDACAO L where L.ID_REGEMPENHO = D.ID_REGEMPENHO and L.ANULACAO = 'N' and ((EXTRACT(month from L.DATA) <= D.MES and EXTRACT(year from l.DATA) = d.ID_EXERCICIO) or EXTRACT(year from l.DATA) < d.ID_EXERCICIO)), \n" + 
                "(select first 1 L.VENCIMENTO from CONTABIL_LIQUIDACAO L \n" + 
                "inner join contabil_empenho ee on l.ID_REGEMPENHO = ee.ID_REGEMPENHO\n" + 
                "where ee.ID_EMPENHO = e.ID_EMPENHO and ee.ID_EXERCICIO = e.ID_EXERCICIO and ee.ID_ORGAO = e.ID_ORGAO and L.ANULACAO = 'N' and l.VENCIMENTO is not null and ((EXTRACT(month from L.DATA) <= D.MES and EXTRACT(year from l.DATA) = d.ID_EXERCICIO) or EXTRACT(year from l.DATA) < d.ID_EXERCICIO)),\n" +
                "\n" + 
                "E.VENCIMENTO)) as VENCIMENTO,\n" + 
                "UE.ID_TRIBUNAL as UE,\n" + 
                "UO.ID_TRIBUNAL as UO,\n" + 
                "D.ID_EXERCICIO,\n" + 
                "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
                "D.VALOR,\n" + 
                "D.ID_LANCTO,\n" + 
                "D.TIPO\n" + 
                "from CONTABIL_DIARIO D\n" + 
                "left join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
                "left join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
                "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" + 
                "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = D.ID_ORGAO and FD.ID_EXERCICIO = D.ID_EXERCICIO_FICHA\n" + 
                "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" + 
                "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" + 
                "left join CONTABIL_VARIACAO V on D.TIPO = 'VAR' and V.ID_VARIACAO = D.ID_LANCTO\n" + 
                "left join CONTABIL_ABERTURA AB on D.TIPO = 'ABE' and AB.ID_ABERTURA = D.ID_LANCTO \n" + 
                "where D.TIPO <> 'GEN';"
              ;
            
            // VENCIMENTO takes the first non-NULL of these: the opening's payment date; the
            // variation's due date, or for 'ABE' entries the due date of the variation with the
            // same id; the due date of a non-annulled liquidation of the same ID_REGEMPENHO dated
            // up to D.MES or in an earlier exercise; a liquidation of any empenho with the same
            // number, exercise and orgao that has a due date; the empenho's own due date.
            c.createStatement().executeUpdate(sql);
            c.commit();
            // No GRANT statements follow. The step ends with the shared permission refresh right
            // after committing the new view.
            atualizarPermissoes(a);
          }
          finally { c.close(); }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds FINALIDADE as a VARCHAR(60) to the convenio amendment table only when that
            // table exists and lacks the column.
            if (a.tabelaExiste("CONTABIL_CONVENIO_ADIT") && !a.campoExiste("CONTABIL_CONVENIO_ADIT", "FINALIDADE")) {
              String sql = "ALTER TABLE CONTABIL_CONVENIO_ADIT ADD FINALIDADE VARCHAR(60)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_CONVENIO_ADIT");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            String sql = "";
            
            if (!a.tabelaExiste("ESTOQUE_GRUPO_GRATUITO")) {
              // The bundled grupoGratuito.sql script is read as a classpath resource and run as a
              // batch through the Acesso only while ESTOQUE_GRUPO_GRATUITO is absent. The trigger
              // rebuild afterwards targets that table by name.
              sql = Util.lerTxt("/comum/basedados/sql/grupoGratuito.sql", getClass());
              Util.executarSQLbdLote(a, sql, false);
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "ESTOQUE_GRUPO_GRATUITO");
            }
            
            if(!a.campoExiste("ESTOQUE_PARAMETRO", "ID_GRUPO_GRATUITO")) {
              // ESTOQUE_PARAMETRO gets ID_GRUPO_GRATUITO as CHAR(1), while both movement tables
              // below get an INTEGER column of the same name.
              sql = "ALTER TABLE ESTOQUE_PARAMETRO ADD ID_GRUPO_GRATUITO CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              // In this step the trigger rebuild runs before the permission refresh, the reverse
              // of most other steps.
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "ESTOQUE_PARAMETRO");
              atualizarPermissoes(a);
            }
            if(!a.campoExiste("ESTOQUE_MOVIMENTO", "ID_GRUPO_GRATUITO")) {
              // Each of the three tables is checked and altered on its own, so a partial earlier
              // run is completed without repeating any ALTER.
              sql = "ALTER TABLE ESTOQUE_MOVIMENTO ADD ID_GRUPO_GRATUITO INTEGER;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "ESTOQUE_MOVIMENTO");
              atualizarPermissoes(a);
            }
            if(!a.campoExiste("ESTOQUE_MOVIMENTO_ITEM", "ID_GRUPO_GRATUITO")) {
              sql = "ALTER TABLE ESTOQUE_MOVIMENTO_ITEM ADD ID_GRUPO_GRATUITO INTEGER;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "ESTOQUE_MOVIMENTO_ITEM");
              atualizarPermissoes(a);
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // The DROP is issued only when tabelaExiste reports AUDESP_LIQUIDACAO_EMPENHO. It is
            // not committed on its own and shares c's transaction with the CREATE below.
            if (a.tabelaExiste("AUDESP_LIQUIDACAO_EMPENHO")) {
              String sql = "DROP VIEW AUDESP_LIQUIDACAO_EMPENHO"
                + ";";
              c.createStatement().executeUpdate(sql);
            }
            
            // Both account joins are inner, so entries lacking either account are left out. The
            // liquidation L is joined only for diary types 'LEO' and 'LOA', matching
            // L.ID_LIQUIDACAO to D.ID_LANCTO; other types get NULL from L.
            String sql = "CREATE VIEW AUDESP_LIQUIDACAO_EMPENHO(\n" + 
                "    TIPO,\n" + 
                "    ID_LANCTO,\n" + 
                "    NATUREZA_DEBITO,\n" + 
                "    NATUREZA_CREDITO,\n" + 
                "    ID_REGPLANO_DEBITO,\n" + 
                "    ID_REGPLANO_CREDITO,\n" + 
                "    ID_PLANO_DEBITO,\n" + 
                "    ID_PLANO_CREDITO,\n" + 
                "    ID_TRIBUNAL,\n" + 
                "    ID_ORGAO,\n" + 
                "    ID_EMPENHO,\n" + 
                "    DATA,\n" + 
                "    UE,\n" + 
                "    UO,\n" + 
                "    ID_EXERCICIO_EMPENHO,\n" + 
                "    MES,\n" + 
                "    VALOR,\n" + 
                "    ID_EXERCICIO)\n" + 
                "AS\n" + 
                "select\n" + 
                "D.TiPO,\n" + 
                "D.ID_LANCTO,\n" + 
                "case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO,\n" + 
                "case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO,\n" + 
                "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
                "PC.ID_REGPLANO as ID_REGPLANO_CREDITO,\n" + 
                "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
                "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
                "O.ID_TRIBUNAL,\n" + 
                "D.ID_ORGAO,\n" + 
                "E.ID_EMPENHO,\n" + 
                "coalesce(coalesce((select first 1 L.DATA from CONTABIL_LIQUIDACAO L where L.ID_REGEMPENHO = D.ID_REGEMPENHO and L.ANULACAO = 'N' and ((EXTRACT(month from L.DATA) <= D.MES and EXTRACT(year from L.DATA) = d.ID_EXERCICIO) or EXTRACT(year from L.DATA) < d.ID_EXERCICIO) order by ID_LIQUIDACAO desc), L.DATA),E.DATA) as DATA,\n" + 
                "UE.ID_TRIBUNAL as UE,\n" + 
                "UO.ID_TRIBUNAL as UO,\n" + 
                "E.ID_EXERCICIO as ID_EXERCICIO_EMPENHO,\n" + 
                "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
                "D.VALOR,\n" + 
                "D.ID_EXERCICIO\n" + 
                "from CONTABIL_DIARIO D\n" + 
                "inner join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
                "inner join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
                "left join CONTABIL_LIQUIDACAO L on (L.ID_LIQUIDACAO = D.ID_LANCTO and D.TIPO in ('LEO', 'LOA'))\n" + 
                "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" + 
                "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = D.ID_ORGAO and FD.ID_EXERCICIO = D.ID_EXERCICIO_FICHA\n" + 
                "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" + 
                "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and UO.ID_EXERCICIO = UE.ID_EXERCICIO\n" + 
                "where D.TIPO <> 'GEN';"
              ;
            
            // DATA is the newest (highest ID_LIQUIDACAO) non-annulled liquidation of the same
            // ID_REGEMPENHO dated up to D.MES in the diary's exercise or in any earlier exercise.
            // It falls back to the joined liquidation's date and then the empenho date. With D.MES
            // 3, a liquidation in month 2 qualifies and one in month 5 does not.
            c.createStatement().executeUpdate(sql);
            c.commit();
            // Grants are issued after the CREATE is committed, and each grant is committed before
            // the next.
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_LIQUIDACAO_EMPENHO TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_LIQUIDACAO_EMPENHO TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            atualizarPermissoes(a);
          }
          finally { c.close(); }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // The reajuste and estorno tables are each checked for presence and for the column, so
            // either table may be missing without stopping the other's update.
            if (a.tabelaExiste("CONTABIL_CONTRATO_REAJUSTE") && !a.campoExiste("CONTABIL_CONTRATO_REAJUSTE", "CONTRATO_REFERENCIA")) {
              String sql = "ALTER TABLE CONTABIL_CONTRATO_REAJUSTE ADD CONTRATO_REFERENCIA VARCHAR(60)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_CONTRATO_REAJUSTE");
            }

            if (a.tabelaExiste("CONTABIL_CONTRATO_ESTORNO") && !a.campoExiste("CONTABIL_CONTRATO_ESTORNO", "CONTRATO_REFERENCIA")) {
              String sql = "ALTER TABLE CONTABIL_CONTRATO_ESTORNO ADD CONTRATO_REFERENCIA VARCHAR(60)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_CONTRATO_ESTORNO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // The table has no existence check. It is created on every run, so the step expects
            // CONTABIL_CONVENIO_DEVOLUCAO and its generator to be absent; if the CREATE throws,
            // the permission and trigger calls are skipped. The composite key on (ID_CONVENIO,
            // ID_ORGAO) cascades on update, so renumbering a convenio carries its devolutions
            // along.
            String sql = "CREATE TABLE CONTABIL_CONVENIO_DEVOLUCAO (\n" +
                "ID_DEVOLUCAO INTEGER NOT NULL,\n" +
                "ID_CONVENIO VARCHAR(8) NOT NULL,\n" +
                "ID_ORGAO VARCHAR(8) NOT NULL,\n" +
                "VL_DEVOLUCAO NUMERIC(18,2) NOT NULL,\n" +
                "DT_DEVOLUCAO DATE NOT NULL,\n" +
                "OBSERVACAO VARCHAR(120),\n" +
                "CONVENIO_REFERENCIA VARCHAR(60),\n" +
                "CONSTRAINT \"PK_CONTABIL_CONVENIO_DEVOLUCAO\" PRIMARY KEY (ID_DEVOLUCAO),\n" +
                "CONSTRAINT \"FK_CONTABIL_CONVENIO_DEVOLUCAO\" FOREIGN KEY\n" +
                " (ID_CONVENIO, ID_ORGAO) REFERENCES CONTABIL_CONVENIO (ID_CONVENIO, ID_ORGAO)\n" +
                "  ON UPDATE CASCADE\n" + 
                ")";
              // No commit yet: the table and the generator below are committed together.
              c.createStatement().executeUpdate(sql);
              
              sql = "CREATE GENERATOR GEN_CONTABIL_CONVENIO_DEVOLUCAO;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
            // The permission refresh and trigger rebuild run only if both CREATE statements
            // succeeded and were committed.
            atualizarPermissoes(a);
            UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_CONVENIO_DEVOLUCAO");
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        @Override
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (a.tabelaExiste("LICITACAO_ATAREGISTRO_ITEM")) {
              // The type change runs every time the step runs while the column exists.
              // NUMERIC(15,4) keeps four digits after the decimal point within fifteen in all.
              if(a.campoExiste("LICITACAO_ATAREGISTRO_ITEM", "VALOR")) {
                String sql = "ALTER TABLE LICITACAO_ATAREGISTRO_ITEM ALTER VALOR TYPE Numeric(15,4);";
                c.createStatement().executeUpdate(sql);
                c.commit();
                atualizarPermissoes(a);
                UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "LICITACAO_ATAREGISTRO_ITEM");
              }
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // For 'EEA' and 'SEA' empenho rows of one fixed exercise and orgao that have no
            // DT_RETENCAO, this copies DT_RETENCAO and ID_ORIGEM_EXTRA from a row with the same
            // empenho number, orgao and exercise whose date is set. A row can never copy from
            // itself, since the target's date is NULL. When no such sibling exists, DT_RETENCAO
            // stays NULL and ID_ORIGEM_EXTRA is overwritten with NULL.
            String sql = "UPDATE CONTABIL_EMPENHO EEA \n" +
                "SET EEA.DT_RETENCAO = (SELECT first 1 E.DT_RETENCAO \n" + 
                "\t\t\t\tFROM CONTABIL_EMPENHO E \n" + 
                "                WHERE E.ID_EMPENHO = EEA.ID_EMPENHO AND E.ID_ORGAO = EEA.ID_ORGAO \n" + 
                "                AND E.ID_EXERCICIO = EEA.ID_EXERCICIO\n" + 
                "                AND E.DT_RETENCAO IS NOT NULL),\n" + 
                "EEA.ID_ORIGEM_EXTRA  = ( SELECT first 1 E.ID_ORIGEM_EXTRA\n" + 
                "\t\t\tFROM CONTABIL_EMPENHO E \n" + 
                "\t\t\tWHERE E.ID_EMPENHO = EEA.ID_EMPENHO AND E.ID_ORGAO = EEA.ID_ORGAO AND E.ID_EXERCICIO = EEA.ID_EXERCICIO\n" + 
                "\t\t\tAND E.DT_RETENCAO IS NOT NULL)\n" + 
                "\n" + 
                "WHERE EEA.DT_RETENCAO IS NULL AND EEA.ID_EXERCICIO = 2014 AND EEA.ID_ORGAO = '020000'\n" + 
                "AND EEA.TIPO_DESPESA IN ('EEA', 'SEA')";
            c.createStatement().executeUpdate(sql);
            c.commit();
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds EMAIL_RCMS as a nullable CHAR(1) to COMPRA_PARAMETRO only when campoExiste
            // reports it missing.
            if (!a.campoExiste("COMPRA_PARAMETRO", "EMAIL_RCMS")) {
              String sql = "ALTER TABLE COMPRA_PARAMETRO ADD EMAIL_RCMS CHAR(1)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "COMPRA_PARAMETRO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            String sql = "DROP VIEW AUDESP_DOTACAO_ORCAMENTARIA"
              + ";";
            // The DROP is not committed separately. The DROP, the CREATE and the first commit
            // after it form one transaction on c, and the view must exist beforehand.
            c.createStatement().executeUpdate(sql);
            
            // ID_RECURSO prefers the ficha's application code and falls back to the diary's
            // recurso. ID_APLICACAO prefers the diary's code and falls back to the ficha's;
            // because concatenation with NULL yields NULL, a NULL D.ID_APLICACAO moves the
            // coalesce to the ficha. ID_DESPESA is the first eight characters of the parent of the
            // ficha's expense element.
            sql = "CREATE VIEW AUDESP_DOTACAO_ORCAMENTARIA(\n" + 
                "  NATUREZA_DEBITO,\n" + 
                "  NATUREZA_CREDITO,\n" + 
                "  ID_REGPLANO_DEBITO,\n" + 
                "  ID_REGPLANO_CREDITO,\n" + 
                "  ID_PLANO_DEBITO,\n" + 
                "  ID_PLANO_CREDITO,\n" + 
                "  ID_TRIBUNAL,\n" + 
                "  ID_RECURSO,\n" + 
                "  ID_APLICACAO,\n" + 
                "  SUBFUNCAO,\n" + 
                "  FUNCAO,\n" + 
                "  UE,\n" + 
                "  UO,\n" + 
                "  ID_DESPESA,\n" + 
                "  ID_PROGRAMA,\n" + 
                "  ID_PROJETO,\n" + 
                "  MES,\n" + 
                "  ID_ORGAO,\n" + 
                "  ID_EXERCICIO,\n" + 
                "  VALOR,\n" + 
                "  TIPO,\n" + 
                "  ID_LANCTO)\n" + 
                "AS\n" + 
                "select\n" + 
                "case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO,\n" + 
                "case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO,\n" + 
                "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
                "PC.ID_REGPLANO as ID_REGPLANO_CREDITO,\n" + 
                "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
                "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
                "O.ID_TRIBUNAL,\n" + 
                "coalesce(substring(fD.ID_APLICACAO from 1 for 2), substring(D.ID_RECURSO from 1 for 2)) as ID_RECURSO,\n" + 
                "coalesce(substring(D.ID_APLICACAO from 3 for 3) || substring(D.ID_APLICACAO from 6 for 4),\n" + 
                "\tsubstring(fD.ID_APLICACAO from 3 for 3) || substring(fD.ID_APLICACAO from 6 for 4)) as ID_APLICACAO,\n" + 
                "SF.ID_FUNCAO as SUBFUNCAO,\n" + 
                "F.ID_FUNCAO as FUNCAO,\n" + 
                "UE.ID_TRIBUNAL as UE,\n" + 
                "UO.ID_TRIBUNAL as UO,\n" + 
                "substring(EL.ID_DESPESA from 1 for 8) as ID_DESPESA,\n" + 
                "FD.ID_PROGRAMA,\n" + 
                "FD.ID_PROJETO,\n" + 
                "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
                "D.ID_ORGAO,\n" + 
                "D.ID_EXERCICIO,\n" + 
                "D.VALOR,\n" + 
                "D.TIPO,\n" + 
                "D.ID_LANCTO\n" + 
                "from CONTABIL_DIARIO D\n" + 
                "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = D.ID_ORGAO and FD.ID_EXERCICIO = D.ID_EXERCICIO_FICHA\n" + 
                "left join CONTABIL_DESPESA DP on DP.ID_REGDESPESA = FD.ID_REGDESPESA\n" + 
                "left join CONTABIL_DESPESA EL on EL.ID_REGDESPESA = DP.ID_PARENTE\n" + 
                "left join CONTABIL_FUNCAO SF on SF.ID_REGFUNCAO = FD.ID_REGFUNCAO\n" + 
                "left join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = SF.ID_PARENTE\n" + 
                "inner join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
                "inner join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
                "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n" + 
                "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and UE.ID_EXERCICIO = UO.ID_EXERCICIO\n" + 
                "where D.TIPO <> 'GEN';"
              ;
            
            // Entries whose debit or credit account is missing are left out by the inner account
            // joins. Entries without a ficha still appear, with NULL function, program, project,
            // unit and expense columns.
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_DOTACAO_ORCAMENTARIA TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_DOTACAO_ORCAMENTARIA TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            atualizarPermissoes(a);
          }
          finally { c.close(); }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds COD_FINALIDADE as an INTEGER next to the earlier FINALIDADE text column, under
            // the same two-part check.
            if (a.tabelaExiste("CONTABIL_CONVENIO_ADIT") && !a.campoExiste("CONTABIL_CONVENIO_ADIT", "COD_FINALIDADE")) {
              String sql = "ALTER TABLE CONTABIL_CONVENIO_ADIT ADD COD_FINALIDADE INTEGER" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_CONVENIO_ADIT");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds BLOQUEAR_FORNECEDOR as a nullable CHAR(1) to COMPRA_PARAMETRO, refreshing
            // permissions and triggers only when it was added.
            if (!a.campoExiste("COMPRA_PARAMETRO", "BLOQUEAR_FORNECEDOR")) {
              String sql = "ALTER TABLE COMPRA_PARAMETRO ADD BLOQUEAR_FORNECEDOR CHAR(1)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "COMPRA_PARAMETRO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds the second supplier column to CONTABIL_DIARIO when missing. The view below is
            // rebuilt on every run, whether or not the column was added in this pass.
            if (!a.campoExiste("CONTABIL_DIARIO", "ID_FORNECEDOR2")) {
              String sql = "ALTER TABLE CONTABIL_DIARIO ADD ID_FORNECEDOR2 INTEGER" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_DIARIO");
            }
            
            // The view must exist before this step runs, since the DROP has no catalog check.
            String sql = "DROP VIEW AUDESP_CREDOR_FORNECEDOR"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            
            // CPF_CNPJ, ID_TIPO and ID_FORNECEDOR prefer the supplier of the contract C and fall
            // back to the diary's own supplier F. C is matched through the empenho for 'LEO',
            // 'LOA', 'PGO', 'PGR', 'POA' and 'PRA', through the variation for 'VAR', through the
            // opening for 'ABE', through the diary itself for 'RET', and through the revenue entry
            // for 'REO' and 'ROA'.
            sql = "CREATE VIEW AUDESP_CREDOR_FORNECEDOR(\n" +
              "  ID_LANCTO,\n" +
              "  TIPO,\n" +
              "  NATUREZA_DEBITO,\n" +
              "  NATUREZA_CREDITO,\n" +
              "  ID_TRIBUNAL,\n" +
              "  CPF_CNPJ,\n" +
              "  CPF_CNPJ2,\n" +
              "  ID_TIPO,\n" +
              "  ID_FORNECEDOR,\n" +
              "  ID_REGPLANO_DEBITO,\n" +
              "  ID_REGPLANO_CREDITO,\n" +
              "  ID_PLANO_DEBITO,\n" +
              "  ID_PLANO_CREDITO,\n" +
              "  MES,\n" +
              "  VALOR,\n" +
              "  ID_ORGAO,\n" +
              "  ID_EXERCICIO)\n" +
              "AS\n" +
              "select D.ID_LANCTO, D.TIPO, case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO, case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO, O.ID_TRIBUNAL,\n" +
              "coalesce(F_.CPF_CNPJ, F.CPF_CNPJ) as CPF_CNPJ,\n" + 
              "F2.CPF_CNPJ as CPF_CNPJ2,\n" + 
              "coalesce(F_.ID_TIPO, F.ID_TIPO) as ID_TIPO,\n" + 
              "coalesce(F_.ID_FORNECEDOR, F.ID_FORNECEDOR) as ID_FORNECEDOR,\n" + 
              "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
              "PC.ID_REGPLANO as ID_REGPLANO_CREDITO,\n" + 
              "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
              "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
              "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
              "D.VALOR,\n" + 
              "D.ID_ORGAO,\n" +
              "D.ID_EXERCICIO\n" + 
              "from CONTABIL_DIARIO D\n" + 
              "inner join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
              "inner join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
              "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
              "left join FORNECEDOR F on F.ID_FORNECEDOR = D.ID_FORNECEDOR and F.ID_ORGAO = D.ID_ORGAO\n" + 
              "left join FORNECEDOR F2 on F2.ID_FORNECEDOR = D.ID_FORNECEDOR and F2.ID_ORGAO = D.ID_ORGAO\n" + 
              "left join CONTABIL_ABERTURA AB on AB.ID_ABERTURA = D.ID_LANCTO and D.TIPO = 'ABE' and AB.ID_EXERCICIO = D.ID_EXERCICIO\n" + 
              "left join CONTABIL_VARIACAO V on V.ID_VARIACAO = D.ID_LANCTO and D.TIPO = 'VAR'\n" + 
              "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" + 
              "left join CONTABIL_LANCTO_RECEITA LR on LR.ID_LANCTO = D.ID_LANCTO and D.TIPO = LR.TIPO and LR.TIPO IN ('REO', 'ROA')\n" + 
              "left join CONTABIL_CONTRATO C on C.ID_ORGAO = D.ID_ORGAO \n" + 
              "and ((E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'LEO') or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'LOA') \n" + 
              "or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'PGO') or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'PGR') \n" + 
              "or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'POA') or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'PRA') \n" + 
              "or (V.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'VAR') or (AB.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'ABE') or (d.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'RET') \n" + 
              "or (LR.ID_CONTRATO = C.ID_CONTRATO and D.TIPO IN ('REO', 'ROA')))\n" + 
              "left join FORNECEDOR F_ on F_.ID_FORNECEDOR = C.ID_FORNECEDOR and F_.ID_ORGAO = C.ID_ORGAO\n" + 
              "where D.TIPO <> 'GEN';";
            
            // If more than one contract of the same orgao satisfies the join condition, the diary
            // entry appears once per matching contract.
            c.createStatement().executeUpdate(sql);
            c.commit();
            // Both grants follow the committed CREATE and are each committed before the permission
            // refresh.
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_CREDOR_FORNECEDOR TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_CREDOR_FORNECEDOR TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            atualizarPermissoes(a);
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            String sql = "DROP VIEW AUDESP_ARRECADACAO_DIARIA"
              + ";";
            // The view is dropped and the drop committed before it is redefined; a missing view
            // makes this statement throw.
            c.createStatement().executeUpdate(sql);
            c.commit();
            
            // The revenue entry LR is matched with D.TIPO mapped first: 'TRE' and 'RPE' look for
            // 'REO', 'RPA' looks for 'ROA', any other type looks for itself. DATA takes the first
            // non-NULL of the revenue reference date, the variation reference date, the opening's
            // payment date, the forecast date and the diary date.
            sql = "CREATE VIEW AUDESP_ARRECADACAO_DIARIA(\n" + 
                "  ID_PLANO_DEBITO,\n" + 
                "  ID_PLANO_CREDITO,\n" + 
                "  ID_REGPLANO_DEBITO,\n" + 
                "  ID_REGPLANO_CREDITO,\n" + 
                "  ID_RECEITA,\n" + 
                "  ID_RECURSO,\n" + 
                "  ID_APLICACAO,\n" + 
                "  DATA,\n" + 
                "  MES,\n" + 
                "  VALOR,\n" + 
                "  ID_EXERCICIO,\n" + 
                "  ID_TRIBUNAL,\n" + 
                "  NATUREZA_DEBITO,\n" + 
                "  NATUREZA_CREDITO,\n" + 
                "  ID_ORGAO,\n" + 
                "  TIPO,\n" + 
                "  ID_LANCTO)\n" + 
                "AS\n" + 
                "select\n" + 
                "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
                "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
                "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
                "PC.ID_REGPLANO as ID_REGPLANO_CREDITO,\n" + 
                "substring(D.ID_RECEITA from 1 for 8) as ID_RECEITA,\n" + 
                "substring(D.ID_RECURSO from 1 for 2) as ID_RECURSO,\n" + 
                "substring(D.ID_APLICACAO from 3 for 3) || cast(substring(D.ID_APLICACAO from 6 for 4) as INTEGER) as ID_APLICACAO,\n" + 
                "coalesce(LR.DT_REFERENCIA, V.DT_REFERENCIA, A.DATA_PAGTO, D.DT_PREVISAO, D.DATA) as DATA,\n" + 
                "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
                "D.VALOR,\n" + 
                "D.ID_EXERCICIO,\n" + 
                "O.ID_TRIBUNAL,\n" + 
                "case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO,\n" + 
                "case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO,\n" + 
                "D.ID_ORGAO,\n" + 
                "D.TIPO,\n" + 
                "D.ID_LANCTO\n" + 
                "from CONTABIL_DIARIO D\n" + 
                "inner join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
                "inner join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
                "left join CONTABIL_LANCTO_RECEITA LR on LR.ID_LANCTO = D.ID_LANCTO\n" + 
                "and LR.TIPO = (case D.TIPO when 'TRE' then 'REO' when 'RPE' then 'REO' when 'RPA' then 'ROA' else D.TIPO end)\n" + 
                "LEFT JOIN CONTABIL_VARIACAO V ON V.ID_VARIACAO = D.ID_LANCTO AND D.TIPO IN ('VAR')\n" +
                "LEFT JOIN CONTABIL_ABERTURA A ON A.ID_ABERTURA = D.ID_LANCTO AND D.TIPO IN ('ABE')\n" +
                "where D.TIPO <> 'GEN';"
              ;
            
            // Unlike the other views, ID_APLICACAO casts characters 6-9 to INTEGER, which drops
            // leading zeros: '011100025' yields '110' || 25 = '11025', where the dotacao views
            // would give '1100025'. If those characters are not numeric, reading the row raises a
            // conversion error.
            c.createStatement().executeUpdate(sql);
            c.commit();
            // The recreated view receives the same two grants as every other AUDESP view in this
            // class.
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_ARRECADACAO_DIARIA TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_ARRECADACAO_DIARIA TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            atualizarPermissoes(a);
          }
          finally { c.close(); }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (!a.campoExiste("CONTABIL_PRELIQUIDACAO", "ID_ANULACAO")) {
              String sql = "ALTER TABLE CONTABIL_PRELIQUIDACAO ADD ID_ANULACAO INTEGER" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();

              // Self-referencing key: ID_ANULACAO must be NULL or hold the ID_PRELIQUIDACAO of
              // another row of the same table. The column's ALTER is committed before this
              // constraint is added.
              sql = "ALTER TABLE CONTABIL_PRELIQUIDACAO ADD CONSTRAINT FK_CONTABIL_PRELIQUIDACAO3" + " FOREIGN KEY (ID_ANULACAO) REFERENCES CONTABIL_PRELIQUIDACAO(ID_PRELIQUIDACAO);";
              c.createStatement().executeUpdate(sql);
              c.commit();

              // The permission refresh and trigger rebuild run only after both the column and its
              // constraint are committed.
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_PRELIQUIDACAO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds DOIS_DIGITOS_ANO as a nullable CHAR(1) on the cheque layout table when missing.
            if (!a.campoExiste("CONTABIL_CHEQUE_LAYOUT", "DOIS_DIGITOS_ANO")) {
              String sql = "ALTER TABLE CONTABIL_CHEQUE_LAYOUT ADD DOIS_DIGITOS_ANO CHAR(1)" + ";";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_CHEQUE_LAYOUT");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (!a.campoExiste("RCMS_PARAMETRO", "VALIDAR_FUNDEB")) {
              String sql = "ALTER TABLE RCMS_PARAMETRO ADD VALIDAR_FUNDEB CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS_PARAMETRO");
            }
            
            // CONTABIL_FINALIDADE_OBN must exist, or the constraint statement throws after the
            // column has already been committed, and the refresh calls are skipped.
            if (!a.campoExiste("RCMS", "ID_FINALIDADE")) {
              String sql = "ALTER TABLE RCMS ADD ID_FINALIDADE INTEGER;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              sql = "ALTER TABLE RCMS ADD CONSTRAINT FK_FINALIDADE_FUNDEB FOREIGN KEY (ID_FINALIDADE) REFERENCES CONTABIL_FINALIDADE_OBN(ID_FINALIDADE);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS");
            }
            
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds BUSCA_FORNECEDOR_CNPJ only when the configuration table exists and lacks it; a
            // later step resets its value.
            if(a.tabelaExiste("LICITACAO_CONFIGURACAO") && !a.campoExiste("LICITACAO_CONFIGURACAO", "BUSCA_FORNECEDOR_CNPJ")) {
              String sql = "ALTER TABLE LICITACAO_CONFIGURACAO ADD BUSCA_FORNECEDOR_CNPJ CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "LICITACAO_CONFIGURACAO");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Recreates the supplier view again, with the same columns, the same contract matching
            // and the same unchecked drop as the earlier definition.
            String sql = "DROP VIEW AUDESP_CREDOR_FORNECEDOR"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            
            // F2 is now matched on D.ID_FORNECEDOR2, the column an earlier step adds to
            // CONTABIL_DIARIO, so CPF_CNPJ2 reports the entry's second supplier. That column must
            // exist before this CREATE runs.
            sql = "CREATE VIEW AUDESP_CREDOR_FORNECEDOR(\n" +
              "  ID_LANCTO,\n" +
              "  TIPO,\n" +
              "  NATUREZA_DEBITO,\n" +
              "  NATUREZA_CREDITO,\n" +
              "  ID_TRIBUNAL,\n" +
              "  CPF_CNPJ,\n" +
              "  CPF_CNPJ2,\n" +
              "  ID_TIPO,\n" +
              "  ID_FORNECEDOR,\n" +
              "  ID_REGPLANO_DEBITO,\n" +
              "  ID_REGPLANO_CREDITO,\n" +
              "  ID_PLANO_DEBITO,\n" +
              "  ID_PLANO_CREDITO,\n" +
              "  MES,\n" +
              "  VALOR,\n" +
              "  ID_ORGAO,\n" +
              "  ID_EXERCICIO)\n" +
              "AS\n" +
              "select D.ID_LANCTO, D.TIPO, case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO, case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO, O.ID_TRIBUNAL,\n" +
              "coalesce(F_.CPF_CNPJ, F.CPF_CNPJ) as CPF_CNPJ,\n" + 
              "F2.CPF_CNPJ as CPF_CNPJ2,\n" + 
              "coalesce(F_.ID_TIPO, F.ID_TIPO) as ID_TIPO,\n" + 
              "coalesce(F_.ID_FORNECEDOR, F.ID_FORNECEDOR) as ID_FORNECEDOR,\n" + 
              "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
              "PC.ID_REGPLANO as ID_REGPLANO_CREDITO,\n" + 
              "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
              "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
              "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
              "D.VALOR,\n" + 
              "D.ID_ORGAO,\n" +
              "D.ID_EXERCICIO\n" + 
              "from CONTABIL_DIARIO D\n" + 
              "inner join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
              "inner join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
              "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
              "left join FORNECEDOR F on F.ID_FORNECEDOR = D.ID_FORNECEDOR and F.ID_ORGAO = D.ID_ORGAO\n" + 
              "left join FORNECEDOR F2 on F2.ID_FORNECEDOR = D.ID_FORNECEDOR2 and F2.ID_ORGAO = D.ID_ORGAO\n" + 
              "left join CONTABIL_ABERTURA AB on AB.ID_ABERTURA = D.ID_LANCTO and D.TIPO = 'ABE' and AB.ID_EXERCICIO = D.ID_EXERCICIO\n" + 
              "left join CONTABIL_VARIACAO V on V.ID_VARIACAO = D.ID_LANCTO and D.TIPO = 'VAR'\n" + 
              "left join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n" + 
              "left join CONTABIL_LANCTO_RECEITA LR on LR.ID_LANCTO = D.ID_LANCTO and D.TIPO = LR.TIPO and LR.TIPO IN ('REO', 'ROA')\n" + 
              "left join CONTABIL_CONTRATO C on C.ID_ORGAO = D.ID_ORGAO \n" + 
              "and ((E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'LEO') or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'LOA') \n" + 
              "or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'PGO') or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'PGR') \n" + 
              "or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'POA') or (E.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'PRA') \n" + 
              "or (V.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'VAR') or (AB.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'ABE') or (d.ID_CONTRATO = C.ID_CONTRATO and D.TIPO = 'RET') \n" + 
              "or (LR.ID_CONTRATO = C.ID_CONTRATO and D.TIPO IN ('REO', 'ROA')))\n" + 
              "left join FORNECEDOR F_ on F_.ID_FORNECEDOR = C.ID_FORNECEDOR and F_.ID_ORGAO = C.ID_ORGAO\n" + 
              "where D.TIPO <> 'GEN';";
            
            // Entries missing either account are excluded by the inner joins, and 'GEN' entries
            // are excluded by the filter.
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_CREDOR_FORNECEDOR TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_CREDOR_FORNECEDOR TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            atualizarPermissoes(a);
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Removes the user-routine triggers from CONTABIL_DIARIO, including those rebuilt when
            // ID_FORNECEDOR2 was added. The helper is passed the Acesso, and no statement runs on
            // c.
            UsuarioRotinaFirebird.removerTriggers(a, "CONTABIL_DIARIO");
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Every time this step runs and the column exists, BUSCA_FORNECEDOR_CNPJ is set to '0'
            // on every configuration row, overwriting whatever was stored.
            if(a.campoExiste("LICITACAO_CONFIGURACAO", "BUSCA_FORNECEDOR_CNPJ")) {
              String sql = "UPDATE LICITACAO_CONFIGURACAO \n" +
                  "SET BUSCA_FORNECEDOR_CNPJ = '0'";
              c.createStatement().executeUpdate(sql);
              c.commit();
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if(!a.tabelaExiste("LICITACAO_PROCESSO_EMAIL")) {
              // The four-column key must match a LICITACAO_PROCESSO row on process, modality,
              // exercise and orgao. Its ON UPDATE CASCADE carries a renumbered process into its
              // e-mail rows. All seven columns are NOT NULL.
              String sql = "create table LICITACAO_PROCESSO_EMAIL (\n" +
                  "        ID_EMAIL integer not null,\n" +
                  "        ID_PROCESSO varchar(16) not null,\n" +
                  "        ID_ORGAO varchar(8) not null,\n" +
                  "        NOME varchar(100) not null,\n" +
                  "        EMAIL varchar(100) not null,\n" +
                  "        ID_MODALIDADE integer not null,\n" +
                  "        ID_EXERCICIO integer not null,\n" +
                  "    constraint \"PK_LICITACAO_PROCESSO_EMAIL\" primary key (ID_EMAIL),\n" +
                  "    constraint \"FK_LICITACAO_PROCESSO_EMAIL\" foreign key\n" +
                  "        (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO)\n" +
                  "    references LICITACAO_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO)\n" +
                  "    on update cascade\n" +
                  ")";
              // No commit yet: the table and the generator are committed together below.
              c.createStatement().executeUpdate(sql);
              
              sql = "CREATE GENERATOR GEN_LICITACAO_PROCESSO_EMAIL;";
              c.createStatement().executeUpdate(sql);
              c.commit();
            }
            
            // The permission refresh and trigger rebuild run on every pass, also when the table
            // already existed.
            atualizarPermissoes(a);
          UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "LICITACAO_PROCESSO_EMAIL");
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        @Override
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // FROTA_ENTIDADE has no NOT NULL on its key column; only the primary key constraint
            // restricts ID_ENTIDADE.
            if(!a.tabelaExiste("FROTA_ENTIDADE")) {
              String sql = "CREATE TABLE FROTA_ENTIDADE (\n" +
                  "ID_ENTIDADE INTEGER,\n" +
                  "NOME VARCHAR(200),\n" +
                  "CONSTRAINT PK_FROTA_ENTIDADE PRIMARY KEY(ID_ENTIDADE));";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "FROTA_ENTIDADE");
            }
            // The generator statement runs outside the table check and is committed separately.
            String sql = "CREATE GENERATOR GEN_FROTA_ENTIDADE;";
            c.createStatement().executeUpdate(sql);
            c.commit();
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // The two FROTA_MOTORISTA columns are checked separately. Only the FUNCIONARIO branch
            // refreshes permissions and rebuilds triggers.
            if(!a.campoExiste("FROTA_MOTORISTA", "FUNCIONARIO")) {
              String sql = "ALTER TABLE FROTA_MOTORISTA ADD FUNCIONARIO CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "FROTA_MOTORISTA");
            }
            
            if(!a.campoExiste("FROTA_MOTORISTA", "ID_ENTIDADE")) {
              String sql = "ALTER TABLE FROTA_MOTORISTA ADD ID_ENTIDADE INTEGER;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              // References FROTA_ENTIDADE, so that table, which the step before creates, must
              // exist. The ID_ENTIDADE column is committed before the constraint is added.
              sql = "ALTER TABLE FROTA_MOTORISTA ADD CONSTRAINT FK_FROTA_MOTORISTA_ENTIDADE FOREIGN KEY (ID_ENTIDADE) REFERENCES FROTA_ENTIDADE(ID_ENTIDADE);";
              c.createStatement().executeUpdate(sql);
              c.commit();
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if(!a.campoExiste("FROTA_MOTORISTA", "CATEGORIA_CNH")) {
              String sql = "ALTER TABLE FROTA_MOTORISTA ADD CATEGORIA_CNH INTEGER;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "FROTA_MOTORISTA");
            }

            // Whenever FUNCIONARIO exists, this step marks every motorist row 'S', overwriting
            // earlier values each time it runs.
            if(a.campoExiste("FROTA_MOTORISTA", "FUNCIONARIO")) {
              String sql = "UPDATE FROTA_MOTORISTA \n" +
                  "SET FUNCIONARIO = 'S'";
              c.createStatement().executeUpdate(sql);
              c.commit();
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Neither branch of this step calls atualizarPermissoes. Each only rebuilds the
            // triggers of the table it altered.
            if(!a.campoExiste("CONTABIL_PARAMETRO", "VALIDAR_DT_HOMOLOGA")) {
              String sql = "ALTER TABLE CONTABIL_PARAMETRO ADD VALIDAR_DT_HOMOLOGA CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_PARAMETRO");
            }
            
            if(!a.campoExiste("LICITACAO_PROCESSO", "DT_CANCELA")) {
              // DT_CANCELA is added to LICITACAO_PROCESSO independently of the parameter column
              // above.
              String sql = "ALTER TABLE LICITACAO_PROCESSO ADD DT_CANCELA DATE;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "LICITACAO_PROCESSO");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if(!a.tabelaExiste("CONTABIL_RESERVA2")) {
              // Generators and both tables are created in c's open transaction with a single
              // commit after the last CREATE. If any of the four statements throws, none of them
              // has been committed when the block is left.
              String sql = "CREATE GENERATOR GEN_CONTABIL_RESERVA2;";
              c.createStatement().executeUpdate(sql);
              
              sql = "CREATE GENERATOR GEN_CONTABIL_RESERVA2_ITEM;";
              c.createStatement().executeUpdate(sql);
              
              // CONTABIL_RESERVA2 references CONTABIL_ORGAO and EXERCICIO, which must already
              // exist.
              sql = "CREATE TABLE CONTABIL_RESERVA2 (\n" +
                  "  ID_RESERVA INTEGER NOT NULL,\n" +
                  "  ID_EXERCICIO INTEGER NOT NULL,\n" +
                  "  ID_ORGAO VARCHAR(8) NOT NULL,\n" +
                  "  TIPO INTEGER,\n" +
                  "  DT_CANCELAMENTO DATE,\n" +
                  "  DT_ADJUDICA DATE,\n" +
                  "  VL_ADJUDICA NUMERIC(18, 2),\n" +
                  "  ATIVO CHAR(1),\n" +
                  "  PROCESSO VARCHAR(20),\n\n" +
                  "\n" +
                  "CONSTRAINT PK_CONTABIL_RESERVA2 PRIMARY KEY (ID_RESERVA),\n\n" +
                  "CONSTRAINT FK_CONTABIL_RESERVA3 FOREIGN KEY (ID_ORGAO) REFERENCES CONTABIL_ORGAO(ID_ORGAO),\n\n" +
                  "CONSTRAINT FK_CONTABIL_RESERVA4 FOREIGN KEY (ID_EXERCICIO) REFERENCES EXERCICIO(ID_EXERCICIO)\n" +
                  ");";
              c.createStatement().executeUpdate(sql);
              
              // Each item must belong to a CONTABIL_RESERVA2 row (or leave ID_RESERVA NULL), name
              // an existing ficha by exercise, orgao and ficha, and optionally an expense by
              // ID_REGDESPESA. The item table is created only when CONTABIL_RESERVA2 is absent.
              sql = "CREATE TABLE CONTABIL_RESERVA2_ITEM (\n" +
                  "  ID_RESERVA_ITEM INTEGER NOT NULL,\n" +
                  "  ID_RESERVA INTEGER,\n" +
                  "  ID_EXERCICIO INTEGER NOT NULL,\n" +
                  "  ID_ORGAO VARCHAR(8) NOT NULL,\n" +
                  "  ID_FICHA INTEGER NOT NULL,\n" +
                  "  ID_REGDESPESA INTEGER,\n" +
                  "  DATA DATE,\n" +
                  "  VALOR NUMERIC(12, 2),\n" +
                  "  VL_ADJUDICA NUMERIC(18, 2),\n" +
                  "  VL_MES NUMERIC(18, 2),\n" +
                  "  DEDUZ CHAR(1),\n" +
                  "  OBS VARCHAR(255),\n" +
                  "  VL_EMPENHADO NUMERIC(12, 2),\n\n" +
                  "\n" +
                  "CONSTRAINT CONTABIL_RESERVA2_ITEM PRIMARY KEY (ID_RESERVA_ITEM),\n\n" +
                  "CONSTRAINT FK_CONTABIL_RESERVA2_ITEM FOREIGN KEY (ID_RESERVA) REFERENCES CONTABIL_RESERVA2(ID_RESERVA),\n\n" +
                  "CONSTRAINT FK_CONTABIL_RESERVA2_ITEM1 FOREIGN KEY (ID_EXERCICIO,ID_ORGAO,ID_FICHA) REFERENCES CONTABIL_FICHA_DESPESA(ID_EXERCICIO,ID_ORGAO,ID_FICHA),\n\n" +
                  "CONSTRAINT FK_CONTABIL_RESERVA2_ITEM2 FOREIGN KEY (ID_REGDESPESA) REFERENCES CONTABIL_DESPESA(ID_REGDESPESA)\n" +
                  ");";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              // Triggers are rebuilt for both new tables once everything is committed.
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_RESERVA2");
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_RESERVA2_ITEM");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if(a.campoExiste("ESTOQUE_MATERIAL", "NOME")) {
              // Re-issued on every run while the column exists; NOME becomes VARCHAR(180).
              String sql = "ALTER TABLE ESTOQUE_MATERIAL ALTER NOME TYPE VARCHAR(180)";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "ESTOQUE_MATERIAL");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if(a.campoExiste("PATRIMONIO_TOMBAMENTO", "NUMERO_SERIE")) {
              // Re-issued on every run while the column exists; NUMERO_SERIE becomes VARCHAR(25).
              String sql = "ALTER TABLE PATRIMONIO_TOMBAMENTO ALTER NUMERO_SERIE TYPE VARCHAR(25)";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "PATRIMONIO_TOMBAMENTO");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if(!a.campoExiste("RCMS", "ID_RESERVA_ITEM")) {
              String sql = "ALTER TABLE RCMS ADD ID_RESERVA_ITEM  INTEGER;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              // CONTABIL_RESERVA2_ITEM must already exist, as created by the reservation step
              // earlier in the array. The new column is committed before the constraint.
              sql = "ALTER TABLE RCMS ADD CONSTRAINT FK_RCMS_2 FOREIGN KEY (ID_RESERVA_ITEM) REFERENCES CONTABIL_RESERVA2_ITEM(ID_RESERVA_ITEM);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS");
            }
            
            // VALIDAR_RESERVA is checked apart from the RCMS column, so either can be added alone.
            if(!a.campoExiste("RCMS_PARAMETRO", "VALIDAR_RESERVA")) {
              String sql = "ALTER TABLE RCMS_PARAMETRO ADD VALIDAR_RESERVA CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS_PARAMETRO");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (!a.tabelaExiste("LICITACAO_CONTRATO_MODELO")) {
              // CONTRATO is a BLOB of sub_type 0, stored as raw bytes. The table is created only
              // when absent, and only in that case is atualizarPermissoes called in this step.
              String sql = "CREATE TABLE LICITACAO_CONTRATO_MODELO\n" +
                  "(ID_ORGAO varchar(8) NOT NULL,\n" +
                  "  DESCRICAO varchar(60) NOT NULL,\n" +
                  "  CONTRATO blob sub_type 0,\n" +
                  "  ID_MODELO_CONTRATO integer NOT NULL,\n" +
                  "  CONSTRAINT PK_LICITACAO_CONTRATO_MODELO_1 PRIMARY KEY (ID_MODELO_CONTRATO)\n" +
                  ");";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
            } 
            
            if(a.tabelaExiste("CONTABIL_CONTRATO")) {
              if (!a.campoExiste("CONTABIL_CONTRATO", "ID_MODELO_CONTRATO")) {
                // These ALTERs go through a.executarSQLbd rather than c, so they are not part of
                // c's transaction and are not committed by any statement on c.
                String sql = "ALTER TABLE CONTABIL_CONTRATO ADD ID_MODELO_CONTRATO INTEGER;";
                a.executarSQLbd(sql);
                
                sql = "ALTER TABLE CONTABIL_CONTRATO ADD CONTRATO blob sub_type 0;";
                a.executarSQLbd(sql);
              }
              
              // Runs whenever CONTABIL_CONTRATO exists, not only when the two columns were just
              // added. ON DELETE SET NULL means that deleting a LICITACAO_CONTRATO_MODELO row keeps
              // every CONTABIL_CONTRATO row pointing at it, with no model, and ON UPDATE CASCADE
              // carries a renumbered model id into those contracts.
              String sql = "alter table CONTABIL_CONTRATO" +
                  " add constraint FK_CONTABIL_CONTRATO_2" + 
                  " foreign key (ID_MODELO_CONTRATO)" +
                  " references LICITACAO_CONTRATO_MODELO(ID_MODELO_CONTRATO)" +
                  " on delete SET NULL" + 
                  " on update CASCADE" +
                  " using index FK_CONTABIL_CONTRATO_2";
              // The constraint's index is named FK_CONTABIL_CONTRATO_2, the same as the
              // constraint.
              a.executarSQLbd(sql);
            }
            
            // The trigger rebuild for the model table runs on every pass; CONTABIL_CONTRATO gets
            // no rebuild in this step.
            UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "LICITACAO_CONTRATO_MODELO");
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // ADITAMENTO is a VARCHAR(1), a different type from the CHAR(1) flags used elsewhere
            // in this class.
            if (!a.campoExiste("CONTABIL_RESERVA2_ITEM", "ADITAMENTO")) {
              String sql = "ALTER TABLE CONTABIL_RESERVA2_ITEM\n" +
                  "ADD ADITAMENTO VARCHAR(1)";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_RESERVA2_ITEM");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds DATA as a nullable DATE to the revenue forecast table when missing; existing
            // rows get NULL.
            if (!a.campoExiste("CONTABIL_PREVISAO_RECEITA", "DATA")) {
              String sql = "ALTER TABLE CONTABIL_PREVISAO_RECEITA ADD DATA DATE;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_PREVISAO_RECEITA");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds ACERTO_AUDESP as a nullable CHAR(1) to CONTABIL_EVENTO, alongside the other
            // event flags added earlier.
            if (!a.campoExiste("CONTABIL_EVENTO", "ACERTO_AUDESP")) {
              String sql = "ALTER TABLE CONTABIL_EVENTO ADD ACERTO_AUDESP CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_EVENTO");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // PREV_PGTO is added as an INTEGER; existing contracts get NULL.
            if (!a.campoExiste("CONTABIL_CONTRATO", "PREV_PGTO")) {
              String sql = "ALTER TABLE CONTABIL_CONTRATO ADD PREV_PGTO INTEGER;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_CONTRATO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // RESPONSAVEL is a VARCHAR(100) on FROTA_AUTORIZACAO; the ALTER text carries no
            // trailing ';'.
            if (!a.campoExiste("FROTA_AUTORIZACAO", "RESPONSAVEL")) {
              String sql = "ALTER TABLE FROTA_AUTORIZACAO ADD RESPONSAVEL VARCHAR(100)";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "FROTA_AUTORIZACAO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds UNICO_FORNECEDOR as a nullable CHAR(1) to the payment order table when missing.
            if (!a.campoExiste("CONTABIL_ORDEM_PAGTO", "UNICO_FORNECEDOR")) {
              String sql = "ALTER TABLE CONTABIL_ORDEM_PAGTO ADD UNICO_FORNECEDOR CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_ORDEM_PAGTO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            String sql = "DROP VIEW AUDESP_DOMICILIO_BANCARIO"
              + ";";
            // The view must exist, since the DROP is unchecked. It is committed before the new
            // definition is created.
            c.createStatement().executeUpdate(sql);
            c.commit();
            
            // The column list maps to the select list by position. Bank fields come from the
            // diary's own account C, falling back to the account of the linked CONTABIL_VARIACAO
            // row (CV/bv). V is joined for both 'VAR' and 'ABE' rows. Destination digit fields
            // become '' when no destination account matches, while COD_BANCO_DEST, AGENCIA_DEST
            // and NUMERO_DEST stay NULL. C is the diary's account in the diary's own orgao. TB is
            // matched on id_lancto alone, for every diary type, and DUODECIMO is NULL when no
            // transfer matches. Both account joins are inner, so rows whose debit or credit account
            // is missing are left out. The view has no trailing ';'.
            sql = "CREATE VIEW AUDESP_DOMICILIO_BANCARIO(\n" + 
                "    ID_PLANO_DEBITO,\n" + 
                "    ID_PLANO_CREDITO,\n" + 
                "    ID_REGPLANO_DEBITO,\n" + 
                "    ID_REGPLANO_CREDITO,\n" + 
                "    COD_BANCO,\n" + 
                "    AGENCIA,\n" + 
                "    DIGITO_AGENCIA,\n" + 
                "    DIGITO_CORRENTE,\n" + 
                "    NUMERO,\n" + 
                "    COD_BANCO_DEST,\n" + 
                "    AGENCIA_DEST,\n" + 
                "    DIGITO_AGENCIA_DEST,\n" + 
                "    DIGITO_CORRENTE_DEST,\n" + 
                "    NUMERO_DEST,\n" + 
                "    MES,\n" + 
                "    VALOR,\n" + 
                "    ID_EXERCICIO,\n" + 
                "    ID_TRIBUNAL,\n" + 
                "    NATUREZA_DEBITO,\n" + 
                "    NATUREZA_CREDITO,\n" + 
                "    ID_ORGAO,\n" + 
                "    TIPO,\n" + 
                "    ID_LANCTO,\n" + 
                "    DUODECIMO)\n" + 
                "AS\n" + 
                "select\n" + 
                "PD.ID_PLANO as ID_PLANO_DEBITO,\n" + 
                "PC.ID_PLANO as ID_PLANO_CREDITO,\n" + 
                "PD.ID_REGPLANO as ID_REGPLANO_DEBITO,\n" + 
                "PC.ID_REGPLANO as ID_REGPLANO_CREDITO,\n" + 
                "coalesce(B.COD_BANCO, bv.COD_BANCO) AS COD_BANCO,\n" + 
                "coalesce(C.AGENCIA, cv.AGENCIA) AS AGENCIA,\n" + 
                "coalesce(C.DIGITO_AGENCIA, cv.DIGITO_AGENCIA) as DIGITO_AGENCIA,\n" + 
                "coalesce(C.DIGITO_CONTA, cv.DIGITO_CONTA) as DIGITO_CORRENTE,\n" + 
                "coalesce(C.NUMERO, cv.NUMERO) AS NUMERO,\n" + 
                "B1.COD_BANCO as COD_BANCO_DEST,\n" +
                "C1.AGENCIA as AGENCIA_DEST,\n" + 
                "coalesce(C1.DIGITO_AGENCIA, '') as DIGITO_AGENCIA_DEST,\n" + 
                "coalesce(C1.DIGITO_CONTA, '') as DIGITO_CORRENTE_DEST,\n" + 
                "C1.NUMERO as NUMERO_DEST,\n" + 
                "case when D.TIPO = 'ABE' then 0 else D.MES end as MES,\n" + 
                "D.VALOR,\n" + 
                "D.ID_EXERCICIO,\n" + 
                "O.ID_TRIBUNAL,\n" + 
                "case coalesce(PD.NATUREZA, '') when '' then 'D' else PD.NATUREZA end as NATUREZA_DEBITO,\n" + 
                "case coalesce(PC.NATUREZA, '') when '' then 'D' else PC.NATUREZA end as NATUREZA_CREDITO,\n" + 
                "D.ID_ORGAO,\n" + 
                "D.TIPO,\n" + 
                "D.ID_LANCTO,\n" + 
                "TB.DUODECIMO\n" + 
                "from CONTABIL_DIARIO D\n" + 
                "inner join CONTABIL_PLANO_CONTA PD on PD.ID_REGPLANO = D.ID_DEVEDORA\n" + 
                "inner join CONTABIL_PLANO_CONTA PC on PC.ID_REGPLANO = D.ID_CREDORA\n" + 
                "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" + 
                "left join CONTABIL_VARIACAO V on V.ID_VARIACAO = D.ID_LANCTO and D.TIPO in ('VAR', 'ABE')\n" + 
                "left join CONTABIL_CONTA CV on CV.ID_CONTA = V.ID_CONTA and cv.ID_ORGAO = v.ID_ORGAO\n" + 
                "left join CONTABIL_BANCO bv on bv.ID_BANCO = cv.ID_BANCO\n" + 
                "left join CONTABIL_CONTA C1 on C1.ID_CONTA = D.ID_CONTA_DEST and C1.ID_ORGAO = D.ID_ORGAO_CONTA_DEST\n" + 
                "left join CONTABIL_BANCO B1 on B1.ID_BANCO = C1.ID_BANCO\n" + 
                "left join CONTABIL_CONTA C on C.ID_CONTA = D.ID_CONTA and C.ID_ORGAO = D.ID_ORGAO\n" + 
                "left join CONTABIL_BANCO B on B.ID_BANCO = C.ID_BANCO\n" + 
                "left join contabil_transf_bancaria tb on tb.id_transfere = d.id_lancto\n" + 
                "where D.TIPO <> 'GEN'"
              ;
            
            // Each bank column is a separate coalesce, so one row can mix sources: with C.AGENCIA
            // set but C.DIGITO_AGENCIA NULL, the agency comes from C and its digit from the
            // variation's account CV. COD_BANCO uses bank B, reached through C, before bank bv.
            c.createStatement().executeUpdate(sql);
            c.commit();
            // The two grants restore the privileges lost when the view was dropped.
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_DOMICILIO_BANCARIO TO  \"USUARIO_SISTEMA\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            sql = "GRANT DELETE, INSERT, REFERENCES, SELECT, UPDATE ON AUDESP_DOMICILIO_BANCARIO TO  \"PUBLIC\" WITH GRANT OPTION"
              + ";";
            c.createStatement().executeUpdate(sql);
            c.commit();
            atualizarPermissoes(a);
          }
          finally { c.close(); }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {}
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds ATIVO as a nullable CHAR(1) to the reservation item table; existing items get
            // NULL, not a marker value.
            if (!a.campoExiste("CONTABIL_RESERVA2_ITEM", "ATIVO")) {
              String sql = "ALTER TABLE CONTABIL_RESERVA2_ITEM ADD ATIVO CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_RESERVA2_ITEM");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Adds HABILITAR_LICITACAO as a nullable CHAR(1) to RCMS_PARAMETRO when missing.
            if (!a.campoExiste("RCMS_PARAMETRO", "HABILITAR_LICITACAO")) {
              String sql = "ALTER TABLE RCMS_PARAMETRO ADD HABILITAR_LICITACAO CHAR(1);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS_PARAMETRO");
            }
          } finally {
            c.close();
          }
        }
      },

      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if(a.campoExiste("CONTABIL_EMPENHO", "DOCUMENTO")) {
              // Re-issued on every run while DOCUMENTO exists; the column becomes VARCHAR(100).
              String sql = "ALTER TABLE CONTABIL_EMPENHO ALTER DOCUMENTO TYPE VARCHAR(100)";
              c.createStatement().executeUpdate(sql);
              c.commit();
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_EMPENHO");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Only FUNCAO is checked, so all thirteen columns are added in a single ALTER when it
            // is missing and none when it is present. If any one of them already exists, the whole
            // statement throws.
            if (!a.campoExiste("CONTABIL_OBRA", "FUNCAO")) {
              String sql = "ALTER TABLE CONTABIL_OBRA \n" + 
                  "ADD FUNCAO INTEGER, \n" + 
                  "ADD ORGAO VARCHAR(50), \n" + 
                  "ADD PPA CHAR(1), \n" + 
                  "ADD LDO CHAR(1), \n" + 
                  "ADD META_FISICA VARCHAR(100), \n" + 
                  "ADD EMPRESA VARCHAR(100), \n" + 
                  "ADD VALOR_INICIAL NUMERIC(18,2), \n" + 
                  "ADD VALOR_CONTRATADO NUMERIC(18,2), \n" + 
                  "ADD VALOR_ADITIVO NUMERIC(18,2), \n" + 
                  "ADD VALOR_PAGO NUMERIC(18,2), \n" + 
                  "ADD REAJUSTE VARCHAR(20), \n" + 
                  "ADD NIVEL_EXECUCAO VARCHAR(120), \n" + 
                  "ADD DATA_RECEBIMENTO DATE; ";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "CONTABIL_OBRA");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (!a.tabelaExiste("FROTA_DESPESA_ITEM")) {
              // ID_DESPESA_ITEM is the NOT NULL key. Deleting or renumbering a FROTA_DESPESA row
              // deletes or renumbers its items through the cascades.
              String sql = "CREATE TABLE FROTA_DESPESA_ITEM (\n" +
                  "    ID_DESPESA       INTEGER,\n" +
                  "    NOME_ITEM        VARCHAR(80),\n" +
                  "    DESCRICAO        VARCHAR(250),\n" +
                  "    ID_DESPESA_ITEM  INTEGER NOT NULL,\n" +
                  "    CONSTRAINT PK_ID_DESPESA_ITEM PRIMARY KEY (ID_DESPESA_ITEM),\n" +
                  "    CONSTRAINT FK_FROTA_DESPESA_ITEM_2 FOREIGN KEY (ID_DESPESA) REFERENCES FROTA_DESPESA (ID_DESPESA) ON DELETE CASCADE ON UPDATE CASCADE);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              sql = "CREATE GENERATOR GEN_FROTA_DESPESA_ITEM;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "FROTA_DESPESA_ITEM");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (!a.tabelaExiste("RCMS_NF_SERVICO")) {
              // Besides ANO's own key to EXERCICIO, ANO takes the exercise role in the composite
              // key to COMPRA(ID_EXERCICIO, ID_ORGAO, ID_COMPRA). ID_EXERCICIO takes part in no
              // constraint. A row with any of ANO, ID_ORGAO or ID_COMPRA NULL is not checked
              // against COMPRA.
              String sql = "CREATE TABLE RCMS_NF_SERVICO (\n" +
                  "    ID_RCMS_NF_SERVICO  INTEGER NOT NULL,\n" +
                  "    DATA                DATE,\n" +
                  "    ID_COMPRA        INTEGER,\n" +
                  "    NOTA_FISCAL     INTEGER,\n" +
                  "    ID_ORGAO          VARCHAR(8),\n" +
                  "    VALOR_NOTA      NUMERIC(12,2),\n" +
                  "    ID_EXERCICIO     INTEGER,\n" +
                  "    ANO                  INTEGER,\n" +
                  "    CIDADE              VARCHAR(50),\n" +
                  "    ESTADO             VARCHAR(2),\n" +
                  "    CONSTRAINT PK_RCMS_NF_SERVICO PRIMARY KEY (ID_RCMS_NF_SERVICO),\n" +
                  "    CONSTRAINT FK_RCMS_NF_SERVICO FOREIGN KEY (ANO) REFERENCES EXERCICIO (ID_EXERCICIO),\n" +
                  "    CONSTRAINT FK_RCMS_NF_SERVICO_1 FOREIGN KEY (ID_ORGAO) REFERENCES CONTABIL_ORGAO (ID_ORGAO),\n" +
                  "    CONSTRAINT FK_RCMS_NF_SERVICO_2 FOREIGN KEY (ANO, ID_ORGAO, ID_COMPRA) REFERENCES COMPRA (ID_EXERCICIO, ID_ORGAO, ID_COMPRA));";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              sql = "CREATE GENERATOR GEN_RCMS_NF_SERVICO;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS_NF_SERVICO");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (!a.tabelaExiste("RCMS_NF_SERVICO_ITEM")) {
              // Depends on RCMS_NF_SERVICO and FROTA_DESPESA_ITEM from the preceding steps, as
              // well as ESTOQUE_DESTINO and COMPRA_ITEM. Deleting a service invoice deletes its
              // items, and renumbering one carries along.
              String sql = "CREATE TABLE RCMS_NF_SERVICO_ITEM (\n" +
                  "    ID_RCMS_NF_SERVICO_ITEM  INTEGER NOT NULL,\n" +
                  "    PLACA_VEICULO                VARCHAR(10),\n" +
                  "    QUANTIDADE                    INTEGER,\n" +
                  "    DESCRICAO                      VARCHAR(255),\n" +
                  "    VALOR                             NUMERIC(12,2),\n" +
                  "    ID_REGDESPESA                INTEGER,\n" +
                  "    ID_RCMS_NF_SERVICO       INTEGER NOT NULL,\n" +
                  "    ID_DESTINO                     INTEGER,\n" +
                  "    ID_ITEMCOMPRA               INTEGER,\n" +
                  "    KM_ATUAL                       VARCHAR(15),\n" +
                  "    ID_DESPESA_ITEM            INTEGER,\n" +
                  "    UNIDADE                         VARCHAR(3),\n" +
                  "    CONSTRAINT PK_RCMS_NF_SERVICO_ITEM PRIMARY KEY (ID_RCMS_NF_SERVICO_ITEM),\n" +
                  "    CONSTRAINT FK_RCMS_NF_SERVICO_ITEM_1 FOREIGN KEY (ID_RCMS_NF_SERVICO) REFERENCES RCMS_NF_SERVICO (ID_RCMS_NF_SERVICO) ON DELETE CASCADE ON UPDATE CASCADE USING INDEX ID_RCMS_NF_SERVICO,\n" +
                  "    CONSTRAINT FK_RCMS_NF_SERVICO_ITEM_2 FOREIGN KEY (ID_DESTINO) REFERENCES ESTOQUE_DESTINO (ID_DESTINO) USING INDEX ID_DESTINO,\n" +
                  "    CONSTRAINT FK_RCMS_NF_SERVICO_ITEM_3 FOREIGN KEY (ID_ITEMCOMPRA) REFERENCES COMPRA_ITEM (ID_ITEMCOMPRA) USING INDEX ID_ITEMCOMPRA,\n" +
                  "    CONSTRAINT FK_RCMS_NF_SERVICO_ITEM_4 FOREIGN KEY (ID_DESPESA_ITEM) REFERENCES FROTA_DESPESA_ITEM (ID_DESPESA_ITEM));";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              sql = "CREATE GENERATOR GEN_RCMS_NF_SERVICO_ITEM;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "RCMS_NF_SERVICO_ITEM");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (!a.tabelaExiste("FROTA_MANUTENCAO2")) {
              // FROTA_VEICULO, COMPRA_ITEM, CONTABIL_ORGAO and FORNECEDOR must exist. ID_COMPRA is
              // checked against COMPRA_ITEM's ID_ITEMCOMPRA, and the supplier key is the pair
              // (ID_ORGAO, ID_FORNECEDOR).
              String sql = "CREATE TABLE FROTA_MANUTENCAO2 (\n" +
                  "    ID_MANUTENCAO2  INTEGER NOT NULL,\n" +
                  "    ID_VEICULO        INTEGER,\n" +
                  "    KM_ATUAL          VARCHAR(15),\n" +
                  "    NOTA_FISCAL      VARCHAR(20),\n" +
                  "    DATA                 DATE,\n" +
                  "    VALOR                NUMERIC(12,2),\n" +
                  "    ID_FORNECEDOR   INTEGER,\n" +
                  "    ID_ORGAO           VARCHAR(8),\n" +
                  "    ID_COMPRA         INTEGER,\n" +
                  "    ANO                   INTEGER,\n" +
                  "    PLACA_VEICULO   VARCHAR(8),\n" +
                  "    CONSTRAINT PK_FROTA_MANUTENCAO2 PRIMARY KEY (ID_MANUTENCAO2),\n" +
                  "    CONSTRAINT FK_FROTA_MANUTENCAO2_1 FOREIGN KEY (ID_VEICULO) REFERENCES FROTA_VEICULO (ID_VEICULO),\n" +
                  "    CONSTRAINT FK_FROTA_MANUTENCAO2_2 FOREIGN KEY (ID_COMPRA) REFERENCES COMPRA_ITEM (ID_ITEMCOMPRA),\n" +
                  "    CONSTRAINT FK_FROTA_MANUTENCAO2_3 FOREIGN KEY (ID_ORGAO) REFERENCES CONTABIL_ORGAO (ID_ORGAO),\n" +
                  "    CONSTRAINT FK_FROTA_MANUTENCAO2_4 FOREIGN KEY (ID_ORGAO, ID_FORNECEDOR) REFERENCES FORNECEDOR (ID_ORGAO, ID_FORNECEDOR));";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              sql = "CREATE GENERATOR GEN_FROTA_MANUTENCAO2;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "FROTA_MANUTENCAO2");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            if (!a.tabelaExiste("FROTA_MANUTENCAO_ITEM2")) {
              // Deleting a FROTA_MANUTENCAO2 row deletes its items, and deleting an
              // RCMS_NF_SERVICO_ITEM deletes the maintenance items that point at it. ID_DESPESA
              // references FROTA_DESPESA_ITEM, not FROTA_DESPESA.
              String sql = "CREATE TABLE FROTA_MANUTENCAO_ITEM2 (\n" +
                  "    ID_MANUTENCAO_ITEM2        INTEGER NOT NULL,\n" +
                  "    ID_MANUTENCAO2                INTEGER,\n" +
                  "    QUANTIDADE                       INTEGER,\n" +
                  "    VALOR                                NUMERIC(12,2),\n" +
                  "    DESCRICAO                         VARCHAR(250),\n" +
                  "    UNIDADE                             VARCHAR(3),\n" +
                  "    ID_DESPESA                        INTEGER,\n" +
                  "    ID_RCMS_NF_SERVICO_ITEM  INTEGER,\n" +
                  "    CONSTRAINT PK_FROTA_MANUTENCAO_ITEM2 PRIMARY KEY (ID_MANUTENCAO_ITEM2),\n" +
                  "    CONSTRAINT FK_FROTA_MANUTENCAO_ITEM2_1 FOREIGN KEY (ID_DESPESA) REFERENCES FROTA_DESPESA_ITEM (ID_DESPESA_ITEM),\n" +
                  "    CONSTRAINT FK_FROTA_MANUTENCAO_ITEM2_2 FOREIGN KEY (ID_MANUTENCAO2) REFERENCES FROTA_MANUTENCAO2 (ID_MANUTENCAO2) ON DELETE CASCADE,\n" +
                  "    CONSTRAINT FK_FROTA_MANUTENCAO_ITEM2_4 FOREIGN KEY (ID_RCMS_NF_SERVICO_ITEM) REFERENCES RCMS_NF_SERVICO_ITEM (ID_RCMS_NF_SERVICO_ITEM) ON DELETE CASCADE);";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              sql = "CREATE GENERATOR GEN_FROTA_MANUTENCAO_ITEM2;";
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "FROTA_MANUTENCAO_ITEM2");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Changes run whenever the column exists. Scale -2 keeps two digits after the decimal
            // point and precision 14 allows fourteen digits in all; length 8 with no character
            // length describes a non-text column.
            if(a.campoExiste("FROTA_MANUTENCAO_ITENS", "VALOR")) {
              // Rewrites the catalog entry for the domain of FROTA_MANUTENCAO_ITENS.VALOR directly
              // in RDB$FIELDS instead of using ALTER ... TYPE. The domain is looked up by table
              // and column name.
              String sql = "update RDB$FIELDS set\n" +
                  " RDB$FIELD_TYPE = 16,\n" +
                  " RDB$FIELD_LENGTH = 8,\n" +
                  " RDB$CHARACTER_LENGTH = NULL,\n" +
                  " RDB$FIELD_SCALE = -2,\n" +
                  " RDB$FIELD_PRECISION = 14\n" +
                  " where RDB$FIELD_NAME = (select RDB$FIELD_SOURCE from RDB$RELATION_FIELDS\n" +
                  " where RDB$RELATION_NAME = 'FROTA_MANUTENCAO_ITENS' and RDB$FIELD_NAME = 'VALOR');";
              // Only the one domain row returned by the subquery is updated. If VALOR has no entry
              // in RDB$RELATION_FIELDS, the subquery returns NULL and no row matches.
              c.createStatement().executeUpdate(sql);
              c.commit();
              
              atualizarPermissoes(a);
              UsuarioRotinaFirebird.criarTriggersUsuarioRotina(a, "FROTA_MANUTENCAO_ITENS");
            }
          } finally {
            c.close();
          }
        }
      },
      
      new Atualizacao() {
        protected void atualizar() throws Exception {
          Connection c = a.novaTransacao();
          try {
            // Runs on every pass with no catalog check and commits right away; the permission
            // refresh follows.
            String sql = "CREATE GENERATOR GEN_FROTA_DESPESA;";
            c.createStatement().executeUpdate(sql);
            c.commit();
            
            atualizarPermissoes(a);
          } finally {
            c.close();
          }
        }
      }, 
    };
  }

}
