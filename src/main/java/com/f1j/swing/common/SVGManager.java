/*
 * Uses Batik to draw an SVG read from a stream onto an AWT graphics, to record drawing calls as
 * SVG and write them out as UTF-8, and to attach an image to a graphics as Batik's buffered-image
 * rendering hint. Each static entry point builds a fresh BatikSVG helper, whose constructor first
 * checks that the Batik classes load and turns any failure into an F1Exception. Painting runs
 * through a user agent with a fixed viewport, then a document factory, the parsed document, a
 * bridge context and a graphics tree, which is painted after degenerate clips are removed. getSVG
 * writes output only for a graphics that is an SVGGraphics2D, so a graphics from createSVGGraphics
 * is drawn on first and then passed to getSVG.
 */
package com.f1j.swing.common;

import com.obvivio.util.NewReflectionManager;
import com.f1j.util.F1Exception;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.dom.svg.SVGDocumentFactory;
import org.apache.batik.ext.awt.RenderingHintsKeyExt;
import org.apache.batik.ext.awt.image.renderable.ClipRable;
import org.apache.batik.gvt.GVTTreeWalker;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.svg.SVGDocument;

/**
 * A wrapper around the Batik svg classes.
 **/
public class SVGManager
{
	/**
	 * Reads the SVG from the stream and paints it onto the given graphics.
	 */
	public static void paint(final java.awt.Graphics g, final java.io.InputStream in,
							 final int width, final int height) throws F1Exception
	{
		// Building the helper fails with an F1Exception before the stream is read if the Batik
		// classes cannot be loaded.
		final BatikSVG batik = new BatikSVG();
		batik.paint(g, in, width, height);
	}
	
	/**
	 * Creates a Batik SVG graphics of the given size.
	 */
	public static java.awt.Graphics createSVGGraphics(final int width, final int height) throws F1Exception
	{
		// The result is an SVGGraphics2D subclass whose drawing calls build an SVG DOM instead of
		// pixels.
		return new BatikSVG().getSVGGraphics(width, height);
	}

	/**
	 * Extract the SVG from the SVGGraphics
	 */
	public static void getSVG(final java.awt.Graphics g, final OutputStream out) throws F1Exception
	{
		// Any graphics may be passed here, but only an SVGGraphics2D produces output.
		final BatikSVG batik = new BatikSVG();
		batik.getSVG(g, out);
	}

	/**
	 * Stores the image as the buffered image rendering hint of the graphics.
	 */
	public static void fixupGraphics(final Graphics g, final Image image)
	{
		// A failed Batik class check is swallowed, so callers without Batik carry on and the
		// graphics is left unchanged.
		try
		{
			final BatikSVG batik = new BatikSVG();
			batik.fixupGraphics(g, image);
		}
		catch (final F1Exception e)
		{
			//ignore any error
			return;
		}
	}

	/**
	 * Helper class for dealing with Batik stuff
	 */
	static class BatikSVG
	{
		/**
		 * Constructor checks to make sure Batik classes are on the classpath
		 */
		private BatikSVG() throws F1Exception
		{
			//make sure all the classes are on the classpath early on, throw an F1Exception if not
			try
			{
				// Each class is looked up by name, so a missing jar is reported here rather than
				// later as a linkage error in the middle of painting.
				NewReflectionManager.getReflectionClass("org.apache.batik.dom.svg.SAXSVGDocumentFactory");
				NewReflectionManager.getReflectionClass("org.apache.batik.bridge.UserAgentAdapter");
				NewReflectionManager.getReflectionClass("org.apache.batik.bridge.GVTBuilder");
				NewReflectionManager.getReflectionClass("org.apache.batik.bridge.BridgeContext");
				NewReflectionManager.getReflectionClass("org.apache.batik.dom.GenericDOMImplementation");
			}
			catch (final Throwable t)
			{
				// Any Throwable is caught, including errors such as a missing class, and is
				// wrapped as an F1Exception.
				F1Exception.throwF1Exception(t);
			}
		}

