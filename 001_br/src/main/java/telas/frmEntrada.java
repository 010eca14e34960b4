/*
 * Shows a borderless, fixed-size splash window with the validador-splash.jpg image, centered on
 * the screen; the constructor itself makes it visible.
 */
package telas;

public class frmEntrada extends javax.swing.JFrame {

	private static final long serialVersionUID = -8945510509307301143L;

	/**
	 * Creates new form frmEntrada
	 */
	public frmEntrada() {
		initComponents();
	}

	// <editor-fold defaultstate="collapsed" desc="Generated
	// Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		splashLabel = new javax.swing.JLabel();

		setTitle("Validador Bancário");
		setResizable(false);
		setUndecorated(true);

		splashLabel.setBackground(new java.awt.Color(0, 0, 0));
		// The image is read from the classpath; if the resource is missing, getResource returns
		// null and the ImageIcon constructor fails.
		splashLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/telas/recursos/validador-splash.jpg"))); // NOI18N
		splashLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		getContentPane().add(splashLabel, java.awt.BorderLayout.CENTER);

		// pack() turns this 502x303 preferred size into the window size.
		setPreferredSize(new java.awt.Dimension(502, 303));
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel splashLabel;
	// End of variables declaration//GEN-END:variables

}
