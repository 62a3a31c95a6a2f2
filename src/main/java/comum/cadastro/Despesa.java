package comum.cadastro;

/**
 * Despesa (plano de contas da despesa).
 */
public class Despesa {

  /** Mascara do codigo da despesa nos exercicios anteriores a 2013. */
  public static final String mascara = "#.#.##.##.##";
}
