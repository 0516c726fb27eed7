package elvimex;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * An icon placed in the equations text in place of some equations. getEquations gives the text
 * that it stands for.
 */
public abstract class EquationIconPanel extends JPanel {
  protected Document doc;
  protected MutableAttributeSet attributes = new SimpleAttributeSet();
  /**
   * The drawn icon, or null until it is drawn.
   */
  protected BufferedImage bimage;
  protected Dimension dim = new Dimension(100, 50);
  protected Font titleFont = new Font("SansSerif", Font.BOLD, 12);
  protected Font bodyFont = new Font("SansSerif", Font.PLAIN, 12);

  public EquationIconPanel(Document doc) {
    this.doc = doc;
  }

  public abstract String getEquations();

  /**
   * Sets both fonts to their 12 point size times scale.
   */
  protected void scaleFontSize(float scale) {
    titleFont = titleFont.deriveFont(12 * scale);
    bodyFont = bodyFont.deriveFont(12 * scale);
  }
}
