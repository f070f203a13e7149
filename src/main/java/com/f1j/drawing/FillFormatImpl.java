package com.f1j.drawing;

import com.f1j.paint.PaletteConstants;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

public class FillFormatImpl extends com.f1j.paint.FillFormatImpl implements FillFormat, PropertyConstants, PaletteConstants
{
    // Internal properties
    protected boolean            m_bTextureUserDefined;
    protected double             m_dGradientDegree;
    protected EGradient          m_gradient;
    protected EGradientColor     m_gradientColor;
    protected ETexture           m_texture;
    protected short              m_sGradientVariant;
    protected String             m_strPicture;
    protected String             m_strTexture;

    protected int                m_fillColor;
    protected int                m_fillBackColor;
    protected double             m_fOpacity; // front opacity

    protected FormatHolder       m_formatHolder;

    private int                  m_textureImageIndex;   // 1-based index into the group image table

    public FillFormatImpl(FormatHolder holder)
    {
        super(holder);
        // Kept here as well as passed to the base, because getDrawingGroup, the image table and
        // the drawing cache are all reached through it.
        m_formatHolder = holder;
    }

// ------------------------------ FillFormat --------------------------------------
//
    public EGradientColor getGradientColorType()
    {
        return m_gradientColor;
    }


    /** getGradientDegree
       Returns double:
       Gradient degree.
    */
    public double getGradientDegree()
    {
        return m_dGradientDegree;
    }


    /** getGradientStyle
       Returns EGradient:
       The gradient style.
    */
    public EGradient getGradientStyle()
    {
        return m_gradient;
    }


    /** getGradientVariant
       Returns short:
       Gradient variant. A value that specifies which variant of the specified gradient pattern to use.
    */
    public short getGradientVariant()
    {
        return m_sGradientVariant;
    }


    /** getOpacity
       Returns double:
       Opacity of the object fill.
       setOpacity(double opacity)
    */
    public double getOpacity()
    {
        return m_fOpacity;
    }


    /** getPatternName
       Returns String:
       Name of the pattern used by a patterned fill, or null if the fill is not patterned.
    */
    public String getPatternName()
    {
        if (m_type != eFillPatterned)
            return null;

        // As in getPatternImageIndex, the position in m_patterns doubles as the drawing cache
        // pattern index. A patterned fill whose pattern isn't in the array returns null.
        for (int i = 0; i < m_patterns.length; i++)
        {
            if (m_pattern == m_patterns[i])
                return getDrawingCache().getPattern(i).getName();
        }

        return null;
    }


    /** getPictureName
       Returns String:
       Picture name.
    */
    public String getPictureName()
    {
        return m_strPicture;
    }


    /** getPresetTexture
       Returns ETexture:
       The preset texture to use.
       setPresetTexture(ETexture texture)
    */
    public ETexture getPresetTexture()
    {
        return m_texture;
    }


    /** getTextureName
       Returns String:
       Name of the user defined texture.
       setUserTexture(String textName)
    */
    public String getTextureName()
    {
        return m_strTexture;
    }


    /** isAuto
       Returns boolean:
       Specifies whether this fill color setting is automatic.
       setAuto(boolean val)
    */
    public boolean isAuto()
    {
        // Only the foreground color decides whether the fill counts as automatic.
        return Helpers.isAutomaticColor(getPalette(), m_fillColor);
    }


    /** isTextureTypeUser
        Returns boolean:
        Specifies whether the texture being used is a preset texture or user defined.
    */
    public boolean isTextureTypeUser()
    {
        return m_bTextureUserDefined;
    }


    /** setAuto
       Specify whether the fill properties are automatic or not.
       isAuto()
    */
    public void setAuto(boolean val)
    {
        // The fill is always made visible and eAuto is always marked defined, whichever value is
        // passed. setAuto(false) on a fill that is not automatic changes no colors.
        setVisible(true);

        if (val == true)
        {
            setSolid();             // If Auto is on, make solid
            setForeColorIndex(1);
            setBackColorIndex(1);
        }
        else
        {
            // Auto must be checked before setForeColor below replaces m_fillColor. The current
            // palette colors are then stored as explicit RGB values, so the fill keeps the colors
            // it resolved to while automatic.
            if (isAuto())    // Turning Auto off
            {
                setForeColor(getPalette().getRGB(getForeColorIndex()));
                setBackColor(getPalette().getRGB(getBackColorIndex()));
            }
        }

        setDefineProp(eAuto, true);
    }



