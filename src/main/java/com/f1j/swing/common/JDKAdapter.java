package com.f1j.swing.common;

import com.obvivio.util.Version;
import com.f1j.mvc.PrintCallback;
import com.f1j.util.Group;
import com.f1j.util.IntArray;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;

import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;

/**
 a class used as a base class for differring JDK versions
*/
public class JDKAdapter {

	//window states
    public static final int NORMAL           = 0;
    /**
     * These values form a bit field: MAXIMIZED_BOTH is MAXIMIZED_HORIZ | MAXIMIZED_VERT, matching
     * the Frame extended-state constants so that the 1.4 adapter can pass them straight through.
     */
    public static final int ICONIFIED        = 1;
    public static final int MAXIMIZED_HORIZ  = 2;
    public static final int MAXIMIZED_VERT   = 4;
    public static final int MAXIMIZED_BOTH   = 6;
    
    /**
     * Created lazily by getJDKAdapter and then shared; there is no locking, so two threads racing
     * on first use may each build an instance, and the last one written wins.
     */
    private static JDKAdapter s_jdkAdapter = null;

    /**
     * Return the correct JDKAdapter class for the JDK version currently running
     * @return the JDKAdapter instance
     */
    public final static JDKAdapter getJDKAdapter(){
        // The choice is made once, so every later caller gets the same adapter and the same pool
        // of DC objects.
        if ( s_jdkAdapter == null ){
            if (Version.isJava1dot4orBetter()){
                try{
                    // Loading by name keeps this class loadable on runtimes older than 1.4, where
                    // JDKAdapter_1_4 refers to APIs that do not exist.
                    s_jdkAdapter = (JDKAdapter)Class.forName("com.f1j.swing.common.JDKAdapter_1_4").newInstance();
                }catch( Throwable ex ){
                    // Any failure to load or instantiate the 1.4 adapter, including linkage
                    // errors, falls back to the base behaviour rather than failing the caller.
                    s_jdkAdapter = new JDKAdapter();
                }
            }else{
                s_jdkAdapter = new JDKAdapter();
            }
        }
        return s_jdkAdapter;
    }

    //creates a bit map image
    public java.awt.Image createImage(int p_type, int[] p_palette, int p_width, int p_height ){
        // An IndexColorModel with 8-bit pixels holds at most 256 entries, so only palettes of up
        // to 256 colors get an indexed image; a null or larger palette gets an RGB image and
        // p_type is never read.
        if (p_palette != null && p_palette.length <= 256 ){
            //use a byte image
            byte[] reds = new byte[p_palette.length];
            byte[] greens = new byte[reds.length];
            byte[] blues = new byte[reds.length];
            for( int idx= 0; idx < p_palette.length; idx++ ){
                int palEntry = p_palette[idx];
                // Each palette entry is packed as 0xRRGGBB; for example, 0x336699 splits into red
                // 0x33, green 0x66 and blue 0x99, and any alpha byte is dropped.
                reds[idx] = (byte) getRed( palEntry );
                greens[idx] = (byte) getGreen( palEntry );
                blues[idx] = (byte) getBlue( palEntry );
            }
            //create byte image
            return new BufferedImage( p_width, p_height, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel( 8, reds.length, reds, greens,blues ));
        }else{
            //create sorta 24bit image
            return new BufferedImage( p_width, p_height, BufferedImage.TYPE_INT_RGB );
        }            
    }

