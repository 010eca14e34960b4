/*
 * Shows modal JOptionPane dialogs with a null parent, differing only in title and icon. Each wraps
 * the message in HTML, which Swing renders because the text starts with <html>; any markup inside
 * the message is interpreted too.
 */
package br.mp.mpf.pgr.util;

import javax.swing.JOptionPane;

public class ViewUtil {

	public static void showInfoDialog(String message) {
		StringBuilder msg = new StringBuilder();
		msg.append("<html><body>");
		// The fixed-width paragraph makes long messages wrap at about 400 pixels instead of
		// producing one very wide dialog.
		msg.append("<p style='width: 400px;'>");
		msg.append(message);
		msg.append("</p>");
		msg.append("</body></html>");
		
		JOptionPane.showMessageDialog(null, msg.toString(), "Informação", JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void showWarnDialog(String message) {
		StringBuilder msg = new StringBuilder();
		msg.append("<html><body>");
		msg.append("<p style='width: 400px;'>");
		msg.append(message);
		msg.append("</p>");
		msg.append("</body></html>");
		
		JOptionPane.showMessageDialog(null, msg.toString(), "Aviso", JOptionPane.WARNING_MESSAGE);
	}
	
	public static void showErrorDialog(String message) {
		StringBuilder msg = new StringBuilder();
		msg.append("<html><body>");
		msg.append("<p style='width: 400px;'>");
		msg.append(message);
		msg.append("</p>");
		msg.append("</body></html>");
		
		JOptionPane.showMessageDialog(null, msg.toString(), "Erro", JOptionPane.ERROR_MESSAGE);
	}
}