    /** setOpacity
       Opacity of the object fill.
       getOpacity()
    */
    public void setOpacity(double val)
    {
        m_fOpacity = val;

        setDefineProp(eOpacity, true);
    }


    /** setPattern
       A value that specifies which pattern to use along with the two colors defined for the fill.
       Also adds the matching pattern image to the image table.
    */
    public void setPattern(EPattern type)
    {
        super.setPattern(type);
        // Each call goes through makeNewIndex again and overwrites m_textureImageIndex with the
        // new 1-based index.
        createPatternImage(type);
    }


    /** setPresetTexture
       Makes the fill a textured fill using the given preset texture.
       getPresetTexture()
    */
    public void setPresetTexture(ETexture texture)
    {
        setVisible(true);
        m_texture = texture;
        m_type    = eFillTextured;
        // Clearing this makes isTextureTypeUser report a preset texture, even if a user texture
        // name is still stored.
        m_bTextureUserDefined = false;

        setDefineProp(eFillType, true);
    }


    /** setTwoColorGradient
       Sets whether the fill uses a gradient and specifies the gradient pattern horizontal, vertical, etc.
       getGradientStyle()
    */
    public void setTwoColorGradient(EGradient gradient, short variant)
    {
        setVisible(true);
        m_gradient = gradient;
        // The variant is stored unchecked. getCompatGradient only tells below 3 from 3 and above
        // for linear styles, and 1 to 4 for from-corner.
        m_sGradientVariant = variant;
        m_type = eFillGradient;

        setDefineProp(eFillType, true);
    }


    /** setUserTexture
       Makes the fill a user defined textured fill with the given texture name.
       A null name makes the fill invisible.
       getTextureName()
    */
    public void setUserTexture(String textName)
    {
        m_strTexture = textName;

        // A null name hides the fill but leaves m_type, m_bTextureUserDefined and the eFillType
        // flag as they were.
        if (textName == null)
            setVisible(false);
        else
        {
            m_bTextureUserDefined = true;
            m_type = eFillTextured;
            setDefineProp(eFillType, true);
            setVisible(true);
        }
    }


//-----------------------------------------------------------------------

    /** getBackColor
        Returns the background color in the correct (r, g, b) color format, not flipped.
    */
    public int getBackColor()
    {
        return Helpers.getRGB(getPalette(), m_fillBackColor, 0xFFFFFF);
    }


    /** getBackColorIndex
        Returns the index into the palette.
    */
    public int getBackColorIndex()
    {
        return Helpers.getPaletteIndex(getPalette(), m_fillBackColor, 5);
    }


    /** getForeColor
        Returns the foreground color in the correct (r, g, b) format, not flipped.
    */
    public int getForeColor()
    {
        return Helpers.getRGB(getPalette(), m_fillColor, 0xFFFFFF);
    }


    /** getForeColorIndex
        Returns the index into the palette.
    */
    public int getForeColorIndex()
    {
        return Helpers.getPaletteIndex(getPalette(), m_fillColor, 5);
    }


    /** isBackColorIndex
        Returns true if a palette color is used, false if custom colors are used.
    */
    public boolean isBackColorIndex()
    {
        return Helpers.hasPaletteIndex(m_fillBackColor);
    }


    /** isForeColorIndex
        Returns true if a palette color is used, false if custom colors are used.
    */
    public boolean isForeColorIndex()
    {
        return Helpers.hasPaletteIndex(m_fillColor);
    }


    /** isCustomColorAllowed
        Custom colors are always allowed.
    */
    public boolean isCustomColorAllowed()
    {
        return true;
    }


    /** setBackColor
        Sets the background color in the correct (r, g, b) color format, not flipped.
    */
    public void setBackColor(int clr)
    {
        setVisible(true);
        setBackColorNoSetVisible(clr);
    }


