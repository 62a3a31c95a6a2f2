/*
 * Shows the winning items of a licitação process in a table and copies the chosen ones into a
 * requisição (RCMS) in one database transaction. Only setProcesso fills the table and sets id_rcms
 * and id_estoque, which importar reads, so setProcesso has to run before an import;
 * clearAndDisable empties the table and nulls id_rcms again. Each row is a Vector of eight cells:
 * selection flag, quantity, available balance, Material, description, unit value, total and
 * Fornecedor. The radio buttons and link labels change those row vectors in place. importar walks
 * the selected rows, writes supplier, item and supplier-value records, checks quantities and, when
 * usarFichaDespesa is set, the ficha balances, then commits and calls refreshCallback.
 */
package comum.rcms;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Importa itens da Licitação.
 */
class RCMSImportarLicitacao extends javax.swing.JPanel {

	private String id_orgao;
	private int id_exercicio;
	/**
	 * Stock id written into every RCMS_ITEM delete and insert; set only by setProcesso.
	 */
	private int id_estoque;
	/**
	 * Target requisição; null until setProcesso runs and again after clearAndDisable.
	 */
	private Integer id_rcms;
	/**
	 * When true, importar fetches the ficha balances from obterSaldos and checks each row total
	 * against them.
	 */
	private boolean usarFichaDespesa;
	
	private Acesso acesso;
	private DefaultTableModel mdl;
	private ItemFornecedor.ObterSaldos obterSaldos;
	private Callback refreshCallback;
	/**
	 * Read only for the visibility of its txtCota field, which decides whether the cota limit
	 * applies.
	 */
	private RCMSCad rcms;
	
