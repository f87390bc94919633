/*
 * Renders a remote shell screen in a Swing component and sends keyboard and clipboard input to an
 * SSH shell channel. Drawing calls such as drawText, drawBytes, cleanArea, scrollArea and
 * drawCursor paint into the off-screen image img. Rows that scrollArea pushes off the top are
 * copied into bufferImage, which holds up to MAX_NUM_OF_BUFFERED_LINES rows. paintComponent draws
 * those history rows first and then draws the current screen below them, offset by
 * currentNumberOfLines. The constructor installs the key, mouse and selection listeners.
 * setBuffers must be called before any mouse drag, because selection positions are looked up in
 * the screen buffer.
 */
package oracle.dbtools.raptor.timesten.grid.shell.swing;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.timesten.grid.shell.SSHShellChannel;
import oracle.dbtools.raptor.timesten.grid.shell.buffer.CurrentScreenBuffer;
import oracle.dbtools.raptor.timesten.grid.shell.buffer.PreviousLinesBuffer;

public class TimesTenShellComponent extends JComponent implements Scrollable
{
	/**
	 * Capacity of the history image in rows. Its pixel height is this times charHeight, and
	 * scrollArea stops raising currentNumberOfLines once the total would reach it.
	 */
	public final static int MAX_NUM_OF_BUFFERED_LINES = 100;
    private Font font;
    public static final int MIN_WIDTH = 500;
    public static final int MIN_HEIGHT = 400;
	/**
	 * columns and rows are derived in prepareFont by dividing the pixel size by the cell size. For
	 * example, width 500 with charWidth 8 gives 62 columns.
	 */
	private int columns = 0;
	private int rows = 0;
    private int theight;
    private int twidth;
    private BufferedImage img;
    private int charWidth;
    private int charHeight;
    private Color defaultBgColor = Color.WHITE;
    private Color defaultFgColor = Color.BLACK;
    private Color highlightColor = Color.DARK_GRAY;
    /**
     * Cursor position in pixels. y is the bottom edge of the cursor cell, because drawCursor fills
     * upward from y minus charHeight.
     */
    private int x;
    private int y = 0;
    private int maxImageHeight;
    private int maxImageWidth;
    /**
     * Number of rows copied into bufferImage so far. It starts at -1 and setConfigs resets it to
     * 0. paintComponent, redraw, doScroll and the selection code use it, minus one row, as the
     * vertical pixel offset of the current screen.
     */
    private int currentNumberOfLines = -1;
    private OutputStream outputStream;
    private InputStream inputStream;
    private Graphics2D graphics;
    private Graphics2D selectionGraphics;
    private SSHShellChannel channel;
    /**
     * Font descent plus 2. drawText and drawBytes subtract it from the y they are given, so the
     * glyphs sit above the bottom of the cell.
     */
    private int descent;
    private int ascend;
    private Graphics2D cursor_graphics;
    private FontMetrics metrics;
    private boolean underlined;
    private boolean reversed;
    /**
     * Eight-entry palette read by getColor with indexes 0 to 7.
     */
    private final Object[] colors = { 
            Color.black, 
            Color.red, 
            Color.green, 
            Color.yellow, 
            Color.blue,
            Color.magenta, 
            Color.cyan, 
            Color.white
    };

    /**
     * The current colors of the terminal. When reversed is set, getForeGroundColor and
     * getBackGroundColor swap them.
     */
    private Color foregroundColor = defaultFgColor;
    private Color backgroundColor = defaultBgColor;
    private BufferedImage background;
    private BufferedImage bufferImage;
    private boolean bold;
    private JPopupMenu menu;
    private JMenuItem paste;
    private Graphics2D highlightGraphics;
    private Graphics2D bufferGraphics;
    private ShellSelectionAdapter shellMouseListener;
    /**
     * Both buffers stay null until setBuffers is called.
     */
    private CurrentScreenBuffer screenBuffer;
    private JMenuItem copy;
    private PreviousLinesBuffer previousLinesBuffer;
    /**
     * Static lookup tables that map foreground codes 30 to 37 and background codes 40 to 47 to
     * colors. setTerminalColor reads them.
     */
    private static HashMap<Integer, Color> foregroundColors;
    private static HashMap<Integer,Color> backgroundColors;
    static {
    	foregroundColors = new HashMap<Integer,Color>();
    	foregroundColors.put(30, Color.BLACK);
    	foregroundColors.put(31, Color.RED);
    	foregroundColors.put(32, Color.GREEN);
    	foregroundColors.put(33, Color.YELLOW);
    	foregroundColors.put(34, Color.BLUE);
    	foregroundColors.put(35, Color.MAGENTA);
    	foregroundColors.put(36, Color.CYAN);
    	foregroundColors.put(37, Color.WHITE);
    	
    	backgroundColors = new HashMap<Integer, Color>();
    	backgroundColors.put(40, Color.BLACK);
    	backgroundColors.put(41, Color.RED);
    	backgroundColors.put(42, Color.GREEN);
    	backgroundColors.put(43, Color.YELLOW);
    	backgroundColors.put(44, Color.BLUE);
    	backgroundColors.put(45, Color.MAGENTA);
    	backgroundColors.put(46, Color.CYAN);
    	backgroundColors.put(47, Color.WHITE);
    }