    /** setBackColorIndex
        Sets the background color using an index into the palette.
    */
    public void setBackColorIndex(int clrIdx)
    {
        setVisible(true);
        setBackColorIndexNoSetVisible(clrIdx);
    }


    /** setForeColor
        Sets the foreground color in the correct (r, g, b) format, not flipped.
    */
    public void setForeColor(int clr)
    {
        setVisible(true);
        setForeColorNoSetVisible(clr);
    }


    /** setForeColorIndex
        Sets the foreground color using an index into the palette.
    */
    public void setForeColorIndex(int clrIdx)
    {
        setVisible(true);
        setForeColorIndexNoSetVisible(clrIdx);
    }

//------------------------------------------------------------------

    /** setVisible
        Sets the visibility of the fill. Setting this to false does not modify any of
        the color or pattern data.
    */
    public void setVisible(boolean visible)
    {
        // eVisible is marked defined for false as well as true, so a hidden fill is written out
        // too.
        m_bVisible = visible;
        setDefineProp(eVisible, true);
    }



    public Mutable newInstance(CopyInfo copyInfo)
    {
        // The new instance shares this format's holder and so the same drawing group.
        return new FillFormatImpl(m_formatHolder);
    }


    public void copy(Const src, CopyInfo copyInfo)
    {
        super.copy(src, copyInfo);

        // src must be this package's FillFormatImpl or the cast throws ClassCastException. The
        // texture image index and both colors are copied in their stored form, flipped RGB or MSO
        // color, with no conversion.
        FillFormatImpl fill = (FillFormatImpl)src;

        m_textureImageIndex = fill.m_textureImageIndex;
        m_fillColor = fill.m_fillColor;
        m_fillBackColor = fill.m_fillBackColor;
        m_gradient = fill.m_gradient;
        m_sGradientVariant = fill.m_sGradientVariant;
        m_dGradientDegree = fill.m_dGradientDegree;
        m_texture = fill.m_texture;
        m_strTexture = fill.m_strTexture;
        m_strPicture = fill.m_strPicture;
        m_bTextureUserDefined = fill.m_bTextureUserDefined;
        m_fOpacity = fill.m_fOpacity;
   }


    public final DrawingGroupImpl getDrawingGroup()
    {
        return m_formatHolder.getDrawingGroup();
    }



    /** addPattern
        Gradients and textures given as XLS brush codes are set here together with
        their colors; all other codes are handed to the base class.
    */
    public void addPattern(short texture, int foreColorIndex, int backColorIndex)
        throws InvalidArgumentException
    {
        if (com.f1j.paint.Brush.isStandardTexture(texture))
        {
            // Standard textures and gradients take their colors as palette indices after the type
            // is set. Setting the colors also marks the fill visible.
            setPresetTexture(getETexture(texture));
            setForeColorIndex(foreColorIndex);
            setBackColorIndex(backColorIndex);
        }
        else if (com.f1j.paint.Brush.isNamedTexture(texture))
        {
            // Named textures carry no name here; this clears the texture and hides the fill.
            setUserTexture(null);
        }
        else if (com.f1j.paint.Brush.isGradient(texture))
        {
            setTwoColorGradient(getEGradient(texture), getEGradientVariant(texture));
            setForeColorIndex(foreColorIndex);
            setBackColorIndex(backColorIndex);
        }
        else
            super.addPattern(texture, foreColorIndex, backColorIndex);
    }


