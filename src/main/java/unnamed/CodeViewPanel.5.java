package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class CodeViewPanel extends Panel
							  implements ComponentListener, AdjustmentListener, KeyListener,MouseListener,MouseMotionListener,
							  ImageCollector, PropertyChangeListener
{
	private static final Object key=StringLookup.get(30278);
	private static class PropertyHandler implements PropertyChangeListener
	{
		private final CodeViewPanel owner;
		private Board container;
		public PropertyHandler(CodeViewPanel owner)
		{
			this.owner=owner;
			owner.propertyChanges.addPropertyChangeListener(this);
		}
		public void propertyChange(PropertyChangeEvent e)
		{
			// Canvas is read on each event because release() can null it. An event after release
			// then fails on container.
			container=owner.canvas;
			String propertyName=e.getPropertyName();
			if(propertyName.startsWith(StringLookup.get(18370)))
			{
				// Property name is a prefix followed by a decimal entry index; a non-numeric
				// suffix throws NumberFormatException out of this listener.
				int index=Integer.parseInt(propertyName.substring(StringLookup.get(18370).length()));
				Cell cell=container.getEntryAt(index);
				int percent=cell.getPercent();
				// Negative percent means no value, and the scale is left as it is.
				if(percent>=0)
				{
					Integer i=container.getIdForName(cell.getName());
					if(i!=null)
					{
						Slot scale=container.getScaleAt(i.intValue());
						if(scale!=null)
						{
							// When the cell's flag bit is clear the fraction becomes -1, which
							// turns the scale indicator off instead of showing 0.
							scale.fraction=container.isBitSet(cell.getFlags())?percent/100f:-1f;
							container.repaint();
						}
					}
				}
			}
		}
	}
	private class LinkListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			GridItem link=((GridItem)ae.getSource());
			String target=link.getTarget();
			if(target!=null)
			{
				CodeViewPanel.this.showStatus(target);
			}
		}
	}
	public final PropertyChangeSupport propertyChanges=new PropertyChangeSupport(this);
	public DataSource document=null;
	public Board canvas=null;
	private PropertyImage backgroundImage=null;
	private PanelController controller;
	private int dualImageMode=0;
	private PropertyImage primaryImage=null;
	private PropertyImage secondaryImage=null;
	private String primaryLabel=null;
	private String secondaryLabel=null;
	private boolean dualImages=false;
	private Rectangle imageArea=null;
	private Rectangle lastImageArea=null;
	private boolean primaryDrawn=false;
	private boolean secondaryDrawn=false;
	private short hotspotBit=-1;
	public Color highlightColor=null;
	public int highlightLevel=0;
	private String overlayText;
	private Color overlayTextColor;
	private int overlayFontSize;
	private int overlayOffsetX;
	private int overlayOffsetY;
	private Color defaultBackground=new Color(192,192,192);
	private Color accentColor;
	private Color shadeColor;
	public Color gradientColor=null;
	private Color paperColor=new Color(255,255,255);
	private int markedIndex=-1;
	public String firstCaption=StringLookup.get(12109);
	public String secondCaption=StringLookup.get(12111);
	public String thirdCaption=StringLookup.get(12113);
	private int borderStyle=0;
	private Color tintColor=null;
	private int pendingIndex=-1;
	private int scrollOffset=0;
	private int stepSize=1;
	private static final String defaultText=newEmptyString();
	private AppContext context=null;
	private Frame frame=null;
	private HostContext host;
	public Component focusTarget=null;
	private ActionListener actionListener;
	private boolean primaryOption=false;
	private boolean secondaryOption=false;
	public volatile boolean needsRedraw=true;
	private volatile boolean repaintEnabled=true;
	private volatile RepaintScheduler repaintScheduler;
	private int backgroundMode=0;
	public String linkTarget=null;
	public Font textFont=new Font(StringLookup.get(18005),0,12);
	private List animators=new CopyOnWriteArrayList<>();
	private Hashtable loadingImages;
	private Hashtable imageCache;
	private Vector pendingItems;
	private Vector extraItems;
	private int[] xCoordinates;
	private int[] yCoordinates;
	private String styleName=StringLookup.get(31421);
	private CustomPainter customPainter;
	private String titleText=null;
	private int pageNumber=0;
	private boolean locked=false;
	private int styleFlags;
	private int extraStyleFlags;
	private boolean compactMode;
	private short defaultTextStyle;
	private SelectionModel selectionModel;
	private Boolean forcedState;
	private PanelDelegate delegate;
	public boolean flashing;
	private Color dimColor;
	private boolean dimmed;
	public AppContext getContext()
	{
		return context;
	}
	public void setStyleName(String styleName)
	{
		this.styleName=styleName;
	}
	public String getStyleName()
	{
		return styleName;
	}
	public void setStepSize(int stepSize)
	{
		this.stepSize=stepSize;
	}
	public Point getTopLeft()
	{
		return canvas.shownLayout.getTopLeft();
	}
	public Point getBottomRight()
	{
		return canvas.shownLayout.getBottomRight();
	}
	public void setForcedState(boolean state)
	{
		forcedState=state;
	}
	public FormEntry getFormEntry(int index)
	{
		return canvas.getFormEntry(index);
	}
	public Cell getCell(int index)
	{
		return canvas.getEntryAt(index);
	}
	public void setDelegate(PanelDelegate delegate)
	{
		this.delegate=delegate;
	}
	public PanelDelegate getDelegate()
	{
		return delegate;
	}
	public void setCompactMode(boolean compact)
	{
		compactMode=compact;
	}
	public boolean isCompactMode()
	{
		return compactMode;
	}
	public void setTitleText(String titleText)
	{
		this.titleText=titleText;
	}
	public String getTitleText()
	{
		return titleText;
	}
	// Draws the string at every offset within the radius except the centre, giving an outline.
	public static void drawOutlinedString(Graphics graphics,String s,int x,int y,int radius)
	{
		for(int dx=-radius;dx<=radius;dx++)
		{
			for(int dy=-radius;dy<=radius;dy++)
			{
				// Skips only the exact centre; the caller draws the fill text there afterwards. A
				// radius of 0 draws nothing.
				if((dx|dy)!=0)
				{
					graphics.drawString(s,x+dx,y+dy);
				}
			}
		}
	}
	public synchronized OverlayLayer getOverlayLayer()
	{
		OverlayLayer layer=null;
		// Reuses the first OverlayLayer child or adds one; null is returned when there is no
		// canvas.
		if(canvas!=null)
		{
			for(Component component:canvas.getComponents())
			{
				if(component instanceof OverlayLayer)
				{
					layer=(OverlayLayer)component;
					break;
				}
			}
			if(layer==null)
			{
				layer=new OverlayLayer(canvas);
				canvas.add(layer);
			}
			return layer;
		}
		return layer;
	}
	private final void addStyleFlags(int flags)
	{
		styleFlags|=flags;
	}
	private final void removeStyleFlags(int flags)
	{
		styleFlags&=~flags;
	}
	public void setPageNumber(int pageNumber)
	{
		this.pageNumber=pageNumber;
	}
	public int getPageNumber()
	{
		return pageNumber;
	}
	public class Board extends Container implements LayoutHost,EntryContainer,SequenceSource
	{
		private LineLayout shownLayout;
		private LineLayout targetLayout;
		private Hashtable layouts;
		private int selectionStart=-1;
		private int selectionEnd=-1;
		private int anchorX=-1;
		private int anchorY=-1;
		private int hoverIndex=-1;
		private int layoutWidth=-1;
		private int layoutHeight=-1;
		private Image offscreenImage=null;
		private Graphics2D offscreenGraphics=null;
		private Hashtable entries=new Hashtable<>();
		private Hashtable entryIds=new Hashtable<>();
		private long[] flagBits=new long[1024];
		private volatile short sequence=0;
		private volatile Set pendingIds=new HashSet<>();
		private boolean layoutDirty=false;
		private Object lock=new Object();
		private Component mouseTarget;
		private Component displayComponent;
		private Component keyTarget;
		private boolean forceRefresh;
		private volatile int frameUpdateCount=0;
		private volatile boolean repaintSuspended=false;
		private volatile boolean repaintPending=false;
		public volatile boolean closing=false;
		private volatile boolean sequenceReserved=false;
		private ActionListener linkListener=new LinkListener();
		public boolean interactive=true;
		long lastPaintTime=0L;
		private HoverInfo hoverInfo;
		public void refresh()
		{
			forceRefresh=true;
			repaint();
		}
		public boolean hasEntry(int id)
		{
			return entries.containsKey(new Integer(id));
		}
		@Override
		public boolean isFocusOwner()
		{
			// Focus is answered for the component that actually shows the board; a FocusDelegate
			// can decline even when it holds focus.
			if(displayComponent!=null && displayComponent!=this)
			{
				boolean focusOwner=displayComponent.isFocusOwner();
				if(focusOwner && displayComponent instanceof FocusDelegate)
				{
					return ((FocusDelegate)displayComponent).ownsFocus(CodeViewPanel.this);
				}
				return focusOwner;
			}
			return super.isFocusOwner();
		}
		public CodeViewPanel getPanel()
		{
			return CodeViewPanel.this;
		}
		private final TextEntry getTextEntry(int id)
		{
			Object entry=getEntry(id);
			TextEntry textEntry=entry instanceof TextEntry?(TextEntry)entry:null;
			if(textEntry==null)
			{
				AppContext.debug(StringLookup.get(30259)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return textEntry;
		}
		private final GridItem getGridItem(int id)
		{
			Object entry=getEntry(id);
			GridItem item=entry instanceof GridItem?(GridItem)entry:null;
			if(item==null)
			{
				AppContext.debug(StringLookup.get(30240)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return item;
		}
		private final FormEntry getFormEntry(int id)
		{
			Object entry=getEntry(id);
			FormEntry formEntry=entry instanceof FormEntry?(FormEntry)entry:null;
			if(formEntry==null)
			{
				AppContext.debug(StringLookup.get(30224)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return formEntry;
		}
		private final ImageEntry getImageEntry(int id)
		{
			Object entry=getEntry(id);
			ImageEntry imageEntry=entry instanceof ImageEntry?(ImageEntry)entry:null;
			if(imageEntry==null)
			{
				AppContext.debug(StringLookup.get(30206)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return imageEntry;
		}
		private final Cell getEntryAt(int id)
		{
			Object entry=getEntry(id);
			Cell cell=entry instanceof Cell?(Cell)entry:null;
			if(cell==null)
			{
				AppContext.debug(StringLookup.get(30188)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return cell;
		}
		private final Slot getScaleAt(int id)
		{
			Object entry=getEntry(id);
			Slot slot=entry instanceof Slot?(Slot)entry:null;
			if(slot==null)
			{
				AppContext.debug(StringLookup.get(30171)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return slot;
		}
		private final WidgetEntry getWidgetEntry(int id)
		{
			Object entry=getEntry(id);
			WidgetEntry widgetEntry=entry instanceof WidgetEntry?(WidgetEntry)entry:null;
			if(widgetEntry==null)
			{
				AppContext.debug(StringLookup.get(30155)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return widgetEntry;
		}
		private final Regions.FrameRegion getFrameRegion(int id)
		{
			Object entry=getEntry(id);
			Regions.FrameRegion region=entry instanceof Regions.FrameRegion?(Regions.FrameRegion)entry:null;
			if(region==null)
			{
				AppContext.debug(StringLookup.get(30120)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return region;
		}
		private final Object getEntry(int id)
		{
			return entries.get(new Integer(id));
		}
		/**
		 * Detaches everything from the outer panel and this board. Any method that uses
		 * shownLayout, entries or flagBits afterwards throws NullPointerException.
		 */
		public void release()
		{
			CodeViewPanel.this.document=null;
			CodeViewPanel.this.canvas=null;
			CodeViewPanel.this.backgroundImage=null;
			CodeViewPanel.this.resetMarks();
			CodeViewPanel.this.context=null;
			CodeViewPanel.this.frame=null;
			CodeViewPanel.this.host=null;
			CodeViewPanel.this.focusTarget=null;
			CodeViewPanel.this.actionListener=null;
			offscreenImage=null;
			offscreenGraphics=null;
			CodeViewPanel.this.loadingImages=null;
			CodeViewPanel.this.imageCache=null;
			CodeViewPanel.this.pendingItems=null;
			CodeViewPanel.this.extraItems=null;
			CodeViewPanel.this.xCoordinates=null;
			CodeViewPanel.this.yCoordinates=null;
			this.flagBits=null;
			if(this.shownLayout!=null)
			{
				this.shownLayout.clear();
			}
			targetLayout=null;
			this.shownLayout=null;
			layouts=null;
			if(entries!=null)
			{
				for(Object entry:entries.values())
				{
					if(entry instanceof GridItem)
					{
						((GridItem)entry).dispose();
					}
				}
				entries=null;
			}
			// Animators are stopped before the list is dropped so none keeps running against a
			// released panel.
			if(CodeViewPanel.this.animators!=null)
			{
				for(Animator animator:(List<Animator>)CodeViewPanel.this.animators)
				{
					animator.stop();
				}
				CodeViewPanel.this.animators=null;
			}
		}
		public void setLayoutActive(boolean active)
		{
			if(active)
			{
				shownLayout.activate();
			}else
			{
				shownLayout.deactivate();
			}
		}
		public void setAllExpanded(boolean expanded)
		{
			Enumeration enumeration=layouts.elements();
			while(enumeration.hasMoreElements())
			{
				((LineLayout)enumeration.nextElement()).setExpanded(expanded);
			}
		}
		public int getCount()
		{
			return shownLayout.getCount();
		}
		public int getSelectedIndex()
		{
			return shownLayout.getSelectedIndex();
		}
		public boolean processInput(int x,int y,boolean first,boolean second,boolean third,boolean fourth,boolean fifth)
		{
			return shownLayout.processInput(x,y,first,second,third,fourth,fifth);
		}
		public Board(int width,int height)
		{
			mouseTarget=this;
			displayComponent=this;
			keyTarget=this;
			this.layoutWidth=width;
			this.layoutHeight=height;
			reset();
			setLayout(null);
			addMouseMotionListener(new MouseMotionListener()
			{
				public void mouseDragged(MouseEvent event)
				{
					Board.this.shownLayout.handleMouse(event);
				}
				public void mouseMoved(MouseEvent event)
				{
					Board.this.shownLayout.handleMouse(event);
				}
			});
			addMouseListener(new MouseListener()
			{
				public void mouseReleased(MouseEvent event)
				{
					Board.this.shownLayout.handleMouse(event);
				}
				public void mousePressed(MouseEvent event)
				{
					Board.this.shownLayout.handleMouse(event);
				}
				public void mouseExited(MouseEvent event)
				{
					Board.this.shownLayout.handleMouse(event);
				}
				public void mouseEntered(MouseEvent event)
				{
					Board.this.shownLayout.handleMouse(event);
				}
				public void mouseClicked(MouseEvent event)
				{
					Board.this.shownLayout.handleMouse(event);
				}
			});
		}
		public boolean isLocked()
		{
			return CodeViewPanel.this.locked;
		}
		public void setTagVisible(Integer tag,boolean visible)
		{
			shownLayout.setTagVisible(tag,visible);
		}
		public void setMouseTarget(Component mouseTarget)
		{
			this.mouseTarget=mouseTarget;
		}
		public void setDisplayComponent(Component displayComponent)
		{
			this.displayComponent=displayComponent;
		}
		public void setKeyTarget(Component keyTarget)
		{
			this.keyTarget=keyTarget;
		}
		/**
		 * Discards all layouts and entries and starts again with one layout that is both shown and
		 * targeted.
		 */
		public void reset()
		{
			layouts=new Hashtable<>();
			shownLayout=getOrCreateLayout(StringLookup.get(30112));
			targetLayout=shownLayout;
			entries=new Hashtable<>();
			repaint();
		}
		public void selectTargetLayout(String name)
		{
			targetLayout=getOrCreateLayout(name);
		}
		public void showLayout(String name)
		{
			if(name!=null)
			{
				// Shown layouts are looked up by lower-cased name, while getOrCreateLayout stores
				// names as given. A layout created with upper-case letters can therefore never be
				// shown.
				LineLayout layout=(LineLayout)layouts.get(name.toLowerCase());
				if(layout!=null)
				{
					shownLayout=layout;
					repaint();
				}
			}
		}
		private final LineLayout getOrCreateLayout(String name)
		{
			LineLayout layout=(LineLayout)layouts.get(name);
			if(layout==null)
			{
				layout=new LineLayout(this.layoutWidth,layoutHeight);
				layouts.put(name,layout);
			}
			return layout;
		}
		public String getLineText(int index)
		{
			return shownLayout.getLineText(index);
		}
		public void selectLine(int index)
		{
			shownLayout.selectTag(index);
		}
		public int getCurrentHeight()
		{
			return shownLayout.currentHeight();
		}
		public void relayoutAll()
		{
			Enumeration enumeration=layouts.elements();
			while(enumeration.hasMoreElements())
			{
				((LineLayout)enumeration.nextElement()).relayout();
			}
		}
		public void addBlankLine()
		{
			addText(null,CodeViewPanel.this.textFont,Color.black,new int[]{1});
		}
		private final int addText(String text,Font font,Color color,int[] result)
		{
			return addText(text,font,color,(short)0,result);
		}
		private final int addText(String text,Font font,Color color,short style,int[] result)
		{
			return addText(text,font,color,style,CodeViewPanel.this.defaultTextStyle,result);
		}
		/**
		 * Text always goes to the target layout, which may differ from the one on screen. Both
		 * panel flag sets are ORed in at the moment of the call.
		 */
		public int addText(String text,Font font,Color color,short style,short textStyle,int[] result)
		{
			return targetLayout.addText(text,font,color,style,textStyle,getStyleFlags(),result);
		}
		private final int getStyleFlags()
		{
			return CodeViewPanel.this.styleFlags|CodeViewPanel.this.extraStyleFlags;
		}
		public String getText()
		{
			return shownLayout.getText();
		}
		public void relayoutAll(boolean enabled)
		{
			Enumeration enumeration=layouts.elements();
			while(enumeration.hasMoreElements())
			{
				((LineLayout)enumeration.nextElement()).relayout(enabled);
			}
		}
		@Override
		public boolean imageUpdate(Image image,int infoflags,int x,int y,int width,int height)
		{
			// While the display component is hidden, returning false ends image notifications; the
			// image has to be drawn again to restart them.
			if(!displayComponent.isShowing())
			{
				return false;
			}
			// neither FRAMEBITS nor ALLBITS
			if((infoflags&0x30)==0)
			{
				// neither ERROR nor ABORT
				if((infoflags&0xc0)==0)
				{
					return true;
				}
				if(PropertyImage.matches(image,CodeViewPanel.this.backgroundImage))
				{
					// ERROR (0x40) drops the background image so it is never drawn again; ABORT
					// only asks for a redraw, leaving the image in place for a later load.
					if((infoflags&0x40)!=0)
					{
						CodeViewPanel.this.backgroundImage=null;
					}else
					{
						CodeViewPanel.this.needsRedraw=true;
					}
					repaint();
				}
				// Returning false after error or abort tells AWT to stop sending updates for this
				// image.
				return false;
			}
			boolean keepUpdating;
			if(!PropertyImage.matches(image,CodeViewPanel.this.backgroundImage) && !PropertyImage.matches(image,CodeViewPanel.this.primaryImage) && !PropertyImage.matches(image,CodeViewPanel.this.secondaryImage))
			{
				// Only FRAMEBITS updates for images still registered as loading keep their
				// notifications.
				if((infoflags&0x10)!=0 && (CodeViewPanel.this.loadingImages!=null && CodeViewPanel.this.loadingImages.containsKey(image)))
				{
					// One counter is shared by all loading images. After more than 30 animation
					// frames the image leaves loadingImages, so later frames fall into the else
					// branch and return false, which stops its updates.
					if(++frameUpdateCount>30)
					{
						CodeViewPanel.this.loadingImages.remove(image);
					}
					keepUpdating=true;
				}else
				{
					keepUpdating=false;
				}
			}else
			{
				// Updates for the background or either dual image always mark the panel dirty and
				// keep listening, since these images are drawn on every background paint.
				CodeViewPanel.this.needsRedraw=true;
				keepUpdating=true;
			}
			repaint();
			return keepUpdating;
		}
		private final boolean paintImage(Graphics graphics,PropertyImage image,int mode,int width,int height,Rectangle area)
		{
			boolean drawn=false;
			if(graphics==null)
			{
				CodeViewPanel.this.needsRedraw=true;
			}else if(CodeViewPanel.this.customPainter!=null)
			{
				CodeViewPanel.this.customPainter.paint(graphics,CodeViewPanel.this.getBounds(),CodeViewPanel.this.canvas);
			}else
			{
				// Reference comparison, not equals: only the exact default Color instance forces a
				// redraw on every paint.
				if(CodeViewPanel.this.getBackgroundColor()==CodeViewPanel.this.defaultBackground)
				{
					CodeViewPanel.this.needsRedraw=true;
				}
				// Only modes whose low nibble is 9 or 10 use a gradient, and only when a
				// background colour exists; every other mode falls back to a flat fill so stale
				// pixels never show through the image.
				if(CodeViewPanel.this.getBackgroundColor()!=null && ((mode&0xf)==9 || (mode&0xf)==10))
				{
					CodeViewPanel.drawVerticalGradient(graphics,width,height,CodeViewPanel.this.gradientColor,CodeViewPanel.this.getBackgroundColor());
					if((mode&0xf)==9)
					{
						// Mode 9 becomes 1 and mode 10 becomes 6 after the gradient fill; any bits
						// above the low nibble are XORed with the base value and carried over. For
						// mode 0x19, 1+(0x19^9) gives 0x11, so the image is then laid out as mode
						// 1 over the gradient.
						mode=1+(mode^9);
					}else
					{
						mode=6+(mode^0xa);
					}
				}else
				{
					graphics.setColor(CodeViewPanel.this.getEffectiveBackground()==null?Color.lightGray:CodeViewPanel.this.getEffectiveBackground());
					graphics.fillRect(0,0,width,height);
				}
				drawn=CodeViewPanel.drawImageLayout(graphics,image,mode,width,height,area,drawn,this);
			}
			return drawn;
		}
		@Override
		public void repaint()
		{
			// Repaints are dropped entirely when disabled and only remembered when suspended. A
			// display component other than this board is asked to repaint itself instead.
			if(CodeViewPanel.this.repaintEnabled)
			{
				if(repaintSuspended)
				{
					repaintPending=true;
				}else if(displayComponent==this)
				{
					if(CodeViewPanel.this.repaintScheduler==null)
					{
						paintNow();
					}else
					{
						CodeViewPanel.this.repaintScheduler.schedule();
					}
				}else
				{
					displayComponent.repaint();
				}
			}
		}
		@Override
		public void update(Graphics graphics)
		{
			paint(graphics);
		}
		@Override
		public void paint(Graphics graphics)
		{
			if(!isPaintingBlocked())
			{
				try
				{
					AppContext.setAntialiasing(graphics,false);
					AppContext.setTextAntialiasing(graphics,false);
					shownLayout.paintLines(graphics);
				}catch(RuntimeException e)
				{
					if(CodeViewPanel.this.context!=null)
					{
						CodeViewPanel.this.context.reportError(StringLookup.get(30104),e,null);
					}
					// Error is reported and then rethrown, so AWT still sees the failure.
					throw e;
				}
			}
		}
		private final void paintOverlayText(Graphics graphics,float scale)
		{
			Dimension size=getSize();
			int centerX=size.width/2+(int)(CodeViewPanel.this.overlayOffsetX*scale+0.5F);
			int centerY=size.height/2+(int)(CodeViewPanel.this.overlayOffsetY*scale+0.5F);
			int fontSize=(int)(CodeViewPanel.this.overlayFontSize*scale+0.5F);
			StringTokenizer tokenizer=new StringTokenizer(CodeViewPanel.this.overlayText,StringLookup.get(2105),true);
			Vector lines=new Vector<>();
			while(tokenizer.hasMoreTokens())
			{
				String token=tokenizer.nextToken();
				// Tokenizer returns the delimiters too, so they are skipped here. Consecutive
				// delimiters therefore yield no empty lines.
				if(!token.equals(StringLookup.get(2105)))
				{
					lines.addElement(token);
				}
			}
			Font font=CodeViewPanel.defaultFont(true,false,fontSize);
			Object[] fontData=CodeViewPanel.getFontData(font);
			FontMetrics metrics=(FontMetrics)fontData[0];
			int lineHeight=(Integer)fontData[1];
			int descent=(Integer)fontData[2];
			int totalHeight=lines.size()*lineHeight;
			graphics.setFont(font);
			for(int index=0;index<lines.size();index++)
			{
				String line=(String)lines.elementAt(index);
				int textX=centerX-metrics.stringWidth(line)/2;
				// Lines are stacked to centre the whole block vertically; each baseline sits one
				// line height down minus the descent. With 2 lines of height 20, descent 4 and
				// centreY 100, the baselines are at 106 and 126.
				int textY=centerY-totalHeight/2+index*lineHeight+lineHeight-descent;
				// Four one-pixel black copies form an outline before the coloured text is drawn on
				// top; the order matters.
				graphics.setColor(Color.black);
				graphics.drawString(line,textX+1,textY);
				graphics.drawString(line,textX-1,textY);
				graphics.drawString(line,textX,textY+1);
				graphics.drawString(line,textX,textY-1);
				graphics.setColor(CodeViewPanel.this.overlayTextColor);
				graphics.drawString(line,textX,textY);
			}
		}
		private final float computeScale(PropertyImage image,int width,int height)
		{
			float scaleX=(float)image.getWidth((ImageObserver)null)/width;
			float scaleY=(float)image.getHeight((ImageObserver)null)/height;
			float smaller=scaleX<scaleY?scaleX:scaleY;
			// Scale follows the smaller image/area ratio. A 400x300 image in 200x300 gives ratios
			// 2.0 and 1.0, so the scale is 1.0. Ratios under 0.1, including a width or height of
			// -1 before loading, fall back to 1.0 so the overlay is never blown up or negative.
			return smaller<0.1F?1.0F:1.0F/smaller;
		}
		private final void paintBackground(Graphics graphics,PropertyImage image,int width,int height)
		{
			if(CodeViewPanel.this.dualImages)
			{
				Rectangle rectangle=new Rectangle(CodeViewPanel.this.imageArea);
				CodeViewPanel panel=CodeViewPanel.this;
				boolean hotspotSelected=panel.isHotspotSelected(panel.hotspotBit);
				int mode;
				switch(CodeViewPanel.this.dualImageMode)
				{
					case 1:
						mode=6;
						break;
					default:
						mode=38;
						break;
				}
				// The primary image is drawn unless the hotspot is selected. It is also drawn when
				// only it rendered last time, so a secondary that never drew still leaves
				// something on screen.
				if(!hotspotSelected || !CodeViewPanel.this.secondaryDrawn && CodeViewPanel.this.primaryDrawn)
				{
					CodeViewPanel.this.primaryDrawn=paintImage(graphics,CodeViewPanel.this.primaryImage,mode,width,height,rectangle);
					if(CodeViewPanel.this.overlayText!=null && CodeViewPanel.this.overlayText.length()>0)
					{
						paintOverlayText(graphics,computeScale(CodeViewPanel.this.primaryImage,width,height));
					}
				}
				// Same rule mirrored for the secondary image. Both can draw in one pass when
				// neither has been drawn yet and the hotspot state switches.
				if(hotspotSelected || !CodeViewPanel.this.primaryDrawn && CodeViewPanel.this.secondaryDrawn)
				{
					CodeViewPanel.this.secondaryDrawn=paintImage(graphics,CodeViewPanel.this.secondaryImage,mode,width,height,rectangle);
					if(CodeViewPanel.this.overlayText!=null && CodeViewPanel.this.overlayText.length()>0)
					{
						paintOverlayText(graphics,computeScale(CodeViewPanel.this.secondaryImage,width,height));
					}
				}
				CodeViewPanel.this.lastImageArea=rectangle;
			}else
			{
				paintImage(graphics,CodeViewPanel.this.backgroundImage,CodeViewPanel.this.backgroundMode,width,height,null);
			}
			if(CodeViewPanel.this.flashing && CodeViewPanel.this.paintFlash(graphics,width,height))
			{
				CodeViewPanel.this.needsRedraw=true;
				CodeViewPanel.this.canvas.repaint();
			}
			if(!CodeViewPanel.this.flashing && CodeViewPanel.this.dimmed)
			{
				graphics.setColor(CodeViewPanel.this.dimColor);
				graphics.fillRect(0,0,width,height);
			}
		}
		public void configure(AppContext context,boolean primaryOption,boolean secondaryOption,int fontSize)
		{
			CodeViewPanel.this.context=context;
			CodeViewPanel.this.primaryOption=primaryOption;
			CodeViewPanel.this.secondaryOption=secondaryOption;
			CodeViewPanel.this.textFont=CodeViewPanel.fontFromFlags(0,0,fontSize);
		}
		public synchronized void releaseSequence()
		{
			// Only the most recent reservation can be undone, and only once; a second release
			// without a new nextSequence changes nothing.
			if(sequenceReserved)
			{
				sequenceReserved=false;
				sequence--;
			}
		}
		// Hands out the next positive sequence number, wrapping back to 1.
		public synchronized short nextSequence()
		{
			sequence++;
			if(sequence<=0)
			{
				sequence=1;
			}
			sequenceReserved=true;
			return sequence;
		}
		private final boolean isBitSet(short bit)
		{
			// Bit index splits into a word and a bit: the high bits (masked to 0..1023) pick one
			// of the 1024 longs and the low 6 bits pick the bit. For bit 70, word 1 and bit 6. The
			// unsigned shift keeps a negative short from producing a negative word index, but a
			// negative bit still lands on a high word.
			return (flagBits[bit>>>6&0x3ff]&1L<<(bit&0x3f))!=0L;
		}
		private final void addCell(int id,short flags,Hashtable attributes)
		{
			Cell cell=new Cell(id,flags,this,attributes);
			entries.put(new Integer(id),cell);
			// Cells with a positive group are also collected in an array stored under a string
			// key, beside the integer-keyed entries. The array is copied one larger for each
			// addition.
			if(cell.getGroup()>0)
			{
				// Lookup goes through getEntryAt(id), which now returns the cell just put, so its
				// own group is used. Adding the same id twice appends it to the group twice.
				Cell[] group=getCellGroup(id);
				Cell[] updated;
				if(group==null)
				{
					updated=new Cell[]{cell};
				}else
				{
					Cell[] grown=new Cell[group.length+1];
					System.arraycopy(group,0,grown,0,group.length);
					updated=grown;
					updated[updated.length-1]=cell;
				}
				entries.put(StringLookup.get(18228)+cell.getGroup(),updated);
			}
		}
		private final Cell[] getCellGroup(int id)
		{
			Cell cell=getEntryAt(id);
			if(cell!=null && cell.getGroup()>0)
			{
				Object group=entries.get(StringLookup.get(18228)+cell.getGroup());
				return group instanceof Cell[]?(Cell[])group:null;
			}
			return null;
		}
		private final void addGridItem(int id,String text,int style,Hashtable attributes,Color color)
		{
			GridItem item=new GridItem(id,text,style,this,attributes,color);
			item.addActionListener(linkListener);
			entries.put(new Integer(id),item);
			ChangeTracker.track((Object)this);
		}
	}
}