		/**
		 * The adapter reports width by height as its viewport size, so the document is laid out
		 * against the caller's target area.
		 */
		private UserAgentAdapter getSVGUserAgent(final int width, final int height)
		{
			return new UserAgentAdapter()
			{
				public Dimension2D getViewportSize()
				{
					return new Dimension(width, height);
				}
			};
		}

		private DocumentLoader getDocumentLoader(final UserAgent userAgent)
		{
			return new DocumentLoader(userAgent);
		}

		private SVGDocumentFactory getSVGDocumentFactory(final UserAgentAdapter ua)
		{
			// The XML parser class name and the validation flag are both taken from the user
			// agent.
			final SAXSVGDocumentFactory documentFactory =
					new SAXSVGDocumentFactory(ua.getXMLParserClassName(), true);
			documentFactory.setValidating(ua.isXMLParserValidating());
			return documentFactory;
		}

		private SVGDocument getSVGDocument(final UserAgentAdapter ua, final InputStream in) throws IOException
		{
			final SVGDocumentFactory documentFactory = getSVGDocumentFactory(ua);

			// A null URI is passed, so the document content comes only from the stream.
			return documentFactory.createSVGDocument(null, in);
		}

		/**
		 * Bridge context that is initialized with the given document.
		 */
		private static class BridgeContext extends org.apache.batik.bridge.BridgeContext
		{
			private final BatikSVG svg;

			/**
			 * Create a bridge context for the document
			 *
			 * @param svg	wrapper for Batik stuff
			 * @param ua	User agent adapter from batik
			 * @param root	document from batik
			 */
			private BridgeContext(final BatikSVG svg, final UserAgentAdapter ua, final SVGDocument root)
			{
				// The superclass constructor must run first, and the document is then bound to the
				// context before GVTBuilder.build uses it.
				super(ua);
				this.svg = svg;
				initializeDocument(root);
			}
		}

		private org.apache.batik.bridge.BridgeContext getSVGBridgeContext(final UserAgentAdapter ua,
																		  final SVGDocument svgDocument)
		{
			return new BridgeContext(this, ua, svgDocument);
		}

		private GVTBuilder getSVGGVTBuilder()
		{
			return new GVTBuilder();
		}

		/**
		 * Returns false for a null node or a node with no clip. Returns true when the clip has no
		 * source, has no clip path, or its path bounds are null or exactly x 0, y 0, width 1,
		 * height 1. For example, bounds (0,0,1,1) return true, while bounds (0,0,2,1) return
		 * false.
		 */
		private static boolean isNullClip(GraphicsNode node)
		{
			if (node == null)
				return false;
			org.apache.batik.ext.awt.image.renderable.ClipRable cr = node.getClip();
			if (cr == null)
				return false;
			if (cr.getSource() == null)
				return true;
			java.awt.Shape cp = cr.getClipPath();
			if (cp == null)
				return true;
			Rectangle bounds = cp.getBounds();
			return bounds == null ||
				   (bounds.x == 0 && bounds.y == 0 && bounds.width == 1 && bounds.height == 1);
		}

		private void paint(final java.awt.Graphics g, final java.io.InputStream in,
						   final int width, final int height) throws F1Exception
		{
			// A null graphics returns at once and the stream is never read.
			if (g == null)
				return;
			try
			{
				final UserAgentAdapter ua = getSVGUserAgent(width, height);
				final SVGDocument svgDocument = getSVGDocument(ua, in);
				final org.apache.batik.bridge.BridgeContext bridgeContext = getSVGBridgeContext(ua, svgDocument);
				// The bridge context must already hold the document, as the BridgeContext
				// constructor arranges, before the tree is built.
				final GraphicsNode gvtRoot = getSVGGVTBuilder().build(bridgeContext, svgDocument);

				// Drop clips that are missing or degenerate before painting.
				GVTTreeWalker walker = new GVTTreeWalker(gvtRoot);
				// Every node that the walker returns is checked; a node whose clip is degenerate
				// is painted with no clip at all.
				for (GraphicsNode node; (node = walker.nextGraphicsNode()) != null;)
					if (isNullClip(node))
						node.setClip(null);

				// The cast needs a Graphics2D; any other graphics throws a ClassCastException,
				// which the catch below turns into an F1Exception.
				gvtRoot.paint((Graphics2D) g);
			}
			catch (final Throwable t)
			{
				// Parse, bridge and paint failures all surface to the caller as a single
				// F1Exception.
				F1Exception.throwF1Exception(t);
			}
		}

