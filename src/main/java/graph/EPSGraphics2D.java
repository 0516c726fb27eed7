/*
 * Records Java2D drawing as PostScript text in a buffer, which toString wraps in a header, a
 * showpage and an end-of-file comment. Each shape becomes a path through the current transform,
 * with y flipped so Java's downward axis maps onto PostScript's upward one on a page 792 units
 * high, and is filled in the current color; lines are written as the filled outline of the stroke.
 * Text is written in Helvetica with a matrix built from the font size and the transform. Images,
 * composites and XOR mode are ignored, and font measurement is done on a small offscreen image.
 */
package graph;

import java.awt.*;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Graphics that writes what is drawn on it as Encapsulated PostScript; toString gives the
 * document. Lines, shapes, text and colors are written; images are left out.
 */
public class EPSGraphics2D extends Graphics2D {
	/**
	 * Shared with every Graphics made by create, so drawing on a child lands in the same document.
	 */
	private StringBuilder ps = new StringBuilder();
	private Color color = Color.black, background = Color.white;
	private Font font = new Font("SansSerif", Font.PLAIN, 12);
	private Stroke stroke = new BasicStroke();
	private AffineTransform transform = new AffineTransform();
	private Shape clip;
	private RenderingHints hints = new RenderingHints(null);
	/**
	 * A 1 by 1 image's graphics supplies the font metrics, font render context and device
	 * configuration that this class has no device of its own to give.
	 */
	private static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	public EPSGraphics2D() {}

	public String toString() {
		// The bounding box is always the full 612 by 792 page, whatever was drawn.
		return "%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 612 792\n" + ps + "showpage\n%%EOF\n";
	}

	private void path(Shape s, String op) {
		double[] c = new double[6];
		double px = 0, py = 0, mx = 0, my = 0;
		// Color and line width are written again before every path, so a later color change never
		// affects an earlier shape.
		ps.append(String.format("%.3f %.3f %.3f setrgbcolor %.2f setlinewidth newpath\n", color.getRed() / 255.0,
				color.getGreen() / 255.0, color.getBlue() / 255.0, ((BasicStroke) stroke).getLineWidth()));
		// Passing the transform to getPathIterator yields coordinates already transformed, so
		// translate, scale and rotate need no PostScript of their own.
		for (PathIterator it = s.getPathIterator(transform); !it.isDone(); it.next()) {
			int t = it.currentSegment(c);
			if (t == PathIterator.SEG_MOVETO) ps.append(String.format("%.2f %.2f moveto\n", c[0], 792 - c[1]));
			else if (t == PathIterator.SEG_LINETO) ps.append(String.format("%.2f %.2f lineto\n", c[0], 792 - c[1]));
			else if (t == PathIterator.SEG_QUADTO) ps.append(String.format("%.2f %.2f %.2f %.2f %.2f %.2f curveto\n", px + 2 * (c[0] - px) / 3, 792 - (py + 2 * (c[1] - py) / 3), c[2] + 2 * (c[0] - c[2]) / 3, 792 - (c[3] + 2 * (c[1] - c[3]) / 3), c[2], 792 - c[3]));
			else if (t == PathIterator.SEG_CUBICTO) ps.append(String.format("%.2f %.2f %.2f %.2f %.2f %.2f curveto\n", c[0], 792 - c[1], c[2], 792 - c[3], c[4], 792 - c[5]));
			else ps.append("closepath\n");
			// px and py track the current point that the quadratic conversion needs: a close moves
			// it back to the last moveto, and otherwise it is the segment's end point, at offset 4
			// for a cubic, 2 for a quadratic and 0 for a move or line.
			if (t == PathIterator.SEG_MOVETO) { mx = c[0]; my = c[1]; }
			if (t == PathIterator.SEG_CLOSE) { px = mx; py = my; }
			else { int e = t == PathIterator.SEG_QUADTO ? 2 : t == PathIterator.SEG_CUBICTO ? 4 : 0; px = c[e]; py = c[e + 1]; }
		}
		ps.append(op).append("\n");
	}