    /** getCompatGradient
        Returns the XLS brush code matching the current gradient and variant.
    */
    public short getCompatGradient()
    {
        // Maps gradient style and variant back to an XLS brush code. Linear styles fold variants 1
        // and 2 onto the first code and 3 and above onto the second: horizontal variant 2 gives
        // 51, variant 4 gives 55. Codes made here round-trip through getEGradient and
        // getEGradientVariant; 54 reads as diagonal down variant 2 and writes back as 54.
        // From-corner variants outside 1 to 4, from-center and any other style give 63.
        if (m_gradient == eGradientHorizontal)
        {
            if (m_sGradientVariant < 3)
                return 51;
            else
                return 55;
        }
        else if (m_gradient == eGradientVertical)
        {
            if (m_sGradientVariant < 3)
                return 52;
            else
                return 56;
        }
        else if (m_gradient == eGradientDiagonalUp)
        {
            if (m_sGradientVariant < 3)
                return 53;
            else
                return 57;
        }
        else if (m_gradient == eGradientDiagonalDown)
        {
            if (m_sGradientVariant < 3)
                return 54;
            else
                return 58;
        }
        else if (m_gradient == eGradientFromCorner)
        {
            if (m_sGradientVariant == 1)
                return 59;
            else if (m_sGradientVariant == 2)
                return 61;
            else if (m_sGradientVariant == 3)
                return 62;
            else if (m_sGradientVariant == 4)
                return 60;
        }

        return 63;
    }


    /**
     * Unlike setBackColor, the NoSetVisible setters change a color and its defined flag without
     * making the fill visible.
     */
    public void setBackColorNoSetVisible(int clr)
    {
        // RGB input is stored flipped. getBackColor converts it back through Helpers.getRGB.
        m_fillBackColor = (Helpers.flipRGB(clr));
        setDefineProp(eBackColor, true);
    }


    public void setBackColorIndexNoSetVisible(int clrIdx)
    {
        m_fillBackColor = (Helpers.getMsoColor(getPalette(), clrIdx));
        setDefineProp(eBackColor, true);
    }


    public void setForeColorNoSetVisible(int clr)
    {
        m_fillColor = (Helpers.flipRGB(clr));
        setDefineProp(eForeColor, true);
    }


    public void setForeColorIndexNoSetVisible(int clrIdx)
    {
        m_fillColor = (Helpers.getMsoColor(getPalette(), clrIdx));
        setDefineProp(eForeColor, true);
    }


    public void setPattern(short texture)
        throws InvalidArgumentException
    {
        if (com.f1j.paint.Brush.isStandardTexture(texture))
        {
            setPresetTexture(getETexture(texture));
        }
        else if (com.f1j.paint.Brush.isNamedTexture(texture))
        {
            // Named textures carry no name here; this clears the texture and hides the fill.
            setUserTexture(null);
        }
        else if (com.f1j.paint.Brush.isGradient(texture))
        {
            setTwoColorGradient(getEGradient(texture), getEGradientVariant(texture));
        }
        else
            super.setPattern(texture);
    }


    public void setPattern(short texture, int foreColorIndex, int backColorIndex)
        throws InvalidArgumentException
    {
        if (com.f1j.paint.Brush.isStandardTexture(texture))
        {
            setPresetTexture(getETexture(texture));
            setForeColorIndex(foreColorIndex);
            setBackColorIndex(backColorIndex);
        }
        else if (com.f1j.paint.Brush.isNamedTexture(texture))
        {
            // Named textures carry no name here; this clears the texture and hides the fill.
            setUserTexture(null);
        }
        else if (com.f1j.paint.Brush.isGradient(texture))
        {
            setTwoColorGradient(getEGradient(texture), getEGradientVariant(texture));
            setForeColorIndex(foreColorIndex);
            setBackColorIndex(backColorIndex);
        }
        else
            super.setPattern(texture, foreColorIndex, backColorIndex);
    }


    /**
     * Validates the property with the base class, but ignores a failure
     * for properties that belong to the fill format.
     * @param prop the property to validate
     */
    public void validateProperty(FormatBase.EProperty prop)
    throws InvalidArgumentException
    {
        try
        {
            super.validateProperty(prop);
        }
        catch (InvalidArgumentException ex)
        {
            //drop exception unless its from a legit property of FillFormatImpl
            if (!(prop instanceof com.f1j.paint.FillFormat.EProperty))
                throw ex;
        }
    }



// -------------------------------------------------------------------------------------------------------
//
// Conversion / persistence of fill style.
//
    protected void createPatternImage(EPattern pattern)
    {
        //add the image to the group level image table and store the index (+1 because it is 1 based)
        m_textureImageIndex = getDrawingGroup().m_imageTable.makeNewIndex(new Image(getDrawingCache().getPattern(getPatternImageIndex(pattern)))) + 1;
    }

