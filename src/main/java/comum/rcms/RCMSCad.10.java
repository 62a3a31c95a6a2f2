package comum.rcms;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Form for one RCMS record. It has a hidden warning bar on top, a bottom strip with the save
 * buttons and the dotação/cota balances, and four tabs in the center. It extends ModeloCadastro.
 */
public class RCMSCad extends ModeloCadastro {

    /**
     * All components are created first because the layout code below refers to them. Every
     * listener only delegates to the named handler method.
     */
    private void initComponents() {

        jPanel3 = new JPanel();
        jLabel5 = new JLabel();
        lblMensagemRcms = new JLabel();
        pnlBaixo3 = new JPanel();
        btnSalvar = new JButton();
        btnCancelar = new JButton();
        btnIncluir = new JButton();
        jLabel6 = new JLabel();
        txtMsg = new JLabel();
        pnlSaldo = new JPanel();
        jLabel34 = new JLabel();
        jLabel35 = new JLabel();
        txtOrcada = new EddyNumericField();
        txtSaldoFicha = new EddyNumericField();
        lblCota1 = new JLabel();
        lblCota2 = new JLabel();
        txtCota = new EddyNumericField();
        txtSaldoCota = new EddyNumericField();
        lblAjuda1 = new EddyLinkLabel();
        tabPrincipal = new JTabbedPane();
        pnlCorpo = new JPanel();
        jPanel4 = new JPanel();
        btnAdicionarFornecedor = new JButton();
        jButton1 = new JButton();
        btnPesquisar = new JButton();
        btnSalvarSomente = new JButton();
        btnDesbloquear = new JButton();
        pnlCabecalho = new JPanel();
        jPanel1 = new JPanel();
        pnlLabelDespesa = new JPanel();
        jLabel18 = new JLabel();
        jLabel20 = new JLabel();
        jLabel21 = new JLabel();
        pnlDespesa = new JPanel();
        txtFicha = new JComboBox();
        txtUnidade = new JTextField();
        txtRecurso = new JTextField();
        txtCodSubelemento = new EddyFormattedTextField();
        txtSubelemento = new JComboBox();
        jLabel22 = new JLabel();
        jLabel24 = new JLabel();
        txtAplicacaoFicha = new JTextField();
        txtCodFicha = new EddyNumericField();
        jLabel26 = new JLabel();
        comboFinalidade = new JComboBox();
        jLabel27 = new JLabel();
        comboReserva = new JComboBox();
        jSeparator6 = new JSeparator();
        lblNumero = new JLabel();
        txtNumero = new JTextField();
        chkAutorizado = new JCheckBox();
        jLabel2 = new JLabel();
        txtData = new EddyFormattedTextField();
        jLabel25 = new JLabel();
        txtCodDestino = new EddyNumericField();
        txtDestino = new JTextField();
        jLabel13 = new JLabel();
        txtCodPrazo = new JTextField();
        jLabel23 = new JLabel();
        txtTipo = new JComboBox();
        jLabel4 = new JLabel();
        txtModalidade = new JComboBox();
        jLabel17 = new JLabel();
        txtRequerente = new JTextField();
        jLabel8 = new JLabel();
        txtLicitacao = new EddyFormattedTextField();
        jLabel7 = new JLabel();
        jLabel19 = new JLabel();
        txtConvenio = new EddyFormattedTextField();
        jLabel9 = new JLabel();
        txtContrato = new EddyFormattedTextField();
        chkAdiantamento = new JCheckBox();
        chkReforco = new JCheckBox();
        chkServico = new JCheckBox();
        lbPlaca = new JLabel();
        jLabel10 = new JLabel();
        txtAta = new EddyFormattedTextField();
        txtPrazo = new JComboBox();
        txtProcesso = new JTextField();
        txtPlaca = new JComboBox();
        jLabel16 = new JLabel();
        txtObservacao = new JTextField();
        lblPeriodo = new JLabel();
        txtPeriodo = new JTextField();
        chkCotacao = new JCheckBox();
        scrlFornecedores = new JScrollPane();
        pnlFornecedores = new JPanel();
        pnlItens = new JPanel();
        pnlCotacao = new JPanel();
        pnlImportarLicitacao = new JPanel();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        lblMensagemImportarLicitacao = new JLabel();

        // Handles focus arriving on the form panel itself, not on one of its child fields.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        // The warning bar starts hidden, with placeholder text. Nothing in this method shows it or
        // sets its message.
        jPanel3.setVisible(false);

        // Font style 0 is Font.PLAIN and 1 is Font.BOLD throughout this method.
        jLabel5.setFont(new java.awt.Font("Dialog", 0, 10)); // NOI18N
        // getResource returns null when the image is not on the classpath, and an ImageIcon built
        // from a null URL throws NullPointerException. A missing image file for any icon in this
        // method stops the form from being built.
        jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atencao_16.png")));

        lblMensagemRcms.setText("Mensagem de atenção");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The trailing container gap prefers 758 px and can grow. The bar's preferred width is
        // therefore icon plus label plus 758, with the label held at the left.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                    .add(jLabel5)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblMensagemRcms)
                    .addContainerGap(758, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(2, lblMensagemRcms, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
                .add(jLabel5, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
        );

        add(jPanel3, BorderLayout.NORTH);

        // BorderLayout gives a PAGE_END component the full width and only its preferred height.
        // The 0 width is ignored, and this fixes the bottom strip at 80 px.
        pnlBaixo3.setPreferredSize(new Dimension(0, 80));

        btnSalvar.setBackground(new Color(204, 204, 204));
        btnSalvar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        // Alt+F, Alt+C and Alt+O trigger these three buttons. Each letter appears in its button's
        // text, so it is underlined there.
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new Color(204, 204, 204));
        btnIncluir.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/dialogo_24.png")));

        txtMsg.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtMsg.setHorizontalAlignment(SwingConstants.LEFT);
        // Default text of the message line under the buttons; nothing in this method changes it.
        txtMsg.setText("RCMS NÃO FOI AUTORIZADA");

        pnlSaldo.setOpaque(false);

        jLabel34.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel34.setForeground(new Color(204, 0, 0));
        jLabel34.setText("Saldo dotação:");

        jLabel35.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel35.setForeground(new Color(0, 0, 255));
        jLabel35.setText("Dotação:");

        // Read-only and out of focus traversal, so Tab skips these display fields. The same holds
        // for txtSaldoFicha, txtCota and txtSaldoCota.
        txtOrcada.setEditable(false);
        txtOrcada.setFocusable(false);
        txtOrcada.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N

        txtSaldoFicha.setEditable(false);
        txtSaldoFicha.setForeground(new Color(204, 0, 0));
        txtSaldoFicha.setFocusable(false);
        txtSaldoFicha.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtSaldoFicha.setName(""); // NOI18N

        lblCota1.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        lblCota1.setForeground(new Color(204, 0, 0));
        lblCota1.setText("Saldo cota:");

        lblCota2.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        lblCota2.setForeground(Color.blue);
        lblCota2.setText("Cota:");

        txtCota.setEditable(false);
        txtCota.setForeground(new Color(0, 0, 255));
        txtCota.setFocusable(false);
        txtCota.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtCota.setName(""); // NOI18N

        txtSaldoCota.setEditable(false);
        txtSaldoCota.setForeground(new Color(204, 0, 0));
        txtSaldoCota.setFocusable(false);
        txtSaldoCota.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtSaldoCota.setName(""); // NOI18N

        GroupLayout pnlSaldoLayout = new GroupLayout(pnlSaldo);
        pnlSaldo.setLayout(pnlSaldoLayout);
        // Each value column is a non-resizable parallel group. txtSaldoFicha (91 px) and
        // txtSaldoCota (85 px) set the column widths. txtOrcada and txtCota, with minimum 0,
        // preference 1 and no maximum, stretch to match. Changing 91 or 85 resizes both fields of
        // that column.
        pnlSaldoLayout.setHorizontalGroup(
            pnlSaldoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlSaldoLayout.createSequentialGroup()
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(jLabel34)
                        .add(jLabel35))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(txtOrcada, 0, 1, Short.MAX_VALUE)
                        .add(txtSaldoFicha, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(lblCota1)
                        .add(lblCota2))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(txtCota, 0, 1, Short.MAX_VALUE)
                        .add(txtSaldoCota, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)))
        );
        // There are two baseline-aligned rows: the saldo values on top, dotação and cota below.
        pnlSaldoLayout.setVerticalGroup(
            pnlSaldoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlSaldoLayout.createSequentialGroup()
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel34)
                        .add(txtSaldoFicha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(lblCota1)
                        .add(txtSaldoCota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlSaldoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(txtOrcada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(txtCota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel35, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                        .add(lblCota2)))
        );

        lblAjuda1.setBackground(new Color(255, 255, 255));
        lblAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_16.png")));
        lblAjuda1.setText("Ajuda");
        lblAjuda1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblAjuda1.setName(""); // NOI18N
        lblAjuda1.setOpaque(false);
        // mouseClicked fires only when press and release happen without the pointer moving. A
        // small drag between them produces no click.
        lblAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblAjuda1MouseClicked(evt);
            }
        });

        GroupLayout pnlBaixo3Layout = new GroupLayout(pnlBaixo3);
        pnlBaixo3.setLayout(pnlBaixo3Layout);
        // The left column holds the three save/cancel buttons above the message line. The growing
        // 207 px gap pushes pnlSaldo and the help link to the right edge.
        pnlBaixo3Layout.setHorizontalGroup(
            pnlBaixo3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixo3Layout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlBaixo3Layout.createSequentialGroup()
                            .add(btnIncluir)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(btnSalvar)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                        .add(pnlBaixo3Layout.createSequentialGroup()
                            .add(jLabel6)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtMsg)))
                    .addPreferredGap(LayoutStyle.RELATED, 207, Short.MAX_VALUE)
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(pnlSaldo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );
        // The left column stacks the button row, a fixed 8 px gap and the message row. The right
        // column stacks pnlSaldo and the help link. Both columns start at the top edge.
        pnlBaixo3Layout.setVerticalGroup(
            pnlBaixo3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlBaixo3Layout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlBaixo3Layout.createSequentialGroup()
                    .add(pnlSaldo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(pnlBaixo3Layout.createSequentialGroup()
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                    .add(8, 8, 8)
                    .add(pnlBaixo3Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(txtMsg)
                    .add(jLabel6)))
                    )
                    .addContainerGap())
        );

        add(pnlBaixo3, BorderLayout.PAGE_END);

        tabPrincipal.setBackground(new Color(204, 204, 204));
        // With this false, clicking a tab does not run the InputVerifier of the field that holds
        // focus. A field that fails verification therefore does not block switching tabs.
        tabPrincipal.setVerifyInputWhenFocusTarget(false);

        pnlCorpo.setBackground(new Color(250, 250, 250));
        // The tabbed pane's preferred size is the largest of its tabs', and this 746 by 366 is one
        // of those inputs.
        pnlCorpo.setPreferredSize(new Dimension(746, 366));
        // JTabbedPane toggles this panel's visibility, so these fire each time the user leaves or
        // returns to the first tab.
        pnlCorpo.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent evt) {
                pnlCorpoComponentHidden(evt);
            }
            public void componentShown(ComponentEvent evt) {
                pnlCorpoComponentShown(evt);
            }
        });

        jPanel4.setOpaque(false);

        btnAdicionarFornecedor.setBackground(new Color(254, 254, 254));
        btnAdicionarFornecedor.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnAdicionarFornecedor.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/adicionar_16.png")));
        btnAdicionarFornecedor.setMnemonic('A');
        // The F5 in the text is only a label; nothing in this method binds F5. The button's
        // mnemonic is Alt+A.
        btnAdicionarFornecedor.setText("F5 - Adicionar fornecedor");
        btnAdicionarFornecedor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAdicionarFornecedorActionPerformed(evt);
            }
        });
        // Each control here forwards keyPressed to its own handler. A key reaches a handler only
        // while that control holds focus.
        btnAdicionarFornecedor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btnAdicionarFornecedorKeyPressed(evt);
            }
        });

        jButton1.setBackground(new Color(254, 254, 254));
        jButton1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/mao_16.png")));
        jButton1.setText("Adicionar convênio");
        jButton1.setToolTipText("");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jButton1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jButton1KeyPressed(evt);
            }
        });

        btnPesquisar.setBackground(new Color(254, 254, 254));
        btnPesquisar.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnPesquisar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/busca_fornecedor_16.png")));
        btnPesquisar.setMnemonic('P');
        btnPesquisar.setText("Pesquisar fornecedores");
        btnPesquisar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPesquisarActionPerformed(evt);
            }
        });
        btnPesquisar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btnPesquisarKeyPressed(evt);
            }
        });

        btnSalvarSomente.setBackground(new Color(254, 254, 254));
        btnSalvarSomente.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnSalvarSomente.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/salvar_16.png")));
        // This button has an icon but no text or mnemonic, and the layout fixes it at 95 px wide.
        btnSalvarSomente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarSomenteActionPerformed(evt);
            }
        });

        btnDesbloquear.setBackground(new Color(254, 254, 254));
        btnDesbloquear.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnDesbloquear.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/cadeado4_16.png")));
        btnDesbloquear.setText("Desbloquear RCMS");
        // Starts hidden; nothing in this method shows it.
        btnDesbloquear.setVisible(false);
        btnDesbloquear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDesbloquearActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The growing gap of at least 114 px keeps the supplier buttons on the left and the save
        // and unlock buttons on the right.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createSequentialGroup()
                    .add(btnAdicionarFornecedor)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(btnPesquisar)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jButton1)
                    .addPreferredGap(LayoutStyle.RELATED, 114, Short.MAX_VALUE)
                    .add(btnSalvarSomente, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(btnDesbloquear))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnAdicionarFornecedor)
                    .add(btnPesquisar)
                    .add(jButton1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnDesbloquear, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnSalvarSomente, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
        );

        pnlCabecalho.setOpaque(false);

        jPanel1.setOpaque(false);

        pnlLabelDespesa.setBackground(new Color(250, 250, 250));
        pnlLabelDespesa.setOpaque(false);

        jLabel18.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel18.setForeground(new Color(255, 0, 0));
        jLabel18.setText("Ficha Número:");
        jLabel18.setVerticalTextPosition(SwingConstants.BOTTOM);

        jLabel20.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel20.setText("Desdobramento:");
        jLabel20.setVerticalTextPosition(SwingConstants.BOTTOM);

        jLabel21.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel21.setText("Recurso:");
        jLabel21.setVerticalTextPosition(SwingConstants.BOTTOM);

        GroupLayout pnlLabelDespesaLayout = new GroupLayout(pnlLabelDespesa);
        pnlLabelDespesa.setLayout(pnlLabelDespesaLayout);
        pnlLabelDespesaLayout.setHorizontalGroup(
            pnlLabelDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel18)
                .add(jLabel20, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                .add(jLabel21, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
        );
        // These heights (20, an unrelated gap, 20, a related gap, 24) line the three labels up
        // with the txtFicha, txtSubelemento and txtRecurso rows of pnlDespesa. No group is shared
        // between the two panels, so changing a row height there needs a matching change here.
        pnlLabelDespesaLayout.setVerticalGroup(
            pnlLabelDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlLabelDespesaLayout.createSequentialGroup()
                    .add(jLabel18, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(jLabel20, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jLabel21, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        pnlDespesa.setBackground(new Color(255, 255, 255));
        pnlDespesa.setOpaque(false);

        txtFicha.setBackground(new Color(251, 251, 251));
        txtFicha.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtFicha.setForeground(new Color(255, 0, 0));
        txtFicha.setName("ID_FICHA"); // NOI18N
        // JComboBox fires actionPerformed on programmatic selection too (setSelectedItem,
        // setSelectedIndex), not only on a user choice. Adding the first item to an empty model
        // selects it and fires it as well, so code that fills this combo runs
        // txtFichaActionPerformed.
        txtFicha.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtFichaActionPerformed(evt);
            }
        });
        txtFicha.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtFichaKeyPressed(evt);
            }
        });

        txtUnidade.setEditable(false);
        txtUnidade.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // The disabled text color applies only while the field is disabled. setEditable(false)
        // alone leaves the field enabled, so its text keeps the normal foreground.
        txtUnidade.setDisabledTextColor(new Color(255, 255, 255));
        txtUnidade.setFocusable(false);
        txtUnidade.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtUnidadeKeyPressed(evt);
            }
        });

        txtRecurso.setEditable(false);
        txtRecurso.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtRecurso.setDisabledTextColor(new Color(255, 255, 255));
        txtRecurso.setFocusable(false);
        txtRecurso.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtRecursoKeyPressed(evt);
            }
        });

        txtCodSubelemento.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Eight # positions grouped 1.1.2.2.2, with the dots between them.
        txtCodSubelemento.setMask("#.#.##.##.##");
        txtCodSubelemento.setName(""); // NOI18N
        txtCodSubelemento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCodSubelementoKeyPressed(evt);
            }
            // keyPressed fires before the typed character reaches the document, and keyReleased
            // fires after it. Only the released handler sees the text including the key just
            // typed.
            public void keyReleased(KeyEvent evt) {
                txtCodSubelementoKeyReleased(evt);
            }
        });

        txtSubelemento.setBackground(new Color(251, 251, 251));
        txtSubelemento.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtSubelemento.setName("ID_SUBELEMENTO"); // NOI18N
        // Programmatic selection and filling fire this too, as described for txtFicha.
        txtSubelemento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtSubelementoActionPerformed(evt);
            }
        });
        // Focus loss and actionPerformed are separate events, so choosing an item and then tabbing
        // away runs both handlers.
        txtSubelemento.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtSubelementoFocusLost(evt);
            }
        });
        txtSubelemento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtSubelementoKeyPressed(evt);
            }
        });

        jLabel22.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel22.setText("Unidade:");

        jLabel24.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel24.setText("Aplic.:");

        txtAplicacaoFicha.setEditable(false);
        txtAplicacaoFicha.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtAplicacaoFicha.setDisabledTextColor(new Color(255, 255, 255));
        txtAplicacaoFicha.setFocusable(false);
        txtAplicacaoFicha.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtAplicacaoFichaKeyPressed(evt);
            }
        });

        txtCodFicha.setForeground(new Color(255, 0, 0));
        txtCodFicha.setDecimalFormat("");
        txtCodFicha.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtCodFicha.setIntegerOnly(true);
        txtCodFicha.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodFichaFocusLost(evt);
            }
        });
        txtCodFicha.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCodFichaKeyPressed(evt);
            }
        });

        jLabel26.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel26.setText("Finalidade FUNDEB:");

        comboFinalidade.setBackground(new Color(251, 251, 251));
        comboFinalidade.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        comboFinalidade.setName("ID_FINALIDADE"); // NOI18N

        jLabel27.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel27.setText("Reserva:");

        comboReserva.setBackground(new Color(251, 251, 251));
        comboReserva.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        comboReserva.setName("ID_RESERVA_ITEM"); // NOI18N

        GroupLayout pnlDespesaLayout = new GroupLayout(pnlDespesa);
        pnlDespesa.setLayout(pnlDespesaLayout);
        // There are three rows: ficha, desdobramento, and recurso/aplicação/unidade. In the first
        // two rows, only the combo between the fixed code field and the fixed right-hand combo
        // stretches. In the third row, txtUnidade takes the extra width.
        pnlDespesaLayout.setHorizontalGroup(
            pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlDespesaLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlDespesaLayout.createSequentialGroup()
                            .add(txtRecurso, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabel24)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtAplicacaoFicha, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabel22)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtUnidade, GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE))
                        .add(GroupLayout.TRAILING, pnlDespesaLayout.createSequentialGroup()
                            .add(txtCodFicha, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtFicha, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabel26)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(comboFinalidade, GroupLayout.PREFERRED_SIZE, 216, GroupLayout.PREFERRED_SIZE))
                        .add(GroupLayout.TRAILING, pnlDespesaLayout.createSequentialGroup()
                            .add(txtCodSubelemento, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(txtSubelemento, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabel27)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(comboReserva, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE))))
        );
        // The 1 px gap above txtCodSubelemento drops it to line up with the baseline-aligned combo
        // beside it, because the formatted field is not in that baseline group. The non-resizable
        // groups keep each row as tall as its tallest member.
        pnlDespesaLayout.setVerticalGroup(
            pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlDespesaLayout.createSequentialGroup()
                    .add(pnlDespesaLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(txtFicha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(txtCodFicha, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel26)
                        .add(comboFinalidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(pnlDespesaLayout.createSequentialGroup()
                            .add(1, 1, 1)
                            .add(txtCodSubelemento, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .add(GroupLayout.TRAILING, pnlDespesaLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(txtSubelemento)
                            .add(jLabel27)
                            .add(comboReserva, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlDespesaLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(pnlDespesaLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel24)
                            .add(jLabel22)
                            .add(txtUnidade, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .add(txtRecurso, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .add(txtAplicacaoFicha, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(12, Short.MAX_VALUE))
        );

        // The label panel keeps its preferred width, and pnlDespesa takes the rest.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                    .add(pnlLabelDespesa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlDespesa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // pnlLabelDespesa is fixed at 80 px tall. The header gives jPanel1 a fixed 86 px, so
        // content taller than that is clipped.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                    .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlLabelDespesa, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .add(pnlDespesa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        lblNumero.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        lblNumero.setText("Número:");

        txtNumero.setEditable(false);
        txtNumero.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtNumero.setDisabledTextColor(new Color(255, 255, 255));
        txtNumero.setFocusable(false);
        txtNumero.setName(""); // NOI18N

        chkAutorizado.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        chkAutorizado.setText("Autorizado para compra");
        // The zero empty border removes the checkbox's default padding, so its box lines up with
        // the edges of the fields around it.
        chkAutorizado.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkAutorizado.setOpaque(false);
        chkAutorizado.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkAutorizadoKeyPressed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        jLabel2.setText("Data:");

        txtData.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        // Eight # positions grouped 2/2/4.
        txtData.setMask("##/##/####");
        txtData.setName("DATA"); // NOI18N
        txtData.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDataFocusLost(evt);
            }
        });
        txtData.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
        });

        jLabel25.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel25.setText("Destino:");

        txtCodDestino.setDecimalFormat("");
        txtCodDestino.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtCodDestino.setIntegerOnly(true);
        txtCodDestino.setName("ID_DESTINO"); // NOI18N
        txtCodDestino.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodDestinoFocusLost(evt);
            }
        });
        txtCodDestino.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCodDestinoKeyPressed(evt);
            }
        });

        txtDestino.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtDestino.setName(""); // NOI18N
        txtDestino.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDestinoFocusLost(evt);
            }
        });
        txtDestino.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDestinoKeyPressed(evt);
            }
        });

        jLabel13.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel13.setText("Prazo:");

        txtCodPrazo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtCodPrazo.setName(""); // NOI18N
        txtCodPrazo.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCodPrazoFocusLost(evt);
            }
        });
        txtCodPrazo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCodPrazoKeyPressed(evt);
            }
        });

        jLabel23.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel23.setText("Tipo:");

        txtTipo.setBackground(new Color(250, 250, 250));
        txtTipo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtTipo.setName("TIPO_RCMS"); // NOI18N
        txtTipo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtTipoKeyPressed(evt);
            }
        });

        jLabel4.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel4.setText("Modalidade:");

        txtModalidade.setBackground(new Color(251, 251, 251));
        txtModalidade.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtModalidade.setName("ID_MODALIDADE"); // NOI18N
        txtModalidade.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtModalidadeKeyPressed(evt);
            }
        });

        jLabel17.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel17.setText("Requerente:");

        txtRequerente.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtRequerente.setName("REQUERENTE"); // NOI18N
        txtRequerente.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtRequerenteKeyPressed(evt);
            }
        });

        jLabel8.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel8.setText("Processo:");

        txtLicitacao.setBackground(new Color(250, 250, 250));
        txtLicitacao.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Eight # positions grouped 4/4; txtConvenio and txtAta use the same mask.
        txtLicitacao.setMask("####/####");
        txtLicitacao.setName("ID_LICITACAO"); // NOI18N
        txtLicitacao.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtLicitacaoFocusGained(evt);
            }
        });
        txtLicitacao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtLicitacaoKeyPressed(evt);
            }
        });

        jLabel7.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel7.setText("Licitação:");

        jLabel19.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel19.setText("Convênio:");

        txtConvenio.setBackground(new Color(250, 250, 250));
        txtConvenio.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtConvenio.setMask("####/####");
        txtConvenio.setName("ID_CONVENIO"); // NOI18N
        txtConvenio.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtConvenioKeyPressed(evt);
            }
        });

        jLabel9.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel9.setText("Contrato:");

        txtContrato.setBackground(new Color(250, 250, 250));
        txtContrato.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Sixteen # positions grouped 4/4-8.
        txtContrato.setMask("####/####-########");
        txtContrato.setName("ID_CONTRATO"); // NOI18N
        txtContrato.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtContratoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtContratoFocusLost(evt);
            }
        });
        txtContrato.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtContratoKeyPressed(evt);
            }
        });

        chkAdiantamento.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkAdiantamento.setText("Adiantamento");
        chkAdiantamento.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkAdiantamento.setOpaque(false);
        // Only mouse releases reach this listener. Toggling the box with the space bar fires no
        // mouseReleased. A press dragged off the box still fires one, without changing the
        // selection.
        chkAdiantamento.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                chkAdiantamentoMouseReleased(evt);
            }
        });
        chkAdiantamento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkAdiantamentoKeyPressed(evt);
            }
        });

        chkReforco.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkReforco.setText("Reforço de empenho");
        chkReforco.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkReforco.setOpaque(false);
        chkReforco.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkReforcoKeyPressed(evt);
            }
        });

        chkServico.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        chkServico.setText("Serviço");
        chkServico.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkServico.setOpaque(false);
        // An ActionListener fires for both mouse and keyboard toggles, unlike the mouseReleased
        // hook on chkAdiantamento.
        chkServico.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkServicoActionPerformed(evt);
            }
        });
        chkServico.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkServicoKeyPressed(evt);
            }
        });

        lbPlaca.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lbPlaca.setText("Veículo:");

        jLabel10.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel10.setText("Ata Registro:");

        txtAta.setBackground(new Color(250, 250, 250));
        txtAta.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtAta.setMask("####/####");
        txtAta.setName("ATA_REGISTRO"); // NOI18N
        txtAta.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtAtaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtAtaFocusLost(evt);
            }
        });
        txtAta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtAtaKeyPressed(evt);
            }
        });

        txtPrazo.setBackground(new Color(250, 250, 250));
        txtPrazo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtPrazo.setName("ID_PRAZO"); // NOI18N
        // Programmatic selection and filling fire this too, as described for txtFicha.
        txtPrazo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtPrazoActionPerformed(evt);
            }
        });

        txtProcesso.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtProcesso.setName("ID_PROCESSO"); // NOI18N
        txtProcesso.setPreferredSize(new Dimension(128, 21));
        txtProcesso.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtProcessoFocusLost(evt);
            }
        });

        // This is an editable combo, so the user can type a value that is not in the list. The
        // ItemListener fires twice per selection change: DESELECTED for the old item and SELECTED
        // for the new one. It also fires on programmatic changes.
        txtPlaca.setEditable(true);
        txtPlaca.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtPlaca.setName(""); // NOI18N
        txtPlaca.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                txtPlacaItemStateChanged(evt);
            }
        });
        txtPlaca.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtPlacaKeyPressed(evt);
            }
        });

        jLabel16.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        jLabel16.setText("Observação:");

        txtObservacao.setBackground(new Color(251, 251, 251));
        txtObservacao.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtObservacao.setName("OBSERVACAO"); // NOI18N

        lblPeriodo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblPeriodo.setText("Período:");

        txtPeriodo.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        txtPeriodo.setName("PERIODO"); // NOI18N
        txtPeriodo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtPeriodoKeyPressed(evt);
            }
        });

        chkCotacao.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        chkCotacao.setText("Em Cotação");
        chkCotacao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkCotacao.setOpaque(false);
        chkCotacao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                chkCotacaoKeyPressed(evt);
            }
        });

        GroupLayout pnlCabecalhoLayout = new GroupLayout(pnlCabecalho);
        pnlCabecalho.setLayout(pnlCabecalhoLayout);
        // Every component in this horizontal group must also appear in the vertical group below,
        // and the reverse. GroupLayout throws IllegalStateException at layout time if a component
        // is attached on only one axis. Rows here pair with the vertical rows through their
        // components, not their position. The bare 2 is the alignment argument, equal to
        // GroupLayout.TRAILING, as in the other layouts of this method.
        pnlCabecalhoLayout.setHorizontalGroup(
            pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(2, jSeparator6)
                .add(pnlCabecalhoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlCabecalhoLayout.createSequentialGroup()
                            .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(lblNumero)
                                .add(jLabel13)
                                .add(jLabel17)
                                .add(jLabel19))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(pnlCabecalhoLayout.createSequentialGroup()
                                    .add(txtConvenio, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel23)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtTipo, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(lbPlaca)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtPlaca, 0, 247, Short.MAX_VALUE)
                                    .addPreferredGap(LayoutStyle.UNRELATED)
                                    .add(chkAdiantamento)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(chkReforco)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(chkServico))
                                .add(pnlCabecalhoLayout.createSequentialGroup()
                                    .add(txtRequerente)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel7)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtLicitacao, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel8)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtProcesso, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel10)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtAta, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))
                                .add(pnlCabecalhoLayout.createSequentialGroup()
                                    .add(txtNumero, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel2)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtData, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(lblPeriodo)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtPeriodo, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel25)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtCodDestino, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtDestino))
                                .add(GroupLayout.TRAILING, pnlCabecalhoLayout.createSequentialGroup()
                                    .add(txtCodPrazo, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtPrazo, GroupLayout.PREFERRED_SIZE, 309, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel9)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtContrato, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabel4)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtModalidade, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .add(2, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, pnlCabecalhoLayout.createSequentialGroup()
                            .add(jLabel16)
                            .add(46, 46, 46)
                            .add(txtObservacao))
                        .add(pnlCabecalhoLayout.createSequentialGroup()
                            .add(chkAutorizado, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE)
                            .add(18, 18, 18)
                            .add(chkCotacao, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                            .add(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        // Rows from top to bottom: the two status checkboxes; número, data, período and destino;
        // prazo with contrato and modalidade; requerente with licitação, processo and ata;
        // convênio with tipo, veículo and the three option checkboxes; then the separator, the
        // despesa block at a fixed 86 px, and observação. Prazo/contrato and tipo/convênio each
        // sit in one LEADING group of two baseline groups, so both halves share a single row.
        pnlCabecalhoLayout.setVerticalGroup(
            pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCabecalhoLayout.createSequentialGroup()
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(chkAutorizado)
                        .add(chkCotacao))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(lblNumero)
                        .add(txtNumero, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel2)
                        .add(txtData, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel25)
                        .add(txtCodDestino, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(txtDestino, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(lblPeriodo)
                        .add(txtPeriodo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .add(10, 10, 10)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel9)
                    .add(txtContrato, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4)
                    .add(txtModalidade, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel13)
                    .add(txtCodPrazo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(txtPrazo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel17)
                        .add(txtRequerente, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(txtAta, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel10, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel8)
                        .add(txtLicitacao, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel7)
                        .add(txtProcesso, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel23)
                            .add(txtTipo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                        .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel19)
                            .add(txtConvenio, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .add(chkReforco)
                            .add(chkServico)
                            .add(chkAdiantamento)
                            .add(lbPlaca)
                            .add(txtPlaca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jSeparator6, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(pnlCabecalhoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(jLabel16, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .add(pnlCabecalhoLayout.createSequentialGroup()
                            .add(3, 3, 3)
                            .add(txtObservacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Stacks added rows top to bottom inside the scroll pane. This method adds none, so the
        // list starts empty.
        pnlFornecedores.setLayout(new BoxLayout(pnlFornecedores, BoxLayout.PAGE_AXIS));
        scrlFornecedores.setViewportView(pnlFornecedores);

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCabecalho, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlCorpoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(scrlFornecedores))
                    .addContainerGap())
        );
        // Only scrlFornecedores can grow vertically (default minimum, preferred 29, no maximum).
        // The header and the button bar keep their preferred heights, so extra window height goes
        // to the supplier list.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(pnlCabecalho, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(scrlFornecedores, GroupLayout.DEFAULT_SIZE, 29, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        // Tabs take indexes 0 to 3 in the order of these addTab calls. The F1 to F4 prefixes are
        // text only; nothing in this method binds those keys.
        tabPrincipal.addTab("F1 - RCMS", pnlCorpo);

        pnlItens.setBackground(new Color(250, 250, 250));
        // JTabbedPane shows the selected tab's component and hides the others. This fires each
        // time the Itens tab is selected, not only the first time.
        pnlItens.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                pnlItensComponentShown(evt);
            }
        });
        pnlItens.setLayout(new BorderLayout());
        tabPrincipal.addTab("F2 - Itens", pnlItens);

        pnlCotacao.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                pnlCotacaoComponentShown(evt);
            }
        });
        pnlCotacao.setLayout(new BorderLayout());
        tabPrincipal.addTab("F3 - Cotação", pnlCotacao);

        pnlImportarLicitacao.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                pnlImportarLicitacaoComponentShown(evt);
            }
        });
        pnlImportarLicitacao.setLayout(new BorderLayout());

        // The import tab's warning bar starts hidden, with placeholder text. Nothing in this
        // method shows it.
        jPanel2.setVisible(false);

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 10)); // NOI18N
        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atencao_16.png")));

        lblMensagemImportarLicitacao.setFont(new java.awt.Font("Dialog", 1, 10)); // NOI18N
        lblMensagemImportarLicitacao.setText("Mensagem de atenção");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Same structure as the top warning bar, with a 750 px trailing gap instead of 758.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                    .add(jLabel3)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(lblMensagemImportarLicitacao)
                    .addContainerGap(750, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel3)
                .add(2, lblMensagemImportarLicitacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pnlImportarLicitacao.add(jPanel2, BorderLayout.NORTH);

        // This runs after jPanel2 is placed at NORTH and before the tab is added. At this point
        // pnlImportarLicitacao has a BorderLayout with its NORTH slot taken and is not yet inside
        // tabPrincipal. Any further add to NORTH would replace jPanel2.
        iniciarTabLicitacao();
        tabPrincipal.addTab("F4 - Importar Licitação", pnlImportarLicitacao);

        // tabPrincipal is added last, to CENTER, so it takes whatever height is left by NORTH and
        // the 80 px PAGE_END strip.
        add(tabPrincipal, BorderLayout.CENTER);
    }

    // Variables declaration - do not modify                     
    private JButton btnAdicionarFornecedor;
    private JButton btnCancelar;
    private JButton btnDesbloquear;
    private JButton btnIncluir;
    private JButton btnPesquisar;
    private JButton btnSalvar;
    private JButton btnSalvarSomente;
    private JCheckBox chkAdiantamento;
    private JCheckBox chkAutorizado;
    private JCheckBox chkCotacao;
    private JCheckBox chkReforco;
    private JCheckBox chkServico;
    private JComboBox comboFinalidade;
    private JComboBox comboReserva;
    private JButton jButton1;
    private JLabel jLabel10;
    private JLabel jLabel13;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel3;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JSeparator jSeparator6;
    private JLabel lbPlaca;
    /**
     * Public, unlike most fields here, so other classes can reach it; renaming or retyping it
     * breaks any such use.
     */
    public EddyLinkLabel lblAjuda1;
    private JLabel lblCota1;
    private JLabel lblCota2;
    private JLabel lblMensagemImportarLicitacao;
    private JLabel lblMensagemRcms;
    private JLabel lblNumero;
    private JLabel lblPeriodo;
    private JPanel pnlBaixo3;
    private JPanel pnlCabecalho;
    private JPanel pnlCorpo;
    private JPanel pnlCotacao;
    private JPanel pnlDespesa;
    private JPanel pnlFornecedores;
    private JPanel pnlImportarLicitacao;
    private JPanel pnlItens;
    private JPanel pnlLabelDespesa;
    private JPanel pnlSaldo;
    private JScrollPane scrlFornecedores;
    private JTabbedPane tabPrincipal;
    private JTextField txtAplicacaoFicha;
    /**
     * Public; renaming or retyping it breaks any outside use.
     */
    public EddyFormattedTextField txtAta;
    private EddyNumericField txtCodDestino;
    private EddyNumericField txtCodFicha;
    private JTextField txtCodPrazo;
    private EddyFormattedTextField txtCodSubelemento;
    private EddyFormattedTextField txtContrato;
    private EddyFormattedTextField txtConvenio;
    /**
     * Package-private, so other classes in comum.rcms can reach it.
     */
    EddyNumericField txtCota;
    private EddyFormattedTextField txtData;
    private JTextField txtDestino;
    private JComboBox txtFicha;
    /**
     * Public; renaming or retyping it breaks any outside use.
     */
    public EddyFormattedTextField txtLicitacao;
    private JComboBox txtModalidade;
    private JLabel txtMsg;
    private JTextField txtNumero;
    private JTextField txtObservacao;
    private EddyNumericField txtOrcada;
    private JTextField txtPeriodo;
    private JComboBox txtPlaca;
    private JComboBox txtPrazo;
    /**
     * Public; renaming or retyping it breaks any outside use.
     */
    public JTextField txtProcesso;
    private JTextField txtRecurso;
    private JTextField txtRequerente;
    private EddyNumericField txtSaldoCota;
    private EddyNumericField txtSaldoFicha;
    /**
     * Public; renaming or retyping it breaks any outside use.
     */
    public JComboBox txtSubelemento;
    private JComboBox txtTipo;
    private JTextField txtUnidade;
    // End of variables declaration                   

}