	RCMSImportarLicitacao(Acesso acesso, String id_orgao, int id_exercicio, 
			boolean usarFichaDespesa, ItemFornecedor.ObterSaldos obterSaldos, 
			Callback refreshCallback, RCMSCad rcms) {
		initComponents();
		mdl = (DefaultTableModel) tblItens.getModel();
		this.acesso = acesso;
		this.id_orgao = id_orgao;
		this.id_exercicio = id_exercicio;
		this.usarFichaDespesa = usarFichaDespesa;
		this.obterSaldos = obterSaldos;
		this.refreshCallback = refreshCallback;
		this.rcms = rcms;
		
		// Keeps the total column (6) equal to quantity times unit value while the user edits
		// quantities.
		mdl.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// Only edits of the quantity column are handled. The setValueAt on column 6 below
				// fires a second event for column 6, which this test ignores, so there is no loop.
				// fireTableDataChanged reports all columns as -1, so it is ignored too.
				if (e.getColumn() == 1) {
					for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
						// ao editar a quantidade, recalcular o valor total
						Double quantidade = (Double) mdl.getValueAt(row, 1);
						// Example: a quantity of 3.0 and a unit value of 12.5 put 37.5 into column
						// 6. If either cell is null, the total is left unchanged.
						Double valorUnitario = (Double) mdl.getValueAt(row, 5);
						if (quantidade != null && valorUnitario != null)
							mdl.setValueAt(quantidade * valorUnitario, row, 6);
					} // for
				} // if
			} // tableChanged
		});
		
		Util.addOnColumnEddyDoubleEditor(tblItens.getFont(), tblItens.getColumnModel().getColumn(1));
		Util.addOnColumnEddyDoubleEditor(tblItens.getFont(), tblItens.getColumnModel().getColumn(2));
		Util.addOnColumnEddyDoubleEditor(tblItens.getFont(), tblItens.getColumnModel().getColumn(5));
		Util.addOnColumnEddyDoubleEditor(tblItens.getFont(), tblItens.getColumnModel().getColumn(6));		
	} // RCMSImportarLicitacao
	
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		buttonGroup1 = new javax.swing.ButtonGroup();
		jScrollPane1 = new javax.swing.JScrollPane();
		tblItens = new javax.swing.JTable();
		jRadioButton1 = new javax.swing.JRadioButton();
		jRadioButton2 = new javax.swing.JRadioButton();
		lblImportar = new componente.EddyLinkLabel();
		lblSelecionarTudo = new componente.EddyLinkLabel();
		lblInverter = new componente.EddyLinkLabel();

		tblItens.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
		tblItens.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {
				"Importar", "Qtd.", "Saldo disponível", "Cód. material", "Descrição",
					"Valor unit.", "Valor total", "Fornecedor"
			}
		) {
			// Column classes by index. Cells 3 and 7 actually hold Material and Fornecedor
			// objects, which are shown through their toString.
			Class[] types = new Class [] {
				java.lang.Boolean.class, java.lang.Double.class, java.lang.Integer.class, java.lang.String.class, java.lang.String.class,
					java.lang.Double.class, java.lang.Double.class, java.lang.String.class
			};
			// Only the selection flag and the quantity can be edited; every other cell is filled
			// from the query or computed.
			boolean[] canEdit = new boolean [] {
				true, true, false, false, false, false, false, false
			};

			@Override
			public Class getColumnClass(int columnIndex) {
				return types [columnIndex];
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit [columnIndex];
			}
		});
		jScrollPane1.setViewportView(tblItens);
		tblItens.getColumnModel().getColumn(0).setPreferredWidth(50);
		tblItens.getColumnModel().getColumn(1).setPreferredWidth(70);
		tblItens.getColumnModel().getColumn(2).setPreferredWidth(70);
		tblItens.getColumnModel().getColumn(4).setPreferredWidth(150);
		tblItens.getColumnModel().getColumn(5).setPreferredWidth(80);
		tblItens.getColumnModel().getColumn(6).setPreferredWidth(80);
		tblItens.getColumnModel().getColumn(7).setPreferredWidth(150);

		buttonGroup1.add(jRadioButton1);
		jRadioButton1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
		jRadioButton1.setText("Importar tudo");
		jRadioButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton1ActionPerformed(evt);
			}
		});

		buttonGroup1.add(jRadioButton2);
		jRadioButton2.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
		// Selective import is the starting mode, so the table and the selection labels begin
		// enabled.
		jRadioButton2.setSelected(true);
		jRadioButton2.setText("Importação seletiva");
		jRadioButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton2ActionPerformed(evt);
			}
		});

		lblImportar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/save.png"))); // NOI18N
		lblImportar.setText("Importar registros selecionados");
		lblImportar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
		lblImportar.setName("");
		lblImportar.setOpaque(false);
		lblImportar.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				lblImportarMouseClicked(evt);
			}
		});

		lblSelecionarTudo.setText("Selecionar tudo");
		lblSelecionarTudo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
		lblSelecionarTudo.setName("");
		lblSelecionarTudo.setOpaque(false);
		lblSelecionarTudo.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				lblSelecionarTudoMouseClicked(evt);
			}
		});

		lblInverter.setText("Inverter seleção");
		lblInverter.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
		lblInverter.setName("");
		lblInverter.setOpaque(false);
		lblInverter.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				lblInverterMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 575, Short.MAX_VALUE)
			.addGroup(layout.createSequentialGroup()
			.addComponent(jRadioButton1)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jRadioButton2))
			.addGroup(layout.createSequentialGroup()
			.addComponent(lblImportar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 238, Short.MAX_VALUE)
			.addComponent(lblInverter, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
			.addComponent(lblSelecionarTudo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
			.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
			.addComponent(jRadioButton1)
			.addComponent(jRadioButton2))
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
			.addComponent(lblImportar, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addComponent(lblSelecionarTudo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addComponent(lblInverter, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
			.addContainerGap())
		);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Importar registros selecionados.
	 */
	private void lblImportarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblImportarMouseClicked
		// Nothing is written unless the user confirms.
		String msg = "Tem certeza que deseja importar os itens da Licitação?";
		if (Util.confirmado(msg))
			importar();
	}//GEN-LAST:event_lblImportarMouseClicked

	/**
	 * Importar tudo.
	 */
	private void jRadioButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButton1ActionPerformed
		// Disables the table so the quantities set below cannot be edited afterwards.
		tblItens.setEnabled(false);
		
		// Writes straight into the row vectors without firing model events, so the quantity
		// listener does not run and the total is computed here. Example: a balance of 9.0 at 12.5
		// gives quantity 9.0 and total 112.5.
		for (int i = 0; i < mdl.getRowCount(); i++) {
			Vector row = (Vector) mdl.getDataVector().get(i);
			row.set(0, true);
			double qtd = (Double) row.get(2);
			double valorUnitario = (Double) row.get(5);
			row.set(1, qtd);
			row.set(6, qtd * valorUnitario);
		} // for
		
		lblInverter.setEnabled(false);
		lblSelecionarTudo.setEnabled(false);
	}//GEN-LAST:event_jRadioButton1ActionPerformed

	/**
	 * Importação seletiva.
	 */
	private void jRadioButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButton2ActionPerformed
		// Re-enables editing but leaves the flags and quantities set by "Importar tudo" as they
		// are.
		tblItens.setEnabled(true);
		lblInverter.setEnabled(true);
		lblSelecionarTudo.setEnabled(true);
	}//GEN-LAST:event_jRadioButton2ActionPerformed

	/**
	 * Selecionar tudo.
	 */
	private void lblSelecionarTudoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblSelecionarTudoMouseClicked
		// Marks every row by changing the vector directly, then one fireTableDataChanged below
		// refreshes the view.
		for (int i = 0; i < mdl.getRowCount(); i++) {
			Vector row = (Vector) mdl.getDataVector().get(i);
			row.set(0, true);
		} // for
		mdl.fireTableDataChanged();
	}//GEN-LAST:event_lblSelecionarTudoMouseClicked

	/**
	 * Inverter seleção.
	 */
	private void lblInverterMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblInverterMouseClicked
		for (int i = 0; i < mdl.getRowCount(); i++) {
			Vector row = (Vector) mdl.getDataVector().get(i);
			// A null flag counts as unselected, so it becomes true.
			Boolean b = (Boolean) row.get(0);
			if (b == null)
				b = false;
			
			row.set(0, ! b);
		} // for
		mdl.fireTableDataChanged();
	}//GEN-LAST:event_lblInverterMouseClicked

	/**
	 * Limpar tela e desabilitar a importação.
	 */
	void clearAndDisable() {
		// Clearing id_rcms and disabling lblImportar stop an import from running against the
		// previous requisição until setProcesso is called again.
		id_rcms = null;
		mdl.getDataVector().clear();
		tblItens.setEnabled(false);
		lblImportar.setEnabled(false);
	}

	/**
	 * Importar itens da Licitação.
	 */
	private void importar() {
		try {
			// One transaction covers all rows. Each validation failure below rolls back the whole
			// import, including rows already written, and returns.
			Connection c = acesso.novaTransacao();
			// Read once before the loop. Each accepted row then subtracts its total, so later rows
			// are checked against what is left.
			double[] saldosFicha = usarFichaDespesa ? obterSaldos.obter(): null;
			
			try {
				for (int i = 0; i < mdl.getRowCount(); i++) {
					Vector row = (Vector) mdl.getDataVector().get(i);
					// Unboxes the flag, so a row's selection cell must hold a Boolean.
					if ((Boolean) row.get(0)) {
						Fornecedor f = (Fornecedor) row.get(7);
						
						// inserir o registro do Fornecedor se ainda não existe
						String sql = "select count(1) from RCMS_FORNECEDOR where ID_FORNECEDOR ="
								+ " " + f.id_fornecedor + " and ID_ORGAO = " 
								+ Util.quotarStr(id_orgao) + " and ID_EXERCICIO"
								+ " = " + id_exercicio + " and ID_RCMS = " + id_rcms;
						
						// A supplier is added to the requisição only once, with VENCEDOR 'N'. This
						// happens before the quantity checks, so a selected row with quantity 0
						// still adds its supplier.
						if (acesso.getPrimeiroValorInt(c, sql) == 0) {
							sql = "insert into RCMS_FORNECEDOR (ID_EXERCICIO, ID_ORGAO,"
									+ " ID_RCMS, ID_FORNECEDOR, VENCEDOR)"
									+ " values (?, ?, ?, ?, ?)";
							PreparedStatement ps = c.prepareStatement(sql);
							ps.setInt(1, id_exercicio);
							ps.setString(2, id_orgao);
							ps.setInt(3, id_rcms);
							ps.setInt(4, f.id_fornecedor);
							ps.setString(5, "N");
							ps.executeUpdate();
							ps.close();
						}
						
						Material m = (Material) row.get(3);
						
						double quantidade = (Double) row.get(1);
						double saldoDisponivel = (Double) row.get(2);
						
						// Example: quantity 10 against a balance of 9 aborts the whole import. A
						// quantity equal to the balance is accepted.
						if (quantidade > saldoDisponivel) {
							Util.mensagemAlerta("A quantidade é maior que o saldo disponível!");
							c.rollback();
							return;
						}
						
						// Rows with quantity 0 write no item and no value record.
						if (quantidade != 0) {
							// obter acesso à tabela RCMS_ITEM e apagar item 
							// (registro) antes de inserir para evitar duplicidade
							sql = "delete from RCMS_ITEM where ID_RCMS = " + id_rcms + " and "
										+ "ID_EXERCICIO = " + id_exercicio + " and "
										+ "ID_ORGAO = " + Util.quotarStr(id_orgao) + " and "
										+ "ID_MATERIAL = " + Util.quotarStr(m.id_material) + " and "
										+ "ID_ESTOQUE = " + id_estoque;
							// Deletes any item of the same material and stock already in this
							// requisição, so importing again replaces it instead of adding a
							// second line.
							Statement s = c.createStatement();
							s.executeUpdate(sql);
							s.close();	
							
							sql = "insert into RCMS_ITEM (ID_REGRCMS, QUANTIDADE,"
									+ " UNIDADE, DESCRICAO, ID_RCMS, ID_EXERCICIO,"
									+ " ID_ORGAO, ID_MATERIAL, ID_ESTOQUE) values"
									+ " (?, ?, ?, ?, ?, ?, ?, ?, ?)";
							
							PreparedStatement ps = c.prepareStatement(sql);
							// The new item key comes from the GEN_RCMS_ITEM generator on the same
							// connection, and the value record below reuses it.
							int id_regrcms = Acesso.generatorFirebird(c, "GEN_RCMS_ITEM");
							ps.setInt(1, id_regrcms);
							ps.setDouble(2, quantidade);
							ps.setString(3, m.unidade);
							ps.setString(4, m.descricao);
							ps.setInt(5, id_rcms);
							ps.setInt(6, id_exercicio);
							ps.setString(7, id_orgao);
							ps.setString(8, m.id_material);
							ps.setInt(9, id_estoque);
							ps.executeUpdate();
							ps.close();
							
							double valorUnitario = (Double) row.get(5);
							// Adds 0.00005, half of the fourth decimal place, before passing the
							// product to Util.truncarValor with 4 decimal places.
							double total = Util.truncarValor(quantidade * valorUnitario + 0.00005, 4);							
							
							if (usarFichaDespesa) {
								// saldosFicha[0] is the dotação and [1] the cota (obterSaldosFicha). The cota is
								// enforced only while rcms.txtCota is visible; the dotação is
								// always enforced.
								if (total > saldosFicha[1] && rcms.txtCota.isVisible()) {
									Util.mensagemAlerta("Cota insuficiente para a importação!");
									c.rollback();
									return;
								}
								
								if (total > saldosFicha[0]) {
									Util.mensagemAlerta("Dotação insuficiente para a importação!");
									c.rollback();
									return;									
								}
								
								// Example: with a dotação of 1000 and a cota of 600, totals of 400
								// and then 300 leave 600 and 200 after the first row. The second
								// row then fails on the cota if txtCota is visible, or passes the
								// dotação and leaves 300 and -100.
								saldosFicha[0] -= total;
								saldosFicha[1] -= total;
							}
							
							// Records the row's supplier as the winner (VENCEDOR 'S') of the new
							// item, at the computed total.
							sql = "insert into RCMS_FORNECE_ITEM (ID_REGRCMS, ID_EXERCICIO, ID_ORGAO,"
									+ " ID_RCMS, ID_FORNECEDOR, VALOR, VENCEDOR) values"
									+ " (?, ?, ?, ?, ?, ?, ?)";
							ps = c.prepareStatement(sql);
							ps.setInt(1, id_regrcms);
							ps.setInt(2, id_exercicio);
							ps.setString(3, id_orgao);
							ps.setInt(4, id_rcms);
							ps.setInt(5, f.id_fornecedor);
							ps.setDouble(6, total);
							ps.setString(7, "S");
							ps.executeUpdate();
							ps.close();
						} // if (quantidade != 0)
					} // if (row.get(0) == true)
				} // for (int i = 0; i < mdl.getRowCount(); i++)
				
				// Commits only after every selected row has passed; the refresh callback runs
				// after the success message.
				c.commit();
				Util.mensagemInformacao("Importação realizada com sucesso!");
				refreshCallback.acao();
			} finally {
				// Runs on both the early returns after a rollback and on exceptions. Any exception
				// is then reported by the outer catch.
				c.close();
			}
		} catch (Exception ex) {
			Util.erro("Falha ao importar licitação.", ex);
		} // try
	} // importar
	
	/**
	 * Table cell value for column 7. toString returns exibicao so the table shows the name, while
	 * importar reads id_fornecedor.
	 */
	private class Fornecedor {
		String exibicao;
		int id_fornecedor;		
		
		@Override
		public String toString() {
			return exibicao;
		}
	} // Fornecedor
	
	/**
	 * Table cell value for column 3. It shows the masked code but carries the raw id, unit and
	 * description that importar writes into RCMS_ITEM.
	 */
	private class Material {
		String exibicao;
		String id_material;
		String unidade;
		String descricao;

		@Override
		public String toString(){
			return exibicao;
		}
	} // Material
	
	/**
	 * Obtem itens da licitação e exibir em uma 
	 * tabela com seleção de importação.
	 */
	void setProcesso(int id_rcms, int id_estoque, String processo, String contrato) {
		// processo must be non-null and at least four characters long. The masked form built below
		// splits off its last four characters, and that happens before the try, so a shorter value
		// throws to the caller. Example: "00123456" also matches "0012/3456".
		lblImportar.setEnabled(true);
		// Old rows are dropped before loading, so calling this again replaces the table contents.
		mdl.getDataVector().clear();
		this.id_rcms = id_rcms;
		this.id_estoque = id_estoque;
		
		// stub para contornar o problema do processo licitatório
		// já gravado no banco com a máscara
		String processoMascarado = processo.substring(0, processo.length() - 4) + "/" +
			processo.substring(processo.length() - 4);

		try {			
			Connection c = acesso.novaTransacao();
			
			try {
				// With a contract, only suppliers of that contract in the same órgão are kept.
				// Without one, the join is left out.
				String joinContrato = contrato != null ?
					"inner join CONTABIL_CONTRATO C on C.ID_CONTRATO = " + Util.quotarStr(contrato) + " and C.ID_FORNECEDOR = F.ID_FORNECEDOR and " +
					"C.ID_ORGAO = F.ID_ORGAO\n" : "";
			
				// Correlated per result row: sums the quantities of this material already
				// requested in non-deleted requisições of the same process. Only items with a
				// winning supplier record count, and the sum is 0 when there are none.
				String sqlQtdeJaRequisitado = 
					"coalesce((select sum(RI.QUANTIDADE) from RCMS R\n" +
					"inner join RCMS_ITEM RI on RI.ID_RCMS = R.ID_RCMS and\n" +
					"     RI.ID_ORGAO = R.ID_ORGAO and RI.ID_EXERCICIO = R.ID_EXERCICIO\n" +
					"inner join RCMS_FORNECE_ITEM RFI on RFI.ID_RCMS = R.ID_RCMS and\n" +
					"     RFI.ID_ORGAO = R.ID_ORGAO and RFI.ID_EXERCICIO = R.ID_EXERCICIO\n" +
					"     and RFI.VENCEDOR = 'S' and RFI.ID_REGRCMS = RI.ID_REGRCMS\n" +
					"where R.ID_PROCESSO = LP.PROCESSO and R.EXCLUIDA = 'N' and RI.ID_MATERIAL = PI.ID_MATERIAL), 0)";					
				
				// Matches the process number both as given and in its masked form, and keeps only
				// cotação rows with VENCEDOR = 2 from the current órgão.
				String sql = "select PI.QUANTIDADE AS QTD_ORIGINAL, " + sqlQtdeJaRequisitado + 
					" as QTD_UTILIZADA, PI.ID_MATERIAL, M.DESCRICAO,\n" +
					"     LC.VL_UNITARIO, F.NOME, LC.ID_FORNECEDOR, M.UNIDADE from LICITACAO_PROCESSO LP\n" +
					"inner join LICITACAO_COTACAO LC on LC.ID_PROCESSO = LP.ID_PROCESSO\n" +
					"     and LC.ID_MODALIDADE = LP.ID_MODALIDADE and LC.ID_EXERCICIO = LP.ID_EXERCICIO and\n" +
					"     LC.ID_ORGAO = LP.ID_ORGAO\n" + 
					"inner join LICITACAO_PROCESSO_ITEM PI on PI.ID_PROCESSO_ITEM = LC.ID_PROCESSO_ITEM\n" +
					"inner join ESTOQUE_MATERIAL M on M.ID_MATERIAL = PI.ID_MATERIAL\n" +
					"inner join FORNECEDOR F on LC.ID_FORNECEDOR = F.ID_FORNECEDOR and\n" +
					"     LC.ID_ORGAO = F.ID_ORGAO\n" +
					joinContrato +
					"where (LP.PROCESSO = " + Util.quotarStr(processo) + " or\n" +
					"     LP.PROCESSO = " + Util.quotarStr(processoMascarado) + ") and LC.VENCEDOR = 2\n" +
					"     and LP.ID_ORGAO = " + Util.quotarStr(id_orgao);
				
				ResultSet rs = c.createStatement().executeQuery(sql);
				while (rs.next()) {
					Vector row = new Vector();
					// Every loaded row starts selected.
					row.add(true);
					
					double qtdOriginal = rs.getDouble("QTD_ORIGINAL");
					double qtdUtilizada = rs.getDouble("QTD_UTILIZADA");
					
					double percentualAjustado = 0;
					// Reads the contract's quantity adjustment percentage. It stays 0 when no
					// contract row is found.
					sql = "select COALESCE(VL_AJUSTE_QTD_ITEM, 0)\n" + 
						"from CONTABIL_CONTRATO\n" +
						"where (ID_CONTRATO = " + Util.quotarStr(contrato) + "\n" +
						") and ID_ORGAO = " + Util.quotarStr(id_orgao);			
					
					EddyDataSource.Query qry = acesso.newQuery(sql);
					if (qry.next())
						percentualAjustado = qry.getDouble(1);
					
					// The cast to int drops the fraction. Example: an original 10 with 25% gives
					// 12.5; minus 3 already used gives 9.5, stored as 9.0.
					double saldoItem = (int) (qtdOriginal * ((percentualAjustado / 100) + 1) - qtdUtilizada);
					row.add(saldoItem);
					// The same balance fills both the quantity (column 1) and the available
					// balance (column 2), so every item initially offers its full balance.
					row.add(saldoItem);
					Material material = new Material();
					material.exibicao = Util.mascarar("###.####", rs.getString("ID_MATERIAL")); 
					material.id_material = rs.getString("ID_MATERIAL");
					material.unidade = rs.getString("UNIDADE");
					material.descricao = rs.getString("DESCRICAO");
					row.add(material);
					// The description is stored twice: untrimmed inside Material for the insert,
					// and trimmed in column 4 for display.
					row.add(rs.getString("DESCRICAO").trim());
					row.add(rs.getDouble("VL_UNITARIO"));
					// The initial total is the unit value times the full balance, matching the
					// quantity just set.
					row.add(rs.getDouble("VL_UNITARIO") * saldoItem);
					
					Fornecedor fornecedor = new Fornecedor();				
					fornecedor.exibicao = rs.getString("NOME").trim();
					fornecedor.id_fornecedor = rs.getInt("ID_FORNECEDOR");
					row.add(fornecedor);				
					
					// addRow fires an insert event, not a column 1 update, so the quantity
					// listener does not recompute this total.
					mdl.addRow(row);
				} // while
				
				// Set again after loading because clearAndDisable may have disabled the table.
				tblItens.setEnabled(true);
			} finally {
				c.close();
			}
		} catch (Exception ex) {
			Util.erro("Falha ao obter itens da licitação.", ex);
		} // try
	} // setProcesso
	
	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JRadioButton jRadioButton1;
	private javax.swing.JRadioButton jRadioButton2;
	private javax.swing.JScrollPane jScrollPane1;
	public componente.EddyLinkLabel lblImportar;
	public componente.EddyLinkLabel lblInverter;
	public componente.EddyLinkLabel lblSelecionarTudo;
	private javax.swing.JTable tblItens;
	// End of variables declaration//GEN-END:variables
	
}
