/*
 * Shows a Swing dialog for writing and sending one email through DCSJavaMail, with From fixed to
 * the operator address. Callers fill in recipients, subject, body, blind copy and attachments
 * through the setters, then show the dialog. Pressing Send runs validateAndSend, which builds a
 * fresh DCSJavaMail from the field values, parses and checks the To and Cc lists, and sends.
 * Address or send failures come out as WrappedException. On success the dialog hides itself and
 * getMailSent reports true, and the mailProcess flag stops a second send from the same dialog.
 */
package ie.galrirel.common;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.Helper;
import ie.galrirel.JData.WrappedException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class ifrmMailForm extends JDialog {

	private static Logger log = Logger.getLogger("JData");

	/**
	 * Rebuilt on every send attempt; it holds the last message built.
	 */
	private DCSJavaMail mail;
	/**
	 * Set only after sendMail returns; once true, validateAndSend refuses further sends.
	 */
	private boolean mailProcess;
	/**
	 * Set only on the Send button path, so a send made by calling validateAndSend directly leaves
	 * it false.
	 */
	private boolean mailsent;
	/**
	 * Defaults to true, which limits To and Cc recipients to domains that are keys of
	 * DCSJavaMail.getInternalDomains.
	 */
	private boolean internal;
	/**
	 * Passed to addBcc unparsed and unchecked against internal domains; it stays an empty string
	 * unless setBC is called.
	 */
	private String blindCopy;
	private String emailReturnReceipt;
	/**
	 * Only set through setToAddress; setTo changes the To field without updating it.
	 */
	private String toAddress;
	/**
	 * Attachment paths in the order they were added; each one is handed to the message on send.
	 */
	private List myAttachments;

	/**
	 * StringTokenizer treats each character as a separate delimiter, so commas and semicolons both
	 * split addresses, and runs of them such as ",;" produce no empty entries.
	 */
	private static final String ADDRESS_SEPARATER = ",;";

	// Variables declaration - do not modify
	private javax.swing.JButton btnSend;
	private javax.swing.JCheckBox chkReturnReceipt;
	private javax.swing.JLabel lblCC;
	private javax.swing.JLabel lblFrom;
	private javax.swing.JLabel lblSubject;
	private javax.swing.JLabel lblTo;
	private javax.swing.JPanel panelAttachments;
	private javax.swing.JPanel panelHeader;
	private javax.swing.JPanel panelMailMessage;
	private javax.swing.JPanel panelMailTo;
	private javax.swing.JPanel panelReturnReceipt;
	private javax.swing.JScrollPane srlMessage;
	private javax.swing.JToolBar tbrOptions;
	private javax.swing.JTextField txtAttachment;
	private javax.swing.JTextArea txtBody;
	private javax.swing.JTextField txtCC;
	private javax.swing.JTextField txtFrom;
	private javax.swing.JTextField txtSubject;
	private javax.swing.JTextField txtTo;

	/**
	 * Checks the mail configuration during construction, so the warnings appear before the dialog
	 * is shown; with no operator address or no host IP the Send button is disabled, but the dialog
	 * is still built.
	 */
	public ifrmMailForm(Frame parent, boolean modal) {
		super(parent, modal);
		mailProcess = false;
		mailsent = false;
		internal = true;
		blindCopy = new String();
		emailReturnReceipt = new String();
		myAttachments = new Vector();

		// Must run first, because every later step uses the widgets it creates.
		initComponents();
		
		setupReturnReceipt();

		// initialise button
		// ------------------
		getRootPane().setDefaultButton(btnSend);

		if (DCSJavaMail.getFromEmail() == null) {
			Helper.msgBoxI(this, "No Operator Email address has been set up.", "Warning");
			btnSend.setEnabled(false);
		}
		if (DCSJavaMail.getHostIPAddress() == null) {
			Helper.msgBoxI(this, "No Host IP set up.", "Warning");
			btnSend.setEnabled(false);
		}
		// Replaces the placeholder space set in initComponents with the operator address.
		txtFrom.setText(DCSJavaMail.getFromEmail());
		txtTo.setText("");
		txtCC.setText("");
	}

	/**
	 * Convenience constructor: parented on the master frame, always modal, with To filled in
	 * through setToAddress.
	 */
	public ifrmMailForm(String to) {
		this(Helper.getMasterFrame(), true);
		setToAddress(to);
	}

	/**
	 * Hides and clears the checkbox, then shows it only when the emailReturnReceipt setting is YES
	 * (ticked) or NO (unticked), in any letter case; any other value leaves it hidden and
	 * unticked.
	 */
	private void setupReturnReceipt() {

		String emailReturnReceipt = new String();
		String returnReceiptVisible = new String();

		chkReturnReceipt.setVisible(false);

		chkReturnReceipt.setSelected(false);

		emailReturnReceipt = Configuration.get("emailReturnReceipt");
		if (emailReturnReceipt.toUpperCase().equals("YES")) {
			chkReturnReceipt.setVisible(true);
			chkReturnReceipt.setSelected(true);
		} else if (emailReturnReceipt.toUpperCase().equals("NO")) {
			chkReturnReceipt.setVisible(true);
			chkReturnReceipt.setSelected(false);
		}
		if (returnReceiptVisible.toUpperCase().equals("YES")) {
			chkReturnReceipt.setVisible(true);
		} else if (returnReceiptVisible.toUpperCase().equals("NO")) {
			chkReturnReceipt.setVisible(false);
		}
	}

	public boolean getMailSent() {
		return mailsent;
	}

	private String[] getRecipientAddresses(String addresses,
			boolean validateInternal) throws AddressException {
		Vector addressVector = new Vector(0, 1);
		if (txtTo.getText().trim().length() == 0) {
			throw new AddressException(
					"You must specify who to send the mail to");
		} else {
			StringTokenizer addressTokenizer = new StringTokenizer(addresses,
					ADDRESS_SEPARATER);
			while (addressTokenizer.hasMoreTokens()) {
				String currentAddress = addressTokenizer.nextToken();
				int domainIndex = currentAddress.indexOf('@');
				if (domainIndex == -1) {
					throw new AddressException(currentAddress
							+ " is not a properly formatted email address");
				}

				String domain = currentAddress.substring(domainIndex + 1);
				if (validateInternal
						&& !DCSJavaMail.getInternalDomains().containsKey(domain)) {
					throw new AddressException(
							"You are not permitted to send to the domain : "
									+ domain);
				}
				addressVector.add(currentAddress);
			}
		}
		String[] result = new String[addressVector.size()];
		addressVector.toArray(result);
		return result;
	}

	public void setInternal(boolean flag) {
		internal = flag;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setTo(String as_To) {
		txtTo.setText(as_To);
	} // setTo

	public void setCC(String as_CC) {
		txtCC.setText(as_CC);
	} // setCC

	public void setBC(String as_BC) {
		blindCopy = as_BC;
	} // setBC

	/**
	 * Keeps the list and the read-only display in step. A first path "a.txt" shows "a.txt; "; a
	 * second path "b.txt" then adds a newline followed by "b.txt; ".
	 */
	public void addAttachment(String attach) {
		myAttachments.add(attach);
		if (myAttachments.size() > 1) {
			txtAttachment.setText(txtAttachment.getText() + "\n");
		}
		txtAttachment.setText(txtAttachment.getText() + attach + "; ");
	}
	
	/**
	 * Same as addAttachment, so repeated calls add more attachments rather than replacing the
	 * earlier ones.
	 */
	public void setAttachment(String attach) {
		addAttachment(attach);
	}

	public void setSubject(String subject) {
		txtSubject.setText(subject);
	} // setSubject

	public void setText(String body) {
		txtBody.setText(body);
	} // setText

	/**
	 * Returns false without doing anything once a send has succeeded. Otherwise it either sends
	 * and returns true or throws WrappedException, so a bad address never produces a false return.
	 */
	public boolean validateAndSend() {
		if (mailProcess) {
			return false;
		}

		try {
			// A fresh message each try, so a refused one leaves no recipients or body behind
			mail = new DCSJavaMail();
			mail.setFrom(txtFrom.getText());
			mail.setSenderID(txtFrom.getText());
			mail.setSubject(txtSubject.getText());
			mail.setText(txtBody.getText());

			if (chkReturnReceipt.isSelected()) {
				// The read-receipt request goes back to the sender's own address.
				mail.setReadReceipt(txtFrom.getText());
			}

			// To is parsed before Cc, and any bad address stops the send before sendMail runs;
			// mailProcess stays false, so the user can correct the address and press Send again.
			String[] toAddresses = getRecipientAddresses(txtTo.getText(),
					isInternal());
			for (int i = 0; i < toAddresses.length; i++) {
				mail.addTo(toAddresses[i]);
			}

			String[] ccAddresses = getRecipientAddresses(txtCC.getText(),
					isInternal());
			for (int i = 0; i < ccAddresses.length; i++) {
				mail.addCc(ccAddresses[i]);
			}
			mail.addBcc(blindCopy);
			
			// add all the attachments in
			for (int i = 0; i < this.myAttachments.size(); i++) {
				mail.addAttachment((String) myAttachments.get(i));
			}

			// mailProcess is set only after this returns, so a DCException here also allows
			// another attempt.
			mail.sendMail();
		}

		catch (AddressException ae) {
			// Both checked exceptions are rethrown wrapped, so callers must catch WrappedException
			// rather than check a return value.
			throw new WrappedException(ae);
		} catch (DCException d) {
			throw new WrappedException(d);
		}
		mailProcess = true;
		return true;
		} // validateAndSend
	
		public String getToAddress() {
			return toAddress;
		}
	
		/**
		 * Keeps the stored address and the To field in step; later edits in the dialog change only
		 * the field.
		 */
		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
			txtTo.setText(toAddress);
		}

	/**
	 * Builds the widget tree. It has a header with the Send toolbar and the receipt checkbox; a
	 * From/To/Cc/Subject grid with rows 0 to 3, labels in column 0 and fields in column 1; and a
	 * message area with the body above a read-only attachment strip. pack then sizes the dialog
	 * from the preferred sizes set here.
	 */
	private void initComponents() {// GEN-BEGIN:initComponents

		panelMailTo = new JPanel();
		txtTo = new JTextField();
		txtCC = new JTextField();
		txtSubject = new JTextField();
		lblSubject = new JLabel();
		lblFrom = new JLabel();
		txtFrom = new JTextField();
		lblTo = new JLabel();
		lblCC = new JLabel();
		panelMailMessage = new JPanel();
		srlMessage = new JScrollPane();
		txtBody = new JTextArea();
		panelAttachments = new JPanel();
		txtAttachment = new JTextField();
		panelHeader = new JPanel();
		tbrOptions = new JToolBar();
		btnSend = new JButton();
		panelReturnReceipt = new JPanel();
		chkReturnReceipt = new JCheckBox();

		getContentPane().setLayout(new GridBagLayout());

		setTitle("Send Mail");
		panelMailTo.setLayout(new GridBagLayout());

		panelMailTo.setMinimumSize(new Dimension(78, 100));
		panelMailTo.setPreferredSize(new Dimension(400, 100));
		txtTo.setFont(new Font("Dialog", Font.PLAIN, 11));
		txtTo.setPreferredSize(new Dimension(300, 20));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelMailTo.add(txtTo, gridBagConstraints);

		txtCC.setFont(new Font("Dialog", Font.PLAIN, 11));
		txtCC.setPreferredSize(new Dimension(300, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelMailTo.add(txtCC, gridBagConstraints);

		txtSubject.setFont(new Font("Dialog", Font.PLAIN, 11));
		// Subject starts as a single space, which is sent as it is unless setSubject or the user
		// replaces it.
		txtSubject.setText(" ");
		txtSubject.setPreferredSize(new Dimension(350, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.9;
		panelMailTo.add(txtSubject, gridBagConstraints);

		lblSubject.setFont(new Font("Dialog", Font.PLAIN, 11));
		lblSubject.setText("Subject:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);
		panelMailTo.add(lblSubject, gridBagConstraints);

		lblFrom.setFont(new Font("Dialog", Font.PLAIN, 11));
		lblFrom.setText("From :");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);
		panelMailTo.add(lblFrom, gridBagConstraints);

		// From is read-only; the constructor fills it with the operator address.
		txtFrom.setBackground(new Color(255, 255, 204));
		txtFrom.setEditable(false);
		txtFrom.setFont(new Font("Dialog", Font.PLAIN, 11));
		txtFrom.setText(" ");
		txtFrom.setPreferredSize(new Dimension(350, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.9;
		panelMailTo.add(txtFrom, gridBagConstraints);

		lblTo.setFont(new Font("Dialog", Font.PLAIN, 11));
		lblTo.setText("To:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);
		panelMailTo.add(lblTo, gridBagConstraints);

		lblCC.setFont(new Font("Dialog", Font.PLAIN, 11));
		lblCC.setText("Cc:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);
		panelMailTo.add(lblCC, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		getContentPane().add(panelMailTo, gridBagConstraints);

		panelMailMessage.setLayout(new GridBagLayout());

		panelMailMessage.setPreferredSize(new Dimension(400, 200));
		srlMessage.setFont(new Font("Dialog", Font.PLAIN, 11));
		srlMessage.setMinimumSize(new Dimension(380, 120));
		srlMessage.setPreferredSize(new Dimension(380, 170));
		txtBody.setFont(new Font("Dialog", Font.PLAIN, 11));
		srlMessage.setViewportView(txtBody);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		panelMailMessage.add(srlMessage, gridBagConstraints);

		panelAttachments.setLayout(new GridBagLayout());

		panelAttachments.setBorder(new TitledBorder("Attachments"));
		txtAttachment.setBackground(new Color(255, 255, 204));
		txtAttachment.setEditable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		panelAttachments.add(txtAttachment, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.2;
		panelMailMessage.add(panelAttachments, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(panelMailMessage, gridBagConstraints);

		panelHeader.setLayout(new GridBagLayout());

		tbrOptions.setFloatable(false);
		btnSend.setFont(new Font("Dialog", Font.PLAIN, 11));
		// The icon is loaded from the classpath at this fixed resource path.
		btnSend.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/SendMail24.gif")));
		btnSend.setMnemonic('s');
		btnSend.setText("Send");
		// The constructor also makes this the root pane's default button, so Enter in a text field
		// triggers a send too.
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnSendActionPerformed(evt);
			}
		});

		tbrOptions.add(btnSend);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		panelHeader.add(tbrOptions, gridBagConstraints);

		panelReturnReceipt.setLayout(new GridBagLayout());

		chkReturnReceipt.setText("Request Return Receipt");
		chkReturnReceipt
				.setHorizontalTextPosition(SwingConstants.LEFT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		panelReturnReceipt.add(chkReturnReceipt, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		panelHeader.add(panelReturnReceipt, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(panelHeader, gridBagConstraints);

		pack();
	}// GEN-END:initComponents

	/**
	 * Hides the dialog only after a successful send, which gives control back to a modal caller
	 * that can then read getMailSent; when validateAndSend throws, hide is skipped and the dialog
	 * stays open.
	 */
	private void btnSendActionPerformed(ActionEvent evt) {

		if (validateAndSend()) {
			mailsent = true;
			this.hide();
		}

	}

	/**
	 * Recentres over the master frame every time the dialog is shown or hidden, then passes the
	 * call to the superclass.
	 */
	public void setVisible(boolean visible) {
		setLocationRelativeTo(Helper.getMasterFrame());
		super.setVisible(visible);
	}

}
