package comum.cadastro;

/** Ficha de despesa: MaterialCad só declara um campo deste tipo. */
public class FichaDespesa {
}