	/**
	 * The order of setup matters. setConfigs runs prepareFont, which creates img and graphics and
	 * computes the cell size. Only after that can the channel be told the size, the area be
	 * cleared, the cursor graphics be bound to img and prepareBufferImage size the history from
	 * charHeight.
	 */
	public TimesTenShellComponent(SSHShellChannel channel,int twidth, int theight) {
    	this.theight = theight;
    	this.twidth = twidth;
    	this.channel = channel;
        this.outputStream = this.channel.getOutputStream();
        shellMouseListener = new ShellSelectionAdapter();
        setConfigs();
        prepareMenu();
        super.setSize(twidth, theight);
        this.channel.changeTerminalSize(getColumns(), getRows(), getColumns() * getCharWidth(), getRows() * getCharHeight());
        cleanArea(0, 0, this.twidth, this.theight);
        this.enableEvents(AWTEvent.KEY_EVENT_MASK);
        this.setFocusTraversalKeysEnabled(false);
        addMouseListener(shellMouseListener);
        addMouseMotionListener(shellMouseListener);
        enableInputMethods(true);
        setFocusable(true);
        setRequestFocusEnabled(true);
        resetCursorGraphics();
        drawCursor();
        prepareKeys();
        prepareClicks();
        prepareBufferImage();
    }

	
    /**
     * Creates the history image: the terminal width by MAX_NUM_OF_BUFFERED_LINES rows. The whole
     * image is filled once so that rows never written share one color.
     */
    private void prepareBufferImage() {
    	int bufferHeight = MAX_NUM_OF_BUFFERED_LINES * charHeight;
    	bufferImage = new BufferedImage(twidth,bufferHeight,BufferedImage.TYPE_INT_RGB);
    	bufferGraphics = (Graphics2D)bufferImage.getGraphics();
    	bufferGraphics.fillRect(0, 0, twidth, bufferHeight);
	}


	/**
	 * The popup menu offers Copy, which sends the current selection to the system clipboard, and
	 * Paste, which sends the clipboard text to the shell.
	 */
	public void prepareMenu()
    {
    	menu = new JPopupMenu();
    	copy = new JMenuItem("Copy");
    	paste = new JMenuItem("Paste");
    	
    	
    	menu.add(copy);
    	menu.add(paste);
    	paste.addActionListener(new ActionListener()
    	{

			@Override
			public void actionPerformed(ActionEvent event)
			{
				pasteText();
			}
    		
    	});
    	
    	copy.addActionListener(new ActionListener()
    	{

			@Override
			public void actionPerformed(ActionEvent event)
			{
				copyText();
			}
    		
    	});
    }
	
