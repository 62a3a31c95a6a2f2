/*
 * Builds a one-sheet XLS supplier form and later reads a filled copy back into the supplier
 * screen. exportarEstrutura reads the name, phone, e-mail and site for id_orgao from
 * CONTABIL_ORGAO and writes them as a header. It then lays out labelled rows 6 to 24, each with an
 * empty middle column for the supplier to fill, and saves the workbook to a file picked in a save
 * dialog. importarXls opens a picked XLS, reads column 1 of rows 6 to 23 on its first sheet and
 * copies each value into the matching field of the given FornecedorCad. The methods share no
 * state, but both depend on the same fixed row numbers, so moving a row in one needs the same
 * change in the other.
 */
package comum.cadastro.fornecedor;

import componente.Acesso;
import componente.Util;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * Holds no state; both methods are static and package-private, and each takes the parent window so
 * its file dialog is modal to it.
 */
public class FormularioXls {

	/**
	 * Opens a connection, asks for a target file, builds every style and row in memory, then
	 * writes the workbook in one step, so nothing reaches disk unless the whole sheet was built
	 * without an exception.
	 */
	static void exportarEstrutura(Window pai, Acesso acesso, String id_orgao) {
		try {
			// The connection is opened before the dialog and closed by the finally at 355, whether
			// the user saves, cancels or an exception is thrown.
			Connection c = acesso.novaTransacao();
			try {
				// definição do nome do arquivo excel
				JFileChooser jFileChooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Planilha do Excel (*.xls)", "xls");
				jFileChooser.setFileFilter(filter);

				// Cancelling skips the whole body: no file is written and no message is shown.
				if (jFileChooser.showSaveDialog(pai) == JFileChooser.APPROVE_OPTION) {
					// The file is used exactly as chosen; the extension filter only limits what
					// the dialog lists and does not append ".xls" to a typed name.
					File f = jFileChooser.getSelectedFile();

					HSSFWorkbook workbook = new HSSFWorkbook();
					// Criação de uma aba dentro do excel
					HSSFSheet sheet = workbook.createSheet();
					// Print setup: the sheet is scaled to one page and centred horizontally.
					sheet.setFitToPage(true);
					sheet.setHorizontallyCenter(true);
					HSSFRow row = null;

					// cria estilo do formulario
					HSSFCellStyle estiloCabecalho = workbook.createCellStyle();
					HSSFFont fonteCabecalho = workbook.createFont();
					fonteCabecalho.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);// bold
					fonteCabecalho.setItalic(true);// italico
					estiloCabecalho.setFont(fonteCabecalho);
					estiloCabecalho.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);// para pintar fundo
					estiloCabecalho.setFillForegroundColor(HSSFColor.GREY_40_PERCENT.index);// cor de fundo
					estiloCabecalho.setAlignment(HSSFCellStyle.ALIGN_LEFT);// alinhamento

					HSSFCellStyle estiloFornecedorCnpjLinha1 = workbook.createCellStyle();
					// cloneStyleFrom copies the base font too, so each style gets its own new font
					// before changing weight or italics; editing fonteCabecalho instead would
					// restyle every cell that uses it.
					estiloFornecedorCnpjLinha1.cloneStyleFrom(estiloCabecalho);

					HSSFFont fonteFornecedorCnpjLinha1 = workbook.createFont();
					fonteFornecedorCnpjLinha1.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);// nao bold
					fonteFornecedorCnpjLinha1.setItalic(false);// nao italico
					estiloFornecedorCnpjLinha1.setFont(fonteFornecedorCnpjLinha1);
					estiloFornecedorCnpjLinha1.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);

					HSSFCellStyle estiloNomeFornecedorLinha2 = workbook.createCellStyle();
					estiloNomeFornecedorLinha2.cloneStyleFrom(estiloCabecalho);

