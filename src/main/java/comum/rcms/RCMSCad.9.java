package comum.rcms;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RCMSCad extends ModeloCadastro {
   Acesso acesso;

   String id_orgao;
   int id_exercicio;
   private int id_estoque;

   boolean usarFichaDespesa;

   /**
    * While true, exibirImportarLicitacao skips salvarRCMS.
    */
   private boolean iniciando = true;
   /**
    * When false, both item checks accept the record without querying.
    */
   private boolean verificarItensLicitacao;

   private RCMSImportarLicitacao importarLicitacao;
   RCMSItens itens;
   RCMSCotacao cotacao;

   private JComboBox comboFinalidade;
   private JPanel jPanel2;
   private JPanel jPanel3;
   private JLabel lblMensagemImportarLicitacao;
   private JLabel lblMensagemRcms;
   private JPanel pnlImportarLicitacao;
   private JTabbedPane tabPrincipal;
   public EddyFormattedTextField txtAta;
   private EddyFormattedTextField txtContrato;
   private EddyFormattedTextField txtConvenio;
   private EddyFormattedTextField txtData;
   private JComboBox txtFicha;
   public JTextField txtProcesso;
   private EddyNumericField txtSaldoFicha;

   private boolean verificarItensProcesso() {
      if (!this.verificarItensLicitacao) {
         return true;
      } else {
         String processo = this.txtProcesso.getText().trim();
         String processo2 = processo;

         // The process may be typed with or without the slash before its last four characters, so
         // both forms are searched. Example: "12340001" also matches "1234/0001"; input shorter
         // than 4 characters is searched only as typed.
         if ((processo.length() >= 4)) {
            processo2 = processo.substring(0, processo.length() - 4)
                  + "/" + processo.substring(processo.length() - 4);
         }

         String sql = "select ID_PROCESSO_DISP from RCMS_PARAMETRO where ID_ORGAO = "
               + Util.quotarStr(this.id_orgao) + " and ID_EXERCICIO = " + this.id_exercicio;
         String id_processo_disp = this.acesso.getPrimeiroValorStr(this.acesso.getConexao(), sql);
         // When the typed process is the one set in RCMS_PARAMETRO for this organ and year, the
         // licitação item checks are skipped and only the ata de registro check runs.
         if (id_processo_disp != null && (id_processo_disp.equals(processo) || id_processo_disp.equals(processo2))) {
            return this.verificarItensAtaRegistro();
         } else {
            sql = "SELECT COUNT(*) FROM LICITACAO_PROCESSO WHERE PROCESSO="
                  + Util.quotarStr(processo) + " OR PROCESSO=" + Util.quotarStr(processo2);
            Vector matriz = this.acesso.getMatrizPura(sql);
            Object[] linha = (Object[]) matriz.get(0);
            Integer count = (Integer) linha[0];

            // Rejects only a non-empty process that has no match and for which verificaContrato is
            // false. An empty field never fails here.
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

               if (count3 == 0) {
                  return true;
               } else {
                  // This count and the material queries below filter on the typed form only, not
                  // on processo2.
                  sql = "SELECT COUNT(*) FROM LICITACAO_PROCESSO_ITEM LPI INNER JOIN LICITACAO_PROCESSO LP\n"
                        + " ON (LPI.ID_PROCESSO=LP.ID_PROCESSO AND LPI.ID_MODALIDADE=LP.ID_MODALIDADE "
                        + "AND LPI.ID_ORGAO=LP.ID_ORGAO AND LPI.ID_EXERCICIO=LP.ID_EXERCICIO)\n"
                        + " WHERE LP.PROCESSO=" + Util.quotarStr(processo)
                        + " AND (LPI.ID_MATERIAL IS NULL OR LPI.ID_MATERIAL = '')";
                  matriz = this.acesso.getMatrizPura(sql);
                  linha = (Object[]) matriz.get(0);
                  Integer count2 = (Integer) linha[0];

                  // If any item of the process has no material code, the whole process is accepted
                  // without the per-material checks.
                  if (count2 > 0) {
                     return true;
                  } else {
                     sql = "SELECT ID_MATERIAL FROM LICITACAO_PROCESSO_ITEM LPI INNER JOIN LICITACAO_PROCESSO LP ON\n"
                           + " (LPI.ID_PROCESSO=LP.ID_PROCESSO AND LPI.ID_MODALIDADE=LP.ID_MODALIDADE "
                           + "AND LPI.ID_ORGAO=LP.ID_ORGAO AND LPI.ID_EXERCICIO=LP.ID_EXERCICIO)\n"
                           + " where LP.PROCESSO=" + Util.quotarStr(processo);
                     matriz = this.acesso.getMatrizPura(sql);
                     // Used as a set of the process's material codes; only the keys are read.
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
                           // Column 1 holds the masked material code, and its dots are removed
                           // before the lookup. Column 3 holds the description shown in messages.
                           String material = Util.desmascarar(".", (String) this.itens.eddyModel.getValueAt(i, 1));
                           if (hashAux.get(material) == null) {
                              Util.mensagemAlerta("Material "
                                    + this.itens.eddyModel.getValueAt(i, 1).toString().trim()
                                    + ": "
                                    + this.itens.eddyModel.getValueAt(i, 3).toString().trim()
                                    + "\n não está contido no processo em questão! Campo processo será limpo.");

                              // The process field is cleared so the user must type another one.
                              this.txtProcesso.setText("");

                              try {
                                 inconsistencia(this.acesso.getConexao());
                              } catch (SQLException ex) {
                                 Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
                              }

                              return false;
                           }
                           // SALDO is the ata quantity minus the sum of non-excluded purchases of
                           // this material in the same process. With no purchases the SUM is null,
                           // so SALDO is null and the full ata quantity is used instead. Example:
                           // ata 100, purchases 30 and 20, saldo 50; requesting 60 blocks the
                           // save.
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

                              // Only the first ata row returned is compared.
                              if (matriz != null && matriz.size() > 0) {
                                 linha = (Object[]) matriz.get(0);
                                 // A null SALDO means nothing has been bought yet, so the whole
                                 // ata quantity (column 1 of the row) counts as available.
                                 double saldo = linha[0] != null ? Util.extrairDouble(linha[0]) : Util.extrairDouble(linha[1]);

                                 if (linha != null
                                       && saldo < Util.extrairDouble(this.itens.eddyModel.getValueAt(i, 0).toString()
                                             .replace(",", "."))) {
                                    Util.mensagemAlerta("Impossível Salvar! Não há saldo disponível nesse processo "
                                          + "para requisição do material \n"
                                          + this.itens.eddyModel.getValueAt(i, 1).toString().trim()
                                          + " - "
                                          + this.itens.eddyModel.getValueAt(i, 3).toString().trim()
                                          + " \nQtd Disponível: " + Util.extrairDouble(Double.valueOf(saldo)));

                                    return false;
                                 }
                              }
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                        }
                     }

                     // The process checks alone are not enough; a valid ata de registro for the
                     // same items can still block the save.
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
    * Runs only while the ata field still shows its empty mask. Blocks the save when a current ata
    * containing the item has a balance strictly greater than the requested quantity. Lookup errors
    * let the save proceed.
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
                                 + Util.extrairDouble(Double.valueOf(saldo))
                                 + " \nAta: "
                                 + Util.mascarar("####/####", linha[2].toString()));

                           return false;
                        }
                     }

                     return true;
                  } else {
                     return true;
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

   private boolean isConvenioAtivo() {
      String id = Util.desmascarar(this.txtConvenio.getMask(), this.txtConvenio.getText());

      String sql = "SELECT ATIVO \nFROM CONTABIL_CONVENIO WHERE ID_CONVENIO = "
            + Util.quotarStr(id) + "\nAND ID_ORGAO = " + Util.quotarStr(this.id_orgao);

      EddyDataSource.Query qry_ult = this.acesso.newQuery(sql);
      qry_ult.next();

      // Only the exact value "S" counts as active.
      if (qry_ult.getString("ATIVO").equals("S")) {
         return true;
      } else {
         return false;
      }

   }

   /**
    * Checks in order: the final vigência date; if that has passed, the prorrogação date; and if
    * that has passed too, the latest aditivo deadline. A null vigência date reports an error and
    * returns false. Example: vigência ended, no prorrogação, last aditivo ends tomorrow, so the
    * result is true.
    */
   private boolean convenioVigente() {
      String id = Util.desmascarar(this.txtConvenio.getMask(), this.txtConvenio.getText());

      String sql = "SELECT DT_VIGENCIA_FINAL, DT_PRORROGA_FINAL \nFROM CONTABIL_CONVENIO"
            + " \nWHERE ID_CONVENIO = " + Util.quotarStr(id) + "\nAND ID_ORGAO = " + Util.quotarStr(this.id_orgao);
      EddyDataSource.Query qry = this.acesso.newQuery(sql);
      qry.next();
      if (qry.getDate("DT_VIGENCIA_FINAL") != null) {
         // before(new Date()) also compares the time of day, not only the date.
         if (qry.getDate("DT_VIGENCIA_FINAL").before(new Date())) {
            if ((qry.getDate("DT_PRORROGA_FINAL") != null)
                  && (!qry.getDate("DT_PRORROGA_FINAL").before(new Date()))) {
               return true;
            }
            sql = "SELECT MAX (DT_PRAZO_FINAL)  as DT_PRAZO_FINAL \nFROM CONTABIL_CONVENIO_ADIT "
                  + "\nWHERE ID_CONVENIO = " + Util.quotarStr(id) + "\nAND ID_ORGAO = " + Util.quotarStr(this.id_orgao);

            qry = this.acesso.newQuery(sql);

            // MAX always returns one row. With no aditivos its value is null, and the result is
            // false.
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

   private void iniciarTabLicitacao() {
      this.importarLicitacao = new RCMSImportarLicitacao(this.acesso,
            this.id_orgao,
            this.id_exercicio,
            this.usarFichaDespesa,
            this.obterSaldosFicha,
            new Callback() {
               // Refreshes the items first, so the cotação is recomputed from the refilled table
               // before tab 1 is shown.
               @Override
               public void acao() {
                  RCMSCad.this.itens.preencherTabelaItem();
                  RCMSCad.this.cotacao.atualizarCotacao();

                  RCMSCad.this.tabPrincipal.setSelectedIndex(1);
               }
            },
            this);

      this.pnlImportarLicitacao.add(this.importarLicitacao, "Center");
   }

   private void exibirMensagemRcms(String mensagem) {
      this.lblMensagemRcms.setText(mensagem);
      this.jPanel3.setVisible(true);
   }

   private void limparMensagemRcms() {
      this.jPanel3.setVisible(false);
      this.lblMensagemRcms.setText("");
   }

   /**
    * While iniciando is set, salvarRCMS is skipped. The record must still pass salvar before
    * anything can be imported. Every failure shows the message panel and clears the import panel.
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

      // A blank contract number is passed as null.
      String contrato = Util.desmascarar(this.txtContrato.getMask(),
            this.txtContrato.getText()).trim();
      if (contrato.isEmpty()) {
         contrato = null;
      }

      // Uses the untrimmed text, unlike verificarItensProcesso.
      String processo = this.txtProcesso.getText();
      String processo2 = processo;
      if (processo.length() >= 4) {
         processo2 = processo.substring(0, processo.length() - 4)
               + "/" + processo.substring(processo.length() - 4);
      }

      String sql = "select count(1) from LICITACAO_PROCESSO where PROCESSO = "
            + Util.quotarStr(processo) + " or PROCESSO = " + Util.quotarStr(processo2);
      if (this.acesso.getPrimeiroValorInt(this.acesso.getConexao(), sql).intValue() == 0) {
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
    * Throws if nothing is selected or the selected id is not an integer.
    */
   public int getFicha() {
      return Integer.parseInt(((CampoValor) this.txtFicha.getSelectedItem()).getId());
   }

   public String getData() {
      return this.txtData.getText();
   }

   /**
    * An unparsable saldo is read as 0.
    */
   public Double getSaldoFicha() {
      try {
         return this.txtSaldoFicha.getDoubleValue();
      } catch (ParseException ex) {
         return new Double(0.0D);
      }
   }

   /**
    * True when editing an existing record rather than inserting.
    */
   public boolean Alteracao() {
      return !isInsercao();
   }

   private void preencherFinadidadeFundebObn() {
      String sql = "SELECT ID_FINALIDADE, CODIGO, ABREV FROM CONTABIL_FINALIDADE_OBN FD";

      Vector matriz = this.acesso.getMatrizPura(sql);

      // Items read "CODIGO - ABREV" and carry ID_FINALIDADE as their id. They are appended without
      // clearing the combo.
      for (Object obj : matriz) {
         Object[] lin = (Object[]) obj;

         this.comboFinalidade.addItem(new CampoValor(lin[1].toString() + " - " + lin[2].toString(), lin[0].toString()));
      }
   }

   /**
    * Returns false when no ficha is selected or the ficha is not found. Returns true when
    * ID_APLICACAO starts with one of the listed prefixes. Lookup errors also return true.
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
            // The connection from getConexao is closed on every path, including errors.
            c.close();
         } catch (SQLException ex) {
            Logger.getLogger(RCMSCad.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
   }
}