    public static int getPatternImageIndex(EPattern pattern)
    {
        // Position i in m_patterns is also the pattern's position in the drawing cache. A pattern
        // not in the array yields 0, so it gets the first cached pattern image without any error.
        for (int i = 0; i < m_patterns.length; i++)
        {
            if (pattern == m_patterns[i])
                return i;
        }
        return 0;
    }

    /**
     * Reads the pattern image and sets the matching pattern
     * @param propContainer Property container
     */
    protected void putPatternImageProperties(PropertyContainer propContainer)
    {
        m_textureImageIndex = propContainer.getInt((short) 390);

        // The stored index is 1-based, as createPatternImage writes it, so one is subtracted to
        // get the image table position.
        Image image = getDrawingGroup().m_imageTable.getImage(m_textureImageIndex-1);

        // The image's GUID gives a drawing cache position, and that position indexes m_patterns.
        // This relies on the cache patterns and m_patterns sharing one order, the same order
        // getPatternImageIndex and getPatternName use.
        m_pattern = m_patterns[getDrawingCache().getPatternIndex(image.getPrimaryGUID())];
    }


    /**
     * Writes the pattern image reference
     * @param propContainer Property container
     */
    protected void getPatternImageProperties(PropertyContainer propContainer)
    {
        // Writes the 1-based index as stored. A format whose pattern image was never created, read
        // or copied writes 0.
        propContainer.putBlipID((short) 390, m_textureImageIndex);
    }



    protected EGradient getEGradient(short texture)
        throws InvalidArgumentException
    {
        // Only codes 51 to 64 are gradients here; any other code throws InvalidArgumentException.
        switch (texture)
        {
        case 51:
        case 55:
            return eGradientHorizontal;
        case 52:
        case 56:
            return eGradientVertical;
        case 53:
        case 57:
            return eGradientDiagonalUp;
        case 54:
        case 58:
            return eGradientDiagonalDown;
        case 59:
        case 60:
        case 61:
        case 62:
            return eGradientFromCorner;
        case 63:
        case 64:
            return eGradientFromCenter;
        default:
            throw new InvalidArgumentException();
        }
    }


    protected short getEGradientVariant(short texture)
        throws InvalidArgumentException
    {
        // Must accept the same codes as getEGradient, since callers pass one code to both. Any
        // code outside 51 to 64 throws.
        switch (texture)
        {
        case 51:
        case 52:
        case 53:
        case 59:
            return 1;
        case 54:
        case 61:
        case 63:
        case 64:
            return 2;
        case 55:
        case 62:
            return 3;
        case 56:
        case 57:
        case 58:
        case 60:
            return 4;
        default:
            throw new InvalidArgumentException();
        }
    }


    public EPattern getEPattern(short texture)
        throws InvalidArgumentException
    {
        switch (texture)
        {
        // Codes 19 to 49 are handled here; every other code goes to the base class.
        case 19:
            return ePattern5Percent;
        case 20:
            return ePattern40Percent;
        case 21:
            return ePattern60Percent;
        case 22:
            return ePattern75Percent;
        case 23:
            return ePattern80Percent;
        case 24:
            return ePattern90Percent;
        case 25:
            return ePatternLargeCheckerBoard;
        case 26:
            return ePatternLargeGrid;
        case 27:
            return ePatternDottedGrid;
        case 28:
            return ePatternHorizontalBrick;
        case 29:
            return ePatternDiagonalBrick;
        case 30:
            return ePatternNarrowVertical;
        case 31:
            return ePatternNarrowHorizontal;
        case 32:
            return ePatternDashedVertical;
        case 33:
            return ePatternDashedHorizontal;
        case 34:
            return ePatternWideDownwardDiagonal;
        case 35:
            return ePatternWideUpwardDiagonal;
        case 36:
            return ePatternDashedDownwardDiagonal;
        case 37:
            return ePatternDashedUpwardDiagonal;
        case 38:
            return ePatternSolidDiamond;
        case 39:
            return ePatternOutlinedDiamond;
        case 40:
            return ePatternDottedDiamond;
        case 41:
            return ePatternLargeConfetti;
        case 42:
            return ePatternSmallConfetti;
        case 43:
            return ePatternZigZag;
        case 44:
            return ePatternDivot;
        case 45:
            return ePatternWave;
        case 46:
            return ePatternShingle;
        case 47:
            return ePatternWeave;
        case 48:
            return ePatternPlaid;
        case 49:
            return ePatternSphere;
        default:
            return super.getEPattern(texture);
        }
    }


