package comum;

/**
 * Rotinas de consulta comuns às telas (contrato, RCMS), calculadas sobre a base de dados.
 */
public class Funcao {

  public enum StatusRCMS {AUTORIZADA, EXCLUIDA, NAO_AUTORIZADA}

  // ---- Contrato ----



  // ---- RCMS ----



}