					HSSFFont fonteNomeFornecedorLinha2 = workbook.createFont();
					fonteNomeFornecedorLinha2.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);// nao bold
					fonteNomeFornecedorLinha2.setItalic(true); // italico
					estiloNomeFornecedorLinha2.setFont(fonteNomeFornecedorLinha2);
					estiloNomeFornecedorLinha2.setFillForegroundColor(HSSFColor.GREY_40_PERCENT.index);

					// Bold, right-aligned label style; the form uses it for Tipo, CPF/CNPJ, Nome,
					// Telefone, Endereço, Bairro, Cidade, Número, CEP and UF.
					HSSFCellStyle estiloCamposCampo = workbook.createCellStyle();
					estiloCamposCampo.cloneStyleFrom(estiloCabecalho);

					HSSFFont fonteCamposCampo = workbook.createFont();
					fonteCamposCampo.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);// bold
					fonteCamposCampo.setItalic(false); // nao italico
					estiloCamposCampo.setFont(fonteCamposCampo);
					estiloCamposCampo.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
					estiloCamposCampo.setAlignment(HSSFCellStyle.ALIGN_RIGHT);// alinhamento direita

					// Same as estiloCamposCampo except the font is not bold; used for the
					// remaining labels.
					HSSFCellStyle estiloCampoObrigatorio = workbook.createCellStyle();
					estiloCampoObrigatorio.cloneStyleFrom(estiloCabecalho);

					HSSFFont fonteCampoObrigatorio = workbook.createFont();
					fonteCampoObrigatorio.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
					fonteCampoObrigatorio.setItalic(false);
					estiloCampoObrigatorio.setFont(fonteCampoObrigatorio);
					estiloCampoObrigatorio.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
					estiloCampoObrigatorio.setAlignment(HSSFCellStyle.ALIGN_RIGHT);// alinhamento direita

					HSSFCellStyle estiloNotas = workbook.createCellStyle();
					estiloNotas.cloneStyleFrom(estiloCabecalho);

					HSSFFont fonteNotas = workbook.createFont();
					fonteNotas.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);// nao bold
					fonteNotas.setItalic(true); // italico
					estiloNotas.setFont(fonteNotas);
					estiloNotas.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
					estiloNotas.setAlignment(HSSFCellStyle.ALIGN_LEFT);// alinhamento esquerda

					HSSFCellStyle estiloRodape = workbook.createCellStyle();
					estiloRodape.cloneStyleFrom(estiloCabecalho);
					
					HSSFFont fonteRodape = workbook.createFont();
					fonteRodape.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);// bold
					// The footer alone has an explicit size of 8 points; every other font keeps
					// the workbook default.
					fonteRodape.setFontHeightInPoints((short)8); // para mudar o tamanho da letra
					fonteRodape.setItalic(true);
					estiloRodape.setFont(fonteRodape);
					estiloRodape.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
					estiloRodape.setAlignment(HSSFCellStyle.ALIGN_RIGHT);// alinhamento direita

					// Inicio do preenchimento do formulario
					row = sheet.createRow((short) 0);
					HSSFCell cell = row.createCell(0);

					// seleciona o tamanho da coluna
					sheet.setColumnWidth(1, 17000);
					sheet.setColumnWidth(0, 6500);
					sheet.setColumnWidth(2, 6500);
					
					// mescla de celulas
					sheet.addMergedRegion( new CellRangeAddress(0, 0, 0, 2));
					sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, 2));
					sheet.addMergedRegion(new CellRangeAddress(2, 2, 0, 2));
					sheet.addMergedRegion(new CellRangeAddress(3, 3, 0, 2));
					sheet.addMergedRegion(new CellRangeAddress(4, 4, 0, 2));
					sheet.addMergedRegion(new CellRangeAddress(5, 5, 0, 2));
					sheet.addMergedRegion(new CellRangeAddress(25, 25, 0, 2));

					// Columns 0 and 2 of the form rows get a grey fill below, while column 1 cells
					// are created without a style, so the unshaded column is the one to edit.
					cell.setCellValue("As colunas cinzas são apenas delimitadoras e não devem ser editadas.");
					cell.setCellStyle(estiloCabecalho);

					// Insere os dados do órgão
					String sql = "select NOME, TELEFONE, EMAIL, SITE from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(id_orgao);
					ResultSet rs = c.createStatement().executeQuery(sql);
					// Only the first row of the result is used; its columns feed rows 1 to 3 of
					// the header.
					rs.next();
					
					row = sheet.createRow(1);
					cell = row.createCell(0);
					cell.setCellStyle(estiloFornecedorCnpjLinha1);
					cell.setCellValue(rs.getString("NOME"));
					// The site link is attached only when SITE is non-blank; the empty branch
					// leaves the name as plain text.
					HSSFHyperlink hyperlink = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
					if (rs.getString("SITE")==null || rs.getString("SITE").trim().length()==0) {}
					else {
						hyperlink.setAddress(rs.getString("SITE"));
				    	cell.setHyperlink(hyperlink);
				    }
					
					row = sheet.createRow(2);
					cell = row.createCell(0);
					cell.setCellStyle(estiloFornecedorCnpjLinha1);
					cell.setCellValue("Telefone: "+rs.getString("TELEFONE"));
					
					row = sheet.createRow(3);
					cell = row.createCell(0);
					cell.setCellStyle(estiloFornecedorCnpjLinha1);
					cell.setCellValue("E-mail: "+rs.getString("EMAIL"));
					// A new hyperlink object is created for the e-mail cell, using the e-mail link
					// type, and attached only when EMAIL is non-blank.
					hyperlink = new HSSFHyperlink(HSSFHyperlink.LINK_EMAIL);
					if (rs.getString("EMAIL")==null || rs.getString("EMAIL").trim().length()==0) {}
					else {
						hyperlink.setAddress(rs.getString("EMAIL"));
				    	cell.setHyperlink(hyperlink);
				    }
					
					row = sheet.createRow(4);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCabecalho);
					cell.setCellValue("Formulário cadastral de fornecedor");
					
					row = sheet.createRow(5);
					cell = row.createCell(0);
					cell.setCellStyle(estiloNomeFornecedorLinha2);
					cell.setCellValue("Preencha as colunas indicadas e envie o arquivo no formato XLS (Office 97/XP/2003)");

					// Each form row has the label in column 0, a blank entry cell in column 1 and
					// a note in column 2; importarXls reads column 1 of these same row numbers.
					row = sheet.createRow(6);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("Tipo de Pessoa:");
					// The column 1 cell is created and immediately replaced in the variable,
					// leaving an existing cell with the default style as the input area.
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);
					cell.setCellValue("1 - Física; 2 - Jurídica");

					row = sheet.createRow(7);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("CPF/CNPJ:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);
					cell.setCellValue("Somente números");

					row = sheet.createRow(8);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("Nome/Razão Social:");
					cell = row.createCell(1);
					// Rows without a note still style column 2, so the grey band stays continuous
					// down the form.
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(9);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCampoObrigatorio);
					cell.setCellValue("Fantasia:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);
					
					row = sheet.createRow(10);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("Telefone:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);
					cell.setCellValue("Somente números");
					
					row = sheet.createRow(11);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCampoObrigatorio);
					cell.setCellValue("Fax:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);
					cell.setCellValue("Somente números");

					row = sheet.createRow(12);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("Endereço:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(13);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("Bairro:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(14);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("Cidade:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(15);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("Número:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(16);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("CEP:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);
					
					row = sheet.createRow(17);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCamposCampo);
					cell.setCellValue("UF:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(18);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCampoObrigatorio);
					cell.setCellValue("Salário/Renda:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(19);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCampoObrigatorio);
					cell.setCellValue("Inscrição Municipal:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(20);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCampoObrigatorio);
					cell.setCellValue("Inscrição Estadual:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(21);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCampoObrigatorio);
					cell.setCellValue("E-mail:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(22);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCampoObrigatorio);
					cell.setCellValue("Homepage:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(23);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCampoObrigatorio);
					cell.setCellValue("Finalidade:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					row = sheet.createRow(24);
					cell = row.createCell(0);
					cell.setCellStyle(estiloCampoObrigatorio);
					cell.setCellValue("Atividade:");
					cell = row.createCell(1);
					cell = row.createCell(2);
					cell.setCellStyle(estiloNotas);

					// Footer row 25 is merged across all three columns and carries a fixed URL
					// link in the small right-aligned style.
					row = sheet.createRow(25);
					cell = row.createCell(0);
					cell.setCellStyle(estiloRodape);
					cell.setCellValue("Sistemas Modelo Ltda");
					hyperlink = new HSSFHyperlink(HSSFHyperlink.LINK_URL);
					hyperlink.setAddress("www.sistemasmodelo.example");
			    	cell.setHyperlink(hyperlink);

					// Names the only sheet; importarXls reads sheet 0 by position and does not
					// check this name.
					workbook.setSheetName(0, "Dados do fornecedor");

					// The stream is closed in the finally even if write fails; the success message
					// is shown only after a write that did not throw.
					FileOutputStream fileOutputStream = new FileOutputStream(f);
					try {
						workbook.write(fileOutputStream);
					} finally {
						fileOutputStream.close();
					}
					Util.mensagemInformacao("Formulário salvo com sucesso!");
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			// Any exception from the query, the workbook or the file write ends here with one
			// generic message; the connection has already been closed.
			Util.erro("Falha ao exportar.", e);
		}
	}
	
	
	/*
	 * Preenche o cadastro do fornecedor com os dados do formulário em Excel
	 */
	static void importarXls(Window pai, Acesso acesso, String id_orgao, FornecedorCad fornecedorCad) {
		try {
			JFileChooser jFileChooser = new JFileChooser();
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Planilha do Excel (*.xls)", "xls");
			jFileChooser.setFileFilter(filter);
			if (jFileChooser.showOpenDialog(pai) == JFileChooser.APPROVE_OPTION) {
				File f = jFileChooser.getSelectedFile();
				// The stream stays open only while the workbook is parsed and the cells are read;
				// the finally at 489 closes it in every case.
				FileInputStream fis = new FileInputStream(f);
				try {
					HSSFWorkbook workbook = new HSSFWorkbook(fis);
					// Always reads the first sheet, whatever its name.
					HSSFSheet sheet = workbook.getSheetAt(0);
					String valor;
					
					// Each field has its own try: a missing row makes getRow return null and
					// throw, and a text read on a numeric cell throws, so only that field is
					// skipped.
					try { 
						// A "1" typed into a numeric cell in Excel arrives as
						// 1.0, so the int cast turns it back into "1" before comparing. Any other
						// cell type is read as text.
						if(sheet.getRow(6).getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							valor = (int)sheet.getRow(6).getCell(1).getNumericCellValue()+"";
						} else {
							valor = sheet.getRow(6).getCell(1).getStringCellValue();
						}
						// "1" selects index 1 and "2" selects index 0 of txtTipo; any other value,
						// such as "3" or blank, leaves the combo unchanged.
						if(valor.trim().equals("1")){
							fornecedorCad.txtTipo.setSelectedIndex(1);
						} else if(valor.trim().equals("2")){
							fornecedorCad.txtTipo.setSelectedIndex(0);
						}
					} catch (Exception e) {
					}
					
					// A long rather than an int keeps long numbers: a 14-digit CNPJ typed as
					// 12345678000199 exceeds the int maximum of 2147483647 but casts to long and
					// prints whole; any fraction is dropped.
					try { 
						if(sheet.getRow(7).getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							valor = (long)sheet.getRow(7).getCell(1).getNumericCellValue()+"";
						} else {
							valor = sheet.getRow(7).getCell(1).getStringCellValue();
						}
						fornecedorCad.txtCPFCNPJ.setText(valor.trim());
					} catch (Exception e) {
					}

					// Name and Fantasia are read as text only; a numeric cell throws and that
					// field is skipped.
					try { valor = sheet.getRow(8).getCell(1).getStringCellValue();fornecedorCad.txtNome.setText(valor.trim());} catch (Exception e) {}

					try { valor = sheet.getRow(9).getCell(1).getStringCellValue();fornecedorCad.txtFantasia.setText(valor.trim());} catch (Exception e) {}

					// Phone and fax follow the CPF/CNPJ pattern: numeric cells are cast to long,
					// text cells are taken as typed, and both are trimmed.
					try { 
						if(sheet.getRow(10).getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							valor = (long)sheet.getRow(10).getCell(1).getNumericCellValue()+"";
						} else {
							valor = sheet.getRow(10).getCell(1).getStringCellValue();
						}
						fornecedorCad.txtFone.setText(valor.trim());
					} catch (Exception e) {
					}
					try { 
						if(sheet.getRow(11).getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							valor = (long)sheet.getRow(11).getCell(1).getNumericCellValue()+"";
						} else {
							valor = sheet.getRow(11).getCell(1).getStringCellValue();
						}
						fornecedorCad.txtFax.setText(valor.trim());
					} catch (Exception e) {
					}
					// Address, district and city are text only and trimmed.
					try { valor = sheet.getRow(12).getCell(1).getStringCellValue();fornecedorCad.txtEndereco.setText(valor.trim());} catch (Exception e) {}
					try { valor = sheet.getRow(13).getCell(1).getStringCellValue();fornecedorCad.txtBairro.setText(valor.trim());} catch (Exception e) {}
					try { valor = sheet.getRow(14).getCell(1).getStringCellValue();fornecedorCad.txtCidade.setText(valor.trim());} catch (Exception e) {}
					
					// Number and CEP also accept numeric cells through the long cast, so a CEP
					// typed as 70040010 arrives as "70040010".
					try { 
						if(sheet.getRow(15).getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							valor = (long)sheet.getRow(15).getCell(1).getNumericCellValue()+"";
						} else {
							valor = sheet.getRow(15).getCell(1).getStringCellValue();
						}
						fornecedorCad.txtNumero.setText(valor.trim());
					} catch (Exception e) {
					}
					
					try { 
						if(sheet.getRow(16).getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							valor = (long)sheet.getRow(16).getCell(1).getNumericCellValue()+"";
						} else {
							valor = sheet.getRow(16).getCell(1).getStringCellValue();
						}
						fornecedorCad.txtCEP.setText(valor.trim());
					} catch (Exception e) {
					}
					
					// UF is matched against the combo items by Util.selecionarItemCombo, untrimmed
					// and text only.
					try { valor = sheet.getRow(17).getCell(1).getStringCellValue();Util.selecionarItemCombo(valor,fornecedorCad.txtUF);} catch (Exception e) {}
					
					// Salary is the only numeric field not cast to an integer; the double goes to
					// Util.parseSqlToBrFloat, and the result is set without trimming.
					try { 
						if(sheet.getRow(18).getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							valor = Util.parseSqlToBrFloat(sheet.getRow(18).getCell(1).getNumericCellValue());
						} else {
							valor = sheet.getRow(18).getCell(1).getStringCellValue();
						}
						fornecedorCad.txtSalario.setText(valor);
					} catch (Exception e) {
					}
					
					// Both registration numbers use the long cast for numeric cells but, unlike
					// the earlier fields, are stored without trim.
					try { 
						if(sheet.getRow(19).getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							valor = (long)sheet.getRow(19).getCell(1).getNumericCellValue()+"";
						} else {
							valor = sheet.getRow(19).getCell(1).getStringCellValue();
						}
						fornecedorCad.txtInscMunicipal.setText(valor);
					} catch (Exception e) {
					}

					try { 
						if(sheet.getRow(20).getCell(1).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							valor = (long)sheet.getRow(20).getCell(1).getNumericCellValue()+"";
						} else {
							valor = sheet.getRow(20).getCell(1).getStringCellValue();
						}
						fornecedorCad.txtInscEstadual.setText(valor);
					} catch (Exception e) {
					}

					// E-mail, homepage and Finalidade are read as text only and stored untrimmed;
					// Finalidade goes into txtHistorico1.
					try { valor = sheet.getRow(21).getCell(1).getStringCellValue();fornecedorCad.txtEmail.setText(valor);} catch (Exception e) {}
					try { valor = sheet.getRow(22).getCell(1).getStringCellValue();fornecedorCad.txtUrl.setText(valor);} catch (Exception e) {}
					try { valor = sheet.getRow(23).getCell(1).getStringCellValue();fornecedorCad.txtHistorico1.setText(valor);} catch (Exception e) {}

				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			// Only failures to open or parse the file reach this handler; errors in single fields
			// were already swallowed above.
			Util.erro("Falha ao importar formulário.", e);
		}
	}
}