	/**
	 * The stroke's outline is filled rather than stroked, so width, caps, joins and dashes come
	 * out as Java2D computes them.
	 */
	public void draw(Shape s) { path(stroke.createStrokedShape(s), "fill"); }
	public void fill(Shape s) { path(s, "fill"); }
	public void drawString(String str, float x, float y) {
		Point.Double p = new Point.Double();
		// Only the anchor point is transformed here; glyph rotation and scale come from the font
		// matrix, whose shear terms are negated for the flipped y axis. With the identity
		// transform and a 12-point font the matrix is [12 0 0 12].
		transform.transform(new Point.Double(x, y), p);
		ps.append(String.format("%.3f %.3f %.3f setrgbcolor /Helvetica findfont [%.4f %.4f %.4f %.4f 0 0] makefont setfont %.2f %.2f moveto (%s) show\n",
				color.getRed() / 255.0, color.getGreen() / 255.0, color.getBlue() / 255.0,
				font.getSize() * transform.getScaleX(), -font.getSize() * transform.getShearY(),
				-font.getSize() * transform.getShearX(), font.getSize() * transform.getScaleY(), p.x, 792 - p.y,
				str.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")));
	}
	public void drawString(String str, int x, int y) { drawString(str, (float) x, (float) y); }
	public void drawString(AttributedCharacterIterator it, float x, float y) {
		StringBuilder sb = new StringBuilder();
		// Only the characters are kept; fonts, colors and other attributes of the text are
		// dropped.
		for (char ch = it.first(); ch != AttributedCharacterIterator.DONE; ch = it.next()) sb.append(ch);
		drawString(sb.toString(), x, y);
	}
	public void drawString(AttributedCharacterIterator it, int x, int y) { drawString(it, (float) x, (float) y); }
	/**
	 * Glyphs are written as filled outlines at the given position, not as PostScript text.
	 */
	public void drawGlyphVector(GlyphVector g, float x, float y) { fill(g.getOutline(x, y)); }
	public void drawLine(int x1, int y1, int x2, int y2) { draw(new java.awt.geom.Line2D.Double(x1, y1, x2, y2)); }
	public void fillRect(int x, int y, int w, int h) { fill(new Rectangle(x, y, w, h)); }
	/**
	 * The background is swapped in as the color for the fill and then put back, so later calls see
	 * the color unchanged.
	 */
	public void clearRect(int x, int y, int w, int h) { Color c = color; color = background; fillRect(x, y, w, h); color = c; }
	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { draw(new java.awt.geom.RoundRectangle2D.Double(x, y, w, h, aw, ah)); }
	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { fill(new java.awt.geom.RoundRectangle2D.Double(x, y, w, h, aw, ah)); }
	public void drawOval(int x, int y, int w, int h) { draw(new java.awt.geom.Ellipse2D.Double(x, y, w, h)); }
	public void fillOval(int x, int y, int w, int h) { fill(new java.awt.geom.Ellipse2D.Double(x, y, w, h)); }
	public void drawArc(int x, int y, int w, int h, int a, int e) { draw(new java.awt.geom.Arc2D.Double(x, y, w, h, a, e, java.awt.geom.Arc2D.OPEN)); }
	/**
	 * drawArc leaves the arc open while fillArc closes it through the center, giving a pie-shaped
	 * fill.
	 */
	public void fillArc(int x, int y, int w, int h, int a, int e) { fill(new java.awt.geom.Arc2D.Double(x, y, w, h, a, e, java.awt.geom.Arc2D.PIE)); }
	/**
	 * Each pair of neighbouring points becomes its own line; with n below 2 nothing is drawn.
	 */
	public void drawPolyline(int[] x, int[] y, int n) { for (int i = 1; i < n; i++) drawLine(x[i - 1], y[i - 1], x[i], y[i]); }
	public void drawPolygon(int[] x, int[] y, int n) { draw(new Polygon(x, y, n)); }
	public void fillPolygon(int[] x, int[] y, int n) { fill(new Polygon(x, y, n)); }

	/**
	 * Image calls write nothing and return true, reporting the image as fully drawn so no observer
	 * waits for more.
	 */
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { return true; }
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {}
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {}
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {}
	public boolean drawImage(Image img, int x, int y, ImageObserver o) { return true; }
	public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o) { return true; }
	public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o) { return true; }
	public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o) { return true; }
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o) { return true; }
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver o) { return true; }
	public void copyArea(int x, int y, int w, int h, int dx, int dy) {}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return (onStroke ? stroke.createStrokedShape(s) : s).intersects(rect); }
	public GraphicsConfiguration getDeviceConfiguration() { return measure.getDeviceConfiguration(); }
	public void setComposite(Composite comp) {}
	public Composite getComposite() { return AlphaComposite.SrcOver; }
	/**
	 * A paint that is not a Color is ignored and the previous color stays.
	 */
	public void setPaint(Paint paint) { if (paint instanceof Color) color = (Color) paint; }
	public Paint getPaint() { return color; }
	/**
	 * Strokes other than BasicStroke are ignored, which keeps the cast to BasicStroke in path
	 * valid.
	 */
	public void setStroke(Stroke s) { if (s instanceof BasicStroke) stroke = s; }
	public Stroke getStroke() { return stroke; }
	public void setRenderingHint(RenderingHints.Key k, Object v) { hints.put(k, v); }
	public Object getRenderingHint(RenderingHints.Key k) { return hints.get(k); }
	public void setRenderingHints(Map<?, ?> m) { hints.clear(); hints.putAll(m); }
	public void addRenderingHints(Map<?, ?> m) { hints.putAll(m); }
	public RenderingHints getRenderingHints() { return hints; }
	public void translate(int x, int y) { transform.translate(x, y); }
	public void translate(double x, double y) { transform.translate(x, y); }
	public void rotate(double t) { transform.rotate(t); }
	public void rotate(double t, double x, double y) { transform.rotate(t, x, y); }
	public void scale(double sx, double sy) { transform.scale(sx, sy); }
	public void shear(double sx, double sy) { transform.shear(sx, sy); }
	public void transform(AffineTransform t) { transform.concatenate(t); }
	/**
	 * Both setting and getting copy, so a caller changing its own transform afterwards does not
	 * move what is drawn here.
	 */
	public void setTransform(AffineTransform t) { transform = new AffineTransform(t); }
	public AffineTransform getTransform() { return new AffineTransform(transform); }
	public void setBackground(Color c) { background = c; }
	public Color getBackground() { return background; }
	public void clip(Shape s) { clip = s; }
	public FontRenderContext getFontRenderContext() { return measure.getFontRenderContext(); }
	public Graphics create() {
		EPSGraphics2D g = new EPSGraphics2D();
		// The buffer is shared while transform and hints are copied, so a child's translate or
		// hint change leaves this object's state as it was; color, font and stroke are shared
		// because they are only ever replaced.
		g.ps = ps;
		g.color = color;
		g.background = background;
		g.font = font;
		g.stroke = stroke;
		g.transform = new AffineTransform(transform);
		g.clip = clip;
		g.hints = (RenderingHints) hints.clone();
		return g;
	}
	public Color getColor() { return color; }
	/**
	 * A null color is ignored and the previous one kept; setFont treats null the same way.
	 */
	public void setColor(Color c) { if (c != null) color = c; }
	public void setPaintMode() {}
	public void setXORMode(Color c) {}
	public Font getFont() { return font; }
	public void setFont(Font f) { if (f != null) font = f; }
	public FontMetrics getFontMetrics(Font f) { return measure.getFontMetrics(f); }
	public Rectangle getClipBounds() { return clip == null ? null : clip.getBounds(); }
	public void clipRect(int x, int y, int w, int h) { clip = new Rectangle(x, y, w, h); }
	public void setClip(int x, int y, int w, int h) { clip = new Rectangle(x, y, w, h); }
	public Shape getClip() { return clip; }
	public void setClip(Shape s) { clip = s; }
	/**
	 * Nothing is released: what a child drew stays in the shared buffer.
	 */
	public void dispose() {}
}
