/*
 * Plots the points of a GidData as a line graph and lets the user drag inside the plot area to set
 * their values. paint draws the axes through drawBorder, which also sets the scale factors dx and
 * dy, then draws the whole graph. A drag redraws only the changed segments through fastDraw and
 * stores the value with fastSet. The Observer update redraws incrementally when ranges and point
 * count are unchanged, else repaints. yval and cval record what is currently on screen, so XOR
 * drawing can erase old segments.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

class GidGraph extends JPanel
    implements Observer,MouseListener,MouseMotionListener
	{
	private GidData array;
	private double[] yval;
	private boolean[] cval;
	/**
	 * Margins in pixels: xb right, yb top, xbl left for y labels, ybl bottom for x labels; the
	 * plot area is width-xb-xbl by height-yb-ybl.
	 */
	private	int xb=20,yb=5,xbl=40,ybl=17;
	private int width,height;
	private int numElements;
	private int ymax,ymin,xmax,xmin;
	private double dx,dy;

	private int iChanged;
	private boolean pressControl;

	GidGraph(GidData array)
		{
		setBackground(Color.cyan);
		this.array=array;
		numElements=array.gidData.length;
		cval = new boolean[numElements];
		yval = new double[numElements];

		addMouseListener(this);
		addMouseMotionListener(this);
		}

	public void mouseExited(MouseEvent me)
		{
		}
		
	public void mouseEntered(MouseEvent me)
		{
		}
		
	public void mouseReleased(MouseEvent me)
		{
		repaint();
		}
		
	public void mousePressed(MouseEvent me)
		{
		Point pt=me.getPoint();
		// An edit starts only inside the plot area; iChanged is the point index under the pointer.
		if(pt.x<xbl || pt.x>width-xb || pt.y<yb || pt.y>height-ybl)
			pressControl=false;
		else
			{
			pressControl=true;
			iChanged=xencode(pt.x);
			}
		}
		
	public void mouseClicked(MouseEvent me)
		{
		}
		
	public void mouseMoved(MouseEvent me)
		{
		}
		
	public void mouseDragged(MouseEvent me)
		{
		Point pt=me.getPoint();
		// Dragging within 5 pixels of the panel edge cancels the edit until the next press.
		if(pt.x<5 || pt.x>width-5 || pt.y<5 || pt.y>height-5)
			pressControl=false;
		if(pressControl)
			{
			int iNew=xencode(pt.x);
			fastDraw(iChanged,iNew,yencode(pt.y));
			array.fastSet(iChanged,iNew,yencode(pt.y));
			iChanged=iNew;
			repaint();
			}
		}
	
	void changeArray(GidData array)
		{
		this.array=array;
		if(array.numElements != numElements)
			{
			numElements=array.gidData.length;
			cval = new boolean[numElements];
			yval = new double[numElements];
			}
		repaint();
		}
		
	public void update(Observable o,Object arg)
		{
		if (array.xmin == xmin
				&& array.xmax == xmax
				&& array.ymin == ymin
				&& array.ymax == ymax
				&& array.numElements == numElements) {
			Graphics g = getGraphics();
			redrawGraph(g,false);
			g.dispose();
		}
		else {
			if(array.numElements != numElements) {
				numElements=array.gidData.length;
				cval = new boolean[numElements];
				yval = new double[numElements];
			}
			repaint();
		}
	}

	public void paint(Graphics g)
		{
		width=getBounds().width;
		height=getBounds().height;
		g.setColor(Color.white);
		g.fillRect(0,0,width,height);
		xmin=array.xmin;
		xmax=array.xmax;
		ymin=array.ymin;
		ymax=array.ymax;
		g.setColor(Color.black);
		g.drawRect(0,0,width-1,height-1);
		drawBorder(g);
		redrawGraph(g,true);
		}

		private int xdecode(int i)
			{
			// dx and dy are set only in drawBorder, so these mappings are valid only after a
			// paint.
			return (int)(xbl + i * dx);
			}
			
		private int ydecode(double y)
			{
			return (int)(yb + (ymax-y) * dy);
			}
			
		private int xencode(int x)
			{
			// Clamped to a valid index: with xbl 40 and dx 10, x 95 gives index 5, and x 20 gives
			// 0.
			int i=(int)((x-xbl)/dx);
			if(i<0)
				return 0;
			else if(i>=numElements)
				return numElements-1;
			return i;
			}
			
		private double yencode(int y)
			{
			// Inverse of ydecode, clamped to the range ymin to ymax.
			double ret=ymax - (y-yb)/dy;
			if(ret < ymin)
				return ymin;
			else if(ret > ymax)
				return ymax;
			return ret;
			}
			
		private void drawBorder(Graphics g)
			{
			int aw=width-xb-xbl;
			int ay=height-yb-ybl;
			// One x label per 40 pixels. With a width of 400 and a range of 100, i is 10 and cdel
			// starts at 10; stripping digits gives 1, adding one gives 2, restoring gives 20, so
			// labels fall at 0, 20 … 100. A range of 37 gives 3, then 4, raised to the minimum of
			// 5.
			int i =aw/40;
			if(i==0)
				return;

			int cdel=(xmax-xmin)/i;
			int i1=0;

			while(cdel>=10)
				{
				cdel/=10;
				i1++;
				}
			cdel++;
			while(i1>0)
				{
				cdel*=10;
				i1--;
				}

			if(cdel < 5)
				{
				cdel=5;
				}
			else if(cdel < 10)
				{
				cdel=10;
				}

			// mindel becomes the largest multiple of cdel not above xmin (for xmin 0, with cdel
			// 20, it is 0).
			int mindel=0;
			if(xmin >= 0)
				{
				while(mindel <= xmin)
					mindel+=cdel;
				mindel-=cdel;
				}
			else
				{
				while(mindel >= xmin)
					mindel-=cdel;
				mindel +=cdel;
				}

			String label;
			// dx spaces the points over the width, while dxl maps axis values to pixels.
			dx = aw/(double)(numElements-1);
			double dxl = aw/(double)(xmax-xmin);
			for(i = mindel; i<=xmax; i+=cdel)
				{
				label="     "+i;
				// Labels are right-aligned to six characters; gridlines skip both plot edges,
				// which drawRect draws.
				label=label.substring(label.length() - 6);
				if(i>=xmin)
					g.drawString(label,
							xbl + (int) ((i-xmin)*dxl) - 20,
							height-4);
				if(i<=xmin || i==xmax)
					continue;
				g.drawLine(xbl + (int)((i-xmin)*dxl),yb,
					xbl + (int)((i-xmin)*dxl),ay + yb);
				}

			i=ay/40;
			if(i==0)
				return;
			int j0=cdel=((ymax-ymin)/i);
			i1=0;
			int j=1;
			while(cdel>=10)
				{
				cdel/=10;
				i1++;
				j*=10;
				}

			// The y step rounds up only when its leading digit loses a remainder: 25 becomes 30,
			// while 20 stays 20.
			if(cdel*j < j0)
				{
				cdel++;
				while(i1>0)
					{
					cdel*=10;
					i1--;
					}
				}
			else
				cdel=j0;

			if(cdel < 5)
				{
				cdel=5;
				}
			else if(cdel < 10)
				{
				cdel=10;
				}

			mindel=0;
			if(ymin >= 0)
				{
				while(mindel <= ymin)
					mindel+=cdel;
				mindel-=cdel;
				}
			else
				{
				while(mindel >= ymin)
					mindel-=cdel;
				mindel +=cdel;
				}

			dy = ay/(double)(ymax-ymin);
			double dxy = ay/(double)(ymax-ymin);
			for(i = mindel; i<=ymax; i+=cdel)
				{
				label="     "+i;
				label=label.substring(label.length() - 6);
				if(i>=ymin)
					g.drawString(label,
							2,
							(int)(yb + (ymax-i)*dxy+6));
				if(i<=ymin || i==ymax)
					continue;
				g.drawLine(xbl,(int)(yb + (ymax-i)*dxy),
					xbl+aw,(int)(yb + (ymax-i)*dxy));
				}
			g.drawRect(xbl,yb,aw,ay);
			}
			
	private void redrawGraph(Graphics g,boolean mode)
		{
		redrawGraph(g,mode,false,0,0,0);
		}

	private void redrawGraph(Graphics g,boolean mode,boolean fast,int oldx,int newx,double value)
		{
		int i=0,j=1;

		// Works on a snapshot of the data; in fast mode the dragged value replaces newx and points
		// skipped between oldx and newx are treated as unchecked, e.g. oldx 2 and newx 6 uncheck
		// 3, 4 and 5.
		double[] yaval = new double[numElements];
		boolean[] caval = new boolean[numElements];
		if(!fast)
			{
			for(int k=0;k<numElements;k++)
				{
				yaval[k]=array.gidData[k].y;
				caval[k]=array.gidData[k].checked;
				}
			}
		else
			{
			int k;
			for(k=0;k<numElements;k++)
				{
				yaval[k]=array.gidData[k].y;
				caval[k]=array.gidData[k].checked;
				}
			if(newx>oldx+1)
				for(k=oldx+1;k<newx;k++)
					caval[k]=false;
			else if(newx < oldx-1)
				for(k=oldx-1;k>newx;k--)
					caval[k]=false;
			yaval[newx]=value;
			}

		g.setColor(Color.white);
		// XOR drawing makes a second draw of the same segment erase it, which the incremental
		// branch relies on.
		g.setXORMode(Color.blue);
		g.clipRect(xbl,yb,width-xb-xbl,height-yb-ybl);

		if(mode)
			{
			// A full draw joins consecutive checked points, always starting at point 0, and
			// records each drawn point in yval and cval.
			yval[0]=yaval[0];
			cval[0]=true;
			while(j<numElements)
				{
				if(array.gidData[j].checked)
					{
					g.drawLine(xdecode(i),ydecode(yaval[i]),
							   xdecode(j),ydecode(yaval[j]));
					i=j;
					yval[j]=yaval[j];
					cval[j]=true;
					}
				j++;
				}
			}
		else
			{
			// XOR-erase the old segments and draw the new ones where they differ
			int i1=0,j1=0;
			i=0;
			j=0;

			while(j<numElements && j1<numElements)
				{
				// Points unchanged from what is on screen are skipped; otherwise the old segments
				// from i1 onward are XOR-erased from yval and the new one from i to j is drawn
				// from yaval.
				while(caval[j]==false && cval[j]==false)
					j++;
				if(caval[j]==cval[j] && yaval[j]==yval[j])
					{
					i=j;
					i1=j;
					j1=j;
					j++;
					continue;
					}

				while(true)
					{
					if(i==j)
						j++;
					while(caval[j]==false || j == 0)
						j++;

					while(j1<j || cval[j1]==false || i1<j1 || j1==0)
						{
						while(cval[j1]==false || j1 == 0)
							j1++;

						g.drawLine(xdecode(i1),ydecode(yval[i1]),
								   xdecode(j1),ydecode(yval[j1]));
						cval[i1]=false;
						i1=j1;

						if((j1==j && yval[j1]!=yaval[j1] && j1!=numElements-1) || j1<j)
							j1++;
						}

					g.drawLine(xdecode(i),ydecode(yaval[i]),
							   xdecode(j),ydecode(yaval[j]));
					yval[i]=yaval[i];
					cval[i]=true;

					i=j;
					if(i==i1)
						{
						j++;
						j1++;
						break;
						}
					}
				}
			yval[numElements-1]=yaval[numElements-1];
			}
		}

	void fastDraw(int oldx,int newx,double value)
		{
		Graphics g = getGraphics();
		redrawGraph(g,false,true,oldx,newx,value);
		g.dispose();
		}
	}