    //get a buffered image
    public java.awt.Image getImage( java.awt.Image p_image ){
        //test if we can use the image
        int width = -1, height = -1;
        // A BufferedImage is returned unchanged only when its pixels are laid out exactly as the
        // pixel accessors below expect; any other layout is redrawn into a TYPE_INT_RGB copy.
        if ( p_image instanceof BufferedImage  ){
            BufferedImage bimage = (BufferedImage)p_image;
            DataBuffer buffer = bimage.getRaster().getDataBuffer();
            // Multi-bank rasters are never passed through because getPixelBytes and getPixels read
            // only a single data array.
            if (buffer.getNumBanks()==1){
                ColorModel cm = bimage.getColorModel();
                if ( bimage.getType() == BufferedImage.TYPE_BYTE_INDEXED 
                    && cm instanceof IndexColorModel  
                    && buffer instanceof DataBufferByte ){
                    IndexColorModel cim = (IndexColorModel)cm;
                    if ( cim.getPixelSize()==8 ){
                        //byte images are easily adjusted
                        return p_image;
                    }
                }else if ((bimage.getType() == BufferedImage.TYPE_INT_RGB) 
                    && (cm instanceof DirectColorModel)
                    && (buffer instanceof DataBufferInt)){
                    DirectColorModel cim = (DirectColorModel) cm;
                    // Only the packed 0xRRGGBB layout with no alpha is accepted, so getPixels can
                    // hand back the raw int array.
                    if ( cim.getPixelSize()==24
                        && cim.getRedMask() == 0xff0000
                        && cim.getGreenMask() == 0xff00
                        && cim.getBlueMask() == 0xff
                        && cim.getAlphaMask() == 0 ){
                        // ints for color channels
                        return p_image;
                    }
                }
            }
            //get width and height
            width = bimage.getWidth();
            height = bimage.getHeight();
        }else{
            //get width and height
            width = p_image.getWidth(null);
            // For a non-buffered image these may be -1 while the image is still loading, and the
            // BufferedImage constructor then throws.
            height = p_image.getHeight(null);
        }
        //create our own image
        BufferedImage bimage = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
        // Drawing with a null observer copies only pixels that are already available; an image
        // still loading may be copied incomplete.
        bimage.getGraphics().drawImage(p_image,0,0,null);
        return bimage;
    }    

    /**
     * Returns true if the image is a byte-image
     * @param p_image the image in question
     * @return true if the image is a byte bit map
     */
    public boolean isByteImage( java.awt.Image p_image ){
        if ( p_image instanceof BufferedImage  ){
            BufferedImage bimage = (BufferedImage)p_image;
            // Only the image type is checked, not the bank layout or pixel size that getImage also
            // checks.
            return (bimage.getType()==BufferedImage.TYPE_BYTE_INDEXED );
        }
        return false;
    }

    /**
     * Create a default printer job.
     * if you are not using printerjob, just override this
     * @param p_pcb the callback object
     * @param p_component the component used for invoking background processes
     * @param p_printParms the print parameters
     * @param p_data the array having cell data
     * @param p_printerJob the PrinterJob to use, or null
     * @return the print job, or null if p_printerJob is not a PrinterJob
     */
    public com.f1j.mvc.PrintJob createPrintJob(PrintCallback p_pcb, Object p_component, com.f1j.mvc.Adapter p_printParms, Group p_data, Object p_printerJob )
    {
        com.f1j.mvc.PrintJob pj = null;
        // Any other kind of job object yields null, so callers must handle a null result.
        if(p_printerJob==null || p_printerJob instanceof PrinterJob)
          pj = new com.f1j.swing.common.PrintJob(p_pcb,p_component,p_printParms,p_data,p_printerJob);
        return pj; 
    }
    
    /**
     * Unhook anything holding on to a DC
     */
    public synchronized void destroy() {
        // Drops the whole pool of reusable DCs; the next getDC will create fresh ones.
        m_firstDC = null;
    }

    /**
     * @return a list of fonts seen by swing
     */    
    public static String[] getAvailableFonts(){
        // Captured once when the class is loaded; fonts installed afterwards are not listed.
        return fonts;
    }

   /**
    * get a DC
    * @param p_comp the comp to get theDC for
    * @param p_gr the graphics to get the DC for
    * @param p_reuse true if the DC can be reused
    * @param p_clipGroup the visual area to repaint
    * @return the created DC
    */
    public synchronized com.f1j.paint.DC getDC( Component p_comp, Graphics p_gr, com.f1j.mvc.Adapter p_adapter, boolean p_reuse, Group p_clipGroup ){
        //test if we have a graphics object
        if ( p_gr == null )
            return null;

        // DCs are reused from a singly linked free list threaded through m_next, filled by
        // releaseDC; access is synchronized because the list is shared.
        com.f1j.paint.DC _dc = m_firstDC;
        if ( _dc != null ){
            //detach it from the link
            m_firstDC = _dc.m_next;
            // Clearing the link stops a handed-out DC from keeping the rest of the free list
            // reachable.
            _dc.m_next = null;
        }else{
            //create a new one
            _dc =  new DC( );
        }
        _dc.init( p_comp, p_gr, p_adapter, p_reuse, p_clipGroup );
        return _dc;
    }

