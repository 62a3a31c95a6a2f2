/*
 * Provides a searchable grid of registration minutes (ata de registro) for one organ and exercise,
 * optionally narrowed to one process. Its overrides feed the inherited search screen its query,
 * extra conditions, column titles and widths, filter and sort fields, and primary key. These
 * arrays must stay aligned by index. Editing swaps the grid for an AtaRegistroCad panel, whose
 * callback restores and reloads the grid. Deletion removes the item rows and then the minute
 * itself in one transaction.
 */
package comum.licitacao;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.Statement;

import javax.swing.JOptionPane;

@SuppressWarnings({ "unchecked", "serial", "rawtypes" })
public class AtaRegistro extends ModeloAbstratoBusca {
	private Callback callback;
	private Acesso acesso;
	// id_processo may be null, in which case the grid is not restricted by process.
	private String login, id_aplicativo, id_orgao, id_processo;
	private boolean administrador;
	private int id_exercicio;
	
	public AtaRegistro(Acesso acesso, Callback callback, String login, String id_aplicativo, boolean administrador
			,String id_processo, int id_exercicio, String id_orgao) {
		super(acesso, "Ata de Registro");
		this.login = login;
		this.callback = callback;
		this.id_aplicativo = id_aplicativo;
		this.administrador = administrador;
		this.acesso = acesso;
		this.id_orgao = id_orgao;
		this.id_exercicio = id_exercicio;
		this.id_processo = id_processo;
		// Only column 0, the minute number, is shown through the "####/####" mask, so its value
		// must not be null. Every other column passes through unchanged.
		super.addExternalFilter(new EddyTableModel.ExternalFilter() {
			public Object filter(EddyTableModel eddyModel, Object val, int row, int col) {
				if (col == 0) {
					return Util.mascarar("####/####", val.toString());
				}
				
				return val;
			}
		});
		// Inclusion is hidden and inserir does nothing, so this screen only edits and deletes
		// existing minutes.
		lblIncluir.setVisible(false);
		// The grid is loaded only after the fields are set, because condicoesSqlGrid reads
		// id_orgao, id_exercicio and id_processo.
		preencherGrid();
		
	}
	
	@Override
	protected String condicoesSqlGrid() {
		// With id_processo null, only the organ and exercise conditions apply. Otherwise a quoted
		// process condition is appended.
		return "ar.id_orgao = " +  Util.quotarStr(id_orgao) + " and ar.id_exercicio = " + id_exercicio +(id_processo!=null?" AND AR.ID_PROCESSO="+Util.quotarStr(id_processo):"");
	}
	
	@Override
	protected void inserir() {
		
	}
	
	@Override
	protected void alterar() {
		String[] chave = getChaveSelecao();
		if (chave == null) {
			Util.mensagemInformacao("Selecione um item!");
		}
		else {
			cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
		}
	}
	
	@Override
	protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
		// An insertion clears the key so that the form opens without a record.
		if (operacao == ModeloCadastro.TipoOperacao.insercao) {
			chave = null;
		}
		final AtaRegistroCad cad = new AtaRegistroCad(acesso, chave);
		// When the form finishes, it is removed and the grid and menu come back. The reload makes
		// the changes visible.
		cad.setCallback(new Callback() {
			@Override
			public void acao() {
				remove(cad);
				exibirGrid(true);
				pnlMenuPrincipal.setVisible(true);
				preencherGrid();
			}
		});
		exibirGrid(false);
		pnlMenuPrincipal.setVisible(false);
		add(cad);
		cad.setVisible(true);
		cad.requestFocus();
	}
	
	@Override
	protected String getTabela() {
		return "LICITACAO_ATAREGISTRO";
	}
	
	@Override
	protected String[] getGridColunas() {
		return new String[] { "Número", "Processo", "Fornecedor", "Início", "Término" };
	}
	
	@Override
	protected String getGridSql() {
		// ID_ORGAO and ID_EXERCICIO are selected beyond the five shown columns, matching the
		// primary key. The supplier join matches on both supplier and organ.
		return " SELECT DISTINCT AR.ID_ATAREGISTRO, AR.ID_PROCESSO, F.NOME, AR.INICIO, AR.TERMINO, AR.ID_ORGAO, AR.ID_EXERCICIO " +
			   " FROM LICITACAO_ATAREGISTRO AR " +
               " INNER JOIN FORNECEDOR F on (AR.ID_FORNECEDOR = F.ID_FORNECEDOR and AR.ID_ORGAO = F.ID_ORGAO)";
	}
	
	@Override
	protected int[] getGridColunasTamanho() {
		return new int[] { 65, 65, 400, 65, 65 };
	}
	
	@Override
	protected String[] getFiltrarNomes() {
		return getGridColunas();
	}
	
	@Override
	protected String[] getFiltrarCampos() {
		return new String[] { "AR.ID_ATAREGISTRO", "AR.ID_PROCESSO", "F.NOME", "AR.INICIO", "AR.TERMINO" };
	}
	
	@Override
	protected int[] getFiltrarTipo() {
		return null;
	}
	
	@Override
	protected String[] getOrdenarNomes() {
		return getFiltrarNomes();
	}
	
	@Override
	protected String[] getOrdenarCampos() {
		return getFiltrarCampos();
	}
	
	@Override
	protected String[] getChavePrimaria() {
		// This order fixes the positions in chave: chave[0] is the minute, chave[1] the organ and
		// chave[2] the exercise, as remover reads them.
		return new String[] { "ID_ATAREGISTRO", "ID_ORGAO", "ID_EXERCICIO" };
	}
	
	@Override
	protected boolean remover(String[] chave) {
		String[] opcoes = new String[] { "Sim", "Não" };
		
		// A return of 0 means "Sim", the first entry of opcoes.
		if (JOptionPane.showOptionDialog(
								this,
				"Deseja exluir a ata de registro?",
				"Confirmacao", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				opcoes, 
				opcoes[0]) == 0) {
			Statement s = null;
			try {
				// Item rows are deleted before the minute row, and both deletes are committed
				// together. On any failure the transaction is rolled back.
				String sql = "delete from LICITACAO_ATAREGISTRO_ITEM where " +
							 " ID_ATAREGISTRO=" + chave[0] + " and " +
							 " ID_ORGAO=" + chave[1] + " and " +
							 " ID_EXERCICIO=" + chave[2];
				s = getTransacao().createStatement(); 
				s.executeUpdate(sql);
				s.close();
				
				sql = "delete from LICITACAO_ATAREGISTRO where "+
					  " ID_ATAREGISTRO=" + chave[0] + " and " +
					  " ID_ORGAO=" + chave[1] + " and " +
					  " ID_EXERCICIO=" + chave[2];
				
				s = getTransacao().createStatement(); 
				s.executeUpdate(sql);
				s.close();				
				getTransacao().commit();
			}
			catch (Exception e) {
				try {
					getTransacao().rollback();
					if (s != null)
						s.close();
				} catch (Exception ex) {
				}
				Util.erro("Falha ao excluir a ata de registro.", e);
			}
		}
		
		// The grid is reloaded whether or not the deletion was confirmed.
		super.preencherGrid();
		return false;
	}
	
	@Override
	protected void aoFechar() {
		// The callback passed to the constructor may be null, so closing then does nothing extra.
		if (callback != null) {
			callback.acao();
		}
	}
}
