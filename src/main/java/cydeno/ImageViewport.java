/*
 * Tiles a Swing viewport's background with an image read from a file, painting it through a
 * TexturePaint that repeats the image from the top-left corner.
 */
package cydeno;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JViewport;

public class ImageViewport extends JViewport {

	private static final long serialVersionUID = 1L;
	
	private BufferedImage img;
	private TexturePaint tex;
	
	public ImageViewport(File file) throws IOException {
		setTexture(file);
	}
	
	public void setTexture(File file) throws IOException {
		img = ImageIO.read(file);
		if(img == null)	//読める形式の画像でないとき
			throw new IOException("画像を読み込めません: " + file);
		// The anchor rectangle matches the image size, so a 32x32 image repeats every 32 pixels
		// across and down from the viewport's origin.
		Rectangle rect = new Rectangle(0,0,img.getWidth(null),img.getHeight(null));
		this.tex = new TexturePaint(img, rect);
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(tex != null) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(this.tex);
			// Filling through g still uses the texture, because g2 is the same graphics object
			// cast.
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
	}
}