		private static class SVGGraphics extends SVGGraphics2D
		{
			private GraphicsConfiguration m_graphicsConfig = null;
			private final int m_iWidth;
			private final int m_iHeight;

			private SVGGraphics(final int iWidth, final int iHeight)
			{
				// The generator writes into a new DOM document whose root element is named svg.
				super(GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null));
				m_iWidth = iWidth;
				m_iHeight = iHeight;
				// The initial clip covers exactly 0,0 to width,height.
				setClip(0, 0, iWidth, iHeight);
			}

			private BufferedImage getBufferedImage()
			{
				// A new image is made on every call; a width or height of zero or less makes the
				// BufferedImage constructor throw IllegalArgumentException.
				return new BufferedImage(m_iWidth, m_iHeight, BufferedImage.TYPE_INT_RGB);
			}

			public Object getRenderingHint(final java.awt.RenderingHints.Key hintKey)
			{
				// The buffered-image key gets a fresh image wrapped in a WeakReference, the same
				// form fixupGraphics stores; every other key is delegated to the superclass.
				if (hintKey == RenderingHintsKeyExt.KEY_BUFFERED_IMAGE)
					return new WeakReference(getBufferedImage());
				else
					return super.getRenderingHint(hintKey);
			}

			public GraphicsConfiguration getDeviceConfiguration()
			{
				// The configuration is computed on the first call and cached; it stays null and is
				// retried on later calls if the image's graphics is not a Graphics2D.
				if (m_graphicsConfig == null)
				{
					Image image = getBufferedImage();
					if (image != null)
					{
						Graphics graphics = image.getGraphics();
						if (graphics != null)
						{
							if (graphics instanceof Graphics2D)
								m_graphicsConfig = ((Graphics2D) graphics).getDeviceConfiguration();
							// The scratch graphics is disposed once its configuration has been
							// read.
							graphics.dispose();
							graphics = null;
						}
						image = null;
					}
				}
				return m_graphicsConfig;
			}
		}

		private java.awt.Graphics getSVGGraphics(final int iWidth, final int iHeight)
		{
			return new SVGGraphics(iWidth, iHeight);
		}

		private void getSVG(final java.awt.Graphics g, final OutputStream out) throws F1Exception
		{
			// Any graphics that is not an SVGGraphics2D makes this method return without writing
			// or throwing.
			if (g instanceof SVGGraphics2D)
			{
				OutputStreamWriter osw = null;
				try
				{
					// The serialized SVG is encoded as UTF-8.
					osw = new OutputStreamWriter(out, "UTF-8");
				}
				catch (final java.io.UnsupportedEncodingException e)
				{
					F1Exception.throwF1Exception(e);
				}
				try
				{
					((SVGGraphics2D) g).stream(osw, true);
				}
				catch (final org.apache.batik.svggen.SVGGraphics2DIOException e)
				{
					// Stream write failures reach the caller as an F1Exception.
					F1Exception.throwF1Exception(e);
				}
			}
		}

		public void fixupGraphics(final Graphics g, final Image image)
		{
			// Graphics without rendering hints are skipped without any notice.
			if (!(g instanceof Graphics2D))
				return;

			// Only a BufferedImage can be placed in the hint; any other image, or null, is
			// ignored.
			if (!(image instanceof BufferedImage))
				return;

			final Graphics2D g2d = (Graphics2D) g;
			//Hand the image to Batik through the buffered image rendering hint
			g2d.setRenderingHint(RenderingHintsKeyExt.KEY_BUFFERED_IMAGE, new WeakReference(image));

		}
	}
}
