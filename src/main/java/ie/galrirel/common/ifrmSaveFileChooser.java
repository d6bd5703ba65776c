/*
 * Puts a JFileChooser in save mode inside an internal frame titled for choosing a save file; no
 * listener or accessor is attached here, so the frame only displays the chooser.
 */
package ie.galrirel.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;

public class ifrmSaveFileChooser
    extends JInternalFrame {
  private JFileChooser jFileChooser1;

  public ifrmSaveFileChooser() {
    initComponents();
  }

  private void initComponents() {
    jFileChooser1 = new JFileChooser();
    this.getContentPane().setLayout(new GridBagLayout());
    this.setTitle("Select File To Save To");
    jFileChooser1.setDialogType(JFileChooser.SAVE_DIALOG);
    this.getContentPane().add(jFileChooser1, new GridBagConstraints());
    pack();
  }

}