    protected ETexture getETexture(short texture)
        throws InvalidArgumentException
    {
        // Codes 65 to 88 only; any other code throws InvalidArgumentException.
        switch (texture)
        {
        case 65:
            return eTextureNewsprint;
        case 66:
            return eTextureRecycledPaper;
        case 67:
            return eTextureParchment;
        case 68:
            return eTextureStationery;
        case 69:
            return eTextureGreenMarble;
        case 70:
            return eTextureWhiteMarble;
        case 71:
            return eTextureBrownMarble;
        case 72:
            return eTextureGranite;
        case 73:
            return eTextureBlueTissuePaper;
        case 74:
            return eTexturePinkTissuePaper;
        case 75:
            return eTexturePurpleMesh;
        case 76:
            return eTextureBouquet;
        case 77:
            return eTexturePapyrus;
        case 78:
            return eTextureCanvas;
        case 79:
            return eTextureDenim;
        case 80:
            return eTextureWovenMat;
        case 81:
            return eTextureWaterDroplets;
        case 82:
            return eTexturePaperBag;
        case 83:
            return eTextureFishFossil;
        case 84:
            return eTextureSand;
        case 85:
            return eTextureCork;
        case 86:
            return eTextureWalnut;
        case 87:
            return eTextureOak;
        case 88:
            return eTextureMediumWood;
        default:
            throw new InvalidArgumentException();
        }
    }

//-------------------------------------------------------------------------------------------------------//

    /**
     * Writes the fill properties to the shape if it uses a fill
     */
    public void get(ShapeImpl shape)
    {
        // A shape that doesn't use a fill format is skipped, and neither side is touched.
        if (shape.usesFillFormat())
            getProperties(shape);
    }


    /**
     * Reads the fill properties from the shape if it uses a fill
     */
    public void put(ShapeImpl shape)
    {
        if (shape.usesFillFormat())
            putProperties(shape);
    }


    /**
     * Merges the fill properties of the shape if it uses a fill
     */
    public void add(ShapeImpl shape)
    {
        if (shape.usesFillFormat())
            addProperties(shape);
    }



    /**
     * Get the fill properties for drawing
     * @param propContainer Property container for the FillFormat object
     */
    public void getProperties(PropertyContainer propContainer)
    {
        getProperties(propContainer, false);
    }


    public void getProperties(PropertyContainer propContainer, boolean useAll)
    {
        // With useAll every property is written, whatever its defined flag.
        if (useAll || isDefineProp(eVisible))
            propContainer.putBool((short) 443, m_bVisible);

        if (useAll || isDefineProp(eFillType))
        {
            // Type codes written: solid 0, patterned 1, textured 2, picture 3, gradient 4. An
            // unrecognised type is written as solid. Gradient style, texture and picture names are
            // not written by this method.
            if (m_type == eFillSolid)
                propContainer.putInt((short) 384, 0);

            else if (m_type == eFillPatterned)
            {
                // The pattern is written both as an image and as a name
                getPatternImageProperties(propContainer);
                propContainer.putInt((short) 384, 1);
                propContainer.putString((short) 391, getPatternName());
            }
            else if (m_type == eFillGradient)
                propContainer.putInt((short) 384, 4);

            else if (m_type == eFillTextured)
                propContainer.putInt((short) 384, 2);

            else if (m_type == eFillPicture)
                propContainer.putInt((short) 384, 3);

            else
                propContainer.putInt((short) 384, 0);
        }

        if (useAll || isDefineProp(eForeColor))
            propContainer.putInt((short) 385, m_fillColor);

        if (useAll || isDefineProp(eBackColor))
            propContainer.putInt((short) 387, m_fillBackColor);

        if (useAll || isDefineProp(eOpacity))
        {
            propContainer.putDouble((short) 386, m_fOpacity);            // foreground
            propContainer.putDouble((short) 388, m_fOpacity);            // back, same as foreground
        }
    }


