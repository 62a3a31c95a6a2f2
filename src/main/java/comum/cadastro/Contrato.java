package comum.cadastro;

import componente.Acesso;
import componente.Util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Regras de contrato usadas por mais de uma tela.
 */
public class Contrato {

  /**
   * Um contrato (ou aditivo) só pode ser removido se nenhum empenho nem RCMS não excluída o cita;
   * senão avisa o usuário e devolve false.
   */
  public static boolean podeRemoverComMensagem(Acesso acesso, String id_contrato, String id_orgao) {
    String[][] usos = {{"CONTABIL_EMPENHO", "", "empenho(s)"}, {"RCMS", " and EXCLUIDA = 'N'", "RCMS"}};
    try {
      Connection c = acesso.novaConexao();
      try {
        for (String[] uso : usos) {
          PreparedStatement ps = c.prepareStatement("select count(*) from " + uso[0] + " where ID_CONTRATO = ? and ID_ORGAO = ?" + uso[1]);
          ps.setString(1, id_contrato);
          ps.setString(2, id_orgao);
          ResultSet rs = ps.executeQuery();
          rs.next();
          int n = rs.getInt(1);
          ps.close();
          if (n > 0) {
            Util.mensagemAlerta("O contrato " + id_contrato + " não pode ser removido: está em " + n + " " + uso[2] + ".");
            return false;
          }
        }
      } finally {
        c.close();
      }
    } catch (SQLException e) {
      Util.erro("Falha ao verificar o uso do contrato.", e);
      return false;
    }
    return true;
  }
}
