/*
 * Builds one window with a contact list, a beanNameAddress card under it, a toolbar and a desktop
 * pane. Picking a contact stores it as a client property on the list, and the attached card shows
 * it. "Mail contact" opens the mail form addressed to the picked contact and prints whether the
 * mail was sent. "Save to file" adds a save chooser to the desktop. The frame is registered as the
 * master frame before anything else, so the mail forms open over it, and all of it is built on the
 * Swing event thread.
 */
package ie.galrirel.example;

import ie.galrirel.JData.Helper;
import ie.galrirel.beans.NameAndAddressable;
import ie.galrirel.beans.beanNameAddress;
import ie.galrirel.common.ifrmMailForm;
import ie.galrirel.common.ifrmSaveFileChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A calling program in short: pick a contact, see it in a beanNameAddress, mail it or pick a file
 * to save to.
 */
public class MailExample {
	/**
	 * toString gives the name, which JList shows for each entry. email is used only to address the
	 * mail.
	 */
	static class Contact implements NameAndAddressable {
		final String name, address, email;

		Contact(String name, String address, String email) {
			this.name = name;
			this.address = address;
			this.email = email;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String toString() {
			return name;
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JFrame frame = new JFrame("Mail example");
				// Registered before any form is made, so each ifrmMailForm can take this frame as
				// its owner.
				Helper.setMasterFrame(frame);

				final JList<Contact> contacts = new JList<Contact>(new Contact[] {
						new Contact("Anne Byrne", "1 Main Street\nGalway", "anne@galrirel.ie"),
						new Contact("Bob Walsh", "2 Quay Street\nCork", "bob@example.ie")});
				beanNameAddress card = new beanNameAddress();
				// The card now follows the list's client properties, which the selection listener
				// below sets.
				card.attachTo(contacts);
				// the list keeps the picked contact as a property, which the card follows
				contacts.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						contacts.putClientProperty("contact", contacts.getSelectedValue());
					}
				});

				final JDesktopPane desktop = new JDesktopPane();
				JButton mail = new JButton("Mail contact");
				mail.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Contact to = contacts.getSelectedValue();
						// With nothing picked, the form opens with an empty To, which the form
						// refuses on send until it is filled in.
						ifrmMailForm form = new ifrmMailForm(to == null ? "" : to.email);
						form.setSubject("Hello from the mail example");
						// The form is modal, so this call blocks until the form closes.
						// getMailSent then tells whether the mail went out.
						form.setVisible(true);
						System.out.println("Mail sent: " + form.getMailSent());
					}
				});
				JButton save = new JButton("Save to file");
				save.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ifrmSaveFileChooser chooser = new ifrmSaveFileChooser();
						// Each click adds a new chooser frame to the desktop, and it is added
						// before it is shown.
						desktop.add(chooser);
						chooser.setVisible(true);
					}
				});

				JToolBar tools = new JToolBar();
				tools.add(mail);
				tools.add(save);
				JPanel left = new JPanel(new BorderLayout());
				left.add(contacts, BorderLayout.CENTER);
				left.add(card, BorderLayout.SOUTH);
				// A width of 220 sets the list column. The height is 0 because BorderLayout's west
				// region stretches the panel to the frame's height.
				left.setPreferredSize(new Dimension(220, 0));
				frame.add(tools, BorderLayout.NORTH);
				frame.add(left, BorderLayout.WEST);
				frame.add(desktop, BorderLayout.CENTER);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setSize(900, 600);
				frame.setVisible(true);
			}
		});
	}
}