    /**
     * Put the fill properties from drawing
     * @param propContainer Property container for the FillFormat object
     */
    public void putProperties(PropertyContainer propContainer)
    {
        // mark every property as defined
        setDefineProp(eVisible, true);
        setDefineProp(eFillType, true);
        setDefineProp(eAuto, true);
        setDefineProp(eBackColor, true);
        setDefineProp(eForeColor, true);
        setDefineProp(eOpacity, true);

        m_bVisible = propContainer.getBool((short) 443);

        // Colors are kept exactly as read, without flipping
        m_fillColor = propContainer.getInt((short) 385);
        m_fillBackColor = propContainer.getInt((short) 387);

        // Codes 4 and 7 both read as gradient. Any unlisted code leaves m_type unchanged, although
        // eFillType has already been marked defined.
        switch (propContainer.getInt((short) 384))
        {
        case 0:
            m_type = eFillSolid;
            break;
        case 1:
            // This sets m_pattern from the pattern image before the type is switched to patterned.
            putPatternImageProperties(propContainer);
            m_type = eFillPatterned;
            break;
        case 4:
        case 7:
            m_type = eFillGradient;
            break;
        case 2:
            m_type = eFillTextured;
            break;
        case 3:
            m_type = eFillPicture;
            break;
        }

        // Only the foreground opacity is read. getProperties writes the same value to both 386 and
        // 388, so the back opacity has no separate state.
        m_fOpacity = propContainer.getDouble((short) 386);
    }


    /**
     * Clears the defined flag of each fill property whose value differs from the container's
     * @param prop PropertyContainer for the FillFormat object
     */
    public void addProperties(PropertyContainer prop)
    {
        // Flags are only ever cleared here, never set. After several shapes are merged, a flag
        // stays defined only if every shape agreed with this format.
        if (isDefineProp(eVisible))
            setDefineProp(eVisible, m_bVisible == prop.getBool((short) 443));

        int foregroundColor = prop.getInt((short) 385);
        int backgroundColor = prop.getInt((short) 387);

        if (isDefineProp(eAuto))
        {
            // Auto stays defined only if this format's auto state matches whether either container
            // color is automatic. isAuto itself looks at the foreground color only.
            setDefineProp(eAuto,
                isAuto() == (
                Helpers.isAutomaticColor(getPalette(), foregroundColor) ||
                Helpers.isAutomaticColor(getPalette(), backgroundColor)));
        }

        if (isDefineProp(eForeColor))
        {
            boolean b = (m_fillColor == foregroundColor);
            setDefineProp(eForeColor, b);
        }

        if (isDefineProp(eBackColor))
        {
            boolean b = (m_fillBackColor == backgroundColor);
            setDefineProp(eBackColor, b);
        }

        // Only a solid fill in the container is compared. For any other container fill type the
        // eFillType flag is left as it is.
        switch (prop.getInt((short) 384))
        {
        case 0:
            if (isDefineProp(eFillType))
                setDefineProp(eFillType, m_type == eFillSolid);
            break;
        }

        if (isDefineProp(eOpacity))
        {
            boolean b = m_fOpacity == prop.getDouble((short) 386);
            setDefineProp(eOpacity, b);
        }
    }


    /**
     * Writes the fill colors as MSO colors. An automatic fill first gets
     * a foreground color of 0.
     */
    public void updateMSOColors(PropertyContainer properties)
    {
        // This replaces the stored foreground value of an automatic fill. setForeColor also makes
        // the fill visible, so the call changes this format's state and not just the output.
        if (isAuto())
            setForeColor(0);

        // Colors pass through their RGB form from getForeColor and getBackColor before being
        // converted with the palette.
        properties.putInt((short) 385, Helpers.getMsoColor(getPalette(), getForeColor()));
        properties.putInt((short) 387, Helpers.getMsoColor(getPalette(), getBackColor()));
    }


    protected Cache getDrawingCache()
    {
        return getDrawingGroup().m_cache;
    }
}