	/**
	 * Left click takes keyboard focus and middle click pastes. A right click opens the menu only
	 * when the event does not report itself as the popup trigger.
	 */
	private void prepareClicks()
	{
		addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseClicked(MouseEvent event)
			{
				if(event.getButton() == MouseEvent.BUTTON1)
				{
					requestFocusInWindow();
				}
				if(event.getButton() == MouseEvent.BUTTON2)
				{
					pasteText();
				}
				if(event.getButton() == MouseEvent.BUTTON3)
				{
					if(event.isPopupTrigger() == false)
					{
						menu.show(event.getComponent(), event.getX(), event.getY());
					}
				}
				// The adapter's default implementation is called after the button is handled.
				super.mouseClicked(event);
			}
			
		});
		
	}
	
	/**
	 * Copies the text of the current drag selection. The text is empty when nothing is selected.
	 */
	private void copyText()
	{
		String selectedString = shellMouseListener.getSelectedString();
		StringSelection selection = new StringSelection(selectedString);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(selection, null);	
	}
	
	/**
	 * Sends the clipboard text to the shell as raw bytes in the platform default charset. Empty
	 * text sends nothing. On any listed exception the stack trace is printed and nothing is
	 * written.
	 */
	private void pasteText()
	{
		try
		{
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			String data = (String)clipboard.getData(DataFlavor.stringFlavor);
			if (data != null && data.length() > 0)
			{
				outputStream.write(data.getBytes());
				outputStream.flush();
			}
		}
		catch (HeadlessException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedFlavorException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Sets the properties used for painting: font metrics, preferred size
	 * and the height of the buffer of previous lines.
	 */
    public void setConfigs()
    {
        prepareFont();
        setPreferredSize(new Dimension(this.getTerminalWidth(), this.getTerminalHeight()));
        // The history height in pixels, using the charHeight that prepareFont just computed.
        maxImageHeight = MAX_NUM_OF_BUFFERED_LINES * charHeight;
        // Resets the history row count, so paintComponent draws no buffered rows until scrollArea
        // adds some.
        currentNumberOfLines = 0;
    }

    
    /**
     * Prepares terminal font
     */
    public void prepareFont()
    {
        // Each call builds a new img and graphics at the current twidth and theight. Anything
        // drawn on the previous image is dropped unless the caller copies it across, as
        // resizeTerminal does.
        font = Font.decode("Monospaced-14");
        img = new BufferedImage(twidth, theight, BufferedImage.TYPE_INT_RGB);

        graphics = (Graphics2D) img.getGraphics();
        graphics.setFont(font);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        metrics = graphics.getFontMetrics();

        // Every cell takes the width of '@', which relies on the monospaced font.
        charWidth = metrics.charWidth('@');
        // Three pixels of spacing are added to each row. For example, a font height of 17 gives
        // charHeight 20, and a height of 400 then gives 20 rows.
        charHeight = metrics.getHeight()+3;

        columns = twidth / charWidth;
        rows = theight / charHeight;

        descent = graphics.getFontMetrics().getDescent();
        descent += 2;

        ascend = graphics.getFontMetrics().getAscent();

        // A one-cell image filled with the background color in effect when the font is prepared.
        background = new BufferedImage(charWidth, charHeight,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) background.getGraphics();
        g.setColor(getBackGroundColor());
        g.fillRect(0, 0, charWidth, charHeight);
        g.dispose();
    }


    /**
     * The screen image is rebuilt before the history image, and both before the size is computed.
     * The component height is the screen plus every history row. For example, 400 plus 20 times 5
     * gives 500. The Swing updates run on the event thread, and the caller blocks until they
     * finish.
     */
    public void setTerminalSize(final int twidth, final int theight)
    {
        this.twidth = twidth;
        this.theight = theight;
        resizeTerminal();
        resizeBufferImage();
        final Dimension dimension = new Dimension(twidth, theight + charHeight * currentNumberOfLines);
        if (SwingUtilities.isEventDispatchThread())
        {
            this.setPreferredSize(dimension);
            this.setSize(dimension);
            revalidate();
            this.repaint();
            scrollDown();
        }
        else
        {
        	try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        TimesTenShellComponent.this.setPreferredSize(dimension);
                        TimesTenShellComponent.this.setSize(dimension);
                        revalidate();
                        TimesTenShellComponent.this.repaint();
                        scrollDown();
                    }
                });
            }
            catch (InvocationTargetException | InterruptedException e)
            {
                e.printStackTrace();
                if (e instanceof InterruptedException)
                {
                    // Restores the interrupt flag after invokeAndWait is interrupted, so callers
                    // can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Rebuilds the history image at the new width and keeps its height. The old rows are copied to
     * the top-left corner, so a narrower terminal crops them and a wider one leaves fill color on
     * the right.
     */
    private void resizeBufferImage()
    {
    	BufferedImage oldBufferImage = bufferImage;
    	bufferImage = new BufferedImage(twidth, bufferImage.getHeight(), BufferedImage.TYPE_INT_RGB);
    	if (bufferGraphics != null)
        {
        	bufferGraphics.dispose();
        }
    	bufferGraphics = (Graphics2D)bufferImage.getGraphics();
    	bufferGraphics.fillRect(0, 0, twidth, bufferImage.getHeight());
    	bufferGraphics.drawImage(oldBufferImage, 0, 0, this);
	}
    
    
	/**
	 * Replaces the screen image and keeps the old content at the top-left corner. prepareFont
	 * creates img and graphics again and recomputes columns and rows from the new pixel size. The
	 * cursor, highlight and selection graphics were bound to the old image, so they are recreated
	 * before the channel is told the new size.
	 */
	public void resizeTerminal()
    {
        BufferedImage oldImage = img;
        img = new BufferedImage(twidth, theight, BufferedImage.TYPE_INT_RGB);


        if (graphics != null)
        {
            graphics.dispose();
        }
        
        graphics = (Graphics2D) img.getGraphics();
        // Configure fonts etc.
        prepareFont();
        cleanArea(0, 0, twidth, theight);
        graphics.drawImage(oldImage, 0, 0, this);
        oldImage.flush();
        resetCursorGraphics();
        prepareSelectionGraphics();
        channel.changeTerminalSize(getColumns(), getRows(), getColumns() * getCharWidth(), getRows() * getCharHeight());
        repaint();
    }

	/**
	 * In XOR mode, painting the same cells twice restores them, so a selection can be drawn and
	 * erased without saving the pixels.
	 */
	public void prepareSelectionGraphics()
    {
        if (selectionGraphics != null)
        {
        	selectionGraphics.dispose();
        }
        selectionGraphics = (Graphics2D)img.getGraphics();
        selectionGraphics.setColor(foregroundColor);
        selectionGraphics.setXORMode(backgroundColor);
    }

    /**
     * Sends each key press straight to the shell from keyPressed. Enter, the arrow keys, F1 to F10
     * and Tab map to the channel's byte sequences. Any other key falls through to its single key
     * character.
     */
    public void prepareKeys()
    {
    	addKeyListener(new KeyAdapter()
    	{
            public void keyPressed(KeyEvent e)
            {
            	byte bytes[] = null;
                switch (e.getKeyCode())
                {
                    case KeyEvent.VK_ENTER:
                        bytes = SSHShellChannel.ENTER;
                        break;
                    case KeyEvent.VK_UP:
                        bytes = SSHShellChannel.UP;
                        break;
                    case KeyEvent.VK_DOWN:
                        bytes = SSHShellChannel.DOWN;
                        break;
                    case KeyEvent.VK_RIGHT:
                        bytes = SSHShellChannel.RIGHT;
                        break;
                    case KeyEvent.VK_LEFT:
                        bytes = SSHShellChannel.LEFT;
                        break;
                    case KeyEvent.VK_F1:
                        bytes = SSHShellChannel.F1;
                        break;
                    case KeyEvent.VK_F2:
                        bytes = SSHShellChannel.F2;
                        break;
                    case KeyEvent.VK_F3:
                        bytes = SSHShellChannel.F3;
                        break;
                    case KeyEvent.VK_F4:
                        bytes = SSHShellChannel.F4;
                        break;
                    case KeyEvent.VK_F5:
                        bytes = SSHShellChannel.F5;
                        break;
                    case KeyEvent.VK_F6:
                        bytes = SSHShellChannel.F6;
                        break;
                    case KeyEvent.VK_F7:
                        bytes = SSHShellChannel.F7;
                        break;
                    case KeyEvent.VK_F8:
                        bytes = SSHShellChannel.F8;
                        break;
                    case KeyEvent.VK_F9:
                        bytes = SSHShellChannel.F9;
                        break;
                    case KeyEvent.VK_F10:
                        bytes = SSHShellChannel.F10;
                        break;
                    case KeyEvent.VK_Z:
                    	// Ctrl+Z, Ctrl+C and Ctrl+D call the channel. bytes stays null in these
                    	// cases, so the fallback below also writes the key character when it fits
                    	// in one byte. Without Control, these letters are sent only by that
                    	// fallback.
                    	if(e.isControlDown())
                    	{
                    		channel.sendControlZ();
                    	}
                    	break;
                    case KeyEvent.VK_C:
                    	if(e.isControlDown())
                    	{
                    		channel.sendControlC();
                    	}
                    	break;
                    case KeyEvent.VK_D:
                    	if(e.isControlDown())
                    	{
                    		channel.sendControlD();
                    	}
                    	break;
                    case KeyEvent.VK_TAB :
                    	bytes = SSHShellChannel.tab;
                    	break;
                    default:
                        break;
                }
                try
                {
                	// A modifier key pressed alone sends nothing. It returns before consume, so
                	// the event is not consumed.
                	if(e.getKeyCode() == KeyEvent.VK_CONTROL ||
                			e.getKeyCode() == KeyEvent.VK_SHIFT ||
                				e.getKeyCode() == KeyEvent.VK_ALT ||
                					e.getKeyCode() == KeyEvent.VK_CAPS_LOCK)
                	{
                		return;
                	}
                	if (bytes == null)
                    {
                		byte[] bytesC = new byte[1];
                    	bytesC[0] = (byte)e.getKeyChar();
                        // Only characters whose high byte is zero (0 to 255) are written.
                        // CHAR_UNDEFINED, which is 0xFFFF, and any wider character are dropped.
                        if ((e.getKeyChar() & 0xFF00) == 0)
                        {
                        	outputStream.write(bytesC);
                        	outputStream.flush();
                        }
                    }
                    else
                    {
                    	outputStream.write(bytes);
                    	outputStream.flush();
                    }
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                e.consume();
            }

            // Typed events are consumed, because every character has already been sent from
            // keyPressed.
            public void keyTyped(KeyEvent e)
            {
                
                e.consume();
            }
        });
    }
    
    public TimesTenShellComponent(SSHShellChannel channel)
    {
        this(channel,MIN_WIDTH,MIN_HEIGHT);
    }

    public int getRows()
    {
        return rows;
    }

    public int getColumns()
    {
        return columns;
    }

    public int getCharHeight()
    {
        return charHeight;
    }

    public int getCharWidth()
    {
        return charWidth;
    }

    public int getTerminalHeight()
    {
        return theight;
    }

    public int getTerminalWidth()
    {
        return twidth;
    }

    /**
     * y is the bottom of the text row. Bold is drawn by a second pass one pixel to the right. The
     * underline runs one pixel above y and is str.length() times charWidth long.
     */
    public void drawText(String str, int x, int y)
    {
        graphics.setColor(getForeGroundColor());
        graphics.drawString(str, x, y - descent);
        if(bold)
        {
        	graphics.drawString(str, x+1, y - descent);
        }
        if(underlined)
        {
        	graphics.drawLine(x, y-1, x+str.length()*charWidth, y-1);
        }
        // Leaves the graphics in the background color. cleanArea and clear set their own color
        // before filling.
        graphics.setColor(getBackGroundColor());
    }

    /**
     * Fills with the effective background color, so reverse video also applies to cleared cells,
     * and then restores the foreground color.
     */
    public void cleanArea(int x, int y, int width, int height)
    {
    	graphics.setColor(getBackGroundColor());
        graphics.fillRect(x, y, width, height);
        graphics.setColor(getForeGroundColor());
    }

    /**
     * Same drawing rules as drawText, for len bytes starting at off.
     */
    public void drawBytes(byte[] bytes, int off, int len, int x, int y)
    {
        graphics.setColor(getForeGroundColor());
        graphics.drawBytes(bytes, off, len, x, y - descent);
        if(bold)
        {
        	graphics.drawBytes(bytes, off, len, x+1, y - descent);
        }
        if(underlined)
        {
        	graphics.drawLine(x, y-1, x+len*charWidth, y-1);
        }
        graphics.setColor(getBackGroundColor());
    }
    
    
    /**
     * Paints the history rows first. The screen image is then drawn one row higher than the end of
     * the history, at (n-1) times charHeight. For example, with n = 5 and charHeight 20, the
     * history covers 0 to 100 and the screen starts at 80. The selection is XOR-painted last, on
     * the component graphics.
     */
    protected void paintComponent(final Graphics g)
    {
        super.paintComponent(g);
        Color currentColor = g.getColor();
        g.setColor(backgroundColor);
        g.fillRect(0,0,this.getWidth(),this.getHeight());
        g.setColor(currentColor);
        int yt = 0;
        if(bufferImage != null && currentNumberOfLines > 0)
        {
        	g.drawImage(bufferImage,0,0,twidth,currentNumberOfLines*charHeight,0,0,twidth,currentNumberOfLines*charHeight,this);
        	yt =  currentNumberOfLines*charHeight-charHeight;
        }
        if (img != null)//draws the current screen below the buffered lines
        {
        	g.drawImage(img, 0, yt, this);
        	drawSelection((Graphics2D)g);
        }
    }

    /**
     * Converts a rectangle on the screen image into component coordinates, using the same
     * (n-1)-row offset as paintComponent. For example, y 40 with n = 5 and charHeight 20 repaints
     * at 120.
     */
    public void redraw(int x, int y, int width, int height)
    {
    	if(currentNumberOfLines > 0)
    	{
    		this.repaint(x, y+currentNumberOfLines*charHeight-charHeight, width, height);
    	}
    	else
    	{
    		this.repaint(x, y, width, height);
    	}
    	
    }

    /**
     * Only stores the position. drawCursor must be called to paint it.
     */
    public void setCursor(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * The fill is done with the XOR graphics, so drawing again at the same position erases the
     * cursor.
     */
    public void drawCursor()
    {
        cursor_graphics.fillRect(x, y-charHeight, charWidth, charHeight);
        // The cursor is filled one row above y, and redraw applies the same screen offset as
        // paintComponent.
        redraw(x, y-charHeight, charWidth, charHeight);
    }

    /**
     * Must run after any replacement of img, because both graphics objects draw into the image
     * that existed when they were created.
     */
    private void resetCursorGraphics()
    {
        if (this.cursor_graphics != null)
        {
            this.cursor_graphics.dispose();
        }
        this.cursor_graphics = (Graphics2D) img.getGraphics();
        this.cursor_graphics.setFont(font);
        this.cursor_graphics.setColor(foregroundColor);
        this.cursor_graphics.setXORMode(backgroundColor);
        if (this.highlightGraphics != null)
        {
            this.highlightGraphics.dispose();
        }
        this.highlightGraphics = (Graphics2D) img.getGraphics();
        this.highlightGraphics.setColor(highlightColor);
        this.highlightGraphics.setXORMode(backgroundColor);
    }

	/**
	 * Converts the pixel shift into whole rows. For example, dy = -40 with charHeight 20 gives 2.
	 * The screen image is shifted first. Then the top scrollLines rows of img are copied into the
	 * history at row currentNumberOfLines. The Swing update runs on the event thread, and the
	 * caller blocks until it finishes.
	 */
	public void scrollArea(int x, int y, int width, int height, int dx, int dy)
	{
		
		int scrollLines = Math.abs(dy / charHeight);
		
		graphics.copyArea(x, y, width, height, dx, dy);
		
		// When the history would fill, its contents are shifted by the same dx and dy to make
		// room. For example, with 98 rows stored and 2 more scrolling off, 100 is not below the
		// maximum, so the history is shifted and the count stays at 98.
		if((currentNumberOfLines+scrollLines) >= MAX_NUM_OF_BUFFERED_LINES)
		{
			bufferGraphics.copyArea(0, 0, getTerminalWidth(), bufferImage.getHeight(), dx, dy);
		}
		
		int currentTopLine = charHeight*currentNumberOfLines;
		bufferGraphics.drawImage(img, 0, currentTopLine, getTerminalWidth(), currentTopLine+scrollLines*charHeight, 0, 0, getTerminalWidth(),scrollLines*charHeight, this);
		if(currentNumberOfLines+scrollLines < MAX_NUM_OF_BUFFERED_LINES)
		{
			currentNumberOfLines += scrollLines;
		}
		if(SwingUtilities.isEventDispatchThread())
		{
			doScroll();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{

					@Override
					public void run()
					{
						doScroll();
					}
				});
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Grows the component to the screen height plus (n-1) history rows, which matches the paint
	 * offset. The component must already have a parent for the invalidate call.
	 */
	private void doScroll()
	{
		Dimension dimensionTmp = new Dimension(getTerminalWidth(),getTerminalHeight()+charHeight*currentNumberOfLines-charHeight);
		setPreferredSize(dimensionTmp);
		setSize(dimensionTmp);
		revalidate();
		getParent().invalidate();
		repaint();
		scrollDown();
	}
	
	/**
	 * Scrolls the enclosing viewport so the rectangle starting at the end of the history is
	 * visible.
	 */
	private void scrollDown()
	{
		scrollRectToVisible(new Rectangle(0,charHeight*currentNumberOfLines, getTerminalWidth(), getTerminalHeight()));
	}

    /**
     * Clears only the current screen image. The history and its row count are kept, and no repaint
     * is requested.
     */
    public void clear()
    {
    	graphics.setColor(getBackGroundColor());
        graphics.fillRect(0, 0, getTerminalWidth(), getTerminalHeight());
        graphics.setColor(getForeGroundColor());
        
    }


    /**
     * Returns null for any index outside 0 to 7.
     */
    public Object getColor(int index)
    {
        if (colors != null && index >= 0 && colors.length > index)
        {
            return colors[index];
        }
        else
            return null;
    }


	public void setUnderline(boolean underline)
	{
		this.underlined = underline;
		
	}


	public void setReverse(boolean reverse)
	{
		this.reversed = reverse;
	}


	/**
	 * Restores the default colors and clears bold, underline and reverse. The pen color is updated
	 * only when the graphics already exist.
	 */
	public void resetAllAttributes()
	{
		bold = false;
		underlined = false;
		reversed = false;
		backgroundColor = defaultBgColor;
		foregroundColor = defaultFgColor;
		if(graphics != null)
		{
			graphics.setColor(getForeGroundColor());
		}
	}
	
	public void setBold()
	{
		bold = true;
	}
	
	/**
	 * Under reverse video, the background color is used as the text color.
	 */
	private Color getForeGroundColor()
	{
		if(reversed)
		{
			return backgroundColor;
		}
		return foregroundColor;
	}
	
	private Color getBackGroundColor()
	{
		if(reversed)
		{
			return foregroundColor;
		}
		return backgroundColor;
	}


	/**
	 * Foreground codes are checked first, and any code in neither table leaves both colors
	 * unchanged. For example, 31 sets red text, 44 sets a blue background and 0 does nothing.
	 */
	public void setTerminalColor(int code)
	{
		if(foregroundColors.get(code) != null)
		{
			foregroundColor = foregroundColors.get(code);
		}
		else if(backgroundColors.get(code) != null)
		{
			backgroundColor = backgroundColors.get(code);
		}
		
	}
	/**
     * Applies the highlight effect to the given rows, from the given column
     * to the right edge of the terminal.
     */
	public void highlightRegion(int x, int y,int width, int height)
	{
		// The height argument is used as the last row, inclusive, not as a count. Each row is
		// filled from column x to the right edge. highlightGraphics is prepared together with the
		// cursor graphics.
		for(int i=y;i<=height;i++)
		{
			// Row i covers pixels from (i-1) times charHeight to i times charHeight. For example,
			// i = 3 with charHeight 20 fills y 40 to 60. Each fill is followed by a repaint of the
			// same rectangle in component coordinates.
			int xt = x*charWidth;
			int yt = i*charHeight;
			highlightGraphics.fillRect(xt, yt-charHeight, twidth-xt, charHeight);
			repaint(xt, yt-charHeight, twidth-xt, charHeight);
		}
	}
	
	/**
	 * Tracks a left-button drag as column and row points. It also tracks linear positions from the
	 * screen buffer. endBigger marks a drag that ends before its start, and the getReal methods
	 * then swap the positions so drawSelection always walks upward.
	 */
	private class ShellSelectionAdapter extends MouseAdapter
	{
		private boolean dragging = false;
		private Point startPoint;
		private Point endPoint;
		private String lastSelectedString = null;
		private boolean endBigger;
		private int startPosition;
		private int endPosition;

		@Override
		public void mousePressed(MouseEvent e)
		{
			// A new press resets both positions to 0, so the next repaint draws no old selection.
			if (!dragging && e.getButton() == MouseEvent.BUTTON1)
			{
				startPoint = convertXYtoRowAndCols(e.getPoint());
				endPoint = convertXYtoRowAndCols(e.getPoint());
				dragging = true;
				lastSelectedString = null;
				startPosition = 0;
				endPosition = 0;
				repaint();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			// Only the drag flag is cleared. The points stay set, so Copy can still read the
			// selection after release.
			dragging = false;
		}

		@Override
		public void mouseDragged(MouseEvent e)
		{
			if (dragging)
			{
				endPoint = convertXYtoRowAndCols(e.getPoint());
				// Requires the screen buffer from setBuffers.
				startPosition = screenBuffer.getLinearPosition(startPoint.y,startPoint.x);
				endPosition = screenBuffer.getLinearPosition(endPoint.y, endPoint.x); 
				if(endPosition < startPosition)
				{
					endBigger = true;
				}
				else
				{
					endBigger = false;
				}
				repaint();
			}
		}
	
		public int getRealStartPoint()
		{
			if(endBigger)
			{
				return endPosition;
			}
			return startPosition;
		}
		
		public int getRealEndPoint()
		{
			if(endBigger)
			{
				return startPosition;
			}
			return endPosition;
		}

		/**
		 * Joins the text taken from the previous-lines buffer with the text taken from the screen
		 * buffer. A component row r lies (n-1) rows below screen row 0, because of the paint
		 * offset. So a start on row 7 with n = 5 maps to screen row 3. A start inside the history
		 * begins the screen part at 0,0. Equal points, or two empty parts, give an empty string.
		 */
		public String getSelectedString()
		{
			if(startPoint != null && endPoint != null)
			{
				if(startPoint.equals(endPoint))
				{
					return "";
				}
				String selectedText = previousLinesBuffer.getSelectedText(getColumns(), startPoint, endPoint);
				Point bufferStart = new Point(startPoint);
				Point bufferEnd = new Point(endPoint);
				if(startPoint.y-currentNumberOfLines < 0)
				{
					bufferStart.y = 0;
					bufferStart.x = 0;
				}					
				else if(currentNumberOfLines > 0)
				{
					bufferStart.y = startPoint.y - currentNumberOfLines + 1;
				}					
				if(endPoint.y-currentNumberOfLines < 0)
				{
					bufferEnd.x = 0;
				}					
				else if(currentNumberOfLines > 0)
				{
					bufferEnd.y = endPoint.y - currentNumberOfLines + 1;					
				}
				else
				{
					bufferEnd.y = endPoint.y+1;					
				}
							
				String bufferText = screenBuffer.getString(bufferStart, bufferEnd);
				if(!selectedText.isEmpty() && !bufferText.isEmpty())
				{
					return  selectedText+bufferText;
				}
				else if(!selectedText.isEmpty() && bufferText.isEmpty())
				{
					return selectedText;
				}
				else if(selectedText.isEmpty() && !bufferText.isEmpty())
				{
					return bufferText;
				}
			}
			return "";
		}
	}
	
	/**
	 * For y above 0, one row is added before the conversion subtracts it again, so the row is
	 * simply y divided by charHeight. For example, y 45 with charHeight 20 gives row 2. y 0 takes
	 * the other path and gives row -1.
	 */
	public Point convertXYtoRowAndCols(Point p)
	{
		if(p.y>0)
		{
			return convertXYtoRowAndCols(p.x,p.y+charHeight);
		}
	    return convertXYtoRowAndCols(p.x, p.y);
	}
	
	public Point convertXYtoRowAndCols(int x,int y)
	{
		// Integer division, so any pixel inside a cell maps to that cell. The Point holds the
		// column as x and the row as y.
		int cols  = x/getCharWidth();
		int rows = ((y-getCharHeight())/getCharHeight());
		return new Point(cols, rows);
	}	
	
	/**
	 * The first argument is multiplied by the cell width and the second by the cell height.
	 * drawOneSquare passes the column first.
	 */
	public Point convertRowAndColstoXY(int rows,int cols)
	{
		int x  = rows*getCharWidth();
		int y = cols*getCharHeight();
		return new Point(x, y);
	}

	public void setBuffers(CurrentScreenBuffer screenBuffer, PreviousLinesBuffer previousLinesBuffer)
	{
		this.screenBuffer = screenBuffer;
		this.previousLinesBuffer = previousLinesBuffer;
	}


	/**
	 * Uses XOR with the current effective colors. It walks linear positions from start, inclusive,
	 * to end, exclusive. The screen buffer is needed only when the two positions differ.
	 */
	public void drawSelection(Graphics2D g)
	{
		g.setColor(getForeGroundColor());
		g.setXORMode(getBackGroundColor());
		int realStartPoint = shellMouseListener.getRealStartPoint();
		int realEndPoint = shellMouseListener.getRealEndPoint();
		if(realStartPoint != realEndPoint)
		{
			for(int i=realStartPoint;i<realEndPoint;i++)
			{
				Point p = screenBuffer.getMatrixPosition(i);
				drawOneSquare(g, p.x, p.y);
			}
		}
	}


	/**
	 * The preferred viewport is one row shorter than the terminal.
	 */
	private Dimension getDimensionHelper()
	{
		return new Dimension(getTerminalWidth(), getTerminalHeight() - charHeight);
	}
	
	
	private void drawOneSquare(Graphics2D g,int x,int y)
	{
		Point	p = convertRowAndColstoXY(x,y);
		g.fillRect(p.x, p.y, getCharWidth(), getCharHeight());
	}


	
	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getDimensionHelper();
	}


	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// Vertical scrolling moves one row per unit. Horizontal scrolling moves the whole visible
		// width.
		if (orientation == SwingConstants.VERTICAL)
        {
			return charHeight;
        }
        return visibleRect.width;
	}


	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		
		// A block also moves one row vertically, or one column horizontally.
		if (orientation == SwingConstants.VERTICAL)
		{
			return charHeight;
		}
		return charWidth;
	}


	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		// The width follows the viewport, so there is no horizontal scrolling. The height does not
		// follow it, which allows vertical scrolling through the history rows.
		return true;
	}


	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}
}