    /**
     * Return a Graphics object for doing all JDK graphics calculations
     * @return a Graphics object
     */
    public Graphics getGraphics( Component p_comp ){
        //get a null graphics object
        Graphics gr = null;
        try{
            // A 1x1 image gives a Graphics for measuring without needing a visible component; any
            // failure leaves the result null.
            gr = (new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB)).getGraphics();        
        }catch( Throwable t0 ){
        }
        return gr;
    }    

    /**
     * get the internal pixel data (if possible)
     * @return the pixel data (if possible-of type TYPE_BYTE_INDEXED)
     */
    public byte[] getPixelBytes( java.awt.Image p_image ){
        // The cast throws ClassCastException for an image that is not a BufferedImage; run it
        // through getImage first.
        BufferedImage bimage = (BufferedImage)p_image;
        if ( bimage.getType() == BufferedImage.TYPE_BYTE_INDEXED ){
            DataBuffer buffer = bimage.getRaster().getDataBuffer();
            if (buffer.getNumBanks()==1 && buffer instanceof DataBufferByte){
                // This returns the raster's own backing array, so writes to it change the image.
                return ((DataBufferByte)buffer).getData();
            }
        }
        return null;
    }

    /**
     * @return the palette of an image
     */
    public IntArray getImagePalette( java.awt.Image p_image ){
        BufferedImage bimage = (BufferedImage)p_image;
        if ( bimage.getType() == BufferedImage.TYPE_BYTE_INDEXED ){
            DataBuffer buffer = bimage.getRaster().getDataBuffer();
            if (buffer.getNumBanks()==1 && buffer instanceof DataBufferByte){
                ColorModel cm = bimage.getColorModel();
                if ( cm instanceof IndexColorModel ){
                    IndexColorModel colors = (IndexColorModel)cm;
                    IntArray ary = new IntArray();  
                    for( int idx= 0; idx < colors.getMapSize(); idx++ ){
                        // Every entry is forced fully opaque; for example, red 0x33, green 0x66,
                        // blue 0x99 becomes 0xff336699.
                        ary.add( 0xff000000 | (colors.getRed(idx) << 16 )| (colors.getGreen(idx) <<8 ) | (colors.getBlue(idx)));
                    }
                    return ary;
                }
            }
        }
        return null;
    }

    
    /**
     * Get integer pixels
     */
    public int[] getPixels( java.awt.Image p_image ){
        //try to reference the pixels
        BufferedImage bimg = (BufferedImage)p_image;

        if( bimg.getType()==BufferedImage.TYPE_INT_RGB){

            DataBuffer buffer = bimg.getRaster().getDataBuffer();
            if (buffer.getNumBanks() == 1 && buffer instanceof DataBufferInt ){
                int data[] = ((DataBufferInt)buffer).getData();
                // The backing array can be longer than width*height; for example, 10x10 pixels in
                // a 120-int buffer is trimmed to 100.
                if ( data.length > bimg.getWidth() * bimg.getHeight() ){
                    //force it to be the exact size
                    int dataNew[] = new int[bimg.getWidth() * bimg.getHeight()];
                    System.arraycopy( data, 0, dataNew, 0, dataNew.length );
                    data = dataNew;
                }
                // When the lengths already match, the raster's own array is returned, so writes to
                // it change the image.
                return data;
            }
        }

        //force it into an image buffer
        return bimg.getRGB(0,0,bimg.getWidth(),bimg.getHeight(), null, 0, bimg.getWidth());
    }

    /**
     * Queues a runnable to run later on the event dispatch thread
     * @param p_runnable the runnable object to invoke
     */
    public void invokeLater( Adapter p_runnable ){
        //we have to invoke this lazily
        EventQueue.invokeLater(p_runnable);
    }

    /**
     * @return whether we're running in the dispatch thread
     */
    public boolean isDispatchThread(){
        return EventQueue.isDispatchThread();
    }

    //refresh the graphic cache with colors from this brush
    public void refreshCachedBrush( String p_color ){
        // Forwards to a shared static cache, so the refresh affects every user of that brush
        // color.
        Cache.refreshCachedBrush( p_color );
    }

    //dispose the DC and put it back on the free list
    public synchronized void releaseDC( com.f1j.paint.DC p_dc ){
        // The DC is disposed before being pushed back on the free list; getDC must re-init it
        // before reuse.
        p_dc.dispose();
        p_dc.m_next = m_firstDC;
        m_firstDC = p_dc;
    }

    public void requestFocusInWindow( Component p_component ){
        // Before 1.4 there is no requestFocusInWindow, so a plain focus request is the nearest
        // equivalent.
        p_component.requestFocus();
    }
    
    //set the focusable state of the component
    public void setFocusable( Component p_component, boolean p_enable ){
    }

    /**
     * setRollover on a component 
     * @param p_enabled true to enable rollover
     * @param p_component the component to use
     */
    public void setRollover( boolean p_enabled, JToolBar p_component ){
    }
    
    /**
     * @return the state of the frame
     */
    public int getExtendedState( Frame p_frame ){
        // Frame.getState reports only NORMAL or ICONIFIED, so maximized states never appear here.
        return p_frame.getState();
    }

    /**
     * set extended state of frame
     */
    public void setExtendedState( Frame p_frame, int p_state ){
        // Maximized values are silently ignored here because the older Frame API cannot express
        // them.
        switch( p_state ){
            case NORMAL:
                p_frame.setState( Frame.NORMAL );
                break;
            case ICONIFIED:
                p_frame.setState(Frame.ICONIFIED);
                break;
        }
    }


    private static final int getBlue(  int p_color  ){  
        return p_color & 0xff;
    }
    private static final int getGreen( int p_color ){  
        return (p_color >> 8) &0xff;
    }
    private static final int getRed(   int p_color ){  
        return (p_color >> 16) & 0xff;
    }

    //create a constant for the flavor, returning null if it can't be created
    private static DataFlavor createConstant(String rc, String prn) {
	    try {
		    // The DataFlavor constructor throws if the MIME type cannot be parsed or its class
		    // cannot be found; the flavor is then null.
		    return new DataFlavor(rc, prn);
	    } catch (Exception e) {
		    return null;
	    }
    }
    
    private static final DataFlavor F1ImageFlavor = createConstant("image/x-java-image; class=java.awt.Image", "Image");

    /**
     * Flavor for image copy
     */
    public DataFlavor getImageFlavor() {
		return F1ImageFlavor;
	}

    /**
     * @return whether the cursor for this component is set
     */
    public boolean isCursorSet( Component p_component ){
        // The pre-1.4 fallbacks below return fixed answers: cursor always set, left button, window
        // always active, zero insets and no focus information.
        return true;
    }

    /**
     * For 1.3 is in mouse event
     */
    public int getButton( MouseEvent e ){
        return MouseEvent.BUTTON1;
    }

    /**
     * For 1.3
     */
    public MouseEvent createMouseEvent( Component p_component, int id, MouseEvent e, int xNew, int yNew ){
        // Copies the event at a new position and with a new source, keeping the old-style
        // modifiers.
        return new MouseEvent( p_component, id, e.getWhen(), e.getModifiers(), xNew, yNew, e.getClickCount(), e.isPopupTrigger());
    }

    public void setFocusableWindowState( Window p_window, boolean p_state ){
    }

    public boolean isActive( Window p_window ){
        return true;
    }
    
    public Insets getScreenInsets( GraphicsConfiguration p_gc ){
        return new Insets(0,0,0,0);
    }        

    public void addKeyboardFocusListener( String p_property, PropertyChangeListener p_listener ){
    }

    public Component getKeyboardFocusOwner(){
        return null;
    }
    
    public Component getKeyboardFocusedWindow(){
        return null;
    }

    public boolean isControlKeyDown( KeyEvent p_event ){
        return false;
    }
    
    public void addInvalidComponent( javax.swing.RepaintManager p_manager, Object p_component ){
    }
    
    public TreeSelectionListener[] getTreeSelectionListeners( JTree p_tree ){
        return null;
    }

    //list of available fonts
    private static String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    private com.f1j.paint.DC m_firstDC = null;
}
